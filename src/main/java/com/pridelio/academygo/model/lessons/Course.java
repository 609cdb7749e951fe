/*
 * A Realm-stored course record, keyed by id, built from a JSON object. The two-argument
 * constructor also copies each entry of the JSON "modules" array into the given Realm, passing the
 * course id and the entry's array position, so it has to run inside a Realm write transaction. The
 * deprecated constructor reads the title from a nested "rendered" field and derives the live flag
 * from admin status, but does not store modules.
 */
package com.pridelio.academygo.model.lessons;

import android.text.Html;

import com.pridelio.academygo.helper.ParseJsonHelper;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Course extends RealmObject{

    @PrimaryKey
    private int id;
    private String title;
    private String description;
    private boolean isLive;
    private String iconUrl;

    /**
     * Realm needs a public no-argument constructor to create managed instances.
     */
    public Course() {
    }


    @Deprecated
    public Course(JSONObject json) throws JSONException {
        // A missing or non-integer id falls back to 0, so every such course gets the same primary
        // key 0.
        if (json.has("id") && json.get("id") instanceof Integer) {
            this.id = json.getInt("id");
        } else {
            this.id = 0;
        }

        if (json.has("title") && json.get("title") instanceof JSONObject) {
            JSONObject jsonTitle = json.getJSONObject("title");
            // Html.fromHtml strips markup and decodes entities, so "A &amp; B" becomes "A & B"
            // before trimming.
            if(jsonTitle.has("rendered"))
                title = Html.fromHtml(jsonTitle.getString("rendered")).toString().trim();
            else
                title = "";
        } else{
            title = "";
        }

        // the course is live when admin status 1120 is present, or when no status is given
        if(json.has("course_admin_status") && json.get("course_admin_status") instanceof JSONArray) {
            JSONArray jsonAdminStatus = json.getJSONArray("course_admin_status");
            // If the array exists but holds no matching value, including when it is empty, isLive
            // keeps its default false.
            for (int i = 0; i < jsonAdminStatus.length(); i++) {
                if (jsonAdminStatus.get(i) instanceof Integer && jsonAdminStatus.getInt(i) == 1120) {
                    isLive = true;
                    break;
                }
            }
        } else{
            isLive = true;
        }

        // Without an "acf" object, description stays null rather than "".
        if(json.has("acf") && json.get("acf") instanceof JSONObject) {
            JSONObject jsonAcf = json.getJSONObject("acf");

            if (jsonAcf.has("course_description") && jsonAcf.get("course_description") instanceof String)
                description = Html.fromHtml(jsonAcf.getString("course_description")).toString().trim();
            else
                description = "";
        }
    }


    public Course(JSONObject json, Realm realm) throws JSONException  {
        id = ParseJsonHelper.getId(json);
        title = ParseJsonHelper.getString(json, "title");
        // This constructor marks every course live, whatever admin status the JSON holds.
        isLive = true;

        if(json.has("acf") && json.get("acf") instanceof JSONObject) {
            JSONObject jsonAcf = json.getJSONObject("acf");

            if (jsonAcf.has("course_description") && jsonAcf.get("course_description") instanceof String)
                description = Html.fromHtml(jsonAcf.getString("course_description")).toString().trim();
            else
                description = "";

            // iconUrl stays null when there is no icon object.
            if(jsonAcf.has("icon") && jsonAcf.get("icon") instanceof JSONObject) {
                iconUrl = ParseJsonHelper.getString(jsonAcf.getJSONObject("icon"), "url");
            }
        }

        // write all modules to db
        if(json.has("modules") && json.get("modules") instanceof JSONArray) {
            JSONArray jsonModules = json.getJSONArray("modules");
            for(int i = 0; i <  jsonModules.length(); i++) {
                // The loop index becomes the module's position, so module order follows the JSON
                // array. getJSONObject throws if an entry is not an object.
                realm.copyToRealmOrUpdate(new Module(id, jsonModules.getJSONObject(i), realm, i));
            }
        }
    }


    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public boolean isLive() {
        return isLive;
    }

    public void setLive(boolean live) {
        isLive = live;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
