/*
 * Shows a text field that takes a typed or scanned lead code, strips pipe characters from it and
 * hands it to handleScannedCode from AddLeadFragment. Touches on the field are swallowed and the
 * soft keyboard is hidden on resume, so input comes in as hardware key events such as a scanner's
 * Enter.
 */
package com.dranovio.exhibitor;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import java.lang.ref.WeakReference;

/**
 * This class displays the view to enter the lead on the device.
 */
public class LeadEntryFragment extends AddLeadFragment {

    /**
     * The callback and mode go straight into fields of the new fragment rather than into its
     * arguments bundle.
     */
    public static LeadEntryFragment newInstance(int mode, WeakReference callbackRef) {
        LeadEntryFragment fragment = new LeadEntryFragment();
        fragment.callbackRef = callbackRef;
        fragment.mode = mode;
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {

        final View inflate = layoutInflater.inflate(R.layout.add_lead, viewGroup, false);

        //find all the views
        leadEditText = (EditText) inflate.findViewById(R.id.lead_edit_text);
        instructionLabel = (TextView) inflate.findViewById(R.id.instruction_label);

        leadEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        submitButton = (Button) inflate.findViewById(R.id.submit_lead_button);
        submitButton.setVisibility(View.VISIBLE);

        //when they press enter on keypad button
        leadEditText.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView keyboardView, int eventId, KeyEvent event) {
                Log.e("HIDD:", "setOnEditorActionListener");
                if (event != null) {
                    Log.e("HIDD:", event.getKeyCode() + "");
                }
                // Submits on a hardware Enter key event or on the keyboard's done action, whose
                // event may be null.
                if (!(event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER) || eventId == EditorInfo.IME_ACTION_DONE) {
                    final String scannedText = leadEditText.getText().toString().trim();

                    // strip pipe characters unless the code starts with the CSI prefix
                    final String cleanedText;
                    // Text starting with CSI or csi, or with no pipe, is kept as it is; otherwise
                    // every pipe is removed, so "AB|12" becomes "AB12" while "CSI|12" stays
                    // unchanged.
                    if ((scannedText.trim().startsWith("CSI") || scannedText.trim().startsWith("csi")) || !scannedText.contains("|") && !scannedText.contains("\\|")) {
                        cleanedText = scannedText;
                    } else {
                        cleanedText = scannedText.replaceAll("\\|", "");
                    }

                    handleScannedCode(cleanedText);
                }
                // Returning false leaves the default editor-action handling in place.
                return false;
            }
        });

        final OnTouchListener touchListener = new OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                // Consuming every touch stops taps from moving the cursor or opening the keyboard.
                return true;
            }
        };
        leadEditText.setOnTouchListener(touchListener);

        return inflate;
    }

    @Override
    public void onResume() {
        super.onResume();

        //hide keyboard
        this.leadEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(leadEditText.getWindowToken(), 0); // hide
        // Focus keeps incoming scanner key events going to this field.
        leadEditText.requestFocus();
    }
}
