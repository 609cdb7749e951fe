/*
 * Builds a Realm-stored image record from JSON through one of two constructors: one uses
 * ParseJsonHelper, the other reads a post-style payload directly. Both read id, categories and the
 * free flag at the top level, then read descriptive fields and the URL from the nested "acf"
 * object. After that they go one level deeper, into "image_object", for the pixel size. A file
 * name is taken from the URL. getScaleFactor turns the stored size into a height-to-width ratio,
 * and getCategoriesString joins category names for display.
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

public class Image extends RealmObject {

    /**
     * Primary key, so Realm holds at most one stored Image per id value.
     */
    @PrimaryKey private int id;
    private String title;
    private String imageId;
    private String url;
    /**
     * Not read from JSON; both constructors take it from the URL.
     */
    private String fileName;
    private String description;
    private String reference;
    private RealmList<Category> categories;
    /**
     * Pixel size from image_object; 0 when it is missing or not an integer in the second
     * constructor, which getScaleFactor treats as unknown.
     */
    private int width;
    private int height;
    private boolean isFree;

    public Image() {
    }

    public Image(JSONObject object) throws JSONException {

        this.id = ParseJsonHelper.getId(object);
        this.categories = ParseJsonHelper.getCategories(object, Image.class.getSimpleName());
        this.isFree = ParseJsonHelper.getBoolean(object, "isFree");

        object = object.has("acf")
                && object.get("acf") instanceof JSONObject
                ? object.getJSONObject("acf") : object;

        this.title = ParseJsonHelper.getString(object, "image_title");
        this.imageId = ParseJsonHelper.getString(object, "image_id");
        this.url = ParseJsonHelper.getString(object, "image_url");
        this.description = ParseJsonHelper.getString(object, "image_description");
        this.reference = ParseJsonHelper.getString(object, "apa_reference");

        try {
            this.fileName = Uri.parse(this.url).getLastPathSegment();
        } catch (Exception e) {
            this.fileName = this.url;
        }

        // The size sits one level below acf; when image_object is missing, lookups stay on the acf
        // or top-level object.
        object = object.has("image_object")
                && object.get("image_object") instanceof JSONObject
                ? object.getJSONObject("image_object") : object;

        this.width = ParseJsonHelper.getInt(object, "width");
        this.height = ParseJsonHelper.getInt(object, "height");
    }

    public Image(JSONObject object, RealmList<Category> allCategories)
            throws JSONException {

        // Accepts id as a JSON integer or as a numeric string, e.g. "42" gives 42. A string that
        // is not a number makes Integer.parseInt throw NumberFormatException.
        this.id = object.has("id") && object.get("id") instanceof Integer
                ? object.getInt("id")
                : (object.get("id") instanceof String
                ? Integer.parseInt(object.getString("id")) : 0);

        // The rendered title is HTML, so Html.fromHtml reduces it to plain text before trimming.
        // It is a fallback only, because a non-empty acf image_title replaces it further down.
        this.title = object.has("title")
                && object.get("title") instanceof JSONObject
                ? (object.getJSONObject("title").has("rendered")
                ? Html.fromHtml(object.getJSONObject("title").getString("rendered")).toString().trim() : "") : "";

        this.categories = new RealmList<>();

        // Each id in images_cat is matched by linear search over allCategories. Unknown ids are
        // skipped, repeated ids add duplicates, and a null allCategories leaves the list empty.
        if (allCategories != null && object.has("images_cat") && object.get("images_cat") instanceof JSONArray) {
            JSONArray categoryIds = object.getJSONArray("images_cat");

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
                // Only Integer entries are compared; without a match, isFree stays false.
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

        // A non-empty image_title wins over the rendered post title. For example, a rendered
        // "Skull" with image_title "" keeps "Skull", while image_title "Cranium" replaces it.
        String imageTitle = object.has("image_title")
                && object.get("image_title") instanceof String
                ? object.getString("image_title").trim() : "";

        this.title = imageTitle.isEmpty() ? this.title : imageTitle;

        // Unlike the title, these strings are stored untrimmed, and any non-string value becomes
        // "".
        this.imageId = object.has("image_id")
                && object.get("image_id") instanceof String
                ? object.getString("image_id") : "";

        this.url = object.has("image_url")
                && object.get("image_url") instanceof String
                ? object.getString("image_url") : "";

        this.description = object.has("image_description")
                && object.get("image_description") instanceof String
                ? object.getString("image_description") : "";

        this.reference = object.has("apa_reference")
                && object.get("apa_reference") instanceof String
                ? object.getString("apa_reference") : "";

        try {
            this.fileName = Uri.parse(this.url).getLastPathSegment();
        } catch (Exception e) {
            this.fileName = this.url;
        }

        object = object.has("image_object")
                && object.get("image_object") instanceof JSONObject
                ? object.getJSONObject("image_object") : object;

        // Only JSON integers are accepted; a size stored as a string or decimal reads as 0.
        this.width = object.has("width")
                && object.get("width") instanceof Integer
                ? object.getInt("width") : 0;

        this.height = object.has("height")
                && object.get("height") instanceof Integer
                ? object.getInt("height") : 0;
    }

    public int getId() {return id;}
    public String getTitle() {return title;}
    public String getImageId() {return imageId;}
    public String getUrl() {return url;}
    public String getFileName() {return fileName;}
    public String getDescription() {return description;}
    public String getReference() {return reference;}
    public RealmList<Category> getCategories() {return categories;}
    public int getWidth() {return width;}
    public int getHeight() {return height;}

    /**
     * Gives height over width, the factor that turns a display width into the matching display
     * height; e.g. 800 wide by 600 high gives 0.75. If either side is 0 it returns 0.0 rather than
     * dividing by zero.
     */
    public double getScaleFactor(){
        if(width == 0 || height == 0)
            return 0.0;
        else
            return (double)height / (double)width;
    }

    public boolean isFree() {return isFree;}

    public String getCategoriesString() {
        // Joins names with ", " and trims the final separator; e.g. A and B give "A, B", and an
        // empty list gives "".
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
