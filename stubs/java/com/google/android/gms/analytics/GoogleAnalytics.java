/*
 * Stand-in for Google Analytics (play-services-analytics), which can't be had here. A plain
 * class with only what the app calls: it keeps the trackers and started activities and sends
 * nothing anywhere.
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in: one instance; keeps the trackers it made and the activities reported started.
 */
public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private final List<Tracker> trackers = new ArrayList<Tracker>();
    private final List<Activity> startedActivities = new ArrayList<Activity>();

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * @param configResId the tracker's configuration resource; kept by the tracker
     */
    public Tracker newTracker(int configResId) {
        Tracker tracker = new Tracker(configResId);
        trackers.add(tracker);
        return tracker;
    }

    /**
     * Only records the activity, so nothing is tracked or sent; in the library this call lets
     * trackers with activity tracking enabled report the activity.
     */
    public void reportActivityStart(Activity activity) {
        startedActivities.add(activity);
    }

    public void reportActivityStop(Activity activity) {
        startedActivities.remove(activity);
    }
}
