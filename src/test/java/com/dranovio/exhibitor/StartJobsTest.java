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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.sync.LeadSyncManager;
import app.sync.ReceiptEntryRequest;
import app.sync.SurveysSync;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import json.JsonParser;

import org.json.simple.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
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
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = TestShow.startServer();
        show = TestShow.activate();
    }

    @After
    public void tearDown() {
        opened.forEach(ActivityController::close);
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

    /** J4 for a show that has no tracking number yet: the acceptance is logged without it and stored. */
    @Test
    public void j4EulaAcceptedForAShowWithoutTrackingNumber() {
        DashboardActivity dashboard = openDashboard();
        moreTab(dashboard).getView().findViewById(R.id.eula_layout).performClick();
        ExhibitorApp.getCurrentShow().setTrackingNumber(null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        TestShow.waitFor(() -> EulaDialog.isEulaAccepted(app));
    }

    /**
     * J5: the device profile screen that a first activation opens: the label typed there is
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
        // The tour's sample card goes with the tour.
        profile.findViewById(R.id.briefLayout).performClick();
        ArrayList<View> sample = new ArrayList<>();
        profile.getWindow().getDecorView().findViewsWithText(sample, "johndoe@example.com", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(0, sample.size());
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
        ShowsActivity shows = openShows();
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
        assertEquals(TestShow.RECEIPT, app.getSharedPreferences("Settings", Context.MODE_PRIVATE).getString("receipt_number", null));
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
        ShowsActivity shows = openShows();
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
        MoreFragment more = moreTab(dashboard);
        // The tab's screen view is recorded under the More screen's name.
        assertTrue(ShadowLog.getLogsForTag("CrashlyticsStandIn").stream()
                .anyMatch(log -> log.msg.equals("key LastScreen=More Screen")));
        more.getView().findViewById(R.id.about_show_layout).performClick();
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

    /**
     * J38: Settings, Printer, for a show whose printer is purchased: the printer is turned on
     * on the server, then off, which also drops the pairing; the server's answer is shown each time.
     */
    @Test
    public void j38PrinterIsEnabledAndDisabledOnTheServer() {
        String device = TestShow.EVENT + "|" + TestShow.TRACKING;
        show.setPrinterPurchased(true);
        show.setRecordDirty(true);
        ManagedObjectContext.getInstance().save();
        MoreActivity settings = TestShow.openSettings(opened);
        CompoundButton printer = settings.findViewById(R.id.settings_printer_switch);
        assertFalse(printer.isChecked());

        settings.findViewById(R.id.settings_printer_layout).performClick();
        TestShow.waitFor(() -> "Printer turned on.".equals(TestShow.latestDialogMessage()));
        assertTrue(show.isPrinterEnabled());
        assertTrue(printer.isChecked());
        assertEquals(Boolean.TRUE, server.getStore().getPrinterStates().get(device));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();

        show.setPrinterPaired(true);
        show.setPrinterMacAddress("AC3FA4000001");
        settings.findViewById(R.id.settings_printer_layout).performClick();
        TestShow.waitFor(() -> "Printer turned off.".equals(TestShow.latestDialogMessage()));
        assertFalse(show.isPrinterEnabled());
        assertFalse(show.isPrinterPaired());
        assertEquals("", show.getPrinterMacAddress());
        assertFalse(printer.isChecked());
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

    /** J47 from the surveys call: its 401 brings the same popup. */
    @Test
    public void j47SurveysAuthFailureShowsTheServersMessage() throws Exception {
        stopSyncScheduler();
        Robolectric.buildActivity(AboutActivity.class).setup();
        new SurveysSync(show).onSuccess(JsonParser.parse(
                "{\"success\":0,\"error_code\":\"401\",\"error_message\":\"<b>Authentication failed.</b>\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Authentication failed.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * J5 from Settings, once the show is active: the label changed on the device profile screen
     * reaches the server, and the screen goes back to the settings. A show without a purchased
     * printer has no Printer row.
     */
    @Test
    public void j5LabelChangedFromSettings() {
        MoreActivity settings = TestShow.openSettings(opened);
        assertEquals(View.GONE, settings.findViewById(R.id.settings_printer_layout).getVisibility());
        Intent intent = TestShow.tapSetting(settings, R.id.settings_device_profile_layout);
        DeviceProfileActivity profile = Robolectric.buildActivity(DeviceProfileActivity.class, intent).setup().get();
        ((EditText) profile.findViewById(R.id.device_profile_edit_txt)).setText("Booth 14");
        profile.findViewById(R.id.device_profile_continue_button).performClick();
        TestShow.waitFor(profile::isFinishing);

        assertEquals("Booth 14", server.getStore().getDeviceProfile("" + TestShow.EVENT, TestShow.TRACKING).get("device_label"));
        assertNull(shadowOf(profile).getNextStartedActivity());
    }

    /**
     * J49 and device check-in: on a rented device (policy file) the dashboard asks for
     * the asset id, and cancelling closes it; a settings row opens once the admin password is
     * accepted; adding a show is refused until Settings, Device check-in has checked the device in
     * with its asset id.
     */
    @Test
    public void j49RentedDeviceChecksInBeforeAddingAShow() throws IOException {
        rentedDevice();
        DashboardActivity first = openDashboard();
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.isFinishing());

        MoreActivity settings = TestShow.openSettings(opened);
        AlertDialog assetPrompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) assetPrompt.findViewById(R.id.enter_password_edittext)).setText("0012345678");
        assetPrompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(assetPrompt.isShowing());

        Intent showList = adminTap(settings, R.id.settings_shows_layout, "rental-policy");
        assertEquals(ShowsActivity.class.getName(), showList.getComponent().getClassName());
        ShowsActivity shows = Robolectric.buildActivity(ShowsActivity.class, showList).setup().get();
        shadowOf(shows).clickMenuItem(R.id.add_show_item);
        assertNull(shadowOf(shows).getNextStartedActivity());
        assertEquals(shows.getString(R.string.device_check_in_alert_info), TestShow.latestDialogMessage());

        adminTap(settings, R.id.settings_device_checkin_layout, "rental-policy");
        TestShow.waitFor(() -> "Device checked in.".equals(TestShow.latestDialogMessage()));
        JSONObject checkIn = server.getStore().getCheckIns().get(server.getStore().getCheckIns().size() - 1);
        assertEquals(Boolean.TRUE, checkIn.get("checkin"));
        assertEquals("2345678", checkIn.get("asset_id"));
        shadowOf(shows).clickMenuItem(R.id.add_show_item);
        assertEquals(IntermediateActivity.class.getName(), shadowOf(shows).getNextStartedActivity().getComponent().getClassName());
    }

    /** Check 5: on a rented device a wrong or empty admin password opens no settings row. */
    @Test
    public void wrongAdminPasswordOpensNothing() throws IOException {
        rentedDevice();
        StorageAuth.savePassword("2345678");
        MoreActivity settings = TestShow.openSettings(opened);
        for (String entry : new String[]{"guess", ""}) {
            assertNull(entry, adminTap(settings, R.id.settings_shows_layout, entry));
            assertEquals(settings.getString(R.string.invalid_password), ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
    }

    /** A rented device: its policy file, whose text is the admin password. */
    private static void rentedDevice() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File policy = new File(StorageAuth.getStorageRoot(), AppConstants.POLICY_FILE_NAME);
        policy.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(policy)) {
            writer.write("rental-policy");
        }
    }

    /** Taps a settings row and answers the admin password prompt; returns the screen the row starts, or null. */
    private static Intent adminTap(MoreActivity settings, int row, String password) {
        settings.findViewById(row).performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(settings.getString(R.string.admin_password_title), shadowOf(prompt).getTitle().toString());
        ((EditText) prompt.findViewById(R.id.enter_password_edittext)).setText(password);
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(settings).getNextStartedActivity();
    }

    /** The show list as the user opens it: More, Settings, Shows. */
    private ShowsActivity openShows() {
        Intent intent = TestShow.tapSetting(TestShow.openSettings(opened), R.id.settings_shows_layout);
        assertEquals(ShowsActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<ShowsActivity> shows = Robolectric.buildActivity(ShowsActivity.class, intent).setup();
        opened.add(shows);
        return shows.get();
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

    /** The server's 401 reply to the foreground settings call, handled by the app's own request. */
    private static void authFailure() {
        new WebActionSyncTask("" + TestShow.EVENT, TestShow.RECEIPT, false).onSuccess(JsonParser.parse(
                "{\"success\":0,\"error_code\":\"401\",\"error_message\":\"<b>Authentication failed.</b>\"}"));
        shadowOf(Looper.getMainLooper()).idle();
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
