/*
 * Gives every extending screen shared setup and app-wide reactions. onCreate fixes orientation,
 * inflates the layout from getLayoutId, wires the toolbar and opens a Bluetooth input-device
 * profile proxy. onResume registers two local receivers and one system receiver, and onPause
 * unregisters them and closes the proxy, so broadcasts reach the screen only while it is in the
 * foreground. Broadcasts become dialogs, toasts, a menu refresh or a storage permission request.
 * The dialogType and storageRequested fields keep auth dialogs and permission prompts from
 * stacking, and are cleared when those dialogs end or the permission result arrives.
 */
package com.dranovio.exhibitor;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import app.sync.LeadSyncManager;
import com.dranovio.exhibitor.util.AppUtils;
import com.dranovio.exhibitor.util.NavigationUtils;
import com.dranovio.exhibitor.util.PermissionUtils;

/**
 * Subclasses must supply getLayoutId. As a SettingsFragment.MessageListener it also receives
 * showSettingsDialog calls.
 */
public abstract class BaseActivity extends AppCompatActivity implements SettingsFragment.MessageListener {

    private static final String TAG = "g";

    /**
     * Holds the update popup built in showUpdatePopup so the Later button can dismiss it. It is
     * null until that popup is first created.
     */
    AlertDialog dialog;

    /**
     * Refreshed on every connectBluetoothProfile call. getDefaultAdapter gives null on a device
     * without Bluetooth, which every use below checks for.
     */
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothProfile.ServiceListener profileListener;
    /**
     * The current input-device profile proxy. onServiceConnected replaces it, and onPause sets it
     * to null after closing it.
     */
    private BluetoothProfile bluetoothProfile;

    /**
     * Empty while no auth or settings dialog is open. A non-empty value makes NOTIFY_AUTH_FAILURE
     * broadcasts be ignored, and each way a showHtmlDialog dialog can end sets it back to empty.
     */
    String dialogType = "";

    private Toolbar toolbar;
    private TextView toolbarTitle;


    /**
     * True while a storage permission request or its explanation dialog is pending, so
     * requestStoragePermission does not start a second one. It is cleared by the permission result
     * and by dismissing either explanation dialog.
     */
    boolean storageRequested = false;

    /**
     * Layout resource that onCreate passes to setContentView. Toolbar setup runs only if this
     * layout contains R.id.toolbar_textview.
     */
    public abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Devices that report this one manufacturer string are held in landscape, and every other
        // device is held in portrait.
        if (Build.MANUFACTURER.equals("Zebra Technologies Corporation")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Window features must be requested before setContentView, which is why this comes first.
        // A failure is logged and setup continues.
        try {
            // support action bar overlay feature
            supportRequestWindowFeature(109);
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }
        setContentView(getLayoutId());
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.toolbar_textview);
        // The title view is the only check, so a layout without it gets no support action bar from
        // this class.
        if (toolbarTitle != null) {
            toolbarTitle.setEllipsize(TextUtils.TruncateAt.END);
            toolbarTitle.setMaxLines(2);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                // Up navigation stays enabled, but its indicator is replaced by the one_px
                // drawable.
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.one_px);
            }
        }
        // Bluetooth state is checked once here, and again on each connection-state broadcast
        // received while the screen is resumed.
        connectBluetoothProfile();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Inflates the shared menu. onPrepareOptionsMenu then hides every item in it.
        inflater.inflate(R.menu.csexhibitor_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onSearchRequested() {
        // Reports the request as handled without launching anything, so no search UI opens from
        // this screen.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = null;
        int itemId = item.getItemId();
        // Only the dashboard item is handled. CLEAR_TOP returns to a dashboard already in the task
        // by finishing the screens above it, instead of stacking a new one.
        if (itemId == R.id.dashboard_menu_item) {
            intent = new Intent(this, DashboardActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        if (intent != null) {
            NavigationUtils.startActivityFromFragment(intent, this);
            return true;
        }
        // Returning false leaves every other item, including home, to other handlers.
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors the registrations in onResume, so no dialog or toast is started from a broadcast
        // while the screen is paused.
        ExhibitorApp.unregisterLocalReceiver(notificationReceiver);
        ExhibitorApp.unregisterLocalReceiver(appUpdateReceiver);
        try {
            unregisterReceiver(bluetoothReceiver);
        } catch (IllegalStateException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        // Closes the proxy that connectBluetoothProfile opened. Dropping the reference means
        // onServiceConnected will not close it a second time after the next resume.
        if (bluetoothAdapter != null) {
            bluetoothAdapter.closeProfileProxy(findInputDeviceProfileId(), bluetoothProfile);
            bluetoothProfile = null;
        }
    }

    /**
     * Routes each local app broadcast to its UI reaction. The action strings must match the filter
     * built in onResume.
     */
    private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.dranovio.exhibitor.NOTIFY_SHOW_MESSAGE":
                    showNewMessageDialog(intent.getStringExtra("uid"), intent.getStringExtra("body"));
                    break;
                case "com.dranovio.exhibitor.NOTIFY_PRINTER_TIMEOUT":
                    // The toast uses the application context and appends the printer name extra to
                    // the timeout text.
                    Toast.makeText(ExhibitorApp.getContext(), getString(R.string.connection_timeout) + " " + intent.getStringExtra(AppConstants.PRINTER_NAME), Toast.LENGTH_LONG).show();
                    break;
                case "com.dranovio.exhibitor.NOTIFY_PRINT_SUCCESSFUL":
                    // Rebuilds the options menu after a successful print.
                    invalidateOptionsMenu();
                    break;
                case "com.dranovio.exhibitor.APPLICATION_STORAGE_PERMISSION_NEEDED":
                    requestStoragePermission();
                    break;
                case "com.dranovio.exhibitor.NOTIFY_PRINTER_PAIR":
                    showPrinterReminder();
                    break;
                case "com.dranovio.exhibitor.NOTIFY_FILE_SYNC_SUCCESSFUL":
                case "com.dranovio.exhibitor.NOTIFY_SHOW_SWITCH":
                case "com.dranovio.exhibitor.NOTIFY_LEAD_SYNC_SUCCESSFUL":
                    // These three actions share one dialog, and showSyncResultDialog picks its
                    // title and text from the action.
                    showSyncResultDialog(intent.getAction());
                    break;
                case "com.dranovio.exhibitor.NOTIFY_AUTH_FAILURE":
                    String message = intent.getStringExtra("message");
                    // Only the first auth failure opens a dialog, and the PageType extra becomes
                    // the guard value. If PageType is missing, dialogType becomes null, which
                    // TextUtils.isEmpty treats as empty, so the next broadcast is not blocked.
                    if (TextUtils.isEmpty(dialogType)) {
                        dialogType = intent.getStringExtra("PageType");
                        showHtmlDialog(message);
                    }
                    break;
            }
        }

    };

    private BroadcastReceiver appUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().
                    equals("com.dranovio.exhibitor.APPLICATION_UPDATED_NEEDED")) {
                // The popup opens only while both the tour flag and the do-not-show flag are
                // false.
                if (!ExhibitorApp.isTourActive() && !ExhibitorApp.isDoNotShowUpdate()) {
                    showUpdatePopup();
                }
            }
        }
    };

    /**
     * Shows an optional HTML message with a single OK button. Its click, cancel and dismiss
     * listeners each clear dialogType, so the next auth or settings message can be shown.
     */
    private void showHtmlDialog(String html) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Empty or null html leaves the dialog with the button and no message.
        if (!TextUtils.isEmpty(html)) {
            builder.setMessage(Html.fromHtml(html));
        }
        builder.setNeutralButton(R.string.ok_button, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogType = "";
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                dialogType = "";
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogType = "";
            }
        });
        builder.show();
    }

    private void showSyncResultDialog(String action) {
        // The lead sync texts are the defaults, so NOTIFY_LEAD_SYNC_SUCCESSFUL and any action not
        // matched below get them. For example, NOTIFY_SHOW_SWITCH swaps in the Notification title
        // and the show-switch text.
        String dialogTitle = "Lead Sync";
        String dialogMessage = "Lead Sync process completed";
        if (action.equals("com.dranovio.exhibitor.NOTIFY_FILE_SYNC_SUCCESSFUL")) {
            dialogTitle = "File Sync";
            dialogMessage = "File Sync process completed";
        }else if(action.equals("com.dranovio.exhibitor.NOTIFY_SHOW_SWITCH")){
            dialogTitle = "Notification";
            dialogMessage = "Your current show will be switched to some other show as there is some updates comes in.";
        }
        AlertDialog.Builder alerDialog = new AlertDialog.Builder(this);
        alerDialog.setTitle(dialogTitle);
        alerDialog.setMessage(dialogMessage);
        alerDialog.setNeutralButton(R.string.ok_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alerDialog.show();
    }


    /**
     * Offers to open the message whose uid came with the broadcast, and renders body as HTML when
     * it is present.
     */
    private void showNewMessageDialog(final String uid, final String body) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.new_message);

        if (!TextUtils.isEmpty(body)) {
            alert.setMessage(Html.fromHtml(body));
        }

        alert.setPositiveButton(R.string.view_label, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getApplicationContext(), MessageViewActivity.class);
                // The uid is passed on unchanged, even when the broadcast carried none.
                intent.putExtra("uid", uid);
                startActivity(intent);
            }
        });

        alert.setNegativeButton(R.string.cancel_label, null);

        alert.show();
    }

    /**
     * Registered with the system in onResume. Each Bluetooth connection-state change reopens the
     * profile proxy, which reruns the connected-device check.
     */
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                connectBluetoothProfile();
            }
        }
    };

    /**
     * Package-level access to the reflective lookup below. The proxy listener uses it.
     */
    static int getInputDeviceProfileId() {
        return findInputDeviceProfileId();
    }

    /**
     * Finds the INPUT_DEVICE constant of BluetoothProfile by reflection, looking only at public
     * static final fields. A read failure is swallowed and the scan goes on, and the result is -1
     * when no readable field has that name.
     */
    private static int findInputDeviceProfileId() {
        for (Field f : BluetoothProfile.class.getFields()) {
            int mod = f.getModifiers();
            if (Modifier.isStatic(mod) && Modifier.isPublic(mod) && Modifier.isFinal(mod)) {
                try {
                    if (f.getName().equals("INPUT_DEVICE")) {
                        return f.getInt(null);
                    }
                } catch (Exception e) {
                }
            }
        }
        return -1;
    }

    private void showPrinterReminder() {

        // Prompts only when the current show has no paired printer. Pair opens
        // ScanToPairPrinterActivity, and Later just closes the dialog.
        if (!ExhibitorApp.getCurrentShow().isPrinterPaired()) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

            alertDialog.setTitle("Printer Reminder");

            alertDialog.setMessage("Please pickup your Zebra printer at Acme Counter and Pair");

            alertDialog.setPositiveButton("Pair", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(BaseActivity.this, ScanToPairPrinterActivity.class);
                    startActivity(intent);
                }
            });
            alertDialog.setNegativeButton("Later", null);
            alertDialog.show();
        }
    }

    /**
     * Builds the update popup from update_popup. Both buttons first store the do-not-show choice
     * when the checkbox is ticked, so appUpdateReceiver skips later update broadcasts.
     */
    private void showUpdatePopup() {
        LayoutInflater inflater = getLayoutInflater();
        View textEntryView = inflater.inflate(R.layout.update_popup, null);
        final CheckBox checkBox = textEntryView
                .findViewById(R.id.doNotShowAgainCheckBox);

        View playStoreBtn = textEntryView.findViewById(R.id.playStoreBtn);
        playStoreBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (checkBox.isChecked()) {
                    ExhibitorApp.setDoNotShowUpdate(true);
                }
                // Opens the store app's page for this package. If no activity handles the market
                // scheme, it falls back to the store's web page for the same package.
                try {
                    startActivity(new Intent(
                            android.content.Intent.ACTION_VIEW, Uri
                            .parse("market://details?id="
                                    + getPackageName())));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(
                            android.content.Intent.ACTION_VIEW, Uri
                            .parse("http://play.google.com/store/apps/details?id="
                                    + getPackageName())));
                }
            }
        });

        View laterBtn = textEntryView.findViewById(R.id.laterBtn);
        laterBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (checkBox.isChecked()) {
                    ExhibitorApp.setDoNotShowUpdate(true);
                }
                // Relies on the dialog field set below, which holds because the button can only be
                // clicked once the dialog is showing.
                dialog.dismiss();
            }
        });

        AlertDialog.Builder popupBuilder = new AlertDialog.Builder(this);
        popupBuilder.setView(textEntryView);

        dialog = popupBuilder.create();
        // Back presses and outside touches cannot close it, so the user must pick one of the two
        // buttons.
        dialog.setCancelable(false);
        dialog.show();
        // Marking the tour active stops appUpdateReceiver from opening a second popup on the next
        // update broadcast.
        ExhibitorApp.setTourActive(true);
    }

    public void updateState(boolean enabled) {
    }

    /**
     * Called by EulaDialog once the answer has been stored in the default preferences. Screens
     * that wait for the EULA override it; the activation screen goes on when its window regains
     * focus, so the base does nothing.
     */
    public void onEulaAccepted(boolean accepted) {
    }

    @Override
    public void showSettingsDialog(String message) {
        // Marks the dialog slot as taken, so auth failure broadcasts are ignored until this dialog
        // ends.
        dialogType = "Settings";
        showHtmlDialog(message);
    }

    /**
     * Restarts lead sync only when it is idle, by calling cancel and then start with a null first
     * argument and both flags false. A sync already running is left alone.
     */
    private void ensureLibraryReady() {
        LeadSyncManager leadSyncManager = LeadSyncManager.getInstance();
        if (!leadSyncManager.isSyncing()) {
            leadSyncManager.cancel();
            leadSyncManager.start(null, false, false);
        }
    }


    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Hides every item, including those from the shared menu, each time the menu is prepared.
        // Subclasses that need items must make them visible after calling this.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            item.setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 114 is the request code that requestStoragePermission's prompts pass with the storage
        // request.
        if (requestCode == 114) {
            // Clearing the guard on any answer lets a later broadcast ask again after a denial.
            storageRequested = false;
            // Check if the only required permission has been granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ensureLibraryReady();
            }
        }
    }


    /**
     * Fetches the default adapter and builds a fresh listener on each call. The platform delivers
     * the proxy asynchronously to onServiceConnected.
     */
    public void connectBluetoothProfile() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        profileListener = new BluetoothProfile.ServiceListener() {
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                // Closes a proxy kept from an earlier call before replacing it, so it is not left
                // open when a new one arrives.
                if (bluetoothProfile != null && bluetoothProfile != proxy && bluetoothAdapter != null) {
                    bluetoothAdapter.closeProfileProxy(getInputDeviceProfileId(), bluetoothProfile);
                }
                bluetoothProfile = proxy;
                // ExhibitorApp.isTestBuild becomes true when the input-device profile reports at
                // least one connected device, and false when it reports none.
                if (profile == getInputDeviceProfileId()) {
                    ExhibitorApp.isTestBuild = proxy.getConnectedDevices().size() > 0;
                }
            }

            public void onServiceDisconnected(int profile) {
                // Losing the service clears the flag and closes the held proxy.
                ExhibitorApp.isTestBuild = false;
                if (bluetoothAdapter != null) {
                    bluetoothAdapter.closeProfileProxy(getInputDeviceProfileId(), bluetoothProfile);
                }
            }
        };
        // With Bluetooth off or absent, no proxy is requested and the flag is cleared at once.
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.getProfileProxy(ExhibitorApp.getContext(), profileListener, findInputDeviceProfileId());
        } else {
            ExhibitorApp.isTestBuild = false;
        }

    }

    /**
     * Blanks the action bar title text. Nothing happens when there is no support action bar.
     */
    public void resetActionBarTitle(){
        if(getSupportActionBar()!=null){
            getSupportActionBar().setTitle("");
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        /*
          Shows the indeterminate progress spinner while shows are syncing.
         */
        setProgressBarIndeterminateVisibility(AppUtils.hasSyncableShows());

        /*
         	Registers receivers for the app's notification broadcasts.
         */

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dranovio.exhibitor.NOTIFY_PRINTER_TIMEOUT");
        filter.addAction("com.dranovio.exhibitor.NOTIFY_PRINT_SUCCESSFUL");
        filter.addAction("com.dranovio.exhibitor.NOTIFY_PRINTER_PAIR");
        filter.addAction("com.dranovio.exhibitor.NOTIFY_FILE_SYNC_SUCCESSFUL");
        filter.addAction("com.dranovio.exhibitor.NOTIFY_LEAD_SYNC_SUCCESSFUL");
        filter.addAction("com.dranovio.exhibitor.NOTIFY_SHOW_SWITCH");
        filter.addAction("com.dranovio.exhibitor.NOTIFY_SHOW_MESSAGE");
        filter.addAction("com.dranovio.exhibitor.NOTIFY_AUTH_FAILURE");
        filter.addAction("com.dranovio.exhibitor.NOTIFY_DEVICE_PROFILE_UPDATED");
        filter.addAction("com.dranovio.exhibitor.APPLICATION_STORAGE_PERMISSION_NEEDED");
        // The app's own broadcasts are registered through ExhibitorApp, while bluetoothReceiver is
        // registered with the system because the connection-state action comes from the platform.
        ExhibitorApp.registerLocalReceiver(notificationReceiver, filter);
        ExhibitorApp.registerLocalReceiver(appUpdateReceiver, new IntentFilter("com.dranovio.exhibitor.APPLICATION_UPDATED_NEEDED"));
        registerReceiver(bluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED));
    }

    /**
     * If storage permission is already held, it goes straight to restarting lead sync. Otherwise
     * it starts a permission flow only when none is pending, as tracked by storageRequested.
     */
    public void requestStoragePermission() {
        if (PermissionUtils.hasStoragePermission()) {
            storageRequested = true;
            ensureLibraryReady();
        } else {
            if (!storageRequested) {
                storageRequested = true;
                // The callback offers three paths: an explanation dialog that then asks, a direct
                // request, or a prompt to open the app settings.
                PermissionUtils.checkPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionUtils.PermissionCallback() {
                            @Override
                            public void showRationale() {
                                // Display a dialog with rationale.
                                new AlertDialog.Builder(BaseActivity.this)
                                        .setTitle(R.string.permission_title)
                                        .setMessage(R.string.permission_storage_info)
                                        .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The request code 114 routes the answer to
                                                // onRequestPermissionsResult.
                                                ActivityCompat.requestPermissions(BaseActivity.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 114);
                                            }
                                        })
                                        .setNegativeButton(R.string.cancel_label, null)
                                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                // Any dismissal clears the guard, whether by a
                                                // button or a touch outside. For OK, the permission
                                                // result clears it again later.
                                                storageRequested = false;
                                            }
                                        }).show();
                            }

                            @Override
                            public void onPermissionGranted() {
                            }

                            @Override
                            public void requestPermission() {
                                ActivityCompat.requestPermissions(BaseActivity.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 114);
                            }

                            @Override
                            public void showSettingsPrompt() {
                                new AlertDialog.Builder(BaseActivity.this)
                                        .setTitle(R.string.permission_title)
                                        .setMessage(R.string.permission_manual_storage_info)
                                        .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Clears the guard before leaving for the settings
                                                // screen, because a change made there does not come
                                                // back through onRequestPermissionsResult.
                                                storageRequested = false;
                                                PermissionUtils.openAppSettings(BaseActivity.this);
                                            }
                                        })
                                        .setNegativeButton(R.string.cancel_label, null)
                                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                storageRequested = false;
                                            }
                                        }).show();
                            }
                        });
            }
        }
    }

}
