/*
 * Builds a Realm-stored mnemonic from JSON: title, identifier, acronym text, description, media
 * URLs, a list of Acronym parts and its categories. One constructor uses ParseJsonHelper, the
 * other reads a post-style payload directly, resolving category ids and setting the free flag from
 * tags. Both read id, categories and the free flag at the top level, then read the rest from the
 * nested "acf" object. Both finish with fixFields, which strips paragraph tags from the
 * description. getCategoriesString joins category names for display.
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

public class Mnemonic extends RealmObject {

    /**
     * Primary key, so Realm holds at most one stored Mnemonic per id value.
     */
    @PrimaryKey
    private int id;
    private String mnemonicId;
    private String title;
    private String description;
    private String acronym;
    private String audioUrl;
    private String videoUrl;
    /**
     * Holds one Acronym per entry of mnemonic_content_group, kept in array order.
     */
    private RealmList<Acronym> acronyms;
    private RealmList<Category> categories;
    private boolean isFree;

    public Mnemonic() {
    }

    public Mnemonic(JSONObject object) throws JSONException {

        this.id = ParseJsonHelper.getId(object);
        this.categories = ParseJsonHelper.getCategories(object, Mnemonic.class.getSimpleName());
        this.isFree = ParseJsonHelper.getBoolean(object, "isFree");

        object = object.has("acf")
                && object.get("acf") instanceof JSONObject
                ? object.getJSONObject("acf") : object;

        this.title = ParseJsonHelper.getString(object, "mnemonic_title");
        this.mnemonicId = ParseJsonHelper.getString(object, "mnemonic_id");
        this.acronym = ParseJsonHelper.getString(object, "mnemonic_acronym");
        this.description = ParseJsonHelper.getString(object, "mnemonic_description");
        this.audioUrl = ParseJsonHelper.getString(object, "mnemonic_audio_url");
        this.videoUrl = ParseJsonHelper.getString(object, "mnemonic_video_url");
        this.acronyms = ParseJsonHelper.getRealmList(object, "mnemonic_content_group", Acronym.class);

        // fixFields must come after description is set, because it rewrites that value.
        fixFields();
    }

    public Mnemonic(JSONObject object, RealmList<Category> allCategories)
            throws JSONException {

        // Accepts id as a JSON integer or a numeric string; a non-numeric string makes
        // Integer.parseInt throw NumberFormatException.
        this.id = object.has("id") && object.get("id") instanceof Integer
                ? object.getInt("id")
                : (object.get("id") instanceof String
                ? Integer.parseInt(object.getString("id")) : 0);

        // The HTML-rendered post title is turned into trimmed plain text. It is only kept if the
        // acf mnemonic_title turns out empty.
        this.title = object.has("title")
                && object.get("title") instanceof JSONObject
                ? (object.getJSONObject("title").has("rendered")
                ? Html.fromHtml(object.getJSONObject("title").getString("rendered")).toString().trim() : "") : "";

        this.categories = new RealmList<>();

        // Each id in mnemonic_cat is matched by linear search over allCategories. Unknown ids are
        // skipped, repeats add duplicates, and a null allCategories leaves the list empty.
        if (allCategories != null && object.has("mnemonic_cat") && object.get("mnemonic_cat") instanceof JSONArray) {
            JSONArray categoryIds = object.getJSONArray("mnemonic_cat");

            for (int i = 0; i < categoryIds.length(); i++) {

                int categoryId = categoryIds.getInt(i);

                for (Category category : allCategories) {
                    if (category.getId() == categoryId) {
                        this.categories.add(category);
                        break;
                    }
                }
            }
        }

        // tag 667 marks free content
        if (object.has("tags") && object.get("tags") instanceof JSONArray) {
            JSONArray tags = object.getJSONArray("tags");
            for (int i = 0; i < tags.length(); i++) {
                // Only Integer entries are compared; with no match, isFree stays false.
                if (tags.get(i) instanceof Integer
                        && tags.getInt(i) == 667) {
                    this.isFree = true;
                    break;
                }
            }
        }

        object = object.has("acf")
                && object.get("acf") instanceof JSONObject
                ? object.getJSONObject("acf") : object;

        // A non-empty mnemonic_title replaces the rendered post title; e.g. "" keeps the rendered
        // title, and "Cranial Nerves" replaces it.
        String mnemonicTitle = object.has("mnemonic_title")
                && object.get("mnemonic_title") instanceof String
                ? object.getString("mnemonic_title").trim() : "";

        this.title = mnemonicTitle.isEmpty() ? this.title : mnemonicTitle;

        this.mnemonicId = object.has("mnemonic_id")
                && object.get("mnemonic_id") instanceof String
                ? object.getString("mnemonic_id") : "";

        this.acronym = object.has("mnemonic_acronym")
                && object.get("mnemonic_acronym") instanceof String
                ? object.getString("mnemonic_acronym") : "";

        // The description is trimmed, unlike the id and URLs. This lets fixFields see a leading
        // "<p>" even when the JSON value starts with whitespace; e.g. " <p>Hi</p>" trims to
        // "<p>Hi</p>" and is then stripped to "Hi".
        this.description = object.has("mnemonic_description")
                && object.get("mnemonic_description") instanceof String
                ? object.getString("mnemonic_description").trim() : "";

        this.audioUrl = object.has("mnemonic_audio_url")
                && object.get("mnemonic_audio_url") instanceof String
                ? object.getString("mnemonic_audio_url") : "";

        this.videoUrl = object.has("mnemonic_video_url")
                && object.get("mnemonic_video_url") instanceof String
                ? object.getString("mnemonic_video_url") : "";

        this.acronyms = new RealmList<>();

        // Each array entry becomes an Acronym built with its index i. getJSONObject throws
        // JSONException if an entry is not a JSON object.
        if (object.has("mnemonic_content_group") && object.get("mnemonic_content_group") instanceof JSONArray) {

            JSONArray contents = object.getJSONArray("mnemonic_content_group");

            for (int i = 0; i < contents.length(); i++) {
                this.acronyms.add(new Acronym(i, contents.getJSONObject(i)));
            }
        }

        fixFields();
    }

    // strips a surrounding <p>...</p> from the description
    private void fixFields(){
        if(this.description.startsWith("<p>"))
            this.description = this.description.substring(3);

        if(this.description.endsWith("</p>"))
            this.description = this.description.substring(0, this.description.length() - 4);
    }

    public int getId() {return id;}
    public String getTitle() {return title;}
    public String getAcronym() {return acronym;}
    public String getMnemonicId() {return mnemonicId;}
    public String getDescription() {return description;}
    public String getAudioUrl() {return audioUrl;}
    public String getVideoUrl() {return videoUrl;}
    public RealmList<Acronym> getAcronyms() {return acronyms;}
    public RealmList<Category> getCategories() {return categories;}
    public boolean isFree() {return isFree;}

    public String getCategoriesString() {
        // Joins category names with ", " and cuts the trailing separator; e.g. A and B give "A,
        // B", and an empty list gives "".
        StringBuilder catString = new StringBuilder("");
        for (Category category : getCategories()) {
            catString.append(category.getName()).append(", ");
        }
        String result = catString.toString();
        if (result.endsWith(", ")) {
            return result.substring(0, result.length() - 2);
        } else {
            return result;
        }
    }
}
