/*
 * Handles the camera-permission stage of opening the camera for a DashboardActivity, through the
 * PermissionUtils.PermissionCallback hooks. Once camera access is granted, it checks storage
 * permission. It then either opens the camera directly or hands off to a StoragePermissionCallback
 * that keeps a reference to this object, so both stages share the same activity and camera flag.
 * Its rationale dialog requests the camera permission again, and its settings dialog sends the
 * user to the app settings screen.
 */
package com.dranovio.exhibitor;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

import com.dranovio.exhibitor.util.PermissionUtils;

class CameraPermissionCallback implements PermissionUtils.PermissionCallback {

    /**
     * Activity used for dialogs and permission requests; the storage-stage classes also read it
     * through StoragePermissionCallback.cameraCallback.
     */
    final DashboardActivity activity;
    /**
     * Passed unchanged to DashboardActivity.openCamera by both this class and
     * StoragePermissionCallback.
     */
    final boolean cameraFlag;

    CameraPermissionCallback(DashboardActivity activity, boolean cameraFlag) {
        this.activity = activity;
        this.cameraFlag = cameraFlag;
    }

    @Override
    public void showRationale() {
        // Cancel only dismisses the dialog; only OK issues a new camera request.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.permission_title)
                .setMessage(R.string.permission_camera_info)
                .setPositiveButton(R.string.ok_button, (dialog, which) -> requestCameraPermissionFromDialog(dialog, which))
                .setNegativeButton(R.string.cancel_label, null)
                .show();
    }

    @Override
    public void onPermissionGranted() {
        // Proceed to check storage permission
        if (PermissionUtils.hasStoragePermission()) {
            DashboardActivity.openCamera(activity, cameraFlag);
        } else {
            // The storage callback receives this object so that, once storage is granted, it can
            // open the camera with the same activity and flag.
            PermissionUtils.requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, new StoragePermissionCallback(this));
        }
    }

    @Override
    public void requestPermission() {
        // Camera requests use request code 112; requestCameraPermissionFromDialog uses the same
        // value, so both routes produce identical requests.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA},
                112);
    }

    @Override
    public void showSettingsPrompt() {
        // OK hands the activity to PermissionUtils.openAppSettings; Cancel dismisses without
        // requesting anything.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.permission_title)
                .setMessage(R.string.permission_camera_manual_info)
                .setPositiveButton(R.string.ok_button, (dialog, which) -> openAppSettings(dialog, which))
                .setNegativeButton(R.string.cancel_label, null)
                .show();
    }

    /**
     * Issues the same CAMERA request with code 112 as requestPermission; the dialog and button
     * arguments are not used.
     */
    private void requestCameraPermissionFromDialog(DialogInterface dialog, int which) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA},
                112);
    }

    private void openAppSettings(DialogInterface dialog, int which) {
        PermissionUtils.openAppSettings(activity);
    }
}
