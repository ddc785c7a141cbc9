/*
 * Binds physical-test report records to rows that show each record's level and completion time,
 * colors the level by grade, and opens the record's report URL in BizWebViewActivity when a row is
 * tapped. onBindBaseViewHolder first points the three view fields at the current row and then
 * calls the public setters, which write into those fields. Those setters therefore only affect the
 * row that was bound most recently.
 */
package com.rennorel.android.biz.course.physical.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.rennorel.android.R;
import com.rennorel.android.biz.course.model.PhysicalReportListModel;
import com.rennorel.android.common.BizWebViewActivity;
import com.rennorel.android.core.BaseRVAdapter;
import com.rennorel.android.core.ObjectHelper;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

public class YSTCRecordListAdapter extends BaseRVAdapter {

    private TextView tvExaminationLevel; // 体测评级
    private TextView tvExaminationTime; // 体测时间
    private TextView tvExaminationComplete; // 评级文字

    public YSTCRecordListAdapter(Context context, List<PhysicalReportListModel> dataList) {
        super(context, dataList);
        this.mContext = context;
    }

    @Override
    public int getItemLayout() {
        return R.layout.item_ystc_record;
    }

    @Override
    public void onBindBaseViewHolder(final @NonNull BaseViewHolder holder, final int position) {
        final PhysicalReportListModel model = (PhysicalReportListModel) mDataList.get(position);
        if (ObjectHelper.isIllegal(model)) {
            return;
        }

        tvExaminationTime = (TextView) holder.getView(R.id.tv_ystc_examination_time);
        tvExaminationComplete = (TextView) holder.getView(R.id.tv_ystc_text_level);
        tvExaminationLevel = (TextView) holder.getView(R.id.tv_ystc_examination_level);

        // The level goes into two views: the grade view, which is also colored, and the separate
        // level-text view.
        setTvExaminationLevel(model.physicalLevel);
        setTvExaminationTime(model.completeTime);
        setExaminationLevelColor(model.physicalLevel);

        // 跳转对应的体测记录页
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // A row whose physicalReportUrl fails ObjectHelper's check stays tappable but
                // opens nothing.
                if (!ObjectHelper.isIllegal(model.physicalReportUrl)) {
                    BizWebViewActivity.start(YSTCRecordListAdapter.this.mContext, model.physicalReportUrl);
                }
            }
        });

    }

    // 设置完成评级
    public void setTvExaminationLevel(String examinationLevel) {
        this.tvExaminationLevel.setText(examinationLevel);
        this.tvExaminationComplete.setText(examinationLevel);
    }

    // 设置等级颜色
    public void setExaminationLevelColor(String level) {
        // Only the exact strings "A" and "B" get their own colors, and any other value, including
        // null, falls through to gray. Calling equals on the literal keeps a null level from
        // throwing.
        if ("A".equals(level)) {
            tvExaminationLevel.setTextColor(mContext.getResources().getColor(R.color.biz_theme_red));
        } else if ("B".equals(level)) {
            tvExaminationLevel.setTextColor(mContext.getResources().getColor(R.color.key_color_green1));
        } else {
            tvExaminationLevel.setTextColor(mContext.getResources().getColor(R.color.sup_color_gray6));
        }
    }

    // 设置完成时间
    public void setTvExaminationTime(String examinationTime) {
        // Writes to whichever row's time view was fetched in the last bind.
        this.tvExaminationTime.setText(examinationTime);
    }
}
