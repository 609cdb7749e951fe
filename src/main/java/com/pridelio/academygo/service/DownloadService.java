/*
 * Runs a foreground service that fakes a file download and reports its progress. onStartCommand
 * stores the file from the start intent, posts a foreground notification and starts a worker
 * thread that calls updateProgress in steps. updateProgress broadcasts the list position and the
 * percentage, redraws the notification bar, and stops the service once the value reaches 100 or
 * more. A cancel broadcast caught by CancelReceiver stops it early. The static running flag is set
 * in onCreate and cleared in onDestroy, and it tells both the worker thread and outside callers
 * whether the service is alive.
 */
package com.pridelio.academygo.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.pridelio.academygo.R;

@Deprecated
public class DownloadService extends Service {

    public static final String ACTION_CANCEL =
            "com.pridelio.academygo.service.DownloadService.ACTION_CANCEL";
    public static final String EXTRA_FILE_URL =
            "com.pridelio.academygo.service.DownloadService.EXTRA_FILE_URL";
    public static final String EXTRA_FILE_TITLE =
            "com.pridelio.academygo.service.DownloadService.EXTRA_FILE_TITLE";
    public static final String EXTRA_PROGRESS =
            "com.pridelio.academygo.service.DownloadService.EXTRA_PROGRESS";
    public static final String EXTRA_POSITION =
            "com.pridelio.academygo.service.DownloadService.EXTRA_POSITION";
    /**
     * Static, so callers can query it through isRunning() without a reference to the service; the
     * worker thread also reads it and ends once onDestroy clears it.
     */
    private static boolean isRunning;
    private NotificationCompat.Builder mNotificationBuilder;
    private CancelReceiver mCancelReceiver;
    private DownloadFile mFile;

    public static boolean isRunning() {
        return isRunning;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isRunning = true;
        // The receiver is registered here and unregistered in onDestroy, so cancel broadcasts are
        // heard for the whole life of the service.
        mCancelReceiver = new CancelReceiver();
        IntentFilter filter = new IntentFilter(ACTION_CANCEL);
        registerReceiver(mCancelReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mFile = new DownloadFile(
                intent.getStringExtra(EXTRA_FILE_URL),
                intent.getStringExtra(EXTRA_FILE_TITLE),
                intent.getIntExtra(EXTRA_POSITION, 0));
        // The audio channel is the one channel the app creates.
        mNotificationBuilder = new NotificationCompat.Builder(this, getString(R.string.notification_channel_id_audio))
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(intent.getStringExtra(EXTRA_FILE_TITLE));
        // R.string.app_name serves as the notification id; updateProgress reposts with the same
        // id, which replaces this notification instead of adding a second one.
        startForeground(R.string.app_name, mNotificationBuilder.build());
        // simulated download progress
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each pass adds 3 and the loop adds 1, so the reports go 3, 7, 11 and so on up to
                // 99, then 103 on the pass that starts at 100. That makes 26 reports about half a
                // second apart, and the last one stops the service.
                for (int i = 0; i < 101; i++) {
                    i += 3;
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // After a cancel the service is destroyed, so the thread ends instead of
                    // reporting on.
                    if (!isRunning) return;
                    updateProgress(i);
                }
            }
        }).start();
        // Not sticky: after process death the system would restart it with a null intent.
        return START_NOT_STICKY;
    }

    /**
     * Runs on the worker thread. The broadcast carries the position held in mFile so the receiving
     * list can find the row to update.
     */
    private void updateProgress(int progress) {
        Intent intent = new Intent("com.pridelio.academygo.fragment.library.CheatSheetsFragment.ACTION_PROGRESS");
        intent.putExtra(EXTRA_POSITION, mFile.getPosition());
        intent.putExtra(EXTRA_PROGRESS, progress);
        sendBroadcast(intent);
        // A value of 100 or more ends the service instead of drawing a full bar; onDestroy then
        // clears isRunning, which ends the worker.
        if (progress >= 100) {
            stopSelf();
        } else {
            mNotificationBuilder.setProgress(100, progress, false);
            startForeground(R.string.app_name, mNotificationBuilder.build());
        }
    }

    @Override
    public void onDestroy() {
        if (mCancelReceiver != null) {
            unregisterReceiver(mCancelReceiver);
            mCancelReceiver = null;
        }
        isRunning = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    public class CancelReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // stopSelf leads to onDestroy, which unregisters this receiver and clears the running
            // flag.
            if (intent.getAction().equals(ACTION_CANCEL)) {
                //cancel downloading
                stopSelf();
            }
        }
    }
}
