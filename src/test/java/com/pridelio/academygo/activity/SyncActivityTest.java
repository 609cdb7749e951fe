/*
 * Checks SyncActivity's first full sync: MainActivity hands off to it while the library-sync
 * preference is false, and SyncActivity sets that preference and reopens MainActivity with the
 * task cleared once the sync succeeds. The second test walks the failure paths, first no network
 * and then a refused token, through the dialogs the activity shows and the retry that each one
 * offers. The positive helper reads the latest dialog, so each call must come after the step that
 * raised that dialog.
 */
package com.pridelio.academygo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.pridelio.academygo.AcademyApp;
import com.pridelio.academygo.R;
import com.pridelio.academygo.TestApp;
import com.pridelio.academygo.model.LocalUser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SyncActivityTest {

    /**
     * This is the preference key that SyncActivity sets once a full sync has finished, and that
     * TestApp.main and these tests poll.
     */
    private static final String SYNCED = "com.pridelio.academygo.Constants.Prefs.LIBRARY_SYNC";

    @Test
    public void firstStartSyncsThenOpensMain() {
        TestApp.signIn(TestApp.EMAIL, TestApp.PASSWORD);
        // signIn leaves the store empty, and clearing the flag makes MainActivity treat this run
        // as a first start, so it finishes and starts SyncActivity.
        AcademyApp.getInstance().getSp().edit().putBoolean(SYNCED, false).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.isFinishing());
        assertEquals(SyncActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        SyncActivity sync = Robolectric.buildActivity(SyncActivity.class).setup().get();
        // Waits across background threads until SyncActivity has started its next activity.
        TestApp.until(() -> shadowOf(sync).peekNextStartedActivity() != null);
        assertEquals(sync.getString(R.string.syncing_lessons), ((TextView) sync.findViewById(R.id.title)).getText().toString());
        Intent next = shadowOf(sync).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Because the task is cleared, SyncActivity does not stay beneath MainActivity.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(AcademyApp.getInstance().getSp().getBoolean(SYNCED, false));
    }

    @Test
    public void offlineAndFailedSyncOfferSettingsAndRetry() throws Exception {
        TestApp.signIn(TestApp.EMAIL, TestApp.PASSWORD);
        // Replaces the stored token with one that the server rejects, so the later online retry
        // fails as well.
        LocalUser.saveUser(new JSONObject().put("token", "expired"));
        ConnectivityManager cm = (ConnectivityManager) AcademyApp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, SyncActivity reports a connection error; the finally block
        // restores the original network so that the retry and later tests run online.
        shadowOf(cm).setActiveNetworkInfo(null);
        SyncActivity sync;
        try {
            sync = Robolectric.buildActivity(SyncActivity.class).setup().get();
            ShadowLooper.idleMainLooper();
            positive(R.string.error_internet_connection);
        } finally {
            shadowOf(cm).setActiveNetworkInfo(network);
        }
        ShadowActivity.IntentForResult settings = shadowOf(sync).getNextStartedActivityForResult();
        // Pressing OK on the connection error opens Wi-Fi settings for a result under this request
        // code.
        assertEquals(3852, settings.requestCode);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, settings.intent.getAction());
        // Clears the queue of started activities, so the later peek sees only what the retry
        // starts.
        shadowOf(sync.getApplication()).clearNextStartedActivities();
        shadowOf(sync).receiveResult(settings.intent, Activity.RESULT_CANCELED, null); // back from settings: sync again
        TestApp.until(() -> ShadowDialog.getLatestDialog().isShowing());
        // the server refuses the token: an unknown error with retry
        TestApp.signIn(TestApp.EMAIL, TestApp.PASSWORD);
        // The sign-in above stored a valid token, so pressing retry on the unknown error now syncs
        // and then opens MainActivity.
        positive(R.string.error_unknown);
        TestApp.until(() -> shadowOf(sync).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(sync).getNextStartedActivity().getComponent().getClassName());
    }

    private static void positive(int text) {
        // Asserts that the latest dialog is showing the given message, then presses its positive
        // button.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(dialog.getContext().getString(text),
                ((TextView) dialog.findViewById(com.afollestad.materialdialogs.R.id.md_text_message)).getText().toString());
        DialogActionExtKt.getActionButton(dialog, WhichButton.POSITIVE).performClick();
    }
}
