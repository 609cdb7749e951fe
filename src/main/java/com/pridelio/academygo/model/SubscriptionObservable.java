/*
 * Holds three subscription flags and tells java.util.Observable observers when a call to
 * setSubscriptions changes at least one of them.
 */
package com.pridelio.academygo.model;

import java.util.Observable;

/**
 * The user's three subscription flags; observers are told when any of them changes.
 */
public class SubscriptionObservable extends Observable {

    private boolean mLessonsSubscribed;
    private boolean mLibrarySubscribed;
    private boolean mNpqSubscribed;

    public void setSubscriptions(boolean lessons, boolean library, boolean npq) {
        // Returns before setChanged when all three flags already match, so repeating the same
        // values notifies no one.
        if (lessons == mLessonsSubscribed && library == mLibrarySubscribed && npq == mNpqSubscribed) return;
        mLessonsSubscribed = lessons;
        mLibrarySubscribed = library;
        mNpqSubscribed = npq;
        // Observable notifies only after setChanged, and notifyObservers passes no argument, so
        // observers read the getters.
        setChanged();
        notifyObservers();
    }

    public boolean getLessonsSubscribed() {
        return mLessonsSubscribed;
    }

    public boolean getLibrarySubscribed() {
        return mLibrarySubscribed;
    }

    public boolean getNpqSubscribed() {
        return mNpqSubscribed;
    }
}
