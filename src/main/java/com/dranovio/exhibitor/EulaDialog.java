/*
 * Shows the license agreement in a dialog whose body is a WebView loading a remote page, and
 * records acceptance in the default shared preferences under "accepted_eula", which isEulaAccepted
 * reads back. The dialog has one accept button and no decline button. Pressing it dismisses the
 * dialog and saves the flag on a background task. When the save finishes, the task calls the host
 * activity's onEulaAccepted.
 */
package com.dranovio.exhibitor;

import analytics.Analytics;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Displays a dialog with the EULA ("End User License Agreement") that the
 * user has to accept before using the application.
 */
public abstract class EulaDialog {

    /**
     * A missing key reads as false, so this stays false until saveEulaAccepted has stored true.
     */
    public static boolean isEulaAccepted(final Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        return prefs.getBoolean("accepted_eula", false);
    }

    /**
     * Displays the EULA dialog.
     *
     * @param activity         The Activity to manage the EULA dialog.
     * @param cancelable       true if you want the dialog to be cancelable.
     */
    public static void showEula(final boolean cancelable, final Activity activity) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.eula_title)
                .setCancelable(cancelable);

        final LayoutInflater inflater = LayoutInflater.from(activity);

        final View titleView = inflater.inflate(R.layout.eula_title, null);
        final View eulaLayout = inflater.inflate(R.layout.eula_layout, null);
        builder.setCustomTitle(titleView);
        builder.setView(eulaLayout);
        WebView webView  = eulaLayout.findViewById(R.id.eulaWebView);
        // Wide viewport with overview mode fits the page to the dialog width; pinch zoom works
        // without on-screen zoom buttons.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.loadUrl("https://www.vendor.example/jsp/mobile/SMART_EULA.html");

        // Tapping this button is the only way to accept, so the accept handler runs only from
        // here.
        builder.setNeutralButton(R.string.accept, (dialog, which) -> onEulaButtonClicked(cancelable, activity, dialog, which));

        final AlertDialog dialog = builder.create();
        dialog.show();
        // getButton returns the button only once the dialog has been shown, so this has to follow
        // show().
        final Button neutralButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        LinearLayout.LayoutParams neutralButtonLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        neutralButtonLayoutParams.gravity = Gravity.CENTER;
        // Stretches the accept button across the dialog width and centers it.
        neutralButton.setLayoutParams(neutralButtonLayoutParams);
    }

    private static void onEulaButtonClicked(final boolean cancelable, final Activity activity, final DialogInterface dialog, final int which) {
        // Analytics records acceptance only for a cancelable dialog, but the flag is saved in both
        // cases.
        if (cancelable) {
            Analytics.events.logEulaAccepted();
        }
        saveEulaAccepted(activity, true);
        // The dialog closes at once, before the background save has finished.
        dialog.dismiss();
    }

    private static void saveEulaAccepted(final Context context, final boolean accepted) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(final Void... params) {
                final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("accepted_eula", accepted);
                editor.apply();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                ((BaseActivity) context).onEulaAccepted(accepted);
                super.onPostExecute(result);
            }
        }.execute();
    }

}
