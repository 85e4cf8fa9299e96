package com.sonyericsson.cameracommon.setting.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.sonyericsson.cameracommon.setting.dialog.SettingAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The stack of open setting dialogs: the menu dialog at the bottom, second layer dialogs on it.
 */
public class SettingDialogStack {

    private final Activity mActivity;
    private final List<Dialog> mDialogs = new ArrayList<Dialog>();
    private Dialog mMenuDialog;
    private LinearLayout mMenuItems;
    private View.OnKeyListener mOnInterceptKeyListener;

    public SettingDialogStack(Activity activity) {
        mActivity = activity;
    }

    /**
     * Opens the menu dialog, closing any open dialog first.
     *
     * @param tabs The setting group tabs.
     * @param items The items of the first group.
     */
    public void openMenuDialog(SettingAdapter tabs, SettingAdapter items) {
        closeDialogs();
        LinearLayout menu = new LinearLayout(mActivity);
        menu.setOrientation(LinearLayout.VERTICAL);
        LinearLayout tabRow = new LinearLayout(mActivity);
        fill(tabRow, tabs);
        menu.addView(tabRow);
        mMenuItems = createList(items);
        menu.addView(mMenuItems);
        mMenuDialog = open(menu);
    }

    public Dialog getMenuDialog() {
        return mMenuDialog;
    }

    /**
     * Shows other items in the menu dialog.
     *
     * @param items The new items.
     */
    public void updateMenuDialog(SettingAdapter items) {
        fill(mMenuItems, items);
    }

    /**
     * Opens a dialog on top of the open ones.
     *
     * @param items The items of the dialog.
     */
    public void openSecondLayerDialog(SettingAdapter items) {
        open(createList(items));
    }

    /**
     * Closes the top dialog.
     */
    public void closeCurrentDialog() {
        if (!mDialogs.isEmpty()) {
            Dialog dialog = mDialogs.get(mDialogs.size() - 1);
            forget(dialog);
            dialog.dismiss();
        }
    }

    public void closeDialogs() {
        while (!mDialogs.isEmpty()) {
            closeCurrentDialog();
        }
    }

    public boolean isDialogOpened() {
        return !mDialogs.isEmpty();
    }

    /**
     * Sets the listener that sees the keys of the dialogs first.
     *
     * @param listener Returns true when it consumes the key.
     */
    public void setOnInterceptKeyListener(View.OnKeyListener listener) {
        mOnInterceptKeyListener = listener;
    }

    private LinearLayout createList(SettingAdapter items) {
        LinearLayout list = new LinearLayout(mActivity);
        list.setOrientation(LinearLayout.VERTICAL);
        fill(list, items);
        return list;
    }

    private static void fill(LinearLayout layout, SettingAdapter adapter) {
        layout.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            layout.addView(adapter.getView(i, null, layout));
        }
    }

    private Dialog open(final View content) {
        final Dialog dialog = new Dialog(mActivity);
        dialog.setContentView(content);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                return mOnInterceptKeyListener != null
                        && mOnInterceptKeyListener.onKey(content, keyCode, event);
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                forget(dialog);
            }
        });
        mDialogs.add(dialog);
        dialog.show();
        return dialog;
    }

    private void forget(Dialog dialog) {
        mDialogs.remove(dialog);
        if (dialog == mMenuDialog) {
            mMenuDialog = null;
        }
    }
}
