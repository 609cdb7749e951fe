/*
 * Deprecated full-screen player: it builds a SimpleExoPlayer for the URL extra, seeks to the given
 * position, starts playback and returns the final position and whether playback ended as result
 * extras. Player state changes drive VideoTrackingHelper start and stop calls for the lesson id
 * and are forwarded to the player view. It broadcasts a pause action for the lesson screen and,
 * when LessonFragment.sTimeHandler exists, ends playback once its remaining time reaches zero and
 * starts or stops it with this activity's visibility. The player is released in onDestroy.
 */
package com.pridelio.academygo.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.pridelio.academygo.R;
import com.pridelio.academygo.activity.core.DayNightActivity;
import com.pridelio.academygo.fragment.lessons.LessonFragment;
import com.pridelio.academygo.helper.VideoTrackingHelper;
import com.pridelio.academygo.view.ExoPlayerView;

@Deprecated
public class VideoActivity extends DayNightActivity implements ExoPlayerView.FullSizeListener
{
	public static final String	EXTRA_LESSON_ID	= "com.pridelio.academygo.activity.VideoActivity.EXTRA_LESSON_ID";
	public static final String	EXTRA_URL		= "com.pridelio.academygo.activity.VideoActivity.EXTRA_URL";
	public static final String	EXTRA_POSITION	= "com.pridelio.academygo.activity.VideoActivity.EXTRA_POSITION";

	private SimpleExoPlayer			mPlayer;
	private ExoPlayerView			mPlayerView;
	private VideoTrackingHelper 	mVideoTrackingHelper;

	private int mLessonId;

	public VideoActivity()
	{
		mVideoTrackingHelper = new VideoTrackingHelper();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_video);

		// A missing lesson id defaults to 0 and is still passed to the tracking helper.
		mLessonId = getIntent().getIntExtra(EXTRA_LESSON_ID, 0);

		mPlayer = ExoPlayerFactory.newSimpleInstance(this);

		mPlayerView = findViewById(R.id.player);
		mPlayerView.setPlayer(mPlayer);
		mPlayerView.setFullSizeListener(this);
		mPlayerView.setState(1);

		DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(
			this, Util.getUserAgent(this, "com.pridelio.academygo"));
		ExtractorMediaSource.Factory factory = new ExtractorMediaSource.Factory(dataSourceFactory);
		ExtractorMediaSource mediaSource = factory.createMediaSource(Uri.parse(getIntent().getStringExtra(EXTRA_URL)));

		mPlayer.prepare(mediaSource);
		// The start position is in milliseconds and defaults to the beginning.
		mPlayer.seekTo(getIntent().getLongExtra(EXTRA_POSITION, 0l));
		mPlayer.setPlayWhenReady(true);

		mPlayer.addListener(new Player.EventListener()
		{
			@Override
			public void onPlayerStateChanged(boolean playWhenReady, int state)
			{
				// Only a ready player that is set to play counts as started; paused, buffering,
				// idle and ended states are all reported as stopped.
				if (playWhenReady && state == Player.STATE_READY)
					mVideoTrackingHelper.onVideoStarted(mLessonId);
				else mVideoTrackingHelper.onVideoStopped(mLessonId);

				// Reaching the end finishes with end set to true; every other state is passed on
				// to the view.
				if (state == Player.STATE_ENDED) finishActivity(true);
				else mPlayerView.setPlaybackState(state);
			}
		});

		sendBroadcast(new Intent("com.pridelio.academygo.fragment.lessons.LessonFragment.ACTION_PAUSE"));
		// Observed with this activity as lifecycle owner, so updates stop when it is destroyed.
		if (LessonFragment.sTimeHandler != null)
			LessonFragment.sTimeHandler.getTimeLeft().observe(this, new Observer<Integer>()
		{
			@Override
			public void onChanged(@Nullable Integer timeLeft)
			{
				// Null values are ignored; a remaining time of 0 or below ends playback as if the
				// video had finished.
				if (timeLeft != null && timeLeft <= 0) finishActivity(true);
			}
		});
	}

	/**
	 * The caller reads the position in milliseconds under "videoPosition" and the flag under
	 * "end"; the result code is always RESULT_OK, even when leaving early.
	 */
	private void finishActivity(boolean end)
	{
		Intent intent = new Intent();
		intent.putExtra("videoPosition", mPlayer.getCurrentPosition());
		intent.putExtra("end", end);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onBackPressed()
	{
		// Back leaves with end false so the caller can resume from the returned position.
		finishActivity(false);
	}

	@Override
	public void onPause()
	{
		mPlayerView.pause();
		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		mPlayer.release();
		super.onDestroy();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// The shared time handler runs only while this activity is started and is stopped again in
		// onStop.
		if (LessonFragment.sTimeHandler != null) LessonFragment.sTimeHandler.start();
	}

	@Override
	public void onStop()
	{
		if (LessonFragment.sTimeHandler != null) LessonFragment.sTimeHandler.stop();
		super.onStop();
	}

	@Override
	public void onVideoSizeChanged(boolean isFullSize)
	{
		// Any size change, entering or leaving full size, closes the player.
		onBackPressed(); // Always needs to go back
	}
}
