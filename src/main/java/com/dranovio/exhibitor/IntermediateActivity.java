package com.dranovio.exhibitor;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dranovio.exhibitor.util.AppUtils;

/**
 * The "no show yet / add a show" screen. One button opens ActivationCodeActivity to type the show
 * number and activation code; the other scans an activation QR code through
 * ScanToPairPrinterActivity ("scan_to_activate") and opens ActivationCodeActivity with the scanned
 * data (PageType "scan_qr"). When ShowsActivity starts it for a result
 * (EXTRA_START_MODE = START_MODE_SCAN), a completed activation is answered with RESULT_OK and
 * EXTRA_DEVICE_PAIR. Every way out of ActivationCodeActivity other than a completed activation
 * opens a new IntermediateActivity, so this one closes when ActivationCodeActivity returns.
 */
public class IntermediateActivity extends AppCompatActivity {

    /** Request code of the activation scan; ScanToPairPrinterActivity reports the same code. */
    private static final int REQUEST_SCAN_ACTIVATION = 102;
    private static final int REQUEST_ACTIVATION = 103;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(padding, padding, padding, padding);

        Button enterCodeButton = new Button(this);
        enterCodeButton.setText("Enter Activation Code");
        enterCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(IntermediateActivity.this, ActivationCodeActivity.class),
                        REQUEST_ACTIVATION);
            }
        });

        Button scanCodeButton = new Button(this);
        scanCodeButton.setText("Scan Activation Code");
        scanCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent scan = new Intent(IntermediateActivity.this, ScanToPairPrinterActivity.class);
                scan.putExtra("scan_to_activate", true);
                startActivityForResult(scan, REQUEST_SCAN_ACTIVATION);
            }
        });

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        root.addView(enterCodeButton, params);
        root.addView(scanCodeButton, params);
        setContentView(root);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SCAN_ACTIVATION) {
            if (resultCode == RESULT_OK && data != null) {
                openScannedActivation(data.getStringExtra("scanner_page_type"));
            }
        } else if (requestCode == REQUEST_ACTIVATION) {
            if (resultCode == RESULT_OK && isStartedToAddShow()) {
                // ActivationCodeActivity reports in SELECT_PRINTER whether a printer is to be
                // paired; ShowsActivity offers the pairing when EXTRA_DEVICE_PAIR is true.
                Intent result = new Intent();
                result.putExtra(AppConstants.EXTRA_DEVICE_PAIR,
                        data != null && data.getBooleanExtra(AppConstants.SELECT_PRINTER, false));
                setResult(RESULT_OK, result);
            }
            finish();
        }
    }

    /**
     * Opens the activation with the fields of a scanned activation code. ScanToPairPrinterActivity
     * only returns codes that parse and whose first field holds "CSI".
     */
    private void openScannedActivation(String code) {
        String[] scanData = code == null ? null : AppUtils.parseScanData(code);
        if (scanData == null) {
            Toast.makeText(this, R.string.scan_activation_error_msg, Toast.LENGTH_LONG).show();
            return;
        }
        Intent activation = new Intent(this, ActivationCodeActivity.class);
        activation.putExtra("PageType", "scan_qr");
        activation.putExtra("activation_result_data", scanData);
        activation.putExtra("activation_show_id", scannedShowId(scanData));
        startActivityForResult(activation, REQUEST_ACTIVATION);
    }

    /**
     * The show number of a scanned activation code: its third field (the second field is the
     * badge id and the fifth the company id, as ActivationCodeActivity reads them), or "" when
     * the code has no such field.
     */
    private static String scannedShowId(String[] scanData) {
        return scanData.length > 2 && scanData[2] != null ? scanData[2].trim() : "";
    }

    private boolean isStartedToAddShow() {
        return getCallingActivity() != null
                && AppConstants.START_MODE_SCAN.equals(getIntent().getStringExtra(AppConstants.EXTRA_START_MODE));
    }
}
