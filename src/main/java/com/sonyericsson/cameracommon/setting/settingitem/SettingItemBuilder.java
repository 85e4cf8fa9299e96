/*
 * build makes the TypedSettingItem up front, and each setter writes straight into that item's
 * package-private fields. commit then hands back that same object.
 */
package com.sonyericsson.cameracommon.setting.settingitem;

import com.sonyericsson.cameracommon.setting.executor.SettingExecutorInterface;

/**
 * Builds a setting item.
 */
public class SettingItemBuilder<T> {

    private final TypedSettingItem<T> mItem;

    /**
     * The constructor is private, so instances come only from build.
     */
    private SettingItemBuilder(T data) {
        mItem = new TypedSettingItem<T>(data);
    }

    public static <T> SettingItemBuilder<T> build(T data) {
        return new SettingItemBuilder<T>(data);
    }

    public SettingItemBuilder<T> iconId(int iconId) {
        mItem.mIconId = iconId;
        return this;
    }

    public SettingItemBuilder<T> textId(int textId) {
        mItem.mTextId = textId;
        return this;
    }

    public SettingItemBuilder<T> text(String text) {
        mItem.mText = text;
        return this;
    }

    public SettingItemBuilder<T> dialogItemType(int type) {
        mItem.mDialogItemType = type;
        return this;
    }

    public SettingItemBuilder<T> executor(SettingExecutorInterface<T> executor) {
        mItem.mExecutor = executor;
        return this;
    }

    public SettingItemBuilder<T> selected(boolean selected) {
        mItem.mSelected = selected;
        return this;
    }

    /**
     * Children are appended in call order.
     */
    public SettingItemBuilder<T> item(SettingItem child) {
        mItem.mChildren.add(child);
        return this;
    }

    /**
     * The same instance is returned each time, so setter calls after commit still change an item
     * already handed out.
     */
    public TypedSettingItem<T> commit() {
        return mItem;
    }
}
