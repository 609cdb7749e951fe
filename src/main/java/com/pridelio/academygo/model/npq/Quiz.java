/*
 * Realm-persisted summary of one quiz session, keyed by session id, with date, mode, question
 * total, correct count and a deleted flag. It also derives a whole-number score percentage from
 * the two counts.
 */
package com.pridelio.academygo.model.npq;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Quiz extends RealmObject {
    /**
     * As the primary key, no two stored Quiz rows share a sessionId.
     */
    @PrimaryKey
    private long sessionId;
    private long date;
    private int mode;
    private int total;
    private int correct;
    /**
     * This is only a stored flag; setting it leaves the row in the database.
     */
    private boolean deleted;

    public Quiz() {
    }

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getCorrect() {
        return correct;
    }

    public void setCorrect(int correct) {
        this.correct = correct;
    }

    /**
     * The integer division truncates: 2 correct of 3 gives 200 / 3 = 66. A zero total returns 0
     * and so avoids division by zero.
     */
    public int getPercentage() {
        return total == 0 ? 0 : correct * 100 / total;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
