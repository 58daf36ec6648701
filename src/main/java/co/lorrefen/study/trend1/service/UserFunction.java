/*
 * Turns each server call into a JSON request object through one private builder. The builder takes
 * the tag and then alternating key and value arguments. The public methods only fix the tag and
 * the parameter names, and RunApi sends the result.
 */
package co.lorrefen.study.trend1.service;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds each server request as {"tag": "<method name>", ...its parameters under their own names}.
 * RunApi posts the request; the server answers {"status": true, ...} or {"status": false, "message": ...}.
 */
public class UserFunction {

    /**
     * namesAndValues must alternate names and values. An odd count throws
     * ArrayIndexOutOfBoundsException and a non-String name throws ClassCastException, since only
     * JSONException is caught.
     */
    private JSONObject request(String tag, Object... namesAndValues) {
        JSONObject request = new JSONObject();
        try {
            request.put("tag", tag);
            for (int i = 0; i < namesAndValues.length; i += 2) {
                // org.json removes a key whose value is null, so a null parameter is left out of
                // the request instead of being sent as null.
                request.put((String) namesAndValues[i], namesAndValues[i + 1]);
            }
        } catch (JSONException e) {
            // A JSONException, for example from a non-finite number, is only printed, and the
            // object built so far is returned.
            e.printStackTrace();
        }
        return request;
    }

    public JSONObject loginAPI(String mobile, String password, String deviceId) {
        // For example, loginAPI("m", "p", "d") gives {"tag": "loginAPI", "mobile": "m",
        // "password": "p", "deviceId": "d"}.
        return request("loginAPI", "mobile", mobile, "password", password, "deviceId", deviceId);
    }

    public JSONObject register(String name, String email, String mobile, String password) {
        return request("register", "name", name, "email", email, "mobile", mobile, "password", password);
    }

    public JSONObject forgotOTP(String mobile) {
        return request("forgotOTP", "mobile", mobile);
    }

    public JSONObject validateForgotOTP(String mobile, String otp) {
        return request("validateForgotOTP", "mobile", mobile, "otp", otp);
    }

    public JSONObject resetPassword(String mobile, String password) {
        return request("resetPassword", "mobile", mobile, "password", password);
    }

    public JSONObject deviceVerification(String deviceId, String userId) {
        return request("deviceVerification", "deviceId", deviceId, "userId", userId);
    }

    public JSONObject banner(String userId) {
        return request("banner", "userId", userId);
    }

    public JSONObject allCourses(String userId) {
        return request("allCourses", "userId", userId);
    }

    public JSONObject topCourses(String userId) {
        return request("topCourses", "userId", userId);
    }

    public JSONObject myCourses(String userId) {
        return request("myCourses", "userId", userId);
    }

    public JSONObject courseInfo(String courseId) {
        return request("courseInfo", "courseId", courseId);
    }

    public JSONObject subjectList(String userId, String courseId) {
        // userId comes before courseId here, while the four subject methods below take subjectId
        // before userId.
        return request("subjectList", "userId", userId, "courseId", courseId);
    }

    public JSONObject purchaseCourse(String userId, String courseId, String coursePackageId, String amount, String paymentId) {
        // amount and paymentId are sent as strings, just as given.
        return request("purchaseCourse", "userId", userId, "courseId", courseId, "coursePackageId", coursePackageId, "amount", amount, "paymentId", paymentId);
    }

    public JSONObject freeCourseVideo() {
        // Only the tag is sent, with no user or course id.
        return request("freeCourseVideo");
    }

    public JSONObject freeCoursePdf() {
        return request("freeCoursePdf");
    }

    public JSONObject myCourseVideo(String subjectId, String userId) {
        // subjectId comes first and userId second in each of the four subject methods.
        return request("myCourseVideo", "subjectId", subjectId, "userId", userId);
    }

    public JSONObject allCourseVideo(String subjectId, String userId) {
        return request("allCourseVideo", "subjectId", subjectId, "userId", userId);
    }

    public JSONObject myCoursePdf(String subjectId, String userId) {
        return request("myCoursePdf", "subjectId", subjectId, "userId", userId);
    }

    public JSONObject allCoursePdf(String subjectId, String userId) {
        return request("allCoursePdf", "subjectId", subjectId, "userId", userId);
    }

    public JSONObject liveClass(String userId) {
        return request("liveClass", "userId", userId);
    }

    public JSONObject getMyComments(String userId, String eventId) {
        return request("getMyComments", "userId", userId, "eventId", eventId);
    }

    public JSONObject sendComment(String userId, String name, String eventId, String message) {
        return request("sendComment", "userId", userId, "name", name, "eventId", eventId, "message", message);
    }

    public JSONObject eventWatching(String userId, String name, String eventId, String type) {
        return request("eventWatching", "userId", userId, "name", name, "eventId", eventId, "type", type);
    }

    public JSONObject testCourseList(String userId, String fetchType) {
        return request("testCourseList", "userId", userId, "fetchType", fetchType);
    }

    public JSONObject freeTest(String userId) {
        return request("freeTest", "userId", userId);
    }

    public JSONObject testList(String userId, String courseId) {
        return request("testList", "userId", userId, "courseId", courseId);
    }

    public JSONObject testQuestions(String userId, String testId) {
        return request("testQuestions", "userId", userId, "testId", testId);
    }

    public JSONObject submitTest(String userId, String testId, int marks, int totalQuestions, int attempt) {
        // marks, totalQuestions and attempt are ints, so they are sent as JSON numbers, not
        // strings.
        return request("submitTest", "userId", userId, "testId", testId, "marks", marks, "totalQuestions", totalQuestions, "attempt", attempt);
    }

    public JSONObject getTestTopRank(String testId) {
        // Sends only the test id, with no userId.
        return request("getTestTopRank", "testId", testId);
    }
}
