/*
 * Robolectric tests of shared camera rules that depend on device state. They check that a forced
 * shutter sound overrides the stored setting, how hardware keys map to the shutter under the
 * volume-key setting, when geotagging is allowed, and when the SD-card save destination is
 * offered. Each test changes state through Robolectric shadows, system properties or stored
 * settings, then checks the result of a call on the code under test. The only field the tests
 * share is the Robolectric application.
 */
package com.sonyericsson.cameracommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.KeyEvent;

import com.sonyericsson.cameracommon.activity.BaseExtendedActivity;
import com.sonyericsson.cameracommon.keytranslator.KeyEventTranslator;
import com.sonyericsson.cameracommon.mediasaving.location.GeotagManager;
import com.sonyericsson.cameracommon.settings.CommonSettings;
import com.sonyericsson.cameracommon.settings.Geotag;
import com.sonyericsson.cameracommon.settings.SaveDestination;
import com.sonyericsson.cameracommon.settings.ShutterSound;
import com.sonyericsson.cameracommon.settings.VolumeKey;
import com.sonyericsson.cameracommon.utility.PresetConfigurationResolver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CommonRulesTest {

    /**
     * Settings written through this application are the ones the code under test reads back.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void shutterSoundIsEnabledWhenForced() {
        // OFF is stored first, so the assertion shows that the forced system property wins over
        // the user setting.
        new CommonSettings(mApp).set(ShutterSound.OFF);
        ShadowSystemProperties.override("ro.camera.sound.forced", "true");
        assertTrue(PresetConfigurationResolver.isShutterSoundEnabled(mApp));
    }

    @Test
    public void keysTranslateToShutterByVolumeKeySetting() {
        // The activity is built without running its lifecycle; the translator and the common
        // settings are taken from that instance.
        BaseExtendedActivity activity = Robolectric.buildActivity(BaseExtendedActivity.class).get();
        KeyEventTranslator translator = new KeyEventTranslator(activity);
        KeyEventTranslator.TranslatedKeyCode shutter =
                KeyEventTranslator.TranslatedKeyCode.FOCUS_AND_SHUTTER;
        assertSame(shutter, translator.translateKeyCode(KeyEvent.KEYCODE_CAMERA));
        assertSame(shutter, translator.translateKeyCode(KeyEvent.KEYCODE_FOCUS));
        // Under the default volume-key setting, volume keys are not shutter keys, and BACK never
        // is.
        assertSame(KeyEventTranslator.TranslatedKeyCode.OTHER,
                translator.translateKeyCode(KeyEvent.KEYCODE_VOLUME_UP));
        assertSame(KeyEventTranslator.TranslatedKeyCode.OTHER,
                translator.translateKeyCode(KeyEvent.KEYCODE_BACK));
        // After switching to HW_CAMERA_KEY, both volume keys translate the same as the camera key.
        activity.getCommonSettings().set(VolumeKey.HW_CAMERA_KEY);
        assertSame(shutter, translator.translateKeyCode(KeyEvent.KEYCODE_VOLUME_UP));
        assertSame(shutter, translator.translateKeyCode(KeyEvent.KEYCODE_VOLUME_DOWN));
    }

    @Test
    public void geotagIsOffWithoutPermissionOrProvider() {
        LocationManager locationManager =
                (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);
        // Every provider is disabled first, so only the permission and the single provider
        // re-enabled below decide the result.
        for (String provider : locationManager.getAllProviders()) {
            shadowOf(locationManager).setProviderEnabled(provider, false);
        }
        // Requested ON falls back to OFF with neither permission nor provider, and still with the
        // permission alone.
        assertSame(Geotag.OFF, GeotagManager.getGeotag(mApp, Geotag.ON));
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertSame(Geotag.OFF, GeotagManager.getGeotag(mApp, Geotag.ON));
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Permission plus the network provider keeps ON, while a requested OFF stays OFF.
        assertSame(Geotag.ON, GeotagManager.getGeotag(mApp, Geotag.ON));
        assertSame(Geotag.OFF, GeotagManager.getGeotag(mApp, Geotag.OFF));
    }

    @Test
    public void sdCardIsOfferedOnlyWhenRemovableVolumeIsMounted() {
        StorageManager storage = (StorageManager) mApp.getSystemService(Context.STORAGE_SERVICE);
        // With no storage volumes added, only internal storage is offered.
        assertEquals(Arrays.asList(SaveDestination.EMMC), SaveDestination.getOptions(mApp));
        // A removable but unmounted volume and a mounted non-removable one both leave the options
        // unchanged.
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("usb", new File("/usb"),
                "USB", Process.myUserHandle(), Environment.MEDIA_UNMOUNTED)
                .setIsRemovable(true).build());
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("internal", new File("/data"),
                "Internal", Process.myUserHandle(), Environment.MEDIA_MOUNTED).build());
        assertEquals(Arrays.asList(SaveDestination.EMMC), SaveDestination.getOptions(mApp));
        // Only a volume that is both mounted and removable adds SDCARD, after EMMC.
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("sd", new File("/sdcard1"),
                "SD card", Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                .setIsRemovable(true).build());
        assertEquals(Arrays.asList(SaveDestination.EMMC, SaveDestination.SDCARD),
                SaveDestination.getOptions(mApp));
        // The SD destination resolves to the added volume's path.
        assertEquals(new File("/sdcard1"), SaveDestination.SDCARD.getDirectory(mApp));
    }
}
