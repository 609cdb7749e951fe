/*
 * Robolectric test of WebViewFragment in its two modes. A plain page loads its own URL, and the
 * open-in-browser menu item starts an activity whose data is that URL. The four-argument
 * newInstance for a PDF loads the file through a document-viewer URL prefix; once storage
 * permissions are granted, the same menu item queues a DownloadManager request for the PDF's own
 * URL.
 */
package com.pridelio.academygo.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.webkit.WebView;

import com.pridelio.academygo.R;
import com.pridelio.academygo.TestApp;
import com.pridelio.academygo.activity.MainActivity;
import com.pridelio.academygo.helper.FragmentHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {

    private static final String PDF = "https://lessons.example/files/sheet.pdf";

    @Test
    public void pageOpensInBrowserAndPdfModeDownloads() {
        MainActivity main = TestApp.main().get();
        WebViewFragment page = WebViewFragment.newInstance("Legal", "https://app.example/legal-terms", true);
        FragmentHelper.replaceFragment(main, page);
        TestApp.idle();
        assertEquals("https://app.example/legal-terms", shadowOf((WebView) main.findViewById(R.id.web_view)).getLastLoadedUrl());
        // RoboMenuItem carries only the id, so the fragment's onOptionsItemSelected is called
        // directly with it, as a toolbar tap would do.
        page.onOptionsItemSelected(new RoboMenuItem(R.id.action_open_in_browser));
        assertEquals("https://app.example/legal-terms", shadowOf(main).getNextStartedActivity().getDataString());

        WebViewFragment pdf = WebViewFragment.newInstance("Sheet", PDF, true, 0);
        FragmentHelper.replaceFragment(main, pdf);
        TestApp.idle();
        // The PDF URL is appended unencoded after the viewer prefix.
        assertEquals("http://docs.google.com/gview?embedded=true&url=" + PDF,
                shadowOf((WebView) main.findViewById(R.id.web_view)).getLastLoadedUrl());
        // Both storage permissions are granted before the menu tap; the download is then read as
        // request 0 in the shadow DownloadManager.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pdf.onOptionsItemSelected(new RoboMenuItem(R.id.action_open_in_browser));
        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(PDF, shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
    }
}
