/*
 * Holds one library audio entry (title, id string, URL, derived file name, description, categories
 * and a free flag) as a Realm object. One constructor reads fields through ParseJsonHelper. The
 * other reads them directly, matches category ids against a list of known categories, and sets the
 * free flag from tags. Both constructors look for the content fields inside a nested "acf" object
 * if one exists, then run fixFields to derive fileName and strip a paragraph wrapper from the
 * description.
 */
package com.pridelio.academygo.model.library;

import android.net.Uri;
import android.text.Html;

import com.pridelio.academygo.helper.ParseJsonHelper;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Audio extends RealmObject{

    @PrimaryKey
    private int id;
    private String title;
    private String audioId;
    private String description;
    private String url;
    private String fileName;
    private RealmList<Category> categories;
    private boolean isFree;

    public Audio() {

    }

    public Audio(JSONObject json) throws JSONException {
        this.id = ParseJsonHelper.getId(json);
        // Categories, id and the free flag are read from the top-level object, before json may be
        // replaced by its "acf" child.
        this.categories = ParseJsonHelper.getCategories(json, Audio.class.getSimpleName());
        this.isFree = ParseJsonHelper.getBoolean(json, "isFree");
        // From here on, json refers to the nested "acf" object when it exists, so the field names
        // below are looked up there.
        if (json.has("acf") && json.get("acf") instanceof JSONObject) {
            json = json.getJSONObject("acf");
        }
        this.title = ParseJsonHelper.getString(json, "audio_title");
        this.audioId = ParseJsonHelper.getString(json, "audio_id");
        this.url = ParseJsonHelper.getString(json, "audio_url");
        this.description = ParseJsonHelper.getString(json, "audio_description");
        fixFields();
    }

    private void fixFields() {
        try {
            // The file name is the URL's last path segment; for example, ".../media/intro.mp3"
            // gives "intro.mp3". If parsing throws, the whole URL is used instead.
            this.fileName = Uri.parse(url).getLastPathSegment();
        } catch (Exception e) {
            this.fileName = url;
        }
        // Removes only one leading "<p>" and one trailing "</p>"; "<p>Intro</p>" becomes "Intro",
        // and inner tags are kept.
        if (description.startsWith("<p>")) {
            this.description = description.substring(3);
        }
        if (description.endsWith("</p>")) {
            this.description = description.substring(0, description.length() - 4);
        }
    }

    public Audio(JSONObject json, RealmList<Category> allCategories) throws JSONException {
        // The id may be an integer or a numeric string; anything else gives 0, and a non-numeric
        // string makes parseInt throw.
        this.id = (json.has("id") && json.get("id") instanceof Integer) ? json.getInt("id") :
                (json.has("id") && json.get("id") instanceof String) ? Integer.parseInt(json.getString("id")) : 0;
        if (json.has("title") && json.get("title") instanceof JSONObject) {
            JSONObject title = json.getJSONObject("title");
            this.title = (title.has("rendered")) ? Html.fromHtml(title.getString("rendered")).toString().trim() : "";
        } else {
            this.title = "";
        }

        this.categories = new RealmList<>();
        // Each id in "audio_cat" is matched to the first known category with that id. Ids with no
        // match are skipped, and a null allCategories leaves the list empty.
        if (allCategories != null && json.has("audio_cat") && json.get("audio_cat") instanceof JSONArray) {
            JSONArray ar = json.getJSONArray("audio_cat");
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
                    // An integer tag equal to 667 marks the entry free; otherwise isFree keeps its
                    // default false.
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
        String tempTitle = (json.has("audio_title") && json.get("audio_title") instanceof String) ?
                json.getString("audio_title").trim() : "";
        // A non-empty "audio_title" inside "acf" replaces the rendered title; if it is empty, the
        // rendered title read earlier is kept.
        this.title = (tempTitle.isEmpty()) ? title : tempTitle;
        this.audioId = (json.has("audio_id") && json.get("audio_id") instanceof String) ?
                json.getString("audio_id") : "";
        this.url = (json.has("audio_url") && json.get("audio_url") instanceof String) ?
                json.getString("audio_url") : "";
        this.description = (json.has("audio_description") && json.get("audio_description") instanceof String) ?
                json.getString("audio_description").trim() : "";
        // fixFields runs last because it needs both url and description, which are set just above.
        fixFields();
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAudioId() {
        return audioId;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public RealmList<Category> getCategories() {
        return categories;
    }

    public boolean isFree() {
        return isFree;
    }

    /**
     * Joins category names with ", " and drops the trailing separator; for example, names A and B
     * give "A, B", and no categories give "".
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
