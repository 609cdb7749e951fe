/* Stand-in for the Facebook SDK's AccessToken: the account's key that the sign-in page returned. */
package com.facebook;

public final class AccessToken {

    private final String mToken;

    public AccessToken(String token) {
        mToken = token;
    }

    public String getToken() {
        return mToken;
    }
}
