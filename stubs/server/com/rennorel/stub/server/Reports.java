/*
 * Stand-in for the company API's report service: course/motion/dance/battle/physical completions posted by the
 * app are stored (in memory, after the seeded ones of reports.json), then served by id, paged by month, summed into
 * statistics and calendars, and ranked into the dance billboard (best score per user and course).
 */
package com.rennorel.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

class Reports {

    private final BizApi api;
    private final DataSet data;

    Reports(BizApi api) {
        this.api = api;
        this.data = api.data;
    }

    // ------------------------------------------------------------------------------------------------ posting

    private JsonObject newReport(JsonObject user, int courseId, String courseName, int style, JsonObject image) {
        JsonObject rep = new JsonObject();
        rep.addProperty("courseReportId", (int) data.nextId());
        rep.addProperty("userId", user.get("userId").getAsLong());
        rep.addProperty("courseId", courseId);
        rep.addProperty("courseName", courseName);
        rep.addProperty("courseStyle", style);
        rep.add("courseImg", image == null ? new JsonObject() : image.deepCopy());
        rep.addProperty("ts", System.currentTimeMillis());
        return rep;
    }

    static String grading(double ratio) {
        return ratio >= 0.9 ? "S" : ratio >= 0.8 ? "A" : ratio >= 0.6 ? "B" : ratio >= 0.4 ? "C" : "D";
    }

    /** course/complete (style 1) and course/accompany/complete (style 2): ReportModel from motionCompleteInfo. */
    JsonElement courseComplete(BizApi.Req r, int style) {
        JsonObject user = r.user();
        JsonObject course = api.courseOr404(r.integer("courseId", 0), r);
        JsonObject rep = newReport(user, course.get("courseId").getAsInt(), course.get("courseName").getAsString(),
                course.has("courseStyle") ? course.get("courseStyle").getAsInt() : style, course.getAsJsonObject("image"));
        JsonElement motions = BizApi.parseJson(r.str("motionCompleteInfo"));
        JsonArray list = motions != null && motions.isJsonArray() ? motions.getAsJsonArray() : new JsonArray();
        double score = 0, kcal = 0, best = -1;
        int touches = 0;
        String excellent = "";
        for (JsonElement e : list) {
            JsonObject m = e.getAsJsonObject();
            double s = num(m, "motionScore");
            score += s;
            kcal += num(m, "caloriesConsumed");
            touches += (int) num(m, "counterFloaterTouch");
            if (s > best && m.has("motionName")) {
                best = s;
                excellent = m.get("motionName").getAsString();
            }
        }
        score = list.size() == 0 ? 0 : score / list.size();
        fill(rep, r, (float) score, (float) kcal, grading(score / 100));
        rep.add("motionReportList", list);
        rep.addProperty("counterFloaterTouch", touches);
        rep.addProperty("excellentMotion", excellent);
        rep.addProperty("userCourseId", r.integer("userCourseId", 0));
        rep.addProperty("dateSeq", r.integer("dateSeq", 0));
        rep.addProperty("isExperienceCourse", "true".equals(r.str("isExperience")) || "1".equals(r.str("isExperience")));
        return store(user, rep);
    }

    /** motion/complete: one motion's report, scored by holding time or by triggered rounds. */
    JsonElement motionComplete(BizApi.Req r) {
        JsonObject user = r.user();
        JsonObject motion = data.motion(r.integer("motionId", 0));
        if (motion == null) {
            throw BizApi.fail("动作不存在: " + r.str("motionId"));
        }
        JsonObject rep = newReport(user, 0, motion.get("motionName").getAsString(), 1, motion.getAsJsonObject("image"));
        double want = r.dbl("setHoldingTime") > 0 ? r.dbl("setHoldingTime") : r.dbl("setRoundCount");
        double got = r.dbl("setHoldingTime") > 0 ? r.dbl("realHoldingTime") : r.dbl("poseRuleTriggerCount");
        double score = want <= 0 ? 0 : Math.min(100, got * 100 / want);
        double kcal = 0;
        JsonElement hist = BizApi.parseJson(r.str("calorieHistogram"));
        if (hist != null && hist.isJsonArray()) {
            for (JsonElement e : hist.getAsJsonArray()) {
                kcal += e.isJsonPrimitive() ? e.getAsDouble() : 0;
            }
        }
        fill(rep, r, (float) score, (float) kcal, grading(score / 100));
        JsonObject m = new JsonObject();
        m.addProperty("motionId", motion.get("motionId").getAsInt());
        m.addProperty("motionName", motion.get("motionName").getAsString());
        m.addProperty("motionScore", score);
        m.addProperty("caloriesConsumed", kcal);
        m.addProperty("realHoldingTime", r.dbl("realHoldingTime"));
        m.addProperty("poseRuleTriggerCount", r.integer("poseRuleTriggerCount", 0));
        m.addProperty("isFinished", !"false".equals(r.str("isFinished")));
        JsonArray list = new JsonArray();
        list.add(m);
        rep.add("motionReportList", list);
        rep.addProperty("counterFloaterTouch", r.integer("counterFloaterTouch", 0));
        return store(user, rep);
    }

    private void fill(JsonObject rep, BizApi.Req r, float score, float kcal, String grading) {
        rep.addProperty("courseScore", score);
        rep.addProperty("caloriesConsumed", r.p.containsKey("caloriesConsumed") ? (float) r.dbl("caloriesConsumed") : kcal);
        rep.addProperty("courseCompleteTime", r.lng("courseCompleteTime", 0));
        rep.addProperty("calorieHistogram", r.str("calorieHistogram"));
        rep.addProperty("grading", grading);
        rep.addProperty("isFinished", !"false".equals(r.str("isFinished")));
    }

    private JsonObject store(JsonObject user, JsonObject rep) {
        data.reports.add(rep);
        JsonObject out = rep.deepCopy();
        out.addProperty("dayAmount", days(user).size());
        JsonObject vip = user.getAsJsonObject("vipCoach");
        out.addProperty("coachName", vip != null && vip.has("coachName") ? vip.get("coachName").getAsString() : "");
        return out;
    }

    /** course/dance/complete: stores the dance and answers the DanceReportModel (rank, billboard, menu totals). */
    JsonElement danceComplete(BizApi.Req r) {
        JsonObject user = r.user();
        JsonObject course = api.courseOr404(r.integer("courseId", 0), r);
        return danceReportModel(user, dance(user, course, r.dbl("courseScore"), r.dbl("caloriesConsumed"),
                r.lng("courseCompleteTime", 0), r.str("danceCompleteInfo"), r.integer("danceMenuId", 0)));
    }

    private JsonObject dance(JsonObject user, JsonObject course, double score, double kcal, long seconds,
                             String completeInfo, int menuId) {
        JsonObject rep = newReport(user, course.get("courseId").getAsInt(), course.get("courseName").getAsString(), 5,
                course.getAsJsonObject("image"));
        int grooves = course.has("danceGroove") ? course.getAsJsonArray("danceGroove").size() : 0;
        double previousBest = best(user.get("userId").getAsLong(), rep.get("courseId").getAsInt());
        rep.addProperty("courseScore", (float) score);
        rep.addProperty("caloriesConsumed", (float) kcal);
        rep.addProperty("courseCompleteTime", seconds);
        rep.addProperty("grading", grading(grooves == 0 ? 0 : score / (grooves * 100.0)));
        JsonElement info = BizApi.parseJson(completeInfo);
        rep.add("danceCompleteInfo", info != null && info.isJsonObject() ? info : new JsonObject());
        rep.addProperty("danceMenuId", menuId);
        rep.addProperty("recordBreaking", score > previousBest);
        data.reports.add(rep);
        return rep;
    }

    JsonObject danceReportModel(JsonObject user, JsonObject rep) {
        JsonObject report = rep.deepCopy();
        int courseId = rep.get("courseId").getAsInt();
        double score = rep.get("courseScore").getAsDouble();
        int rank = 1;
        for (Map.Entry<Long, JsonObject> e : bestByUser(courseId).entrySet()) {
            if (e.getKey() != user.get("userId").getAsLong() && e.getValue().get("courseScore").getAsDouble() > score) {
                rank++;
            }
        }
        report.addProperty("currentRank", rank);
        JsonObject u = new JsonObject();
        u.addProperty("userId", user.get("userId").getAsLong());
        u.addProperty("userName", BizApi.base64(user.get("userName").getAsString()));
        u.addProperty("userPlaintextName", user.get("userName").getAsString());
        u.add("profilePicture", picture(user));
        report.add("user", u);
        JsonObject d = new JsonObject();
        d.add("courseReport", report);
        d.add("billboard", billboard(courseId));
        long today = BizApi.dayStart(System.currentTimeMillis());
        double todayKcal = 0, todaySeconds = 0, menuKcal = 0, menuSeconds = 0;
        TreeSet<Integer> menuDone = new TreeSet<>();
        int menuId = rep.has("danceMenuId") ? rep.get("danceMenuId").getAsInt() : 0;
        for (JsonObject x : mine(user)) {
            if (x.get("ts").getAsLong() < today) {
                continue;
            }
            todayKcal += num(x, "caloriesConsumed");
            todaySeconds += num(x, "courseCompleteTime");
            if (menuId > 0 && x.has("danceMenuId") && x.get("danceMenuId").getAsInt() == menuId) {
                menuDone.add(x.get("courseId").getAsInt());
                menuKcal += num(x, "caloriesConsumed");
                menuSeconds += num(x, "courseCompleteTime");
            }
        }
        if (menuId > 0) {
            JsonArray ids = api.menu(menuId).getAsJsonArray("courseIds");
            d.addProperty("lastDance", ids.size() > 0 && ids.get(ids.size() - 1).getAsInt() == courseId);
            d.addProperty("finishDanceCount", menuDone.size());
            d.addProperty("totalDanceMinutes", (int) Math.ceil(menuSeconds / 60));
            d.addProperty("totalCalorie", (float) menuKcal);
        } else {
            d.addProperty("lastDance", true);
            d.addProperty("finishDanceCount", 1);
            d.addProperty("totalDanceMinutes", (int) Math.ceil(num(rep, "courseCompleteTime") / 60));
            d.addProperty("totalCalorie", (float) num(rep, "caloriesConsumed"));
        }
        d.addProperty("todayTotalCaloriesConsumed", (float) todayKcal);
        d.addProperty("todayTotalExerciseTime", (long) todaySeconds);
        d.addProperty("isHideDanceTotalText", menuId <= 0);
        return d;
    }

    /** course/dance/battle/complete: one report per player of "courseReportList" [{token|userId, courseScore,..}]. */
    JsonElement battleComplete(BizApi.Req r) {
        JsonObject course = api.courseOr404(r.integer("courseId", 0), r);
        JsonElement players = BizApi.parseJson(r.p.containsKey("courseReportList") ? r.str("courseReportList") : r.str("battleResult"));
        if (players == null || !players.isJsonArray() || players.getAsJsonArray().size() == 0) {
            throw BizApi.fail("缺少参数 courseReportList");
        }
        List<JsonObject[]> stored = new ArrayList<>(); // all players' dances first, then their ranks
        for (JsonElement e : players.getAsJsonArray()) {
            JsonObject p = e.getAsJsonObject();
            JsonObject user = p.has("token") ? data.userByToken(p.get("token").getAsString())
                    : p.has("userId") ? data.userById(p.get("userId").getAsLong()) : null;
            if (user == null) {
                continue;
            }
            JsonObject rep = dance(user, course, num(p, "courseScore"), num(p, "caloriesConsumed"),
                    (long) num(p, "courseCompleteTime"), p.has("danceCompleteInfo") ? p.get("danceCompleteInfo").toString() : "", 0);
            stored.add(new JsonObject[]{user, rep});
        }
        List<JsonObject> reps = new ArrayList<>();
        for (JsonObject[] ur : stored) {
            reps.add(danceReportModel(ur[0], ur[1]).getAsJsonObject("courseReport"));
        }
        reps.sort(Comparator.comparingDouble((JsonObject x) -> -x.get("courseScore").getAsDouble()));
        JsonArray list = new JsonArray();
        for (int i = 0; i < reps.size(); i++) {
            reps.get(i).addProperty("battleRank", i + 1);
            list.add(reps.get(i));
        }
        JsonObject d = new JsonObject();
        d.add("course", course);
        d.add("courseReportList", list);
        return d;
    }

    JsonElement physicalComplete(BizApi.Req r) {
        JsonObject user = r.user();
        JsonElement motions = BizApi.parseJson(r.str("motionCompleteInfo"));
        double score = 0;
        int n = 0;
        if (motions != null && motions.isJsonArray()) {
            for (JsonElement e : motions.getAsJsonArray()) {
                score += num(e.getAsJsonObject(), "motionScore");
                n++;
            }
        }
        score = n == 0 ? 0 : score / n;
        JsonObject rep = new JsonObject();
        rep.addProperty("userId", user.get("userId").getAsLong());
        rep.addProperty("physicalLevel", score >= 85 ? "A" : score >= 70 ? "B" : score >= 50 ? "C" : "D");
        rep.addProperty("completeTime", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()));
        long id = data.nextId();
        rep.addProperty("physicalReportId", id);
        rep.addProperty("physicalReportUrl", api.server.baseUrl() + "h5/physicalReport?id=" + id);
        data.physicalReports.add(rep);
        return rep;
    }

    /** The H5 page a physicalReportUrl opens. */
    String physicalReportPage(long id) {
        for (JsonObject p : data.physicalReports) {
            if (p.has("physicalReportId") && p.get("physicalReportId").getAsLong() == id) {
                JsonObject user = data.userById(p.get("userId").getAsLong());
                return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>体测报告</title></head><body><h1>体测报告</h1><p>"
                        + (user == null ? "" : user.get("userName").getAsString()) + "</p><p>等级 " + p.get("physicalLevel").getAsString()
                        + "</p><p>" + p.get("completeTime").getAsString() + "</p></body></html>";
            }
        }
        return null;
    }

    JsonElement physicalList(BizApi.Req r) {
        long uid = r.user().get("userId").getAsLong();
        JsonArray list = new JsonArray();
        for (int i = data.physicalReports.size() - 1; i >= 0; i--) {
            if (data.physicalReports.get(i).get("userId").getAsLong() == uid) {
                list.add(data.physicalReports.get(i));
            }
        }
        JsonObject d = new JsonObject();
        d.add("reportList", list);
        return d;
    }

    // ------------------------------------------------------------------------------------------------ reading

    JsonElement report(BizApi.Req r) {
        return ownReport(r);
    }

    JsonElement danceReport(BizApi.Req r) {
        return danceReportModel(r.user(), ownReport(r));
    }

    private JsonObject ownReport(BizApi.Req r) {
        JsonObject user = r.user();
        for (JsonObject rep : data.reports) {
            if (rep.get("courseReportId").getAsInt() == r.integer("courseReportId", -1)
                    && rep.get("userId").getAsLong() == user.get("userId").getAsLong()) {
                return rep.deepCopy();
            }
        }
        throw BizApi.fail("报告不存在: " + r.str("courseReportId"));
    }

    /** courseReport/page: the user's reports, newest first, one page, grouped by month (key: month start ms). */
    JsonElement page(BizApi.Req r) {
        List<JsonObject> mine = mine(r.user());
        boolean dance = "true".equals(r.str("showDance"));
        long monthOf = r.lng("date", 0);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject x : mine) {
            if ((dance || x.get("courseStyle").getAsInt() != 5) && (monthOf == 0 || month(x) == monthStart(monthOf))) {
                list.add(x);
            }
        }
        int size = Math.max(1, r.integer("pageSize", 10)), page = Math.max(1, r.integer("pageNumber", 1));
        JsonObject out = new JsonObject();
        for (int i = (page - 1) * size; i < Math.min(list.size(), page * size); i++) {
            String key = String.valueOf(month(list.get(i)));
            if (!out.has(key)) {
                JsonObject g = new JsonObject();
                double kcal = 0;
                int count = 0;
                for (JsonObject x : list) {
                    if (month(x) == month(list.get(i))) {
                        kcal += num(x, "caloriesConsumed");
                        count++;
                    }
                }
                g.addProperty("totalCaloriesConsumed", (float) kcal);
                g.addProperty("totalCount", count);
                g.add("courseReportList", new JsonArray());
                out.add(key, g);
            }
            out.getAsJsonObject(key).getAsJsonArray("courseReportList").add(list.get(i));
        }
        return out;
    }

    JsonElement statistics(BizApi.Req r) {
        JsonObject user = r.user();
        TreeSet<String> days = days(user);
        double seconds = 0, kcal = 0;
        for (JsonObject x : mine(user)) {
            seconds += num(x, "courseCompleteTime");
            kcal += num(x, "caloriesConsumed");
        }
        int streak = 0;
        Calendar c = Calendar.getInstance();
        if (!days.contains(BizApi.day(c.getTimeInMillis()))) {
            c.add(Calendar.DAY_OF_MONTH, -1);
        }
        while (days.contains(BizApi.day(c.getTimeInMillis()))) {
            streak++;
            c.add(Calendar.DAY_OF_MONTH, -1);
        }
        JsonObject d = new JsonObject();
        d.addProperty("consecutiveDay", streak);
        d.addProperty("totalDay", days.size());
        d.addProperty("totalTime", (int) Math.round(seconds / 60));
        d.addProperty("totalCalories", (int) Math.round(kcal));
        d.addProperty("dt", System.currentTimeMillis());
        return d;
    }

    JsonElement historyDay(BizApi.Req r) {
        String day = BizApi.day(r.lng("date", System.currentTimeMillis()));
        JsonArray out = new JsonArray();
        for (JsonObject x : mine(r.user())) {
            if (BizApi.day(x.get("ts").getAsLong()).equals(day)) {
                out.add(x);
            }
        }
        return out;
    }

    /** courseReport/history/groupByDay: {"yyyy-MM-dd": minutes trained} between startDate and endDate (ms). */
    JsonElement groupByDay(BizApi.Req r) {
        long from = r.lng("startDate", 0), to = r.lng("endDate", Long.MAX_VALUE);
        Map<String, Double> seconds = new LinkedHashMap<>();
        for (JsonObject x : mine(r.user())) {
            long ts = x.get("ts").getAsLong();
            if (ts >= from && ts <= to) {
                seconds.merge(BizApi.day(ts), num(x, "courseCompleteTime"), Double::sum);
            }
        }
        JsonObject out = new JsonObject();
        seconds.forEach((k, v) -> out.addProperty(k, (int) Math.ceil(v / 60)));
        return out;
    }

    /** user/exerciseData: totals of the user's reports between dateStart and dateEnd (ms; absent = all). */
    JsonElement exerciseData(BizApi.Req r) {
        List<JsonObject> all = mine(r.user());
        long from = r.lng("dateStart", 0), to = r.lng("dateEnd", Long.MAX_VALUE);
        JsonArray scores = new JsonArray(), kcals = new JsonArray();
        double seconds = 0, kcal = 0, score = 0;
        int count = 0, scored = 0, touches = 0;
        Map<String, Integer> motionCount = new HashMap<>();
        boolean earlier = false;
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject x = all.get(i);
            long ts = x.get("ts").getAsLong();
            earlier |= ts < from;
            if (ts < from || ts > to) {
                continue;
            }
            count++;
            seconds += num(x, "courseCompleteTime");
            kcal += num(x, "caloriesConsumed");
            if (x.get("courseStyle").getAsInt() != 5) { // dances score in points (100 a groove), courses in percent
                score += num(x, "courseScore");
                scored++;
            }
            touches += (int) num(x, "counterFloaterTouch");
            scores.add((float) num(x, "courseScore"));
            kcals.add((float) num(x, "caloriesConsumed"));
            if (x.has("motionReportList")) {
                for (JsonElement m : x.getAsJsonArray("motionReportList")) {
                    if (m.getAsJsonObject().has("motionName")) {
                        motionCount.merge(m.getAsJsonObject().get("motionName").getAsString(), 1, Integer::sum);
                    }
                }
            }
        }
        List<String> rank = new ArrayList<>(motionCount.keySet());
        rank.sort(Comparator.comparingInt((String k) -> -motionCount.get(k)));
        JsonArray motionRank = new JsonArray();
        rank.forEach(motionRank::add);
        JsonObject d = new JsonObject();
        d.addProperty("exerciseCount", count);
        d.addProperty("exerciseTime", (float) (seconds / 60));
        d.addProperty("aveCourseScore", scored == 0 ? 0 : (int) Math.round(score / scored));
        d.addProperty("floaterTouchCount", touches);
        d.addProperty("bestMotionName", rank.isEmpty() ? "" : rank.get(0));
        d.add("motionRank", motionRank);
        d.add("scoreList", scores);
        d.add("caloriesConsumedList", kcals);
        d.addProperty("hasCourseReport", !all.isEmpty());
        d.addProperty("lastTs", all.isEmpty() ? 0 : all.get(0).get("ts").getAsLong());
        d.addProperty("totalCaloriesConsumed", (float) kcal);
        d.addProperty("canForward", to < System.currentTimeMillis());
        d.addProperty("canBackword", earlier);
        return d;
    }

    /** The dance billboard: each user's best score on the course, highest first, top 5. */
    JsonArray billboard(int courseId) {
        List<JsonObject> best = new ArrayList<>(bestByUser(courseId).values());
        best.sort(Comparator.comparingDouble((JsonObject x) -> -x.get("courseScore").getAsDouble()));
        JsonArray out = new JsonArray();
        for (int i = 0; i < Math.min(5, best.size()); i++) {
            JsonObject user = data.userById(best.get(i).get("userId").getAsLong());
            JsonObject item = new JsonObject();
            item.addProperty("rank", i + 1);
            item.addProperty("userId", best.get(i).get("userId").getAsLong());
            item.addProperty("userName", user == null ? "" : user.get("userName").getAsString());
            item.addProperty("score", best.get(i).get("courseScore").getAsFloat());
            item.add("profilePicture", picture(user));
            out.add(item);
        }
        return out;
    }

    // ------------------------------------------------------------------------------------------------ helpers

    private Map<Long, JsonObject> bestByUser(int courseId) {
        Map<Long, JsonObject> best = new HashMap<>();
        for (JsonObject x : data.reports) {
            if (x.get("courseId").getAsInt() == courseId && x.get("courseStyle").getAsInt() == 5) {
                JsonObject b = best.get(x.get("userId").getAsLong());
                if (b == null || b.get("courseScore").getAsDouble() < x.get("courseScore").getAsDouble()) {
                    best.put(x.get("userId").getAsLong(), x);
                }
            }
        }
        return best;
    }

    private double best(long userId, int courseId) {
        JsonObject b = bestByUser(courseId).get(userId);
        return b == null ? -1 : b.get("courseScore").getAsDouble();
    }

    /** The user's reports, newest first. */
    List<JsonObject> mine(JsonObject user) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject x : data.reports) {
            if (x.get("userId").getAsLong() == user.get("userId").getAsLong()) {
                out.add(x);
            }
        }
        out.sort(Comparator.comparingLong((JsonObject x) -> -x.get("ts").getAsLong()));
        return out;
    }

    private TreeSet<String> days(JsonObject user) {
        TreeSet<String> days = new TreeSet<>();
        for (JsonObject x : mine(user)) {
            days.add(BizApi.day(x.get("ts").getAsLong()));
        }
        return days;
    }

    private static long month(JsonObject x) {
        return monthStart(x.get("ts").getAsLong());
    }

    private static long monthStart(long ms) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(BizApi.dayStart(ms));
        c.set(Calendar.DAY_OF_MONTH, 1);
        return c.getTimeInMillis();
    }

    private static JsonObject picture(JsonObject user) {
        JsonObject p = new JsonObject();
        p.addProperty("url", user != null && user.has("avatarUrl") ? user.get("avatarUrl").getAsString() : "");
        return p;
    }

    static double num(JsonObject o, String k) {
        JsonElement e = o.get(k);
        try {
            return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
        } catch (RuntimeException ex) {
            return 0;
        }
    }
}
