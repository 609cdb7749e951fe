/*
 * Stand-in for Play services' GoogleSignInClient (sign-in services are not rebuilt here): the
 * sign-in intent opens the stand-in's page (com.pridelio.stub.signin.SignInPage); signOut ends its
 * Google session quietly.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.pridelio.stub.signin.SignInPage;

public class GoogleSignInClient {

    private final Context mContext;

    GoogleSignInClient(Context context) {
        mContext = context;
    }

    public Intent getSignInIntent() {
        return SignInPage.intent(mContext, SignInPage.GOOGLE);
    }

    public void signOut() {
        SignInPage.signOut(SignInPage.GOOGLE);
    }
}
