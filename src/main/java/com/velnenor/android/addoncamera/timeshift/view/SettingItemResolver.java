/*
 * Builds the adapters behind a camera add-on's setting menus: a group crossbar, a shortcut bar, a
 * common-settings list and a save-photos list. Each adapter is a SettingAdapter filled with
 * SettingItemBuilder items, and every item is wired to an executor. Tapping a key item opens a
 * second-layer dialog that lists the values attached to it. Tapping a value applies it through a
 * changer; some value executors then rebuild the menu and close the current dialog, while others
 * notify the save-photos listener and close all dialogs. The constructor also registers a key
 * interceptor on the dialog stack, so the focus-and-shutter key closes any open dialogs instead of
 * reaching the camera.
 */
package com.velnenor.android.addoncamera.timeshift.view;

import android.view.KeyEvent;
import android.view.View;

import com.sonyericsson.cameracommon.activity.BaseExtendedActivity;
import com.sonyericsson.cameracommon.autoupload.AutoUploadSettings;
import com.sonyericsson.cameracommon.keytranslator.KeyEventTranslator;
import com.sonyericsson.cameracommon.mediasaving.location.GeotagManager;
import com.sonyericsson.cameracommon.setting.controller.SettingDialogStack;
import com.sonyericsson.cameracommon.setting.dialog.SettingAdapter;
import com.sonyericsson.cameracommon.setting.dialogitem.SettingDialogItemFactory;
import com.sonyericsson.cameracommon.setting.executor.SettingChangerInterface;
import com.sonyericsson.cameracommon.setting.executor.SettingExecutorInterface;
import com.sonyericsson.cameracommon.setting.executor.SettingValueChangeExecutor;
import com.sonyericsson.cameracommon.setting.settingitem.SettingItem;
import com.sonyericsson.cameracommon.setting.settingitem.SettingItemBuilder;
import com.sonyericsson.cameracommon.setting.settingitem.TypedSettingItem;
import com.sonyericsson.cameracommon.settings.CommonSettingKey;
import com.sonyericsson.cameracommon.settings.CommonSettingValue;
import com.sonyericsson.cameracommon.settings.CommonSettings;
import com.sonyericsson.cameracommon.settings.Geotag;
import com.sonyericsson.cameracommon.settings.SaveDestination;
import com.sonyericsson.cameracommon.settings.ShutterSound;
import com.sonyericsson.cameracommon.settings.VolumeKey;
import com.sonyericsson.cameracommon.utility.StaticConfigurationUtil;
import com.velnenor.android.addoncamera.timeshift.R;
import com.velnenor.android.addoncamera.timeshift.TimeShiftParamSharedPrefWrapper;
import com.velnenor.android.addoncamera.timeshift.parameters.SavePhotos;

public class SettingItemResolver {

    private final BaseExtendedActivity mActivity;
    private final SettingDialogStack mSettingDialogStack;
    /**
     * Built once in the constructor from the activity; the interceptor uses it to map raw key
     * codes to camera actions.
     */
    private KeyEventTranslator mKeyEventTranslator;
    private final SettingDialogItemFactory mSettingDialogItemFactory;
    /**
     * Null until createCommonSettingKeyExecutor first runs; from then on every key item shares
     * this one instance.
     */
    private SettingExecutorInterface<CommonSettingKey> mCommonSettingKeyExecutor;
    /**
     * Read only by generatePhotoSettingItem to decide which save-photos value is marked selected;
     * the changer gets the pref passed to generatePhotoSettingKeyAdapter instead.
     */
    private TimeShiftParamSharedPrefWrapper mPref;

    /**
     * Listener for changes of the save photos setting.
     */
    public interface SavePhotosSettingChangeListener {
        void onSavePhotosSettingChanged(SavePhotos savePhotos);
    }

    /**
     * Null until setSavePhotosSettingChangeListener is called; the save-photos executor calls it
     * without checking, so it must be set before a save-photos value can be chosen.
     */
    private SavePhotosSettingChangeListener mSavePhotosListener = null;

    /**
     * Closes any opened setting dialogs when the focus/shutter key is pressed and consumes
     * that key.
     */
    private final View.OnKeyListener mInterceptSettingDialogKeyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only FOCUS_AND_SHUTTER is consumed; any other key returns false and is handled as
            // usual.
            boolean result = false;
            switch (mKeyEventTranslator.translateKeyCode(event.getKeyCode())) {
                case FOCUS_AND_SHUTTER:
                    // The key is consumed even when no dialog is open, so it never reaches the
                    // camera while this listener is installed.
                    result = true;
                    if (mSettingDialogStack.isDialogOpened()) {
                        mSettingDialogStack.closeDialogs();
                    }
                    break;
                default:
            }
            return result;
        }
    };

    /**
     * Constructor.
     *
     * @param activity The activity.
     * @param settingDialogStack The dialog stack which is used to create items.
     * @param settingDialogItemFactory The items will be dealt by this factory.
     * @param pref Shared preferences wrapper.
     */
    public SettingItemResolver(BaseExtendedActivity activity,
            SettingDialogStack settingDialogStack,
            SettingDialogItemFactory settingDialogItemFactory,
            TimeShiftParamSharedPrefWrapper pref) {
        mActivity = activity;
        mSettingDialogStack = settingDialogStack;
        mKeyEventTranslator = new KeyEventTranslator(mActivity);
        // The translator is assigned on the line before, so a key event that arrives right after
        // registration already finds it non-null.
        mSettingDialogStack.setOnInterceptKeyListener(mInterceptSettingDialogKeyListener);
        mSettingDialogItemFactory = settingDialogItemFactory;
        mPref = pref;
    }

    /**
     * Set photos setting change listener.
     *
     * @param listener to listening photos setting change.
     */
    public void setSavePhotosSettingChangeListener(SavePhotosSettingChangeListener listener) {
        mSavePhotosListener = listener;
    }

    /**
     * Generates SettingGroup(crossbar) adapter.
     *
     * @param executor The executor which will be called when an item is executed.
     * @return Setting adapter.
     */
    public SettingAdapter generateSettingGroupAdapter(
            SettingExecutorInterface<SettingGroup> executor) {
        SettingAdapter adapter = new SettingAdapter(mActivity, mSettingDialogItemFactory);
        // The crossbar gets a single Common tab with dialog item type 1, and it starts unselected.
        adapter.add(SettingItemBuilder.build(SettingGroup.Common)
                .iconId(R.drawable.setting_tab_common)
                .dialogItemType(1).executor(executor).selected(false)
                .commit());
        return adapter;
    }

    /**
     * Generates shortcut adapter.
     *
     * @param shortcutExecutor The executor which will be called when shortcut executed.
     * @return Setting adapter of shortcut.
     */
    public SettingAdapter generateSettingShortcutAdapter(
            SettingExecutorInterface<SettingShortcut> shortcutExecutor) {
        SettingAdapter adapter = new SettingAdapter(mActivity, mSettingDialogItemFactory);
        // Four items with fresh Object data, dialog type 0 and no executor fill the first slots,
        // so Misc ends up fifth (index 4) in the shortcut bar.
        adapter.add(SettingItemBuilder.build(new Object()).dialogItemType(
                0).commit());
        adapter.add(SettingItemBuilder.build(new Object()).dialogItemType(
                0).commit());
        adapter.add(SettingItemBuilder.build(new Object()).dialogItemType(
                0).commit());
        adapter.add(SettingItemBuilder.build(new Object()).dialogItemType(
                0).commit());
        // Misc is the only shortcut with an icon, text and an executor, so it is the only one that
        // reacts to taps.
        adapter.add(SettingItemBuilder.build(SettingShortcut.Misc)
                .iconId(R.drawable.cam_option_menu_icn).text("Misc")
                .dialogItemType(7).executor(shortcutExecutor)
                .commit());
        return adapter;
    }

    /**
     * Generates common setting adapter. Common settings include Geo Tag, Auto Upload, Volume
     * Key, Shutter Sound, Save Destination and Terms of Use.
     *
     * @param commonSettings The common settings.
     * @return Adapter which includes common settings.
     */
    public SettingAdapter generateCommonSettingKeyAdapter(CommonSettings commonSettings) {
        SettingAdapter adapter = new SettingAdapter(mActivity, mSettingDialogItemFactory);

        // One changer is shared by both value executors: the plain one only applies the value,
        // while the close variant also rebuilds the menu and closes the current dialog.
        SettingChangerInterface<CommonSettingValue> settingChanger =
                new CommonSettingChanger(mActivity, mSettingDialogStack);
        SettingExecutorInterface<CommonSettingValue> valueChangeExecutor =
                new SettingValueChangeExecutor<CommonSettingValue>(settingChanger);
        SettingExecutorInterface<CommonSettingValue> valueChangeAndCloseExecutor =
                new SettingValueChangeAndCloseExecutor<CommonSettingValue>(settingChanger);
        SettingExecutorInterface<CommonSettingKey> autoUploadExecutor = new AutoUploadExecutor();

        // The stored geotag is passed through GeotagManager and the result is written back to the
        // activity's settings before the geotag item is built.
        Geotag geotag = GeotagManager.getGeotag(mActivity,
                (Geotag)mActivity.getCommonSettings().get(CommonSettingKey.GEO_TAG));
        mActivity.getCommonSettings().set(geotag);
        // Key items use the shared key executor, so tapping Geotag opens a second-layer dialog
        // listing its ON and OFF children.
        adapter.add(SettingItemBuilder.build(CommonSettingKey.GEO_TAG)
                .textId(R.string.cam_strings_geotagging_txt)
                .dialogItemType(5).executor(createCommonSettingKeyExecutor())
                .item(generateCommonSettingItem(Geotag.ON, commonSettings, valueChangeExecutor))
                .item(generateCommonSettingItem(Geotag.OFF, commonSettings, valueChangeExecutor))
                .commit());

        // Auto upload is listed only when the permission is granted and the service is available;
        // it has no children, and its executor opens the plugin list.
        if (AutoUploadSettings.isPermissionGranted(mActivity)
                && AutoUploadSettings.getInstance().isAvailable()) {
            adapter.add(SettingItemBuilder.build(CommonSettingKey.AUTO_UPLOAD)
                    .iconId(R.drawable.cam_notice_auto_upload_icn).
                    textId(R.string.cam_strings_auto_upload_all_txt)
                    .dialogItemType(4).executor(autoUploadExecutor)
                    .commit());
        }

        // Volume key values use the close variant: picking ZOOM applies it, refreshes the menu and
        // closes the value dialog.
        adapter.add(SettingItemBuilder
                .build(CommonSettingKey.VOLUME_KEY)
                .textId(R.string.cam_strings_volumekey_txt)
                .dialogItemType(4).executor(createCommonSettingKeyExecutor())
                .item(generateCommonSettingItem(VolumeKey.ZOOM, commonSettings,
                        valueChangeAndCloseExecutor))
                .item(generateCommonSettingItem(VolumeKey.VOLUME, commonSettings,
                        valueChangeAndCloseExecutor))
                .item(generateCommonSettingItem(VolumeKey.HW_CAMERA_KEY, commonSettings,
                        valueChangeAndCloseExecutor)).commit());

        // When the device configuration forces the shutter sound, the shutter sound item is left
        // out entirely.
        if (!StaticConfigurationUtil.isForceSound()) {
            adapter.add(SettingItemBuilder
                    .build(CommonSettingKey.SHUTTER_SOUND)
                    .textId(R.string.cam_strings_shutter_sound_txt)
                    .dialogItemType(5).executor(createCommonSettingKeyExecutor())
                    .item(generateCommonSettingItem(ShutterSound.ON, commonSettings,
                            valueChangeExecutor))
                    .item(generateCommonSettingItem(ShutterSound.OFF, commonSettings,
                            valueChangeExecutor)).commit());
        }

        // Save destination is listed only when more than one option exists; with a single option
        // the item is omitted.
        if (SaveDestination.getOptions(mActivity).size() > 1) {
            adapter.add(SettingItemBuilder
                    .build(CommonSettingKey.SAVE_DESTINATION)
                    .iconId(R.drawable.cam_acquired_gps_icn)
                    .textId(R.string.cam_strings_save_destination_txt)
                    .dialogItemType(4).executor(createCommonSettingKeyExecutor())
                    .item(generateCommonSettingItem(SaveDestination.EMMC, commonSettings,
                            valueChangeAndCloseExecutor))
                    .item(generateCommonSettingItem(SaveDestination.SDCARD, commonSettings,
                            valueChangeAndCloseExecutor)).commit());
        }

        // [Term of use] should be invisible if the app is pre-installed apps.
        if (!mActivity.isPreinstalledApp()) {
            // The item carries null data because its executor ignores the item and only opens the
            // terms popup.
            adapter.add(SettingItemBuilder
                    .build(null)
                    .textId(R.string.cam_strings_term_of_use_title_txt)
                    .dialogItemType(4)
                    .executor(new TermsAndConditionsExecutor(mActivity)).commit()
                    );
        }
        return adapter;
    }

    /**
     * Generates photo adapter.
     * Photo adapter includes Save photo settings.
     *
     * @param commonSettings The commonSettings.
     * @param commonSettingExecutor The commonSettingExecutor.
     * @param pref TimeShiftParamSharedPrefWrapper
     * @return adapter. Adapter which has photo.
     */
    public SettingAdapter generatePhotoSettingKeyAdapter(CommonSettings commonSettings,
            SettingExecutorInterface<CommonSettingKey> commonSettingExecutor,
            TimeShiftParamSharedPrefWrapper pref) {
        SettingAdapter adapter = new SettingAdapter(mActivity, mSettingDialogItemFactory);

        SettingChangerInterface<SavePhotos> settingChanger =
                new PhotoSettingChanger(pref);
        // SavePhotosSettingValueChangeAndCloseExecutor changes the value, notifies the
        // listener and closes the dialogs.
        SettingExecutorInterface<SavePhotos> valueChangeAndCloseExecutor =
                new SavePhotosSettingValueChangeAndCloseExecutor<SavePhotos>(settingChanger);

        // The SAVE_DESTINATION key serves as this item's data, and the caller's executor handles
        // taps on it; its children are the two SavePhotos values.
        adapter.add(SettingItemBuilder.build(CommonSettingKey.SAVE_DESTINATION)
                .textId(R.string.cam_strings_settings_save_photos_txt).
                dialogItemType(4)
                .executor(commonSettingExecutor)
                .item(generatePhotoSettingItem(SavePhotos.ONLY_ONE, commonSettings,
                         valueChangeAndCloseExecutor))
                        .item(generatePhotoSettingItem(SavePhotos.ALL, commonSettings,
                                valueChangeAndCloseExecutor))
                        .commit());
        return adapter;
    }

    /**
     * Generates children setting adapter. This will be used to generate second layer dialog.
     *
     * @param parent The parent setting item.
     * @return Setting adapter.
     */
    public SettingAdapter generateChildrenSettingItemAdapter(SettingItem parent) {
        SettingAdapter adapter = new SettingAdapter(mActivity, mSettingDialogItemFactory);
        // The children are the items attached with item(...) while the parent was built, added in
        // the same order.
        for (SettingItem item : parent.getChildren()) {
            adapter.add(item);
        }
        return adapter;
    }

    // The item is selected if any current common setting equals its value.
    private SettingItem generateCommonSettingItem(
            CommonSettingValue value, CommonSettings commonSettings,
            SettingExecutorInterface<CommonSettingValue> executor) {
        // The scan covers every key, not just the value's own key, and stops at the first match; a
        // key with a null current value never matches because value.equals(null) is false.
        boolean selected = false;
        for (CommonSettingKey key : CommonSettingKey.values()) {
            CommonSettingValue current = commonSettings.get(key);
            if (value.equals(current)) {
                selected = true;
                break;
            }
        }
        return SettingItemBuilder.build(value).iconId(value.getIconId())
                .textId(value.getTextId()).dialogItemType(3)
                .executor(executor).selected(selected).commit();
    }

    /**
     * Generate photo setting item which will be put into photo setting adapter.
     *
     * @param value SavePhotos: Only one or All.
     * @param commonSettings Common setting.
     * @param executor Executor to execute.
     * @return SettingItem.
     */
    private SettingItem generatePhotoSettingItem(
            SavePhotos value, CommonSettings commonSettings,
            SettingExecutorInterface<SavePhotos> executor) {
        boolean selected = false;
        // The stored string defaults to an empty string when nothing has been saved; then neither
        // ONLY_ONE nor ALL matches, and no item is marked selected.
        String current = mPref.getParamFromSP(SavePhotos.getSharedPrefsKey() , "");
        if(current.equals(value.toString())) {
            selected = true;
        }
        return SettingItemBuilder.build(value).iconId(value.getIconId())
                .textId(value.getTextId()).dialogItemType(3)
                .executor(executor).selected(selected).commit();
    }

    /**
     * Created lazily once and reused, so adapters rebuilt after a value change still share the
     * same key executor.
     */
    private SettingExecutorInterface<CommonSettingKey> createCommonSettingKeyExecutor() {
        if (mCommonSettingKeyExecutor != null) {
            return mCommonSettingKeyExecutor;
        }
        mCommonSettingKeyExecutor = new SettingExecutorInterface<CommonSettingKey>() {

            @Override
            public void onExecute(TypedSettingItem<CommonSettingKey> item) {
                // The tapped key item's children become the list of the second-layer dialog.
                mSettingDialogStack.openSecondLayerDialog(generateChildrenSettingItemAdapter(item));
            }
        };
        return mCommonSettingKeyExecutor;
    }

    private class SavePhotosSettingValueChangeAndCloseExecutor<T> extends
    SettingValueChangeExecutor<SavePhotos> {
        public SavePhotosSettingValueChangeAndCloseExecutor(
                SettingChangerInterface<SavePhotos> changer) {
            super(changer);
        }

        @Override
        public void onExecute(TypedSettingItem<SavePhotos> item) {
            // The superclass first applies the value through the changer, so the listener sees a
            // value that is already stored; then every dialog is closed, not just the current one.
            super.onExecute(item);
            mSavePhotosListener.onSavePhotosSettingChanged(item.getData());
            mSettingDialogStack.closeDialogs();
        }
    }

    private class SettingValueChangeAndCloseExecutor<T> extends SettingValueChangeExecutor<T> {

        public SettingValueChangeAndCloseExecutor(SettingChangerInterface<T> changer) {
            super(changer);
        }

        @Override
        public void onExecute(TypedSettingItem<T> item) {
            super.onExecute(item);
            // The menu is rebuilt only when a menu dialog exists, using the activity's current
            // settings so the selected marks reflect the new value; only the top dialog is then
            // closed.
            if (mSettingDialogStack.getMenuDialog() != null) {
                mSettingDialogStack.updateMenuDialog(generateCommonSettingKeyAdapter(mActivity
                        .getCommonSettings()));
            }
            mSettingDialogStack.closeCurrentDialog();
        }

    }

    /**
     * A static class, so it keeps its own activity reference and does nothing when that reference
     * is null.
     */
    private static class TermsAndConditionsExecutor implements SettingExecutorInterface<Object> {
        private final BaseExtendedActivity mActivity;

        public TermsAndConditionsExecutor(BaseExtendedActivity activity) {
            mActivity = activity;
        }

        @Override
        public void onExecute(TypedSettingItem<Object> item) {
            if (mActivity != null) {
                mActivity.getMessagePopup().showTermsAndConditions(mActivity);
            }
        }
    }

    /**
     * An inner class, so it uses the outer activity to launch the plugin list; the tapped item
     * itself is ignored.
     */
    private class AutoUploadExecutor implements SettingExecutorInterface<CommonSettingKey> {
        @Override
        public void onExecute(TypedSettingItem<CommonSettingKey> item) {
            AutoUploadSettings.getInstance().startPluginListActivity(mActivity);
        }
    }

    /**
     * Setting Group types.
     */
    public enum SettingGroup {
        Photo,
        Common,
    }

    /**
     * Setting Shortcut types. Each one corresponds to an icon in shortcut bar.
     */
    public enum SettingShortcut {
        Control,
        Effect,
        Misc,
        Blank,
    }
}
