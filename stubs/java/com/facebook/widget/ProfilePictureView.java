// Stand-in for the Facebook SDK's ProfilePictureView: takes the profile id it is given.
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ProfilePictureView extends FrameLayout {
    public ProfilePictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProfileId(String profileId) {
    }
}
