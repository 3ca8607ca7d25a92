package com.dranovio.exhibitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.SharedPreferences;

import app.sync.ReceiptEntryRequest;
import com.dranovio.exhibitor.models.Show;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import json.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** The app core's per-show preference keys and the alarms of AlarmReceiver (J48). */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    private Context app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestShow.startServer();
    }

    @After
    public void tearDown() {
        TestShow.stopServer();
    }

    /**
     * What the jobs store per show (tour flags, the duplicate-badge and rating overrides, the
     * show-time check) is read back by their readers under the current show's prefix
     * (event~receipt~), and another show of the same event does not see it.
     */
    @Test
    public void perShowKeysAreWrittenAndReadBackUnderOneName() {
        Show show = TestShow.activate();
        ExhibitorApp.setTourFlag("device_label_tour", true);
        ExhibitorApp.setDuplicateBadgeOverride(AppConstants.CUSTOM_MODE);
        ExhibitorApp.setRatingOverride(AppConstants.GDPR_MODE);
        ExhibitorApp.setShowTimeInvalid(true);

        assertTrue(ExhibitorApp.isTourFlagSet("device_label_tour"));
        assertTrue(show.shouldDuplicateBadge());
        assertFalse(show.shouldDisplayRating());
        assertTrue(ExhibitorApp.isShowTimeInvalid());
        SharedPreferences settings = app.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        assertEquals(AppConstants.CUSTOM_MODE,
                settings.getInt(TestShow.EVENT + "~" + TestShow.RECEIPT + "~" + AppConstants.duplicateBadgeOverrideKey, 0));

        Show other = checkIn("55555");
        assertEquals(other, ExhibitorApp.getCurrentShow());
        assertFalse(ExhibitorApp.isTourFlagSet("device_label_tour"));
        assertEquals(0, ExhibitorApp.getDuplicateBadgeOverride());
        assertEquals(0, ExhibitorApp.getRatingOverride());
        assertFalse(ExhibitorApp.isShowTimeInvalid());

        ExhibitorApp.setCurrentShow(show);
        assertTrue(ExhibitorApp.isTourFlagSet("device_label_tour"));
        assertEquals(AppConstants.CUSTOM_MODE, ExhibitorApp.getDuplicateBadgeOverride());
    }

    /**
     * J48: the alarms the app sets (resume: sign upload, counts, printer reminder; pause: backup;
     * the exhibit hall's end: turnout), each fired into AlarmReceiver through the manifest,
     * enqueue their own job service; disabling the alarms cancels every one of them.
     */
    @Test
    public void alarmsReachTheirServices() {
        TestShow.activate();
        AlarmReceiver.scheduleResumeAlarm();
        AlarmReceiver.schedulePauseAlarm();
        AlarmReceiver.scheduleAlarm(System.currentTimeMillis() + 3600000L);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(5, scheduled.size());

        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        Map<String, String> reached = new HashMap<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            jobs.cancelAll();
            String action = shadowOf(alarm.operation).getSavedIntent().getAction();
            try {
                alarm.operation.send();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            shadowOf(android.os.Looper.getMainLooper()).idle();
            List<JobInfo> pending = jobs.getAllPendingJobs();
            assertEquals(action, 1, pending.size());
            reached.put(action, pending.get(0).getService().getClassName());
        }
        assertEquals(BackupAlarmService.class.getName(), reached.get("com.backup.intent.action.ALARM"));
        assertEquals(FileSyncService.class.getName(), reached.get("com.UPLOADLEADSIGN.intent.action.ALARM"));
        assertEquals(PrinterNotificationService.class.getName(), reached.get("com.NOTIFYPRINTER.intent.action.ALARM"));
        assertEquals(CompuLeadService.class.getName(), reached.get("com.turnout.intent.action.ALARM"));
        assertEquals(UpdateCountsAlarmService.class.getName(), reached.get("com.UPDATECOUNT.intent.action.ALARM"));

        AlarmReceiver.setAlarmEnabled(false);
        assertEquals(0, alarms.getScheduledAlarms().size());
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
}
