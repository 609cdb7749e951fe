/*
 * Holds one cheat sheet as a record stored in Realm, built from a JSON post either through
 * ParseJsonHelper or by reading its raw fields. Both constructors take the id, categories and free
 * flag from the outer object. They then read the sheet fields from the nested acf object when
 * present, and finally derive a file name from the sheet URL. The second constructor links
 * categories only from a list supplied by the caller, so that list must exist before sheets are
 * parsed with it. Getters expose the values plus a display title and a comma-joined category
 * label.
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

public class CheatSheet extends RealmObject {
    @PrimaryKey
    private int id;
    private String title;

    // acf
    private String cheatSheetTitle;
    private String cheatSheetId;
    private String cheatSheetUrl;
    private String cheatSheetVideoUrl;
    private String fileName;

    // extra
    private RealmList<Category> categories;
    private boolean isFree;

    public CheatSheet() {

    }

    /**
     * Helper-based path: categories are looked up under this class's simple name and the free flag
     * comes from an isFree key. title is filled from cheat_sheet_title too.
     */
    public CheatSheet(JSONObject jsonObject) throws JSONException {
        this.id = ParseJsonHelper.getId(jsonObject);
        this.categories = ParseJsonHelper.getCategories(jsonObject, CheatSheet.class.getSimpleName());
        this.isFree = ParseJsonHelper.getBoolean(jsonObject, "isFree");

        // normalize the acf
        if (jsonObject.has("acf")
                && jsonObject.get("acf") instanceof JSONObject) {
            jsonObject = jsonObject.getJSONObject("acf");
        }

        this.title = ParseJsonHelper.getString(jsonObject, "cheat_sheet_title");
        this.cheatSheetTitle = ParseJsonHelper.getString(jsonObject, "cheat_sheet_title");
        this.cheatSheetId = ParseJsonHelper.getString(jsonObject, "cheat_sheet_id");
        this.cheatSheetUrl = ParseJsonHelper.getString(jsonObject, "cheat_sheet_url");
        this.cheatSheetVideoUrl = ParseJsonHelper.getString(jsonObject, "cheat_sheet_video_url");
        // getLastPathSegment keeps the text after the last slash, so a URL ending in
        // /files/sheet.pdf gives sheet.pdf. If parsing throws, the whole URL is kept as the name.
        try {
            this.fileName = Uri.parse(cheatSheetUrl).getLastPathSegment();
        } catch (Exception ignored) {
            this.fileName = cheatSheetUrl;
        }
    }

    /**
     * Raw-post path that mirrors the care plan parser. It reads an integer or numeric-string id
     * and an HTML-decoded rendered title, matches categories by id from cheatsheet_cat, and sets
     * the free flag from the tag list.
     */
    public CheatSheet(JSONObject jsonObject, RealmList<Category> collectedCategories) throws JSONException {
        this.id = jsonObject.has("id")
                && jsonObject.get("id") instanceof Integer
                ? jsonObject.getInt("id")
                : jsonObject.get("id") instanceof String
                ? Integer.parseInt(jsonObject.getString("id"))
                : 0;

        this.title = jsonObject.has("title")
                && jsonObject.get("title") instanceof JSONObject
                ? Html.fromHtml(jsonObject.getJSONObject("title").has("rendered")
                ? jsonObject.getJSONObject("title").getString("rendered")
                : "")
                .toString()
                .trim()
                : "";

        // classification
        this.categories = new RealmList<>();

        // map the categories
        if (collectedCategories != null
                && jsonObject.has("cheatsheet_cat")
                && jsonObject.get("cheatsheet_cat") instanceof JSONArray) {

            JSONArray srcCategories = jsonObject.getJSONArray("cheatsheet_cat");

            for (int i = 0; i < srcCategories.length(); i++) {
                // find the category with this id
                int cId = srcCategories.getInt(i);

                // The first collected category with the same id is added. Unmatched ids are
                // skipped, and repeated ids are added again.
                for (Category category : collectedCategories) {
                    if (category.getId() == cId) {
                        this.categories.add(category);
                        break;
                    }
                }
            }
        }

        // tag 667 marks free content
        if (jsonObject.has("tags")
                && jsonObject.get("tags") instanceof JSONArray) {
            JSONArray tags = jsonObject.getJSONArray("tags");
            // Only integer entries are compared, so a string tag is ignored; isFree stays false
            // when no tag matches.
            for(int i = 0 ; i < tags.length(); i++) {
                if(tags.get(i) instanceof Integer
                        && tags.getInt(i) == 667) {
                    isFree = true;
                    break;
                }
            }
        }

        // normalize the acf
        if (jsonObject.has("acf")
                && jsonObject.get("acf") instanceof JSONObject) {
            // The acf switch comes after the outer-object reads. The four sheet fields below fall
            // back to an empty string when absent or not a string.
            jsonObject = jsonObject.getJSONObject("acf");
        }

        this.cheatSheetTitle = (jsonObject.has("cheat_sheet_title")
                && jsonObject.get("cheat_sheet_title") instanceof String)
                ? jsonObject.getString("cheat_sheet_title").trim()
                : "";

        this.cheatSheetId = (jsonObject.has("cheat_sheet_id")
                && jsonObject.get("cheat_sheet_id") instanceof String)
                ? jsonObject.getString("cheat_sheet_id")
                : "";

        this.cheatSheetUrl = (jsonObject.has("cheat_sheet_url")
                && jsonObject.get("cheat_sheet_url") instanceof String)
                ? jsonObject.getString("cheat_sheet_url")
                : "";

        this.cheatSheetVideoUrl = (jsonObject.has("cheat_sheet_video_url")
                && jsonObject.get("cheat_sheet_video_url") instanceof String)
                ? jsonObject.getString("cheat_sheet_video_url")
                : "";
        // Runs after cheatSheetUrl is set, since the file name is derived from it; an empty URL
        // goes through the same call.
        try {
            this.fileName = Uri.parse(cheatSheetUrl).getLastPathSegment();
        } catch (Exception ignored) {
            this.fileName = cheatSheetUrl;
        }
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Uses cheatSheetTitle unless it is empty, then title, trimmed. In the raw constructor the two
     * can differ, e.g. an empty sheet title and a rendered title "Labs" give "Labs".
     */
    public String getFixedTitle() {
        return (cheatSheetTitle.isEmpty()
                ? title
                : cheatSheetTitle).trim();
    }

    public String getCheatSheetTitle() {
        return cheatSheetTitle;
    }

    public String getCheatSheetId() {
        return cheatSheetId;
    }

    public String getCheatSheetUrl() {
        return cheatSheetUrl;
    }

    public String getCheatSheetVideoUrl() {
        return cheatSheetVideoUrl;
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
     * Same joining as for care plans: each name is followed by ", " and the last separator is
     * removed, leaving an empty string when there are no categories.
     */
    public String getCategoriesString() {
        StringBuilder output = new StringBuilder("");

        for (Category category : getCategories()) {
            output.append(category.getName()).append(", ");
        }

        String result = output.toString();
        return (result.endsWith(", "))
                ? result.substring(0, result.length() - 2)
                : result;
    }
}
