/*
 * Robolectric test of the module list behind a lesson and the reporting it triggers. It seeds
 * today's TimeCounter with five unsent increments and puts a video-tracking id and time in shared
 * preferences, then opens a lesson through OneLessonFragmentTest.open. It checks the opened
 * lesson's id, the order of rows, the question-count row and the single item decoration. Finally
 * it expects the stored video time to have been removed and today's counter to report a server
 * time left of at most 595.
 */
package com.pridelio.academygo.fragment.lessons;

import static com.pridelio.academygo.flow.lesson.OneLessonFragmentTest.open;
import static com.pridelio.academygo.flow.lesson.OneLessonFragmentTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import androidx.recyclerview.widget.RecyclerView;

import com.pridelio.academygo.AcademyApp;
import com.pridelio.academygo.R;
import com.pridelio.academygo.TestApp;
import com.pridelio.academygo.activity.MainActivity;
import com.pridelio.academygo.flow.lesson.OneLessonFragment;
import com.pridelio.academygo.helper.FragmentHelper;
import com.pridelio.academygo.model.lessons.TimeCounter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class ModulesFragmentTest {

    /**
     * Prefix shared by the preference keys below; the key names appended to it must match those
     * the app reads.
     */
    private static final String PREFS = "com.pridelio.academygo.Constants.Prefs.";

    /**
     * Looks up the counter row whose id is TimeCounter.getTodayId(); findFirst gives null when no
     * row matches.
     */
    private static TimeCounter today(Realm realm) {
        return realm.where(TimeCounter.class).equalTo("id", TimeCounter.getTodayId()).findFirst();
    }

    @Test
    public void modulesAndLessonsReportTimeAndTrackingAndOpenALesson() {
        TestApp.signIn(TestApp.EMAIL, TestApp.PASSWORD);
        MainActivity main = TestApp.main().get();
        // Unsent free time and video watch time wait to be reported.
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
            // copyToRealmOrUpdate returns the managed copy, so the five increaseNotSentTime calls
            // change the stored row inside this transaction.
            TimeCounter counter = r.copyToRealmOrUpdate(new TimeCounter());
            for (int i = 0; i < 5; i++) counter.increaseNotSentTime();
        });
        SharedPreferences sp = AcademyApp.getInstance().getSp();
        // The tracking id 1001 matches the lesson opened below, as the lessonId assertion checks;
        // the time goes under VIDEO_TRACKING_TIME.
        sp.edit().putInt(PREFS + "VIDEO_TRACKING_ID", 1001).putLong(PREFS + "VIDEO_TRACKING_TIME", 90_500).commit();

        OneLessonFragment lesson = open(main, "Fundamentals of Nursing", "Blood Pressure");
        assertEquals(1001, lesson.lessonId);
        ModulesFragment modules = (ModulesFragment) FragmentHelper.getCurrentFragment(main);
        RecyclerView list = modules.getView().findViewById(R.id.recycler);
        List<String> texts = texts(list);
        assertTrue(texts.indexOf("Vital Signs") < texts.indexOf("Blood Pressure"));
        assertTrue(texts.get(texts.indexOf("Blood Pressure") + 1).startsWith("3\u00a0" + main.getString(R.string.questions)));
        assertEquals(1, list.getItemDecorationCount());

        // Once reported, the video time key is gone from shared preferences.
        assertFalse(sp.contains(PREFS + "VIDEO_TRACKING_TIME"));
        // The server took the 5 unsent seconds (GetLessonTimeCounter) and answered the time left.
        TestApp.until(() -> today(realm).getServerTimeLeft() <= 595);
        realm.close();
    }
}
