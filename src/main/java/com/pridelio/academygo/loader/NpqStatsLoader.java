package com.pridelio.academygo.loader;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.github.kevinsawicki.http.HttpRequest;
import com.pridelio.academygo.model.LocalUser;
import com.pridelio.academygo.model.npq.CategoryStat;
import com.pridelio.academygo.model.npq.GlobalRank;

import io.realm.Realm;

import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the user's practice statistics and stores them. The result is the stats payload String
 * on success and null on any failure.
 */
public class NpqStatsLoader extends AsyncTaskLoader<Object> {

    /** Payload keys of the category groups, in the order of CategoryStat.GROUP_*. */
    private static final String[] GROUPS = {"nursing", "nclex", "hesi", "teas"};

    public NpqStatsLoader(Context context) {
        super(context);
    }

    @Override
    public Object loadInBackground() {
        try {
            HttpRequest request = HttpRequest.get("https://learning.example/api/app/v1/npq_stats")
                    .authorization("Bearer " + LocalUser.getUser().getToken());
            int code = request.code();
            String result = request.body();
            if (code != HttpURLConnection.HTTP_OK || result == null) {
                return null;
            }
            result = result.trim();
            refreshStats(result);
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Replaces the stored GlobalRank and CategoryStat rows with those of the payload: "rank" holds
     * the overall figures, "nursing", "nclex", "hesi" and "teas" the category rows of each group.
     * Throws, leaving the stored rows as they were, when the payload has no "rank" object or a
     * row does not parse.
     */
    public static void refreshStats(String json) throws Exception {
        JSONObject stats = new JSONObject(json);
        GlobalRank rank = new GlobalRank(stats.getJSONObject("rank"));
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            realm.delete(GlobalRank.class);
            realm.delete(CategoryStat.class);
            realm.copyToRealmOrUpdate(rank);
            for (int group = 0; group < GROUPS.length; group++) {
                JSONArray rows = stats.optJSONArray(GROUPS[group]);
                for (int i = 0; rows != null && i < rows.length(); i++) {
                    realm.copyToRealmOrUpdate(new CategoryStat(group, rows.getJSONObject(i)));
                }
            }
            realm.commitTransaction();
        } catch (Exception e) {
            realm.cancelTransaction();
            throw e;
        } finally {
            realm.close();
        }
    }
}
