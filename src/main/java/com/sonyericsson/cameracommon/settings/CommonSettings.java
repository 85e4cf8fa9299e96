package com.sonyericsson.cameracommon.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The common settings, kept in shared preferences as provider values under their keys.
 */
public class CommonSettings {

    private static final String PREFERENCES_NAME = "common_settings";

    private final SharedPreferences mPreferences;

    public CommonSettings(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns the current value of a setting.
     *
     * @param key The setting key.
     * @return The stored value, the default value if none is stored, or null for a key
     *         without values.
     */
    public CommonSettingValue get(CommonSettingKey key) {
        CommonSettingValue defaultValue = getDefaultValue(key);
        if (defaultValue == null) {
            return null;
        }
        String stored = mPreferences.getString(key.name(), defaultValue.getProviderValue());
        for (CommonSettingValue value : ((Enum<?>) defaultValue).getDeclaringClass()
                .asSubclass(CommonSettingValue.class).getEnumConstants()) {
            if (value.getProviderValue().equals(stored)) {
                return value;
            }
        }
        return defaultValue;
    }

    /**
     * Stores a value under its key.
     *
     * @param value The new value.
     */
    public void set(CommonSettingValue value) {
        mPreferences.edit()
                .putString(value.getCommonSettingKey().name(), value.getProviderValue())
                .apply();
    }

    private static CommonSettingValue getDefaultValue(CommonSettingKey key) {
        switch (key) {
            case GEO_TAG:
                return Geotag.OFF;
            case GEO_TAG_EXPLANATORY_DIALOG:
                return GeotagExplanatoryDialog.ON;
            case SHUTTER_SOUND:
                return ShutterSound.ON;
            case SAVE_DESTINATION:
                return SaveDestination.EMMC;
            case VOLUME_KEY:
                return VolumeKey.ZOOM;
            default:
                return null;
        }
    }
}
