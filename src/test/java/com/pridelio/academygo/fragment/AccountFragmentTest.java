package com.pridelio.academygo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.login.LoginResult;
import com.pridelio.academygo.R;
import com.pridelio.academygo.TestApp;
import com.pridelio.academygo.activity.MainActivity;
import com.pridelio.academygo.helper.FragmentHelper;
import com.pridelio.academygo.view.LoginBtn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/** Nothing in the app opens AccountFragment; it is opened here in MainActivity's container. */
@RunWith(RobolectricTestRunner.class)
public class AccountFragmentTest {

    @Test
    public void linksAndUnlinksSocialAccounts() {
        TestApp.signIn("ben@mail.example", "ben-pass-2");
        MainActivity main = TestApp.main().get();
        AccountFragment account = new AccountFragment();
        FragmentHelper.replaceFragment(main, account);
        TestApp.idle();
        View facebook = ((LoginBtn) main.findViewById(R.id.facebook)).getButton();
        View google = ((LoginBtn) main.findViewById(R.id.google)).getButton();
        TestApp.until(facebook::isEnabled);
        assertFalse(facebook.isActivated()); // state 2: not linked

        facebook.performClick(); // link: the Facebook SDK's own login screen
        assertEquals(FacebookActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        account.mFacebookCallback.onSuccess(result("fb-key-ben"));
        TestApp.until(facebook::isActivated);

        facebook.performClick(); // unlink, after the question
        DialogActionExtKt.getActionButton((MaterialDialog) ShadowDialog.getLatestDialog(), WhichButton.POSITIVE).performClick();
        TestApp.until(() -> facebook.isEnabled() && !facebook.isActivated());

        account.mFacebookCallback.onSuccess(result("fb-key-cara")); // another user's account
        TestApp.until(() -> ShadowDialog.getLatestDialog().isShowing());
        assertFalse(facebook.isActivated());
        assertFalse(google.isActivated());
    }

    private static LoginResult result(String token) {
        AccessToken accessToken = new AccessToken(token, "app", "user", null, null, null, null, null, null, null);
        return new LoginResult(accessToken, Collections.emptySet(), Collections.emptySet());
    }
}
