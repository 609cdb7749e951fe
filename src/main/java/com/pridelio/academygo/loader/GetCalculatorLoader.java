package com.pridelio.academygo.loader;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.github.kevinsawicki.http.HttpRequest;

/**
 * Downloads the page of a calculator's iframe. The result is the HTML, or null when the request
 * fails.
 */
public class GetCalculatorLoader extends AsyncTaskLoader<Object> {

    private String mIframeLink;

    public GetCalculatorLoader(Context context, String iframeLink) {
        super(context);
        mIframeLink = iframeLink;
    }

    @Override
    public Object loadInBackground() {
        try {
            HttpRequest request = HttpRequest.get(mIframeLink);
            if (!request.ok()) {
                return null;
            }
            return request.body();
        } catch (Exception e) {
            return null;
        }
    }
}
