/*
 * Reports a watch time for a lesson video by posting the video id as lessonId, the time, and the
 * local user's email as userId. Nothing is returned, and any failure of the request is caught and
 * dropped.
 */
package com.pridelio.academygo.asynctask;

import android.os.AsyncTask;

import com.github.kevinsawicki.http.HttpRequest;
import com.pridelio.academygo.model.LocalUser;

import java.util.HashMap;
import java.util.Map;

public class SendVideoTrackingAsyncTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = "API";
    private long mVideoId, mTime;

    public SendVideoTrackingAsyncTask(long videoId, long time) {
        this.mVideoId = videoId;
        this.mTime = time;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Map<String, String> postData = new HashMap<>();
        postData.put("lessonId", String.valueOf(mVideoId));
        postData.put("time", String.valueOf(mTime));
        // The user is identified by email in the form body. No authorization header is sent.
        postData.put("userId", LocalUser.getUser().getEmail());
        try {
            String data = HttpRequest.post("https://learning.example/api/app/v1/video_tracking").form(postData).body();
            if (data == null) {
                throw new Exception();
            }
            data = data.trim();
        } catch (Exception ignored) {
        }

        return null;
    }
}
