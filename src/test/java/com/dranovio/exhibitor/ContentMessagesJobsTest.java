package com.dranovio.exhibitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.sync.ContentListSyncTask;
import app.sync.DynamicFieldsSyncTask;
import app.sync.LeadSyncManager;
import app.sync.MessagesListAction;
import app.sync.RequestDispatcher;
import app.sync.SendContentTask;
import app.sync.SyncScheduler;
import com.dranovio.exhibitor.models.Lead;
import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.models.Show;
import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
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
import org.robolectric.shadows.ShadowActivity;

import stubserver.StandInServer;
import stubserver.Store;

/** Sending content to a lead, the exhibitor's addresses, and the Messages and Content tabs (J27-J30). */
@RunWith(RobolectricTestRunner.class)
public class ContentMessagesJobsTest {

    private StandInServer server;
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private Show show;

    @Before
    public void setUp() throws Exception {
        server = TestShow.startServer();
        show = TestShow.activate();
    }

    @After
    public void tearDown() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).pause().stop().destroy();
        }
        TestShow.stopServer();
    }

    /**
     * J27: on the lead's Content tab the user picks an item and taps send; the first time the
     * exhibitor's address screen comes first; the mail written from the template reaches the server
     * with the lead's badge and the content as links. A second mail, to another lead with another
     * item, is written from the template the first one saved and lists its own item as a link.
     */
    @Test
    public void j27ContentMailReachesTheServer() {
        Lead lead = capturedLead("100001");
        Lead other = capturedLead("100002");
        // The first sync pass, as it runs once a screen is in front: it brings the server's lead
        // screen layout, which rebuilds the detail screen's tabs.
        ExhibitorApp.isInForeground = true;
        SyncScheduler.getInstance().forceStart();
        TestShow.waitFor(() -> requests("dynamicFields") > 0 && requests("getExhibitorContentList") > 0
                && DynamicFieldsSyncTask.isIdle() && ContentListSyncTask.isIdle());

        String body = sendContentMail(lead, 0, true);
        JSONObject sent = server.getStore().getSentEmails().get(0);
        assertEquals("dana.reyes@northwind.example", sent.get("email_recipient"));
        assertEquals("Acme Widgets - Stand-in Expo", sent.get("email_subject"));
        assertEquals("100001", sent.get("badge_id"));
        assertEquals(Arrays.asList("C1"), sent.get("content_uids"));
        assertTrue(body, body.contains("Dana Reyes") && body.contains("/content/brochure.pdf\">Product brochure</a>")
                && body.contains("support@vendor.example"));

        body = sendContentMail(other, 1, false);
        assertEquals(Arrays.asList("C2"), server.getStore().getSentEmails().get(1).get("content_uids"));
        assertTrue(body, body.contains("/content/press-w200.html\">Acme launches the W-200</a>")
                && body.contains("Lee Chen") && !body.contains("brochure.pdf") && !body.contains("Dana Reyes"));
        assertTrue(body, body.indexOf("Acme launches") < body.indexOf("Contact Us"));
    }

    /**
     * Opens the lead's Content tab, picks the first item of the content group and sends the mail
     * from the template; returns the body the server received.
     */
    private String sendContentMail(Lead lead, int group, boolean firstMail) {
        int mails = server.getStore().getSentEmails().size();
        Intent intent = new Intent(ExhibitorApp.getContext(), ContactDetailActivity.class).putExtra("uid", lead.getID())
                .putExtra("lead_already_added", FilterConstants.LEAD_NOT_ALREADY_ADDED);
        ContactDetailActivity detail = open(ContactDetailActivity.class, intent);
        TabLayout tabs = detail.findViewById(R.id.sliding_tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if ("Content".contentEquals(tabs.getTabAt(i).getText())) {
                tabs.getTabAt(i).select();
            }
        }
        TestShow.waitFor(() -> detail.getSupportFragmentManager().findFragmentById(R.id.lead_container) instanceof SendContentFragment);
        SendContentFragment fragment = (SendContentFragment) detail.getSupportFragmentManager().findFragmentById(R.id.lead_container);
        RecyclerView groups = fragment.getView().findViewById(R.id.sendContentList);
        TestShow.waitFor(() -> groups.getAdapter() != null && item(groups, group, 0) != null);

        item(groups, group, 0).itemView.performClick();
        View send = fragment.getView().findViewById(R.id.send_mail_button);
        assertEquals(View.VISIBLE, send.getVisibility());
        send.performClick();
        if (firstMail) {
            ShadowActivity.IntentForResult first = shadowOf(detail).getNextStartedActivityForResult();
            assertEquals(ExhibitorEmailActivity.class.getName(), first.intent.getComponent().getClassName());
            open(ExhibitorEmailActivity.class, first.intent).onBackPressed();
            send.performClick();
        }
        Intent mail = shadowOf(detail).getNextStartedActivityForResult().intent;
        SendMailActivity sendMail = open(SendMailActivity.class, mail);
        assertEquals(lead.getEmailAddress(), ((EditText) sendMail.findViewById(R.id.emailRecipient)).getText().toString());
        sendMail.findViewById(R.id.mailSend).performClick();

        TestShow.waitFor(() -> sendMail.isFinishing() && server.getStore().getSentEmails().size() > mails
                && !ManagedObjectContext.getInstance().findSentEmailByID(
                        ((Number) server.getStore().getSentEmails().get(mails).get("uid")).longValue()).getDirty());
        return (String) server.getStore().getSentEmails().get(mails).get("email_body");
    }

    /**
     * J28 from Settings: an address added on the exhibitor e-mail screen and chosen there becomes
     * the contact address; the screen then opens the dashboard without its tab row.
     */
    @Test
    public void j28ChosenExhibitorAddressIsTheContactAddress() {
        Intent intent = TestShow.tapSetting(TestShow.openSettings(opened), R.id.settings_exhibitor_email_layout);
        ExhibitorEmailActivity activity = open(ExhibitorEmailActivity.class, intent);
        ListView list = activity.findViewById(R.id.emailListView);
        EditText address = activity.findViewById(R.id.emailEditText);
        address.setText("not an address");
        activity.findViewById(R.id.emailSaveButton).performClick();
        assertNotNull(address.getError());
        assertEquals(1, list.getAdapter().getCount());

        address.setText("sales@acme.example");
        activity.findViewById(R.id.emailSaveButton).performClick();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("sales@acme.example", list.getAdapter().getItem(1));
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        activity.onBackPressed();

        assertEquals(AppConstants.RESULT_EMAIL_CHANGED, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("exhibitorEmailAdded", false));
        assertTrue(ExhibitorApp.isContactUsSetup());
        assertEquals("sales@acme.example", show.getContactEmail());
        Intent dashboard = shadowOf(activity).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), dashboard.getComponent().getClassName());
        assertFalse(dashboard.getBooleanExtra(AppConstants.EXTRA_SHOW_NAV, true));
    }

    /** J29: the Content tab groups the show's content from the server; the brochure opens in the PDF viewer. */
    @Test
    public void j29ContentFromTheServerAndPdfOpens() {
        DashboardActivity dashboard = dashboardOn(DashboardActivity.TAB_CONTENT);
        assertTrue(currentTab(dashboard) instanceof ContentFragment);
        SyncScheduler.getInstance().forceStart();
        RecyclerView groups = dashboard.findViewById(R.id.sendContentList);
        TestShow.waitFor(() -> groups.getAdapter() != null && item(groups, 0, 0) != null
                && requests("sendContent") > 0 && SendContentTask.isSending());
        assertTrue(texts(item(groups, 0, 0).itemView).contains("Product brochure"));
        assertEquals("Literature", texts(group(groups, 0).itemView).get(0));
        assertEquals("Press Release", texts(group(groups, 1).itemView).get(0));
        assertTrue(texts(item(groups, 1, 0).itemView).contains("Acme launches the W-200"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        item(groups, 0, 0).itemView.performClick();
        Intent viewer = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(OpenPDFActivity.class.getName(), viewer.getComponent().getClassName());
        OpenPDFActivity pdf = open(OpenPDFActivity.class, viewer);
        PDFView view = pdf.findViewById(R.id.pdfView);
        TestShow.waitFor(() -> texts(view).get(0).startsWith("cache.pdf ("));
        assertFalse(pdf.isFinishing());
    }

    /**
     * J29, refresh: a dashboard opened without its tab row reopens the Content tab, which offers
     * the Dashboard item and, once the content has come, Refresh; Refresh asks the server again.
     */
    @Test
    public void contentRefreshWhileTabRowHidden() {
        dashboardOn(DashboardActivity.TAB_CONTENT);
        SyncScheduler.getInstance().forceStart();
        TestShow.waitFor(() -> ContentListSyncTask.isIdle() && !show.getContentForShow().isEmpty());
        // The sync loop is let finish, so that no pass of it (a forced one may still be queued)
        // refreshes the content while the second screen prepares its menu.
        SyncScheduler.getInstance().stop();
        TestShow.waitFor(() -> syncLoopEnded() && ContentListSyncTask.isIdle());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DashboardActivity.class)
                .putExtra(AppConstants.EXTRA_SHOW_NAV, false);
        DashboardActivity hidden = open(DashboardActivity.class, intent);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(currentTab(hidden) instanceof ContentFragment);
        assertTrue(shadowOf(hidden).getOptionsMenu().findItem(R.id.dashboard_menu_item).isVisible());
        assertTrue(shadowOf(hidden).getOptionsMenu().findItem(R.id.refresh_content_menu_item).isVisible());

        long asked = requests("getExhibitorContentList");
        shadowOf(hidden).clickMenuItem(R.id.refresh_content_menu_item);
        TestShow.waitFor(() -> requests("getExhibitorContentList") > asked && ContentListSyncTask.isIdle());
    }

    /** J30: the Messages tab lists the server's messages; one opened is read, and its read flag reaches the server. */
    @Test
    public void j30MessagesFromTheServerAndReadFlagGoesBack() {
        DashboardActivity dashboard = dashboardOn(DashboardActivity.TAB_MESSAGES);
        assertTrue(currentTab(dashboard) instanceof MessagesFragment);
        SyncScheduler.getInstance().forceStart();
        RecyclerView list = dashboard.findViewById(R.id.messages_list_view);
        View none = dashboard.findViewById(R.id.no_messages_label);
        TestShow.waitFor(() -> list.getAdapter().getItemCount() == 2 && none.getVisibility() == View.GONE);
        assertTrue(texts(row(list, 0).itemView).contains("Exhibitor breakfast"));
        RecyclerView.ViewHolder welcome = row(list, 1);
        assertTrue(texts(welcome.itemView).contains("Welcome to Stand-in Expo"));
        // The sync loop is let end first, so that no messages answer still on its way sets the read
        // flag back before the click's forced pass sends it.
        SyncScheduler.getInstance().stop();
        TestShow.waitFor(ContentMessagesJobsTest::syncLoopEnded);

        welcome.itemView.findViewById(R.id.main_adapter_layout).performClick();
        TestShow.waitFor(() -> Boolean.TRUE.equals(serverMessage("M1").get("is_read")));
        assertFalse(Boolean.TRUE.equals(serverMessage("M2").get("is_read")));
        Intent reading = shadowOf(dashboard).getNextStartedActivity();
        MessageViewActivity message = open(MessageViewActivity.class, reading);
        assertEquals("Welcome to Stand-in Expo", ((TextView) message.findViewById(R.id.message_subject_text_view)).getText().toString());
    }

    /**
     * J30, refresh: a message the organiser posts while the Messages tab is open shows once the
     * user taps Refresh.
     */
    @Test
    public void messagesRefreshShowsANewMessage() throws Exception {
        DashboardActivity dashboard = dashboardOn(DashboardActivity.TAB_MESSAGES);
        SyncScheduler.getInstance().forceStart();
        RecyclerView list = dashboard.findViewById(R.id.messages_list_view);
        TestShow.waitFor(() -> list.getAdapter().getItemCount() == 2 && MessagesListAction.isSyncDone());
        // The screen offers Refresh once a messages answer comes while no lead sync runs (during one
        // it shows progress), so the loop is let end and the messages are asked for once more.
        SyncScheduler.getInstance().stop();
        TestShow.waitFor(() -> syncLoopEnded() && !LeadSyncManager.getInstance().isSyncing());
        new MessagesListAction().executeAsync();
        TestShow.waitFor(() -> shadowOf(dashboard).getOptionsMenu().findItem(R.id.refresh_messages_menu_item).isVisible());
        postMessageOnServer("M3", "Hall C opens early");

        shadowOf(dashboard).clickMenuItem(R.id.refresh_messages_menu_item);
        TestShow.waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertTrue(texts(row(list, 0).itemView).contains("Hall C opens early"));
    }

    /** A lead captured by badge as the scan screen does it, and synced once. */
    private Lead capturedLead(String badge) {
        Lead lead = Lead.getLead(ManagedObjectContext.getInstance(), show, badge, null, null, new Date());
        assertTrue(TestShow.call(cb -> RequestDispatcher.getInstance().syncLead(lead, cb, false)).succeeded);
        return lead;
    }

    /** The dashboard opened, and the user taps the given tab. */
    private DashboardActivity dashboardOn(int tab) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DashboardActivity.class)
                .putExtra(AppConstants.EXTRA_RESUME_LAST, false);
        DashboardActivity dashboard = open(DashboardActivity.class, intent);
        TabLayout tabs = TestShow.findView(dashboard.getWindow().getDecorView(), TabLayout.class);
        tabs.getTabAt(tab).select();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return dashboard;
    }

    private static Object currentTab(DashboardActivity dashboard) {
        return dashboard.getSupportFragmentManager().findFragmentById(R.id.moreContainer);
    }

    /** A row of a list, as its adapter draws it. */
    @SuppressWarnings("unchecked")
    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    /** A content group's row (0 literature, 1 press releases, 2 videos). */
    private static RecyclerView.ViewHolder group(RecyclerView groups, int position) {
        return row(groups, position);
    }

    /** A content item's row within its group, or null while the group has none there. */
    private static RecyclerView.ViewHolder item(RecyclerView groups, int group, int position) {
        RecyclerView inner = group(groups, group).itemView.findViewById(R.id.survey_answer_list);
        return position < inner.getAdapter().getItemCount() ? row(inner, position) : null;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The organiser posts a new message to the show (the stand-in server's show data). */
    @SuppressWarnings("unchecked")
    private void postMessageOnServer(String uid, String subject) throws Exception {
        Store store = server.getStore();
        Method showData = Store.class.getDeclaredMethod("show", String.class);
        showData.setAccessible(true);
        JSONObject message = new JSONObject();
        message.put("uid", uid);
        message.put("subject", subject);
        message.put("body", "<p>" + subject + "</p>");
        message.put("is_read", false);
        message.put("datetime", System.currentTimeMillis());
        synchronized (store) {
            ((List<Object>) ((JSONObject) showData.invoke(store, "" + TestShow.EVENT)).get("messages")).add(message);
        }
    }

    private static boolean syncLoopEnded() {
        try {
            java.lang.reflect.Field task = SyncScheduler.class.getDeclaredField("task");
            task.setAccessible(true);
            return ((android.os.AsyncTask<?, ?, ?>) task.get(SyncScheduler.getInstance())).getStatus()
                    == android.os.AsyncTask.Status.FINISHED;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private long requests(String action) {
        return server.getStore().getRequests().stream()
                .filter(r -> action.equals(((java.util.Map<?, ?>) r.get("query")).get("action"))).count();
    }

    private JSONObject serverMessage(String uid) {
        for (JSONObject m : server.getStore().getMessages("" + TestShow.EVENT)) {
            if (uid.equals(m.get("uid"))) {
                return m;
            }
        }
        throw new AssertionError("server has no message " + uid);
    }

    /** Starts a screen as the system does, to be closed after the test (its receivers leave with it). */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }
}
