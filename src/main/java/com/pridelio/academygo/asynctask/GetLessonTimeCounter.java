/*
 * Reports seconds of lesson time to the server and receives the seconds left. The answer is pushed
 * to an optional LiveData and written to today's TimeCounter row in Realm. doInBackground runs on
 * a worker thread. Any network, JSON or database exception is caught and dropped, so the caller
 * gets no error signal.
 */
package com.pridelio.academygo.asynctask;

import android.os.AsyncTask;

import androidx.lifecycle.MutableLiveData;

import com.github.kevinsawicki.http.HttpRequest;
import com.pridelio.academygo.model.LocalUser;
import com.pridelio.academygo.model.lessons.TimeCounter;

import io.realm.Realm;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetLessonTimeCounter extends AsyncTask<Integer, Void, Void> {

    private MutableLiveData<Integer> mTime;

    public GetLessonTimeCounter() {
    }

    public GetLessonTimeCounter(MutableLiveData<Integer> time) {
        this.mTime = time;
    }

    @Override
    protected Void doInBackground(Integer... integers) {

        try {
            Map<String, Object> data = new HashMap<>();
            // The first argument is the number of seconds to report. Calling with no arguments
            // sends 0.
            data.put("seconds", integers.length > 0 ? integers[0] : 0);
            String result = HttpRequest.post("https://learning.example/api/app/v1/freemium_time").authorization("Bearer " + LocalUser.getUser().getToken()).form(data).body();
            result = result.trim();
            JSONObject json = new JSONObject(result);

            int timeLeft = json.getInt("seconds_left");

            if (mTime != null) {
                // postValue is used because this runs off the main thread, and observers receive
                // the value on the main thread.
                mTime.postValue(timeLeft);
            }

            Realm realm = Realm.getDefaultInstance();
            TimeCounter timeCounter = realm.where(TimeCounter.class).equalTo("id", TimeCounter.getTodayId()).findFirst();

            // If today's row exists, its pending unsent time is cleared and the remaining time is
            // overwritten. Otherwise a new row is created from the server value.
            realm.beginTransaction();
            if (timeCounter != null) {
                timeCounter.resetNotSentTime();
                timeCounter.setTimeLeft(timeLeft);
            } else {
                realm.copyToRealmOrUpdate(new TimeCounter(timeLeft));
            }
            realm.commitTransaction();
            realm.close();

        } catch (Exception ignored) {
        }

        return null;
    }
}
