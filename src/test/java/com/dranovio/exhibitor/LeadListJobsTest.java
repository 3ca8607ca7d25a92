package com.dranovio.exhibitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import app.sync.RequestDispatcher;
import com.dranovio.exhibitor.models.Lead;
import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.models.Show;
import com.google.android.material.tabs.TabLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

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

/**
 * The dashboard's Leads tab (J14-J16): the show's captured leads, searched and filtered.
 */
@RunWith(RobolectricTestRunner.class)
public class LeadListJobsTest {

    private final List<ActivityController<?>> opened = new ArrayList<>();
    private DashboardActivity dashboard;
    private LeadListFragment list;

    /** Three badges of the stand-in server's attendees, captured and synced for the show. */
    @Before
    public void setUp() throws Exception {
        TestShow.startServer();
        Show show = TestShow.activate();
        for (String badge : new String[]{"100001", "100002", "100003"}) {
            Lead lead = Lead.getLead(ManagedObjectContext.getInstance(), show, badge, null, null, TimeUtils.now());
            assertTrue(TestShow.call(cb -> RequestDispatcher.getInstance().syncLead(lead, cb, false)).succeeded);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DashboardActivity.class)
                .putExtra(AppConstants.EXTRA_RESUME_LAST, false);
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class, intent).setup();
        opened.add(controller);
        dashboard = controller.get();
        TabLayout tabs = TestShow.findView(dashboard.getWindow().getDecorView(), TabLayout.class);
        tabs.getTabAt(DashboardActivity.TAB_LEADS).select();
        list = (LeadListFragment) dashboard.getSupportFragmentManager().findFragmentById(R.id.moreContainer);
        // the list loads half a second after the tab opens
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        TestShow.stopServer();
    }

    /** J14: the Leads tab lists the show's leads by name, and counts them as synced. */
    @Test
    public void j14LeadListShowsTheShowsLeads() {
        waitForNames("Dana Reyes", "Lee Chen", "Sam Okafor");
        TextView synced = list.getView().findViewById(R.id.lead_synced_TextView);
        assertEquals("Leads synced: 3", synced.getText().toString());
    }

    /** J15: text typed in the search view narrows the list to the matching leads. */
    @Test
    public void j15SearchLeads() {
        waitForNames("Dana Reyes", "Lee Chen", "Sam Okafor");
        SearchView search = list.getView().findViewById(R.id.lead_search);
        search.setQuery("contoso", false);
        waitForNames("Lee Chen");
        search.setQuery("Okafor", false);
        waitForNames("Sam Okafor");
    }

    /** J16: a filter chosen in the filter screen narrows the list; the same menu item clears it. */
    @Test
    public void j16FilterLeads() {
        waitForNames("Dana Reyes", "Lee Chen", "Sam Okafor");
        filterByCountry("CA");
        waitForNames("Lee Chen");

        shadowOf(dashboard).clickMenuItem(R.id.filter_leads_menu_item);
        waitForNames("Dana Reyes", "Lee Chen", "Sam Okafor");
    }

    /** J16 with a country whose name holds an apostrophe: its lead is still found. */
    @Test
    public void j16CountryWithAnApostropheFindsItsLead() {
        Lead lead = ManagedObjectContext.getInstance().findLeadByBadgeNumber("100003", ExhibitorApp.getCurrentShow());
        lead.setCountry("Cote d'Ivoire");
        lead.setRecordDirty(true);
        ManagedObjectContext.getInstance().save();
        waitForNames("Dana Reyes", "Lee Chen", "Sam Okafor");
        filterByCountry("Cote d'Ivoire");
        waitForNames("Sam Okafor");
    }

    /** Opens the filter screen from the Leads tab, picks the country and goes back with it. */
    private void filterByCountry(String country) {
        ShadowActivity shadowDashboard = shadowOf(dashboard);
        shadowDashboard.clickMenuItem(R.id.filter_leads_menu_item);
        Intent filterIntent = shadowDashboard.getNextStartedActivityForResult().intent;
        ActivityController<FilterActivity> filterController =
                Robolectric.buildActivity(FilterActivity.class, filterIntent).setup();
        opened.add(filterController);
        FilterActivity filter = filterController.get();

        filter.findViewById(R.id.countryFilterLayout).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        NumberPicker countries = TestShow.findView(picker.getWindow().getDecorView(), NumberPicker.class);
        countries.setValue(Arrays.asList(countries.getDisplayedValues()).indexOf(country));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(filter).clickMenuItem(android.R.id.home);
        shadowDashboard.receiveResult(filterIntent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
    }

    /** Waits until the list shows exactly the given lead names. */
    private void waitForNames(String... names) {
        TreeSet<String> expected = new TreeSet<>(Arrays.asList(names));
        TestShow.waitFor(() -> expected.equals(shownNames()));
    }

    /** The names on the lead cards the list shows. */
    private TreeSet<String> shownNames() {
        RecyclerView recycler = list.getView().findViewById(R.id.leads_recycler_view);
        TreeSet<String> names = new TreeSet<>();
        if (recycler.getVisibility() != View.VISIBLE) {
            return names;
        }
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 4000);
        for (int i = 0; i < recycler.getChildCount(); i++) {
            names.add(((TextView) recycler.getChildAt(i).findViewById(R.id.leadName)).getText().toString());
        }
        return names;
    }
}
