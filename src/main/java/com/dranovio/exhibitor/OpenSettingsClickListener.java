/*
 * Dialog button listener for the storage settings prompt: a click opens the app settings for the
 * activity reached through the storage callback's camera callback.
 */
package com.dranovio.exhibitor;

import android.content.DialogInterface;

import com.dranovio.exhibitor.util.PermissionUtils;

class OpenSettingsClickListener implements DialogInterface.OnClickListener {


    final StoragePermissionCallback storageCallback;

    OpenSettingsClickListener(StoragePermissionCallback storageCallback) {
        this.storageCallback = storageCallback;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        PermissionUtils.openAppSettings(storageCallback.cameraCallback.activity);
    }
}
