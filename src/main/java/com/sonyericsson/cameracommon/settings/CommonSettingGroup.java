package com.sonyericsson.cameracommon.settings;

/**
 * Marks the setting item data is group object.
 *
 */
public interface CommonSettingGroup extends SettingItemData {
}
