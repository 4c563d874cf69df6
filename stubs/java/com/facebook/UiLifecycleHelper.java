// Stand-in for the Facebook SDK's UiLifecycleHelper: ties the activity's session callback to the
// active session.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {
    private final Session.StatusCallback callback;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (Session.getActiveSession() == null)
            Session.setActiveSession(new Session());
    }

    public void onResume() {
        if (Session.getActiveSession() != null)
            Session.getActiveSession().addCallback(callback);
    }

    /**
     * Ignored here; the SDK forwards the result to the active session.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
