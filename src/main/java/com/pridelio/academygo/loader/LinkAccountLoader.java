/*
 * Sends one of three authorized requests, chosen by mAction, which the constructor fixes: the
 * context-only constructor leaves it 0 (read), the token one sets 1 (link) and the network-only
 * one sets 2 (unlink). All three share the same status check and JSON parse. Link and unlink then
 * read "success", while read collects the "linked" array into a list of strings. Because the
 * result type depends on the action, callers must check it with instanceof.
 */
package com.pridelio.academygo.loader;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.github.kevinsawicki.http.HttpRequest;
import com.pridelio.academygo.model.LocalUser;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads, links or unlinks the social accounts of the signed-in user. networkId 0 is Facebook and
 * 1 is Google. Reading gives the List of linked providers ("fb", "google"); linking and unlinking
 * give 1. Any failure gives 0.
 */
public class LinkAccountLoader extends AsyncTaskLoader<Object> {

    /** 0 reads the linked providers, 1 links, 2 unlinks. */
    private int mAction;
    /**
     * Used only when linking; a null token is sent as an empty form value.
     */
    private String mNetworkToken;
    /**
     * Sent as its decimal text, so 1 becomes "1".
     */
    private int mNetworkId;

    public LinkAccountLoader(Context context) {
        super(context);
    }

    /**
     * Unlinking needs no provider token, only the network.
     */
    public LinkAccountLoader(Context context, int networkId) {
        super(context);
        mAction = 2;
        mNetworkId = networkId;
    }

    public LinkAccountLoader(Context context, String networkToken, int networkId) {
        super(context);
        mAction = 1;
        mNetworkToken = networkToken;
        mNetworkId = networkId;
    }

    @Override
    public Object loadInBackground() {
        try {
            // Built before the branch so every action sends the same header; with no stored user
            // this throws and yields 0.
            String authorization = "Bearer " + LocalUser.getUser().getToken();
            HttpRequest request;
            if (mAction == 0) {
                request = HttpRequest.get("https://app.example/api/v1/linked_accounts")
                        .authorization(authorization);
            } else if (mAction == 1) {
                request = HttpRequest.post("https://app.example/api/v1/link_account")
                        .authorization(authorization)
                        .form("network_token", mNetworkToken != null ? mNetworkToken : "")
                        .form("network", String.valueOf(mNetworkId));
            } else {
                request = HttpRequest.post("https://app.example/api/v1/unlink_account")
                        .authorization(authorization)
                        .form("network", String.valueOf(mNetworkId));
            }
            int code = request.code();
            String result = request.body();
            // A non-200 status or a null body fails all three actions the same way.
            if (code != HttpURLConnection.HTTP_OK || result == null) {
                return 0;
            }
            JSONObject json = new JSONObject(result.trim());
            if (mAction != 0) {
                // For link and unlink only the success flag matters, and a missing key counts as
                // failure.
                return json.optBoolean("success") ? 1 : 0;
            }
            // getJSONArray throws when "linked" is absent, so such a reply gives 0 rather than an
            // empty list; an empty array gives an empty list.
            JSONArray linked = json.getJSONArray("linked");
            List<String> providers = new ArrayList<>();
            for (int i = 0; i < linked.length(); i++) {
                providers.add(linked.getString(i));
            }
            return providers;
        } catch (Exception e) {
            // Network errors and parse errors both end here.
            return 0;
        }
    }
}
