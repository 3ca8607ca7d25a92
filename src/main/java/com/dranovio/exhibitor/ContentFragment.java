/*
 * Lists a show's content grouped by content type, as an outer RecyclerView of groups that each
 * hold an inner RecyclerView of items, and opens a tapped item in a PDF or web viewer.
 * updateContentView() picks between a spinner, an empty message and the list, using the sync state
 * of ContentListSyncTask and the count of enabled content types. It runs when the view is created,
 * on broadcasts for content updates and show switches, and after the offline dialog. Both adapters
 * share the fragment-level expandedGroup index, so at most one group shows all its items while the
 * others are cut to three. The receiver is registered in onResume() and removed in onPause(), and
 * the views found in onCreateView() must exist before updateContentView() runs.
 */
package com.dranovio.exhibitor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics.Analytics;
import analytics.EventTracker;
import app.sync.ContentListSyncTask;

import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.models.ShowContent;
import com.dranovio.exhibitor.ui.CustomLinearLayoutManager;
import com.dranovio.exhibitor.util.FileUploader;
import com.dranovio.exhibitor.util.NavigationUtils;
import com.dranovio.exhibitor.util.ShowContentHelper;

import java.util.List;

public class ContentFragment extends BaseFragment {

    /**
     * Item list of the group bound most recently; each GroupAdapter bind overwrites it, while each
     * ContentAdapter keeps its own reference to the list it was given.
     */
    List contents;
    TextView emptyText;
    ProgressBar progressBar;
    RecyclerView contentList;
    GroupAdapter groupAdapter;
    private ProgressDialog progressDialog = null;
    /**
     * Position of the one group shown in full, or -1 for none; GroupAdapter compares it with
     * groupPosition and ContentAdapter.getItemCount() compares it with groupIndex.
     */
    int expandedGroup = 0;
    /**
     * Gate for item clicks; updateContentView() clears it on each rebuild and sets it again 600 ms
     * later.
     */
    boolean clicksEnabled = false;

    private BroadcastReceiver contentReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // A content update takes the else branch; any other action reaches the inner check,
            // where only a show switch refreshes the view.
            if (!intent.getAction().equalsIgnoreCase("com.dranovio.exhibitor.NOTIFY_CONTENT_UPDATED")) {
                if (intent.getAction().equals("com.dranovio.exhibitor.NOTIFY_SHOW_SWITCH")) {
                    updateContentView();
                }

            } else if (intent.getAction().equalsIgnoreCase(
                    "com.dranovio.exhibitor.NOTIFY_CONTENT_UPDATED")) {
                // Reacts only once the sync task reports idle; updates that arrive while the sync
                // still runs change nothing here.
                if (!hasNoConnection()) {
                    if (!ExhibitorApp.isNetworkAvailable()) {
                        showOfflineDialog();
                    }
                    // Swallowing the null pointer exception from updateContentView() lets the
                    // steps after it still run, so the progress dialog is dismissed even when the
                    // view could not be refreshed.
                    try {
                        updateContentView();
                    } catch (NullPointerException e) {
                        // the views may already be gone
                    }
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // With no enabled content types the empty text keeps whatever visibility
                    // updateContentView() gave it.
                    if (ShowContentHelper.countEnabledContentTypes() > 0)
                        emptyText.setVisibility(View.GONE);
                }
            }
        }
    };

    boolean isContentLoaded;
    private Handler handler = new Handler();
    private Runnable delayedRefresh = new Runnable() {
        @Override
        public void run() {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (isContentLoaded)
                showOfflineDialog();
            updateContentView();
        }
    };

    /**
     * True while ContentListSyncTask reports the sync as incomplete, whatever the network state.
     * The network is checked separately with ExhibitorApp.isNetworkAvailable().
     */
    private boolean hasNoConnection() {
        return !ContentListSyncTask.isIdle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View contentContainer = inflater.inflate(R.layout.content_layout, container, false);
        contentList = (RecyclerView) contentContainer.findViewById(R.id.sendContentList);
        progressBar = (ProgressBar) contentContainer.findViewById(R.id.progress_send_content);
        emptyText = (TextView) contentContainer.findViewById(R.id.norecords_send_content);
        return contentContainer;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Starts a new sync of the current show only when FileUploader.isShowAvailable(false,
        // true) allows it, but the item is consumed either way. invalidateOptionsMenu() makes
        // onPrepareOptionsMenu() run again, so the refresh item's visibility is recomputed from
        // the sync state.
        if (id == R.id.refresh_content_menu_item) {
            if (FileUploader.isShowAvailable(false, true)) {
                EventTracker.Companion.refreshButtonClicked();
                ContentListSyncTask contentListSync = new ContentListSyncTask(
                        ExhibitorApp.getCurrentShow());
                contentListSync.start();

                getActivity().setProgressBarIndeterminateVisibility(true);
                getActivity().invalidateOptionsMenu();
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onPause() {
        // Matches the registration in onResume(), so each registration there is paired with one removal.
        ExhibitorApp.unregisterLocalReceiver(contentReceiver);
        handler.removeCallbacks(delayedRefresh);
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem menuItem = menu.findItem(R.id.refresh_all_menu_item);
        menuItem.setVisible(false);
        menuItem = menu.findItem(R.id.dashboard_menu_item);
        // Assumes the host is a DashboardActivity; the cast throws for any other activity.
        menuItem.setVisible(!((DashboardActivity) getActivity()).isDashboardShown());
        menuItem = menu.findItem(R.id.refresh_content_menu_item);
        // Refresh shows only when the dashboard is hidden and no sync is running, so a second sync
        // cannot be started from here while one is active.
        menuItem.setVisible(!((DashboardActivity) getActivity()).isDashboardShown() && !hasNoConnection());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both actions are handled by contentReceiver; onPause() undoes the registration.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dranovio.exhibitor.NOTIFY_CONTENT_UPDATED");
        filter.addAction("com.dranovio.exhibitor.NOTIFY_SHOW_SWITCH");
        ExhibitorApp.registerLocalReceiver(contentReceiver, filter);

        // Both branches need a running sync and a show that has no content yet. With the network
        // up, the activity shows its dialog with id 5; without it, the progress dialog is dropped
        // and the empty text is shown.
        if (hasNoConnection() && ExhibitorApp.isNetworkAvailable()
                && ExhibitorApp.getCurrentShow().getContentForShow().size() == 0) {
            getActivity().showDialog(5, null);
        } else if (hasNoConnection() && !ExhibitorApp.isNetworkAvailable()
                && ExhibitorApp.getCurrentShow().getContentForShow().size() == 0) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments to be set on the fragment, because a missing bundle throws here; the
        // flag goes into backToDashboard, a field not declared in this class.
        backToDashboard = getArguments()
                .getBoolean("BACK_TO_DASHBOARD");

        //no group expanded.
        expandedGroup = -1;
        // Needed so that onPrepareOptionsMenu() and onOptionsItemSelected() are called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        contentList = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView() has found progressBar, contentList and emptyText, which
        // updateContentView() dereferences.
        updateContentView();

        // Track the event
        EventTracker.logScreenView(getActivity(), EventTracker.ScreenType.getSplashScreen(), getClass());
    }

    private void updateContentView() {
        // Three states: a running sync with nothing enabled shows the spinner, an idle sync with
        // nothing enabled shows the empty text, and any enabled type shows the list whatever the
        // sync state.
        if (hasNoConnection() && ShowContentHelper.countEnabledContentTypes() == 0) {
            progressBar.setVisibility(View.VISIBLE);
            contentList.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);

        } else if (!hasNoConnection() && ShowContentHelper.countEnabledContentTypes() == 0) { //If no data in db show empty text.
            contentList.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        } else if (ShowContentHelper.countEnabledContentTypes() > 0) {
            contentList.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
            // Each call builds a fresh layout manager and GroupAdapter, so every group is rebound
            // from the database. Clicks stay off until the posted runnable sets the flag 600 ms
            // later, so taps during the rebuild are ignored.
            clicksEnabled = false;
            contentList.setLayoutManager(new LinearLayoutManager(requireContext()));
            groupAdapter = new GroupAdapter();
            contentList.setAdapter(groupAdapter);

            // Posted on the list view so that the flag is set on the UI thread.
            contentList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    clicksEnabled = true;
                }
            }, 600L);
        }
    }

    /**
     * Outer adapter with one row per enabled content type, in the order that
     * ShowContentHelper.contentTypeAt() returns them.
     */
    public class GroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int groupPosition) {
            String type = ShowContentHelper.contentTypeAt(groupPosition);
            GroupViewHolder holder = (GroupViewHolder) viewHolder;
            // Type "pdf" takes the show's literature title, "prs" becomes "Press Release", and
            // every other type is labelled "Video".
            holder.titleView.setText(type.equals("pdf") ? ExhibitorApp.getCurrentShow().getLiteratureTitle() : type.equals("prs") ? "Press Release" : "Video");
            holder.innerList.setLayoutManager(new CustomLinearLayoutManager(requireContext()));
            // Loads this type's items for the current show, sorted on seqOrder, on every bind; the
            // predicate string is built by appending the raw type.
            contents = ManagedObjectContext.getInstance()
                    .getAllContentThatMatchPredicate(ExhibitorApp.getCurrentShow(), "type = " + type, "seqOrder", true);
            final ContentAdapter contentAdapter = new ContentAdapter(contents, groupPosition);
            holder.innerList.setAdapter(contentAdapter);

            // The expand button appears only when a group has more than three items, which matches
            // the three-item cut in ContentAdapter.getItemCount(); the arrow points up for the
            // expanded group.
            if (contents.size() > 3) {
                holder.expandButton.setVisibility(View.VISIBLE);
                if (groupPosition == expandedGroup) {
                    holder.expandButton.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_arrow_drop_up_grey600_18dp));
                } else
                    holder.expandButton.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_arrow_drop_down_grey600_18dp));

                holder.expandButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Tapping the expanded group collapses it back to -1, and tapping another
                        // group makes it the single expanded one, so the previous group collapses.
                        // Example: with group 1 expanded and five items in group 2, tapping group
                        // 2 sets expandedGroup to 2; after the refresh, group 1 shows three rows
                        // and group 2 shows all five.
                        if (expandedGroup != groupPosition) {
                            expandedGroup = groupPosition;
                        } else
                            expandedGroup = -1;
                        // Rebinds every group, which creates new ContentAdapters that read the new
                        // expandedGroup.
                        groupAdapter.notifyDataSetChanged();
                    }
                });
            } else
                holder.expandButton.setVisibility(View.GONE);

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.content_group_recycler_item, parent, false);
            RecyclerView.ViewHolder vh = new GroupViewHolder(view);
            return vh;
        }

        @Override
        public int getItemCount() {
            // Must agree with the positions that contentTypeAt() accepts in onBindViewHolder().
            return ShowContentHelper.countEnabledContentTypes();
        }


        public class GroupViewHolder extends RecyclerView.ViewHolder {

            public View rowView;
            TextView titleView;
            RecyclerView innerList;
            ImageButton expandButton;

            public GroupViewHolder(final View view) {
                super(view);
                rowView = view;

                titleView = (TextView) view.findViewById(R.id.group_title);
                innerList = (RecyclerView) rowView.findViewById(R.id.survey_answer_list);
                expandButton = (ImageButton) rowView.findViewById(R.id.expButton);
            }

        }

    }

    /**
     * Inner adapter for one group's items; groupIndex ties it to its outer position for the
     * expandedGroup check.
     */
    public class ContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List contents;
        int groupIndex;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ShowContent content = (ShowContent) contents.get(position);
            ContentViewHolder holder = (ContentViewHolder) viewHolder;
            holder.titleView.setText(Html.fromHtml(content.getContentTitle()));
            View view = holder.itemView;
            // A new listener on each bind carries this row's ShowContent to the click handler.
            view.setOnClickListener(new ContentClickListener(content, position, view));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.content_list_row_layout, parent, false);
            RecyclerView.ViewHolder vh = new ContentViewHolder(view);
            return vh;
        }

        @Override
        public int getItemCount() {
            int size = 0;
            // The expanded group shows every item, a collapsed group shows at most three, and a
            // null or empty list gives 0. Example: seven items in a collapsed group give 3, and
            // two items give 2.
            if (groupIndex == expandedGroup) {
                size = contents.size();
            } else {
                if (contents != null && contents.size() > 0)
                    //collapsed state
                    size = contents.size() > 3 ? 3 : contents.size();
            }
            return size;
        }

        class ContentClickListener implements View.OnClickListener {

            ShowContent content;
            int position;
            View itemView;

            ContentClickListener(ShowContent content, int position, View itemView) {
                this.content = content;
                this.position = position;
                this.itemView = itemView;
            }

            @Override
            public void onClick(View v) {
                // Taps that arrive within 600 ms of a rebuild are dropped.
                if (clicksEnabled) {
                    int id = v.getId();
                    // The type is trimmed before it is compared, so "pdf" with surrounding spaces
                    // still opens OpenPDFActivity; every other type goes to OpenWebviewActivity.
                    Intent contentIntent = new Intent(getActivity(), content.getType().trim().equals("pdf") ? OpenPDFActivity.class : OpenWebviewActivity.class);
                    if (content.getType().trim().equals("pdf")) {
                        contentIntent.putExtra("CONTENT_TITLE", content.getContentTitle());
                        // For PDFs the URL travels as the intent data with the application/pdf
                        // MIME type rather than as an extra; the web view gets URL, title and type
                        // as extras instead.
                        contentIntent.setDataAndType(Uri.parse(content.getContentURL()), "application/pdf");
                    } else {
                        contentIntent.putExtra("CONTENT_URL", content.getContentURL());
                        contentIntent.putExtra("CONTENT_TITLE", content.getContentTitle());
                        contentIntent.putExtra("CONTENT_TYPE", content.getType());
                    }

                    EventTracker.Companion.contentClick();
                    NavigationUtils.startActivityFromFragment(contentIntent, getActivity());
                }
            }
        }

        ContentAdapter(List contents, int groupIndex) {
            this.contents = contents;
            this.groupIndex = groupIndex;
        }

        public class ContentViewHolder extends RecyclerView.ViewHolder {

            public View itemView;
            TextView titleView;

            public ContentViewHolder(final View view) {
                super(view);
                itemView = view;

                titleView = (TextView) view.findViewById(R.id.title_text);
            }

        }
    }

    /**
     * Shows the no-internet dialog unless do-not-show-again was checked earlier, a choice stored
     * under DoNotShowReportsOfflineMessage in the private Settings preferences and false by
     * default.
     */
    public void showOfflineDialog() {
        SharedPreferences prefs = getActivity().getSharedPreferences(
                "Settings", Activity.MODE_PRIVATE);
        boolean showNoNetworkAlert = prefs.getBoolean(
                "DoNotShowReportsOfflineMessage", false);

        if (!showNoNetworkAlert) {
            final SharedPreferences.Editor editor = prefs.edit();
            // No dialog is shown while the activity is finishing.
            if (!getActivity().isFinishing())
                DoNotShowAgainDialog
                        .showDoNotShowAgainDialog(getActivity(),
                                R.string.no_internet,
                                R.string.no_internet_desc_reports,
                                new DoNotShowAgainDialog.DoNotShowAgainListener() {

                                    @Override
                                    public void onChecked(boolean checked) {
                                        // The checkbox state is saved asynchronously with apply(),
                                        // and a checked box suppresses future dialogs. When
                                        // isContentLoaded is false, the view is refreshed after
                                        // the choice.
                                        editor.putBoolean(
                                                "DoNotShowReportsOfflineMessage",
                                                checked);
                                        editor.apply();
                                        if (!isContentLoaded) {
                                            updateContentView();
                                        }
                                    }
                                });
        }
    }

}
