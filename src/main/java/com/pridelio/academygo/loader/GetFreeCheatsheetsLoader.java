/*
 * Posts the first name, last name and e-mail as a form with the stored user's bearer token, then
 * reads the reply's "joined" flag. It runs on the loader's background thread, and every failure
 * path, including having no stored user, ends in 0.
 */
package com.pridelio.academygo.loader;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.github.kevinsawicki.http.HttpRequest;
import com.pridelio.academygo.model.LocalUser;

import java.net.HttpURLConnection;

import org.json.JSONObject;

/**
 * Signs the user up for the free cheat sheets. The result is -1 when the server joined them and
 * 0 on any failure; it is never null.
 */
public class GetFreeCheatsheetsLoader extends AsyncTaskLoader<Object> {

    private String mFirstName;
    private String mLastName;
    private String mEmail;

    public GetFreeCheatsheetsLoader(Context context, String firstName, String lastName, String email) {
        super(context);
        mFirstName = firstName;
        mLastName = lastName;
        mEmail = email;
    }

    @Override
    public Integer loadInBackground() {
        try {
            // With no stored user, getUser() is null; the exception this causes is caught and
            // gives 0.
            HttpRequest request = HttpRequest.post("https://app.example/api/v1/free_cheatsheets")
                    .authorization("Bearer " + LocalUser.getUser().getToken())
                    .form("first_name", mFirstName)
                    .form("last_name", mLastName)
                    .form("email", mEmail);
            int code = request.code();
            String result = request.body();
            // A non-200 status or a null body fails before any parsing.
            if (code != HttpURLConnection.HTTP_OK || result == null) {
                return 0;
            }
            // Example: {"joined":true} gives -1. A missing or false "joined" gives 0, because
            // optBoolean does not throw.
            return new JSONObject(result.trim()).optBoolean("joined") ? -1 : 0;
        } catch (Exception e) {
            return 0;
        }
    }
}
