/* Stand-in for the Facebook SDK's FacebookException: the provider's error, with its message. */
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
