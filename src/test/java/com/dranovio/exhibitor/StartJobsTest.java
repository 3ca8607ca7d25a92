package com.dranovio.exhibitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.sync.LeadSyncManager;
import app.sync.ReceiptEntryRequest;
import app.sync.RequestDispatcher;
import app.sync.SyncScheduler;
import app.sync.WebActionSyncTask;
import au.com.bytecode.opencsv.CSVReader;
import com.dranovio.exhibitor.models.Lead;
import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.models.Show;
import com.dranovio.exhibitor.util.StorageAuth;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import json.JsonParser;

import org.json.simple.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StandInServer;

/** Getting started and shows, the More tab, printer activation, backup, permissions, dialogs, rented devices. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    private Context app;
    private StandInServer server;
    private Show show;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = TestShow.startServer();
        show = TestShow.activate();
    }

    @After
    public void tearDown() {
        SyncScheduler.getInstance().stop();
        settle();
        TestShow.stopServer();
    }

    /** J4: More, EULA: the agreement page is shown, and Accept stores the acceptance. */
    @Test
    public void j4EulaAcceptedFromMoreIsStored() {
        DashboardActivity dashboard = openDashboard();
        moreTab(dashboard).getView().findViewById(R.id.eula_layout).performClick();
        AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
        WebView page = eula.findViewById(R.id.eulaWebView);
        assertEquals("https://www.vendor.example/jsp/mobile/SMART_EULA.html", shadowOf(page).getLastLoadedUrl());
        assertFalse(EulaDialog.isEulaAccepted(app));

        eula.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        TestShow.waitFor(() -> EulaDialog.isEulaAccepted(app));
        assertFalse(eula.isShowing());
    }

    /**
     * J5 (C9): the device profile screen that a first activation opens: the label typed there is
     * saved for the show and sent to the server, without the characters outside Latin-1; the screen
     * then opens the dashboard.
     */
    @Test
    public void j5DeviceLabelIsSavedAndSentToTheServer() {
        ActivationCodeActivity activation = Robolectric.buildActivity(ActivationCodeActivity.class).setup().get();
        activation.findViewById(R.id.briefLayout).performClick();
        // What the activation screen runs once the typed show number and code are accepted.
        activation.openNextScreen(show);
        Intent intent = shadowOf(activation).getNextStartedActivity();
        assertEquals(DeviceProfileActivity.class.getName(), intent.getComponent().getClassName());
        DeviceProfileActivity profile = Robolectric.buildActivity(DeviceProfileActivity.class, intent).setup().get();
        ((EditText) profile.findViewById(R.id.device_profile_edit_txt)).setText("Booth \u2615 12");
        profile.findViewById(R.id.device_profile_continue_button).performClick();
        TestShow.waitFor(profile::isFinishing);

        JSONObject sent = server.getStore().getDeviceProfile("" + TestShow.EVENT, TestShow.TRACKING);
        assertEquals("Booth  12", sent.get("device_label"));
        assertEquals("Booth  12", ManagedObjectContext.getInstance().findLeadDeviceProfileByShowID(show).getDeviceLabel());
        assertEquals(DashboardActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * J6: the show list sorts the shows into sections by their lead-entry window; tapping another
     * show makes it the current show (kept in the preferences) and opens its dashboard.
     */
    @Test
    public void j6TappingAnotherShowMakesItCurrent() {
        Show other = checkIn("55555");
        assertSame(other, ExhibitorApp.getCurrentShow());
        ShowsActivity shows = Robolectric.buildActivity(ShowsActivity.class).setup().get();
        ListView list = shows.findViewById(R.id.shows_list_view);
        ListAdapter adapter = list.getAdapter();
        assertEquals(4, adapter.getCount());
        int position = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Show && TestShow.RECEIPT.equals(((Show) adapter.getItem(i)).getReceiptNumber())) {
                position = i;
            }
        }
        assertEquals("Active", ((TextView) adapter.getView(position - 1, null, list)).getText().toString());
        // The server's lead entry ends at 17:20 in Chicago.
        assertEquals(new Date(1924989600000L), show.getStopLeadEntryTime());

        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(TestShow.RECEIPT, ExhibitorApp.getCurrentShow().getReceiptNumber());
        assertEquals(TestShow.RECEIPT, app.getSharedPreferences("Settings", 0).getString("receipt_number", null));
        Intent next = shadowOf(shows).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("userSelectedPastShow", false));
    }

    /**
     * J7: Add show opens the add-a-show screen for a result; when the activation it starts comes
     * back done with a printer, the show list offers to pair the printer.
     */
    @Test
    public void j7AddShowOpensIntermediateAndOffersPairing() {
        ShowsActivity shows = Robolectric.buildActivity(ShowsActivity.class).setup().get();
        shadowOf(shows).clickMenuItem(R.id.add_show_item);
        ShadowActivity.IntentForResult addShow = shadowOf(shows).getNextStartedActivityForResult();
        assertEquals(IntermediateActivity.class.getName(), addShow.intent.getComponent().getClassName());
        assertEquals(AppConstants.START_MODE_SCAN, addShow.intent.getStringExtra(AppConstants.EXTRA_START_MODE));

        IntermediateActivity intermediate = Robolectric.buildActivity(IntermediateActivity.class, addShow.intent).setup().get();
        shadowOf(intermediate).setCallingActivity(shows.getComponentName());
        TestShow.findView(intermediate.getWindow().getDecorView(), Button.class).performClick();
        ShadowActivity.IntentForResult activation = shadowOf(intermediate).getNextStartedActivityForResult();
        assertEquals(ActivationCodeActivity.class.getName(), activation.intent.getComponent().getClassName());
        // what the activation screen answers once it has activated a show with a printer
        shadowOf(intermediate).receiveResult(activation.intent, Activity.RESULT_OK,
                new Intent().putExtra(AppConstants.SELECT_PRINTER, true));
        assertTrue(intermediate.isFinishing());

        shadowOf(shows).receiveResult(addShow.intent, shadowOf(intermediate).getResultCode(),
                shadowOf(intermediate).getResultIntent());
        shadowOf(shows).clearNextStartedActivities();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ScanToPairPrinterActivity.class.getName(),
                shadowOf(shows).getNextStartedActivity().getComponent().getClassName());
    }

    /** J8: More, About: the show's name and description from the server. */
    @Test
    public void j8AboutShowsTheShowsDescription() {
        DashboardActivity dashboard = openDashboard();
        shadowOf(dashboard).clearNextStartedActivities();
        moreTab(dashboard).getView().findViewById(R.id.about_show_layout).performClick();
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next).setup().get();
        assertEquals("Stand-in Expo", ((TextView) about.findViewById(R.id.about_show_title_text_view)).getText().toString());
        assertEquals("A trade show served by the stand-in backend server.",
                ((TextView) about.findViewById(R.id.about_show_description_text_view)).getText().toString());
    }

    /** J13: the scanner's help button opens the help picture of the show's scan mode (QR). */
    @Test
    public void j13ScanHelpShowsTheQrPicture() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        DashboardActivity dashboard = openDashboard();
        BadgeScanFragment scan = (BadgeScanFragment) dashboard.getSupportFragmentManager().getFragments().get(0);
        ZxingScannerFragment scanner = (ZxingScannerFragment) scan.getChildFragmentManager().findFragmentByTag("ByScan");
        shadowOf(dashboard).clearNextStartedActivities();
        scanner.getView().findViewById(R.id.scanInfo).performClick();

        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertEquals("QR_CODE_MODE", next.getStringExtra("REQ_SCAN_MODE"));
        ScanInfoActivity help = Robolectric.buildActivity(ScanInfoActivity.class, next).setup().get();
        ImageView picture = help.findViewById(R.id.scan_info_img);
        assertEquals(R.drawable.scan_info_qr, shadowOf(picture.getDrawable()).getCreatedFromResId());
    }

    /** J38 (C11): the printer is enabled on the server, then disabled, which also drops the pairing. */
    @Test
    public void j38PrinterIsEnabledAndDisabledOnTheServer() {
        String device = TestShow.EVENT + "|" + TestShow.TRACKING;
        assertTrue(TestShow.call(cb -> RequestDispatcher.getInstance().registerDevice(show, cb, true)).succeeded);
        assertTrue(ExhibitorApp.getCurrentShow().isPrinterEnabled());
        assertEquals(Boolean.TRUE, server.getStore().getPrinterStates().get(device));

        show.setPrinterPaired(true);
        show.setPrinterMacAddress("AC3FA4000001");
        assertTrue(TestShow.call(cb -> RequestDispatcher.getInstance().registerDevice(show, cb, false)).succeeded);
        assertFalse(show.isPrinterEnabled());
        assertFalse(show.isPrinterPaired());
        assertEquals("", show.getPrinterMacAddress());
        assertEquals(Boolean.FALSE, server.getStore().getPrinterStates().get(device));
    }

    /**
     * J42: the scheduled backup writes the show's CSV (header, then the lead's row) under the
     * backup folder and clears the lead's backup flag.
     */
    @Test
    public void j42BackupWritesTheLeadsRowToTheCsv() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Lead lead = Lead.getLead(ManagedObjectContext.getInstance(), show, "100001", "Dana", "Reyes", TimeUtils.now());
        BackupAlarmService service = Robolectric.buildService(BackupAlarmService.class).create().get();
        service.onHandleWork(new Intent(app, BackupAlarmService.class).putExtra("IS_SCHEDULED_BACKUP", true));

        File csv = new File(StorageAuth.getStorageRoot(), "Smart/SIX/SIX_1234_ORG1_98765_T0001_Android.csv");
        List<String[]> rows;
        try (CSVReader reader = new CSVReader(new FileReader(csv))) {
            rows = reader.readAll();
        }
        assertEquals(2, rows.size());
        assertEquals("Device Number", rows.get(0)[0]);
        assertEquals("Badge Number", rows.get(0)[17]);
        assertEquals(rows.get(0).length, rows.get(1).length);
        assertEquals(TestShow.TRACKING, rows.get(1)[0]);
        assertEquals("Dana", rows.get(1)[3]);
        assertEquals("100001", rows.get(1)[17]);
        assertFalse(lead.isNeedsTobeBackedUp());
    }

    /**
     * J46, on Android 9: a lead sync without the storage permission asks for it and sends nothing;
     * once the user grants it, the lead sync runs.
     */
    @Test
    public void j46StoragePermissionNeededRestartsTheLeadSync() throws Exception {
        stopSyncScheduler();
        Lead.getLead(ManagedObjectContext.getInstance(), show, "100001", "Dana", "Reyes", TimeUtils.now());
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class).setup().get();
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            LeadSyncManager.getInstance().start(null, false, true);
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
            assertFalse(LeadSyncManager.getInstance().isSyncing());

            shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED});
            TestShow.waitFor(() -> server.getStore().getLead("" + TestShow.EVENT, "100001", null) != null);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    /**
     * J47: the server's auth failure on the settings call stops the show's sync passes and shows
     * the server's message; one arriving while it is open is not stacked on it.
     */
    @Test
    public void j47AuthFailureShowsTheServersMessageOnce() throws Exception {
        stopSyncScheduler();
        Robolectric.buildActivity(AboutActivity.class).setup();
        authFailure();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Authentication failed.", shadowOf(dialog).getMessage().toString());
        assertFalse(ExhibitorApp.getFlag("" + TestShow.EVENT));

        authFailure();
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        authFailure();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != dialog);
    }

    /**
     * J49 (Checks 4-6): on a rented device (policy file) adding a show is refused until check-in,
     * a wrong or empty admin password is refused, and cancelling the asset id prompt closes the
     * screen.
     */
    @Test
    public void j49RentedDeviceRefusesAddShowAndWrongPasswords() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File policy = new File(StorageAuth.getStorageRoot(), AppConstants.POLICY_FILE_NAME);
        policy.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(policy)) {
            writer.write("rental-policy");
        }
        ShowsActivity shows = Robolectric.buildActivity(ShowsActivity.class).setup().get();
        shadowOf(shows).clickMenuItem(R.id.add_show_item);
        assertNull(shadowOf(shows).getNextStartedActivityForResult());
        assertEquals(shows.getString(R.string.device_check_in_alert_info),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        View tapped = new View(shows);
        for (String entry : new String[]{"guess", ""}) {
            Boolean[] accepted = {null};
            StorageAuth.checkPolicyPassword(shows, (ok, view) -> accepted[0] = ok || view != tapped, tapped);
            AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) prompt.findViewById(R.id.enter_password_edittext)).setText(entry);
            prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(entry, Boolean.FALSE, accepted[0]);
            assertEquals(shows.getString(R.string.invalid_password), ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }

        StorageAuth.promptAssetId(shows);
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows.isFinishing());
    }

    private DashboardActivity openDashboard() {
        Intent intent = new Intent(app, DashboardActivity.class).putExtra(AppConstants.EXTRA_RESUME_LAST, false);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return dashboard;
    }

    /** Selects the dashboard's More tab, as the user taps it. */
    private static MoreFragment moreTab(DashboardActivity dashboard) {
        TabLayout tabs = TestShow.findView(dashboard.getWindow().getDecorView(), TabLayout.class);
        tabs.getTabAt(DashboardActivity.TAB_MORE).select();
        shadowOf(Looper.getMainLooper()).idle();
        MoreFragment more = (MoreFragment) dashboard.getSupportFragmentManager().findFragmentById(R.id.moreContainer);
        assertNotNull(more);
        return more;
    }

    /** A second show of the same event, checked in and made current as a successful activation leaves it. */
    private static Show checkIn(String receipt) {
        ReceiptEntryRequest checkIn = new ReceiptEntryRequest("" + TestShow.EVENT, receipt, true);
        checkIn.setBadgeId("0");
        checkIn.onSuccess(JsonParser.parse("{\"success\":1,\"response\":{\"show_id\":\"" + TestShow.EVENT + "\",\""
                + TestShow.EVENT + "\":{\"order_id\":\"" + receipt + "\",\"company_id\":\"ORG1\","
                + "\"device_tracking_number\":\"T0002\",\"company_name\":\"Acme Widgets\"}}}"));
        return ExhibitorApp.getCurrentShow();
    }

    /** The server's 401 reply to the foreground settings call (C1), handled by the app's own request. */
    private static void authFailure() {
        new WebActionSyncTask("" + TestShow.EVENT, TestShow.RECEIPT, false).onSuccess(JsonParser.parse(
                "{\"success\":0,\"error_code\":\"401\",\"error_message\":\"<b>Authentication failed.</b>\"}"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until the requests this test started (run one after another by AsyncTask) are done, so
     * that none is cut off by the server's stop or answers into the next test.
     */
    private static void settle() {
        for (int i = 0; i < 2; i++) {
            AtomicBoolean done = new AtomicBoolean();
            AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
            TestShow.waitFor(done::get);
        }
    }

    /**
     * Stops the background sync loop, waits until it has ended and drops it, so that a screen's
     * resume does not start it again and only the job under test syncs.
     */
    private static void stopSyncScheduler() throws ReflectiveOperationException {
        SyncScheduler.getInstance().stop();
        Field field = SyncScheduler.class.getDeclaredField("task");
        field.setAccessible(true);
        AsyncTask<?, ?, ?> task = (AsyncTask<?, ?, ?>) field.get(SyncScheduler.getInstance());
        TestShow.waitFor(() -> task == null || task.getStatus() == AsyncTask.Status.FINISHED);
        field.set(SyncScheduler.getInstance(), null);
    }
}
