/*
 * Sends JSON requests by HTTP POST and turns each reply into one callback on the main thread. post
 * checks connectivity, may show a progress dialog, and runs send on a new thread. It then posts
 * the parsed reply to answer, which dismisses the dialog and picks the callback. The video
 * extractor also calls send on its own.
 */
package co.lorrefen.study.trend1.players.exo.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.application.StudyApplication;
import co.lorrefen.study.trend1.sqlite.model.ApiCallback;
import co.lorrefen.study.trend1.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Posts a UserFunction request to the server address (the server_url setting) on a background
 * thread and answers on the main thread: {"status": true} goes to onSuccess, anything else to
 * onErrorMessage; notify follows either.
 */
public class RunApi {

    private final Context context;

    public RunApi(Context context) {
        this.context = context;
    }

    public void post(JSONObject request, ApiCallback callback) {
        // Shows the progress dialog by default.
        post(request, true, callback);
    }

    public void post(final JSONObject request, boolean showProgress, final ApiCallback callback) {
        if (!Util.isInternetConnected(context)) {
            // Answered at once on the calling thread, before post returns, with no dialog to
            // dismiss.
            answer(null, "No internet connection, please try again.", null, callback);
            return;
        }
        // The dialog is shown only for an Activity context; with any other context the call runs
        // without one.
        final ProgressDialog progressDialog = (showProgress && context instanceof Activity)
                ? ProgressDialog.show(context, null, "Please wait...", true) : null;
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject reply = null;
                String message;
                try {
                    reply = new JSONObject(send(StudyApplication.setting(R.string.server_url), request.toString()));
                    // A reply without a message gives an empty string, and that string reaches the
                    // callback on success too.
                    message = reply.optString("message", "");
                } catch (Exception e) {
                    // Any failure lands here with this fixed message and a null reply. That
                    // includes a reply that is not JSON and an HTTP error status, which makes
                    // getInputStream throw.
                    message = "Unable to reach the server, please try again.";
                }
                final JSONObject response = reply;
                final String responseMessage = message;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        answer(response, responseMessage, progressDialog, callback);
                    }
                });
            }
        }).start();
    }

    /**
     * POSTs a JSON body to the address and returns the reply's text; the video service's requests
     * go through here too.
     */
    public static String send(String address, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setRequestMethod("POST");
        // Waits up to 15 s to connect and up to 30 s for each read.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private void answer(JSONObject response, String message, ProgressDialog progressDialog, ApiCallback callback) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // For example, {"status": false, "message": "Wrong OTP"} goes to onErrorMessage with
        // "Wrong OTP". A reply with no status counts as false.
        if (response != null && response.optBoolean("status", false)) {
            callback.onSuccess(response);
        } else {
            callback.onErrorMessage(context, message);
        }
        callback.notify(context, message);
    }
}
