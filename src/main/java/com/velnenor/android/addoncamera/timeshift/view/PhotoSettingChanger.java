/*
 * Writes the chosen save-photos value to shared preferences through the wrapper, under the key
 * that SavePhotos supplies, with no other side effect.
 */
package com.velnenor.android.addoncamera.timeshift.view;

import com.sonyericsson.cameracommon.setting.executor.SettingChangerInterface;
import com.sonyericsson.cameracommon.setting.settingitem.TypedSettingItem;
import com.velnenor.android.addoncamera.timeshift.TimeShiftParamSharedPrefWrapper;
import com.velnenor.android.addoncamera.timeshift.parameters.SavePhotos;

/**
 * A class to change photo settings.
 */
public class PhotoSettingChanger implements SettingChangerInterface<SavePhotos> {

    private TimeShiftParamSharedPrefWrapper mPref;

    public PhotoSettingChanger(TimeShiftParamSharedPrefWrapper pref) {
        mPref = pref;
    }

    @Override
    public void changeValue(TypedSettingItem<SavePhotos> item) {
        // The item's raw value is stored, not the enum itself.
        mPref.setParamToSP(SavePhotos.getSharedPrefsKey(), item.getData().getValue());
    }
}
