/*
 * Checks the version check that DayNightActivity runs against the server once per process. It
 * launches LoginActivity with a faked installed version code and captures the activity that it
 * starts. A version at or above the server's minimum gets an optional notice (update state 1)
 * opened on the current task. A version below the minimum gets a forced notice (state 2) that
 * clears the task.
 */
package com.pridelio.academygo.activity.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pridelio.academygo.TestApp;
import com.pridelio.academygo.flow.login.LoginActivity;
import com.pridelio.academygo.flow.version.VersionInfoActivity;
import com.pridelio.academygo.model.LocalUser;
import com.pridelio.academygo.model.VersionInfo;
import com.pridelio.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class DayNightActivityTest {

    @Test
    public void olderVersionGetsTheServersUpdateNoticeFromTheActivity() throws Exception {
        // 45 lies between the server's minimum and its latest version, so the update is offered
        // but not required.
        Intent notice = noticeAtLaunch(45); // at least the minimum (40), below the latest (52)
        assertEquals(VersionInfoActivity.class.getName(), notice.getComponent().getClassName());
        // The optional notice is started from the running activity without the new-task flag.
        assertEquals(0, notice.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertEquals(1, ((VersionInfo) notice.getSerializableExtra(DayNightActivity.EXTRA_VERSION_INFO)).getUpdateState());
    }

    @Test
    public void unsupportedVersionGetsTheServersForcedUpdate() throws Exception {
        Intent notice = noticeAtLaunch(30); // below the server's minimum (40)
        assertEquals(VersionInfoActivity.class.getName(), notice.getComponent().getClassName());
        assertTrue((notice.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals(2, ((VersionInfo) notice.getSerializableExtra(DayNightActivity.EXTRA_VERSION_INFO)).getUpdateState());

        VersionInfoActivity shown = Robolectric.buildActivity(VersionInfoActivity.class, notice).setup().get();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Declining the forced update finishes the notice activity.
        DialogActionExtKt.getActionButton(dialog, WhichButton.NEGATIVE).performClick();
        TestApp.idle();
        assertTrue(shown.isFinishing());
    }

    /** What the first activity of a fresh process starts after the server's version check, for this installed version. */
    private static Intent noticeAtLaunch(int versionCode) throws Exception {
        StubServer.start();
        LocalUser.removeUser();
        // A bare activity is built only to reach the package manager and its mutable package info.
        Activity app = Robolectric.buildActivity(Activity.class).get();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        int installed = info.versionCode;
        info.versionCode = versionCode;
        // Resets the static flag by reflection, since a check already done in the same process
        // would otherwise skip this one.
        Field checked = DayNightActivity.class.getDeclaredField("sVersionInfoServerReceived");
        checked.setAccessible(true);
        checked.setBoolean(null, false); // the check runs once per process
        try {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            TestApp.until(() -> shadowOf(login).peekNextStartedActivity() != null);
            return shadowOf(login).getNextStartedActivity();
        } finally {
            // Restores the real version code so that later tests see the installed version.
            info.versionCode = installed;
        }
    }
}
