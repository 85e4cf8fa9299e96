/*
 * Presents one setting item as a tab-shaped view in a settings dialog. The constructor inflates
 * the tab layout once and caches its child views in a holder. Each time the adapter lays the item
 * out, update rebinds the icon, selection state, height, content description and click handling.
 * Tapping the background selects the item, but only while the tab is on screen. The left, middle
 * and right background pieces are chosen from the top and bottom flags in the layout params.
 */
package com.sonyericsson.cameracommon.setting.dialogitem;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sonyericsson.cameracommon.R;
import com.sonyericsson.cameracommon.setting.dialog.SettingAdapter;
import com.sonyericsson.cameracommon.setting.settingitem.SettingItem;

public class SettingTab extends SettingDialogItem {

    /**
     * Holds the views looked up once in the constructor, so update can rebind them without
     * repeating findViewById.
     */
    private static class ViewHolder {
        View mContainer;
        View mBackground;
        ImageView mImage;
        View mTabBackgroundLeft;
        View mTabBackgroundMiddle;
        View mTabBackgroundRight;
    }

    private final ViewHolder mHolder;
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Clicks are ignored while the tab view, or any of its ancestors, is not visible.
            if (getView().isShown()) {
                select(getItem());
            }
        }

    };

    public SettingTab(Context context, SettingItem settingItem) {
        super(settingItem);
        LayoutInflater inflater = (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mHolder = new ViewHolder();
        // The layout is inflated with no parent, so the root receives no layout params from its
        // XML at this point.
        mHolder.mContainer = inflater.inflate(R.layout.setting_item_tab, null);
        mHolder.mBackground = mHolder.mContainer.findViewById(R.id.background);
        mHolder.mImage = (ImageView)mHolder.mContainer.findViewById(R.id.icon);
        mHolder.mTabBackgroundLeft = mHolder.mContainer.findViewById(R.id.tab_background_left);
        mHolder.mTabBackgroundMiddle = mHolder.mContainer.findViewById(R.id.tab_background_middle);
        mHolder.mTabBackgroundRight = mHolder.mContainer.findViewById(R.id.tab_background_right);
        mHolder.mBackground.setClickable(true);
    }

    @Override
    public void update(ViewGroup parentViewGroup, SettingAdapter.ItemLayoutParams params) {
         Resources res = mHolder.mContainer.getContext().getResources();

        mHolder.mImage.setImageResource(getItem().getIconId());
        // The click listener is attached here rather than in the constructor, so taps do nothing
        // until the first update.
        mHolder.mBackground.setClickable(true);
        mHolder.mBackground.setOnClickListener(mOnClickListener);
        mHolder.mBackground.setSelected(getItem().isSelected());
        // Width always fills the parent, while height comes from the params the adapter passes in
        // for this row.
        mHolder.mBackground.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        mHolder.mBackground.getLayoutParams().height = params.height;
        mHolder.mBackground.setContentDescription(getItem().getContentDescription(res));
        updateBackground(params.top, params.bottom);
    }

    @Override
    public View getView() {
        return mHolder.mContainer;
    }

    /**
     * Shows exactly the pieces that match the tab's position. For example, top=true and
     * bottom=false shows only the left piece. Both flags false shows only the middle piece. Both
     * true shows the left and right pieces, with the middle one hidden.
     */
    private void updateBackground(boolean top, boolean bottom) {
        if (top && bottom) {
            mHolder.mTabBackgroundLeft.setVisibility(View.VISIBLE);
            mHolder.mTabBackgroundMiddle.setVisibility(View.GONE);
            mHolder.mTabBackgroundRight.setVisibility(View.VISIBLE);
        } else if (top) {
            mHolder.mTabBackgroundLeft.setVisibility(View.VISIBLE);
            mHolder.mTabBackgroundMiddle.setVisibility(View.GONE);
            mHolder.mTabBackgroundRight.setVisibility(View.GONE);
        } else if (bottom) {
            mHolder.mTabBackgroundLeft.setVisibility(View.GONE);
            mHolder.mTabBackgroundMiddle.setVisibility(View.GONE);
            mHolder.mTabBackgroundRight.setVisibility(View.VISIBLE);
        } else {
            mHolder.mTabBackgroundLeft.setVisibility(View.GONE);
            mHolder.mTabBackgroundMiddle.setVisibility(View.VISIBLE);
            mHolder.mTabBackgroundRight.setVisibility(View.GONE);
        }
    }
}
