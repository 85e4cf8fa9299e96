package com.sonyericsson.cameracommon.settings;

/**
 * Interface for menu element listener.
 */
public interface SettingComponentListener {

    /**
     * Call when open menu.
     *
     * @param component menu control instance
     */
    public void onSettingComponentOpened(SettingComponent component);

    /**
     * Calls when close menu.
     *
     * @param component menu control instance
     */
    public void onSettingComponentClosed(SettingComponent component);

}
