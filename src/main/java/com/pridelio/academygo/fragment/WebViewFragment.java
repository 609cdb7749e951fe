/*
 * Shows either a web page or a PDF in a WebView, with a progress bar and pull-to-refresh.
 * newInstance packs title, URL, back-arrow flag and PDF position into the arguments, and onCreate
 * copies them into fields. onCreateView then sets the host activity's title and back arrow,
 * configures refresh, WebView and progress, and loads the page. A PDF position above -1 switches
 * every step into PDF mode: refresh is off, the file opens through the Google Docs embedded
 * viewer, and the single menu item becomes a download that checks connectivity and storage
 * permission before calling DownloadManagerHelper.
 */
package com.pridelio.academygo.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pridelio.academygo.R;
import com.pridelio.academygo.fragment.core.BaseFragment;
import com.pridelio.academygo.helper.DownloadManagerHelper;
import com.pridelio.academygo.helper.IntentHelper;
import com.pridelio.academygo.helper.NetworkHelper;
import com.pridelio.academygo.helper.PermissionHelper;

public class WebViewFragment extends BaseFragment implements StorageClaimant {

    /**
     * Public page addresses for callers to pass as the url argument of newInstance.
     */
    public static final String PAGE_TERMS_OF_USE = "https://www.vendor.example/terms-of-use/";
    public static final String PAGE_LEGAL = "https://www.vendor-legal.example/legal-terms";
    public static final String PAGE_PRIVACY_POLICY = "https://www.vendor.example/privacy-policy/";
    public static final String PAGE_MEDICAL_DISCLAIMER = "https://www.vendor.example/medical-information-disclaimer/";

    private static final String ARGUMENT_SHOW_BACK = "com.pridelio.academygo.fragment.WebViewFragment.ARGUMENT_SHOW_BACK";
    private static final String ARGUMENT_PDF = "com.pridelio.academygo.fragment.WebViewFragment.ARGUMENT_PDF";
    public static final String ARGUMENT_TITLE = "com.pridelio.academygo.fragment.WebViewFragment.ARGUMENT_TITLE";
    public static final String ARGUMENT_URL = "com.pridelio.academygo.fragment.WebViewFragment.ARGUMENT_FILE_NAME";

    private String mTitle;
    private String mUrl;
    /**
     * -1 means an ordinary web page, and any value above -1 means PDF mode. Only that comparison
     * is made with it here.
     */
    private int mPdfPosition;

    /**
     * Remembered from the last menu selection so startDownloading can hide it. It stays null if no
     * item has been selected yet.
     */
    private MenuItem mMenuItem;

    private WebView mWebView;
    private ProgressBar mProgress;
    private SwipeRefreshLayout mSwipeRefreshLayout;


    public static WebViewFragment newInstance(String title, String url) {
        return newInstance(title, url, false);
    }

    public static WebViewFragment newInstance(String title, String url, boolean showBackArrow) {
        // -1 selects ordinary web-page mode.
        return newInstance(title, url, showBackArrow, -1);
    }

    @SuppressLint("StaticFieldLeak")
    public static WebViewFragment newInstance(String title, String url, boolean showBackArrow, int pdfPosition) {
        Bundle arguments = new Bundle();
        arguments.putString(ARGUMENT_TITLE, title);
        arguments.putString(ARGUMENT_URL, url);
        arguments.putBoolean(ARGUMENT_SHOW_BACK, showBackArrow);
        arguments.putInt(ARGUMENT_PDF, pdfPosition);

        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUrl = getArguments().getString(ARGUMENT_URL);
        mTitle = getArguments().getString(ARGUMENT_TITLE);
        // The default of -1 keeps web-page mode if the key is missing.
        mPdfPosition = getArguments().getInt(ARGUMENT_PDF, -1);
    }

    @SuppressLint({"SetJavaScriptEnabled", "DefaultLocale"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view, null);

        // Without this, onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true);

        getMama().showBackArrow(getArguments().getBoolean(ARGUMENT_SHOW_BACK));
        getMama().setTitle(mTitle);

        mProgress = view.findViewById(R.id.progress_view);
        mSwipeRefreshLayout = view.findViewById(R.id.refresh);
        // PDF mode turns pull-to-refresh off entirely, so no listener is installed.
        if (mPdfPosition > -1) {
            mSwipeRefreshLayout.setEnabled(false);
        } else {
            mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimaryDark, R.color.colorAccent);
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Reloads the WebView's current URL, which may differ from mUrl after link
                    // navigation. The spinner is cleared at once, and the progress bar below
                    // tracks the actual load instead.
                    if (mWebView != null && mWebView.getUrl() != null) {
                        mWebView.loadUrl(mWebView.getUrl());
                    }
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            });
        }

        mWebView = view.findViewById(R.id.web_view);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps clicked links loading inside this WebView rather than
        // handing them to an external browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // The bar reappears for each new load. For example, a reload reporting 10 makes it
                // visible and sets it to 10, and a later report of 100 hides it again.
                if (progress < 100 && mProgress.getVisibility() == View.GONE) {
                    mProgress.setVisibility(View.VISIBLE);
                }
                mProgress.setProgress(progress);
                if (progress == 100) {
                    mProgress.setVisibility(View.GONE);
                }
            }
        });

        if (mPdfPosition > -1) {
            // The PDF address is placed as-is into the url query parameter of the Google Docs
            // embedded viewer.
            mWebView.loadUrl(String.format("http://docs.google.com/gview?embedded=true&url=%s", mUrl));
        } else {
            mWebView.loadUrl(mUrl);
        }

        // A margin of 0 gives a bottom padding of 72dp while the lesson bar is collapsed and 0dp
        // otherwise.
        addLessonCollapseObserver(view, 0);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_web, menu);
        // Relies on the menu's first item being the open-in-browser action. PDF mode reuses that
        // same item as the download action.
        if (mPdfPosition > -1) {
            menu.getItem(0).setTitle(R.string.download);
            menu.getItem(0).setIcon(R.drawable.ic_file_download_primary_24dp);
        } else {
            // Bundled asset pages have no external address, so the browser action is hidden for
            // them.
            menu.getItem(0).setVisible(!mUrl.startsWith("file:///android_asset/"));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        mMenuItem = item;

        int id = item.getItemId();

        // In PDF mode any item triggers the download path regardless of its id. It returns true
        // even when the title or URL is missing or the device is offline and nothing starts.
        if (mPdfPosition > -1) {
            if (mTitle != null && mUrl != null) {
                if (NetworkHelper.isOnline(getContext(), NetworkHelper.ALERT)) {
                    checkStoragePermission();
                }
            }
            return true;
        } else if (id == R.id.action_open_in_browser) {
            if (mWebView != null && mWebView.getUrl() != null) {
                IntentHelper.openUrl(getMama(), mWebView.getUrl());
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks for read and write storage together with request code 2. The allPermissionsGranted
     * callback starts the download, and onStorePermissionGranted is the other way into
     * startDownloading.
     */
    private void checkStoragePermission() {
        PermissionHelper.requestPermissions(getMama(),
                2,
                new PermissionHelper.PermissionsChecker() {
                    @Override
                    public void allPermissionsGranted() {
                        startDownloading();
                    }
                },
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void startDownloading() {
        DownloadManagerHelper.download(getMama(), mTitle, mUrl, -1);
        // Hides the menu item once the download has been handed off. When nothing has been
        // selected, only the download is started.
        if (mMenuItem != null) {
            mMenuItem.setVisible(false);
        }
    }

    @Override
    public void onStorePermissionGranted(boolean granted) {
        // A denial shows the access-denied alert and starts nothing. A grant still needs both
        // title and URL before downloading.
        if (!granted) {
            PermissionHelper.accessDeniedAlert(getMama());
            return;
        }
        if (mTitle != null && mUrl != null) {
            startDownloading();
        }
    }
}
