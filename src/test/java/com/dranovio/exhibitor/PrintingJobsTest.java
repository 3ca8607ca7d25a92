/*
 * Drives the printer jobs end to end under Robolectric against the server that TestShow starts:
 * pairing a printer by scanning its code, printing a lead's label through the print queue to a
 * Bluetooth connection that records what is written, filtering the lead list down to queued
 * prints, and the pickup reminder's alarm, job and dialog or notification. Each test starts from
 * an activated show marked as having a purchased and enabled printer, with camera and Bluetooth
 * permissions granted and the adapter on. Screens started through open are collected so that
 * tearDown can close them before the worker and server stop. Printer reachability and written
 * bytes are static state of BluetoothConnection and are reset there as well.
 */
package com.dranovio.exhibitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;

import androidx.recyclerview.widget.RecyclerView;

import app.sync.RequestDispatcher;

import com.dranovio.exhibitor.models.Lead;
import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.models.Show;
import com.dranovio.exhibitor.util.LeadLabelFormatter;
import com.dranovio.exhibitor.util.PrintQueueThread;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.zebra.sdk.comm.BluetoothConnection;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** Printing (J34-J37): pairing a printer, printing a lead label through the print queue, the queue, the reminder. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PrintingJobsTest.ShadowHandlerResultReceiver.class)
public class PrintingJobsTest {

    /**
     * Printer address used for pairing and as the key for BluetoothConnection's reachable list and
     * written data; tearDown removes it so that reachability doesn't carry into the next test.
     */
    private static final String MAC = "AC3FA4112233";

    /**
     * Every controller started through open, in start order; tearDown closes them all.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private Application app;
    /**
     * The activated show: pairPrinter and newLead write to it, and storedShowText reads its row
     * back by ID.
     */
    private Show show;

    @Before
    public void setUp() throws Exception {
        TestShow.startServer();
        show = TestShow.activate();
        // What an activation with a purchased printer that the server enables leaves.
        show.setPrinterPurchased(true);
        show.setPrinterEnabled(true);
        // Flagged dirty and then saved, the same pair of calls every stored change in these tests
        // makes.
        show.setRecordDirty(true);
        ManagedObjectContext.getInstance().save();
        app = RuntimeEnvironment.getApplication();
        // Granted up front, so the scanner and Bluetooth code never meet a runtime permission
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN);
        // Bluetooth starts enabled; the Bluetooth-off test turns it off itself.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @After
    public void tearDown() {
        // Screens are closed first, so none outlives the worker and server that are stopped after
        // them.
        screens.forEach(ActivityController::close);
        ExhibitorApp.stopBackgroundWorker();
        // Reachability and written bytes are static, so they are cleared for the next test.
        BluetoothConnection.removeReachablePrinter(MAC);
        BluetoothConnection.clearWrittenData();
        TestShow.stopServer();
    }

    /** J34, as a first activation of a show with a printer opens it; after pairing, the device profile (J5) comes. */
    @Test
    public void j34ScannedPrinterIsPairedWithTheShow() {
        ActivationCodeActivity activation = open(ActivationCodeActivity.class, null).get();
        activation.findViewById(R.id.briefLayout).performClick();
        // What the activation screen runs once the typed show number and code are accepted.
        activation.openNextScreen(show);
        // The scanner is built from the intent the activation screen started, so it gets the same
        // extras.
        ScanToPairPrinterActivity scanner = open(ScanToPairPrinterActivity.class, shadowOf(activation).getNextStartedActivity()).get();
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        // The scanner's info dialog button is pressed before any scan, and the looper is then run
        // 300 ms.
        info.findViewById(R.id.scan_info_button).performClick();
        idleFor(300);

        // A printer that can't be reached is refused and nothing is stored.
        scan(scanner, "AC3FA4999999");
        // The refused code's toast is awaited before the flag is read, so the check comes after
        // the scan was handled.
        TestShow.waitFor(() -> ShadowToast.showedToast(app.getString(R.string.scan_barcode_invalid)));
        // The flag is read from the database row, not the in-memory show.
        assertFalse(storedShowFlag("isPrinterPaired"));

        // Only once the address is registered as reachable does the second scan pair.
        BluetoothConnection.addReachablePrinter(MAC);
        scan(scanner, MAC);
        // The scanner finishing marks the end of pairing; the toast and stored columns are checked
        // only after it.
        TestShow.waitFor(scanner::isFinishing);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.printer_paired_success_text)));
        assertTrue(storedShowFlag("isPrinterPaired"));
        assertEquals(MAC, storedShowText("printerMacAddress"));

        // The scanner's next started activity must be the device profile, which is opened from
        // that intent.
        DeviceProfileActivity profile = open(DeviceProfileActivity.class, shadowOf(scanner).getNextStartedActivity()).get();
        profile.findViewById(R.id.device_profile_continue_button).performClick();
        TestShow.waitFor(profile::isFinishing);
        // Continuing from the profile leads to the dashboard, which ends the first-activation
        // path.
        assertEquals(DashboardActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * J34 with Bluetooth turned off once the scanner runs: a scanned printer asks to turn it on and
     * shows no pairing under way; turned on, one scanner runs again.
     */
    @Test
    public void j34PrinterScannedWithBluetoothOffAsksToTurnItOn() {
        ScanToPairPrinterActivity scanner = open(ScanToPairPrinterActivity.class, null).get();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.scan_info_button).performClick();
        idleFor(300);

        // Bluetooth goes off only after the scanner is running, so the scan, not the scanner's
        // start, finds it off.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        scan(scanner, MAC);
        // Instead of pairing, the scan must start the system's enable request for a result.
        Intent enable = shadowOf(scanner).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        // No pairing progress dialog may be showing while Bluetooth is off.
        assertFalse(scanner.progressDialog.isShowing());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // RESULT_OK comes back with Bluetooth on again, and the info dialog button is pressed
        // again.
        shadowOf(scanner).receiveResult(enable, Activity.RESULT_OK, null);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.scan_info_button).performClick();
        idleFor(300);
        // Exactly one fragment in R.id.fragment means turning Bluetooth on didn't add a second
        // scanner.
        assertEquals(1, scanner.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getId() == R.id.fragment).count());
    }

    @Test
    public void j35LeadLabelIsPrintedFromContactDetail() {
        // The pairing is written straight to the show, as J34 leaves it, so the test starts at
        // printing.
        pairPrinter();
        BluetoothConnection.addReachablePrinter(MAC);
        Lead lead = newLead("B1001", "Ann", "Lee");

        openDetail(lead).findViewById(R.id.print_icon).performClick();
        // Both the toast and the stored status are awaited, since the print queue works on its own
        // thread.
        TestShow.waitFor(() -> ShadowToast.showedToast("Lead sent to printer")
                && storedPrintStatus(lead) == Lead.PrintStatus.PrintStatus_LeadPrinted.ordinal());

        // The bytes written to the printer's connection are decoded as UTF-8 and compared in full
        // with the formatter's plain-text label.
        String label = new String(BluetoothConnection.getWrittenData(MAC), StandardCharsets.UTF_8);
        assertEquals(LeadLabelFormatter.buildPlainTextLabel(lead), label);
        assertTrue(label.contains("Ann Lee\r\nLee Industries\r\n"));
        assertTrue(label.contains("Badge No. B1001\r\n"));
        assertTrue(label.contains("EM: ann@example.com\r\n"));
    }

    /** A print to a printer that can't be reached fails to the receiver, stays queued and is retried. */
    @Test
    public void unreachablePrinterJobIsRetriedUntilItPrints() throws InterruptedException {
        // Paired, but the address is never made reachable, so the first print must fail.
        pairPrinter();
        Lead lead = newLead("B1002", "Bob", "Ray");

        openDetail(lead).findViewById(R.id.print_icon).performClick();
        TestShow.waitFor(() -> ShadowToast.showedToast("Couldn't reach printer"));
        // The lead stays flagged as needing to print, and nothing has been written.
        assertEquals(Lead.PrintStatus.PrintStatus_LeadNeedsToPrint.ordinal(), storedPrintStatus(lead));
        assertEquals(0, BluetoothConnection.getWrittenData(MAC).length);

        // The printer comes into range: the queued job's next attempt prints the label.
        BluetoothConnection.addReachablePrinter(MAC);
        // There is no second tap: the queued job's retry prints once the printer is reachable.
        TestShow.waitFor(() -> storedPrintStatus(lead) == Lead.PrintStatus.PrintStatus_LeadPrinted.ordinal());
        assertEquals(LeadLabelFormatter.buildPlainTextLabel(lead),
                new String(BluetoothConnection.getWrittenData(MAC), StandardCharsets.UTF_8));

        // Stopping the worker (as a show switch does) ends its thread.
        PrintQueueThread worker = ExhibitorApp.getPrintQueue();
        ExhibitorApp.stopBackgroundWorker();
        // join waits at most five seconds, so a thread that didn't stop fails the assertion
        // instead of hanging the run.
        worker.join(5000);
        assertFalse(worker.isAlive());
    }

    @Test
    public void j36PrinterQueueListsLeadsWaitingToPrint() {
        pairPrinter();
        // Three leads: one flagged to print, one printed and one never given a status; only the
        // first belongs in the printer queue.
        newLead("B2001", "Queued", "One").setPrintStatus(Lead.PrintStatus.PrintStatus_LeadNeedsToPrint);
        newLead("B2002", "Printed", "Two").setPrintStatus(Lead.PrintStatus.PrintStatus_LeadPrinted);
        newLead("B2003", "Never", "Three");

        Intent toLeads = new Intent(app, DashboardActivity.class).putExtra("userSelectedPastShow", true);
        DashboardActivity dashboard = open(DashboardActivity.class, toLeads).get();
        RecyclerView list = dashboard.findViewById(R.id.leads_recycler_view);
        // The list loads on a delay after it opens, so the looper runs a second before the wait
        // for all three leads.
        idleFor(1000);
        TestShow.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);

        shadowOf(dashboard).clickMenuItem(R.id.filter_leads_menu_item);
        Intent toFilter = shadowOf(dashboard).getNextStartedActivity();
        ActivityController<FilterActivity> filter = open(FilterActivity.class, toFilter);
        // The printer queue box is ticked and the filter screen is finished, which sets the result
        // read back below.
        filter.get().findViewById(R.id.printerQueueCheckBox).performClick();
        filter.get().finish();
        // The filter screen's result is passed back to the dashboard with the intent that started
        // it.
        shadowOf(dashboard).receiveResult(toFilter, shadowOf(filter.get()).getResultCode(),
                shadowOf(filter.get()).getResultIntent());

        // Of the three leads, only the one needing to print remains.
        TestShow.waitFor(() -> list.getAdapter().getItemCount() == 1);
        // The adapter is cursor-backed, so the remaining row's firstName is read from its cursor.
        Cursor queued = ((LeadListFragment.LeadAdapter) list.getAdapter()).getCursor();
        assertTrue(queued.moveToFirst());
        assertEquals("Queued", queued.getString(queued.getColumnIndex("firstName")));
    }

    @Test
    public void j37PrinterPickupReminderOffersPairing() {
        ActivityController<DashboardActivity> dashboard = open(DashboardActivity.class, null);
        // What the process's ON_RESUME does (ProcessLifecycleOwner is not started under Robolectric here).
        AlarmReceiver.scheduleResumeAlarm();

        // In the foreground the open screen asks to pair.
        fireAndRunReminder();
        // In the foreground the reminder shows a dialog titled Printer Reminder on the open
        // screen.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Printer Reminder", shadowOf(dialog).getTitle().toString());
        // Its positive button must start the scanner, read as the dashboard's next started
        // activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ScanToPairPrinterActivity.class.getName(),
                shadowOf(dashboard.get()).getNextStartedActivity().getComponent().getClassName());

        // In the background a notification leads to pairing.
        dashboard.pause().stop();
        // With the dashboard stopped, the same reminder must post a notification instead of a
        // dialog.
        fireAndRunReminder();
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("Printer Reminder", shadowOf(notification).getContentTitle().toString());
        // The notification's content intent is a PendingIntent whose saved intent targets the
        // scanner.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntents()[0];
        assertEquals(ScanToPairPrinterActivity.class.getName(), opened.getComponent().getClassName());
    }

    /**
     * ResultReceiver.send as Android runs it, on the receiver's handler: Robolectric's own shadow calls
     * onReceiveResult on the sending thread (here the print queue's).
     */
    @Implements(ResultReceiver.class)
    public static class ShadowHandlerResultReceiver {
        /**
         * The ResultReceiver instance being shadowed, injected by Robolectric.
         */
        @RealObject
        private ResultReceiver real;

        @Implementation
        protected void send(int resultCode, Bundle resultData) {
            // Calls the framework's own send through the reflector instead of Robolectric's
            // default shadow, so the result goes through the receiver's handler.
            reflector(ResultReceiverReflector.class, real).send(resultCode, resultData);
        }

        @ForType(ResultReceiver.class)
        interface ResultReceiverReflector {
            @Direct
            void send(int resultCode, Bundle resultData);
        }
    }

    /** Fires the alarm and runs the work it enqueued for PrinterNotificationService. */
    private void fireAndRunReminder() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The reminder is picked from the scheduled alarms by its intent action; if none matches,
        // the test fails with AssertionError.
        ShadowAlarmManager.ScheduledAlarm reminder = alarms.getScheduledAlarms().stream()
                .filter(a -> "com.NOTIFYPRINTER.intent.action.ALARM".equals(shadowOf(a.operation).getSavedIntent().getAction()))
                .findFirst().orElseThrow(AssertionError::new);
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Pending jobs are cleared first, so get(0) below is the job this firing enqueued and not
        // one left from an earlier firing.
        jobs.cancelAll();
        alarms.fireAlarm(reminder);
        // The main looper runs so the receiver handles the fired alarm before the pending jobs are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        JobInfo job = jobs.getAllPendingJobs().get(0);
        assertEquals(PrinterNotificationService.class.getName(), job.getService().getClassName());
        // The scheduler doesn't run the job here, so the service is created, its work is handled
        // directly and the looper is run for what it posts.
        PrinterNotificationService service = Robolectric.buildService(PrinterNotificationService.class).create().get();
        service.onHandleWork(new Intent(app, PrinterNotificationService.class));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The stored pairing that J34 leaves. */
    private void pairPrinter() {
        // Sets the address and paired flag that J34 checks after a scan, saved so that screens
        // reading the show see them.
        show.setPrinterMacAddress(MAC);
        show.setPrinterPaired(true);
        show.setRecordDirty(true);
        ManagedObjectContext.getInstance().save();
    }

    private Lead newLead(String badge, String first, String last) {
        ManagedObjectContext moc = ManagedObjectContext.getInstance();
        Lead lead = Lead.createNewLead(moc, show, badge, first.toLowerCase() + "@example.com", first, last, new Date(), 1);
        // The company is the last name plus Industries, so Lee gives Lee Industries.
        lead.setPrimaryCompanyName(last + " Industries");
        lead.setRecordDirty(true);
        moc.save();
        // Synced first, as the scan screen does, so that no background sync pass changes the lead's
        // fields between its print and the label's check.
        TestShow.call(cb -> RequestDispatcher.getInstance().syncLead(lead, cb, false));
        return lead;
    }

    /** Starts a screen, closed after the test so that its receivers don't outlive it. */
    private <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        // setup takes the screen through create, start and resume before it is recorded for
        // closing.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen;
    }

    private ContactDetailActivity openDetail(Lead lead) {
        // The detail screen is given the lead through the uid extra, which carries its ID.
        Intent intent = new Intent(app, ContactDetailActivity.class).putExtra("uid", lead.getID());
        return open(ContactDetailActivity.class, intent).get();
    }

    private static void scan(ScanToPairPrinterActivity scanner, String code) {
        // The code reaches the scanner as a decoded QR result, in the same way a camera scan would
        // deliver it.
        scanner.onScanResult(new Result(code, null, null, BarcodeFormat.QR_CODE), null, 1f);
        // The looper runs two seconds, so delayed work after the scan is done before the caller
        // checks.
        idleFor(2000);
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private int storedPrintStatus(Lead lead) {
        // The needToPrint column is read from the stored row rather than the in-memory lead, and
        // callers compare it with PrintStatus ordinals.
        try (Cursor c = ManagedObjectContext.getInstance().query(Lead.class, new String[]{"needToPrint"}, "_id=?",
                new String[]{"" + lead.getID()})) {
            assertTrue(c.moveToFirst());
            return c.getInt(0);
        }
    }

    private boolean storedShowFlag(String column) {
        // Flags are read as text: only the string 1 counts as true, so null or 0 reads as false.
        return "1".equals(storedShowText(column));
    }

    private String storedShowText(String column) {
        try (Cursor c = ManagedObjectContext.getInstance().query(Show.class, new String[]{column}, "_id=?",
                new String[]{"" + show.getID()})) {
            // The show's row must exist, or the test fails here instead of reading an empty
            // cursor.
            assertTrue(c.moveToFirst());
            return c.getString(0);
        }
    }
}
