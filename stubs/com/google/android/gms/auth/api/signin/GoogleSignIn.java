/*
 * Stand-in for Play services' GoogleSignIn: a client that opens the stand-in's sign-in page, and the
 * page's result as a task: successful with the account whose id token is the key, or failed with
 * the provider's error, or with a cancel.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.pridelio.stub.signin.SignInPage;

public final class GoogleSignIn {

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            return new Task<>(null, new ApiException("Sign-in cancelled."));
        }
        if (data.hasExtra(SignInPage.ERROR)) {
            return new Task<>(null, new ApiException(data.getStringExtra(SignInPage.ERROR)));
        }
        return new Task<>(new GoogleSignInAccount(data.getStringExtra(SignInPage.TOKEN)), null);
    }
}
