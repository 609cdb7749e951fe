/*
 * Shows a stored calculator's page in a WebView. The calculator is looked up by the id passed
 * through newInstance arguments, and it supplies both the screen title and the iframe link that is
 * loaded. Pull-to-refresh reloads that link when the device is online, and a progress bar follows
 * the loading. A second path goes through the loader: loadPage restarts loader 1014,
 * GetCalculatorLoader fetches the link, and the returned markup is loaded into the WebView with a
 * fixed base URL.
 */
package com.pridelio.academygo.fragment.library;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pridelio.academygo.R;
import com.pridelio.academygo.fragment.core.BaseFragment;
import com.pridelio.academygo.helper.NetworkHelper;
import com.pridelio.academygo.loader.GetCalculatorLoader;
import com.pridelio.academygo.model.library.Calculator;

@Deprecated
public class CalculatorFragment
        extends BaseFragment
        implements LoaderManager.LoaderCallbacks<Object>
{

    public static final String ARGUMENT_CALCULATOR_ID = "com.pridelio.academygo.fragment.library.CalculatorFragment.ARGUMENT_CALCULATOR_ID";

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private WebView mWebView;
    private ProgressBar mProgress;
    private Calculator mCalculator;

    public CalculatorFragment() {
    }

    /**
     * The id travels in the arguments bundle, so it survives recreation of the fragment.
     */
    public static CalculatorFragment newInstance(int calculatorId) {
        Bundle arguments = new Bundle();
        arguments.putInt(ARGUMENT_CALCULATOR_ID, calculatorId);
        CalculatorFragment fragment = new CalculatorFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_calculator, null);

        setHasOptionsMenu(true);
        getMama().showBackArrow(true);

        mCalculator = realm().where(Calculator.class).equalTo("id", getArguments().getInt(ARGUMENT_CALCULATOR_ID)).findFirst();
        getMama().setTitle(mCalculator.getTitle());

        mProgress = rootView.findViewById(R.id.progress);

        mSwipeRefreshLayout = rootView.findViewById(R.id.refresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimaryDark, R.color.colorAccent);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh spinner is stopped right away, whether or not a reload started; the
                // progress bar shows the actual load.
                if (NetworkHelper.isOnline(getContext(), rootView, NetworkHelper.SNACK)) {
                    mWebView.loadUrl(mCalculator.getIframeLink());
                }
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });

        mWebView = rootView.findViewById(R.id.web_view);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // The bar is shown again when a new load reports below 100, and hidden at 100.
                // Example: 30 shows it at 30; 100 sets it full and then hides it.
                if (progress < 100 && mProgress.getVisibility() == ProgressBar.GONE) {
                    mProgress.setVisibility(ProgressBar.VISIBLE);
                }
                mProgress.setProgress(progress);
                if (progress == 100) {
                    mProgress.setVisibility(ProgressBar.GONE);
                }
            }
        });
        mWebView.loadUrl(mCalculator.getIframeLink());

        return rootView;
    }

    private void loadPage() {

        // Destroying the loader before restarting it gives a fresh GetCalculatorLoader each time,
        // and forceLoad starts its work immediately.
        getLoaderManager().destroyLoader(1014);
        getLoaderManager().restartLoader(1014, null, this).forceLoad();
    }

    @Override
    public Loader<Object> onCreateLoader(int i, Bundle bundle) {
        return new GetCalculatorLoader(getContext(), mCalculator.getIframeLink());
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        if (isAdded()) {
            if (data != null) {
                // The result's string form is treated as HTML, with the doctype text removed and
                // whitespace trimmed. The loader is then destroyed, and the markup is loaded with
                // the fixed base URL so that relative references resolve against that host.
                String calculatorHtml = data.toString();

                //noinspection HardCodedStringLiteral
                calculatorHtml = calculatorHtml.replaceAll("<!DOCTYPE html>", "").trim();

                getLoaderManager().destroyLoader(1014);

                //noinspection HardCodedStringLiteral
                mWebView.loadDataWithBaseURL("https://app.calconic.com/", calculatorHtml, "text/html", "UTF-8", null);
            }
        }
    }

    /**
     * Nothing is held from the loader's data, so there is nothing to release here.
     */
    @Override
    public void onLoaderReset(Loader<Object> loader) {
    }
}
