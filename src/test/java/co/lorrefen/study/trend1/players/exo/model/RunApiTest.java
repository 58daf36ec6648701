/*
 * Checks how RunApi routes backend replies to an ApiCallback. A reply with status true reaches
 * onSuccess, a refusal reaches onErrorMessage with the backend's message, and an unreachable
 * server reaches onErrorMessage with a fixed text. Each outcome is followed by notify. Every
 * callback appends to one shared list, so the assertions check both which methods ran and their
 * order.
 */
package co.lorrefen.study.trend1.players.exo.model;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import co.lorrefen.study.trend1.StubBackend;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.sqlite.model.ApiCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RunApiTest {

    /**
     * Shared by every recorder in a test, so the order of calls across requests is kept.
     */
    private final List<String> calls = new ArrayList<>();

    private ApiCallback recorder() {
        return new ApiCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    calls.add("success " + jsonObject.getJSONObject("user").getString("name"));
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onErrorMessage(Context context, String message) {
                calls.add("error " + message);
            }

            @Override
            public void notify(Context context, String message) {
                calls.add("notify");
            }
        };
    }

    @Test
    public void statusTrueReachesOnSuccessAndStatusFalseOnErrorMessageThenNotify() throws Exception {
        StubBackend.start();
        try {
            RunApi runApi = new RunApi(RuntimeEnvironment.getApplication());
            runApi.post(new UserFunction().loginAPI("9876543210", "asha1234", "device-a"), false, recorder());
            // Each request produces two calls, so the counts 2 and 4 mark the end of the first and
            // second replies.
            StubBackend.waitFor(() -> calls.size() == 2);
            runApi.post(new UserFunction().loginAPI("9876543210", "wrong", "device-a"), false, recorder());
            StubBackend.waitFor(() -> calls.size() == 4);
            assertEquals(List.of("success Asha Verma", "notify", "error Invalid mobile number or password", "notify"), calls);
        } finally {
            StubBackend.stop();
        }
    }

    @Test
    public void noServerReachesOnErrorMessageThenNotify() throws Exception {
        // Starting sets the server URL properties, and stopping at once leaves them pointing at a
        // port nobody listens on.
        StubBackend.start();
        StubBackend.stop();
        new RunApi(RuntimeEnvironment.getApplication()).post(new UserFunction().banner("1"), false, recorder());
        StubBackend.waitFor(() -> calls.size() == 2);
        assertEquals(List.of("error Unable to reach the server, please try again.", "notify"), calls);
    }
}
