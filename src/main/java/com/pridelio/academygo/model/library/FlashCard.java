/*
 * Builds a Realm-stored flash card from a JSON object through one of two constructors. One hands
 * field extraction to ParseJsonHelper. The other reads a post-style payload directly: it resolves
 * category ids against a supplied list and sets the free flag from the tags. Both read id,
 * categories and the free flag from the top level first, then move into the nested "acf" object
 * when it exists and read the card text from there. The no-argument constructor is the one Realm
 * needs for loading stored rows.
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

public class FlashCard extends RealmObject {

    /**
     * Primary key, so Realm holds at most one stored FlashCard per id value.
     */
    @PrimaryKey
    private int id;
    private String cardId;
    private String title;
    private String front;
    private String back;
    private String link;
    private String linkTitle;
    /**
     * Holds Category objects rather than ids; the second constructor fills it only with categories
     * found in the list it is given.
     */
    private RealmList<Category> categories;
    private boolean isFree;

    public FlashCard() {
    }

    public FlashCard(JSONObject object) throws JSONException {

        this.id = ParseJsonHelper.getId(object);
        this.categories = ParseJsonHelper.getCategories(object, FlashCard.class.getSimpleName());
        this.isFree = ParseJsonHelper.getBoolean(object, "isFree");

        // The reassignment is why id, categories and isFree are read first: from here on, lookups
        // go to the nested acf object when present, falling back to the top-level object
        // otherwise.
        object = object.has("acf")
                && object.get("acf") instanceof JSONObject
                ? object.getJSONObject("acf") : object;

        // This constructor takes no title from the JSON, so title is set empty rather than left
        // null.
        this.title = "";
        this.cardId = ParseJsonHelper.getString(object, "flash_card_id");
        this.front = ParseJsonHelper.getString(object, "front");
        this.back = ParseJsonHelper.getString(object, "back");
        this.linkTitle = ParseJsonHelper.getString(object, "link_title");
        this.link = ParseJsonHelper.getString(object, "link");
    }

    public FlashCard(JSONObject object, RealmList<Category> allCategories)
            throws JSONException {

        // An id that is absent or not stored as a JSON integer becomes 0.
        this.id = object.has("id") && object.get("id") instanceof Integer
                ? object.getInt("id") : 0;

        // Reads title.rendered and turns HTML into plain text with Html.fromHtml, then trims it;
        // e.g. "Heart &amp; Lungs" becomes "Heart & Lungs". A missing title object or rendered key
        // gives an empty title.
        this.title = object.has("title")
                && object.get("title") instanceof JSONObject
                ? (object.getJSONObject("title").has("rendered")
                ? Html.fromHtml(object.getJSONObject("title").getString("rendered")).toString().trim() : "") : "";

        this.categories = new RealmList<>();

        // Each id in flashcard_cat is matched by linear search over allCategories. Unmatched ids
        // are dropped, a repeated id adds its category twice, and a null allCategories leaves the
        // list empty. getInt throws JSONException for an entry it cannot read as an int.
        if (allCategories != null && object.has("flashcard_cat") && object.get("flashcard_cat") instanceof JSONArray) {
            JSONArray categoryIds = object.getJSONArray("flashcard_cat");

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
                // Only entries stored as Integer are compared; with no match or no tags array,
                // isFree keeps its default false.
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

        // Each text field is trimmed when it is a JSON string; a missing or non-string value gives
        // "".
        this.cardId = object.has("flash_card_id")
                && object.get("flash_card_id") instanceof String
                ? object.getString("flash_card_id").trim() : "";

        this.front = object.has("front")
                && object.get("front") instanceof String
                ? object.getString("front").trim() : "";

        this.back = object.has("back")
                && object.get("back") instanceof String
                ? object.getString("back").trim() : "";

        this.linkTitle = object.has("link_title")
                && object.get("link_title") instanceof String
                ? object.getString("link_title").trim() : "";

        this.link = object.has("link")
                && object.get("link") instanceof String
                ? object.getString("link").trim() : "";
    }

    public int getId() {return id;}
    public String getTitle() {return title;}
    public String getCardId() {return cardId;}
    public String getFront() {return front;}
    public String getBack() {return back;}
    public String getLinkTitle() {return linkTitle;}
    public String getLink() {return link;}
    public RealmList<Category> getCategories() {return categories;}
    public boolean isFree() {return isFree;}

    public String getCategoriesString() {
        // Appends every name followed by ", " and then cuts the final separator; e.g. categories A
        // and B give "A, B", and no categories give "".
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
