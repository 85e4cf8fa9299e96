package com.sonyericsson.cameracommon.utility;

import android.content.Context;

import com.sonyericsson.cameracommon.settings.CommonSettingKey;
import com.sonyericsson.cameracommon.settings.CommonSettings;
import com.sonyericsson.cameracommon.settings.ShutterSound;

/**
 * Resolves configuration from the device and the settings.
 */
public class PresetConfigurationResolver {

    /**
     * Returns true if the shutter sound is to be played: it is forced, or the setting is on.
     */
    public static boolean isShutterSoundEnabled(Context context) {
        return StaticConfigurationUtil.isForceSound() || new CommonSettings(context)
                .get(CommonSettingKey.SHUTTER_SOUND) == ShutterSound.ON;
    }
}
