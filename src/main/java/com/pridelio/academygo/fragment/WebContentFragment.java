/*
 * Shows one piece of HTML content, passed in through the fragment arguments, inside a WebView.
 * newInstance stores the content in the arguments bundle, and onCreateView reads it back, runs it
 * through HtmlHelper's dark-mode wrapper and loads the result as inline data.
 */
package com.pridelio.academygo.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.pridelio.academygo.R;
import com.pridelio.academygo.helper.HtmlHelper;

public class WebContentFragment extends Fragment {

    private static final String ARGUMENT_POSITION = "com.pridelio.academygo.fragment.WebContentFragment.ARGUMENT_POSITION";
    private static final String ARGUMENT_CONTENT = "com.pridelio.academygo.fragment.WebContentFragment.ARGUMENT_CONTENT";

    public static WebContentFragment newInstance(int position, String content) {
        Bundle arguments = new Bundle();
        arguments.putInt(ARGUMENT_POSITION, position);
        arguments.putString(ARGUMENT_CONTENT, content);

        WebContentFragment fragment = new WebContentFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_content, null);

        // Needs arguments set by newInstance; getArguments() is null for a fragment built any
        // other way.
        String html = HtmlHelper.getDarkModeHtmlContent(getContext(), getArguments().getString(ARGUMENT_CONTENT));
        WebView webView = view.findViewById(R.id.web_view);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // A null base URL and null history URL load the string as a standalone document, so any
        // relative links in it have nothing to resolve against.
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        // A transparent background lets the layout's own background show behind the dark-mode
        // HTML.
        webView.setBackgroundColor(Color.TRANSPARENT);

        return view;
    }
}
