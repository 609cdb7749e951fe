/*
 * Records one response to a question as a Realm object: the question id, whether it was correct, a
 * feedback value, a comment and a list of answer strings. It is filled through plain setters and
 * addAnswer.
 */
package com.pridelio.academygo.model.npq;

import com.pridelio.academygo.model.RealmString;

import io.realm.RealmList;
import io.realm.RealmObject;

public class Answer extends RealmObject {

    private int questionId;
    private boolean isCorrect;
    private int feedback;
    private String comment;
    private RealmList<RealmString> answers;

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public boolean isCorrect() {
        return isCorrect;
    }

    public void setCorrect(boolean correct) {
        this.isCorrect = correct;
    }

    public int getFeedback() {
        return feedback;
    }

    public void setFeedback(int feedback) {
        this.feedback = feedback;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public RealmList<RealmString> getAnswers() {
        return answers;
    }

    /**
     * The list is created on the first call, so getAnswers returns null until addAnswer has been
     * called at least once. Answers are appended in the order of the calls.
     */
    public void addAnswer(String answerString){
        if (answers == null){
            answers = new RealmList<>();
        }
        answers.add(new RealmString(answerString));
    }
}
