/*
 * Runs a camera barcode scanner. It builds a vision barcode detector and camera source, shows the
 * preview with a tracking overlay, and hands one detected code per scan to a ResultListener. The
 * page type given to newInstance decides the controls: type 100 reads the scan format from the
 * current show and sets up the lead, quick print and scan info controls, while type 102 shows only
 * the scan info button. startCamera arms a scan through scanPending and restarts the inactivity
 * timer. onItemDetected uses up that flag once, beeps, stops the preview and reports the code.
 * When the scanner is inactive too long, it pauses the timer and beeper and offers a dialog to
 * resume or finish. Several CaptureView methods return null or do nothing.
 */
package com.dranovio.exhibitor;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dranovio.exhibitor.Scanner.ViewfinderView;
import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.ui.CameraSourcePreview;
import com.dranovio.exhibitor.ui.GraphicOverlay;
import com.dranovio.exhibitor.ui.GraphicTrackerFactory;
import com.dranovio.exhibitor.util.AppLogger;
import com.dranovio.exhibitor.util.NavigationUtils;

import capture.BeepManager;
import capture.CaptureView;
import capture.FinishListener;
import capture.InactivityTimer;
import camera.CameraManager;
import result.ResultListener;
import analytics.Analytics;
import camera.CameraSource;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.zxing.Result;

import java.io.IOException;
import java.util.HashMap;

public class ScannerFragment extends Fragment implements GraphicTrackerFactory.ItemListener, CaptureView {
    /**
     * Static, so it is shared by every instance. It is set only in onCreate for page type 100 and
     * passed to ScanInfoActivity as "REQ_SCAN_MODE".
     */
    private static String scanMode;
    /**
     * Built by createCameraSource. It is set to null when starting the preview fails, and later
     * starts then skip until it is rebuilt.
     */
    private CameraSource cameraSource;
    private CameraSourcePreview cameraPreview;
    private GraphicOverlay graphicOverlay;
    private InactivityTimer inact;
    private BeepManager beepSound;
    HashMap pendingLookups = new HashMap();
    TextView statusView;
    ImageView barcodeImageView;
    /**
     * Created in onCreate. It runs delayed camera starts and defers the preview start in
     * startCameraSource.
     */
    Handler delayHandler;
    RelativeLayout topLayout;
    ResultListener resultListener;
    ImageButton flashButton;
    /**
     * Read from the arguments in onCreate, defaulting to 101. Only 100 and 102 get their own
     * controls.
     */
    int scannerPageType;
    /**
     * Set true by startCamera and cleared by the first detection, so each armed scan gives at most
     * one result.
     */
    boolean scanPending;
    /**
     * Barcode format flags passed to the detector. It stays QR_CODE unless page type 100 reads the
     * show's flag.
     */
    int scanFormat;
    ImageButton scanInfoButton;
    Button quickPrintButton;
    TextView cameraScanStatus;
    /**
     * Static, so it is shared by all instances. newInstance and the timeout dialog's Yes button
     * reset it. While it is true, startCamera does nothing.
     */
    static boolean timeoutShown;
    /**
     * Changed only by the flash button listener. It decides the torch mode when the camera source
     * is rebuilt.
     */
    boolean torchOn = false;
    private Handler uiHandler = new Handler();

    /**
     * Builds the status text. For page type 100 the "ICON" and "QR" placeholders are replaced. The
     * icon is an HTML character entity, drawn by the Font Awesome typeface that onActivityCreated
     * sets on statusView.
     */
    private void updateStatusView() {
        String msg = getString(R.string.msg_default_status_part3);
        if (scannerPageType == 100) {
            msg = getString(R.string.msg_default_status_part4);

            if(scanFormat == Barcode.QR_CODE) {
                msg = msg.replace("ICON","&#xf029;").replace("QR","QR Code");
            } else {
                // For a format other than QR, the barcode icon appears only for CODE_128. Any
                // other format loses the placeholder and shows no icon.
                msg = msg.replace("ICON", (scanFormat == Barcode.CODE_128 ? "&#xf02a;" : "")).replace("QR","Barcode");
            }
        }

        // Debug builds add a trailing " V" marker to the status text.
        if (ExhibitorApp.isDebugBuild) {
            msg = msg + " V";
        }

        // Update status view
        statusView.setText(Html.fromHtml(msg));
        statusView.setVisibility(View.VISIBLE);
        topLayout.setVisibility(View.VISIBLE);

        // The lead image shows only when the lead count status is positive. INVISIBLE keeps its
        // space in the layout.
        if (scannerPageType == 100) {
            if (ExhibitorApp.getCurrentShow().getLeadCountStatus() > 0) {
                barcodeImageView.setVisibility(View.VISIBLE);
            } else {
                barcodeImageView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Beeps on the calling thread, then on the UI thread stops the preview and passes the raw
     * value and format to the listener. It needs the fragment to be attached, because
     * getActivity() is used directly.
     */
    private void deliverResult(final Barcode item) {
        beepSound.playBeep();

        getActivity().runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        if (getCameraPreview() != null) {
                            getCameraPreview().stop();
                        }

                        if (resultListener != null) {
                            resultListener.onScanResult(item.rawValue, item.format);
                        }
                    }
                }
        );

    }

    /**
     * This fragment gives CaptureView callers no handler.
     */
    @Override
    public Handler getHandler() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();

        //Reset quick print view
        if (scannerPageType == 100) {
            // The quick print button shows only when quick scan is enabled and the printer is
            // purchased, enabled and paired. If any check fails, the button is hidden. Only page
            // type 100 has these controls.
            if (ExhibitorApp.getCurrentShow().isQuickScanEnabled()) {
                if (ExhibitorApp.getCurrentShow().isPrinterPurchased()) {
                    if (ExhibitorApp.getCurrentShow().isPrinterEnabled()) {
                        if (ExhibitorApp.getCurrentShow().isPrinterPaired()) {
                            refreshQuickPrintButton();
                        } else {
                            quickPrintButton.setVisibility(View.GONE);
                        }
                    } else {
                        quickPrintButton.setVisibility(View.GONE);
                    }
                } else {
                    quickPrintButton.setVisibility(View.GONE);
                }
            } else {
                quickPrintButton.setVisibility(View.GONE);
            }
        }

        // Arms a new scan immediately. While a timeout dialog is flagged, this call does nothing,
        // so resuming does not restart scanning until Yes is pressed.
        startCamera(0);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (cameraPreview != null) {
            cameraPreview.stop();
        }

        // Pauses the inactivity timer and closes the beeper. startCamera turns the timer back on
        // when the fragment resumes.
        releaseDetector();
    }

    /**
     * Assumes onCreate has already created inact and beepSound.
     */
    public void releaseDetector() {
        inact.onPause();
        beepSound.close();
    }

    /**
     * Runs the same steps as onPause but checks each field for null first. It keeps the preview so
     * it can be started again.
     */
    public void stopCameraSources() {
        if (cameraPreview != null) {
            cameraPreview.stop();
        }

        if (inact != null) {
            inact.onPause();
        }

        if (beepSound != null) {
            beepSound.close();
        }
    }


    /**
     * Also releases the preview and drops the reference. After that, deliverResult skips stopping
     * the preview and startCameraSource skips starting it.
     */
    public void releaseAll() {
        if (cameraPreview != null) {
            cameraPreview.stop();
        }

        if (inact != null) {
            inact.onPause();
        }

        if (beepSound != null) {
            beepSound.close();
        }

        if (cameraPreview != null) {
            cameraPreview.release();
            cameraPreview = null;
        }
    }


    /**
     * The page type goes into the arguments, but the listener is kept only in a field. Resetting
     * the static timeoutShown lets this scanner start even if an earlier instance left it set.
     */
    public static ScannerFragment newInstance(int  pageType, ResultListener listener) {
        ScannerFragment newFragment = new ScannerFragment();
        Bundle args = new Bundle();
        args.putInt("scanner_page_type", pageType);
        newFragment.setArguments(args);
        newFragment.resultListener = listener;
        timeoutShown = false;
        return newFragment;
    }

    @Override
    public void onInactivityTimeout() {

        // Pauses the timer and closes the beeper before the prompt appears.
        releaseDetector();

        // Skipped when getActivity() is null or finishing, because a dialog cannot be shown there.
        if ((getActivity() != null) && (!getActivity().isFinishing())) {
            getActivity().runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            // Only put the message up if we haven't done this before for this scan
                            if (!timeoutShown) {
                                // While this is true, startCamera returns at once, so nothing
                                // restarts scanning behind the dialog.
                                timeoutShown = true;

                                // Hide the status view
                                statusView.setVisibility(View.GONE);
                                topLayout.setVisibility(View.GONE);

                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setTitle(getString(R.string.app_name));
                                builder.setMessage(R.string.scan_timeout_message);
                                builder.setPositiveButton(R.string.yes_button,
                                        new DialogInterface
                                                .OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Cleared before startCamera, because startCamera
                                                // does nothing while the flag is true.
                                                timeoutShown = false;
                                                dialog.dismiss();
                                                startCamera(0);
                                            }
                                        });

                                builder.setNegativeButton(R.string.no_button,
                                        new FinishListener(getActivity()));

                                // With a non-cancelable dialog, the user must choose Yes or No.
                                builder.setCancelable(false);

                                builder.show();


                            }
                        }
                    }
            );
        }
    }


    /**
     * The viewfinder, camera manager, decode, finish and context members of CaptureView are stubs
     * here. They return null or do nothing, because results come from the vision detector through
     * onItemDetected.
     */
    @Override
    public ViewfinderView getViewfinderView() {
        return null;
    }

    @Override
    public CameraManager getCameraManager() {
        return null;
    }

    @Override
    public void drawViewfinder() {
    }

    @Override
    public void onDecodeSucceeded(Result result, Bitmap barcode, float scaleFactor) {
    }

    @Override
    public void finishWithResult(Intent ignored) {
    }

    @Override
    public Context getAppContext() {
        return null;
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        getActivity().unregisterReceiver(receiver);
    }

    /**
     * Must be paired with unregisterReceiver using the same receiver object.
     */
    @Override
    public void registerReceiver(BroadcastReceiver receiver) {
        // Only battery-changed broadcasts reach the receiver through this registration.
        getActivity().registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    public void onDestroy() {
        // Relies on onCreate having created inact. The preview is released only if releaseAll has
        // not already dropped it.
        inact.shutdown();

        super.onDestroy();
        if (cameraPreview != null) {
            cameraPreview.release();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //Font Awesome
        Typeface localTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/fontawesome-webfont.ttf");
        statusView.setTypeface(localTypeface);



        // Clear the focus and hide the keyboard
        {
            // Hides any soft keyboard tied to the activity's focused view.
            View view = getActivity().getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }


        // The flash button is looked up from the fragment's view here, while the other views come
        // from onCreateView.
        flashButton = (ImageButton) getView().findViewById(R.id.cameraFlash);

        // Page type 100 gets the full control setup, 102 gets only the scan info button, and other
        // types get neither.
        if (scannerPageType == 100) {
            setupScanButtons();
        } else if(scannerPageType == 102) {
            {
                scanInfoButton.setVisibility(View.VISIBLE);
                scanInfoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Analytics.events.logScanInfoOpened();

                        // Turns the torch off before leaving by clicking the flash button, which
                        // runs the toggle listener and rebuilds the camera.
                        if (torchOn == true) {
                            flashButton.performClick();
                        }

                        Intent intent = new Intent(getActivity(), ScanInfoActivity.class);
                        // scanMode is static and set only for page type 100. Here it holds
                        // whatever an earlier page-100 instance stored, or null.
                        intent.putExtra("REQ_SCAN_MODE", scanMode);
                        NavigationUtils.startActivityFromFragment(intent, getActivity());
                    }
                });
            }
        }

        //Check Flashlight
        if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            // Without a flash, the button is hidden and has no listener, so torchOn stays false.
            flashButton.setVisibility(View.GONE);
        } else {
            flashButton.setOnClickListener(createFlashClickListener());
        }

    }

    /**
     * Toggles torchOn, swaps the icon, then rebuilds the whole camera source with the matching
     * flash mode and starts it again. scanPending is left as it was, so an armed scan stays armed.
     */
    private View.OnClickListener createFlashClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                torchOn = !torchOn;

                if (torchOn) {
                    flashButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_flash_on_white_36dp));
                } else {
                    flashButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_flash_off_white_36dp));
                }

                // Toggle camera
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The old preview is stopped and released before a new source is built.
                        if (getCameraPreview() != null) {
                            getCameraPreview().stop();
                            getCameraPreview().release();
                        }

                        // Establish camera
                        createCameraSource(true, torchOn);
                        getCameraSource().setFlashMode((torchOn ? Camera.Parameters.FLASH_MODE_TORCH : null));

                        // Run it
                        startCameraSource();

                    }
                });
            }
        };
    }

    /**
     * Shows the quick print button, places the flash button to its right, and colors it from the
     * show's quick print flag: yellow with the selected background when on, white when off.
     */
    private void refreshQuickPrintButton() {
        quickPrintButton.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams flashlightLayout = (RelativeLayout.LayoutParams) flashButton.getLayoutParams();
        flashlightLayout.addRule(RelativeLayout.RIGHT_OF, R.id.quickScanPrintSwitch);
        flashButton.setLayoutParams(flashlightLayout);

        if (ExhibitorApp.getCurrentShow().isQuickPrintEnabled()) {
            quickPrintButton.setTextColor(getResources().getColor(R.color.yellow));
            quickPrintButton.setBackground(getResources().getDrawable(R.drawable.quick_print_selected_background));
        } else {
            quickPrintButton.setTextColor(getResources().getColor(R.color.white));
            quickPrintButton.setBackground(getResources().getDrawable(R.drawable.quick_print_background));
        }
    }

    private void setupScanButtons() {

        if (ExhibitorApp.getCurrentShow().getLeadCountStatus() > 0) {
            barcodeImageView.setVisibility(View.VISIBLE);
        } else {
            barcodeImageView.setVisibility(View.INVISIBLE);
        }

        barcodeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The status value itself is passed as the contact "uid" to the detail screen. A
                // zero value makes the tap do nothing.
                if (ExhibitorApp.getCurrentShow().getLeadCountStatus() != 0) {
                    Intent intent = new Intent(getActivity(), ContactDetailActivity.class);
                    intent.putExtra("uid", ExhibitorApp.getCurrentShow().getLeadCountStatus());
                    NavigationUtils.startActivityFromFragment(intent, getActivity());
                }
            }
        });


        // The camera scan status label appears only when quick scan is enabled.
        if (ExhibitorApp.getCurrentShow().isQuickScanEnabled()) {
            cameraScanStatus.setVisibility(View.VISIBLE);
        } else {
            cameraScanStatus.setVisibility(View.GONE);
        }

        //Quick print layout rules
        if (ExhibitorApp.getCurrentShow().isQuickScanEnabled()) {
            if (ExhibitorApp.getCurrentShow().isPrinterPurchased()) {
                if (ExhibitorApp.getCurrentShow().isPrinterEnabled()) {
                    if (ExhibitorApp.getCurrentShow().isPrinterPaired()) {
                        refreshQuickPrintButton();
                    } else {
                        quickPrintButton.setVisibility(View.GONE);
                    }
                } else {
                    quickPrintButton.setVisibility(View.GONE);
                }
            } else {
                quickPrintButton.setVisibility(View.GONE);
            }
        } else {
            quickPrintButton.setVisibility(View.GONE);
        }

        quickPrintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleQuickPrint();
            }
        });

        //Scan Code Info button layout
        if (!scanMode.equalsIgnoreCase("BOTH")) {
            {
                // The scan info button appears only for a single-format mode. scanMode is not null
                // here, because onCreate always sets it for page type 100.
                scanInfoButton.setVisibility(View.VISIBLE);
                scanInfoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Analytics.events.logScanInfoOpened();

                        if (torchOn) {
                            flashButton.performClick();
                        }

                        Intent intent = new Intent(getActivity(), ScanInfoActivity.class);
                        intent.putExtra("REQ_SCAN_MODE", scanMode);
                        NavigationUtils.startActivityFromFragment(intent, getActivity());
                    }
                });
            }
        }
    }

    /**
     * Flips the current show's quick print flag, saves it through ManagedObjectContext, and
     * restyles the button to match refreshQuickPrintButton.
     */
    private void toggleQuickPrint() {
        // The layout rule is set again, so the flash button stays to the right of the quick print
        // button.
        RelativeLayout.LayoutParams flashlightLayout = (RelativeLayout.LayoutParams) flashButton.getLayoutParams();
        flashlightLayout.addRule(RelativeLayout.RIGHT_OF, R.id.quickScanPrintSwitch);
        flashButton.setLayoutParams(flashlightLayout);

        if (ExhibitorApp.getCurrentShow().isQuickPrintEnabled()) {
            ExhibitorApp.getCurrentShow().setQuickPrintEnabled(false);
            ManagedObjectContext.getInstance().save();

            quickPrintButton.setTextColor(getResources().getColor(R.color.white));
            quickPrintButton.setBackground(getResources().getDrawable(R.drawable.quick_print_background));
        } else {
            ExhibitorApp.getCurrentShow().setQuickPrintEnabled(true);
            ManagedObjectContext.getInstance().save();

            quickPrintButton.setTextColor(getResources().getColor(R.color.yellow));
            quickPrintButton.setBackground(getResources().getDrawable(R.drawable.quick_print_selected_background));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments give page type 101.
        scannerPageType = getArguments().getInt("scanner_page_type", 101);

        //Set scan mode e.g.: 1D, QR or Both (if scannerPageType == capture)
        scanFormat = Barcode.QR_CODE;
        if (scannerPageType == 100) {
            if (ExhibitorApp.getCurrentShow() != null) {
                scanMode = (ExhibitorApp.getCurrentShow().getScanMode().equalsIgnoreCase("1D") ? "ONE_D_MODE" : ExhibitorApp.getCurrentShow().getScanMode().equalsIgnoreCase("QR") ? "QR_CODE_MODE" : "BOTH");
                scanFormat = ExhibitorApp.getCurrentShow().getScanModeFlag();

                // The flag decides the final mode: CODE_128 gives ONE_D_MODE, QR_CODE gives
                // QR_CODE_MODE, and any other value gives BOTH.
                int mode = ExhibitorApp.getCurrentShow().getScanModeFlag();
                if(mode == Barcode.CODE_128 ) {
                    scanMode = "ONE_D_MODE";
                } else if ( mode == Barcode.QR_CODE ) {
                    scanMode = "QR_CODE_MODE";
                } else {
                    scanMode = "BOTH";
                }
            } else {
                // With no current show, QR mode is used and scanFormat stays QR_CODE.
                scanMode = "QR_CODE_MODE";
            }
        }

        delayHandler = new Handler();
        // The timer and beeper are created here. releaseDetector and onDestroy use them without
        // checking for null.
        inact = new InactivityTimer(this);
        beepSound = new BeepManager(getActivity());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
              Bundle savedInstanceState) {
        View localView = inflater.inflate(R.layout.fragment_scanner, container, false);

        // Pick up the views we will be working with
        cameraPreview = (CameraSourcePreview) localView.findViewById(R.id.preview);
        topLayout = (RelativeLayout) localView.findViewById(R.id.topLayout);
        graphicOverlay = (GraphicOverlay) localView.findViewById(R.id.graphicOverlay);
        statusView = (TextView) localView.findViewById(R.id.status_view);
        barcodeImageView = (ImageView) localView.findViewById(R.id.barcode_image_view);
        scanInfoButton = (ImageButton) localView.findViewById(R.id.scanInfo);
        quickPrintButton = (Button) localView.findViewById(R.id.quickScanPrintSwitch);
        cameraScanStatus = (TextView) localView.findViewById(R.id.camera_scan_status);

        // Establish camera
        createCameraSource(true, false);

        return localView;
    }

    private void createCameraSource(boolean autoFocus, boolean torchOn) {
        Context context = getActivity().getApplicationContext();

        // A barcode detector for the selected format; each detected item is tracked on the overlay.
        BarcodeDetector detector = new BarcodeDetector.Builder(context).setBarcodeFormats(scanFormat).build();

        GraphicTrackerFactory trackerFactory = new GraphicTrackerFactory(this, graphicOverlay);
        // MultiProcessor gives each detected barcode its own tracker from the factory. The factory
        // is given this fragment as its listener.
        detector.setProcessor(new MultiProcessor.Builder<>(trackerFactory).build());

        // When the detector is not yet operational, it only logs a warning and may show a
        // low-storage toast. The camera source is still built.
        if (!detector.isOperational()) {
            Log.w("VisionFragment", "Detector dependencies are not yet available.");

            // Check for low storage.
            IntentFilter lowstorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
            // Registering a null receiver returns the sticky low-storage broadcast if one exists,
            // so a non-null result means storage is low.
            boolean hasLowStorage = getActivity().registerReceiver(null, lowstorageFilter) != null;

            if (hasLowStorage) {
                Toast.makeText(getActivity(), R.string.low_storage_error, Toast.LENGTH_LONG).show();
                Log.w("VisionFragment", getString(R.string.low_storage_error));
            }
        }

        // Creates the camera source.
        cameraSource =
                new CameraSource.Builder(getActivity().getApplicationContext(), detector)
                        .setFacing(0)
                        .setRequestedPreviewSize(1600, 1024)
                        .setRequestedFps(15.0f)
                        .setFocusMode((autoFocus ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE : null))
                        .setFlashMode((torchOn ? Camera.Parameters.FLASH_MODE_TORCH : null))
                        .build();


    }

    @Override
    public synchronized void onItemDetected(final Barcode item) {
        inact.onActivity();

        if (scanPending) {

            scanPending = false;

            deliverResult(item);
        }
    }

    public void startCamera(long delayMS) {
        AppLogger.log("VISION_CAMERA", "*****************startcamera");

        // Skipped while a timeout dialog is flagged or the fragment is detached.
        if (!timeoutShown) {
            if (getActivity() != null) {
                statusView.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.VISIBLE);
                scanPending = true;

                // A positive delay starts the camera later on delayHandler. The status view and
                // scanPending are set right away.
                if (delayMS > 0) {
                    delayHandler.postDelayed(new Runnable() {
                        public void run() {
                            startCameraSource();
                        }
                    }, delayMS);

                } else {
                    startCameraSource();
                }

                //Set requested orientation for Zebra device
                if (android.os.Build.MANUFACTURER.equals("Zebra Technologies Corporation")) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }

                // Make sure the display is up to date
                updateStatusView();

                // Reset the timeout
                inact.onResume();
                // releaseDetector closes the BeepManager, which makes its tone again on the next
                // beep, so one manager is kept (closing it here would cut off a beep still playing).
                if (beepSound == null) {
                    beepSound = new BeepManager(getActivity());
                }
            }
        }
    }


    /**
     * Does nothing when the fragment is detached or Google Play services are unavailable.
     */
    private void startCameraSource() {
        if (getActivity() == null) {
            return;
        }

        // Show the Google Play Services error dialog when they are unavailable
        final int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
                getActivity().getApplicationContext());

        // Any result other than 0 (success) shows the Play services error dialog with request code
        // 9001 and does not start the camera.
        if (code != 0) {
            GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), code, 9001).show();
            return;
        }

        // Posting with zero delay moves the preview start to a later turn of delayHandler's
        // message queue.
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Skips the start when an earlier failure cleared the source or releaseAll dropped
                // the preview.
                if (getCameraSource() != null && getCameraPreview() != null) {
                    try {
                        getCameraPreview().start(getCameraSource(), getGraphicOverlay());
                    } catch (IOException e) {
                        Log.e("VisionFragment", "Unable to start camera source.", e);
                        // On failure the source is released and cleared, so later starts skip
                        // until createCameraSource runs again, for example from the flash toggle.
                        getCameraSource().release();
                        setCameraSource(null);
                    }
                }
            }
        }, 0);
    }


    private CameraSource getCameraSource() {
        return cameraSource;
    }

    private void setCameraSource(CameraSource source) {
        cameraSource = source;
    }

    private CameraSourcePreview getCameraPreview() {
        return cameraPreview;
    }

    private GraphicOverlay getGraphicOverlay() {
        return graphicOverlay;
    }

}
