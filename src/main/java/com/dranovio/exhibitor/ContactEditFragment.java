/*
 * Shows an editable list of one lead's contact fields and writes the edits back to that lead.
 * onActivityCreated queries the editable FilterMaster rows of one group, ordered by sequence, and
 * FieldAdapter binds one row per cursor entry, filling each EditText from the lead value that
 * matches the row's type. The country and state rows open SearchLeadsActivity; onActivityResult
 * stores the pick in the selected names and countryCode and rebinds those rows. Save, cancel and
 * confirmLeave all end in listener.onNavigate, and saving reads the visible rows back through
 * saveFields. The fragment must be created through newInstance so that lead and groupUid are set
 * before onActivityCreated reads them.
 */
package com.dranovio.exhibitor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranovio.exhibitor.models.FilterMaster;
import com.dranovio.exhibitor.models.Lead;
import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.ui.CustomFontAwesomeTextView;
import com.dranovio.exhibitor.util.CountryCodeHelper;

import java.util.HashMap;

/**
 * Handles clicks on its own save and cancel buttons; taps on the country and state inputs go to
 * FieldAdapter's listener instead.
 */
public class ContactEditFragment extends Fragment implements View.OnClickListener {

    /**
     * Must be implemented by the host context, because onAttach throws a RuntimeException for any
     * context that does not implement it.
     */
    public interface ContactEditListener {
        /**
         * Receives the position passed to confirmLeave, or 0 from the save and cancel buttons.
         */
        void onNavigate(int position);
    }

    /**
     * Set in onAttach and cleared in onDetach, so it is only available while the fragment is
     * attached.
     */
    private ContactEditListener listener;

    RecyclerView contactList;
    CustomFontAwesomeTextView saveButton, cancelButton;
    Lead lead;
    String groupUid;
    /**
     * Owned by this fragment: opened in onActivityCreated, and closed in onDestroyView or by
     * either confirmLeave choice. FieldAdapter reads its row count and each row's name and type
     * from it.
     */
    Cursor fieldCursor;
    FieldAdapter adapter;
    /**
     * Starts as the code for the lead's stored country and is replaced by a country pick. Only
     * "US" or "CA" turn the state row into a picker.
     */
    String countryCode = null;
    private HashMap cache = new HashMap<String, String>();

    /**
     * Adapter positions of the country and state rows, recorded when those rows are bound, so that
     * onActivityResult can rebind just those rows.
     */
    int countryPosition;
    int statePosition;
    /**
     * Names picked in SearchLeadsActivity. When not empty, they replace the lead's stored value as
     * the row is bound. They are reset to empty on save, cancel and discard.
     */
    String selectedCountryName;
    String selectedStateName;
    /**
     * Set to true by any text change in a bound input, and read by confirmLeave to decide whether
     * to ask before leaving.
     */
    public boolean hasChanges = false;

    // Hides the soft keyboard if a view currently has focus
    private void hideSoftKeyboard(){
        // Does nothing once the activity is gone or finishing, since both the focused view and the
        // input service come from the activity.
        if(getActivity() != null && !getActivity().isFinishing()){
            View view = getActivity().getCurrentFocus();
            if(view != null){
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Lead and groupUid are kept in plain fields, and the arguments Bundle is left empty.
     */
    public static ContactEditFragment newInstance(String groupUid, Lead lead) {
        ContactEditFragment instance = new ContactEditFragment();
        instance.lead = lead;
        instance.groupUid = groupUid;
        // Empty names mean no pick has been made yet, so the first bind shows the lead's own
        // country and state.
        instance.selectedCountryName = "";
        instance.selectedStateName = "";
        instance.setArguments(new Bundle());
        return instance;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts each new list with no pending edits.
        hasChanges = false;

        CountryCodeHelper codeHelper = CountryCodeHelper.getInstance();
        // loadCountries runs before the lookup. The countryCode derived from the lead's stored
        // country name decides whether the state row uses the picker.
        codeHelper.loadCountries();
        if (lead != null) {
            countryCode = codeHelper.getCountryCode(lead.getCountry());
        }

        // Builds a list of field types to leave out. SMR_BDG and SMR_DATE are always excluded, and
        // SMR_EMAIL is added only under the condition below. With all three the string is
        // "'SMR_BDG', 'SMR_DATE', 'SMR_EMAIL', ".
        String typeCriteria = "";
        typeCriteria += "'SMR_BDG', ";
        typeCriteria += "'SMR_DATE', ";
        if (TextUtils.isEmpty(lead.getBadgeNumber()) && lead.getSyncStatus() == Lead.LeadSyncStatus.LeadSyncStatus_NeverSynced) {
            typeCriteria += "'SMR_EMAIL', "; // hide the e-mail field for never-synced leads without a badge
        }
        // Drops the trailing ", " and wraps the list in a clause. For example, "'SMR_BDG',
        // 'SMR_DATE', " becomes " AND type NOT IN ( 'SMR_BDG', 'SMR_DATE' )". The check is always
        // true here, because two types are always appended.
        if (typeCriteria.length() > 0) {
            typeCriteria = typeCriteria.substring(0, typeCriteria.length() - 2);
            typeCriteria = " AND type NOT IN ( " + typeCriteria + " )";
        }

        // Fetch all the editable FilterMasters
        fieldCursor = ManagedObjectContext.getInstance().query(FilterMaster.class, FilterMaster.COLUMNS,
                "show_id=" + ExhibitorApp.getCurrentShow().getEventNumber() + " AND groupUid='" + groupUid + "' AND isEditable=1" + typeCriteria,
                "sequence", true);

        // The query keeps rows of the current show's event number and this group that have
        // isEditable=1, ordered by sequence. The adapter is attached only when it returns at least
        // one row; otherwise the list stays empty.
        contactList.setLayoutManager(new LinearLayoutManager(getContext()));
        if(fieldCursor != null && fieldCursor.getCount() > 0) {
            adapter = new FieldAdapter();
            contactList.setAdapter(adapter);
            // Sets the off-screen view cache to the number of fields, so rows scrolled away keep
            // their bound views instead of being rebound.
            contactList.setItemViewCacheSize(fieldCursor.getCount());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only results that carry data are handled.
        if (data != null) {
            switch (requestCode) {
                case 123: // country selection
                    // A country pick also replaces countryCode, which can switch the state row
                    // between picker and free text, so both rows are rebound.
                    String countryName = data.getStringExtra("selectedCountry");
                    countryCode = data.getStringExtra("selectedCountryCode");
                    selectedCountryName = countryName;
                    adapter.notifyItemChanged(countryPosition);
                    break;
                case 124: // state selection
                    // A state pick changes only the name; it is shown by the state rebind after
                    // the switch.
                    selectedStateName = data.getStringExtra("selectedState");
                    break;
                default:
                    // Unknown request codes return before the state row is rebound.
                    return;
            }
            // Reached after either pick. Rebinding the state row applies the new state name or the
            // new countryCode.
            adapter.notifyItemChanged(statePosition);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ContactEditListener) {
            listener = (ContactEditListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only looks up the views here. The list gets its layout manager and adapter in
        // onActivityCreated, and the buttons get their listeners in onViewCreated.
        View view = inflater.inflate(R.layout.fragment_contact_edit_detail, container, false);
        contactList = (RecyclerView) view.findViewById(R.id.contact_edit_list);
        saveButton = (CustomFontAwesomeTextView) view.findViewById(R.id.save_button);
        cancelButton = (CustomFontAwesomeTextView) view.findViewById(R.id.cancel_button);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the field cursor together with the view that displayed it; the null check covers
        // a query that returned no cursor.
        if (fieldCursor != null) {
            fieldCursor.close();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /**
     * With no edits it navigates at once. Otherwise it shows a dialog whose two buttons both clear
     * hasChanges, close the cursor, hide the keyboard and navigate. They differ only in whether
     * the fields are saved or the picks are dropped.
     */
    public void confirmLeave(final int position) {
        // ask to save or discard unsaved changes before leaving this fragment
        if (hasChanges){
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.unsaved_changes_str)
                    .setMessage(getResources().getString(R.string.unsaved_changes_msg))
                    .setPositiveButton(R.string.save_label, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            hasChanges = false;
                            // saveFields runs before the cursor is closed, because it loops up to
                            // fieldCursor.getCount().
                            saveFields();
                            fieldCursor.close();
                            hideSoftKeyboard();
                            listener.onNavigate(position);
                        }
                    })
                    .setNegativeButton(R.string.discard_label, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            hasChanges = false;
                            // Discard leaves the lead untouched and drops any pending country and
                            // state picks.
                            selectedCountryName = "";
                            selectedStateName = "";
                            fieldCursor.close();
                            hideSoftKeyboard();
                            listener.onNavigate(position);
                        }
                    }).show();
        }
        else{
            // No edits, so it navigates without asking.
            listener.onNavigate(position);
        }
    }

    /**
     * Copies the text of every row that has a holder into the lead. Rows without a holder are
     * skipped and keep their old lead values. The lead is always saved, whether or not anything
     * changed.
     */
    private void saveFields() {
        // Becomes true as soon as any saved field differs from the lead's previous value.
        boolean needsSync = false;
        for(int i = 0; i < fieldCursor.getCount(); ++i) {
            // Holders are looked up by adapter position, which matches the cursor position because
            // the adapter binds row i from cursor row i.
            FieldAdapter.FieldViewHolder holder = (FieldAdapter.FieldViewHolder)contactList.findViewHolderForAdapterPosition(i);
            if (holder != null) {
                // The tag is the row's field type, set during binding.
                String fieldId = (String) holder.inputView.getTag();
                String value = holder.inputView.getText().toString();

                // Types with no case here leave the lead unchanged.
                switch (fieldId) {
                    case "SMR_FN":
                        // A change counts when the old value is non-null and differs from the new
                        // text, or when the old value is empty and the new text is not. For
                        // example, old null and new "Ann" gives true by the second test; old "Ann"
                        // and new "Ann" gives false; old "" and new "" gives false.
                        needsSync |= (lead.getFirstName() != null && !lead.getFirstName().equals(value)) || (TextUtils.isEmpty(lead.getFirstName()) && !TextUtils.isEmpty(value));
                        lead.setFirstName(value);
                        break;
                    case "SMR_LN":
                        needsSync |= (lead.getLastName() != null && !lead.getLastName().equals(value)) || (TextUtils.isEmpty(lead.getLastName()) && !TextUtils.isEmpty(value));
                        lead.setLastName(value);
                        break;
                    case "SMR_FAX":
                        needsSync |= (lead.getFaxNumber() != null && !lead.getFaxNumber().equals(value)) || (TextUtils.isEmpty(lead.getFaxNumber()) && !TextUtils.isEmpty(value));
                        lead.setFaxNumber(value);
                        break;
                    case "SMR_PHN":
                        needsSync |= (lead.getPhoneNumber() != null && !lead.getPhoneNumber().equals(value)) || (TextUtils.isEmpty(lead.getPhoneNumber()) && !TextUtils.isEmpty(value));
                        lead.setPhoneNumber(value);
                        break;
                    case "SMR_ZIP":
                        needsSync |= (lead.getZipCode() != null && !lead.getZipCode().equals(value)) || (TextUtils.isEmpty(lead.getZipCode()) && !TextUtils.isEmpty(value));
                        lead.setZipCode(value);
                        break;
                    case "SMR_ADDR1":
                        needsSync |= (lead.getPrimaryAddress() != null && !lead.getPrimaryAddress().equals(value)) || (TextUtils.isEmpty(lead.getPrimaryAddress()) && !TextUtils.isEmpty(value));
                        lead.setPrimaryAddress(value);
                        break;
                    case "SMR_ADDR2":
                        needsSync |= (lead.getSecondaryAddress() != null && !lead.getSecondaryAddress().equals(value)) || (TextUtils.isEmpty(lead.getSecondaryAddress()) && !TextUtils.isEmpty(value));
                        lead.setSecondaryAddress(value);
                        break;
                    case "SMR_EMAIL":
                        needsSync |= (lead.getEmailAddress() != null && !lead.getEmailAddress().equals(value)) || (TextUtils.isEmpty(lead.getEmailAddress()) && !TextUtils.isEmpty(value));
                        lead.setEmailAddress(value);
                        break;
                    case "SMR_STATE":
                        needsSync |= (lead.getStateName() != null && !lead.getStateName().equals(value)) || (TextUtils.isEmpty(lead.getStateName()) && !TextUtils.isEmpty(value));
                        lead.setStateName(value);
                        break;
                    case "SMR_CITY":
                        needsSync |= (lead.getCity() != null && !lead.getCity().equals(value)) || (TextUtils.isEmpty(lead.getCity()) && !TextUtils.isEmpty(value));
                        lead.setCity(value);
                        break;
                    // The country row's text is the picked name when there was one, so a pick is
                    // saved here.
                    case "SMR_COUN":
                        needsSync |= (lead.getCountry() != null && !lead.getCountry().equals(value)) || (TextUtils.isEmpty(lead.getCountry()) && !TextUtils.isEmpty(value));
                        lead.setCountry(value);
                        break;
                }
            }
        }

        // Picks are cleared once they are written, so a later bind shows the lead's own values.
        selectedCountryName = "";
        selectedStateName = "";

        // flag the lead for sync when any field changed
        if (needsSync){
            lead.markAsNeedsToSync();
            lead.setNeedsTobeBackedUp(true);
            lead.addContentUpdateFlag(1);
        }
        // The record is marked dirty even when needsSync stayed false.
        lead.setRecordDirty(true);

        // Persists through the shared ManagedObjectContext instance.
        ManagedObjectContext.getInstance().save();
    }

    @Override
    public void onClick(View view) {
        // Hides the keyboard before either button navigates away.
        hideSoftKeyboard();
        switch(view.getId()) {
            case R.id.save_button:
                saveFields();
                // Both buttons navigate to position 0 without the confirmLeave prompt.
                listener.onNavigate(0);
                break;
            case R.id.cancel_button:
                selectedCountryName = "";
                selectedStateName = "";
                listener.onNavigate(0);
                break;
        }
    }

    /**
     * Binds one row per fieldCursor entry. As its own click listener, it opens the country or
     * state picker for rows tagged SMR_COUN or SMR_STATE.
     */
    public class FieldAdapter extends RecyclerView.Adapter implements View.OnClickListener {

        @Override
        public int getItemCount() {
            // Reads the shared fieldCursor, so the cursor must still be open whenever the list
            // asks for its size.
            return fieldCursor.getCount();
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

            // A position the cursor cannot move to leaves the holder as it was.
            if (fieldCursor.moveToPosition(position)) {
                // The field's name serves as both the label and the input hint.
                String name = fieldCursor.getString(fieldCursor.getColumnIndex("name"));
                FieldViewHolder fieldHolder = (FieldViewHolder) holder;
                fieldHolder.labelView.setText(name);
                fieldHolder.inputView.setHint(name);

                String type = fieldCursor.getString(fieldCursor.getColumnIndex("type"));
                // The tag carries the field type to saveFields and to onClick.
                fieldHolder.inputView.setTag(type);
                // Each text case shows the lead's value through Html.fromHtml when it is non-empty
                // and sets it as is otherwise, so null or empty values skip HTML parsing.
                switch (type) {
                    case "SMR_FN":
                        if (!TextUtils.isEmpty(lead.getFirstName()))
                            fieldHolder.inputView.setText(Html.fromHtml(lead.getFirstName()));
                        else
                            fieldHolder.inputView.setText(lead.getFirstName());
                        break;

                    case "SMR_LN":
                        if (!TextUtils.isEmpty(lead.getLastName()))
                            fieldHolder.inputView.setText(Html.fromHtml(lead.getLastName()));
                        else
                            fieldHolder.inputView.setText(lead.getLastName());
                        break;

                    case "SMR_ADDR1":
                        if (!TextUtils.isEmpty(lead.getPrimaryAddress()))
                            fieldHolder.inputView.setText(Html.fromHtml(lead.getPrimaryAddress()));
                        else
                            fieldHolder.inputView.setText(lead.getPrimaryAddress());
                        break;

                    case "SMR_ADDR2":
                        if (!TextUtils.isEmpty(lead.getSecondaryAddress()))
                            fieldHolder.inputView.setText(Html.fromHtml(lead.getSecondaryAddress()));
                        else
                            fieldHolder.inputView.setText(lead.getSecondaryAddress());
                        break;

                    case "SMR_CITY":
                        if (!TextUtils.isEmpty(lead.getCity()))
                            fieldHolder.inputView.setText(Html.fromHtml(lead.getCity()));
                        else
                            fieldHolder.inputView.setText(lead.getCity());
                        break;

                    case "SMR_ZIP":
                        if (!TextUtils.isEmpty(lead.getZipCode()))
                            fieldHolder.inputView.setText(Html.fromHtml(lead.getZipCode()));
                        else
                            fieldHolder.inputView.setText(lead.getZipCode());
                        break;

                    case "SMR_FAX":
                        if (!TextUtils.isEmpty(lead.getFaxNumber()))
                            fieldHolder.inputView.setText(Html.fromHtml(lead.getFaxNumber()));
                        else
                            fieldHolder.inputView.setText(lead.getFaxNumber());
                        break;

                    case "SMR_PHN":
                        // Only the phone row switches the input to phone mode.
                        fieldHolder.inputView.setInputType(InputType.TYPE_CLASS_PHONE);
                        if (!TextUtils.isEmpty(lead.getPhoneNumber()))
                            fieldHolder.inputView.setText(Html.fromHtml(lead.getPhoneNumber()));
                        else
                            fieldHolder.inputView.setText(lead.getPhoneNumber());
                        break;

                    case "SMR_EMAIL":
                        if (!TextUtils.isEmpty(lead.getEmailAddress()))
                            fieldHolder.inputView.setText(Html.fromHtml(lead.getEmailAddress()));
                        else
                            fieldHolder.inputView.setText(lead.getEmailAddress());
                        break;

                    case "SMR_COUN":

                        // Recorded so that a country pick can rebind this row.
                        countryPosition = position;

                        // A pending country pick takes the place of the lead's stored country.
                        if (!TextUtils.isEmpty(selectedCountryName)) {
                            fieldHolder.inputView.setText(Html.fromHtml(selectedCountryName));
                        } else {
                            if (TextUtils.isEmpty(lead.getCountry())) {
                                fieldHolder.inputView.setText(lead.getCountry());
                            } else
                                fieldHolder.inputView.setText(Html.fromHtml(lead.getCountry()));
                        }
                        // The country row cannot take focus, so a tap reaches the click listener
                        // and opens the picker instead of editing the text.
                        fieldHolder.inputView.setFocusable(false);
                        fieldHolder.inputView.setFocusableInTouchMode(false);
                        fieldHolder.inputView.setOnClickListener(this);
                        fieldHolder.inputView.setTag("SMR_COUN");
                        break;
                    case "SMR_STATE":

                        // Recorded so that either pick can rebind this row.
                        statePosition = position;

                        if (!TextUtils.isEmpty(selectedStateName)) {
                            fieldHolder.inputView.setText(Html.fromHtml(selectedStateName));
                        } else {
                            if (TextUtils.isEmpty(lead.getStateName())) {
                                fieldHolder.inputView.setText(lead.getStateName());
                            } else
                                fieldHolder.inputView.setText(Html.fromHtml(lead.getStateName()));
                        }

                        fieldHolder.inputView.setTag("SMR_STATE");

                        // The state is picked from a list only for "US" or "CA". Any other or null
                        // code makes the row free text, and the click listener is removed so that
                        // a recycled picker row stops opening the picker.
                        if (countryCode != null && (countryCode.equals("US") || countryCode.equals("CA"))) {
                            fieldHolder.inputView.setFocusable(false);
                            fieldHolder.inputView.setFocusableInTouchMode(false);
                            fieldHolder.inputView.setOnClickListener(this);
                        } else{
                            fieldHolder.inputView.setOnClickListener(null);
                            fieldHolder.inputView.setFocusable(true);
                            fieldHolder.inputView.setFocusableInTouchMode(true);
                        }

                        break;
                }
                // Any text change in this input after the watcher is added marks the form as
                // edited for confirmLeave.
                fieldHolder.inputView.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        hasChanges = true;
                    }
                });
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates one label-and-input row; its contents are filled in later by
            // onBindViewHolder.
            View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lead_info_contact_edit_field, parent, false);
            FieldViewHolder fieldViewHolder = new FieldViewHolder(rowView);
            return fieldViewHolder;
        }

        public class FieldViewHolder extends RecyclerView.ViewHolder {
            public View rowView;
            public TextView labelView;
            public EditText inputView;

            public FieldViewHolder(View itemView) {
                super(itemView);
                rowView = itemView;
                labelView = (TextView) itemView.findViewById(R.id.info_field_name);
                // The label and input views are found once per holder and reused on every bind.
                inputView = (EditText) rowView.findViewById(R.id.info_field_value);
            }
        }

        @Override
        public void onClick(View view) {

            Intent intentCountry = null;
            Intent intentState = null;
            // The request code decides which branch of onActivityResult handles the result.
            int RequestCode = 0;

            // Dispatches on the tag set during binding; other tags do nothing.
            if (view.getTag().equals("SMR_COUN")) {
                hideSoftKeyboard();
                intentCountry = new Intent(getActivity(), SearchLeadsActivity.class);
                intentCountry.putExtra("countrySelectionList", true);
                RequestCode = 123; // country selection
                startActivityForResult(intentCountry, RequestCode);
            } else if (view.getTag().equals("SMR_STATE")) {
                hideSoftKeyboard();
                // Checks countryCode again, so a state tap opens the picker only for "US" or "CA",
                // and passes the code along with the request.
                if(countryCode != null && (countryCode.equals("US") || countryCode.equals("CA"))) {
                    intentState = new Intent(getActivity(), SearchLeadsActivity.class);
                    intentState.putExtra("stateSelectionList", true);
                    intentState.putExtra("countryCode", countryCode);
                    RequestCode = 124; // state selection
                    startActivityForResult(intentState, RequestCode);
                }
            }
        }
    }
}
