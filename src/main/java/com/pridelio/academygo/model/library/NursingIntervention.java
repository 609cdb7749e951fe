/*
 * Holds one nursing intervention and its rationale, read from a JSON object and stored through
 * Realm. The JSON constructor and build both fill the fields through fillFields, so either way of
 * creating the object gives the same values.
 */
package com.pridelio.academygo.model.library;

import com.pridelio.academygo.helper.ParseJsonHelper;

import io.realm.RealmObject;

import org.json.JSONException;
import org.json.JSONObject;

public class NursingIntervention extends RealmObject implements ParseJsonHelper.RealmObjectBuilder {
    
    private String rationale;
    private String intervention;

    public NursingIntervention(JSONObject jsonObject) throws JSONException{
        
        fillFields(jsonObject);
    }    

    public NursingIntervention() {
        
    }
    
    private void fillFields(JSONObject jsonObject) throws JSONException {
        
        // Each key is used only when it is present and holds a string, and the value is trimmed. A
        // missing key or any other value type gives "" instead of null, so both getters return
        // non-null strings after filling.
        intervention = (jsonObject.has("intervention") && jsonObject.get("intervention") instanceof String)?
                jsonObject.getString("intervention").trim() : "";
        rationale = (jsonObject.has("rationale") && jsonObject.get("rationale") instanceof String)?
                jsonObject.getString("rationale").trim() : "";
        if (intervention.endsWith("\n")) intervention = intervention.substring(0,intervention.length()-2);
        if (rationale.endsWith("\n"))rationale = rationale.substring(0,rationale.length()-2);
    }

    public String getIntervention() {
        return intervention;
    }

    public String getRationale() {
        return rationale;
    }
    
    

    /**
     * Overwrites this instance's fields from jsonObject and returns the same instance; position is
     * not read.
     */
    @Override
    public Object build(int position, JSONObject jsonObject) throws JSONException {
        fillFields(jsonObject);
        return this;
    }
}
