package co.lorrefen.study.trend1;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import co.lorrefen.study.trend1.players.exo.utils.AppManager;

import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import stub.backend.CourseServer;

/**
 * Starts the stub backend (stubs/) in-process on a free port and points the app's settings at it;
 * runs the main looper while the app's requests are answered.
 */
public class StubBackend {

    private static HttpServer server;

    public static void start() throws Exception {
        // An app build's merged manifest starts Picasso's provider; under Robolectric it is set up here.
        Robolectric.setupContentProvider(PicassoProvider.class);
        server = CourseServer.start(0);
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty("server_url", url);
        System.setProperty("video_service_url", url + "youtubei/v1/player");
    }

    public static void stop() {
        server.stop(0);
    }

    /** Signs in as a seeded user the way LoginActivity stores the session. */
    public static void logIn(Context context, String userId, String name) {
        AppManager appManager = AppManager.getInstance(context);
        appManager.setLoginStatus(true);
        appManager.setUserId(userId);
        appManager.setProfileName(name);
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
