package com.sonyericsson.cameracommon.setting.dialogitem;

import android.view.View;
import android.view.ViewGroup;

import com.sonyericsson.cameracommon.setting.dialog.SettingAdapter;
import com.sonyericsson.cameracommon.setting.settingitem.SettingItem;

/**
 * The view of a setting item in a dialog.
 */
public abstract class SettingDialogItem {

    private final SettingItem mItem;

    public SettingDialogItem(SettingItem item) {
        mItem = item;
    }

    public SettingItem getItem() {
        return mItem;
    }

    /**
     * Selects an item, which runs its executor.
     *
     * @param item The item to select.
     */
    public void select(SettingItem item) {
        item.execute();
    }

    /**
     * Updates the view from the item.
     *
     * @param parentViewGroup The parent of the view.
     * @param params The layout of the item in its list.
     */
    public abstract void update(ViewGroup parentViewGroup, SettingAdapter.ItemLayoutParams params);

    public abstract View getView();
}
