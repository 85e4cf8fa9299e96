package com.velnenor.android.addoncamera.timeshift.parameters;

import com.velnenor.android.addoncamera.timeshift.R;

/**
 * How many photos of a time shift burst are saved.
 */
public enum SavePhotos {
    ONLY_ONE(R.string.cam_strings_settings_save_photos_only_one_txt),
    ALL(R.string.cam_strings_settings_save_photos_all_txt);

    private static final String SHARED_PREFS_KEY = "save_photos";

    private final int mTextId;

    SavePhotos(int textId) {
        mTextId = textId;
    }

    /**
     * The value kept in shared preferences, the same as toString().
     */
    public String getValue() {
        return toString();
    }

    public static String getSharedPrefsKey() {
        return SHARED_PREFS_KEY;
    }

    public int getIconId() {
        return -1;
    }

    public int getTextId() {
        return mTextId;
    }
}
