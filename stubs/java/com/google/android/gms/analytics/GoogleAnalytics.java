// Stand-in for Google Analytics (play-services-analytics), which cannot be had here: only the
// members the app calls. Trackers record the hits they are sent instead of reporting them.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new GoogleAnalytics();
        return instance;
    }

    /** A tracker configured by the given XML resource. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
