/*
 * Holds the overall ranking and answer totals for the local user, parsed from one JSON response
 * and stored through Realm. The primary key is the local user's username, so there is one record
 * per username. Counts accept integers or numeric strings, and the percent is taken from the
 * payload or computed from the counts.
 */
package com.pridelio.academygo.model.npq;

import com.pridelio.academygo.model.LocalUser;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalRank extends RealmObject {

    @PrimaryKey
    private String id;
    private int attempted;
    private int correct;
    private int percent;
    private int globalRank;
    private int totalUsers;

    // Empty constructor needed by Realm
    public GlobalRank(){}

    public GlobalRank(JSONObject object) throws JSONException {
        // The key comes from the user returned by LocalUser.getUser() and not from the JSON, so
        // records for the same username share a key.
        id = LocalUser.getUser().getUsername();
        // Rank and total users accept only integer values; a numeric string or a missing key gives
        // 0.
        globalRank = (object.has("global_rank") && object.get("global_rank") instanceof Integer)?
                object.getInt("global_rank") : 0;
        totalUsers = (object.has("total_users") && object.get("total_users") instanceof Integer)?
                object.getInt("total_users") : 0;
        // Counts may arrive as numbers or as numeric strings
        if (object.has("all_attempted")){
            // "15" and " 15 " give 15. A value such as 15.0, which org.json reads as a Double,
            // matches neither branch and gives 0; all_correct is handled the same way below.
            if (object.get("all_attempted") instanceof Integer){
                attempted = object.getInt("all_attempted");
            } else if (object.get("all_attempted") instanceof String) {
                try {
                    attempted = Integer.parseInt(object.getString("all_attempted").trim());
                } catch (NumberFormatException nfe){
                    attempted = 0;
                }
            } else {
                attempted = 0;
            }
        } else {
            attempted = 0;
        }

        if (object.has("all_correct")){
            if (object.get("all_correct") instanceof Integer){
                correct = object.getInt("all_correct");
            } else if (object.get("all_correct") instanceof String){
                try {
                    correct = Integer.parseInt(object.getString("all_correct").trim());
                } catch (NumberFormatException nfe){
                    correct = 0;
                }
            } else {
                correct = 0;
            }
        } else {
            correct = 0;
        }

        // Without all_percent, 30 correct of 40 attempted gives 3000/40 = 75. Zero attempts give
        // 0, so there is no division by zero.
        percent = (object.has("all_percent") && object.get("all_percent") instanceof Integer)?
                object.getInt("all_percent") : ((attempted != 0)? correct*100/attempted : 0);

    }

    public int getGlobalRank() {
        return globalRank;
    }

    public int getTotalUsers() {
        return totalUsers;
    }

    public int getAttempted() {
        return attempted;
    }

    public int getCorrect() {
        return correct;
    }

    public int getPercent() {
        return percent;
    }
}
