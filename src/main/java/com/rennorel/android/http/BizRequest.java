/*
 * Routes the app's backend calls through one shared client. Each public method hands its parameter
 * map to the BizHttpService method it names, then enqueues the call with the listener wrapped by
 * callback(listener) from BaseRequest. The constructor builds that service once, against a fixed
 * base URL or a debug host, and registers a BasicParamsInterceptor configured through
 * signPrivateParams with the map from BizCommonFieldMap.buildCommonFieldMap(). The two
 * bizIntercept overrides add to the base hooks: an illegal-user result posts a LogoutEvent, and an
 * illegal result or a Throwable shows a toast. fetchCalendar and scheduleEnroll check the login
 * state first and send nothing if the check fails.
 */
package com.rennorel.android.http;

import android.text.TextUtils;

import com.rennorel.android.BizApplication;
import com.rennorel.android.biz.coach.model.LaunchPageModel;
import com.rennorel.android.biz.coach.model.ServiceCardModel;
import com.rennorel.android.biz.course.model.CategoryModel;
import com.rennorel.android.biz.course.model.CourseModel;
import com.rennorel.android.biz.course.model.DanceDetailModel;
import com.rennorel.android.biz.course.model.DanceMenuDetailModel;
import com.rennorel.android.biz.course.model.DanceModel;
import com.rennorel.android.biz.course.model.DanceReportModel;
import com.rennorel.android.biz.course.model.MotionModel;
import com.rennorel.android.biz.course.model.PhysicalCompleteModel;
import com.rennorel.android.biz.course.model.PhysicalDetailModel;
import com.rennorel.android.biz.course.model.PhysicalReportModel;
import com.rennorel.android.biz.course.model.ReportModel;
import com.rennorel.android.biz.growth.model.CoachPlusModel;
import com.rennorel.android.biz.growth.model.LaunchPopupModel;
import com.rennorel.android.biz.login.BindMobileActivity;
import com.rennorel.android.biz.login.LoginController;
import com.rennorel.android.biz.login.model.LoginModel;
import com.rennorel.android.biz.me.UploadConfigModel;
import com.rennorel.android.biz.me.model.ExerciseInfo;
import com.rennorel.android.biz.plan.model.AdModel;
import com.rennorel.android.biz.plan.model.AlipayModel;
import com.rennorel.android.biz.plan.model.EnrollModel;
import com.rennorel.android.biz.plan.model.HBCreditModel;
import com.rennorel.android.biz.plan.model.ScheduleModel;
import com.rennorel.android.biz.plan.model.StatisticsModel;
import com.rennorel.android.biz.plan.model.TodayScheduleModel;
import com.rennorel.android.biz.plan.model.UnLockModel;
import com.rennorel.android.biz.plan.model.WxPayModel;
import com.rennorel.android.biz.server.home.TvCategoryModel;
import com.rennorel.android.biz.server.model.WSBattleReportModel;
import com.rennorel.android.biz.server.model.WSBuyPrivilegeCardModel;
import com.rennorel.android.biz.server.model.WSCreateRoomModel;
import com.rennorel.android.biz.server.model.WSDanceUnlockPageModel;
import com.rennorel.android.biz.server.model.YSJDNextDanceInfo;
import com.rennorel.android.biz.task.model.CurrentTaskModel;
import com.rennorel.android.common.EventBusEvents;
import com.rennorel.android.core.AppManager;
import com.rennorel.android.core.DebugToolsManager;
import com.rennorel.android.core.EventBusManager;
import com.rennorel.android.core.ToastManager;
import com.rennorel.android.core.http.BaseModel;
import com.rennorel.android.core.http.BaseRequest;
import com.rennorel.android.core.http.BasicParamsInterceptor;
import com.rennorel.android.core.http.RequestListener;
import com.rennorel.android.core.http.RequestManager;
import com.rennorel.android.download.model.CloudTokenModel;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

/**
 * Extends BaseRequest so that every method can reuse callback(listener) and take part in the
 * inherited bizIntercept hooks. All requests share the single mBizHttpService that the constructor
 * creates.
 */
public class BizRequest extends BaseRequest {

    private static final String TAG = "BizRequest";
    /**
     * Marked volatile so that a thread that sees a non-null mInstance in the unlocked first check
     * of getInstance also sees the fields the constructor set, not a partly built object.
     */
    private static volatile BizRequest mInstance;

    /**
     * Double-checked locking. The outer null test avoids taking the class lock once an instance
     * exists. The inner test means that when two threads both see null, only the first one into
     * the synchronized block creates the instance, so getInstance hands out at most one object.
     */
    public static BizRequest getInstance() {
        if (mInstance == null) {
            synchronized (BizRequest.class) {
                if (mInstance == null) {
                    mInstance = new BizRequest();
                }
            }
        }
        return mInstance;
    }

    /**
     * Assigned once in the constructor and never reassigned. Every business method below forwards
     * to it.
     */
    private BizHttpService mBizHttpService;
    /**
     * Field initializers run before the constructor body, so this interceptor already exists when
     * the constructor passes it to addInterceptors. The common-field map is built once for each
     * BizRequest instance, when that instance is created.
     */
    private BasicParamsInterceptor mParamsInterceptor = new BasicParamsInterceptor.Builder()
            .signPrivateParams(BizCommonFieldMap.buildCommonFieldMap())
            .build();

    public BizRequest() {
        // Default host, kept unless a debug build supplies a host of its own.
        String baseUrl = "https://api.service.example/backend/v2/";
        // The host is replaced only in debug builds, and only when DebugToolsManager returns a
        // non-empty string. For example, a debug build with no host configured gets an empty or
        // null value, fails the TextUtils.isEmpty test and still uses the default URL.
        if (AppManager.isDebug()) {
            String tmp = DebugToolsManager.getDebugHost(BizApplication.getInstance());
            if (!TextUtils.isEmpty(tmp)) {
                baseUrl = tmp;
            }
        }
        // addInterceptors is chained before createService, so the interceptor is registered on the
        // shared RequestManager before the BizHttpService for baseUrl is built.
        mBizHttpService = RequestManager.getInstance().addInterceptors(mParamsInterceptor).createService(baseUrl, BizHttpService.class);
    }

    public void refresh() {
    }

    /**
     * Runs the base handling first, then makes two independent checks. The second is a separate
     * if, not an else, so one result can both post the logout event and show its hint.
     */
    @Override
    public void bizIntercept(BaseModel result) {
        super.bizIntercept(result);
        if (result.isUserIllegal()) {
            //登录信息失效，退出重新登录
            EventBusManager.post(new EventBusEvents.LogoutEvent());
        }
        // Shows the hint the server sent, using the application context, so no visible Activity is
        // needed for the toast.
        if (result.isIllegal()) {
            ToastManager.show(BizApplication.getInstance(), result.getHint());
        }
    }

    /**
     * After the base handling, any failure reaches the user as a long toast of the exception's
     * message.
     */
    @Override
    public void bizIntercept(Throwable t) {
        super.bizIntercept(t);
        ToastManager.showLengthLong(BizApplication.getInstance(), t.getMessage());
    }

    /*
     * business api
     */
    //获取动作列表
    public void fetchMotionList(Map<String, String> params, RequestListener<BaseModel<List<MotionModel>>> listener) {
        // Like every method below, this only enqueues the call and returns at once. The result
        // arrives later through the listener wrapped by callback(listener).
        mBizHttpService.fetchMotionList(params).enqueue(this.callback(listener));
    }

    //登录
    public void login(Map<String, String> params, RequestListener<BaseModel<LoginModel>> listener) {
        // The payload is a LoginModel, the same type that modifyUserInfo, oneClickLogin and
        // getInfo return.
        mBizHttpService.login(params).enqueue(this.callback(listener));
    }

    //请求验证码
    public void sendCode(Map<String, String> params, RequestListener<BaseModel> listener) {
        // The listener is typed with a raw BaseModel, so no typed data payload is declared for
        // this call; the same holds for verifyCode and noviceCourseComplete.
        mBizHttpService.sendCode(params).enqueue(this.callback(listener));
    }

    //验证验证码
    public void verifyCode(Map<String, String> params, RequestListener<BaseModel> listener) {
        mBizHttpService.verifyCode(params).enqueue(this.callback(listener));
    }

    //获取分类列表
    public void fetchCategoryList(Map<String, String> params, RequestListener<BaseModel<List<CategoryModel>>> listener) {
        mBizHttpService.fetchCategoryList(params).enqueue(this.callback(listener));
    }

    //根据分类类型获取课程列表
    public void fetchCourseList(Map<String, String> params, RequestListener<BaseModel<List<CourseModel>>> listener) {
        mBizHttpService.fetchCourseList(params).enqueue(this.callback(listener));
    }

    //获取课程详情
    public void fetchCourseDetail(Map<String, String> params, RequestListener<BaseModel<CourseModel>> listener) {
        mBizHttpService.fetchCourseDetail(params).enqueue(this.callback(listener));
    }

    //获取历史记录（按月）
    public void fetchHistoryGroupByDay(Map<String, String> params, RequestListener<BaseModel<Map<String, Integer>>> listener) {
        // The payload is declared as a Map from String keys to Integer values, so the caller reads
        // it without a model class.
        mBizHttpService.fetchHistoryGroupByDay(params).enqueue(this.callback(listener));
    }

    //获取课程列表
    @Deprecated
    public void fetchScheduleList(Map<String, String> params, RequestListener<BaseModel<Map<String, List<ScheduleModel>>>> listener) {
        // Still forwards to the service despite @Deprecated. The payload groups lists of
        // ScheduleModel under String keys.
        mBizHttpService.fetchScheduleList(params).enqueue(this.callback(listener));
    }

    //获取课程列表日期状态
    public void fetchCalendar(Map<String, String> params, RequestListener<BaseModel<JsonElement>> listener) {
        // Gated on login. When LoginController.isLogin() is false nothing is enqueued and the
        // listener never receives a callback, so callers must not wait on it for a logged-out
        // user. The payload is left as a raw JsonElement for the caller to parse.
        if (LoginController.isLogin()) {
            mBizHttpService.fetchCalendar(params).enqueue(this.callback(listener));
        }
    }

    //获取课单天数据
    public void fetchScheduleDay(Map<String, String> params, RequestListener<BaseModel<TodayScheduleModel>> listener) {
        mBizHttpService.fetchScheduleDay(params).enqueue(this.callback(listener));
    }

    //自由解锁
    public void fetchUnLock(Map<String, String> params, RequestListener<BaseModel<UnLockModel>> listener) {
        mBizHttpService.fetchUnLock(params).enqueue(this.callback(listener));
    }

    //运动广告
    public void fetchAdColumn(Map<String, String> params, RequestListener<BaseModel<List<AdModel>>> listener) {
        mBizHttpService.fetchAdColumn(params).enqueue(this.callback(listener));
    }

    //完成课程
    public void postCourseComplete(Map<String, String> params, RequestListener<BaseModel<ReportModel>> listener) {
        // Course completion, motion completion and accompany-course completion all return a
        // ReportModel, so one report screen type can serve all three.
        mBizHttpService.postCourseComplete(params).enqueue(this.callback(listener));
    }

    //完成动作
    public void postMotionComplete(Map<String, String> params, RequestListener<BaseModel<ReportModel>> listener) {
        mBizHttpService.postMotionComplete(params).enqueue(this.callback(listener));
    }

    //修改用户信息
    public void modifyUserInfo(Map<String, String> params, RequestListener<BaseModel<LoginModel>> listener) {
        mBizHttpService.modifyUserInfo(params).enqueue(this.callback(listener));
    }

    //计划报名
    public void scheduleEnroll(Map<String, String> params, RequestListener<BaseModel<EnrollModel>> listener) {
        // Enrolling needs a bound mobile number. Without one, no request is sent and the listener
        // is never called; BindMobileActivity is started from the application context instead.
        if (LoginController.hasMobile()) {
            mBizHttpService.scheduleEnroll(params).enqueue(this.callback(listener));
        } else {
            //没有绑定手机号
            BindMobileActivity.start(BizApplication.getInstance(), BindMobileActivity.class);
        }
    }

    //微信支付
    public void subscribeWxPay(Map<String, String> params, RequestListener<BaseModel<WxPayModel>> listener) {
        mBizHttpService.subscribeWxPay(params).enqueue(this.callback(listener));
    }

    //微信支付：商户订单号查询
    public void subscribeWXOrderQuery(Map<String, String> params, RequestListener<BaseModel<EnrollModel>> listener) {
        // The WeChat order query returns an EnrollModel, the same payload type as scheduleEnroll.
        mBizHttpService.subscribeWXOrderQuery(params).enqueue(this.callback(listener));
    }

    //获取历史记录（按天）
    public void fetchHistoryDay(Map<String, String> params, RequestListener<BaseModel<List<ReportModel>>> listener) {
        mBizHttpService.fetchHistoryDay(params).enqueue(this.callback(listener));
    }

    //获取累计数据
    public void fetchStatistics(Map<String, String> params, RequestListener<BaseModel<StatisticsModel>> listener) {
        mBizHttpService.fetchStatistics(params).enqueue(this.callback(listener));
    }

    //服务卡列表
    public void fetchServiceCardList(Map<String, String> params, RequestListener<BaseModel<List<ServiceCardModel>>> listener) {
        mBizHttpService.fetchServiceCardList(params).enqueue(this.callback(listener));
    }

    //服务卡详情
    public void fetchServiceCardDetail(Map<String, String> params, RequestListener<BaseModel<ServiceCardModel>> listener) {
        mBizHttpService.fetchServiceCardDetail(params).enqueue(this.callback(listener));
    }

    //获取CloudToken
    public void fetchCloudToken(Map<String, String> params, RequestListener<BaseModel<CloudTokenModel>> listener) {
        mBizHttpService.fetchCloudToken(params).enqueue(this.callback(listener));
    }

    //获取当前任务
    @Deprecated
    public void fetchCurrentTask(Map<String, String> params, RequestListener<BaseModel<CurrentTaskModel>> listener) {
        // Marked @Deprecated but still forwards unchanged to the service.
        mBizHttpService.fetchCurrentTask(params).enqueue(this.callback(listener));
    }

    //一键登录
    public void oneClickLogin(Map<String, String> params, RequestListener<BaseModel<LoginModel>> listener) {
        mBizHttpService.oneClickLogin(params).enqueue(this.callback(listener));
    }

    //启动弹窗
    public void launchPopupDetail(Map<String, String> params, RequestListener<BaseModel<List<LaunchPopupModel>>> listener) {
        mBizHttpService.launchPopupDetail(params).enqueue(this.callback(listener));
    }

    //获取课单详情
    public void fetchScheduleDetail(Map<String, String> params, RequestListener<BaseModel<ScheduleModel>> listener) {
        mBizHttpService.fetchScheduleDetail(params).enqueue(this.callback(listener));
    }

    //获取启动页
    public void launchPage(Map<String, String> params, RequestListener<BaseModel<LaunchPageModel>> listener) {
        mBizHttpService.launchPage(params).enqueue(this.callback(listener));
    }

    //获取教练+
    public void getCoachPlus(Map<String, String> params, RequestListener<BaseModel<CoachPlusModel>> listener) {
        // The public name differs from the service method: this forwards to getVipCoach, with
        // CoachPlusModel as the payload.
        mBizHttpService.getVipCoach(params).enqueue(this.callback(listener));
    }

    //获取教练+绑定
    public void bindCoachPlus(Map<String, String> params, RequestListener<BaseModel<JsonObject>> listener) {
        // The payload is an untyped JsonObject, left for the caller to read field by field.
        mBizHttpService.bindCoachPlus(params).enqueue(this.callback(listener));
    }

    //获取个人信息
    public void getInfo(Map<String, String> params, RequestListener<BaseModel<LoginModel>> listener) {
        mBizHttpService.getInfo(params).enqueue(this.callback(listener));
    }

    //完成动作(陪练课程)
    public void postAccompanyCourseComplete(Map<String, String> params, RequestListener<BaseModel<ReportModel>> listener) {
        mBizHttpService.postAccompanyCourseComplete(params).enqueue(this.callback(listener));
    }

    //拉取体态报告课程列表
    public void fetchPhysicalReportList(Map<String, String> params, RequestListener<BaseModel<PhysicalReportModel>> listener) {
        mBizHttpService.fetchPhysicalReportList(params).enqueue(this.callback(listener));
    }

    //完成课程/视频
    public void postPhysicalReportComplete(Map<String, String> params, RequestListener<BaseModel<PhysicalCompleteModel>> listener) {
        mBizHttpService.postPhysicalReportComplete(params).enqueue(this.callback(listener));
    }

    //获取体态报告详情
    public void fetchPhysicalCourseDetail(Map<String, String> params, RequestListener<BaseModel<PhysicalDetailModel>> listener) {
        mBizHttpService.fetchPhysicalCourseDetail(params).enqueue(this.callback(listener));
    }

    //获取上传视频的策略
    public void getUploadConfig(Map<String, String> params, RequestListener<BaseModel<UploadConfigModel>> listener) {
        mBizHttpService.getUploadConfig(params).enqueue(this.callback(listener));
    }

    //支付宝支付
    public void subscribeAlipay(Map<String, String> params, RequestListener<BaseModel<AlipayModel>> listener) {
        mBizHttpService.subscribeAlipay(params).enqueue(this.callback(listener));
    }

    //支付宝支付：商户订单号查询
    public void subscribeAlipayOrderQuery(Map<String, String> params, RequestListener<BaseModel<EnrollModel>> listener) {
        // Shares EnrollModel with the WeChat order query, so both payment paths end in the same
        // result type.
        mBizHttpService.subscribeAlipayOrderQuery(params).enqueue(this.callback(listener));
    }

    //获取HB信息
    public void getHBInfo(Map<String, String> params, RequestListener<BaseModel<HBCreditModel>> listener) {
        mBizHttpService.getHBInfo(params).enqueue(this.callback(listener));
    }

    //验证优惠券
    public void verifyCoupon(Map<String, String> params, RequestListener<BaseModel<HBCreditModel>> listener) {
        // Returns the same HBCreditModel payload as getHBInfo.
        mBizHttpService.verifyCoupon(params).enqueue(this.callback(listener));
    }

    //获取新手课
    public void getNoviceCourse(Map<String, String> params, RequestListener<BaseModel<CourseModel>> listener) {
        mBizHttpService.getNoviceCourse(params).enqueue(this.callback(listener));
    }


    //完成新手课
    public void noviceCourseComplete(Map<String, String> params, RequestListener<BaseModel> listener) {
        // Declares no typed payload, so the caller can only react to the status of the response.
        mBizHttpService.noviceCourseComplete(params).enqueue(this.callback(listener));
    }

    //获取锻炼数据
    public void getExerciseData(Map<String, String> params, RequestListener<BaseModel<ExerciseInfo>> listener) {
        mBizHttpService.getExerciseData(params).enqueue(this.callback(listener));
    }

    //获取运动数据列表
    public void getExerciseReportList(Map<String, String> params, RequestListener<BaseModel<JsonElement>> listener) {
        // The list comes back as a raw JsonElement, unlike getExerciseReport, which is typed as
        // ReportModel.
        mBizHttpService.getExerciseReportList(params).enqueue(this.callback(listener));
    }

    //获取运动数据
    public void getExerciseReport(Map<String, String> params, RequestListener<BaseModel<ReportModel>> listener) {
        mBizHttpService.getExerciseReport(params).enqueue(this.callback(listener));
    }

    //获取舞蹈课列表
    public void fetchDanceList(Map<String, String> params, RequestListener<BaseModel<DanceModel>> listener) {
        // Forwards to getFetchDanceList. The payload is one DanceModel, not a List.
        mBizHttpService.getFetchDanceList(params).enqueue(this.callback(listener));
    }

    //学习舞蹈课程
    public void fetchDanceDetail(Map<String, String> params, RequestListener<BaseModel<DanceDetailModel>> listener) {
        // Forwards to getFetchDanceDetail on the service.
        mBizHttpService.getFetchDanceDetail(params).enqueue(this.callback(listener));
    }

    //舞蹈课程结束，获取报告信息
    public void postDanceCourseComplete(Map<String, String> params, RequestListener<BaseModel<DanceReportModel>> listener) {
        // Returns a DanceReportModel, the same type that fetchCourseReportOfDance uses for reading
        // a stored report.
        mBizHttpService.postDanceCourseComplete(params).enqueue(this.callback(listener));
    }

    //获取舞蹈课程报告数据
    public void fetchCourseReportOfDance(Map<String, String> params, RequestListener<BaseModel<DanceReportModel>> listener) {
        mBizHttpService.fetchCourseReportOfDance(params).enqueue(this.callback(listener));
    }

    //拉取TV分类
    public void fetchTvCategoryList(Map<String, String> params, RequestListener<BaseModel<List<TvCategoryModel>>> listener) {
        mBizHttpService.fetchTvCategoryList(params).enqueue(this.callback(listener));
    }

    //拉取TV课程详情
    public void fetchTvCourseDetail(Map<String, String> params, RequestListener<BaseModel<CourseModel>> listener) {
        mBizHttpService.fetchTvCourseDetail(params).enqueue(this.callback(listener));
    }

    //对战完成
    public void battleComplete(Map<String, String> params, RequestListener<BaseModel<WSBattleReportModel>> listener) {
        mBizHttpService.battleComplete(params).enqueue(this.callback(listener));
    }

    //创建房间
    public void createRoom(Map<String, String> params, RequestListener<BaseModel<WSCreateRoomModel>> listener) {
        mBizHttpService.createRoom(params).enqueue(this.callback(listener));
    }

    //获取舞蹈课程解锁
    public void fetchUnlockPage(Map<String, String> params, RequestListener<BaseModel<WSDanceUnlockPageModel>> listener) {
        mBizHttpService.fetchUnlockPage(params).enqueue(this.callback(listener));
    }

    //预签名
    public void presignUrl(Map<String, String> params, RequestListener<BaseModel<JsonElement>> listener) {
        // The payload is a raw JsonElement, so the caller extracts the signed URL data itself.
        mBizHttpService.presignUrl(params).enqueue(this.callback(listener));
    }

    //拉取特权卡
    public void fetchBuyPrivilegeCard(Map<String, String> params, RequestListener<BaseModel<WSBuyPrivilegeCardModel>> listener) {
        mBizHttpService.fetchBuyPrivilegeCard(params).enqueue(this.callback(listener));
    }

    //获取舞蹈下节课信息
    public void getJDNextCourseInfo(Map<String, String> params, RequestListener<BaseModel<YSJDNextDanceInfo>> listener) {
        // The public name differs from the service method: this forwards to
        // getJustDanceNextCourseInfo.
        mBizHttpService.getJustDanceNextCourseInfo(params).enqueue(this.callback(listener));
    }

    //拉取舞蹈菜单课程
    public void fetchDanceMenuDetail(Map<String, String> params, RequestListener<BaseModel<DanceMenuDetailModel>> listener) {
        // Same forwarding pattern as the rest: the map goes to fetchDanceMenuDetail and the
        // DanceMenuDetailModel result reaches the listener.
        mBizHttpService.fetchDanceMenuDetail(params).enqueue(this.callback(listener));
    }

}
