package com.sonyericsson.cameracommon.keytranslator;

import android.view.KeyEvent;

import com.sonyericsson.cameracommon.activity.BaseExtendedActivity;
import com.sonyericsson.cameracommon.settings.CommonSettingKey;
import com.sonyericsson.cameracommon.settings.VolumeKey;

/**
 * Translates key codes into camera functions.
 */
public class KeyEventTranslator {

    /**
     * Camera functions of keys.
     */
    public enum TranslatedKeyCode {
        FOCUS_AND_SHUTTER,
        OTHER,
    }

    private final BaseExtendedActivity mActivity;

    public KeyEventTranslator(BaseExtendedActivity activity) {
        mActivity = activity;
    }

    /**
     * Translates a key code. The volume keys work as the camera key when the volume key setting
     * says so.
     *
     * @param keyCode The key code.
     * @return The camera function of the key.
     */
    public TranslatedKeyCode translateKeyCode(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_CAMERA:
            case KeyEvent.KEYCODE_FOCUS:
                return TranslatedKeyCode.FOCUS_AND_SHUTTER;
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (mActivity.getCommonSettings().get(CommonSettingKey.VOLUME_KEY)
                        == VolumeKey.HW_CAMERA_KEY) {
                    return TranslatedKeyCode.FOCUS_AND_SHUTTER;
                }
                return TranslatedKeyCode.OTHER;
            default:
                return TranslatedKeyCode.OTHER;
        }
    }
}
