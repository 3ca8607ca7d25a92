/*
 * Exercises the lead detail screen against the server that TestShow starts for each test. Each
 * test first captures a lead by badge and syncs it once, so the lead has a server uid. It then
 * opens ContactDetailActivity with the extras the scan screen uses and drives a tab, dialog or
 * child screen. Finally it polls the server's store until the change is held there. setUp runs one
 * sync pass with the app marked as in front, so the show's layout, qualifiers and survey are in
 * place before any screen opens. Service work the app enqueues waits in EnqueuedWork until a test
 * runs it.
 */
package com.dranovio.exhibitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.app.JobIntentService;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.sync.DynamicFieldsSyncTask;
import app.sync.LeadSyncManager;
import app.sync.RequestDispatcher;
import app.sync.SyncScheduler;
import com.dranovio.exhibitor.models.Lead;
import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.models.Show;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

import org.json.simple.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StandInServer;
import stubserver.Store;

/**
 * The lead detail screen and what it edits (J17-J26), behind an activated show. JobIntentService work
 * the app enqueues is kept by {@link EnqueuedWork} and handed to the service's onHandleWork, as the system would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EnqueuedWork.class)
public class LeadDetailJobsTest {

    /**
     * Started fresh in setUp; its store records the requests, leads, uploads and order masters the
     * app sends.
     */
    private StandInServer server;
    private Show show;
    /**
     * Set by openDetail so tearDown can close the screen; a test that opens several keeps only the
     * last one here.
     */
    private ActivityController<ContactDetailActivity> detailController;

    @Before
    public void setUp() throws Exception {
        // The work list is static, so intents a previous test enqueued and never ran would
        // otherwise be found by EnqueuedWork.run in this one.
        EnqueuedWork.work.clear();
        server = TestShow.startServer();
        show = TestShow.activate();
        // The first sync pass, as it runs once the dashboard is in front: the show's lead screen
        // layout, qualifiers and survey from the server.
        ExhibitorApp.isInForeground = true;
        LeadSyncManager.getInstance().cancel();
        SyncScheduler.getInstance().forceStart();
        // Polls the actions the server has recorded until a sendContent request shows up, which
        // this class takes as the first pass having fetched what the screens need.
        TestShow.waitFor(() -> actions().contains("sendContent"));
    }

    @After
    public void tearDown() {
        // Null when setUp failed before any screen opened, since JUnit runs @After methods even
        // then.
        if (detailController != null) {
            detailController.pause().stop().destroy();
        }
        TestShow.stopServer();
    }

    @Test
    public void j17LeadDetailShowsTheLead() {
        // Only the badge is set locally; the name, company and phone checked below must come from
        // the sync in capturedLead.
        Lead lead = capturedLead("100001");
        ContactDetailActivity detail = openDetail(lead).get();
        assertEquals("Dana Reyes", ((TextView) detail.findViewById(R.id.lead_name)).getText().toString());
        assertEquals("Northwind Traders", ((TextView) detail.findViewById(R.id.lead_company_name)).getText().toString());
        TabLayout tabs = detail.findViewById(R.id.sliding_tabs);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            names.add(tabs.getTabAt(i).getText().toString());
        }
        assertEquals(Arrays.asList("Contact Info", "Notes", "Qualifiers", "Surveys", "Orders", "Content"), names);
        assertTrue(shown(detail) instanceof LeadInfoFragment);
        // showsText matches the text anywhere under the page's view.
        assertTrue(showsText(shown(detail).getView(), "217-555-0101"));
    }

    /** J17: the page a lead list action asks for, and a group's edit icon, select that group's tab. */
    @Test
    public void j17PageTypeAndGroupEditSelectTheirTab() {
        Lead lead = capturedLead("100001");
        // An intent with only uid and lead_page_type, as a lead list action sends; SMR_SURV asks
        // for the Surveys page.
        ContactDetailActivity detail = openDetail(new Intent().putExtra("uid", lead.getID()).putExtra("lead_page_type", "SMR_SURV")).get();
        assertTrue(shown(detail) instanceof LeadSurveysFragment);
        assertEquals("Surveys", selectedTab(detail));
        // Back from a tab page returns to the contact info page, which the wait polls for.
        detail.onBackPressed();
        TestShow.waitFor(() -> shown(detail) instanceof LeadInfoFragment);
        RecyclerView groups = shown(detail).getView().findViewById(R.id.lead_recycler_view);
        // The Notes group is further down the list; scrolling to position 2 gets its row bound so
        // its title view exists.
        groups.scrollToPosition(2);
        // A condition that is already true; this class makes such calls after an action and before
        // checking its result.
        TestShow.waitFor(() -> true);
        // The text Notes can appear on other views too, so only the row whose matching view is
        // group_title has its edit icon clicked.
        for (View title : viewsWithText(groups, "Notes")) {
            if (title.getId() == R.id.group_title) {
                ((View) title.getParent()).findViewById(R.id.group_edit_icon).performClick();
            }
        }
        TestShow.waitFor(() -> true);
        assertEquals("Notes", selectedTab(detail));
        assertTrue(shown(detail) instanceof NotesFragment);
    }

    @Test
    public void j18EditedContactDetailsAreSavedAndSynced() {
        Lead lead = capturedLead("100002");
        ContactDetailActivity detail = openDetail(lead).get();
        // The first group_edit_icon in the view tree, which opens the contact edit form.
        detail.findViewById(R.id.group_edit_icon).performClick();
        TestShow.waitFor(() -> shown(detail) instanceof ContactEditFragment);
        View form = shown(detail).getView();
        ((EditText) form.findViewWithTag("SMR_LN")).setText("Chen-Wu");
        form.findViewById(R.id.save_button).performClick();
        TestShow.waitFor(() -> shown(detail) instanceof LeadInfoFragment);
        // Read from the same Lead object the test captured.
        assertEquals("Chen-Wu", lead.getLastName());
        // contact_info.last_name in the server's stored JSON shows that the edit went out in a
        // sync pass.
        syncedLead("100002", l -> "Chen-Wu".equals(((JSONObject) l.get("contact_info")).get("last_name")));
    }

    @Test
    public void j18PickedCountryAndStateAreSaved() {
        Lead lead = capturedLead("100003");
        ContactDetailActivity detail = openDetail(lead).get();
        detail.findViewById(R.id.group_edit_icon).performClick();
        TestShow.waitFor(() -> shown(detail) instanceof ContactEditFragment);
        ContactEditFragment form = (ContactEditFragment) shown(detail);
        RecyclerView fields = form.getView().findViewById(R.id.contact_edit_list);
        // The country field is near the end of the form; scrolling to the last item gets it bound,
        // and the wait below polls until the SMR_COUN view exists.
        fields.scrollToPosition(fields.getAdapter().getItemCount() - 1);
        TestShow.waitFor(() -> form.getView().findViewWithTag("SMR_COUN") != null);
        form.getView().findViewWithTag("SMR_COUN").performClick();
        // Tapping the field starts a picker for a result; Robolectric only records the intent, so
        // the test builds SearchLeadsActivity from it.
        Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;
        SearchLeadsActivity picker = Robolectric.buildActivity(SearchLeadsActivity.class, pick).setup().get();
        TestShow.waitFor(() -> true);
        // Clicks the first view whose text contains Canada; picking one is expected to finish the
        // picker.
        clickText(picker, "Canada");
        assertTrue(picker.isFinishing());
        // receiveResult finds the request code from the recorded intent and hands the picker's
        // result code and data back as the system would.
        shadowOf(detail).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        TestShow.waitFor(() -> true);
        form.getView().findViewWithTag("SMR_STATE").performClick();
        // The state field opens a second picker the same way, with its own recorded intent.
        pick = shadowOf(detail).getNextStartedActivityForResult().intent;
        picker = Robolectric.buildActivity(SearchLeadsActivity.class, pick).setup().get();
        TestShow.waitFor(() -> true);
        clickText(picker, "Ontario");
        shadowOf(detail).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        TestShow.waitFor(() -> true);
        form.getView().findViewById(R.id.save_button).performClick();
        TestShow.waitFor(() -> shown(detail) instanceof LeadInfoFragment);
        // Both picks must be on the lead after saving the form.
        assertEquals("Canada", lead.getCountry());
        assertEquals("Ontario", lead.getStateName());
    }

    @Test
    public void j19QualifierReachesTheServer() {
        Lead lead = capturedLead("100001");
        ContactDetailActivity detail = openDetail(lead).get();
        selectTab(detail, "Qualifiers");
        TestShow.waitFor(() -> shown(detail) instanceof QualifiersFragment);
        ListView list = shown(detail).getView().findViewById(R.id.qualifiers_list_view);
        // Taps the row at position 1; the server check below expects qualifier id 102 to be the
        // one stored.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        detail.onBackPressed();
        TestShow.waitFor(() -> shown(detail) instanceof LeadInfoFragment);
        // Checked after going back to the contact info page.
        assertEquals(1, lead.getQualifiersForLead().size());
        // The synced lead must carry exactly one qualifier, and that one must be id 102.
        syncedLead("100001", l -> ((List<?>) l.get("qualifiers")).size() == 1
                && ((Number) ((List<?>) l.get("qualifiers")).get(0)).longValue() == 102);
    }

    @Test
    public void j20SurveyAnswerReachesTheServer() {
        Lead lead = capturedLead("100001");
        ContactDetailActivity detail = openDetail(lead).get();
        selectTab(detail, "Surveys");
        TestShow.waitFor(() -> shown(detail) instanceof LeadSurveysFragment);
        // The first survey checkbox on the page; the click goes to its parent row, not the box
        // itself.
        CheckBox answer = shown(detail).getView().findViewById(R.id.survey_checkbox);
        ((View) answer.getParent()).performClick();
        detail.onBackPressed();
        TestShow.waitFor(() -> shown(detail) instanceof LeadInfoFragment);
        // Exactly one survey must reach the server, and its answers, read as text, must contain
        // Q1A1.
        syncedLead("100001", l -> ((List<?>) l.get("surveys")).size() == 1
                && ((JSONObject) ((List<?>) l.get("surveys")).get(0)).get("answers").toString().contains("Q1A1"));
    }

    @Test
    public void j21NotesAreSavedAndSynced() {
        Lead lead = capturedLead("100003");
        ContactDetailActivity detail = openDetail(lead).get();
        selectTab(detail, "Notes");
        TestShow.waitFor(() -> shown(detail) instanceof NotesFragment);
        View notes = shown(detail).getView();
        ((EditText) notes.findViewById(R.id.editTextField)).setText("Wants a quote\nby Friday");
        notes.findViewById(R.id.save_button).performClick();
        // The newline typed in the field is stored as two spaces, so "quote\nby" becomes "quote
        // by".
        assertEquals("Wants a quote  by Friday", lead.getNotes());
        // Counted before the save, so the wait can tell a layout request made after it from the
        // one setUp made.
        long callsBeforeSave = layoutCalls();
        // Waits for three things: the notes on the server, a newer dynamicFields request, and
        // DynamicFieldsSyncTask idle. The tab is then checked only after the pass has finished
        // with the layout.
        TestShow.waitFor(() -> {
            JSONObject l = server.getStore().getLead("" + TestShow.EVENT, "100003", null);
            return "Wants a quote  by Friday".equals(l.get("notes"))
                    && layoutCalls() > callsBeforeSave && DynamicFieldsSyncTask.isIdle();
        });
        // The sync pass the save started left the screen where the user was.
        assertEquals("Notes", selectedTab(detail));
        assertTrue(shown(detail) instanceof NotesFragment);

        // Text typed and not saved when a sync pass brings a changed layout: the rebuilt tabs stay on Notes.
        ((EditText) notes.findViewById(R.id.editTextField)).setText("Wants a quote by Monday");
        // Makes the server's next layout reply differ, so this pass rebuilds the tabs while
        // unsaved text sits in the field.
        server.getStore().changeLayout();
        long callsBeforeChange = layoutCalls();
        SyncScheduler.getInstance().forceStart();
        // The first wait covers the layout request and the idle task; the second call comes before
        // the tab checks.
        TestShow.waitFor(() -> layoutCalls() > callsBeforeChange && DynamicFieldsSyncTask.isIdle());
        TestShow.waitFor(() -> true);
        assertEquals("Notes", selectedTab(detail));
        assertTrue(shown(detail) instanceof NotesFragment);
    }

    /**
     * The rate icon opens a dialog; getLatestAlertDialog gives the most recent one Robolectric saw
     * shown.
     */
    @Test
    public void j22RatingReachesTheServer() {
        Lead lead = capturedLead("100002");
        ContactDetailActivity detail = openDetail(lead).get();
        detail.findViewById(R.id.rate_icon).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((RatingBar) dialog.findViewById(R.id.rate_bar)).setRating(4);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestShow.waitFor(() -> true);
        // The rating is on the local lead before any sync; syncedLead then forces a pass and waits
        // for 4 on the server.
        assertEquals(4, lead.getRating());
        syncedLead("100002", l -> ((Number) l.get("rating")).intValue() == 4);
    }

    @Test
    public void j23SignatureIsSavedAndUploaded() throws Exception {
        Lead lead = capturedLead("100003");
        // The scan screen opens a lead it already had with the sign-then-rate step.
        ContactDetailActivity detail = openDetail(lead, AppConstants.LEAD_ALREADY_ADDED).get();
        // With LEAD_ALREADY_ADDED the detail screen starts the signing screen for a result as it
        // opens; the test builds it from the recorded intent.
        Intent signIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
        LeadSignActivity sign = Robolectric.buildActivity(LeadSignActivity.class, signIntent).setup().get();
        View pad = TestShow.findView(sign.getWindow().getDecorView(), LeadSignActivity.SignatureView.class);
        // A down, a move and an up from (10,10) to (60,40) draw one stroke on the pad.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 60, 40, 0));
        // Clicks the first touchable Button whose text equals the save label.
        clickButton(sign, sign.getString(R.string.save_label));
        // The file name is TRACKING, an underscore, the lead's local id and _sign.jpg; with
        // TRACKING T and id 7 that gives T_7_sign.jpg.
        File file = new File(sign.getFilesDir(), TestShow.TRACKING + "_" + lead.getID() + "_sign.jpg");
        assertTrue(file.isFile());
        assertTrue(lead.isHasSignature());

        // RESULT_OK from the signing step makes the detail screen show the rating dialog next.
        shadowOf(detail).receiveResult(signIntent, Activity.RESULT_OK, null);
        AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
        ((RatingBar) rating.findViewById(R.id.rate_bar)).setRating(5);
        rating.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        syncedLead("100003", l -> ((Number) l.get("rating")).intValue() == 5);
        // Waits until FileSyncService work has been enqueued, then runs it through onHandleWork;
        // Robolectric on its own never runs it.
        EnqueuedWork.run(FileSyncService.class);
        // The first upload the server recorded must be a gdprFileSync for the lead's server uid.
        Store.Upload upload = server.getStore().getUploads().get(0);
        assertEquals("gdprFileSync", upload.action);
        assertEquals(lead.getUid(), upload.leadUid);
        assertTrue(lead.isSignatureUploaded());
        assertFalse(new File(sign.getFilesDir(), TestShow.TRACKING + "_" + lead.getUid() + "_sign.jpg").exists());
    }

    @Test
    public void j24LeadExternalApiPageOpens() {
        Lead lead = capturedLead("100003");
        ContactDetailActivity detail = openDetail(lead).get();
        // The button starts the web page screen; Robolectric records the intent and the test
        // builds OpenWebviewActivity from it.
        detail.findViewById(R.id.lead_ext_api_btn).performClick();
        Intent page = shadowOf(detail).getNextStartedActivity();
        assertEquals(OpenWebviewActivity.class.getName(), page.getComponent().getClassName());
        OpenWebviewActivity web = Robolectric.buildActivity(OpenWebviewActivity.class, page).setup().get();
        // The page URL is the server's base URL, then /help/index.html, with the lead's badge as
        // the badge parameter.
        assertEquals(server.getBaseUrl() + "/help/index.html?badge=100003",
                shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals("Lead profile", web.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void j25CallingALeadDialsItsPhone() {
        Lead lead = capturedLead("100001");
        ContactDetailActivity detail = openDetail(lead).get();
        detail.findViewById(R.id.contact_icon).performClick();
        // Tapping the contact icon first asks for CALL_PHONE. The grant is given to the
        // application's shadow and then reported to the screen with the request code it used.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(detail).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(detail.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        detail.onRequestPermissionsResult(shadowOf(detail).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Once the permission is granted a confirm dialog appears, and its positive button starts
        // the call.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestShow.waitFor(() -> true);
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // tel: followed by the phone number shown on the contact info page in j17.
        assertEquals("tel:217-555-0101", call.getDataString());
    }

    @Test
    public void j26OrderReachesTheServer() {
        Lead lead = capturedLead("100001");
        ContactDetailActivity detail = openDetail(lead).get();
        selectTab(detail, "Orders");
        TestShow.waitFor(() -> shown(detail) instanceof OrderListFragment);
        shown(detail).getView().findViewById(R.id.addOrderBtn).performClick();
        TestShow.waitFor(() -> shown(detail) instanceof OrderEntryFragment);
        View entry = shown(detail).getView();
        ((EditText) entry.findViewById(R.id.OrderValue)).setText("2500");
        entry.findViewById(R.id.save_button).performClick();
        TestShow.waitFor(() -> shown(detail) instanceof OrderListFragment);
        // A pass is forced after the save; the wait then polls until an order master reaches the
        // store.
        SyncScheduler.getInstance().forceStart();
        TestShow.waitFor(() -> !server.getStore().getOrderMasters().isEmpty());
        JSONObject order = server.getStore().getOrderMasters().get(0);
        assertEquals("100001", order.get("badge_id"));
        JSONObject detailRow = (JSONObject) ((List<?>) order.get("details")).get(0);
        // The order value typed as 2500 must reach the server as an amount of 25.00. compareTo
        // ignores scale, so 25.0 would pass too, where BigDecimal.equals would not.
        assertEquals(0, new BigDecimal("25.00").compareTo(new BigDecimal((String) detailRow.get("amount"))));
    }

    /** A lead captured by badge as the scan screen does it, and synced once (the server gives it its uid). */
    private Lead capturedLead(String badge) {
        // Creates the local lead from the show and badge alone, with no names, as the scan screen
        // does.
        Lead lead = Lead.getLead(ManagedObjectContext.getInstance(), show, badge, null, null, new Date());
        // TestShow.call turns syncLead's callback into a result; succeeded must be set.
        assertTrue(TestShow.call(cb -> RequestDispatcher.getInstance().syncLead(lead, cb, false)).succeeded);
        // The uid comes from the server's answer to that sync.
        assertNotNull(lead.getUid());
        return lead;
    }

    private ActivityController<ContactDetailActivity> openDetail(Lead lead) {
        // LEAD_NOT_ALREADY_ADDED opens the screen without the sign-then-rate step that j23 asks
        // for.
        return openDetail(lead, FilterConstants.LEAD_NOT_ALREADY_ADDED);
    }

    /** The detail screen as the scan screen opens it. */
    private ActivityController<ContactDetailActivity> openDetail(Lead lead, int alreadyAdded) {
        // The names are put as explicit nulls, and print_lead follows the show's printer setting.
        return openDetail(new Intent()
                .putExtra("uid", lead.getID())
                .putExtra("first_name", (String) null)
                .putExtra("last_name", (String) null)
                .putExtra("lead_already_added", alreadyAdded)
                .putExtra("print_lead", show.isPrinterEnabled()));
    }

    private ActivityController<ContactDetailActivity> openDetail(Intent extras) {
        // putExtras copies the given extras onto an intent aimed at ContactDetailActivity, so
        // callers may pass a bare Intent that holds only extras.
        Intent intent = new Intent(ExhibitorApp.getContext(), ContactDetailActivity.class).putExtras(extras);
        // Overwrites any earlier controller without closing it; tearDown closes only this one.
        detailController = Robolectric.buildActivity(ContactDetailActivity.class, intent).setup();
        TestShow.waitFor(() -> true);
        return detailController;
    }

    /** Runs a sync pass (as the screens that force one do) and waits for the server to hold the lead as asked. */
    private void syncedLead(String badge, Predicate<JSONObject> condition) {
        // Forces a pass and then polls the server's copy of the lead, found by event and badge
        // only, until the condition accepts the stored JSON.
        SyncScheduler.getInstance().forceStart();
        TestShow.waitFor(() -> {
            JSONObject l = server.getStore().getLead("" + TestShow.EVENT, badge, null);
            return l != null && condition.test(l);
        });
    }

    private List<Object> actions() {
        List<Object> actions = new ArrayList<>();
        // Collects query.action from every request the server recorded, in the order the store
        // returns them.
        for (JSONObject request : server.getStore().getRequests()) {
            actions.add(((JSONObject) request.get("query")).get("action"));
        }
        return actions;
    }

    /** How many lead screen layout requests (dynamicFields) the server has had. */
    private long layoutCalls() {
        // Rises by one with each layout request; j21 compares it before and after a save or a
        // layout change.
        return Collections.frequency(actions(), "dynamicFields");
    }

    private static void clickButton(Activity activity, String text) {
        // Searches only the touchable views under the decor view, clicks the first Button whose
        // text equals the given text, and fails the test when none does.
        for (View view : activity.getWindow().getDecorView().getTouchables()) {
            if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    private static void clickText(Activity activity, String text) {
        // FIND_VIEWS_WITH_TEXT matches text that contains the given string, ignoring case, so the
        // first match is clicked; with no match, get(0) throws.
        viewsWithText(activity.getWindow().getDecorView(), text).get(0).performClick();
    }

    private static boolean showsText(View root, String text) {
        return !viewsWithText(root, text).isEmpty();
    }

    private static List<View> viewsWithText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    private static Fragment shown(ContactDetailActivity detail) {
        // lead_container holds whichever page the detail screen is showing.
        return detail.getSupportFragmentManager().findFragmentById(R.id.lead_container);
    }

    private static String selectedTab(ContactDetailActivity detail) {
        TabLayout tabs = detail.findViewById(R.id.sliding_tabs);
        // Reads the label of the tab at the selected position.
        return tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString();
    }

    private static void selectTab(ContactDetailActivity detail, String name) {
        TabLayout tabs = detail.findViewById(R.id.sliding_tabs);
        // Selects the first tab whose label equals the name exactly, and fails the test if no tab
        // matches.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (name.contentEquals(tabs.getTabAt(i).getText())) {
                tabs.getTabAt(i).select();
                return;
            }
        }
        throw new AssertionError("no tab " + name);
    }
}
