/*
 * Opens a PDF named in the arguments and sets the title and back arrow from them too. The path is
 * built from the public Downloads directory plus the file name. If the file exists, PDFView
 * renders it; otherwise the view stays empty. The options-menu action passes the same path to
 * IntentHelper.openPdf.
 */
package com.pridelio.academygo.fragment;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.github.barteksc.pdfviewer.PDFView;
import com.pridelio.academygo.R;
import com.pridelio.academygo.fragment.core.BaseFragment;
import com.pridelio.academygo.helper.IntentHelper;

import java.io.File;

/**
 * Shows a PDF stored in the public Downloads folder under PRIDELIO_Academy, looked up by file name.
 */
public class PdfReaderFragment extends BaseFragment {
    public static final String ARGUMENT_TITLE = "com.pridelio.academygo.fragment.PdfReaderFragment.ARGUMENT_TITLE";
    public static final String ARGUMENT_FILE_NAME = "com.pridelio.academygo.fragment.PdfReaderFragment.ARGUMENT_FILE_NAME";
    /**
     * Private, so only newInstance sets it; getBoolean gives false when the key is absent.
     */
    private static final String ARGUMENT_SHOW_BACK = "com.pridelio.academygo.fragment.PdfReaderFragment.ARGUMENT_SHOW_BACK";
    private PDFView mPdfView;
    private String mFileName;
    private String mTitle;

    public static PdfReaderFragment newInstance(String title, String fileName, boolean showBack) {
        Bundle args = new Bundle();
        args.putString(ARGUMENT_TITLE, title);
        args.putString(ARGUMENT_FILE_NAME, fileName);
        args.putBoolean(ARGUMENT_SHOW_BACK, showBack);

        PdfReaderFragment fragment = new PdfReaderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is non-null only when the fragment was given arguments, as newInstance
        // does.
        mFileName = getArguments().getString(ARGUMENT_FILE_NAME);
        mTitle = getArguments().getString(ARGUMENT_TITLE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pdf_reader, null);
        // Without this the fragment gets no options-menu callbacks, so the open-in-browser action
        // would never reach onOptionsItemSelected.
        setHasOptionsMenu(true);

        getMama().showBackArrow(getArguments().getBoolean(ARGUMENT_SHOW_BACK));
        getMama().setTitle(mTitle);
        // For example, "a.pdf" resolves to <Downloads>/PRIDELIO_Academy/a.pdf. onOptionsItemSelected
        // builds the same path, so the two must stay in sync.
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() +
                "/PRIDELIO_Academy/" + mFileName;
        File file = new File(path);
        mPdfView = view.findViewById(R.id.pdf_view);

        // A missing file isn't reported; the PDF view just stays blank.
        if (file.exists()) {
            mPdfView.fromFile(file).load();
        }

        addLessonCollapseObserver(view, 0);
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_open_in_browser) {
            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() +
                    "/PRIDELIO_Academy/" + mFileName;
            IntentHelper.openPdf(getMama(), path);
            return true;
        }
        // Every other item goes to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
