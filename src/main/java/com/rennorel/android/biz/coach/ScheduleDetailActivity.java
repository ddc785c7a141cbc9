/*
 * Shows one schedule taken from the launching Intent: a square cover image, name, current and
 * struck-through original price, a list of description rows, and an apply button. Intent extras
 * are read in initData, which then calls showContent to fill the views and attach the click and
 * scroll listeners; the views must already be bound by initView, because showContent uses them
 * directly. The header zooms on pull only while the scroll view is at its top, and the title bar
 * fades from transparent to white as the content scrolls past a 44dp threshold.
 */
package com.rennorel.android.biz.coach;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.rennorel.android.R;
import com.rennorel.android.biz.coach.model.ExperienceCourseModel;
import com.rennorel.android.biz.course.view.pullzoom.PullZoomLayout;
import com.rennorel.android.biz.course.view.pullzoom.callback.OnReadyPullListener;
import com.rennorel.android.biz.plan.model.ScheduleDescriptionModel;
import com.rennorel.android.biz.plan.model.ScheduleModel;
import com.rennorel.android.biz.plan.view.ApplyDialog;
import com.rennorel.android.common.CommonFactory;
import com.rennorel.android.common.EventBusEvents;
import com.rennorel.android.core.BaseActivity;
import com.rennorel.android.core.DisplayUtils;
import com.rennorel.android.core.EventBusManager;
import com.rennorel.android.core.ImageManager;
import com.rennorel.android.core.LogHelper;
import com.rennorel.android.core.ObjectHelper;
import com.rennorel.android.core.ScreenUtils;

import java.util.List;

/**
 * <pre>
 *     @desc   : 日程详情
 * </pre>
 */
public class ScheduleDetailActivity extends BaseActivity {

    /**
     * Read from the "data" extra; scheduleModel is taken from it and stays null when no model was
     * passed.
     */
    private ExperienceCourseModel model;
    private ScheduleModel scheduleModel;
    /**
     * Both default to 0 when the extra is absent; state 1 means the schedule can still be applied
     * for, and fromSource 1 selects the in-page apply dialog.
     */
    private int state;
    private int fromSource;

    /**
     * These keys are shared by start() and initData(), so a caller must go through start() or use
     * the same keys.
     */
    private static final String KEY_STATE = "state";
    private static final String KEY_FROM = "from";

    private TextView tvPrice;
    private TextView tvPriceOrigin;
    private TextView tvApply;
    private LinearLayout vContainer;
    private ImageView ivCover;
    private TextView tvName;
    private NestedScrollView scrollView;
    /**
     * Scroll distance, in pixels, at which the title bar becomes fully opaque; for example 44dp is
     * 132px on a density-3 screen.
     */
    private int tvNameMarginTop = 0;
    private RelativeLayout rlScheduleTop;
    private View vIvCover;
    private PullZoomLayout pzlContrainer;

    @Override
    public int getRootLayout() {
        return R.layout.activity_schedule_detail;
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initTitleBar();
        titleBarView.setTransparent();
        titleBarView.setLeftButtonWhite();
        ivCover = (ImageView) findViewById(R.id.iv_schedule_detail_cover);
        tvName = (TextView) findViewById(R.id.tv_schedule_detail_name);
        tvPrice = (TextView) findViewById(R.id.tv_schedule_detail_price);
        tvPriceOrigin = (TextView) findViewById(R.id.tv_schedule_detail_price_origin);
        vContainer = (LinearLayout) findViewById(R.id.v_schedule_detail_container);
        tvApply = (TextView) findViewById(R.id.tv_schedule_detail_apply);
        scrollView = (NestedScrollView) findViewById(R.id.sv_schedule_detail);
        tvNameMarginTop = DisplayUtils.dp2px(this, 44);

        // The same asset font is used for both price fields so that the current and original
        // prices match.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "DIN_Alternate_Bold.ttf");
        tvPrice.setTypeface(typeface);
        tvPriceOrigin.setTypeface(typeface);

        // pull zoom
        vIvCover = findViewById(R.id.view_schedule_detail_cover);
        rlScheduleTop = findViewById(R.id.rl_schedule_detail_top);
        pzlContrainer = findViewById(R.id.pzl_contrainer);
        // The cover, the header container and the overlay are made square before being handed to
        // PullZoomLayout.
        setImageBgSize();
        pzlContrainer.setHeader(rlScheduleTop, ivCover, vIvCover).setReadyListener(new OnReadyPullListener() {
            @Override
            public boolean isReady() {
                // Pull zoom is allowed only when the content is scrolled fully to the top, so a
                // downward drag elsewhere scrolls normally.
                return scrollView.getScrollY() == 0;
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        model = (ExperienceCourseModel) getIntent().getSerializableExtra("data");
        if (model != null) {
            scheduleModel = model.extraScheduleInfo;
        }
        state = getIntent().getIntExtra(KEY_STATE, 0);
        fromSource = getIntent().getIntExtra(KEY_FROM, 0);
        showContent();
    }

    @Override
    public void showContent() {
        super.showContent();
        // Without a usable schedule, nothing below runs, so the views keep their layout defaults
        // and no listeners are attached.
        if (ObjectHelper.isIllegal(scheduleModel)) return;
        ImageManager.load(this, CommonFactory.buildImageUrl(scheduleModel.scheduleImage), ivCover);
        tvName.setText(scheduleModel.scheduleName);
        tvPrice.setText(String.format("%s", scheduleModel.price));
        String priceOriginText = String.format("¥%s", scheduleModel.originPrice);
        SpannableString ss = new SpannableString(priceOriginText);
        // The strikethrough covers the whole string, the currency sign included.
        ss.setSpan(new StrikethroughSpan(), 0, priceOriginText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvPriceOrigin.setText(ss);

        // Clearing first keeps the rows from being added twice if showContent runs again.
        vContainer.removeAllViews();
        List<ScheduleDescriptionModel> scheduleDescription = scheduleModel.scheduleDescription;
        if (!ObjectHelper.isIllegal(scheduleDescription)) {
            for (ScheduleDescriptionModel descriptionModel : scheduleDescription) {
                if (ObjectHelper.isIllegal(descriptionModel)) continue;
                // The row is inflated without a parent, so its width and its 24dp top margin are
                // set explicitly here.
                View view = LayoutInflater.from(this).inflate(R.layout.item_schedule_description, null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, DisplayUtils.dp2px(this, 24), 0, 0);
                view.setLayoutParams(params);

                TextView tvTitle = view.findViewById(R.id.tv_item_schedule_description_title);
                TextView tvContent = view.findViewById(R.id.tv_item_schedule_description_content);

                tvTitle.setText(descriptionModel.descriptionTitle);
                tvContent.setText(descriptionModel.descriptionContent);

                vContainer.addView(view);
            }
        }

        // state 1: can still apply
        if (state != 1) {
            // The label comes from CommonFactory and the button turns gray, but the click listener
            // below is still attached whatever the state is.
            tvApply.setText(CommonFactory.getStateString(state));
            tvApply.setBackgroundColor(ContextCompat.getColor(this, R.color.common_text_gray));
        }

        tvApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // From source 1, the apply dialog opens on this screen; any other source posts the
                // schedule id over the EventBus and closes this page, leaving the apply step to
                // whichever subscriber receives the event.
                if (fromSource == 1) {
                    ApplyDialog.display(getSupportFragmentManager(), model.extraScheduleList,
                            scheduleModel.teacher.teacherName, model.extraState, scheduleModel.scheduleId,
                            model.extraCardType);
                } else {
                    EventBusEvents.ScheduleDetailApplyClick applyClick = new EventBusEvents.ScheduleDetailApplyClick();
                    applyClick.curScheduleId = scheduleModel.scheduleId;
                    EventBusManager.post(applyClick);
                    finish();
                }
            }
        });

        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView nestedScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                LogHelper.i("TAG", "scrollY : " + scrollY + " oldScrollY : " + oldScrollY);
                // Upward scrolling fades the bar in: at or beyond the threshold, everything is set
                // fully opaque with the schedule name as the title.
                if (scrollY >= oldScrollY) {   //向上滑动
                    if (scrollY >= tvNameMarginTop) {
                        titleBarView.setBackgroundAlpha(1);
                        titleBarView.setBackgroundWhite();
                        titleBarView.setLeftButtonBlack();
                        titleBarView.setLeftButtonAlpha(1);
                        titleBarView.setCenterText(scheduleModel.scheduleName);
                        titleBarView.setCenterAlpha(1);
                    } else if (scrollY >= 0 && scrollY < tvNameMarginTop) {
                        // The white background reaches full opacity within the first 15px, so at
                        // scrollY 10 its alpha is 10/15 ≈ 0.67.
                        if (scrollY <= 15) {
                            titleBarView.setBackgroundAlpha(scrollY / 15f);
                        } else {
                            titleBarView.setBackgroundAlpha(1);
                        }
                        titleBarView.setBackgroundWhite();

                        // The back button and title only start fading in past half the threshold;
                        // with a 132px threshold, scrollY 80 gives an alpha of 80/132 ≈ 0.61.
                        // Below the halfway mark they keep whatever they were last set to.
                        if (scrollY >= tvNameMarginTop / 2f) {
                            float alpha = scrollY / (float) tvNameMarginTop;
                            titleBarView.setLeftButtonBlack();
                            titleBarView.setLeftButtonAlpha(alpha);
                            titleBarView.setCenterText(scheduleModel.scheduleName);
                            titleBarView.setCenterAlpha(alpha);
                        }
                    }
                } else {    //向下滑动
                    // Downward scrolling within the threshold keeps the same background rule, but
                    // the button and title alpha is only updated at or below the halfway point;
                    // between half and the full threshold, only the background changes.
                    if (scrollY > 0 && scrollY <= tvNameMarginTop) {
                        if (scrollY <= 15) {
                            titleBarView.setBackgroundAlpha(scrollY / 15f);
                        } else {
                            titleBarView.setBackgroundAlpha(1);
                        }
                        titleBarView.setBackgroundWhite();

                        if (scrollY <= tvNameMarginTop / 2f) {
                            float alpha = scrollY / (float) tvNameMarginTop;
                            titleBarView.setLeftButtonBlack();
                            titleBarView.setLeftButtonAlpha(alpha);
                            titleBarView.setCenterText(scheduleModel.scheduleName);
                            titleBarView.setCenterAlpha(alpha);
                        }
                    } else if (scrollY == 0) {
                        // Back at the very top, the bar is restored to its initial transparent
                        // look with a white back button and an empty title.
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
     * Entry point for other screens; the model must be Serializable because it is read back with
     * getSerializableExtra.
     */
    public static void start(Context context, ExperienceCourseModel model, int state, int from) {
        Intent intent = new Intent(context, ScheduleDetailActivity.class);
        intent.putExtra("data", model);
        intent.putExtra(KEY_STATE, state);
        intent.putExtra(KEY_FROM, from);
        context.startActivity(intent);
    }

    /**
     * 设置上半部分各组件宽高为屏幕宽度
     */
    private void setImageBgSize() {
        // All three header views get the screen width as both width and height, so the cover area
        // is a square as wide as the screen.
        ViewGroup.LayoutParams params = ivCover.getLayoutParams();
        int screenWidth = ScreenUtils.getScreenWidth(this);
        params.width = screenWidth;
        params.height = screenWidth;
        ivCover.setLayoutParams(params);

        ViewGroup.LayoutParams lpSv = rlScheduleTop.getLayoutParams();
        lpSv.width = screenWidth;
        lpSv.height = screenWidth;
        rlScheduleTop.setLayoutParams(lpSv);

        ViewGroup.LayoutParams lpVIvCover = vIvCover.getLayoutParams();
        lpVIvCover.width = screenWidth;
        lpVIvCover.height = screenWidth;
        vIvCover.setLayoutParams(lpVIvCover);
    }
}
