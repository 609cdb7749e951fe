/*
 * Holds one mnemonic text with its position in a list as a Realm object, filled from JSON either
 * by the constructor or by build. Both routes use fillFields.
 */
package com.pridelio.academygo.model.library;

import com.pridelio.academygo.helper.ParseJsonHelper;

import io.realm.RealmObject;

import org.json.JSONException;
import org.json.JSONObject;

public class Acronym extends RealmObject implements ParseJsonHelper.RealmObjectBuilder{

    private int order;
    private String acronym;

    public Acronym() {

    }

    public Acronym(int order, JSONObject json) throws JSONException {
        fillFields(order, json);
    }

    private void fillFields(int order, JSONObject json) throws JSONException {
        this.order = order;
        // A missing or non-string "mnemonic_content" becomes "", so acronym is never null after
        // filling.
        this.acronym = (json.has("mnemonic_content") && json.get("mnemonic_content") instanceof String) ?
                json.getString("mnemonic_content").trim() : "";
        if (acronym.endsWith("\n")) {
            acronym = acronym.substring(0, acronym.length() - 2).trim();
        }
    }

    public int getOrder() {
        return order;
    }

    public String getAcronym() {
        return acronym;
    }

    @Override
    public Object build(int order, JSONObject json) throws JSONException {
        fillFields(order, json);
        return this;
    }
}
