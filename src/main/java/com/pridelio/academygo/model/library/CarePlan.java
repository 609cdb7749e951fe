/*
 * Holds one care plan as a record stored in Realm, built from a JSON post either by reading its
 * raw fields directly or by delegating to ParseJsonHelper. Both JSON constructors read the id,
 * categories and free flag from the outer object first. They then switch to the nested acf object,
 * when one is present, for the care-plan text fields, references and nursing interventions. The
 * category-aware constructor links only categories already present in the list it is given, so
 * that list must be loaded before plans are parsed. The getters expose the stored values, and two
 * of them derive a display title and a comma-joined category label.
 */
package com.pridelio.academygo.model.library;

import android.text.Html;

import com.pridelio.academygo.helper.ParseJsonHelper;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarePlan extends RealmObject {
    @PrimaryKey
    private int id;
    private String title;

    // acf
    private String carePlanTitle;
    private String carePlanId;
    private String medicalDiagnosis;
    private String pathophysiology;
    private String etiology;
    private String desiredOutcome;
    private String subjectiveData;
    private String objectiveData;
    private RealmList<NursingIntervention> interventions;

    private RealmList<Reference> references;

    // extra
    private RealmList<Category> categories;
    private boolean isFree;

    /**
     * Empty constructor that Realm needs so it can create instances itself when it reads stored
     * records.
     */
    public CarePlan() {

    }

    /**
     * Builds the plan from a raw post and links category ids to the already-collected categories
     * passed in. A null list leaves the plan with an empty category list.
     */
    public CarePlan(JSONObject jsonObject, RealmList<Category> collectedCategories) throws JSONException {

        // An integer id is taken as is, a string id such as "42" is parsed to 42, and any other
        // type gives 0. A non-numeric string makes Integer.parseInt throw NumberFormatException.
        this.id = jsonObject.has("id")
                && jsonObject.get("id") instanceof Integer
                ? jsonObject.getInt("id")
                : jsonObject.get("id") instanceof String
                ? Integer.parseInt(jsonObject.getString("id"))
                : 0;

        // The rendered title goes through Html.fromHtml so markup and entities become plain text,
        // e.g. "Care &amp; Plan" becomes "Care & Plan". A missing title object or rendered field
        // gives an empty string.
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
                && jsonObject.has("care_cat")
                && jsonObject.get("care_cat") instanceof JSONArray) {

            JSONArray srcCategories = jsonObject.getJSONArray("care_cat");

            for (int i = 0; i < srcCategories.length(); i++) {
                // find the category with this id
                int cId = srcCategories.getInt(i);

                // Linear search: the first category with a matching id is added and the search
                // stops. An id with no match is dropped, and an id listed twice in care_cat is
                // added twice.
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
            for(int i = 0 ; i < tags.length(); i++) {
                // The instanceof check skips non-integer entries, so a string tag such as "667"
                // does not count. The first matching tag sets the flag; otherwise it keeps its
                // default of false.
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
            // From here on jsonObject may point at the nested acf object, which is why id, title,
            // categories and tags are read above this step. Without acf, the fields below are
            // looked up on the outer object.
            jsonObject = jsonObject.getJSONObject("acf");
        }

        // Only this field is trimmed. Each text field falls back to an empty string when it is
        // absent or not a string, so getFixedTitle can call isEmpty on plans built here.
        this.carePlanTitle = (jsonObject.has("care_plan_title")
                && jsonObject.get("care_plan_title") instanceof String)
                ? jsonObject.getString("care_plan_title").trim()
                : "";

        this.carePlanId = (jsonObject.has("care_plan_id")
                && jsonObject.get("care_plan_id") instanceof String)
                ? jsonObject.getString("care_plan_id")
                : "";

        this.medicalDiagnosis = (jsonObject.has("medical_diagnosis")
                && jsonObject.get("medical_diagnosis") instanceof String)
                ? jsonObject.getString("medical_diagnosis")
                : "";

        this.pathophysiology = (jsonObject.has("pathophysiology")
                && jsonObject.get("pathophysiology") instanceof String)
                ? jsonObject.getString("pathophysiology")
                : "";

        this.etiology = (jsonObject.has("etiology")
                && jsonObject.get("etiology") instanceof String)
                ? jsonObject.getString("etiology")
                : "";

        this.desiredOutcome = (jsonObject.has("desired_outcome")
                && jsonObject.get("desired_outcome") instanceof String)
                ? jsonObject.getString("desired_outcome")
                : "";

        this.subjectiveData = (jsonObject.has("subjective_data")
                && jsonObject.get("subjective_data") instanceof String)
                ? jsonObject.getString("subjective_data")
                : "";

        this.objectiveData = (jsonObject.has("objective_data")
                && jsonObject.get("objective_data") instanceof String)
                ? jsonObject.getString("objective_data")
                : "";

        // map the references
        this.references = new RealmList<>();
        if (jsonObject.has("references")
                && jsonObject.get("references") instanceof JSONArray) {
            JSONArray references = jsonObject.getJSONArray("references");
            for (int i = 0; i < references.length(); i++) {
                // Each element must be a JSON object; otherwise getJSONObject throws
                // JSONException, which aborts the whole constructor.
                this.references.add(new Reference(references.getJSONObject(i)));
            }
        }

        // map the nursing interventions
        this.interventions = new RealmList<>();
        if (jsonObject.has("nursing_interventions")
                && jsonObject.get("nursing_interventions") instanceof JSONArray) {
            JSONArray interventions = jsonObject.getJSONArray("nursing_interventions");
            for (int i = 0; i < interventions.length(); i++) {
                this.interventions.add(new NursingIntervention(interventions.getJSONObject(i)));
            }
        }
    }

    /**
     * Builds the plan through ParseJsonHelper, with categories looked up by this class's simple
     * name and the free flag read from an isFree key rather than from tags.
     */
    public CarePlan(JSONObject jsonObject) throws JSONException {
        this.id = ParseJsonHelper.getId(jsonObject);
        this.categories = ParseJsonHelper.getCategories(jsonObject, CarePlan.class.getSimpleName());
        this.isFree = ParseJsonHelper.getBoolean(jsonObject, "isFree");

        // normalize the acf
        if (jsonObject.has("acf")
                && jsonObject.get("acf") instanceof JSONObject) {
            jsonObject = jsonObject.getJSONObject("acf");
        }

        // title is filled from care_plan_title as well, so for plans built here getFixedTitle
        // returns that same value whichever branch it takes.
        this.title = ParseJsonHelper.getString(jsonObject, "care_plan_title");
        this.carePlanTitle = ParseJsonHelper.getString(jsonObject, "care_plan_title");
        this.carePlanId = ParseJsonHelper.getString(jsonObject, "care_plan_id");
        this.medicalDiagnosis = ParseJsonHelper.getString(jsonObject, "medical_diagnosis");
        this.pathophysiology = ParseJsonHelper.getString(jsonObject, "pathophysiology");
        this.etiology = ParseJsonHelper.getString(jsonObject, "etiology");
        this.desiredOutcome = ParseJsonHelper.getString(jsonObject, "desired_outcome");
        this.subjectiveData = ParseJsonHelper.getString(jsonObject, "subjective_data");
        this.objectiveData = ParseJsonHelper.getString(jsonObject, "objective_data");

        // The helper builds references and interventions from their classes, in place of the
        // per-element loops used by the other constructor.
        this.references = ParseJsonHelper.getRealmList(jsonObject, "references", Reference.class);
        this.interventions = ParseJsonHelper.getRealmList(jsonObject, "nursing_interventions", NursingIntervention.class);
    }

    public int getId() {
        return id;
    }

    /**
     * Prefers carePlanTitle and falls back to title only when it is empty, then trims the result:
     * an empty carePlanTitle with title " Fever " gives "Fever".
     */
    public String getFixedTitle() {
        return (carePlanTitle.isEmpty()
                ? title
                : carePlanTitle).trim();
    }

    public String getTitle() {
        return title;
    }

    public String getCarePlanTitle() {
        return carePlanTitle;
    }

    public String getCarePlanId() {
        return carePlanId;
    }

    public String getMedicalDiagnosis() {
        return medicalDiagnosis;
    }

    public String getPathophysiology() {
        return pathophysiology;
    }

    public String getEtiology() {
        return etiology;
    }

    public String getDesiredOutcome() {
        return desiredOutcome;
    }

    public String getSubjectiveData() {
        return subjectiveData;
    }

    public String getObjectiveData() {
        return objectiveData;
    }

    /**
     * Returns the stored RealmList typed as a plain List, so callers see the same list object the
     * plan holds.
     */
    public List<Reference> getReferences() {
        return references;
    }

    public List<NursingIntervention> getInterventions() {
        return interventions;
    }

    public RealmList<Category> getCategories() {
        return categories;
    }

    public boolean isFree() {
        return isFree;
    }

    /**
     * Joins category names with ", " and strips the trailing separator: names Cardiac and Renal
     * give "Cardiac, Renal", and no categories give an empty string.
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
