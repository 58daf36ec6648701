package co.lorrefen.study.trend1.sqlite.model;

import android.content.Context;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * The answer to a RunApi request: onSuccess for {"status": true}, onErrorMessage for a refusal, no
 * connection or a failed call; notify after either.
 */
public abstract class ApiCallback {

    public abstract void onSuccess(JSONObject jsonObject);

    public void onErrorMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public void notify(Context context, String message) {
    }
}
