package com.dranovio.exhibitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.widget.Button;
import android.widget.EditText;

import app.sync.RequestDispatcher;
import app.sync.SyncScheduler;
import app.sync.WebActionSyncTask;
import com.dranovio.exhibitor.models.Lead;
import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.models.Show;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import stubserver.StandInServer;

/**
 * The app's own request classes against the stand-in server: the action names of the
 * settings call, a lead captured and marked synced, activation refused as the user sees it, and the
 * app's auth-failure path for a token the server rejects.
 */
@RunWith(RobolectricTestRunner.class)
public class StandInServerTest {

    @Before
    public void setUp() {
        // A new process starts in the background: no activity of an earlier test is in front.
        ExhibitorApp.isInForeground = false;
    }

    @After
    public void tearDown() {
        TestShow.stopServer();
    }

    @Test
    public void settingsCallStoresTheServersActionNames() throws Exception {
        TestShow.startServer();
        assertTrue(TestShow.call(cb -> RequestDispatcher.getInstance()
                .requestPasswordReset(TestShow.RECEIPT, "" + TestShow.EVENT, cb)).succeeded);

        JSONObject served = new JSONObject(new String(Files.readAllBytes(new File("stubs/server/shows.json").toPath()),
                StandardCharsets.UTF_8)).getJSONObject("shows").getJSONObject("" + TestShow.EVENT);
        JSONObject actions = served.getJSONObject("actions");
        ManagedObjectContext moc = ManagedObjectContext.getInstance();
        for (Iterator<String> types = actions.keys(); types.hasNext(); ) {
            String type = types.next();
            assertEquals(type, actions.getString(type),
                    moc.findWebActionServletName(type, "" + TestShow.EVENT, TestShow.RECEIPT));
        }
        assertEquals(served.getString("webServicePath"),
                moc.findWebActionServletName("webServicePath", "" + TestShow.EVENT, TestShow.RECEIPT));
    }

    @Test
    public void capturedLeadReachesTheServerAndIsMarkedSynced() throws Exception {
        StandInServer server = TestShow.startServer();
        Show show = TestShow.activate();
        Lead lead = Lead.getLead(ManagedObjectContext.getInstance(), show, "100001", null, null, TimeUtils.now());

        assertTrue(TestShow.call(cb -> RequestDispatcher.getInstance().syncLead(lead, cb, false)).succeeded);
        assertEquals(Lead.LeadSyncStatus.LeadSyncStatus_Synced, lead.getSyncStatus());
        assertEquals("Dana", lead.getFirstName());
        assertNotNull(lead.getUid());
        assertEquals(lead.getUid(), server.getStore().getLead("" + TestShow.EVENT, "100001", null).get("uid"));
    }

    /**
     * J2: show number and activation code typed, Continue, the refusal
     * shown; the screen's update check (J45) reaches the server too.
     */
    @Test
    public void j2TypedActivationCodeEndsInTheServersRefusal() throws Exception {
        StandInServer server = TestShow.startServer();
        pointUpdateCheckAt(server);
        ActivationCodeActivity screen = Robolectric.buildActivity(ActivationCodeActivity.class).setup().get();
        screen.findViewById(R.id.briefLayout).performClick();
        ((EditText) screen.findViewById(R.id.username_field)).setText("" + TestShow.EVENT);
        ((EditText) screen.findViewById(R.id.password_field)).setText(TestShow.RECEIPT);
        Button continueButton = screen.findViewById(R.id.continue_button);
        assertTrue(continueButton.isEnabled());
        continueButton.performClick();

        TestShow.waitFor(() -> TestShow.latestDialogMessage().startsWith("Activation is not available"));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        TestShow.waitFor(() -> lastRequest(server, "activationCount") != null);
        org.json.simple.JSONObject verify = lastRequest(server, "activationCount");
        assertEquals(TestShow.RECEIPT, ((Map<?, ?>) verify.get("body")).get("order_id"));
        assertEquals("user_pass", ((Map<?, ?>) ((Map<?, ?>) verify.get("body")).get("request")).get("activation_type"));
        TestShow.waitFor(() -> paths(server).contains("/update/version.properties"));
        assertNull(ExhibitorApp.getCurrentShow());
        assertTrue(ManagedObjectContext.getInstance().getAllShows().isEmpty());
    }

    /**
     * A wrong token: the device clock a day ahead. The app's request classes (app.sync) read
     * the device clock, which Robolectric emulates for instrumented classes; it is first set to the
     * real time so that activation and the dashboard's first sync pass sign their requests correctly.
     * The clock then jumps a day, and the next foreground pass's settings call carries a token the
     * server rejects: the app shows the server's 401 message and stops the show's sync passes. (The
     * dashboard's receivers are in place by then; the pass its resume starts can answer before they are.)
     */
    @Test
    @Config(instrumentedPackages = "app.sync")
    public void tokenFromAWrongDeviceClockBringsTheAuthFailurePopup() throws Exception {
        ShadowSystemClock.advanceBy(Duration.ofMillis(System.currentTimeMillis() - SystemClock.uptimeMillis()));
        StandInServer server = TestShow.startServer();
        TestShow.activate();
        int activated = server.getStore().getRequests().size();
        Robolectric.buildActivity(DashboardActivity.class).setup();
        TestShow.waitFor(() -> lastIndex(server.getStore().getRequests(), "getWebActionSettings") >= activated
                && WebActionSyncTask.isSyncing());
        assertTrue(ExhibitorApp.getFlag("" + TestShow.EVENT));
        int before = server.getStore().getRequests().size();

        ShadowSystemClock.advanceBy(Duration.ofDays(1));
        SyncScheduler.getInstance().forceStart();
        TestShow.waitFor(() -> TestShow.latestDialogMessage().startsWith("Authentication failed."));
        assertFalse(ExhibitorApp.getFlag("" + TestShow.EVENT));
        // The settings call of the pass after the jump (requests of the first pass may still follow `before`).
        assertTrue(lastIndex(server.getStore().getRequests(), "getWebActionSettings") >= before);
    }

    /** The update check's address is a string resource (port 8765): pointed at the server's own port. */
    private static void pointUpdateCheckAt(StandInServer server) throws Exception {
        Field update = ServiceUrls.class.getDeclaredField("updateServiceUri");
        update.setAccessible(true);
        update.set(ServiceUrls.getInstance(), new URI(server.getBaseUrl() + "/update/version.properties"));
    }

    private static List<String> paths(StandInServer server) {
        List<String> paths = new java.util.ArrayList<>();
        for (org.json.simple.JSONObject request : server.getStore().getRequests()) {
            paths.add(String.valueOf(request.get("path")));
        }
        return paths;
    }

    /** The last request the server logged with the action, or null. */
    private static org.json.simple.JSONObject lastRequest(StandInServer server, String action) {
        List<org.json.simple.JSONObject> requests = server.getStore().getRequests();
        int last = lastIndex(requests, action);
        return last < 0 ? null : requests.get(last);
    }

    /** The position of the last of the requests with the action, or -1. */
    private static int lastIndex(List<org.json.simple.JSONObject> requests, String action) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (action.equals(((Map<?, ?>) requests.get(i).get("query")).get("action"))) {
                return i;
            }
        }
        return -1;
    }
}
