/*
 * Lesson is a Realm-stored lesson record that is built from JSON in one of two shapes. The first
 * JSON constructor reads text and relationship arrays from a nested "acf" object and links only
 * library items already in the Realm, skipping ids it cannot find. The second reads flat keys
 * through ParseJsonHelper, takes course and module ids from the caller, and stores any library
 * item not yet in the Realm with copyToRealmOrUpdate, so it has to run inside a Realm write
 * transaction. The accessors then derive display data from the stored fields: getTabs builds a
 * cached list of tab keys from which contents are non-empty, and getQuestionList splits the
 * comma-separated questions string.
 */
package com.pridelio.academygo.model.lessons;

import android.net.Uri;

import com.pridelio.academygo.helper.ParseJsonHelper;
import com.pridelio.academygo.model.library.Audio;
import com.pridelio.academygo.model.library.CarePlan;
import com.pridelio.academygo.model.library.CheatSheet;
import com.pridelio.academygo.model.library.Image;
import com.pridelio.academygo.model.library.Mnemonic;
import com.pridelio.academygo.model.library.Pathochart;
import com.pridelio.academygo.model.library.Reference;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Lesson extends RealmObject {

    /**
     * Filled by ParseJsonHelper.getId in both JSON constructors; the no-arg constructor leaves it
     * at 0.
     */
    @PrimaryKey
    private int id;
    private String title;
    /**
     * In the first JSON constructor these are 0 when the key is absent; in the second they are
     * whatever the caller passes.
     */
    private int courseId, moduleId;
    /**
     * Taken from "menu_order"; the first JSON constructor falls back to 0 when the value is
     * missing or not an Integer.
     */
    private int order;
    /**
     * The first JSON constructor stores "" for an absent or JSON-null value, and hasVideo treats
     * both null and "" as no video.
     */
    private String videoUrl;
    @Required
    private String lessonOutline;
    @Required
    private String transcript;
    /**
     * Stays null unless a non-empty reference array was parsed, so callers must null-check it.
     */
    private RealmList<Reference> references;
    /**
     * Holds comma-separated entries; getQuestionList splits them, and getTabs shows the questions
     * tab only when this is non-empty.
     */
    @Required
    private String questions;
    /**
     * Each library list stays null until its first item is added, so empty input and input with no
     * matching ids look the same; getTabs checks both null and size for this reason.
     */
    private RealmList<CheatSheet> cheatSheets;
    private RealmList<CarePlan> carePlans;
    private RealmList<Mnemonic> mnemonics;
    private RealmList<Pathochart> pathocharts;
    private RealmList<Audio> audios;
    private RealmList<Image> images;

    @Ignore private ArrayList<String> mTabs;

    public Lesson() {
        this.lessonOutline = "";
        this.transcript = "";
        this.questions = "";
    }

    /**
     * A non-object element in any relationship array makes getJSONObject throw JSONException,
     * which aborts the whole constructor.
     */
    public Lesson(Realm realm, JSONObject object)throws JSONException{
        this.lessonOutline = "";
        this.transcript = "";
        this.questions = "";
        this.id = ParseJsonHelper.getId(object);
        this.title = ParseJsonHelper.getString(object, "title");
        // course_id may arrive as an Integer or as a numeric string; for example "12" becomes 12
        // through parseInt, and a non-numeric string throws NumberFormatException rather than
        // JSONException.
        if (object.has("course_id")){
            if (object.get("course_id") instanceof Integer)
                this.courseId = object.getInt("course_id");
            else
                this.courseId = Integer.parseInt(object.getString("course_id"));
        } else
            this.courseId = 0;
        if (object.has("module_id")){
            if (object.get("module_id") instanceof Integer)
                this.moduleId = object.getInt("module_id");
            else
                this.moduleId = Integer.parseInt(object.getString("module_id"));
        } else
            this.moduleId = 0;
        // Unlike course_id, a string value such as "3" is not parsed here and yields 0.
        this.order = object.has("menu_order") && object.get("menu_order") instanceof Integer ? object.getInt("menu_order") : 0;
        // org.json's JSONObject.NULL reports itself equal to null, so a JSON null video_url
        // becomes "" instead of the text "null".
        this.videoUrl = object.has("video_url") && !object.get("video_url").equals(null) ? object.getString("video_url") : "";
        // Without an "acf" object the lesson keeps empty text and null library lists.
        if (object.has("acf") && object.get("acf") instanceof JSONObject){
            JSONObject JsonAcf = object.getJSONObject("acf");
            //get lesson outline and transcript
            if (JsonAcf.has("text_display") && JsonAcf.get("text_display") instanceof JSONObject) {
                JSONObject jsonTabs = JsonAcf.getJSONObject("text_display");
                // Values that are not strings, such as false, are ignored and leave the field at
                // "".
                if (jsonTabs.has("lesson_outline") && jsonTabs.get("lesson_outline") instanceof String)
                    this.lessonOutline = jsonTabs.getString("lesson_outline");
                if ( jsonTabs.has("transcript") && jsonTabs.get("transcript") instanceof String)
                    this.transcript = jsonTabs.getString("transcript");
            }
            // Trimming here makes a whitespace-only value count as empty in getTabs and
            // getQuestionList.
            if (JsonAcf.has("questions") && JsonAcf.get("questions") instanceof String)
                this.questions = JsonAcf.getString("questions").trim();
            //get references
            if (JsonAcf.has("topic_references") && JsonAcf.get("topic_references") instanceof JSONArray) {
                JSONArray refs = JsonAcf.getJSONArray("topic_references");
                // The list is created only for a non-empty array, so an empty array leaves
                // references null.
                if (refs.length() > 0){
                    this.references = new RealmList<>();
                    for (int i = 0; i < refs.length(); i++){
                        this.references.add(new Reference(refs.getJSONObject(i), true));
                    }
                }
            }
            //check for relationships
            if (JsonAcf.has("topic_cheat_sheets") && JsonAcf.get("topic_cheat_sheets") instanceof JSONArray) {
                JSONArray csh = JsonAcf.getJSONArray("topic_cheat_sheets");
                if (csh.length() > 0)
                    for (int i = 0; i < csh.length(); i++){
                        JSONObject jsonItem = csh.getJSONObject(i);
                        if (jsonItem.has("id") && jsonItem.get("id") instanceof Integer) {
                            CheatSheet item = realm.where(CheatSheet.class).equalTo("id", jsonItem.getInt("id")).findFirst();
                            if (item != null) {
                                if (this.cheatSheets == null)
                                    this.cheatSheets = new RealmList<>();
                                this.cheatSheets.add(item);
                            }
                        }
                    }
            }
            // Same lookup-only linking as cheat sheets, read from "topic_care_plans".
            if (JsonAcf.has("topic_care_plans") && JsonAcf.get("topic_care_plans") instanceof JSONArray) {
                JSONArray cpl = JsonAcf.getJSONArray("topic_care_plans");
                if (cpl.length() > 0)
                    for (int i = 0; i < cpl.length(); i++){
                        JSONObject jsonItem = cpl.getJSONObject(i);
                        if (jsonItem.has("id") && jsonItem.get("id") instanceof Integer) {
                            CarePlan item = realm.where(CarePlan.class).equalTo("id", jsonItem.getInt("id")).findFirst();
                            if (item != null) {
                                if (this.carePlans == null)
                                    this.carePlans = new RealmList<>();
                                this.carePlans.add(item);
                            }
                        }
                    }
            }
            // Same lookup-only linking, read from "topic_mnemonics".
            if (JsonAcf.has("topic_mnemonics") && JsonAcf.get("topic_mnemonics") instanceof JSONArray) {
                JSONArray mne = JsonAcf.getJSONArray("topic_mnemonics");
                if (mne.length() > 0)
                    for (int i = 0; i < mne.length(); i++){
                        JSONObject jsonItem = mne.getJSONObject(i);
                        if (jsonItem.has("id") && jsonItem.get("id") instanceof Integer) {
                            Mnemonic item = realm.where(Mnemonic.class).equalTo("id", jsonItem.getInt("id")).findFirst();
                            if (item != null) {
                                if (this.mnemonics == null)
                                    this.mnemonics = new RealmList<>();
                                this.mnemonics.add(item);
                            }
                        }
                    }
            }
            // Same lookup-only linking, read from "topic_pathocharts".
            if (JsonAcf.has("topic_pathocharts") && JsonAcf.get("topic_pathocharts") instanceof JSONArray) {
                JSONArray pat = JsonAcf.getJSONArray("topic_pathocharts");
                if (pat.length() > 0)
                    for (int i = 0; i < pat.length(); i++){
                        JSONObject jsonItem = pat.getJSONObject(i);
                        if (jsonItem.has("id") && jsonItem.get("id") instanceof Integer) {
                            Pathochart item = realm.where(Pathochart.class).equalTo("id", jsonItem.getInt("id")).findFirst();
                            if (item != null) {
                                if (this.pathocharts == null)
                                    this.pathocharts = new RealmList<>();
                                this.pathocharts.add(item);
                            }
                        }
                    }
            }
            // Same lookup-only linking, but the key is "audio_files" rather than a "topic_" name.
            if (JsonAcf.has("audio_files") && JsonAcf.get("audio_files") instanceof JSONArray) {
                JSONArray aud = JsonAcf.getJSONArray("audio_files");
                if (aud.length() > 0)
                    for (int i = 0; i < aud.length(); i++){
                        JSONObject jsonItem = aud.getJSONObject(i);
                        if (jsonItem.has("id") && jsonItem.get("id") instanceof Integer) {
                            Audio item = realm.where(Audio.class).equalTo("id", jsonItem.getInt("id")).findFirst();
                            if (item != null) {
                                if (this.audios == null)
                                    this.audios = new RealmList<>();
                                this.audios.add(item);
                            }
                        }
                    }
            }
            // Same lookup-only linking, read from "topic_images".
            if (JsonAcf.has("topic_images") && JsonAcf.get("topic_images") instanceof JSONArray) {
                JSONArray img = JsonAcf.getJSONArray("topic_images");
                if (img.length() > 0)
                    for (int i = 0; i < img.length(); i++) {
                        JSONObject jsonItem = img.getJSONObject(i);
                        if (jsonItem.has("id") && jsonItem.get("id") instanceof Integer) {
                            Image item = realm.where(Image.class).equalTo("id", jsonItem.getInt("id")).findFirst();
                            if (item != null) {
                                if (this.images == null)
                                    this.images = new RealmList<>();
                                this.images.add(item);
                            }
                        }
                    }
            }
        }
    }

    /**
     * The lesson object itself is not written to the Realm here, but missing library items are,
     * through copyToRealmOrUpdate, so the caller must already be in a write transaction. The key
     * names differ from the acf shape, for example "cheatsheet" instead of "topic_cheat_sheets".
     */
    public Lesson(Realm realm, JSONObject object, int courseId, int moduleId)throws JSONException{
        this.lessonOutline = "";
        this.transcript = "";
        this.questions = "";
        this.id = ParseJsonHelper.getId(object);
        this.title = ParseJsonHelper.getString(object, "title");
        this.courseId = courseId;
        this.moduleId = moduleId;
        // Missing-key behaviour for these fields depends on ParseJsonHelper's defaults, not on
        // checks in this class.
        this.order = ParseJsonHelper.getInt(object, "menu_order");
        this.videoUrl = ParseJsonHelper.getString(object, "video_url");
        this.lessonOutline = ParseJsonHelper.getString(object, "lesson_outline");
        this.transcript = ParseJsonHelper.getString(object, "transcript");
        this.references = ParseJsonHelper.getRealmList(object, "references", Reference.class);
        this.questions = ParseJsonHelper.getString(object, "questions");
        // Here the list is created as soon as an element with an Integer id appears, and every
        // such element ends up in it, either as the existing stored item or as a newly stored one.
        if (object.has("cheatsheet") && object.get("cheatsheet") instanceof JSONArray) {
            JSONArray csh = object.getJSONArray("cheatsheet");
            if (csh.length() > 0)
                for (int i = 0; i < csh.length(); i++){
                    JSONObject jsonItem = csh.getJSONObject(i);
                    if (jsonItem.has("id") && jsonItem.get("id") instanceof Integer) {
                        if (this.cheatSheets == null)
                            this.cheatSheets = new RealmList<>();
                        //check if items already in database
                        CheatSheet item = realm.where(CheatSheet.class).equalTo("id", jsonItem.getInt("id")).findFirst();
                        if (item != null) {
                            this.cheatSheets.add(item);
                        } else {
                            // The item is built from the same array element, and the managed copy
                            // returned by copyToRealmOrUpdate is what gets linked, not the
                            // unmanaged instance.
                            this.cheatSheets.add(realm.copyToRealmOrUpdate(new CheatSheet(jsonItem)));
                        }
                    }
                }
        }
        // Same find-or-store pattern, read from "care_plan".
        if (object.has("care_plan") && object.get("care_plan") instanceof JSONArray) {
            JSONArray cpl = object.getJSONArray("care_plan");
            if (cpl.length() > 0)
                for (int i = 0; i < cpl.length(); i++) {
                    JSONObject jsonItem = cpl.getJSONObject(i);
                    if (jsonItem.has("id") && jsonItem.get("id") instanceof Integer) {
                        if (this.carePlans == null)
                            this.carePlans = new RealmList<>();
                        //check if items already in database
                        CarePlan item = realm.where(CarePlan.class).equalTo("id", jsonItem.getInt("id")).findFirst();
                        if (item != null) {
                            this.carePlans.add(item);
                        } else {
                            this.carePlans.add(realm.copyToRealmOrUpdate(new CarePlan(jsonItem)));
                        }
                    }
                }
        }
        // Same find-or-store pattern, read from "mnemonic".
        if (object.has("mnemonic") && object.get("mnemonic") instanceof JSONArray) {
            JSONArray mne = object.getJSONArray("mnemonic");
            if (mne.length() > 0)
                for (int i = 0; i < mne.length(); i++){
                    JSONObject jsonItem = mne.getJSONObject(i);
                    if (jsonItem.has("id") && jsonItem.get("id") instanceof Integer) {
                        if (this.mnemonics == null)
                            this.mnemonics = new RealmList<>();
                        //check if items already in database
                        Mnemonic item = realm.where(Mnemonic.class).equalTo("id", jsonItem.getInt("id")).findFirst();
                        if (item != null) {
                            this.mnemonics.add(item);
                        } else {
                            this.mnemonics.add(realm.copyToRealmOrUpdate(new Mnemonic(jsonItem)));
                        }
                    }
                }
        }
        // Same find-or-store pattern, read from "pathochart".
        if (object.has("pathochart") && object.get("pathochart") instanceof JSONArray) {
            JSONArray pat = object.getJSONArray("pathochart");
            if (pat.length() > 0)
                for (int i = 0; i < pat.length(); i++){
                    JSONObject jsonItem = pat.getJSONObject(i);
                    if (jsonItem.has("id") && jsonItem.get("id") instanceof Integer) {
                        if (this.pathocharts == null)
                            this.pathocharts = new RealmList<>();
                        //check if items already in database
                        Pathochart item = realm.where(Pathochart.class).equalTo("id", jsonItem.getInt("id")).findFirst();
                        if (item != null) {
                            this.pathocharts.add(item);
                        } else {
                            this.pathocharts.add(realm.copyToRealmOrUpdate(new Pathochart(jsonItem)));
                        }
                    }
                }
        }
        // Same find-or-store pattern, read from "audio_database".
        if (object.has("audio_database") && object.get("audio_database") instanceof JSONArray) {
            JSONArray aud = object.getJSONArray("audio_database");
            if (aud.length() > 0)
                for (int i = 0; i < aud.length(); i++) {
                    JSONObject jsonItem = aud.getJSONObject(i);
                    if (jsonItem.has("id") && jsonItem.get("id") instanceof Integer) {
                        if (this.audios == null)
                            this.audios = new RealmList<>();
                        //check if items already in database
                        Audio item = realm.where(Audio.class).equalTo("id", jsonItem.getInt("id")).findFirst();
                        if (item != null) {
                            this.audios.add(item);
                        } else {
                            this.audios.add(realm.copyToRealmOrUpdate(new Audio(jsonItem)));
                        }
                    }
                }
        }
        // Same find-or-store pattern, read from "images".
        if (object.has("images") && object.get("images") instanceof JSONArray) {
            JSONArray img = object.getJSONArray("images");
            if (img.length() > 0)
                for (int i = 0; i < img.length(); i++) {
                    JSONObject jsonItem = img.getJSONObject(i);
                    if (jsonItem.has("id") && jsonItem.get("id") instanceof Integer) {
                        if (this.images == null)
                            this.images = new RealmList<>();
                        //check if items already in database
                        Image item = realm.where(Image.class).equalTo("id", jsonItem.getInt("id")).findFirst();
                        if (item != null) {
                            this.images.add(item);
                        } else {
                            this.images.add(realm.copyToRealmOrUpdate(new Image(jsonItem)));
                        }
                    }
                }
        }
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

    public int getModuleId() {
        return moduleId;
    }

    public int getOrder() {
        return order;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    /**
     * Returns the last path segment of the URL; for a URL whose path ends in /v/12345 it returns
     * 12345. Check hasVideo first, because a lesson from the no-arg constructor can hold a null
     * videoUrl and Uri.parse throws on null.
     */
    public String getVideoId(){
        return Uri.parse(this.videoUrl).getLastPathSegment();
    }

    public boolean hasVideo(){
        return videoUrl != null && !videoUrl.isEmpty();
    }

    public String getLessonOutline() {
        return lessonOutline;
    }

    public String getTranscript() {
        return transcript;
    }

    /**
     * Keys come in a fixed order: "a" for outline or transcript, "b" for references or any library
     * items, and "c" for questions. For example, a lesson with only questions yields ["c"]. The
     * returned list is the cache itself, so a caller that modifies it changes what later calls
     * return.
     */
    public ArrayList<String> getTabs() {
        //lazy loading of array of tabs
        if (this.mTabs == null){
            this.mTabs = new ArrayList<>();
            //lesson outline and transcript tab
            if (!this.lessonOutline.isEmpty() || !this.transcript.isEmpty())
                mTabs.add("a");
            //references and library items tab
            if ((this.references != null && this.references.size() > 0) ||
                    (this.cheatSheets != null && this.cheatSheets.size() > 0) ||
                    (this.carePlans != null && this.carePlans.size() > 0) ||
                    (this.mnemonics != null && this.mnemonics.size() > 0) ||
                    (this.pathocharts != null && this.pathocharts.size() > 0) ||
                    (this.audios != null && this.audios.size() > 0) ||
                    (this.images != null && this.images.size() > 0))
                mTabs.add("b");
            //questions tab
            if (!this.questions.isEmpty())
                mTabs.add("c");
        }
        return mTabs;
    }

    public String getQuestions() {
        return questions;
    }

    /**
     * A new list is built on each call; entries are trimmed and blank ones dropped, so " 4, ,17,"
     * gives ["4", "17"] and an empty string gives an empty list.
     */
    public ArrayList<String> getQuestionList(){
        ArrayList<String> list = new ArrayList<>();
        if (this.questions.isEmpty())
            return list;
        for (String oneQuestion : this.questions.split(",")) {
            if (!oneQuestion.trim().isEmpty())
                list.add(oneQuestion.trim());
        }
        return list;
    }

    /**
     * This getter and the other list getters below return null when nothing was linked, not an
     * empty list.
     */
    public RealmList<Reference> getReferences() {
        return references;
    }

    public RealmList<CheatSheet> getCheatSheets() {
        return cheatSheets;
    }

    public RealmList<CarePlan> getCarePlans() {
        return carePlans;
    }

    public RealmList<Mnemonic> getMnemonics() {
        return mnemonics;
    }

    public RealmList<Pathochart> getPathocharts() {
        return pathocharts;
    }

    public RealmList<Audio> getAudios() {
        return audios;
    }

    public RealmList<Image> getImages() {
        return images;
    }
}
