/*
 * Adapts a standard seek bar to ExoPlayer's TimeBar, so a player control view can drive it with
 * position, buffered position and duration, while user drags are reported back as scrub events.
 * Long millisecond values map directly onto the int progress, secondary progress and max.
 */
package com.pridelio.academygo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.google.android.exoplayer2.ui.TimeBar;

public class VideoSeekBar extends AppCompatSeekBar implements TimeBar {

    /**
     * Only one scrub listener is held; addListener replaces it and removeListener clears it,
     * whatever listener is passed.
     */
    private OnScrubListener mScrubListener;
    private OnProgressChangeListener mProgressListener;

    public void setProgressListener(OnProgressChangeListener progressListener) {
        this.mProgressListener = progressListener;
    }

    public VideoSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires for every progress change, including ones made by setPosition, not only
                // for user drags.
                if (mScrubListener != null) {
                    mScrubListener.onScrubMove(VideoSeekBar.this,progress);
                }
                if (mProgressListener != null) {
                    mProgressListener.onProgressChange(seekBar,progress,fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (mScrubListener != null) {
                    mScrubListener.onScrubStart(VideoSeekBar.this, seekBar.getProgress());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mScrubListener != null) {
                    // The stop is always reported as not canceled.
                    mScrubListener.onScrubStop(VideoSeekBar.this, seekBar.getProgress(), false);
                }
            }
        });
    }

    @Override
    public void addListener(OnScrubListener listener) {
        this.mScrubListener = listener;
    }

    @Override
    public void removeListener(OnScrubListener listener) {
        this.mScrubListener = null;
    }

    /**
     * Positions are cast from long to int: with a duration of 90000 ms and a position of 45000 ms,
     * the thumb sits halfway, and values past Integer.MAX_VALUE milliseconds do not fit.
     */
    @Override
    public void setPosition(long position) {
        setProgress((int) position);
    }

    @Override
    public void setBufferedPosition(long bufferedPosition) {
        setSecondaryProgress((int) bufferedPosition);
    }

    @Override
    public void setDuration(long duration) {
        setMax((int) duration);
    }

    /**
     * Key increments and ad-group markers are accepted but ignored.
     */
    @Override
    public void setKeyTimeIncrement(long l) {

    }

    @Override
    public void setKeyCountIncrement(int i) {

    }

    @Override
    public void setAdGroupTimesMs(long[] ints, boolean[] booleans, int i) {
    }


    public interface OnProgressChangeListener {
        void onProgressChange(SeekBar seekBar, int progress, boolean fromUser);
    }
}
