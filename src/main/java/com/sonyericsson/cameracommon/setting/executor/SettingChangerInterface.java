package com.sonyericsson.cameracommon.setting.executor;

import com.sonyericsson.cameracommon.setting.settingitem.TypedSettingItem;

/**
 * Changes the setting value that a selected item holds.
 */
public interface SettingChangerInterface<T> {
    void changeValue(TypedSettingItem<T> item);
}
