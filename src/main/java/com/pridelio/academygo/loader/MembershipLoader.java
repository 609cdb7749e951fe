package com.pridelio.academygo.loader;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.github.kevinsawicki.http.HttpRequest;
import com.pridelio.academygo.model.LocalUser;

import java.net.HttpURLConnection;

import org.json.JSONObject;

/**
 * Checks the signed-in user's membership and stores the subscription flags the server answers.
 * The result is 1 for a member, -1 when there is no user or the server no longer accepts its
 * token (the caller signs out), and 0 otherwise.
 */
public class MembershipLoader extends AsyncTaskLoader<Object> {

    public MembershipLoader(Context context) {
        super(context);
    }

    @Override
    public Integer loadInBackground() {
        LocalUser user = LocalUser.getUser();
        if (user == null) {
            return -1;
        }
        try {
            HttpRequest request = HttpRequest.get("https://app.example/api/v1/membership")
                    .authorization("Bearer " + user.getToken());
            int code = request.code();
            String result = request.body();
            if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                return -1;
            }
            if (code != HttpURLConnection.HTTP_OK || result == null) {
                return 0;
            }
            JSONObject membership = new JSONObject(result.trim());
            // LocalUser keeps the whole user object, so the stored fields are written back with
            // the new flags.
            JSONObject json = new JSONObject();
            json.put("token", user.getToken());
            json.put("email", user.getEmail());
            json.put("username", user.getUsername());
            json.put("display_name", user.getDisplayName());
            json.put("lesson_subscribed", membership.optBoolean("lesson_subscribed"));
            json.put("library_subscribed", membership.optBoolean("library_subscribed"));
            json.put("npq_subscribed", membership.optBoolean("npq_subscribed"));
            LocalUser.saveUser(json);
            return membership.optBoolean("member") ? 1 : 0;
        } catch (Exception e) {
            return 0;
        }
    }
}
