/*
 * Drives the courses screen of MainActivity through Robolectric against the local Realm store. The
 * first test checks the live-course list, its icons, and the membership section shown to an
 * unsubscribed user, then checks that pull-to-refresh restores a course taken off live. The second
 * test signs in with a subscription and follows the search screen from the options menu through
 * keyword filtering into a lesson. Both find the current fragment through FragmentHelper and wait
 * on view conditions with TestApp.until instead of fixed delays. The texts and click helpers come
 * from OneLessonFragmentTest.
 */
package com.pridelio.academygo.flow.lesson;

import static com.pridelio.academygo.flow.lesson.OneLessonFragmentTest.click;
import static com.pridelio.academygo.flow.lesson.OneLessonFragmentTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pridelio.academygo.R;
import com.pridelio.academygo.TestApp;
import com.pridelio.academygo.activity.MainActivity;
import com.pridelio.academygo.helper.FragmentHelper;
import com.pridelio.academygo.model.lessons.Course;
import com.pridelio.academygo.model.lessons.CourseSearch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class CoursesFragmentTest {

    /**
     * Counts the courses whose isLive field is true in the default Realm. Each call closes its own
     * instance before returning, so the method can be called over and over inside a wait
     * condition.
     */
    private static long live() {
        Realm realm = Realm.getDefaultInstance();
        long n = realm.where(Course.class).equalTo("isLive", true).count();
        realm.close();
        return n;
    }

    @Test
    public void liveCoursesSortedWithIconsRefreshAndMembership() throws Exception {
        TestApp.signIn(TestApp.EMAIL, TestApp.PASSWORD);
        MainActivity main = TestApp.main().get();
        CoursesFragment courses = (CoursesFragment) FragmentHelper.getCurrentFragment(main);
        View view = courses.getView();
        RecyclerView list = view.findViewById(R.id.recycler);
        // Two rows are expected, one for each live course, and the next assertion fixes their
        // order by title.
        TestApp.until(() -> list.getChildCount() == 2);
        assertEquals(Arrays.asList("Fundamentals of Nursing", "Pharmacology Basics"), texts(list));
        ImageView icon = list.getChildAt(0).findViewById(R.id.icon);
        // The first row's icon is checked only after it has a drawable, so the wait covers an icon
        // that arrives after the row is bound.
        TestApp.until(() -> icon.getDrawable() != null);
        // No lesson subscription: the membership section shows and the search is not offered.
        assertEquals(View.VISIBLE, view.findViewById(R.id.membershipSection).getVisibility());
        assertFalse(courses.isMenuVisible());

        Realm realm = Realm.getDefaultInstance();
        // Takes course 2 off live in a store transaction. The list is then expected to drop to one
        // row without any refresh call.
        realm.executeTransaction(r -> r.where(Course.class).equalTo("id", 2).findFirst().setLive(false));
        realm.close();
        TestApp.until(() -> list.getChildCount() == 1);
        SwipeRefreshLayout swipe = view.findViewById(R.id.swipeRefresh);
        // The refresh listener is read by reflection from the private mListener field of
        // SwipeRefreshLayout, and onRefresh is called directly in place of a swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Three things must hold together before the wait ends: the refresh has made course 2 live
        // again in the store, the list shows both rows again, and the spinner has stopped.
        TestApp.until(() -> live() == 2 && list.getChildCount() == 2 && !swipe.isRefreshing());
    }

    @Test
    public void subscriberSearchesLessonsAndOpensOne() {
        // Only the first of the three subscription flags is set. The assertions below show its
        // effect: the search menu is offered and the membership section is gone.
        TestApp.signInSubscribed(true, false, false);
        CoursesFragment.Companion.reset(); // the store was emptied: sync the courses and the search list again
        MainActivity main = TestApp.main().get();
        CoursesFragment courses = (CoursesFragment) FragmentHelper.getCurrentFragment(main);
        assertTrue(courses.isMenuVisible());
        assertEquals(View.GONE, courses.getView().findViewById(R.id.membershipSection).getVisibility());
        // Opens the search through the activity's options menu. clickMenuItem returns whether the
        // click was handled, so the assertion also proves the search item is there.
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_search));
        TestApp.idle();
        CourseSearchFragment search = (CourseSearchFragment) FragmentHelper.getCurrentFragment(main);
        RecyclerView list = search.getView().findViewById(R.id.recycler);
        TestApp.until(() -> texts(list).contains("Blood Pressure"));
        // The list follows the store after a collection; the course's sync will not store this lesson.
        int rows = list.getAdapter().getItemCount();
        // The garbage collection is forced before the store write, so the row-count wait below
        // shows that the list still updates after a collection.
        System.gc();
        Realm realm = Realm.getDefaultInstance();
        // Lesson 1999 is written straight to the store, and the adapter must grow by exactly one
        // row over the count taken above.
        realm.executeTransaction(r -> r.copyToRealmOrUpdate(new CourseSearch(1999, 9, "Wound Care", 102, 1, "Safety", 1, 0, "Fundamentals of Nursing")));
        realm.close();
        TestApp.until(() -> list.getAdapter().getItemCount() == rows + 1);
        // The keyword field is looked up on the activity, not inside the search fragment's view.
        EditText keyword = main.findViewById(R.id.search_bar_editable);
        keyword.setText("insulin");
        TestApp.idle();
        // The list's texts serve as the failure message, so a failed filter shows which rows were
        // left.
        assertTrue(texts(list).toString(), texts(list).contains("Insulin"));
        assertFalse(texts(list).contains("Blood Pressure"));
        keyword.setText("insuli");
        assertTrue(click(list, "Insulin")); // before the list is laid out again: no position, no crash
        TestApp.idle();
        // The second click comes after the looper has run, and it must open the lesson.
        assertTrue(click(list, "Insulin"));
        TestApp.until(() -> FragmentHelper.getCurrentFragment(main, R.id.lesson_container) instanceof OneLessonFragment);
        // The Insulin row must open lesson 2002 in the lesson container.
        assertEquals(2002, ((OneLessonFragment) FragmentHelper.getCurrentFragment(main, R.id.lesson_container)).lessonId);
        // One sync for the missing lesson, then its progress dialog goes.
        keyword.setText("wound");
        TestApp.idle();
        assertTrue(click(list, "Wound Care"));
        TestApp.until(() -> !ShadowDialog.getLatestDialog().isShowing());
    }
}
