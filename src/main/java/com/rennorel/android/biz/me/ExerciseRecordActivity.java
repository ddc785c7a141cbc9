/*
 * Shows the user's training reports as a paged list grouped by month, either across all months or
 * filtered to one month picked with a year/month picker. initData calls fetchData, whose response
 * goes to parseExerciseListData; that method merges reports into ExerciseReportGroupModel entries
 * keyed by a millisecond string, sorts them, and hands the list to the adapter. When the load-more
 * scroll listener fires, fetchData(true) requests the next page. mIsRequesting drops overlapping
 * calls and haveMoreData stops paging. The two header actions reset the page number, flags and
 * list before refetching, and tapping a report opens the matching report screen.
 */
package com.rennorel.android.biz.me;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.rennorel.android.R;
import com.rennorel.android.biz.course.discipline.page.CourseResultActivity;
import com.rennorel.android.biz.course.justdance.YSJDCourseReportActivity;
import com.rennorel.android.biz.course.model.ReportModel;
import com.rennorel.android.biz.me.adapter.ExerciseRecordAdapter;
import com.rennorel.android.biz.me.adapter.LoadMoreRVOnScrollListener;
import com.rennorel.android.biz.me.model.ExerciseReportGroupModel;
import com.rennorel.android.biz.me.utils.ChooseDateUtil;
import com.rennorel.android.common.EventBusEvents;
import com.rennorel.android.core.BaseActivity;
import com.rennorel.android.core.DisplayUtils;
import com.rennorel.android.core.EventBusManager;
import com.rennorel.android.core.GsonManager;
import com.rennorel.android.core.ObjectHelper;
import com.rennorel.android.core.ToastManager;
import com.rennorel.android.core.http.BaseModel;
import com.rennorel.android.core.http.RequestListener;
import com.rennorel.android.core.view.stickyrv.adapter.GroupedRecyclerViewAdapter;
import com.rennorel.android.core.view.stickyrv.holder.BaseViewHolder;
import com.rennorel.android.core.view.stickyrv.widget.StickyHeaderLayout;
import com.rennorel.android.http.BizCommonFieldMap;
import com.rennorel.android.http.BizRequest;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

public class ExerciseRecordActivity extends BaseActivity {

    /**
     * One-based page index sent as pageNumber; only load-more requests advance it, and both reset
     * methods put it back to 1.
     */
    private int pageNum = 1;
    /**
     * Also serves as the last-page test: a response holding exactly this many reports, counted
     * over all its month groups, means another page may exist.
     */
    private final static int PAGE_SIZE = 10;
    private TextView emptyBtn;
    private View emptyView;
    private StickyHeaderLayout stickyLayout;
    private RecyclerView rvExerciseRecord;
    /**
     * One entry per month key, shared with the adapter through its constructor and setGroups;
     * onDestroy and release set it to null, and buildExerciseReportGroupModel recreates it if it
     * is null.
     */
    private ArrayList<ExerciseReportGroupModel> mReportGroups;
    private ExerciseRecordAdapter adapter;
    /**
     * When true, requests carry the date parameter and new groups are created with
     * isSingleMonthMode set.
     */
    private boolean mIsRequestSingleMonth = false;
    /**
     * Set to 0 in all-months mode; in single-month mode it is also the group key used when the
     * chosen month returns no reports.
     */
    private long mChoosedSingleMonthDate ;//选择的哪一个月，毫秒时间戳，为那个月的1号零点

    @Override
    public int getRootLayout() {
        return R.layout.activity_exercise_record;
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        initTitleBar();
        titleBarView.setCenterText("训练记录");
        rvExerciseRecord = findViewById(R.id.rv_exercise_record);
        stickyLayout = findViewById(R.id.sticky_layout);
        emptyView = findViewById(R.id.ll_empty);
        emptyBtn = findViewById(R.id.tv_empty_report_btn);
        // Posts the GoChooseCourse event and then calls release, which finishes this screen; the
        // fast-double-click check keeps one tap from doing this twice.
        emptyBtn.setOnClickListener(v -> {
            if (DisplayUtils.isFastDoubleClick()) {
                return;
            }
            EventBusManager.post(new EventBusEvents.GoChooseCourse());
            release();
        });
        mReportGroups = new ArrayList<>();

        rvExerciseRecord.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ExerciseRecordAdapter(this, mReportGroups);
        // Choosing a month opens the picker at the current time, and "read all" drops the month
        // filter; each path clears the list and refetches from page 1.
        adapter.setOnClickHeaderListener(new ExerciseRecordAdapter.OnClickHeaderListener() {
            @Override
            public void onClickMonth() {
                //点击月份筛选-选择月份
                showDatePicker(System.currentTimeMillis());
            }

            @Override
            public void onClickReadAll() {
                //点击查看全部
                resetForMultiMonth();
            }
        });

        adapter.setOnChildClickListener(new GroupedRecyclerViewAdapter.OnChildClickListener() {
            @Override
            public void onChildClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition, int childPosition) {
                // Positions are checked against the current data because the list can be cleared
                // or replaced between layout and click; a stale or null entry makes the click do
                // nothing.
                if (mReportGroups != null && mReportGroups.size() > groupPosition) {
                    ExerciseReportGroupModel oneGroupModel = mReportGroups.get(groupPosition);
                    if (oneGroupModel == null || oneGroupModel.courseReportList == null || oneGroupModel.courseReportList.size() <= childPosition) {
                        return;
                    }
                    ReportModel oneChildModel = oneGroupModel.courseReportList.get(childPosition);
                    if (oneChildModel == null) {
                        return;
                    }
                    // Dance reports open the dance report screen with a route extra; other reports
                    // open CourseResultActivity, whose boolean argument is true only when
                    // courseStyle equals 1.
                    if(oneChildModel.isJustDance()){
                        //点击跳舞跳转报告页
                        Intent intent = new Intent(ExerciseRecordActivity.this, YSJDCourseReportActivity.class);
                        intent.putExtra("route", "courseReport/dance");
                        intent.putExtra("courseReportId", oneChildModel.courseReportId);
                        ExerciseRecordActivity.this.startActivity(intent);
                    }else{
                        //点击跳转报告页
                        CourseResultActivity.start(ExerciseRecordActivity.this, oneChildModel.courseReportId,oneChildModel.courseStyle == 1);
                    }
                }
            }
        });
        // Each load-more event from this listener calls fetchData(true).
        rvExerciseRecord.addOnScrollListener(loadMoreRVOnScrollListener);
        rvExerciseRecord.setAdapter(adapter);
    }

    @Override
    public void initData() {
        super.initData();
        //请求-获取全部列表
        fetchData(false);
    }

    /**
     * Cleared in both callbacks; while it is set, fetchData returns at once, so repeated scroll
     * events cannot advance pageNum more than once per request.
     */
    private boolean mIsRequesting = false;
    /**
     * Recomputed after every non-empty page and set to false on an empty one; both reset methods
     * set it back to true.
     */
    private boolean  haveMoreData = true;
    private void fetchData(boolean isLoadingMore) {
        // When paging has ended, every call, including scroll-triggered ones, only shows a toast
        // and leaves pageNum untouched.
        if (!haveMoreData) {
            ToastManager.show(getApplicationContext(), "没有更多记录了！");
            return;
        }
        if (mIsRequesting) {
            return;
        }
        mIsRequesting = true;
        // First loads and resets send the current page; for example, after the initial page 1, the
        // first load-more sends pageNumber 2.
        if (isLoadingMore) {
            pageNum++;
        }
        Map<String, String> commonFieldMap = BizCommonFieldMap.buildCommonFieldMap();
        commonFieldMap.put("pageNumber", String.valueOf(pageNum));
        commonFieldMap.put("pageSize", String.valueOf(PAGE_SIZE));
        // The month filter is added only in single-month mode, so the all-months request carries
        // no date key.
        if (mIsRequestSingleMonth) {
            commonFieldMap.put("date", String.valueOf(mChoosedSingleMonthDate));
        }
        commonFieldMap.put("showDance","true");

        BizRequest.getInstance().getExerciseReportList(commonFieldMap, new RequestListener<BaseModel<JsonElement>>() {
            @Override
            public void onResponse(BaseModel<JsonElement> result) {
                mIsRequesting = false;
                // An invalid or empty payload clears the busy flag but leaves the list, the empty
                // view and haveMoreData unchanged.
                if (ObjectHelper.isIllegal(result) || result.isIllegal() || ObjectHelper.isIllegal(result.data) || result.data.isJsonNull()) {
                    return;
                }
                parseExerciseListData(result.data);
            }

            @Override
            public void onFailure(Throwable e) {
                mIsRequesting = false;
                // The empty view appears only if nothing has been loaded yet, so a failed
                // load-more keeps the list already on screen.
                if (mReportGroups == null || mReportGroups.size() == 0) {
                    showEmpty();
                }
            }
        });
    }

    /**
     * Expects an object whose keys are month millisecond strings, each mapping to an object with
     * totalCaloriesConsumed, totalCount and courseReportList.
     */
    private void parseExerciseListData(JsonElement data) {
        JsonObject object = data.getAsJsonObject();
        // An empty object marks the end of the data, on the first page or any later one.
        if (object == null || object.size() <= 0) {
            //已经是最后一页
            haveMoreData = false;
            // An empty group list means this was the first page of the current mode.
            if (mReportGroups != null && mReportGroups.size()==0) {
                //第一页就没有数据
                if (mIsRequestSingleMonth) {
                    //当前请求是请求单个月份,那么就要至少给一个月有展示
                    buildExerciseReportGroupModel(String.valueOf(mChoosedSingleMonthDate));
                    showExerciseList();
                } else {
                    showEmpty();
                }
            } else {
                //走到这说明不是第一页,是上拉加载
                if(adapter != null){
                    adapter.setHaveMoreData(haveMoreData);
                }
            }
            return;
        }

        hideEmpty();

        // Counts report items across every month group in this response and is compared with
        // PAGE_SIZE below.
        int countPerPage = 0;
        for (String groupMsStr : object.keySet()) {
            // The group is found or created before its value is checked, so a month key with a
            // malformed value still leaves a group with no reports in the list.
            ExerciseReportGroupModel groupModel = buildExerciseReportGroupModel(groupMsStr);

            JsonElement groupElement = object.get(groupMsStr);
            if(groupElement == null||groupElement.isJsonNull()||!groupElement.isJsonObject()){
                continue;
            }
            JsonObject groupJsonObject = groupElement.getAsJsonObject();
            if (ObjectHelper.isIllegal(groupJsonObject)) {
                continue;
            }
            JsonElement totalCaloConsumedElement = groupJsonObject.get("totalCaloriesConsumed");
            if (totalCaloConsumedElement != null && !totalCaloConsumedElement.isJsonNull()) {
                // The totals are assigned rather than summed, so a month split across two pages
                // keeps the totals from the later page.
                groupModel.totalCaloriesConsumed = totalCaloConsumedElement.getAsFloat();
            }
            JsonElement totalCountElement = groupJsonObject.get("totalCount");
            if (totalCountElement != null && !totalCountElement.isJsonNull()) {
                groupModel.totalCount = totalCountElement.getAsInt();
            }
            JsonElement courseReportListElement = groupJsonObject.get("courseReportList");
            if (courseReportListElement == null || courseReportListElement.isJsonNull()) {
                continue;
            }
            if (!courseReportListElement.isJsonArray()) {
                continue;
            }
            JsonArray courseReportListArray = courseReportListElement.getAsJsonArray();
            if (courseReportListArray == null) {
                continue;
            }

            ArrayList<ReportModel> oneGroupReportList = new ArrayList<>();
            for (JsonElement courseReportListEle : courseReportListArray) {
                countPerPage++;
                // Every array element is counted and added, even if parsing yields null; the click
                // handler skips null children.
                ReportModel itemModel = GsonManager.fromJson(courseReportListEle, ReportModel.class);
                oneGroupReportList.add(itemModel);
            }
            // A month that continues from the previous page gets the new reports appended after
            // the ones already shown.
            if (groupModel.courseReportList == null || groupModel.courseReportList.size() <= 0) {
                groupModel.courseReportList = oneGroupReportList;
            } else {
                groupModel.courseReportList.addAll(oneGroupReportList);
            }
        }

        //判断当前是否加载到最后一页
        if (countPerPage == PAGE_SIZE) {
            haveMoreData = true;
        } else {
            haveMoreData = false;
        }
        sortExerciseList();
    }

    /**
     * 依靠groupMsStr找到对应的分组数据
     *
     * @param groupMsStr 毫秒字符串，也是分组数据的键
     * @return 分组数据
     */
    private ExerciseReportGroupModel buildExerciseReportGroupModel(String groupMsStr) {
        // A linear search by key string, so a month returned again on a later page reuses its
        // existing group instead of adding a second header.
        if (mReportGroups != null) {
            for (int i = 0; i < mReportGroups.size(); i++) {
                ExerciseReportGroupModel oneExerciseGroupModel = mReportGroups.get(i);
                if (groupMsStr.equals(oneExerciseGroupModel.groupMsStr)) {
                    //刚才上拉加载又请求回来一个月份的数据，那么就不再新增月份了，只是填充数据进来就好了
                    return oneExerciseGroupModel;
                }
            }
        } else {
            mReportGroups = new ArrayList<>();
        }

        ExerciseReportGroupModel groupModel = new ExerciseReportGroupModel();
        // Keys must be numeric millisecond strings; any other key makes parseLong throw
        // NumberFormatException.
        groupModel.groupMs = Long.parseLong(groupMsStr);
        groupModel.groupMsStr = groupMsStr;
        groupModel.month = ChooseDateUtil.getChineseMonth(groupModel.groupMs);
        groupModel.year = ChooseDateUtil.getYear(groupModel.groupMs);
        groupModel.monthNum = ChooseDateUtil.getMonth(groupModel.groupMs);
        // The mode is captured when the group is created; a mode switch clears the list, so groups
        // from both modes never mix.
        groupModel.isSingleMonthMode = mIsRequestSingleMonth;
        mReportGroups.add(groupModel);
        return groupModel;
    }

    /**
     * 排序下当前展示的列表
     */
    private void sortExerciseList() {
        // 排序
        Collections.sort(mReportGroups);
        //展示全部历史列表
        showExerciseList();
    }

    /**
     * Passes the shared list and the current haveMoreData to the adapter; every display path goes
     * through here after the list changes.
     */
    private void showExerciseList() {
        if (adapter != null) {
            adapter.setGroups(mReportGroups);
            adapter.setHaveMoreData(haveMoreData);
        }
    }

    /**
     * 时间选择器
     */
    private void showDatePicker(long timeMs) {
        //获取当前日期和最大日期和最小日期
        final Calendar calendar = Calendar.getInstance();//系统当前时间
        Calendar startDate = Calendar.getInstance();
        // The end date starts as now and is moved below to the first day of timeMs's month, so
        // later months cannot be picked.
        Calendar endDate = Calendar.getInstance();
        //设置起始时间
        startDate.set(1970, 0, 1);//1970年1月1号

        // Expected to hold the year and a one-based month; the month is lowered by 1 for
        // Calendar's zero-based months, so month "3" becomes index 2. Any other shape leaves the
        // end date and initial selection at the current time.
        String[] ymTimeArray = ChooseDateUtil.getYMTimeArray(timeMs);
        if (ymTimeArray.length == 2 && !TextUtils.isEmpty(ymTimeArray[0]) && !TextUtils.isEmpty(ymTimeArray[1])) {
            endDate.set(Integer.parseInt(ymTimeArray[0]), Integer.parseInt(ymTimeArray[1]) - 1, 1);//设置当前月份
            //选择时间
            calendar.set(Integer.parseInt(ymTimeArray[0]), Integer.parseInt(ymTimeArray[1]) - 1, 1);
        }

        TimePickerBuilder pickerBuilder = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                //选择月份后按该月重新请求
                resetForSingleMonth(date);
            }
        });
        //类型,默认全部显示. 这里是只使用年月
        pickerBuilder.setType(new boolean[]{true, true, false, false, false, false});
        //默认时间 , 需要的类型是Calendar
        pickerBuilder.setDate(calendar);
        //各种文字的设置. 不设置的话. 默认为年, 月, 日等
        pickerBuilder.setLabel("", "", "", "", "", "");
        // The selectable range runs from the 1970 start date to the end date set above.
        pickerBuilder.setRangDate(startDate, endDate);
        pickerBuilder.setSubmitColor(Color.parseColor("#ff5c4d"));
        pickerBuilder.setCancelColor(Color.BLACK);
        pickerBuilder.setSubCalSize(16);
        pickerBuilder.build().show();
    }

    private void resetForSingleMonth(Date date) {
        // The picked date is converted to that day's start in milliseconds, which becomes both the
        // request's date value and the fallback group key.
        mChoosedSingleMonthDate = ChooseDateUtil.getDayStartTimeMs(date.getTime());
        // Flags, page and list are reset before fetchData: it returns early while haveMoreData is
        // false, and the parser treats an empty list as the first page.
        haveMoreData = true;
        mIsRequestSingleMonth = true;
        pageNum = 1;
        if(mReportGroups!=null){
            mReportGroups.clear();
        }
        if(adapter != null){
            adapter.setHaveMoreData(haveMoreData);
        }
        fetchData(false);
    }

    /**
     * 重置请求
     */
    private void resetForMultiMonth() {
        // Mirrors resetForSingleMonth but removes the month filter, so the next request again
        // covers all months.
        mChoosedSingleMonthDate = 0;
        haveMoreData = true;
        mIsRequestSingleMonth = false;
        pageNum = 1;
        if (mReportGroups != null) {
            mReportGroups.clear();
        }
        if(adapter != null){
            adapter.setHaveMoreData(haveMoreData);
        }
        fetchData(false);
    }

    LoadMoreRVOnScrollListener loadMoreRVOnScrollListener = new LoadMoreRVOnScrollListener() {
        @Override
        public void onLoadMore() {
            fetchData(true);
        }
    };

    /**
     * Hides both the list and its sticky layout, so only the empty view and its button are shown.
     */
    private void showEmpty() {
        rvExerciseRecord.setVisibility(View.GONE);
        stickyLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setBackgroundResource(R.color.sup_color_gray_bg);
        emptyBtn.setVisibility(View.VISIBLE);
    }

    private void hideEmpty() {
        emptyView.setVisibility(View.GONE);
        rvExerciseRecord.setVisibility(View.VISIBLE);
        stickyLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the click and scroll listeners and clears the shared list, so callbacks
        // arriving after destruction find no listeners to call.
        if (adapter != null) {
            adapter.setOnClickHeaderListener(null);
            adapter.setOnChildClickListener(null);
        }
        if (rvExerciseRecord != null && loadMoreRVOnScrollListener != null) {
            rvExerciseRecord.removeOnScrollListener(loadMoreRVOnScrollListener);
        }
        if (mReportGroups != null) {
            mReportGroups.clear();
            mReportGroups = null;
        }
    }

    @Override
    public void release() {
        super.release();
        if (adapter != null) {
            adapter.setOnClickHeaderListener(null);
            adapter.setOnChildClickListener(null);
        }
        if (rvExerciseRecord != null && loadMoreRVOnScrollListener != null) {
            rvExerciseRecord.removeOnScrollListener(loadMoreRVOnScrollListener);
        }
        if (mReportGroups != null) {
            mReportGroups.clear();
            mReportGroups = null;
        }
        // Runs the same cleanup as onDestroy and then finishes the screen; the empty-view button
        // calls this after posting its event.
        finish();
    }
}
