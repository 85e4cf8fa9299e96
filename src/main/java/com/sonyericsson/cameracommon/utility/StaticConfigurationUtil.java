package com.sonyericsson.cameracommon.utility;

import android.os.SystemProperties;

/**
 * Configuration of the device that doesn't change while the camera runs.
 */
public class StaticConfigurationUtil {

    private static final String PROPERTY_FORCE_SOUND = "ro.camera.sound.forced";

    /**
     * Returns true if the device forces the shutter sound.
     */
    public static boolean isForceSound() {
        return SystemProperties.getBoolean(PROPERTY_FORCE_SOUND, false);
    }
}
