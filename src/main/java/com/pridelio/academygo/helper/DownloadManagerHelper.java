/*
 * Queues a file with the system download manager into a folder under the public Downloads
 * directory, then reports progress through broadcasts tagged with the caller's list position. A
 * background thread polls the download's row by id until the status is successful or failed. It
 * sends 1 when polling starts, 100 on success, and 0 on failure or on any exception while the
 * activity is still alive. Receivers use the position and progress extras to update the matching
 * item.
 */
package com.pridelio.academygo.helper;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import androidx.appcompat.app.AppCompatActivity;

public class DownloadManagerHelper {

    public static void download(AppCompatActivity activity, String title, String url, int position) {
        // Plain http URLs are rewritten to https before parsing, and the rewritten URL is also
        // shown as the notification description.
        String finalUrl = url.startsWith("http:") ? url.replace("http:", "https:") : url;

        Uri downloadUri = Uri.parse(finalUrl);
        DownloadManager.Request request = new DownloadManager.Request(downloadUri);
        request.setTitle(title)
                .setDescription(finalUrl);
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/PRIDELIO_Academy/" + downloadUri.getLastPathSegment());

        DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        long downloadId = downloadManager.enqueue(request);

        // Polling runs off the calling thread and keeps the activity reference so broadcasts can
        // be sent through it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = null;
                try {
                    sendBroadcast(activity, position, 1);

                    boolean isDownloadFinished = false;

                    // poll the download status until it succeeds or fails
                    while (!isDownloadFinished) {
                        DownloadManager.Query downloadQuery = new DownloadManager.Query();
                        downloadQuery.setFilterById(downloadId);

                        cursor = downloadManager.query(downloadQuery);
                        cursor.moveToFirst();

                        int downloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        int downloadTotal = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                        int downloadStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));

                        // Pending, running and paused statuses match no case, so the loop keeps
                        // polling; the byte counts read above do not feed any broadcast.
                        switch (downloadStatus) {
                            case DownloadManager.STATUS_SUCCESSFUL:
                                isDownloadFinished = true;
                                sendBroadcast(activity, position, 100);
                                break;
                            case DownloadManager.STATUS_FAILED:
                                isDownloadFinished = true;
                                sendBroadcast(activity, position, 0);
                                break;
                        }
                        // Each poll opens a fresh cursor, so each one is closed inside the loop, or
                        // in the catch when reading it throws.
                        cursor.close();
                    }
                }
                catch (Exception e) {
                    if (cursor != null) cursor.close();
                    // A finishing activity gets no failure broadcast.
                    if (activity != null && !activity.isFinishing()) {
                        sendBroadcast(activity, position, 0);
                    }
                }
            }
        }).start();
    }

    private static void sendBroadcast(AppCompatActivity activity, int position, int progress) {
        // The action and extra keys must match the strings the receiving side filters on and
        // reads.
        Intent intent = new Intent("com.pridelio.academygo.fragment.library.CheatSheetsFragment.ACTION_PROGRESS");
        intent.putExtra("com.pridelio.academygo.activity.MainActivity.EXTRA_POSITION", position);
        intent.putExtra("com.pridelio.academygo.activity.MainActivity.EXTRA_PROGRESS", progress);
        activity.sendBroadcast(intent);
    }

}
