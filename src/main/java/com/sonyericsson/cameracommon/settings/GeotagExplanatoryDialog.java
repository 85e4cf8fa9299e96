/*
 * Defines the on and off values of the common setting that controls the geotag explanatory dialog.
 * Each constant carries a text resource, a boolean flag and the string stored with the provider.
 * Both constants report the same setting key and the geotagging label as their parameter text.
 */
package com.sonyericsson.cameracommon.settings;

import com.sonyericsson.cameracommon.R;

public enum GeotagExplanatoryDialog implements CommonSettingValue {
        /**
         * Both constants pass -1 as the icon id, and getIconId returns it unchanged.
         */
        ON(-1, R.string.cam_strings_settings_on_txt, true, "on"),
        OFF(-1, R.string.cam_strings_settings_off_txt, false, "off");

        private static final int sParameterTextId = R.string.cam_strings_geotagging_txt;

        private final int mIconId;
        private final int mTextId;
        private final String mProviderValue;
        private final boolean mIsGeotagExplanatoryDialogOn;

        GeotagExplanatoryDialog(int iconId, int textId,
                boolean isGeotagExplanatoryDialogOn, String providerValue) {
            mIconId = iconId;
            mTextId = textId;
            mIsGeotagExplanatoryDialogOn = isGeotagExplanatoryDialogOn;
            mProviderValue = providerValue;
        }

        public CommonSettingKey getCommonSettingKey() {
            return CommonSettingKey.GEO_TAG_EXPLANATORY_DIALOG;
        }

        public int getIconId() {
            return mIconId;
        }

        public int getTextId() {
            return mTextId;
        }

        public boolean isGeotagExplanatoryDialogOn() {
            return mIsGeotagExplanatoryDialogOn;
        }

        public String getProviderValue() {
            return mProviderValue;
        }

        /**
         * Returns the enum's class name, so ON and OFF share a single parameter name.
         */
        public String getParameterName() {
            return getClass().getName();
        }

        public int getParameterKeyTextId() {
            return sParameterTextId;
        }

}
