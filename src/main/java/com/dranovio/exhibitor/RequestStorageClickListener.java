/*
 * Dialog button listener for the storage rationale: a click requests WRITE_EXTERNAL_STORAGE for
 * the activity reached through storageCallback.cameraCallback, using request code 114, the same as
 * StoragePermissionCallback.requestPermission.
 */
package com.dranovio.exhibitor;

import android.Manifest;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

class RequestStorageClickListener implements DialogInterface.OnClickListener {

    final StoragePermissionCallback storageCallback;

    RequestStorageClickListener(StoragePermissionCallback storageCallback) {
        this.storageCallback = storageCallback;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        ActivityCompat.requestPermissions(storageCallback.cameraCallback.activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                114);
    }
}
