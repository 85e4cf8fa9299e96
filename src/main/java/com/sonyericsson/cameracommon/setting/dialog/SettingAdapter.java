/*
 * Wraps each added SettingItem in a SettingDialogItem made by the factory and serves those views.
 * SettingDialogStack calls getCount and getView to fill its LinearLayouts. Each item keeps one
 * view for its whole life, so getView ignores convertView and only refreshes that view with the
 * item's place in the list.
 */
package com.sonyericsson.cameracommon.setting.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sonyericsson.cameracommon.R;
import com.sonyericsson.cameracommon.setting.dialogitem.SettingDialogItem;
import com.sonyericsson.cameracommon.setting.dialogitem.SettingDialogItemFactory;
import com.sonyericsson.cameracommon.setting.settingitem.SettingItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of setting items, each shown through the dialog item that the factory creates.
 */
public class SettingAdapter extends BaseAdapter {

    /**
     * Layout of an item in its list.
     */
    public static class ItemLayoutParams {
        /**
         * Row height in pixels, read from the setting_item_height dimension.
         */
        public final int height;
        /** The item is the first of the list. */
        public final boolean top;
        /** The item is the last of the list. */
        public final boolean bottom;

        public ItemLayoutParams(int height, boolean top, boolean bottom) {
            this.height = height;
            this.top = top;
            this.bottom = bottom;
        }
    }

    private final Context mContext;
    private final SettingDialogItemFactory mFactory;
    private final List<SettingDialogItem> mDialogItems = new ArrayList<SettingDialogItem>();

    public SettingAdapter(Context context, SettingDialogItemFactory factory) {
        mContext = context;
        mFactory = factory;
    }

    public void add(SettingItem item) {
        // The dialog item, and with it its view, is made once here when the item is added, not in
        // getView.
        mDialogItems.add(mFactory.create(mContext, item));
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDialogItems.size();
    }

    @Override
    public SettingItem getItem(int position) {
        return mDialogItems.get(position).getItem();
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so an id only means something within one adapter.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SettingDialogItem dialogItem = mDialogItems.get(position);
        // top and bottom come from the position. With three items, position 0 gets top true and
        // position 2 gets bottom true, and a single item gets both.
        dialogItem.update(parent, new ItemLayoutParams(
                mContext.getResources().getDimensionPixelSize(R.dimen.setting_item_height),
                position == 0, position == getCount() - 1));
        return dialogItem.getView();
    }
}
