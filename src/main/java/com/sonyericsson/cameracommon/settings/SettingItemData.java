package com.sonyericsson.cameracommon.settings;

/**
 * Marks the data object of a setting item.
 */
public interface SettingItemData {
}
