/*
 * Picks one preview image link and one video file link out of a video-details JSON object. The
 * picture is the link of a size entry exactly 640 wide, and the video is the widest file marked
 * "sd". Either field stays null when nothing matches.
 */
package com.pridelio.academygo.model.lessons;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VimeoVideo implements Serializable {

    private String picture;
    private String video;

    public VimeoVideo(JSONObject videoDetails) throws JSONException {
        if (videoDetails.has("pictures")) {
            JSONObject pictures = videoDetails.getJSONObject("pictures");
            if (pictures.has("sizes")) {
                JSONArray sizes = pictures.getJSONArray("sizes");
                for (int i = 0; i < sizes.length(); i ++) {
                    JSONObject size = sizes.getJSONObject(i);
                    // Later entries with width 640 overwrite earlier ones, so the last match wins.
                    if (size.has("width") && size.getInt("width") == 640) {
                        this.picture = size.getString("link");
                    }
                }
            }
        }
        if (videoDetails.has("files")) {
            JSONArray files = videoDetails.getJSONArray("files");
            String video = null;
            int width = 0;
            for (int i = 0; i < files.length(); i ++) {
                JSONObject file = files.getJSONObject(i);
                // Every file must have a "quality" string, and each "sd" file must have an integer
                // "width"; otherwise getString or getInt throws JSONException.
                if (file.getString("quality").equals("sd")) {
                    int newWidth = file.getInt("width");
                    // The strict comparison keeps the first file on equal widths. For example, sd
                    // widths 426, 640 and 640 choose the first 640-wide link.
                    if (newWidth > width) {
                        width = newWidth;
                        video = file.getString("link");
                    }
                }
            }
            if (video != null) {
                this.video = video;
            }
        }
    }

    public String getPicture() {
        return picture;
    }

    public String getVideo() {
        return video;
    }
}
