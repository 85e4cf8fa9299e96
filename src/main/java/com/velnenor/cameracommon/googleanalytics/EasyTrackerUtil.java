package com.velnenor.cameracommon.googleanalytics;

import android.app.Activity;
import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;
import com.velnenor.cameracommon.googleanalytics.parameters.CustomDimension;
import com.velnenor.cameracommon.googleanalytics.parameters.Event;
import com.velnenor.cameracommon.googleanalytics.parameters.Page;
import com.velnenor.gahelper.GaHelper;

/**
 * Utility class to simplify use of Google analytics.
 */
public class EasyTrackerUtil {

    private static final String TAG = EasyTrackerUtil.class.getSimpleName();
    /**
     * Every method checks this flag, so setting it to false turns the whole class into no-ops.
     */
    private static final boolean EASY_TRACKER_ENABLED = true;
    /**
     * Created lazily by setContext and cleared by trackActivityStop, so each start/stop cycle gets
     * a fresh helper.
     */
    private static GaHelper mGaHelper = null;

    /**
     * Sets the context to be used with Google Analytics.
     *
     * @param context the Context for the app.
     */
    public static void setContext(Context context) {
        if (EASY_TRACKER_ENABLED) {
            // Only the first call after a stop builds a helper. Later calls reuse it, keeping the
            // context it was built with.
            if (mGaHelper == null) {
                mGaHelper = new GaHelper(context);
            }
            // The enabled setting is re-read on every call, even when the helper is reused.
            mGaHelper.readAndSetGaEnabled();
            EasyTracker.getInstance().setContext(context);
            // The dimensions go through EasyTracker.getTracker(), so they are set only after the
            // tracker has been given a context.
            setCustomDimension(
                    CustomDimension.Index.BUILD_ID,
                    CustomDimension.Value.BUILD_ID);
            setCustomDimension(
                        CustomDimension.Index.BUILD_MODEL,
                        CustomDimension.Value.BUILD_MODEL);
            setCustomDimension(
                    CustomDimension.Index.SAMPLE_RATE,
                    CustomDimension.Value.SAMPLE_RATE);
            setCustomDimension(
                    CustomDimension.Index.BUILD_TYPE,
                    CustomDimension.Value.BUILD_TYPE);
        }
    }

    /**
     * Activates Google Analytics in Activity.
     *
     * @param activity Activity use of Google Analytics
     */
    public static void trackActivityStart(Activity activity) {
        if (EASY_TRACKER_ENABLED) {
            EasyTracker.getInstance().activityStart(activity);
        }
    }

    /**
     * Deactivates Google Analytics in Activity.
     *
     * @param activity Activity stop use of Google Analytics
     */
    public static void trackActivityStop(Activity activity) {
        if (EASY_TRACKER_ENABLED) {
            EasyTracker.getInstance().activityStop(activity);
            // Dropping the helper makes the next setContext build a new GaHelper from that call's
            // context.
            mGaHelper = null;
        }
    }

    /**
     * Request an immediate dispatch of all pending hits.
     */
    public static void dispatch() {
        if (EASY_TRACKER_ENABLED) {
            EasyTracker.getInstance().dispatch();
        }
    }

    /**
     * Sets a custom dimension.
     *
     * @param index the index of the custom dimension to set.
     * @param value the value to set.
     */
    public static void setCustomDimension(CustomDimension.Index index, CustomDimension.Value value) {
        if (EASY_TRACKER_ENABLED) {
            EasyTracker.getTracker().setCustomDimension(index.mValue, value.mName);
        }
    }

    /**
     * Sends a App Screen View to be remembered by Google Analytics. This is the name of
     * the Activity.
     *
     * @param appScreen The App Screen name that is visible at the moment.
     */
    public static void sendView(Page.AppScreen appScreen) {
        if (EASY_TRACKER_ENABLED) {
            EasyTracker.getTracker().sendView(appScreen.mName);
        }
    }

    /**
     * Send Event with label.
     *
     * @param category category of event
     * @param action action of event
     * @param label label of event
     */
    public static void sendEvent(Event.Category category, String action, String label) {
        if (EASY_TRACKER_ENABLED) {
            // The numeric event value is always 0; only category, action and label vary.
            EasyTracker.getTracker().sendEvent(category.mName, action, label, 0L);
        }
    }
}
