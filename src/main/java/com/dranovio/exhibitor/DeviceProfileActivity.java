/*
 * Lets the user view and edit the device label and, when the show allows it, an email address for
 * the current show, then stores them locally and uploads them. onCreate finds the views, may show
 * a one-time tour overlay and reads a badge number from the intent arguments. onResume loads or
 * creates the profile, fills in a default label, removes characters outside Latin-1 and installs a
 * watcher that enables Continue only for a non-blank label. Continue validates the fields before
 * saveDeviceProfile saves and, when online, uploads through RequestDispatcher, whose callback
 * applies the server reply and then leaves the screen through exitToDashboard.
 */
package com.dranovio.exhibitor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.sync.RequestDispatcher;

import com.dranovio.exhibitor.models.LeadDeviceProfile;
import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.ui.CustomFontAwesomeTextView;
import com.dranovio.exhibitor.util.AppUtils;
import com.dranovio.exhibitor.util.NavigationUtils;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import json.JsonMap;

public class DeviceProfileActivity extends BaseActivity implements View.OnClickListener {

    Button continueButton;
    CustomFontAwesomeTextView infoIcon;
    EditText deviceLabelEdit;
    EditText emailEdit;
    TextView emailLabel;
    LeadDeviceProfile leadProfile;
    FrameLayout hiderView;
    /**
     * Intent arguments: index 1 holds the badge number, and indices 2 and 3 seed the default label
     * only when exactly five entries are present.
     */
    String[] extraStrings;
    /**
     * Written by the global layout listener and read by the label's touch listener.
     */
    boolean keyboardVisible;
    /**
     * Starts empty, is taken from intent argument 1 in onCreate, then is replaced in onResume by a
     * badge number already stored on the profile.
     */
    String badgeNumber = "";
    /**
     * Kept so onResume can remove the previous watcher before adding a new one; otherwise every
     * resume would stack another listener on the label field.
     */
    TextWatcher labelWatcher;
    // Matches characters outside the Latin-1 range
    Pattern unsupportedCharPattern = Pattern.compile("[^\\x00-\\xFF]");

    /**
     * On success it stops the spinner and disables Continue, then shows the server message or a
     * generic "updated" toast; on failure it re-enables Continue and shows data as the error text
     * when present. Both paths then leave the screen.
     */
    RequestDispatcher.Callback updateCallback = new RequestDispatcher.Callback() {
        @Override
        public void onResult(boolean success, Object data, Object context, Map extra) {
            Toast notification = null;
            if (success) {
                JsonMap response = (JsonMap) data;
                setProgressBarIndeterminateVisibility(false);
                continueButton.setEnabled(false);
                if (response != null && response.get("message") != null) {
                    notification = Toast.makeText(ExhibitorApp.getContext(), (String) response.get("message"), Toast.LENGTH_LONG);
                    notification.show();
                    // A device_label in the reply replaces the local label and is saved at once,
                    // so the server's version wins over what the user typed.
                    if (response.get("device_label") != null) {
                        leadProfile.setDeviceLabel((String) response.get("device_label"));
                        leadProfile.setRecordDirty(true);
                        ManagedObjectContext.getInstance().save();
                    }
                } else {
                    notification = Toast.makeText(ExhibitorApp.getContext(), R.string.device_profile_updated, Toast.LENGTH_LONG);
                    notification.show();
                }
            } else {

                continueButton.setEnabled(true);
                if (data != null) {
                    notification = Toast.makeText(ExhibitorApp.getContext(), (String) data, Toast.LENGTH_LONG);
                    notification.show();
                }
            }
            // Skips leaving when the activity is already finishing, so the dashboard is not
            // started a second time.
            if (!DeviceProfileActivity.this.isFinishing()) {
                leaveScreen(DeviceProfileActivity.this);
            }
        }
    };

    static void leaveScreen(DeviceProfileActivity owner) {
        owner.exitToDashboard();
    }

    /**
     * Starts the dashboard only when this screen was opened with the device-profile origin,
     * passing that origin on and asking it not to resume the last view. Every other origin,
     * including none, just finishes this activity. The null check comes first because the extra is
     * read with equals.
     */
    private void exitToDashboard() {
        if (getIntent().getStringExtra(AppConstants.EXTRA_ORIGIN) != null) {
            if (getIntent().getStringExtra(AppConstants.EXTRA_ORIGIN).equals(AppConstants.ORIGIN_DEVICE_PROFILE)) {
                Intent dashboard = new Intent(this, DashboardActivity.class);
                dashboard.putExtra(AppConstants.EXTRA_ORIGIN, AppConstants.ORIGIN_DEVICE_PROFILE);
                dashboard.putExtra(AppConstants.EXTRA_RESUME_LAST, false);
                NavigationUtils.startActivityFromFragment(dashboard, this);
            }
        }
        finish();
    }

    /**
     * Fills an inflated card with sample values that cannot be focused, then shows the hider layer
     * over the screen. The real label field also stays unfocusable until onClick handles a tap on
     * briefLayout or device_profile.
     */
    private void showTourOverlay() {

        ViewStub cardStub = (ViewStub) findViewById(R.id.device_profile_card_stub);
        View cardView = cardStub.inflate();
        EditText deviceEditText = (EditText) cardView.findViewById(R.id.device_profile_edit_txt);
        deviceEditText.setText("Device 2753");
        deviceEditText.setFocusable(false);
        EditText emailText = (EditText) cardView.findViewById(R.id.email_edit_txt);
        emailText.setText("johndoe@example.com");
        emailText.setFocusable(false);

        TextView titleView = (TextView) findViewById(R.id.tour_title);
        TextView messageView = (TextView) findViewById(R.id.tour_subtitle);
        titleView.setVisibility(View.GONE);
        titleView.setText(getResources().getString(R.string.tour_device_label));
        messageView.setText(Html.fromHtml(getResources().getString(R.string.tour_device_label_info)));
        hiderView = (FrameLayout) this.findViewById(R.id.hider);
        findViewById(R.id.briefLayout).setOnClickListener(this);
        findViewById(R.id.device_profile).setOnClickListener(this);
        hiderView.setVisibility(View.VISIBLE);
        hiderView.setOnClickListener(this);
        deviceLabelEdit.setFocusable(false);
    }


    /**
     * Trims both fields and strips characters above \xFF from the label, so "Hall★A" becomes
     * "HallA" and a toast tells the user. The cleaned label is written back to the field.
     */
    private void saveDeviceProfile() {

        String deviceLabel = deviceLabelEdit.getText().toString().trim();

        String emailId = emailEdit.getText().toString().trim();

        Matcher matcher = unsupportedCharPattern.matcher(deviceLabel);

        if (!deviceLabel.equals(matcher.replaceAll(""))) {
            deviceLabel = matcher.replaceAll("");
            Toast.makeText(this, getString(R.string.remove_unsupported_characters_txt), Toast.LENGTH_LONG).show();
        }

        deviceLabelEdit.setText(deviceLabel);

        // Returns without saving or uploading only when the label is unchanged and the stored
        // email is non-null and equal. With a null stored email the profile is always saved, even
        // if nothing changed.
        if (leadProfile.getDeviceLabel().equals(deviceLabel) && leadProfile.getEmail_id() != null && ((leadProfile.getEmail_id() != null && leadProfile.getEmail_id().equals(emailId)))) {
            exitToDashboard();
            return;
        } else {
            leadProfile.setDeviceLabel(deviceLabel);
            leadProfile.setEmail_id(emailId);
            leadProfile.setExhibitorBadgeNumber(badgeNumber);
            leadProfile.setLabelDate(TimeUtils.now());
            leadProfile.setDirty(true);
            leadProfile.setRecordDirty(true);
            ManagedObjectContext.getInstance().save();
        }

        // Hides the soft keyboard before the upload or before leaving.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager)
                    this.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // Online, the callback leaves the screen once the upload finishes. Offline, the profile
        // stays saved and dirty locally, a toast is shown and the screen closes at once.
        if (ExhibitorApp.isNetworkAvailable()) {

            continueButton.setEnabled(false);
            setProgressBarIndeterminateVisibility(true);
            RequestDispatcher.getInstance().uploadSignature(ExhibitorApp.getCurrentShow(), updateCallback, deviceLabel, badgeNumber, emailId);
            return;
        } else {
            Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
        }
        exitToDashboard();
    }

    @Override
    public int getLayoutId() {
        return R.layout.device_profile_view;
    }

    /**
     * Enabled for any non-zero length. The watcher passes the trimmed length, so a label of only
     * spaces disables Continue.
     */
    public void setContinueEnabled(int labelLength) {
        continueButton.setEnabled(labelLength != 0);
    }

    @Override
    public void onBackPressed() {
        // When the show requires an email and the field is empty, back is blocked with a toast.
        // Otherwise exitToDashboard finishes the activity before the default back handling runs.
        if (ExhibitorApp.getCurrentShow().isMandateEmail() && TextUtils.isEmpty(emailEdit.getText().toString())) {
            Toast.makeText(getApplicationContext(), R.string.device_profile_email_err, Toast.LENGTH_LONG).show();
        } else {
            exitToDashboard();
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Opens the help page in a web view titled with the device-profile info string.
            case R.id.device_profile_info_icon:

                Intent help = new Intent(this, OpenWebviewActivity.class);
                help.putExtra("CONTENT_URL", getString(R.string.helpViewDeviceProfileURL));
                help.putExtra("CONTENT_TITLE", getString(R.string.device_profile_label_info));
                NavigationUtils.startActivityFromFragment(help, this);
                break;

            // Checks run in order: empty label, then missing required email, then email format.
            // The format is checked only when the email is required, so an optional email is saved
            // as typed.
            case R.id.device_profile_continue_button:

                if (TextUtils.isEmpty(deviceLabelEdit.getText().toString())) {
                    Toast.makeText(getApplicationContext(), R.string.device_profile_err_txt, Toast.LENGTH_LONG).show();
                } else if (ExhibitorApp.getCurrentShow().isMandateEmail() && TextUtils.isEmpty(emailEdit.getText().toString())) {
                    Toast.makeText(getApplicationContext(), R.string.device_profile_email_err, Toast.LENGTH_LONG).show();
                } else {
                    if (!ExhibitorApp.getCurrentShow().isMandateEmail() || Patterns.EMAIL_ADDRESS.matcher(emailEdit.getText().toString()).matches())
                        saveDeviceProfile();
                    else
                        Toast.makeText(getApplicationContext(), R.string.device_profile_valid_email_err, Toast.LENGTH_LONG).show();
                }

                break;

            // Both tour views dismiss the overlay, make the label editable by touch again and set
            // the tour flag so the overlay is not shown on later visits.
            case R.id.briefLayout:
            case R.id.device_profile:
                deviceLabelEdit.setFocusableInTouchMode(true);
                hiderView.setVisibility(View.GONE);
                ExhibitorApp.setTourFlag("device_label_tour", true);
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are looked up after super.onCreate, and Continue starts disabled until
        // onResume measures the label.
        continueButton = (Button) findViewById(R.id.device_profile_continue_button);
        infoIcon = (CustomFontAwesomeTextView) findViewById(R.id.device_profile_info_icon);
        deviceLabelEdit = (EditText) findViewById(R.id.device_profile_edit_txt);
        emailLabel = (TextView) findViewById(R.id.email_label_txt);
        emailEdit = (EditText) findViewById(R.id.email_edit_txt);
        keyboardVisible = false;
        if (!ExhibitorApp.isTourFlagSet("device_label_tour")) {
            showTourOverlay();
        }

        infoIcon.setOnClickListener(this);
        continueButton.setOnClickListener(this);
        continueButton.setEnabled(false);

        final View rootView = this.findViewById(R.id.device_root);
        if (rootView != null) {
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    // A large gap between the root and this view means the soft keyboard is shown
                    int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
                    // The keyboard counts as visible when the gap exceeds 200 dp converted to
                    // pixels for this device.
                    keyboardVisible = heightDiff > AppUtils.dpToPx(DeviceProfileActivity.this, 200.0F);
                }
            });
        }

        deviceLabelEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // In demo mode, touching the label while the keyboard is hidden opens the system
                // input-method picker. Returning false still lets the EditText handle the touch
                // normally.
                if (AppUtils.isDemoMode() && !keyboardVisible) {
                    InputMethodManager inputMethodManager = (InputMethodManager) DeviceProfileActivity.this
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager
                            .showInputMethodPicker();
                }
                return false;
            }
        });
        // Shows the email field with the required or optional caption according to the show
        // settings, or hides both views.
        if (ExhibitorApp.getCurrentShow().isDisplayEmailField()) {

            if (ExhibitorApp.getCurrentShow().isMandateEmail()) {
                emailLabel.setText(R.string.device_profile_email_text_mandate);
            } else {
                emailLabel.setText(R.string.device_profile_email_text);
            }
            emailEdit.setVisibility(View.VISIBLE);
            emailLabel.setVisibility(View.VISIBLE);

        } else {

            emailLabel.setVisibility(View.GONE);
            emailEdit.setVisibility(View.GONE);
        }

        if (getIntent().hasExtra(AppConstants.EXTRA_ARGS)) {
            extraStrings = getIntent().getStringArrayExtra(AppConstants.EXTRA_ARGS);

            // The badge number is taken only when at least two arguments were passed.
            if (extraStrings != null && extraStrings.length > 1) {
                badgeNumber = extraStrings[1];
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Applies the same required-email gate as the back button. Every item, handled or
                // not, then falls through to the superclass.
                if (ExhibitorApp.getCurrentShow().isMandateEmail() && TextUtils.isEmpty(emailEdit.getText().toString())) {
                    Toast.makeText(getApplicationContext(), R.string.device_profile_email_err, Toast.LENGTH_LONG).show();
                } else {
                    exitToDashboard();
                    finish();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Loads the profile for the current show, passing the label field's current text. This
        // runs on every resume, so a returning user sees the stored values again.
        leadProfile = LeadDeviceProfile.getLeadDeviceProfile(ManagedObjectContext.getInstance(), ExhibitorApp.getCurrentShow(), "", deviceLabelEdit.getText().toString());
        if (TextUtils.isEmpty(leadProfile.getDeviceLabel())) {
            // A default label is chosen only when none is stored: with five arguments whose
            // entries 2 and 3 are "A" and "B" it becomes "A B"; otherwise it is the prefix string,
            // a space and the show's activation count, such as the prefix followed by " 3".
            if (extraStrings != null && extraStrings.length == 5 && !TextUtils.isEmpty(extraStrings[2]) && !TextUtils.isEmpty(extraStrings[3])) {
                leadProfile.setDeviceLabel(extraStrings[2] + " " + extraStrings[3]);
            } else {
                leadProfile.setDeviceLabel(getString(R.string.device_profile_prefix) + " " + ExhibitorApp.getCurrentShow().getActivationCount());
            }
            leadProfile.setDirty(true);
            leadProfile.setRecordDirty(true);
            ManagedObjectContext.getInstance().save();
        }
        // The stripped label is set on the object but not saved here; it is saved later by
        // saveDeviceProfile or the callback.
        Matcher matcher = unsupportedCharPattern.matcher(leadProfile.getDeviceLabel());
        leadProfile.setDeviceLabel(matcher.replaceAll(""));
        // The label passes through Html.fromHtml, so HTML entities or tags in the stored text are
        // rendered rather than shown literally.
        deviceLabelEdit.setText(Html.fromHtml(leadProfile.getDeviceLabel()));

        if (ExhibitorApp.getCurrentShow().isDisplayEmailField()) {
            emailEdit.setText(leadProfile.getEmail_id());
        }

        // A badge number already on the profile wins. Otherwise a non-empty badge from the intent
        // is stored on the profile and saved.
        if (!TextUtils.isEmpty(leadProfile.getExhibitorBadgeNumber())) {
            badgeNumber = leadProfile.getExhibitorBadgeNumber();
        } else if (!TextUtils.isEmpty(badgeNumber)) {
            leadProfile.setExhibitorBadgeNumber(badgeNumber);
            leadProfile.setRecordDirty(true);
            ManagedObjectContext.getInstance().save();
        }

        // Sets the initial button state from the stored label; the watcher below keeps it current
        // while the user types.
        setContinueEnabled(leadProfile.getDeviceLabel().length());

        if (labelWatcher != null) {
            deviceLabelEdit.removeTextChangedListener(labelWatcher);
        }
        labelWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                setContinueEnabled(deviceLabelEdit != null ? deviceLabelEdit.getText().toString().trim().length() : 0);
            }
        };
        deviceLabelEdit.addTextChangedListener(labelWatcher);
        // Clears focus so the label field is not focused when the screen first appears.
        deviceLabelEdit.clearFocus();
    }
}
