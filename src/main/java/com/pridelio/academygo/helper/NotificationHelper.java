/*
 * Builds the media-style notifications shown for audio and video playback, and registers the
 * notification channel they post to. Both builder methods start from a small custom RemoteViews
 * layout and set the channel ID only on Android O and later, where channels exist. Callers fill in
 * the layout and post the result themselves. On Android O and later,
 * createPlayerNotificationChannel has to run before any notification built here is posted, because
 * it creates the channel the builders point at.
 */
package com.pridelio.academygo.helper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.pridelio.academygo.R;

public class NotificationHelper {
    /**
     * Returns an unposted builder; filling the RemoteViews and calling build is left to the
     * caller. Unlike the video variant it is not marked ongoing, so the user can swipe it away.
     */
    public static NotificationCompat.Builder createPlayerNotification(Context context) {
        RemoteViews notificationLayout = new RemoteViews(context.getPackageName(), R.layout.notification_player_small);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
        // The one-argument Builder constructor carries no channel, so on O and later the ID is set
        // here; older versions have no channels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder.setChannelId(context.getString(R.string.notification_channel_id_audio));
        }
        notificationBuilder.setSmallIcon(R.drawable.ic_notification);
        notificationBuilder.setStyle(new androidx.media.app.NotificationCompat.MediaStyle());
        notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        notificationBuilder.setCustomContentView(notificationLayout);
        // PRIORITY_MAX only affects versions before O; from O on, the channel's importance decides
        // how the notification is shown.
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        return notificationBuilder;
    }

    /**
     * Same as the audio builder, but with the video layout and setOngoing(true), so the user
     * cannot swipe it away while it is shown. It posts to the same audio channel.
     */
    public static NotificationCompat.Builder createVideoNotification(Context context) {
        RemoteViews notificationLayout = new RemoteViews(context.getPackageName(), R.layout.notification_video_small);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder.setChannelId(context.getString(R.string.notification_channel_id_audio));
        }
        notificationBuilder.setSmallIcon(R.drawable.ic_notification);
        notificationBuilder.setOngoing(true);
        notificationBuilder.setStyle(new androidx.media.app.NotificationCompat.MediaStyle());
        notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        notificationBuilder.setCustomContentView(notificationLayout);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        return notificationBuilder;
    }

    /**
     * Returns early below O, where NotificationChannel does not exist, and when the system service
     * lookup yields null.
     */
    public static void createPlayerNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        if (notificationManager == null) return;
        notificationManager.createNotificationChannel(getPlayerChannel(context));
    }

    /**
     * Creates the channel object without registering it. It needs API 26, since
     * NotificationChannel does not exist earlier, so callers on older versions must not reach it.
     */
    public static NotificationChannel getPlayerChannel(Context context) {
        String channelId = context.getString(R.string.notification_channel_id_audio);
        String channelName = context.getString(R.string.notification_channel_name_audio);
        NotificationChannel notificationChannel = new NotificationChannel(channelId,
                channelName, NotificationManager.IMPORTANCE_DEFAULT);
        // A null sound plus disabled vibration make the channel silent, so repeated updates of the
        // playback notification neither chime nor buzz.
        notificationChannel.setSound(null, null);
        notificationChannel.enableVibration(false);
        return notificationChannel;
    }
}
