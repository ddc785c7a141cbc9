/*
 * Holds the backend base URL and the string keys for request and response fields. The group from
 * TOKEN to OAID keys the common fields built by BizCommonFieldMap, which uses all of them except
 * IMEI.
 */
package com.rennorel.android.http;

/**
 * Contains only static String constants, so each value is inlined at compile time into the classes
 * that read it. Changing a value therefore means recompiling those classes.
 */
public class BizHttpConstants {

    // base host
    public static final String BASE_URL = "https://www.app-backend.example/api-backend/v2/";

    public static final String TOKEN = "token";
    public static final String CHANNEL = "channel";
    public static final String TERMINAL_ID = "terminal_id"; // android：4
    public static final String APP_VERSION = "app_version";
    public static final String LANGUAGE = "language"; // zh
    public static final String OS_VERSION = "os_version";
    public static final String PHONE_MODEL = "phone_model";
    public static final String HASH_IMEI = "hash_imei";
    public static final String HASH_ANDROID_ID = "hash_android_id";
    public static final String HASH_MAC = "hash_mac";
    /**
     * Plain key, kept separate from HASH_IMEI; BizCommonFieldMap sends only the hashed form.
     */
    public static final String IMEI = "imei";
    public static final String OAID = "oaid";
    public static final String ANDROID = "android";
    /**
     * From here on the keys are camelCase, unlike the snake_case common-field keys above. The
     * string values, not the constant names, are what a map or JSON lookup matches, so the
     * spelling must stay exact.
     */
    public static final String APPID = "appId";
    public static final String DNUM = "dnum";
    public static final String DEEPLINKCHANNEL = "deepLinkChannel";
    public static final String CLIENTTYPE = "clientType";
    public static final String SCHEDULES = "schedules";
    public static final String HASSCHEDULE = "hasSchedule";
    public static final String NOSCHEDULEIMAGE = "noScheduleImage";
    public static final String NOSCHEDULETIP = "noScheduleTip";
    public static final String SCHEDULELIST = "scheduleList";
    public static final String IMAGEURL = "imageUrl";
    public static final String COURSEREPORTLIST = "courseReportList";
    public static final String EXPIRED = "expired";
    public static final String COURSEID = "courseId";
    public static final String PID = "pId";
    public static final String LEAD = "lead";
    public static final String NOVICECOURSE = "noviceCourse";
    public static final String USERCOURSEID = "userCourseId";
    public static final String TIPS = "tips";
    public static final String QUESTIONNAIRE = "questionnaire";
    public static final String PRODUCTID = "productId";
    public static final String TOTALFEE = "totalFee";
    public static final String DANCETAG = "danceTag";
    public static final String TYPE = "type";
    public static final String FILECOUNT = "fileCount";

}
