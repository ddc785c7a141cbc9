/*
 * Describes one month of exercise reports for the grouped list: the header labels, the totals and
 * the reports themselves, ordered by monthNum from highest to lowest.
 */
package com.rennorel.android.biz.me.model;

import androidx.annotation.NonNull;

import com.rennorel.android.biz.course.model.ReportModel;
import com.rennorel.android.core.http.BaseModel;

import java.util.List;

public class ExerciseReportGroupModel extends BaseModel implements Comparable<ExerciseReportGroupModel> {
    public String month;    //月
    /**
     * Stored as text; the adapter's header passes it through String.valueOf before display.
     */
    public String year;     //年
    public int totalCount;
    public List<ReportModel> courseReportList;
    public int monthNum;
    public float totalCaloriesConsumed;         //累计消耗千卡
    public boolean isSingleMonthMode = false;   //是否是单个月模式，此模式下标题会有查看全部

    public String groupMsStr;
    /**
     * A group with isSingleMonthMode set shows the read-all label in its header.
     */
    public long groupMs;

    @Override
    public int compareTo(@NonNull ExerciseReportGroupModel o) {
        // Subtracts this from the other, giving descending order: for monthNum 5 against 3, the
        // result is 3 - 5 = -2, so 5 sorts first.
        return o.monthNum - this.monthNum;
    }
}
