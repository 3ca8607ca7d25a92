/*
 * Shows the list of stored shows and a menu for adding a show or returning to the dashboard.
 * onCreate builds a ShowListController over the list view, and onResume reloads all shows into it,
 * toggles the empty label and listens for the finished-updating broadcast until onPause. Adding a
 * show is gated by the policy file and check-in state; when allowed it starts IntermediateActivity
 * in scan mode. A result carrying the device-pair flag offers to open printer pairing.
 */
package com.dranovio.exhibitor;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import analytics.Analytics;

import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.util.NavigationUtils;
import com.dranovio.exhibitor.util.StorageAuth;

import java.util.List;

public class ShowsActivity extends BaseActivity {
    /**
     * Reloaded from ManagedObjectContext on create and on every resume; it may be null or empty.
     */
    private List shows = null;
    private ShowListController showsAdapter = null;
    private ListView listView;

    @Override
    public int getLayoutId() {
        return R.layout.shows;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.shows = ManagedObjectContext.getInstance().getAllShows();

        listView = (ListView) findViewById(R.id.shows_list_view);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // The controller is created only here; onResume just hands it new lists, and the activity
        // lifecycle runs onCreate before the first onResume.
        showsAdapter = new ShowListController(this, shows, listView);
    }

    @Override
    public void finish() {
        super.finish();
        NavigationUtils.doNothing(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result with data is examined; a missing EXTRA_DEVICE_PAIR counts as
        // false.
        if ((resultCode == RESULT_OK) && (data != null)) {
            boolean isDevicePair = data.getBooleanExtra(AppConstants.EXTRA_DEVICE_PAIR, false);
            if (isDevicePair) {
                // Yes opens ScanToPairPrinterActivity; No only closes the dialog.
                new AlertDialog.Builder(this)
                        .setTitle(
                                getString(R.string.printer_connect_alert_title))
                        .setMessage(
                                getString(R.string.printer_connect_info))
                        .setPositiveButton(R.string.yes_button,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        Intent printerActivity = new Intent(
                                                ShowsActivity.this,
                                                ScanToPairPrinterActivity.class);
                                        startActivity(printerActivity);
                                    }
                                }).setNegativeButton(R.string.no_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.add_show_item:
                // Adding a show is blocked only when a policy file exists and the checked-in flag is
                // unset. onPrepareOptionsMenu uses the same rule.
                if (StorageAuth.hasPolicyFile(this)
                        && !ExhibitorApp.isDeviceCheckedIn()) {
                    new AlertDialog.Builder(this)
                            .setTitle(
                                    R.string.device_check_in_alert_title)
                            .setMessage(
                                    getString(R.string.device_check_in_alert_info))
                            .setNeutralButton(R.string.ok_button, null)
                            .show();
                } else {
                    Analytics.EulaAcceptor.trackIntermediateTour();
                    ExhibitorApp.setTourFlag("intermediate_tour", false);
                    Intent intermediate = new Intent(this,
                            IntermediateActivity.class);
                    // REORDER_TO_FRONT brings an existing IntermediateActivity forward instead of
                    // creating another, and scan mode is requested through EXTRA_START_MODE.
                    intermediate.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intermediate.putExtra(AppConstants.EXTRA_START_MODE,
                            AppConstants.START_MODE_SCAN);
                    NavigationUtils.startActivityForResult(intermediate, this);
                }
                break;
            case android.R.id.home:
                finish();
                break;
            case R.id.dashboard_menu_item:
                Intent intent = new Intent(this, DashboardActivity.class);
                // CLEAR_TOP with NEW_TASK returns to an existing dashboard by removing activities
                // above it; this screen then finishes and returns true, skipping the superclass
                // handler.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                NavigationUtils.startActivityFromFragment(intent, this);
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles the finished-updating action by hiding the progress indicator and rebuilding the
     * menu, so the add item's visibility is evaluated again.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == "com.dranovio.exhibitor.NOTIFY_FINISHED_UPDATING") {
                setProgressBarIndeterminateVisibility(false);
                ShowsActivity.this.invalidateOptionsMenu();
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();

        ExhibitorApp.unregisterLocalReceiver(this.updateReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dranovio.exhibitor.NOTIFY_FINISHED_UPDATING");

        // Registered here and removed in onPause, so updates are only handled while this screen is
        // in the foreground.
        ExhibitorApp.registerLocalReceiver(this.updateReceiver, filter);
        // Shows are reloaded on every resume so lists changed on other screens appear on return.
        this.shows = ManagedObjectContext.getInstance().getAllShows();

        showsAdapter.updateShows(shows);

        listView.setTextFilterEnabled(true);
        // The no-shows label appears for a null or empty list and is hidden otherwise.
        if (shows == null || shows.size() == 0) {
            findViewById(R.id.no_shows_label).setVisibility(View.VISIBLE);
        } else
            findViewById(R.id.no_shows_label).setVisibility(View.GONE);

        getSupportActionBar().setTitle(
                R.string.show_list_title);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Equivalent to "no policy file, or checked-in flag set". The item is only ever made visible
        // here, never hidden.
        if ((StorageAuth.hasPolicyFile(this) && ExhibitorApp.isDeviceCheckedIn()) || !StorageAuth.hasPolicyFile(this)) {
            menu.findItem(R.id.add_show_item).setVisible(true);
        }
        // The dashboard item is made visible each time the menu is prepared.
        menu.findItem(R.id.dashboard_menu_item).setVisible(true);

        // Returning true keeps the menu displayed.
        return true;
    }
}
