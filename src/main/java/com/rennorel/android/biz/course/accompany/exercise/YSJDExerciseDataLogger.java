/*
 * Extends the session logger for dance courses. On load it adds a dance summary, zeroes the score
 * and subscribes to score events; on unload it unsubscribes. Each event adds one beat judgment to
 * the perfect, good or miss count, counts dancer beats, keeps the best combo and updates the
 * score. Events with a groove model carry a running total, so the highest total seen is kept;
 * events without one carry a single beat's score, which is summed locally.
 */
package com.rennorel.android.biz.course.accompany.exercise;

import com.rennorel.android.biz.server.model.WSGrooveModel;
import com.rennorel.android.common.EventBusEvents;
import com.rennorel.android.components.exercise.DanceCompleteDataModel;
import com.rennorel.android.core.EventBusManager;
import com.rennorel.android.core.LogHelper;

import org.greenrobot.eventbus.Subscribe;

/**
 * 舞蹈训练数据记录：根据每个节拍的判定累计得分、dancer、最大连击、perfect/good/miss、舞王
 */
public class YSJDExerciseDataLogger extends YSBSExerciseDataLogger {

    private static final String TAG = "YSJDExerciseDataLogger";

    /**
     * Running sum of per-beat scores from events that have no groove model; reset on every course
     * load.
     */
    private double localScore;

    @Override
    public void courseDidLoad() {
        // super must run first, because it creates the model that the following lines write into.
        super.courseDidLoad();
        model.danceCompleteInfo = new DanceCompleteDataModel();
        model.danceScore = 0;
        localScore = 0;
        EventBusManager.register(this);
    }

    @Override
    public void courseWillUnload() {
        super.courseWillUnload();
        // The model is not cleared here, so it keeps the final counts after unload.
        EventBusManager.unregister(this);
    }

    /**
     * No thread mode is given, so the handler runs on the posting thread; the synchronized block
     * serializes events that arrive concurrently.
     */
    @Subscribe
    public void onEvent(EventBusEvents.YSJDScoreEvent event) {
        if (event == null || model == null) {
            return;
        }
        synchronized (this) {
            DanceCompleteDataModel info = model.danceCompleteInfo;
            if (info == null) {
                info = new DanceCompleteDataModel();
                model.danceCompleteInfo = info;
            }
            int status;
            int comboCount;
            boolean isDancer;
            WSGrooveModel grooveModel = event.wsGrooveModel;
            if (grooveModel != null) {
                // 手机端判定：totalScore 是当前总分
                status = grooveModel.status;
                comboCount = grooveModel.comboCount;
                isDancer = grooveModel.isDancer;
                // The max keeps the highest total seen; for example, totals of 120 and then 110
                // leave 120.
                model.danceScore = Math.max(model.danceScore, grooveModel.totalScore);
                if (grooveModel.isDanceQueen) {
                    info.dancingQueen = true;
                }
            } else {
                // 本地引擎判定：score 是这个节拍的得分
                status = event.status;
                comboCount = event.comboCount;
                isDancer = event.isDancer;
                localScore += event.score;
                // The score is the plain sum of beat scores; for example, beats scoring 10, 0 and
                // 8 give 18.
                model.danceScore = localScore;
            }
            if (status == EventBusEvents.YSJDScoreEvent.STATUS_PERFECT) {
                info.perfectCount++;
            } else if (status == EventBusEvents.YSJDScoreEvent.STATUS_GOOD) {
                info.goodCount++;
            } else {
                info.missCount++;
            }
            if (isDancer) {
                info.dancerCount++;
            }
            // Keeps the longest combo ever reported, not the current one.
            if (comboCount > info.comboCount) {
                info.comboCount = comboCount;
            }
            LogHelper.i(TAG, "danceScore " + model.danceScore + " " + info);
        }
    }
}
