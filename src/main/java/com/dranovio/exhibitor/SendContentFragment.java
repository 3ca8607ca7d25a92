/*
 * Lists the current show's content grouped by enabled content type for one lead, lets the user
 * tick items, and opens a mail screen whose body is filled in from a template. On each resume a
 * LoadContentTask reads the lead, the content and the per-type lists off the main thread. It then
 * gathers this lead's sent records on the main thread and sends a local broadcast, which the
 * registered receiver turns into a call to updateVisibility that installs a fresh
 * ContentGroupAdapter. Each group row holds a nested ContentAdapter, and ticked content IDs are
 * shared in selectedContentIds, which survives recreation through the saved state and is handed to
 * the mail activity.
 */
package com.dranovio.exhibitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics.Analytics;
import analytics.EventTracker;
import app.sync.ContentListSyncTask;
import com.dranovio.exhibitor.models.HelperSQLObject;
import com.dranovio.exhibitor.models.Lead;
import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.models.SentContent;
import com.dranovio.exhibitor.models.Show;
import com.dranovio.exhibitor.models.ShowContent;
import com.dranovio.exhibitor.ui.CustomFontAwesomeTextView;
import com.dranovio.exhibitor.ui.CustomLinearLayoutManager;
import com.dranovio.exhibitor.util.AppLogger;
import com.dranovio.exhibitor.util.NavigationUtils;
import com.dranovio.exhibitor.util.ShowContentHelper;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class SendContentFragment extends Fragment {

    /**
     * Index of the one group shown in full, or -1 when every group is collapsed. It is static, so
     * all instances share it, and onCreate resets it.
     */
    public static int selectedGroup = -1;
    TextView noRecordsText;
    ProgressBar progressBar;
    RecyclerView contentList;
    /**
     * Raw list of the show's content, set by LoadContentTask. It stays null until the first load
     * finishes, which the receiver and onActivityResult both check.
     */
    List contents;
    /**
     * Maps a content ID to the sent records for the current lead only. It stays null while the
     * show has no sent records; rows then leave their sent-status text untouched.
     */
    HashMap<String, ArrayList<SentContent>> sentContentsByContentId;
    /**
     * Content objects fetched for the ticked IDs when a mail is built. Being non-null tells
     * onActivityResult that a mail was started.
     */
    List selectedContents;
    /**
     * IDs of ticked content in tick order, without duplicates. It is saved in onSaveInstanceState,
     * restored in onCreate, and created empty by updateVisibility if still null.
     */
    ArrayList selectedContentIds;
    LinearLayout tourHider;
    View tourCard;
    FloatingActionButton sendMailButton;
    ContentGroupAdapter groupAdapter;
    private Lead lead;
    /**
     * Set directly by newInstance and also stored in the arguments under "uid". After recreation
     * it is read back from the saved state or the arguments.
     */
    private long leadId = 0;
    /**
     * Content type to that type's content ordered by seqOrder. Each load replaces the whole map.
     */
    private HashMap<String, List<ShowContent>> contentsByType = new HashMap<>();
    /**
     * Sent records for this lead, appended by loadSentContentsForContent on every load. The row
     * adapter reads only its size.
     */
    private ArrayList<SentContent> sentContents = new ArrayList<SentContent>();
    /**
     * Counts taps on the tour overlay, starting from 0.
     */
    private int tourStep;
    /**
     * Registered in onResume for both content actions, including the one LoadContentTask sends
     * itself when loading ends.
     */
    private BroadcastReceiver contentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast can arrive while the fragment has no view or before contents are
            // loaded; the view-dependent update is skipped then.
            if (getView() != null && contents != null) {
                updateVisibility();
            }
        }
    };

    public SendContentFragment() {
        // Required empty public constructor
    }

    /**
     * Picks one of three states. If no sync is running and there is no content or no enabled type,
     * it shows the no-records text; if a sync is running and there is no content, it shows the
     * spinner; otherwise, if content exists, it shows the list. Example: sync idle, 4 items, 2
     * enabled types: the first two tests fail and the third shows the list. Any other combination
     * falls through and hides the list.
     */
    private void updateVisibility() {

        if (!isOnline() && (contents.size() == 0 || ShowContentHelper.countEnabledContentTypes() == 0)) {
            progressBar.setVisibility(View.GONE);
            noRecordsText.setVisibility(View.VISIBLE);
        } else if (isOnline() && contents.size() == 0) {
            progressBar.setVisibility(View.VISIBLE);
            noRecordsText.setVisibility(View.GONE);
        } else if (contents.size() > 0) {
            contentList.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            noRecordsText.setVisibility(View.GONE);
            if (selectedContentIds == null) {
                selectedContentIds = new ArrayList<String>();
            }
            // A new layout manager and adapter are made on every call, so each broadcast rebuilds
            // all group rows from contentsByType.
            contentList.setLayoutManager(new LinearLayoutManager(getContext()));

            groupAdapter = new ContentGroupAdapter();
            contentList.setAdapter(groupAdapter);
            return;
        }


        // Reached after either of the first two branches, so the list is hidden while the text or
        // the spinner shows.
        contentList.setVisibility(View.GONE);


    }

    /**
     * True while the content sync task is not idle, i.e. while a sync is in progress.
     */
    private boolean isOnline() {
        return !ContentListSyncTask.isIdle();
    }

    /**
     * Groups the show's sent records by content ID, keeping only records whose badge equals the
     * current lead's badge. A key exists only once a matching record is seen. Example: with lead
     * badge X and records A(c1, X), B(c1, Y), C(c1, X), the map ends as c1 -> [A, C], in the order
     * the query returned them. When the show has no sent records, the field is left as it was.
     */
    private void loadSentContentsForLead() {

        Show show = ExhibitorApp.getCurrentShow();
        List<SentContent> sentContentsForShow = ManagedObjectContext.getInstance().findSentContentByShow(show);

        if (sentContentsForShow != null && sentContentsForShow.size() > 0) {
            sentContentsByContentId = new HashMap<>();

            for (SentContent sentContent : sentContentsForShow) {

                ArrayList<SentContent> sentContentList = sentContentsByContentId.get(sentContent.getContentID());

                if (sentContentList == null) {
                    sentContentList = new ArrayList<>();
                    if (sentContent.leadBadge != null && sentContent.leadBadge.equals(lead.getBadgeNumber())) {
                        sentContentsByContentId.put(sentContent.getContentID(), sentContentList);
                    }
                }

                if (sentContent.leadBadge != null && sentContent.leadBadge.equals(lead.getBadgeNumber())) {
                    sentContentList.add(sentContent);
                }

            }
        }

    }

    /**
     * Runs a three-step overlay over an inflated sample card. The first tap hides the card and
     * shows the second text, the second tap shows the third text, and the third tap hides the
     * overlay and sets the flag that stops onViewCreated from starting the tour again.
     */
    private void setupTour(View view) {

        final TextView subtitle = (TextView) view.findViewById(R.id.tour_subtitle);
        subtitle.setText(getResources().getString(R.string.content_tour_text_1));
        tourHider = (LinearLayout) view.findViewById(R.id.hider);
        ViewStub stub = (ViewStub) view.findViewById(R.id.send_content_content_list_item_card);
        tourCard = stub.inflate();

        tourHider.setVisibility(View.VISIBLE);

        tourHider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                tourStep++;
                if (tourStep == 1) {
                    tourCard.setVisibility(View.GONE);
                    subtitle.setText(getResources().getString(R.string.content_tour_text_2));
                } else if (tourStep == 2)
                    subtitle.setText(getResources().getString(R.string.content_tour_text_3));
                else {
                    tourHider.setVisibility(View.GONE);
                    ExhibitorApp.setTourFlag("content_tour", true);
                }
            }
        });
    }

    /**
     * Finds the stored content row with the given content's ID, then scans all of the show's sent
     * records. It appends those that point at that row by database ID and carry the current lead's
     * badge, then sorts the whole accumulated list by SentContent's natural order. It is called
     * once per content item, so the show's sent records are queried once per item.
     */
    private void loadSentContentsForContent(ShowContent contentId) {

        Show show = ExhibitorApp.getCurrentShow();
        HelperSQLObject content = ManagedObjectContext.getInstance().findContentByContentID(show, contentId.getContentID());

        List<SentContent> sentContents = ManagedObjectContext.getInstance().findSentContentByShow(show);

        if (sentContents != null) {
            for (SentContent sent : sentContents) {
                if (sent.getShowContent().getID() == content.getID() && sent.getLeadBadge() != null && sent.getLeadBadge().equals(lead.getBadgeNumber())) {
                    this.sentContents.add(sent);
                }
            }
            if (this.sentContents != null) {
                Collections.sort(this.sentContents);
            }
        }

    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param id id of lead to send content for.
     * @return A new instance of fragment SendContentFragment.
     */
    public static SendContentFragment newInstance(long id) {
        // The id goes into the arguments so it survives recreation, and into the field for
        // immediate use.
        SendContentFragment f = new SendContentFragment();

        Bundle b = new Bundle();
        b.putLong("uid", id);
        f.setArguments(b);
        f.leadId = id;

        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Uses sendMailButton, which onCreateView binds before this callback runs. If contact
        // details are not set up and at least one type is enabled, the tap opens the exhibitor
        // email screen; otherwise it builds the mail.
        sendMailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ExhibitorApp.isContactUsSetup() && ShowContentHelper.countEnabledContentTypes() > 0) {
                    NavigationUtils.startActivityForResult(new Intent(getActivity(), ExhibitorEmailActivity.class), getActivity());
                } else
                    sendEmail();
            }
        });

        EventTracker.logScreenView(getActivity(), EventTracker.ScreenType.getDashboardScreen(), this.getClass());
    }

    /**
     * Builds an intent for SendMailActivity. The recipient is the lead's email, or empty when it
     * is null; the subject is "company - show"; the body is an HTML template. The result comes
     * back to onActivityResult under SEND_MAIL_REQUEST_CODE.
     */
    public void sendEmail() {
        String emailAddress = lead.getEmailAddress() == null ? "" : lead.getEmailAddress();
        String[] emailAddressesTo = {emailAddress};

        Intent intent = new Intent(getActivity(),
                SendMailActivity.class);

        intent.setType("text/html");
        intent.putExtra(
                Intent.EXTRA_EMAIL,
                emailAddressesTo);

        //Build subject
        Show show = ExhibitorApp.getCurrentShow();
        StringBuilder subjectBuilder = new StringBuilder();
        // Example: company "C" and show "S" give "C - S". A missing company gives " - S", and a
        // missing show gives just "C".
        if (show.getCompanyName() != null)
            subjectBuilder.append(show.getCompanyName());

        if (show.getShowName() != null)
            subjectBuilder.append(" - " + show.getShowName());

        intent.putExtra(
                Intent.EXTRA_SUBJECT,
                subjectBuilder.toString());

        //Build body

        StringBuilder literatureList = new StringBuilder();

        // The fetched list is kept in the field so onActivityResult can clear it afterwards.
        selectedContents = ManagedObjectContext.getInstance().findContentWithContentIDs(show,
                selectedContentIds);

        ArrayList<String> sendContetnURLs = new ArrayList<>();
        AppLogger.log("Sendmail","****"+selectedContents.size());

        for (ShowContent content : (List<ShowContent>)selectedContents) {
            AppLogger.log("Sendmail","****"+content.getContentID());
            sendContetnURLs.add(content.getContentURL());
            // Each item becomes one link line. The title is parsed by Html.fromHtml and
            // concatenated as its plain-text form, so markup inside the title is dropped.
            literatureList.append("<a href=\"" + content.getContentURL() + "\">" + Html.fromHtml(content.getContentTitle()) + "</a><br>");
        }
        AppLogger.log("Sendmail","****"+literatureList.toString());
        String body = TextUtils.isEmpty(ExhibitorApp.getCurrentShow().getEmailBody()) ? getString(R.string.content_email_message) : ExhibitorApp.getCurrentShow().getEmailBody();

        // A template without [LEAD_NAME] is replaced by the default string. A custom body is
        // therefore used only when it contains that placeholder.
        if (!body.contains("[LEAD_NAME]"))
            body = getString(R.string.content_email_message);

        String leadName = (lead.getFirstName() == null) ? "" : lead.getFirstName();
        String leadLast = (lead.getLastName() == null) ? "" : lead.getLastName();

        // The ternary covers only the first name. Both names empty gives "Guest " (with a trailing
        // space); first "A" and last "B" gives "A B"; first empty and last "B" gives " B".
        String leadFull = (TextUtils.isEmpty(leadName) && TextUtils.isEmpty(leadLast) ? "Guest" : leadName).trim()
                + " " + leadLast.trim();

        // String.replace substitutes every occurrence of each placeholder.
        body = body.replace("[LEAD_NAME]", leadFull);
        body = body.replace("[EXHIBIT_COMPANY_NAME]", show.getCompanyName() == null ? "" : show.getCompanyName().trim());
        body = body.replace("[SHOW_NAME]", show.getShowName() == null ? "" : show.getShowName());
        body = body.replace("[LITERATURE_LIST]", literatureList.toString());

        // Without a contact email on the show, [CONTACT_EMAIL] stays in the body as typed.
        if (show.getContactEmail() != null) {
            body = body.replace("[CONTACT_EMAIL]", show.getContactEmail());
        }
        AppLogger.log("Sendmail","**after**"+body);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putExtra("selectedLead", lead.getID());
        intent.putStringArrayListExtra("sendContents", sendContetnURLs);
        intent.putStringArrayListExtra("sendContentsIDs", selectedContentIds);
        // Started from the fragment, so the result is delivered to this fragment's
        // onActivityResult.
        startActivityForResult(intent, AppConstants.SEND_MAIL_REQUEST_CODE);

    }

    /**
     * For the mail request code, whatever the result code, it clears the selection. It empties
     * selectedContents, unticks each content object, regroups the sent records so new sends
     * appear, rebinds the rows and hides the button. Nothing happens if no mail was built or the
     * content is not loaded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == AppConstants.SEND_MAIL_REQUEST_CODE) {
            if (selectedContents != null && contents != null) {
                selectedContents.removeAll(selectedContents);
                for (ShowContent content : (List<ShowContent>)contents) {
                    content.setSelected(false);
                }

                loadSentContentsForLead();
                // Rebinding the groups creates new ContentAdapters with all-false flag arrays, so
                // the ticks disappear from the screen.
                groupAdapter.notifyDataSetChanged();
                sendMailButton.setVisibility(View.GONE);
                // A fresh empty list, so the rebound rows find no ticked IDs.
                selectedContentIds = new ArrayList<String>();
            }
        }

    }

    /**
     * If the app lost its current show, it looks the show up again by the event number and receipt
     * saved in onSaveInstanceState. The lead id comes from the saved state when nonzero, else from
     * the arguments. The lead is loaded here on the main thread, and LoadContentTask reloads it
     * later.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        if (savedInstanceState != null) {
            if (ExhibitorApp.getCurrentShow() == null) {

                int eventNumber = savedInstanceState.getInt("eventId");
                String receipt = savedInstanceState.getString("receipt_number");
                ExhibitorApp
                        .setCurrentShow(
                                ManagedObjectContext.getInstance().findShowByActivationCode(eventNumber, receipt));
            }
            if (savedInstanceState.getLong("uid", 0) != 0) {
                leadId = savedInstanceState.getLong("uid", 0);
            }
            selectedContentIds = savedInstanceState.getStringArrayList("selectedContentIDs");
        }

        // After system recreation newInstance is not involved, so the field is 0 and the arguments
        // supply the id.
        if (leadId == 0)
            leadId = getArguments().getLong("uid");

        lead = ManagedObjectContext.getInstance().findLeadByID(leadId);

        selectedGroup = -1;

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(
                R.layout.fragment_send_content_lead_info, container, false);

        // These views are used by updateVisibility, onActivityCreated, onActivityResult and the
        // adapters.
        contentList = (RecyclerView) rootView.findViewById(R.id.sendContentList);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_send_content);
        noRecordsText = (TextView) rootView.findViewById(R.id.norecords_send_content);
        sendMailButton = (FloatingActionButton) rootView.findViewById(R.id.send_mail_button);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The receiver's handler touches view fields, so it stops together with the view.
        ExhibitorApp.unregisterLocalReceiver(contentReceiver);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dranovio.exhibitor.NOTIFY_CONTENT_QUERY");
        filter.addAction("com.dranovio.exhibitor.NOTIFY_CONTENT_UPDATED");

        // Registered before the task starts, so the broadcast sent from onPostExecute reaches the
        // receiver.
        ExhibitorApp.registerLocalReceiver(contentReceiver, filter);

        // Every resume reloads everything, and the resulting broadcast rebuilds the list.
        new LoadContentTask().execute();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Stores the ticks, plus the show's event number and receipt that onCreate needs to find
        // the show again.
        outState.putStringArrayList("selectedContentIDs", selectedContentIds);
        outState.putInt("eventId", ExhibitorApp.getCurrentShow().getEventNumber());
        outState.putString("receipt_number", ExhibitorApp.getCurrentShow().getReceiptNumber());

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The tour shows until its last tap sets the flag.
        if (!ExhibitorApp.isTourFlagSet("content_tour"))
            setupTour(view);
    }

    /**
     * doInBackground loads the lead, contents and per-type lists into the task. onPostExecute
     * stores them in the fields on the main thread, loads the sent-content fields there, and
     * then sends the completion broadcast.
     */
    private class LoadContentTask extends AsyncTask<Void, Void, Void> {

        /**
         * Filled on the background thread and read only in onPostExecute, so the fragment's own
         * fields are written only on the main thread.
         */
        private Lead loadedLead;
        private List loadedContents;
        private final HashMap<String, List<ShowContent>> loadedByType = new HashMap<>();

        @Override
        protected Void doInBackground(Void... params) {
            ManagedObjectContext ctx = ManagedObjectContext.getInstance();

            loadedLead = ManagedObjectContext.getInstance().findEntityByID(Lead.class, leadId);

            loadedContents = ExhibitorApp.getCurrentShow().getContentForShow();
            List<String> contentTypes = new ArrayList<>();

            // For each enabled type, queries the show's content with a predicate built from the
            // type name and orders it by seqOrder. The types are read in the same index order the
            // group adapter uses.
            for (int i = 0; i < ShowContentHelper.countEnabledContentTypes(); i++) {
                String contentType = ShowContentHelper.contentTypeAt(i);

                List<ShowContent> listForType = ctx.getAllContentThatMatchPredicate(ExhibitorApp.getCurrentShow(), "type = " + contentType, "seqOrder", true);
                loadedByType.put(contentType, listForType);
            }

            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            lead = loadedLead;
            contents = loadedContents;
            contentsByType = loadedByType;
            // Every loaded item adds its matching sent records to the accumulated list before the
            // map is built.
            for (List<ShowContent> listForType : loadedByType.values()) {
                for (ShowContent showContent : listForType) {
                    loadSentContentsForContent(showContent);
                }
            }

            loadSentContentsForLead();
            // The receiver handles this broadcast by calling updateVisibility, which shows the
            // loaded groups.
            ExhibitorApp.sendLocalBroadcast(new Intent("com.dranovio.exhibitor.NOTIFY_CONTENT_QUERY"));
            super.onPostExecute(result);
        }
    }

    /**
     * Rows of one group. A collapsed group shows at most its first three items. selectedFlags
     * tracks ticks by position; it is sized at construction, so a new adapter starts with only the
     * IDs found in selectedContentIds ticked.
     */
    public class ContentAdapter extends RecyclerView.Adapter {

        List items;
        int groupIndex;
        private final boolean[] selectedFlags;

        @Override
        public int getItemCount() {
            // Example: 7 items show 7 when expanded and 3 when collapsed; 2 items show 2. A null
            // or empty list shows 0 when collapsed.
            if (groupIndex == selectedGroup)
                return items.size();
            else
                return items != null && items.size() > 0 ? (items.size() <= 3 ? items.size() : 3) : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {

            final ShowContent content = (ShowContent) items.get(i);

            if (!TextUtils.isEmpty(content.getContentTitle()))
                ((ContentViewHolder) viewHolder).titleText.setText(Html.fromHtml(content.getContentTitle()));

            final ContentViewHolder contentHolder = ((ContentViewHolder) viewHolder);

            // The position is stored on the checkbox, because the listener reads it from there and
            // a recycled holder may be rebound to another position.
            contentHolder.checkBox.setTag(i);


            // The listener is attached before setChecked below, so a state change from binding
            // also runs it and keeps the shared ID list in step.
            contentHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    int position = (int) compoundButton.getTag();
                    selectedFlags[position] = b;

                    ((ShowContent) items.get(position)).setSelected(b);
                    ShowContent selectedContent = (ShowContent) items.get(position);
                    if (b) {
                        // The contains check keeps the IDs free of duplicates.
                        if (!selectedContentIds.contains(selectedContent.getContentID()))
                            selectedContentIds.add(selectedContent.getContentID());
                    } else {
                        selectedContentIds.remove(selectedContent.getContentID());
                    }

                    // selectedContentIds is shared by every group, so the button shows while any
                    // item in any group is ticked.
                    if (selectedContentIds.size() > 0) {
                        sendMailButton.setVisibility(View.VISIBLE);
                    } else {
                        sendMailButton.setVisibility(View.GONE);
                    }
                }
            });

            // An item is ticked if its ID is in the shared list or it was already ticked in this
            // adapter.
            selectedFlags[i] = selectedContentIds.contains(content.getContentID()) || selectedFlags[i];

            contentHolder.checkBox.setSelected(selectedFlags[i]);
            contentHolder.checkBox.setChecked(selectedFlags[i]);


            // Keys in this map exist only for content sent to this lead.
            if (sentContentsByContentId != null) {
                ArrayList<SentContent> matchingSentContent = sentContentsByContentId.get(content.getContentID());

                if (matchingSentContent != null && matchingSentContent.size() != 0) {

                    contentHolder.subText.setVisibility(View.VISIBLE);
                    //Show most recent content
                    if (SendContentFragment.this.sentContents.size() > 0) {
                        // Size is nonzero here, so this takes the last record for this ID in query
                        // order.
                        SentContent sent = matchingSentContent.get(matchingSentContent.size() == 0 ? 0 : matchingSentContent.size() - 1);
                        // A dirty record shows the queue label; otherwise the record's string form
                        // is shown.
                        if (sent.isDirty()) {
                            contentHolder.subText.setText("In Send Queue");
                        } else
                            contentHolder.subText.setText(sent.toString());
                    }
                } else {
                    contentHolder.subText.setVisibility(View.GONE);
                }
            }

            // The same listener type serves the info button and the whole row; onClick tells them
            // apart by view id.
            contentHolder.infoButton.setOnClickListener(new ContentClickListener(content, i, contentHolder.itemView));
            contentHolder.itemView.setOnClickListener(new ContentClickListener(content, i, contentHolder.itemView));

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View rootView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.send_content_content_list_item, viewGroup, false);

            return new ContentViewHolder(rootView);
        }

        /**
         * The list must not be null, since its size fixes the flag array.
         */
        public ContentAdapter(List content, int i) {
            this.items = content;
            this.groupIndex = i;
            selectedFlags = new boolean[content.size()];
        }

        public class ContentViewHolder extends RecyclerView.ViewHolder {

            public View itemView;
            public TextView titleText;
            public TextView subText;
            public CheckBox checkBox;
            public CustomFontAwesomeTextView infoButton;

            public ContentViewHolder(View itemView) {
                super(itemView);

                this.itemView = itemView;

                titleText = (TextView) itemView.findViewById(R.id.title_text);
                subText = (TextView) this.itemView.findViewById(R.id.sub_text);
                checkBox = (CheckBox) this.itemView.findViewById(R.id.content_checkbox);
                infoButton = (CustomFontAwesomeTextView) this.itemView.findViewById(R.id.contentInfoItem);
            }
        }

        public class ContentClickListener implements View.OnClickListener {

            ShowContent content;
            int position;
            View itemView;

            public ContentClickListener(ShowContent content, int i, View itemView) {
                this.content = content;
                this.position = i;
                this.itemView = itemView;
            }

            @Override
            public void onClick(View view) {
                // The info button opens a viewer. Type "pdf" (after trimming) opens the PDF
                // activity with the URL as data and the PDF MIME type; any other type opens the
                // web view with URL, title and type extras.
                if (view.getId() == R.id.contentInfoItem) {
                    Intent intent = new Intent(getActivity(), content.getType().trim().equals("pdf") ? OpenPDFActivity.class : OpenWebviewActivity.class);

                    if (content.getType().trim().equals("pdf")) {
                        intent.setDataAndType(Uri.parse(content.getContentURL()), "application/pdf");
                    } else {
                        intent.putExtra("CONTENT_URL", content.getContentURL());
                        intent.putExtra("CONTENT_TITLE", content.getContentTitle());
                        intent.putExtra("CONTENT_TYPE", content.getType());
                    }

                    Analytics.EulaAcceptor.onContentOpened();
                    NavigationUtils.startActivityFromFragment(intent, getActivity());
                } else {
                    // Tapping the row toggles the checkbox, which fires the checked listener, so
                    // the IDs and the button update just as with a direct tick.
                    CheckBox checkBox = (CheckBox) itemView.findViewById(R.id.content_checkbox);
                    checkBox.setChecked(!checkBox.isChecked());
                }
            }
        }
    }

    /**
     * One row per enabled content type; position i shows the type at index i in ShowContentHelper.
     */
    public class ContentGroupAdapter extends RecyclerView.Adapter {


        public ContentGroupAdapter() {
        }

        @Override
        public int getItemCount() {
            return ShowContentHelper.countEnabledContentTypes();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

            // Type "pdf" uses the show's literature title, "prs" shows "Press Release", and any
            // other type shows "Video".
            final String contentType = ShowContentHelper.contentTypeAt(position);
            ((GroupViewHolder) viewHolder).titleText.setText(contentType.equals("pdf") ? ExhibitorApp.getCurrentShow().getLiteratureTitle() : (contentType.equals("prs") ? "Press Release" : "Video"));

            ((GroupViewHolder) viewHolder).itemList.setLayoutManager(new CustomLinearLayoutManager(getContext()));
            // A new inner adapter on every bind resets its tick flags from the shared ID list. The
            // position is the group index that gets compared with selectedGroup.
            ContentAdapter adapter = new ContentAdapter(contentsByType.get(contentType), position);
            ((GroupViewHolder) viewHolder).itemList.setAdapter(adapter);

            // The expand arrow shows only for groups of more than three items, since a collapsed
            // group shows three. It points up while the group is expanded.
            if (contentsByType.get(contentType) != null && contentsByType.get(contentType).size() > 3) {
                ((GroupViewHolder) viewHolder).expandButton.setVisibility(View.VISIBLE);
                if (position == selectedGroup) {
                    ((GroupViewHolder) viewHolder).expandButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_drop_up_grey600_18dp));
                } else {
                    ((GroupViewHolder) viewHolder).expandButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_drop_down_grey600_18dp));
                }

                ((GroupViewHolder) viewHolder).expandButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the expanded group collapses it. Tapping another group expands
                        // that one and collapses the previous one, because only one index is
                        // stored.
                        if (selectedGroup != position) {
                            selectedGroup = position;
                        } else {
                            selectedGroup = -1;

                        }
                        groupAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                ((GroupViewHolder) viewHolder).expandButton.setVisibility(View.GONE);
            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View rootView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.content_group_recycler_item, viewGroup, false);

            return new GroupViewHolder(rootView);
        }

        /**
         * itemList is the nested RecyclerView that holds this group's ContentAdapter.
         */
        public class GroupViewHolder extends RecyclerView.ViewHolder {

            public View itemView;
            public TextView titleText;
            public RecyclerView itemList;
            public ImageButton expandButton;

            public GroupViewHolder(View itemView) {
                super(itemView);

                this.itemView = itemView;

                titleText = (TextView) this.itemView.findViewById(R.id.group_title);
                itemList = (RecyclerView) this.itemView.findViewById(R.id.survey_answer_list);
                expandButton = (ImageButton) this.itemView.findViewById(R.id.expButton);
            }
        }


    }


}
