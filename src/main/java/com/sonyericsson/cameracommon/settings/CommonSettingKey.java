package com.sonyericsson.cameracommon.settings;

/**
 * Keys of the settings that all camera add-ons share.
 */
public enum CommonSettingKey {
    GEO_TAG,
    GEO_TAG_EXPLANATORY_DIALOG,
    FAST_CAPTURE,
    SHUTTER_SOUND,
    SAVE_DESTINATION,
    VOLUME_KEY,
    AUTO_UPLOAD,
}
