package com.sonyericsson.cameracommon.settings;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.sonyericsson.cameracommon.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public enum SaveDestination implements CommonSettingValue {
        EMMC(-1, R.string.cam_strings_save_destination_emmc_txt, "emmc"),
        SDCARD(-1, R.string.cam_strings_save_destination_sdcard_txt, "sdcard");

        private final int mIconId;
        private final int mTextId;
        private final String mProviderValue;

        SaveDestination(int iconId, int textId, String providerValue) {
            mIconId = iconId;
            mTextId = textId;
            mProviderValue = providerValue;
        }

        public CommonSettingKey getCommonSettingKey() {
            return CommonSettingKey.SAVE_DESTINATION;
        }

        public int getIconId() {
            return mIconId;
        }

        public int getTextId() {
            return mTextId;
        }

        public String getProviderValue() {
            return mProviderValue;
        }

        /**
         * Directory to save to, or null when the storage is not mounted.
         *
         * @param context The context.
         * @return The primary external storage for EMMC, a mounted removable volume for SDCARD.
         */
        public File getDirectory(Context context) {
            if (this == EMMC) {
                return Environment.getExternalStorageDirectory();
            }
            StorageManager storageManager =
                    (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            for (StorageVolume volume : storageManager.getStorageVolumes()) {
                if (volume.isRemovable() && Environment.MEDIA_MOUNTED.equals(volume.getState())) {
                    return volume.getDirectory();
                }
            }
            return null;
        }

        /**
         * The destinations that can be chosen now.
         *
         * @param context The context.
         * @return EMMC, and SDCARD when a removable volume is mounted.
         */
        public static List<SaveDestination> getOptions(Context context) {
            List<SaveDestination> options = new ArrayList<SaveDestination>();
            options.add(EMMC);
            if (SDCARD.getDirectory(context) != null) {
                options.add(SDCARD);
            }
            return options;
        }
}
