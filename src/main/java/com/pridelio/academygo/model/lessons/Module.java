/*
 * Holds one course module (its id, title, parent course id, display order and ordered lessons) as
 * a Realm object. It can be built from JSON in two ways: one builds and stores the nested lessons
 * through a Realm instance, and the other reads only the module's own fields, with fallbacks. The
 * lessons list is created in every constructor, and both add methods create it again if it is
 * null, so appending never fails on a missing list.
 */
package com.pridelio.academygo.model.lessons;

import android.text.Html;

import com.pridelio.academygo.helper.ParseJsonHelper;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Module extends RealmObject {

    @PrimaryKey
    private int id;
    private String title;
    private int courseId;
    private int order;
    private RealmList<Lesson> lessons;

    public Module() {
        lessons = new RealmList<>();
    }

    /**
     * Reads id and title through ParseJsonHelper, then builds each nested lesson with this
     * module's id and the given course id. The realm must be inside a write transaction, because
     * copyToRealmOrUpdate writes each lesson.
     */
    public Module(int courseId, JSONObject moduleJson, Realm realm, int defaultOrder) throws JSONException {
        lessons = new RealmList<>();
        this.courseId = courseId;
        this.id = ParseJsonHelper.getId(moduleJson);
        this.title = ParseJsonHelper.getString(moduleJson, "title");
        // A missing or non-integer "menu_order" falls back to the caller's defaultOrder, so
        // modules without a server order can still be sorted by the position the caller gives
        // them.
        this.order = (moduleJson.has("menu_order") && moduleJson.get("menu_order") instanceof Integer) ?
                moduleJson.getInt("menu_order") : defaultOrder;

        if (moduleJson.has("lessons") && moduleJson.get("lessons") instanceof JSONArray) {
            // copy each lesson into realm and attach it to this module
            JSONArray lessonsList = moduleJson.getJSONArray("lessons");
            for (int i = 0; i < lessonsList.length(); i ++) {
                Lesson lesson = new Lesson(realm, lessonsList.getJSONObject(i), courseId, this.id);
                // Each lesson is stored or updated before it is added to the list, so the list
                // keeps the JSON array's order.
                realm.copyToRealmOrUpdate(lesson);
                this.addLesson(lesson);
            }
        }
    }

    /**
     * Builds only the module's own fields, with no lessons and no Realm access; a missing or
     * non-integer id becomes 0, and a missing order becomes 0.
     */
    public Module(JSONObject json) throws JSONException{
        lessons = new RealmList<>();
        if (json.has("id") && json.get("id") instanceof Integer) {
            this.id = json.getInt("id");
        } else {
            this.id = 0;
        }
        if (json.has("title") && json.get("title") instanceof JSONObject) {
            JSONObject title = json.getJSONObject("title");
            // The rendered title is HTML, so Html.fromHtml turns entities and tags into plain text
            // before trimming.
            this.title = (title.has("rendered")) ? Html.fromHtml(title.getString("rendered")).toString().trim() : "";
        } else {
            this.title = "";
        }
        if (json.has("course_id")) {
            if (json.get("course_id") instanceof Integer) {
                this.courseId = json.getInt("course_id");
            } else {
                // "course_id" may arrive as a numeric string, such as "42", which becomes 42; a
                // non-numeric string makes Integer.parseInt throw NumberFormatException.
                this.courseId = Integer.parseInt(json.getString("course_id"));
            }
        } else {
            this.courseId = 0;
        }
        this.order = (json.has("menu_order") && json.get("menu_order") instanceof Integer) ?
                json.getInt("menu_order") : 0;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getCourseId() {
        return courseId;
    }

    public int getOrder() {
        return order;
    }

    public void addLesson(Lesson lesson) {
        if (this.lessons == null) {
            this.lessons = new RealmList<>();
        }
        this.lessons.add(lesson);
    }

    public RealmList<Lesson> getLessons() {
        return lessons;
    }

    /**
     * Appends every result in the order the query returns it, after any lessons already in the
     * list.
     */
    public void addLessons(RealmResults<Lesson> lessons) {
        if (this.lessons == null) {
            this.lessons = new RealmList<>();
        }
        this.lessons.addAll(lessons);
    }

}
