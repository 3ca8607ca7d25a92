/*
 * Shows one lead's details as a vertical list of groups, one row per FilterGroup of the current
 * show, with nested lists for contact fields and for the signature row. loadFilterGroups queries
 * the groups and drops those other than SMR_FN that have no matching FilterMaster entries, and it
 * also drops the signature group when signatures are off. The resulting cursor goes to
 * LeadInfoAdapter, which picks a row layout by group type and fills it from the lead, its
 * qualifiers, its demographics and its survey answers. Contact and signature groups each get a
 * child adapter, ContactDisplayAdapter or SignatureAdapter, backed by its own FilterMaster cursor.
 * Rating edits use an AlertDialog that writes to the lead and saves the shared
 * ManagedObjectContext. Signatures are captured through LeadSignActivity with request code 100,
 * after which the groups reload and any pending rating dialog appears.
 */
package com.dranovio.exhibitor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranovio.exhibitor.models.FilterGroup;
import com.dranovio.exhibitor.models.FilterMaster;
import com.dranovio.exhibitor.models.Lead;
import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.models.Qualifier;
import com.dranovio.exhibitor.models.SurveyAnswer;
import com.dranovio.exhibitor.models.SurveyQuestion;
import com.dranovio.exhibitor.ui.CustomFontAwesomeTextView;
import com.dranovio.exhibitor.ui.CustomLinearLayoutManager;
import com.dranovio.exhibitor.util.NavigationUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Holds the lead and the flow flags shared by the inner adapters, which read lead directly and
 * call back into the fragment for dialogs and activity launches.
 */
public class LeadInfoFragment extends Fragment {

    /**
     * The lead on display, set only by newInstance; every bind method and both rating dialogs read
     * it, and the dialogs write rating changes back to it.
     */
    Lead lead;
    RecyclerView recyclerView;
    LeadInfoAdapter adapter;
    /**
     * Cursor behind the top-level adapter; each loadFilterGroups call closes the old one before
     * querying a new one.
     */
    Cursor cursor;
    /**
     * The host activity as a GroupEditListener; null between onDestroyView and the next
     * onCreateView.
     */
    GroupEditListener groupEditListener;
    /**
     * True when the caller wants the rating prompt after opening; cleared once the signature
     * screen is launched, so that branch runs only once.
     */
    boolean ratingRequested;
    /**
     * Resolved in onActivityCreated; decides whether the signature group is listed and whether a
     * missing signature must be captured before rating.
     */
    boolean signatureEnabled;
    /**
     * Set from the show's rating setting only when a rating was requested; showRatingDialog clears
     * it, so one request yields at most one dialog.
     */
    boolean ratingPending;

    /**
     * Implemented by the host activity, which is cast to this type in onAttach, to open the editor
     * for a group given its type and uid.
     */
    public interface GroupEditListener {

        void onGroupEdit(String type, String groupUid);

    }

    /**
     * Lets the inner click listener reach the private openExtApiUrl.
     */
    static void launchExtApi(LeadInfoFragment leadInfoFragment) {
        leadInfoFragment.openExtApiUrl();
    }

    /**
     * The lead and the flag go into fields rather than into the Bundle, which is attached empty.
     */
    public static LeadInfoFragment newInstance(Lead lead, boolean isRatingRequested) {
        LeadInfoFragment fragment = new LeadInfoFragment();
        fragment.lead = lead;
        fragment.ratingRequested = isRatingRequested;
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Does nothing when the lead has no external URL; otherwise it opens OpenWebviewActivity with
     * the URL and the show's configured button title as extras.
     */
    private void openExtApiUrl() {
        if (lead.getLeadExtAPIUrl() != null && !lead.getLeadExtAPIUrl().isEmpty()) {
            Intent intent = new Intent(requireContext(), OpenWebviewActivity.class);
            intent.putExtra("CONTENT_URL", lead.getLeadExtAPIUrl());
            String title =  ExhibitorApp.getCurrentShow().getExt_api_button_title();
            intent.putExtra("CONTENT_TITLE", title);
            NavigationUtils.startActivityFromFragment(intent,getActivity());
        }
    }

    private void loadFilterGroups() {
        // Builds an SQL NOT IN list as a string left open, without its closing quote and
        // parenthesis, so more types can be appended; SMR_CONT and SMR_ORDR are always excluded.
        String whereValues = "type NOT IN ('SMR_CONT','SMR_ORDR";
        if (!signatureEnabled) {
            // With signatures off, the signature group is excluded up front and so never reaches
            // the per-group field check below.
            whereValues += "','LEAD_GROUP_1";
        }
        // Closes the list only for this first query; whereValues itself stays open for the loop.
        String whereSnippet = whereValues + "') ";
        // Lists the groups that survive the fixed exclusions, in sequence order, so each one can
        // be tested for field entries.
        Cursor cursor = ManagedObjectContext.getInstance().query(FilterGroup.class, FilterGroup.COLUMNS,
                "eventId='"+ExhibitorApp.getCurrentShow().getEventNumber()+"' AND "+whereSnippet, "sequence", true);
        if(cursor!=null) {
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        // Groups without any matching filter master entries are excluded too
                        String groupType = cursor.getString(cursor.getColumnIndex("type"));
                        String masterSnippet = " AND type='" + groupType + "'";
                        // SMR_FN groups skip the check and always stay in the final list.
                        if (!groupType.equals("SMR_FN")) {
                            if (groupType.equals("LEAD_GROUP_1")) {
                                // The signature group's fields are stored with type SMR_SIGN, so
                                // that type is checked instead of the group's own.
                                masterSnippet = " AND type='SMR_SIGN'";
                            }
                            Cursor mastercursor = ManagedObjectContext.getInstance().query(FilterMaster.class, FilterMaster.COLUMNS,
                                    "show_id=" + ExhibitorApp.getCurrentShow().getEventNumber() + masterSnippet, "sequence", true);
                            if (mastercursor != null) {
                                // A group with at least one field is kept; a null master cursor
                                // falls through and excludes the group just like an empty one.
                                boolean hasEntries = mastercursor.getCount() > 0;
                                mastercursor.close();
                                if (hasEntries) {
                                    continue;
                                }
                            }
                            // Example: with signatures on and no SMR_NOTE fields, whereValues
                            // grows to type NOT IN ('SMR_CONT','SMR_ORDR','SMR_NOTE and is closed
                            // below.
                            whereValues += "','" + groupType;
                        }
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
        }

        // Closes the accumulated list for the final query.
        whereValues += "') ";

        // Kept in a field so onDestroy can close it. This cursor backs the top-level adapter for as long
        // as that adapter is shown.
        if (this.cursor != null) {
            this.cursor.close();
        }
        this.cursor = ManagedObjectContext.getInstance().query(FilterGroup.class, FilterGroup.COLUMNS,
                "eventId='"+ExhibitorApp.getCurrentShow().getEventNumber()+"' AND "+whereValues, "sequence", true);

        // The layout manager and adapter are rebuilt on each call, so a reload after signing swaps
        // in a fresh list bound to the new cursor.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(requireContext());
        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new LeadInfoAdapter(this.cursor);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A signature override of 0 defers to the show's own signature flag. Any other value enables
        // signatures only when it equals FilterConstants.SIGNATURE_ENABLED.
        signatureEnabled = ExhibitorApp.getSignatureOverride() == 0 ? ExhibitorApp.getCurrentShow().isSignature_enabled() : ExhibitorApp.getSignatureOverride() == FilterConstants.SIGNATURE_ENABLED;
        // ratingPending stays false unless a rating was requested, so a plain signature edit never
        // triggers the dialog in onActivityResult.
        if (ratingRequested) {
            ratingPending = ExhibitorApp.getCurrentShow().shouldDisplayRating();
        }
        loadFilterGroups();
        // A missing signature is captured before rating: clearing ratingRequested and launching
        // the signature screen defers the rating dialog to onActivityResult.
        if (ratingRequested && signatureEnabled && !lead.isHasSignature()) {
            ratingRequested=false;
            Intent intent = new Intent(requireContext(), LeadSignActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("uid", lead.getID());
            startActivityForResult(intent, 100);
        } else if (ratingRequested && ratingPending) {
            // Passing -1 makes the dialog refresh row 0 when confirmed.
            showRatingDialog(-1);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                // Only a successful signature reloads the groups, so the signature row shows the
                // new signed state.
                if (resultCode == Activity.RESULT_OK) {
                    loadFilterGroups();
                }
                // The pending rating is offered whether or not the signature was saved.
                if(ratingPending) {
                    showRatingDialog(-1);
                }
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host activity does not implement
        // GroupEditListener.
        groupEditListener = (GroupEditListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_lead_info, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.lead_recycler_view);
        // Re-reads the listener because onDestroyView clears it, and a recreated view needs it
        // back.
        groupEditListener = (GroupEditListener) requireContext();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the top-level cursor held in the field.
        if(this.cursor!=null){
            this.cursor.close();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared together with the view; ItemActionClickListener checks for null before calling
        // it.
        groupEditListener = null;
    }

    /**
     * position is the adapter row to refresh after saving; -1 refreshes row 0.
     */
    public void showRatingDialog(int position) {
        // Cleared up front so onActivityResult does not offer the dialog again.
        ratingPending = false;
        View rateView = getLayoutInflater().inflate(R.layout.lead_rating_view, null, false);
        final RatingBar ratingBar = (RatingBar) rateView.findViewById(R.id.rate_bar);
        // The dialog starts from the lead's current rating.
        ratingBar.setRating(lead.getRating());
        new AlertDialog.Builder(requireContext()).setTitle(R.string.lead_rating_title)
                .setView(rateView)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The float rating is truncated to int, so 3.5 stars would be saved as 3.
                        lead.setRating((int) ratingBar.getRating());
                        // Adds update flag 16, marks the lead for sync and as dirty, then saves
                        // the shared context before the row is redrawn with the new rating.
                        lead.addContentUpdateFlag(16);
                        lead.markAsNeedsToSync();
                        lead.setRecordDirty(true);
                        ManagedObjectContext.getInstance().save();
                        if (position != -1) {
                            adapter.notifyItemChanged(position);
                        } else {
                            adapter.notifyItemChanged(0);
                        }
                    }
                }).setNegativeButton(R.string.cancel_label, null).show();
    }

    /**
     * Renders one row per FilterGroup from the cursor built by loadFilterGroups and moves that
     * cursor to the row on each call; the fragment, not this adapter, closes it.
     */
    public class LeadInfoAdapter extends RecyclerView.Adapter {

        Cursor cursor;

        public LeadInfoAdapter( Cursor cursor) {
            this.cursor = cursor;
        }

        /**
         * Maps group type to view type, using 11 to 17 for the listed types and 10, the contact
         * layout, for any other type or for a row the cursor cannot reach.
         */
        @Override
        public int getItemViewType(int position) {
            if(cursor.moveToPosition(position)){
                String groupType = cursor.getString(cursor.getColumnIndex("type"));
                switch (groupType){
                    case "SMR_DEMO": return 11;
                    case "SMR_NOTE": return 12;
                    case "SMR_QUAL": return 13;
                    case "SMR_SURV": return 14;
                    case "SMR_CONT": return 15;
                    case "SMR_ORDR": return 16;
                    case "LEAD_GROUP_1": return 17;
                }
            }
            return 10;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Only 10, 12 and 17 get their own holders; 11, 13, 14, 15 and 16 fall through to a
            // plain GroupViewHolder on the group item layout.
            switch (viewType){
                case 10:
                    View contactView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.lead_info_contact, parent, false);
                    return new ContactViewHolder(contactView);
                case 12:
                    View notesView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.lead_info_group_item, parent, false);
                    return new NotesViewHolder(notesView);
                case 17:
                    View signView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.lead_info_group_one, parent, false);
                    return new ContactListViewHolder(signView);
            }
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.lead_info_group_item, parent, false);
            return new GroupViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

            // Reads name, type and uid for this row; the type drives both the header handling and
            // the body dispatch below.
            if(cursor.moveToPosition(position)){
                String groupName = cursor.getString(cursor.getColumnIndex("name"));
                String groupType = cursor.getString(cursor.getColumnIndex("type"));
                String groupUid = cursor.getString(cursor.getColumnIndex("uid"));
                Log.e("DynamicFields", groupName+"*********"+groupType);
                // Every holder type extends GroupViewHolder, so the title and edit icon are set on
                // every row.
                if(holder instanceof GroupViewHolder){
                    GroupViewHolder groupViewHolder = (GroupViewHolder)holder;
                    groupViewHolder.titleView.setText(TextUtils.isEmpty(groupName)?"":groupName);
                    // Demographics and the signature group have no edit action, so their edit icon
                    // is hidden.
                    if(!TextUtils.isEmpty(groupType)&& (groupType.equals("SMR_DEMO")||groupType.equals("LEAD_GROUP_1"))){
                        groupViewHolder.editIcon.setVisibility(View.GONE);
                    }else {
                        groupViewHolder.editIcon.setVisibility(View.VISIBLE);
                    }
                }
                if(holder instanceof ContactViewHolder){
                    ContactViewHolder contactViewHolder = (ContactViewHolder)holder;
                    // Contact rows also show the rating bar and the rating and external-link
                    // buttons; their listeners use ItemActionClickListener, which branches on the
                    // clicked view's id.
                    contactViewHolder.ratingIcon.setVisibility(View.VISIBLE);
                    contactViewHolder.ratingBar.setRating(lead.rating);
                    contactViewHolder.ratingIcon.setOnClickListener(new ItemActionClickListener(groupType, groupUid, position));
                    // The external-link button shows only when the show enables it and the lead
                    // has a non-empty URL.
                    if (ExhibitorApp.getCurrentShow().isExt_api_enabled() && !TextUtils.isEmpty(lead.getLeadExtAPIUrl()) ) {
                        contactViewHolder.extApiButton.setVisibility(View.VISIBLE);
                        contactViewHolder.extApiButton.setOnClickListener(new ItemActionClickListener(groupType, groupUid, position));
                        contactViewHolder.extApiIcon.setText("SMS");
                    } else {
                        contactViewHolder.extApiButton.setVisibility(View.GONE);
                    }
                }

                // Fills the group body by type; SMR_CONT and SMR_ORDR rows get no body, and any
                // other type is treated as a contact group.
                switch (groupType){
                    case "SMR_DEMO": bindDemographics(holder);
                        break;
                    case "SMR_NOTE": bindNotes(holder);
                        break;
                    case "SMR_QUAL": bindQualifiers(holder);
                        break;
                    case "LEAD_GROUP_1": bindFilterMasterGroup(groupUid, holder);
                        break;
                    case "SMR_SURV": bindSurveys(holder);
                        break;
                    case "SMR_CONT":
                    case "SMR_ORDR":
                        break;
                    default: bindContacts(groupUid, holder);
                }
                // The cast holds for every holder, since each one extends GroupViewHolder; the
                // edit listener is attached even where the icon is hidden.
                GroupViewHolder groupViewHolder = (GroupViewHolder)holder;
                groupViewHolder.editIcon.setOnClickListener(new ItemActionClickListener(groupType, groupUid, position));
            }
        }

        @Override
        public int getItemCount() {
            // A null cursor yields an empty list.
            return cursor==null?0:cursor.getCount();
        }

        //=====================================
        // BIND VIEW HOLDER FOR EACH GROUP
        //=====================================

        private void bindContacts(String groupUid, RecyclerView.ViewHolder holder) {
            // Reached only for view type 10 rows, which are ContactViewHolders.
            ContactViewHolder contactViewHolder = (ContactViewHolder)holder;
            CustomLinearLayoutManager mLayoutManager = new CustomLinearLayoutManager(contactViewHolder.contactList.getContext());
            contactViewHolder.contactList.setLayoutManager(mLayoutManager);
            // Fields that are always hidden or have no value on this lead are excluded
            String whereValues = "";
            // These two entries are always added, so the length check below always passes.
            whereValues+="'SMR_FN', ";
            whereValues += "'SMR_LN', ";
            if(TextUtils.isEmpty(lead.getPhoneNumber()))
                whereValues += "'SMR_PHN', ";
            if(TextUtils.isEmpty(lead.getEmailAddress()))
                whereValues += "'SMR_EMAIL', ";
            if(TextUtils.isEmpty(lead.getPrimaryAddress()))
                whereValues += "'SMR_ADDR1', ";
            if(TextUtils.isEmpty(lead.getSecondaryAddress()))
                whereValues += "'SMR_ADDR2', ";
            if(TextUtils.isEmpty(lead.getStateName()))
                whereValues += "'SMR_STATE', ";
            if(TextUtils.isEmpty(lead.getCity()))
                whereValues += "'SMR_CITY', ";
            if(TextUtils.isEmpty(lead.getCountry()))
                whereValues += "'SMR_COUN', ";
            if(TextUtils.isEmpty(lead.getZipCode()))
                whereValues += "'SMR_ZIP', ";
            if(TextUtils.isEmpty(lead.getFaxNumber()))
                whereValues += "'SMR_FAX', ";
            if(TextUtils.isEmpty(lead.getBadgeNumber()))
                whereValues += "'SMR_BDG', ";

            if(whereValues.length()>0) {
                // Cuts the trailing comma and space; for example, a lead missing only a phone
                // gives AND type NOT IN ( 'SMR_FN', 'SMR_LN', 'SMR_PHN' ).
                whereValues = " AND type NOT IN ( " + whereValues.substring(0, whereValues.length() - 2) + " )";
            }
            String whereSnippet = "show_id="+ExhibitorApp.getCurrentShow().getEventNumber()+" AND groupUid='"+groupUid+"'"+whereValues;
            Cursor cursor = ManagedObjectContext.getInstance().query(FilterMaster.class, FilterMaster.COLUMNS,
                    whereSnippet, "sequence", true);
            // A non-empty cursor is handed to the new child adapter, and the replaced adapter's
            // cursor is closed only after the swap, so the list never reads a closed cursor.
            if(cursor!=null && cursor.getCount()>0){
                RecyclerView.Adapter previous = contactViewHolder.contactList.getAdapter();
                contactViewHolder.contactList.setAdapter(new ContactDisplayAdapter(cursor));
                if (previous instanceof ContactDisplayAdapter && ((ContactDisplayAdapter) previous).cursor != null) {
                    ((ContactDisplayAdapter) previous).cursor.close();
                }
            } else if (cursor != null) {
                // An empty result is closed, and any previous child adapter stays in place.
                cursor.close();
            }
        }

        private void bindDemographics(RecyclerView.ViewHolder holder) {
            // Demographic answers for this lead; each item supplies a display value and a type
            // line.
            List<ScanData> demographics =  ManagedObjectContext.getInstance().findAllDemographicsQuestionByLeadId(lead.getID());
            if(demographics!=null && demographics.size()>0) {
                SpannableStringBuilder notesBuilder = new SpannableStringBuilder();
                // Becomes true only if some item has a non-empty display value; otherwise the
                // placeholder text is shown.
                boolean showDemo = false;
                for (int i = 0; i < demographics.size(); i++) {
                    ScanData item = demographics.get(i);
                    // Bold comes from the literal <b> tags parsed by Html.fromHtml, because
                    // toString below keeps only the text and not the StyleSpan.
                    SpannableStringBuilder titleBuilder = new SpannableStringBuilder("<b>");
                    titleBuilder.append(item.displayValue);
                    if (!TextUtils.isEmpty(item.displayValue)) {
                        showDemo = true;
                    }
                    titleBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, titleBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    titleBuilder.append("</b>");
                    titleBuilder.append("<br>");
                    titleBuilder.append(item.type);
                    notesBuilder.append(titleBuilder);
                    // Example: two items give <b>A</b><br>X<br><b>B</b><br>Y, each value in bold
                    // followed by its type, with no trailing break.
                    if (i < demographics.size() - 1) {
                        notesBuilder.append("<br>");
                    }

                }
                if (notesBuilder.length() > 0 && showDemo) {
                    GroupViewHolder groupViewHolder = (GroupViewHolder)holder;
                    TextView notesTextView = groupViewHolder.notesView;
                    notesTextView.setLineSpacing(1, 1.5f);
                    String formattedQual = notesBuilder.toString();
                    notesTextView.setText(Html.fromHtml(formattedQual));
                    return;
                }
            }
            // Reached when there are no demographics or none of them has a display value.
            GroupViewHolder groupViewHolder = (GroupViewHolder)holder;
            groupViewHolder.notesView.setText("No Demographics Available");
            groupViewHolder.notesView.setGravity(Gravity.CENTER);
        }

        private void bindNotes(RecyclerView.ViewHolder holder) {
            // Notes are trimmed of surrounding whitespace; null or empty notes show a centered
            // placeholder.
            if(!TextUtils.isEmpty(lead.getNotes())) {
                NotesViewHolder notesViewHolder = (NotesViewHolder)holder;
                notesViewHolder.notesText.setText(lead.getNotes().trim());
            }else {
                NotesViewHolder notesViewHolder = (NotesViewHolder)holder;
                notesViewHolder.notesText.setText("No Notes Available");
                notesViewHolder.notesText.setGravity(Gravity.CENTER);

            }
        }

        private void bindQualifiers(RecyclerView.ViewHolder holder) {
            // Each non-empty qualifier name is followed by <br>, so A and B give A<br>B<br>; if
            // every name is empty, the view gets empty text rather than the placeholder.
            List<Qualifier> qualifiers = lead.getQualifiersForLead();
            if(qualifiers!=null && qualifiers.size()>0) {
                String qualText = "";
                for (Qualifier qualifier : qualifiers) {
                    if(!TextUtils.isEmpty(qualifier.getQualifierName())) {
                        qualText += qualifier.getQualifierName();
                        if (qualText.length() > 0) {
                            qualText += "<br>";
                        }
                    }

                }
                GroupViewHolder groupViewHolder = (GroupViewHolder)holder;
                TextView notesTextView = groupViewHolder.notesView;
                notesTextView.setLineSpacing(1, 1.5f);
                notesTextView.setText(Html.fromHtml(qualText));
            }else {
                GroupViewHolder groupViewHolder = (GroupViewHolder)holder;
                groupViewHolder.notesView.setText("No Qualifiers Available");
                groupViewHolder.notesView.setGravity(Gravity.CENTER);
            }
        }

        private void bindSurveys(RecyclerView.ViewHolder holder) {
            List<SurveyQuestion> surveyQuestions = ExhibitorApp.getCurrentShow().getSurveyQuestionsForShow();
            if (surveyQuestions != null && surveyQuestions.size() > 0) {
                // Sorts questions by numeric SID so the output order does not depend on stored
                // order; this reorders the returned list in place.
                Collections.sort(surveyQuestions, new Comparator<SurveyQuestion>() {
                    @Override
                    public int compare(SurveyQuestion surveyQuestion, SurveyQuestion t1) {
                        return Integer.valueOf(surveyQuestion.getQuestionSID()).compareTo(Integer.valueOf(t1.getQuestionSID()));
                    }
                });

                SpannableStringBuilder notesBuilder = new SpannableStringBuilder();
                for (int i = 0; i < surveyQuestions.size(); i++) {
                    // Answers are fetched separately for each question and sorted by answer SID.
                    List<SurveyAnswer> answers = ManagedObjectContext.getInstance().findSurveyAnswersForLead(lead, surveyQuestions.get(i));
                    Collections.sort(answers, new Comparator<SurveyAnswer>() {
                        @Override
                        public int compare(SurveyAnswer surveyAnswer, SurveyAnswer t1) {
                            return Integer.compare(surveyAnswer.getAnswerSID(), t1.getAnswerSID());
                        }
                    });
                    // Questions without answers add nothing; an answered question adds its text in
                    // bold, then one answer per line.
                    if (answers != null && answers.size() > 0) {
                        SpannableStringBuilder titleBuilder = new SpannableStringBuilder("<b>");
                        titleBuilder.append(surveyQuestions.get(i).getQuestionText());
                        titleBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, titleBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        titleBuilder.append("</b>");
                        for (int j = 0; j < answers.size(); j++) {
                            titleBuilder.append("<br>");
                            titleBuilder.append(answers.get(j).getAnswerText());
                        }
                        notesBuilder.append(titleBuilder);
                        // Two breaks leave a blank line before the next question in the list.
                        if (i < surveyQuestions.size() - 1) {
                            notesBuilder.append("<br>");
                            notesBuilder.append("<br>");
                        }
                    }
                }
                // Falls through to the placeholder when no question has an answer.
                if (notesBuilder.length() > 0) {
                    GroupViewHolder groupViewHolder = (GroupViewHolder)holder;
                    TextView notesTextView = groupViewHolder.notesView;
                    notesTextView.setLineSpacing(1, 1.5f);
                    String notesText = notesBuilder.toString();
                    notesTextView.setText(Html.fromHtml(notesText));
                    return;
                }
            }
            GroupViewHolder groupViewHolder = (GroupViewHolder)holder;
            groupViewHolder.notesView.setText("No Survey Available");
            groupViewHolder.notesView.setGravity(Gravity.CENTER);
        }

        private void bindFilterMasterGroup(String groupUid, RecyclerView.ViewHolder holder) {
            // Reached only for view type 17 rows, which are ContactListViewHolders.
            ContactListViewHolder contactListViewHolder = (ContactListViewHolder)holder;
            CustomLinearLayoutManager mLayoutManager = new CustomLinearLayoutManager(contactListViewHolder.contactList.getContext());
            contactListViewHolder.contactList.setLayoutManager(mLayoutManager);
            Log.e("DynamicFields", groupUid+"*********fetch");
            // Unlike bindContacts, every field in the group is listed, with no filtering by the
            // lead's values.
            String masterSnippet = "show_id=" + ExhibitorApp.getCurrentShow().getEventNumber() + " AND groupUid='" + groupUid + "'";
            Cursor cursor = ManagedObjectContext.getInstance().query(FilterMaster.class, FilterMaster.COLUMNS, masterSnippet, "sequence", true);
            // Same cursor hand-off as bindContacts: the new adapter takes the cursor, and the
            // replaced adapter's cursor is closed after the swap.
            if(cursor!=null && cursor.getCount()>0){
                RecyclerView.Adapter previous = contactListViewHolder.contactList.getAdapter();
                contactListViewHolder.contactList.setAdapter(new SignatureAdapter(cursor));
                if (previous instanceof SignatureAdapter && ((SignatureAdapter) previous).cursor != null) {
                    ((SignatureAdapter) previous).cursor.close();
                }
            } else if (cursor != null) {
                cursor.close();
            }
        }


        //=====================================
        // VIEW HOLDERS
        //=====================================

        public class GroupViewHolder extends RecyclerView.ViewHolder {
            public View rootView;
            public TextView titleView;
            public ImageButton editIcon;
            public TextView notesView;

            /**
             * Base holder for every row; the subclasses add their own views on top of these four
             * lookups.
             */
            public GroupViewHolder(View itemView) {
                super(itemView);
                rootView = itemView;
                titleView = (TextView)rootView.findViewById(R.id.group_title);
                editIcon = (ImageButton)rootView.findViewById(R.id.group_edit_icon);
                notesView = (TextView) rootView.findViewById(R.id.notesContent);
            }
        }

        public class NotesViewHolder extends GroupViewHolder {

            public TextView notesText;

            public NotesViewHolder(View itemView) {
                super(itemView);
                rootView = itemView;
                // Looks up the same id as the inherited notesView, so both fields refer to the
                // same TextView.
                notesText = (TextView)rootView.findViewById(R.id.notesContent);
            }
        }

        public class ContactViewHolder extends GroupViewHolder {

            public RecyclerView contactList;
            public RelativeLayout ratingIcon;
            public RelativeLayout extApiButton;
            public RatingBar ratingBar;
            public TextView extApiIcon;

            /**
             * Contact rows add the nested field list, the rating bar with its button, and the
             * external-link button with its label.
             */
            public ContactViewHolder(View itemView) {
                super(itemView);
                rootView = itemView;
                contactList = (RecyclerView)rootView.findViewById(R.id.contact_recyclerview);
                ratingIcon = (RelativeLayout)rootView.findViewById(R.id.rate_icon);
                extApiButton = (RelativeLayout)rootView.findViewById(R.id.lead_ext_api_btn);
                ratingBar = (RatingBar) rootView.findViewById(R.id.rate_bar);
                extApiIcon = (TextView) rootView.findViewById(R.id.ext_api_icon);
            }
        }

        public class ContactListViewHolder extends GroupViewHolder {

            public RecyclerView contactList;

            public ContactListViewHolder(View itemView) {
                super(itemView);
                rootView =  itemView;
                contactList = (RecyclerView)rootView.findViewById(R.id.contact_recyclerview);
            }
        }

        //=====================================
        // CLICK LISTENER
        //=====================================
        public class ItemActionClickListener implements View.OnClickListener {

            String uid;
            String type;
            int position;

            /**
             * type, uid and position are fixed at bind time and used by whichever button this
             * instance is attached to.
             */
            public ItemActionClickListener(String type, String uid, int position) {
                this.uid = uid;
                this.type = type;
                this.position = position;

            }

            @Override
            public void onClick(View view) {
                // One listener class serves the edit, external-link and rating buttons, and the
                // clicked view's id picks the action.
                switch (view.getId()) {
                    case R.id.group_edit_icon: {
                        if(groupEditListener!=null){
                            groupEditListener.onGroupEdit(type, uid);
                        }
                        break;
                    }

                    case R.id.lead_ext_api_btn: {
                        launchExtApi(LeadInfoFragment.this);
                        break;
                    }
                    // Same rating flow as showRatingDialog, but it refreshes the row this listener
                    // was bound to and leaves ratingPending unchanged.
                    case R.id.rate_icon: {
                        LayoutInflater inflater = getLayoutInflater();
                        View rateView = inflater.inflate(R.layout.lead_rating_view, null, false);
                        final RatingBar ratingBar = (RatingBar) rateView.findViewById(R.id.rate_bar);
                        ratingBar.setRating(lead.getRating());
                        new AlertDialog.Builder(requireContext()).setTitle(R.string.lead_rating_title)
                                .setView(rateView)
                                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        lead.setRating((int) ratingBar.getRating());
                                        lead.addContentUpdateFlag(16);
                                        lead.markAsNeedsToSync();
                                        lead.setRecordDirty(true);
                                        ManagedObjectContext.getInstance().save();
                                        adapter.notifyItemChanged(position);
                                    }
                                }).setNegativeButton(R.string.cancel_label, null).show();
                    }
                }
            }
        }
    }

    /**
     * Shows one label and value row for each FilterMaster field of a contact group, taking each
     * value from the lead by field type.
     */
    public class ContactDisplayAdapter extends RecyclerView.Adapter {

        Cursor cursor;

        public ContactDisplayAdapter(Cursor cursor) {
            this.cursor = cursor;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.lead_info_contact_display_item, parent, false);
            return new ContactDisplayViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The field name is always shown; the value depends on the field type below.
            if(cursor.moveToPosition(position)) {
                String fieldName = cursor.getString(cursor.getColumnIndex("name"));
                ((ContactDisplayViewHolder) holder).fieldNameView.setText(fieldName);
                String fieldType = cursor.getString(cursor.getColumnIndex("type"));
                String groupUid = cursor.getString(cursor.getColumnIndex("groupUid"));
                String showId = cursor.getString(cursor.getColumnIndex("show_id"));

                // A field whose lead value is null or empty, or whose type is not listed, leaves
                // the value view untouched.
                switch (fieldType){
                    case "SMR_FN": //First Name
                    {   if(!TextUtils.isEmpty(lead.getFirstName())) {
                        ((ContactDisplayViewHolder) holder).fieldValueView.setText(Html.fromHtml(lead.getFirstName()));
                    }
                    break;
                    }
                    case "SMR_LN": //Last Name
                    {   if(!TextUtils.isEmpty(lead.getLastName())) {
                        ((ContactDisplayViewHolder) holder).fieldValueView.setText(Html.fromHtml(lead.getLastName()));
                    }break;
                }
                    case "SMR_PHN": //Phone
                    {if(!TextUtils.isEmpty(lead.getPhoneNumber())) {
                        ((ContactDisplayViewHolder) holder).fieldValueView.setText(Html.fromHtml(lead.getPhoneNumber()));
                    }break;
                }
                    case "SMR_EMAIL": //Email Address
                    {if(!TextUtils.isEmpty(lead.getEmailAddress())) {
                        ((ContactDisplayViewHolder) holder).fieldValueView.setText(Html.fromHtml(lead.getEmailAddress()));
                    }break;
                }
                    case "SMR_FAX":  //Fax
                    {if(!TextUtils.isEmpty(lead.getFaxNumber())) {
                        ((ContactDisplayViewHolder) holder).fieldValueView.setText(Html.fromHtml(lead.getFaxNumber()));
                    }break;
                }
                    // The badge number is set as plain text, while the other string fields here go
                    // through Html.fromHtml.
                    case "SMR_BDG": //Badge Number
                    {if(!TextUtils.isEmpty(lead.getBadgeNumber())) {
                        ((ContactDisplayViewHolder) holder).fieldValueView.setText(lead.getBadgeNumber());
                    }break;
                }
                    // The created time is shown only when set, formatted by
                    // ExhibitorApp.formatDateTime.
                    case "SMR_DATE" :  //Created Date
                    {if(lead.getCreatedTime()!=null) {
                        ((ContactDisplayViewHolder) holder).fieldValueView.setText(ExhibitorApp.formatDateTime(lead.getCreatedTime()));
                    }break;
                }
                    case "SMR_ADDR1":  //Address
                    {if(!TextUtils.isEmpty(lead.getPrimaryAddress())) {
                        ((ContactDisplayViewHolder) holder).fieldValueView.setText(Html.fromHtml(lead.getPrimaryAddress()));
                    }break;
                }
                    case "SMR_ADDR2": //Address 2
                    {if(!TextUtils.isEmpty(lead.getSecondaryAddress())) {
                        ((ContactDisplayViewHolder) holder).fieldValueView.setText(Html.fromHtml(lead.getSecondaryAddress()));
                    }
                        break;
                    }
                    case "SMR_STATE": //State
                        if(!TextUtils.isEmpty(lead.getStateName())) {
                            ((ContactDisplayViewHolder) holder).fieldValueView.setText(Html.fromHtml(lead.getStateName()));
                        }
                        break;
                    case "SMR_COUN": //Country
                        if(!TextUtils.isEmpty(lead.getCountry())) {
                            ((ContactDisplayViewHolder) holder).fieldValueView.setText(Html.fromHtml(lead.getCountry()));
                        }
                        break;
                    case "SMR_CITY": //city
                        if(!TextUtils.isEmpty(lead.getCity())) {
                            ((ContactDisplayViewHolder) holder).fieldValueView.setText(Html.fromHtml(lead.getCity()));
                        }
                        break;
                    case "SMR_ZIP": //Zip
                        if(!TextUtils.isEmpty(lead.getZipCode())) {
                            ((ContactDisplayViewHolder) holder).fieldValueView.setText(Html.fromHtml(lead.getZipCode()));
                        }
                        break;
                }
            }
        }


        @Override
        public int getItemCount() {
            // A null cursor yields no rows.
            return cursor==null?0:cursor.getCount();
        }

        //=====================================
        // VIEW HOLDERS
        //=====================================

        public class ContactDisplayViewHolder  extends RecyclerView.ViewHolder {

            public View rootView;
            public TextView fieldNameView;
            public TextView fieldValueView;

            /**
             * Each field row pairs a name view with a value view.
             */
            public ContactDisplayViewHolder(View itemView) {
                super(itemView);
                rootView = itemView;
                fieldNameView = (TextView) rootView.findViewById(R.id.info_field_name);
                fieldValueView = (TextView) rootView.findViewById(R.id.info_field_value);
            }
        }

    }

    /**
     * Lists the fields of the signature group and shows whether the lead has signed.
     */
    public class SignatureAdapter extends RecyclerView.Adapter {

        Cursor cursor;

        public SignatureAdapter(Cursor cursor) {
            this.cursor = cursor;
        }

        /**
         * Returns 18 for SMR_SIGN and for any unknown type, and 19 for SMR_RATE;
         * onCreateViewHolder ignores the type and uses one layout for both.
         */
        @Override
        public int getItemViewType(int position) {
            if(cursor.moveToPosition(position)){
                String type = cursor.getString(cursor.getColumnIndex("type"));
                switch (type){
                    case "SMR_SIGN":
                        return 18;
                    case "SMR_RATE":
                        return 19;
                }
            }
            return 18;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view= LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lead_info_esign_item, parent, false);
            return new SignatureViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            if(cursor.moveToPosition(position)){
                String groupName = cursor.getString(cursor.getColumnIndex("name"));
                SignatureViewHolder signatureViewHolder = (SignatureViewHolder)holder;
                signatureViewHolder.fieldNameView.setText(groupName);
                // A signed lead gets the green icon and no edit button; an unsigned lead gets the
                // gray icon and a button that opens the signature screen.
                if(lead.isHasSignature()){
                    signatureViewHolder.signatureView.setIcon(getString(R.string.settings_device_checkin_font_awesome), requireContext(), R.color.compu_green, 20f);
                    signatureViewHolder.signEditIcon.setVisibility(View.GONE);
                }else {
                    signatureViewHolder.signatureView.setIcon(getString(R.string.settings_device_checkin_font_awesome), requireContext(), R.color.gray, 20f);
                    signatureViewHolder.signEditIcon.setVisibility(View.VISIBLE);
                    signatureViewHolder.signEditIcon.setOnClickListener(new SignClickListener());
                }
            }

        }

        @Override
        public int getItemCount() {
            return cursor==null?0:cursor.getCount();
        }

        public class SignClickListener implements  View.OnClickListener{
             @Override
                public void onClick(final View v) {
                    // Request code 100 routes the result to the fragment's onActivityResult, which
                    // reloads the groups and shows any pending rating.
                    Intent intent = new Intent(requireContext(), LeadSignActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("uid", lead.getID());
                    startActivityForResult(intent, 100);
                }
        }

        //=====================================
        // VIEW HOLDER
        //=====================================

        public class SignatureViewHolder  extends RecyclerView.ViewHolder {

            public View rootView;
            public TextView fieldNameView;
            public CustomFontAwesomeTextView signatureView;
            public ImageButton signEditIcon;

            /**
             * fieldNameView holds the field name, signatureView the status icon, and signEditIcon
             * the button that starts signing.
             */
            public SignatureViewHolder(View itemView) {
                super(itemView);
                rootView = itemView;
                fieldNameView = (TextView) rootView.findViewById(R.id.info_field_name);
                signatureView = (CustomFontAwesomeTextView)rootView.findViewById(R.id.info_field_value);
                signEditIcon = (ImageButton)rootView.findViewById(R.id.sign_edit_icon);
            }
        }

    }
}
