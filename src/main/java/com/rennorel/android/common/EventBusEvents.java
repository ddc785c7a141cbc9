/*
 * Plain payload classes nested as static types: a sender fills the public fields, and receivers
 * tell the events apart by their class. Unset fields keep Java defaults (null, 0, false), except
 * the two fields given initial values. Classes with no fields carry meaning through their type
 * alone. YSJDScoreEvent's toString is the only method in the file.
 */
package com.rennorel.android.common;

import android.graphics.RectF;

import com.rennorel.android.biz.coach.model.EnrollPopupModel;
import com.rennorel.android.biz.course.model.MotionModel;
import com.rennorel.android.biz.course.model.PhysicalInfoModel;
import com.rennorel.android.biz.login.model.LoginModel;
import com.rennorel.android.biz.server.model.WSGrooveModel;
import com.rennorel.android.skeleton.OriginalSkeletonJointModel;
import com.rennorel.android.skeleton.OriginalSkeletonModel;
import com.rennorel.android.thirdparty.wechat.WechatUserInfoModel;

import java.util.HashMap;

public class EventBusEvents {

    /**
     * 进入前台或者退到后台
     */
    public static class AppStateEvent {
        public boolean isBackground;//是否是退到后台
    }

    /**
     * 视频播放器状态
     */
    public static class VideoPlayerStateEvent {
        /**
         * Raw status code whose values are not defined here, so sender and receiver must agree on
         * them.
         */
        public int status;
    }

    /**
     * 舞蹈支付成功
     */
    public static class WSPaySuccessEvent {

    }

    /**
     * 获取微信的accessToken
     */
    public static class WxGetTokenEvent {
        public String accessToken;
        public String openId;
    }

    /**
     * 时间轴信息 current:pts total:duration
     */
    public static class WSTimeLineEvent {
        public long current;
        public long total;
    }

    //是否锁屏
    public static class WSKeyCodeEvent {
        public boolean isLocked;
    }

    //退出舞蹈课程
    public static class WSExitDanceEvent {
        public String token;
    }

    //回到房间
    public static class WSBack2RoomEvent {
        public String token;
    }

    public static class WSRemovePlayerEvent {
        public String token;//用户的openId
        public String playerColor;//用户的颜色，用来查找座位
    }

    /**
     * No fields: the class type itself is the message, so any instance means the same.
     */
    public static class StartPhysical {
    }

    public static class MotionWillUnload {

    }

    public static class NoticeTooFastOrTooSlowEvent {
        public int type;//0:too fast ,1:too slow
        public MotionModel motionModel;
    }

    public static class WhetherBindCoach {
        public boolean showDot;
    }

    public static class ExitCourseReportEvent {
    }

    public static class MotionResumeEvent {
    }

    public static class MotionPauseEvent {
    }

    public static class StandardRectEvent {
        public RectF rectF;
    }

    public static class OriginalSkeletonModelEvent {
        public OriginalSkeletonModel model;
        public RectF userRect;
    }

    public static class GoToMotionPageEvent {
    }

    public static class ScheduleDetailApplyClick {
        public int curScheduleId;
    }

    public static class LoadingEvent {
        public boolean isLoading;
    }

    public static class CourseDownLoadFinishEvent {
    }

    public static class WXPayEvent {
        /**
         * Integer code from the payment result; its meaning is not defined in this class.
         */
        public int errCode;
    }

    public static class AlipayEvent {
        /**
         * 支付结果状态码	结果状态码	判定成功公式
         * 支付成功	9000	resultStatus＝＝9000
         * 正在处理	8000	resultStatus＝＝8000
         * 支付失败	4000	resultStatus＝＝4000
         * 用户取消	6001	resultStatus＝＝6001
         * 网络连接错误	6002	resultStatus＝＝6002
         */
        public String resultStatus;
        /**
         * resultStatus is a String, so status checks compare text such as "9000" rather than ints.
         */
        public String resultInfo;
    }


    public static class YSJDScoreEvent {

        /**
         * 运动judge使用
         */
        public static final int STATUS_PERFECT = 1;
        /**
         * toString tests the literals 1 and 2 directly rather than these constants, so renumbering
         * them would change what it prints.
         */
        public static final int STATUS_GOOD = 2;
        public static final int STATUS_MISS = 3;

        public int status;

        @Override
        public String toString() {
            // Any status other than 1 or 2 prints MISS, including STATUS_MISS and the 0 of an
            // unset field. The score is truncated, so 87.9 shows as 87.
            if (status == 1) {
                return "PERFECT" + "\nscore=" + (int) score + "\ncombo=" + comboCount;

            } else if (status == 2) {
                return "GOOD" + "\nscore=" + (int) score + "\ncombo=" + comboCount;
            } else {
                return "MISS" + "\nscore=" + (int) score + "\ncombo=" + comboCount;

            }

        }

        /**
         * 健身judge使用
         */
        public boolean isDancer;

        /**
         * 运动judge使用 舞蹈judge不使用
         */
        public int comboCount;

        /**
         * 舞蹈judge使用
         */
        public WSGrooveModel wsGrooveModel;

        public double score;

        public LoginModel loginModel;
    }

    public static class SendCode {
        public String phoneNum;
        public boolean isFromVerification;
        public long lastSendMs;
    }

    public static class BackSendCode {
    }


    public static class WuKongCompleteEvent {
        public boolean isFinished;
        /**
         * Stays null unless the sender sets it, so receivers must check it before reading.
         */
        public HashMap<String, String> courseResultMap;
    }


    public static class WSReadyEvent {
        public String token;
        public String courseId;
        public String danceMenuId;
        public boolean cancelReady;
        /**
         * Held as a String, not a boolean, so receivers compare text.
         */
        public String isContinuous;
    }

    public static class WSWebSocketEvent {
        public boolean isConnected;
        public String token;
        public String courseId;
        public String danceMenuId;
    }

    public static class WSPlayingEvent {
    }

    public static class WSFinishedEvent {
    }

    public static class WSLockedEvent {
    }

    public static class LoadingAlertEvent {
        public boolean isLoading;
    }

    public static class WSUserInfoPostSuccessEvent {
        public LoginModel loginModel;
    }

    public static class WSSkeletonEvent {
        public LoginModel loginModel;
        /**
         * The skeleton payload arrives as a String; receivers that need its structure must parse
         * it.
         */
        public String data;
    }

    public static class WSDebugInfoEvent {
        public boolean isConnected;
        /**
         * An int hash code of the socket object, which can only tell connections apart within one
         * process.
         */
        public int webSocketHashCode;
        public String userName;
    }


    public static class EnterMotionAnimationSceneEvent {
    }

    public static class DanceHomePageRefresh {
    }


    public static class IsExaminationPlayVideo {
        /**
         * Starts false, so an event posted without setting it reports that no video is playing.
         */
        public boolean isPlayVideo = false;
    }

    public static class RuleCheckEvent {
        //当前点位，各自规则不同，需要的点位也不同
        public OriginalSkeletonJointModel currentPoint;
        public boolean conform;//是否规则内, true ：合格。
        public MotionModel.PoseRuleModel poseRuleModel;
        public double currentValue;//配合poseRuleModel使用，用于显示当前规则停留的值
    }

    public static class CourseDidLoadEvent {
    }

    /**
     * Uses the same numbering 1, 2, 3 as YSJDScoreEvent's status constants.
     */
    public static class TCMotionEvent {
        public static final int STATUS_NB = 1;
        public static final int STATUS_OK = 2;
        public static final int STATUS_MISS = 3;

        public int status;
        public boolean missExceedsMaximum;
    }

    public static class TCTipsEvent {
        public String tips;
    }

    public static class PositionEngineEvent {
        public boolean success;
        /**
         * Starts true, so a sender must clear it to report dynamic locking as disabled.
         */
        public boolean enableDynamicLock = true;
    }

    public static class UpdateFloaterEvent {
    }

    public static class BodyDataCompleteEvent {
        public PhysicalInfoModel infoModel;
    }

    public static class GetWechatUserInfoSuccessEvent {
        public WechatUserInfoModel model;
    }

    /**
     * 登录成功的事件
     */
    public static class LoginSuccessEvent {

    }


    /**
     * 退出登录的事件
     */
    public static class LogoutEvent {

    }

    /**
     * A separate type from LogoutEvent, so receivers that listen for one are not notified by the
     * other.
     */
    public static class LogoutEventNow {

    }

    public static class GoChooseCourse {

    }

    public static class BgmSwitch{

    }

    //浮标特效：连击结束
    public static class FloaterRoundCountCompleteEvent {}
    //浮标特效：触碰浮标
    public static class FloaterTouchedEvent {
        public   MotionModel.FloaterModel model;
    }

    //规则触发特效
    public static class TriggerRuleOccuredEvent {
        public MotionModel.PoseRuleModel ruleModel;
    }

    //标记开始停留停止时间
    public static class HoldingRuleStartTimerEvent {
    }

    //标记停止停留停止时间
    public static class HoldingRuleStopTimer {
    }

    //浮标计数变化
    public static class FloaterTouchCountChangedEvent {
        public int roundTimes;
    }
    //停留时间
    public static class HoldingTimeChangedEvent {
        public long holdingTime;
    }
    //浮标特效：连击继续
    public static class ContinueEvent {}


    public static class PaySuccessEvent {
        public EnrollPopupModel enrollPopupModel;
        public String coachName;
        public String alertTip;
    }
}
