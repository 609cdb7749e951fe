/*
 * Reads typed values out of org.json objects with fallbacks instead of exceptions when a field
 * holds the wrong type, and turns JSON arrays and maps into RealmList collections. The scalar
 * getters check both presence and runtime type before reading, returning 0, false or an empty
 * string otherwise. getRealmList creates each item reflectively and lets it fill itself through
 * RealmObjectBuilder.build.
 */
package com.pridelio.academygo.helper;

import com.pridelio.academygo.model.library.Category;

import io.realm.RealmList;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseJsonHelper {
    /**
     * Implemented by model classes that populate themselves from one JSON array element; i is that
     * element's index in the array.
     */
    public interface RealmObjectBuilder<T> {
        T build(int i, JSONObject object) throws JSONException;
    }

    /**
     * Accepts an integer id directly or a numeric string parsed with Integer.parseInt, so "42"
     * gives 42; any other type gives 0. A non-numeric string throws NumberFormatException.
     */
    public static int getId(JSONObject object) throws JSONException {
        return (object.has("id") && object.get("id") instanceof Integer) ? object.getInt("id") :
                (object.get("id") instanceof String) ? Integer.parseInt(object.getString("id")) : 0;
    }

    public static RealmList<Category> getCategories(JSONObject object, String type) throws JSONException {
        RealmList<Category> categories = new RealmList<>();
        // Expects categories as an object mapping id to name, so {"3":"Cardiac"} becomes one
        // Category with id "3" and name "Cardiac", tagged with the given type. A missing field or
        // an array yields an empty list, and list order follows keys() iteration.
        if (object.has("categories") && object.get("categories") instanceof JSONObject) {
            JSONObject categoriesObject = object.getJSONObject("categories");
            Iterator<String> keysIterator = categoriesObject.keys();
            while (keysIterator.hasNext()) {
                String id = keysIterator.next();
                categories.add(new Category(id, categoriesObject.getString(id), type));
            }
        }
        return categories;
    }

    /**
     * Only real JSON strings are returned, trimmed; numbers, booleans and JSON null fall back to
     * the empty string.
     */
    public static String getString(JSONObject object, String fieldName) throws JSONException {
        return (object.has(fieldName) && object.get(fieldName) instanceof String
                && !object.get(fieldName).equals(null)) ? object.getString(fieldName).trim() : "";
    }

    /**
     * Same type check as the two-argument version, with a caller-chosen fallback instead of the
     * empty string.
     */
    public static String getString(JSONObject object, String fieldName, String defValue) throws JSONException {
        return (object.has(fieldName) && object.get(fieldName) instanceof String
                && !object.get(fieldName).equals(null)) ? object.getString(fieldName).trim() : defValue;
    }

    /**
     * Only values held as Integer pass; a Long, a Double or a numeric string all yield 0.
     */
    public static Integer getInt(JSONObject object, String fieldName) throws JSONException {
        return (object.has(fieldName) && object.get(fieldName) instanceof Integer) ? object.getInt(fieldName) : 0;
    }

    /**
     * Returns true only for a genuine boolean true; the string "true" yields false.
     */
    public static Boolean getBoolean(JSONObject object, String fieldName) throws JSONException {
        return object.has(fieldName) && object.get(fieldName) instanceof Boolean && object.getBoolean(fieldName);
    }

    /**
     * Each array element must be a JSON object, and itemClass needs an accessible no-argument
     * constructor. When reflection fails, the stack trace is printed and that element is skipped,
     * so the list can be shorter than the array. A JSONException from build propagates and aborts
     * the whole call.
     */
    public static <T extends RealmObjectBuilder> RealmList<T> getRealmList(JSONObject object, String fieldName, Class<T> itemClass) throws JSONException {
        RealmList<T> itemList = new RealmList<>();
        if (object.has(fieldName) && object.get(fieldName) instanceof JSONArray) {
            JSONArray itemsArray = object.getJSONArray(fieldName);
            for (int i = 0; i < itemsArray.length(); i++) {
                try {
                    T item = itemClass.newInstance();
                    item.build(i, itemsArray.getJSONObject(i));
                    itemList.add(item);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                }
            }
        }
        return itemList;
    }
}
