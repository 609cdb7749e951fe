/*
 * Checks how a video model reads its file and picture links from JSON. Among the files it takes
 * the widest one of quality sd and passes over wider hd files; it takes the 640-wide picture; with
 * no sd file and no pictures both links stay null; and a file without a quality field makes the
 * constructor throw a JSONException.
 */
package com.pridelio.academygo.model.lessons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

public class VimeoVideoTest {

    @Test
    public void picksTheWidestSdFileAndThe640Picture() throws JSONException {
        VimeoVideo video = new VimeoVideo(new JSONObject("{\"files\":["
                + "{\"quality\":\"hd\",\"width\":1280,\"link\":\"hd.mp4\"},"
                + "{\"quality\":\"sd\",\"width\":640,\"link\":\"sd640.mp4\"},"
                + "{\"quality\":\"sd\",\"width\":960,\"link\":\"sd960.mp4\"}],"
                + "\"pictures\":{\"sizes\":[{\"width\":320,\"link\":\"p320\"},{\"width\":640,\"link\":\"p640\"}]}}"));
        // The 1280-wide hd file is passed over, and the 960 sd file wins over the 640 one.
        assertEquals("sd960.mp4", video.getVideo());
        // The 640-wide picture is chosen, not the 320 one.
        assertEquals("p640", video.getPicture());
    }

    @Test
    public void noSdFileLeavesTheVideoEmpty() throws JSONException {
        VimeoVideo video = new VimeoVideo(new JSONObject(
                "{\"files\":[{\"quality\":\"hd\",\"width\":1280,\"link\":\"hd.mp4\"}]}"));
        assertNull(video.getVideo());
        // There is no pictures object in this JSON, so the picture stays null too.
        assertNull(video.getPicture());
    }

    @Test(expected = JSONException.class)
    public void aFileWithoutQualityIsRejected() throws JSONException {
        // The file without a quality field makes the constructor throw instead of skipping that
        // file.
        new VimeoVideo(new JSONObject("{\"files\":[{\"width\":640,\"link\":\"x.mp4\"}]}"));
    }
}
