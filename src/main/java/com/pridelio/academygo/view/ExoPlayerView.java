package com.pridelio.academygo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.TimeBar;
import com.pridelio.academygo.R;

/**
 * Video area with its controls: play/pause, a seek bar, a thin progress line, a buffering spinner
 * and a full-size toggle. Every call is safe before a player is set.
 */
public class ExoPlayerView extends FrameLayout implements TimeBar.OnScrubListener {

    private SimpleExoPlayer mPlayer;
    private FullSizeListener mFullSizeListener;
    private final ImageButton mPlayPause;
    private final ImageButton mFullSize;
    private final View mBuffering;
    private final VideoSeekBar mSeekBar;
    private final VideoProgressBar mProgressBar;
    private boolean mScrubbing;
    private int mState;

    /** Copies the player's position into the seek bar every second while attached. */
    private final Runnable mUpdate = new Runnable() {
        @Override
        public void run() {
            if (mPlayer != null && !mScrubbing) {
                mSeekBar.setDuration(mPlayer.getDuration());
                mSeekBar.setPosition(mPlayer.getCurrentPosition());
            }
            postDelayed(this, 1000);
        }
    };

    public ExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_exo_player, this, true);
        mPlayPause = findViewById(R.id.play);
        mFullSize = findViewById(R.id.full_size);
        mBuffering = findViewById(R.id.progress);
        mSeekBar = findViewById(R.id.seek_bar);
        mProgressBar = findViewById(R.id.video_progress);

        mSeekBar.addListener(this);
        mPlayPause.setOnClickListener(v -> {
            if (isPlaying()) pause();
            else play();
        });
        // State 1 is the full-size screen, so the toggle asks for the inline size there.
        mFullSize.setOnClickListener(v -> {
            if (mFullSizeListener != null) mFullSizeListener.onVideoSizeChanged(mState != 1);
        });
    }

    public void setPlayer(SimpleExoPlayer player) {
        mPlayer = player;
        mProgressBar.setPlayer(player);
    }

    public void setFullSizeListener(FullSizeListener fullSizeListener) {
        mFullSizeListener = fullSizeListener;
    }

    /**
     * 1 is the full-size screen, 0 the inline player.
     */
    public void setState(int state) {
        mState = state;
    }

    /**
     * Takes a Player.STATE_* value, or 0 when nothing is loading. The spinner shows while
     * buffering; the button shows pause while playback is wanted.
     */
    public void setPlaybackState(int playbackState) {
        mBuffering.setVisibility(playbackState == Player.STATE_BUFFERING ? VISIBLE : GONE);
        mPlayPause.setImageResource(isPlaying() ? android.R.drawable.ic_media_pause
                : android.R.drawable.ic_media_play);
    }

    /**
     * True while playback is wanted and the media is ready or buffering.
     */
    public boolean isPlaying() {
        return mPlayer != null && mPlayer.getPlayWhenReady()
                && (mPlayer.getPlaybackState() == Player.STATE_READY
                || mPlayer.getPlaybackState() == Player.STATE_BUFFERING);
    }

    /**
     * An ended video starts again from the beginning.
     */
    public void play() {
        if (mPlayer == null) return;
        if (mPlayer.getPlaybackState() == Player.STATE_ENDED) mPlayer.seekTo(0);
        mPlayer.setPlayWhenReady(true);
    }

    public void pause() {
        if (mPlayer != null) mPlayer.setPlayWhenReady(false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(mUpdate);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mUpdate);
        super.onDetachedFromWindow();
    }

    @Override
    public void onScrubStart(TimeBar timeBar, long position) {
        mScrubbing = true;
    }

    @Override
    public void onScrubMove(TimeBar timeBar, long position) {
    }

    @Override
    public void onScrubStop(TimeBar timeBar, long position, boolean canceled) {
        mScrubbing = false;
        if (mPlayer != null && !canceled) mPlayer.seekTo(position);
    }

    public interface FullSizeListener {
        void onVideoSizeChanged(boolean fullSize);
    }
}
