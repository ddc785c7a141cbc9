/*
 * Declares the backend API as a Retrofit interface, mapping each method to one relative endpoint
 * path. Each method returns a Call whose response body is converted into BaseModel wrapping a
 * payload type taken from the signature. All methods but three are form-encoded POSTs that take
 * every parameter as one string map; the three GET methods take a QueryMap instead. A JsonElement
 * or JsonObject payload leaves parsing to the caller, and a raw BaseModel binds no payload type.
 * Each returned Call runs once through execute or enqueue; a retry needs a clone.
 */
package com.rennorel.android.http;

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
import com.rennorel.android.biz.server.model.WSTCLQRCodeModel;
import com.rennorel.android.biz.server.model.WSTagDetailModel;
import com.rennorel.android.biz.server.model.WSTagModel;
import com.rennorel.android.biz.server.model.WSTicketModel;
import com.rennorel.android.biz.server.model.YSJDNextDanceInfo;
import com.rennorel.android.biz.task.model.CurrentTaskModel;
import com.rennorel.android.core.http.BaseModel;
import com.rennorel.android.download.model.CloudTokenModel;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * The methods have no bodies. Retrofit builds each request from the annotations, so the path
 * string, the HTTP method and the parameter annotation together are the whole contract for an
 * endpoint.
 */
public interface BizHttpService {
    /**
     * Returns the same LoginModel payload as login, oneClickLogin and modifyUserInfo, so one model
     * class has to cover all four responses.
     */
    @FormUrlEncoded
    @POST("user/getInfo")
    Call<BaseModel<LoginModel>> getInfo(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("user/exerciseData")
    Call<BaseModel<ExerciseInfo>> getExerciseData(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("courseReport")
    Call<BaseModel<ReportModel>> getExerciseReport(@FieldMap Map<String, String> map);

    /**
     * The paged list comes back as JsonElement, so the caller walks its structure instead of the
     * converter.
     */
    @FormUrlEncoded
    @POST("courseReport/page")
    Call<BaseModel<JsonElement>> getExerciseReportList(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("user/login")
    Call<BaseModel<LoginModel>> login(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("user/oneClickLogin")
    Call<BaseModel<LoginModel>> oneClickLogin(@FieldMap Map<String, String> map);

    /**
     * A raw BaseModel leaves the payload type unbound, so sendCode and verifyCode give callers
     * only the wrapper, with no typed data.
     */
    @FormUrlEncoded
    @POST("user/phone/sendCode")
    Call<BaseModel> sendCode(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("user/phone/verifyCode")
    Call<BaseModel> verifyCode(@FieldMap Map<String, String> map);

    /**
     * presignUrl, fetchCloudToken and getUploadConfig all use oss/ paths but return different
     * payloads: raw JSON, CloudTokenModel and UploadConfigModel.
     */
    @FormUrlEncoded
    @POST("oss/presignedUrl")
    Call<BaseModel<JsonElement>> presignUrl(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("user/modifyInfo")
    Call<BaseModel<LoginModel>> modifyUserInfo(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("launchPage")
    Call<BaseModel<LaunchPageModel>> launchPage(@FieldMap Map<String, String> map);

    /**
     * Unlike launchPage, which returns one LaunchPageModel, this returns a list of popup models.
     */
    @FormUrlEncoded
    @POST("launchPopup/list")
    Call<BaseModel<List<LaunchPopupModel>>> launchPopupDetail(@FieldMap Map<String, String> map);

    @Deprecated
    @FormUrlEncoded
    @POST("schedule/currentTask")
    Call<BaseModel<CurrentTaskModel>> fetchCurrentTask(@FieldMap Map<String, String> map);

    /**
     * The calendar payload is left as JsonElement, so its shape is handled by the caller.
     */
    @FormUrlEncoded
    @POST("schedule/calendar")
    Call<BaseModel<JsonElement>> fetchCalendar(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("schedule/day")
    Call<BaseModel<TodayScheduleModel>> fetchScheduleDay(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("schedule/detail")
    Call<BaseModel<ScheduleModel>> fetchScheduleDetail(@FieldMap Map<String, String> map);

    /**
     * The payload is a nested generic, a map from string keys to ScheduleModel lists. The
     * converter reads this full type from the signature to build it.
     */
    @Deprecated
    @FormUrlEncoded
    @POST("schedule/list")
    Call<BaseModel<Map<String, List<ScheduleModel>>>> fetchScheduleList(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("schedule/unLock")
    Call<BaseModel<UnLockModel>> fetchUnLock(@FieldMap Map<String, String> map);

    /**
     * getHBInfo and verifyCoupon share HBCreditModel, so a coupon check returns the same shape as
     * the info query.
     */
    @FormUrlEncoded
    @POST("schedule/getHBInfo")
    Call<BaseModel<HBCreditModel>> getHBInfo(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("schedule/coupon")
    Call<BaseModel<HBCreditModel>> verifyCoupon(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("category/list")
    Call<BaseModel<List<CategoryModel>>> fetchCategoryList(@FieldMap Map<String, String> map);

    /**
     * Returns the same CourseModel type as getNoviceCourse and fetchTvCourseDetail, so one model
     * has to fit all three endpoints.
     */
    @FormUrlEncoded
    @POST("course/detail")
    Call<BaseModel<CourseModel>> fetchCourseDetail(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("course/list")
    Call<BaseModel<List<CourseModel>>> fetchCourseList(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("course/getNoviceCourse")
    Call<BaseModel<CourseModel>> getNoviceCourse(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("motion/list")
    Call<BaseModel<List<MotionModel>>> fetchMotionList(@FieldMap Map<String, String> map);

    /**
     * The two subscribe payment calls return different order models. Each has a matching
     * order-query call below that returns EnrollModel, the same type that scheduleEnroll returns.
     */
    @FormUrlEncoded
    @POST("subscribe/aliPay")
    Call<BaseModel<AlipayModel>> subscribeAlipay(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("subscribe/wxPay")
    Call<BaseModel<WxPayModel>> subscribeWxPay(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("subscribe/aliOrderQuery")
    Call<BaseModel<EnrollModel>> subscribeAlipayOrderQuery(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("subscribe/wxOrderQuery")
    Call<BaseModel<EnrollModel>> subscribeWXOrderQuery(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("schedule/enroll")
    Call<BaseModel<EnrollModel>> scheduleEnroll(@FieldMap Map<String, String> map);

    /**
     * Course, accompany-course and motion completion all return ReportModel. noviceCourseComplete
     * returns a raw BaseModel, and physical completion returns PhysicalCompleteModel.
     */
    @FormUrlEncoded
    @POST("course/complete")
    Call<BaseModel<ReportModel>> postCourseComplete(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("course/noviceCourse/complete")
    Call<BaseModel> noviceCourseComplete(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("course/accompany/complete")
    Call<BaseModel<ReportModel>> postAccompanyCourseComplete(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("motion/complete")
    Call<BaseModel<ReportModel>> postMotionComplete(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("course/physical/complete")
    Call<BaseModel<PhysicalCompleteModel>> postPhysicalReportComplete(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("course/physical/detail")
    Call<BaseModel<PhysicalDetailModel>> fetchPhysicalCourseDetail(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("physicalReport/list")
    Call<BaseModel<PhysicalReportModel>> fetchPhysicalReportList(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("adColumn/list")
    Call<BaseModel<List<AdModel>>> fetchAdColumn(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("courseReport/statistics")
    Call<BaseModel<StatisticsModel>> fetchStatistics(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("courseReport/history/day")
    Call<BaseModel<List<ReportModel>>>  fetchHistoryDay(@FieldMap Map<String, String> map);

    /**
     * The payload maps string keys to Integer values, so each JSON number arrives boxed, and a
     * missing key gives null rather than zero.
     */
    @FormUrlEncoded
    @POST("courseReport/history/groupByDay")
    Call<BaseModel<Map<String, Integer>>> fetchHistoryGroupByDay(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("serviceCard/detail")
    Call<BaseModel<ServiceCardModel>> fetchServiceCardDetail(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("serviceCard/list")
    Call<BaseModel<List<ServiceCardModel>>> fetchServiceCardList(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("danceMenu/detail")
    Call<BaseModel<DanceMenuDetailModel>> fetchDanceMenuDetail(@FieldMap Map<String, String> map);

    /**
     * Despite the list-like name, the payload is a single DanceModel, not a List.
     */
    @FormUrlEncoded
    @POST("course/dance/list")
    Call<BaseModel<DanceModel>> getFetchDanceList(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("course/dance/detail")
    Call<BaseModel<DanceDetailModel>> getFetchDanceDetail(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("course/dance/unlockPage")
    Call<BaseModel<WSDanceUnlockPageModel>> fetchUnlockPage(@FieldMap Map<String, String> map);

    /**
     * postDanceCourseComplete and fetchCourseReportOfDance both yield DanceReportModel, so a
     * report fetched later has the same type as the one returned on completion.
     */
    @FormUrlEncoded
    @POST("course/dance/complete")
    Call<BaseModel<DanceReportModel>> postDanceCourseComplete(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("courseReport/dance")
    Call<BaseModel<DanceReportModel>> fetchCourseReportOfDance(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("subscribe/dance/buyPrivilegeCard")
    Call<BaseModel<WSBuyPrivilegeCardModel>> fetchBuyPrivilegeCard(@FieldMap Map<String, String> map);

    /**
     * Battle completion has its own WSBattleReportModel rather than the DanceReportModel used for
     * ordinary dance completion.
     */
    @FormUrlEncoded
    @POST("course/dance/battle/complete")
    Call<BaseModel<WSBattleReportModel>> battleComplete(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("oss/assumeRole")
    Call<BaseModel<CloudTokenModel>> fetchCloudToken(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("room/create")
    Call<BaseModel<WSCreateRoomModel>> createRoom(@FieldMap Map<String, String> map);

    /**
     * Returns a QR payload for a product. Its order query on the next endpoint returns a raw
     * BaseModel, so the result is read from the wrapper alone.
     */
    @FormUrlEncoded
    @POST("v2/subscribe/tcl/getProductQR")
    Call<BaseModel<WSTCLQRCodeModel>> getProductQR(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("v2/subscribe/tclOrderQuery")
    Call<BaseModel> tclOrderQuery(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("user/getVipCoach")
    Call<BaseModel<CoachPlusModel>> getVipCoach(@FieldMap Map<String, String> map);

    /**
     * The payload is typed as JsonObject, narrower than the JsonElement used by other untyped
     * endpoints.
     */
    @FormUrlEncoded
    @POST("user/bindCoachPlus")
    Call<BaseModel<JsonObject>> bindCoachPlus(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("oss/getUploadConfig")
    Call<BaseModel<UploadConfigModel>> getUploadConfig(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("course/dance/complete/next")
    Call<BaseModel<YSJDNextDanceInfo>> getJustDanceNextCourseInfo(@FieldMap Map<String, String> map);

    /**
     * GET with QueryMap sends the entries as URL query parameters instead of a form body. Retrofit
     * rejects FormUrlEncoded on a GET, which is why it is absent here.
     */
    @GET("subscribe/h5/getSdkTicket")
    Call<BaseModel<WSTicketModel>> getSdkTicket(@QueryMap Map<String, String> map);

    /**
     * A separate path for TV categories that returns TvCategoryModel entries, not the
     * CategoryModel used by fetchCategoryList.
     */
    @FormUrlEncoded
    @POST("tv/category/list")
    Call<BaseModel<List<TvCategoryModel>>> fetchTvCategoryList(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("tv/course/detail")
    Call<BaseModel<CourseModel>> fetchTvCourseDetail(@FieldMap Map<String, String> map);

    /**
     * Returns a list of WSTagModel. The next method takes its query parameters the same way but
     * returns a single WSTagDetailModel.
     */
    @GET("course/h5/dance/tag")
    Call<BaseModel<List<WSTagModel>>> fetchDanceTag(@QueryMap Map<String, String> map);

    // 根据 query param 获取舞蹈列表
    @GET("course/h5/dance")
    Call<BaseModel<WSTagDetailModel>> fetchDanceTagDetail(@QueryMap Map<String, String> map);

}
