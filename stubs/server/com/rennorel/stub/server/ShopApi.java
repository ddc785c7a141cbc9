/*
 * Stand-in for the company API's plan, shop and home-page services: schedules (plans) and their calendar days,
 * enrolment, orders and subscriptions (created here and never paid: no payment provider answers), ads, launch page
 * and popups, service cards, VIP coach, TV rooms and tickets. Data from schedules.json, ads.json, products.json,
 * users.json; enrolments and orders kept in memory.
 */
package com.rennorel.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.UUID;

class ShopApi {

    static final long DAY = 86_400_000L;
    /** EnrollModel.state: 1 bought, 2 ordered (waiting for payment). */
    static final int STATE_BOUGHT = 1, STATE_ORDERED = 2;

    private final BizApi api;
    private final DataSet data;

    ShopApi(BizApi api) {
        this.api = api;
        this.data = api.data;
    }

    void register(Map<String, BizApi.Handler> routes) {
        // home page
        routes.put("launchPage", this::launchPage);
        routes.put("launchPopup/list", r -> {
            JsonObject user = r.optUser();
            boolean novice = user == null || user.has("novice") && user.get("novice").getAsBoolean();
            JsonArray out = new JsonArray();
            for (JsonElement e : data.ads.getAsJsonArray("launchPopups")) {
                JsonObject p = e.getAsJsonObject();
                if (!p.has("forNovice") || p.get("forNovice").getAsBoolean() == novice) {
                    out.add(p);
                }
            }
            return out;
        });
        routes.put("adColumn/list", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : data.ads.getAsJsonArray("adColumns")) {
                JsonObject ad = e.getAsJsonObject().deepCopy();
                if (r.p.containsKey("adColumnId") && ad.get("adColumnId").getAsInt() != r.integer("adColumnId", 0)) {
                    continue;
                }
                if (ad.has("courseId") && ad.get("courseId").getAsInt() > 0) {
                    ad.add("course", api.courseOr404(ad.get("courseId").getAsInt(), r));
                }
                if (ad.has("scheduleId") && ad.get("scheduleId").getAsInt() > 0) {
                    ad.add("schedule", schedule(ad.get("scheduleId").getAsInt(), r));
                }
                if (ad.has("motionId") && ad.get("motionId").getAsInt() > 0) {
                    ad.add("motion", data.motion(ad.get("motionId").getAsInt()));
                }
                out.add(ad);
            }
            return out;
        });
        routes.put("serviceCard/list", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : data.ads.getAsJsonArray("serviceCards")) {
                out.add(serviceCard(e.getAsJsonObject(), r));
            }
            return out;
        });
        routes.put("serviceCard/detail", r -> {
            JsonObject card = DataSet.find(data.ads.getAsJsonArray("serviceCards"), "serviceCardId", r.str("serviceCardId"));
            if (card == null) {
                throw BizApi.fail("服务卡不存在");
            }
            return serviceCard(card, r);
        });
        // schedules
        routes.put("schedule/detail", r -> schedule(r.integer("scheduleId", 0), r));
        routes.put("schedule/calendar", r -> calendar(r, true));
        routes.put("schedule/list", r -> calendar(r, false));
        routes.put("schedule/day", this::scheduleDay);
        routes.put("schedule/currentTask", this::currentTask);
        routes.put("schedule/unLock", r -> {
            JsonObject d = data.schedules.getAsJsonObject("unLockPage").deepCopy();
            JsonArray list = new JsonArray();
            for (JsonElement e : data.schedules.getAsJsonArray("schedules")) {
                list.add(schedule(e.getAsJsonObject().get("scheduleId").getAsInt(), r));
            }
            d.add("scheduleList", list);
            return d;
        });
        routes.put("schedule/getHBInfo", r -> hb(schedule(r.integer("scheduleId", 0), r).get("price").getAsFloat()));
        routes.put("schedule/coupon", r -> {
            JsonObject s = schedule(r.integer("scheduleId", 0), r);
            JsonElement off = data.products.getAsJsonObject("coupons").get(r.str("couponCode"));
            if (off == null) {
                throw BizApi.fail("优惠券无效");
            }
            return hb(Math.max(0, s.get("price").getAsFloat() - off.getAsFloat()));
        });
        routes.put("schedule/enroll", this::enroll);
        // orders (never paid)
        routes.put("subscribe/aliPay", r -> {
            JsonObject order = order(r);
            JsonObject d = new JsonObject();
            d.addProperty("errno", "0");
            d.addProperty("state", STATE_ORDERED);
            // The orderString carries no sign or sign_type parameter and a fixed app_id, unlike a
            // real Alipay app-payment order string, which the Alipay SDK expects to be signed with
            // the merchant's key before it will start a payment.
            d.addProperty("orderString", "app_id=stub&method=alipay.trade.app.pay&out_trade_no=" + order.get("orderId").getAsString()
                    + "&total_amount=" + order.get("totalFee").getAsInt() / 100f
                    + (r.str("hbFqNum").isEmpty() ? "" : "&hb_fq_num=" + r.str("hbFqNum")));
            return d;
        });
        routes.put("subscribe/wxPay", r -> {
            JsonObject order = order(r);
            JsonObject d = new JsonObject();
            d.addProperty("state", STATE_ORDERED);
            d.addProperty("errno", "0");
            d.addProperty("partner_id", "stub-partner");
            d.addProperty("prepay_id", "wx" + order.get("orderId").getAsString());
            d.addProperty("pkg", "Sign=WXPay");
            d.addProperty("nonce_str", UUID.randomUUID().toString().replace("-", ""));
            d.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            // The sign is only the hex of the order object's hashCode, not a signature computed
            // over the other parameters with the merchant key as WeChat Pay requires, so these
            // fields cannot start a real WeChat payment.
            d.addProperty("sign", Integer.toHexString(order.hashCode()));
            return d;
        });
        routes.put("subscribe/aliOrderQuery", this::orderQuery);
        routes.put("subscribe/wxOrderQuery", this::orderQuery);
        routes.put("subscribe/dance/buyPrivilegeCard", r -> {
            JsonObject p = product(r.integer("productId", 0));
            JsonObject o = newOrder(r.optUser(), "privilegeCard", p.get("totalFee").getAsInt());
            o.addProperty("productId", p.get("productId").getAsInt());
            JsonObject d = new JsonObject();
            d.addProperty("orderSerialNumber", o.get("orderId").getAsString());
            d.addProperty("totalFee", p.get("totalFee").getAsInt());
            return d;
        });
        routes.put("v2/subscribe/tcl/getProductQR", r -> {
            JsonObject p = product(r.integer("productId", 0));
            JsonObject o = newOrder(r.optUser(), "tcl", p.get("totalFee").getAsInt());
            JsonObject d = new JsonObject();
            d.addProperty("orderSerialNumber", o.get("orderId").getAsString());
            d.addProperty("imageUrl", data.products.get("payQrImageUrl").getAsString() + "?order=" + o.get("orderId").getAsString());
            return d;
        });
        routes.put("v2/subscribe/tclOrderQuery", r -> {
            JsonObject o = data.orders.get(r.p.containsKey("orderSerialNumber") ? r.str("orderSerialNumber") : r.str("orderId"));
            if (o == null) {
                throw BizApi.fail("订单不存在");
            }
            return o.deepCopy();
        });
        routes.put("subscribe/h5/getSdkTicket", r -> {
            r.user();
            JsonObject d = new JsonObject();
            d.addProperty("ticket", UUID.randomUUID().toString());
            return d;
        });
        // coach, room
        routes.put("user/getVipCoach", r -> {
            JsonObject coach = r.user().getAsJsonObject("vipCoach");
            if (coach == null) {
                throw BizApi.fail("暂无专属教练");
            }
            return coach.deepCopy();
        });
        routes.put("user/bindCoachPlus", r -> {
            JsonObject user = r.user();
            JsonArray coaches = data.users.getAsJsonArray("coaches");
            JsonObject coach = r.p.containsKey("coachId") ? DataSet.find(coaches, "coachId", r.str("coachId"))
                    : user.has("vipCoach") ? user.getAsJsonObject("vipCoach") // already bound: stays
                    : coaches.get((int) (user.get("userId").getAsLong() % coaches.size())).getAsJsonObject();
            if (coach == null) {
                throw BizApi.fail("教练不存在");
            }
            user.add("vipCoach", coach.deepCopy());
            JsonObject d = coach.deepCopy();
            d.addProperty("bound", true);
            return d;
        });
        routes.put("room/create", r -> {
            JsonObject d = new JsonObject();
            d.addProperty("battleId", data.nextId());
            return d;
        });
    }

    private JsonElement launchPage(BizApi.Req r) {
        JsonObject def = data.ads.getAsJsonObject("launchPage");
        JsonObject d = def.deepCopy();
        JsonArray courses = new JsonArray();
        for (JsonElement id : d.remove("experienceCourseIds").getAsJsonArray()) {
            courses.add(api.courseOr404(id.getAsInt(), r));
        }
        d.add("experienceCourse", courses);
        JsonArray cards = new JsonArray();
        for (JsonElement e : data.ads.getAsJsonArray("serviceCards")) {
            if (e.getAsJsonObject().get("showInMainpage").getAsBoolean()) {
                cards.add(serviceCard(e.getAsJsonObject(), r));
            }
        }
        d.add("serviceCardList", cards);
        JsonObject user = r.optUser();
        boolean tested = false;
        for (JsonObject p : data.physicalReports) {
            tested |= user != null && p.get("userId").getAsLong() == user.get("userId").getAsLong();
        }
        d.addProperty("physicalCourseStatus", tested);
        return d;
    }

    private JsonObject serviceCard(JsonObject def, BizApi.Req r) {
        JsonObject card = def.deepCopy();
        JsonArray list = new JsonArray();
        if (card.has("scheduleIds")) {
            for (JsonElement id : card.remove("scheduleIds").getAsJsonArray()) {
                list.add(schedule(id.getAsInt(), r));
            }
        }
        card.add("scheduleList", list);
        return card;
    }

    /** ScheduleModel: the plan with its courses; for the caller also startDate, canEnroll and finished courses. */
    JsonObject schedule(int scheduleId, BizApi.Req r) {
        JsonObject s = data.schedule(scheduleId);
        if (s == null) {
            throw BizApi.fail("课单不存在: " + scheduleId);
        }
        JsonArray days = s.remove("days").getAsJsonArray();
        JsonArray courses = new JsonArray();
        for (JsonElement day : days) {
            for (JsonElement id : day.getAsJsonArray()) {
                courses.add(api.courseOr404(id.getAsInt(), r));
            }
        }
        s.add("course", courses);
        s.addProperty("courseCount", courses.size());
        s.addProperty("dayAmount", days.size());
        JsonObject user = r.optUser();
        JsonObject enrolled = user == null ? null : enrollment(user, scheduleId);
        s.addProperty("canEnroll", enrolled == null);
        s.addProperty("startDate", enrolled == null ? BizApi.dayStart(System.currentTimeMillis() + DAY) : enrolled.get("startDate").getAsLong());
        int finished = 0;
        if (enrolled != null) {
            for (JsonObject rep : new Reports(api).mine(user)) {
                for (JsonElement c : courses) {
                    if (rep.get("courseId").getAsInt() == c.getAsJsonObject().get("courseId").getAsInt()
                            && rep.get("ts").getAsLong() >= enrolled.get("startDate").getAsLong()) {
                        finished++;
                    }
                }
            }
        }
        s.addProperty("finishCourseCount", finished);
        return s;
    }

    private static JsonObject enrollment(JsonObject user, int scheduleId) {
        return user.has("enrollments") ? DataSet.find(user.getAsJsonArray("enrollments"), "scheduleId", String.valueOf(scheduleId)) : null;
    }

    /** The courses of the user's enrolled schedules by date: day i of a schedule falls on startDate + i. */
    private JsonElement calendar(BizApi.Req r, boolean withTips) {
        JsonObject user = r.user();
        JsonObject out = new JsonObject();
        if (withTips) {
            // the task tab's page state (CurrentTaskFragment): enrolled at all, every plan over, novice course card
            out.addProperty("noScheduleTip", data.schedules.get("noScheduleTip").getAsString());
            out.add("noScheduleImage", data.schedules.get("noScheduleImage"));
            JsonArray enrollments = user.getAsJsonArray("enrollments");
            long today = BizApi.dayStart(System.currentTimeMillis());
            boolean expired = enrollments.size() > 0;
            for (JsonElement e : enrollments) {
                JsonObject en = e.getAsJsonObject();
                int days = data.schedule(en.get("scheduleId").getAsInt()).getAsJsonArray("days").size();
                expired &= en.get("startDate").getAsLong() + days * DAY <= today;
            }
            out.addProperty("hasSchedule", enrollments.size() > 0);
            if (enrollments.size() > 0) { // the coach's WeChat tip
                out.add("lead", data.schedules.get("lead"));
            }
            out.addProperty("expired", expired);
            boolean novice = user.has("novice") && user.get("novice").getAsBoolean();
            boolean noviceDone = user.has("noviceCourseComplete") && user.get("noviceCourseComplete").getAsBoolean();
            List<JsonObject> noviceCourses = data.coursesWhere("novice", "true");
            if (novice && !noviceDone && !noviceCourses.isEmpty()) {
                out.add("noviceCourse", api.decorate(noviceCourses.get(0), r));
            }
        }
        for (JsonElement e : user.getAsJsonArray("enrollments")) {
            JsonObject en = e.getAsJsonObject();
            JsonObject def = data.schedule(en.get("scheduleId").getAsInt());
            JsonArray days = def.getAsJsonArray("days");
            for (int i = 0; i < days.size(); i++) {
                String key = BizApi.day(en.get("startDate").getAsLong() + i * DAY);
                JsonObject s = schedule(def.get("scheduleId").getAsInt(), r);
                JsonArray dayCourses = new JsonArray();
                for (JsonElement id : days.get(i).getAsJsonArray()) {
                    JsonObject c = api.courseOr404(id.getAsInt(), r);
                    c.addProperty("dateSeq", i + 1);
                    c.addProperty("userCourseId", en.get("scheduleId").getAsInt() * 1000 + i + 1);
                    dayCourses.add(c);
                }
                s.add("course", dayCourses);
                if (withTips) {
                    if (!out.has(key)) {
                        JsonObject day = new JsonObject();
                        day.add("schedules", new JsonArray());
                        day.addProperty("tips", "第" + (i + 1) + "天，共" + days.size() + "天");
                        out.add(key, day);
                    }
                    out.getAsJsonObject(key).getAsJsonArray("schedules").add(s);
                } else {
                    if (!out.has(key)) {
                        out.add(key, new JsonArray());
                    }
                    out.getAsJsonArray(key).add(s);
                }
            }
        }
        return out;
    }

    private JsonElement scheduleDay(BizApi.Req r) {
        JsonObject user = r.user();
        long date = BizApi.dayStart(r.lng("currentDate", System.currentTimeMillis()));
        String key = BizApi.day(date);
        JsonObject cal = calendar(r, true).getAsJsonObject();
        JsonObject d = new JsonObject();
        JsonArray list = new JsonArray();
        if (cal.has(key)) {
            for (JsonElement s : cal.getAsJsonObject(key).getAsJsonArray("schedules")) {
                JsonObject item = new JsonObject();
                item.add("schedule", s);
                item.addProperty("tip", cal.getAsJsonObject(key).get("tips").getAsString());
                item.add("bkgImage", s.getAsJsonObject().get("scheduleImage"));
                list.add(item);
            }
        }
        d.add("scheduleList", list);
        d.addProperty("noScheduleTip", data.schedules.get("noScheduleTip").getAsString());
        d.add("noScheduleImage", data.schedules.get("noScheduleImage"));
        d.addProperty("payLock", false);
        d.addProperty("unLockDay", user.getAsJsonArray("enrollments").size() == 0 ? 0 : 1);
        d.addProperty("unLockCurrentDay", 1);
        d.addProperty("unLockPopup", "");
        // a free plan with trialDays is a trial: while the user holds no paid plan, its days past the trial are locked
        boolean paid = false;
        for (JsonElement e : user.getAsJsonArray("enrollments")) {
            paid |= data.schedule(e.getAsJsonObject().get("scheduleId").getAsInt()).get("price").getAsFloat() > 0;
        }
        for (JsonElement e : user.getAsJsonArray("enrollments")) {
            JsonObject en = e.getAsJsonObject();
            JsonObject def = data.schedule(en.get("scheduleId").getAsInt());
            long seq = (date - en.get("startDate").getAsLong()) / DAY + 1;
            if (!paid && def.has("trialDays") && seq >= 1 && seq <= def.getAsJsonArray("days").size()) {
                int trial = def.get("trialDays").getAsInt();
                d.addProperty("unLockDay", trial);
                d.addProperty("unLockCurrentDay", Math.min(seq, trial));
                d.addProperty("unLockPopup", def.get("trialTip").getAsString());
                d.addProperty("payLock", seq > trial);
                break;
            }
        }
        return d;
    }

    private JsonElement currentTask(BizApi.Req r) {
        JsonObject day = scheduleDay(r).getAsJsonObject();
        JsonObject d = new JsonObject();
        JsonArray todo = new JsonArray(), undone = new JsonArray();
        Reports reports = new Reports(api);
        long today = BizApi.dayStart(System.currentTimeMillis());
        for (JsonElement item : day.getAsJsonArray("scheduleList")) {
            JsonObject s = item.getAsJsonObject().getAsJsonObject("schedule");
            for (JsonElement c : s.getAsJsonArray("course")) {
                JsonObject course = c.getAsJsonObject();
                boolean done = false;
                for (JsonObject rep : reports.mine(r.user())) {
                    done |= rep.get("courseId").getAsInt() == course.get("courseId").getAsInt() && rep.get("ts").getAsLong() >= today;
                }
                course.addProperty("scheduleId", s.get("scheduleId").getAsInt());
                course.addProperty("scheduleStatus", done ? 2 : 1);
                (done ? undone : todo).add(course);
            }
        }
        d.addProperty("state", todo.size() + undone.size() == 0 ? 0 : 1);
        d.addProperty("tip", day.get("noScheduleTip").getAsString());
        d.add("todo", todo);
        d.add("undone", undone);
        d.add("questionnaireList", new JsonArray());
        return d;
    }

    private static JsonObject hb(float price) {
        JsonObject d = new JsonObject();
        JsonArray fq = new JsonArray();
        for (int n : new int[]{3, 6, 12}) {
            fq.add(n + "期 × ¥" + String.format("%.2f", price / n));
        }
        d.add("fqInfo", fq);
        d.addProperty("isFree", price <= 0);
        d.addProperty("price", price);
        return d;
    }

    /** schedule/enroll: a free schedule enrols at once; a paid one creates an order that waits for payment. */
    private JsonElement enroll(BizApi.Req r) {
        JsonObject user = r.user();
        JsonObject s = schedule(r.integer("scheduleId", 0), r);
        if (!s.get("canEnroll").getAsBoolean()) {
            throw BizApi.fail("已报名该课单");
        }
        long start = BizApi.dayStart(r.lng("startDate", System.currentTimeMillis()));
        int fee = Math.round(s.get("price").getAsFloat() * 100);
        JsonObject d = new JsonObject();
        if (fee <= 0) {
            JsonObject en = new JsonObject();
            en.addProperty("scheduleId", s.get("scheduleId").getAsInt());
            en.addProperty("startDate", start);
            user.getAsJsonArray("enrollments").add(en);
            user.addProperty("scheduling", true);
            d.addProperty("state", STATE_BOUGHT);
        } else {
            JsonObject o = newOrder(user, "schedule", fee);
            o.addProperty("scheduleId", s.get("scheduleId").getAsInt());
            o.addProperty("startDate", start);
            d.addProperty("state", STATE_ORDERED);
            d.addProperty("orderId", o.get("orderId").getAsString());
            user.addProperty("latestOrderId", o.get("orderId").getAsLong());
        }
        d.addProperty("errno", 0);
        d.addProperty("totalFee", fee);
        s.addProperty("startDate", start);
        d.add("schedule", s);
        return d;
    }

    private JsonObject order(BizApi.Req r) {
        JsonObject o = data.orders.get(r.str("orderId"));
        if (o == null || o.get("userId").getAsLong() != r.user().get("userId").getAsLong()) {
            throw BizApi.fail("订单不存在");
        }
        return o;
    }

    private JsonElement orderQuery(BizApi.Req r) {
        JsonObject o = order(r);
        JsonObject d = new JsonObject();
        d.addProperty("state", o.get("state").getAsInt());
        d.addProperty("errno", 0);
        d.addProperty("orderId", o.get("orderId").getAsString());
        d.addProperty("totalFee", o.get("totalFee").getAsInt());
        if (o.has("scheduleId")) {
            d.add("schedule", schedule(o.get("scheduleId").getAsInt(), r));
        }
        return d;
    }

    private JsonObject newOrder(JsonObject user, String kind, int fee) {
        JsonObject o = new JsonObject();
        String id = String.valueOf(System.currentTimeMillis() / 1000 * 1000 + data.nextId() % 1000);
        o.addProperty("orderId", id);
        o.addProperty("orderSerialNumber", id);
        o.addProperty("kind", kind);
        o.addProperty("userId", user == null ? 0 : user.get("userId").getAsLong());
        o.addProperty("totalFee", fee);
        o.addProperty("state", STATE_ORDERED);
        o.addProperty("paid", false);
        data.orders.put(id, o);
        return o;
    }

    private JsonObject product(int productId) {
        JsonObject p = DataSet.find(data.products.getAsJsonArray("products"), "productId", String.valueOf(productId));
        if (p == null) {
            throw BizApi.fail("商品不存在: " + productId);
        }
        return p;
    }
}
