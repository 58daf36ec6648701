/*
 * Writes debug-level messages to Logcat under the tag "LogUtils".
 */
package co.lorrefen.study.trend1.adapter;

import android.util.Log;

public class LogUtils {

    public static void log(String message) {
        Log.d("LogUtils", message);
    }
}
