package com.dranovio.exhibitor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import app.sync.ReceiptEntryRequest;
import app.sync.RequestDispatcher;
import app.sync.SyncScheduler;
import com.dranovio.exhibitor.models.Show;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import json.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import stubserver.StandInServer;

/**
 * Test support: the stand-in server, and the activated show that a successful activation leaves, put
 * in place behind the activation check (which the stand-in server always refuses) through the app's
 * own classes.
 */
public final class TestShow {
    public static final int EVENT = 1234;
    public static final String RECEIPT = "98765";
    public static final String TRACKING = "T0001";

    private static StandInServer server;

    /** A callback's result. */
    public static final class Result {
        public boolean succeeded;
        public Object response;
        public Object error;
    }

    private TestShow() {
    }

    /** Starts the stand-in server on a free port and points the app's server addresses at it. */
    public static StandInServer startServer() throws IOException {
        server = StandInServer.start(0, new File("stubs/server/shows.json"));
        ExhibitorApp.setHostEntryAddress(server.getBaseUrl());
        ServiceUrls.getInstance().loadUris();
        try {
            // The update check's address is a string resource alone, with no setting.
            Field update = ServiceUrls.class.getDeclaredField("updateServiceUri");
            update.setAccessible(true);
            update.set(ServiceUrls.getInstance(), new URI(server.getBaseUrl() + "/update/version.properties"));
        } catch (ReflectiveOperationException | URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return server;
    }

    public static void stopServer() {
        if (server != null) {
            // The sync loop stops, and the requests still running or queued on AsyncTask's
            // executors end against this server and this test's data, not the next test's.
            SyncScheduler.getInstance().stop();
            ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
                    && shadowOf(Looper.getMainLooper()).isIdle());
            server.stop();
            server = null;
        }
    }

    /**
     * The action names from the server, the show checked in and made current by the app's own
     * handling of a licensing server's check-in reply, then its configuration from the server
     * as the activation screen fetches it.
     */
    public static Show activate() {
        assertTrue(call(cb -> RequestDispatcher.getInstance().requestPasswordReset(RECEIPT, "" + EVENT, cb)).succeeded);

        ReceiptEntryRequest checkIn = new ReceiptEntryRequest("" + EVENT, RECEIPT, true);
        checkIn.setBadgeId("0");
        checkIn.setActivateFlag(true);
        checkIn.onSuccess(JsonParser.parse("{\"success\":1,\"response\":{\"show_id\":\"" + EVENT + "\",\"" + EVENT
                + "\":{\"order_id\":\"" + RECEIPT + "\",\"company_id\":\"ORG1\",\"device_tracking_number\":\"" + TRACKING
                + "\",\"company_name\":\"Acme Widgets\",\"printer_enabled\":false,\"no_of_devices_activated\":\"1\"}}}"));
        Show show = ExhibitorApp.getCurrentShow();
        assertNotNull(show);

        assertTrue(call(cb -> RequestDispatcher.getInstance().fetchShowData(show, cb)).succeeded);
        call(cb -> RequestDispatcher.getInstance().fetchShowInfo(show, cb));
        call(cb -> RequestDispatcher.getInstance().fetchSettings(show, cb));
        return show;
    }

    /**
     * The settings screen as the user reaches it: the dashboard's More tab, then its Settings row.
     * Both screens are added to opened, for the test to close.
     */
    public static MoreActivity openSettings(List<ActivityController<?>> opened) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DashboardActivity.class)
                .putExtra(AppConstants.EXTRA_RESUME_LAST, false);
        ActivityController<DashboardActivity> dashboard = Robolectric.buildActivity(DashboardActivity.class, intent).setup();
        opened.add(dashboard);
        findView(dashboard.get().getWindow().getDecorView(), TabLayout.class).getTabAt(DashboardActivity.TAB_MORE).select();
        shadowOf(Looper.getMainLooper()).idle();
        dashboard.get().findViewById(R.id.settings_layout).performClick();
        ActivityController<MoreActivity> settings = Robolectric.buildActivity(MoreActivity.class,
                shadowOf(dashboard.get()).getNextStartedActivity()).setup();
        opened.add(settings);
        return settings.get();
    }

    /** Taps a row of the settings screen; returns the screen it starts, or null. */
    public static Intent tapSetting(MoreActivity settings, int row) {
        settings.findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(settings).getNextStartedActivity();
    }

    /** Starts a request with a callback and waits for the callback, running the main looper. */
    public static Result call(Consumer<RequestDispatcher.Callback> request) {
        AtomicReference<Result> result = new AtomicReference<>();
        request.accept((succeeded, response, error, params) -> {
            Result r = new Result();
            r.succeeded = succeeded;
            r.response = response;
            r.error = error;
            result.set(r);
        });
        waitFor(() -> result.get() != null);
        return result.get();
    }

    /** Listens to the app's local broadcasts of these actions; the list gets each one received, in order. */
    public static List<String> broadcasts(String... actions) {
        List<String> received = new CopyOnWriteArrayList<>();
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        ExhibitorApp.registerLocalReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getAction());
            }
        }, filter);
        return received;
    }

    /** Runs the main looper until the condition holds, for 20 seconds at most. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The message of the dialog shown last, or "". */
    public static String latestDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** The first view of the given type in a view tree, or null. */
    public static <T extends View> T findView(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = findView(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
