package co.lorrefen.study.trend1.application;

import android.app.Application;

/**
 * Keeps the application so that code without a Context of its own (the stream extractor) can read
 * the app's settings.
 */
public class StudyApplication extends Application {

    private static Application application;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
    }

    /**
     * A setting is a string resource; a system property of the same name (set by the start command
     * or a test) takes its place.
     */
    public static String setting(int resId) {
        return System.getProperty(application.getResources().getResourceEntryName(resId), application.getString(resId));
    }
}
