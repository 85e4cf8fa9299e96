/*
 * Stores time shift parameters as strings in a private shared preferences file. Reads return the
 * given default when a key has never been written. Writes use apply, so a following read sees the
 * new value at once while the disk write finishes later.
 */
package com.velnenor.android.addoncamera.timeshift;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the parameters of the time shift camera in shared preferences.
 */
public class TimeShiftParamSharedPrefWrapper {

    private static final String PREFERENCES_NAME = "timeshift_param";

    private final SharedPreferences mPreferences;

    public TimeShiftParamSharedPrefWrapper(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public void setParamToSP(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public String getParamFromSP(String key, String defaultValue) {
        return mPreferences.getString(key, defaultValue);
    }
}
