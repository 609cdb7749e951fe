/*
 * Stand-in for ExoPlayer 2.9-2.11's MediaSource (not served in that version): what a player is prepared with.
 * The stand-in player reads no media from it.
 */
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
