/*
 * Stand-in for the Facebook SDK's CallbackManager: the activity or fragment that started the login
 * hands the page's result here, and the callback registered for the login gets it.
 */
package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginManager;

public interface CallbackManager {

    /** True when the result was the login's and went to its callback. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    final class Factory {

        private Factory() {
        }

        public static CallbackManager create() {
            return new LoginManager.Callbacks();
        }
    }
}
