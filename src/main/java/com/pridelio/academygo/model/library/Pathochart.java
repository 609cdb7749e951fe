/*
 * Models a downloadable chart with a title, id string, url, derived file name, categories and a
 * free flag, stored through Realm. One constructor leaves most field reading to ParseJsonHelper.
 * The other reads a post-style object with a rendered title, numeric category ids resolved against
 * a supplied Category list, and a tags array. Both read the chart fields from the nested "acf"
 * object when there is one, and both end with fixFields, which needs url to be set first.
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

public class Pathochart extends RealmObject {
    
    @PrimaryKey
    private int id;
    private String title;
    private String pathochartId;
    private String url;
    private String fileName; 
    private RealmList<Category> categories;
    private boolean isFree;

    public Pathochart(JSONObject jsonObject) throws JSONException{
        
        id = ParseJsonHelper.getId(jsonObject);
        
        categories = ParseJsonHelper.getCategories(jsonObject, Pathochart.class.getSimpleName());
        
        isFree = ParseJsonHelper.getBoolean(jsonObject,"isFree");
        
        // Falls back to the top-level object when "acf" is absent or is not an object, so both
        // flat and nested payloads parse.
        JSONObject acfJsonObject = (jsonObject.has("acf") && jsonObject.get("acf") instanceof JSONObject)?
               jsonObject.getJSONObject("acf") : jsonObject;

        title = ParseJsonHelper.getString(acfJsonObject, "pathochart_title");
        
        pathochartId = ParseJsonHelper.getString(acfJsonObject, "pathochart_id");
        
        url = ParseJsonHelper.getString(acfJsonObject, "pathochart_url");
        
        fixFields();
    }
    
    /**
     * categoryList supplies Category objects that already exist; ids from the JSON are matched
     * against it and no new categories are created.
     */
    public Pathochart(JSONObject jsonObject, RealmList<Category> categoryList) throws JSONException {
        
        
        
        // A numeric id is used as is, and a numeric string is parsed, so "42" becomes 42.
        id = (jsonObject.has("id") && jsonObject.get("id") instanceof Integer)? jsonObject.getInt("id"):
            (jsonObject.get("id") instanceof String)? Integer.parseInt(jsonObject.getString("id")): 0;
        
        if (jsonObject.has("title") && jsonObject.get("title") instanceof JSONObject) {
            JSONObject titleJsonObject = jsonObject.getJSONObject("title");
            // Html.fromHtml decodes entities and drops tags, so "A &amp; B" becomes "A & B". This
            // title is only a fallback for the acf title read below.
            title = titleJsonObject.has("rendered")?
                Html.fromHtml(titleJsonObject.getString("rendered")).toString().trim():"";
        } else {
            title = "";
        }
        
        categories = new RealmList<>();
        
        if (categoryList != null && jsonObject.has("pathochart_cat") && jsonObject.get("pathochart_cat") instanceof JSONArray) {
            
            JSONArray categoriesJsonArray = jsonObject.getJSONArray("pathochart_cat");

            // For each id, the first Category with the same id is added. Ids with no match are
            // skipped, and an id that appears twice in the array is added twice. A null
            // categoryList leaves the list empty.
            for(int i = 0; i < categoriesJsonArray.length(); i++) {

                int catId = categoriesJsonArray.getInt(i);

                for (Category category : categoryList) {
                    if (category.getId() == catId) {
                        categories.add(category);
                        break;
                    }
                }
            }
        }
        
        // Tag 667 marks a free pathochart
        if (jsonObject.has("tags") && jsonObject.get("tags") instanceof JSONArray) {
            JSONArray tagsJsonArray = jsonObject.getJSONArray("tags");
            for(int i=0; i < tagsJsonArray.length(); i++){
                // Stops at the first match; if no tag matches, isFree keeps its default of false.
                if (tagsJsonArray.get(i) instanceof Integer && tagsJsonArray.getInt(i) == 667) {
                    isFree = true;
                    break;
                }
            }
        }

        JSONObject acfJsonObject = (jsonObject.has("acf") && jsonObject.get("acf") instanceof JSONObject)?
                jsonObject.getJSONObject("acf") : jsonObject;

         String tempTitle = (acfJsonObject.has("pathochart_title") && acfJsonObject.get("pathochart_title") instanceof String)?
                 acfJsonObject.getString("pathochart_title").trim(): "";
        
        // A non-empty acf title takes priority over the rendered post title.
        title = tempTitle.isEmpty()? title : tempTitle;
        
        pathochartId = (acfJsonObject.has("pathochart_id") && acfJsonObject.get("pathochart_id") instanceof String)?
                acfJsonObject.getString("pathochart_id"): "";
        
        url = (acfJsonObject.has("pathochart_url") && acfJsonObject.get("pathochart_url") instanceof String)?
            acfJsonObject.getString("pathochart_url"): "";
        
        fixFields();
    }
    
    public Pathochart(){
        
    }
    
    // Derives the file name from the last path segment of the url
    private void fixFields() {
       
        // A url whose path is "/charts/heart.pdf" gives "heart.pdf". If parsing throws, the whole
        // url is kept as the file name.
        try{
            fileName = Uri.parse(url).getLastPathSegment();
        } catch (Exception e) {
            fileName = url;
        }
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPathochartId() {
        return pathochartId;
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
     * Joins the names with ", " and then removes the trailing separator, so "Cardiac" and "Renal"
     * give "Cardiac, Renal". With no categories the result is "".
     */
    public String getCategoriesString () {
        StringBuilder categoriesSb = new StringBuilder("");
        for (Category category : getCategories()) {
            categoriesSb.append(category.getName()).append(", ");
        }

        String categoriesStr = categoriesSb.toString();
        if (categoriesStr.endsWith(", ")) categoriesStr = categoriesStr.substring(0,categoriesStr.length()-2);
        return categoriesStr;
    }
}
