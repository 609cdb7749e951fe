package com.pridelio.academygo.service;

/**
 * A file that DownloadService downloads, and its position in the list that shows the progress.
 */
public class DownloadFile {

    private final String mUrl;
    private final String mTitle;
    private final int mPosition;

    public DownloadFile(String url, String title, int position) {
        mUrl = url;
        mTitle = title;
        mPosition = position;
    }

    public int getPosition() {
        return mPosition;
    }
}
