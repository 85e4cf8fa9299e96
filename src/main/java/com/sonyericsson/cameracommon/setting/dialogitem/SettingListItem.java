/*
 * Shows one setting item as a row inflated from setting_item. update copies the icon, text,
 * selection, height and content description from the item. A tap on the background selects the
 * item through SettingDialogItem.select, which runs its executor. For value-type items, the tap
 * first moves the selected mark to this row among all rows of the same parent, both in the items
 * and in their backgrounds.
 */
package com.sonyericsson.cameracommon.setting.dialogitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sonyericsson.cameracommon.R;
import com.sonyericsson.cameracommon.setting.dialog.SettingAdapter;
import com.sonyericsson.cameracommon.setting.settingitem.SettingItem;

/**
 * A setting item shown as a row with an icon and a text.
 */
public class SettingListItem extends SettingDialogItem {

    /** The dialog item type of a setting's values, one of which is selected. */
    private static final int TYPE_VALUE = 3;

    private final View mContainer;
    private final View mBackground;
    private final ImageView mIcon;
    private final TextView mText;

    public SettingListItem(Context context, SettingItem settingItem) {
        super(settingItem);
        mContainer = LayoutInflater.from(context).inflate(R.layout.setting_item, null);
        mBackground = mContainer.findViewById(R.id.background);
        mIcon = (ImageView) mContainer.findViewById(R.id.icon);
        mText = (TextView) mContainer.findViewById(R.id.text);
        // The tag lets the click handler reach each sibling row's SettingItem.
        mContainer.setTag(settingItem);
        mBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getItem().getDialogItemType() == TYPE_VALUE) {
                    // The tapped value becomes the one selected in its open layer.
                    ViewGroup layer = (ViewGroup) mContainer.getParent();
                    // With three rows and the second one tapped, rows 0 and 2 are unselected and
                    // row 1 is selected, so one value stays marked.
                    for (int i = 0; i < layer.getChildCount(); i++) {
                        View row = layer.getChildAt(i);
                        ((SettingItem) row.getTag()).setSelected(row == mContainer);
                        row.findViewById(R.id.background).setSelected(row == mContainer);
                    }
                }
                // The marks are set before the executor runs, so the executor sees the new
                // selection.
                select(getItem());
            }
        });
    }

    @Override
    public void update(ViewGroup parentViewGroup, SettingAdapter.ItemLayoutParams params) {
        SettingItem item = getItem();
        // An icon id of 0 or below, such as -1, hides the icon and frees its space.
        if (item.getIconId() > 0) {
            mIcon.setImageResource(item.getIconId());
            mIcon.setVisibility(View.VISIBLE);
        } else {
            mIcon.setVisibility(View.GONE);
        }
        mText.setText(item.getText(mContainer.getResources()));
        mBackground.setSelected(item.isSelected());
        // Only the height is taken from params; top and bottom are not used here.
        mBackground.getLayoutParams().height = params.height;
        mBackground.setContentDescription(item.getContentDescription(mContainer.getResources()));
    }

    @Override
    public View getView() {
        return mContainer;
    }
}
