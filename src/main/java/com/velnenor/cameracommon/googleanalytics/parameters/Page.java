package com.velnenor.cameracommon.googleanalytics.parameters;

/**
 * Holder for the screen names reported through EasyTrackerUtil.sendView.
 */
public class Page {
    /**
     * App Screen class of Google Analytics. App Screen refers to the name of the activity.
     */
    public enum AppScreen {
        /**
         * Only the mName strings reach Google Analytics, so renaming a string splits that screen's
         * reports while renaming a constant does not.
         */
        SUPERIOR_AUTO("SuperiorAuto"),
        FRONT_CAMERA("FrontCamera"),
        MANUAL_PHOTO("Manual/Photo"),
        MANUAL_VIDEO("Manual/Video"),
        PICTURE_EFFECT("PictureEffect"),
        PICTURE_EFFECT_MULTI("PictureEffect/Multi"),
        PANORAMA("Panorama"),
        TIMESHIFT("TimeShift"),
        FOUR_K_VIDEO("4K Video"),
        TIMESHIFT_VIDEO("TimeShiftVideo");

        /**
         * The name of the App Screen.
         */
        public final String mName;

        /**
         * Private constructor.
         *
         * @param name The name of the App Screen.
         */
        private AppScreen(String name) {
            mName = name;
        }
    }
}
