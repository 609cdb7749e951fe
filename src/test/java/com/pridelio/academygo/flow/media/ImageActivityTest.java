/*
 * Loads the image library into the store, then opens ImageActivity for image 41 and checks that
 * its title, subtitle and description come from the stored record. It also checks that the back
 * button finishes the viewer.
 */
package com.pridelio.academygo.flow.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pridelio.academygo.R;
import com.pridelio.academygo.TestApp;
import com.pridelio.academygo.loader.LibraryLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ImageActivityTest {

    @Test
    public void viewerShowsTheStoredImagesTexts() {
        TestApp.signIn(TestApp.EMAIL, TestApp.PASSWORD);
        // loadInBackground runs on the test thread, so the store holds the images before the
        // activity opens. The cast to Object makes assertEquals compare boxed values.
        assertEquals((Object) 1, new LibraryLoader(RuntimeEnvironment.getApplication(), 4).loadInBackground()); // the images
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageActivity.class)
                .putExtra(ImageActivity.EXTRA_ID, 41)
                .putExtra(ImageActivity.EXTRA_URL, "https://lessons.example/files/conduction-system.png")
                .putExtra(ImageActivity.EXTRA_FACTOR, 0.5f);
        ActivityController<ImageActivity> controller = Robolectric.buildActivity(ImageActivity.class, intent).setup();
        ImageActivity viewer = controller.get();
        // The title may not be set when the activity is created, so the test waits for it before
        // checking the other texts.
        TestApp.until(() -> "Conduction System".equals(text(viewer, R.id.toolbarTitle)));
        assertEquals("Cardiovascular", text(viewer, R.id.toolbarSubtitle));
        assertEquals("SA node, AV node, bundle branches.", text(viewer, R.id.description));
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.line).getVisibility());

        viewer.findViewById(R.id.back).performClick();
        TestApp.idle();
        assertTrue(viewer.isFinishing());
        // Completes the lifecycle of the finished viewer.
        controller.pause().stop().destroy();
    }

    private static String text(ImageActivity viewer, int id) {
        return ((TextView) viewer.findViewById(id)).getText().toString();
    }
}
