/*
 * Keeps one process-wide flag telling whether any activity answers the plug-in list action. update
 * recomputes the flag and is called from BaseExtendedActivity.onResume, and isAvailable reads it.
 * startPluginListActivity launches the same action. isPermissionGranted is static and separate
 * from the flag.
 */
package com.sonyericsson.cameracommon.autoupload;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;

/**
 * Tells whether an auto upload plug-in can be used, and starts the list of plug-ins.
 */
public class AutoUploadSettings {

    public static final String PERMISSION_AUTO_UPLOAD =
            "com.sonyericsson.cameracommon.permission.AUTO_UPLOAD";

    private static final String ACTION_PLUGIN_LIST =
            "com.sonyericsson.cameracommon.autoupload.action.PLUGIN_LIST";

    private static final AutoUploadSettings sInstance = new AutoUploadSettings();

    /**
     * Stays false until update first runs, so isAvailable reports no plug-in before any activity
     * has resumed.
     */
    private boolean mIsAvailable = false;

    public static boolean isPermissionGranted(Context context) {
        // The check uses this process's own pid and uid, so it asks whether this app holds the
        // permission.
        return context.checkPermission(PERMISSION_AUTO_UPLOAD, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    public static AutoUploadSettings getInstance() {
        return sInstance;
    }

    /**
     * Looks again for an installed plug-in list.
     *
     * @param context The context.
     */
    public void update(Context context) {
        // The flag is true when at least one activity matches the action, with no flags passed to
        // the query.
        mIsAvailable = !context.getPackageManager()
                .queryIntentActivities(new Intent(ACTION_PLUGIN_LIST), 0).isEmpty();
    }

    public boolean isAvailable() {
        return mIsAvailable;
    }

    public void startPluginListActivity(Activity activity) {
        activity.startActivity(new Intent(ACTION_PLUGIN_LIST));
    }
}
