/*
 * Keeps audio playback alive as a foreground service and drives its custom media notification.
 * onCreate builds the MediaPlayerHelper, registers PlayerReceiver for the player actions and
 * publishes the instance. onStartCommand posts the first notification, starts listening to call
 * state and announces readiness by broadcast. refreshNotification lays out the notification for a
 * track, and its buttons send broadcasts back to PlayerReceiver, which pauses, resumes, skips or
 * stops and swaps the play button between its pause and play forms. Incoming calls interrupt
 * playback through the phone listener, and onDestroy undoes the registrations and releases the
 * player.
 */
package com.pridelio.academygo.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.pridelio.academygo.R;
import com.pridelio.academygo.helper.DisplayHelper;
import com.pridelio.academygo.helper.MediaPlayerHelper;
import com.pridelio.academygo.helper.NotificationHelper;
import com.pridelio.academygo.model.library.Audio;

public class PlayerService extends Service {

    public static final String ACTION_PREPARED =
            "com.pridelio.academygo.receiver.PlayerService.ACTION_NOT_PLAYING";
    /**
     * Set at the end of onCreate and cleared in onDestroy, so getInstance returns null and
     * isRunning is false whenever no service is alive.
     */
    private static PlayerService sInstance;
    private MediaPlayerHelper mMediaPlayerHelper;
    private PlayerReceiver mPlayerReceiver;
    private NotificationCompat.Builder mNotificationBuilder;
    private RemoteViews mRemoteSmallLayout;
    /**
     * mPausedByCall is true only while playback is held for a ringing call, so the idle state
     * resumes only what the listener itself paused.
     */
    private boolean mIsPlaying, mPausedByCall;
    /**
     * Ringing pauses audio that is playing, and going idle restarts it only if the ringing paused
     * it. Off-hook does nothing, so an answered call keeps the audio paused until the call ends
     * and the state turns idle.
     */
    PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    if (mMediaPlayerHelper != null && mMediaPlayerHelper.getMediaPlayer() != null &&
                            mMediaPlayerHelper.getMediaPlayer().isPlaying()) {
                        mMediaPlayerHelper.getMediaPlayer().pause();
                        mPausedByCall = true;
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    if (mPausedByCall) {
                        mPausedByCall = false;
                        if (mMediaPlayerHelper != null && mMediaPlayerHelper.getMediaPlayer() != null &&
                                !mMediaPlayerHelper.getMediaPlayer().isPlaying()) {
                            mMediaPlayerHelper.getMediaPlayer().start();
                        }
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    };

    public MediaPlayerHelper getMediaPlayerHelper() {
        return mMediaPlayerHelper;
    }

    public static PlayerService getInstance() {
        return sInstance;
    }

    public static boolean isRunning() {
        return sInstance != null;
    }

    public NotificationCompat.Builder getNotificationBuilder() {
        return mNotificationBuilder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mMediaPlayerHelper = new MediaPlayerHelper(PlayerService.this);
        mPlayerReceiver = new PlayerReceiver();
        // These are the same actions the notification buttons send through newPendingIntent, so
        // clicks on the notification arrive at PlayerReceiver.
        IntentFilter filter = new IntentFilter("com.pridelio.academygo.receiver.MediaPlayerReceiver.ACTION_NOT_PLAYING");
        filter.addAction("com.pridelio.academygo.receiver.MediaPlayerReceiver.ACTION_PREPARING");
        filter.addAction("com.pridelio.academygo.receiver.MediaPlayerReceiver.ACTION_PLAYING");
        filter.addAction("com.pridelio.academygo.receiver.MediaPlayerReceiver.ACTION_ON_PAUSE");
        filter.addAction("com.pridelio.academygo.receiver.MediaPlayerReceiver.ACTION_FORWARD");
        filter.addAction("com.pridelio.academygo.receiver.MediaPlayerReceiver.ACTION_BACKWARD");
        registerReceiver(mPlayerReceiver, filter);
        // Published last, after the helper and receiver exist, so a caller that sees a running
        // service can already use getMediaPlayerHelper.
        sInstance = PlayerService.this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start replaces any earlier builder; refreshNotification and PlayerReceiver modify
        // whichever builder is current.
        mNotificationBuilder = NotificationHelper.createPlayerNotification(this);
        startForeground(R.string.app_name, mNotificationBuilder.build());
        TelephonyManager telephonyManager = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE));
        if (telephonyManager != null)
            telephonyManager.listen(mPhoneStateListener,PhoneStateListener.LISTEN_CALL_STATE);
        // Sent only after the builder exists, so a receiver reacting to it can call
        // refreshNotification, which writes into that builder.
        sendBroadcast(new Intent(ACTION_PREPARED));
        // Keeps the restart behaviour of the base Service class.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        if (mPlayerReceiver != null) {
            unregisterReceiver(mPlayerReceiver);
            mPlayerReceiver = null;
        }
        TelephonyManager telephonyManager = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE));
        if (telephonyManager != null) {
            if (mPhoneStateListener != null)
                telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        stopPlayer();
        sInstance = null;
        super.onDestroy();
    }

    /**
     * Stops and releases the player, then drops the helper's reference, so later null checks such
     * as those in the phone listener find no player.
     */
    private void stopPlayer() {
        if (mMediaPlayerHelper != null && mMediaPlayerHelper.getMediaPlayer() != null) {
            mMediaPlayerHelper.stop();
            mMediaPlayerHelper.getMediaPlayer().release();
            mMediaPlayerHelper.nullMediaPlayer();
        }
    }

    /**
     * Must run after onStartCommand, because it writes into mNotificationBuilder. It must also run
     * before any PREPARING, ON_PAUSE or PLAYING broadcast, because PlayerReceiver edits the
     * mRemoteSmallLayout created here. The layout starts in the loading state with the buttons
     * hidden.
     */
    public void refreshNotification(Audio audio) {
        mRemoteSmallLayout =
                new RemoteViews(getPackageName(), R.layout.notification_player_small);
        mRemoteSmallLayout.setTextViewText(androidx.media.R.id.title, audio.getTitle());
        mRemoteSmallLayout.setTextViewText(com.google.android.material.R.id.content, audio.getCategoriesString());
        mRemoteSmallLayout.setViewVisibility(R.id.actions, View.INVISIBLE);
        mRemoteSmallLayout.setViewVisibility(R.id.loading, View.VISIBLE);
        mRemoteSmallLayout.setOnClickPendingIntent(R.id.stop, newPendingIntent
                ("com.pridelio.academygo.receiver.MediaPlayerReceiver.ACTION_NOT_PLAYING"));
        mRemoteSmallLayout.setOnClickPendingIntent(R.id.play, newPendingIntent
                ("com.pridelio.academygo.receiver.MediaPlayerReceiver.ACTION_ON_PAUSE"));
        mRemoteSmallLayout.setOnClickPendingIntent(R.id.prev, newPendingIntent
                ("com.pridelio.academygo.receiver.MediaPlayerReceiver.ACTION_BACKWARD"));
        mRemoteSmallLayout.setOnClickPendingIntent(R.id.next, newPendingIntent
                ("com.pridelio.academygo.receiver.MediaPlayerReceiver.ACTION_FORWARD"));
        mNotificationBuilder.setCustomContentView(mRemoteSmallLayout);
        // The expanded view is a copy of the compact one with 4 dp of padding above the title and
        // below the bottom row; the PlayerReceiver branches rebuild it the same way after each
        // change.
        RemoteViews remoteBigLayout = mRemoteSmallLayout.clone();
        remoteBigLayout.setViewPadding(androidx.media.R.id.title, 0, DisplayHelper.dpToPx(this, 4),
                0, 0);
        remoteBigLayout.setViewPadding(R.id.bottom, 0, 0, 0, DisplayHelper.dpToPx(this, 4));
        mNotificationBuilder.setCustomBigContentView(remoteBigLayout);
        // Reposting with the app_name id replaces the notification shown by onStartCommand.
        startForeground(R.string.app_name, mNotificationBuilder.build());
    }

    /**
     * Every call uses request code 0, and the different actions keep the four intents apart.
     * FLAG_CANCEL_CURRENT replaces any earlier intent for the same action, and FLAG_IMMUTABLE is
     * required for pending intents on recent Android versions.
     */
    private PendingIntent newPendingIntent(String action) {
        return PendingIntent.getBroadcast(this, 0, new Intent(action),
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * Handles both the player's own broadcasts and the notification button clicks. The play button
     * toggles: in the paused state it sends PLAYING, and in the playing state it sends ON_PAUSE.
     */
    public class PlayerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.pridelio.academygo.receiver.MediaPlayerReceiver.ACTION_NOT_PLAYING")) {
                //not playing, stop the service
                stopSelf();
            } else if (intent.getAction().equals("com.pridelio.academygo.receiver.MediaPlayerReceiver.ACTION_PREPARING")) {
                // The preparing state hides the controls behind the loading view but does not call
                // startForeground, so the visible notification changes only at the next repost.
                mRemoteSmallLayout.setViewVisibility(R.id.actions, View.INVISIBLE);
                mRemoteSmallLayout.setViewVisibility(R.id.loading, View.VISIBLE);
                mRemoteSmallLayout.setOnClickPendingIntent(R.id.play,newPendingIntent(
                        "com.pridelio.academygo.receiver.MediaPlayerReceiver.ACTION_PLAYING"));
                mNotificationBuilder.setCustomContentView(mRemoteSmallLayout);
                RemoteViews remoteBigLayout = mRemoteSmallLayout.clone();
                remoteBigLayout.setViewPadding(androidx.media.R.id.title, 0, DisplayHelper.dpToPx(PlayerService
                        .this, 4), 0, 0);
                remoteBigLayout.setViewPadding(R.id.bottom, 0, 0, 0, DisplayHelper.dpToPx(PlayerService
                        .this, 4));
                mNotificationBuilder.setCustomBigContentView(remoteBigLayout);
            } else if (intent.getAction().equals("com.pridelio.academygo.receiver.MediaPlayerReceiver.ACTION_ON_PAUSE")) {
                // Pauses the player before redrawing; the button then shows a play icon and sends
                // PLAYING on the next click.
                mMediaPlayerHelper.getMediaPlayer().pause();
                mRemoteSmallLayout.setViewVisibility(R.id.actions, View.VISIBLE);
                mRemoteSmallLayout.setViewVisibility(R.id.loading, View.INVISIBLE);
                mRemoteSmallLayout.setImageViewResource(R.id.play,
                        R.drawable.ic_play_arrow_notif_24dp);
                mRemoteSmallLayout.setOnClickPendingIntent(R.id.play, newPendingIntent(
                        "com.pridelio.academygo.receiver.MediaPlayerReceiver.ACTION_PLAYING"));
                mNotificationBuilder.setCustomContentView(mRemoteSmallLayout);
                RemoteViews remoteBigLayout = mRemoteSmallLayout.clone();
                remoteBigLayout.setViewPadding(androidx.media.R.id.title, 0, DisplayHelper.dpToPx(PlayerService
                        .this, 4), 0, 0);
                remoteBigLayout.setViewPadding(R.id.bottom, 0, 0, 0, DisplayHelper.dpToPx(PlayerService
                        .this, 4));
                mNotificationBuilder.setCustomBigContentView(remoteBigLayout);
                startForeground(R.string.app_name, mNotificationBuilder.build());
            } else if (intent.getAction().equals("com.pridelio.academygo.receiver.MediaPlayerReceiver.ACTION_PLAYING")) {
                // Mirror of the pause branch: starts playback, shows the pause icon and makes the
                // next click send ON_PAUSE.
                mMediaPlayerHelper.getMediaPlayer().start();
                mRemoteSmallLayout.setViewVisibility(R.id.actions, View.VISIBLE);
                mRemoteSmallLayout.setViewVisibility(R.id.loading, View.INVISIBLE);
                mRemoteSmallLayout.setImageViewResource(R.id.play, R.drawable.ic_pause_notif_24dp);
                mRemoteSmallLayout.setOnClickPendingIntent(R.id.play, newPendingIntent(
                        "com.pridelio.academygo.receiver.MediaPlayerReceiver.ACTION_ON_PAUSE"));
                mNotificationBuilder.setCustomContentView(mRemoteSmallLayout);
                RemoteViews remoteBigLayout = mRemoteSmallLayout.clone();
                remoteBigLayout.setViewPadding(androidx.media.R.id.title, 0, DisplayHelper.dpToPx(PlayerService
                        .this, 4), 0, 0);
                remoteBigLayout.setViewPadding(R.id.bottom, 0, 0, 0, DisplayHelper.dpToPx(PlayerService
                        .this, 4));
                mNotificationBuilder.setCustomBigContentView(remoteBigLayout);
                startForeground(R.string.app_name, mNotificationBuilder.build());
            } else if (intent.getAction().equals("com.pridelio.academygo.receiver.MediaPlayerReceiver.ACTION_BACKWARD")) {
                // Skipping is left to the helper; this branch does not touch the notification.
                mMediaPlayerHelper.playPrev();
            } else if (intent.getAction().equals("com.pridelio.academygo.receiver.MediaPlayerReceiver.ACTION_FORWARD")) {
                mMediaPlayerHelper.playNext();
            }
        }
    }
}
