/*
 * Robolectric test of the linked-accounts screen opened from More, covering link and unlink for
 * the Facebook and Google buttons. Each LoginBtn exposes an inner button: activated means the
 * provider is linked, and disabled means its state is unknown. Linking an account that belongs to
 * another user must bring up a refusal dialog and leave both states unknown until a refresh, which
 * the test fires through the swipe layout's listener. Both providers are then linked and unlinked
 * in turn. A final refusal is dismissed before the screen is left and reopened, and it must not
 * return.
 */
package com.pridelio.academygo.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.pridelio.academygo.R;
import com.pridelio.academygo.TestApp;
import com.pridelio.academygo.activity.MainActivity;
import com.pridelio.academygo.view.LoginBtn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AccountFragmentTest {

    @Test
    public void linkedAccountsShowLinkAndUnlinkBothProviders() throws Exception {
        TestApp.signIn(TestApp.EMAIL, TestApp.PASSWORD);
        MainActivity main = TestApp.main().get();
        TestApp.openFromMore(main, R.id.linkedAccounts);
        View facebook = ((LoginBtn) main.findViewById(R.id.facebook)).getButton();
        View google = ((LoginBtn) main.findViewById(R.id.google)).getButton();
        // The Facebook button becomes enabled once the linked states have loaded, so activation is
        // read only after that.
        TestApp.until(facebook::isEnabled);
        assertTrue(google.isActivated()); // ada: Google linked
        assertFalse(facebook.isActivated());

        facebook.performClick();
        TestApp.answerSignInPage(main, "cara@mail.example"); // cara's Facebook account is linked to cara
        TestApp.until(() -> !google.isEnabled()); // refused: both states unknown until a refresh, and the error
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_refresh);
        // The refresh listener is taken from SwipeRefreshLayout's private mListener field by
        // reflection and called directly, running the same refresh as a swipe; a renamed field
        // breaks this lookup.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // After the refresh the screen is back to its starting state: Google linked, Facebook not,
        // both enabled.
        TestApp.until(() -> facebook.isEnabled() && google.isActivated() && !facebook.isActivated());

        facebook.performClick();
        TestApp.answerSignInPage(main, TestApp.EMAIL);
        TestApp.until(facebook::isActivated);
        // Unlinking must leave the Facebook button enabled and not activated.
        unlink(facebook);
        TestApp.until(() -> facebook.isEnabled() && !facebook.isActivated());

        // Google is unlinked and then linked again with the same email, so both providers are
        // tested in both directions.
        unlink(google);
        TestApp.until(() -> google.isEnabled() && !google.isActivated());
        google.performClick();
        TestApp.answerSignInPage(main, TestApp.EMAIL);
        TestApp.until(google::isActivated);

        facebook.performClick();
        TestApp.answerSignInPage(main, "cara@mail.example"); // refused again, then the screen left and opened anew
        TestApp.until(() -> !google.isEnabled());
        ShadowDialog.getLatestDialog().dismiss();
        // Leaving and reopening the screen makes a new fragment, which must not replay the refusal
        // dismissed above.
        main.onBackPressed();
        TestApp.openFromMore(main, R.id.linkedAccounts);
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the old refusal is not shown again
    }

    /** A linked button's tap asks first; yes unlinks. */
    private static void unlink(View button) {
        button.performClick();
        DialogActionExtKt.getActionButton((MaterialDialog) ShadowDialog.getLatestDialog(), WhichButton.POSITIVE).performClick();
    }
}
