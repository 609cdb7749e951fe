/*
 * Checks MembershipActivity as a gate after sign-in. Without a membership it starts nothing. With
 * a membership granted on StubServer it starts MainActivity and stores the flags the server
 * returns. With a rejected token it removes the stored user and starts LoginActivity. The
 * membership change is undone in finally, so the user has no membership again whatever the
 * assertions do.
 */
package com.pridelio.academygo.flow.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.pridelio.academygo.TestApp;
import com.pridelio.academygo.activity.MainActivity;
import com.pridelio.academygo.model.LocalUser;
import com.pridelio.stub.server.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Nothing in the app starts MembershipActivity; it is launched here as a launcher would. */
@RunWith(RobolectricTestRunner.class)
public class MembershipActivityTest {

    @Test
    public void gateOpensMainOnlyForMembers() throws Exception {
        TestApp.signIn(TestApp.EMAIL, TestApp.PASSWORD);
        Activity gate = Robolectric.buildActivity(MembershipActivity.class).setup().get();
        TestApp.idle();
        // With no membership nothing is started, even after idle.
        assertNull(shadowOf(gate).getNextStartedActivity()); // no membership: the paywall stays

        // Only the middle flag is set, and the assertion below reads it back as
        // isLibrarySubscribed.
        StubServer.subscribe(TestApp.EMAIL, false, true, false);
        try {
            Activity member = Robolectric.buildActivity(MembershipActivity.class).setup().get();
            TestApp.until(() -> shadowOf(member).peekNextStartedActivity() != null);
            assertEquals(MainActivity.class.getName(), shadowOf(member).getNextStartedActivity().getComponent().getClassName());
            assertTrue(LocalUser.getUser().isLibrarySubscribed()); // the check stores the flags the server answers
        } finally {
            // Puts all three flags back to false.
            StubServer.subscribe(TestApp.EMAIL, false, false, false);
        }
    }

    @Test
    public void rejectedTokenSignsOut() throws Exception {
        TestApp.signIn(TestApp.EMAIL, TestApp.PASSWORD);
        // Replaces the stored user with one whose token is "expired", so the gate's check is
        // rejected.
        LocalUser.saveUser(new JSONObject().put("token", "expired").put("email", TestApp.EMAIL));
        Activity gate = Robolectric.buildActivity(MembershipActivity.class).setup().get();
        TestApp.until(() -> shadowOf(gate).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
        // The rejection removes the stored user as well as opening LoginActivity.
        assertNull(LocalUser.getUser());
    }
}
