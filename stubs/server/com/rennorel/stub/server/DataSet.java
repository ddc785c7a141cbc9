/*
 * Stand-in for the company API's database (and the A/B config server's and Aliyun OSS's stores): the plain data
 * files of stubs/server/data read at start, plus what the app writes during the run (reports, profile changes,
 * orders, enrolments, uploaded objects), kept in memory only.
 */
package com.rennorel.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Stream;

class DataSet {

    final JsonObject users, courses, motions, dances, schedules, ads, products, experiments;
    /** course reports (ReportModel / courseReport shape + userId, courseStyle, ts), seeded then posted. */
    final List<JsonObject> reports = new CopyOnWriteArrayList<>();
    final List<JsonObject> physicalReports = new CopyOnWriteArrayList<>();
    /** orders and subscriptions: created by the pay endpoints, never paid here. */
    final Map<String, JsonObject> orders = new ConcurrentHashMap<>();
    /** object store: key -> bytes (one namespace for every bucket; bucket names kept in objectBucket). */
    final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    final Map<String, String> objectBucket = new ConcurrentHashMap<>();
    final AtomicLong ids = new AtomicLong(90000);

    private DataSet(File dir) throws IOException {
        users = read(dir, "users.json");
        courses = read(dir, "courses.json");
        motions = read(dir, "motions.json");
        dances = read(dir, "dances.json");
        schedules = read(dir, "schedules.json");
        ads = read(dir, "ads.json");
        products = read(dir, "products.json");
        experiments = read(dir, "experiments.json");
        long today = BizApi.dayStart(System.currentTimeMillis());
        for (JsonElement e : read(dir, "reports.json").getAsJsonArray("reports")) {
            JsonObject r = e.getAsJsonObject(); // seeded history is dated relative to the start: "daysAgo"
            r.addProperty("ts", today - r.remove("daysAgo").getAsLong() * ShopApi.DAY + 10 * 3600_000L);
            reports.add(r);
        }
        for (JsonElement u : users.getAsJsonArray("users")) {
            for (JsonElement en : u.getAsJsonObject().getAsJsonArray("enrollments")) {
                JsonObject o = en.getAsJsonObject();
                o.addProperty("startDate", today - o.remove("startDaysAgo").getAsLong() * ShopApi.DAY);
            }
        }
        for (JsonElement e : read(dir, "reports.json").getAsJsonArray("physicalReports")) {
            physicalReports.add(e.getAsJsonObject());
        }
        File oss = new File(dir, "oss");
        for (File bucket : oss.listFiles(File::isDirectory)) {
            Path root = bucket.toPath();
            try (Stream<Path> walk = Files.walk(root)) {
                for (Path p : (Iterable<Path>) walk.filter(Files::isRegularFile)::iterator) {
                    String key = root.relativize(p).toString().replace(File.separatorChar, '/');
                    // Keys share one map across all bucket folders, unlike Aliyun OSS, where each
                    // bucket has its own key space. A relative path found under two bucket folders
                    // keeps only the bytes and bucket name of whichever folder is read later, and
                    // File.listFiles gives no set order for the folders.
                    objects.put(key, Files.readAllBytes(p));
                    objectBucket.put(key, bucket.getName());
                }
            }
        }
    }

    static DataSet load(File dir) throws IOException {
        if (!dir.isDirectory()) {
            throw new IOException("backend stand-in data folder not found: " + dir.getAbsolutePath()
                    + " (run from the project root or set -Dstub.server.data)");
        }
        return new DataSet(dir);
    }

    private static JsonObject read(File dir, String name) throws IOException {
        String text = new String(Files.readAllBytes(new File(dir, name).toPath()), "UTF-8");
        return JsonParser.parseString(text).getAsJsonObject();
    }

    long nextId() {
        return ids.incrementAndGet();
    }

    // ------------------------------------------------------------------------------------------------ lookups

    JsonObject userByToken(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        return find(users.getAsJsonArray("users"), "token", token);
    }

    JsonObject userById(long userId) {
        return find(users.getAsJsonArray("users"), "userId", String.valueOf(userId));
    }

    JsonObject userByMobile(String mobile) {
        return find(users.getAsJsonArray("users"), "mobile", mobile);
    }

    /** A course as the API gives it: a copy, with its motions joined in from motions.json. */
    JsonObject course(int courseId) {
        JsonObject c = find(courses.getAsJsonArray("courses"), "courseId", String.valueOf(courseId));
        if (c == null) {
            return null;
        }
        JsonObject copy = c.deepCopy();
        JsonArray motionList = new JsonArray();
        if (copy.has("motionIds")) {
            for (JsonElement id : copy.remove("motionIds").getAsJsonArray()) {
                JsonObject m = motion(id.getAsInt());
                if (m != null) {
                    motionList.add(m);
                }
            }
        }
        copy.add("motionList", motionList);
        return copy;
    }

    JsonObject motion(int motionId) {
        JsonObject m = find(motions.getAsJsonArray("motions"), "motionId", String.valueOf(motionId));
        return m == null ? null : m.deepCopy();
    }

    List<JsonObject> coursesWhere(String field, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : courses.getAsJsonArray("courses")) {
            JsonObject c = e.getAsJsonObject();
            if (field == null || matches(c.get(field), value)) {
                out.add(course(c.get("courseId").getAsInt()));
            }
        }
        return out;
    }

    JsonObject schedule(int scheduleId) {
        JsonObject s = find(schedules.getAsJsonArray("schedules"), "scheduleId", String.valueOf(scheduleId));
        return s == null ? null : s.deepCopy();
    }

    static JsonObject find(JsonArray array, String field, String value) {
        if (array == null || value == null) {
            return null;
        }
        for (JsonElement e : array) {
            JsonObject o = e.getAsJsonObject();
            if (matches(o.get(field), value)) {
                return o;
            }
        }
        return null;
    }

    /** field equals value, or (for an array field) contains it. */
    static boolean matches(JsonElement field, String value) {
        if (field == null || field.isJsonNull()) {
            return false;
        }
        if (field.isJsonArray()) {
            for (JsonElement e : field.getAsJsonArray()) {
                if (matches(e, value)) {
                    return true;
                }
            }
            return false;
        }
        if (field.isJsonPrimitive() && field.getAsJsonPrimitive().isNumber()) {
            try {
                return field.getAsDouble() == Double.parseDouble(value);
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return field.isJsonPrimitive() && field.getAsString().equals(value);
    }
}
