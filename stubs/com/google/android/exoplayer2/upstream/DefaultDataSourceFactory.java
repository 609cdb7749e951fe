/*
 * Stand-in for ExoPlayer 2.9-2.11's DefaultDataSourceFactory (not served in that version). The stand-in player
 * reads no media, so the context and user agent are not used.
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {

    public DefaultDataSourceFactory(Context context, String userAgent) {
    }
}
