package com.pridelio.academygo.loader;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.github.kevinsawicki.http.HttpRequest;
import com.pridelio.academygo.model.LocalUser;

import java.net.HttpURLConnection;

import org.json.JSONObject;

/**
 * Signs in with e-mail and password, or with a Facebook (provider 0) or Google (provider 1) token.
 * On success the user the server answers is stored and returned as the LocalUser. On failure the
 * result is an Integer: 1 for a wrong e-mail or password, 0 for anything else.
 */
public class SignInLoader extends AsyncTaskLoader<Object> {

    private String mEmail;
    private String mPassword;
    private String mToken;
    private int mProvider;

    public SignInLoader(Context context, String email, String password) {
        super(context);
        mEmail = email != null ? email : "";
        mPassword = password != null ? password : "";
    }

    public SignInLoader(Context context, String token, int provider) {
        super(context);
        mToken = token;
        mProvider = provider;
    }

    @Override
    public Object loadInBackground() {
        try {
            HttpRequest request;
            if (mToken == null) {
                request = HttpRequest.post("https://app.example/api/v1/sign_in")
                        .form("email", mEmail)
                        .form("password", mPassword);
            } else {
                request = HttpRequest.post("https://app.example/api/v1/social_sign_in")
                        .form("token", mToken)
                        .form("provider", String.valueOf(mProvider));
            }
            int code = request.code();
            String result = request.body();
            if (result == null) {
                return 0;
            }
            JSONObject json = new JSONObject(result.trim());
            if (code != HttpURLConnection.HTTP_OK) {
                // Only the password sign-in can be told apart as a wrong e-mail or password.
                return "incorrect_password".equals(json.optString("code")) ? 1 : 0;
            }
            if (json.optString("token").isEmpty()) {
                return 0;
            }
            return LocalUser.saveUser(json);
        } catch (Exception e) {
            return 0;
        }
    }
}
