/*
 * Stand-in for ExoPlayer 2.9-2.11's DataSource (not served in that version): only the factory type the app passes
 * around. The stand-in player reads no media, so nothing is ever opened.
 */
package com.google.android.exoplayer2.upstream;

public interface DataSource {

    interface Factory {
    }
}
