package com.sonyericsson.cameracommon.messagepopup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.Toast;

import com.sonyericsson.cameracommon.R;
import com.sonyericsson.cameracommon.rotatableview.RotatableToast;

/**
 * Shows the messages of the camera: toasts and dialogs.
 */
public class MessagePopup {

    private final Activity mActivity;

    public MessagePopup(Activity activity) {
        mActivity = activity;
    }

    /**
     * Shows a toast.
     *
     * @param textId The message.
     * @param duration Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     * @param position Where the toast shows.
     */
    public void showRotatableToastMessage(int textId, int duration,
            RotatableToast.ToastPosition position) {
        Toast toast = Toast.makeText(mActivity, textId, duration);
        if (position == RotatableToast.ToastPosition.CENTER) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
    }

    /**
     * Shows an error dialog with one button.
     */
    public void showErrorOkExit(int titleId, boolean cancelable, int messageId,
            int okTextId, DialogInterface.OnClickListener okListener,
            DialogInterface.OnDismissListener dismissListener,
            DialogInterface.OnCancelListener cancelListener) {
        showErrorOkAndCancelExit(titleId, cancelable, messageId, okTextId, okListener,
                0, null, dismissListener, cancelListener);
    }

    /**
     * Shows an error dialog with an OK and a cancel button; a text id 0 leaves its button out.
     */
    public void showErrorOkAndCancelExit(int titleId, boolean cancelable, int messageId,
            int okTextId, DialogInterface.OnClickListener okListener,
            int cancelTextId, DialogInterface.OnClickListener cancelButtonListener,
            DialogInterface.OnDismissListener dismissListener,
            DialogInterface.OnCancelListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                .setTitle(titleId)
                .setMessage(messageId)
                .setCancelable(cancelable)
                .setPositiveButton(okTextId, okListener)
                .setOnDismissListener(dismissListener)
                .setOnCancelListener(cancelListener);
        if (cancelTextId != 0) {
            builder.setNegativeButton(cancelTextId, cancelButtonListener);
        }
        builder.show();
    }

    /**
     * Shows the terms of use.
     */
    public void showTermsAndConditions(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.cam_strings_term_of_use_title_txt)
                .setMessage(R.string.cam_strings_term_of_use_txt)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
