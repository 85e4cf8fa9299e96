/*
 * Gives camera activities a CommonSettings and a MessagePopup, each made on first use and kept for
 * the activity's life. On every resume it refreshes the shared AutoUploadSettings instance, so
 * plug-in availability follows apps installed or removed while the activity was paused.
 */
package com.sonyericsson.cameracommon.activity;

import android.app.Activity;
import android.content.pm.ApplicationInfo;

import com.sonyericsson.cameracommon.autoupload.AutoUploadSettings;
import com.sonyericsson.cameracommon.messagepopup.MessagePopup;
import com.sonyericsson.cameracommon.settings.CommonSettings;

/**
 * Base of the camera activities: holds the common settings and the message popup.
 */
public class BaseExtendedActivity extends Activity {

    private CommonSettings mCommonSettings;
    private MessagePopup mMessagePopup;

    public CommonSettings getCommonSettings() {
        // Made on the first call and reused afterwards, so every caller in this activity shares
        // one instance.
        if (mCommonSettings == null) {
            mCommonSettings = new CommonSettings(this);
        }
        return mCommonSettings;
    }

    public MessagePopup getMessagePopup() {
        if (mMessagePopup == null) {
            mMessagePopup = new MessagePopup(this);
        }
        return mMessagePopup;
    }

    /**
     * Returns true if the app came with the system.
     */
    public boolean isPreinstalledApp() {
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs after super.onResume, so any reader of isAvailable sees a result computed on
        // this resume.
        AutoUploadSettings.getInstance().update(this);
    }
}
