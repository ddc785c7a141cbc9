/*
 * Binds month-grouped exercise reports into a sticky-header grouped list. Every group gets a
 * header with month, year, count and calories, each report in a group becomes a child row, and
 * only the last group gets a footer. The caller supplies the groups through the constructor or
 * setGroups, then calls setHaveMoreData after each page load to switch the footer text. Clicks on
 * a header's month area and read-all label go to one optional OnClickHeaderListener. The typeface
 * loaded in the constructor is shared by the header count and by each row's score and time labels.
 */
package com.rennorel.android.biz.me.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennorel.android.R;
import com.rennorel.android.biz.course.model.ReportModel;
import com.rennorel.android.biz.me.model.ExerciseReportGroupModel;
import com.rennorel.android.biz.me.utils.ChooseDateUtil;
import com.rennorel.android.common.CommonFactory;
import com.rennorel.android.core.ImageManager;
import com.rennorel.android.core.ObjectHelper;
import com.rennorel.android.core.view.stickyrv.adapter.GroupedRecyclerViewAdapter;
import com.rennorel.android.core.view.stickyrv.holder.BaseViewHolder;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class ExerciseRecordAdapter extends GroupedRecyclerViewAdapter {

    /**
     * Chooses the footer text: true shows the loading text, false the no-more-data text. It is
     * read only when the footer is bound, so set it through setHaveMoreData, which refreshes the
     * footer.
     */
    public boolean mHaveMore = true;
    /**
     * Kept by reference, not copied, so clear() empties the caller's own list and every count and
     * bind method indexes straight into it.
     */
    private ArrayList<ExerciseReportGroupModel> mGroups;
    private Typeface typeface;

    public ExerciseRecordAdapter(Context context, ArrayList<ExerciseReportGroupModel> data) {
        super(context);
        this.mGroups = data;
        // Loaded from the app assets once per adapter instead of once per bind.
        typeface = Typeface.createFromAsset(context.getAssets(), "DIN_Alternate_Bold.ttf");
    }

    @Override
    public int getGroupCount() {
        return mGroups == null ? 0 : mGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (mGroups == null || mGroups.size() == 0) {
            return 0;
        }

        List list = mGroups.get(groupPosition).courseReportList;
        return list != null ? list.size() : 0;
    }

    @Override
    public boolean hasHeader(int groupPosition) {
        return true;
    }

    @Override
    public boolean hasFooter(int groupPosition) {
        // Only the last group has a footer, so the load-more text appears once at the end of the
        // whole list; with a single group, that group is also the last.
        return mGroups != null && groupPosition == mGroups.size() - 1;
    }

    public void clear() {
        if (mGroups != null) {
            mGroups.clear();
            notifyDataChanged();
        }
    }

    public void setGroups(ArrayList<ExerciseReportGroupModel> data) {
        this.mGroups = data;
        notifyDataChanged();
    }

    public void setHaveMoreData(boolean haveMore) {
        this.mHaveMore = haveMore;
        // Refreshes just the last group's footer, the only footer that exists; with no groups
        // there is nothing to refresh.
        if (mGroups != null && mGroups.size() > 0) {
            notifyFooterChanged(mGroups.size() - 1);
        }
    }

    @Override
    public int getHeaderLayout(int viewType) {
        return R.layout.layout_exercise_report_list_header;
    }

    @Override
    public int getFooterLayout(int viewType) {
        return R.layout.layout_exercise_report_list_footer;
    }

    @Override
    public int getChildLayout(int viewType) {
        return R.layout.item_train_record;
    }

    @Override
    public void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition) {
        if (mGroups == null || mGroups.size() == 0) {
            return;
        }

        ExerciseReportGroupModel group = mGroups.get(groupPosition);
        if (group == null) {
            return;
        }

        TextView tvMonth = holder.get(R.id.tv_exercise_report_group_month);
        TextView tvYear = holder.get(R.id.tv_exercise_report_group_year);
        TextView tvReadAll = holder.get(R.id.tv_exercise_report_read_all_record);
        TextView tvCount = holder.get(R.id.tv_exercise_report_group_count);
        TextView tvKCal = holder.get(R.id.tv_exercise_report_group_kcal);
        LinearLayout llMonth = holder.get(R.id.ll_exercise_report_group_month);

        if (tvMonth != null) {
            tvMonth.setText(group.month);
        }
        if (tvYear != null) {
            tvYear.setText(String.valueOf(group.year));
        }
        if (tvCount != null) {
            if (typeface != null) {
                tvCount.setTypeface(typeface);
            }
            tvCount.setText(String.valueOf(group.totalCount));
        }
        if (tvKCal != null) {
            // Calories are rounded to the nearest whole number, so 123.5 shows as 124.
            tvKCal.setText(String.format("累计消耗千卡：%d", Math.round(group.totalCaloriesConsumed)));
        }
        if (llMonth != null) {
            llMonth.setOnClickListener(v -> {
                VdsAgent.lambdaOnClick(v);
                if (mListener != null) {
                    mListener.onClickMonth();
                }
            });
        }
        if (tvReadAll != null) {
            // Outside single-month mode the label is INVISIBLE rather than GONE, so it still takes
            // up its space in the header layout.
            if (group.isSingleMonthMode) {
                tvReadAll.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(tvReadAll, View.VISIBLE);
            } else {
                tvReadAll.setVisibility(View.INVISIBLE);
                VdsAgent.onSetViewVisibility(tvReadAll, View.INVISIBLE);
            }

            tvReadAll.setOnClickListener(v -> {
                VdsAgent.lambdaOnClick(v);
                if (mListener != null) {
                    mListener.onClickReadAll();
                }
            });
        }

    }

    @Override
    public void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition) {
        View emptyView = holder.get(R.id.view_footer_empty);
        TextView tvFooter = holder.get(R.id.tv_footer);

        // The empty-month view replaces the footer text only when the list holds exactly one group
        // and that group's report list is null or empty; any other case shows the loading or
        // no-more-data text.
        if (mGroups != null && mGroups.size() == 1 && mGroups.get(groupPosition) != null
            && (mGroups.get(groupPosition).courseReportList == null
            || mGroups.get(groupPosition).courseReportList.size() == 0)) {
            if (emptyView != null) {
                emptyView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(emptyView, View.VISIBLE);
                TextView tvEmptyContent = emptyView.findViewById(R.id.tv_empty_report_content);
                TextView tvEmptyBtn = emptyView.findViewById(R.id.tv_empty_report_btn);
                tvEmptyContent.setText("此月没有训练记录");
                tvEmptyBtn.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(tvEmptyBtn, View.GONE);
            }
            if (tvFooter != null) {
                tvFooter.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(tvFooter, View.GONE);
            }
        } else {
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(emptyView, View.GONE);
            }
            if (tvFooter != null) {
                tvFooter.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(tvFooter, View.VISIBLE);
            }

            if (mHaveMore) {
                tvFooter.setText("加载中···");
            } else {
                tvFooter.setText("没有更多数据了");
            }
        }
    }

    @Override
    public void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition) {
        // Returns early when the group or its reports are missing, so the recycled row keeps
        // whatever it showed before.
        if (mGroups == null || mGroups.size() <= 0 || mGroups.get(groupPosition) == null
            || mGroups.get(groupPosition).courseReportList == null
            || mGroups.get(groupPosition).courseReportList.size() <= 0) {
            return;
        }

        ReportModel model = mGroups.get(groupPosition).courseReportList.get(childPosition);

        TextView tvTime = holder.get(R.id.tv_train_time);
        RoundedImageView ivCover = holder.get(R.id.iv_train_course_img);
        TextView tvScore = holder.get(R.id.tv_train_score);
        TextView tvCourseName = holder.get(R.id.tv_train_course_name);
        TextView tvScheduleName = holder.get(R.id.tv_train_schedule_name);
        TextView tvRecordTrainInfo = holder.get(R.id.tv_train_info);

        // Report时间
        String timeStr = ChooseDateUtil.getMDHmTime(model.ts);
        tvTime.setText(timeStr);

        // 课程图片
        if (!ObjectHelper.isIllegal(model.courseImg)) {
            // When courseImg fails this check, no load is started and the recycled image view
            // keeps its previous picture.
            String imgUrl = CommonFactory.buildImageUrl(model.courseImg);
            // The cast means the adapter must be built with an Activity context.
            ImageManager.load((Activity) mContext, imgUrl, ivCover);
        }

        // 训练数据
        int ssNum = (int) model.courseCompleteTime;
        // Duration is shown as minutes plus tenths: for 125 seconds, min is 2, the 5 leftover
        // seconds give 50 / 60 = 0.83, which rounds up to 1, so the text reads 2.1分钟.
        int min = ssNum / 60;
        int scongds = (ssNum % 60) * 10;
        float seconds_fraction = scongds / 60f;

        int SS;
        // Rounding up could reach 10 tenths for 55 to 59 leftover seconds, so the digit is capped
        // at 9; 59 seconds gives 9.83 and shows as .9.
        if (seconds_fraction >= 9) {
            SS = 9;
        } else {
            SS = (int) Math.ceil(seconds_fraction);
        }

        // Scores round up, so 84.1 becomes 85 and passes the 85 threshold below.
        int score = (int) Math.ceil(model.courseScore);
        int caloriesConsumed = Math.round(model.caloriesConsumed);

        if (typeface != null) {
            tvScore.setTypeface(typeface);
            tvTime.setTypeface(typeface);
        }

        // For these reports an S or A grade appears as the badge; any other grade is written into
        // the info line, ahead of the score.
        if (model.isJustDance()) {
            if ("S".equals(model.grading) || "A".equals(model.grading)) {
                tvScore.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(tvScore, View.VISIBLE);
                tvScore.setText(model.grading);
                tvRecordTrainInfo.setText(score + "分 · " + min + "." + SS + "分钟 · " + caloriesConsumed + "千卡");
            } else {
                tvScore.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(tvScore, View.GONE);
                tvRecordTrainInfo.setText(model.grading + "级 · " + score + "分 · " + min + "." + SS + "分钟 · " + caloriesConsumed + "千卡");
            }
        } else {
            // For other courses a score of 85 or more becomes the badge and leaves the info line;
            // lower scores stay in the info line and the badge is hidden.
            if (score >= 85) {
                tvScore.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(tvScore, View.VISIBLE);
                tvScore.setText(String.valueOf(score));
                tvRecordTrainInfo.setText(min + "." + SS + "分钟 · " + caloriesConsumed + "千卡");
            } else {
                tvScore.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(tvScore, View.GONE);
                tvRecordTrainInfo.setText(score + "分 · " + min + "." + SS + "分钟 · " + caloriesConsumed + "千卡");
            }
        }

        // 跟练日程和课程
        if (TextUtils.isEmpty(model.scheduleName)) {
            // INVISIBLE keeps the row height the same whether or not a schedule name exists.
            tvScheduleName.setVisibility(View.INVISIBLE);
            VdsAgent.onSetViewVisibility(tvScheduleName, View.INVISIBLE);
        } else {
            tvScheduleName.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(tvScheduleName, View.VISIBLE);
            tvScheduleName.setText(model.scheduleName);
        }

        if (TextUtils.isEmpty(model.courseName)) {
            tvCourseName.setVisibility(View.INVISIBLE);
            VdsAgent.onSetViewVisibility(tvCourseName, View.INVISIBLE);
        } else {
            tvCourseName.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(tvCourseName, View.VISIBLE);
            tvCourseName.setText(model.courseName);
        }

    }

    /**
     * Optional: both header click handlers check it for null, so headers bind and click without
     * one.
     */
    private OnClickHeaderListener mListener;

    public void setOnClickHeaderListener(OnClickHeaderListener listener) {
        this.mListener = listener;
    }

    public interface OnClickHeaderListener {
        void onClickMonth();

        void onClickReadAll();
    }

}
