/*
 * Exercise data logger variant that keeps its recovery JSON under a recover_ystc external files
 * directory and sends GrowingIO events per motion. Motion loads reach the parent only when the
 * course service's current index is above zero. Motion unloads first try to track a count event
 * and then unload in the parent.
 */
package com.rennorel.android.components.exercise;

import com.rennorel.android.BizApplication;
import com.rennorel.android.biz.course.discipline.CourseService;
import com.rennorel.android.biz.course.model.MotionModel;
import com.rennorel.android.core.FileManager;
import com.rennorel.android.core.GsonManager;
import com.rennorel.android.core.LogHelper;
import com.rennorel.android.thirdparty.growingio.GIOManager;

import java.io.File;

import org.json.JSONObject;

public class YSTCExerciseDataLogger extends ExerciseDataLogger {
    private static final String TAG = YSTCExerciseDataLogger.class.getSimpleName();

    @Override
    public YSTCExerciseDataLogger buildFromRecover() {
        // The path from getRecoverDataPath already ends in a separator, so the file name is
        // appended directly.
        File file = new File(getRecoverDataPath() + RECOVER_DATA_NAME);
        String json = FileManager.readSDFile(file);
        return GsonManager.fromJson(json, YSTCExerciseDataLogger.class);
    }

    @Override
    public String getRecoverDataPath() {
        String path = FileManager.getExternalFilesDir(BizApplication.getInstance(), "recover_ystc") + File.separator;
        LogHelper.i(TAG, "getRecoverDataPath " + path);
        return path;
    }

    @Override
    public void motionDidLoad(MotionModel motionModel, int currentIndex) {
        int bizIndex = CourseService.getInstance().getCurrentMotionIndex();
        LogHelper.i(TAG, "motionDidLoad index : " + bizIndex);
        // Index 0 is skipped, so no motion report is started for it; indices 1 and up reach the
        // parent.
        if (bizIndex > 0) {
            super.motionDidLoad(motionModel, currentIndex);
        }
    }

    @Override
    public void motionWillUnload() {
        try {
            int count = currentMotionData.goodCount + currentMotionData.greatCount;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("grooveSquatCount", count);
            // The great plus good count is sent under one event name per index: 1, 3 and 5 each
            // map to their own event, and other indices send nothing.
            if (CourseService.getInstance().getCurrentMotionIndex() == 1) {
                GIOManager.track("client_physicaltest_finishsquat", jsonObject);
            } else if (CourseService.getInstance().getCurrentMotionIndex() == 3) {
                GIOManager.track("client_physicaltest_finishcrunch", jsonObject);
            } else if (CourseService.getInstance().getCurrentMotionIndex() == 5) {
                GIOManager.track("client_physicaltest_finishpusup", jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        int bizIndex = CourseService.getInstance().getCurrentMotionIndexWithoutNotShowInCourse();
        LogHelper.i(TAG, "motionWillUnload index : " + bizIndex);

        super.motionWillUnload();
    }

    public int getRealMotionIndex() {
        return tcRealMotionIndex;
    }
}
