package com.dranovio.exhibitor.util;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.dranovio.exhibitor.AppConstants;

/**
 * Bluetooth helpers for the label printer: whether Bluetooth is on, whether the app may connect,
 * and the system prompt that turns Bluetooth on (answered in onActivityResult with
 * AppConstants.REQUEST_ENABLE_BLUETOOTH).
 */
public class BluetoothUtils {

    /** True when the device has a Bluetooth adapter and it is switched on. */
    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /** True when the BLUETOOTH_CONNECT permission is granted. */
    public static boolean hasConnectPermission(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** Asks the user to switch Bluetooth on. */
    public static void requestEnableBluetooth(Activity activity) {
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        activity.startActivityForResult(intent, AppConstants.REQUEST_ENABLE_BLUETOOTH);
    }
}
