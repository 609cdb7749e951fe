package com.pridelio.academygo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.pridelio.academygo.R;
import com.pridelio.academygo.TestApp;
import com.pridelio.academygo.activity.MainActivity;
import com.pridelio.academygo.helper.FragmentHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class PdfReaderFragmentTest {

    @Test
    public void readerShowsTheDownloadedFile() throws Exception {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "PRIDELIO_Academy");
        dir.mkdirs();
        Files.copy(Paths.get("stubs/com/pridelio/stub/server/files/placeholder.pdf"), new File(dir, "sheet.pdf").toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        MainActivity main = TestApp.main().get();
        FragmentHelper.replaceFragment(main, PdfReaderFragment.newInstance("Sheet", "sheet.pdf", true));
        TestApp.idle();
        assertEquals("Sheet", ((TextView) main.findViewById(R.id.toolbarText)).getText().toString());
        PDFView view = main.findViewById(R.id.pdf_view);
        TestApp.until(() -> view.getPageCount() > 0);
        assertTrue(view.getPageCount() > 0);
    }
}
