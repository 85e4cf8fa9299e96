/*
 * Carries out a setting change by passing the typed setting item straight to the changer supplied
 * at construction, which performs the actual value update.
 */
package com.sonyericsson.cameracommon.setting.executor;

import com.sonyericsson.cameracommon.setting.settingitem.TypedSettingItem;

public class SettingValueChangeExecutor<T> implements SettingExecutorInterface<T> {
    private final SettingChangerInterface<T> mSettingChanger;

    public SettingValueChangeExecutor(SettingChangerInterface<T> settingChanger) {
        mSettingChanger = settingChanger;
    }

    @Override
    public void onExecute(TypedSettingItem<T> settingItem) {
        mSettingChanger.changeValue(settingItem);
    }
}
