/*
 * Checks that a download started through the helper reports its progress by broadcast and that the
 * download service runs in the foreground. The first test signs in, opens the main activity and
 * registers a non-exported receiver on the progress action that records each progress value. It
 * then starts a download, finds the queued request in the shadow DownloadManager, marks it
 * successful and expects exactly the reports 1 and 100. The second test starts the service with a
 * title extra and expects a foreground notification.
 */
package com.pridelio.academygo.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.pridelio.academygo.TestApp;
import com.pridelio.academygo.activity.MainActivity;
import com.pridelio.academygo.service.DownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerHelperTest {

    @Test
    public void pdfDownloadReportsProgressToTheList() {
        TestApp.signIn(TestApp.EMAIL, TestApp.PASSWORD);
        MainActivity main = TestApp.main().get();
        List<Integer> progress = new ArrayList<>();
        main.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The row position passed to download (4) must come back in every broadcast; the
                // -1 default makes a missing extra fail here.
                assertEquals(4, intent.getIntExtra("com.pridelio.academygo.activity.MainActivity.EXTRA_POSITION", -1));
                // A missing progress extra is recorded as -1, which the final list comparison
                // would reject.
                progress.add(intent.getIntExtra("com.pridelio.academygo.activity.MainActivity.EXTRA_PROGRESS", -1));
            }
        }, new IntentFilter("com.pridelio.academygo.fragment.library.CheatSheetsFragment.ACTION_PROGRESS"), Context.RECEIVER_NOT_EXPORTED);

        DownloadManagerHelper.download(main, "ECG Basics", "http://lessons.example/files/ecg.pdf", 4);
        // The helper's first report is 1, so the test waits for it before it looks for the queued
        // request.
        TestApp.until(() -> progress.contains(1));
        DownloadManager manager = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = null;
        // The test does not know the request id, so it probes ids 0 to 99 and stops at the first
        // one the shadow holds; if none is found, request stays null and the next line fails.
        for (long id = 0; request == null && id < 100; id++) request = shadowOf(manager).getRequest(id);
        // The download was asked for over http, but the enqueued request must use https.
        assertEquals("https://lessons.example/files/ecg.pdf", shadowOf(request).getUri().toString());
        // Setting the shadow request's status to successful is what leads the helper to report
        // 100.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        TestApp.until(() -> progress.size() == 2);
        // Exactly two reports in order, with no values between 1 and 100.
        assertEquals(Arrays.asList(1, 100), progress);
    }

    @Test
    public void downloadServiceRunsInTheForeground() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), DownloadService.class)
                .putExtra(DownloadService.EXTRA_FILE_TITLE, "ECG Basics");
        // The service is created and then started with flags 0 and start id 1, so startForeground
        // must happen on that start path.
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        // Destroying the service ends its lifecycle inside this test.
        service.destroy();
    }
}
