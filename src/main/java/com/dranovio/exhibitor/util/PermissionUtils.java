package com.dranovio.exhibitor.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dranovio.exhibitor.ExhibitorApp;

/**
 * Runtime permission checks and requests. checkPermission/requestPermission tell the caller's
 * PermissionCallback which step comes next: the permission is granted, a rationale should be
 * shown, the system prompt may be shown, or (asked before and refused for good) only the app
 * settings can grant it.
 */
public final class PermissionUtils {

    /** Steps of a permission request, reported by checkPermission and requestPermission. */
    public interface PermissionCallback {
        /** The user refused before: explain why the permission is needed, then request it. */
        void showRationale();

        /** The permission is granted. */
        void onPermissionGranted();

        /** Show the system permission prompt. */
        void requestPermission();

        /** The permission was refused for good: only the app settings can grant it now. */
        void showSettingsPrompt();
    }

    private PermissionUtils() {
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean checkPermission(Context context, String permission) {
        return hasPermission(context, permission);
    }

    public static boolean isPermissionDenied(Context context, String permission) {
        return !hasPermission(context, permission);
    }

    /**
     * Reports the next step of the request to the callback. The system prompt is asked for only
     * once per permission; after that a refusal without a rationale means "refused for good".
     */
    public static void checkPermission(Activity activity, String permission, PermissionCallback callback) {
        if (hasPermission(activity, permission)) {
            callback.onPermissionGranted();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            callback.showRationale();
        } else if (wasRequested(activity, permission)) {
            callback.showSettingsPrompt();
        } else {
            setRequested(activity, permission);
            callback.requestPermission();
        }
    }

    /** Same steps as checkPermission(Activity, String, PermissionCallback). */
    public static void requestPermission(Activity activity, String permission, PermissionCallback callback) {
        checkPermission(activity, permission, callback);
    }

    /** With scoped storage (Android 10 and later) the app writes its files without a permission. */
    public static boolean isScopedStorage() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean isStoragePermissionNotNeeded() {
        return isScopedStorage();
    }

    /** No storage permission is checked before Android 6 (granted at install) or with scoped storage. */
    public static boolean isPermissionCheckSkipped() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || isStoragePermissionNotNeeded();
    }

    public static boolean hasStoragePermission() {
        return isStoragePermissionNotNeeded()
                || hasPermission(ExhibitorApp.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** BLUETOOTH_CONNECT is a runtime permission from Android 12 on. */
    public static boolean isBluetoothConnectPermissionRequired() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    /** Opens this app's page in the system settings. */
    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    private static boolean wasRequested(Context context, String permission) {
        return settings(context).getBoolean("permission_requested_" + permission, false);
    }

    private static void setRequested(Context context, String permission) {
        settings(context).edit().putBoolean("permission_requested_" + permission, true).apply();
    }

    private static SharedPreferences settings(Context context) {
        return context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
    }
}
