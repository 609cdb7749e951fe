/*
 * Runs LoginActivity and RegistrationActivity against StubServer with no stored user. The tests
 * cover the intro pager, email sign-in and sign-up with their field errors, and Google and
 * Facebook sign-in answered through TestApp.answerSignInPage. They also cover a sign-in answer
 * that arrives while the activity is stopped, and the six-character password rule. Success is
 * judged by the next started activity being MainActivity and by the stored LocalUser. Failure is
 * judged by the text of the showing MaterialDialog, read by message, and dismiss clears dialogs
 * between attempts.
 */
package com.pridelio.academygo.flow.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pridelio.academygo.R;
import com.pridelio.academygo.TestApp;
import com.pridelio.academygo.activity.MainActivity;
import com.pridelio.academygo.activity.RegistrationActivity;
import com.pridelio.academygo.model.LocalUser;
import com.pridelio.academygo.view.LoginBtn;
import com.pridelio.stub.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.PrintWriter;
import java.io.StringWriter;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Built fresh before each test, and replaced by the recreated instance in the recreation test.
     */
    private LoginActivity login;

    @Before
    public void signedOut() {
        // The stub server starts and the stored user is removed before the activity is built, so
        // LoginActivity opens on the intro instead of moving on.
        StubServer.start();
        LocalUser.removeUser();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void startShowsIntroWithDotsUntilAUserIsStored() {
        View splash = page(SplashFragment.class).getView();
        // The intro pager has two pages, and the dot row has three children.
        assertEquals(2, ((ViewPager) splash.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals(3, ((ViewGroup) splash.findViewById(R.id.dotView)).getChildCount()); // two dots and the moving one
        splash.findViewById(R.id.signIn).performClick();
        // The sign-in button moves the pager to item 2.
        assertEquals(2, ((ViewPager) login.findViewById(R.id.pager)).getCurrentItem());

        // With a user now stored, a new LoginActivity finishes at once and starts MainActivity.
        TestApp.signIn(TestApp.EMAIL, TestApp.PASSWORD);
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertStarted(again, MainActivity.class);
    }

    @Test
    public void signInWithEmailShowsFieldAndPasswordErrors() {
        View page = page(SignInFragment.class).getView();
        ((LoginBtn) page.findViewById(R.id.signIn)).getButton().performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.emailError).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.passwordError).getVisibility());

        ((TextView) page.findViewById(R.id.email)).setText(" " + TestApp.EMAIL + " ");
        ((TextView) page.findViewById(R.id.password)).setText("wrong");
        ((LoginBtn) page.findViewById(R.id.signIn)).getButton().performClick();
        // The error comes back in a MaterialDialog, so the test waits for one to show. The padded
        // email is kept in the field, and the later sign-in with it succeeds.
        TestApp.until(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof MaterialDialog && d.isShowing()));
        assertEquals(login.getString(R.string.error_username_password_incorrect), message());
        assertNull(LocalUser.getUser());

        // Clears the error dialog before the second attempt.
        dismiss();
        ((TextView) page.findViewById(R.id.password)).setText(TestApp.PASSWORD);
        ((LoginBtn) page.findViewById(R.id.signIn)).getButton().performClick();
        TestApp.until(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertStarted(login, MainActivity.class);
        // The stored user's display name must come from the stub server's answer.
        assertEquals("Ada", LocalUser.getUser().getDisplayName());
    }

    @Test
    public void signInResultReachesTheActivityRecreatedMeanwhile() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        login = controller.get();
        View page = page(SignInFragment.class).getView();
        ((TextView) page.findViewById(R.id.email)).setText(TestApp.EMAIL);
        ((TextView) page.findViewById(R.id.password)).setText("wrong");
        ((LoginBtn) page.findViewById(R.id.signIn)).getButton().performClick();
        // The sign-in loader is taken before the activity stops, so its state can still be read
        // afterwards.
        Loader<Object> loader = login.getSupportLoaderManager().getLoader(LoginActivity.LOADER_SIGN_IN);
        controller.pause().stop(); // as when the device turns: the answer comes while no activity is started
        // Waits until the loader's report no longer names a task, that is, until the load has
        // finished while no activity is started.
        TestApp.until(() -> !dump(loader).contains("mTask="));
        // The error dialog must show on the recreated instance, so the held result reaches the new
        // activity.
        login = controller.recreate().get();
        TestApp.until(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof MaterialDialog && d.isShowing()));
        assertEquals(login.getString(R.string.error_username_password_incorrect), message());
    }

    @Test
    public void googleSignsInTheLinkedUserAndRefusesAnUnlinkedAccount() {
        // A LoginBtn wraps its clickable view, which getButton returns.
        View google = ((LoginBtn) page(SignInFragment.class).getView().findViewById(R.id.google)).getButton();
        google.performClick();
        TestApp.answerSignInPage(login, "ben@mail.example"); // ben has a Google account, linked to no user
        TestApp.until(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof MaterialDialog && d.isShowing()));
        // An account linked to no user gives the unknown-error text, and no user is stored.
        assertEquals(login.getString(R.string.error_unknown), message());
        assertNull(LocalUser.getUser());

        dismiss();
        google.performClick();
        TestApp.answerSignInPage(login, TestApp.EMAIL);
        TestApp.until(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertStarted(login, MainActivity.class);
        assertEquals(TestApp.EMAIL, LocalUser.getUser().getEmail());
    }

    @Test
    public void facebookCancelShowsNothingThenSignsIn() {
        View facebook = ((LoginBtn) page(SignInFragment.class).getView().findViewById(R.id.facebook)).getButton();
        facebook.performClick();
        // A null answer leaves the sign-in page without an account. No dialog shows, no activity
        // starts, and the button is enabled again.
        TestApp.answerSignInPage(login, null);
        TestApp.idle();
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(Dialog::isShowing));
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertTrue(facebook.isEnabled());

        facebook.performClick();
        TestApp.answerSignInPage(login, "cara@mail.example");
        TestApp.until(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertStarted(login, MainActivity.class);
        assertEquals("cara@mail.example", LocalUser.getUser().getEmail());
    }

    @Test
    public void signUpPageSignsInWithTheProviders() {
        // Page 1 of the pager is the sign-up page.
        login.setCurrentPage(1);
        View page = page(SignUpFragment.class).getView();
        ((LoginBtn) page.findViewById(R.id.facebook)).getButton().performClick();
        TestApp.answerSignInPage(login, "nobody@mail.example"); // no such Facebook account: the provider's error
        TestApp.idle();
        // After the provider's error, no activity has started.
        assertNull(shadowOf(login).peekNextStartedActivity());

        ((LoginBtn) page.findViewById(R.id.google)).getButton().performClick();
        TestApp.answerSignInPage(login, TestApp.EMAIL);
        TestApp.until(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertStarted(login, MainActivity.class);
        assertEquals(TestApp.EMAIL, LocalUser.getUser().getEmail());
    }

    @Test
    public void signUpChecksItsFieldsAndCreatesTheUser() {
        login.setCurrentPage(1);
        View page = page(SignUpFragment.class).getView();
        ((LoginBtn) page.findViewById(R.id.signUp)).getButton().performClick();
        // Submitting the empty sign-up form must show all four errors, the box error included.
        for (int id : new int[]{R.id.firstNameError, R.id.emailError, R.id.passwordError, R.id.boxError}) {
            assertEquals(View.VISIBLE, page.findViewById(id).getVisibility());
        }
        ((TextView) page.findViewById(R.id.firstName)).setText("Dora");
        ((TextView) page.findViewById(R.id.email)).setText(TestApp.EMAIL);
        ((TextView) page.findViewById(R.id.password)).setText("dora-pass");
        // Clicks the box so that the next submit passes the form checks and reaches the server.
        page.findViewById(R.id.box).performClick();
        ((LoginBtn) page.findViewById(R.id.signUp)).getButton().performClick();
        TestApp.until(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof MaterialDialog && d.isShowing()));
        assertEquals("An account with this e-mail address already exists.", message()); // the server's own text
        assertNull(LocalUser.getUser());

        dismiss();
        // The nanoTime suffix gives an email the server has no account for, in any run.
        String email = "dora" + System.nanoTime() + "@mail.example";
        ((TextView) page.findViewById(R.id.email)).setText(email);
        ((LoginBtn) page.findViewById(R.id.signUp)).getButton().performClick();
        TestApp.until(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertStarted(login, MainActivity.class);
        assertEquals(email, LocalUser.getUser().getEmail());
    }

    @Test
    public void registrationNeedsSixCharacterPassword() {
        // RegistrationActivity is tested on its own, without the login pager.
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        ((TextView) registration.findViewById(R.id.first_name)).setText("Eve");
        ((TextView) registration.findViewById(R.id.email)).setText("eve" + System.nanoTime() + "@mail.example");
        ((TextView) registration.findViewById(R.id.password)).setText("12345");
        registration.findViewById(R.id.box).performClick();
        registration.findViewById(R.id.login).performClick();
        // A five-character password shows the password error, while the email error stays
        // INVISIBLE.
        assertEquals(View.VISIBLE, registration.findViewById(R.id.password_error).getVisibility());
        assertEquals(View.INVISIBLE, registration.findViewById(R.id.email_error).getVisibility());

        ((TextView) registration.findViewById(R.id.password)).setText("123456");
        registration.findViewById(R.id.login).performClick();
        // With six characters the form is sent, and MainActivity starts.
        TestApp.until(() -> shadowOf(registration).peekNextStartedActivity() != null);
        assertStarted(registration, MainActivity.class);
    }

    /**
     * Returns the first attached fragment of the given type, or throws an AssertionError naming
     * the type.
     */
    private Fragment page(Class<? extends Fragment> type) {
        for (Fragment f : login.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        throw new AssertionError(type + " missing");
    }

    /** The loader's own report, which names its task while a load runs. */
    private static String dump(Loader<?> loader) {
        StringWriter out = new StringWriter();
        // Writes the report with an empty prefix and no file descriptor or arguments.
        loader.dump("", null, new PrintWriter(out), null);
        return out.toString();
    }

    private static void assertStarted(Activity from, Class<?> type) {
        // getNextStartedActivity removes the intent from the shadow's queue, while the peek calls
        // used in the waits leave it there.
        assertEquals(type.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    /** The text of the app's dialog. */
    private static String message() {
        // Takes the last MaterialDialog that is showing and reads its message view.
        Dialog shown = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof MaterialDialog && d.isShowing()) shown = d;
        return ((TextView) shown.findViewById(com.afollestad.materialdialogs.R.id.md_text_message)).getText().toString();
    }

    private static void dismiss() {
        // Dismisses every dialog that was shown, not only MaterialDialogs.
        for (Dialog d : ShadowDialog.getShownDialogs()) d.dismiss();
    }
}
