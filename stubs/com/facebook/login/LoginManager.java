/*
 * Stand-in for the Facebook SDK's LoginManager (sign-in services are not rebuilt here): a login
 * opens the stand-in's sign-in page (com.pridelio.stub.signin.SignInPage) for a result, and the
 * CallbackManager that the result is handed to calls the registered callback: onSuccess with the
 * account's key as the token, onError with the provider's error, onCancel. logOut ends the page's
 * Facebook session quietly. Read permissions are taken and not checked.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.pridelio.stub.signin.SignInPage;

import java.util.Collection;

public class LoginManager {

    /** The request code of the login page. */
    static final int REQUEST_CODE = 0xface;

    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((Callbacks) callbackManager).mCallback = callback;
    }

    public void unregisterCallback(CallbackManager callbackManager) {
        ((Callbacks) callbackManager).mCallback = null;
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        fragment.startActivityForResult(SignInPage.intent(fragment.requireContext(), SignInPage.FACEBOOK), REQUEST_CODE);
    }

    public void logIn(Activity activity) {
        activity.startActivityForResult(SignInPage.intent(activity, SignInPage.FACEBOOK), REQUEST_CODE);
    }

    public void logOut() {
        SignInPage.signOut(SignInPage.FACEBOOK);
    }

    /** The CallbackManager that CallbackManager.Factory creates: the login's callback, once registered. */
    public static final class Callbacks implements CallbackManager {

        private FacebookCallback<LoginResult> mCallback;

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != REQUEST_CODE || mCallback == null) {
                return false;
            }
            if (resultCode != Activity.RESULT_OK || data == null) {
                mCallback.onCancel();
            } else if (data.hasExtra(SignInPage.ERROR)) {
                mCallback.onError(new FacebookException(data.getStringExtra(SignInPage.ERROR)));
            } else {
                mCallback.onSuccess(new LoginResult(new AccessToken(data.getStringExtra(SignInPage.TOKEN))));
            }
            return true;
        }
    }
}
