/*
 * Robolectric tests of the TimeShiftActivity settings menu, driven only through its views. The
 * Misc entry of the shortcut bar opens the menu dialog, the tab row switches it to the common
 * settings, and choosing a row opens a second-layer dialog of options. The helpers walk a dialog's
 * view tree for views with id text, use their parents as rows, and let choose click a row and
 * return the latest dialog. Each test then checks what was stored in shared preferences or
 * CommonSettings, which dialogs still show, and which option row is selected.
 */
package com.velnenor.android.addoncamera.timeshift.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.media.MediaActionSound;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sonyericsson.cameracommon.autoupload.AutoUploadSettings;
import com.sonyericsson.cameracommon.settings.CommonSettingKey;
import com.sonyericsson.cameracommon.settings.CommonSettings;
import com.sonyericsson.cameracommon.settings.Geotag;
import com.sonyericsson.cameracommon.settings.GeotagExplanatoryDialog;
import com.sonyericsson.cameracommon.settings.SaveDestination;
import com.sonyericsson.cameracommon.settings.ShutterSound;
import com.sonyericsson.cameracommon.settings.VolumeKey;
import com.velnenor.android.addoncamera.timeshift.LenientContextImplShadow;
import com.velnenor.android.addoncamera.timeshift.R;
import com.velnenor.android.addoncamera.timeshift.TimeShiftActivity;
import com.velnenor.android.addoncamera.timeshift.TimeShiftParamSharedPrefWrapper;
import com.velnenor.android.addoncamera.timeshift.parameters.SavePhotos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaActionSound;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LenientContextImplShadow.class)
public class SettingsMenuTest {

    /**
     * Set by start(); openMenu reads the shortcut bar from it, so start must run before any menu
     * helper.
     */
    private TimeShiftActivity mActivity;

    private TimeShiftActivity start() {
        mActivity = Robolectric.buildActivity(TimeShiftActivity.class).setup().get();
        return mActivity;
    }

    private Dialog openMenu() {
        ListView bar = (ListView) mActivity.findViewById(R.id.shortcut_bar);
        // The fifth entry's row is built through the adapter and its background view clicked; the
        // menu it opens is returned as the latest dialog.
        bar.getAdapter().getView(4, null, bar).findViewById(R.id.background).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private Dialog openCommonTab() {
        Dialog menu = openMenu();
        // The tab row comes first in the menu.
        menu.findViewById(R.id.background).performClick();
        // Returns the same dialog, now listing the common settings rows.
        return menu;
    }

    /**
     * Text views are collected depth first in child order, so the list follows the order of rows
     * in the layout.
     */
    private static List<View> rows(Dialog dialog) {
        List<View> texts = new ArrayList<View>();
        collectTexts(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectTexts(View view, List<View> texts) {
        // A match ends the descent, so views inside a text view are never searched.
        if (view.getId() == R.id.text) {
            texts.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static List<String> texts(Dialog dialog) {
        List<String> result = new ArrayList<String>();
        for (View text : rows(dialog)) {
            result.add(((TextView) text).getText().toString());
        }
        return result;
    }

    /**
     * Returns the parent of the first text view whose text matches exactly, because clicks and
     * selection state belong to the row; fails listing the visible texts when none match.
     */
    private static View row(Dialog dialog, String text) {
        for (View view : rows(dialog)) {
            if (((TextView) view).getText().toString().equals(text)) {
                return (View) view.getParent();
            }
        }
        throw new AssertionError(text + " not in " + texts(dialog));
    }

    /**
     * Returns the latest dialog after the click: the new second layer when one opened, otherwise
     * whichever dialog was already latest.
     */
    private static Dialog choose(Dialog dialog, String text) {
        row(dialog, text).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * A new CommonSettings reads what the menu stored, so a value checked here has been persisted.
     */
    private CommonSettings storedSettings() {
        return new CommonSettings(RuntimeEnvironment.getApplication());
    }

    @Test
    public void miscOpensMenuWithCommonTabAndSavePhotos() {
        start();
        Dialog menu = openMenu();
        assertTrue(menu.isShowing());
        // Left and right tab backgrounds show and the middle one is hidden; the first tab lists
        // only Save photos.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.tab_background_left).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.tab_background_middle).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.tab_background_right).getVisibility());
        assertEquals(Arrays.asList("Save photos"), texts(menu));
    }

    @Test
    public void savePhotosChoiceIsStoredClosesDialogsAndShowsSelected() {
        start();
        Dialog second = choose(openMenu(), "Save photos");
        assertEquals(Arrays.asList("Only one", "All"), texts(second));
        // Choosing All stores ALL under the SavePhotos key and closes the second layer.
        choose(second, "All");
        assertEquals("ALL", new TimeShiftParamSharedPrefWrapper(mActivity)
                .getParamFromSP(SavePhotos.getSharedPrefsKey(), ""));
        assertFalse(second.isShowing());

        // Reopening marks the stored choice selected and the other option not.
        second = choose(openMenu(), "Save photos");
        assertTrue(row(second, "All").isSelected());
        assertFalse(row(second, "Only one").isSelected());
    }

    @Test
    public void commonTabListsSettingsByAvailability() {
        start();
        // With no removable volume, plugin or permission set up, only these four common rows
        // appear, in this order.
        assertEquals(Arrays.asList("Geotagging", "Volume key", "Shutter sound", "Terms of use"),
                texts(openCommonTab()));
    }

    @Test
    public void autoUploadShowsWithPluginAndPermissionAndStartsPluginList() {
        Context app = RuntimeEnvironment.getApplication();
        // A resolvable activity for the plugin-list action is registered before start, yet without
        // the permission the Auto upload row stays hidden.
        Intent pluginList = new Intent("com.sonyericsson.cameracommon.autoupload.action.PLUGIN_LIST");
        ResolveInfo plugin = new ResolveInfo();
        plugin.activityInfo = new ActivityInfo();
        plugin.activityInfo.packageName = "plugin";
        plugin.activityInfo.name = "PluginList";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(pluginList, plugin);
        start();
        assertFalse(texts(openCommonTab()).contains("Auto upload"));

        // Once the permission is granted, reopening the tab shows the row, and choosing it starts
        // an activity with the plugin-list action.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(AutoUploadSettings.PERMISSION_AUTO_UPLOAD);
        choose(openCommonTab(), "Auto upload");
        assertEquals(pluginList.getAction(),
                shadowOf(mActivity).getNextStartedActivity().getAction());
    }

    @Test
    public void saveDestinationShowsWithRemovableVolumeAndClosesSecondLayer() {
        StorageManager storage = (StorageManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.STORAGE_SERVICE);
        // A mounted removable volume makes the Save destination row appear in the common tab.
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("sd", new File("/sdcard1"),
                "SD card", Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                .setIsRemovable(true).build());
        start();
        Dialog menu = openCommonTab();
        Dialog second = choose(menu, "Save destination");
        choose(second, "SD card");
        // The choice is stored and closes only the second layer, leaving the menu open; reopening
        // shows SD card selected.
        assertSame(SaveDestination.SDCARD, storedSettings().get(CommonSettingKey.SAVE_DESTINATION));
        assertFalse(second.isShowing());
        assertTrue(menu.isShowing());
        assertTrue(row(choose(menu, "Save destination"), "SD card").isSelected());
    }

    @Test
    public void volumeKeyChoiceRefreshesMenuAndMakesVolumeKeysCloseDialogs() {
        start();
        Dialog menu = openCommonTab();
        Dialog second = choose(menu, "Volume key");
        // Zoom is the default, and while it is selected a volume key does not close the dialog.
        assertEquals(Arrays.asList("Zoom", "Volume", "Camera key"), texts(second));
        assertTrue(row(second, "Zoom").isSelected());
        KeyEvent volumeUp = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        second.dispatchKeyEvent(volumeUp);
        assertTrue(second.isShowing());

        // Choosing Camera key closes the second layer and stores HW_CAMERA_KEY; after that, volume
        // up closes both dialogs.
        choose(second, "Camera key");
        assertFalse(second.isShowing());
        assertSame(VolumeKey.HW_CAMERA_KEY, storedSettings().get(CommonSettingKey.VOLUME_KEY));
        second = choose(menu, "Volume key");
        assertTrue(row(second, "Camera key").isSelected());
        second.dispatchKeyEvent(volumeUp);
        assertFalse(second.isShowing());
        assertFalse(menu.isShowing());
    }

    @Test
    public void cameraKeyClosesDialogs() {
        start();
        Dialog menu = openMenu();
        // A camera key press closes the menu dialog.
        menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
        assertFalse(menu.isShowing());
    }

    @Test
    public void geotagOnShowsExplanationOnceAndListensForLocation() {
        Context app = RuntimeEnvironment.getApplication();
        LocationManager locationManager =
                (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled but no location permission is granted yet.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        start();
        // The first On shows an alert; confirming it without the permission leaves the stored
        // geotag OFF.
        choose(choose(openCommonTab(), "Geotagging"), "On");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE)
                .performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(Geotag.OFF, storedSettings().get(CommonSettingKey.GEO_TAG));

        // With the explanatory-dialog setting stored as ON and permission granted, choosing On
        // closes the menu and shows an explanation without starting location updates yet.
        storedSettings().set(GeotagExplanatoryDialog.ON);
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Dialog menu = openCommonTab();
        choose(choose(menu, "Geotagging"), "On");
        assertFalse(menu.isShowing());
        AlertDialog explanation = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(explanation.isShowing());
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());

        // Confirming stores ON, registers location listeners, and leaves a GAV2 log entry naming
        // the GEO_TAG ON event.
        explanation.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(Geotag.ON, storedSettings().get(CommonSettingKey.GEO_TAG));
        assertFalse(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
        assertTrue(ShadowLog.getLogsForTag("GAV2").get(ShadowLog.getLogsForTag("GAV2").size() - 1)
                .msg.contains("event SettingsCommon/GEO_TAG/ON"));

        // Off removes the listeners at once; choosing On again stores ON and listens with no new
        // alert, so the explanation shows only once.
        Dialog second = choose(openCommonTab(), "Geotagging");
        assertTrue(row(second, "On").isSelected());
        choose(second, "Off");
        assertTrue(row(second, "Off").isSelected());
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
        choose(second, "On");
        assertSame(explanation, ShadowAlertDialog.getLatestAlertDialog());
        assertSame(Geotag.ON, storedSettings().get(CommonSettingKey.GEO_TAG));
        assertFalse(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void shutterSoundOnPlaysTheSoundAndOffDoesNot() {
        start();
        Dialog menu = openCommonTab();
        Dialog second = choose(menu, "Shutter sound");
        choose(second, "On");
        // Choosing On plays the shutter click once as a preview.
        assertEquals(1, ShadowMediaActionSound.getPlayCount(MediaActionSound.SHUTTER_CLICK));
        // Choosing Off stores OFF and plays nothing, so the count stays at 1.
        choose(second, "Off");
        assertSame(ShutterSound.OFF, storedSettings().get(CommonSettingKey.SHUTTER_SOUND));
        assertEquals(1, ShadowMediaActionSound.getPlayCount(MediaActionSound.SHUTTER_CLICK));
        assertTrue(row(second, "Off").isSelected());
        assertFalse(row(second, "On").isSelected());

        // Cancelling the second layer keeps the stored choice, and reopening shows Off selected.
        second.cancel();
        assertTrue(row(choose(menu, "Shutter sound"), "Off").isSelected());
    }

    @Test
    public void termsOfUseShowsTheTerms() {
        start();
        // Terms of use opens an alert whose message is the terms string resource.
        choose(openCommonTab(), "Terms of use");
        assertEquals(mActivity.getString(R.string.cam_strings_term_of_use_txt),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
