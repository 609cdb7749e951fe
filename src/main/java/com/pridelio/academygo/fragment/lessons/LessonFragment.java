/*
 * Shows one lesson screen: the lesson and its course are read from Realm as detached copies, the
 * lesson's tabs go into a pager, and, when the lesson has a video, a loader fetches the Vimeo
 * video data and ExoPlayer plays its URL. Each player state change rebuilds a notification with
 * play and pause buttons, whose broadcasts come back through the inner receiver as play or pause
 * calls on the player view. For users without a lesson subscription, a static time handler counts
 * down free time while the fragment is started, and a dialog pauses playback when the time reaches
 * zero. The playback position, the playing flag and the fetched video are kept across recreation
 * in the saved-state bundle.
 */
package com.pridelio.academygo.fragment.lessons;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.lifecycle.Observer;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.material.tabs.TabLayout;
import com.pridelio.academygo.R;
import com.pridelio.academygo.activity.VideoActivity;
import com.pridelio.academygo.adapter.lessons.LessonTabAdapter;
import com.pridelio.academygo.flow.lesson.TimeHandler;
import com.pridelio.academygo.fragment.core.BaseFragment;
import com.pridelio.academygo.helper.DateTimeHelper;
import com.pridelio.academygo.helper.DialogHelper;
import com.pridelio.academygo.helper.DisplayHelper;
import com.pridelio.academygo.helper.NetworkHelper;
import com.pridelio.academygo.helper.NotificationHelper;
import com.pridelio.academygo.loader.GetVimeoLoader;
import com.pridelio.academygo.model.lessons.Course;
import com.pridelio.academygo.model.lessons.Lesson;
import com.pridelio.academygo.model.lessons.TimeCounter;
import com.pridelio.academygo.model.lessons.VimeoVideo;
import com.pridelio.academygo.view.ExoPlayerView;

import io.realm.RealmChangeListener;
import io.realm.RealmModel;
import io.realm.RealmObject;

/**
 * Implements the full-size listener to hand playback to VideoActivity, and the loader callbacks to
 * receive the fetched Vimeo video.
 */
@Deprecated
public class LessonFragment extends BaseFragment
        implements ExoPlayerView.FullSizeListener, LoaderManager.LoaderCallbacks<Object> {

    /**
     * Read with getArguments() in onCreateView, so the fragment must be built through newInstance
     * or it fails there with a null arguments bundle.
     */
    public static final String ARGUMENT_LESSON_ID
            = "com.pridelio.academygo.fragment.lessons.LessonFragment.ARGUMENT_LESSON_ID";

    /**
     * Shared by all instances: onCreateView sets it to the singleton for unsubscribed users and
     * nulls it for subscribed ones, and null turns off the timer and the time-left UI everywhere
     * below.
     */
    public static TimeHandler sTimeHandler;
    /**
     * Both actions are put into the receiver's filter in onCreateView and sent by the notification
     * buttons through newPendingIntent.
     */
    public static final String ACTION_PAUSE = "com.pridelio.academygo.fragment.lessons.LessonFragment.ACTION_PAUSE";
    private static final String ACTION_PLAY = "com.pridelio.academygo.fragment.lessons.LessonFragment.ACTION_PLAY";

    private ExoPlayerView mPlayerView;
    private FrameLayout mPlayerContainer;
    private SimpleExoPlayer mPlayer;

    /**
     * Seek target for loadVideo, restored from saved state and 0 on a fresh screen.
     */
    private long mCurrentVideoPosition;

    private Lesson mLesson;
    private VimeoVideo mVimeoVideo;
    private TimeCounter mTimeCounterForFirstOpen;

    /**
     * Set on every pause and saved, so that after recreation loadVideo resumes playback only if
     * the video was playing when the fragment left the foreground.
     */
    private boolean wasPlayingWhenDestroyed;
    private NotificationCompat.Builder mNotificationBuilder;
    private RemoteViews mRemoteSmallLayout;
    private Course mCourse;
    private PlayerReceiver mPlayerReceiver;
    private TextView mTimeLeft;
    private MaterialDialog mDialog;

    public static LessonFragment newInstance(int lessonId) {
        Bundle bundle = new Bundle();
        bundle.putInt(ARGUMENT_LESSON_ID, lessonId);

        LessonFragment fragment = new LessonFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lesson, null);
        getMama().showBackArrow(true);

        mTimeLeft = view.findViewById(R.id.time_left);

        // A subscribed user clears any handler left by an earlier instance, so the countdown from
        // an unsubscribed session does not carry over.
        if (!getMama().isLessonSubscribed()) {
            mTimeLeft.setVisibility(View.VISIBLE);
            sTimeHandler = TimeHandler.getInstance();
        } else if (sTimeHandler != null) {
            sTimeHandler = null;
        }

        //get lesson from db.
        mLesson = realm().copyFromRealm(realm().where(Lesson.class)
                .equalTo("id", getArguments().getInt(ARGUMENT_LESSON_ID))
                .findFirst()
        );

        mCourse = realm().copyFromRealm(realm().where(Course.class)
                .equalTo("id", mLesson.getCourseId()).findFirst()
        );

        getMama().setTitle(mLesson.getTitle());

        // Portrait uses a 0.56 aspect of the screen width, landscape a third of the height; for
        // example, a width of 1080 gives 604 (604.8 truncated) and a height of 1080 gives 360.
        final int height = (int) (DisplayHelper.isOrientationPortrait(getMama()) ?
                DisplayHelper.getScreenWidth() * 0.56 :
                DisplayHelper.getScreenHeight() / 3.0
        );

        mPlayerView = view.findViewById(R.id.player);
        mPlayerContainer = view.findViewById(R.id.video_container);

        if (mLesson.hasVideo()) {
            mPlayerContainer.setVisibility(View.VISIBLE);
            mPlayerContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

            //Player
            mPlayer = ExoPlayerFactory.newSimpleInstance(getMama());
            mPlayerView.setPlayer(mPlayer);
            mPlayerView.setFullSizeListener(this);
            mPlayer.addListener(new Player.EventListener() {
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    refreshNotification(playWhenReady, playbackState);
                    mPlayerView.setPlaybackState(playbackState);
                }
            });

            // Registers loader 1015 with this fragment as its callbacks; the actual fetch is
            // started below only when no video was restored.
            getLoaderManager().initLoader(1015, null, this);

        } else {
            getMama().getToolbarLayout().setElevation(0);
        }

        // Restored after the player is built but before the fetch decision, so a saved video skips
        // the network fetch.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("videoPosition"))
                mCurrentVideoPosition = savedInstanceState.getLong("videoPosition");

            if (savedInstanceState.containsKey("vimeoVideo"))
                mVimeoVideo = (VimeoVideo) savedInstanceState.getSerializable("vimeoVideo");

            wasPlayingWhenDestroyed = savedInstanceState.getBoolean("wasPlayingWhenDestroyed");
        }

        if (mLesson.hasVideo()) {
            if (mVimeoVideo == null) {
                // With no connection nothing is fetched and the container stays visible with no
                // media source.
                if (NetworkHelper.isOnline(getMama(), NetworkHelper.TOAST)) {
                    mPlayerView.setPlaybackState(Player.STATE_BUFFERING);
                    // The buffering state shown here stays until onLoadFinished resets it to 0.
                    getLoaderManager().restartLoader(1015, null, this).forceLoad();
                }
            } else {
                loadVideo(wasPlayingWhenDestroyed);
            }
        }

        ViewPager viewPager = view.findViewById(R.id.lesson_pager);
        // Keeps up to two pages on each side of the current tab alive, so switching tabs does not
        // rebuild their fragments.
        viewPager.setOffscreenPageLimit(2);
        TabLayout tabLayout = view.findViewById(R.id.lesson_tabs);

        // With no tabs, the whole tab sheet is hidden and the pager gets no adapter.
        if (mLesson.getTabs().size() == 0) {
            view.findViewById(R.id.tab_bar_sheet).setVisibility(View.GONE);
        } else {
            viewPager.setAdapter(new LessonTabAdapter(getMama(), mLesson, getChildFragmentManager()));
            tabLayout.setupWithViewPager(viewPager);
        }

        // Registered for each created view and unregistered in onDestroyView, so there is one
        // receiver per view lifecycle.
        mPlayerReceiver = new PlayerReceiver();
        IntentFilter filter = new IntentFilter(ACTION_PLAY);
        filter.addAction(ACTION_PAUSE);
        getMama().registerReceiver(mPlayerReceiver, filter);

        // The first-open check runs only on a fresh start, not after a recreation such as
        // rotation, so its dialog is not shown again.
        if (sTimeHandler != null) {
            showTimeLeftInfo();
            if (savedInstanceState == null) {
                checkFirstOpenToday();
            }
        }

        return view;
    }

    /**
     * Looks up today's counter asynchronously; the listener runs once the query completes, marks
     * the day as having an opened lesson inside a transaction, and only then shows the dialog with
     * the server time left divided by 60 as minutes.
     */
    private void checkFirstOpenToday() {
        mTimeCounterForFirstOpen = realm().where(TimeCounter.class)
                .equalTo("id", TimeCounter.getTodayId())
                .findFirstAsync();

        mTimeCounterForFirstOpen.addChangeListener(new RealmChangeListener<RealmModel>() {
            @Override
            public void onChange(RealmModel element) {
                TimeCounter counter = (TimeCounter) element;
                if (RealmObject.isManaged(counter)) {
                    if (!counter.hasLessonOpened()) {
                        realm().beginTransaction();
                        counter.setLessonOpened(true);
                        realm().commitTransaction();

                        DialogHelper.INSTANCE.showDialogWithActionButtons(getContext(), true,
                                null,
                                getString(R.string.you_have_x_mins_left, counter.getServerTimeLeft() / 60),
                                getString(R.string.upgrade_now),
                                getString(R.string.no_thanks),
                                null,
                                new DialogHelper.OnActionListener() {
                                    @Override
                                    public void onPositive(Object anything) {
                                        if (getMama() != null)
                                            getMama().purchaseFullAccess();
                                    }
                                });

                    }
                }
                // Removing the listener after the first callback keeps later changes to the
                // counter from reopening the dialog.
                mTimeCounterForFirstOpen.removeAllChangeListeners();
            }
        });

    }

    /**
     * Needs both mPlayer and mVimeoVideo to be set; it prepares an extractor source from the video
     * URL, seeks to the saved position, and starts playback only when withPlay is true.
     */
    private void loadVideo(boolean withPlay) {
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(getMama(),
                Util.getUserAgent(getMama(), "com.pridelio.academygo"));

        MediaSource videoSource = new ExtractorMediaSource.Factory(dataSourceFactory)
                .createMediaSource(Uri.parse(mVimeoVideo.getVideo()));

        mPlayer.prepare(videoSource);
        mPlayer.seekTo(mCurrentVideoPosition);

        if (withPlay) {
            mPlayer.setPlayWhenReady(true);
        }
    }

    /**
     * The position comes from the live player, not from mCurrentVideoPosition, so the latest
     * playback point is saved.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        if (mPlayer != null)
            outState.putLong("videoPosition", mPlayer.getCurrentPosition());
        outState.putBoolean("wasPlayingWhenDestroyed", wasPlayingWhenDestroyed);

        if (mVimeoVideo != null)
            outState.putSerializable("vimeoVideo", mVimeoVideo);

        super.onSaveInstanceState(outState);
    }

    /**
     * The free-time countdown runs only between onStart and onStop, so time is counted only while
     * the screen is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (sTimeHandler != null)
            sTimeHandler.start();
    }

    @Override
    public void onStop() {
        if (sTimeHandler != null)
            sTimeHandler.stop();
        super.onStop();
    }

    @Override
    public void onPause() {
        // The player view is always set in onCreateView, so it can be queried here even for
        // lessons without video.
        wasPlayingWhenDestroyed = mPlayerView.isPlaying();
        super.onPause();
    }

    /**
     * unregisterReceiver throws if the receiver is not registered, so the exception is swallowed
     * to let the player release and notification cancel still run.
     */
    @Override
    public void onDestroyView() {
        try {
            getMama().unregisterReceiver(mPlayerReceiver);
        } catch (Exception ignored) {
        }

        if (mDialog != null && mDialog.isShowing())
            mDialog.dismiss();

        if (mPlayer != null)
            mPlayer.release();

        // Id 9 matches the notification posted by refreshNotification, so no stale play or pause
        // controls outlive the view.
        NotificationManagerCompat.from(getMama()).cancel(9);
        super.onDestroyView();
    }


    /**
     * Passes the URL, current position and lesson id to VideoActivity with request code 4; a zero
     * transition turns off the activity switch animation. Requires the video to have been fetched.
     */
    @Override
    public void onVideoSizeChanged(boolean fullSize) {
        if (fullSize) {
            Intent intent = new Intent(getMama(), VideoActivity.class);
            intent.putExtra("com.pridelio.academygo.activity.VideoActivity.EXTRA_URL", mVimeoVideo.getVideo());
            intent.putExtra("com.pridelio.academygo.activity.VideoActivity.EXTRA_POSITION", mPlayer.getCurrentPosition());
            intent.putExtra("com.pridelio.academygo.activity.VideoActivity.EXTRA_LESSON_ID", mLesson.getId());
            getMama().startActivityForResult(intent, 4);
            getMama().overridePendingTransition(0, 0);
        }
    }

    /**
     * Seeks to the position returned from full screen, and resumes playback only when an end flag
     * is present and false; a missing end flag leaves the player paused.
     */
    public void onVideoResult(Intent data) {
        if (data != null && data.hasExtra("videoPosition")) {
            mPlayer.seekTo(data.getLongExtra("videoPosition", 0));
            if (data.hasExtra("end")) {
                if (!data.getBooleanExtra("end", true)) {
                    mPlayerView.play();
                }
            }
        }
        mPlayerView.setState(0);
    }


    /////////////////////////////////
    // GetVimeoLoader stuff
    /////////////////////////////////

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        // The loader id is ignored; every loader fetches the current lesson's video id.
        return new GetVimeoLoader(getContext(), mLesson.getVideoId());
    }

    /**
     * A detached fragment ignores the result; otherwise the loader is destroyed so the same result
     * is not delivered again, and state 0 clears the buffering indicator.
     */
    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        if (!isAdded()) {
            return;
        }
        getLoaderManager().destroyLoader(loader.getId());
        mPlayerView.setPlaybackState(0);

        // Both a null result and a video with no URL hide the player, and the second case clears
        // mVimeoVideo so it is not saved.
        if (data == null) {
            mPlayerContainer.setVisibility(View.GONE);
        } else {
            mVimeoVideo = (VimeoVideo) data;
            if (mVimeoVideo.getVideo() == null) {
                mVimeoVideo = null;
                mPlayerContainer.setVisibility(View.GONE);
            } else {
                loadVideo(false);
            }
        }
    }

    /////////////////////////////////
    // Notification stuff
    /////////////////////////////////

    private void refreshNotification(boolean playWhenReady, @Player.State int playbackState) {
        mRemoteSmallLayout = new RemoteViews(getMama().getPackageName(),
                R.layout.notification_video_small);
        mRemoteSmallLayout.setTextViewText(androidx.media.R.id.title,
                mLesson.getTitle());
        mRemoteSmallLayout.setTextViewText(R.id.course,
                mCourse.getTitle());

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getMama());

        if (playWhenReady && playbackState == Player.STATE_READY) {
            mRemoteSmallLayout.setViewVisibility(R.id.play, View.INVISIBLE);
            mRemoteSmallLayout.setViewVisibility(R.id.pause, View.VISIBLE);
            mRemoteSmallLayout.setViewVisibility(R.id.progress, View.INVISIBLE);
            mRemoteSmallLayout.setOnClickPendingIntent(R.id.pause, newPendingIntent(ACTION_PAUSE));

            mNotificationBuilder = NotificationHelper.createVideoNotification(getMama());
            mNotificationBuilder.setCustomContentView(mRemoteSmallLayout);
            mNotificationBuilder.setOngoing(true);
            notificationManager.notify(9, mNotificationBuilder.build());

        } else if (playWhenReady && playbackState == Player.STATE_BUFFERING) {
            mRemoteSmallLayout.setViewVisibility(R.id.play, View.INVISIBLE);
            mRemoteSmallLayout.setViewVisibility(R.id.pause, View.INVISIBLE);
            mRemoteSmallLayout.setViewVisibility(R.id.progress, View.VISIBLE);

            mNotificationBuilder = NotificationHelper.createVideoNotification(getMama());
            mNotificationBuilder.setCustomContentView(mRemoteSmallLayout);
            mNotificationBuilder.setOngoing(true);
            notificationManager.notify(9, mNotificationBuilder.build());

        } else if (playbackState == Player.STATE_ENDED) {
            notificationManager.cancel(9);
        } else if (!playWhenReady && mNotificationBuilder != null) {
            mRemoteSmallLayout.setViewVisibility(R.id.play, View.VISIBLE);
            mRemoteSmallLayout.setViewVisibility(R.id.pause, View.INVISIBLE);
            mRemoteSmallLayout.setViewVisibility(R.id.progress, View.INVISIBLE);
            mRemoteSmallLayout.setOnClickPendingIntent(R.id.play, newPendingIntent(ACTION_PLAY));

            mNotificationBuilder = NotificationHelper.createVideoNotification(getMama());
            mNotificationBuilder.setCustomContentView(mRemoteSmallLayout);
            mNotificationBuilder.setOngoing(false);
            notificationManager.notify(9, mNotificationBuilder.build());
        }
    }

    /**
     * FLAG_CANCEL_CURRENT replaces any earlier pending intent for the same action, so each rebuilt
     * notification carries a fresh one.
     */
    private PendingIntent newPendingIntent(String action) {
        Intent intent = new Intent(action);
        return PendingIntent.getBroadcast(getMama(), 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
    }


    /**
     * An inner class so it can reach mPlayerView; null checks cover broadcasts arriving when the
     * view is not set.
     */
    public class PlayerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_PLAY)) {
                if (mPlayerView != null)
                    mPlayerView.play();
            } else if (intent.getAction().equals(ACTION_PAUSE)) {
                if (mPlayerView != null)
                    mPlayerView.pause();
            }
        }
    }



    /**
     * The observer is tied to this fragment's lifecycle, and negative values are clamped to 0
     * before both the dialog check and the label.
     */
    private void showTimeLeftInfo() {
        sTimeHandler.getTimeLeft().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer secondsLeft) {
                if (secondsLeft == null) {
                    return;
                }

                secondsLeft = secondsLeft < 0 ? 0 : secondsLeft;

                // The dialog check keeps repeated zero values from stacking dialogs; a later
                // positive value dismisses the one already shown.
                if (secondsLeft == 0 && (mDialog == null || !mDialog.isShowing())) {
                    if (mPlayerView != null) {
                        mPlayerView.pause();
                    }

                    mDialog = DialogHelper.INSTANCE.showDialogWithActionButtons(getActivity(), false,
                            R.string.free_time_expired,
                            R.string.free_time_expired_descr,
                            R.string.subscribe, R.string.close,
                            new DialogHelper.OnActionListener() {
                                @Override
                                public void onPositive(Object objectExtra) {
                                    if (getMama() != null)
                                        getMama().purchaseFullAccess();
                                }

                                @Override
                                public void onNegative(Object objectExtra) {
                                    if (getMama() != null)
                                        getMama().onBackPressed();
                                }
                            }
                    );
                } else if (secondsLeft > 0 && (mDialog != null && mDialog.isShowing())) {
                    mDialog.dismiss();
                }

                // Seconds are converted to milliseconds for the helper, so 90 seconds left becomes
                // 90000.
                String left = getString(R.string.time_left_today_, DateTimeHelper.getDuration(secondsLeft * 1000));
                mTimeLeft.setText(left);
            }
        });
    }

}
