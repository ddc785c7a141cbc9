/*
 * Serializable record of one course run, bundling per-motion reports, the dance result, physical
 * info, completion time and score.
 */
package com.rennorel.android.components.exercise;

import com.rennorel.android.biz.course.model.PhysicalInfoModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ExerciseDataModel implements Serializable {
    public List<MotionReportModel> motionCompleteInfo;
    public DanceCompleteDataModel danceCompleteInfo;
    public PhysicalInfoModel physicalInfo;
    public long courseCompleteTime;
    public double danceScore;

    public ExerciseDataModel() {
        // Empty list, not null, so reports can be appended directly.
        motionCompleteInfo = new ArrayList<>();
    }
}
