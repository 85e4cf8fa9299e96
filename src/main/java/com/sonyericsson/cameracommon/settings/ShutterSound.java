/*
 * Lists the two shutter sound choices. Each choice pairs a display string with the text stored for
 * it, and reports SHUTTER_SOUND as its key. PresetConfigurationResolver plays the sound when this
 * setting reads ON, or when the device forces it.
 */
package com.sonyericsson.cameracommon.settings;

import com.sonyericsson.cameracommon.R;

public enum ShutterSound implements CommonSettingValue {
        ON(-1, R.string.cam_strings_settings_on_txt, "on"),
        OFF(-1, R.string.cam_strings_settings_off_txt, "off");

        private final int mIconId;
        private final int mTextId;
        private final String mProviderValue;

        ShutterSound(int iconId, int textId, String providerValue) {
            mIconId = iconId;
            mTextId = textId;
            mProviderValue = providerValue;
        }

        public CommonSettingKey getCommonSettingKey() {
            return CommonSettingKey.SHUTTER_SOUND;
        }

        public int getIconId() {
            return mIconId;
        }

        public int getTextId() {
            return mTextId;
        }

        /**
         * The stored text is the lowercase form of the constant, such as "off" for OFF.
         */
        public String getProviderValue() {
            return mProviderValue;
        }
}
