package com.sonyericsson.cameracommon.utility;

import android.util.Log;

/**
 * Logger of the camera common code.
 */
public class CameraLogger {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
