/*
 * Stand-in for EasyTracker of the Google Analytics SDK v2, which no package registry serves.
 * It has only the members that this project calls, and records hits to the log instead of
 * sending them.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker {

    private static final EasyTracker sInstance = new EasyTracker();
    private static final Tracker sTracker = new Tracker();

    private Context mContext;

    public static EasyTracker getInstance() {
        return sInstance;
    }

    public static Tracker getTracker() {
        return sTracker;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * Opts the whole app out of analytics, or back in.
     */
    public void setAppOptOut(boolean optOut) {
        sTracker.mOptOut = optOut;
    }

    public void activityStart(Activity activity) {
        sTracker.record("activityStart " + activity.getClass().getSimpleName());
    }

    public void activityStop(Activity activity) {
        sTracker.record("activityStop " + activity.getClass().getSimpleName());
    }

    public void dispatch() {
        sTracker.dispatch();
    }
}
