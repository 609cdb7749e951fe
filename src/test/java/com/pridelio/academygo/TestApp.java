package com.pridelio.academygo;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import com.pridelio.academygo.activity.MainActivity;
import com.pridelio.academygo.activity.SyncActivity;
import com.pridelio.academygo.loader.SignInLoader;
import com.pridelio.academygo.model.LocalUser;
import com.pridelio.stub.server.StubServer;
import com.pridelio.stub.signin.SignInPage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import io.realm.Realm;

import static org.robolectric.Shadows.shadowOf;

/** What the tests share: a signed-in user of the stand-in server, a synced app, and waiting for the app's threads. */
public final class TestApp {

    public static final String EMAIL = "ada@mail.example";
    public static final String PASSWORD = "ada-pass-1";

    private TestApp() {
    }

    /** Signs the user in through the app's SignInLoader, on an empty store. */
    public static LocalUser signIn(String email, String password) {
        StubServer.start();
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> r.deleteAll());
        realm.close();
        return (LocalUser) new SignInLoader(RuntimeEnvironment.getApplication(), email, password).loadInBackground();
    }

    /** The server marks the user subscribed (tests only); a new sign-in brings the flags to the app. */
    public static LocalUser signInSubscribed(boolean lesson, boolean library, boolean npq) {
        StubServer.start();
        StubServer.subscribe(EMAIL, lesson, library, npq);
        try {
            return signIn(EMAIL, PASSWORD);
        } finally {
            StubServer.subscribe(EMAIL, false, false, false);
        }
    }

    /** The signed-in user's first full sync (SyncActivity), then MainActivity as SyncActivity opens it. */
    public static ActivityController<MainActivity> main() {
        if (LocalUser.getUser() == null) {
            signIn(EMAIL, PASSWORD);
        }
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(SyncActivity.class).setup();
        until(() -> AcademyApp.getInstance().getSp()
                .getBoolean("com.pridelio.academygo.Constants.Prefs.LIBRARY_SYNC", false));
        shadowOf(app).clearNextStartedActivities();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return main;
    }

    /** MainActivity's More tab, then one of its rows, as the user opens them. */
    public static void openFromMore(MainActivity main, int row) {
        ((BottomNavigationView) main.findViewById(R.id.bottomBar)).setSelectedItemId(R.id.tab_4);
        idle();
        main.findViewById(row).performClick();
        idle();
    }

    /**
     * The provider's sign-in page that the activity started: the e-mail typed and OK, or Cancel when it is null;
     * the page's result handed back to the activity, as the system does.
     */
    public static void answerSignInPage(Activity from, String email) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).getNextStartedActivity(); // the page is open
        SignInPage page = Robolectric.buildActivity(SignInPage.class, started.intent).setup().get();
        ((TextView) page.findViewById(android.R.id.edit)).setText(email);
        page.findViewById(email == null ? android.R.id.button2 : android.R.id.button1).performClick();
        shadowOf(from).receiveResult(started.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }

    /** Runs the main looper until the condition holds, while the app's background threads work. */
    public static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the main looper and the app's background work run for about a second. */
    public static void idle() {
        long end = System.currentTimeMillis() + 1000;
        until(() -> System.currentTimeMillis() > end);
    }
}
