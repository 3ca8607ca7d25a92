/*
 * Second stage of opening the camera, created by CameraPermissionCallback after camera access is
 * granted but storage permission is missing. It reads the activity and cameraFlag from the camera
 * callback it wraps, and opens the camera once storage is granted. Its dialog buttons are handled
 * by RequestStorageClickListener and OpenSettingsClickListener, which reach the activity through
 * this object.
 */
package com.dranovio.exhibitor;

import android.Manifest;
import android.app.AlertDialog;

import androidx.core.app.ActivityCompat;

import com.dranovio.exhibitor.util.PermissionUtils;

class StoragePermissionCallback implements PermissionUtils.PermissionCallback {

    final CameraPermissionCallback cameraCallback;

    StoragePermissionCallback(CameraPermissionCallback cameraCallback) {
        this.cameraCallback = cameraCallback;
    }

    @Override
    public void showRationale() {
        new AlertDialog.Builder(cameraCallback.activity)
                .setTitle(R.string.permission_title)
                .setMessage(R.string.permission_storage_info)
                .setPositiveButton(R.string.ok_button, new RequestStorageClickListener(this))
                .setNegativeButton(R.string.cancel_label, null)
                .show();
    }

    @Override
    public void onPermissionGranted() {
        // This object is only created after camera permission was granted, so storage is the last
        // check before opening.
        DashboardActivity.openCamera(cameraCallback.activity, cameraCallback.cameraFlag);
    }

    @Override
    public void requestPermission() {
        // Uses code 114, distinct from the camera stage's 112 and matching
        // RequestStorageClickListener.
        ActivityCompat.requestPermissions(cameraCallback.activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                114);
    }

    @Override
    public void showSettingsPrompt() {
        new AlertDialog.Builder(cameraCallback.activity)
                .setTitle(R.string.permission_title)
                .setMessage(R.string.permission_manual_storage_info)
                .setPositiveButton(R.string.ok_button, new OpenSettingsClickListener(this))
                .setNegativeButton(R.string.cancel_label, null)
                .show();
    }
}
