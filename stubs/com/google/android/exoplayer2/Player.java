/*
 * Stand-in for ExoPlayer 2.9-2.11's com.google.android.exoplayer2.Player (not served in that version): only the
 * playback states, their annotation and the state-change listener that the app uses. Nothing is rendered.
 */
package com.google.android.exoplayer2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface Player {

    /** No media prepared. */
    int STATE_IDLE = 1;
    /** Media prepared, not yet ready to play. */
    int STATE_BUFFERING = 2;
    /** Ready: the position advances while playWhenReady is true. */
    int STATE_READY = 3;
    /** The position reached the duration. */
    int STATE_ENDED = 4;

    /** Marks an int holding one of the STATE_* values. */
    @Retention(RetentionPolicy.SOURCE)
    @interface State {
    }

    interface EventListener {
        /** Called on the main looper after playWhenReady or the playback state changed. */
        default void onPlayerStateChanged(boolean playWhenReady, @State int playbackState) {
        }
    }
}
