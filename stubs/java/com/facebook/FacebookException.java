// Stand-in for the Facebook Android SDK 3.x (sign-in), which cannot be had here: only the members
// the app calls.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
