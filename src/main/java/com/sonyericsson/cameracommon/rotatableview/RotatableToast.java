package com.sonyericsson.cameracommon.rotatableview;

/**
 * Toast of the camera.
 */
public class RotatableToast {

    /**
     * Where a toast shows.
     */
    public enum ToastPosition {
        CENTER,
    }
}
