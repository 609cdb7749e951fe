/*
 * Drives MainActivity after TestApp's first sync and checks its frame: which fragment each
 * bottom-bar tab shows, and how back presses, the search bar, the lesson panel and a pushed web
 * page work together. Each step that changes fragments is followed by TestApp.idle, so the looper
 * can run the fragment transaction before FragmentHelper.getCurrentFragment is read.
 */
package com.pridelio.academygo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.pridelio.academygo.R;
import com.pridelio.academygo.TestApp;
import com.pridelio.academygo.flow.lesson.CoursesFragment;
import com.pridelio.academygo.flow.lesson.OneLessonFragment;
import com.pridelio.academygo.fragment.WebViewFragment;
import com.pridelio.academygo.helper.DisplayHelper;
import com.pridelio.academygo.flow.more.MoreFragment;
import com.pridelio.academygo.fragment.library.ClinicalLibraryFragment;
import com.pridelio.academygo.fragment.npq.NpqFragment;
import com.pridelio.academygo.helper.FragmentHelper;
import com.pridelio.academygo.loader.LibraryLoader;
import com.pridelio.academygo.model.lessons.Course;
import com.pridelio.academygo.model.lessons.Lesson;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void bottomBarTabsSwitchScreens() {
        MainActivity main = TestApp.main().get();
        // Courses is the screen MainActivity opens on, before any tab is chosen.
        assertTrue(FragmentHelper.getCurrentFragment(main) instanceof CoursesFragment);

        BottomNavigationView bar = main.findViewById(R.id.bottomBar);
        // The tab ids map to screens as follows: tab_1 shows the clinical library, tab_2 shows NPQ
        // and tab_4 shows More.
        bar.setSelectedItemId(R.id.tab_1);
        TestApp.idle();
        assertTrue(FragmentHelper.getCurrentFragment(main) instanceof ClinicalLibraryFragment);
        bar.setSelectedItemId(R.id.tab_2);
        TestApp.idle();
        assertTrue(FragmentHelper.getCurrentFragment(main) instanceof NpqFragment);
        bar.setSelectedItemId(R.id.tab_4);
        TestApp.idle();
        assertTrue(FragmentHelper.getCurrentFragment(main) instanceof MoreFragment);
    }

    @Test
    public void frameShowsTitleBackArrowSearchBarAndLessonPanel() {
        MainActivity main = TestApp.main().get();
        main.getSearchBar().show();
        assertTrue(main.getSearchBar().isVisible());
        // With the search bar open, back only closes it, and the asserts that follow confirm that
        // Courses is still the current screen.
        main.onBackPressed();
        assertFalse(main.getSearchBar().isVisible());
        assertTrue(FragmentHelper.getCurrentFragment(main) instanceof CoursesFragment);

        Realm realm = Realm.getDefaultInstance();
        // Loads lessons into the store so that a Lesson row exists to open; the lesson id is read
        // before realm is closed.
        new LibraryLoader(main, 11, realm.where(Course.class).findFirst().getId()).loadInBackground(); // a course's lessons
        int lesson = realm.where(Lesson.class).findFirst().getId();
        realm.close();
        // The lesson panel is added expanded, so the collapse LiveData reads FALSE until back is
        // pressed.
        FragmentHelper.addLessonFragment(main, OneLessonFragment.Companion.newInstance(lesson, false, false), 0, 0, 0, 0);
        TestApp.idle();
        assertEquals(Boolean.FALSE, main.getLessonCollapseLiveData().getValue());
        main.onBackPressed(); // back first shrinks an open lesson to its bar
        assertEquals(Boolean.TRUE, main.getLessonCollapseLiveData().getValue());
        // When collapsed, the lesson container is 72 dp tall, converted to pixels for the current
        // density.
        assertEquals(DisplayHelper.dpToPx(main, 72), main.findViewById(R.id.lesson_container).getLayoutParams().height);
        // Re-expands the panel so that the tab switch below has something to collapse; no idle
        // runs before the check, so the collapse happens during the selection itself.
        main.expandLessonFragment();
        ((BottomNavigationView) main.findViewById(R.id.bottomBar)).setSelectedItemId(R.id.tab_2);
        assertEquals(Boolean.TRUE, main.getLessonCollapseLiveData().getValue()); // and so does a tab

        TestApp.idle();
        TextView title = main.findViewById(R.id.toolbarText);
        // A pushed web page sets the toolbar title from its first argument and turns on the up
        // arrow.
        FragmentHelper.replaceFragment(main, WebViewFragment.newInstance("Legal", "https://app.example/legal-terms", true));
        TestApp.idle();
        assertEquals("Legal", title.getText().toString());
        assertTrue((main.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // Up from the web page returns to NPQ, the tab selected last, and not to Courses.
        main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        TestApp.idle();
        assertTrue(FragmentHelper.getCurrentFragment(main) instanceof NpqFragment);
    }
}
