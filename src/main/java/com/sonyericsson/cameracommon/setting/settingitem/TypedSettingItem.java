package com.sonyericsson.cameracommon.setting.settingitem;

import com.sonyericsson.cameracommon.setting.executor.SettingExecutorInterface;

/**
 * A setting item that holds data of type T and the executor for it.
 */
public class TypedSettingItem<T> extends SettingItem {

    private final T mData;
    SettingExecutorInterface<T> mExecutor;

    TypedSettingItem(T data) {
        mData = data;
    }

    public T getData() {
        return mData;
    }

    @Override
    public void execute() {
        if (mExecutor != null) {
            mExecutor.onExecute(this);
        }
    }
}
