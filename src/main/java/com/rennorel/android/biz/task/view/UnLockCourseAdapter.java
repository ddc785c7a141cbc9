/*
 * Shows a list of ScheduleModel purchase cards with sale price, struck-through original price,
 * per-lesson price and an optional tip label, and lets the user pick one. Selection is kept in a
 * separate UnLockCourseInfo list that must line up index by index with the data list. Tapping a
 * card clears every isSelected flag, sets the tapped one and rebinds all rows, so showItemRule
 * redraws each border and price colour from the flags. getSelectCourse then maps the first
 * selected index back to its ScheduleModel.
 */
package com.rennorel.android.biz.task.view;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.rennorel.android.BizApplication;
import com.rennorel.android.R;
import com.rennorel.android.biz.course.view.cardview.CardView;
import com.rennorel.android.biz.plan.model.ScheduleModel;
import com.rennorel.android.core.BaseRVAdapter;
import com.rennorel.android.core.DisplayUtils;
import com.rennorel.android.core.LogHelper;
import com.rennorel.android.core.NumberFormat;
import com.rennorel.android.core.ObjectHelper;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

public class UnLockCourseAdapter extends BaseRVAdapter {

    /**
     * Same list passed to the superclass, kept typed for getSelectCourse.
     */
    private List<ScheduleModel> scheduleList;      //课表列表
    /**
     * Only the three-argument constructor sets this; binding and getSelectCourse read it by data
     * index, so it must hold at least as many entries as the data list.
     */
    private List<UnLockCourseInfo> infoList;      //课表封装类

    /**
     * Reassigned on every bind so showItemRule colours the price view of the row currently being
     * bound.
     */
    private TextView tvCoursePlanPrice;      //显示课表价格的控件
    private int itemHeight;

    /**
     * Leaves scheduleList and infoList null, so rows bound through this constructor reach
     * showItemRule with no selection list.
     */
    public UnLockCourseAdapter(Context context, List list) {
        super(context, list);
    }

    public UnLockCourseAdapter(Context context, List list, List<UnLockCourseInfo> unLockCourseList) {
        super(context, list);
        this.scheduleList = list;
        this.infoList = unLockCourseList;
    }

    @Override
    public int getItemLayout() {
        return R.layout.item_course_unlock;
    }

    @Override
    public void onBindBaseViewHolder(@NonNull BaseViewHolder holder, int position) {
        final ScheduleModel model = (ScheduleModel) mDataList.get(position);

        if (ObjectHelper.isIllegal(model)) {
            return;
        }

        //item布局
        RelativeLayout rvItem = holder.getView(R.id.rv_item);
        RelativeLayout rvItemInfo = holder.getView(R.id.rv_item_info);
        CardView cardView = holder.getView(R.id.cv_item);

        RelativeLayout rvCardLabel = holder.getView(R.id.rv_card_label);        //课表标签容器

        TextView tvCardLabelText = holder.getView(R.id.tv_card_label_text);     //课表标签文字
        TextView tvCourseName = holder.getView(R.id.tv_course_name);     //课表名称
        // Must be assigned before showItemRule runs further down, which colours this field.
        tvCoursePlanPrice = holder.getView(R.id.tv_course_plan_price);     //课表价格
        TextView tvCoursePlanLineOn = holder.getView(R.id.tv_course_lineation_price);     //课表原价
        TextView tvCourseSinglePrice = holder.getView(R.id.tv_course_Single_price);     //课表单价

        tvCourseName.setText(model.scheduleName);

        // Loads the asset font on each bind and applies it to both price views.
        Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "DIN_Alternate_Bold.ttf");
        tvCoursePlanPrice.setTypeface(typeface);
        tvCoursePlanLineOn.setTypeface(typeface);

        String curPrice = "¥" + NumberFormat.tripZeros(model.originPrice);
        String salePrice = "¥" + NumberFormat.tripZeros(model.price);
        String singlePrice = "每节约 ¥" + NumberFormat.tripZeros(model.courseUnitPrice);

        tvCoursePlanPrice.setText(salePrice);

        SpannableString spannableString = new SpannableString(curPrice);
        StrikethroughSpan span = new StrikethroughSpan();      //设置线划横线样式
        // Strikes through the whole original-price string, from index 0 to its length.
        spannableString.setSpan(span, 0, curPrice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvCoursePlanLineOn.setText(spannableString);
        tvCourseSinglePrice.setText(singlePrice);

        // With a tip, the border goes on the outer rvItem and the inner background is cleared;
        // without one, the border goes on rvItemInfo and the outer is cleared. Clearing the other
        // view stops a recycled row from showing two borders.
        if (!TextUtils.isEmpty(model.scheduleCardTip)) {     //课表标签
            tvCardLabelText.setText(model.scheduleCardTip);
            rvCardLabel.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(rvCardLabel, View.VISIBLE);
            rvItemInfo.setBackgroundResource(0);
            showItemRule(position, rvItem);
        } else {
            // INVISIBLE rather than GONE, so the label keeps its space and cards with and without
            // a tip stay the same height.
            rvCardLabel.setVisibility(View.INVISIBLE);
            VdsAgent.onSetViewVisibility(rvCardLabel, View.INVISIBLE);
            rvItem.setBackgroundResource(0);
            showItemRule(position, rvItemInfo);
        }
        // Every row but the first shrinks to 95%; the first is reset to 1.0 because a recycled
        // view may still hold the smaller scale.
        if (position != 0) {        //第一个不缩放
            holder.itemView.setScaleX(0.95f);
            holder.itemView.setScaleY(0.95f);
        } else {
            holder.itemView.setScaleX(1.0f);
            holder.itemView.setScaleY(1.0f);
        }

        // Measuring with zero specs (UNSPECIFIED) gives a height before layout, used as the pivot
        // so scaling shrinks toward the bottom edge, 110dp from the left.
        holder.itemView.measure(0, 0);
        itemHeight = holder.itemView.getMeasuredHeight();
        holder.itemView.setPivotX(DisplayUtils.dp2px(mContext, 110f));
        holder.itemView.setPivotY(itemHeight);

    }


    /**
     * Returns the schedule at the lowest selected index, or null when no flag is set.
     */
    public ScheduleModel getSelectCourse() {
        for (int i = 0; i < infoList.size(); i++) {
            if (infoList.get(i).isSelected) {
                return scheduleList.get(i);
            }
        }
        return null;
    }

    /**
     * 控制半透明课表边框样式
     */
    private void showItemRule(int position, RelativeLayout rvItem) {

        // Selected cards get the red price and the selected border; others get black text and the
        // plain border.
        if (infoList.get(position).isSelected) {
            tvCoursePlanPrice.setTextColor(BizApplication.getInstance().getResources().getColor(R.color.biz_theme_red));
            rvItem.setBackground(BizApplication.getInstance().getDrawable(R.drawable.shape_item_unlock_course_select));
        } else {
            tvCoursePlanPrice.setTextColor(BizApplication.getInstance().getResources().getColor(R.color.sup_color_black));
            rvItem.setBackground(BizApplication.getInstance().getDrawable(R.drawable.shape_item_unlock_course));
        }

        // The cast requires both border drawables to be GradientDrawable; the corner radius is set
        // to 4dp on each call.
        GradientDrawable gradientDrawable = (GradientDrawable) rvItem.getBackground();
        gradientDrawable.setCornerRadius(DisplayUtils.dp2px(mContext, 4f));

        rvItem.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);

                LogHelper.i("UnLockCourseAdapter", "setOnClickListener");

                // Clears one flag per data row, then the tapped position is set, so at most one
                // card stays selected; notifyDataSetChanged rebinds every row so each border and
                // price colour is redrawn from the flags.
                for (int i = 0; i < mDataList.size(); i++) {
                    UnLockCourseInfo info = infoList.get(i);
                    info.isSelected = false;
                    LogHelper.i("UnLockCourseAdapter", info.isSelected + "");
                }

                infoList.get(position).isSelected = true;
                notifyDataSetChanged();

            }
        });
    }


}
