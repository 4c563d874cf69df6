// Stand-in for the Facebook SDK: the user cancelled.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
