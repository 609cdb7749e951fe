/* Stand-in for Play services' ApiException: why a sign-in failed or was cancelled. */
package com.google.android.gms.common.api;

public class ApiException extends Exception {

    public ApiException(String message) {
        super(message);
    }
}
