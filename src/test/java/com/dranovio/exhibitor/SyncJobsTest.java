package com.dranovio.exhibitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.JobIntentService;

import app.sync.LeadSyncManager;
import app.sync.RequestDispatcher;
import com.dranovio.exhibitor.models.Lead;
import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.models.Show;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.simple.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StandInServer;

/**
 * The sync jobs (J39-J41, J43-J45) and the scanned activation (J3), each run from
 * its start against the stand-in server. JobIntentService work the app enqueues is kept by
 * {@link EnqueuedWork} and handed to the service's onHandleWork, as the system would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EnqueuedWork.class)
public class SyncJobsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() {
        // A new process starts in the background: no activity of an earlier test is in front.
        ExhibitorApp.isInForeground = false;
        LeadSyncManager.getInstance().cancel();
        EnqueuedWork.work.clear();
    }

    @After
    public void tearDown() {
        TestShow.stopServer();
        if (server != null) {
            server.stop();
        }
    }

    /** J3: a scanned activation QR goes from the add-a-show screen through the scanner to the server's refusal. */
    @Test
    public void j3ScannedActivationCodeEndsInTheServersRefusal() throws Exception {
        server = TestShow.startServer();
        IntermediateActivity start = Robolectric.buildActivity(IntermediateActivity.class).setup().get();
        ViewGroup buttons = (ViewGroup) TestShow.findView(start.getWindow().getDecorView(), Button.class).getParent();
        Button scanButton = (Button) buttons.getChildAt(1);
        assertEquals("Scan Activation Code", scanButton.getText().toString());
        scanButton.performClick();
        Intent scanIntent = shadowOf(start).getNextStartedActivityForResult().intent;

        // The camera frame can't be had here: the scanner's decoder hands over what it read.
        ScanToPairPrinterActivity scanner = Robolectric.buildActivity(ScanToPairPrinterActivity.class, scanIntent).setup().get();
        scanner.onScanResult(new Result("CSI|B7788|" + TestShow.EVENT + "|X|ORG1", null, null, BarcodeFormat.QR_CODE), null, 1f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(scanner.isFinishing());
        shadowOf(start).receiveResult(scanIntent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

        Intent activation = shadowOf(start).getNextStartedActivityForResult().intent;
        assertEquals("scan_qr", activation.getStringExtra("PageType"));
        Robolectric.buildActivity(ActivationCodeActivity.class, activation).setup();
        TestShow.waitFor(() -> TestShow.latestDialogMessage().startsWith("Activation is not available"));
        JSONObject verify = lastRequest("activationCount");
        assertEquals("" + TestShow.EVENT, ((Map<?, ?>) verify.get("query")).get("show_id"));
        Map<?, ?> body = (Map<?, ?>) verify.get("body");
        assertEquals("ORG1", body.get("company_id"));
        assertEquals("B7788", ((Map<?, ?>) body.get("request")).get("badge_id"));
        assertEquals("scan_qr", ((Map<?, ?>) body.get("request")).get("activation_type"));
        assertTrue(ManagedObjectContext.getInstance().getAllShows().isEmpty());
    }

    /**
     * J39: tapping the lead list's sync status sends the leads, a new one and one synced before and
     * edited since, and shows them synced.
     */
    @Test
    public void j39ManualLeadSyncSendsTheLeads() throws Exception {
        server = TestShow.startServer();
        Show show = TestShow.activate();
        List<Lead> leads = captureLeads(show, "100001", "100002");
        Lead edited = leads.get(1);
        assertTrue(TestShow.call(cb -> RequestDispatcher.getInstance().syncLead(edited, cb, false)).succeeded);
        // As the Notes tab saves a note.
        edited.setNotes("Call back");
        edited.markAsNeedsToSync();
        edited.setRecordDirty(true);
        edited.addContentUpdateFlag(8);
        ManagedObjectContext.getInstance().save();

        // Created and started, not resumed: the background sync loop (J40) stays out of it.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class,
                new Intent().putExtra("userSelectedPastShow", true)).create().start().postCreate(null).get();
        LeadListFragment list = (LeadListFragment) dashboard.getSupportFragmentManager().getFragments().get(0);
        list.getView().findViewById(R.id.lead_sync_TextView).performClick();

        TextView synced = list.getView().findViewById(R.id.lead_synced_TextView);
        TestShow.waitFor(() -> synced.getText().toString().equals("Leads synced: 2"));
        for (Lead lead : leads) {
            assertEquals(Lead.LeadSyncStatus.LeadSyncStatus_Synced, lead.getSyncStatus());
        }
        assertEquals("Reyes", leads.get(0).getLastName());
        assertEquals(2, server.getStore().getLeads("" + TestShow.EVENT).size());
        assertEquals("Call back", server.getStore().getLead("" + TestShow.EVENT, "100002", null).get("notes"));
    }

    /** J39's rule: a lead sync with nothing but a synced lead's orders pending sends them and ends. */
    @Test
    public void leadSyncWithOnlyOrdersPendingEnds() throws Exception {
        server = TestShow.startServer();
        Show show = TestShow.activate();
        Lead lead = captureLeads(show, "100001").get(0);
        assertTrue(TestShow.call(cb -> RequestDispatcher.getInstance().syncLead(lead, cb, false)).succeeded);
        lead.setOrdersSyncStatus(true);
        lead.setRecordDirty(true);
        ManagedObjectContext.getInstance().save();
        int before = server.getStore().getRequests().size();

        LeadSyncManager.getInstance().start(null, false, false);
        TestShow.waitFor(() -> !LeadSyncManager.getInstance().isSyncing());
        assertTrue(actionsSince(before).contains("updateOrders"));
    }

    /** J39's rule: with an invalid lead beside valid ones, the run ends once, when every lead's answer is in. */
    @Test
    public void leadSyncWithAnInvalidLeadEndsOnceAllLeadsAreAnswered() throws Exception {
        server = TestShow.startServer();
        Show show = TestShow.activate();
        List<Lead> leads = captureLeads(show, "100001", "100002", "100003");
        leads.get(0).setSyncStatus(Lead.LeadSyncStatus.LeadSyncStatus_InvalidId);
        leads.get(0).setRecordDirty(true);
        ManagedObjectContext.getInstance().save();
        List<String> ends = TestShow.broadcasts("com.dranovio.exhibitor.LEADS_SYNCED");

        LeadSyncManager.getInstance().start(null, false, false);
        TestShow.waitFor(() -> !LeadSyncManager.getInstance().isSyncing()
                && leads.get(1).getSyncStatus() == Lead.LeadSyncStatus.LeadSyncStatus_Synced
                && leads.get(2).getSyncStatus() == Lead.LeadSyncStatus.LeadSyncStatus_Synced);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ends.size());
    }

    /** J40: with the app in the foreground the sync loop runs a pass against the server and stores its data. */
    @Test
    public void j40BackgroundSyncPassReachesTheServer() throws Exception {
        server = TestShow.startServer();
        Show show = TestShow.activate();
        int before = server.getStore().getRequests().size();

        Robolectric.buildActivity(DashboardActivity.class).setup();
        TestShow.waitFor(() -> actionsSince(before).containsAll(Arrays.asList("getWebActionSettings", "getShowInfo",
                "dynamicFields", "messagesList", "appointmentList", "getQualifiers", "getSurvey")));
        ManagedObjectContext moc = ManagedObjectContext.getInstance();
        TestShow.waitFor(() -> !moc.getAllMessages(show).isEmpty() && !moc.getAllQualifiersForShow(show).isEmpty()
                && !moc.getAllSurveyQuestionsForShow(show).isEmpty());
    }

    /** J41: Settings, Sync all leads and files: the service sends every lead, then backs them up and uploads the backup. */
    @Test
    public void j41SyncAllLeadsAndFilesUploadsTheBackup() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = TestShow.startServer();
        Show show = TestShow.activate();
        List<Lead> leads = captureLeads(show, "100001", "100002");

        List<ActivityController<?>> opened = new ArrayList<>();
        TestShow.tapSetting(TestShow.openSettings(opened), R.id.settings_sync_all_layout);
        Intent started = shadowOf(app).getNextStartedService();
        ServiceController<RemoteLeadFileSyncService> service =
                Robolectric.buildService(RemoteLeadFileSyncService.class, started).create().startCommand(0, 1);
        // The backups the app enqueued run in turn: those of lead changes while the app is in
        // front, and the forced one of the sync-all run, which asks for the upload.
        TestShow.waitFor(() -> {
            if (EnqueuedWork.has(BackupAlarmService.class)) {
                EnqueuedWork.run(BackupAlarmService.class);
            }
            return EnqueuedWork.has(FileSyncService.class);
        });
        EnqueuedWork.run(FileSyncService.class);
        opened.forEach(ActivityController::close);

        for (Lead lead : leads) {
            assertEquals(Lead.LeadSyncStatus.LeadSyncStatus_Synced, lead.getSyncStatus());
        }
        assertEquals(2, server.getStore().getLeads("" + TestShow.EVENT).size());
        stubserver.Store.Upload upload = server.getStore().getUploads().get(0);
        assertEquals("leadFileSync", upload.action);
        String csv = zipEntryEnding(upload.bytes, ".csv");
        assertTrue(csv, csv.contains("\"Reyes\"") && csv.contains("\"Chen\""));
        TestShow.waitFor(() -> "File Sync completed".equals(String.valueOf(shadowOf(
                shadowOf(app.getSystemService(android.app.NotificationManager.class)).getNotification(789))
                .getContentText())));
        // The service stops itself; the completed notification stays.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        assertNotNull(shadowOf(app.getSystemService(android.app.NotificationManager.class)).getNotification(789));
    }

    /** J43: the update-counts alarm checks the device in with the show's lead counts. */
    @Test
    public void j43CountsAlarmChecksTheDeviceIn() throws Exception {
        server = TestShow.startServer();
        Show show = TestShow.activate();
        captureLeads(show, "100001");
        LeadSyncManager.getInstance().start(null, false, false);
        TestShow.waitFor(() -> !LeadSyncManager.getInstance().isSyncing() && show.isShouldUpdateCount());

        AlarmReceiver.setupAlarms();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm counts = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if ("com.UPDATECOUNT.intent.action.ALARM".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                counts = alarm;
            }
        }
        assertNotNull(counts);
        counts.operation.send();
        EnqueuedWork.run(UpdateCountsAlarmService.class);

        TestShow.waitFor(() -> !server.getStore().getCheckIns().isEmpty() && !show.isShouldUpdateCount());
        JSONObject checkIn = server.getStore().getCheckIns().get(0);
        assertTrue(checkIn.toJSONString(), checkIn.toJSONString().contains("\"lead_cnt\":\"1\""));
        assertTrue(ExhibitorApp.isDeviceCheckedIn());
    }

    /** J44: a sync pass registers the push token with the server and clears the show's token flag. */
    @Test
    public void j44SyncPassRegistersThePushToken() throws Exception {
        server = TestShow.startServer();
        TestShow.activate();
        assertTrue(ExhibitorApp.isDeviceTokenUpdated());

        Robolectric.buildActivity(DashboardActivity.class).setup();
        TestShow.waitFor(() -> !server.getStore().getPushRegistrations().isEmpty() && !ExhibitorApp.isDeviceTokenUpdated());
        JSONObject registration = server.getStore().getPushRegistrations().values().iterator().next();
        assertTrue(registration.toJSONString(), registration.toJSONString().contains("\"push_enabled\":true"));
    }

    /** J45: the server names a newer version; the sync pass's update check brings the update popup. */
    @Test
    public void j45NewerVersionOnTheServerShowsTheUpdatePopup() throws Exception {
        File data = folder.newFile("shows.json");
        Files.copy(new File("stubs/server/shows.json").toPath(), data.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Files.write(new File(folder.getRoot(), "version.properties").toPath(), "smart_version=9.9\n".getBytes(StandardCharsets.UTF_8));
        server = StandInServer.start(0, data);
        ExhibitorApp.setHostEntryAddress(server.getBaseUrl());
        ServiceUrls.getInstance().loadUris();
        pointUpdateCheckAt(server);
        TestShow.activate();

        Robolectric.buildActivity(DashboardActivity.class).setup();
        TestShow.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.playStoreBtn) != null);
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(popup.isShowing());
        popup.findViewById(R.id.laterBtn).performClick();
        assertFalse(popup.isShowing());
    }

    /** The update check's address is a string resource (port 8765): pointed at the server's own port. */
    private static void pointUpdateCheckAt(StandInServer server) throws Exception {
        Field update = ServiceUrls.class.getDeclaredField("updateServiceUri");
        update.setAccessible(true);
        update.set(ServiceUrls.getInstance(), new URI(server.getBaseUrl() + "/update/version.properties"));
    }

    private static List<Lead> captureLeads(Show show, String... badges) {
        List<Lead> leads = new ArrayList<>();
        for (String badge : badges) {
            leads.add(Lead.getLead(ManagedObjectContext.getInstance(), show, badge, null, null, TimeUtils.now()));
        }
        return leads;
    }

    private static String zipEntryEnding(byte[] zip, String suffix) throws Exception {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                if (entry.getName().endsWith(suffix)) {
                    return new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
        }
        throw new AssertionError("no " + suffix + " in the upload");
    }

    /** The actions of the requests the server received after the first n. */
    private List<String> actionsSince(int n) {
        List<String> actions = new ArrayList<>();
        List<JSONObject> requests = server.getStore().getRequests();
        for (JSONObject request : requests.subList(n, requests.size())) {
            actions.add(String.valueOf(((JSONObject) request.get("query")).get("action")));
        }
        return actions;
    }

    /** The last request with the action, once the server has logged it. */
    private JSONObject lastRequest(String action) {
        List<JSONObject> found = new ArrayList<>();
        TestShow.waitFor(() -> {
            found.clear();
            for (JSONObject request : server.getStore().getRequests()) {
                if (action.equals(((JSONObject) request.get("query")).get("action"))) {
                    found.add(request);
                }
            }
            return !found.isEmpty();
        });
        return found.get(found.size() - 1);
    }
}
