/*
 * Stand-in for the company API (http/BizHttpService, the TV's YSXJRequest endpoints) and the A/B config server
 * (robust/http/RobustHttpService "config"): every endpoint answers the BaseModel envelope
 * {statusCode, errorMessage, data} from the data set. Users are found by the form field "token"; a missing or
 * unknown token on a user's endpoint gets CODE_USER_ILLEGAL (BaseModel.isUserIllegal(), the app logs out).
 * This file: users, courses, dances, reports, OSS tokens, A/B config. Schedules, ads, orders: ShopApi.
 */
package com.rennorel.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

class BizApi {

    interface Handler {
        JsonElement handle(Req r);
    }

    static class ApiException extends RuntimeException {
        final String code;

        ApiException(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One call: its form/query fields and the data set. */
    static class Req {
        final String method;
        final Map<String, String> p;
        final DataSet data;

        Req(String method, Map<String, String> p, DataSet data) {
            this.method = method;
            this.p = p;
            this.data = data;
        }

        String str(String k) {
            String v = p.get(k);
            return v == null ? "" : v;
        }

        int integer(String k, int def) {
            try {
                return (int) Double.parseDouble(p.get(k));
            } catch (Exception e) {
                return def;
            }
        }

        long lng(String k, long def) {
            try {
                return Long.parseLong(p.get(k));
            } catch (Exception e) {
                return def;
            }
        }

        double dbl(String k) {
            try {
                return Double.parseDouble(p.get(k));
            } catch (Exception e) {
                return 0;
            }
        }

        JsonObject optUser() {
            return data.userByToken(p.get("token"));
        }

        JsonObject user() {
            JsonObject u = optUser();
            if (u == null) {
                throw new ApiException(BackendServer.CODE_USER_ILLEGAL, "登录信息已失效，请重新登录");
            }
            return u;
        }
    }

    static ApiException fail(String message) {
        return new ApiException(BackendServer.CODE_ERROR, message);
    }

    /** The @GET endpoints of BizHttpService; all others are form POSTs. */
    static final java.util.Set<String> GET_PATHS = new java.util.HashSet<>(java.util.Arrays.asList(
            "subscribe/h5/getSdkTicket", "course/h5/dance/tag", "course/h5/dance"));

    final DataSet data;
    final BackendServer server;
    final ObjectStore store;
    final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();

    BizApi(DataSet data, BackendServer server, ObjectStore store) {
        this.data = data;
        this.server = server;
        this.store = store;
        // users
        routes.put("user/getInfo", r -> loginModel(r.user()));
        routes.put("user/modifyInfo", this::modifyInfo);
        routes.put("user/phone/sendCode", this::sendCode);
        routes.put("user/phone/verifyCode", r -> {
            // a signed-in user's verified number is bound to the account (BindMobileActivity)
            JsonObject user = r.optUser();
            JsonObject owner = data.userByMobile(r.str("mobile"));
            if (user != null && owner != null && owner != user) {
                throw fail("该手机号已绑定其他账号");
            }
            checkCode(r.str("mobile"), r.str("code"));
            if (user != null) {
                user.addProperty("mobile", r.str("mobile"));
            }
            return null;
        });
        routes.put("user/login", r -> {
            checkCode(r.str("mobile"), r.str("code"));
            return loginModel(userForMobile(r.str("mobile")));
        });
        routes.put("user/oneClickLogin", r -> {
            String phone = r.p.containsKey("preLoginPhone") ? r.str("preLoginPhone") : r.str("mobile");
            // Any non-empty access code is accepted here without being checked with the mobile
            // carrier, unlike a real one-click login, which verifies it before signing the user
            // in.
            if (phone.isEmpty() || r.str("preLoginAccesscode").isEmpty() && r.str("accessCode").isEmpty()) {
                throw fail("一键登录失败，请使用验证码登录");
            }
            return loginModel(userForMobile(phone));
        });
        routes.put("user/exerciseData", new Reports(this)::exerciseData);
        // courses and motions
        routes.put("course/detail", r -> courseOr404(r.integer("courseId", 0), r));
        routes.put("tv/course/detail", r -> courseOr404(r.integer("courseId", 0), r));
        routes.put("course/list", r -> decorate(r.p.containsKey("categoryId")
                ? data.coursesWhere("categoryIds", r.str("categoryId")) : data.coursesWhere(null, null), r));
        routes.put("course/getNoviceCourse", r -> {
            List<JsonObject> novice = data.coursesWhere("novice", "true");
            if (novice.isEmpty()) {
                throw fail("暂无新手课");
            }
            return decorate(novice.get(0), r);
        });
        routes.put("motion/list", r -> {
            if (r.p.containsKey("courseId")) {
                return courseOr404(r.integer("courseId", 0), r).getAsJsonArray("motionList");
            }
            return data.motions.getAsJsonArray("motions").deepCopy();
        });
        routes.put("category/list", r -> categories(data.courses.getAsJsonArray("categories"), r));
        routes.put("tv/category/list", r -> categories(data.courses.getAsJsonArray("tvCategories"), r));
        routes.put("course/physical/detail", r -> {
            JsonObject d = data.courses.getAsJsonObject("physicalDetail").deepCopy();
            d.add("physicalCourse", courseOr404(d.remove("physicalCourseId").getAsInt(), r));
            return d;
        });
        // dances (phone and TV)
        routes.put("course/dance/list", r -> {
            JsonObject d = new JsonObject();
            d.add("topImage", data.dances.get("topImage"));
            d.add("courseList", decorate(data.coursesWhere("courseStyle", "5"), r));
            return d;
        });
        routes.put("course/dance/detail", r -> {
            JsonObject d = new JsonObject();
            JsonObject course = courseOr404(r.integer("courseId", 0), r);
            d.add("course", course);
            d.add("billboard", new Reports(this).billboard(course.get("courseId").getAsInt()));
            return d;
        });
        routes.put("danceMenu/detail", r -> {
            JsonObject menu = menu(r.integer("danceMenuId", 0));
            JsonObject m = menu.deepCopy();
            JsonArray list = new JsonArray();
            for (JsonElement id : m.remove("courseIds").getAsJsonArray()) {
                list.add(courseOr404(id.getAsInt(), r));
            }
            m.add("courseList", list);
            JsonObject d = new JsonObject();
            d.add("danceMenu", m);
            return d;
        });
        routes.put("course/dance/complete/next", this::nextDance);
        routes.put("course/h5/dance/tag", r -> data.dances.getAsJsonArray("tags").deepCopy());
        routes.put("course/h5/dance", r -> {
            if (r.str("danceTag").isEmpty()) {
                throw fail("缺少参数 danceTag");
            }
            JsonObject d = new JsonObject();
            d.add("courseList", decorate(data.coursesWhere("danceTags", r.str("danceTag")), r));
            return d;
        });
        routes.put("course/dance/unlockPage", r -> {
            JsonObject d = data.dances.getAsJsonObject("unlockPage").deepCopy();
            JsonObject user = r.optUser();
            d.addProperty("vip", user != null && user.has("vip") && user.get("vip").getAsBoolean());
            return d;
        });
        // reports
        Reports reports = new Reports(this);
        routes.put("course/complete", r -> reports.courseComplete(r, 1));
        routes.put("course/accompany/complete", r -> reports.courseComplete(r, 2));
        routes.put("motion/complete", reports::motionComplete);
        routes.put("course/noviceCourse/complete", r -> {
            r.user().addProperty("noviceCourseComplete", true);
            r.user().addProperty("novice", false);
            return null;
        });
        routes.put("course/dance/complete", reports::danceComplete);
        routes.put("course/dance/battle/complete", reports::battleComplete);
        routes.put("courseReport", r -> reports.report(r));
        routes.put("courseReport/dance", reports::danceReport);
        routes.put("courseReport/page", reports::page);
        routes.put("courseReport/statistics", reports::statistics);
        routes.put("courseReport/history/day", reports::historyDay);
        routes.put("courseReport/history/groupByDay", reports::groupByDay);
        routes.put("course/physical/complete", reports::physicalComplete);
        routes.put("physicalReport/list", reports::physicalList);
        // object store tokens and urls
        routes.put("oss/assumeRole", r -> {
            String[] c = store.assumeRole();
            JsonObject d = new JsonObject();
            d.addProperty("requestId", Long.toHexString(data.nextId()));
            d.addProperty("isExpirationValid", true);
            d.addProperty("accessKeyId", c[0]);
            d.addProperty("accessKeySecret", c[1]);
            d.addProperty("securityToken", c[2]);
            d.addProperty("expiration", c[3]);
            return d;
        });
        routes.put("oss/presignedUrl", this::presign);
        routes.put("oss/getUploadConfig", r -> {
            JsonObject user = r.user();
            JsonArray files = new JsonArray();
            for (int i = 0; i < Math.max(1, r.integer("fileCount", 1)); i++) {
                JsonObject f = new JsonObject();
                f.addProperty("bucket", "rennorel-user");
                f.addProperty("endPoint", BackendServer.OSS_DOMAIN);
                f.addProperty("ossFileId", (r.integer("type", 1) == 1 ? "avatar/" : "upload/")
                        + user.get("userId").getAsString() + "/" + data.nextId() + ".jpg");
                files.add(f);
            }
            JsonObject d = new JsonObject();
            d.add("files", files);
            return d;
        });
        new ShopApi(this).register(routes);
    }

    /** The envelope for one API call, or null when the path is not an endpoint. */
    JsonObject call(String method, String path, Map<String, String> params) {
        Handler h = routes.get(path);
        if (h == null) {
            return null;
        }
        if (GET_PATHS.contains(path) != "GET".equals(method)) {
            return BackendServer.error(BackendServer.CODE_ERROR, "Request method '" + method + "' not supported");
        }
        try {
            synchronized (data) {
                return BackendServer.ok(h.handle(new Req(method, params, data)));
            }
        } catch (ApiException e) {
            return BackendServer.error(e.code, e.getMessage());
        } catch (RuntimeException e) {
            return BackendServer.error(BackendServer.CODE_ERROR, "参数错误: " + e.getMessage());
        }
    }

    /**
     * A/B config: {experiment: {variable: value}} for the caller. Each experiment of experiments.json has groups;
     * a token's group is fixed by a hash of token and experiment name (no token: the first group), as a bucketing
     * server does. A group may name tokens it always takes ("tokens").
     */
    JsonObject robust(String path, Map<String, String> params) {
        if (!"config".equals(path)) {
            return null;
        }
        String token = params.getOrDefault("token", "");
        JsonObject out = new JsonObject();
        for (JsonElement e : data.experiments.getAsJsonArray("experiments")) {
            JsonObject exp = e.getAsJsonObject();
            JsonArray groups = exp.getAsJsonArray("groups");
            JsonObject chosen = null;
            for (JsonElement g : groups) {
                if (DataSet.matches(g.getAsJsonObject().get("tokens"), token)) {
                    chosen = g.getAsJsonObject();
                }
            }
            if (chosen == null) {
                int i = token.isEmpty() ? 0 : Math.floorMod((token + "/" + exp.get("name").getAsString()).hashCode(), groups.size());
                chosen = groups.get(i).getAsJsonObject();
            }
            JsonObject vars = chosen.getAsJsonObject("vars").deepCopy();
            out.add(exp.get("name").getAsString(), vars);
        }
        return BackendServer.ok(out);
    }

    String physicalReportPage(String id) {
        try {
            synchronized (data) {
                return new Reports(this).physicalReportPage(Long.parseLong(id));
            }
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ------------------------------------------------------------------------------------------------ users

    /** LoginModel: the stored user with userName in base64 (the app decodes it), without server-only fields. */
    JsonObject loginModel(JsonObject user) {
        JsonObject m = user.deepCopy();
        m.remove("enrollments");
        m.addProperty("userName", base64(user.get("userName").getAsString()));
        return m;
    }

    static String base64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    private JsonElement modifyInfo(Req r) {
        JsonObject user = r.user();
        for (String k : new String[]{"age", "height", "weight", "gender"}) {
            if (!r.str(k).isEmpty()) {
                double v = r.dbl(k);
                if (v < 0 || v > 300) {
                    throw fail("参数不合法: " + k);
                }
                user.addProperty(k, k.equals("age") || k.equals("gender") ? (Number) (int) v : (Number) v);
            }
        }
        if (!r.str("imageUrl").isEmpty()) {
            user.addProperty("avatarUrl", r.str("imageUrl"));
        }
        if (!r.str("userName").isEmpty()) {
            user.addProperty("userName", r.str("userName"));
        }
        return loginModel(user);
    }

    private JsonElement sendCode(Req r) {
        String mobile = r.str("mobile");
        if (!mobile.matches("1\\d{10}")) {
            throw fail("手机号格式不正确");
        }
        // The six-digit code is only kept in memory and printed to standard output, while the real
        // endpoint delivers it to the phone by SMS; tests read it back through
        // BackendServer.sentSmsCode.
        String code = String.format("%06d", new Random().nextInt(1000000));
        smsCodes.put(mobile, code);
        System.out.println("[backend stand-in] SMS code for " + mobile + ": " + code);
        return null;
    }

    String sentSmsCode(String mobile) {
        synchronized (data) {
            return smsCodes.get(mobile);
        }
    }

    private void checkCode(String mobile, String code) {
        if (code.isEmpty() || !code.equals(smsCodes.get(mobile))) {
            throw fail("验证码错误");
        }
        smsCodes.remove(mobile);
    }

    private JsonObject userForMobile(String mobile) {
        JsonObject u = data.userByMobile(mobile);
        if (u == null) {
            u = new JsonObject();
            long id = data.nextId();
            u.addProperty("userId", id);
            u.addProperty("token", "token-" + Long.toHexString(id) + Long.toHexString(System.nanoTime()));
            u.addProperty("uuid", java.util.UUID.randomUUID().toString());
            u.addProperty("userName", "用户" + mobile.substring(mobile.length() - 4));
            u.addProperty("mobile", mobile);
            u.addProperty("novice", true);
            u.addProperty("noviceCourseComplete", false);
            u.addProperty("userState", 0);
            u.add("enrollments", new JsonArray());
            data.users.getAsJsonArray("users").add(u);
        }
        return u;
    }

    // ------------------------------------------------------------------------------------------------ courses

    JsonObject courseOr404(int courseId, Req r) {
        JsonObject c = data.course(courseId);
        if (c == null) {
            throw fail("课程不存在: " + courseId);
        }
        return decorate(c, r);
    }

    /** Per-caller course fields: completeNumber (all users' reports), danceStatus (VIP courses need a VIP user). */
    JsonObject decorate(JsonObject c, Req r) {
        int id = c.get("courseId").getAsInt();
        int done = 0;
        for (JsonObject rep : data.reports) {
            if (rep.get("courseId").getAsInt() == id) {
                done++;
            }
        }
        c.addProperty("completeNumber", c.has("completeNumber") ? c.get("completeNumber").getAsInt() + done : done);
        if (c.has("courseStyle") && c.get("courseStyle").getAsInt() == 5) {
            JsonObject user = r == null ? null : r.optUser();
            boolean vipUser = user != null && user.has("vip") && user.get("vip").getAsBoolean();
            boolean vipCourse = c.has("vipCourse") && c.get("vipCourse").getAsBoolean();
            c.addProperty("danceStatus", !vipCourse || vipUser ? 2 : 1);
        }
        if (c.has("courseVideo") && !c.getAsJsonObject("courseVideo").has("url")) {
            c.getAsJsonObject("courseVideo").addProperty("url", "");
        }
        return c;
    }

    JsonArray decorate(List<JsonObject> list, Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject c : list) {
            out.add(decorate(c, r));
        }
        return out;
    }

    private JsonArray categories(JsonArray defs, Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : defs) {
            JsonObject cat = e.getAsJsonObject().deepCopy();
            JsonArray list = decorate(data.coursesWhere("categoryIds", cat.get("categoryId").getAsString()), r);
            cat.add("courseList", list);
            cat.addProperty("courseCount", list.size());
            out.add(cat);
        }
        return out;
    }

    JsonObject menu(int danceMenuId) {
        JsonObject m = DataSet.find(data.dances.getAsJsonArray("danceMenus"), "danceMenuId", String.valueOf(danceMenuId));
        if (m == null) {
            throw fail("舞单不存在: " + danceMenuId);
        }
        return m;
    }

    /** Next dances: the rest of the dance menu after courseId, else dances recommended by popularity. */
    private JsonElement nextDance(Req r) {
        int courseId = r.integer("courseId", 0);
        int count = r.integer("nextCount", 3);
        JsonObject d = new JsonObject();
        JsonArray next = new JsonArray();
        if (r.integer("danceMenuId", 0) > 0) {
            JsonArray ids = menu(r.integer("danceMenuId", 0)).getAsJsonArray("courseIds");
            int at = -1;
            for (int i = 0; i < ids.size(); i++) {
                if (ids.get(i).getAsInt() == courseId) {
                    at = i;
                }
            }
            for (int i = at + 1; i < ids.size() && next.size() < count; i++) {
                next.add(courseOr404(ids.get(i).getAsInt(), r));
            }
            d.addProperty("currentDanceIndex", at + 1);
            d.addProperty("totalDanceCount", ids.size());
        }
        d.add("nextCourseList", next);
        List<JsonObject> dances = new ArrayList<>();
        for (JsonObject c : data.coursesWhere("courseStyle", "5")) {
            if (c.get("courseId").getAsInt() != courseId) {
                dances.add(decorate(c, r));
            }
        }
        dances.sort(Comparator.comparingInt((JsonObject c) -> -c.get("completeNumber").getAsInt()));
        JsonArray rec = new JsonArray();
        dances.stream().limit(count).forEach(rec::add);
        d.add("recommendedDanceCourse", rec);
        return d;
    }

    private JsonElement presign(Req r) {
        String url = r.str("urlNotSigned");
        java.net.URI uri;
        try {
            uri = java.net.URI.create(url);
        } catch (IllegalArgumentException e) {
            throw fail("url 不合法");
        }
        if (uri.getHost() == null || uri.getPath() == null || uri.getPath().length() < 2) {
            throw fail("url 不合法");
        }
        String key = uri.getPath().substring(1);
        if (!store.exists(key)) {
            throw fail("文件不存在: " + key);
        }
        String host = uri.getHost();
        String bucket = host.contains(".") ? host.substring(0, host.indexOf('.')) : "rennorel-res";
        JsonObject d = new JsonObject();
        d.addProperty("url", store.presign(bucket, key, 3600));
        return d;
    }

    // ------------------------------------------------------------------------------------------------ dates

    static String day(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(ms);
    }

    static long dayStart(long ms) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ms);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    static long parseDay(String s) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(s).getTime();
        } catch (Exception e) {
            throw fail("日期格式错误: " + s);
        }
    }

    static JsonElement parseJson(String s) {
        try {
            return s == null || s.isEmpty() ? null : JsonParser.parseString(s);
        } catch (Exception e) {
            return null;
        }
    }
}
