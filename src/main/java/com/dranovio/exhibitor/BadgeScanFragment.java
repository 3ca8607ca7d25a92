package com.dranovio.exhibitor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dranovio.exhibitor.models.BarcodeMapping;
import com.dranovio.exhibitor.models.Lead;
import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.models.Show;
import com.dranovio.exhibitor.ui.SegmentedRadioGroup;
import com.dranovio.exhibitor.util.AppLogger;
import com.dranovio.exhibitor.util.AppUtils;
import com.dranovio.exhibitor.util.FileUploader;
import com.dranovio.exhibitor.util.NavigationUtils;
import com.dranovio.exhibitor.util.PrintQueueThread;
import com.dranovio.exhibitor.util.PrinterUtils;
import com.google.android.gms.vision.barcode.Barcode;

import analytics.Analytics;
import analytics.EventTracker;
import app.sync.RequestDispatcher;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Receives sync answers through onResult, dialog cancels through onCancel and tab changes through
 * onCheckedChanged; the scanner children built in onViewCreated and onCheckedChanged get this
 * instance and report back through the onScanResult overloads.
 */
public class BadgeScanFragment extends BaseFragment implements RequestDispatcher.Callback,
        DialogInterface.OnCancelListener, RadioGroup.OnCheckedChangeListener, result.ResultListener {

    private static final String TAG = "b";
    /**
     * Null until onCreateView; outside single-entry alternate mode, its checked button is what
     * isQuickScanMode reads.
     */
    SegmentedRadioGroup modeSwitcher;
    /**
     * Child manager of this fragment, so the mode fragments live and die with it; a fresh
     * transaction is begun for every switch because a committed transaction cannot be committed
     * again.
     */
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    /**
     * After a tab change the two fragments not shown are set to null and rebuilt when picked
     * again, so a null scanFragment means scanning is not the current mode and the pause, resume
     * and restart methods then do nothing.
     */
    Fragment numberFragment, emailFragment, scanFragment;
    LinearLayout placeholder;
    /**
     * Shown while an online sync is pending; onResult, timeoutRunnable and onDestroyView each
     * dismiss it.
     */
    ProgressDialog progressDialog;
    /**
     * Holds the last "do not show again" dialog so onResult can dismiss one still on screen before
     * showing a new outcome.
     */
    AlertDialog dialog;
    /**
     * Set to "" by handleDecodedBarcode before each decode, filled from QR fields, copied into the
     * contact intent and then set to null by openContactDetail.
     */
    private String firstName, lastName;
    /**
     * badgeNumber is the raw value of the last decode and is what the timeout and offline
     * fallbacks reprocess; lastBadgeNumber is the stored form after normalizing and dropping the
     * check digit, or the typed address in email mode, which onResult tests against the email
     * pattern.
     */
    private String lastBadgeNumber, badgeNumber;
    /**
     * Id of the lead made for the pending entry; onResult and processBadgeNumber find the lead
     * again by it, and the offline path in handleDecodedBarcode sets it to -1 first.
     */
    private long leadId;
    private InputMethodManager inputMethodManager;
    /**
     * True while email entry is current; it switches duplicate lookup to the email address and
     * makes processBadgeNumber refuse to store offline.
     */
    boolean emailMode;
    /**
     * -1 means not yet set. onCreate then takes the value from the arguments.
     */
    int entryMethod = -1;
    /**
     * Posts timeoutRunnable; onResult removes it first thing, so an answer that arrives in time
     * stops the offline fallback from also running.
     */
    private Handler handler = new Handler();
    /**
     * Last lead found or created by processBadgeNumber; the print tasks and dialog callbacks
     * started there read it later, so a new entry replaces what they will see.
     */
    Lead lead = null;
    /**
     * Allows one quick-print submission per entry: handleDecodedBarcode resets it, and each of the
     * four print sites checks it and sets it before queueing.
     */
    boolean printAttempted = false;
    Handler uiHandler = new Handler();

    /**
     * Reduces a badge value to its letters and digits. If the first "|"-separated field, trimmed
     * and lower-cased, starts with "csi", the second field, where there is one, is used as the badge
     * instead. Example: "CSI|12-34 5" gives "12345"; "AB-12 3" gives "AB123". Null in gives null out.
     */
    private static String normalizeBadgeNumber(String badgeNumber) {
        if (badgeNumber == null)
            return null;

        String[] splitString = badgeNumber.split("\\|");

        if (splitString[0] != null && splitString[0].trim().toLowerCase().startsWith("csi")) {
            if (splitString.length > 1)
                badgeNumber = splitString[1].trim();
        }

        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < badgeNumber.length(); i++) {
            char c = badgeNumber.charAt(i);
            if (Character.isDigit(c) || Character.isLetter(c))
                buffer.append(c);
        }

        return buffer.toString();
    }

    /**
     * These values are compared with entryMethod and passed to the child factories.
     * MODE_ENTER_BADGE_ALT builds a LeadEntryFragment, changes isQuickScanMode and stops scanner
     * restarts; normalizing and checksum tests run only for MODE_ENTER_BADGE, so the alternate
     * mode skips them.
     */
    public static int MODE_SCAN = 0;
    public static int MODE_ENTER_BADGE = 1;
    public static int MODE_ENTER_EMAIL = 2;
    public static int MODE_ENTER_BADGE_ALT = 3;
    /**
     * Taken from the host activity in onCreateView and used only to add or clear the
     * keep-screen-on flag.
     */
    private Window window;
    private RadioButton scanBadgeButton;

    // Falls back to offline processing when the server does not answer in time
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Reprocesses the raw badgeNumber field with quiet false, so the offline outcome
            // dialogs and toasts appear as if no sync had been tried.
            processBadgeNumber(false, badgeNumber);
        }
    };

    /**
     * Uses the application context so the toast still shows when the fragment is detached; the
     * duration is set again after makeText, so LONG is what shows.
     */
    private void showToast(String message) {
        Toast toast = Toast.makeText(ExhibitorApp.getAppContext(), message,
                Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Stores a lead locally without the server and returns it, or returns null after showing why
     * it could not. It normalizes and checksum-tests the badge like handleDecodedBarcode, reuses
     * the lead with id leadId or creates one, then picks the feedback from the offline-message
     * preference, isQuickScanMode and quiet. Both handleDecodedBarcode and the online fallbacks
     * call it.
     */
    private Lead processBadgeNumber(final boolean quiet, String badgeNumber) {

        lead = null;

        // Email entry cannot be stored offline. If the show is available, the device is offline
        // and the offline-by-email error is shown; if not, the cool-down message is shown.
        if (emailMode) {
                showToast(FileUploader.isShowAvailable(false, false)
                        ? ExhibitorApp.getAppContext().getString(R.string.add_lead_offline_by_email_error)
                        : ExhibitorApp.getAppContext().getString(R.string.add_lead_by_email_cool_down_message));
            return null;
        }

        // Example: typed "12-34 0" becomes "12340"; scanned and alternate-mode values are used as
        // given.
        if (entryMethod == MODE_ENTER_BADGE)
            badgeNumber = normalizeBadgeNumber(badgeNumber);

        AppLogger.error(TAG, "--BadgeNum: " + badgeNumber);
        final Show selectedShow = ExhibitorApp.getCurrentShow();
        // A bad check digit stops here with an alert, before any lead is looked up or created.
        if (selectedShow.isChecksumEnabled() && (entryMethod == MODE_ENTER_BADGE)) {
            if (!isValidChecksum(badgeNumber)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                builder.setTitle(R.string.error_title)
                        .setMessage(R.string.alert_failed_checksum)
                        .setNeutralButton(R.string.ok_button,
                                null).show();
                return null;
            }
        }
        final ManagedObjectContext moc = ManagedObjectContext.getInstance();
        SharedPreferences prefs = ExhibitorApp.getAppContext().getSharedPreferences("Settings",
                Context.MODE_PRIVATE);
        try {
            // The preference starts false, so the first offline save takes this branch and may
            // offer the "do not show again" dialog; once the user ticks it, later saves take the
            // else branch.
            if (!prefs.getBoolean("DoNotShowLeadOfflineMessage",
                    false)) {
                final SharedPreferences.Editor prefEditor = prefs.edit();
                // With checksum on, the last character is the check digit and is not stored;
                // example "12340" is stored as "1234". Otherwise the whole value is kept.
                if (selectedShow.isChecksumEnabled() && (entryMethod == MODE_ENTER_BADGE))
                    lastBadgeNumber = badgeNumber.substring(0, badgeNumber.length() - 1);
                else
                    lastBadgeNumber = badgeNumber.substring(0, badgeNumber.length());
                // A lead already made for this entry is reused so a retried entry does not add a
                // second one; only when none is found is a new lead built from the stored badge
                // and the decoded names.
                lead = moc.findLeadByID(leadId);
                if (lead == null) {
                    lead = Lead.getLead(moc, selectedShow, lastBadgeNumber, firstName, lastName,
                            TimeUtils.now());
                }
                leadId = lead.getID();
                if (!lead.isDeleted) {
                    selectedShow.setLeadCountStatus(lead.getID());
                }

                // Without an activity only a toast can be shown; quick-scan mode asks through the
                // dialog, and the other case quick-prints, toasts and restarts the scanner at
                // once.
                if (getActivity() ==  null) {
                    showToast(ExhibitorApp.getAppContext().getString(R.string.offline_lead_save_dialog_title));
                } else if(isQuickScanMode()){

                    // The callback saves the tick box state with commit, so the choice is written
                    // before the contact screen opens; with quiet true the lead is kept but no
                    // screen opens.
                    dialog = DoNotShowAgainDialog
                            .showDoNotShowAgainDialog(
                                    getActivity(),
                                    R.string.offline_lead_save_dialog_title,
                                    R.string.offline_lead_save_dialog_message,
                                    new DoNotShowAgainDialog.DoNotShowAgainListener() {
                                        @Override
                                        public void onChecked(boolean checked) {
                                            prefEditor.putBoolean(
                                                    "DoNotShowLeadOfflineMessage",
                                                    checked);

                                            prefEditor.commit();
                                            if (!(quiet) && getActivity() != null)
                                                openContactDetail(lead, false);
                                        }
                                    });
                }
                else{
                    // Prints only when printing is enabled, a printer is paired, quick print is on
                    // and this lead was never printed. The status is changed before the task
                    // starts, so another path that checks the same lead sees it as no longer
                    // unprinted.
                    if (!printAttempted && ExhibitorApp.getCurrentShow().isPrinterEnabled() && ExhibitorApp.getCurrentShow().isPrinterPaired() &&
                            ExhibitorApp.getCurrentShow().isQuickPrintEnabled() &&
                            lead.getPrintStatus() == Lead.PrintStatus.PrintStatus_None) {
                        lead.setPrintStatus(Lead.PrintStatus.PrintStatus_LeadNeverPrinted);
                        printAttempted = true;
                        // Preparing the printer and queueing the job run in doInBackground, off
                        // the main thread.
                        new AsyncTask<Void, Void, Void>() {

                            @Override
                            protected Void doInBackground(Void... params) {
                                ExhibitorApp.preparePrinter();
                                PrintQueueThread.submit(lead, null, null);
                                return null;
                            }
                        }.execute(new Void[]{null});
                    }
                    showToast(ExhibitorApp.getAppContext().getString(R.string.offline_lead_save_dialog_title));
                    restartScanner();
                }
            } else {
                // Taken once the offline message has been turned off; it stores the lead the same
                // way but gives no offline notice.
                if (selectedShow.isChecksumEnabled() && (entryMethod == MODE_ENTER_BADGE))
                    lastBadgeNumber = badgeNumber.substring(0, badgeNumber.length() - 1);
                else
                    lastBadgeNumber = badgeNumber.substring(0, badgeNumber.length());
                AppLogger.error(TAG, "--fname,lname:" + firstName + " " + lastName);
                lead = moc.findLeadByID(leadId);
                if (lead == null) {
                    lead = Lead.getLead(moc, selectedShow, lastBadgeNumber, firstName, lastName,
                            TimeUtils.now());
                }
                leadId = lead.getID();
                if (!lead.isDeleted) {
                    selectedShow.setLeadCountStatus(lead.getID());
                }

                // quiet suppresses all feedback here; quick-scan mode opens the contact screen
                // marked as an existing lead, and otherwise a toast shows and the scanner
                // restarts.
                if(!quiet){
                    if(isQuickScanMode()&& getActivity() != null)
                        openContactDetail(lead, true);
                    else{
                        showToast(ExhibitorApp.getAppContext().getString(
                                R.string.scan_lead_already_lead_added_message));
                        restartScanner();
                    }
                }
            }
        } catch (NumberFormatException e) {

            if (isQuickScanMode()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                builder.setTitle(getString(R.string.error_title))
                    .setMessage(R.string.alert_failed_checksum)
                    .setNeutralButton(R.string.ok_button,
                            null).show();
            }
            else {
                showToast(ExhibitorApp.getAppContext().getString(R.string.alert_failed_checksum));
                restartScannerDelayed();
            }
            return null;
        }

        return lead;
    }

    /**
     * Marks the lead counted, flags the show dirty and saves, unless the lead is deleted, then
     * opens the contact screen for it. Callers check that an activity is attached, since the
     * intent and the start both use getActivity().
     */
    private void openContactDetail(Lead lead, boolean isExistingLead) {

        if (!lead.isDeleted) {
            ExhibitorApp.getCurrentShow().setLeadCountStatus(lead.getID());
            ExhibitorApp.getCurrentShow().setRecordDirty(true);
            ManagedObjectContext.getInstance().save();
        }

        Intent contactDetailIntent = new Intent(getActivity(),
                ContactDetailActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP makes a contact screen already in the task come to the front
        // with the activities above it closed, instead of a second one stacking up.
        contactDetailIntent.setFlags(Intent.
                FLAG_ACTIVITY_CLEAR_TOP);
        contactDetailIntent.putExtra("uid",
                lead.getID());
        contactDetailIntent.putExtra("first_name",
                firstName);
        contactDetailIntent.putExtra("last_name",
                lastName);
        // Marks the lead as already added only when the caller found an existing lead and the show
        // does not allow duplicate badges; every other case sends the not-added value.
        contactDetailIntent.putExtra(
                "lead_already_added",
                isExistingLead && !ExhibitorApp.getCurrentShow().shouldDuplicateBadge() ? AppConstants.LEAD_ALREADY_ADDED :
                        FilterConstants.LEAD_NOT_ALREADY_ADDED);
        contactDetailIntent.putExtra(
                "print_lead",
                ExhibitorApp.getCurrentShow().isPrinterEnabled());
        // The names are cleared only after they were copied into the intent, so the next entry
        // cannot reuse them.
        firstName = null;
        lastName = null;
        NavigationUtils.startActivityFromFragment(contactDetailIntent, getActivity());
    }

    /*
     * Encodes every byte of the input as "_" followed by two hex digits.
     */
    public static String hexEncode(String aInput){
        char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();
        StringBuffer result = new StringBuffer("");
        // getBytes uses the platform default charset, so a character outside ASCII can give
        // several "_XX" groups. Example: "A\r" gives "_41_0D".
        byte[] bytes = aInput.getBytes();
        for (int i=0; i<bytes.length; ++i) {
            result.append("_");
            // The byte is masked before the shift so that a negative byte's sign bits cannot give
            // an index above 15.
            result.append( HEX_CHARS[(bytes[i] & 0xF0) >> 4]);
            result.append( HEX_CHARS[bytes[i] & 0x0F]);
        }
        return result.toString();
    }

    /*
     * Check whether the Badge number entered is correct or not. The last digit
     * must equal the sum of all the previous digits multiplied with their
     * corresponding serial numbers, modulo 10.
     */
    private static boolean isValidChecksum(String badgeNumber) {
        if ((badgeNumber == null) || (badgeNumber.length() < 2))
            return false;
        try {
            // Example: "12340" gives 1*1 + 2*2 + 3*3 + 4*4 = 30, and 30 % 10 = 0 matches the last
            // digit 0, so it is valid. Any letter makes parseInt throw and the method returns
            // false; fewer than two characters also gives false.
            int checksum = Integer.parseInt(badgeNumber.substring(badgeNumber.length() - 1));
            int sum = 0;
            for (int i = 0; i < badgeNumber.length() - 1; i++)
                sum += Integer.parseInt(badgeNumber.substring(i, i + 1)) * (i + 1);
            if (sum % 10 == checksum)
                return true;
            else
                return false;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * In quick-scan mode a non-cancelable dialog lets the user scan again or switch the dashboard
     * to tab 1; otherwise a toast shows and the scanner restarts after a delay, so scanning
     * continues without a tap.
     */
    public void showInvalidBadgeDialog() {
        if(isQuickScanMode()){
            new AlertDialog.Builder(requireContext())
                    .setMessage(R.string.alert_invalid_badge)
                    .setNegativeButton(R.string.cancel_label,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    if(getActivity() != null)
                                        ((DashboardActivity) getActivity()).switchToTab(1,
                                                false);
                                }
                            })
                    .setPositiveButton(R.string.scan_again,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    restartScanner();
                                }
                            })
                    .setCancelable(false).show();
        }else{
            showToast(ExhibitorApp.getAppContext().getString(R.string.alert_invalid_badge));
            restartScannerDelayed();
        }
    }

    @Override
    public void onResult(boolean error, Object result, Object tag, Map jsonResult) {
        AppLogger.debug("ScannerFragment","Response received**********"+result);
        // The timeout is cancelled before anything else so the offline fallback cannot run as well
        // as this answer.
        handler.removeCallbacks(timeoutRunnable);

        if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();

            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
        final ManagedObjectContext moc = ManagedObjectContext.getInstance();
        // The tag counts only for a successful call; on error it becomes "", so the error case can
        // never match the silent or with-message tags.
        final String addLeadTag = (tag != null && !error) ? (String) tag : "";
        // No result means nothing came back from the server, so the entry is processed offline as
        // the timeout would do it.
        if (result == null) {
            processBadgeNumber(false, badgeNumber);
            return;
        } else {
            final Show selectedShow = ExhibitorApp.getCurrentShow();
            // Both an error and a silent add end here; only the error case shows the success
            // toast, because the silent tag is the one case that skips it.
            if (error || addLeadTag.equals(FilterConstants.TAG_LEAD_ADDED_SILENTLY)) {
                if (!addLeadTag.equals(FilterConstants.TAG_LEAD_ADDED_SILENTLY))
                    showToast(ExhibitorApp.getAppContext()
                            .getString(R.string.add_lead_success_message));

                // If the lead made before syncing cannot be found by leadId, nothing more is shown
                // and no broadcast is sent.
                final Lead lead = moc.findLeadByID(leadId);

                if (lead == null) {
                    return;
                }
                if (!lead.isDeleted) {
                    selectedShow.setLeadCountStatus(lead.getID());
                }
                // The server sent a message with the add: quick-scan mode shows it in a dialog
                // whose OK opens the contact screen; otherwise it is toasted and scanning resumes.
                if (addLeadTag.equals(FilterConstants.TAG_LEAD_ADDED_WITH_MESSAGE)) {
                    if(isQuickScanMode()){
                        new AlertDialog.Builder(requireContext()).setTitle( R.string.add_lead_alert_title)
                                .setMessage((String) result)
                                .setNeutralButton(R.string.ok_button,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                if (getActivity() != null)
                                                    openContactDetail(lead, false);
                                            }
                                        })
                                .show();
                    } else {
                        showToast((String) result);
                        restartScannerDelayed();
                    }
                    return;
                } else {
                    // Plain add: quick-scan mode opens the contact screen right away; otherwise
                    // the lead may be quick-printed and the scanner restarts after a delay.
                    if (getActivity() != null) {
                        if(isQuickScanMode()){
                            openContactDetail(lead, false);
                        }
                        else{
                            if (!printAttempted && ExhibitorApp.getCurrentShow().isPrinterEnabled() && ExhibitorApp.getCurrentShow().isPrinterPaired() &&
                                    ExhibitorApp.getCurrentShow().isQuickPrintEnabled() &&
                                    lead.getPrintStatus() == Lead.PrintStatus.PrintStatus_None) {
                                lead.setPrintStatus(Lead.PrintStatus.PrintStatus_LeadNeverPrinted);
                                printAttempted = true;
                                new AsyncTask<Void, Void, Void>() {

                                    @Override
                                    protected Void doInBackground(Void... params) {
                                        ExhibitorApp.preparePrinter();
                                        PrintQueueThread.submit(lead, null, null);
                                        return null;
                                    }
                                }.execute(new Void[]{null});
                            }
                            restartScannerDelayed();
                        }
                    }
                }
            } else {
                // Successful call whose tag is neither silent nor with-message.
                final Lead lead = moc.findLeadByID(leadId);
                // In email mode a lead whose stored value is a valid email address is marked
                // deleted, and the server's message is then shown in a dialog, or as a toast
                // without an activity.
                if (emailMode
                        && Patterns.EMAIL_ADDRESS.matcher(lastBadgeNumber)
                        .matches() && lead != null) {
                    lead.setDeleted(true);
                }

                if (emailMode) {
                    if (getActivity() != null) {
                        new AlertDialog.Builder(requireContext())
                                .setTitle(
                                        R.string.add_lead_alert_title)
                                .setMessage((String) result)
                                .setNeutralButton(R.string.ok_button,
                                        null).show();
                    } else
                        showToast((String) result);
                } else {
                    // Outside email mode the lead is kept and saved, and it may be quick-printed;
                    // the quick-print test here also requires non-quick-scan mode, unlike the
                    // other sites in this method.
                    if (lead == null) {
                        return;
                    }
                    if (!lead.isDeleted) {
                        ExhibitorApp.getCurrentShow().setLeadCountStatus(
                                lead.getID());
                        ExhibitorApp.getCurrentShow().setRecordDirty(true);
                        ManagedObjectContext.getInstance().save();
                        if (!printAttempted && !isQuickScanMode() && ExhibitorApp.getCurrentShow().isPrinterEnabled() && ExhibitorApp.getCurrentShow().isPrinterPaired() &&
                                ExhibitorApp.getCurrentShow().isQuickPrintEnabled() &&
                                lead.getPrintStatus() == Lead.PrintStatus.PrintStatus_None) {
                            lead.setPrintStatus(Lead.PrintStatus.PrintStatus_LeadNeverPrinted);
                            printAttempted = true;
                            new AsyncTask<Void, Void, Void>() {

                                @Override
                                protected Void doInBackground(Void... params) {
                                    ExhibitorApp.preparePrinter();
                                    PrintQueueThread.submit(lead, null, null);
                                    return null;
                                }
                            }.execute(new Void[]{null});
                        }
                    }
                    SharedPreferences prefs = ExhibitorApp
                            .getAppContext()
                            .getSharedPreferences(
                                    "Settings",
                                    Context.MODE_PRIVATE);
                    // Once the user has turned the badge-not-found message off, the lead is
                    // handled without it: the contact screen in quick-scan mode with an activity,
                    // else a delayed scanner restart.
                    if (prefs.getBoolean(
                            "DoNotShowBadgeNotFoundMessage",
                            false)) {
                        if (!isQuickScanMode() || getActivity() == null)
                            restartScannerDelayed();
                        else
                            openContactDetail(lead, false);
                    } else {
                        final SharedPreferences.Editor prefEditor = prefs.edit();
                        if (getActivity() != null) {
                            if (isQuickScanMode()) {
                                // The dialog's callback stores the tick box state and then opens
                                // the contact screen; outside quick-scan mode the scanner restarts
                                // and the notice is only a toast.
                                dialog = DoNotShowAgainDialog
                                        .showDoNotShowAgainDialog(
                                                getActivity(),
                                                R.string.badge_not_found_dialog_title,
                                                R.string.badge_not_found_dialog_message,
                                                new DoNotShowAgainDialog.DoNotShowAgainListener() {
                                                    @Override
                                                    public void onChecked(boolean checked) {
                                                        prefEditor.putBoolean(
                                                                "DoNotShowBadgeNotFoundMessage",
                                                                checked);
                                                        prefEditor.commit();
                                                        if (getActivity() != null) {
                                                            openContactDetail(lead, false);
                                                        }
                                                    }
                                                });
                            } else {
                                restartScannerDelayed();
                                showToast(ExhibitorApp.getAppContext().getString(R.string.badge_not_found_dialog_title));
                            }
                        }
                        else
                            showToast(ExhibitorApp.getAppContext().getString(R.string.badge_not_found_dialog_title));
                    }
                }
            }
        }
        // Sent through ExhibitorApp after every path that did not return early, including the
        // email and badge-not-found paths.
        ExhibitorApp.sendLocalBroadcast(new Intent(
                "com.dranovio.exhibitor.LEADS_SYNCED"));
    }

    /**
     * Stops the camera of whichever scanner child is current and clears keep-screen-on; does
     * nothing once scanFragment is null. Needs window, so it is only valid after onCreateView.
     */
    public void pauseScanning() {
        if (scanFragment != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if (scanFragment instanceof ScannerFragment) {
                ((ScannerFragment) scanFragment).stopCameraSources();
            }

            if (scanFragment instanceof ZxingScannerFragment) {
                ((ZxingScannerFragment) scanFragment).stopScanning();
            }
        }
    }

    /**
     * Restarts the camera of the current scanner child with 0 passed to startCamera; it clears
     * keep-screen-on too, as pauseScanning does.
     */
    public void resumeScanning() {
        if (scanFragment != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if (scanFragment instanceof ScannerFragment) {
                ((ScannerFragment) scanFragment).startCamera(0);
            }

            if (scanFragment instanceof ZxingScannerFragment) {
                ((ZxingScannerFragment) scanFragment).startScanning();
            }
        }
    }

    /**
     * Only the ScannerFragment child has resources released here; a Zxing child is left alone.
     */
    public void releaseScanner() {

        if (scanFragment != null ) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if (scanFragment instanceof ScannerFragment) {
                ((ScannerFragment) scanFragment).releaseAll();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A saved value (the mode shown when the state was saved) wins over the arguments.
        if (savedInstanceState != null)
            entryMethod = savedInstanceState.getInt("LEAD_ENTRY_METHOD");

        // Arguments are read only when no saved value was restored, so after recreation the mode
        // last shown wins over the one first requested, and backToDashboard is then taken only on
        // first creation.
        if (entryMethod == -1) {
            entryMethod = getArguments().getInt("LEAD_ENTRY_METHOD");
            backToDashboard = getArguments().getBoolean("BACK_TO_DASHBOARD");
        }

        // emailMode is set only by comparing with LeadEntryMethod.EMAIL here; onCheckedChanged
        // later sets and clears it directly.
        if (entryMethod == LeadEntryMethod.EMAIL)
            emailMode = true;

        // Needed for onPrepareOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the mode last chosen, including a switch made through the tab bar, so onCreate can
        // restore it.
        outState.putInt("LEAD_ENTRY_METHOD", entryMethod);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(
                R.layout.add_lead_master, container, false);
        EventTracker.logScreenView(getActivity(), EventTracker.ScreenType.getAddLeadScreen(), this.getClass());
        window = getActivity().getWindow();
        // Keep-screen-on is set for every mode here. onViewCreated and onCheckedChanged clear it again for
        // the typed entry modes.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        modeSwitcher = fragmentView
                .findViewById(R.id.addlead_segmentedbar);
        // In single-entry mode the tab bar is hidden and the user stays in the mode chosen by the
        // arguments.
        modeSwitcher.setVisibility(AppUtils.isSingleEntryMode() ? View.GONE : View.VISIBLE);
        scanBadgeButton = fragmentView.findViewById(R.id.radio_scan_badge);
        // When no scanner is available the scan tab is disabled and blanked. onViewCreated then shows badge
        // entry even if MODE_SCAN was requested.
        if (!ExhibitorApp.isScannerAvailable()) {
            scanBadgeButton.setEnabled(false);
            scanBadgeButton.setText("");
            scanBadgeButton.setBackgroundResource(R.drawable.but_scan_disabled);
        }
        return fragmentView;
    }

    @Override
    public void onDestroy() {
        // The flag is cleared only when scanning was possible, since only then could onCreateView
        // or a switch to scan have left it set.
        if (scanBadgeButton != null && scanBadgeButton.isEnabled()) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        super.onDestroy();
        // Stops any sync still running so onResult is not called for a fragment that is gone.
        RequestDispatcher.getInstance().stop(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The progress dialog is dismissed with the view so it does not outlive the window that
        // showed it, and the field is cleared so later checks see no dialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


    @Override
    public void onScanResult(com.google.zxing.Result r, Bitmap barcode, float scaleFactor) {
        String decodedData = null;

        if(!TextUtils.isEmpty(r.getText())) {

            AppLogger.debug("ZINGFragment",r.getText()+ "-----" + r.getBarcodeFormat().toString());
            List<String> decodedSplitData = null;
            ArrayList<String> decodeData = new ArrayList<>();
            int formatID = -1;
            decodedData = r.getText();

            // The loose contains test only chooses whether to split; the first field is tested
            // exactly below.
            if (r.getBarcodeFormat().toString().equals("QR_CODE") && (decodedData.toUpperCase().contains("CSICSI") ||
                                                                   decodedData.toUpperCase().contains("CSI")) && decodedData.contains("|")) {

                decodedSplitData = new ArrayList<>(Arrays.asList(decodedData.split("\\|")));

                if (decodedSplitData.size() > 1 && (
                        decodedSplitData.get(0).trim().equalsIgnoreCase("CSICSI") || decodedSplitData.get(0).regionMatches(true, 0, "CSI", 0, 3))) {

                    // Example: "CSI|123|ANN|LEE" gives ["123","ANN","LEE"]; if the field after CSI
                    // is not a whole number, as in "CSI|12A|ANN", the scan is rejected. The CSI
                    // field itself is dropped.
                    for (int i = 1; i < decodedSplitData.size(); i++) {
                        if(i == 1){
                            try {
                                Integer.parseInt(decodedSplitData.get(i).trim());
                            }catch (NumberFormatException e){
                                showInvalidBadgeDialog();
                                return;
                            }
                        }
                        decodeData.add(decodedSplitData.get(i).trim());
                    }
                }
            }
            // Mappings are tried only when the CSI split gave nothing, so a CSI code never reaches
            // them.
            if (decodeData.size() == 0) {

                List<BarcodeMapping> barcodeMappingList = ManagedObjectContext.getInstance().getAllBarcodeMappings
                        (ExhibitorApp.getCurrentShow());

                // startNull is true only when the mapping has a start sequence, and termNull only
                // when it has a terminator. The match below then requires the prefix or
                // terminator only where one is configured.
                boolean startNull = true;
                boolean termNull = true;
                String codeAfterRemovingStartDef = "";

                // Mappings are tried in list order and the first whose prefix, terminator and
                // field count all fit is used.
                for (BarcodeMapping barcodeDef : barcodeMappingList) {

                    startNull = !TextUtils.isEmpty(barcodeDef.getStartSeq());
                    if (TextUtils.isEmpty(barcodeDef.getTermSeq()))
                        termNull = false;

                    boolean endsWithTerm = false;

                    if (termNull && !TextUtils.isEmpty(barcodeDef.getTermSeq())) {
                        endsWithTerm = decodedData.endsWith(barcodeDef.getTermSeq());
                    }

                    // A terminator that endsWith misses is also accepted when its hex form appears
                    // in the hex form of the last two characters. Example: terminator "\r" is
                    // "_0D", and a code ending "5\r" gives "_35_0D", which contains it.
                    if(termNull && !TextUtils.isEmpty(barcodeDef.getTermSeq()) && !endsWithTerm){
                        if(hexEncode(decodedData.substring(decodedData.length()-2, decodedData.length())).contains
                                (hexEncode(barcodeDef.getTermSeq()))){
                            endsWithTerm = true;
                        }
                    }

                    if ((!startNull || decodedData.startsWith(barcodeDef.getStartSeq())) && (!termNull || endsWithTerm)) {

                        int startIndex = 0;
                        int endIndex = 0;

                        // Example: start "^", terminator "$" and text "^123;ANN;LEE$" give
                        // startIndex 1 and endIndex 12, leaving "123;ANN;LEE".
                        if (barcodeDef.getStartSeq() != null && !barcodeDef.getStartSeq().equals(""))
                            startIndex = barcodeDef.getStartSeq().length();
                        if (barcodeDef.getTermSeq() != null && !barcodeDef.getTermSeq().equals(""))
                            endIndex = decodedData.lastIndexOf(barcodeDef.getTermSeq());
                        else
                            endIndex = decodedData.length();

                        if(endIndex == -1)
                            continue;
                        codeAfterRemovingStartDef = decodedData.substring(startIndex, endIndex);

                        // The delimiter is unescaped and regex-escaped before splitting and
                        // unescaped before counting, so both see the same character. For
                        // "123;ANN;LEE" with ";", 2 delimiters + 1 = 3 fields, and the mapping
                        // matches only if its field count is 3.
                        if (!TextUtils.isEmpty(barcodeDef.getDelimiter())) {
                            decodedSplitData = new ArrayList<>(Arrays.asList(codeAfterRemovingStartDef.split(escapeRegex(barcodeDef.getDelimiter()))));
                            int delimiterCount = countDelimiterOccurrences(codeAfterRemovingStartDef, barcodeDef.getDelimiter());
                            if(barcodeDef.getFieldCount() == delimiterCount + 1){
                                formatID = barcodeDef.getFormatID();
                                break;
                            }
                        } else {

                            // Without a delimiter the whole trimmed code is one field and matches
                            // only a mapping with a field count of 1.
                            if(barcodeDef.getFieldCount() == 1){
                                formatID = barcodeDef.getFormatID();
                                decodeData.add(codeAfterRemovingStartDef.trim());
                                break;
                            }
                        }
                    }
                    // Restores decodedData to the scanned text and termNull to true before the
                    // next mapping is tried.
                    decodedData = r.getText();
                    termNull = true;
                }

                // With a matched format every field is kept from index 0; with none, the first
                // field is dropped, as in the CSI layout. A split from a mapping whose count did
                // not fit can be left here.
                if (decodedSplitData != null ) {
                    decodeData = new ArrayList<String>();
                    int i = 0;
                    if (formatID == -1) {
                        i = 1;
                    }

                    for (; i < decodedSplitData.size(); i++) {
                        decodeData.add(decodedSplitData.get(i).trim());
                    }
                }
            }

            // Only a matched format or a QR code whose first field starts with CSI is treated as
            // structured; everything else, including splits from unmatched mappings, goes on as
            // one 1D value.
            if ( formatID != -1 || (decodedSplitData != null && r.getBarcodeFormat().toString().equals("QR_CODE") &&
                     (decodedSplitData.get(0).trim()
                                     .equalsIgnoreCase("CSICSI") || decodedSplitData.get(0).regionMatches(true, 0, "CSI", 0, 3)))) {
                handleDecodedBarcode(decodeData, "QR", formatID);
            } else{

                ArrayList<String> decodedDataList = new ArrayList<>();
                decodedData = r.getText();
                decodedDataList.add(decodedData);

                // Example: "12345" has five characters and is rejected, while "123456" is passed
                // on whole.
                if (decodedData.length() >= 6) {
                    handleDecodedBarcode(decodedDataList, "1D", -1);
                } else
                    showInvalidBadgeDialog();
            }

        }
        else{
            // An empty scan shows both a toast and the invalid-badge feedback.
            showToast("Invalid barcode");
            showInvalidBadgeDialog();
        }
    }

    @Override
    public void onPause() {
        // Hides the keyboard using the placeholder's window token; this needs getView and
        // inputMethodManager, which onViewCreated sets.
        inputMethodManager.hideSoftInputFromWindow(getView()
                        .findViewById(R.id.placeholder_fragment).getWindowToken(),
                InputMethodManager.RESULT_UNCHANGED_SHOWN);

        super.onPause();

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The refresh item is always hidden here, and the dashboard item shows only when the
        // hosting DashboardActivity is not showing its dashboard.
        menu.findItem(R.id.refresh_all_menu_item).setVisible(false);
        if(getActivity() instanceof DashboardActivity)
            menu.findItem(R.id.dashboard_menu_item).setVisible(
                    !((DashboardActivity) getActivity()).isDashboardVisible());
    }

    @Override
    public void onResume() {
        super.onResume();

        // While the dashboard is visible the keyboard is kept hidden.
        if ((getActivity() instanceof DashboardActivity) && ((DashboardActivity) getActivity()).isDashboardVisible()) {
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        EventTracker.logScreenView(getActivity(), EventTracker.ScreenType.getAddLeadScreen(), this.getClass());
        // Builds the child fragments for the mode in entryMethod and shows one of them; a scan
        // request falls through to badge entry when the scan button was disabled in onCreateView.
        fragmentManager = getChildFragmentManager();
        fragmentTransaction = fragmentManager
                .beginTransaction();
        placeholder = (LinearLayout) view
                .findViewById(R.id.placeholder_fragment);

        emailFragment = AddLeadFragment.newInstance(MODE_ENTER_EMAIL, new
                WeakReference<>(this));
        numberFragment = AddLeadFragment.newInstance(MODE_ENTER_BADGE,
                new WeakReference<>(this));

        // A scanner library value of "V", in any case, selects ScannerFragment; any other value,
        // or none, selects the ZXing scanner.
        if (!TextUtils.isEmpty(ExhibitorApp.getCurrentShow().getScan_lib()) && ExhibitorApp.getCurrentShow().getScan_lib().equalsIgnoreCase("V"))
            scanFragment = ScannerFragment.newInstance(100, this);
        else
            scanFragment = ZxingScannerFragment.newInstance(100, this);

        inputMethodManager = (InputMethodManager) getActivity()
                .getSystemService(
                        Context.INPUT_METHOD_SERVICE);

        if(entryMethod == MODE_ENTER_EMAIL){

            emailFragment = AddLeadFragment.newInstance(
                    MODE_ENTER_EMAIL, new WeakReference<>(this));
            Analytics.events
                    .onEmailEntrySelected();
            fragmentTransaction.replace(
                    R.id.placeholder_fragment,
                    emailFragment, "ByEmail");
            inputMethodManager.showSoftInputFromInputMethod(view
                                                                   .findViewById(R.id.placeholder_fragment).getWindowToken(), 2);

            modeSwitcher.check(R.id.radio_enter_email);
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        else if (entryMethod == MODE_SCAN && scanBadgeButton.isEnabled()) {
            Analytics.events
                    .onScanSelected();
            inputMethodManager.hideSoftInputFromWindow(view
                            .findViewById(R.id.placeholder_fragment).getWindowToken(),
                    InputMethodManager.RESULT_UNCHANGED_SHOWN);
            fragmentTransaction.replace(
                    R.id.placeholder_fragment,
                    scanFragment, "ByScan");
            modeSwitcher.check(R.id.radio_scan_badge);

        } else {
            // The alternate badge mode uses LeadEntryFragment but still tells it MODE_ENTER_BADGE.
            if (entryMethod == MODE_ENTER_BADGE_ALT){
                numberFragment = LeadEntryFragment.newInstance(
                        MODE_ENTER_BADGE, new WeakReference<>(this));
            }else
                numberFragment = AddLeadFragment.newInstance(
                        MODE_ENTER_BADGE, new WeakReference<>(this));
            Analytics.events
                    .onBadgeEntrySelected();
            fragmentTransaction.replace(
                    R.id.placeholder_fragment,
                    numberFragment, "ByNumber");
            inputMethodManager.showSoftInputFromInputMethod(view
                                                                   .findViewById(R.id.placeholder_fragment).getWindowToken(), 2);

            modeSwitcher.check(R.id.radio_enter_badge);
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // commitAllowingStateLoss lets the commit go through even after state was saved. The
        // listener is attached only after the check calls above, so the first check does not reach
        // onCheckedChanged and rebuild the child just added.
        fragmentTransaction.commitAllowingStateLoss();
        modeSwitcher
                .setOnCheckedChangeListener(this);

    }

    /**
     * Counts non-overlapping matches of the unescaped delimiter, moving past each match. Example:
     * "A;B;C" with ";" gives 2, which the callers compare with a field count minus one. Callers
     * pass only non-empty delimiters.
     */
    public int countDelimiterOccurrences(String mainStr, String delimiter){

        int count = 0;
        int index = 0;
        delimiter = unescapeDelimiter(delimiter);

        while (index != -1){

            index = mainStr.indexOf(delimiter, index);

            if(index != -1){
                count++;
                index += delimiter.length();
            }

        }

        return count;
    }

    /**
     * A doubled backslash becomes one backslash, a "\t" escape becomes a tab, a single backslash
     * stays as it is, and any other backslashes are removed.
     */
    private static String unescapeDelimiter(String delimiter) {
        if (delimiter.equals("\\\\")) {
            delimiter = "\\";
        }else if (delimiter.contains("\\t")) {
            delimiter = "\t";
        }else if (delimiter.equals("\\")) {

        }else if (delimiter.contains("\\")) {
            delimiter = delimiter.replace("\\", "");
        }
        return delimiter;
    }

    /**
     * Each regex metacharacter is prefixed with a backslash. Example: "|" becomes "\|" and "."
     * becomes "\.". The backslash comes first in the list so that backslashes added for later
     * characters are not escaped again. A backslash before a non-letter is read by Java regex as
     * that literal character, so the extra entries such as "<" or "-" still match literally. The
     * delimiter is first unescaped by unescapeDelimiter, as countDelimiterOccurrences counts it, so
     * "\|" splits on "|" too.
     */
    private String escapeRegex(String testString){
        // Unescaping first makes a stored "\t" split on a real tab, matching what
        // countDelimiterOccurrences counts.
        testString = unescapeDelimiter(testString);
        String replaceString = "";
        String[] specialCharacters = { "\\", "^",  "$",  "{",  "}",  "[",  "]",
                "(",  ")",  ".",  "*",  "+",  "?",  "|",  "<",  ">", "-", "&", "\"", "/", "=", "!" };
        for(String c : specialCharacters)
            if(testString.contains(c)){
                replaceString = testString.replace(c, "\\" + c);
                testString = replaceString;
            }

        // When nothing needed escaping, replaceString is still empty and the unescaped delimiter
        // is returned unchanged.
        if (!TextUtils.isEmpty(replaceString))
            return replaceString;
        else
            return testString;
    }

    @Override
    public void onScanResult(final String text, final int result_code) {
        // The decode is handed to the main thread, because the follow-up shows dialogs and toasts;
        // it is dropped when no activity is attached or it is finishing.
        if(getActivity() != null && !getActivity().isFinishing())
        {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onBarcodeDecoded(text, result_code);
                }
            });
        }
    }

    /**
     * Takes decoded fields, sets badgeNumber and the names, rejects duplicates and bad checksums,
     * then either creates and syncs the lead with a 7000 ms timeout or stores it offline through
     * processBadgeNumber. A lead that comes back is saved and may be quick-printed, and the
     * application is told the entry is finished.
     */
    public void handleDecodedBarcode(ArrayList<String> decodedData, String type, int formatID) {

        // Reset so each new entry may queue one print.
        printAttempted = false;

        ManagedObjectContext moc = ManagedObjectContext.getInstance();
        Show selectedShow = ExhibitorApp.getCurrentShow();
        firstName = "";
        lastName = "";
        // "1D" takes the last element; a QR list with no format takes badge, first name and last
        // name in that order and upper-cases the names in the US locale; any other type takes the
        // first element.
        if (type.equals("1D")) {
            for (String s : decodedData) {
                badgeNumber = s;
            }
        } else if (type.equals("QR") && formatID == -1){
            int decodeOrder = 0;
            AppLogger.debug("BADGE","BADGE***------***"+badgeNumber);
            for (String s : decodedData) {
                if (decodeOrder == 0 && decodeOrder <= decodedData.size()){
                    badgeNumber = s;
                }else if(decodeOrder == 1 && decodeOrder <= decodedData.size()){
                    firstName = s.toUpperCase(Locale.US);
                }else if(decodeOrder == 2 && decodeOrder <= decodedData.size()){
                    lastName = s.toUpperCase(Locale.US);
                    break;
                }
                decodeOrder++;
            }
            AppLogger.debug("BADGE","BADGE***------***"+badgeNumber);
        }else if(type.equals("QR") && formatID != -1){

            // The mapping for formatID in the current show gives the position of each field.
            BarcodeMapping barcodeMapping = ManagedObjectContext.getInstance().findBarcodeFormatByFormatIDAndShow
                    (formatID,
                            ExhibitorApp.getCurrentShow().getID());
            // The mapping orders are list indexes. Example: for ["123","ANN","LEE"] with badge
            // order 0, the badge is "123". A badge index outside the list rejects the scan; a name
            // index outside it leaves that name unset.
            if (decodedData.size() > barcodeMapping.getBadgeNumberOrder())
                badgeNumber = decodedData.get(barcodeMapping.getBadgeNumberOrder());
            else{
                showInvalidBadgeDialog();
                return;
            }
            if (decodedData.size() > barcodeMapping.getFirstNameOrder() && barcodeMapping.getFirstNameOrder() >= 0)
                firstName = decodedData.get(barcodeMapping.getFirstNameOrder());
            int lastOrder = barcodeMapping.getLastNameOrder();
            AppLogger.debug(TAG,"decodeData:"+decodedData);
            if(decodedData.size() > lastOrder && lastOrder >= 0){
                lastName = decodedData.get(lastOrder);
            }
        }else{
            badgeNumber = decodedData.get(0);
        }
        Lead lead;

        // finds lead by email address to avoid duplication in case of offline mode
        if (emailMode)
            lead = moc.findLeadByEmailAddress(badgeNumber, selectedShow);
        else {
            AppLogger.debug("ScannerFragment","BADGE***bef***"+badgeNumber);
            String badgeNum = badgeNumber;
            // Example: typed "12-34 0" is looked up as "12340", or as "1234" once the check digit
            // is dropped below.
            if (entryMethod == MODE_ENTER_BADGE)
                badgeNum = normalizeBadgeNumber(badgeNumber);

            AppLogger.debug("ScannerFragment","BADGE***after***"+badgeNum);
            // With checksum on, a valid value loses its check digit before lookup; an invalid one
            // shows an alert or toast and stops here, with no lead created.
            if (selectedShow.isChecksumEnabled() && (entryMethod == MODE_ENTER_BADGE)) {
                if ((badgeNum.length() > 0)
                        && isValidChecksum(badgeNum)) {
                    try {
                        badgeNum = badgeNum.substring(0,
                                badgeNum.length() - 1);
                    } catch (NumberFormatException e) {

                        if (isQuickScanMode()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                            builder.setTitle(getString(R.string.error_title))
                                    .setMessage(R.string.alert_failed_checksum)
                                    .setNeutralButton(R.string.ok_button,
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(
                                                        DialogInterface arg0,
                                                        int arg1) {
                                                    ((AddLeadFragment) numberFragment)
                                                            .resetInputFocus();
                                                }
                                            }).show();
                        }
                        else {
                            showToast(ExhibitorApp.getAppContext().getString(R.string.alert_failed_checksum));
                        }
                        restartScanner();
                        return;
                    }
                } else { // Invalid Badge
                    if (isQuickScanMode()) {

                        new AlertDialog.Builder(requireContext())
                                .setMessage(R.string.alert_failed_checksum)
                                .setNeutralButton(R.string.ok_button,
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface arg0,
                                                    int arg1) {
                                                ((AddLeadFragment) numberFragment)
                                                        .resetInputFocus();
                                            }
                                        }).show();
                    } else {
                        showToast(ExhibitorApp.getAppContext().getString(R.string.alert_failed_checksum));
                    }
                    return;
                }
            } else { // Checksum not enabled
                // Without checksum an empty or null badge is rejected before lookup.
                if ((badgeNum == null)
                        || (badgeNum.length() <= 0)) {
                    showInvalidBadgeDialog();
                    return;
                }
                badgeNum = badgeNum.substring(0, badgeNum.length());
            }
            lead = moc.findLeadByBadgeNumber(badgeNum,
                    selectedShow);
        }

        Log.e("MOC", "shouldDuplicateBadge: " + selectedShow.shouldDuplicateBadge());

        // A lead that exists, is not deleted, and whose show does not allow duplicate badges is
        // not added again; the user gets the contact screen or a toast instead.
        if ((lead != null) && !lead.getDeleted() && !selectedShow.shouldDuplicateBadge()) {
            // The lead is already added for this show
            AppLogger.error(TAG, "--Badge Num:" + badgeNumber);
            if(isQuickScanMode() && getActivity() != null)
                openContactDetail(lead ,true);
            else{
                showToast(ExhibitorApp.getAppContext().getString(
                        R.string.scan_lead_already_lead_added_message));
                restartScannerDelayed();
            }
            return;
        }

        // The raw value is kept so that processBadgeNumber can normalize and checksum-test it
        // itself on the offline path.
        String scanData = badgeNumber;
        AppLogger.debug("ScannerFragment","Webservice check__________");
        // The server is used only when the show is available and the app is online; otherwise the
        // lead is stored at once.
        if (FileUploader.isShowAvailable(false, false) && ExhibitorApp.isOnlineMode()) {
            String badgeNumberStr;
            if (emailMode) {
                lastBadgeNumber = badgeNumber;
                // In email mode the progress dialog cannot be cancelled, and the lead is made with
                // an empty badge and the address.
                progressDialog = ProgressDialog.show(getActivity(), "",
                        getString(R.string.add_lead_progress_message),
                        true, false);
                lead = Lead.getLead(moc, selectedShow, "",
                        badgeNumber, firstName, lastName, TimeUtils.now());
                leadId = lead.getID();

            } else {
                // The same normalizing and check-digit removal as the duplicate check, so the
                // stored badge matches the value that was looked up.
                if (entryMethod == MODE_ENTER_BADGE)
                    badgeNumberStr = normalizeBadgeNumber(badgeNumber);
                else
                    badgeNumberStr = badgeNumber;
                if (selectedShow.isChecksumEnabled()
                        && (entryMethod == MODE_ENTER_BADGE)) {
                    if (!isValidChecksum(badgeNumberStr)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                requireContext());
                        builder.setTitle(getString(R.string.error_title))
                                .setMessage(R.string.alert_failed_checksum)
                                .setNeutralButton(R.string.ok_button,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                ((AddLeadFragment) numberFragment)
                                                        .resetInputFocus();
                                            }
                                        }).show();
                        return;
                    } else
                        badgeNumberStr = badgeNumberStr.substring(0,
                                badgeNumberStr.length() - 1);
                }

                // Here the progress dialog can be cancelled, unlike in email mode.
                progressDialog = ProgressDialog.show(getActivity(), "",
                        getString(R.string.add_lead_progress_message),
                        true, true);

                lastBadgeNumber = badgeNumberStr;
                lead = Lead.getLead(moc, selectedShow,
                        badgeNumberStr, firstName, lastName, TimeUtils.now());
                leadId = lead.getID();
                AppLogger.debug("ScannerFragment","Webservice request*********");
            }
            // The lead is created locally before syncing and its id kept in leadId, so onResult
            // and the timeout both find this same lead.
            RequestDispatcher.getInstance().syncLead(lead, this, false);
            handler.removeCallbacks(timeoutRunnable);
            // Any earlier timeout is removed first, so only one fallback is pending, 7000 ms after
            // this request.
            handler.postDelayed(timeoutRunnable, 7000);
        } else {
            AppLogger.debug("ScannerFragment","Else offline mode request*********");
            // leadId is set to -1 and any running sync stopped, so the lookup in
            // processBadgeNumber does not use the previous entry's lead and no late answer arrives
            // for it.
            leadId = -1;

            RequestDispatcher.getInstance().stop(null);
            lead = processBadgeNumber(false, scanData);
        }

        // A null lead means processBadgeNumber refused the entry, so nothing is saved or printed.
        if (lead != null) {
            selectedShow.setRecordDirty(true);
            ManagedObjectContext.getInstance().save();
            // Quick print here also needs a purchased printer and non-quick-scan mode; a supported
            // but unpaired printer leads to a prompt to pair one instead of printing.
            if (!isQuickScanMode() && ExhibitorApp.getCurrentShow().isQuickPrintEnabled()  &&
                    ExhibitorApp.getCurrentShow().isPrinterPurchased() &&
                    ExhibitorApp.getCurrentShow().isPrinterEnabled()) {
                // If printing is enabled but no printer is selected a dialog
                // pops up with an option of choosing to select a printer,
                // otherwise print ready lead is sent to printer.
                if (PrinterUtils.isPrinterSupported()
                        && !ExhibitorApp.getCurrentShow().isPrinterPaired()) {
                    new AlertDialog.Builder(requireContext())
                            .setTitle(getString(R.string.printer_connect_alert_title))
                            .setMessage(
                                    getString(R.string.printer_connect_info))
                            .setPositiveButton(R.string.yes_button,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            Intent printerList = new Intent(
                                                    getActivity(),
                                                    ScanToPairPrinterActivity.class);
                                            startActivity(printerList);
                                        }
                                    })
                            .setNegativeButton(R.string.no_button,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {

                                        }
                                    }).show();
                } else {
                    // Skipped when this entry already queued a print or the lead was printed
                    // before.
                    if (!printAttempted && lead.getPrintStatus() == Lead.PrintStatus.PrintStatus_None) {
                        lead.setPrintStatus(Lead.PrintStatus.PrintStatus_LeadNeverPrinted);
                        printAttempted = true;
                        final Lead printLead = lead;
                        new AsyncTask<Void, Void, Void>() {

                            @Override
                            protected Void doInBackground(Void... params) {
                                ExhibitorApp.preparePrinter();
                                PrintQueueThread.submit(printLead, null, null);
                                return null;
                            }
                        }.execute(new Void[]{null});
                    }
                }

            }
        }
        // Called whenever an activity is attached and this point is reached, including after
        // offline storing failed.
        if (getActivity() !=  null)
            ((ExhibitorApp) getActivity().getApplication()).onLeadEntryFinished();
    }

    /**
     * Follows the same rules as onScanResult(Result, Bitmap, float), but takes plain text. resultCode 256 takes the
     * place of the "QR_CODE" format check used there.
     */
    void onBarcodeDecoded(String text, int resultCode) {

        AppLogger.debug("ScannerFragment",text + "-----" + resultCode);
        if(!TextUtils.isEmpty(text)) {
            List<String> decodedSplitData = null;
            ArrayList<String> decodeData = new ArrayList<>();
            int formatID = -1;

            // The CSI split, mapping search and 1D fallback follow the same steps as the ZXing
            // overload, but on the plain text.
            if (resultCode == Barcode.QR_CODE && (text.toUpperCase().contains("CSICSI") || text.toUpperCase().contains("CSI")) && text.contains("|")) {
                decodedSplitData = new ArrayList<>(Arrays.asList(text.split("\\|")));
                if (decodedSplitData.size() > 1 &&(decodedSplitData.get(0).trim().equalsIgnoreCase("CSICSI") || decodedSplitData.get
                                                                 (0).regionMatches(true, 0, "CSI", 0, 3))) {

                    for (int i = 1; i < decodedSplitData.size(); i++) {
                        if(i == 1){
                            try {
                                Integer.parseInt(decodedSplitData.get(i).trim());
                            }catch (NumberFormatException e){
                                showInvalidBadgeDialog();
                                return;
                            }
                        }
                        decodeData.add(decodedSplitData.get(i).trim());
                    }
                }
            }
            if (decodeData.size() == 0) {

                List<BarcodeMapping> barcodeMappingList = ManagedObjectContext.getInstance().getAllBarcodeMappings(ExhibitorApp.getCurrentShow());

                String codeAfterRemovingStartDef = "";
                for (BarcodeMapping barcodeDef : barcodeMappingList) {
                    // Here startNull and termNull are made afresh for each mapping, so no state
                    // carries from one mapping to the next.
                    boolean startNull = true;
                    boolean termNull = true;
                    if (TextUtils.isEmpty(barcodeDef.getStartSeq()))
                        startNull = false;
                    if (TextUtils.isEmpty(barcodeDef.getTermSeq()))
                        termNull = false;

                    boolean endsWithTerm = false;

                    if (termNull && !TextUtils.isEmpty(barcodeDef.getTermSeq())) {
                        endsWithTerm = text.endsWith(barcodeDef.getTermSeq());
                    }

                    if(termNull && !TextUtils.isEmpty(barcodeDef.getTermSeq()) && !endsWithTerm){
                        if(hexEncode(text.substring(text.length()-2, text.length())).contains
                                    (hexEncode(barcodeDef.getTermSeq()))){
                            endsWithTerm = true;
                        }
                    }

                    if ((!startNull || text.startsWith(barcodeDef.getStartSeq())) && (!termNull || endsWithTerm)) {

                        int startIndex = 0;
                        int endIndex = 0;

                        if (barcodeDef.getStartSeq() != null && !barcodeDef.getStartSeq().equals(""))
                            startIndex = barcodeDef.getStartSeq().length();
                        if (barcodeDef.getTermSeq() != null && !barcodeDef.getTermSeq().equals(""))
                            endIndex = text.lastIndexOf(barcodeDef.getTermSeq());
                        else
                            endIndex = text.length();

                        if(endIndex == -1)
                            continue;
                        codeAfterRemovingStartDef = text.substring(startIndex, endIndex);

                        if (!TextUtils.isEmpty(barcodeDef.getDelimiter())) {
                            decodedSplitData = new ArrayList<>(Arrays.asList(codeAfterRemovingStartDef.split(escapeRegex
                                                                                                                      (barcodeDef.getDelimiter()))));
                            int delimiterCount = countDelimiterOccurrences(codeAfterRemovingStartDef, barcodeDef.getDelimiter());
                            if(barcodeDef.getFieldCount() == delimiterCount + 1){
                                formatID = barcodeDef.getFormatID();
                                break;
                            }
                        } else {

                            if(barcodeDef.getFieldCount() == 1){
                                formatID = barcodeDef.getFormatID();
                                decodeData.add(codeAfterRemovingStartDef.trim());
                                break;
                            }
                        }
                    }
                }

                // As in the other overload: every field is kept when a format matched, and the
                // first is dropped when none did.
                if (decodedSplitData != null ) {
                    decodeData = new ArrayList<String>();
                    int i = 0;
                    if (formatID == -1) {
                        i = 1;
                    }

                    for (; i < decodedSplitData.size(); i++) {
                        decodeData.add(decodedSplitData.get(i).trim());
                    }
                }
            }

            if ( formatID != -1 || (decodedSplitData != null && resultCode == Barcode.QR_CODE &&
                    (decodedSplitData.get(0).trim()
                             .equalsIgnoreCase("CSICSI") || decodedSplitData.get(0).regionMatches(true, 0, "CSI", 0, 3)))){

                 handleDecodedBarcode(decodeData, "QR", formatID);
            } else{
                ArrayList<String> decodedDataList = new ArrayList<>();
                decodedDataList.add(text);

                if (text.length() >= 6) {
                    handleDecodedBarcode(decodedDataList, "1D", -1);
                } else
                    showInvalidBadgeDialog();
            }
        }
        else{
            showToast("Invalid barcode");
            showInvalidBadgeDialog();
        }
    }

    /**
     * Outside single-entry alternate mode it returns false only when the scan tab is checked and
     * the show's quick scan is on. In single-entry alternate mode the tab is ignored and it
     * returns false exactly when quick scan is on. Callers use true for dialogs and the contact
     * screen and false for toasts and a scanner restart.
     */
    public boolean isQuickScanMode() {

        if(AppUtils.isSingleEntryMode() && entryMethod == MODE_ENTER_BADGE_ALT)
            return ExhibitorApp.getCurrentShow().isQuickScanEnabled() ?
                    false : true;
        return ((modeSwitcher.getCheckedRadioButtonId() == R.id.radio_scan_badge && !ExhibitorApp.getCurrentShow().isQuickScanEnabled()) ||
                modeSwitcher.getCheckedRadioButtonId() != R.id.radio_scan_badge);
    }

    /**
     * Does nothing in the alternate badge mode or when no scanner child exists; the ZXing scanner
     * is stopped before it is started again.
     */
    public void restartScanner(){

        if (scanFragment != null && entryMethod != MODE_ENTER_BADGE_ALT){
            if (scanFragment instanceof ScannerFragment) {
                ((ScannerFragment) scanFragment).startCamera(0);
            }
            if (scanFragment instanceof ZxingScannerFragment) {
                ((ZxingScannerFragment) scanFragment).stopScanning();
                ((ZxingScannerFragment) scanFragment).startScanning();
            }
        }
    }
    /**
     * Matches restartScanner except that ScannerFragment.startCamera gets 800 instead of 0; the
     * ZXing path is the same in both.
     */
    public void restartScannerDelayed(){
        if (scanFragment != null && entryMethod != MODE_ENTER_BADGE_ALT){
            if (scanFragment instanceof ScannerFragment) {
                ((ScannerFragment) scanFragment).startCamera(800);
            }
            if (scanFragment instanceof ZxingScannerFragment) {
                ((ZxingScannerFragment) scanFragment).stopScanning();
                ((ZxingScannerFragment) scanFragment).startScanning();
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Resets the shared RequestDispatcher when a dialog using this listener is cancelled.
        RequestDispatcher.getInstance().reset();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each tab builds the fragment it needs if missing, removes the other children, drops
        // their references and replaces the placeholder, then sets emailMode and keep-screen-on
        // for that mode.
        if (group == modeSwitcher) {
            fragmentTransaction = fragmentManager
                    .beginTransaction();

            if (checkedId == R.id.radio_enter_email) {
                Analytics.events
                        .onEmailEntrySelected();
                entryMethod = MODE_ENTER_EMAIL;
                // Email entry sets emailMode, so the lookup, the offline refusal and the onResult
                // deletion rules apply.
                if (emailFragment == null) {
                    emailFragment = AddLeadFragment.newInstance(
                            MODE_ENTER_EMAIL, new WeakReference<>(this));
                }
                if (numberFragment != null &&
                        numberFragment.isAdded()) {
                    fragmentTransaction.remove(numberFragment);
                }
                if (scanFragment != null && scanFragment.isAdded()) {
                    fragmentTransaction.remove(scanFragment);
                }
                scanFragment = null;
                numberFragment = null;
                fragmentTransaction.replace(
                        R.id.placeholder_fragment,
                        emailFragment, "ByEmail");
                emailMode = true;
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else if (checkedId == R.id.radio_scan_badge &&
                    scanBadgeButton.isEnabled() && entryMethod != MODE_SCAN) {
                // Only taken when scanning is possible and not already current, so picking scan
                // again does not rebuild the scanner; the keyboard is hidden first because scan
                // mode has no text field.
                inputMethodManager.hideSoftInputFromWindow(getActivity().
                                findViewById(R.id.placeholder_fragment)
                                .getWindowToken(),
                        InputMethodManager.RESULT_UNCHANGED_SHOWN);
                Analytics.events
                        .onScanSelected();
                entryMethod = MODE_SCAN;
                modeSwitcher.check(R.id.radio_scan_badge);
                if (scanFragment == null) {
                    if (!TextUtils.isEmpty(ExhibitorApp.getCurrentShow().getScan_lib()) && ExhibitorApp.getCurrentShow().getScan_lib().equalsIgnoreCase("V"))
                        scanFragment = ScannerFragment.newInstance(100, this);
                    else
                        scanFragment = ZxingScannerFragment.newInstance(100, this);
                }
                if (numberFragment != null && numberFragment.isAdded()) {
                    fragmentTransaction.remove(numberFragment);
                }
                if (emailFragment != null && emailFragment.isAdded()) {
                    fragmentTransaction.remove(emailFragment);
                }
                numberFragment = null;
                emailFragment = null;
                fragmentTransaction.replace(
                        R.id.placeholder_fragment,
                        scanFragment, "ByScan");
                emailMode = false;
                // Only scan mode keeps the screen on; both typed modes clear the flag.
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else if (checkedId == R.id.radio_enter_badge) {
                Analytics.events
                        .onBadgeEntrySelected();
                entryMethod = MODE_ENTER_BADGE;
                if (numberFragment == null) {
                    numberFragment = AddLeadFragment.newInstance(
                            MODE_ENTER_BADGE, new WeakReference<>(this));
                }
                if (scanFragment != null && scanFragment.isAdded()) {
                    fragmentTransaction.remove(scanFragment);
                }
                if (emailFragment != null && emailFragment.isAdded()) {
                    fragmentTransaction.remove(emailFragment);
                }
                scanFragment = null;
                emailFragment = null;
                fragmentTransaction.replace(
                        R.id.placeholder_fragment,
                        numberFragment, "ByNumber");
                emailMode = false;
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            // Commits like onViewCreated, so a switch while the activity is stopping is not
            // dropped.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }
}
