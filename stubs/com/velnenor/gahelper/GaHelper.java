/*
 * Stand-in for GaHelper of the maker's helper library, which can't be had. It reads the
 * consent to send usage data (a system setting, given when unset) and opts the tracker in
 * or out.
 */
package com.velnenor.gahelper;

import android.content.Context;
import android.provider.Settings;

import com.google.analytics.tracking.android.EasyTracker;

public class GaHelper {

    /** System setting: 1 when the user agrees to send usage data, 0 when not. */
    private static final String USAGE_DATA_CONSENT = "usage_data_consent";

    private final Context mContext;

    public GaHelper(Context context) {
        mContext = context;
    }

    public void readAndSetGaEnabled() {
        boolean enabled = Settings.System.getInt(mContext.getContentResolver(),
                USAGE_DATA_CONSENT, 1) != 0;
        EasyTracker.getInstance().setAppOptOut(!enabled);
    }
}
