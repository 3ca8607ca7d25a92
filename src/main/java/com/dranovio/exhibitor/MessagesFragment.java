/*
 * Shows the current show's messages in a swipeable list, with an action-bar drop-down that
 * switches between current and archived messages. Each load runs the same query,
 * "isMessageRemoved=" plus filterMode, sorted by dateTime, and hands the result to
 * MessageAdapter.setItems, which also refreshes the filter's unfiltered snapshot. A swipe flips
 * the archived flag, saves it and reloads the list. A local broadcast registered in onResume and
 * unregistered in onPause reloads the list and the refresh/progress menu items after a sync. Text
 * search goes through MessageFilter, which keeps its query in the static searchQuery so it can be
 * applied again on resume.
 */
package com.dranovio.exhibitor;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics.EventTracker;
import net.jalvovia.ApiRequest;
import net.jalvovia.ResponseListener;
import swipe.SwipeHelperCallback;
import app.sync.MessagesListAction;
import app.sync.SyncScheduler;

import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.models.ShowMessage;
import com.dranovio.exhibitor.ui.CustomFontAwesomeTextView;
import com.dranovio.exhibitor.util.AppLogger;
import com.dranovio.exhibitor.util.AppUtils;
import com.dranovio.exhibitor.util.FileUploader;
import com.dranovio.exhibitor.util.NavigationUtils;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MessagesFragment extends BaseFragment implements AdapterView.OnItemClickListener, ResponseListener,
        SwipeHelperCallback.SwipeListener, ActionBar.OnNavigationListener {
    /**
     * Static, so the last query published by MessageFilter outlives this fragment instance and is
     * applied again by onResume.
     */
    static CharSequence searchQuery;
    private MessageAdapter adapter;

    private RecyclerView messagesList;

    private RelativeLayout mainLayout;

    private TextView footerView;

    private boolean refreshing;

    /**
     * Holds the same list object as adapter.items, because the constructor and setItems both
     * receive it; MessageFilter.publishResults clears and refills that object, so filtering
     * changes this list too.
     */
    private List messages;
    /**
     * Position chosen in the action-bar drop-down: 0 lists messages with isMessageRemoved=0 and 1
     * lists those with isMessageRemoved=1, matching the "Messages" and "Archived" entries.
     */
    private int filterMode = 0;

    /**
     * Registered in onResume and unregistered in onPause, so it fires only while the fragment is
     * resumed.
     */
    private BroadcastReceiver messagesUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only update while attached to an activity
            if (getActivity() != null) {
                // The menu is rebuilt right after this so onPrepareOptionsMenu can swap the
                // progress item for the refresh button.
                refreshing = AppUtils.hasSyncableShows();
                getActivity().invalidateOptionsMenu();
                // The list is read again, so messages the sync added show too.
                messages = ManagedObjectContext.getInstance().getAllMessagesThatMatchPredicate(ExhibitorApp.getCurrentShow(), "isMessageRemoved=" + filterMode, "dateTime", false);
                adapter.setItems(messages);
                getView().findViewById(R.id.no_messages_label).setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }
    };

    /**
     * Returns "Today" when the date falls on the same year and day-of-year as now in TimeUtils'
     * calendar; any other day, even one day earlier, gets month abbreviation, two-digit day and
     * four-digit year, then a space and the app's time-zone name.
     */
    public static String formatDate(Date date) {
        Calendar sentDate = TimeUtils.getCalendar();
        sentDate.setTime(date);
        Calendar today = TimeUtils.getCalendar();
        if (sentDate.get(Calendar.YEAR) == today.get(Calendar.YEAR) && sentDate.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
            return "Today";
        } else {
            SimpleDateFormat sdfDate = new SimpleDateFormat("MMM dd, yyyy");
            sdfDate.setTimeZone(TimeUtils.getCurrentTimeZone());
            return sdfDate.format(date) + " " + ExhibitorApp.getTimeZoneName();
        }
    }

    /**
     * Gives a 12-hour clock time with AM/PM in the same zone as formatDate, so a row's date and
     * time columns agree.
     */
    public static String formatTime(Date date) {
        SimpleDateFormat sdfTime = new SimpleDateFormat("h:mm a");
        sdfTime.setTimeZone(TimeUtils.getCurrentTimeZone());
        return sdfTime.format(date);
    }

    /**
     * Switches the action bar to list navigation here; onDestroy sets it back to standard mode.
     */
    @Override
    public void onActivityCreated(Bundle instanceState) {
        super.onActivityCreated(instanceState);

        ((DashboardActivity) getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        ((DashboardActivity) getActivity()).updateActionBar();
        // set up the drop down list for the action bar to toggle between current and archived messages
        //---------------------arraylist for archived and messages-----------------
        ArrayList<String> list = new ArrayList<String>();
        list.add("Messages");
        list.add("Archived");

        // Position 0 ("Messages") and position 1 ("Archived") arrive in onNavigationItemSelected
        // as the new filterMode.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.text_view, R.id.text1, list);
        ((DashboardActivity) getActivity()).getSupportActionBar().setListNavigationCallbacks(adapter, this);

        // check to see if we've been started by a push notification and, if so, show that message
        if (getArguments() != null && getArguments().containsKey("uid") && !TextUtils.isEmpty(getArguments().getString("uid"))) {
            // A non-empty "uid" argument opens that message at once in MessageViewActivity, over
            // this list.
            AppLogger.log("Push_Notification", "MSGID*****************" + getArguments().getString("uid"));
            Intent i = new Intent(getActivity(), MessageViewActivity.class);
            i.putExtra("uid", getArguments().getString("uid"));
            NavigationUtils.startActivity(i, getActivity());
        }

        // The footer is the "powered by" string and the version string on two lines, joined by the
        // platform line separator.
        footerView.setText(getResources().getString(R.string.powered_by_dranovio)
                + System.getProperty("line.separator") +
                getResources().getString(R.string.version_number));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts in the refreshing state while MessagesListAction reports its sync as not done, so
        // the first menu shows the progress item instead of the refresh button.
        refreshing = !MessagesListAction.isSyncDone();
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.messages, container, false);
        // Always starts with current messages (isMessageRemoved=0), matching drop-down position 0
        // and the initial filterMode.
        messages = ManagedObjectContext.getInstance().getAllMessagesThatMatchPredicate(ExhibitorApp.getCurrentShow(), "isMessageRemoved=" + 0, "dateTime", false);

        mainLayout = (RelativeLayout) v.findViewById(R.id.main_layout);
        footerView = (TextView) v.findViewById(R.id.footer_view);
        messagesList = (RecyclerView) v.findViewById(R.id.messages_list_view);
        adapter = new MessageAdapter(getActivity(), messages);
        androidx.recyclerview.widget.LinearLayoutManager mLayoutManager = new androidx.recyclerview.widget.LinearLayoutManager(getActivity());
        messagesList.setLayoutManager(mLayoutManager);
        messagesList.setItemAnimator(new DefaultItemAnimator());
        //-----------Line divider --------------------
        messagesList.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        messagesList.setAdapter(adapter);
        messagesList.setVerticalScrollBarEnabled(true);
        //----------swipe functionality------------
        SwipeHelperCallback swipeHelperCallback = new SwipeHelperCallback(0, ItemTouchHelper.LEFT, this);
        // This left-swipe callback reports to this fragment's onSwiped, which archives or
        // unarchives the swiped message.
        new ItemTouchHelper(swipeHelperCallback).attachToRecyclerView(messagesList);

        // A second left-swipe helper on the same list: it allows no drag moves and on a swipe only
        // redraws the whole adapter.
        ItemTouchHelper.SimpleCallback itemTouchHelperCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // Rebinding every row puts the swiped row back in place.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }

        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemTouchHelperCallback);
        itemTouchHelper.attachToRecyclerView(messagesList);

        // Track which screen has been seen
        EventTracker.logScreenView(getActivity(), EventTracker.ScreenType.getMessagesScreen(), getClass());

        return (v);
    }

    /**
     * Puts the action bar back to standard navigation so the drop-down does not remain once this
     * fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ((DashboardActivity) getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.refresh_messages_menu_item: {
                // A refresh starts only when FileUploader.isShowAvailable(false, true) agrees;
                // otherwise the tap is still consumed but nothing happens.
                if (FileUploader.isShowAvailable(false, true)) {
                    // Fire off the action to refresh the messages list
                    new MessagesListAction().execute();

                    refreshing = true;
                    getActivity().invalidateOptionsMenu();
                }
                return (true);
            }

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {

        // Paired with the registration in onResume, so the receiver is never left registered while
        // the fragment is paused.
        ExhibitorApp.unregisterLocalReceiver(messagesUpdateReceiver);

        super.onPause();
    }

    @Override
    public void onFinished(ApiRequest apiRequest) {
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // hide the menu item when visible as we dont use it
        MenuItem item = menu.findItem(R.id.refresh_all_menu_item);
        // The general refresh-all item is hidden on this screen; refreshing messages uses
        // refresh_messages_menu_item.
        item.setVisible(false);

        // Update the visibility of the progress bar for an in-progress refresh
        if (refreshing) {
            // While refreshing, only the progress item shows, so a second refresh cannot be
            // started from the menu until the update broadcast resets the flag.
            menu.findItem(R.id.refresh_messages_menu_item).setVisible(false);
            menu.findItem(R.id.progress_menu_item).setVisible(true);
        } else {
            menu.findItem(R.id.refresh_messages_menu_item).setVisible(true);
            menu.findItem(R.id.progress_menu_item).setVisible(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // show the empty label if there are no messages
        if (messages == null || messages.size() == 0) {
            // getView() is used here, so this runs only after onCreateView has returned a view.
            getView().findViewById(R.id.no_messages_label).setVisibility(View.VISIBLE);
        } else {
            getView().findViewById(R.id.no_messages_label).setVisibility(View.GONE);
        }

        // filter list based on search query
        if (searchQuery != null && searchQuery.length() > 0) {
            // Applies the stored query again so the list comes back still filtered; an empty or
            // null query leaves the list as loaded.
            adapter.getFilter().filter(searchQuery);
        }

        // The update broadcast's intent filter action is
        // "com.dranovio.exhibitor.NOTIFY_MESSAGES_UPDATED"; only intents with that action reach
        // the receiver.
        adapter.notifyDataSetChanged();

        // register receiver for updates
        ExhibitorApp.registerLocalReceiver(messagesUpdateReceiver, new IntentFilter("com.dranovio.exhibitor.NOTIFY_MESSAGES_UPDATED"));
    }

    /**
     * Filtering with an empty string makes MessageFilter copy its whole snapshot back into items,
     * removing any search.
     */
    public void refreshMessages() {
        adapter.notifyDataSetChanged();
        adapter.getFilter().filter("");
    }

    /**
     * Reloads with the new position as the isMessageRemoved value, e.g. position 1 queries
     * "isMessageRemoved=1", and replaces the adapter's list and filter snapshot.
     */
    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        filterMode = itemPosition;
        messages = ManagedObjectContext.getInstance().getAllMessagesThatMatchPredicate(ExhibitorApp.getCurrentShow(), "isMessageRemoved=" + filterMode, "dateTime", false);
        adapter.setItems(messages);
        return false;
    }


    /**
     * The message is looked up with viewHolder.getAdapterPosition() in the messages list rather
     * than with the position argument.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {
        if (viewHolder instanceof MessageAdapter.MessageViewHolder) {
            String name = ((ShowMessage) messages.get(viewHolder.getAdapterPosition())).getSubject();
            ShowMessage message = (ShowMessage) messages.get(viewHolder.getAdapterPosition());
            // The archived flag is written to the record that findMessageByMessageID returns for
            // the swiped message's ID in the current show, not to the list entry itself.
            ShowMessage messageSub = ManagedObjectContext.getInstance().findMessageByMessageID(ExhibitorApp.getCurrentShow(), message.getMessageID());
            // The swipe always moves the message to the other view: in current mode it becomes
            // removed, in archived mode it is restored.
            if (filterMode == 0) {
                messageSub.setMessageRemoved(true);
            } else {
                messageSub.setMessageRemoved(false);
            }
            // Marking the record dirty before saving lets the sync layer send the change upstream.
            messageSub.setRecordDirty(true);
            ManagedObjectContext.getInstance().save();
            Toast.makeText(getContext(), "Message " + (filterMode == 0 ? "archived" : "unarchived"), Toast.LENGTH_SHORT).show();
            // The swiped message no longer matches the current filterMode, so reloading takes it
            // out of the visible list.
            messages = ManagedObjectContext.getInstance().getAllMessagesThatMatchPredicate(ExhibitorApp.getCurrentShow(), "isMessageRemoved=" + filterMode, "dateTime", false);
            adapter.setItems(messages);
        }
    }

    /**
     * Same steps as the row click listener in bindMessage: open MessageViewActivity with the
     * message ID, then mark an unread message read.
     */
    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {

        Intent i = new Intent(getActivity(), MessageViewActivity.class);
        ShowMessage message = (ShowMessage) messages.get(position);
        i.putExtra("uid", message.getMessageID());
        NavigationUtils.startActivity(i, getActivity());

        // Only the first open of an unread message saves it and forces a sync; opening an already
        // read message writes nothing.
        if (!message.getRead()) {
            message.setRead(true);
            message.setDirty(true);
            ManagedObjectContext.getInstance().save();

            SyncScheduler.getInstance().forceStart();
        }
    }

    /**
     * RecyclerView adapter over a list of ShowMessage objects, with a MessageFilter created on
     * first getFilter() call for text search.
     */
    public class MessageAdapter extends RecyclerView.Adapter implements Filterable {
        private MessageFilter filter;
        /**
         * Package-visible and replaced by setItems; publishResults clears and refills this list
         * object in place.
         */
        List items;
        /**
         * Holds the activity weakly so the adapter does not keep it alive.
         */
        private WeakReference activityRef;

        MessageAdapter(Activity activity, List objects) {
            items = objects;
            activityRef = new WeakReference<DashboardActivity>((DashboardActivity) activity);
        }

        /**
         * Created lazily and then reused, so its snapshot of unfiltered items persists between
         * searches.
         */
        @Override
        public Filter getFilter() {
            if (filter == null) {
                filter = new MessageFilter();
            }
            return filter;
        }

        @Override
        public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.messages_row_layout, parent, false);

            return new MessageViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindMessage((MessageViewHolder) holder, position);

        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, so the RecyclerView shows no rows.
            return items != null ? items.size() : 0;
        }

        /**
         * Each row has a foreground with the message and a background revealed by the swipe that
         * shows the archive or unarchive action.
         */
        public class MessageViewHolder extends RecyclerView.ViewHolder {
            FrameLayout adapterLayout;
            public RelativeLayout foregroundLayout;
            RelativeLayout backgroundLayout;
            TextView deleteText;
            CustomFontAwesomeTextView deleteIcon;
            TextView subjectText;
            TextView previewText;
            TextView dateText;
            TextView timeText;


            MessageViewHolder(View view) {
                super(view);
                adapterLayout = (FrameLayout) view.findViewById(R.id.main_adapter_layout);
                foregroundLayout = (RelativeLayout) view.findViewById(R.id.view_foreground);
                backgroundLayout = (RelativeLayout) view.findViewById(R.id.view_background);
                deleteText = (TextView) view.findViewById(R.id.delete_txt);
                deleteIcon = (CustomFontAwesomeTextView) view.findViewById(R.id.delete_icon);
                subjectText = (TextView) view.findViewById(R.id.messageSubject_TextView);
                previewText = (TextView) view.findViewById(R.id.messagePreview_TextView);
                dateText = (TextView) view.findViewById(R.id.messageDate_TextView);
                timeText = (TextView) view.findViewById(R.id.messageTime_TextView);
            }
        }


        public void bindMessage(MessageViewHolder holder, int position) {
            // The swipe background depends on the list mode: the archive label and icon on red for
            // current messages, the unarchive label and icon on green for archived ones.
            if (filterMode == 0) {
                holder.deleteText.setText(getResources().getString(R.string.archive));
                holder.deleteIcon.setIcon(holder.deleteIcon, getResources().getString(R.string.fa_archive), getContext(), getResources().getColor(R.color.white));
                holder.backgroundLayout.setBackgroundColor(getResources().getColor(R.color.red));
            } else {
                holder.deleteText.setText(getResources().getString(R.string.un_archive));
                holder.deleteIcon.setIcon(holder.deleteIcon, getResources().getString(R.string.fa_unarchive), getContext(), getResources().getColor(R.color.white));
                holder.backgroundLayout.setBackgroundColor(getResources().getColor(R.color.green));
            }

            // Guard against binding when the list has been emptied, for example by a filter that
            // matched nothing.
            if (items.size() > 0) {

                ShowMessage message = (ShowMessage) items.get(position);
                Date sentDate = message.getDateTime();
                // A message without a dateTime shows blank date and time rather than formatting a
                // null date.
                if (sentDate != null) {
                    holder.dateText.setText(formatDate(sentDate));
                    holder.timeText.setText(formatTime(sentDate));
                } else {
                    holder.dateText.setText("");
                    holder.timeText.setText("");
                }
                if (!TextUtils.isEmpty(message.getSubject())) {
                    holder.subjectText.setText(Html.fromHtml(message.getSubject()));
                } else {
                    holder.subjectText.setText("");
                }
                if (!TextUtils.isEmpty(message.getBody())) {
                    String body = Html.fromHtml(message.getBody()).toString();
                    // The preview is the HTML body turned into plain text and cut to 100
                    // characters; a 150-character body shows its first 100, a 60-character body
                    // shows whole.
                    if (body.length() > 100) {
                        body = body.substring(0, 100);
                    }
                    holder.previewText.setText(body);
                } else {
                    holder.previewText.setText("");
                }

                // Unread messages have a bold subject; onItemClick and the row click listener set
                // read, so the row becomes normal weight after the next bind.
                if (message.getRead()) {
                    holder.subjectText.setTypeface(null, Typeface.NORMAL);
                } else {
                    holder.subjectText.setTypeface(null, Typeface.BOLD);
                }
                // The listener captures the position this row was bound at and looks up the
                // message in items when clicked.
                holder.adapterLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent i = new Intent(getActivity(), MessageViewActivity.class);
                        ShowMessage message = (ShowMessage) items.get(position);
                        i.putExtra("uid", message.getMessageID());
                        NavigationUtils.startActivity(i, getActivity());

                        if (!message.getRead()) {
                            message.setRead(true);
                            message.setDirty(true);
                            ManagedObjectContext.getInstance().save();

                            SyncScheduler.getInstance().forceStart();
                        }
                    }
                });

            }
        }

        /**
         * Keeps the filter's snapshot in step with the new list, so a later search runs over the
         * reloaded messages instead of the old ones.
         */
        public void setItems(List items) {
            this.items = items;
            if (filter != null) {
                // The lock is the same one performFiltering takes, because Android's Filter runs
                // performFiltering on a worker thread while setItems runs on the UI thread.
                synchronized (filter.lock) {
                    filter.originalItems = new ArrayList(items);
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Matches messages whose lower-cased string form, or any space-separated word of it,
         * starts with the lower-cased query; publishResults then writes the matches into items.
         */
        private class MessageFilter extends Filter {
            private final Object lock = new Object();
            /**
             * The unfiltered list searched by every query; filtering results never write back into
             * it, only into items.
             */
            private ArrayList originalItems;

            @Override
            protected FilterResults performFiltering(CharSequence prefix) {
                FilterResults results = new FilterResults();
                // The unfiltered snapshot is taken on the first filtering. Lists passed to
                // setItems afterwards replace it.
                if (originalItems == null) {
                    synchronized (lock) {
                        originalItems = new ArrayList(items);
                    }
                }

                // An empty or null query returns a fresh copy of the whole snapshot, which
                // restores every message.
                if (prefix == null || prefix.length() == 0) {
                    synchronized (lock) {
                        ArrayList list = new ArrayList(originalItems);
                        results.values = list;
                        results.count = list.size();
                    }
                } else {
                    // Both the query and each item's text are lower-cased, so matching ignores
                    // case.
                    String prefixString = prefix.toString().toLowerCase();

                    ArrayList values = originalItems;
                    int count = values.size();

                    ArrayList newValues = new ArrayList(count);

                    for (int i = 0; i < count; i++) {

                        ShowMessage item = (ShowMessage) values.get(i);
                        String str = item.toString().toLowerCase();

                        // First match against the whole, non-splitted value
                        if (str.startsWith(prefixString)) {
                            newValues.add(item);
                        } else {
                            // Example: query "bo" does not match the whole string "hello booth",
                            // but splitting gives "hello" and "booth", and "booth" matches, so the
                            // message is added once.
                            String[] words = str.split(" ");
                            int wordCount = words.length;

                            // Start at index 0, in case the text starts with
                            // space(s)
                            for (int k = 0; k < wordCount; k++) {
                                if (words[k].startsWith(prefixString)) {
                                    newValues.add(item); // add values once
                                    // break out of loop
                                    break;
                                }
                            }
                        }
                    }

                    results.values = newValues; // newValues is arraylist variable
                    results.count = newValues.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Storing the published constraint lets onResume apply the same search again
                // later.
                searchQuery = constraint;
                // items is changed in place rather than replaced, so the fragment's messages list,
                // which is the same object, shows the filtered entries too.
                ArrayList current = (ArrayList) items;
                current.clear();
                current.addAll((ArrayList) results.values);
                notifyDataSetChanged();
            }
        }
    }
}
