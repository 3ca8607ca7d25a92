/*
 * Shows a non-cancelable alert with a "do not show again" checkbox and, when OK is pressed, passes
 * the checkbox state to an optional listener. The dialog is already visible when it is returned.
 */
package com.dranovio.exhibitor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

public abstract class DoNotShowAgainDialog {

    protected interface DoNotShowAgainListener {
        void onChecked(boolean isChecked);
    }

    public static AlertDialog showDoNotShowAgainDialog(Context context,
                                                       int title, int message, final DoNotShowAgainListener listener) {
        LayoutInflater inflater = LayoutInflater.from(context);

        View customView = inflater.inflate(R.layout.checkbox_layout, null);
        final CheckBox doNotShowCheckbox = (CheckBox) customView.findViewById(
                R.id.checkbox);
        doNotShowCheckbox.setText(R.string.do_not_show_again_label);

        // Because the dialog is non-cancelable, back and outside touches do nothing, so OK is the
        // user's only way to close it.
        AlertDialog alert = new AlertDialog.Builder(context)
                .setTitle(title).setMessage(message).setView(doNotShowCheckbox)
                .setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false)
                .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The CheckBox object keeps its checked state after the dialog closes, so
                        // reading it after cancel still gives the user's choice.
                        dialog.cancel();
                        // With a null listener, OK only closes the dialog.
                        if (listener != null) {
                            listener.onChecked(doNotShowCheckbox.isChecked());
                        }
                    }
                })
                .create();

        alert.show();

        return alert;
    }
}
