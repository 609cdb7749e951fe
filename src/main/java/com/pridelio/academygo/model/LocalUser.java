package com.pridelio.academygo.model;

import android.content.Context;
import android.preference.PreferenceManager;

import com.pridelio.academygo.AcademyApp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user, kept outside Realm: the server's user JSON (token, email, username,
 * display_name and the three *_subscribed flags) in the default SharedPreferences. Signing out
 * deletes Realm and then removes it.
 */
public class LocalUser {

    private static final String KEY = "com.pridelio.academygo.model.LocalUser";

    private final JSONObject mJson;

    private LocalUser(JSONObject json) {
        mJson = json;
    }

    /**
     * Null when no user is stored.
     */
    public static LocalUser getUser() {
        return getUser(AcademyApp.getContext());
    }

    public static LocalUser getUser(Context context) {
        String stored = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY, null);
        if (stored == null) return null;
        try {
            return new LocalUser(new JSONObject(stored));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Stores the user the server answered with, replacing any stored one.
     */
    public static LocalUser saveUser(JSONObject json) {
        PreferenceManager.getDefaultSharedPreferences(AcademyApp.getContext()).edit()
                .putString(KEY, json.toString()).apply();
        return new LocalUser(json);
    }

    public static void removeUser() {
        PreferenceManager.getDefaultSharedPreferences(AcademyApp.getContext()).edit().remove(KEY).apply();
    }

    public String getToken() {
        return mJson.optString("token");
    }

    public String getEmail() {
        return mJson.optString("email");
    }

    public String getUsername() {
        return mJson.optString("username");
    }

    public String getDisplayName() {
        return mJson.optString("display_name");
    }

    public boolean isLessonSubscribed() {
        return mJson.optBoolean("lesson_subscribed");
    }

    public boolean isLibrarySubscribed() {
        return mJson.optBoolean("library_subscribed");
    }

    public boolean isNpqSubscribed() {
        return mJson.optBoolean("npq_subscribed");
    }
}
