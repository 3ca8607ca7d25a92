package com.dranovio.exhibitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.dranovio.exhibitor.models.BarcodeMapping;
import com.dranovio.exhibitor.models.Lead;
import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.models.Show;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.ArrayList;
import java.util.List;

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

import stubserver.StandInServer;

/**
 * Lead capture on the dashboard's Scan tab (J9-J12): camera scan, typed badge, e-mail and external
 * scanner, each captured for the current show and synced with the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class LeadCaptureJobsTest {

    private static final String SHOW_ID = "" + TestShow.EVENT;

    /** The screens a test opened; closed after it, as the user leaves them. */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    private StandInServer server;
    private Show show;

    @Before
    public void setUp() throws Exception {
        server = TestShow.startServer();
        show = TestShow.activate();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        opened.clear();
        TestShow.stopServer();
    }

    /**
     * J9: a badge QR (the show's badge format "badge,first,last") decoded by the camera
     * scanner, handed on as the decode handler's decode_succeeded message, is captured for the show
     * and synced; scanned once more it is refused as a duplicate with the app's message.
     */
    @Test
    public void j9ScannedBadgeIsCapturedThenRefusedAsDuplicate() {
        ActivityController<DashboardActivity> controller = openDashboardWithCamera();
        ZxingScannerFragment scanner = cameraScanner(controller.get());

        decode(scanner, "100001,Dana,Reyes");
        Lead lead = waitForSyncedLead("100001", null);
        assertEquals("Northwind Traders", lead.getPrimaryCompanyName());
        // The capture's answer opens the lead; a sync pass can mark the lead synced before it comes.
        TestShow.waitFor(() -> shadowOf(controller.get()).peekNextStartedActivity().getComponent() != null);
        Intent contact = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(lead.getID(), contact.getLongExtra("uid", 0));

        // Back from the contact screen the scanner runs again; the same badge is scanned.
        controller.pause().stop().restart().resume();
        decode(scanner, "100001,Dana,Reyes");
        Intent duplicate = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(AppConstants.LEAD_ALREADY_ADDED, duplicate.getIntExtra("lead_already_added", 0));
        opened.add(Robolectric.buildActivity(ContactDetailActivity.class, duplicate).setup());
        assertEquals(controller.get().getString(R.string.lead_scanned_already),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(1, ManagedObjectContext.getInstance().findAllLeadsForShow(show).size());
        assertEquals(1, server.getStore().getLeads(SHOW_ID).size());
    }

    /** J9: a code too short to be a badge (it crashed the scan screen) is refused as an invalid badge. */
    @Test
    public void j9TooShortCodeIsRefusedAsInvalidBadge() {
        ZxingScannerFragment scanner = cameraScanner(openDashboardWithCamera().get());
        decode(scanner, "AB");
        assertEquals(scanner.getString(R.string.alert_invalid_badge),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        for (Lead lead : ManagedObjectContext.getInstance().findAllLeadsForShow(show)) {
            assertNotEquals("AB", lead.getBadgeNumber());
        }
    }

    /**
     * J9 with more badge formats on the show: a format is taken only where the code starts with its
     * start sequence, an escaped delimiter splits the code, and a code whose last field is empty is
     * still captured.
     */
    @Test
    public void j9BadgeFormatsSplitTheCodeAsConfigured() {
        addBadgeFormat(2, "ZZ", ";");
        addBadgeFormat(3, "", ";");
        addBadgeFormat(4, "", "\\|");
        ActivityController<DashboardActivity> controller = openDashboardWithCamera();
        ZxingScannerFragment scanner = cameraScanner(controller.get());

        for (String code : new String[]{"100001,Dana,", "100002;Lee;Chen", "100003|Sam|Okafor"}) {
            decode(scanner, code);
            String badge = code.substring(0, 6);
            assertEquals(code, badge, waitForSyncedLead(badge, null).getBadgeNumber());
            controller.pause().stop().restart().resume();
        }
    }

    /** J10: a typed badge number is stored for the show and synced to the server. */
    @Test
    public void j10TypedBadgeIsStoredAndSynced() {
        DashboardActivity dashboard = openDashboard().get();
        Fragment entry = entryFragment(dashboard, "ByNumber");
        ((EditText) entry.getView().findViewById(R.id.lead_edit_text)).setText("100002");
        entry.getView().findViewById(R.id.submit_lead_button).performClick();

        Lead lead = waitForSyncedLead("100002", null);
        assertEquals("Lee", lead.getFirstName());
        assertEquals("Contoso Ltd", lead.getPrimaryCompanyName());
    }

    /** J10: a typed badge that starts with "csi" but has no second field is taken whole. */
    @Test
    public void j10TypedCsiBadgeWithoutFieldsIsTakenWhole() {
        Fragment entry = entryFragment(openDashboard().get(), "ByNumber");
        ((EditText) entry.getView().findViewById(R.id.lead_edit_text)).setText("CSI 4711");
        entry.getView().findViewById(R.id.submit_lead_button).performClick();
        waitForSyncedLead("CSI4711", null);
    }

    /** J11: a lead added by e-mail is synced, and takes its badge number from the server's reply. */
    @Test
    public void j11LeadAddedByEmailIsSynced() {
        DashboardActivity dashboard = openDashboard().get();
        dashboard.findViewById(R.id.radio_enter_email).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment entry = entryFragment(dashboard, "ByEmail");
        ((EditText) entry.getView().findViewById(R.id.lead_edit_text)).setText("sam.okafor@fabrikam.example");
        entry.getView().findViewById(R.id.submit_lead_button).performClick();

        Lead lead = waitForSyncedLead(null, "sam.okafor@fabrikam.example");
        assertEquals("100003", lead.getBadgeNumber());
        assertEquals("Okafor", lead.getLastName());
    }

    /**
     * J12: with the external scanner turned on in Settings (single-entry mode) the scanner types the
     * badge into the entry field and Enter submits it, also once the screen has been recreated (a
     * rotation).
     */
    @Test
    public void j12ExternalScannerBadgeIsCaptured() {
        // Settings, External scanner: single-entry mode
        MoreActivity settings = TestShow.openSettings(opened);
        settings.findViewById(R.id.settings_external_scanner_layout).performClick();
        assertTrue(((CompoundButton) settings.findViewById(R.id.settings_external_scanner_switch)).isChecked());
        ActivityController<DashboardActivity> controller = openDashboard();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment entry = entryFragment(controller.get(), "ByNumber");
        assertTrue(entry instanceof LeadEntryFragment);
        EditText field = entry.getView().findViewById(R.id.lead_edit_text);
        field.setText("100003");
        field.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.onKeyUp(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));

        Lead lead = waitForSyncedLead("100003", null);
        assertEquals("Fabrikam Inc", lead.getPrimaryCompanyName());
        assertEquals(1, server.getStore().getLeads(SHOW_ID).size());
    }

    /** A badge format "badge, first, last" of the show, split at the delimiter, as the show info call stores one. */
    private void addBadgeFormat(int formatId, String start, String delimiter) {
        ManagedObjectContext moc = ManagedObjectContext.getInstance();
        BarcodeMapping format = BarcodeMapping.getMapping(moc, show, formatId);
        format.setFieldCount(3);
        format.setStartSeq(start);
        format.setTermSeq("");
        format.setDelimiter(delimiter);
        format.setBadgeNumberOrder(0);
        format.setFirstNameOrder(1);
        format.setLastNameOrder(2);
        format.setRecordDirty(true);
        moc.save();
    }

    /** The dashboard as the launcher opens it, on the Scan tab. */
    private ActivityController<DashboardActivity> openDashboard() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DashboardActivity.class)
                .putExtra(AppConstants.EXTRA_RESUME_LAST, false);
        ActivityController<DashboardActivity> controller =
                Robolectric.buildActivity(DashboardActivity.class, intent).setup();
        opened.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * The dashboard on a device with a camera: the Scan tab asks for the camera permission, which
     * the user grants.
     */
    private ActivityController<DashboardActivity> openDashboardWithCamera() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        ActivityController<DashboardActivity> controller = openDashboard();
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** The Scan tab's camera scanner, its preview surface created (the camera opens). */
    private static ZxingScannerFragment cameraScanner(DashboardActivity dashboard) {
        ZxingScannerFragment scanner = (ZxingScannerFragment) entryFragment(dashboard, "ByScan");
        SurfaceView preview = scanner.getView().findViewById(R.id.preview_view);
        scanner.surfaceCreated(preview.getHolder());
        return scanner;
    }

    /** The Scan tab's entry fragment with the given tag (ByScan, ByNumber, ByEmail). */
    private static Fragment entryFragment(DashboardActivity dashboard, String tag) {
        BadgeScanFragment scan = (BadgeScanFragment) dashboard.getSupportFragmentManager()
                .findFragmentById(R.id.moreContainer);
        Fragment entry = scan.getChildFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, entry);
        return entry;
    }

    /** The decode handler's message for a decoded QR code, as its decode thread sends it. */
    private static void decode(ZxingScannerFragment scanner, String text) {
        assertNotNull("the camera did not open", scanner.getHandler());
        Message.obtain(scanner.getHandler(), R.id.decode_succeeded,
                new Result(text, null, null, BarcodeFormat.QR_CODE)).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until the local lead of the badge (or, without one, of the e-mail address) is marked
     * synced, and checks that the server holds it.
     */
    private Lead waitForSyncedLead(String badge, String email) {
        TestShow.waitFor(() -> {
            Lead lead = findLead(badge, email);
            return lead != null && lead.getSyncStatus() == Lead.LeadSyncStatus.LeadSyncStatus_Synced;
        });
        assertNotNull(server.getStore().getLead(SHOW_ID, badge, email));
        return findLead(badge, email);
    }

    private Lead findLead(String badge, String email) {
        ManagedObjectContext moc = ManagedObjectContext.getInstance();
        return badge != null ? moc.findLeadByBadgeNumber(badge, show) : moc.findLeadByEmailAddress(email, show);
    }
}
