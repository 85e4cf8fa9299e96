/*
 * Hosts the time shift camera screen: a blur view finder, a shortcut bar along the end edge, and a
 * black cover that stays hidden until showBlankScreen(). onCreate builds the preference wrapper,
 * geotag manager, dialog stack and setting resolver before the views, because the shortcut bar's
 * adapter comes from the resolver. Tapping a shortcut opens a menu dialog. The three inner
 * executors then chain the setting groups, the common keys and a second layer of choices through
 * the one shared dialog stack. onResume and onPause set up and tear down the thermal receiver,
 * view finder and geotag as a pair.
 */
package com.velnenor.android.addoncamera.timeshift;

import android.content.IntentFilter;
import android.graphics.Color;
import android.media.MediaActionSound;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.sonyericsson.cameracommon.activity.BaseExtendedActivity;
import com.sonyericsson.cameracommon.mediasaving.location.GeotagManager;
import com.sonyericsson.cameracommon.setting.controller.SettingDialogStack;
import com.sonyericsson.cameracommon.setting.dialogitem.SettingDialogItemFactory;
import com.sonyericsson.cameracommon.setting.executor.SettingExecutorInterface;
import com.sonyericsson.cameracommon.setting.settingitem.TypedSettingItem;
import com.sonyericsson.cameracommon.settings.CommonSettingKey;
import com.sonyericsson.cameracommon.settings.Geotag;
import com.sonyericsson.cameracommon.settings.SaveDestination;
import com.velnenor.android.addoncamera.timeshift.parameters.SavePhotos;
import com.velnenor.android.addoncamera.timeshift.view.SettingItemResolver;
import com.velnenor.cameracommon.blurviewfinder.BlurViewFinder;
import com.velnenor.cameracommon.googleanalytics.EasyTrackerUtil;
import com.velnenor.cameracommon.googleanalytics.parameters.Page;

import java.io.File;

/**
 * The time shift camera: the blur view finder with the shortcut bar of the settings.
 */
public class TimeShiftActivity extends BaseExtendedActivity
        implements SettingItemResolver.SavePhotosSettingChangeListener {

    private BlurViewFinder mBlurViewFinder;
    private View mBlankScreen;
    private TimeShiftParamSharedPrefWrapper mPref;
    private GeotagManager mGeotagManager;
    private SettingDialogStack mSettingDialogStack;
    private SettingItemResolver mSettingItemResolver;
    private ThermalAlertReceiver mThermalAlertReceiver;
    private MediaActionSound mMediaActionSound;
    /**
     * Directory taken from the save destination setting; it is set in onCreate and replaced by
     * each setDestinationToSave() call.
     */
    private File mDestinationToSave;
    /**
     * Stays null until the resolver first reports the save photos setting.
     */
    private SavePhotos mSavePhotos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPref = new TimeShiftParamSharedPrefWrapper(this);
        mGeotagManager = new GeotagManager(this);
        mSettingDialogStack = new SettingDialogStack(this);
        mSettingItemResolver = new SettingItemResolver(this, mSettingDialogStack,
                new SettingDialogItemFactory(), mPref);
        // The listener is registered before any adapter is generated from the resolver.
        mSettingItemResolver.setSavePhotosSettingChangeListener(this);
        mThermalAlertReceiver = new ThermalAlertReceiver(this);
        mMediaActionSound = new MediaActionSound();
        setDestinationToSave();

        // Children stack in the order they are added: view finder at the bottom, shortcut bar
        // above it, and the blank screen last, so that when shown it covers both.
        FrameLayout screen = new FrameLayout(this);
        mBlurViewFinder = new BlurViewFinder(this);
        screen.addView(mBlurViewFinder);
        ListView shortcutBar = new ListView(this);
        shortcutBar.setId(R.id.shortcut_bar);
        shortcutBar.setAdapter(
                mSettingItemResolver.generateSettingShortcutAdapter(new MiscShortcutExecutor()));
        // The bar takes a fixed width from resources and the full height, and sits at the end edge
        // (the right edge in left-to-right layouts).
        screen.addView(shortcutBar, new FrameLayout.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.shortcut_bar_width),
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
        mBlankScreen = new View(this);
        mBlankScreen.setBackgroundColor(Color.BLACK);
        // Starts gone; in this class only showBlankScreen() makes it visible, and nothing hides it
        // again.
        mBlankScreen.setVisibility(View.GONE);
        screen.addView(mBlankScreen);
        setContentView(screen);

        // The context is set here, before onStart reports the activity start and the screen view.
        EasyTrackerUtil.setContext(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        EasyTrackerUtil.trackActivityStart(this);
        EasyTrackerUtil.sendView(Page.AppScreen.TIMESHIFT);
    }

    /**
     * The thermal service is bound and the receiver is registered for both the over-critical and
     * cooled-down actions; onPause undoes these in reverse order. The geotag is read again from
     * the common setting on each resume, because onPause turns it off.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mThermalAlertReceiver.bindThermalService();
        IntentFilter filter = new IntentFilter(ThermalAlertReceiver.ACTION_CAMERA_HEATED_OVER_CRITICAL);
        filter.addAction(ThermalAlertReceiver.ACTION_CAMERA_COOLED_DOWN_NORMAL);
        registerReceiver(mThermalAlertReceiver, filter);
        mBlurViewFinder.onResume();
        mGeotagManager.setGeotag(GeotagManager.getGeotag(this,
                (Geotag) getCommonSettings().get(CommonSettingKey.GEO_TAG)));
    }

    /**
     * Closes any open setting dialogs and turns geotagging off before pausing the view finder;
     * super.onPause runs last, after the receiver is unregistered and the service unbound.
     */
    @Override
    protected void onPause() {
        mSettingDialogStack.closeDialogs();
        mGeotagManager.setGeotag(Geotag.OFF);
        mBlurViewFinder.onPause();
        unregisterReceiver(mThermalAlertReceiver);
        mThermalAlertReceiver.unbindThermalService();
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Pending analytics are dispatched before the stop is tracked.
        EasyTrackerUtil.dispatch();
        EasyTrackerUtil.trackActivityStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The sound object lives from onCreate to here; after release, playShutterSound must not
        // be called.
        mMediaActionSound.release();
        super.onDestroy();
    }

    public void terminateApplication() {
        finish();
    }

    /**
     * Covers the screen with black.
     */
    public void showBlankScreen() {
        mBlankScreen.setVisibility(View.VISIBLE);
    }

    public GeotagManager getGeoTagManager() {
        return mGeotagManager;
    }

    /**
     * Checks no setting itself; callers decide whether the click should play.
     */
    public void playShutterSound() {
        mMediaActionSound.play(MediaActionSound.SHUTTER_CLICK);
    }

    /**
     * Takes the directory to save to from the save destination setting.
     */
    public void setDestinationToSave() {
        // Casts the common setting to SaveDestination and asks it for the directory; each call
        // reads the setting again.
        mDestinationToSave = ((SaveDestination) getCommonSettings()
                .get(CommonSettingKey.SAVE_DESTINATION)).getDirectory(this);
    }

    @Override
    public void onSavePhotosSettingChanged(SavePhotos savePhotos) {
        // Only caches the value; the latest one reported by the resolver wins.
        mSavePhotos = savePhotos;
    }

    /**
     * Ignores which shortcut was tapped: every shortcut opens the menu dialog with the setting
     * groups and the photo setting keys, and a tap on a key goes to SecondLayerExecutor.
     */
    private class MiscShortcutExecutor
            implements SettingExecutorInterface<SettingItemResolver.SettingShortcut> {
        @Override
        public void onExecute(TypedSettingItem<SettingItemResolver.SettingShortcut> item) {
            mSettingDialogStack.openMenuDialog(
                    mSettingItemResolver.generateSettingGroupAdapter(new SettingGroupExecutor()),
                    mSettingItemResolver.generatePhotoSettingKeyAdapter(getCommonSettings(),
                            new SecondLayerExecutor(), mPref));
        }
    }

    private class SettingGroupExecutor
            implements SettingExecutorInterface<SettingItemResolver.SettingGroup> {
        @Override
        public void onExecute(TypedSettingItem<SettingItemResolver.SettingGroup> item) {
            // Only the Common group reacts, by swapping the menu's list for the common setting
            // keys; a tap on any other group does nothing.
            if (item.getData() == SettingItemResolver.SettingGroup.Common) {
                mSettingDialogStack.updateMenuDialog(
                        mSettingItemResolver.generateCommonSettingKeyAdapter(getCommonSettings()));
            }
        }
    }

    /**
     * Opens the child choices of the tapped setting key as a second dialog layer on the stack.
     */
    private class SecondLayerExecutor implements SettingExecutorInterface<CommonSettingKey> {
        @Override
        public void onExecute(TypedSettingItem<CommonSettingKey> item) {
            mSettingDialogStack.openSecondLayerDialog(
                    mSettingItemResolver.generateChildrenSettingItemAdapter(item));
        }
    }
}
