/*
 * Binds a list of physical-test items to rows, marking each row complete or not and filling in its
 * name and summary text. The row at position 0 is always the body-data step: its summary is a BMI
 * value built from data recovered by YSTCExerciseDataLogger, and it is shown complete whenever
 * that data holds physical info. Every other row shows the motion's length in whole minutes and
 * its description. Progress lives in the ExaminatioCorrelationModel passed to the constructor, and
 * setCompleteIndex writes it and then rebinds every row.
 */
package com.rennorel.android.biz.course.physical.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.rennorel.android.BizApplication;
import com.rennorel.android.R;
import com.rennorel.android.biz.course.model.MotionModel;
import com.rennorel.android.biz.course.model.PhysicalInfoModel;
import com.rennorel.android.components.exercise.YSTCExerciseDataLogger;
import com.rennorel.android.core.BaseRVAdapter;
import com.rennorel.android.core.ObjectHelper;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.math.BigDecimal;
import java.util.List;

public class YSTCExaminationListAdapter extends BaseRVAdapter {

    /**
     * The view fields are reassigned from the holder on each bind, so the private setters below
     * always write to the row being bound at that moment.
     */
    private TextView tvExaminationName; // 测试项目名称
    private TextView tvExaminationIntroduce; // 测试指标
    private ImageView ivExaminationComplete;
    private RelativeLayout rvPhysicalExaminationItem; // 测试项目布局
    /**
     * Shared progress holder that may be null; when it is, every row is drawn incomplete and
     * setCompleteIndex does nothing.
     */
    private ExaminatioCorrelationModel examinatioCorrelationModel;

    // 完成项目
    public void setCompleteIndex(int completeIndex) {
        if (examinatioCorrelationModel != null) {
            examinatioCorrelationModel.completeIndex = completeIndex;
            // Rebinds every row, because one index change can flip the complete state of several
            // rows at once.
            notifyDataSetChanged();
        }
    }

    public YSTCExaminationListAdapter(Context context, List<MotionModel> dataList, ExaminatioCorrelationModel examinatioCorrelationModel) {
        super(context, dataList);
        this.mContext = context;
        this.examinatioCorrelationModel = examinatioCorrelationModel;
    }

    @Override
    public int getItemLayout() {
        return R.layout.item_ystc_examination;
    }

    @Override
    public void onBindBaseViewHolder(final @NonNull BaseViewHolder holder, final int position) {
        final MotionModel model = (MotionModel) mDataList.get(position);
        if (ObjectHelper.isIllegal(model)) {
            return;
        }

        rvPhysicalExaminationItem = (RelativeLayout) holder.getView(R.id.rv_physical_examination_item);
        tvExaminationName = (TextView) holder.getView(R.id.tv_tc_item_physical_examination_name);
        tvExaminationIntroduce = (TextView) holder.getView(R.id.tv_tc_item_physical_examination_introduce);
        ivExaminationComplete = (ImageView) holder.getView(R.id.iv_tc_item_physical_examination_complete);

        // 控制体测项目完成状态
        if (examinatioCorrelationModel != null && examinatioCorrelationModel.completeIndex > position) {
            // Reached when the position is below completeIndex: a completeIndex of 2 marks rows 0
            // and 1, and the default of -1 marks none.
            ivExaminationComplete.setVisibility(View.VISIBLE);
            rvPhysicalExaminationItem.setBackground(BizApplication.getInstance().getDrawable(R.drawable.shape_ystc_item_complete));
        } else {
            ivExaminationComplete.setVisibility(View.GONE);
            rvPhysicalExaminationItem.setBackground(BizApplication.getInstance().getDrawable(R.drawable.shape_ystc_item));
        }

        if (position == 0) {
            // 完善身体数据:显示BMI指数
            YSTCExerciseDataLogger physicalDataLogger = new YSTCExerciseDataLogger();
            // Without recovered data the BMI shows as a dash. With physical info it is also marked
            // complete below, which overrides the completeIndex result for row 0.
            if (physicalDataLogger.hasRecoverData()) {
                PhysicalInfoModel physicalInfoModel = physicalDataLogger.buildFromRecover().curPhysicalInfoData;
                if (physicalInfoModel == null) {
                    setTvExaminationIntroduce("BMI - ");
                } else {
                    // Height is divided by 100 before squaring, so a weight of 70 and a height of
                    // 175 give 70 / 1.75² ≈ 22.857.
                    double bmi = physicalInfoModel.weight / Math.pow(physicalInfoModel.height / 100f, 2);
                    BigDecimal b = new BigDecimal(bmi);
                    // Rounds half up to one decimal, so 22.857 becomes 22.9 and the row shows "BMI
                    // : 22.9".
                    double f1 = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                    setTvExaminationIntroduce("BMI : " + f1);
                    ivExaminationComplete.setVisibility(View.VISIBLE);
                    rvPhysicalExaminationItem.setBackground(BizApplication.getInstance().getDrawable(R.drawable.shape_ystc_item_complete));
                }
            } else {
                setTvExaminationIntroduce("BMI - ");
            }

            setTvExaminationName((position + 1) + ".完善身体数据");
        } else {
            // 体测项目:显示时长和描述
            setTvExaminationIntroduce((int) model.motionCountdown / 60 + "分钟" + " · " + model.description);
            // In the line above, motionCountdown is cast to int before dividing, so seconds
            // truncate to whole minutes and 150 shows as 2分钟. Names are numbered from 1, so
            // position 3 reads "4." followed by motionName.
            setTvExaminationName((position + 1) + "." + model.motionName);
        }

        // The row click only reports to the VdsAgent analytics hook and takes no other action.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
            }
        });
    }

    private void setTvExaminationIntroduce(String introduce) {
        this.tvExaminationIntroduce.setText(introduce);
    }

    private void setTvExaminationName(String name) {
        this.tvExaminationName.setText(name);
    }

    public static class ExaminatioCorrelationModel {
        /**
         * Defaults to -1 so that no row starts out complete.
         */
        public int completeIndex = -1;
    }
}
