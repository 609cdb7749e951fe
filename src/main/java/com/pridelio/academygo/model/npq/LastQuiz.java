/*
 * Realm-persisted record of one quiz state: a session id, an integer mode, the categories as a
 * single string, and a time-left count. It has no primary key, so nothing stops several rows from
 * being stored.
 */
package com.pridelio.academygo.model.npq;

import io.realm.RealmObject;

public class LastQuiz extends RealmObject {
    private long sessionId;
    private int mode;
    private String categories;
    private long timeLeft;

    /**
     * Realm needs this public no-argument constructor to build instances when reading rows.
     */
    public LastQuiz() {
    }

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getCategories() {
        return categories;
    }

    public void setCategories(String categories) {
        this.categories = categories;
    }

    public long getTimeLeft() {
        return timeLeft;
    }

    public void setTimeLeft(long timeLeft) {
        this.timeLeft = timeLeft;
    }
}
