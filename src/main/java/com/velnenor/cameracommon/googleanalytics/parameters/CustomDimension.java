package com.velnenor.cameracommon.googleanalytics.parameters;

import android.os.Build;

/**
 * Holder for the custom dimensions set through EasyTrackerUtil.setCustomDimension.
 */
public class CustomDimension {

    /**
     * Slot of a custom dimension.
     */
    public enum Index {
        BUILD_ID(1),
        BUILD_MODEL(2),
        SAMPLE_RATE(3),
        BUILD_TYPE(4);

        public final int mValue;

        private Index(int value) {
            mValue = value;
        }
    }

    /**
     * Value of a custom dimension: the build, and the share of users sampled in percent.
     */
    public enum Value {
        BUILD_ID(Build.ID),
        BUILD_MODEL(Build.MODEL),
        SAMPLE_RATE("100"),
        BUILD_TYPE(Build.TYPE);

        public final String mName;

        private Value(String name) {
            mName = name;
        }
    }
}
