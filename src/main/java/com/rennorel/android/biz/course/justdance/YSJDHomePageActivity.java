/*
 * Shows a two-column grid of dance courses under a header image, with a title bar that starts
 * transparent over the image and turns white with a black back button and a title as the page
 * scrolls. initView wires the views and a scroll listener, and onResume calls fetchData each time
 * the page returns to the front. fetchData passes the response to showContent, which loads the
 * header image and replaces the grid adapter. The scroll listener shares three pixel offsets
 * computed once in initView and sets the title bar from the scroll direction and position.
 */
package com.rennorel.android.biz.course.justdance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rennorel.android.R;
import com.rennorel.android.biz.course.model.DanceModel;
import com.rennorel.android.common.CommonFactory;
import com.rennorel.android.core.BaseActivity;
import com.rennorel.android.core.DisplayUtils;
import com.rennorel.android.core.ImageManager;
import com.rennorel.android.core.ObjectHelper;
import com.rennorel.android.core.http.BaseModel;
import com.rennorel.android.core.http.RequestListener;
import com.rennorel.android.http.BizCommonFieldMap;
import com.rennorel.android.http.BizRequest;

public class YSJDHomePageActivity extends BaseActivity {

    private RecyclerView rlItemList;
    private NestedScrollView nestedScrollView;
    private int tvNameMarginTop = 0;// 舞力全开搜边距顶部
    private int titleHeight = 0;    // 标题栏高度
    private int nameMarginTitle = 0;    // 名称顶部边距减去标题栏高度
    private ImageView ivBg;

    /**
     * 启动当前页面
     *
     * @param context 上下文
     */
    public static void start(Context context) {
        // Callers are expected to pass an Activity context, since no FLAG_ACTIVITY_NEW_TASK is
        // added to the intent.
        Intent intent = new Intent(context, YSJDHomePageActivity.class);
        context.startActivity(intent);
    }


    @Override
    public int getRootLayout() {
        return R.layout.activity_ysjd_home_page;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so coming back to the page re-requests the
        // list and rebuilds the grid.
        fetchData();
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initTitleBar();
        // Starts in the over-image state, a transparent bar with a white back button; the scroll
        // listener below moves it to the white style.
        titleBarView.setTransparent();
        titleBarView.setLeftButtonWhite();
        ivBg = (ImageView) findViewById(R.id.iv_ysjd_bg);
        rlItemList = findViewById(R.id.rl_ysjd_item_list);
        // The list sits inside the NestedScrollView, and that view's scroll, not the list's,
        // drives the title bar.
        rlItemList.setLayoutManager(new GridLayoutManager(this, 2));
        nestedScrollView = findViewById(R.id.nestedScrollView);

        // 标题栏变化
        tvNameMarginTop = DisplayUtils.dp2px(this, 80);
        titleHeight = DisplayUtils.dp2px(this, 49);
        // nameMarginTitle is where the bar background reaches full opacity; e.g. if 80 dp and 49
        // dp come out as 160 and 98 px, it is 62 px, and the title then fades in over the last
        // half bar height, from 62+49=111 to 160.
        nameMarginTitle = tvNameMarginTop - titleHeight;
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The state is chosen from the absolute scrollY rather than the size of the step,
                // so a fling that jumps across ranges still lands in the matching state.
                if (scrollY > oldScrollY) {     // 上拉标题出现
                    if (scrollY >= tvNameMarginTop) {
                        // 只显示文字，背景是白色的
                        titleBarView.setBackgroundAlpha(1);
                        titleBarView.setBackgroundWhite();
                        titleBarView.setLeftButtonBlack();
                        titleBarView.setLeftButtonAlpha(1);
                        titleBarView.setCenterText("\u821e\u529b\u5168\u5f00");
                        titleBarView.setCenterAlpha(1);
                    } else if (scrollY >= 0 && scrollY < tvNameMarginTop) {
                        if (scrollY <= nameMarginTitle) {    // 上拉显示标题栏：渐变，标题不显示
                            // Background and back button fade together linearly; with
                            // nameMarginTitle 62, scrollY 31 gives alpha 0.5 and 62 gives 1.
                            final float alpha = (float) scrollY / (float) nameMarginTitle;

                            titleBarView.setBackgroundAlpha(alpha);
                            titleBarView.setLeftButtonBlack();
                            titleBarView.setLeftButtonAlpha(alpha);

                        } else if (scrollY >= nameMarginTitle + titleHeight / 2f) {  // 逐渐显示标题
                            // The title fade starts half a bar height after the background is
                            // opaque; with 62 and 98 px, scrollY 135 gives (135-62-49)/49 ≈ 0.49.
                            // Between 62 and 111 no branch runs, so the bar keeps its previous
                            // state apart from the white background set below.
                            titleBarView.setBackgroundAlpha(1);
                            float alpha = (scrollY - nameMarginTitle - titleHeight / 2f) / (titleHeight / 2f);
                            titleBarView.setLeftButtonBlack();
                            titleBarView.setCenterText("\u821e\u529b\u5168\u5f00");
                            titleBarView.setCenterAlpha(alpha);

                        } else if (scrollY == 0) {
                            titleBarView.setBackgroundAlpha(1);
                            titleBarView.setTransparent();
                            titleBarView.setLeftButtonWhite();
                            titleBarView.setLeftButtonAlpha(1);
                            titleBarView.setCenterText("");
                            titleBarView.setCenterAlpha(1);
                        }
                        // Runs for every scrollY in this lower range after whichever branch
                        // matched, so the background colour is white even while its alpha is
                        // partial.
                        titleBarView.setBackgroundWhite();
                    }
                } else if (scrollY < oldScrollY) {  // 下拉隐藏标题
                    // Scrolling back down reverses the two fades; above tvNameMarginTop nothing
                    // changes, so the bar stays in its full state until the content is back within
                    // that offset.
                    if (scrollY > 0 && scrollY <= tvNameMarginTop) {
                        if (scrollY >= nameMarginTitle && scrollY <= nameMarginTitle + titleHeight / 2f) {
                            // Mirrors the upward title fade over the same band; with 62 and 98 px,
                            // scrollY 87 gives 1 - (111-87)/49 ≈ 0.51, falling to 0 at 62.
                            float alpha = 1 - (nameMarginTitle + titleHeight / 2f - scrollY) / (titleHeight / 2f);
                            titleBarView.setLeftButtonBlack();
                            titleBarView.setCenterText("\u821e\u529b\u5168\u5f00");
                            titleBarView.setCenterAlpha(alpha);
                            titleBarView.setBackgroundAlpha(1);
                            titleBarView.setBackgroundWhite();
                        } else if (scrollY < nameMarginTitle) {
                            // Below the opaque point the background and back button fade linearly
                            // towards 0 as scrollY approaches the top.
                            float alpha = scrollY / (float) nameMarginTitle;
                            titleBarView.setBackgroundAlpha(alpha);
                            titleBarView.setLeftButtonAlpha(alpha);

                        }
                    } else if (scrollY == 0) {
                        // At the very top the bar returns to the initial over-image state with an
                        // empty title.
                        titleBarView.setBackgroundAlpha(1);
                        titleBarView.setTransparent();
                        titleBarView.setLeftButtonWhite();
                        titleBarView.setLeftButtonAlpha(1);
                        titleBarView.setCenterText("");
                        titleBarView.setCenterAlpha(1);
                    }
                }
            }
        });
    }

    /**
     * 加载数据
     */
    private void fetchData() {
        // Sends the common request fields; only a successful response updates the screen, and a
        // failure leaves whatever was last shown.
        BizRequest.getInstance().fetchDanceList(BizCommonFieldMap.buildCommonFieldMap(), new RequestListener<BaseModel<DanceModel>>() {
            @Override
            public void onResponse(final BaseModel<DanceModel> response) {
                showContent(response.data);
            }

            @Override
            public void onFailure(Throwable err) {
            }
        });
    }

    public void showContent(DanceModel danceModels) {
        // Returns early when ObjectHelper.isIllegal rejects the model, leaving the previous image
        // and grid as they were.
        if (ObjectHelper.isIllegal(danceModels)) {
            return;
        }
        if (danceModels.topImage != null) {
            // The stored image path goes through CommonFactory.buildImageUrl before loading; with
            // no top image the header keeps what it already shows.
            ImageManager.load(this, CommonFactory.buildImageUrl(danceModels.topImage), ivBg);
        }
        // A new adapter is built on every response, replacing the previous one rather than
        // updating it.
        YSJDCourseItemAdapter ysjdCourseItemAdapter = new YSJDCourseItemAdapter(this, danceModels.courseList);
        rlItemList.setAdapter(ysjdCourseItemAdapter);
    }
}
