/*
 * Stand-in for ExoPlayer 2.9-2.11's SimpleExoPlayer (not served in that version). It renders nothing and reads no
 * media: it only keeps the playback state and clock that the app's screens drive and display.
 *
 * - prepare: STATE_BUFFERING at once, STATE_READY on the next turn of the main looper.
 * - The position advances with SystemClock.uptimeMillis() while playWhenReady is true and the state is READY (so
 *   Robolectric's clock drives it), and the player turns STATE_ENDED when it reaches the duration.
 * - Duration: as the stand-in cannot read the media, every prepared source lasts DURATION_MS (20 minutes, longer
 *   than the 600 s daily free time, so both the free-time end and the video end can be reached); 0 before prepare.
 * - seekTo moves the position (an ended player becomes READY again); stop returns to STATE_IDLE keeping the position;
 *   release drops the listeners and all pending work.
 * - Listeners get onPlayerStateChanged(playWhenReady, state) for each change, posted in order to the main looper.
 */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {

    /** Length of every prepared source, in milliseconds. */
    public static final long DURATION_MS = 20 * 60 * 1000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<EventListener> mListeners = new CopyOnWriteArrayList<>();

    private boolean mPlayWhenReady;
    private int mState = STATE_IDLE;
    /** Position at mSince, the uptime of the last change. */
    private long mPosition;
    private long mSince;

    private final Runnable mReady = () -> update(mPlayWhenReady, STATE_READY, mPosition);
    private final Runnable mEnd = () -> update(mPlayWhenReady, STATE_ENDED, DURATION_MS);

    SimpleExoPlayer() {
    }

    public void addListener(EventListener listener) {
        mListeners.add(listener);
    }

    public void prepare(MediaSource mediaSource) {
        mHandler.removeCallbacks(mReady);
        update(mPlayWhenReady, STATE_BUFFERING, 0);
        mHandler.post(mReady);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        update(playWhenReady, mState, getCurrentPosition());
    }

    public boolean getPlayWhenReady() {
        return mPlayWhenReady;
    }

    @State
    public int getPlaybackState() {
        return mState;
    }

    public void seekTo(long positionMs) {
        update(mPlayWhenReady, mState == STATE_ENDED ? STATE_READY : mState,
                Math.max(0, Math.min(positionMs, DURATION_MS)));
    }

    public long getCurrentPosition() {
        if (!isAdvancing()) return mPosition;
        return Math.min(DURATION_MS, mPosition + SystemClock.uptimeMillis() - mSince);
    }

    public long getDuration() {
        return mState == STATE_IDLE ? 0 : DURATION_MS;
    }

    public void stop() {
        mHandler.removeCallbacks(mReady);
        update(mPlayWhenReady, STATE_IDLE, getCurrentPosition());
    }

    public void release() {
        mHandler.removeCallbacksAndMessages(null);
        mListeners.clear();
        mPosition = getCurrentPosition();
        mState = STATE_IDLE;
    }

    private boolean isAdvancing() {
        return mPlayWhenReady && mState == STATE_READY;
    }

    private void update(boolean playWhenReady, int state, long position) {
        boolean changed = playWhenReady != mPlayWhenReady || state != mState;
        mPlayWhenReady = playWhenReady;
        mState = state;
        mPosition = position;
        mSince = SystemClock.uptimeMillis();

        mHandler.removeCallbacks(mEnd);
        if (isAdvancing()) mHandler.postDelayed(mEnd, DURATION_MS - position);

        if (changed) mHandler.post(() -> {
            for (EventListener listener : mListeners)
                listener.onPlayerStateChanged(playWhenReady, state);
        });
    }
}
