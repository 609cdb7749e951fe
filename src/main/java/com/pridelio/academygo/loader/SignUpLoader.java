/*
 * Posts e-mail, first name and password as a form with no authorization and parses the reply as
 * JSON whatever the status. It then either stores the reply as the signed-in user or reports why
 * it did not. The three result kinds (empty String, message, null) let the caller tell success
 * apart from a refusal it can show.
 */
package com.pridelio.academygo.loader;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.github.kevinsawicki.http.HttpRequest;
import com.pridelio.academygo.model.LocalUser;

import java.net.HttpURLConnection;

import org.json.JSONObject;

/**
 * Creates an account and stores the signed-in user the server answers. The result is "" on
 * success, the server's message when it refuses the sign-up, and null on any other failure.
 */
public class SignUpLoader extends AsyncTaskLoader<Object> {

    private String mEmail;
    private String mFirstName;
    private String mPassword;

    public SignUpLoader(Context context, String email, String firstName, String password) {
        super(context);
        mEmail = email;
        mFirstName = firstName;
        mPassword = password;
    }

    @Override
    public Object loadInBackground() {
        try {
            HttpRequest request = HttpRequest.post("https://app.example/api/v1/sign_up")
                    .form("email", mEmail)
                    .form("first_name", mFirstName)
                    .form("password", mPassword);
            int code = request.code();
            String result = request.body();
            // The body is read even for error statuses, because a refusal carries its message
            // there.
            if (result == null) {
                return null;
            }
            JSONObject json = new JSONObject(result.trim());
            if (code != HttpURLConnection.HTTP_OK) {
                // optString gives "" for a missing message, which maps to null so the caller
                // treats it as a generic failure.
                String message = json.optString("message");
                return message.isEmpty() ? null : message;
            }
            // A 200 reply without a token is not stored, because the other requests send this
            // token as their bearer authorization.
            if (json.optString("token").isEmpty()) {
                return null;
            }
            // Replaces any stored user; the empty-string result only signals success.
            LocalUser.saveUser(json);
            return "";
        } catch (Exception e) {
            return null;
        }
    }
}
