package com.sonyericsson.cameracommon.setting.executor;

import com.sonyericsson.cameracommon.setting.settingitem.TypedSettingItem;

/**
 * Runs when a setting item is selected.
 */
public interface SettingExecutorInterface<T> {
    void onExecute(TypedSettingItem<T> item);
}
