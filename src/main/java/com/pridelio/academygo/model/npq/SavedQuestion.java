/*
 * Realm-persisted bookmark that links a unique integer id to a stored Question object.
 */
package com.pridelio.academygo.model.npq;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class SavedQuestion extends RealmObject {
    @PrimaryKey
    private int id;
    private Question question;

    public SavedQuestion() {
    }

    /**
     * This sets only the id. The question stays null until setQuestion is called.
     */
    public SavedQuestion(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public Question getQuestion() {
        return question;
    }

    public void setQuestion(Question question) {
        this.question = question;
    }
}
