/*
 * Lists what the volume key does: zoom, change the volume, or act as the hardware camera key. Each
 * constant pairs a display string with the text stored for it, and always reports VOLUME_KEY as
 * its setting key.
 */
package com.sonyericsson.cameracommon.settings;

import com.sonyericsson.cameracommon.R;

public enum VolumeKey implements CommonSettingValue {
        ZOOM(-1, R.string.cam_strings_volumekey_zoom_txt, "zoom"),
        VOLUME(-1, R.string.cam_strings_volumekey_volume_txt, "volume"),
        HW_CAMERA_KEY(-1, R.string.cam_strings_volumekey_camera_key_txt, "camera_key");

        private final int mIconId;
        private final int mTextId;
        private final String mProviderValue;

        VolumeKey(int iconId, int textId, String providerValue) {
            mIconId = iconId;
            mTextId = textId;
            mProviderValue = providerValue;
        }

        public CommonSettingKey getCommonSettingKey() {
            return CommonSettingKey.VOLUME_KEY;
        }

        public int getIconId() {
            return mIconId;
        }

        public int getTextId() {
            return mTextId;
        }

        /**
         * The stored text matches the lowercase constant name except for HW_CAMERA_KEY, which
         * stores "camera_key".
         */
        public String getProviderValue() {
            return mProviderValue;
        }
}
