/*
 * Stand-in for ExoPlayer 2.9-2.11's ExoPlayerFactory (not served in that version): builds the stand-in player,
 * which renders nothing (see SimpleExoPlayer).
 */
package com.google.android.exoplayer2;

import android.content.Context;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context) {
        return new SimpleExoPlayer();
    }
}
