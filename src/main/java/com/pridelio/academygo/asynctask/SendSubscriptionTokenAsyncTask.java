/*
 * Sends a store subscription token to the server for the local user. The token goes in as form
 * fields, without an authorization header. The response body and any exception are dropped.
 * Afterwards the task looks up the Product with the given id in Realm and closes the instance.
 */
package com.pridelio.academygo.asynctask;

import android.os.AsyncTask;

import com.github.kevinsawicki.http.HttpRequest;
import com.pridelio.academygo.model.LocalUser;
import com.pridelio.academygo.model.Product;

import io.realm.Realm;

import java.util.HashMap;
import java.util.Map;

public class SendSubscriptionTokenAsyncTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = "API";
    private String mProductId, mSubscriptionToken;

    public SendSubscriptionTokenAsyncTask(String productId, String subscriptionToken) {
        this.mProductId = productId;
        this.mSubscriptionToken = subscriptionToken;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Map<String, String> postData = new HashMap<>();
        // The user's token travels in the form body as wp_token, where the other tasks use a
        // Bearer header.
        postData.put("wp_token", LocalUser.getUser().getToken());
        postData.put("subscription_token", mSubscriptionToken);

        try {
            String data = HttpRequest.post("https://learning.example/api/app/v1/android_subscription").form(postData).body();
            if (data == null) {
                throw new Exception();
            }
            data = data.trim();
        } catch (Exception ignored) {
        }
        // This lookup runs whether or not the request succeeded, because the catch block only
        // swallows the error.
        Realm realm = Realm.getDefaultInstance();
        Product product = realm.where(Product.class).equalTo("id", mProductId).findFirst();
        realm.close();

        return null;
    }
}
