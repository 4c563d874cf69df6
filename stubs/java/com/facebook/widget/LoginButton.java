// Stand-in for the Facebook SDK's LoginButton: a tap opens the active session and fetches "me"
// for the user-info callback.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;

import java.util.List;

public class LoginButton extends Button {
    public interface UserInfoChangedCallback {
        void onUserInfoFetched(GraphUser user);
    }

    private UserInfoChangedCallback userInfoChangedCallback;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Session session = Session.openActiveSession((Activity) getContext(), true, null);
                Request.newMeRequest(session, new Request.GraphUserCallback() {
                    public void onCompleted(GraphUser user, Response response) {
                        if (userInfoChangedCallback != null)
                            userInfoChangedCallback.onUserInfoFetched(user);
                    }
                }).executeAsync();
            }
        });
    }

    /**
     * An empty body here; the SDK's LoginButton requests these read permissions when it opens the
     * session.
     */
    public void setReadPermissions(List<String> permissions) {
    }

    public void setUserInfoChangedCallback(UserInfoChangedCallback callback) {
        userInfoChangedCallback = callback;
    }
}
