package com.pridelio.academygo.loader;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.github.kevinsawicki.http.HttpRequest;
import com.pridelio.academygo.model.lessons.VimeoVideo;

import java.net.HttpURLConnection;

import org.json.JSONObject;

/**
 * Fetches the details (files and pictures) of a lesson's video. The result is the VimeoVideo, or
 * null when the video is unknown or the request fails.
 */
public class GetVimeoLoader extends AsyncTaskLoader<Object> {

    private String mVideoId;

    public GetVimeoLoader(Context context, String videoId) {
        super(context);
        mVideoId = videoId;
    }

    @Override
    public Object loadInBackground() {
        if (mVideoId == null || mVideoId.isEmpty()) {
            return null;
        }
        try {
            HttpRequest request = HttpRequest.get("https://api.vimeo.com/videos/" + mVideoId);
            int code = request.code();
            String result = request.body();
            if (code != HttpURLConnection.HTTP_OK || result == null) {
                return null;
            }
            return new VimeoVideo(new JSONObject(result.trim()));
        } catch (Exception e) {
            return null;
        }
    }
}
