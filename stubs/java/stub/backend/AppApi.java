/*
 * Answers the app's JSON requests from the state held in Store. handle is synchronized, starts the
 * reply with status true and lets dispatch pick a handler by the "tag" field. A handler that fails
 * a check or throws Refuse makes the reply just {"status": false, "message": ...}, dropping
 * anything it had added. Parameters are read through str, which refuses a missing or blank one.
 * userId, courseId and testId are looked up through user, course and test, which refuse unknown
 * ids. In this stub an OTP is only printed to standard output and is never sent to the phone.
 */
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import static stub.backend.Store.s;

/**
 * Stand-in for the app's course backend and video service (stubs/): the course backend API.
 * Answers the app's POST / requests ({"tag": ..., params}) from the seed plus in-memory state.
 */
final class AppApi {
    private final Store store;
    private final SecureRandom random = new SecureRandom();

    AppApi(Store store) {
        this.store = store;
    }

    /** A refusal: becomes {"status": false, "message": ...}. */
    static final class Refuse extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Refuse(String message) {
            super(message, null, false, false);
        }
    }

    synchronized JsonObject handle(JsonObject q) {
        JsonObject out = new JsonObject();
        try {
            out.addProperty("status", true);
            dispatch(str(q, "tag"), q, out);
        } catch (Refuse r) {
            out = new JsonObject();
            out.addProperty("status", false);
            out.addProperty("message", r.getMessage());
        }
        return out;
    }

    private void dispatch(String tag, JsonObject q, JsonObject out) {
        switch (tag) {
            case "loginAPI" -> login(q, out);
            case "register" -> register(q, out);
            case "forgotOTP" -> forgotOtp(q, out);
            case "validateForgotOTP" -> validateOtp(q, out);
            case "resetPassword" -> resetPassword(q, out);
            case "deviceVerification" -> deviceVerification(q, out);
            case "banner" -> banner(q, out);
            case "allCourses" -> courses(q, out, store.courses.values(), c -> true, null);
            case "topCourses" -> courses(q, out, store.courses.values(), c -> Store.flag(c, "top"), null);
            case "myCourses" -> courses(q, out, store.courses.values(), null,
                    "You have not purchased any course yet");
            case "courseInfo" -> courseInfo(q, out);
            case "subjectList" -> subjectList(q, out);
            case "purchaseCourse" -> purchase(q, out);
            case "freeCourseVideo" -> freeItems(q, out, "video", store.videos);
            case "freeCoursePdf" -> freeItems(q, out, "pdf", store.pdfs);
            case "myCourseVideo" -> subjectItems(q, out, "video", store.videos, true);
            case "allCourseVideo" -> subjectItems(q, out, "video", store.videos, false);
            case "myCoursePdf" -> subjectItems(q, out, "pdf", store.pdfs, true);
            case "allCoursePdf" -> subjectItems(q, out, "pdf", store.pdfs, false);
            case "liveClass" -> liveClass(q, out);
            case "sendComment" -> sendComment(q, out);
            case "getMyComments" -> myComments(q, out);
            case "eventWatching" -> eventWatching(q, out);
            case "testCourseList" -> testCourseList(q, out);
            case "freeTest" -> freeTest(q, out);
            case "testList" -> testList(q, out);
            case "testQuestions" -> testQuestions(q, out);
            case "submitTest" -> submitTest(q, out);
            case "getTestTopRank" -> topRank(q, out);
            default -> throw new Refuse("Unknown request: " + tag);
        }
    }

    // ---- accounts ----

    private void login(JsonObject q, JsonObject out) {
        String mobile = str(q, "mobile");
        String password = str(q, "password");
        String deviceId = str(q, "deviceId");
        JsonObject u = store.user("mobile", mobile);
        check(u != null && s(u, "password").equals(password), "Invalid mobile number or password");
        store.devices.putIfAbsent(s(u, "userId"), deviceId);
        out.add("user", copy(u, "userId", "name", "email", "mobile"));
    }

    private void register(JsonObject q, JsonObject out) {
        JsonObject u = new JsonObject();
        for (String key : new String[] {"name", "email", "mobile", "password"}) {
            u.addProperty(key, str(q, key));
        }
        check(store.user("mobile", s(u, "mobile")) == null, "Mobile number already registered");
        int next = 1;
        for (JsonObject other : store.users) {
            next = Math.max(next, s(other, "userId").matches("\\d+") ? Integer.parseInt(s(other, "userId")) + 1 : 1);
        }
        u.addProperty("userId", String.valueOf(next));
        store.users.add(u);
        out.addProperty("message", "Registration successful, please log in");
    }

    private void forgotOtp(JsonObject q, JsonObject out) {
        String mobile = str(q, "mobile");
        check(store.user("mobile", mobile) != null, "No account found for this mobile number");
        String otp = String.valueOf(100000 + random.nextInt(900000));
        store.otps.put(mobile, otp);
        store.otpVerified.remove(mobile);
        System.out.println("[stub-backend] OTP for " + mobile + ": " + otp);
        out.addProperty("message", "OTP sent");
    }

    private void validateOtp(JsonObject q, JsonObject out) {
        String mobile = str(q, "mobile");
        check(str(q, "otp").equals(store.otps.get(mobile)), "Invalid OTP");
        store.otpVerified.add(mobile);
        out.addProperty("message", "OTP verified");
    }

    private void resetPassword(JsonObject q, JsonObject out) {
        String mobile = str(q, "mobile");
        String password = str(q, "password");
        JsonObject u = store.user("mobile", mobile);
        check(u != null && store.otpVerified.contains(mobile),
                "Please verify the OTP before resetting the password");
        u.addProperty("password", password);
        store.otps.remove(mobile);
        store.otpVerified.remove(mobile);
        out.addProperty("message", "Password updated");
        out.add("user", copy(u, "userId", "name", "email", "mobile"));
    }

    private void deviceVerification(JsonObject q, JsonObject out) {
        String deviceId = str(q, "deviceId");
        String bound = store.devices.putIfAbsent(s(user(q), "userId"), deviceId);
        check(bound == null || bound.equals(deviceId),
                "Your account is active on another device. Please log in again.");
        out.addProperty("message", "Device verified");
    }

    // ---- courses ----

    private void banner(JsonObject q, JsonObject out) {
        String userId = s(user(q), "userId");
        out.add("banner", rows(store.banners, b -> true,
                b -> owned(copy(b, "bannerId", "bannerPic", "courseId"), userId)));
    }

    /** Course rows of the given courses; wanted == null means "purchased by the user" (refused if none). */
    private void courses(JsonObject q, JsonObject out, Collection<JsonObject> from, Predicate<JsonObject> wanted,
                         String noneMessage) {
        String userId = s(user(q), "userId");
        Predicate<JsonObject> keep = wanted != null ? wanted : c -> store.bought(userId, s(c, "courseId"));
        JsonArray rows = rows(from, keep, c -> owned(copy(c, "courseId", "courseName", "courseImg", "coursePrice",
                "access"), userId));
        check(rows.size() > 0 || noneMessage == null, noneMessage);
        out.add("courses", rows);
    }

    private void courseInfo(JsonObject q, JsonObject out) {
        JsonObject c = course(q);
        JsonArray info = new JsonArray();
        info.add(copy(c, "courseId", "courseName", "courseImg", "coursePrice"));
        out.add("courses", info);
        out.add("plans", rows(Store.objects(c, "plans"), p -> true,
                p -> copy(p, "coursePackageId", "packageDisplayName", "amount")));
    }

    private void subjectList(JsonObject q, JsonObject out) {
        user(q);
        out.add("subjects", rows(Store.objects(course(q), "subjects"), sub -> true,
                sub -> copy(sub, "id", "subjectName")));
    }

    private void purchase(JsonObject q, JsonObject out) {
        String userId = s(user(q), "userId");
        JsonObject c = course(q);
        String packageId = str(q, "coursePackageId");
        String amount = str(q, "amount");
        String paymentId = str(q, "paymentId");
        JsonObject plan = Store.objects(c, "plans").stream()
                .filter(p -> s(p, "coursePackageId").equals(packageId)).findFirst()
                .orElseThrow(() -> new Refuse("Invalid package for this course"));
        try {
            check(new BigDecimal(s(plan, "amount")).compareTo(new BigDecimal(amount)) == 0,
                    "Amount does not match the selected plan");
        } catch (NumberFormatException e) {
            throw new Refuse("Invalid amount: " + amount);
        }
        store.purchases.add(userId + "/" + s(c, "courseId"));
        System.out.println("[stub-backend] purchase: user " + userId + " course " + s(c, "courseId")
                + " package " + packageId + " amount " + amount + " payment " + paymentId);
        out.addProperty("message", "Course purchased");
    }

    // ---- videos, pdfs, live classes, comments ----

    private void freeItems(JsonObject q, JsonObject out, String key, List<JsonObject> items) {
        String userId = s(q, "userId");  // optional here
        out.add(key, rows(items, i -> "0".equals(s(i, "access")), i -> itemRow(i, key, userId)));
    }

    private void subjectItems(JsonObject q, JsonObject out, String key, List<JsonObject> items, boolean mine) {
        String subjectId = str(q, "subjectId");
        String userId = s(user(q), "userId");
        JsonObject sub = store.subjects.get(subjectId);
        check(sub != null, "Subject not found: " + subjectId);
        check(!mine || store.bought(userId, s(sub, "courseId")), "Course not purchased");
        out.add(key, rows(items, i -> s(i, "subjectId").equals(subjectId), i -> itemRow(i, key, userId)));
    }

    private JsonObject itemRow(JsonObject item, String key, String userId) {
        JsonObject r = "video".equals(key)
                ? copy(item, "id", "videoId", "videoTitle", "videoImg", "access")
                : copy(item, "id", "pdfFile", "pdfTitle", "access");
        r.addProperty("isPurchased", store.bought(userId, s(item, "courseId")) ? "1" : "0");
        r.addProperty("courseId", s(item, "courseId"));
        return r;
    }

    private void liveClass(JsonObject q, JsonObject out) {
        String userId = s(user(q), "userId");
        out.add("liveClass", rows(store.liveClasses, l -> true, l -> owned(copy(l, "id", "videoId", "videoTitle",
                "videoImg", "courseId", "access"), userId)));
    }

    private void sendComment(JsonObject q, JsonObject out) {
        JsonObject c = copy(user(q), "userId");
        for (String key : new String[] {"name", "eventId", "message"}) {
            c.addProperty(key, str(q, key));
        }
        store.comments.add(0, c);  // newest first
        out.addProperty("message", "Comment sent");
    }

    private void myComments(JsonObject q, JsonObject out) {
        String userId = s(user(q), "userId");
        String eventId = str(q, "eventId");
        out.add("comments", rows(store.comments, c -> s(c, "userId").equals(userId) && s(c, "eventId").equals(eventId),
                c -> copy(c, "message", "name")));
    }

    private void eventWatching(JsonObject q, JsonObject out) {
        JsonObject e = copy(user(q), "userId");
        for (String key : new String[] {"name", "eventId", "type"}) {
            e.addProperty(key, str(q, key));
        }
        String type = s(e, "type");
        check(type.equals("enter") || type.equals("exit"), "Invalid type: " + type + " (expected enter or exit)");
        e.addProperty("time", Instant.now().toString());
        store.watching.add(e);
        System.out.println("[stub-backend] watching: " + s(e, "name") + " (user " + s(e, "userId") + ") " + type
                + " event " + s(e, "eventId") + " at " + s(e, "time"));
        out.addProperty("message", type.equals("enter") ? "Joined the class" : "Left the class");
    }

    // ---- test series ----

    private void testCourseList(JsonObject q, JsonObject out) {
        String fetchType = str(q, "fetchType");
        if (fetchType.equals("allTest")) {
            courses(q, out, store.testCourses.values(), c -> true, "No test series found");
        } else if (fetchType.equals("myTest")) {
            String userId = s(user(q), "userId");
            courses(q, out, store.testCourses.values(),
                    c -> "0".equals(s(c, "access")) || store.bought(userId, s(c, "courseId")), "No test series found");
        } else {
            throw new Refuse("Invalid fetchType: " + fetchType);
        }
    }

    private void freeTest(JsonObject q, JsonObject out) {
        user(q);
        out.add("test", rows(store.tests.values(), t -> Store.flag(t, "free"), AppApi::testRow));
    }

    private void testList(JsonObject q, JsonObject out) {
        String userId = s(user(q), "userId");
        String courseId = str(q, "courseId");
        JsonObject c = store.testCourses.get(courseId);
        if (c == null) {
            throw new Refuse("Test series not found: " + courseId);
        }
        check("0".equals(s(c, "access")) || store.bought(userId, courseId), "Test series not purchased");
        out.add("test", rows(store.tests.values(), t -> s(t, "courseId").equals(courseId), AppApi::testRow));
    }

    private void testQuestions(JsonObject q, JsonObject out) {
        user(q);
        out.add("questions", test(q).getAsJsonArray("questions").deepCopy());
    }

    private void submitTest(JsonObject q, JsonObject out) {
        JsonObject r = copy(user(q), "userId", "name");
        String testId = s(test(q), "testId");
        r.addProperty("testId", testId);
        for (String key : new String[] {"marks", "totalQuestions", "attempt"}) {
            r.addProperty(key, num(q, key));
        }
        check(r.get("totalQuestions").getAsDouble() > 0, "totalQuestions must be greater than 0");
        store.results.add(r);
        double marks = r.get("marks").getAsDouble();
        List<JsonObject> all = results(testId);
        long better = all.stream().filter(o -> o.get("marks").getAsDouble() > marks).count();
        out.addProperty("rank", String.valueOf(better + 1));
        out.addProperty("totalParticipants", String.valueOf(all.size()));
    }

    private void topRank(JsonObject q, JsonObject out) {
        List<JsonObject> all = results(s(test(q), "testId"));
        all.sort(Comparator.comparingDouble((JsonObject r) -> -r.get("marks").getAsDouble()));
        out.add("testTopRank", rows(all.subList(0, Math.min(10, all.size())), r -> true, r -> {
            JsonObject row = copy(r, "name");
            row.addProperty("percentage", BigDecimal.valueOf(r.get("marks").getAsDouble() * 100)
                    .divide(BigDecimal.valueOf(r.get("totalQuestions").getAsDouble()), 2, RoundingMode.HALF_UP)
                    .stripTrailingZeros().toPlainString());
            return row;
        }));
    }

    private List<JsonObject> results(String testId) {
        List<JsonObject> all = new ArrayList<>();
        store.results.stream().filter(r -> s(r, "testId").equals(testId)).forEach(all::add);
        return all;
    }

    private static JsonObject testRow(JsonObject t) {
        JsonObject r = copy(t, "testId", "testName");
        r.addProperty("totalQuestions", String.valueOf(Store.objects(t, "questions").size()));
        return r;
    }

    // ---- helpers ----

    private static JsonArray rows(Collection<JsonObject> from, Predicate<JsonObject> keep,
                                  Function<JsonObject, JsonObject> row) {
        JsonArray a = new JsonArray();
        from.stream().filter(keep).map(row).forEach(a::add);
        return a;
    }

    /** Adds isPurchased ("1"/"0") for the row's courseId and the requesting user. */
    private JsonObject owned(JsonObject row, String userId) {
        row.addProperty("isPurchased", store.bought(userId, s(row, "courseId")) ? "1" : "0");
        return row;
    }

    private static JsonObject copy(JsonObject from, String... keys) {
        JsonObject r = new JsonObject();
        for (String k : keys) {
            r.addProperty(k, s(from, k));
        }
        return r;
    }

    private static void check(boolean ok, String message) {
        if (!ok) {
            throw new Refuse(message);
        }
    }

    /** Required, non-empty parameter as a string. */
    private static String str(JsonObject q, String name) {
        JsonElement e = q.get(name);
        String v = e == null || !e.isJsonPrimitive() ? "" : e.getAsString().trim();
        check(!v.isEmpty(), "Missing parameter: " + name);
        return v;
    }

    private static double num(JsonObject q, String name) {
        String v = str(q, name);
        try {
            return Double.parseDouble(v);
        } catch (NumberFormatException e) {
            throw new Refuse("Invalid number for " + name + ": " + v);
        }
    }

    private JsonObject user(JsonObject q) {
        String userId = str(q, "userId");
        JsonObject u = store.user("userId", userId);
        check(u != null, "User not found: " + userId);
        return u;
    }

    private JsonObject course(JsonObject q) {
        String courseId = str(q, "courseId");
        JsonObject c = store.courses.getOrDefault(courseId, store.testCourses.get(courseId));
        check(c != null, "Course not found: " + courseId);
        return c;
    }

    private JsonObject test(JsonObject q) {
        String testId = str(q, "testId");
        JsonObject t = store.tests.get(testId);
        check(t != null, "Test not found: " + testId);
        return t;
    }
}
