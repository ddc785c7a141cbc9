/*
 * Shows the course cards for one dance tag as a vertical grid of rows, three courses to a row.
 * newInstance stores the tag in the arguments, and each onResume calls fetchData, which sends the
 * tag to fetchDanceTagDetail. On success the response goes to showContent, which hands the list to
 * showContentByCourseList, where it is split into ListRows and added to mAdapter. The
 * VerticalGridView shows mAdapter through an ItemBridgeAdapter. The last data shown is kept in
 * wsTagDetailModel and reused on configuration changes. Between onCreate and onDestroy the
 * fragment is registered on the event bus so loading-dialog events can show or hide a blocking
 * dialog.
 */
package com.rennorel.android.biz.server.home;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.VerticalGridView;

import com.rennorel.android.BizApplication;
import com.rennorel.android.R;
import com.rennorel.android.biz.course.model.CourseModel;
import com.rennorel.android.biz.server.YSXJRequest;
import com.rennorel.android.biz.server.home.base.ContentPresenterSelector;
import com.rennorel.android.biz.server.home.base.TypeOneContentPresenter;
import com.rennorel.android.biz.server.home.base.portrait.PContentPresenterSelector;
import com.rennorel.android.biz.server.model.WSTagDetailModel;
import com.rennorel.android.common.EventBusEvents;
import com.rennorel.android.common.ScreenAdaptiveManager;
import com.rennorel.android.core.DisplayUtils;
import com.rennorel.android.core.EventBusManager;
import com.rennorel.android.core.LogHelper;
import com.rennorel.android.core.NetworkManager;
import com.rennorel.android.core.http.BaseModel;
import com.rennorel.android.core.http.RequestListener;
import com.rennorel.android.http.BizCommonFieldMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

public class TVCardListFragment extends Fragment {
    private static final String TAG = TVCardListFragment.class.getSimpleName();

    /**
     * Argument key for the tag int; fetchData reads it back with a default of 0.
     */
    private static final String KEY_TAG = "tag";
    private View mRootView;

    /**
     * Outer adapter holding one ListRow per row of courses; processPL replaces it each time
     * initView runs, including after a configuration change.
     */
    public ArrayObjectAdapter mAdapter;
    private ProgressBar mPbLoading;
    private VerticalGridView mVerticalGridView;
    private TextView tvRestartLoad;

    /**
     * Cleared by the first fetchData, so the progress bar appears only for the first request and
     * later refreshes on resume run without it.
     */
    private boolean isFirstLoad = true;
    /**
     * Set by processPL; if it is neither landscape nor portrait, mAdapter keeps its previous
     * value, which is still null on the first run.
     */
    private int orientation;
    private RelativeLayout vNetworkError;

    public static TVCardListFragment newInstance(int tag) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TAG, tag);
        TVCardListFragment fragment = new TVCardListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusManager.register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated root is cached, so initView runs only on the first inflation and later
        // calls return the same view.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_tv_card_list, container, false);
            initView();
        }
        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // loadData only hides the progress bar; the network request is started from onResume.
        loadData();
    }

    private void initView() {
        mPbLoading = mRootView.findViewById(R.id.pb_loading);
        tvRestartLoad = mRootView.findViewById(R.id.tv_restart_load);
        mVerticalGridView = mRootView.findViewById(R.id.hg_content);
        mVerticalGridView.setVerticalSpacing(DisplayUtils.dp2px(getContext(), 14));
        vNetworkError = mRootView.findViewById(R.id.v_network_error);
        // Must run before the ItemBridgeAdapter is built, because processPL is what assigns
        // mAdapter.
        processPL();
        ItemBridgeAdapter adapter = new ItemBridgeAdapter(mAdapter);
        mVerticalGridView.setAdapter(adapter);
        tvRestartLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry only fires when the network is available; otherwise the click does nothing
                // and the error view stays up.
                if (NetworkManager.isAvailable(BizApplication.getInstance())) {
                    fetchData();
                }
            }
        });
    }

    /**
     * One child adapter per row, cleared and refilled by showContentByCourseList together with
     * mAdapter.
     */
    private List<ArrayObjectAdapter> adapterList = new ArrayList<>();

    /**
     * Returns true when the old data, its list or the new list is null; otherwise it redraws only
     * if "some course has danceStatus 2" differs between old and new. For example, old list has
     * one course with status 2 and new has none gives true, while two lists that both lack it give
     * false even if their courses differ.
     */
    private boolean checkIsNeedRefresh(List<CourseModel> courseModelList) {
        if (wsTagDetailModel == null) return true;
        if (wsTagDetailModel.courseList == null) return true;
        if (courseModelList == null) return true;
        boolean oldHasDancingCourse = false;
        for (CourseModel model : wsTagDetailModel.courseList) {
            if (model != null && model.danceStatus == 2) {
                oldHasDancingCourse = true;
                break;
            }
        }
        boolean curHasDancingCourse = false;
        for (CourseModel model : courseModelList) {
            if (model != null && model.danceStatus == 2) {
                curHasDancingCourse = true;
                break;
            }
        }
        if (oldHasDancingCourse == curHasDancingCourse) {
            return false;
        }
        return true;
    }

    private void showContent(WSTagDetailModel data) {
        if (data == null) {
            LogHelper.i(TAG, "showContent WSTagDetailModel is null");
            return;
        }
        if (data.courseList == null) {
            LogHelper.i(TAG, "showContent data.courseList is null");
            return;
        }
        // The error view is hidden whenever a non-null list arrives, even when no redraw follows.
        vNetworkError.setVisibility(View.GONE);
        if (checkIsNeedRefresh(data.courseList)) {
            showContentByCourseList(data.courseList);
        }
        // Stored even when no redraw happened, so the next comparison is made against the latest
        // response.
        wsTagDetailModel = data;
    }

    private WSTagDetailModel wsTagDetailModel;

    private void processPL() {
        Configuration configuration = getResources().getConfiguration();//获取设置的配置信息
        orientation = configuration.orientation;//获取屏幕方向
        LogHelper.i(TAG, "orientation == " + orientation);

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

            mAdapter = new ArrayObjectAdapter(new ContentPresenterSelector());
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {

            mAdapter = new ArrayObjectAdapter(new PContentPresenterSelector());
        }
    }

    private void loadData() {
        loadState();
    }

    private void loadState() {
        LogHelper.i(TAG, "loadState");
        // Hides the progress bar; the grid and error views are left as they are.
        mPbLoading.setVisibility(View.GONE);
    }

    public void loadSuccess() {
        mVerticalGridView.setVisibility(View.VISIBLE);
    }

    public void loadFail() {
        mPbLoading.setVisibility(View.GONE);
        mVerticalGridView.setVisibility(View.GONE);
        vNetworkError.setVisibility(View.VISIBLE);
        tvRestartLoad.requestFocus();
    }

    public void addWithTryCatch(Object object) {
        try {
            // While the grid is computing layout the row is dropped, not queued, so that row is
            // missing until the next rebuild.
            if (!mVerticalGridView.isComputingLayout()) {
                mAdapter.add(object);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogHelper.i(TAG, "onResume" + " isFirstLoad " + isFirstLoad);
        // Density is applied on every resume, before any data is fetched.
        ScreenAdaptiveManager.setCustomDensity(getActivity());

        // Only hides the error view; fetchData runs whether or not the network is up, and a
        // failure shows the error view again.
        if (NetworkManager.isAvailable(BizApplication.getInstance())) {
            vNetworkError.setVisibility(View.GONE);
        }
        fetchData();
    }

    private void fetchData() {
        if (isFirstLoad) {
            isFirstLoad = false;
            mPbLoading.setVisibility(View.VISIBLE);
        }
        // Without arguments no request is made, though the progress bar may already be visible
        // from the first-load step above.
        if (getArguments() == null) return;
        int tag = getArguments().getInt(KEY_TAG, 0);
        Map<String, String> map = BizCommonFieldMap.buildCommonFieldMap();
        // Common fields from buildCommonFieldMap plus the tag as a string, e.g. tag 7 becomes "7".
        map.put("danceTag", String.valueOf(tag)); //传参跳舞的标签,跳舞标签，对应查询舞蹈列表的参数
        YSXJRequest.getInstance().fetchDanceTagDetail(map, new RequestListener<BaseModel<WSTagDetailModel>>() {
            @Override
            public void onResponse(BaseModel<WSTagDetailModel> response) {
                LogHelper.i(TAG, "fetchData onResponse success");
                // If response.data is null, showContent only logs and returns, yet the lines below
                // still hide the progress bar and show the grid.
                showContent(response.data);
                mPbLoading.setVisibility(View.GONE);
                mVerticalGridView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(Throwable e) {
                mPbLoading.setVisibility(View.GONE);
                // loadFail hides the grid, shows the error view and moves focus to the retry text
                // so a remote can reach it.
                loadFail();
            }
        });
    }

    private AlertDialog alertDialog;

    /**
     * Each call builds a new dialog and overwrites alertDialog.
     */
    public void showLoadingDialog() {
        alertDialog = new AlertDialog.Builder(getActivity()).create();
        // A ColorDrawable with no color set is transparent, so only the loading layout is visible.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        alertDialog.setCancelable(false);
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes back and search key events; together with setCancelable(false) and no
                // outside-touch cancel, only dismissLoadingDialog closes the dialog.
                if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });

        alertDialog.show();
        // The content view is set after show(), replacing the empty AlertDialog layout with the
        // loading layout.
        alertDialog.setContentView(R.layout.layout_loading_alert);
        alertDialog.setCanceledOnTouchOutside(false);
    }

    public void dismissLoadingDialog() {
        if (alertDialog != null) {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        }
    }

    @Subscribe
    public void onEvent(EventBusEvents.LoadingAlertEvent event) {
        LogHelper.i(TAG, "LoadingAlertEvent");
        // isLoading true shows the dialog; false dismisses the one referenced by alertDialog.
        if (event.isLoading) {
            showLoadingDialog();
        } else {
            dismissLoadingDialog();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogHelper.i(TAG, "onDestroy");
        // Pairs with the register call in onCreate.
        EventBusManager.unregister(this);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // initView looks up the views again and builds a new mAdapter with the presenter selector
        // for the new orientation, so the rows must be rebuilt from the cached data, skipping
        // checkIsNeedRefresh.
        initView();
        if (wsTagDetailModel != null) {
            showContentByCourseList(wsTagDetailModel.courseList);
        }
        loadData();
    }

    /**
     * Splits mainList into consecutive chunks of at most maxSize, using ceiling division for the
     * count. An empty list gives no chunks. The chunks are subList views, so they reflect the
     * original list rather than copies.
     */
    public static List<List<CourseModel>> splitList(List<CourseModel> mainList, int maxSize) {
        int length = mainList.size();
        int num = (length + maxSize - 1) / maxSize; //（5 + 3 - 1） / 3
        List<List<CourseModel>> newList = new ArrayList<>(num);
        for (int i = 0; i < num; i++) {
            /**
             * 1次 0 ~ 3
             * 2次 3 ~ 6 ->总长度5
             * 3次 6 ~ 9 ->总长度5
             */
            newList.add(mainList.subList(i * maxSize, Math.min((i + 1) * maxSize, length)));
        }
        return newList;
    }

    /**
     * 3个一行
     *
     * @param courseModelList
     */
    public void showContentByCourseList(List<CourseModel> courseModelList) {
        // A null list leaves the current rows untouched.
        if (courseModelList == null) {
            LogHelper.i(TAG, "showContentByCourseList courseModelList is null");
            return;
        }
        // Seven courses give rows of 3, 3 and 1.
        List<List<CourseModel>> arrayLists = splitList(courseModelList, 3);
        List<TvCategoryModel> categoryModelList = new ArrayList<>();
        for (List<CourseModel> courseList : arrayLists) {
            TvCategoryModel categoryModel = new TvCategoryModel();
            // Rows get an empty header name.
            categoryModel.categoryName = "";
            categoryModel.courseList = courseList;
            categoryModelList.add(categoryModel);
        }

        // An empty course list produces no rows and is shown as the network error view instead of
        // an empty grid.
        if (categoryModelList.size() == 0) {
            loadFail();
            return;
        }
        // Both adapters are cleared first so rows from the previous list do not remain.
        mAdapter.clear();
        adapterList.clear();
        for (int i = 0; i < categoryModelList.size(); i++) {
            TypeOneContentPresenter presenter = new TypeOneContentPresenter();
            ArrayObjectAdapter childRowAdapter = new ArrayObjectAdapter(presenter);
            adapterList.add(childRowAdapter);
            List<CourseModel> cList = categoryModelList.get(i).courseList;
            if (cList != null && cList.size() > 0)
                childRowAdapter.addAll(0, cList);
            else return;
            HeaderItem headerItem = new HeaderItem(categoryModelList.get(i).categoryName);
            ListRow listRow = new ListRow(headerItem, childRowAdapter);
            // Rows go through addWithTryCatch, so a row can be skipped if the grid is mid-layout.
            addWithTryCatch(listRow);
        }
        // Makes the grid visible once all rows have been added.
        loadSuccess();
    }
}
