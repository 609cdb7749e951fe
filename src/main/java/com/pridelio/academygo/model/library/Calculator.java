/*
 * Holds one library calculator entry (title, iframe embed HTML, share link, categories and a free
 * flag) as a Realm object. It can be built from JSON through ParseJsonHelper or by direct reads
 * that match category ids against known categories. Both paths read the content fields from a
 * nested "acf" object when one exists. getIframeLink pulls the src URL out of the stored embed
 * markup.
 */
package com.pridelio.academygo.model.library;

import android.text.Html;

import com.pridelio.academygo.helper.ParseJsonHelper;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Calculator extends RealmObject{

    @PrimaryKey
    private int id;
    private String title;
    private String iframe;
    private String shareLink;
    private RealmList<Category> categories;
    private boolean isFree;

    public Calculator() {

    }

    public Calculator(JSONObject json) throws JSONException {
        this.id = ParseJsonHelper.getId(json);
        // Categories, id and the free flag are read from the top-level object, before json may be
        // replaced by its "acf" child.
        this.categories = ParseJsonHelper.getCategories(json, Calculator.class.getSimpleName());
        this.isFree = ParseJsonHelper.getBoolean(json, "isFree");
        if (json.has("acf") && json.get("acf") instanceof JSONObject) {
            json = json.getJSONObject("acf");
        }
        this.title = ParseJsonHelper.getString(json, "calculator_title");
        this.iframe = ParseJsonHelper.getString(json, "iframe_embed");
        this.shareLink = ParseJsonHelper.getString(json, "share_link");
    }

    public Calculator(JSONObject json, RealmList<Category> allCategories) throws JSONException {
        // Unlike the audio parser, only an integer id is accepted here; a string id gives 0.
        this.id = (json.has("id") && json.get("id") instanceof Integer) ? json.getInt("id") : 0;
        if (json.has("title") && json.get("title") instanceof JSONObject) {
            JSONObject title = json.getJSONObject("title");
            this.title = (title.has("rendered")) ? Html.fromHtml(title.getString("rendered")).toString().trim() : "";
        } else {
            this.title = "";
        }

        this.categories = new RealmList<>();
        // Each id in "calculator_cat" is matched to the first known category with that id.
        // Unmatched ids are skipped, and a null allCategories leaves the list empty.
        if (allCategories != null && json.has("calculator_cat") && json.get("calculator_cat") instanceof JSONArray) {
            JSONArray ar = json.getJSONArray("calculator_cat");
            for (int i = 0; i < ar.length(); i ++) {
                int categoryId = ar.getInt(i);
                for (Category c : allCategories) {
                    if (c.getId() == categoryId) {
                        categories.add(c);
                        break;
                    }
                }
            }
        }
        if (json.has("tags") && json.get("tags") instanceof JSONArray) {
            JSONArray ar = json.getJSONArray("tags");
            for (int i = 0; i < ar.length(); i ++) {
                if (ar.get(i) instanceof Integer) {
                    int tagId = ar.getInt(i);
                    // An integer tag of 667 sets isFree; otherwise it stays false.
                    if (tagId == 667) {
                        this.isFree = true;
                        break;
                    }
                }
            }
        }
        if (json.has("acf") && json.get("acf") instanceof JSONObject) {
            json = json.getJSONObject("acf");
        }
        String tempTitle = (json.has("calculator_title") && json.get("calculator_title") instanceof String) ?
                json.getString("calculator_title").trim() : "";
        // A non-empty "calculator_title" inside "acf" takes priority over the rendered title.
        this.title = (tempTitle.isEmpty()) ? title : tempTitle;
        this.iframe = (json.has("iframe_embed") && json.get("iframe_embed") instanceof String) ?
                json.getString("iframe_embed") : "";
        this.shareLink = (json.has("share_link") && json.get("share_link") instanceof String) ?
                json.getString("share_link") : "";
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getIframe() {
        return iframe;
    }

    /**
     * Takes the text between the first src=" and the next quote; for example, <iframe src="abc"
     * width="300"> gives "abc". If there is no src attribute, or any other error occurs, the
     * exception is caught and "" is returned.
     */
    public String getIframeLink() {
        try {
            String linkValue = iframe.split("src=\"")[1];
            return linkValue.split("\"")[0];
        } catch (Exception e) {
            return "";
        }
    }

    public String getShareLink() {
        return shareLink;
    }

    public RealmList<Category> getCategories() {
        return categories;
    }

    public boolean isFree() {
        return isFree;
    }

    /**
     * Joins category names with ", " and drops the trailing separator, so no categories give "".
     */
    public String getCategoriesString() {
        StringBuilder sb = new StringBuilder("");
        for (Category category : getCategories()) {
            sb.append(category.getName()).append(", ");
        }
        String categories = sb.toString();
        if (categories.endsWith(", ")) {
            categories = categories.substring(0, categories.length() - 2);
        }
        return categories;
    }
}
