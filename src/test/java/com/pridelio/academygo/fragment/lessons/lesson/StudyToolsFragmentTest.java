/*
 * Robolectric tests of the study-tools panel inside an open lesson. tools() finds the
 * StudyToolsFragment among the lesson's child fragments, and lesson() reads Lesson rows by id from
 * Realm; each test passes the lesson's own items to onItemClick. With a plain sign-in, a reference
 * opens an outside activity and a cheat sheet brings up a premium dialog instead of a web page.
 * With a subscribed sign-in, care plans, cheat sheets, pathocharts, images and mnemonics each
 * reach their screen. The audio item starts PlayerService, which the test builds by hand and
 * drives with pause and not-playing broadcasts until it stops itself.
 */
package com.pridelio.academygo.fragment.lessons.lesson;

import static com.pridelio.academygo.flow.lesson.OneLessonFragmentTest.click;
import static com.pridelio.academygo.flow.lesson.OneLessonFragmentTest.open;
import static com.pridelio.academygo.flow.lesson.OneLessonFragmentTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.pridelio.academygo.R;
import com.pridelio.academygo.TestApp;
import com.pridelio.academygo.activity.MainActivity;
import com.pridelio.academygo.flow.lesson.CoursesFragment;
import com.pridelio.academygo.flow.lesson.OneLessonFragment;
import com.pridelio.academygo.flow.media.ImageActivity;
import com.pridelio.academygo.fragment.WebViewFragment;
import com.pridelio.academygo.fragment.library.CarePlanFragment;
import com.pridelio.academygo.fragment.library.MnemonicHolderFragment;
import com.pridelio.academygo.helper.FragmentHelper;
import com.pridelio.academygo.helper.MediaPlayerHelper;
import com.pridelio.academygo.model.lessons.Lesson;
import com.pridelio.academygo.service.PlayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class StudyToolsFragmentTest {

    /**
     * Throws AssertionError rather than returning null, so a missing panel fails at the lookup
     * itself.
     */
    private static StudyToolsFragment tools(OneLessonFragment lesson) {
        for (Fragment f : lesson.getChildFragmentManager().getFragments()) {
            if (f instanceof StudyToolsFragment) return (StudyToolsFragment) f;
        }
        throw new AssertionError("no study tools");
    }

    /**
     * Returns the managed Lesson, or null when no row has that id; the object is readable only
     * while the given Realm stays open.
     */
    private static Lesson lesson(Realm realm, int id) {
        return realm.where(Lesson.class).equalTo("id", id).findFirst();
    }

    @Test
    public void referencesOpenOtherToolsAskToUpgrade() {
        TestApp.signIn(TestApp.EMAIL, TestApp.PASSWORD);
        MainActivity main = TestApp.main().get();
        Application app = RuntimeEnvironment.getApplication();
        StudyToolsFragment tools = tools(open(main, "Fundamentals of Nursing", "Blood Pressure"));
        Realm realm = Realm.getDefaultInstance();
        Lesson lesson = lesson(realm, 1001);
        // Clearing the started-activity queue makes the next intent the one from the reference
        // click.
        shadowOf(app).clearNextStartedActivities();
        tools.onItemClick(lesson.getReferences().get(0));
        // Started activities are read from the application's shadow; the reference opens its PDF
        // URL as the intent's data.
        assertEquals("https://lessons.example/files/ref-bp.pdf", shadowOf(app).getNextStartedActivity().getDataString());

        tools.onItemClick(lesson.getCheatSheets().get(0));
        TestApp.idle();
        // The dialog's decor view is searched for the premium message, and the current fragment
        // must not have switched to a web page.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(main.getString(R.string.study_tools_available_to_premium)));
        assertFalse(FragmentHelper.getCurrentFragment(main) instanceof WebViewFragment);
        realm.close();
    }

    @Test
    public void subscriberReachesEveryToolAndTheAudioService() {
        TestApp.signInSubscribed(false, true, false);
        MainActivity main = TestApp.main().get();
        Application app = RuntimeEnvironment.getApplication();
        StudyToolsFragment tools = tools(open(main, "Fundamentals of Nursing", "Blood Pressure"));
        Realm realm = Realm.getDefaultInstance();
        Lesson lesson = lesson(realm, 1001);

        // Each tool replaces the current fragment; TestApp.idle lets the transaction run before
        // the instanceof check.
        tools.onItemClick(lesson.getCarePlans().get(0));
        TestApp.idle();
        assertTrue(FragmentHelper.getCurrentFragment(main) instanceof CarePlanFragment);
        tools.onItemClick(lesson.getCheatSheets().get(0));
        TestApp.idle();
        assertTrue(FragmentHelper.getCurrentFragment(main) instanceof WebViewFragment);
        tools.onItemClick(lesson.getPathocharts().get(0));
        TestApp.idle();
        assertTrue(FragmentHelper.getCurrentFragment(main) instanceof WebViewFragment);
        shadowOf(app).clearNextStartedActivities();
        // Image items start ImageActivity rather than replacing a fragment.
        tools.onItemClick(lesson.getImages().get(0));
        assertEquals(ImageActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The mnemonic comes with a lesson of the second course: back to the course list, then its tile
        // (the courses tab would pop back to course 1's module list, FragmentHelper reuses entries by class).
        for (int i = 0; i < 6 && !(FragmentHelper.getCurrentFragment(main) instanceof CoursesFragment); i++) {
            main.onBackPressed();
            TestApp.idle();
        }
        assertTrue(click(FragmentHelper.getCurrentFragment(main).getView(), "Pharmacology Basics"));
        // The second course's lessons are stored after its tile tap, so the poll waits for lesson
        // 2001 and at least one mnemonic.
        TestApp.until(() -> lesson(realm, 2001) != null && lesson(realm, 2001).getMnemonics().size() > 0);
        tools.onItemClick(lesson(realm, 2001).getMnemonics().get(0));
        TestApp.idle();
        assertTrue(FragmentHelper.getCurrentFragment(main) instanceof MnemonicHolderFragment);

        // Audio: the lesson starts PlayerService, which plays through MediaPlayerHelper under its notification.
        String url = lesson.getAudios().get(0).getUrl();
        // ShadowMediaPlayer needs media info registered for a data source before it can prepare
        // it; this one has a 60000 ms duration and a preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60_000, 0));
        tools.onItemClick(lesson.getAudios().get(0));
        Intent start = null; // the last one the app started (the ads library starts its own, without a component)
        // The loop keeps the last intent that names a component, skipping the ads library's
        // component-less ones.
        for (Intent i : shadowOf(app).getAllStartedServices()) if (i.getComponent() != null) start = i;
        assertEquals(PlayerService.class.getName(), start.getComponent().getClassName());
        // Robolectric does not run a started service by itself, so the captured intent is used to
        // build, create and start it; startCommand(0, 1) passes flags 0 and start id 1.
        ServiceController<PlayerService> service = Robolectric.buildService(PlayerService.class, start).create().startCommand(0, 1);
        TestApp.until(() -> PlayerService.getInstance().getMediaPlayerHelper().getMediaPlayer() != null
                && PlayerService.getInstance().getMediaPlayerHelper().getMediaPlayer().isPlaying());
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        // setPackage sends the broadcast only to this app's receivers.
        app.sendBroadcast(new Intent(MediaPlayerHelper.ACTION_ON_PAUSE).setPackage(app.getPackageName()));
        TestApp.idle();
        assertFalse(PlayerService.getInstance().getMediaPlayerHelper().getMediaPlayer().isPlaying());
        app.sendBroadcast(new Intent(MediaPlayerHelper.ACTION_NOT_PLAYING).setPackage(app.getPackageName()));
        TestApp.idle();
        // After the not-playing broadcast the service must have called stopSelf.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // The service is destroyed before the Realm is closed, ending the test with no running
        // player.
        service.destroy();
        realm.close();
    }
}
