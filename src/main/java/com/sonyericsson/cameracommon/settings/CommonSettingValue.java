package com.sonyericsson.cameracommon.settings;

/**
 * An additional layer on top of the SettingValue interface.
 * It adds a getter for a CommonSettingKey, so you can always find a key for the
 * value in common code.
 */
public interface CommonSettingValue extends SettingValue {
    CommonSettingKey getCommonSettingKey();
    int getIconId();
    int getTextId();
    String getProviderValue();

}
