/*
 * Holds a title and link pair parsed from one of two JSON shapes. Library entries use "title" and
 * "link", and lesson topic references use "topic_reference_title" and "topic_reference_url". The
 * constructors pick the shape by overload, while build picks it by checking for the lesson title
 * key.
 */
package com.pridelio.academygo.model.library;

import com.pridelio.academygo.helper.ParseJsonHelper;

import io.realm.RealmObject;

import org.json.JSONException;
import org.json.JSONObject;

public class Reference extends RealmObject implements ParseJsonHelper.RealmObjectBuilder {
    
    private String title;
    private String link;

    public Reference(JSONObject jsonObject) throws JSONException {

        fillLibraryRef(jsonObject);

    }

    /**
     * Calling this overload always selects the lesson key names.
     */
    public Reference(JSONObject jsonObject, boolean isFromLessons) throws JSONException {

        fillLessonRef(jsonObject);
    }
    
    public Reference() {
        
    }
    
    /**
     * Missing or non-string values become "", so title and link are non-null once filled.
     */
    private void fillLibraryRef(JSONObject jsonObject) throws JSONException {
        
        title = (jsonObject.has("title") && jsonObject.get("title") instanceof String)?
               jsonObject.getString("title"): "";
        link = (jsonObject.has("link") && jsonObject.get("link") instanceof String)?
               jsonObject.getString("link"): "";
    }
    
    private void fillLessonRef(JSONObject jsonObject) throws JSONException {

        title = (jsonObject.has("topic_reference_title") && jsonObject.get("topic_reference_title") instanceof String)?
                jsonObject.getString("topic_reference_title"): "";
        link = (jsonObject.has("topic_reference_url") && jsonObject.get("topic_reference_url") instanceof String)?
                jsonObject.getString("topic_reference_url"): "";
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    @Override
    public Object build(int position, JSONObject jsonObject) throws JSONException {
        
        // Only the presence of the key is checked, so a lesson object whose title is not a string
        // still takes the lesson path and gets an empty title. Returns this instance; position is
        // not read.
        if (jsonObject.has("topic_reference_title")) {
            fillLessonRef(jsonObject);
        } else {
            fillLibraryRef(jsonObject);
        }
        
        return this;
    }
}
