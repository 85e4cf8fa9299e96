/*
 * Holds the display data and selection state of an item. SettingItemBuilder fills these
 * package-private fields, and TypedSettingItem supplies execute.
 */
package com.sonyericsson.cameracommon.setting.settingitem;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

/**
 * An item of a setting dialog or of the shortcut bar.
 */
public abstract class SettingItem {

    int mIconId;
    int mTextId;
    String mText;
    int mDialogItemType;
    boolean mSelected;
    /**
     * Children are added only through the builder. getChildren returns this same list.
     */
    final List<SettingItem> mChildren = new ArrayList<SettingItem>();

    public int getIconId() {
        return mIconId;
    }

    public String getText(Resources res) {
        // A literal text wins over a resource id. With only textId set, the string resource is
        // returned, and with neither set, null is returned.
        return mText != null || mTextId == 0 ? mText : res.getString(mTextId);
    }

    public String getContentDescription(Resources res) {
        return getText(res);
    }

    public int getDialogItemType() {
        return mDialogItemType;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    public List<SettingItem> getChildren() {
        return mChildren;
    }

    /**
     * Runs the executor of this item.
     */
    public abstract void execute();
}
