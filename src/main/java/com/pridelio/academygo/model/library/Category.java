/*
 * Holds one taxonomy term stored in Realm, created either from a full term JSON object or from an
 * id, name and taxonomy triple. Its string key joins the taxonomy and the numeric id, so terms
 * with equal numeric ids in different taxonomies get different keys. The care plan and cheat sheet
 * parsers match terms only on the numeric id returned by getId.
 */
package com.pridelio.academygo.model.library;

import android.text.Html;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONException;
import org.json.JSONObject;

public class Category extends RealmObject {
    @PrimaryKey
    private String uniqueId;
    private int id;
    private int count;
    private String name;
    private String description;
    private String taxonomy;

    private int parentId;

    public Category() {

    }

    /**
     * Builds a term from strings: id "12" with taxonomy "care_cat" gets the key "12care_cat".
     * count starts at 1, and the name is decoded with Html.fromHtml. A non-numeric id throws
     * NumberFormatException.
     */
    public Category(String id, String name, String taxonomyName) {
        this.uniqueId = id + taxonomyName;
        this.id = Integer.parseInt(id);
        this.count = 1;
        this.name = Html.fromHtml(name).toString();
        this.description = "";
        this.taxonomy = taxonomyName;
        this.parentId = 0;
    }

    /**
     * Each field takes its JSON value only when present with the expected type, else 0 or an empty
     * string. The key is built last, taxonomy then id, so "care_cat" and 12 give "care_cat12".
     */
    public Category(JSONObject jsonObject) throws JSONException {
        this.id = jsonObject.has("id")
                && jsonObject.get("id") instanceof Integer
                ? jsonObject.getInt("id")
                : 0;

        this.count = jsonObject.has("count")
                && jsonObject.get("count") instanceof Integer
                ? jsonObject.getInt("count")
                : 0;

        this.name = jsonObject.has("name")
                && jsonObject.get("name") instanceof String
                ? Html.fromHtml(jsonObject.getString("name")).toString()
                : "";

        this.description = jsonObject.has("description")
                && jsonObject.get("description") instanceof String
                ? jsonObject.getString("description")
                : "";

        this.taxonomy = jsonObject.has("taxonomy")
                && jsonObject.get("taxonomy") instanceof String
                ? jsonObject.getString("taxonomy")
                : "";

        this.parentId = jsonObject.has("parent")
                && jsonObject.get("parent") instanceof Integer
                ? jsonObject.getInt("parent")
                : 0;

        this.uniqueId = taxonomy + id;
    }

    public int getId() {
        return id;
    }

    public int getCount() {
        return count;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getTaxonomy() {
        return taxonomy;
    }

    public int getParentId() {
        return parentId;
    }
}
