package com.sonyericsson.cameracommon.mediasaving.location;

/**
 * Told whether geotagging is to be used after a geotag setting change.
 */
public interface GeotagSettingListener {
    void onSet(boolean available);
}
