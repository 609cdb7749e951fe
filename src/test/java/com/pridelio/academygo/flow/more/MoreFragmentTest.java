/*
 * Robolectric test that drives the More tab of MainActivity from sign-in to sign-out. It selects
 * the fourth bottom-bar tab through more(), then checks the profile name, the version text and the
 * photo URL kept in shared preferences. It opens and leaves the contact and legal web pages, then
 * picks a dark-mode choice in its single-choice dialog, which recreates the activity, so later
 * steps use the new instance from controller.get(). The finally block resets the stored dark-mode
 * value so it does not carry over into tests that run afterwards.
 */
package com.pridelio.academygo.flow.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.afollestad.materialdialogs.list.DialogSingleChoiceExtKt;
import com.pridelio.academygo.AcademyApp;
import com.pridelio.academygo.R;
import com.pridelio.academygo.TestApp;
import com.pridelio.academygo.activity.MainActivity;
import com.pridelio.academygo.flow.login.LoginActivity;
import com.pridelio.academygo.fragment.WebViewFragment;
import com.pridelio.academygo.helper.FragmentHelper;
import com.pridelio.academygo.model.LocalUser;
import com.pridelio.academygo.model.lessons.Course;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class MoreFragmentTest {

    /**
     * Full preference key for the dark-mode choice; the assertion and the reset in the finally
     * block both read and write it, so it must equal the key the app itself uses.
     */
    private static final String DARK_MODE = "com.pridelio.academygo.Constants.Prefs.DARK_MODE";

    @Test
    public void moreShowsAccountPagesDarkModeAndSignsOut() {
        TestApp.signIn(TestApp.EMAIL, TestApp.PASSWORD);
        ActivityController<MainActivity> controller = TestApp.main();
        MainActivity main = more(controller);
        assertEquals("Ada", text(main, R.id.name));
        assertTrue(text(main, R.id.version).contains("5.2a"));
        // The photo URL is checked through TestApp.until instead of a single assert, so the value
        // may reach shared preferences some time after the screen shows.
        TestApp.until(() -> "https://app.example/files/avatar-ada.png?s=256".equals(
                AcademyApp.getInstance().getSp().getString("com.pridelio.academygo.Constants.Prefs.USER_PHOTO_URL", null)));

        main.findViewById(R.id.contactUs).performClick();
        TestApp.idle();
        // The shadow WebView records the last URL passed to it, which must be the contact page.
        assertEquals("https://app.example/contact/", shadowOf((WebView) main.findViewById(R.id.web_view)).getLastLoadedUrl());
        // Each back press pops the web page so the next findViewById calls hit the More screen's
        // views again.
        main.onBackPressed();
        TestApp.idle();
        main.findViewById(R.id.legal).performClick();
        TestApp.idle();
        assertTrue(FragmentHelper.getCurrentFragment(main) instanceof WebViewFragment);
        main.onBackPressed();
        TestApp.idle();

        try {
            main.findViewById(R.id.darkMode).performClick();
            MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
            // Index 2 is the choice whose stored value is 2 and whose label is
            // R.string.always_dark, as the three asserts below check.
            DialogSingleChoiceExtKt.checkItem(dialog, 2);
            DialogActionExtKt.getActionButton(dialog, WhichButton.POSITIVE).performClick();
            TestApp.idle();
            main = controller.get(); // recreated in the chosen mode
            assertEquals(2, AcademyApp.getInstance().getSp().getInt(DARK_MODE, 0));
            // Masking uiMode with UI_MODE_NIGHT_MASK keeps only the night bits; with choice 2 the
            // recreated activity must report UI_MODE_NIGHT_YES.
            assertEquals(Configuration.UI_MODE_NIGHT_YES, main.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
            assertEquals(main.getString(R.string.always_dark), text(main, R.id.darkModeText));
        } finally {
            // commit() writes at once, so the reset is in place before the test ends even when an
            // assertion above has failed.
            AcademyApp.getInstance().getSp().edit().putInt(DARK_MODE, 0).commit();
        }

        // Clearing the queue of started activities ensures the intent read below is the one
        // started by sign-out, not an earlier one.
        shadowOf(main.getApplication()).clearNextStartedActivities();
        main.findViewById(R.id.toolbarSignOut).performClick();
        DialogActionExtKt.getActionButton((MaterialDialog) ShadowDialog.getLatestDialog(), WhichButton.POSITIVE).performClick();
        // main has been reassigned and so cannot be captured by the lambda; signedIn is an
        // effectively final copy it can use.
        MainActivity signedIn = main;
        TestApp.until(() -> shadowOf(signedIn).peekNextStartedActivity() != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK must be set so the login screen replaces the whole task.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // After sign-out there is no local user and the Realm holds no Course rows.
        assertNull(LocalUser.getUser());
        Realm realm = Realm.getDefaultInstance();
        assertEquals(0, realm.where(Course.class).count());
        realm.close();
    }

    /**
     * Selects the fourth tab and checks that the sign-out toolbar button is visible, which shows
     * the More screen is in front; it returns controller.get() so the caller holds the current
     * activity instance.
     */
    private static MainActivity more(ActivityController<MainActivity> controller) {
        ((BottomNavigationView) controller.get().findViewById(R.id.bottomBar)).setSelectedItemId(R.id.tab_4);
        TestApp.idle();
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.toolbarSignOut).getVisibility());
        return controller.get();
    }

    /**
     * Casts to TextView, so an id of another view type or one not found fails with an exception
     * rather than a false assertion.
     */
    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
