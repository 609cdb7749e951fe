/*
 * Declares accessor pairs for a saved-question record: an int id and a link to one Question
 * object.
 */
package io.realm;

import com.pridelio.academygo.model.npq.Question;

public interface com_pridelio_academygo_model_npq_SavedQuestionRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public Question realmGet$question();
    public void realmSet$question(Question value);
}
