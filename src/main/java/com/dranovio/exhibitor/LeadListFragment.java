/*
 * Shows the leads captured for the current show as a searchable, sortable, filterable card list,
 * either as the full lead list or as the printer queue, plus a sync status bar and a one-time
 * guided tour. A static LeadLoader builds the SQL from the static searchQuery, filterClause and
 * sortOption fields and delivers a Cursor through the LoaderCallbacks. The fragment then either
 * builds a LeadAdapter or swaps the adapter's cursor. While it loads, the loader also sets static
 * flags that the adapter reads to decide which summary icons appear on each card. Broadcasts, sync
 * callbacks, search edits, sort picks and filter results all reload through loadLeads.
 */
package com.dranovio.exhibitor;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics.Analytics;
import analytics.EventTracker;

import app.sync.LeadSyncManager;

import com.dranovio.exhibitor.models.FilterGroup;
import com.dranovio.exhibitor.models.FilterMaster;
import com.dranovio.exhibitor.models.Lead;
import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.models.Show;
import com.dranovio.exhibitor.models.linkers.Show_Lead;
import com.dranovio.exhibitor.ui.CustomFontAwesomeTextView;
import com.dranovio.exhibitor.util.FileUploader;
import com.dranovio.exhibitor.util.NavigationUtils;

import java.util.Date;

public class LeadListFragment
        extends BaseFragment
        implements View.OnClickListener,
        TextWatcher,
        LeadSyncManager.SyncListener,
        PopupMenu.OnMenuItemClickListener,
        LoaderManager.LoaderCallbacks {

    /**
     * Static so that the static LeadLoader can read it from its background thread. The value
     * outlives this fragment instance. Null or empty means no name or badge search is applied.
     */
    public static String searchQuery = "";
    /**
     * SQL fragment that the loader ANDs onto the search clause. When non-empty, it must end with
     * four characters the loader strips off, such as " AND". Empty means no filter, and the filter
     * menu icon is then shown as off.
     */
    public static String filterClause = "";
    /**
     * Which summary icons the cards show. The loader writes these during each load, and bindView
     * reads them. onDestroy clears them so a new instance starts with every icon hidden.
     */
    private static boolean notesFlag = false, qualifiersFlag = false, surveysFlag = false, ordersFlag = false;
    private static boolean contentFlag = false, matchedFlag = false;
    /**
     * Projection for the lead query. LeadAdapter and the item click handler read columns by these
     * names, so renaming or dropping one breaks getColumnIndex lookups at bind time.
     */
    public static final String[] leadColumns =
            new String[]{
                    "_id",
                    "uid",
                    "leadTitle",
                    "firstName",
                    "lastName",
                    "createdTime",
                    "emailAddress",
                    "primaryAddress",
                    "primaryCompanyName",
                    "secondaryAddress",
                    "secondaryCompanyName",
                    "city",
                    "stateName",
                    "country",
                    "phoneNumber",
                    "faxNumber",
                    "zipCode",
                    "deleted",
                    "badgeNumber",
                    "syncStatus",
                    "needToPrint",
                    "needsTobeBackedUp",
                    "notes",
                    "hasQualifiers",
                    "hasSurveyAnswers",
                    "hasOrders",
                    "hasContent",
                    "hasMatchedExhibitors",
                    "ordersSyncStatus",
                    "rating",
                    "duplicateOrder"};
    /**
     * Set in onCreate. While true, loadLeads does nothing, so the only first query is the delayed
     * one posted from onActivityCreated.
     */
    static boolean initialLoad = false;
    /**
     * Holds the id of one of the lead_sort_menu items, not a separate enum. The loader switches on
     * it to choose the ORDER BY columns.
     */
    public static int sortOption;
    private RecyclerView leadsRecycler;
    private TextView noLeadsView;
    LeadAdapter leadAdapter;
    ProgressBar loadingBar;
    SearchView searchView;
    private ImageButton closeButton;
    // 10 = printer queue, 6 = lead list
    int listMode;
    Handler handler;
    ProgressBar syncProgress;
    TextView syncTextView;
    TextView syncedTextView;
    /**
     * Cached by updateSyncStatus. onClick uses their sum to decide whether tapping the sync text
     * may start a sync.
     */
    private int syncedCount, pendingCount, invalidCount;
    private boolean searchButtonActive;
    FrameLayout tourHider;
    /**
     * 0 while the lead card step of the tour is shown and 1 once the filter step is shown. The
     * next tap ends the tour.
     */
    int tourStep;
    ViewStub tourCardStub;
    View tourPointer;
    TextView tourTitle, tourSubtitle;
    private RecyclerView.LayoutManager layoutManager;
    String listStateKey = "LIST_STATE_KEY";
    /**
     * Most recently delivered cursor. The loader owns it and closes it when a newer one arrives or
     * on reset, so it is never closed here.
     */
    Cursor leadCursor = null;
    private int lastLoaderId = 0;

    /**
     * Registered in onResume and unregistered in onPause. The getActivity check drops broadcasts
     * that arrive while detached.
     */
    private BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getActivity() != null) {
                // Sync-finished and update-finished actions also hide the sync spinner through
                // onLeadSynced. Show switch, print and order updates only reload the list and
                // counts.
                if (intent.getAction() != null && (intent.getAction().equals("com.dranovio.exhibitor.NOTIFY_FINISHED_UPDATING")
                        || intent.getAction().equals("com.dranovio.exhibitor.LEADS_SYNCED"))) {
                    onLeadSynced();
                }
                else {
                    reloadLeads();
                }
            }
        }
    };

    /**
     * Inflates the tour card stub once, because a ViewStub cannot be inflated a second time. It
     * then shows the first tour step with the title hidden and only the subtitle describing the
     * card. Taps on the card, its brief layout or the full-screen hider all go to onClick to
     * advance the tour.
     */
    private void setupTourViews() {
        tourCardStub = (ViewStub) getView().findViewById(R.id.lead_card_stub);
        tourCardStub.inflate();

        tourPointer = getView().findViewById(R.id.pointer);
        tourTitle = (TextView) getView().findViewById(R.id.tour_title);
        tourSubtitle = (TextView) getView().findViewById(R.id.tour_subtitle);

        tourTitle.setVisibility(View.GONE);

        tourTitle.setText(getResources().getString(R.string.tour_view_card_lead));
        tourSubtitle.setText(getResources().getString(R.string.tour_view_card_lead_info));

        tourHider = (FrameLayout) getView().findViewById(R.id.hider);

        getView().findViewById(R.id.briefLayout).setOnClickListener(this);
        getView().findViewById(R.id.card_view).setOnClickListener(this);

        tourHider.setVisibility(View.VISIBLE);
        tourHider.setOnClickListener(this);
    }

    /**
     * Recounts invalid, synced and pending leads for the current show with three separate queries,
     * then renders the status texts. The shown count is pending plus invalid. For example, 3
     * pending, 1 invalid and 10 synced shows 4 next to the syncing message and 10 next to the
     * valid message.
     */
    private void updateSyncStatus() {
        if (getActivity() != null) {

            invalidCount = ManagedObjectContext.getInstance()
                    .findInvalidLeadsForShow(ExhibitorApp.getCurrentShow()).size();
            syncedCount = ManagedObjectContext.getInstance()
                    .findSyncedLeadsForShow(ExhibitorApp.getCurrentShow()).size();
            pendingCount = ManagedObjectContext.getInstance()
                    .findNeedToSyncLeadsForShow(ExhibitorApp.getCurrentShow()).size();

            if (!LeadSyncManager.getInstance().isSyncing()) {
                // With no leads at all, the text is drawn without the underline, matching onClick,
                // which ignores taps when the total is zero.
                if (invalidCount + syncedCount + pendingCount == 0) {
                    syncTextView.setText(
                            Html.fromHtml("<font color='blue'>" + ExhibitorApp.getContext().getString(
                                    R.string.lead_status_syncing_msg) + " <b>" + (pendingCount + invalidCount) + "</b></font>"),
                            TextView.BufferType.SPANNABLE);
                } else {
                    syncTextView.setText(
                            Html.fromHtml("<u> <font color='blue'>" + ExhibitorApp.getContext().getString(
                                    R.string.lead_status_syncing_msg) + "</u> <b>" + (pendingCount + invalidCount) + "</b></font>"),
                            TextView.BufferType.SPANNABLE);
                }
            } else {
                syncTextView.setText(
                        Html.fromHtml("<u>" + ExhibitorApp.getContext().getString(R.string.lead_status_syncing_msg)
                                + "</u> <font color='black'><b>" + (pendingCount + invalidCount) + "</b></font>"),
                        TextView.BufferType.SPANNABLE);
            }
            syncedTextView.setText(
                    Html.fromHtml(
                            ExhibitorApp.getContext().getString(R.string.lead_status_valid_msg) + " <font color='black'>"
                                    + "<b>" + syncedCount + "</b></font>"), TextView.BufferType.SPANNABLE);

            // The spinner is hidden only when nothing is pending. Invalid leads alone do not keep
            // it visible.
            if (pendingCount == 0) {
                syncProgress.setVisibility(View.GONE);
            }
        }
    }

    static boolean getContentFlag() //CONTENT
    {
        return contentFlag;
    }

    static boolean getMatchedFlag()
    {
        return matchedFlag;
    }

    static boolean getNotesFlag() //NOTES
    {
        return notesFlag;
    }

    static boolean getOrdersFlag() //ORDERS
    {
        return ordersFlag;
    }

    static boolean getQualifiersFlag() // QUALIFIERS
    {
        return qualifiersFlag;
    }

    static boolean getSurveysFlag() //SURVEYS
    {
        return surveysFlag;
    }

    static void setContentFlag(boolean bol) { //CONTENT
        contentFlag = bol;
    }

    static void setMatchedFlag(boolean bol) {
        matchedFlag = bol;
    }

    static void setNotesFlag(boolean bol) { //NOTES
        notesFlag = bol;
    }

    static void setOrdersFlag(boolean bol) { //ORDERS
        ordersFlag = bol;
    }

    static void setQualifiersFlag(boolean bol) { //QUALIFIER
        qualifiersFlag = bol;
    }

    static void setSurveysFlag(boolean bol) { //SURVEY
        surveysFlag = bol;
    }

    /**
     * Switches the screen to the populated state. It is the counterpart of showEmptyMessage and
     * showProgress, and each of the three sets all the views it touches so that none of the other
     * states linger.
     */
    public void showLeadList() {
        leadsRecycler.setVisibility(View.VISIBLE);
        noLeadsView.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);

        searchView.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the adapter only for a non-empty cursor. On an empty result, leadAdapter stays null,
     * so the next onLeadCursorLoaded tries binding again instead of swapping cursors.
     */
    public void bindLeadAdapter() {
        if (leadCursor != null && leadCursor.getCount() > 0) {
            leadAdapter = new LeadAdapter(getActivity(), leadCursor);

            loadingBar.setVisibility(View.GONE);

            showLeadList();
            leadsRecycler.setAdapter(leadAdapter);
            leadsRecycler.setScrollbarFadingEnabled(true);

            leadAdapter.setOnItemClickListener(new ListEvents.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Position comes from the view holder's adapter position, and leadCursor is
                    // the same cursor the adapter is bound to until changeCursor swaps it. A
                    // failed move, for example after the data shrank, simply ignores the tap.
                    if (leadCursor.moveToPosition(position)) {
                        long leadId = leadCursor.getLong(leadCursor.getColumnIndex("_id"));
                        Intent i = new Intent(getActivity(), ContactDetailActivity.class);
                        // The _id column is sent as a long under the "uid" key.
                        i.putExtra("uid", leadId);

                        // The clicked summary icon picks the detail page section. The detail
                        // layout and the matched icon fall through to the contact info page.
                        switch (view.getId()) {
                            case R.id.notesTextView:
                                i.putExtra("lead_page_type", "SMR_NOTE");
                                break;
                            case R.id.surveysTextView:
                                i.putExtra("lead_page_type", "SMR_SURV");
                                break;
                            case R.id.qualifiersTextView:
                                i.putExtra("lead_page_type", "SMR_QUAL");
                                break;
                            case R.id.ordersTextView:
                                i.putExtra("lead_page_type", "SMR_ORDR");
                                break;
                            case R.id.contentTextView:
                                i.putExtra("lead_page_type", "SMR_CONT");
                                break;
                            default:
                                i.putExtra("lead_page_type", "SMR_CON_INFO");
                        }

                        NavigationUtils.startActivityFromFragment(i, getActivity());
                    }
                }
            });
            leadAdapter.notifyDataSetChanged();
        } else {

            showEmptyMessage();

        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onLeadCursorLoaded(loader, (Cursor) data);
    }

    /**
     * The first delivery binds a new adapter. Later deliveries reuse the adapter and only swap its
     * cursor, then choose between the list and the empty message by row count.
     */
    public void onLeadCursorLoaded(Loader loader, Cursor data) {
        leadCursor = data;

        if (leadAdapter == null) {
            bindLeadAdapter();
        } else {
            leadAdapter.changeCursor(data);
            if (leadCursor != null && leadCursor.getCount() > 0) {
                showLeadList();
            } else {
                showEmptyMessage();
            }
        }
    }

    /**
     * initLoader returns the existing loader if one with this id already exists. forceLoad then
     * makes it query again with the current static search, filter and sort values. Id 0 is used by
     * onResume and the first delayed load, and id 1 by every later reload. Both ids create the
     * same kind of loader.
     */
    public void loadLeads(int id) {
        if (!initialLoad) {
            if (getActivity() != null) {
                getLoaderManager().initLoader(id, null, this).forceLoad();
            }
            updateSyncStatus();
        }
    }

    public void reloadLeads() {
        // updateSyncStatus runs here even while initialLoad blocks the query, so the counts still
        // refresh.
        loadLeads(1);
        updateSyncStatus();
    }

    public void showEmptyMessage() {

        loadingBar.setVisibility(View.GONE);
        leadsRecycler.setVisibility(View.GONE);

        // The search box stays visible when a query produced no rows, so the user can still change
        // or clear it.
        if (TextUtils.isEmpty(searchQuery)) {
            searchView.setVisibility(View.GONE);
        }

        // The printer queue always has a filter clause, so it gets the generic message instead of
        // the filter-specific one.
        if (listMode == 10 || TextUtils.isEmpty(filterClause)) {
            noLeadsView.setText(Html.fromHtml(getString(R.string.no_leads_available)));
        } else {
            noLeadsView.setText(Html.fromHtml(getString(R.string.filter_no_leads_available)));
        }

        noLeadsView.setVisibility(View.VISIBLE);
    }

    public void showProgress() {
        searchView.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);
        leadsRecycler.setVisibility(View.GONE);
        noLeadsView.setVisibility(View.GONE);
    }

    /**
     * Does nothing when the show has no leads at all. Otherwise it warns when offline, starts a
     * sync when idle, or shows the spinner and an already-syncing toast when a sync is running.
     * Completion arrives through onComplete or onLeadSynced.
     */
    public void startSync() {
        if (ManagedObjectContext.getInstance().findAllLeadsForShow(ExhibitorApp.getCurrentShow()).size() > 0) {
            if (!ExhibitorApp.isNetworkAvailable()) {
                Toast toast = Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.BOTTOM, 0, 0);
                toast.show();
            } else if (!LeadSyncManager.getInstance().isSyncing()) {
                // Any previous sync job is cancelled before a new one is started with this
                // fragment as its listener.
                LeadSyncManager.getInstance().cancel();
                LeadSyncManager.getInstance().start(this,false,true);
                syncProgress.setVisibility(View.VISIBLE);

                syncTextView.setText(
                        Html.fromHtml("<u> <font color='blue'>" + getString(R.string.lead_status_syncing_msg) + "</u> <b>"
                                + (pendingCount + invalidCount) + "</b></font>"), TextView.BufferType.SPANNABLE);
            } else {
                syncProgress.setVisibility(View.VISIBLE);
                Toast toast = Toast.makeText(getActivity(), R.string.already_syncing_label, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.BOTTOM, 0, 0);
                toast.show();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Replaces whatever onCreate set. The printer queue clause ends in " AND", which the
        // loader trims. For example, it becomes " AND (a.needToPrint=1 OR a.needToPrint=2 OR
        // a.needToPrint=3)".
        filterClause = "";
        if (listMode == 10) {
            filterClause = "(a.needToPrint=1 OR a.needToPrint=2 OR a.needToPrint=3) AND";
        }

        // Submitting and typing both store the query and reload through loader 1, so the list
        // updates on every keystroke. Returning false leaves the SearchView's default handling in
        // place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchQuery = query;
                loadLeads(1);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                searchQuery = query;
                loadLeads(1);
                return false;
            }
        });

        // The tour is shown only until its flag is stored, which happens at the end of the tour in
        // onClick.
        if (!ExhibitorApp.isTourFlagSet("view_lead_list_tour")) {
            setupTourViews();
        }

        handler = new Handler();

        // The first load is posted 500 ms later behind the progress bar. Clearing initialLoad
        // inside the runnable lets loadLeads start working after the first load. The getActivity
        // check skips the load if the fragment was detached meanwhile.
        if (initialLoad) {
            showProgress();
            handler.postDelayed(new Runnable() {

                public void run() {

                    initialLoad = false;
                    if (getActivity() != null) {
                        getLoaderManager().initLoader(0, null, LeadListFragment.this).forceLoad();
                    }
                }
            }, 500);
        }

        updateSyncStatus();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code, not the request code, is compared with FILTER_REQUEST_CODE. The
        // returned clause replaces the current filter.
        if (resultCode == AppConstants.FILTER_REQUEST_CODE) {
            filterClause = data.getStringExtra(AppConstants.FILTER_CLAUSE_KEY);
            reloadLeads();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        if (getArguments() != null) {
            // A missing QUERY argument makes this null, which the loader treats the same as an
            // empty search.
            searchQuery = getArguments().getString("QUERY");
        }

        // The Printer_Queue argument selects printer queue mode (10); anything else selects lead
        // list mode (6). The mode controls the filter clause, the empty message and the filter
        // menu item.
        if (getArguments() != null && getArguments().getBoolean("Printer_Queue")) {
            listMode = 10;
        } else {
            listMode = 6;
        }

        filterClause = listMode == 10 ? "needToPrint!=4 needToPrint!=0" : "";
        initialLoad = true;
        // Each new instance resets the shared sort to most recent first and sets initialLoad,
        // which delays the first query.
        sortOption = R.id.lead_sort_recent;
        backToDashboard = getArguments() != null && getArguments().getBoolean("BACK_TO_DASHBOARD");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Caches every view the fragment uses later. loadingBar, searchView and the others are
        // dereferenced without null checks in the show methods, so the layout must contain all
        // these ids.
        View v = inflater.inflate(R.layout.search, container, false);

        syncProgress = (ProgressBar) v.findViewById(R.id.need_to_sync_progress);
        syncTextView = (TextView) v.findViewById(R.id.lead_sync_TextView);
        syncedTextView = (TextView) v.findViewById(R.id.lead_synced_TextView);
        searchView = (SearchView) v.findViewById(R.id.lead_search);

        syncTextView.setOnClickListener(this);
        leadsRecycler = (RecyclerView) v.findViewById(R.id.leads_recycler_view);
        noLeadsView = (TextView) v.findViewById(R.id.noLeadsAvailableTextView);
        loadingBar = (ProgressBar) v.findViewById(R.id.lead_progress);
        leadsRecycler.setHasFixedSize(true);
        closeButton = (ImageButton) v.findViewById(R.id.closeButton);

        // Vertical linear layout with 20 cached item views and fixed size, since the card list
        // only changes through full cursor swaps.
        layoutManager = new LinearLayoutManager(getActivity());
        ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.VERTICAL);

        leadsRecycler.setLayoutManager(layoutManager);
        leadsRecycler.setItemViewCacheSize(20);
        leadsRecycler.setDrawingCacheEnabled(true);

        searchButtonActive = false;

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The loader sets these flags again on its next run. Clearing them here keeps a new
        // fragment from briefly showing icons decided for the old show or filter.
        notesFlag = false;
        qualifiersFlag = false;
        surveysFlag = false;
        ordersFlag = false;
        contentFlag = false;
        matchedFlag = false;
    }

    @Override
    public void onComplete() {
        reloadLeads();
        syncProgress.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The same menu item toggles. With no filter it opens FilterActivity for a result.
            // With a filter applied it clears the filter, reloads, and invalidates the menu so
            // onPrepareOptionsMenu swaps the icon back to off.
            case R.id.filter_leads_menu_item:
                if (TextUtils.isEmpty(filterClause)) {
                    Intent i = new Intent(getActivity(), FilterActivity.class);
                    startActivityForResult(i, AppConstants.FILTER_REQUEST_CODE);

                    Analytics.events.trackFilterOpened();
                } else {
                    filterClause = "";
                    reloadLeads();
                    getActivity().invalidateOptionsMenu();
                }
                break;

            case R.id.sort_leads_menu_item:
                // The popup is anchored to the action bar view of the sort item, and the current
                // sortOption is pre-checked. Picks come back through onMenuItemClick.
                View menuItemView = getActivity().findViewById(R.id.sort_leads_menu_item);
                PopupMenu popup = new PopupMenu(requireContext(), menuItemView);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.lead_sort_menu, popup.getMenu());

                popup.setOnMenuItemClickListener(this);
                popup.getMenu().findItem(sortOption).setChecked(true);

                popup.show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

        // Reached only after the filter case, which reports the item as not consumed.
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so broadcasts never reach a paused fragment.
        ExhibitorApp.unregisterLocalReceiver(syncReceiver);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        menu.findItem(R.id.sort_leads_menu_item).setVisible(true);
        menu.findItem(R.id.refresh_all_menu_item).setVisible(false);

        if (getActivity() != null) {
            // Casts the host to DashboardActivity, so this fragment must be hosted by one. The
            // dashboard item is shown only while the dashboard itself is hidden.
            menu.findItem(R.id.dashboard_menu_item).setVisible(!((DashboardActivity) getActivity()).isDashboardVisible());
        }

        // Filtering is offered only in lead list mode. Its icon reflects whether filterClause is
        // currently non-empty.
        if (listMode == 6) {
            menu.findItem(R.id.filter_leads_menu_item).setVisible(true);

            final boolean filterApplied = !TextUtils.isEmpty(filterClause);

            menu.findItem(R.id.filter_leads_menu_item)
                    .setIcon(filterApplied ? R.drawable.icon_actionbar_filter_on : R.drawable.icon_actionbar_filter_off);
        } else {
            menu.findItem(R.id.filter_leads_menu_item).setVisible(false);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        if (leadAdapter != null) {
            // The loader is about to close its cursor, so the adapter must drop its reference
            // before it binds again.
            leadAdapter.changeCursor(null); // clear the adapter of old cursor reference
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        EventTracker.logScreenView(getActivity(), EventTracker.ScreenType.getContactDetailsEditScreen(), getClass());

        IntentFilter filter = new IntentFilter();

        filter.addAction("com.dranovio.exhibitor.LEADS_SYNCED");
        filter.addAction("com.dranovio.exhibitor.NOTIFY_SHOW_SWITCH");
        filter.addAction("com.dranovio.exhibitor.NOTIFY_PRINT_SUCCESSFUL");
        filter.addAction("com.dranovio.exhibitor.NOTIFY_FINISHED_UPDATING");
        filter.addAction("NOTIFY_ORDER_UPDATE");

        // Every action listed here is routed by syncReceiver. onResume then asks for a load, which
        // initialLoad suppresses on the first resume until the delayed load runs.
        ExhibitorApp.registerLocalReceiver(syncReceiver, filter);

        loadLeads(0);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // The id and arguments are ignored, so every loader id gets an identical LeadLoader that
        // reads the shared static state.
        return new LeadLoader(requireContext());
    }

    @Override
    public void onLeadSynced() {
        reloadLeads();
        syncProgress.setVisibility(View.GONE);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Restores the normal search button background when the search text changes while the
        // button is marked active.
        if (searchButtonActive) {
            searchButtonActive = false;
            ((Button) getView().findViewById(R.id.search_button)).setBackground(
                    getResources().getDrawable(R.drawable.ic_btn_search));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Routes tour taps and sync text taps. Tour taps on the card, the brief layout or the hider
     * all advance the same two-step sequence.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.briefLayout:
            case R.id.card_view:
            case R.id.hider:
                // First tap: hides the sample card and shows the filter step with its title and
                // pointer. Second tap: hides the overlay, stores the tour flag so it never
                // reappears, and makes the hider stop catching touches.
                if (tourStep == 0) {
                    tourCardStub.setVisibility(View.GONE);

                    tourTitle.setVisibility(View.VISIBLE);
                    tourTitle.setText(getResources().getString(R.string.tour_filter_leads));
                    tourSubtitle.setText(getResources().getString(R.string.tour_filter_leads_info));

                    tourPointer.setVisibility(View.VISIBLE);
                    tourStep++;
                } else {
                    tourHider.setVisibility(View.GONE);
                    ExhibitorApp.setTourFlag("view_lead_list_tour", true);

                    tourHider.setOnClickListener(null);
                    tourHider.setClickable(false);
                }
                break;
            case R.id.lead_sync_TextView:
                // A sync can be started only when the show has at least one counted lead and
                // FileUploader reports the show as available.
                if (invalidCount + syncedCount + pendingCount != 0) {
                    if (FileUploader.isShowAvailable(false, true)) {
                        startSync();
                    }
                }
                break;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.lead_sort_company:
            case R.id.lead_sort_last_name:
            case R.id.lead_sort_rating:
            case R.id.lead_sort_recent:

                // Flips the check mark on the picked item. The sort itself always becomes the
                // picked option, and the list reloads through loader 1.
                if (item.isChecked()) {
                    item.setChecked(false);
                } else {
                    item.setChecked(true);
                }

                sortOption = item.getItemId();
                loadLeads(1);
                return true;
        }

        return false;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Adapts the loader's cursor to lead cards. It never closes a cursor; the loader does that. A
     * null cursor shows zero items.
     */
    class LeadAdapter extends RecyclerView.Adapter {

        private Cursor cursor;
        private Context context;

        LeadAdapter(Activity activity, Cursor c) {
            cursor = c;
            context = activity;
        }

        @Override
        public LeadAdapter.LeadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.lead_card_view, parent, false);

            LeadViewHolder viewHolder = new LeadViewHolder(itemView);
            return viewHolder;
        }

        public 	void setOnItemClickListener(ListEvents.OnItemClickListener clickListener)
        {
            this.clickListener = clickListener;
        }

        @Override
        public int getItemCount() {
            return cursor == null ? 0 : cursor.getCount();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindView((LeadViewHolder) holder, position);
        }

        ListEvents.OnItemClickListener clickListener;
        /**
         * Swaps the cursor without closing the old one, because LeadLoader closes it after
         * delivering the new one.
         */
        void changeCursor(Cursor cursor)
        {
            this.cursor=cursor;
            notifyDataSetChanged();
        }

        public Cursor getCursor(){
            return  cursor;
        }

        /**
         * Fills one card from the cursor row at the given position. It skips the row if the cursor
         * cannot move there.
         */
        public void  bindView(final LeadViewHolder holder, int position)
        {
            Cursor cursor = getCursor();
            if(cursor.moveToPosition(position))
            {
                String firstName =
                        cursor.getString(cursor.getColumnIndex("firstName"));
                String lastName = cursor.getString(cursor.getColumnIndex("lastName"));

                String badgeNumber = cursor.getString(cursor.getColumnIndex("badgeNumber"));
                String emailAddress = cursor.getString(cursor.getColumnIndex("emailAddress"));

                int duplicateOrder = cursor.getInt(cursor.getColumnIndex("duplicateOrder"));

                //name of the lead
                if (TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName)) {
                    if (!TextUtils.isEmpty(badgeNumber)) {
                        emailAddress = badgeNumber;
                    }
                } else {
                    if (!TextUtils.isEmpty(firstName)) {
                        emailAddress = firstName;
                    } else {
                        emailAddress = "";
                    }
                    if (!TextUtils.isEmpty(lastName)) {
                        emailAddress += " " + lastName;
                    }
                }

                String primaryCompanyName =
                        cursor.getString(cursor.getColumnIndex("primaryCompanyName"));
                String secondaryCompanyName =
                        cursor.getString(cursor.getColumnIndex("secondaryCompanyName"));

                String dupString = "";
                // Last fallback when the name, badge and email are all empty: the badge, or "" if
                // the badge is null.
                if (TextUtils.isEmpty(emailAddress)) {
                    emailAddress = badgeNumber == null ? "" : badgeNumber;
                }

                // A positive duplicate order is appended in parentheses. For example, "Ann Lee"
                // with duplicateOrder 2 shows "Ann Lee (2)".
                if (duplicateOrder > 0) {
                    dupString = " (" + duplicateOrder + ")";
                }

                if (!TextUtils.isEmpty(emailAddress)) {
                    holder.getLeadNameView().setText(Html.fromHtml(emailAddress) + dupString);
                } else {
                    holder.getLeadNameView().setText("");
                }
                holder.getPrimaryDetailView().setText(Html.fromHtml((primaryCompanyName == null) ? "" : primaryCompanyName));
                holder.getSecondaryDetailView().setText(Html.fromHtml((secondaryCompanyName == null) ? "" : secondaryCompanyName));

                // createdTime is read as epoch milliseconds for java.util.Date.
                Long dateCreated = cursor.getLong(cursor.getColumnIndex("createdTime"));


                holder.getCaptureDateView().setText(ExhibitorApp.formatDateTime(new Date(dateCreated)));

                int hasOrders = cursor.getInt(cursor.getColumnIndex("hasOrders"));
                int hasMatched = cursor.getInt(cursor.getColumnIndex("hasMatchedExhibitors"));
                int hasSurvey = cursor.getInt(cursor.getColumnIndex("hasSurveyAnswers"));
                int hasQualifiers = cursor.getInt(cursor.getColumnIndex("hasQualifiers"));
                int orderSyncStatus = cursor.getInt(cursor.getColumnIndex("ordersSyncStatus"));
                int rating = cursor.getInt(cursor.getColumnIndex("rating"));
                int hasContent = cursor.getInt(cursor.getColumnIndex("hasContent"));
                String notes = cursor.getString(cursor.getColumnIndex("notes"));
                int syncStatus = cursor.getInt(cursor.getColumnIndex("syncStatus"));

                //ORDERS
                if (getOrdersFlag() && ExhibitorApp.getCurrentShow().isOrderTrackingEnabled()) {
                    holder.ordersIcon.setVisibility(View.VISIBLE);
                    if (hasOrders == 0) {
                        holder.ordersIcon.setTextColor(ExhibitorApp.getContext().getResources().getColor(R.color.leads_text_gray));
                        holder.ordersIcon.setDrawableColor(ExhibitorApp.getContext().getResources().getColor(R.color.leads_text_gray));
                    } else {
                        holder.ordersIcon.setTextColor(ExhibitorApp.getContext().getResources().getColor(R.color.compu_green));
                        holder.ordersIcon.setDrawableColor(ExhibitorApp.getContext().getResources().getColor(R.color.compu_green));
                    }
                    holder.ordersIcon.setIconText(getActivity().getResources()
                            .getString(R.string.orders_font_awesome), getActivity());
                } else {
                    holder.ordersIcon.setVisibility(View.GONE);
                }

                // MATCHED
                if (getMatchedFlag() && ExhibitorApp.getCurrentShow().isMatchingEnabled() && hasMatched == 1) {
                    holder.matchedIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.matchedIcon.setVisibility(View.GONE);
                }

                //NOTES
                if (getNotesFlag()) {
                    // Blank or whitespace-only notes count as no notes and are drawn gray.
                    if (notes == null || notes.trim().length() <= 0) {
                        holder.notesIcon.setDrawableColor(ExhibitorApp.getContext().getResources().getColor(R.color.leads_text_gray));
                        holder.notesIcon.setIconText(getActivity().getResources().getString(R.string.notes_font_awesome), getActivity());
                        holder.notesIcon.setTextColor(ExhibitorApp.getContext().getResources().getColor(R.color.leads_text_gray));
                    } else {
                        holder.notesIcon.setDrawableColor(ExhibitorApp.getContext().getResources().getColor(R.color.compu_green));
                        holder.notesIcon.setIconText(getActivity().getResources().getString(R.string.notes_font_awesome), getActivity());
                        holder.notesIcon.setTextColor(ExhibitorApp.getContext().getResources().getColor(R.color.compu_green));
                    }
                    holder.notesIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.notesIcon.setVisibility(View.GONE);
                }
                // QUALIFIERS
                if (getQualifiersFlag()) {
                    if (hasQualifiers == 1) {
                        holder.qualifiersIcon.setDrawableColor(ExhibitorApp.getContext().getResources().getColor(R.color.compu_green));
                        holder.qualifiersIcon.setIconText(getActivity().getResources().getString(R.string.qualifiers_font_awesome), getActivity());
                        holder.qualifiersIcon.setTextColor(ExhibitorApp.getContext().getResources().getColor(R.color.compu_green));

                    } else {
                        holder.qualifiersIcon.setDrawableColor(ExhibitorApp.getContext().getResources().getColor(R.color.leads_text_gray));
                        holder.qualifiersIcon.setIconText(getActivity().getResources().getString(R.string.qualifiers_font_awesome), getActivity());
                        holder.qualifiersIcon.setTextColor(ExhibitorApp.getContext().getResources().getColor(R.color.leads_text_gray));
                    }
                    holder.qualifiersIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.qualifiersIcon.setVisibility(View.GONE);
                }

                // SURVEYS
                if (getSurveysFlag()) {
                    if (hasSurvey == 1) {
                        holder.surveysIcon.setDrawableColor(ExhibitorApp.getContext().getResources().getColor(R.color.compu_green));
                        holder.surveysIcon.setIconText(getResources().getString(R.string.surveys_font_awesome), getActivity());
                        holder.surveysIcon.setTextColor(ExhibitorApp.getContext().getResources().getColor(R.color.compu_green));
                    } else {
                        holder.surveysIcon.setDrawableColor(ExhibitorApp.getContext().getResources().getColor(R.color.leads_text_gray));
                        holder.surveysIcon.setIconText(getActivity().getResources().getString(R.string.surveys_font_awesome), getActivity());
                        holder.surveysIcon.setTextColor(ExhibitorApp.getContext().getResources().getColor(R.color.leads_text_gray));
                    }
                    holder.surveysIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.surveysIcon.setVisibility(View.GONE);
                }
                // CONTENT
                if (getContentFlag()) {
                    Resources resources = ExhibitorApp.getContext().getResources();
                    if (hasContent == 1) {
                        holder.contentIcon.setDrawableColor(resources.getColor(R.color.compu_green));
                        holder.contentIcon.setIconText(getResources().getString(R.string.content_font_awesome), getActivity());
                        holder.contentIcon.setTextColor(ExhibitorApp.getContext().getResources().getColor(R.color.compu_green));
                    } else {
                        holder.contentIcon.setDrawableColor(resources.getColor(R.color.leads_text_gray));
                        holder.contentIcon.setIconText(getResources().getString(R.string.content_font_awesome), getActivity());
                        holder.contentIcon.setTextColor(ExhibitorApp.getContext().getResources().getColor(R.color.leads_text_gray));
                    }
                    holder.contentIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.contentIcon.setVisibility(View.GONE);
                }



                // Fully synced leads with order sync status 0 use black and gray text.
                // Never-synced, resync-needed and invalid-id leads, or order sync status 1, use
                // blue. Other combinations set no text color here.
                if (syncStatus == Lead.LeadSyncStatus.LeadSyncStatus_Synced.ordinal() && orderSyncStatus == 0) {

                    holder.getLeadNameView().setTextColor(Color.BLACK);
                    holder.getPrimaryDetailView().setTextColor(ExhibitorApp.getContext().getResources().getColor(R.color.leads_text_gray));
                } else if (syncStatus == Lead.LeadSyncStatus.LeadSyncStatus_NeedsResync.ordinal() || syncStatus == Lead.LeadSyncStatus.LeadSyncStatus_NeverSynced.ordinal() ||
                        syncStatus == Lead.LeadSyncStatus.LeadSyncStatus_InvalidId.ordinal() || orderSyncStatus == 1) {
                    holder.getLeadNameView().setTextColor(context.getResources().getColor(R.color.leads_status_blue));
                    holder.getPrimaryDetailView().setTextColor(context.getResources().getColor(R.color.leads_status_blue));
                }

                // The rating is read as an int from the rating column.
                holder.itemView.findViewById(R.id.rate_layout).setVisibility(View.VISIBLE);
                holder.ratingBar.setRating(rating);

            }
        }

         /**
          * Holds the card's views and reports taps on the detail area and the six summary icons to
          * the adapter's clickListener, with the current adapter position. bindLeadAdapter sets
          * that listener right after creating the adapter.
          */
         class LeadViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {

            TextView leadNameView = null;
            TextView primaryDetailView = null;
            TextView secondaryDetailView = null;
            TextView captureDateView = null;
            LinearLayout detailLayout = null;

            RatingBar ratingBar;

            CustomFontAwesomeTextView notesIcon = null;
            CustomFontAwesomeTextView qualifiersIcon = null;
            CustomFontAwesomeTextView ordersIcon = null;
            CustomFontAwesomeTextView matchedIcon = null;
            CustomFontAwesomeTextView surveysIcon = null;
            CustomFontAwesomeTextView contentIcon = null;

            /**
             * The lazy lookups below re-find a view only if the constructor's lookup left it null.
             */
            TextView getCaptureDateView() {
                if (this.captureDateView == null) {
                    this.captureDateView = (TextView) this.itemView.findViewById(R.id.leadCaptureDate);
                }
                return this.captureDateView;
            }

            TextView getLeadNameView() {
                if (this.leadNameView == null) {
                    this.leadNameView = (TextView) this.itemView.findViewById(R.id.leadName);
                }
                return this.leadNameView;
            }

            TextView getPrimaryDetailView() {
                if (this.primaryDetailView == null) {
                    this.primaryDetailView = (TextView) this.itemView.findViewById(R.id.leadPrimaryDetail);
                }
                return this.primaryDetailView;
            }

            TextView getSecondaryDetailView() {
                if (this.secondaryDetailView == null) {
                    this.secondaryDetailView = (TextView) this.itemView.findViewById(R.id.leadSecondaryDetail);
                }
                return this.secondaryDetailView;
            }

            /**
             * Declares its own itemView. The constructor assigns it the same view that is passed
             * to super.
             */
            View itemView;

            LeadViewHolder(View view) {
                super(view);

                this.itemView = view;
                this.detailLayout = (LinearLayout) view.findViewById(R.id.leadDetailView);
                this.leadNameView = (TextView) view.findViewById(R.id.leadName);
                this.primaryDetailView = (TextView) view.findViewById(R.id.leadPrimaryDetail);
                this.secondaryDetailView = (TextView) view.findViewById(R.id.leadSecondaryDetail);
                this.captureDateView = (TextView) view.findViewById(R.id.leadCaptureDate);
                this.ratingBar = (RatingBar) view.findViewById(R.id.leadRating);

                this.notesIcon = (CustomFontAwesomeTextView) view.findViewById(R.id.notesTextView);
                this.qualifiersIcon = (CustomFontAwesomeTextView) view.findViewById(R.id.qualifiersTextView);
                this.ordersIcon = (CustomFontAwesomeTextView) view.findViewById(R.id.ordersTextView);
                this.matchedIcon = (CustomFontAwesomeTextView) view.findViewById(R.id.matchedTextView);
                this.surveysIcon = (CustomFontAwesomeTextView) view.findViewById(R.id.surveysTextView);
                this.contentIcon = (CustomFontAwesomeTextView) view.findViewById(R.id.contentTextView);

                this.detailLayout.setOnClickListener(this);

                this.notesIcon.setOnClickListener(this);
                this.qualifiersIcon.setOnClickListener(this);
                this.ordersIcon.setOnClickListener(this);
                this.matchedIcon.setOnClickListener(this);
                this.surveysIcon.setOnClickListener(this);
                this.contentIcon.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                clickListener.onItemClick(view, getAdapterPosition());
            }
        }

    }

    /**
     * Runs the lead query off the main thread and owns every cursor it delivers. It is static, so
     * it reads the shared static fields and flag setters instead of fragment instance state.
     */
    private static class LeadLoader extends AsyncTaskLoader {

        private Cursor cursor;

        // Each loader owns the cursors it delivers: the one before is closed once the new one is in.
        public void deliverCursor(Cursor c) {
            if (isStarted()) {
                Cursor old = cursor;
                cursor = c;
                super.deliverResult(c);
                // The old != c check keeps the loader from closing the cursor it has just
                // delivered when the same one is delivered again.
                if (old != null && old != c && !old.isClosed()) {
                    old.close();
                }
            }
        }

        @Override
        protected void onReset() {
            super.onReset();
            // On reset the loader closes the cursor it still holds. onLoaderReset has already
            // detached the adapter from it.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            cursor = null;
        }

        LeadLoader(Context context) {
            super(context);
        }

        @Override
        public Cursor loadInBackground() {
            // When order tracking is off, order groups are excluded from the group query, so the
            // orders flag stays false.
            String filterListType = ExhibitorApp.getCurrentShow().isOrderTrackingEnabled() ? "" :
                    " AND type NOT IN ('SMR_ORDR')";
            // All flags are cleared first, then set again from the show's filter groups. Groups
            // are read in sequence order for the show's event number.
            setNotesFlag(false);
            setQualifiersFlag(false);
            setOrdersFlag(false);
            setMatchedFlag(false);
            setSurveysFlag(false);
            setContentFlag(false);
            Cursor groupCursor =
                    ManagedObjectContext.getInstance()
                            .query(FilterGroup.class, FilterGroup.COLUMNS,
                                    "eventId=" + ExhibitorApp.getCurrentShow().getEventNumber() + filterListType,
                                    "sequence", true);
            if (groupCursor != null) {
                if (groupCursor.getCount() > 0) {
                    if (groupCursor.moveToFirst()) {
                        do {
                            String groupType =
                                    groupCursor.getString(groupCursor.getColumnIndex("type"));
                            boolean shouldAdd = true;
                            String filterType = " AND type='" + groupType + "'";

                            // Groups other than SMR_FN are skipped unless they have at least one filter
                            if (groupType.equals("SMR_FN") == false) {
                                Cursor masterCursor =
                                        ManagedObjectContext.getInstance()
                                                .query(FilterMaster.class, FilterMaster.COLUMNS,
                                                        "show_id=" + ExhibitorApp.getCurrentShow().getEventNumber() + filterType,
                                                        "sequence", true);
                                if (masterCursor != null) {
                                    shouldAdd = masterCursor.getCount() > 0;
                                    masterCursor.close();
                                } else {
                                    // A null filter-master cursor skips the group. Inside a
                                    // do-while, continue still runs moveToNext.
                                    continue;
                                }
                                if (shouldAdd == false) continue;
                            }

                            // Each group type turns on the matching icon flag. SMR_DEMO controls
                            // the matched icon, and unknown types set nothing.
                            switch (groupType) {
                                case "SMR_NOTE":
                                    setNotesFlag(true);
                                    break;
                                case "SMR_QUAL":
                                    setQualifiersFlag(true);
                                    break;
                                case "SMR_ORDR":
                                    setOrdersFlag(true);
                                    break;
                                case "SMR_DEMO":
                                    setMatchedFlag(true);
                                    break;
                                case "SMR_SURV":
                                    setSurveysFlag(true);
                                    break;
                                case "SMR_CONT":
                                    setContentFlag(true);
                                    break;
                            }
                        } while (groupCursor.moveToNext());
                    }
                }
                groupCursor.close();
            }

            String finalClause = "";
            if (filterClause != null && filterClause.length() > 0) {
                // Drops the clause's last four characters, its trailing " AND". For example,
                // "(x=1) AND" becomes " AND (x=1)", which is then ANDed after the search clause.
                finalClause = " AND " + filterClause.substring(0, filterClause.length() - 4);
            }

            String searchClause = "";
            if (!TextUtils.isEmpty(searchQuery)) {
                // double quotes are doubled so the search text stays inside the SQL string literal
                String escapedQuery = searchQuery.replace("\"", "\"\"");
                // Deleted leads are always excluded. A query such as "ann lee" is matched against
                // first name, last name, badge, both company names, first and last name joined by
                // a space, and first and last name joined directly. So "Ann Lee" matches both "ann
                // lee" and "annlee".
                searchClause = "a.deleted =0 AND ((a.firstName like \"%" + escapedQuery + "%\") OR" + " (a.lastname like " +
                                "\"%" + escapedQuery + "%\") OR (a.badgeNumber like \"%" + escapedQuery + "%\") OR " +
                        "(a.primaryCompanyName like \"%" + escapedQuery + "%\") OR (a.secondaryCompanyName like \"%" + escapedQuery + "%\")" + " OR (a.firstName || ' ' || a.lastname like \"%" + escapedQuery + "%\") OR " + "(a.firstName || a.lastname like \"%"+escapedQuery+"%\"" +
                        "))";
            } else {
                searchClause = "a.deleted =0";
            }

            boolean ascending = true;
            String sortOrder = "";

            // Rating and recent sorts are descending; company and last name sorts are ascending,
            // with badge and email as tie-breakers. Any other value leaves the sort order empty.
            switch (sortOption) {
                case R.id.lead_sort_rating:
                    sortOrder = "a.rating";
                    ascending = false;
                    break;
                case R.id.lead_sort_company:
                    sortOrder = "a.primaryCompanyName,a.lastName,a.badgeNumber,a.emailAddress";
                    break;
                case R.id.lead_sort_last_name:
                    sortOrder = "a.lastName,a.badgeNumber,a.emailAddress";
                    break;
                case R.id.lead_sort_recent:
                    sortOrder = "a.createdTime";
                    ascending = false;
                    break;
            }

            // Queries leads related to the current show through the Show_Lead link, with the
            // leadColumns projection and the combined where clause. The resulting cursor is handed
            // to deliverResult.
            Cursor c =
                    ManagedObjectContext.getInstance()
                            .queryRelatedEntities(Show_Lead.class, Show.class, ExhibitorApp.getCurrentShow().getID(),
                                    leadColumns, searchClause + finalClause, sortOrder,
                                    ascending);
            return c;
        }

        @Override
        public void deliverResult(Object o) {
            // Routes every delivery through deliverCursor so the previous cursor is closed after
            // the swap.
            deliverCursor((Cursor) o);
        }
    }

}
