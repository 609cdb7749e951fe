/*
 * Realm-persisted answer choice for a question: the answer text, whether it is correct, and a
 * rationale. It is set only through the constructor, since there are no setters.
 */
package com.pridelio.academygo.model.npq;

import io.realm.RealmObject;

public class QuestionOption extends RealmObject {
    private String answer;
    private boolean isCorrect;
    private String rationale;

    /**
     * Realm uses this no-argument constructor when loading rows.
     */
    public QuestionOption() {
    }

    public QuestionOption(String answer, boolean isCorrect, String rationale) {
        this.answer = answer;
        this.isCorrect = isCorrect;
        this.rationale = rationale;
    }

    public String getAnswer() {
        return answer;
    }

    public boolean isCorrect() {
        return isCorrect;
    }

    public String getRationale() {
        return rationale;
    }
}
