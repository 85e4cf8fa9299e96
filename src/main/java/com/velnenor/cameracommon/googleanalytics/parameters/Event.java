package com.velnenor.cameracommon.googleanalytics.parameters;

/**
 * Holder for the event categories reported through EasyTrackerUtil.sendEvent.
 */
public class Event {
    /**
     * Event category of Google Analytics.
     */
    public enum Category {
        SETTINGS_COMMON("SettingsCommon");

        /**
         * The name of the category.
         */
        public final String mName;

        private Category(String name) {
            mName = name;
        }
    }
}
