package com.sonyericsson.cameracommon.setting.dialogitem;

import android.content.Context;

import com.sonyericsson.cameracommon.setting.settingitem.SettingItem;

/**
 * Creates the dialog item view for the dialog item type of a setting item.
 */
public class SettingDialogItemFactory {

    private static final int TYPE_TAB = 1;

    public SettingDialogItem create(Context context, SettingItem item) {
        if (item.getDialogItemType() == TYPE_TAB) {
            return new SettingTab(context, item);
        }
        return new SettingListItem(context, item);
    }
}
