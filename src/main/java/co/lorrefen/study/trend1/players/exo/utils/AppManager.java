/*
 * Reads and writes the signed-in user's login flag, id and profile fields under fixed keys in one
 * private SharedPreferences file.
 */
package co.lorrefen.study.trend1.players.exo.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user's session, kept in SharedPreferences. Every instance reads the same store.
 */
public class AppManager {

    private static final String PREFERENCES_NAME = "user_session";
    private static final String LOGIN_STATUS = "loginStatus";
    private static final String USER_ID = "userId";
    private static final String PROFILE_NAME = "profileName";
    private static final String PROFILE_EMAIL = "profileEmail";
    private static final String PROFILE_MOBILE = "profileMobile";

    private final SharedPreferences preferences;

    public AppManager(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static AppManager getInstance(Context context) {
        // Returns a new wrapper on each call; because all of them use the same file, every
        // instance stays in step.
        return new AppManager(context);
    }

    public boolean getLoginStatus() {
        // False until a login is saved.
        return preferences.getBoolean(LOGIN_STATUS, false);
    }

    public void setLoginStatus(boolean loginStatus) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after a set sees the new value.
        preferences.edit().putBoolean(LOGIN_STATUS, loginStatus).apply();
    }

    public String getUserId() {
        // An empty string when no user is saved; callers send it to the server as it is.
        return preferences.getString(USER_ID, "");
    }

    public void setUserId(String userId) {
        preferences.edit().putString(USER_ID, userId).apply();
    }

    public String getProfileName() {
        return preferences.getString(PROFILE_NAME, "");
    }

    public void setProfileName(String name) {
        preferences.edit().putString(PROFILE_NAME, name).apply();
    }

    public void setProfileEmail(String email) {
        preferences.edit().putString(PROFILE_EMAIL, email).apply();
    }

    public void setProfileMobile(String mobile) {
        preferences.edit().putString(PROFILE_MOBILE, mobile).apply();
    }
}
