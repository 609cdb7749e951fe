/*
 * Stand-in for the Facebook SDK's FacebookSdk (sign-in services are not rebuilt here): its login
 * runs through the stand-in's own page (com.pridelio.stub.signin.SignInPage), which needs no set-up.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        // Nothing to load: no app id, client token or server is used.
    }
}
