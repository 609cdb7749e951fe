/*
 * Opens a lesson from the courses tab and checks its screen. The first test covers the tab titles,
 * video playback, the free-time counter across a full-size VideoActivity and back, and the dialog
 * that blocks the lesson when free time reaches zero. The second test covers the outline and
 * transcript web views and the questions page. Before each test the TimeHandler singleton is
 * cleared by reflection and the user is signed in. The open helper reaches a lesson through the
 * course tile and the module list, and notSent reads today's unsent seconds from Realm to show
 * that time is counted.
 */
package com.pridelio.academygo.flow.lesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.pridelio.academygo.AcademyApp;
import com.pridelio.academygo.R;
import com.pridelio.academygo.TestApp;
import com.pridelio.academygo.activity.MainActivity;
import com.pridelio.academygo.activity.VideoActivity;
import com.pridelio.academygo.fragment.lessons.ModulesFragment;
import com.pridelio.academygo.fragment.npq.PracticingFragment;
import com.pridelio.academygo.helper.FragmentHelper;
import com.pridelio.academygo.model.lessons.TimeCounter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class OneLessonFragmentTest {

    /** The free-time handler is one per process, bound to the store the last test emptied: start afresh. */
    @Before
    public void freshTimeHandler() throws Exception {
        // Sets the private static field instance to null, so the next use of TimeHandler builds a
        // new handler for this test's store. The string must match the field's name.
        Field field = TimeHandler.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        // The sign-in comes after the reset, so the new handler is created only once the user is
        // stored.
        TestApp.signIn(TestApp.EMAIL, TestApp.PASSWORD);
    }

    /**
     * Collects the text of every TextView in the tree, depth first, with a parent before its
     * children and children in order. A tree with no text views gives an empty list. Callers use
     * the result both to compare row order and to check for one text.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** Clicks the nearest clicked-on ancestor of the text view that shows text. */
    public static boolean click(View view, String text) {
        // The text must match exactly. The climb starts at the matching text view itself and stops
        // at the first view with a click listener, and the result of performClick is returned.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            while (!view.hasOnClickListeners()) view = (View) view.getParent();
            return view.performClick();
        }
        // Children are searched in order, and the loop stops at the first click that returns true.
        // A match whose performClick returns false lets the search go on to later children.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        // False means no text view in this subtree showed the text, which lets callers assert that
        // a row existed.
        return false;
    }

    /** From the courses tab: the course tile, then the lesson row of its module list. */
    public static OneLessonFragment open(MainActivity main, String course, String lesson) {
        ModulesFragment.reset(); // the tests empty the store, the module lists sync once per process
        View courses = FragmentHelper.getCurrentFragment(main).getView();
        // The courses view is captured once, so the courses fragment must already be current when
        // open is called.
        TestApp.until(() -> texts(courses).contains(course));
        click(courses, course);
        // Two conditions must both hold: the module list fragment is current, and its rows already
        // include the lesson.
        TestApp.until(() -> FragmentHelper.getCurrentFragment(main) instanceof ModulesFragment
                && texts(FragmentHelper.getCurrentFragment(main).getView()).contains(lesson));
        assertTrue(click(FragmentHelper.getCurrentFragment(main).getView(), lesson));
        TestApp.idle();
        // The lesson opens in R.id.lesson_container, not in the main fragment slot. The result is
        // null if that container holds nothing.
        return (OneLessonFragment) FragmentHelper.getCurrentFragment(main, R.id.lesson_container);
    }

    /**
     * Reads the unsent seconds of today's TimeCounter. With no counter for today it returns 0, so
     * the first counted second still shows as an increase.
     */
    private static int notSent() {
        Realm realm = Realm.getDefaultInstance();
        TimeCounter counter = realm.where(TimeCounter.class).equalTo("id", TimeCounter.getTodayId()).findFirst();
        int seconds = counter == null ? 0 : counter.getNotSentTime();
        realm.close();
        return seconds;
    }

    private static void waitSeconds(int seconds) {
        // The deadline is fixed once. The multiplication is done in long; for example, 3 seconds
        // gives a deadline 3000 ms from now.
        long end = System.currentTimeMillis() + seconds * 1000L;
        TestApp.until(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void lessonVideoFullSizeAndBackWhileFreeTimeCounts() {
        ActivityController<MainActivity> controller = TestApp.main();
        MainActivity main = controller.get();
        OneLessonFragment lesson = open(main, "Fundamentals of Nursing", "Blood Pressure");
        View view = lesson.getView();
        assertEquals("Blood Pressure", ((TextView) view.findViewById(R.id.title)).getText().toString());
        TabLayout tabs = view.findViewById(R.id.lesson_tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(tabs.getTabAt(i).getText().toString());
        assertEquals(Arrays.asList(main.getString(R.string.lesson), main.getString(R.string.study_tools),
                main.getString(R.string.questions)), titles);

        // The video is resolved through GetVimeoLoader, then plays.
        View player = view.findViewById(R.id.player);
        // The play control is clicked on each check until the player reports that it is playing,
        // because the control may show only after the video is resolved.
        TestApp.until(() -> {
            if (player.findViewById(R.id.play).getVisibility() != View.VISIBLE) return false;
            player.findViewById(R.id.play).performClick();
            return ((com.pridelio.academygo.view.ExoPlayerView) player).isPlaying();
        });
        // Free time is counted and shown.
        TextView timeLeft = view.findViewById(R.id.time_left);
        assertEquals(View.VISIBLE, timeLeft.getVisibility());
        int before = notSent();
        waitSeconds(3);
        assertTrue(notSent() > before);
        // The remaining time must end with a minute field that starts with 0, a colon, and two
        // digits, as in 09:58. The text itself is the failure message.
        assertTrue(timeLeft.getText().toString(), timeLeft.getText().toString().matches(".*0\\d:\\d\\d"));

        // Full size: the host stops after VideoActivity starts; the time still counts there.
        player.findViewById(R.id.full_size).performClick();
        // The intent taken here is used twice: to build VideoActivity, and later as the request
        // that receiveResult matches.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(VideoActivity.class.getName(), started.intent.getComponent().getClassName());
        // Lifecycle order as on a device: the host pauses, the video activity is created and
        // shown, and only then does the host stop.
        controller.pause();
        ActivityController<VideoActivity> video = Robolectric.buildActivity(VideoActivity.class, started.intent).setup();
        controller.stop();
        before = notSent();
        waitSeconds(3);
        assertTrue(notSent() > before);
        // While in full size the stored VIDEO_TRACKING_TIME preference must be above zero, which
        // shows that video tracking time was recorded.
        assertTrue(AcademyApp.getInstance().getSp().getLong("com.pridelio.academygo.Constants.Prefs.VIDEO_TRACKING_TIME", 0) > 0);
        video.get().onBackPressed();
        Intent result = shadowOf(video.get()).getResultIntent();
        // Back in the video activity must return a playback position in the result, and the test
        // requires it to be above zero.
        long position = result.getLongExtra("videoPosition", 0);
        assertTrue(position > 0);
        // The host is brought back in order: start, then the video activity is torn down, then
        // resume, and only then is the result delivered.
        controller.start();
        video.pause().stop().destroy();
        controller.resume();
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, result);
        TestApp.idle();
        // The seek bar must be at or past the returned position, so the host resumes from where
        // full size left off.
        assertTrue(((SeekBar) player.findViewById(R.id.seek_bar)).getProgress() >= position);
        // Back on the lesson, counting goes on.
        before = notSent();
        waitSeconds(3);
        assertTrue(notSent() > before);

        // At zero a dialog that cannot be cancelled blocks the lesson; closing it leaves the lesson.
        Realm realm = Realm.getDefaultInstance();
        // Sets today's remaining free time to zero directly in the store.
        realm.executeTransaction(r -> r.where(TimeCounter.class).equalTo("id", TimeCounter.getTodayId()).findFirst().setTimeLeft(0));
        realm.close();
        TestApp.idle();
        Dialog dialog = null;
        // Looks among the shown dialogs for one that is showing and contains the free-time-expired
        // text. If several match, the last one wins.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(main.getString(R.string.free_time_expired))) dialog = d;
        }
        assertTrue(timeLeft.getText().toString(), dialog != null);
        // Back must leave the dialog showing, so it cannot be cancelled that way. Only its close
        // button ends it.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertTrue(click(dialog.getWindow().getDecorView(), main.getString(R.string.close)));
        TestApp.idle();
        // After close, the lesson container holds no fragment.
        assertEquals(null, FragmentHelper.getCurrentFragment(main, R.id.lesson_container));
    }

    @Test
    public void outlineAndQuestionsTabs() {
        MainActivity main = TestApp.main().get();
        View view = open(main, "Fundamentals of Nursing", "Blood Pressure").getView();
        // The outline web view must have been loaded with data containing the expected lesson
        // term, and the transcript with data that is not empty.
        ShadowWebView outline = shadowOf((android.webkit.WebView) view.findViewById(R.id.outline));
        assertTrue(outline.getLastLoadDataWithBaseURL().data.contains("Korotkoff sounds"));
        assertTrue(shadowOf((android.webkit.WebView) view.findViewById(R.id.transcript)).getLastLoadDataWithBaseURL().data.length() > 0);

        ((ViewPager) view.findViewById(R.id.lesson_pager)).setCurrentItem(2);
        TestApp.idle();
        // The questions page must show the label followed by a count of 3.
        assertTrue(texts(view).contains(main.getString(R.string.number_of_questions) + ": 3"));
        view.findViewById(R.id.start).performClick();
        TestApp.until(() -> FragmentHelper.getCurrentFragment(main) instanceof PracticingFragment);
        // Starting the questions opens PracticingFragment and sets the activity's lesson collapse
        // value to true.
        assertEquals(Boolean.TRUE, main.getLessonCollapseLiveData().getValue());
    }
}
