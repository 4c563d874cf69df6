// Stand-in for the Facebook SDK's Session: a sign-in that opens at once on this device (there is
// no Facebook here) and tells its callbacks.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class Session {
    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Session build() {
            return new Session();
        }
    }

    public static class NewPermissionsRequest {
        public NewPermissionsRequest(Activity activity, List<String> permissions) {
        }
    }

    private static Session active;
    private SessionState state = SessionState.CREATED;
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();

    public static Session getActiveSession() {
        return active;
    }

    public static void setActiveSession(Session session) {
        active = session;
    }

    /**
     * Opens at once here with no login screen, whatever allowLoginUI says; the SDK opens after
     * login.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        if (active == null || active.state.isClosed())
            active = new Session();
        active.addCallback(callback);
        active.open();
        return active;
    }

    public void addCallback(StatusCallback callback) {
        if (callback != null && !callbacks.contains(callback))
            callbacks.add(callback);
    }

    public void open() {
        state = SessionState.OPENED;
        for (StatusCallback c : new ArrayList<StatusCallback>(callbacks))
            c.call(this, state, null);
    }

    public SessionState getState() {
        return state;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public void requestNewReadPermissions(NewPermissionsRequest request) {
    }

    /**
     * Always false here, so login results are never handled, unlike the SDK.
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }
}
