/*
 * Counts lesson time once per second into today's Realm TimeCounter and republishes that counter's
 * local time left as LiveData. One shared instance holds a Realm, the managed counter and its
 * change listener. start and stop are reference-counted, and while running each message writes one
 * tick in an async transaction and schedules the next. destroy cancels ticks, hands the not-sent
 * time to GetLessonTimeCounter and closes the Realm; a later tick reopens it through
 * initTimeCounter.
 */
package com.pridelio.academygo.flow.lesson;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import androidx.lifecycle.MutableLiveData;

import com.pridelio.academygo.asynctask.GetLessonTimeCounter;
import com.pridelio.academygo.model.lessons.TimeCounter;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmModel;
import io.realm.RealmObject;

@Deprecated
public class TimeHandler extends Handler {
    private static TimeHandler instance;
    boolean isRunning;
    private int mStarts;
    private TimeCounter mTimeCounter;
    private Realm mRealm;

    private MutableLiveData<Integer> mTimeLeft = new MutableLiveData<>();

    public static synchronized TimeHandler getInstance() {
        if (instance == null) {
            instance = new TimeHandler();
        }
        return instance;
    }

    private TimeHandler() {
        // set default time == 10 minutes(60s * 10 = 600s)
        mTimeLeft.setValue(600);

        initTimeCounter();
    }

    public MutableLiveData<Integer> getTimeLeft() {
        return mTimeLeft;
    }

    private void initTimeCounter() {
        mRealm = Realm.getDefaultInstance();
        mTimeCounter = mRealm.where(TimeCounter.class)
                .equalTo("id", TimeCounter.getTodayId())
                .findFirst();

        if (mTimeCounter == null) {
            mRealm.beginTransaction();
            // The managed copy that is returned must be kept, not the new object, because the
            // listener below and later reads need a Realm-managed instance.
            mTimeCounter = mRealm.copyToRealmOrUpdate(new TimeCounter());
            mRealm.commitTransaction();
        }

        mTimeCounter.addChangeListener(new RealmChangeListener<RealmModel>() {
            @Override
            public void onChange(RealmModel realmModel) {
                TimeCounter counter = (TimeCounter) realmModel;
                mTimeLeft.setValue(counter.getLocalTimeLeft());
            }
        });
    }

    @Override
    public void handleMessage(Message msg) {
        if (mRealm == null || mRealm.isClosed()) {
            initTimeCounter();
        }

        // This runs on a background Realm, so today's counter is looked up again inside instead of
        // using mTimeCounter, which belongs to this thread's Realm. The commit then fires the
        // listener above.
        mRealm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                TimeCounter counter = realm.where(TimeCounter.class)
                        .equalTo("id", TimeCounter.getTodayId())
                        .findFirst();

                if (counter == null) {
                    counter = realm.copyToRealmOrUpdate(new TimeCounter());
                }

                // increase general time
                counter.increaseNotSentTime();
            }
        });

        // Rescheduling unconditionally keeps one tick per second until stop or destroy removes
        // message 0.
        sendEmptyMessageDelayed(0, 1000);
    }

    // Counted: the lesson panel's and VideoActivity's start/stop calls interleave.
    public void start() {
        // Post-increment compares the old count, so only the first of nested starts schedules a
        // tick: start, start gives a count of 2 and one tick chain.
        if (mStarts++ > 0) return;
        isRunning = true;
        sendEmptyMessageDelayed(0, 1000);
    }

    public void stop() {
        // A stop at zero is ignored, so the count never goes negative. With 2 starts, the first
        // stop leaves 1 and ticks continue.
        if (mStarts == 0 || --mStarts > 0) return;
        isRunning = false;
        removeMessages(0);
    }

    public void destroy() {
        removeMessages(0);

        if (mTimeCounter != null && RealmObject.isValid(mTimeCounter)) {
            // The counter is read here, before its listeners are removed and the Realm is closed,
            // since a managed object can't be read after its Realm closes.
            new GetLessonTimeCounter().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mTimeCounter.getNotSentTime());

            mTimeCounter.removeAllChangeListeners();
        }

        if (mRealm != null && !mRealm.isClosed()) {
            mRealm.close();
        }
    }
}
