/*
 * Shows one lead's details as a tabbed screen and drives printing of that lead. onCreate reads the
 * lead uid and page type from the intent or saved state and loads the Lead. loadFilterTabs then
 * builds one tab per filter group of the current show and places the fragment for the current
 * pageType in lead_container. Tab changes and the fragment callbacks (group edit, order actions,
 * notes closed, navigate) swap that container's fragment, while backStackMode records when an
 * editor sub-screen is open so back presses reach its confirm flow. The print button saves the
 * open page, checks printer and Bluetooth state, sets the lead's print status and submits it to
 * PrintQueueThread on a background task; results return through SyncResultReceiver to
 * onReceiveResult. A local broadcast receiver, live between onResume and onPause, rebuilds the
 * tabs when dynamic fields change.
 */
package com.dranovio.exhibitor;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dranovio.exhibitor.models.FilterGroup;
import com.dranovio.exhibitor.models.FilterMaster;
import com.dranovio.exhibitor.models.Lead;
import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.models.OrderTracking_Master;
import com.dranovio.exhibitor.ui.CustomFontAwesomeTextView;
import com.dranovio.exhibitor.util.BluetoothUtils;
import com.dranovio.exhibitor.util.PermissionUtils;
import com.dranovio.exhibitor.util.PrintQueueThread;
import com.dranovio.exhibitor.util.StorageAuth;
import com.dranovio.exhibitor.util.SyncResultReceiver;
import com.google.android.material.tabs.TabLayout;
import com.zebra.sdk.device.ProgressMonitor;

import icons.FontIconDrawable;

/**
 * Acts as the callback target for every fragment it hosts and for the print result receiver.
 * ProgressMonitor is implemented only through an empty updateProgress.
 */
public class ContactDetailActivity extends AppCompatActivity implements View.OnClickListener, SyncResultReceiver.ResultListener,
        ProgressMonitor, LeadInfoFragment.GroupEditListener, ContactEditFragment.ContactEditListener, OrderListFragment.FragmentInteractionListener, OrderEntryFragment.OrderActionListener, NotesFragment.NotesListener {

    /**
     * Looked up once in onCreate by leadUid. updateHeaderViews checks it for null. The same
     * reference is passed to the LeadInfoFragment, ContactEditFragment, order fragments and the
     * print queue.
     */
    private Lead lead;
    /**
     * Taken from the "uid" extra, which defaults to 0 when it is absent. The notes, survey,
     * qualifier and content fragments receive this uid rather than the Lead object.
     */
    private long leadUid;

    TextView leadNameView;
    TextView companyNameView;
    ImageButton backButton;

    FrameLayout leadContainer;

    TabLayout tabLayout;
    /**
     * Holds the filter-group query from loadFilterTabs. The previous cursor is closed before each
     * requery, and the last one is closed in onDestroy.
     */
    Cursor filterGroupCursor;
    CustomFontAwesomeTextView contactIcon;
    CustomFontAwesomeTextView printIcon;
    CustomFontAwesomeTextView matchedIcon;
    /**
     * Captured in onCreate before updatePrinterButtons can recolour the icon, so that it can
     * restore the normal colour after a sync stops dimming it.
     */
    int printIconColor;

    /**
     * Handed to PrintQueueThread.submit along with this activity as its listener, so print
     * outcomes arrive at onReceiveResult. It is set to null in onDestroy.
     */
    SyncResultReceiver printerObserver;
    /**
     * Shared between printing and refreshAfterUpdate. refreshAfterUpdate retitles it while it
     * rebuilds, then puts back the "Print Lead" / "Printing..." texts.
     */
    ProgressDialog progressDialog;
    /**
     * Comes from the "print_lead" extra. While true, leaving from a LeadInfoFragment page goes
     * through showPrintLeadPrompt instead of closing directly. Printing from the icon or answering
     * the prompt clears it.
     */
    boolean printLeadOnExit;

    /**
     * Type code of the page in the container, for example "SMR_NOTE". It is set from saved state
     * or the "lead_page_type" extra in onCreate, then on each tab selection. loadFilterTabs,
     * refreshAfterUpdate and the print handler branch on it.
     */
    String pageType;

    /**
     * True only while the print-on-exit dialog is open. onBackPressed returns early while it is
     * set, unless an editor mode is active, because that check comes first.
     */
    private boolean printPromptShown = false;

    Handler handler;
    /**
     * True between onResume and onPause. onReceiveResult skips updatePrinterButtons when it is
     * false.
     */
    boolean resumed;


    /**
     * Created once and reused by each contact-type tab, onNavigate and onNotesClosed. The notes,
     * survey and qualifier fragments below are rebuilt on each selection and kept only so the
     * print handler can ask them to save.
     */
    LeadInfoFragment detailFragment;
    NotesFragment notesFragment;
    LeadSurveysFragment surveyFragment;
    QualifiersFragment qualifierFragment;

    /**
     * -1 means no tab has been chosen yet, and loadFilterTabs turns it into 0. onTabSelected
     * compares a tab's position against this value and ignores a selection at the same position.
     * It is saved under "position".
     */
    int selectedTabIndex = -1;
    /**
     * 0 while a tab's own page is shown. onGroupEdit sets 10 when it opens a ContactEditFragment,
     * and onItemAction sets 16 when it opens an OrderEntryFragment. onBackPressed uses a non-zero
     * value to route back to that editor.
     */
    int backStackMode = 0;

    /**
     * Name of the filter group whose type equals pageType, found by loadFilterTabs. The notes,
     * qualifier and survey fragments built there and in refreshAfterUpdate get it. It stays ""
     * when no group matches.
     */
    String selectedTypeName = "";

    /**
     * True when the "lead_already_added" extra equals LEAD_ALREADY_ADDED. It is passed to the
     * first LeadInfoFragment that loadFilterTabs creates, then cleared there. Later reuses copy
     * its current value into ratingRequested.
     */
    boolean leadAlreadyAdded;


    /**
     * Installed by loadFilterTabs only after the tabs are added, so the automatic selection that
     * TabLayout makes when the first tab is added places no fragment. Only the reselect-free path
     * below does any work.
     */
    TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabReselected(TabLayout.Tab gTab) {
        }

        @Override
        public void onTabUnselected(TabLayout.Tab gTab) {

        }

        @Override
        public void onTabSelected(TabLayout.Tab gTab) {

            // A tab that is programmatically re-selected at the stored index is ignored here. The
            // guard also keeps the revert calls below from looping: re-selecting selectedTabIndex
            // re-enters this method and returns at once.
            if (selectedTabIndex != gTab.getPosition()) {


                Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.lead_container);

                // Stay on the current tab while an open editor has unsaved changes
                if (currentFragment instanceof NotesFragment) {
                    NotesFragment notesFragment = (NotesFragment) currentFragment;
                    if (notesFragment.hasUnsavedChanges) {
                        // Re-selecting the previous tab runs this listener again, but that
                        // position equals selectedTabIndex, so nothing more happens. The fragment
                        // receives the requested position for use once the user answers its
                        // prompt.
                        tabLayout.getTabAt(selectedTabIndex).select();
                        notesFragment.confirmLeave(gTab.getPosition());
                        return;
                    }
                }

                if (currentFragment instanceof ContactEditFragment) {
                    ContactEditFragment contactSurveyFragment = (ContactEditFragment) currentFragment;
                    if (contactSurveyFragment.hasChanges) {
                        tabLayout.getTabAt(selectedTabIndex).select();
                        contactSurveyFragment.confirmLeave(gTab.getPosition());
                        return;
                    }
                }

                if (currentFragment instanceof OrderEntryFragment) {
                    OrderEntryFragment entryFragment = (OrderEntryFragment) currentFragment;
                    if (entryFragment.dirty) {
                        tabLayout.getTabAt(selectedTabIndex).select();

                        // confirmDiscard takes no position, so after an order entry discard the
                        // tab the user asked for is not carried forward.
                        entryFragment.confirmDiscard();
                        return;
                    }
                }

                // The index is committed before the page is built. backStackMode is reset because
                // replacing the container closes any editor sub-screen.
                selectedTabIndex = gTab.getPosition();
                backStackMode = 0;
                updateHeaderViews();

                // Tag holds the group uid that loadFilterTabs set on the tab.
                String groupUid = (String) gTab.getTag();

                // Reads the group's filter fields in sequence order. Only the first row's type and
                // name are used to choose the page.
                Cursor groupMembersCursor = ManagedObjectContext.getInstance().query(FilterMaster.class, FilterMaster.COLUMNS, "groupUid='" + groupUid + "'", "sequence", true);

                // With a null or empty cursor no fragment is replaced and pageType keeps its old
                // value, although selectedTabIndex has already moved to the new tab.
                if ((groupMembersCursor != null) && (groupMembersCursor.moveToFirst())) {

                    String type = groupMembersCursor.getString(groupMembersCursor.getColumnIndex("type"));
                    // Updated here so the print handler and refreshAfterUpdate know which page is
                    // now open.
                    pageType = type;

                    String filterGroupName = groupMembersCursor.getString(groupMembersCursor.getColumnIndex("name"));

                    if (!TextUtils.isEmpty(type)) {

                        switch (type) {

                            // Contact info and every contact field type share one detailFragment.
                            // Because it is reused rather than rebuilt, its view state survives
                            // tab switches.
                            case "SMR_CON_INFO": {

                                hideKeyboard();

                                if (detailFragment == null) {

                                    // Built with false, so on this path a rating request reaches
                                    // the fragment only through ratingRequested.
                                    detailFragment = LeadInfoFragment.newInstance(lead, false);
                                }
                                else {

                                    // Copies the current leadAlreadyAdded, which loadFilterTabs
                                    // sets to false after it creates the first LeadInfoFragment
                                    // itself.
                                    detailFragment.ratingRequested = leadAlreadyAdded;
                                }

                                FragmentManager fm = ContactDetailActivity.this.getSupportFragmentManager();
                                FragmentTransaction ft = fm.beginTransaction();
                                ft.replace(R.id.lead_container, detailFragment);
                                ft.commitAllowingStateLoss();
                            }
                            break;
                            // These field types all lead to the same contact page as SMR_CON_INFO.
                            case "SMR_FN":
                            case "SMR_LN":
                            case "SMR_COUN":
                            case "SMR_ADDR1":
                            case "SMR_ADDR2":
                            case "SMR_CITY":
                            case "SMR_STATE":
                            case "SMR_ZIP":
                            case "SMR_EMAIL":
                            case "SMR_PHN": {

                                hideKeyboard();

                                if (detailFragment == null) {

                                    detailFragment = LeadInfoFragment.newInstance(lead, false);

                                }
                                else {

                                    detailFragment.ratingRequested = leadAlreadyAdded;

                                }

                                FragmentManager fm = ContactDetailActivity.this.getSupportFragmentManager();
                                FragmentTransaction ft = fm.beginTransaction();
                                ft.replace(R.id.lead_container, detailFragment);
                                ft.commitAllowingStateLoss();
                            }
                            break;
                            case "SMR_NOTE": {

                                // A new NotesFragment is built on each selection, titled with the
                                // group's name. The field keeps it so the print handler can call
                                // saveNotes.
                                notesFragment = NotesFragment.newInstance(leadUid, filterGroupName);

                                FragmentManager fm = ContactDetailActivity.this.getSupportFragmentManager();
                                FragmentTransaction ft = fm.beginTransaction();
                                ft.replace(R.id.lead_container, notesFragment);
                                ft.commitAllowingStateLoss();
                            }
                            break;
                            case "SMR_SURV": {

                                hideKeyboard();
                                // Rebuilt on each selection. The field lets the print handler call
                                // saveSelectedAnswers before printing.
                                surveyFragment = LeadSurveysFragment.newInstance(leadUid, filterGroupName);

                                FragmentManager fm = ContactDetailActivity.this.getSupportFragmentManager();
                                FragmentTransaction ft = fm.beginTransaction();
                                ft.replace(R.id.lead_container, surveyFragment);
                                ft.commitAllowingStateLoss();
                            }
                            break;
                            case "SMR_ORDR": {

                                hideKeyboard();
                                // The order list receives the Lead through setLead rather than a
                                // factory, and a fresh one is built on each selection.
                                OrderListFragment orderListFragment = new OrderListFragment();
                                orderListFragment.setLead(lead);

                                FragmentManager fm = ContactDetailActivity.this.getSupportFragmentManager();
                                FragmentTransaction ft = fm.beginTransaction();
                                ft.replace(R.id.lead_container, orderListFragment);
                                ft.commitAllowingStateLoss();

                            }
                            break;
                            case "SMR_CONT": {

                                hideKeyboard();

                                FragmentManager fm = ContactDetailActivity.this.getSupportFragmentManager();
                                FragmentTransaction ft = fm.beginTransaction();

                                // Not kept in a field, so the print handler has nothing to save
                                // for this page.
                                SendContentFragment fragment = SendContentFragment.newInstance(leadUid);

                                ft.replace(R.id.lead_container, fragment);
                                ft.commitAllowingStateLoss();

                            }
                            break;

                            case "SMR_QUAL": {

                                hideKeyboard();
                                // Rebuilt on each selection. The field lets the print handler call
                                // saveSelection before printing.
                                qualifierFragment = QualifiersFragment.newInstance(leadUid, filterGroupName);

                                FragmentManager fm = ContactDetailActivity.this.getSupportFragmentManager();
                                FragmentTransaction ft = fm.beginTransaction();
                                ft.replace(R.id.lead_container, qualifierFragment);
                                ft.commitAllowingStateLoss();
                            }
                            break;
                        }
                    }

                }
                // Closed whether or not the cursor had rows.
                if (groupMembersCursor != null) {
                    groupMembersCursor.close();
                }
            }
        }
    };

    /**
     * Hides the soft keyboard for the focused view. It does nothing while the activity is
     * finishing, when no view has focus, or when that view has no window token to pass to the
     * InputMethodManager.
     */
    private void hideKeyboard() {

        if (isFinishing() || (getCurrentFocus() == null)) {
            return;
        }

        View focusedView = getCurrentFocus();

        if (focusedView != null && focusedView.getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
    }


    /**
     * Fills the header from the lead and toggles the call and matched icons. Name and company are
     * only overwritten when non-empty, so an empty value leaves the previous text in place.
     */
    private void updateHeaderViews() {

        if (lead != null) {

            int duplicateOrder = lead.getDuplicateOrder();

            String duplicateSuffix = "";
            // Example: duplicate order 2 gives the suffix " (2)", so "Ann Lee" becomes "Ann Lee
            // (2)". An order of 0 or less adds nothing.
            if (duplicateOrder > 0) {
                duplicateSuffix = " (" + duplicateOrder + ")";
            }

            if (!TextUtils.isEmpty(lead.getDisplayName())) {

                // Html.fromHtml decodes markup and entities. Adding the String suffix turns the
                // result into plain text, so styling is lost here, unlike the company name below,
                // which keeps the styled text.
                leadNameView.setText(Html.fromHtml(lead.getDisplayName()) + duplicateSuffix);
            }

            if (!TextUtils.isEmpty(lead.getPrimaryCompanyName())) {

                companyNameView.setText(Html.fromHtml(lead.getPrimaryCompanyName()));
            }

        }

        // The call icon gets this activity as its click listener only when it is shown. It needs a
        // phone number and no policy file from StorageAuth.
        if (lead != null && !TextUtils.isEmpty(lead.getPhoneNumber()) && !StorageAuth.hasPolicyFile(this)) {

            contactIcon.setVisibility(View.VISIBLE);
            contactIcon.setOnClickListener(this);
        }
        else {
            contactIcon.setVisibility(View.GONE);
        }

        // The matched icon needs both the show-level matching switch and the lead's own matched
        // flag.
        if (lead != null && ExhibitorApp.getCurrentShow().isMatchingEnabled() && lead.getHasMatchedExhibitors()) {

            matchedIcon.setVisibility(View.VISIBLE);
        } else {

            matchedIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Dispatches the header and toolbar icons by view id.
     */
    @Override
    public void onClick(View v) {

        FragmentManager fm;

        // The back button repeats the routing of onBackPressed, except that it does not check
        // backStackMode or printPromptShown, and it calls finish() where onBackPressed calls
        // super.onBackPressed().
        switch (v.getId()) {

            case R.id.back_button:
                // The fragment currently in the container decides how the screen is left.
                Fragment frag = getSupportFragmentManager().findFragmentById(R.id.lead_container);
                if (frag instanceof LeadInfoFragment) {

                    if (printLeadOnExit) {

                        showPrintLeadPrompt();
                    }
                    else {

                        finish();
                    }
                }
                else if (frag instanceof NotesFragment) {

                    NotesFragment notesFragment = (NotesFragment) frag;
                    notesFragment.confirmLeave(0);
                }
                else if (frag instanceof ContactEditFragment) {

                    ContactEditFragment contactSurveyFragment = (ContactEditFragment) frag;
                    contactSurveyFragment.confirmLeave(0);
                }
                else if (frag instanceof OrderEntryFragment) {

                    OrderEntryFragment entryFragment = (OrderEntryFragment) frag;
                    entryFragment.confirmDiscard();

                }
                else {

                    // Survey, qualifier, order list and content pages fall here. They return to
                    // the contact page and select tab 0.
                    onNotesClosed(0);
                }
                break;

            case R.id.rate_icon:

                LayoutInflater inflater = getLayoutInflater();
                // Inflated with a null parent, so layout params in the layout's root are not
                // applied. The view then becomes the dialog's content.
                View ratingView = inflater.inflate(R.layout.lead_rating_view, null, false);

                android.app.AlertDialog.Builder ratingBuilder = new android.app.AlertDialog.Builder(this);
                ratingBuilder.setTitle("Rate " + this.lead.lastName);
                ratingBuilder.setView(ratingView);

                AlertDialog alertDialog = ratingBuilder.show();

                break;

            case R.id.contact_icon:

                // PermissionUtils picks which callback runs. The grant path goes straight to
                // showCallDialog, and the request paths use code 115, which
                // onRequestPermissionsResult matches to show the same dialog after a grant.
                PermissionUtils.requestPermission(this, Manifest.permission.CALL_PHONE, new PermissionUtils.PermissionCallback() {
                    @Override
                    public void showRationale() {
                        AlertDialog dialog = new AlertDialog.Builder(ContactDetailActivity.this)
                                .setTitle(R.string.permission_title)
                                .setMessage(R.string.permission_call_info)
                                .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ActivityCompat.requestPermissions(ContactDetailActivity.this,
                                                new String[]{Manifest.permission.CALL_PHONE},
                                                115);
                                    }
                                })
                                .setNegativeButton(R.string.cancel_label, null)
                                .show();
                    }

                    @Override
                    public void onPermissionGranted() {
                        showCallDialog();
                    }

                    @Override
                    public void requestPermission() {
                        ActivityCompat.requestPermissions(ContactDetailActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 115);
                    }

                    @Override
                    public void showSettingsPrompt() {
                        AlertDialog dialog = new AlertDialog.Builder(ContactDetailActivity.this)
                                .setTitle(R.string.permission_title)
                                .setMessage(R.string.permission_manual_call_info)
                                .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // After a permanent denial, this only opens the app's
                                        // settings screen. The user must grant the permission
                                        // there and tap the icon again.
                                        PermissionUtils.openAppSettings(ContactDetailActivity.this);
                                    }
                                })
                                .setNegativeButton(R.string.cancel_label, null)
                                .show();
                    }
                });

                break;

            // An editor with pending changes takes over through its confirm flow and the print is
            // dropped, so the user has to tap print again afterwards. Notes receive -1 as the
            // target, contact editing receives 0.
            case R.id.print_icon:

                fm = ContactDetailActivity.this.getSupportFragmentManager();
                Fragment currentFragment = fm.findFragmentById(R.id.lead_container);



                if (currentFragment instanceof NotesFragment) {
                    NotesFragment notesFragment = (NotesFragment) currentFragment;
                    if (notesFragment.hasUnsavedChanges) {
                        notesFragment.confirmLeave(-1);
                        return;

                    }
                }

                if (currentFragment instanceof ContactEditFragment) {
                    ContactEditFragment contactSurveyFragment = (ContactEditFragment) currentFragment;
                    if (contactSurveyFragment.hasChanges) {
                        contactSurveyFragment.confirmLeave(0);
                        return;

                    }
                }

                if (currentFragment instanceof OrderEntryFragment) {
                    OrderEntryFragment entryFragment = (OrderEntryFragment) currentFragment;
                    if (entryFragment.dirty) {
                        entryFragment.confirmDiscard();
                        return;

                    }
                }

                hideKeyboard();

                // The open notes, survey or qualifier page is saved before the lead is queued.
                // pageType must be non-null here, and onCreate always gives it a value.
                if (pageType.equals("SMR_NOTE")) {

                    if (notesFragment != null) {
                        notesFragment.saveNotes();
                    }
                }

                if (pageType.equals("SMR_SURV")) {

                    if (surveyFragment != null) {

                        surveyFragment.saveSelectedAnswers();
                    }
                }

                if (pageType.equals("SMR_QUAL")) {
                    if (qualifierFragment != null) {
                        qualifierFragment.saveSelection();
                    }
                }

                // Three outcomes. Bluetooth on with a printer enabled but unpaired opens the
                // pairing dialog. A printer enabled with Bluetooth off asks to enable Bluetooth.
                // Anything else prints, including a disabled printer, although
                // updatePrinterButtons only shows the icon when printing is enabled.
                if (BluetoothUtils.isBluetoothEnabled() && (ExhibitorApp.getCurrentShow().isPrinterEnabled()) && (!ExhibitorApp.getCurrentShow().isPrinterPaired())) {
                    showConnectPrinterDialog();

                }
                else if (ExhibitorApp.getCurrentShow().isPrinterEnabled() && (!BluetoothUtils.isBluetoothEnabled())) {

                    // If bluetooth is disabled, prompt user to turn it on
                    BluetoothUtils.requestEnableBluetooth(this);


                }
                else {

                    onBeforePrint();

                    // With printLeadOnExit set the status becomes LeadNeverPrinted, otherwise
                    // LeadNeedsToPrint. The flag is then cleared so leaving the contact page does
                    // not prompt again.
                    if (printLeadOnExit) {

                        lead.setPrintStatus(Lead.PrintStatus.PrintStatus_LeadNeverPrinted);
                    }
                    else {

                        lead.setPrintStatus(Lead.PrintStatus.PrintStatus_LeadNeedsToPrint);
                    }

                    printLeadOnExit = false;

                    // Shown before the lead is queued. onReceiveResult dismisses it whatever the
                    // outcome.
                    progressDialog.show();

                    // printLead returns once the background task is started, so the dialog stays
                    // up until a result reaches onReceiveResult.
                    printLead();

                }
                break;

        }
    }

    /**
     * Public hook that the print path calls just before it sets the print status. The body here is
     * empty.
     */
    public void onBeforePrint() {

    }

    /**
     * Yes opens ScanToPairPrinterActivity, and no only closes the dialog. It is reached from the
     * print icon and from updatePrinterButtons when printLeadOnExit is set and no printer is
     * paired.
     */
    private void showConnectPrinterDialog() {

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ContactDetailActivity.this);
        builder.setTitle(getString(R.string.printer_connect_alert_title));
        builder.setMessage(getString(R.string.printer_connect_info));

        builder.setPositiveButton(R.string.yes_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                Intent settingIntent = new Intent(ContactDetailActivity.this, ScanToPairPrinterActivity.class);
                startActivity(settingIntent);

            }
        });

        builder.setNegativeButton(R.string.no_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.show();
    }


    /**
     * Runs on leaving the contact page while printLeadOnExit is set. With printing disabled or no
     * printer paired it finishes at once without asking.
     */
    private void showPrintLeadPrompt() {

        if ((!ExhibitorApp.getCurrentShow().isPrinterEnabled()) || (!ExhibitorApp.getCurrentShow().isPrinterPaired())) {


            finish();
            return;
        }

        printPromptShown = true;

        AlertDialog printDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.printLeadAlertTitle)
                .setMessage(R.string.printLeadAlertMsg)
                .setPositiveButton(R.string.yes_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // printLead only starts the background task, so the status change and
                        // finish() follow without waiting for the print to complete.
                        printLead();
                        lead.setPrintStatus(Lead.PrintStatus.PrintStatus_LeadNeverPrinted);
                        printLeadOnExit = false;
                        printPromptShown = false;
                        finish();
                    }
                })
                .setNegativeButton(R.string.no_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        printPromptShown = false;
                        printLeadOnExit = false;
                        finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        printPromptShown = false;
                    }
                })
                .show();
    }

    /**
     * The steps must stay in this order: views are bound and the extras and saved state are read
     * before the lead is loaded, and pageType, lead and tabLayout must all be set before
     * loadFilterTabs switches on pageType and hands the lead to fragments.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Landscape is requested only when the device manufacturer string equals the one checked.
        // Every other device gets portrait.
        if( android.os.Build.MANUFACTURER.equals( "Zebra Technologies Corporation" ) ) {
            setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
        } else {
            setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
        }
        setContentView(R.layout.activity_contact_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The same extra is compared with two constants. LEAD_ALREADY_ADDED sets the rating flag
        // here, and SHOW_ALREADY_ADDED_ALERT triggers the alert at the end of onCreate.
        leadAlreadyAdded = getIntent().getIntExtra("lead_already_added", 0) == AppConstants.LEAD_ALREADY_ADDED;

        backButton = (ImageButton) findViewById(R.id.back_button);
        leadNameView = (TextView) findViewById(R.id.lead_name);
        companyNameView = (TextView) findViewById(R.id.lead_company_name);

        backButton.setOnClickListener(this);

        tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        tabLayout.setTabTextColors(getResources().getColor(R.color.translucent_white), getResources().getColor(R.color.white));
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.black));


        leadContainer = (FrameLayout) findViewById(R.id.lead_container);
        contactIcon = (CustomFontAwesomeTextView) findViewById(R.id.contact_icon);
        printIcon = (CustomFontAwesomeTextView) findViewById(R.id.print_icon);
        printIconColor = printIcon.getCurrentTextColor();
        matchedIcon = (CustomFontAwesomeTextView) findViewById(R.id.matched_icon);

        printLeadOnExit = getIntent().getBooleanExtra("print_lead", false);

        handler = new Handler();

        // Resolve the selected lead by its uid
        leadUid = getIntent().getLongExtra("uid", 0);
        // Saved state takes priority over the intent, so a recreated activity reopens the same tab
        // index and page type.
        if (savedInstanceState != null) {

            selectedTabIndex = savedInstanceState.getInt("position");
            pageType = savedInstanceState.getString("pageType");
        } else {

            selectedTabIndex = -1;
            // An empty or missing "lead_page_type" extra falls back to the contact info page.
            pageType = !TextUtils.isEmpty(getIntent().getStringExtra("lead_page_type")) ? getIntent().getStringExtra("lead_page_type") : "SMR_CON_INFO";

        }

        // With the default uid 0 or an unknown uid this lookup supplies whatever findEntityByID
        // returns. updateHeaderViews is guarded against a null lead.
        lead = ManagedObjectContext.getInstance().findEntityByID(Lead.class, leadUid);


        printPromptShown = false;

        // The receiver gets a Handler created here in onCreate, and this activity as its listener,
        // before any print can be submitted.
        printerObserver = new SyncResultReceiver(new Handler());
        printerObserver.setListener(this);

        // The default title and message are the printing texts. refreshAfterUpdate swaps them only
        // for the duration of a refresh.
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(false);
        progressDialog.setTitle("Print Lead");
        progressDialog.setMessage("Printing...");


        updateHeaderViews();

        updatePrinterButtons();

        loadFilterTabs();


        //Display 'Lead already added' alert
        if (getIntent().getIntExtra("lead_already_added", 0) == AppConstants.SHOW_ALREADY_ADDED_ALERT) {
            // Shown after the tabs are built, so the dialog opens over the first page.
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ContactDetailActivity.this);
            builder.setTitle("Add Lead");
            builder.setMessage(R.string.lead_scanned_already);
            builder.setNeutralButton(R.string.ok_button, null);
            builder.show();
        }

    }

    /**
     * The edit-contact menu item and the home arrow both simply close the activity. The item is
     * still passed to super for default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {

            case R.id.edit_contact_menu_item:

                finish();
                break;

            case android.R.id.home:

                finish();
                break;

        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Dismissing a visible dialog before dropping the reference keeps it from outliving the
     * activity's window. The tab cursor and the print receiver reference are released here too.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();

        if (progressDialog != null) {

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        progressDialog = null;

        if (filterGroupCursor != null) {
            filterGroupCursor.close();
        }

        resumed = false;
        printerObserver = null;
    }

    /**
     * The icon is visible and clickable only when the show has a printer purchased and enabled.
     * During a sync it stays clickable but is drawn in translucent white, and otherwise it returns
     * to the colour captured in onCreate.
     */
    private void updatePrinterButtons() {

        if (ExhibitorApp.getCurrentShow().isPrinterPurchased() && ExhibitorApp.getCurrentShow().isPrinterEnabled()) {

            printIcon.setOnClickListener(this);
            printIcon.setVisibility(View.VISIBLE);

            if (ExhibitorApp.isSyncInProgress()) {

                printIcon.setVisibility(View.VISIBLE);
                printIcon.setTextColor(getResources().getColor(R.color.translucent_white));

            } else {
                printIcon.setTextColor(printIconColor);
            }

            // On screen entry with printLeadOnExit set and no paired printer, the pairing dialog
            // opens straight away. onReceiveResult calls this method again after print results.
            if (printLeadOnExit == true) {
                if (!ExhibitorApp.getCurrentShow().isPrinterPaired()) {
                    // Prompt user to pair a printer
                    showConnectPrinterDialog();


                }

            }
        } else {

            printIcon.setVisibility(View.GONE);

        }
    }


    /**
     * Applies the same two keys that onCreate reads. This runs after onCreate, so the saved values
     * replace any index that loadFilterTabs chose.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        selectedTabIndex = savedInstanceState.getInt("position");
        pageType = savedInstanceState.getString("pageType");
    }

    /**
     * The title uses the same duplicate suffix as the header, for example "Call Ann Lee (2)", and
     * passes through Html.fromHtml. OK starts ACTION_CALL with a "tel:" URI, and any exception
     * from startActivity is caught and dropped, so the dialog just closes.
     */
    private void showCallDialog() {


            String message = "Are you sure you want to call " + lead.getPhoneNumber() + "?";


        int duplicateOrder = lead.getDuplicateOrder();

        String suffix = "";
        if (duplicateOrder > 0) {
            suffix = " (" + duplicateOrder + ")";
        }

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(Html.fromHtml("Call " + lead.firstName + " " + lead.lastName + suffix))
                .setMessage(message)
                .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            String phoneNum = "tel:" + lead.getPhoneNumber();
                            Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(phoneNum));
                            startActivity(callIntent);

                        } catch (Exception e) {

                        }
                    }
                })
                .setNegativeButton(R.string.cancel_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    /**
     * Only request code 115, the CALL_PHONE request, is handled. An empty result array, which
     * happens when the request is interrupted, is treated like a denial and shows nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {

            case 115:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    showCallDialog();
                }
                break;

            default:
                break;
        }

    }

    /* Handle all background status result notifications from the SyncResultReceiver */
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {

        // A missing "Message" entry gives an empty toast text. The progress dialog is dismissed
        // before the result code is checked, so it closes on success and failure alike.
        String message = resultData.getString("Message", "");

        if ((progressDialog != null) && (progressDialog.isShowing())) {

            progressDialog.dismiss();
        }

        // A failure clears the app-wide sync flag. Any other code sets it, which makes
        // updatePrinterButtons draw the icon dimmed. Example: a success while resumed sets the
        // flag to true, and the icon turns translucent white.
        if (resultCode == AppConstants.RESULT_FAILED) {

            ExhibitorApp.setSyncInProgress(false);
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();

            // While paused the views are not refreshed. The next onReceiveResult, or onCreate on
            // recreation, updates them.
            if (!resumed) return;

            updatePrinterButtons();
        } else {

            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();

            ExhibitorApp.setSyncInProgress(true);

            if (!resumed) return;

            updatePrinterButtons();
        }
    }

    /**
     * Required by ProgressMonitor. No progress is shown from it.
     */
    @Override
    public void updateProgress(int value, int total) {

    }

    /**
     * Invoked for the NOTIFY_FINISHED_UPDATING broadcast. It turns off the window's indeterminate
     * progress indicator.
     */
    public void hideProgress() {

        this.setProgressBarIndeterminateVisibility(false);

    }

    /**
     * Adds tabs without removing existing ones, so callers other than onCreate must clear
     * tabLayout first, as refreshAfterUpdate does. Afterwards it selects the stored tab and
     * commits the fragment for pageType.
     */
    public void loadFilterTabs() {

        // SMR_DEMO groups never get a tab. With order tracking off the filter becomes "type NOT IN
        // ('SMR_DEMO', 'SMR_ORDR')".
        String typesWhere = "type NOT IN ('SMR_DEMO'";

        if (!ExhibitorApp.getCurrentShow().isOrderTrackingEnabled()) {
            typesWhere += ", 'SMR_ORDR'";
        }

        typesWhere += ")";

        if (filterGroupCursor != null) {
            filterGroupCursor.close();
        }
        // Groups of the current show's event, in sequence order. The cursor is kept in the field
        // so onDestroy can close it.
        filterGroupCursor = ManagedObjectContext.getInstance().query(FilterGroup.class, FilterGroup.COLUMNS,
                "eventId" + "=" + ExhibitorApp.getCurrentShow().getEventNumber() + " AND " + typesWhere, "sequence", true);

        // Only a fresh start (-1) defaults to the first tab. A restored index is kept unless a
        // group matching pageType overrides it below.
        if (selectedTabIndex == -1) {
            selectedTabIndex = 0;
        }

        for (int i = 0; i < filterGroupCursor.getCount(); i++) {

            if (filterGroupCursor.moveToPosition(i)) {

                String name = filterGroupCursor.getString(filterGroupCursor.getColumnIndex("name"));
                String groupUid = filterGroupCursor.getString(filterGroupCursor.getColumnIndex("uid"));
                String type = filterGroupCursor.getString(filterGroupCursor.getColumnIndex("type"));
                String eventId = filterGroupCursor.getString(filterGroupCursor.getColumnIndex("eventId"));

                int resource = 0;
                boolean tracked = true;

                // SMR_FN groups count as tracked without a query. Every other type needs at least
                // one FilterMaster row for this show and type to earn an icon.
                if (!type.equals("SMR_FN")) {

                    String typeFilter = " AND type='" + type + "'";

                    Cursor filterMasterCursor = ManagedObjectContext.getInstance().query(FilterMaster.class, FilterMaster.COLUMNS,
                            "show_id" + "=" + ExhibitorApp.getCurrentShow().getEventNumber() + typeFilter, "sequence", true);

                    // A group gets a tab icon only when the show has filter fields of its type
                    if (filterMasterCursor != null) {
                        tracked = filterMasterCursor.getCount() > 0;
                        filterMasterCursor.close();

                    } else {
                        tracked = false;
                    }
                }


                // Types missing from this switch leave resource at 0 even when tracked, so they
                // get no tab.
                if (tracked) {

                    switch (type) {


                        case "SMR_CON_INFO": {

                            resource = R.string.contact_detail_profile_font_awesome;
                            break;
                        }
                        case "SMR_FN": {

                            resource = R.string.contact_detail_profile_font_awesome;
                            break;

                        }
                        case "SMR_DATE": {

                            resource = R.string.contact_detail_profile_font_awesome;
                            break;

                        }
                        case "SMR_LN": {

                            resource = R.string.contact_detail_profile_font_awesome;
                            break;
                        }
                        case "SMR_PHN": {

                            resource = R.string.contact_detail_profile_font_awesome;
                            break;
                        }
                        case "SMR_BDG": {

                            resource = R.string.contact_detail_profile_font_awesome;
                            break;
                        }
                        case "SMR_EMAIL": {

                            resource = R.string.contact_detail_profile_font_awesome;
                            break;
                        }
                        case "SMR_ZIP": {

                            resource = R.string.contact_detail_profile_font_awesome;
                            break;
                        }
                        case "SMR_ADDR1": {

                            resource = R.string.contact_detail_profile_font_awesome;
                            break;
                        }
                        case "SMR_ADDR2": {

                            resource = R.string.contact_detail_profile_font_awesome;
                            break;
                        }
                        case "SMR_CITY": {

                            resource = R.string.contact_detail_profile_font_awesome;
                            break;
                        }
                        case "SMR_STATE": {

                            resource = R.string.contact_detail_profile_font_awesome;
                            break;
                        }
                        case "SMR_COUN": {

                            resource = R.string.contact_detail_profile_font_awesome;
                            break;
                        }
                        case "SMR_ORDR": {

                            resource = R.string.contact_detail_orders_font_awesome;

                            break;
                        }
                        case "SMR_SURV": {

                            resource = R.string.surveys_font_awesome;
                            break;

                        }
                        case "SMR_QUAL": {

                            resource = R.string.qualifiers_font_awesome;
                            break;

                        }

                        case "SMR_CONT": {

                            resource = R.string.content_font_awesome;
                            break;

                        }
                        case "SMR_NOTE": {

                            resource = R.string.notes_font_awesome;
                            break;
                        }


                    }
                }


                // When more than one group has the current pageType, the last one wins. The index
                // stored is the position its tab gets just below (groups without a tab take none).
                if (pageType.equals(type)) {

                    selectedTypeName = name;

                    // Example: groups A (contact info, tab 0), B (untracked, no tab) and C
                    // (SMR_NOTE). With pageType "SMR_NOTE", the tab count is 1 when C is reached,
                    // so the index is 1, which is C's tab once addTab runs below.
                    selectedTabIndex = tabLayout.getTabCount();

                }

                // A group with no icon resource gets no tab at all.
                if (resource != 0) {

                    FontIconDrawable tabIcon = new FontIconDrawable(this);
                    tabIcon.setIcon(Html.fromHtml(getString(resource)));
                    tabIcon.setTextSize(20.0F);
                    tabIcon.setTextColor(getResources().getColor(R.color.compu_green));

                    // The tag carries the group uid, which tabSelectedListener uses to query the
                    // group's fields and onGroupEdit uses to find the tab.
                    tabLayout.addTab(tabLayout.newTab().setText(name).setIcon(tabIcon).setTag(groupUid));

                }

            }
        }

        // The listener is attached before select, but select here targets selectedTabIndex itself,
        // so the listener's guard ignores it. The page is placed by the switch that follows
        // instead.
        if (filterGroupCursor.getCount() > 0) {

            tabLayout.setOnTabSelectedListener(tabSelectedListener);
            if (selectedTabIndex < tabLayout.getTabCount()) {

                tabLayout.getTabAt(selectedTabIndex).select();

            } else {

                // The fallback to tab 0 sits in a try because groups can exist while none earned a
                // tab, and then there is no tab 0 to select.
                try {
                    selectedTabIndex = 0;
                    tabLayout.getTabAt(selectedTabIndex).select();

                } catch (Exception e) {


                }

            }
        }

        FragmentTransaction ft;
        FragmentManager fm;

        // The page is chosen by pageType alone, so it is committed even when no matching tab was
        // found and tab 0 is highlighted instead.
        switch (pageType) {

            case "SMR_CON_INFO": {

                if (detailFragment == null) {

                    // Only the first creation passes leadAlreadyAdded into the factory. Clearing
                    // it afterwards means later returns to this page copy false into
                    // ratingRequested.
                    detailFragment = LeadInfoFragment.newInstance(lead, leadAlreadyAdded);
                    leadAlreadyAdded = false;
                }
                else {

                    detailFragment.ratingRequested = leadAlreadyAdded;
                }

                fm = ContactDetailActivity.this.getSupportFragmentManager();
                ft = fm.beginTransaction();
                ft.replace(R.id.lead_container, detailFragment);
                ft.commitAllowingStateLoss();
            }
            break;

            case "SMR_FN":
            case "SMR_LN":
            case "SMR_BDG":
            case "SMR_PHN":
            case "SMR_ADDR1":
            case "SMR_ADDR2":
            case "SMR_EMAIL":
            case "SMR_CITY":
            case "SMR_STATE":
            case "SMR_ZIP":
            case "SMR_COUN": {

                if (detailFragment == null) {

                    detailFragment = LeadInfoFragment.newInstance(lead, leadAlreadyAdded);
                    leadAlreadyAdded = false;
                }

                else {

                    detailFragment.ratingRequested = leadAlreadyAdded;
                }

                fm = ContactDetailActivity.this.getSupportFragmentManager();
                ft = fm.beginTransaction();
                ft.replace(R.id.lead_container, detailFragment);
                ft.commitAllowingStateLoss();
            }
            break;

            case "SMR_NOTE": {

                // Uses the group name found in the loop, or "" when no group of this type exists.
                notesFragment = NotesFragment.newInstance(leadUid, selectedTypeName);


                fm = ContactDetailActivity.this.getSupportFragmentManager();
                ft = fm.beginTransaction();
                ft.replace(R.id.lead_container, notesFragment);
                ft.commitAllowingStateLoss();
            }
            break;

            case "SMR_ORDR": {

                OrderListFragment orderListFragment = new OrderListFragment();
                orderListFragment.setLead(lead);

                fm = ContactDetailActivity.this.getSupportFragmentManager();
                ft = fm.beginTransaction();
                ft.replace(R.id.lead_container, orderListFragment);
                ft.commitAllowingStateLoss();

            }
            break;

            case "SMR_CONT": {

                fm = ContactDetailActivity.this.getSupportFragmentManager();
                ft = fm.beginTransaction();

                SendContentFragment fragment = SendContentFragment.newInstance(leadUid);

                ft.replace(R.id.lead_container, fragment);
                ft.commitAllowingStateLoss();

            }
            break;

            case "SMR_QUAL": {

                qualifierFragment = QualifiersFragment.newInstance(leadUid, selectedTypeName);

                fm = ContactDetailActivity.this.getSupportFragmentManager();
                ft = fm.beginTransaction();
                ft.replace(R.id.lead_container, qualifierFragment);
                ft.commitAllowingStateLoss();
            }
            break;

            case "SMR_SURV": {

                surveyFragment = LeadSurveysFragment.newInstance(leadUid, selectedTypeName);

                fm = ContactDetailActivity.this.getSupportFragmentManager();
                ft = fm.beginTransaction();
                ft.replace(R.id.lead_container, surveyFragment);
                ft.commitAllowingStateLoss();
            }
            break;

            // Unknown page types leave the container unchanged.
            default:
                break;
        }

    }

    /**
     * Both overloads write the same two keys, so onCreate and onRestoreInstanceState can read them
     * whichever path saved the state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

        outState.putInt("position", selectedTabIndex);
        outState.putString("pageType", pageType);

        super.onSaveInstanceState(outState);

    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {

        outState.putInt("position", selectedTabIndex);
        outState.putString("pageType", pageType);

        super.onSaveInstanceState(outState, outPersistentState);

    }

    /**
     * Starting the worker and submitting the lead happen off the main thread. The outcome comes
     * back through printerObserver to onReceiveResult. Both the print icon and the print-on-exit
     * prompt call it.
     */
    public void printLead() {


        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                ExhibitorApp.startWorker();

                PrintQueueThread.submit(lead, printerObserver, ContactDetailActivity.this);

                return null;
            }

        }.execute((Void) null);

    }


    /**
     * The receiver registered here is unregistered in onPause, so broadcasts only trigger a
     * refresh while the screen is in front.
     */
    @Override
    protected void onResume() {

        super.onResume();

        resumed = true;

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dranovio.exhibitor.NOTIFY_FINISHED_UPDATING");
        intentFilter.addAction("com.dranovio.exhibitor.NOTIFY_DYNAMIC_FIELDS_UPDATED");
        ExhibitorApp.registerLocalReceiver(updateReceiver, intentFilter);

    }

    /**
     * Editor sub-screens are handled first. Mode 16 goes to the order entry's discard prompt, a
     * contact editor gets confirmLeave(0), and any other non-zero mode returns to the contact page
     * through onNavigate(0).
     */
    @Override
    public void onBackPressed() {


        if (backStackMode != 0) {

            FragmentManager fm = ContactDetailActivity.this.getSupportFragmentManager();
            Fragment currentFragment = fm.findFragmentById(R.id.lead_container);

            if (backStackMode == 16) {

                OrderEntryFragment entryFragment = (OrderEntryFragment) currentFragment;
                entryFragment.confirmDiscard();
            }
            else if (currentFragment instanceof ContactEditFragment) {

                ContactEditFragment contactSurveyFragment = (ContactEditFragment) currentFragment;
                contactSurveyFragment.confirmLeave(0);
            }
            else {

                onNavigate(0);
            }

            return;
        }

        // While the print prompt is open, back presses are consumed, and the dialog's own handling
        // applies.
        if (printPromptShown)
            return;

        FragmentManager fm = ContactDetailActivity.this.getSupportFragmentManager();
        Fragment frag = fm.findFragmentById(R.id.lead_container);
        if (frag instanceof LeadInfoFragment) {


            if (printLeadOnExit) {
                showPrintLeadPrompt();
            }
            else {

                // Only this branch leaves the activity through the default back handling. The
                // other branches keep the screen open and hand control to a fragment's prompt or
                // to onNotesClosed.
                super.onBackPressed();
            }

        } else if (frag instanceof NotesFragment) {

            NotesFragment notesFragment = (NotesFragment) frag;
            notesFragment.confirmLeave(0);

        } else if (frag instanceof ContactEditFragment) {

            ContactEditFragment contactSurveyFragment = (ContactEditFragment) frag;
            contactSurveyFragment.confirmLeave(0);
        }
        else if (frag instanceof OrderEntryFragment) {

            OrderEntryFragment entryFragment = (OrderEntryFragment) frag;
            entryFragment.confirmDiscard();
        }

        else {
            onNotesClosed(0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        resumed = false;

        ExhibitorApp.unregisterLocalReceiver(updateReceiver);


    }

    /**
     * Actions are compared ignoring case. Finished-updating only hides the window progress
     * indicator, while dynamic-field updates rebuild tabs and page.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equalsIgnoreCase("com.dranovio.exhibitor.NOTIFY_FINISHED_UPDATING")) {

                hideProgress();
            }
            else if (intent.getAction().equalsIgnoreCase("com.dranovio.exhibitor.NOTIFY_DYNAMIC_FIELDS_UPDATED")) {

                refreshAfterUpdate();

            }


        }
    };

    /**
     * Rebuilds the tabs after the filter definitions change, keeping the current pageType. The
     * progress dialog is retitled for the duration and restored to the printing texts at the end.
     */
    public void refreshAfterUpdate() {

        progressDialog.setTitle("Updating Lead details");
        progressDialog.setMessage("Please wait...");
        progressDialog.show();


        // loadFilterTabs sets the listener again once the new tabs are in.
        tabLayout.setOnTabSelectedListener(null);
        tabLayout.removeAllTabs();
        // Cleared so a back press after the rebuild does not route to an editor that has been
        // replaced.
        backStackMode = 0;

        // loadFilterTabs already commits a fragment for pageType. The switch below then commits
        // another replacement, and the later commit is the one left in the container.
        loadFilterTabs();

        FragmentManager fm;
        FragmentTransaction ft;

        switch (pageType) {

            // The empty block has no break, so contact info falls into the shared contact-field
            // branch below.
            case "SMR_CON_INFO": {

            }
            case "SMR_FN":
            case "SMR_LN":
            case "SMR_PHN":
            case "SMR_ADDR1":
            case "SMR_ADDR2":
            case "SMR_EMAIL":
            case "SMR_CITY":
            case "SMR_STATE":
            case "SMR_ZIP":
            case "SMR_COUN": {
                hideKeyboard();

                // An existing detailFragment is reused as is, and unlike the tab listener this
                // path does not refresh ratingRequested.
                if (detailFragment == null) {

                    detailFragment = LeadInfoFragment.newInstance(lead, false);
                }

                fm = ContactDetailActivity.this.getSupportFragmentManager();
                ft = fm.beginTransaction();
                ft.replace(R.id.lead_container, detailFragment);
                ft.commitAllowingStateLoss();
            }
            break;

            case "SMR_NOTE": {

                notesFragment = NotesFragment.newInstance(leadUid, selectedTypeName);

                fm = ContactDetailActivity.this.getSupportFragmentManager();
                ft = fm.beginTransaction();
                ft.replace(R.id.lead_container, notesFragment);
                ft.commitAllowingStateLoss();
            }
            break;

            case "SMR_ORDR": {
                hideKeyboard();

                OrderListFragment orderListFragment = new OrderListFragment();
                orderListFragment.setLead(lead);

                fm = ContactDetailActivity.this.getSupportFragmentManager();
                ft = fm.beginTransaction();
                ft.replace(R.id.lead_container, orderListFragment);
                ft.commitAllowingStateLoss();

            }
            break;

            case "SMR_CONT": {
                hideKeyboard();

                fm = ContactDetailActivity.this.getSupportFragmentManager();
                ft = fm.beginTransaction();

                SendContentFragment contentFragment = SendContentFragment.newInstance(leadUid);

                ft.replace(R.id.lead_container, contentFragment);
                ft.commitAllowingStateLoss();

            }
            break;

            case "SMR_QUAL": {
                hideKeyboard();

                qualifierFragment = QualifiersFragment.newInstance(leadUid, selectedTypeName);

                fm = ContactDetailActivity.this.getSupportFragmentManager();
                ft = fm.beginTransaction();
                ft.replace(R.id.lead_container, qualifierFragment);
                ft.commitAllowingStateLoss();
            }
            break;

            case "SMR_SURV": {
                hideKeyboard();

                surveyFragment = LeadSurveysFragment.newInstance(leadUid, selectedTypeName);

                fm = ContactDetailActivity.this.getSupportFragmentManager();
                ft = fm.beginTransaction();
                ft.replace(R.id.lead_container, surveyFragment);
                ft.commitAllowingStateLoss();
            }
            break;

            default:
                break;
        }

        // Resetting the texts matters because the print path shows this same dialog without
        // setting them.
        progressDialog.dismiss();
        progressDialog.setTitle("Print Lead");
        progressDialog.setMessage("Printing...");

    }

    /**
     * Finds the tab of this group (tabs are tagged with their group's uid). It stays 0 when none
     * matches.
     */
    @Override
    public void onGroupEdit(String type, String groupUid) {

        // An empty type does nothing at all, not even the tab lookup.
        if (!TextUtils.isEmpty(type)) {

            int filterTabIndex = 0;

            if (tabLayout != null) {

                for (int i = 0; i < tabLayout.getTabCount(); i++) {

                    if (groupUid != null && groupUid.equals(tabLayout.getTabAt(i).getTag())) {

                        filterTabIndex = i;
                        break;

                    }
                }
            }


            // Contact-type groups, including SMR_FAX and SMR_DATE, open a ContactEditFragment for
            // that group and set backStackMode to 10, so back presses reach its confirmLeave.
            switch (type) {
                case "SMR_CON_INFO":
                case "SMR_FN":
                case "SMR_LN":
                case "SMR_COUN":
                case "SMR_ADDR1":
                case "SMR_ADDR2":
                case "SMR_FAX":
                case "SMR_CITY":
                case "SMR_STATE":
                case "SMR_ZIP":
                case "SMR_PHN":
                case "SMR_EMAIL":
                case "SMR_DATE": {

                    backStackMode = 10;

                    ContactEditFragment contactSurveyFragment = ContactEditFragment.newInstance(groupUid, lead);
                    FragmentManager fm = ContactDetailActivity.this.getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.replace(R.id.lead_container, contactSurveyFragment);
                    ft.commitAllowingStateLoss();
                    break;

                }

                // Switch to the tab of this group
                case "SMR_NOTE":
                case "SMR_ORDR":
                case "SMR_QUAL":
                case "SMR_CONT":
                case "SMR_SURV": {

                    // Selecting the found tab runs tabSelectedListener, which builds that group's
                    // page. If the tab is already the selected index, the listener ignores it and
                    // the page is not rebuilt.
                    if (tabLayout != null) {
                        tabLayout.getTabAt(filterTabIndex).select();
                    }

                    break;
                }

                default:
                    break;
            }
        }
    }


    /**
     * Opens order entry for the lead. Only mode 2 receives the given master record, and mode 16 in
     * backStackMode makes back presses call its confirmDiscard.
     */
    @Override
    public void onItemAction(int mode, OrderTracking_Master master) {

        backStackMode = 16;

        OrderEntryFragment orderEntryFragment = new OrderEntryFragment();
        orderEntryFragment.setLead(lead);

        if (mode == 2) {
            orderEntryFragment.setOrderMaster(master);
        }

        orderEntryFragment.setOrderMode(mode);
        FragmentManager fm = ContactDetailActivity.this.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.lead_container, orderEntryFragment);
        ft.commitAllowingStateLoss();
    }

    /**
     * Called when order entry is done. It returns to a freshly built order list and clears the
     * editor mode.
     */
    @Override
    public void onFinished() {

        backStackMode = 0;

        OrderListFragment orderListFragment = new OrderListFragment();
        orderListFragment.setLead(lead);
        FragmentManager fm = ContactDetailActivity.this.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.lead_container, orderListFragment);
        ft.commitAllowingStateLoss();
    }

    /**
     * Returns to the contact page after an editor closes, refreshing the header because the lead
     * may have been edited. It then selects tab index, which runs tabSelectedListener when index
     * differs from selectedTabIndex, and that listener can replace the page with that tab's
     * fragment.
     */
    @Override
    public void onNavigate(int index) {
        FragmentManager fm;
        fm = ContactDetailActivity.this.getSupportFragmentManager();
        FragmentTransaction ft;
        backStackMode = 0;

        if (detailFragment == null) {

            detailFragment = LeadInfoFragment.newInstance(lead, false);

        }
        else {

            detailFragment.ratingRequested = leadAlreadyAdded;
        }

        ft = fm.beginTransaction();
        ft.replace(R.id.lead_container, detailFragment);
        ft.commitAllowingStateLoss();

        updateHeaderViews();


        if (tabLayout != null) {
            tabLayout.getTabAt(index).select();
        }

    }

    /**
     * Does the same as onNavigate. The back paths also use it with index 0 as the fallback for
     * pages that have no confirm flow.
     */
    @Override
    public void onNotesClosed( int index ) {

        backStackMode = 0;

        if( detailFragment == null ) {

            detailFragment = LeadInfoFragment.newInstance(lead, false);
        } else {

            detailFragment.ratingRequested = leadAlreadyAdded;
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.lead_container, detailFragment);
        ft.commitAllowingStateLoss();

        updateHeaderViews();

        if( tabLayout != null ) {
            tabLayout.getTabAt( index ).select();
        }

    }
}
