/*
 * Judges timed groove windows against camera frames. onTimelineProcess records the playback
 * position in currentTime and posts each groove's tip shortly before the groove starts.
 * processFrame turns each frame into a skeleton, posts it for drawing and finds the groove whose
 * window contains currentTime. It then counts frames in which every rule listed for that groove is
 * met. The first such frame in the first half of the window posts status 1, and in the third
 * quarter status 2. If none has come by three quarters, it posts status 3 and counts a miss, with
 * a finish event on the third miss.
 */
package com.rennorel.android.biz.course.engine;

import android.text.TextUtils;

import com.rennorel.android.biz.course.controller.ITimeline;
import com.rennorel.android.biz.course.model.MotionModel;
import com.rennorel.android.biz.course.model.ProxyFrame;
import com.rennorel.android.common.BizMediaPlayer;
import com.rennorel.android.common.EventBusEvents;
import com.rennorel.android.components.PoseSDK.SkeletonModel;
import com.rennorel.android.core.EventBusManager;
import com.rennorel.android.core.LogHelper;
import com.rennorel.android.skeleton.OriginalSkeletonModel;

public class YSTCRuleEngine extends MotionRuleEngine implements ITimeline {

    private static final String TAG = YSTCRuleEngine.class.getSimpleName();
    private BizMediaPlayer mediaPlayer = new BizMediaPlayer();

    /**
     * Starts at 0, so entering groove 0 first skips the reset branch; hasJudged and
     * consecutiveFrames already start as false and 0 there.
     */
    private int currentGrooveIndex;

    private int consecutiveFrames;
    /**
     * Never reset in this class, so misses add up across all grooves for the engine's lifetime.
     */
    private int missCount;

    private boolean hasJudged; // 当前groove时间内是否已有判定结果
    private int lastTipGrooveId;

    /**
     * Written by onTimelineProcess and read by processFrame, in milliseconds; groove times are
     * multiplied by 1000 before comparison, so they are held in seconds.
     */
    private long currentTime; // ms

    public YSTCRuleEngine(MotionModel motionModel) {
        super(motionModel);
    }

    @Override
    public void processFrame(ProxyFrame proxyFrame) {
        if(motionModel == null) return;

        if(motionModel.grooveList == null || motionModel.grooveList.size() == 0) return;
        if(motionModel.grooveRuleList == null || motionModel.grooveRuleList.size() == 0) return;

        // When conversion yields null, the groove scan below still runs with no skeleton, so
        // time-based misses can still be posted.
        OriginalSkeletonModel originalSkeletonModel = frame2OriginalSkeletonModel(proxyFrame);

        SkeletonModel skeletonModel = null;
        if(originalSkeletonModel != null) {
             skeletonModel = new SkeletonModel(originalSkeletonModel, motionModel.isPortraitMotion());

            // 每次解包2D骨骼点，将其post给Activity，绘制用
            EventBusEvents.OriginalSkeletonModelEvent originalSkeletonModelEvent = new EventBusEvents.OriginalSkeletonModelEvent();
            originalSkeletonModelEvent.model = originalSkeletonModel;
            EventBusManager.post(originalSkeletonModelEvent);
        }

        for (int i = 0; i < motionModel.grooveList.size(); ++i) {
            MotionModel.GrooveModel groove = motionModel.grooveList.get(i);
            if (groove == null) continue;
            // The window excludes its start and includes its end, e.g. startTime 10 and endTime 14
            // give (10000, 14000] ms.
            if (currentTime > groove.startTime * 1000 && currentTime <= groove.endTime * 1000) {
                if (currentGrooveIndex != i) { // 进入新的判定区间
                    hasJudged = false;
                    consecutiveFrames = 0;
                }
                currentGrooveIndex = i;
                LogHelper.i(TAG, "currentGrooveIndex " + currentGrooveIndex);

                // A groove with no rules still becomes the current groove but is never judged.
                if(groove.ruleSerialNumberList == null || groove.ruleSerialNumberList.size() == 0) break;

                // 从motionModel中动作列表中寻找当前groove需要判定的rule对应的PoseRuleModel
                // 统计当前骨骼满足的rule个数
                int matchRuleNumber = 0;
                // Every grooveRule whose serial equals a listed serial is tested, and each
                // conforming one adds to matchRuleNumber; a null skeleton leaves the count at 0.
                for (String ruleSerialNum : groove.ruleSerialNumberList) {
                    if (TextUtils.isEmpty(ruleSerialNum)) continue;
                    for (MotionModel.PoseRuleModel grooveRule : motionModel.grooveRuleList) {
                        if (grooveRule == null) continue;
                        if (ruleSerialNum.equals(grooveRule.ruleSerialNumber)) {
                            LogHelper.i(TAG, "poseRuleModel match " + grooveRule.ruleSerialNumber);
                            if (skeletonModel != null) {
                                if (skeletonModel.conformsToPoseRule(grooveRule)) {//当前骨骼是否符合动作规则
                                    LogHelper.i(TAG, "conformsToPoseRule");
                                    matchRuleNumber++;
                                }
                            }
                        }
                    }
                }

                // Only a frame whose match count equals the listed rule count counts toward
                // consecutiveFrames.
                if (matchRuleNumber == groove.ruleSerialNumberList.size()) {
                    ++consecutiveFrames; // 当前groove的rules都满足才算
                }
                LogHelper.i(TAG, "consecutiveFrames " + consecutiveFrames);

                // 超过3/4时长仍未检测到符合动作规则的帧，则发出miss
                if (!hasJudged) {
                    // Example: window 10–14 s gives duration 4000; at currentTime 11500,
                    // currentDuration is 1500 ≤ 2000 (status 1); at 12500 it is 2500 ≤ 3000
                    // (status 2); past 13000 with no matched frame, status 3.
                    float duration = (groove.endTime - groove.startTime) * 1000;
                    float currentDuration = currentTime - groove.startTime * 1000;
                    LogHelper.i(TAG, "duration " + duration + " currentDuration " + currentDuration);
                    // 前1/2为优秀，1/2到3/4为良好
                    if (currentDuration <= duration / 2) {// 优秀
                        if (consecutiveFrames >= 1) {
                            EventBusEvents.TCMotionEvent motionEvent = new EventBusEvents.TCMotionEvent();
                            motionEvent.status = 1;
                            EventBusManager.post(motionEvent);
                            hasJudged = true;
                        }
                    } else if (currentDuration > duration / 2 && currentDuration <= duration * 3 / 4) {// 良好
                        if (consecutiveFrames >= 1) {
                            EventBusEvents.TCMotionEvent motionEvent = new EventBusEvents.TCMotionEvent();
                            motionEvent.status = 2;
                            EventBusManager.post(motionEvent);
                            hasJudged = true;
                        }
                    } else {// 超出良好
                        // hasJudged stays false until a result is posted, so this miss fires once,
                        // on the first frame after three quarters with no matching frame.
                        if (consecutiveFrames < 1) {
                            EventBusEvents.TCMotionEvent motionEvent = new EventBusEvents.TCMotionEvent();
                            motionEvent.status = 3;
                            EventBusManager.post(motionEvent);
                            hasJudged = true;
                            ++missCount;
                            // Equality rather than >= makes the finish event post exactly once, at
                            // the third miss.
                            if (missCount == 3) {
                                EventBusEvents.TCMotionEvent finishEvent = new EventBusEvents.TCMotionEvent();
                                finishEvent.missExceedsMaximum = true;
                                EventBusManager.post(finishEvent);
                                LogHelper.i(TAG, "ystc_session_finish");
                            }
                        }
                    }
                }
                // Only the first groove whose window contains currentTime is processed per frame.
                break;
            }
        }
    }

    @Override
    public void onTimelineProcess(long currentTime, long duration) {
        this.currentTime = currentTime;
        if(motionModel.grooveList == null) return;
        for (MotionModel.GrooveModel groove : motionModel.grooveList) {
            if (groove == null) continue;
            // 提前1秒发出提示
            if (groove.startTime * 1000 > this.currentTime && groove.startTime * 1000 - this.currentTime < 1000) {
                LogHelper.i(TAG, "match " + groove.grooveId);
                // Returning skips the remaining grooves; lastTipGrooveId keeps the same groove
                // from being tipped on every timeline tick.
                if (lastTipGrooveId == groove.grooveId) return;
                lastTipGrooveId = groove.grooveId;
                EventBusEvents.TCTipsEvent tipsEvent = new EventBusEvents.TCTipsEvent();
                tipsEvent.tips = groove.tip;
                EventBusManager.post(tipsEvent);
            }
        }
    }

    @Override
    public void onTimelineComplete() {

    }
}
