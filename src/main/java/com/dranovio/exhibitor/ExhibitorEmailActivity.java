/*
 * Lets the user choose one of the current show's stored email addresses and add new ones. The list
 * view, its click handler and the save-and-exit path all share the emails list and selectedIndex.
 * loadEmails fills the list from ManagedObjectContext and checks the stored selection. A tap marks
 * exactly one Email selected and saves at once. The save button validates a typed address and adds
 * it only if the show lacks it, then reloads. Leaving by home or back writes the selection again,
 * reports whether any email exists, and may open the dashboard.
 */
package com.dranovio.exhibitor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dranovio.exhibitor.models.Email;
import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.util.AppUtils;
import com.dranovio.exhibitor.util.NavigationUtils;

import java.util.ArrayList;
import java.util.List;

public class ExhibitorEmailActivity extends BaseActivity {

    EditText emailEditText;
    /**
     * Index into emails of the chosen address; it starts at 0 and loadEmails does not reset it, so
     * a reload with nothing flagged keeps the previous value.
     */
    int selectedIndex;
    Button saveButton;
    ArrayList<Email> emails;
    TextView contactUsInfoView;
    ListView emailListView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_exhibitor_email;
    }

    private void loadEmails() {

        // The HTML contact text is rendered only when present; otherwise the view keeps its layout
        // text.
        if (!TextUtils.isEmpty(ExhibitorApp.getCurrentShow().getContactUsInfo()))
            contactUsInfoView.setText(Html.fromHtml(ExhibitorApp.getCurrentShow().getContactUsInfo()));


        // Replaces the shared list; the click handler and saveAndExit read this field, so they
        // always see the latest load.
        this.emails = ManagedObjectContext.getInstance().findAllEmailForShow(ExhibitorApp.getCurrentShow());
        List<String> emailIdList = new ArrayList<String>();

        // Display strings are added in the same order as emails, so a list position equals an
        // index into emails; if several emails are flagged, the last one wins.
        for (int n = 0; n < emails.size(); n++) {
            Email email = emails.get(n);
            emailIdList.add(email.getEmailID());
            if (emails.get(n).isEmailSelected())
                selectedIndex = n;
        }
        final ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_single_choice, emailIdList);
        this.emailListView.setAdapter(adapter);
        this.emailListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        this.emailListView.setItemChecked(selectedIndex,true);

        emailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> listOrSpinner, View v, int position, long id) {

                // The cast holds because simple_list_item_single_choice rows are CheckedTextViews.
                CheckedTextView checkedTextView = (CheckedTextView) v;
                checkedTextView.setChecked(true);

                // Every other email is cleared so at most one stays selected, and each is marked
                // dirty so save writes them all; for example, tapping position 2 of 3 leaves only
                // index 2 selected.
                for (int n = 0; n < emails.size(); n++) {
                    Email email = emails.get(n);
                    if (n == position) {
                        selectedIndex = n;
                        email.setEmailSelected(true);
                        ExhibitorApp.setContactUsSetup(true);
                    } else {
                        email.setEmailSelected(false);
                    }
                    email.setRecordDirty(true);
                }
                ManagedObjectContext.getInstance().save();
            }
        });
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        emailListView = (ListView) this.findViewById(R.id.emailListView);
        saveButton = (Button) this.findViewById(R.id.emailSaveButton);
        emailEditText = (EditText) this.findViewById(R.id.emailEditText);
        contactUsInfoView = (TextView) this.findViewById(R.id.contactUsInfo);

        // Must run after the views are looked up, since loadEmails writes to contactUsInfoView and
        // emailListView.
        loadEmails();

        emailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The button follows the text length, so typing "a" enables it with the accent
                // color and clearing the field disables it and turns it gray.
                if (s.length() > 0) {
                    saveButton.setEnabled(true);
                    saveButton.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                } else {
                    saveButton.setEnabled(false);
                    saveButton.setBackgroundColor(getResources().getColor(R.color.gray));
                }
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Still checked here because the button can be clicked before any text change has
                // run the watcher.
                if (TextUtils.isEmpty(emailEditText.getText())) {
                    emailEditText.setError(getString(R.string.enter_mail_address));
                } else {
                    if (AppUtils.isValidEmail(emailEditText.getText().toString())) {

                        // An address already stored for this show is skipped with no message and
                        // the field is left unchanged.
                        if (ManagedObjectContext.getInstance().findEmailForShow(emailEditText.getText().toString(), ExhibitorApp.getCurrentShow()) == null) {
                            // Called for its effect of storing the address for the show; the
                            // returned value is not used.
                            Email.getEmail(ManagedObjectContext.getInstance(), ExhibitorApp.getCurrentShow(), emailEditText.getText().toString());
                            Toast.makeText(getApplicationContext(), getString(R.string.email_saved), Toast.LENGTH_LONG).show();
                            ExhibitorApp.setContactUsSetup(true);
                            emailEditText.setText("");
                            hideKeyboard();
                            // Reloads so the new address appears in the list and the stored
                            // selection is checked again.
                            reloadEmails(ExhibitorEmailActivity.this);
                        }
                    } else {
                        emailEditText.setError(getString(R.string.enter_valid_mail));
                    }
                }
            }
        });

    }

    /**
     * Static helper that forwards to the instance's loadEmails.
     */
    static void reloadEmails(ExhibitorEmailActivity address) {
        address.loadEmails();
    }

    public void hideKeyboard() {
        InputMethodManager mgr = (InputMethodManager) ExhibitorApp.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(emailEditText.getWindowToken(), 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // saveAndExit finishes the activity before the superclass handles the item.
                saveAndExit();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // saveAndExit sets the result and calls finish before the default back handling runs.
        saveAndExit();
        super.onBackPressed();
    }

    private void saveAndExit() {
        Intent intent = new Intent();
        // The extra tells the caller whether at least one email exists; with none, the user is
        // also prompted to add one.
        if (emails.size() > 0) {
            intent.putExtra("exhibitorEmailAdded", true);
        } else {
            Toast.makeText(ExhibitorApp.getContext(), R.string.prompt_add_email, Toast.LENGTH_SHORT).show();
            intent.putExtra("exhibitorEmailAdded", false);
        }
        setResult(AppConstants.RESULT_EMAIL_CHANGED, intent);

        // The selection is written again from selectedIndex; with three emails and selectedIndex
        // 1, only the second is flagged, and all three are marked dirty before the single save.
        for (int n = 0; n < emails.size(); n++) {
            Email email = emails.get(n);
            if (n == selectedIndex) {
                email.setEmailSelected(true);
                ExhibitorApp.setContactUsSetup(true);
            } else {
                email.setEmailSelected(false);
            }
            email.setRecordDirty(true);
        }
        ManagedObjectContext.getInstance().save();

        // The null check comes first, so an intent without an origin extra skips the dashboard.
        if (getIntent().getStringExtra(AppConstants.EXTRA_ORIGIN) != null && getIntent().getStringExtra(AppConstants.EXTRA_ORIGIN).equals(AppConstants.ORIGIN_SETTINGS)) {
            Intent dashboard = new Intent(this, DashboardActivity.class);
            dashboard.putExtra(AppConstants.EXTRA_SHOW_NAV, false);
            NavigationUtils.startActivityFromFragment(dashboard, this);
        }
        finish();
    }
}
