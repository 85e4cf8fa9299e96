/*
 * Stand-in for Tracker of the Google Analytics SDK v2, which no package registry serves.
 * Each hit, with the custom dimensions set, is queued and written to the log; dispatch writes
 * the queue to the log and empties it. Nothing is recorded or sent while the app is opted out.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Tracker {

    private static final String TAG = "GAV2";

    private final Map<Integer, String> mCustomDimensions = new TreeMap<Integer, String>();
    private final List<String> mQueue = new ArrayList<String>();
    boolean mOptOut = false;

    public void setCustomDimension(int index, String value) {
        mCustomDimensions.put(index, value);
    }

    public void sendView(String appScreen) {
        record("view " + appScreen);
    }

    public void sendEvent(String category, String action, String label, Long value) {
        record("event " + category + "/" + action + "/" + label + "/" + value);
    }

    void record(String hit) {
        if (mOptOut) {
            return;
        }
        String entry = hit + " " + mCustomDimensions;
        mQueue.add(entry);
        Log.i(TAG, "hit: " + entry);
    }

    void dispatch() {
        if (mOptOut) {
            return;
        }
        for (String entry : mQueue) {
            Log.i(TAG, "dispatched: " + entry);
        }
        mQueue.clear();
    }
}
