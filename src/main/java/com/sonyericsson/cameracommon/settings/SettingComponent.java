package com.sonyericsson.cameracommon.settings;

/**
 * UI control for setting and showing the setting menu.
 */
public interface SettingComponent {

    /**
     * Opens setting menu if already opened close this menu. If for example a main menu is opened a
     * request could be to open a sub menu with a submenu value.
     *
     * @param isStartFromOpen if the menu will be started from open state.
     * @param value the value to be shown.
     * @return Returns true if it is ok to open the menu.
     */
    public boolean open(boolean isStartFromOpen, Parameter value);

    /**
     * Closes setting menu if already opened close this menu.
     */
    public void close();

    /**
     * Current visibility.
     *
     * @return Return current visibility status.
     */
    public int getVisibility();

    /**
     * To set listener to check value when the menu is changed.
     *
     * @param listener Listener for check menu changes.
     */
    public void setOnSettingValueChangeListener(OnSettingValueChangeListener listener);

    /**
     * Resource release function.
     */
    public void release();

    /**
     * Sets the listener notified when the component is opened or closed.
     *
     * @param listener call back listener.
     */
    public void setSettingComponentListener(SettingComponentListener listener);

    /**
     * When orientation is changes this function will be called.
     *
     * @param orientation now orientation
     */
    public void setSensorOrientation(int orientation);

}
