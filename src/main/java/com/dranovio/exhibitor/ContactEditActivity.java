/*
 * Edits the address, contact and name fields of a stored Lead. onCreate loads the lead by the
 * "uid" intent extra and fills the form. Country, and for US or Canada also state, are chosen
 * through SearchLeadsActivity and come back in onActivityResult under request codes 123 and 124.
 * saveInfo strips unsupported characters from every field, writes the values into the lead, flags
 * it for backup and sync, saves through ManagedObjectContext and finishes. countryCode is shared
 * state: it is set from the lead's country on load, replaced by each country pick and forwarded to
 * the state picker.
 */
package com.dranovio.exhibitor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dranovio.exhibitor.models.Lead;
import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.util.AppUtils;
import com.dranovio.exhibitor.util.CountryCodeHelper;
import com.dranovio.exhibitor.util.NavigationUtils;

import analytics.EventTracker;
import app.sync.RequestDispatcher;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactEditActivity extends BaseActivity implements RequestDispatcher.Callback, View.OnClickListener {
    /**
     * The lead being edited, looked up in onCreate; if it is null the form is left unfilled.
     */
    private Lead lead;
    /**
     * True from onCreate until the first onResume, so a back press in that window is ignored.
     */
    private boolean backPressBlocked = false;
    /**
     * Assigned in populateFields and again in saveInfo; onActivityResult uses them directly, so
     * populateFields must have run first.
     */
    EditText countryEditText;
    EditText stateEditText;

    // Matches characters outside the Latin-1 range
    Pattern nonLatin1Pattern = Pattern.compile("[^\\x00-\\xFF]");
    /**
     * Code of the current country, from CountryCodeHelper on load or from the country picker. "US"
     * and "CA" switch the state field to picker mode; any other value, or null, leaves state as
     * typed text. The value is also passed to the state picker.
     */
    String countryCode = null;

    /**
     * Copies the lead into the form and decides which fields are typed and which are picked. Badge
     * is shown but cannot take focus. Country always opens the picker on tap. State opens the
     * picker only when countryCode is "US" or "CA" and is otherwise editable text.
     */
    private void populateFields() {
        TextView contactDetailAddressLine1 = (EditText) findViewById(R.id.contact_address1_edit_text);
        TextView contactDetailAddressLine2 = (EditText) findViewById(R.id.contact_address2_edit_text);
        EditText contactDetailBadge = (EditText) findViewById(R.id.contact_badge_edit_text);
        TextView contactDetailCity = (EditText) findViewById(R.id.contact_city_edit_text);
        countryEditText = (EditText) findViewById(R.id.contact_country_edit_text);
        TextView contactDetailEmail = (EditText) findViewById(R.id.contact_email_edit_text);
        TextView contactDetailFax = (EditText) findViewById(R.id.contact_fax_edit_text);
        stateEditText = (EditText) findViewById(R.id.contact_state_edit_text);
        TextView contactDetailPhone = (EditText) findViewById(R.id.contact_phone_edit_text);
        TextView contactDetailZip = (EditText) findViewById(R.id.contact_zip_edit_text);

        contactDetailAddressLine1.setText(lead.getPrimaryAddress());
        contactDetailAddressLine2.setText(lead.getSecondaryAddress());
        contactDetailBadge.setText(String.valueOf(lead.getBadgeNumber()));
        contactDetailCity.setText(lead.getCity());
        countryEditText.setText(lead.getCountry());
        contactDetailEmail.setText(lead.getEmailAddress());
        contactDetailFax.setText(lead.getFaxNumber());
        stateEditText.setText(lead.getStateName());
        contactDetailPhone.setText(lead.getPhoneNumber());
        contactDetailZip.setText(lead.getZipCode());

        TextView contactDetailFirstName = (EditText) findViewById(R.id.contact_first_name_edit_text);
        TextView contactDetailLastName = (EditText) findViewById(R.id.contact_last_name_edit_text);
        TextView contactDetailCompany = (EditText) findViewById(R.id.contact_company_edit_text);
        TextView contactDetailTitle = (EditText) findViewById(R.id.contact_title_edit_text);

        // A present first name gets a trailing space appended; saveInfo trims first and last name,
        // so that space is not written back.
        contactDetailFirstName.setText(lead.getFirstName() != null ? lead.getFirstName() + " " : "");
        contactDetailLastName.setText(lead.getLastName() != null ? lead.getLastName() : "");
        contactDetailCompany.setText(lead.getPrimaryCompanyName());
        contactDetailTitle.setText(lead.getLeadTitle());

        contactDetailBadge.setFocusable(false);
        contactDetailBadge.setFocusableInTouchMode(false);

        // loadCountries runs before the lookup so getCountryCode can map the lead's country name
        // to a code; a null result falls to the free-text branch below.
        CountryCodeHelper countryCodeHelper = CountryCodeHelper.getInstance();
        countryCodeHelper.loadCountries();

        countryCode = countryCodeHelper.getCountryCode(lead.getCountry());

        // Example: a lead whose country maps to "CA" gets a non-focusable state field that opens
        // the state list, while one mapping to "FR" or null gets an editable field. The else
        // branch also clears the listener so a tap no longer launches the picker.
        if (countryCode != null && (countryCode.equals("US") || countryCode.equals("CA"))) {
            stateEditText.setFocusable(false);
            stateEditText.setFocusableInTouchMode(false);
            stateEditText.setOnClickListener(this);
        } else {
            stateEditText.setOnClickListener(null);
            stateEditText.setFocusable(true);
            stateEditText.setFocusableInTouchMode(true);
        }
        countryEditText.setFocusable(false);
        countryEditText.setFocusableInTouchMode(false);
        countryEditText.setOnClickListener(this);
    }

    /**
     * Sync callback that refreshes the form first. On success it shows a toast and calls
     * handleSyncSuccess; on failure it calls handleSyncError. In both cases the lead is then
     * flagged for backup, marked dirty and saved. With no lead it returns before touching the
     * model.
     */
    @Override
    public void onResult(boolean success, Object resultObject, Object extra, Map context) {
        populateFields();
        if (success) {
            Toast toast = Toast.makeText(this, R.string.add_lead_success_message, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM, 0, 0);
            toast.show();

            if (lead == null)
                return;
            lead.handleSyncSuccess();
        } else {
            if (lead == null)
                return;
            lead.handleSyncError();
        }
        lead.setNeedsTobeBackedUp(true);
        lead.setRecordDirty(true);
        ManagedObjectContext.getInstance().save();
    }

    @Override
    public int getLayoutId() {
        return R.layout.contact_edit_view;
    }

    public void cancelEdit(View view) {
        finish();
    }

    /**
     * cancelEdit, the home button and saveInfo all exit through this override, which calls
     * NavigationUtils.doNothing after the activity is finished.
     */
    @Override
    public void finish() {
        super.finish();
        NavigationUtils.doNothing(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        String selectedItem = null;

        if (data != null) {
            if (requestCode == 123) {
                selectedItem = data.getStringExtra("selectedCountry");
                countryCode = data.getStringExtra("selectedCountryCode");
                // Picking a US or Canadian country switches state to picker mode and clears both
                // the lead's state and the field, so a state from the previous country is not
                // kept. Other countries keep the current state text and make it editable.
                if (countryCode != null && (countryCode.equals("US") || countryCode.equals("CA"))) {
                    stateEditText.setFocusable(false);
                    stateEditText.setFocusableInTouchMode(false);
                    stateEditText.setOnClickListener(this);
                    lead.setStateName("");
                    stateEditText.setText("");
                } else {
                    stateEditText.setOnClickListener(null);
                    stateEditText.setFocusable(true);
                    stateEditText.setFocusableInTouchMode(true);
                }
                countryEditText.setText(selectedItem);
            } else if (requestCode == 124) {
                // Only the field text changes here; the lead's state is updated when saveInfo
                // reads the field.
                selectedItem = data.getStringExtra("selectedState");
                stateEditText.setText(selectedItem);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed until onResume clears the flag.
        if (!backPressBlocked) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.contact_country_edit_text:
                intent = new Intent(this, SearchLeadsActivity.class);
                intent.putExtra("countrySelectionList", true);
                startActivityForResult(intent, 123);
                break;
            case R.id.contact_state_edit_text:
                intent = new Intent(this, SearchLeadsActivity.class);
                intent.putExtra("stateSelectionList", true);
                intent.putExtra("countryCode", countryCode);
                startActivityForResult(intent, 124);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.edit_contact_detail_title);
        // Blocks back presses until onResume has run.
        backPressBlocked = true;

        final EventTracker.ScreenType screenType = EventTracker.ScreenType.getProfileScreen();
        EventTracker.logScreenView(this, screenType, getClass());
        // A missing "uid" extra defaults to 0; a null lookup result skips populateFields.
        long leadId = getIntent().getLongExtra("uid", 0);
        lead = ManagedObjectContext.getInstance().findEntityByID(Lead.class, leadId);

        if (lead != null)
            populateFields();

        final View rootView = findViewById(R.id.contact_root);

        // In demo mode, every layout pass compares the window's root height with this view's
        // height to decide whether the soft keyboard is up; when it is not, the system input
        // method picker opens.
        if (AppUtils.isDemoMode() && rootView != null) {
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Example: a 1920 px root with a 1100 px content view gives 820. If
                            // dpToPx(200) comes to 400 px on the device, the keyboard counts as
                            // visible and nothing happens; a 0 px gap would show the picker.
                            final int keyBoardHeight = rootView.getRootView().getHeight() - rootView.getHeight();
                            // The 200dp threshold decides whether the keyboard is visible
                            boolean isKeyBoardVisible = keyBoardHeight > AppUtils.dpToPx(ContactEditActivity.this, 200.0F);
                            if (isKeyBoardVisible) {
                                //keyboard is open so ignore the call
                                return;
                            }
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.showInputMethodPicker();
                        }
                    }
            );
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                finish();
                break;
        }

        // Home finishes the activity but still falls through to the superclass for the same item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // RequestDispatcher.stop is called with this activity only for a lead whose status is
        // NeverSynced.
        if (lead != null && lead.getSyncStatus() == Lead.LeadSyncStatus.LeadSyncStatus_NeverSynced) {
            RequestDispatcher.getInstance().stop(this);
        }
        backPressBlocked = false;
        // Sets RESULT_OK with the launching intent ahead of time, so the caller receives OK
        // whichever way the screen closes, including cancel.
        setResult(Activity.RESULT_OK, getIntent());

    }

    /**
     * Reads every field, removes characters outside the allowed sets, writes all values into the
     * lead and saves. Each field except state drops anything outside U+0000 to U+00FF: "Zoë 李"
     * becomes "Zoë ", because ë is kept and 李 removed. Only names are trimmed, and trimming
     * happens before stripping, so a space left behind by removal stays.
     */
    public void saveInfo(View view) {
        //Getting all the edit text views
        EditText contactDetailAddressLine1Edit = (EditText) findViewById(R.id.contact_address1_edit_text);
        EditText contactDetailAddressLine2Edit = (EditText) findViewById(R.id.contact_address2_edit_text);
        EditText contactDetailCityEdit = (EditText) findViewById(R.id.contact_city_edit_text);
        countryEditText = (EditText) findViewById(R.id.contact_country_edit_text);
        EditText contactDetailEmailEdit = (EditText) findViewById(R.id.contact_email_edit_text);
        EditText contactDetailFaxEdit = (EditText) findViewById(R.id.contact_fax_edit_text);
        stateEditText = (EditText) findViewById(R.id.contact_state_edit_text);
        EditText contactDetailPhoneEdit = (EditText) findViewById(R.id.contact_phone_edit_text);
        EditText contactDetailZipCodeEdit = (EditText) findViewById(R.id.contact_zip_edit_text);

        EditText contactDetailFirstNameEdit = (EditText) findViewById(R.id.contact_first_name_edit_text);
        EditText contactDetailLastNameEdit = (EditText) findViewById(R.id.contact_last_name_edit_text);
        EditText contactDetailCompanyEdit = (EditText) findViewById(R.id.contact_company_edit_text);
        EditText contactDetailTitleEdit = (EditText) findViewById(R.id.contact_title_edit_text);

        boolean shouldShowToastForUnSupportedCharacters = false;
        Matcher matcher = null;

        String firstName = contactDetailFirstNameEdit.getText().toString().trim();
        matcher = nonLatin1Pattern.matcher(firstName);
        // replaceAll runs twice per field, once to detect a change and once to keep the stripped
        // value; Matcher.replaceAll resets the matcher first, so both calls give the same result.
        if (!firstName.equals(matcher.replaceAll(""))) {
            shouldShowToastForUnSupportedCharacters = true;
            firstName = matcher.replaceAll("");
        }

        String lastName = contactDetailLastNameEdit.getText().toString().trim();
        matcher = nonLatin1Pattern.matcher(lastName);
        if (!lastName.equals(matcher.replaceAll(""))) {
            shouldShowToastForUnSupportedCharacters = true;
            lastName = matcher.replaceAll("");
        }

        String addressLine1 = contactDetailAddressLine1Edit.getText().toString();
        matcher = nonLatin1Pattern.matcher(addressLine1);
        if (!addressLine1.equals(matcher.replaceAll(""))) {
            shouldShowToastForUnSupportedCharacters = true;
            addressLine1 = matcher.replaceAll("");
        }

        String addressLine2 = contactDetailAddressLine2Edit.getText().toString();
        matcher = nonLatin1Pattern.matcher(addressLine2);
        if (!addressLine2.equals(matcher.replaceAll(""))) {
            shouldShowToastForUnSupportedCharacters = true;
            addressLine2 = matcher.replaceAll("");
        }

        String city = contactDetailCityEdit.getText().toString();
        matcher = nonLatin1Pattern.matcher(city);
        if (!city.equals(matcher.replaceAll(""))) {
            shouldShowToastForUnSupportedCharacters = true;
            city = matcher.replaceAll("");
        }

        String country = countryEditText.getText().toString();
        matcher = nonLatin1Pattern.matcher(country);
        if (!country.equals(matcher.replaceAll(""))) {
            shouldShowToastForUnSupportedCharacters = true;
            country = matcher.replaceAll("");
        }

        String email = contactDetailEmailEdit.getText().toString();
        matcher = nonLatin1Pattern.matcher(email);
        if (!email.equals(matcher.replaceAll(""))) {
            shouldShowToastForUnSupportedCharacters = true;
            email = matcher.replaceAll("");
        }

        String fax = contactDetailFaxEdit.getText().toString();
        matcher = nonLatin1Pattern.matcher(fax);
        if (!fax.equals(matcher.replaceAll(""))) {
            shouldShowToastForUnSupportedCharacters = true;
            fax = matcher.replaceAll("");
        }

        String state = stateEditText.getText().toString();
        // State uses a stricter filter that keeps only ASCII letters, digits and spaces, so
        // "Québec" is saved as "Qubec" and "Baden-Württemberg" as "BadenWrttemberg".
        matcher = Pattern.compile("[^A-Za-z0-9 ]").matcher(state);
        if (!state.equals(matcher.replaceAll(""))) {
            shouldShowToastForUnSupportedCharacters = true;
            state = matcher.replaceAll("");
        }

        String phone = contactDetailPhoneEdit.getText().toString();
        matcher = nonLatin1Pattern.matcher(phone);
        if (!phone.equals(matcher.replaceAll(""))) {
            shouldShowToastForUnSupportedCharacters = true;
            phone = matcher.replaceAll("");
        }

        String zipCode = contactDetailZipCodeEdit.getText().toString();
        matcher = nonLatin1Pattern.matcher(zipCode);
        if (!zipCode.equals(matcher.replaceAll(""))) {
            shouldShowToastForUnSupportedCharacters = true;
            zipCode = matcher.replaceAll("");
        }

        String company = contactDetailCompanyEdit.getText().toString();
        matcher = nonLatin1Pattern.matcher(company);
        if (!company.equals(matcher.replaceAll(""))) {
            shouldShowToastForUnSupportedCharacters = true;
            company = matcher.replaceAll("");
        }

        String title = contactDetailTitleEdit.getText().toString();
        matcher = nonLatin1Pattern.matcher(title);
        if (!title.equals(matcher.replaceAll(""))) {
            shouldShowToastForUnSupportedCharacters = true;
            title = matcher.replaceAll("");
        }

        // One toast covers all fields, and saving continues with the stripped values either way.
        if (shouldShowToastForUnSupportedCharacters)
            Toast.makeText(this, getString(R.string.remove_unsupported_characters_txt), Toast.LENGTH_LONG).show();

        //setting these value as lead object field value
        lead.setPrimaryAddress(addressLine1);
        lead.setSecondaryAddress(addressLine2);
        lead.setCity(city);
        lead.setCountry(country);
        lead.setEmailAddress(email);
        lead.setFaxNumber(fax);
        lead.setStateName(state);
        lead.setPhoneNumber(phone);
        lead.setZipCode(zipCode);
        lead.setFirstName(firstName);
        lead.setLastName(lastName);
        lead.setPrimaryCompanyName(company);
        lead.setLeadTitle(title);

        //Checking the sync status
        if (lead.hasSyncedBefore()) {
            // Only a lead that has synced before is queued for sync again; the backup and dirty
            // flags are set on every save.
            lead.markAsNeedsToSync();
        }
        lead.setNeedsTobeBackedUp(true);
        lead.setRecordDirty(true);
        //saving the lead into the database
        ManagedObjectContext.getInstance().save();

        //for exit from the edit screen
        finish();

    }
}
