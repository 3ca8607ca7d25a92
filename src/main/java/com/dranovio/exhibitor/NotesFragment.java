/*
 * Edits the free-text notes of one lead, which it finds through ManagedObjectContext by the "uid"
 * argument. onViewCreated wires the views and stores the notes field and counter in static fields.
 * onResume fills the field, shows the remaining character count and attaches a TextWatcher that
 * sets hasUnsavedChanges; onPause removes that watcher again. saveNotes strips characters above
 * U+00FF and flattens newlines; when the result differs from the stored notes, it marks the lead
 * for backup and sync, saves the context and forces a sync. The host activity must implement
 * NotesListener, which confirmLeave calls after offering to save or discard pending edits.
 */
package com.dranovio.exhibitor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import analytics.EventTracker;
import app.sync.SyncScheduler;
import com.dranovio.exhibitor.models.Lead;
import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.ui.CustomFontAwesomeTextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link ContactEditFragment.ContactEditListener} interface
 * to handle interaction events.
 * Use the {@link NotesFragment#newInstance} factory method to
 * create instances of this fragment.
 */
public class NotesFragment extends Fragment implements View.OnClickListener {

    /**
     * 0 means the lead id is not yet known; onCreate then falls back to the "uid" argument.
     */
    private Long leadId = 0l;
    /**
     * Loaded by id in onCreate and again in onViewCreated; saveNotes retries the lookup if it is
     * still null.
     */
    private Lead lead;
    /**
     * The host activity, set in onAttach and cleared in onDestroyView.
     */
    private NotesListener listener;
    private InputMethodManager inputMethodManager;
    /**
     * Set by the TextWatcher on every edit and cleared by save, cancel and the confirmLeave
     * choices; onResume skips reloading the text while it is true.
     */
    public boolean hasUnsavedChanges = false;

    /**
     * Kept only in this field, not in the arguments, so a fragment recreated by the system starts
     * with an empty title and hides the header.
     */
    String title = "";
    /**
     * Static, so one field is shared by every instance. It is set in onViewCreated and nulled in
     * onDestroyView of the instance that set it.
     */
    private static EditText notesEditText;
    /**
     * Shared across instances in the same way as notesEditText.
     */
    private static TextView countTextView;
    /**
     * Matches each character above U+00FF; for "café ✓" it removes only the check mark, since é is
     * U+00E9.
     */
    private Pattern unsupportedCharPattern = Pattern.compile("[^\\x00-\\xFF]");
    TextView groupTitleView;
    CustomFontAwesomeTextView saveButton;
    CustomFontAwesomeTextView cancelButton;
    private LinearLayout hider;
    /**
     * The watcher added in onResume, kept so onPause can remove that exact instance.
     */
    private TextWatcher notesWatcher;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     */
    public static NotesFragment newInstance(long uid, String listName) {
        NotesFragment fragment = new NotesFragment();
        Bundle args = new Bundle();
        args.putLong("uid", uid);
        fragment.setArguments(args);
        // leadId and title are also set directly on the instance, but only the uid survives
        // recreation through the arguments.
        fragment.leadId = uid;
        fragment.title = listName;
        return fragment;
    }

    static NotesListener getListener(NotesFragment fragment) {
        return fragment.listener;
    }

    static Lead getLead(NotesFragment fragment) {
        return fragment.lead;
    }

    static LinearLayout getHider(NotesFragment fragment) {
        return fragment.hider;
    }

    /**
     * Static wrapper the TextWatcher uses to refresh the counter.
     */
    static void refreshCharCount(NotesFragment fragment, int length) {
        fragment.updateCharCount(length);
    }

    /**
     * Shows how many characters remain below AppConstants.MAX_NOTES_LENGTH. At exactly the limit
     * it reads 0 and turns red, beyond it the number goes negative, and below it the color is
     * green. Does nothing while countTextView is null.
     */
    private void updateCharCount(int length) {
        if (countTextView != null) {
            countTextView.setText(""+ (AppConstants.MAX_NOTES_LENGTH - length));
            // Both colors come from string resources passed to Color.parseColor, so they must hold
            // a color format it accepts.
            int colorId = ((length >= AppConstants.MAX_NOTES_LENGTH)) ? R.string.red_color: R.string.green_color;
            countTextView.setTextColor(Color.parseColor(getString(colorId))
            );
        }
    }

    /**
     * Setup screen for edit mode
     * @param mode on/off
     */
    private void setEditMode(boolean mode){
        // Uses the static notesEditText, so it acts on the field most recently set by
        // onViewCreated.
        notesEditText.setCursorVisible(mode);
        saveButton.setVisibility(mode ? View.VISIBLE: View.GONE);
        cancelButton.setVisibility(mode ? View.VISIBLE: View.GONE);
    }

    private void hideKeyboard() {
        // getView must be non-null here, so this works only while the fragment's view exists.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    static void setEditModeFor(NotesFragment fragment, boolean value) {
        fragment.setEditMode(value);
   }

    static void hideKeyboardFor(NotesFragment fragment) {
        fragment.hideKeyboard();
    }

    /**
     * Returns the shared field, which may belong to another instance or be null after
     * onDestroyView.
     */
    static EditText getNotesEditText(){
        return notesEditText;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast with a RuntimeException when the host does not implement NotesListener.
        if (context instanceof NotesListener) {
            listener = (NotesListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // bundle is the state written by onSaveInstanceState. The current show is restored from
        // its event number and receipt if the app has none, and a saved non-zero uid replaces the
        // field.
        if (bundle != null){
            if (ExhibitorApp.getCurrentShow() == null)
                ExhibitorApp.setCurrentShow(ManagedObjectContext.getInstance().findShowByActivationCode(
                        bundle.getInt("eventId"), bundle.getString("receipt_number")));
            if (bundle.getLong("uid", 0) !=0)
                leadId = bundle.getLong("uid", 0);
        }
        hasUnsavedChanges = false;
        // Falls back to the arguments when neither newInstance nor saved state supplied an id;
        // getArguments must be non-null here.
        if(leadId == 0)
            leadId = getArguments().getLong("uid");
        // The lookup may find nothing; saveNotes tries again while lead is null.
        lead = ManagedObjectContext.getInstance().findEntityByID(Lead.class, leadId);
        inputMethodManager = (InputMethodManager) ExhibitorApp.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.notes_lead_info, container, false);
        // Reads the id from the arguments again, overriding any value taken from saved state.
        leadId = getArguments().getLong("uid");

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            // Activity.dismissDialog throws when no dialog with that id was shown, so any
            // exception is ignored.
            getActivity().dismissDialog(2);
        } catch (Exception ignored) {}
        // Saved under the same key onCreate reads back.
        outState.putLong("uid",leadId);
        // Requires a current show; its event number and receipt restore it in onCreate.
        outState.putInt("eventId", ExhibitorApp.getCurrentShow().getEventNumber());
        outState.putString("receipt_number", ExhibitorApp.getCurrentShow().getReceiptNumber());

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A new instance replacing this one may already have set the shared fields to its own views.
        if (getView() != null && getView().findViewById(R.id.editTextField) == notesEditText) {
            notesEditText = null;
            countTextView = null;
        }
        // listener stays null from here until the next onAttach.
        listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the watcher here pairs with onResume adding a new one, so watchers do not pile
        // up across resumes.
        if (getView() != null && notesWatcher != null)
            ((EditText) getView().findViewById(R.id.editTextField)).removeTextChangedListener(notesWatcher);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Unsupported characters are stripped from the lead's notes in memory only; nothing is
        // saved here.
        String notes = lead.getNotes();
        if(notes != null) {
            notes = unsupportedCharPattern.matcher(notes).replaceAll("");
            lead.setNotes(notes);
        }

        // The soft keyboard is forced open only when the field is attached to a window;
        // notesEditText must already be set by onViewCreated.
        if (getActivity() != null && notesEditText.getWindowToken() != null)
            inputMethodManager.showSoftInput(notesEditText, InputMethodManager.SHOW_FORCED);

        // Text typed before a pause is kept, and the stored notes are shown only when there are no
        // pending edits. This runs before the watcher is added, so it does not set
        // hasUnsavedChanges.
        if (!hasUnsavedChanges)
            notesEditText.setText(notes);

        String theNotes = notesEditText.getEditableText().toString();
        notesEditText.requestFocus();
        int length = (theNotes != null) ? theNotes.length() : 0;
        // The counter reflects whatever text ended up in the field.
        updateCharCount(length);

        EditText editText = getView().findViewById(R.id.editTextField);
        // Added after setText so that loading the stored notes does not count as an edit.
        editText.addTextChangedListener(notesWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any change, including setText from cancel or discard, sets the flag; those paths
                // clear it again afterwards.
                hasUnsavedChanges = true;
                if (getView() != null) {
                    EditText editText = getView().findViewById(R.id.editTextField);
                    refreshCharCount(NotesFragment.this, (editText != null) ? editText.getText().toString().length() : 0);
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);

        // Both shared fields point at this instance's views from here on.
        countTextView = getView().findViewById(R.id.notes_txt_count);

        notesEditText = getView().findViewById(R.id.editTextField);
        // Tapping the field enters edit mode, which shows the cursor and the save and cancel
        // buttons.
        notesEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNotesEditText().requestFocus();
                setEditModeFor(NotesFragment.this, true);
            }
        });

        EventTracker.logScreenView(getActivity(), EventTracker.ScreenType.getLeadFilterScreen(), getClass());

        // The lead is reloaded from the arguments' id each time the view is created.
        leadId = getArguments().getLong("uid");
        lead = ManagedObjectContext.getInstance().findEntityByID(Lead.class, leadId);

        groupTitleView = getView().findViewById(R.id.group_title);
        cancelButton = getView().findViewById(R.id.cancel_button);
        saveButton = getView().findViewById(R.id.save_button);

        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // An empty title hides the header view instead of showing blank text.
        if (!TextUtils.isEmpty(title)) {
            groupTitleView.setText(title);
        } else {
            groupTitleView.setVisibility(View.GONE);
        }

        // Check if tour has been seen
        if (!ExhibitorApp.isTourFlagSet("notes_tour")) {
            // The tour keeps being set up on each view until its overlay is tapped once, which
            // sets the "notes_tour" flag.
            setupTour(view);
        }
    }

    private void setupTour(View view) {
        TextView tourMessageTextView = view.findViewById(R.id.tour_subtitle);
        // Sets the window to keep the soft keyboard hidden, but only while the activity is still
        // running and has a window.
        if (getActivity() != null && !getActivity().isFinishing() && getActivity().getWindow() != null) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        tourMessageTextView.setText(getResources().getString(R.string.notes_tour_text));
        hider = view.findViewById(R.id.hider);
        hider.setVisibility(View.VISIBLE);
        // Tapping the overlay hides it and records the flag, so later views skip setupTour.
        hider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getHider(NotesFragment.this).setVisibility(View.GONE);
                ExhibitorApp.setTourFlag("notes_tour", true);
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Losing user visibility saves the notes without asking.
        if (!isVisibleToUser){
            saveNotes();
        }
    }

    public void saveNotes() {
        // Reads this instance's own view rather than the shared static field; with no view there
        // is nothing to save.
        EditText notesEditText = (getView() != null) ? (EditText) getView().findViewById(R.id.editTextField) : null;
        if(notesEditText != null) {
            final String notes = notesEditText.getEditableText().toString();
            leadId = getArguments().getLong("uid");

            if (lead == null)
                lead = ManagedObjectContext.getInstance().findEntityByID(Lead.class, leadId);

            // The first check skips all work when the raw text already equals the stored notes.
            if (notes != null && lead != null && !notes.equals(lead.getNotes())) {
                String cleanedNotes = notes;
                Matcher m = unsupportedCharPattern.matcher(notes);
                // The toast warns only when characters were actually removed.
                if (!notes.equals(m.replaceAll(""))) {
                    cleanedNotes = m.replaceAll("");
                    Toast.makeText(ExhibitorApp.getContext(), ExhibitorApp.getContext().getResources().getString(R.string.remove_unsupported_characters_txt), Toast.LENGTH_LONG).show();
                }
                // Newlines become two spaces and the ends are trimmed, so "Call\nback " becomes
                // "Call  back".
                cleanedNotes = cleanedNotes.replaceAll("\n", "  ").trim();
                // Null stored notes count as empty, so an empty field over empty notes does not
                // save.
                String noteString = lead.getNotes() != null ? lead.getNotes() : "";
                // The second comparison uses the cleaned text, so input that differs only by
                // newlines or surrounding spaces leaves the stored value unchanged.
                if (!noteString.equals(cleanedNotes)) {
                    // All flags are set before the context save so the stored lead is marked for
                    // backup and sync; the sync is then started at once.
                    lead.setNotes(cleanedNotes);
                    lead.setNeedsTobeBackedUp(true);
                    lead.markAsNeedsToSync();
                    lead.setRecordDirty(true);
                    lead.addContentUpdateFlag(8);
                    ManagedObjectContext.getInstance().save();
                    SyncScheduler.getInstance().forceStart();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons close the keyboard and leave edit mode first.
        hideKeyboard();
        setEditMode(false);
        switch (v.getId()) {
            case R.id.cancel_button :
                // setText fires the watcher, which sets hasUnsavedChanges, so the flag is cleared
                // after it.
                notesEditText.setText(lead.getNotes());
                hasUnsavedChanges = false;
                break;
            case R.id.save_button :
                // The flag is cleared before saving; saveNotes still compares the text with the
                // stored notes itself.
                hasUnsavedChanges = false;
                saveNotes();
                Toast.makeText(getActivity(),"Notes Saved", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    public interface NotesListener {
        /**
         * Receives the position confirmLeave was given, once the user may leave.
         */
        void onNotesClosed(int position);
    }

    /**
     * A position of zero or more closes the notes and reports it to the listener, while a negative
     * position keeps the screen and only leaves edit mode. With pending edits the user first
     * chooses Save or Discard; otherwise the matching action runs at once.
     */
    public void confirmLeave(final int position) {
        if (hasUnsavedChanges) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.unsaved_changes_str)
                    .setMessage(getResources().getString(R.string.unsaved_changes_msg))
                    .setPositiveButton(R.string.save_label, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // save changes and continue
                            hasUnsavedChanges = false;
                            // Saves, then continues with the same branch as the no-changes case.
                            saveNotes();
                            if (position >= 0) {
                                getListener(NotesFragment.this).onNotesClosed(position);
                            } else {
                                hideKeyboardFor(NotesFragment.this);
                                setEditModeFor(NotesFragment.this, false);
                            }
                        }
                    })
                    .setNegativeButton(R.string.discard_label, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // discard changes and continue
                            hasUnsavedChanges = false;
                            if (position >= 0) {
                                getListener(NotesFragment.this).onNotesClosed(position);
                            } else {
                                // Discarding restores the stored notes; setText triggers the
                                // watcher, so the flag is cleared again on the next line.
                                getNotesEditText().setText(getLead(NotesFragment.this).getNotes());
                                hasUnsavedChanges = false;
                                hideKeyboardFor(NotesFragment.this);
                                setEditModeFor(NotesFragment.this, false);
                            }
                        }
                    }).show();
        } else {
            if (position >= 0) {
                // listener is null after onDestroyView, so this path needs the fragment to be
                // attached.
                listener.onNotesClosed(position);
            } else {
                notesEditText.setText(lead.getNotes());
                hasUnsavedChanges = false;
                hideKeyboard();
                setEditMode(false);
            }
        }
    }


}
