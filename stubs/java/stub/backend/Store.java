package stub.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the app's course backend and video service (stubs/): the in-memory data store.
 * Holds the catalogue read from stubs/seed.json plus everything recorded while the stub runs
 * (users, device bindings, OTPs, purchases, comments, watching events, test results).
 */
final class Store {
    final Instant startedAt = Instant.now();

    final List<JsonObject> users = new ArrayList<>();
    final Set<String> purchases = new HashSet<>();          // "userId/courseId"
    final Map<String, String> devices = new HashMap<>();    // userId -> bound deviceId
    final Map<String, String> otps = new HashMap<>();       // mobile -> pending OTP
    final Set<String> otpVerified = new HashSet<>();        // mobiles allowed to reset password
    final List<JsonObject> comments = new ArrayList<>();
    final List<JsonObject> watching = new ArrayList<>();
    final List<JsonObject> results = new ArrayList<>();

    final Map<String, JsonObject> courses = new LinkedHashMap<>();      // normal courses
    final Map<String, JsonObject> testCourses = new LinkedHashMap<>();  // test-series courses
    final Map<String, JsonObject> subjects = new LinkedHashMap<>();     // subject id -> subject (+courseId)
    final Map<String, JsonObject> tests = new LinkedHashMap<>();
    final List<JsonObject> videos = new ArrayList<>();      // each with courseId, subjectId added
    final List<JsonObject> pdfs = new ArrayList<>();
    final List<JsonObject> liveClasses = new ArrayList<>();
    final List<JsonObject> banners = new ArrayList<>();
    final Map<String, JsonObject> streams = new LinkedHashMap<>();

    /** Reads the seed file named by -Dstub.seed, else stubs/seed.json under the working directory. */
    static Store load() throws IOException {
        String prop = System.getProperty("stub.seed");
        Path path = Paths.get(prop != null && !prop.isEmpty() ? prop : "stubs/seed.json");
        if (!Files.isRegularFile(path)) {
            throw new IOException("Seed file not found: " + path.toAbsolutePath()
                    + " (set -Dstub.seed=/path/to/seed.json)");
        }
        String text = new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
        return new Store(JsonParser.parseString(text).getAsJsonObject());
    }

    private Store(JsonObject seed) {
        for (JsonObject u : objects(seed, "users")) {
            users.add(u);
        }
        for (JsonObject p : objects(seed, "purchases")) {
            purchases.add(s(p, "userId") + "/" + s(p, "courseId"));
        }
        for (JsonObject c : objects(seed, "courses")) {
            courses.put(s(c, "courseId"), c);
            for (JsonObject sub : objects(c, "subjects")) {
                sub.addProperty("courseId", s(c, "courseId"));
                subjects.put(s(sub, "id"), sub);
                for (JsonObject v : objects(sub, "videos")) {
                    tag(v, c, sub);
                    videos.add(v);
                }
                for (JsonObject p : objects(sub, "pdfs")) {
                    tag(p, c, sub);
                    pdfs.add(p);
                }
            }
        }
        for (JsonObject c : objects(seed, "testCourses")) {
            testCourses.put(s(c, "courseId"), c);
        }
        for (JsonObject t : objects(seed, "tests")) {
            tests.put(s(t, "testId"), t);
        }
        results.addAll(objects(seed, "results"));
        liveClasses.addAll(objects(seed, "liveClasses"));
        banners.addAll(objects(seed, "banners"));
        if (seed.has("streams")) {
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("streams").entrySet()) {
                streams.put(e.getKey(), e.getValue().getAsJsonObject());
            }
        }
    }

    private static void tag(JsonObject item, JsonObject course, JsonObject subject) {
        item.addProperty("courseId", s(course, "courseId"));
        item.addProperty("subjectId", s(subject, "id"));
    }

    static List<JsonObject> objects(JsonObject parent, String key) {
        List<JsonObject> out = new ArrayList<>();
        if (parent.has(key) && parent.get(key).isJsonArray()) {
            for (JsonElement e : parent.getAsJsonArray(key)) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    /** String value of a key, "" when absent or null. */
    static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    static boolean flag(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() && e.getAsBoolean();
    }

    /** The user whose field key equals value, or null. */
    JsonObject user(String key, String value) {
        return users.stream().filter(u -> s(u, key).equals(value)).findFirst().orElse(null);
    }

    boolean bought(String userId, String courseId) {
        return userId != null && purchases.contains(userId + "/" + courseId);
    }

    /** Title shown by the video service: from the lessons or live classes using that videoId. */
    String titleOf(String videoId) {
        List<JsonObject> all = new ArrayList<>(videos);
        all.addAll(liveClasses);
        return all.stream().filter(v -> s(v, "videoId").equals(videoId)).map(v -> s(v, "videoTitle"))
                .findFirst().orElse(videoId);
    }
}
