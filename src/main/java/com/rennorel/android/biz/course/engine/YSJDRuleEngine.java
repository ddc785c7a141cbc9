/*
 * Scores a dance against timed key poses instead of pose rules. The timeline callback supplies the
 * current time, and on each frame every unchecked groove whose window around its captureTime has
 * begun is examined. Inside the window, the frame's two limb angles are scored and the groove
 * keeps its best score; on the first frame after the window, one score event is posted with a
 * miss, good or perfect status and a running combo. A miss resets the combo, good and perfect add
 * 10 for dancer grooves and 1 for others, and once the combo reaches 40 percent of its maximum,
 * scores are forced to 100 for three seconds.
 */
package com.rennorel.android.biz.course.engine;

import android.graphics.PointF;

import com.rennorel.android.biz.course.accompany.service.YSBSCourseService;
import com.rennorel.android.biz.course.controller.ITimeline;
import com.rennorel.android.biz.course.model.CourseModel;
import com.rennorel.android.biz.course.model.MotionModel;
import com.rennorel.android.biz.course.model.ProxyFrame;
import com.rennorel.android.biz.course.model.YSJDGrooveModel;
import com.rennorel.android.common.BizMediaPlayer;
import com.rennorel.android.common.EventBusEvents;
import com.rennorel.android.common.RobustParser;
import com.rennorel.android.components.PoseSDK.SkeletonModel;
import com.rennorel.android.core.EventBusManager;
import com.rennorel.android.core.LogHelper;
import com.rennorel.android.skeleton.OriginalSkeletonJointModel;
import com.rennorel.android.skeleton.OriginalSkeletonModel;

import java.util.ArrayList;
import java.util.List;

public class YSJDRuleEngine extends MotionRuleEngine implements ITimeline
{

    private static final String TAG = "YSJDRuleEngine";
    /**
     * Initial thresholds that the constructor always replaces with RobustParser values; because
     * calculateAngle squares its result, 64 needs an average limb score of 80 and 9 needs 30.
     */
    private static final float DEF_MIN_PERFECT_SCORE = 64f;
    private static final float DEF_MIN_GOOD_SCORE = 9f;

    private CourseModel courseModel;

    /**
     * Timeline position set by onTimelineProcess and compared with captureTime * 1000, so both use
     * the same units.
     */
    private long currentTime;
    /**
     * A separate copy of the course grooves, so removing null entries does not alter the course
     * model.
     */
    private List<YSJDGrooveModel> danceGrooves;
    private int comboCount = 0;
    /**
     * Largest reachable combo: 1 for each groove plus 9 extra for each dancer groove, since a
     * dancer hit adds 10.
     */
    private int totalCombo;
    private int mHitCount = 0;

    private BizMediaPlayer mediaPlayer;
    private float mStartTimeGap = 200;
    private float mEndTimeGap = 200;
    private float mMinGoodScore = DEF_MIN_GOOD_SCORE;
    private float mMinPerfectScore = DEF_MIN_PERFECT_SCORE;
    /**
     * Wall-clock start of the three-second window in which scores are forced to 100; 0 means no
     * window is active.
     */
    private long wlqkTimeStartMS = 0;

    public YSJDRuleEngine(MotionModel motionModel) {
        super(motionModel);
        mediaPlayer = new BizMediaPlayer();
        danceGrooves = new ArrayList<>();
        courseModel = YSBSCourseService.getInstance().currentCourse();
        if (courseModel != null && courseModel.danceGroove != null) {
            danceGrooves.addAll(courseModel.danceGroove);
            int dancerCount = 0;
            for (YSJDGrooveModel model : danceGrooves) {
                if (model == null) {
                    continue;
                }
                if (model.isDancer) {
                    dancerCount++;
                }
                model.resetExtra();
            }

            // Example: 5 grooves with 2 dancers gives 5 + 2 * 9 = 23, the same as 3 * 1 + 2 * 10
            // when every groove is hit. Without a course or grooves it stays 0, but
            // matchKeyFrameWithTime then returns at once.
            totalCombo = danceGrooves.size() + dancerCount * 9;

        }

        // Time gaps and score thresholds always come from RobustParser, replacing the field
        // defaults.
        mStartTimeGap = RobustParser.getInstance().getJustDanceStartGap();
        mEndTimeGap = RobustParser.getInstance().getJustDanceEndGap();
        mMinGoodScore = RobustParser.getInstance().getJustDanceMinGood();
        mMinPerfectScore = RobustParser.getInstance().getJustDanceMinPerfect();
    }

    @Override
    public void processFrame(final ProxyFrame frame) {

        if (motionModel == null) {
            return;
        }

        // Matching runs even when there is no skeleton; calculateAngle then scores 0 for any
        // window that is open.
        OriginalSkeletonModel skeletonModel = frame2OriginalSkeletonModel(frame);

        matchKeyFrameWithTime(skeletonModel);

        if (skeletonModel != null) {
            new SkeletonModel(skeletonModel, motionModel.isPortraitMotion());
            EventBusEvents.OriginalSkeletonModelEvent originalSkeletonModelEvent =
                    new EventBusEvents.OriginalSkeletonModelEvent();
            originalSkeletonModelEvent.model = skeletonModel;
            EventBusManager.post(originalSkeletonModelEvent);
        }
    }

    @Override
    public void onTimelineProcess(long frameIndex, long totalFrame) {
        // Overwritten on each timeline step; handleMatchCheck compares it with the window bounds
        // on the next frame.
        currentTime = frameIndex;
    }

    @Override
    public void onTimelineComplete() {
        // Only the combo resets; grooves already checked stay checked and any boost window is
        // kept.
        comboCount = 0;
    }


    private void matchKeyFrameWithTime(OriginalSkeletonModel skeletonModel) {
        if (danceGrooves == null || danceGrooves.size() == 0) {
            LogHelper.i(TAG, "matchKeyFrameWithTime danceGrooves == null || danceGrooves.size() == 0");
            return;
        }

        // Loops over a copy because handleMatchCheck removes null grooves from danceGrooves, which
        // would break iteration over the list itself.
        for (YSJDGrooveModel model :
                new ArrayList<>(danceGrooves)) {
            handleMatchCheck(model, skeletonModel);
        }

    }


    private void handleMatchCheck(YSJDGrooveModel model, OriginalSkeletonModel skeletonModel) {
        if (model == null) {
            danceGrooves.remove(model);
            return;
        }

        // Example: captureTime 2.5 with a gap of 200 on each side gives a window from 2300 to
        // 2700.
        float startTime = model.captureTime * 1000f - mStartTimeGap;
        float endTime = model.captureTime * 1000f + mEndTimeGap;

        LogHelper.i(TAG, "matchKeyFrameWithTime currentTime : " + currentTime +
                " startTime : " + startTime + " endTime : " + endTime);

        //Not yet reached the time window
        if (currentTime < startTime) {
            return;
        }


        //had checked
        if (model.extraHasChecked) {
            // Set once the score is posted, so each groove posts at most once.
            return;
        }

        // Only the best score within the window counts, through setExtraHighestScore.
        if (currentTime >= startTime && currentTime <= endTime) {
            double tempScore = calculateAngle(skeletonModel, model);
            LogHelper.i(TAG, "matchKeyFrameWithTime tempScore : " + tempScore);
            model.setExtraHighestScore(tempScore);
        }

        // Time window has passed
        if (currentTime > endTime) {
            // Posting waits for the first frame after endTime, so a groove is reported only when
            // frames keep arriving.
            EventBusEvents.YSJDScoreEvent scoreEvent = new EventBusEvents.YSJDScoreEvent();
            scoreEvent.score = model.extraHighestScore;

            // During an active boost any score becomes 100; after 3000 ms the window is cleared
            // and this groove keeps its own score, and the check below may start a new window at
            // once if the combo is still high enough.
            if (wlqkTimeStartMS != 0) {
                if (System.currentTimeMillis() - wlqkTimeStartMS <= 3000) {
                    scoreEvent.score = 100f;
                } else {
                    wlqkTimeStartMS = 0;
                }
            }


            // A score outside 0 to 100 matches no branch, which leaves status at its default and
            // the combo unchanged.
            if (scoreEvent.score >= 0 && scoreEvent.score < mMinGoodScore) {
                LogHelper.i(TAG, "matchKeyFrameWithTime STATUS_MISS");
                // miss
                scoreEvent.status = 3;
                scoreEvent.isDancer = false;
                comboCount = 0;
            } else if (scoreEvent.score >= mMinGoodScore && scoreEvent.score < mMinPerfectScore) {
                LogHelper.i(TAG, "matchKeyFrameWithTime STATUS_GOOD");
                // good
                scoreEvent.status = 2;
                if (model.isDancer) {
                    scoreEvent.isDancer = true;
                    // Dancer grooves count 10, matching the 9 extra per dancer counted in
                    // totalCombo.
                    comboCount += 10;
                } else {
                    scoreEvent.isDancer = false;
                    comboCount++;
                }

            } else if (scoreEvent.score >= mMinPerfectScore && scoreEvent.score <= 100) {
                LogHelper.i(TAG, "matchKeyFrameWithTime STATUS_PERFECT");
                // perfect
                scoreEvent.status = 1;
                if (model.isDancer) {
                    scoreEvent.isDancer = true;
                    comboCount += 10;
                } else {
                    scoreEvent.isDancer = false;
                    comboCount++;
                }
            }
            scoreEvent.comboCount = comboCount;

            // With totalCombo 23 the threshold is 9.2, so a combo of 10 starts a boost.
            if (comboCount >= totalCombo * 0.4 && wlqkTimeStartMS == 0) {
                wlqkTimeStartMS = System.currentTimeMillis();
            }
            // Handle hit
            EventBusManager.post(scoreEvent);
            model.extraHasChecked = true;
        }


    }

    private double calculateAngle(OriginalSkeletonModel skeletonModel, YSJDGrooveModel model) {
        // Stays 0 when there is no skeleton or when no limb can be compared.
        double minScore = 0;

        // Index 0 holds the shoulder-to-hand angle and index 1 the pelvis-to-foot angle, each -1
        // until measured; model.angles uses the same order and -1 for a limb to skip.
        List<Double> leftHandRawList = new ArrayList<>(2);
        leftHandRawList.add(-1d);
        leftHandRawList.add(-1d);

        if (skeletonModel != null) {
            OriginalSkeletonJointModel leftShoulderJoint = null;
            OriginalSkeletonJointModel leftHandJoint = null;
            OriginalSkeletonJointModel leftPelvisJoint = null;
            OriginalSkeletonJointModel leftFootJoint = null;

            // find target joints to cal angle
            for (OriginalSkeletonJointModel joint : skeletonModel.joints) {
                // If a type appears more than once, the last joint of that type is used.
                if (joint.type == 1)
                    leftShoulderJoint = joint;
                if (joint.type == 2)
                    leftHandJoint = joint;
                if (joint.type == 4)
                    leftPelvisJoint = joint;
                if (joint.type == 5)
                    leftFootJoint = joint;
            }

            // Compute the direction angle of each limb vector
            if (leftShoulderJoint != null && leftHandJoint != null) {
                // Shoulder to hand vector
                float x = leftHandJoint.x - leftShoulderJoint.x;
                float y = leftHandJoint.y - leftShoulderJoint.y;
                PointF vector = new PointF(x, y);
                double raw = rawWithPoint(vector);
                leftHandRawList.set(0, raw);
            }

            if (leftPelvisJoint != null && leftFootJoint != null) {
                // Pelvis to foot vector
                float x = leftFootJoint.x - leftPelvisJoint.x;
                float y = leftFootJoint.y - leftPelvisJoint.y;
                PointF vector = new PointF(x, y);
                double raw = rawWithPoint(vector);
                leftHandRawList.set(1, raw);
            }

            double sumScore = 0;
            // Counts the limbs that are both measured on the skeleton and defined on the groove;
            // the average is divided by this count.
            int totalCount = 2;
            boolean leftHandIgnored = false;
            boolean leftLegIgnored = false;

            if (leftHandRawList.get(0) == -1 || model.angles.get(0) == -1) {
                leftHandIgnored = true;
                totalCount --;
            }

            if (leftHandRawList.get(1) == -1 || model.angles.get(1) == -1) {
                leftLegIgnored = true;
                totalCount --;
            }


            // A groove with neither limb defined scores 100 whenever either limb is visible, and 0
            // when neither is.
            if (model.angles.get(0) == -1 && model.angles.get(1) == -1) {
                if (leftHandRawList.get(1) == -1 && leftHandRawList.get(0) == -1) {
                    minScore = 0;
                } else {
                    minScore = 100d;
                }
            } else {

                if (totalCount > 0) {
                    if (!leftHandIgnored) {
                        double diff = Math.abs(leftHandRawList.get(0) - model.angles.get(0));

                        // Angles wrap around, so the shorter way is used: 350 and 10 degrees
                        // differ by 20, not 340, which keeps diff within 0 to pi.
                        if (diff > Math.PI) {
                            diff = 2 * Math.PI - diff;
                        }

                        // The limb score falls linearly from 100 at no difference to 0 at opposite
                        // directions; a quarter turn gives 50.
                        sumScore += (1 - diff / Math.PI) * 100;

                    }

                    if (!leftLegIgnored) {
                        double diff = Math.abs(leftHandRawList.get(1) - model.angles.get(1));

                        if (diff > Math.PI) {
                            diff = 2 * Math.PI - diff;
                        }

                        sumScore += (1 - diff / Math.PI) * 100;
                    }

                    sumScore /= totalCount;

                    // Squaring weighs misses more heavily: an average of 50 gives 25, and an
                    // average of 80 gives 64.
                    minScore = sumScore * sumScore / 100;
                }
            }

        }


        return minScore;
    }

    /**
     * Returns the vector's direction from the positive x axis toward positive y, from 0 up to but
     * not including 2 pi; a zero vector gives -1, which callers treat as unmeasured.
     */
    private double rawWithPoint(PointF point) {
        double result = -1d;
        if (point.x == 0) {
            if (point.y > 0) {
                result = Math.PI / 2;
            } else if (point.y < 0) {
                result = Math.PI * 3 / 2;
            }
        } else if (point.y == 0) {
            if (point.x > 0) {
                result = 0;
            } else if (point.x < 0) {
                result = Math.PI;
            }
        } else {
            // atan only covers -pi/2 to pi/2, so the sign of y picks the half: for (-1, 1), atan
            // gives -pi/4, and adding pi gives 3pi/4.
            if (point.y > 0) {
                result = Math.atan(point.y / point.x);
                if (result > 0) {
                    //In the first quadrant
                } else {
                    //In the second quadrant
                    result += Math.PI;
                }
            } else {
                // y < 0
                result = Math.atan(point.y / point.x);

                // For (1, -1), atan gives -pi/4 and adding 2 pi gives 7pi/4; for (-1, -1), atan
                // gives pi/4 and adding pi gives 5pi/4.
                if (result > 0) {
                    // In the 3 quadrant
                    result += Math.PI;
                } else {
                    // In the 4 quadrant
                    result += Math.PI * 2;
                }
            }
        }

        return result;
    }


}
