package com.sonyericsson.cameracommon.settings;

/**
 * A value of a setting, with its icon and text.
 */
public interface SettingValue {
    int getIconId();
    int getTextId();
}
