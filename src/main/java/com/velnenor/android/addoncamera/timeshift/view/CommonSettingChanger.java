/*
 * Applies a common setting chosen in the menu to the time-shift activity. It switches on the
 * item's key: most keys store the value in the activity's common settings, some add a side effect,
 * and fast capture and geotag changes are also sent as analytics events. A geotag change goes to
 * the geotag manager with the dialog stack and a listener, and the stored value is written only
 * when that listener's onSet reports the outcome.
 */
package com.velnenor.android.addoncamera.timeshift.view;

import com.sonyericsson.cameracommon.activity.BaseExtendedActivity;
import com.sonyericsson.cameracommon.mediasaving.location.GeotagSettingListener;
import com.sonyericsson.cameracommon.setting.controller.SettingDialogStack;
import com.sonyericsson.cameracommon.setting.executor.SettingChangerInterface;
import com.sonyericsson.cameracommon.setting.settingitem.TypedSettingItem;
import com.sonyericsson.cameracommon.settings.CommonSettingValue;
import com.sonyericsson.cameracommon.settings.Geotag;
import com.sonyericsson.cameracommon.utility.PresetConfigurationResolver;
import com.velnenor.android.addoncamera.timeshift.TimeShiftActivity;
import com.velnenor.cameracommon.googleanalytics.EasyTrackerUtil;
import com.velnenor.cameracommon.googleanalytics.parameters.Event;

/**
 * Applies changes of the common settings.
 */

public class CommonSettingChanger implements SettingChangerInterface<CommonSettingValue> {

    private final TimeShiftActivity mActivity;
    private final SettingDialogStack mSettingDialogStack;

    /**
     * Class constructor.
     *
     * @param activity The activity for common setting changer.
     * @param settingDialogStack setting dialog stack.
     */
    public CommonSettingChanger(BaseExtendedActivity activity,
            SettingDialogStack settingDialogStack) {
        // The activity must be a TimeShiftActivity; any other BaseExtendedActivity throws
        // ClassCastException here.
        mActivity = (TimeShiftActivity) activity;
        mSettingDialogStack = settingDialogStack;
    }

    @Override
    public void changeValue(TypedSettingItem<CommonSettingValue> item) {
        // Only FAST_CAPTURE and GEO_TAG set this, so only their changes are reported.
        boolean isTarget = false;
        switch (item.getData().getCommonSettingKey()) {
            case FAST_CAPTURE:
                mActivity.getCommonSettings().set(item.getData());
                isTarget = true;
                break;
            case SHUTTER_SOUND:
                mActivity.getCommonSettings().set(item.getData());
                // The value is stored whether or not the sound plays.
                if (PresetConfigurationResolver.isShutterSoundEnabled(mActivity)) {
                    mActivity.playShutterSound();
                }
                break;
            case GEO_TAG:
                // Nothing is stored here. For geotag, the event sent below carries the requested
                // value, not the final one from onSet.
                mActivity.getGeoTagManager().setGeotag(item.getData(), mActivity,
                        mSettingDialogStack,
                        new GeotagDialogListener());
                isTarget = true;
                break;
            case SAVE_DESTINATION:
                mActivity.getCommonSettings().set(item.getData());
                // The value is stored first, then the activity is told to apply the save
                // destination.
                mActivity.setDestinationToSave();
                break;
            case VOLUME_KEY:
                mActivity.getCommonSettings().set(item.getData());
                break;
            // Unlisted keys are neither stored nor reported.
            default:
                break;
        }

        if (isTarget) {
            EasyTrackerUtil.sendEvent(Event.Category.SETTINGS_COMMON,
                    item.getData().getCommonSettingKey().toString(),
                    item.getData().toString());
        }
    }

    /**
     * GeotagDialogListener.
     */
    private class GeotagDialogListener implements GeotagSettingListener {

        @Override
        public void onSet(boolean available) {
            // Both the manager and the stored setting take the availability result, so a requested
            // ON that is unavailable ends as OFF.
            Geotag geotag = available ? Geotag.ON : Geotag.OFF;
            mActivity.getGeoTagManager().setGeotag(geotag);
            mActivity.getCommonSettings().set(geotag);
        }
    }
}
