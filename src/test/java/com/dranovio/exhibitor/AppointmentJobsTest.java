package com.dranovio.exhibitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import app.sync.AppointmentsSync;
import app.sync.SyncScheduler;
import com.dranovio.exhibitor.models.Appointment;
import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.google.android.material.tabs.TabLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.simple.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StandInServer;

/** The dashboard's Appointments tab and what the user does with an appointment (J31-J33). */
@RunWith(RobolectricTestRunner.class)
public class AppointmentJobsTest {

    private StandInServer server;
    /**
     * Controllers of the screens a test opened, in opening order; tearDown walks this list.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestShow.startServer();
        TestShow.activate();
    }

    @After
    public void tearDown() {
        // Closes screens newest first, so a detail or change screen is destroyed before the
        // dashboard that started it; only then is the server stopped.
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).pause().stop().destroy();
        }
        TestShow.stopServer();
    }

    /** J31: the tab lists the show's appointments from the server, active and pending pages by status. */
    @Test
    public void j31AppointmentsListComesFromTheServer() {
        // Page 0 is the active page, where both appointments are expected, along with the company
        // text of one of them.
        DashboardActivity dashboard = dashboardWithAppointments();
        List<String> active = rowTexts(page(dashboard, 0));
        assertTrue(active.toString(), active.contains("Dana Reyes") && active.contains("Lee Chen"));
        assertTrue(active.contains("Northwind Traders"));

        TabLayout pages = dashboard.findViewById(R.id.appointment_tabs);
        // Page 2 is the pending page; it holds only a view once its tab has been selected and the
        // looper has run for a while.
        pages.getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<String> pending = rowTexts(page(dashboard, 2));
        // Lee Chen's appointment is the confirmed one that j32 cancels, so it must not show on the
        // pending page.
        assertTrue(pending.toString(), pending.contains("Dana Reyes") && !pending.contains("Lee Chen"));
    }

    /** J32: an accepted appointment reaches the server as accepted, a cancelled one as declined. */
    @Test
    public void j32AcceptedAndCancelledAppointmentsReachTheServer() {
        DashboardActivity dashboard = dashboardWithAppointments();

        AppointmentDetailActivity pending = openAppointment(dashboard, "Dana Reyes");
        assertTrue(shadowOf(pending).getOptionsMenu().findItem(R.id.accept_appt_menu_item).isVisible());
        shadowOf(pending).clickMenuItem(R.id.accept_appt_menu_item);
        // Waits until the server holds status 2 for A1 and the local copy is no longer dirty.
        TestShow.waitFor(() -> serverStatus("A1") == 2 && !appointment("A1").getDirty());
        assertEquals(2, appointment("A1").getStatus());
        // The accepted appointment stays on screen, offering cancel in place of accept and decline.
        shadowOf(Looper.getMainLooper()).idle();
        // The options menu is read again after the main looper has idled.
        Menu menu = shadowOf(pending).getOptionsMenu();
        assertFalse(menu.findItem(R.id.accept_appt_menu_item).isVisible() || menu.findItem(R.id.decline_appt_menu_item).isVisible());
        assertTrue(menu.findItem(R.id.cancel_appt_menu_item).isVisible());

        AppointmentDetailActivity confirmed = openAppointment(dashboard, "Lee Chen");
        shadowOf(confirmed).clickMenuItem(R.id.cancel_appt_menu_item);
        // Cancelling asks for confirmation first; the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A confirmed cancel closes the detail screen, while the accepted appointment above stays
        // open.
        assertTrue(confirmed.isFinishing());
        // Waits until the server holds status 4 for A2 and the local copy is no longer dirty.
        TestShow.waitFor(() -> serverStatus("A2") == 4 && !appointment("A2").getDirty());
    }

    /** J33: a new time proposed on the change screen reaches the server as changed. */
    @Test
    public void j33ProposedTimeIsSentAsChanged() {
        DashboardActivity dashboard = dashboardWithAppointments();
        AppointmentDetailActivity detail = openAppointment(dashboard, "Dana Reyes");
        shadowOf(detail).clickMenuItem(R.id.propose_new_time_appt_menu_item);
        // The change screen is started for a result; Robolectric only records the intent, so the
        // test opens it itself.
        Intent intent = shadowOf(detail).getNextStartedActivityForResult().intent;
        ChangeAppointmentActivity change = open(ChangeAppointmentActivity.class, intent);

        // Picks a start hour of 10 and sets the duration picker to index 1, which the assertions
        // below expect to mean 30 minutes.
        button(change, "Time").performClick();
        ((TimePicker) change.findViewById(R.id.startTimePicker)).setCurrentHour(10);
        ((NumberPicker) change.findViewById(R.id.durationPicker)).setValue(1);
        button(change, "OK").performClick();
        assertTrue(change.isFinishing());

        TestShow.waitFor(() -> !appointment("A1").getDirty());
        Appointment a1 = appointment("A1");
        JSONObject sent = serverAppointment("A1");
        // The start time sent to the server must equal the local one, in milliseconds.
        assertEquals(a1.getStartDateTime().getTime(), ((Number) sent.get("start_datetime")).longValue());
        // End minus start must be 30 × 60000 = 1,800,000 ms.
        assertEquals(30 * 60000L, ((Number) sent.get("end_datetime")).longValue() - a1.getStartDateTime().getTime());
        Calendar start = TimeUtils.getCalendar();
        start.setTime(a1.getStartDateTime());
        // The hour is read in the app's own calendar from TimeUtils, so the check follows that
        // calendar's time zone.
        assertEquals(10, start.get(Calendar.HOUR_OF_DAY));
    }

    /**
     * J31, refresh: a dashboard opened without its tab row (as the settings' address screen opens it)
     * reopens the Appointments tab, which offers the Dashboard item and, once the list has come,
     * Refresh; Refresh asks the server again.
     */
    @Test
    public void appointmentsRefreshWhileTabRowHidden() {
        dashboardWithAppointments();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DashboardActivity.class)
                .putExtra(AppConstants.EXTRA_SHOW_NAV, false);
        // Opened after the normal dashboard, so both stay open until tearDown.
        DashboardActivity hidden = open(DashboardActivity.class, intent);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(hidden.getSupportFragmentManager().findFragmentById(R.id.moreContainer) instanceof AppointmentsFragment);
        assertTrue(shadowOf(hidden).getOptionsMenu().findItem(R.id.dashboard_menu_item).isVisible());
        assertTrue(shadowOf(hidden).getOptionsMenu().findItem(R.id.refresh_appointments_menu_item).isVisible());

        // The count is taken before the click, so a later rise proves that Refresh sent a new
        // appointmentList request.
        long asked = requests("appointmentList");
        shadowOf(hidden).clickMenuItem(R.id.refresh_appointments_menu_item);
        TestShow.waitFor(() -> requests("appointmentList") > asked && AppointmentsSync.isRefreshed());
    }

    /**
     * The dashboard opened, the user taps the Appointments tab, and the app's sync pass (forced at
     * a first start) brings the show's appointments.
     */
    private DashboardActivity dashboardWithAppointments() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DashboardActivity.class)
                .putExtra(AppConstants.EXTRA_RESUME_LAST, false);
        DashboardActivity dashboard = open(DashboardActivity.class, intent);
        TabLayout tabs = TestShow.findView(dashboard.getWindow().getDecorView(), TabLayout.class);
        // The tab index comes from DashboardActivity, so the test follows the app's tab order.
        tabs.getTabAt(DashboardActivity.TAB_APPOINTMENTS).select();
        // Gives the main looper 100 ms to run the tab's fragment transaction before the container
        // is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(dashboard.getSupportFragmentManager().findFragmentById(R.id.moreContainer) instanceof AppointmentsFragment);
        SyncScheduler.getInstance().forceStart();
        // Lee Chen's row on the active page is the sign that the server's list has been loaded.
        TestShow.waitFor(() -> rowTexts(page(dashboard, 0)).contains("Lee Chen"));
        // The passes the dashboard started end before the user acts: a list reply asked for before
        // an accept would put the appointment back as it was.
        long asked;
        // Each round records the request count, lets 1.5 s of wall time pass and repeats while the
        // count changed; for example, 3 then 4 means another round, and 4 then 4 ends the loop.
        do {
            asked = requests("appointmentList");
            long until = System.currentTimeMillis() + 1500;
            TestShow.waitFor(() -> System.currentTimeMillis() > until);
        } while (requests("appointmentList") != asked);
        return dashboard;
    }

    /** The list of an appointments page (0 active, 1 confirmed, 2 pending). */
    private static ListView page(DashboardActivity dashboard, int position) {
        AppointmentsFragment appointments = (AppointmentsFragment) dashboard.getSupportFragmentManager()
                .findFragmentById(R.id.moreContainer);
        for (androidx.fragment.app.Fragment f : appointments.getChildFragmentManager().getFragments()) {
            // A page that has not been created yet has no view, so it is passed over instead of
            // failing.
            if (f.getArguments().getInt("position") == position && f.getView() != null) {
                return f.getView().findViewById(R.id.view_appointments_list_view);
            }
        }
        throw new AssertionError("no page " + position);
    }

    /** The texts of the list's rows as its adapter draws them. */
    private static List<String> rowTexts(ListView list) {
        List<String> texts = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // A list whose adapter is not set yet yields no texts, so waitFor can poll it before any
        // data arrives.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Each row is built anew by the adapter, so rows outside the visible area count as
            // well.
            collectTexts(adapter.getView(i, null, list), texts);
        }
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            // Only TextViews are taken, in depth-first order; a TextView's own children are not
            // searched further.
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Taps the active page's row of the named visitor and opens the detail screen it starts. */
    private AppointmentDetailActivity openAppointment(DashboardActivity dashboard, String name) {
        ListView list = page(dashboard, 0);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            List<String> texts = new ArrayList<>();
            collectTexts(row, texts);
            // Only enabled rows are tapped; a disabled row with the same name is skipped.
            if (adapter.isEnabled(i) && texts.contains(name)) {
                list.performItemClick(row, i, adapter.getItemId(i));
                Intent next = shadowOf(dashboard).getNextStartedActivity();
                // The tap must start the detail screen; the detail's client name confirms that the
                // right row was opened.
                assertEquals(AppointmentDetailActivity.class.getName(), next.getComponent().getClassName());
                AppointmentDetailActivity detail = open(AppointmentDetailActivity.class, next);
                assertEquals(name, ((TextView) detail.findViewById(R.id.client_name_text_view)).getText().toString());
                return detail;
            }
        }
        throw new AssertionError("no row for " + name);
    }

    private static Button button(ChangeAppointmentActivity activity, String text) {
        List<Button> buttons = new ArrayList<>();
        collectButtons(activity.getWindow().getDecorView(), buttons);
        for (Button b : buttons) {
            // contentEquals is used because getText returns a CharSequence, not a String.
            if (text.contentEquals(b.getText())) {
                return b;
            }
        }
        throw new AssertionError("no button " + text);
    }

    private static void collectButtons(View view, List<Button> buttons) {
        if (view instanceof Button) {
            buttons.add((Button) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectButtons(((ViewGroup) view).getChildAt(i), buttons);
            }
        }
    }

    private static Appointment appointment(String uid) {
        return ManagedObjectContext.getInstance().findAppointmentByApptID(uid);
    }

    private JSONObject serverAppointment(String uid) {
        // The server store keys appointments by the event as a string.
        for (JSONObject a : server.getStore().getAppointments("" + TestShow.EVENT)) {
            if (uid.equals(a.get("uid"))) {
                return a;
            }
        }
        throw new AssertionError("server has no appointment " + uid);
    }

    private long requests(String action) {
        return server.getStore().getRequests().stream()
                .filter(r -> action.equals(((java.util.Map<?, ?>) r.get("query")).get("action"))).count();
    }

    private int serverStatus(String uid) {
        return ((Number) serverAppointment(uid).get("status")).intValue();
    }

    /** Starts a screen as the system does, to be closed after the test (its receivers leave with it). */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the screen through create, start and resume, as the system would when it
        // starts a screen.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }
}
