/*
 * Keeps a per-day time budget as a Realm object whose primary key is the date formatted as
 * yyyy-MM-dd, so each calendar day has its own row, which getTodayId can look up. timeLeft holds
 * the value set from outside, and notSentTime counts local usage not yet subtracted from it. The
 * local remaining time is the difference of the two.
 */
package com.pridelio.academygo.model.lessons;

import com.pridelio.academygo.helper.DateTimeHelper;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class TimeCounter extends RealmObject {

    public static final String DATE_FORMAT = "yyyy-MM-dd";
    public static final int DEF_TIME_LEFT = 600;

    @PrimaryKey
    private String id;
    private int timeLeft;
    private int notSentTime;
    private boolean hasLessonOpened;

    /**
     * Uses the same format and clock as the constructors, so the key it returns matches a counter
     * created on the same day.
     */
    public static String getTodayId() {
        return DateTimeHelper.getFormattedDate(new Date(), DATE_FORMAT);
    }

    public TimeCounter() {
        this.hasLessonOpened = false;
        this.id = DateTimeHelper.getFormattedDate(new Date(), DATE_FORMAT);
        this.timeLeft = DEF_TIME_LEFT;
    }

    /**
     * Like the no-argument constructor, but starts from the given budget instead of DEF_TIME_LEFT.
     */
    public TimeCounter(int timeLeft) {
        this.hasLessonOpened = false;
        this.id = DateTimeHelper.getFormattedDate(new Date(), DATE_FORMAT);
        this.timeLeft = timeLeft;
    }

    public String getId() {
        return id;
    }

    public int getServerTimeLeft() {
        return timeLeft;
    }

    /**
     * Example: timeLeft 600 and notSentTime 45 give 555; after resetNotSentTime, the local value
     * equals the server value again.
     */
    public int getLocalTimeLeft() {
        return timeLeft - notSentTime;
    }

    public void setTimeLeft(int timeLeft) {
        this.timeLeft = timeLeft;
    }

    public int getNotSentTime() {
        return notSentTime;
    }

    public void resetNotSentTime() {
        this.notSentTime = 0;
    }

    /**
     * Counts up by one per call, so each call lowers getLocalTimeLeft by one.
     */
    public void increaseNotSentTime() {
        this.notSentTime++;
    }

    public boolean hasLessonOpened() {
        return hasLessonOpened;
    }

    public void setLessonOpened(boolean lessonOpened) {
        this.hasLessonOpened = lessonOpened;
    }
}
