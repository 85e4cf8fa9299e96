package com.sonyericsson.cameracommon.mediasaving.location;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Process;

import com.sonyericsson.cameracommon.R;
import com.sonyericsson.cameracommon.activity.BaseExtendedActivity;
import com.sonyericsson.cameracommon.setting.controller.SettingDialogStack;
import com.sonyericsson.cameracommon.settings.CommonSettingKey;
import com.sonyericsson.cameracommon.settings.CommonSettingValue;
import com.sonyericsson.cameracommon.settings.Geotag;
import com.sonyericsson.cameracommon.settings.GeotagExplanatoryDialog;

/**
 * Applies the geotag setting: listens for location updates while geotagging is on.
 */
public class GeotagManager implements LocationListener {

    private static final long MIN_UPDATE_TIME_MILLIS = 1000;
    private static final float MIN_UPDATE_DISTANCE_METERS = 0;

    private final LocationManager mLocationManager;
    private boolean mIsListening = false;
    private Location mLocation;

    public GeotagManager(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Returns the geotag value that can take effect.
     *
     * @param context The context.
     * @param geotag The geotag setting.
     * @return OFF when location can't be used, else the setting.
     */
    public static Geotag getGeotag(Context context, Geotag geotag) {
        LocationManager locationManager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (context.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, Process.myPid(),
                Process.myUid()) != PackageManager.PERMISSION_GRANTED
                || locationManager.getProviders(true).isEmpty()) {
            return Geotag.OFF;
        }
        return geotag;
    }

    /**
     * Changes the geotag setting. Turning it on the first time shows the geotag explanation
     * first, and the listener hears of it when the explanation is accepted.
     *
     * @param value The new geotag value.
     * @param activity The activity.
     * @param settingDialogStack The setting dialogs, closed before the explanation shows.
     * @param listener Told whether geotagging is to be used: ON was chosen and location can be
     *            used.
     */
    public void setGeotag(CommonSettingValue value, final BaseExtendedActivity activity,
            SettingDialogStack settingDialogStack, final GeotagSettingListener listener) {
        if (value == Geotag.ON && activity.getCommonSettings().get(
                CommonSettingKey.GEO_TAG_EXPLANATORY_DIALOG) == GeotagExplanatoryDialog.ON) {
            settingDialogStack.closeDialogs();
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.cam_strings_geotagging_txt)
                    .setMessage(R.string.cam_strings_geotag_explanation_txt)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.getCommonSettings().set(GeotagExplanatoryDialog.OFF);
                            listener.onSet(getGeotag(activity, Geotag.ON) == Geotag.ON);
                        }
                    })
                    .show();
        } else {
            listener.onSet(getGeotag(activity, (Geotag) value) == Geotag.ON);
        }
    }

    /**
     * Listens for location updates while geotag is ON, and stops while it is OFF.
     *
     * @param geotag The geotag value in effect.
     */
    public void setGeotag(Geotag geotag) {
        if (geotag == Geotag.ON && !mIsListening) {
            for (String provider : mLocationManager.getProviders(true)) {
                mLocationManager.requestLocationUpdates(provider, MIN_UPDATE_TIME_MILLIS,
                        MIN_UPDATE_DISTANCE_METERS, this);
            }
            mIsListening = true;
        } else if (geotag == Geotag.OFF && mIsListening) {
            mLocationManager.removeUpdates(this);
            mIsListening = false;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        mLocation = location;
    }
}
