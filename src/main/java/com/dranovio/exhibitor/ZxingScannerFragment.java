/*
 * Runs a camera barcode scanner inside a fragment and passes each decoded result to a
 * ResultListener. onCreate writes decode-format flags into the default shared preferences, taken
 * from the current show's scan-mode array for page type 100 and set to QR only for any other type.
 * onResume calls startScanning, which builds a fresh CameraManager and then opens the camera at
 * once if the preview surface exists, or when surfaceCreated fires. initCamera opens the driver
 * and creates the DecodeHandler; decodes come back through onDecodeSucceeded, then handleDecode,
 * then showResult. onPause quits the handler before closing the driver. An inactivity timeout
 * stops scanning and sets the static timeoutShown flag, which keeps the camera closed until the
 * dialog's Yes button clears it.
 */
package com.dranovio.exhibitor;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import analytics.Analytics;
import camera.CameraManager;
import capture.AmbientLightManager;
import capture.BeepManager;
import capture.CaptureView;
import capture.DecodeHandler;
import capture.FinishListener;
import capture.InactivityTimer;
import capture.ScanState;
import com.dranovio.exhibitor.Scanner.ViewfinderView;
import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.util.NavigationUtils;
import result.ResultHandler;
import result.ResultHandlerFactory;
import result.ResultListener;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;

/**
 * Camera scanner fragment that decodes barcodes and hands the results to a listener.
 */
@SuppressWarnings("unused")
public class ZxingScannerFragment extends Fragment implements
    SurfaceHolder.Callback, CaptureView {
	
	/**
	 * The tag comes from ScanLogTag's simple name, not from this class. It is used for the
	 * warnings in initCamera and surfaceCreated.
	 */
	private static final String TAG = ScanLogTag.class.getSimpleName();
	
	/**
	 * Receives onResume, onPause and onActivity calls that mirror the scan lifecycle. handleDecode
	 * reports each decode to it as activity.
	 */
	private InactivityTimer inactivityTimer;
	/**
	 * Replaced in every startScanning because stopScanning closes the previous instance.
	 */
	private BeepManager beepManager;
	private AmbientLightManager ambientLightManager;
	
	/**
	 * Null until the first startScanning, and stopScanning checks for that. Each start replaces it
	 * with a new instance, so the flash listener and getCameraManager always see the latest one.
	 */
	public CameraManager cameraManager;
	/**
	 * Created lazily in initCamera and nulled in stopScanning. getHandler can therefore return
	 * null.
	 */
	private DecodeHandler decodeHandler;
	private ViewfinderView viewfinderView;
	private TextView statusView;
	private TextView scanStatusView;
	ImageView barcodeImageView;
	ImageButton flashButton;
	ImageButton scanInfoButton;
    Button quickPrintButton;
	/**
	 * Tracks the torch state that the flash listener toggles. The scan-info buttons read it so
	 * they can switch the torch off before leaving.
	 */
	boolean flashOn = false;
	
	/**
	 * Set by handleDecode and cleared again by updateStatusText on every start.
	 */
	private Result lastResult;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed. startScanning uses it to choose
	 * between initializing the camera now and waiting for the surface callback.
	 */
	private boolean hasSurface;
	/**
	 * decodeFormats, decodeHints and characterSet are passed as they are into each new
	 * DecodeHandler.
	 */
	private Collection decodeFormats;
	private Map decodeHints;
	private String characterSet;
    /**
     * Holds a result that arrived while no DecodeHandler existed. deliverPendingResult sends it
     * once initCamera has created one.
     */
    private Result pendingResult;
	/**
	 * Reset to NONE on every startScanning. handleDecode shows a result only while it is NONE.
	 */
	private ScanState scanState;
	
	/**
	 * Read from the arguments, with 101 as the default when the key is absent. 100 gives the full
	 * toolbar, 102 shows only the scan-info button, and any other value shows neither.
	 */
	int scannerPageType;
	/**
	 * Static, so it keeps the value from the last onCreate with page type 100, even across
	 * instances. It is read by setupViews and passed to ScanInfoActivity as REQ_SCAN_MODE.
	 */
	private static String scanMode;

    /**
     * Static flag shared by every instance. While it is true, startScanning and initCamera return
     * at once, so the camera stays closed until the timeout dialog's Yes button clears it.
     */
    static boolean timeoutShown = false;
	
	/**
	 * Set only by newInstance and not stored in the arguments bundle. showResult checks it for
	 * null before using it.
	 */
	ResultListener resultListener;
	
	/**
	 * The page type goes into the arguments bundle so onCreate can read it. The listener is held
	 * in a plain field.
	 */
	public static ZxingScannerFragment newInstance(int scannerPageType, ResultListener resultListener) {
		ZxingScannerFragment fragment = new ZxingScannerFragment();

		Bundle args = new Bundle();
		args.putInt("scanner_page_type", scannerPageType);
		fragment.setArguments(args);
		fragment.resultListener = resultListener;

        // Clearing the shared static flag keeps a new scanner from being blocked by a timeout
        // dialog left over from an earlier instance.
        timeoutShown = false;
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        hasSurface = false;
		// The timer receives this fragment, which implements the CaptureView callbacks, including
		// onInactivityTimeout.
		inactivityTimer = new InactivityTimer(this);
		beepManager = new BeepManager(getActivity());
		ambientLightManager = new AmbientLightManager(getActivity());

		Bundle bundle = getArguments();
		scannerPageType = bundle.getInt("scanner_page_type", 101);

		// These are the app-wide default preferences. updateStatusText later reads
		// preferences_decode_QR from the same store.
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
		SharedPreferences.Editor editor = sharedPref.edit();
		
		/* Reset the options */
		if (scannerPageType == 100) {

            int[] scannNode = ExhibitorApp.getCurrentShow().getScanModeArr();

            // More than one entry gives BOTH. A single entry equal to 1 gives ONE_D_MODE.
            // Everything else gives QR_CODE_MODE. For example, [1, 256] gives BOTH, [256] gives
            // QR_CODE_MODE, and both [64] and an empty array also give QR_CODE_MODE.
            if(scannNode.length > 1){
                scanMode = "BOTH";
            }else if(scannNode.length == 1 && scannNode[0] == 1){
                scanMode = "ONE_D_MODE";
            }else{
                scanMode = "QR_CODE_MODE";
            }

            // All six flags are cleared first so that flags enabled for an earlier show don't
            // carry over. The loop below then turns on only those present.
            editor.putBoolean("preferences_decode_1D_industrial", false);
            editor.putBoolean("preferences_decode_1D_product", false);
            editor.putBoolean("preferences_decode_Aztec", false);
            editor.putBoolean("preferences_decode_PDF417", false);
            editor.putBoolean("preferences_decode_Data_Matrix", false);
            editor.putBoolean("preferences_decode_QR", false);

            // Each code turns on one flag; codes not listed in the switch are ignored, and
            // repeated codes do no harm. For example, [1, 8, 256] leaves 1D_industrial and QR true
            // and the other four flags false.
            for(int type : scannNode){

                switch(type){
                    case 1:
                    case 2:
                    case 4:
                    case 8:
                    case 128:
                        editor.putBoolean("preferences_decode_1D_industrial", true);
                        break;
                    case 64:
                    case 32:
                    case 1024:
                    case 512:
                        editor.putBoolean("preferences_decode_1D_product", true);
                        break;
                    case 256:
                        editor.putBoolean("preferences_decode_QR", true);
                        break;
                    case 2048:
                        editor.putBoolean("preferences_decode_PDF417", true);
                        break;
                    case 16:
                        editor.putBoolean("preferences_decode_Data_Matrix", true);
                        break;
                    case 4096:
                        editor.putBoolean("preferences_decode_Aztec", true);

                }

            }

		} else {
			// Every page type other than 100 decodes QR only.
			editor.putBoolean("preferences_decode_1D_industrial", false);
			editor.putBoolean("preferences_decode_1D_product", false);
			editor.putBoolean("preferences_decode_Aztec", false);
			editor.putBoolean("preferences_decode_PDF417", false);
			editor.putBoolean("preferences_decode_Data_Matrix", false);
			editor.putBoolean("preferences_decode_QR", true);
		}
		
		// apply updates the in-memory preferences at once and writes to disk in the background.
		// That is why updateStatusText, which runs later from onResume, sees these values.
		editor.apply();
		
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.dranovio.exhibitor.R.layout.fragment_scanner_zxing, container, false);

        // Views are cached here. setupViews looks several of them up again from getView().
        this.viewfinderView = (ViewfinderView) view.findViewById(R.id.viewfinder_view);
        this.statusView = (TextView) view.findViewById(R.id.status_view);
        this.barcodeImageView = (ImageView) view.findViewById(R.id.barcode_image_view);
        this.scanInfoButton = (ImageButton) view.findViewById(R.id.scanInfo);
        this.quickPrintButton = (Button) view.findViewById(R.id.quickScanPrintSwitch);
        this.scanStatusView = (TextView) view.findViewById(R.id.camera_scan_status);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The asset font is set on statusView so that the character references inserted by
        // updateStatusText render as glyphs from that font.
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/fontawesome-webfont.ttf");
        statusView.setTypeface(font);

        // Hides the soft keyboard, but only when some view in the activity currently has focus.
        View view = getActivity().getCurrentFocus();

        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        // The flash button is looked up through getView, which is available once onCreateView has
        // returned.
        flashButton = (ImageButton)getView().findViewById(R.id.cameraFlash);

        if(scannerPageType == 100) {
            setupViews();
        } else if(scannerPageType == 102){

            scanInfoButton.setVisibility(View.VISIBLE);

            scanInfoButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    Analytics.events.logScanInfoOpened();

                    // performClick runs the flash listener, which flips flashOn and turns the
                    // torch off before the next activity starts.
                    if (flashOn) {
                        flashButton.performClick();
                    }

                    Intent nextIntent = new Intent(getActivity(), ScanInfoActivity.class);
                    nextIntent.putExtra("REQ_SCAN_MODE", ZxingScannerFragment.scanMode);

                    NavigationUtils.startActivityFromFragment(nextIntent, getActivity());
                }
            });
        }

        // On devices without a flash the button is hidden and never given a listener, so flashOn
        // stays false.
        if(!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            flashButton.setVisibility(View.GONE);
        }else{
            flashButton.setOnClickListener(createFlashListener());
        }
    }

    private void setupViews(){

        scanInfoButton = (ImageButton)getView().findViewById(R.id.scanInfo);
        barcodeImageView = (ImageView)getView().findViewById(R.id.barcode_image_view);
        quickPrintButton = (Button)getView().findViewById(R.id.quickScanPrintSwitch);
        scanStatusView = (TextView)getView().findViewById(R.id.camera_scan_status);

        // A positive lead-count status shows the barcode image. The same value is sent to
        // ContactDetailActivity as "uid".
        if(ExhibitorApp.getCurrentShow().getLeadCountStatus() > 0){
            barcodeImageView.setVisibility(View.VISIBLE);
        }else{
            barcodeImageView.setVisibility(View.INVISIBLE);
        }

        barcodeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status is checked again at click time because it may have dropped to 0 since
                // the view was set up.
                if(ExhibitorApp.getCurrentShow().getLeadCountStatus() == 0){
                    return;
                }

                Intent nextIntent = new Intent (getActivity(), ContactDetailActivity.class);
                nextIntent.putExtra("uid", ExhibitorApp.getCurrentShow().getLeadCountStatus());

                NavigationUtils.startActivityFromFragment(nextIntent, getActivity());
            }
        });

        if(ExhibitorApp.getCurrentShow().isQuickScanEnabled()){
            scanStatusView.setVisibility(View.VISIBLE);
        }else{
            scanStatusView.setVisibility(View.GONE);
        }

        // The quick-print button appears only when all four show flags are true. Its click
        // listener is attached even while it is hidden.
        if(ExhibitorApp.getCurrentShow().isQuickScanEnabled() && ExhibitorApp.getCurrentShow().isPrinterPurchased() && ExhibitorApp.getCurrentShow().isPrinterEnabled() && ExhibitorApp.getCurrentShow().isPrinterPaired()){
            updateQuickPrintButton();
        }else{
            quickPrintButton.setVisibility(View.GONE);
        }

        quickPrintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleQuickPrint();
            }
        });

        // scanMode was set in onCreate, since setupViews runs only for page type 100. The info
        // button stays hidden in BOTH mode.
        if(!scanMode.equalsIgnoreCase("BOTH")){
            scanInfoButton.setVisibility(View.VISIBLE);
            scanInfoButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    Analytics.events.logScanInfoOpened();

                    if (flashOn) {
                        flashButton.performClick();
                    }

                    Intent nextIntent = new Intent(getActivity(), ScanInfoActivity.class);
                    nextIntent.putExtra("REQ_SCAN_MODE", ZxingScannerFragment.scanMode);

                    NavigationUtils.startActivityFromFragment(nextIntent, getActivity());
                }
            });
        }
    }

	@Override
	public void onResume() {
		super.onResume();

        // The quick-print conditions are checked again on each resume because the printer flags
        // may have changed while another screen was open.
        if(scannerPageType == 100){
            if(ExhibitorApp.getCurrentShow().isQuickScanEnabled() && ExhibitorApp.getCurrentShow().isPrinterPurchased() && ExhibitorApp.getCurrentShow().isPrinterEnabled() && ExhibitorApp.getCurrentShow().isPrinterPaired()){
                updateQuickPrintButton();
            }else{
                quickPrintButton.setVisibility(View.GONE);
            }
        }

		startScanning();
    }

	@Override
	public void onPause() {
		stopScanning();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		inactivityTimer.shutdown();
		super.onDestroy();
	}
	 
	/**
	 * Returns early while the timeout dialog is up or the activity is gone or finishing, leaving
	 * the camera closed. Otherwise it locks portrait, keeps the screen on, resets state and starts
	 * the camera either now or on surfaceCreated.
	 */
	public void startScanning(){

        if(timeoutShown || getActivity() == null || getActivity().isFinishing()){
            return;
        }

		statusView.setVisibility(View.VISIBLE);
		viewfinderView.setVisibility(View.VISIBLE);

		// A new manager is built because stopScanning closed the driver of the previous one.
		cameraManager = new CameraManager(getActivity());

		viewfinderView.setCameraManager(cameraManager);

		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Besides refreshing the text, this clears lastResult and makes the viewfinder visible.
		updateStatusText();

		ambientLightManager.start(cameraManager);

		inactivityTimer.onResume();
		// Resetting to NONE lets the next decode reach showResult.
		scanState = ScanState.NONE;
		beepManager = new BeepManager(getActivity());
		SurfaceView surfaceView = (SurfaceView) getView().findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();

		if (hasSurface) {
			// The surface still exists, so surfaceCreated() won't be called;
			// init the camera here.
			initCamera(surfaceHolder);
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			surfaceHolder.addCallback(this);
		}
	}

	/**
	 * Does nothing before the first startScanning, when cameraManager is still null.
	 */
	public void stopScanning() {

		if (cameraManager == null) {
			return;
		}

		// Decoding is stopped before the driver closes. The handler is nulled so the next
		// initCamera builds a fresh one.
		if (decodeHandler != null) {
			decodeHandler.quit();
			decodeHandler = null;
		}
		
		// The timer, light manager and beeper are stopped before the driver closes; startScanning
		// restarts or recreates each of them.
		inactivityTimer.onPause();
		ambientLightManager.stop();
		beepManager.close();
		cameraManager.closeDriver();

		// When no surface exists, the callback added by startScanning is removed. Otherwise a
		// later surfaceCreated would open the camera while paused.
		if (!hasSurface && this.getView() != null) {
			SurfaceView surfaceView = (SurfaceView) getView().findViewById(R.id.preview_view);
			if (surfaceView != null) {
				SurfaceHolder surfaceHolder = surfaceView.getHolder();
				surfaceHolder.removeCallback(this);
			}
		}
	}

	@Override
	public void onDecodeSucceeded(Result rawResult, Bitmap barcode, float scaleFactor) {
		handleDecode(rawResult, barcode, scaleFactor);
	}

	@Override
	public void drawViewfinder() {
		viewfinderView.clearResultBitmap();
	}

	@Override
	public void registerReceiver(BroadcastReceiver ba) {
		// Only battery-change broadcasts are delivered to the given receiver.
		getActivity().registerReceiver(ba, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

	@Override
	public void unregisterReceiver(BroadcastReceiver ba) {
		getActivity().unregisterReceiver(ba);
	}

	/**
	 * Stops scanning first, then shows the timeout dialog on the UI thread. Yes clears
	 * timeoutShown and restarts scanning. No and cancel both go to a FinishListener built on the
	 * activity.
	 */
	@Override
	public void onInactivityTimeout() {
		stopScanning();

        if(getActivity() == null || getActivity().isFinishing()){
            return;
        }

		getActivity().runOnUiThread(new Runnable() {
			public void run() {

                // The flag is checked on the UI thread so that repeated timeouts produce only one
                // dialog.
                if(timeoutShown){
                    return;
                }

                timeoutShown = true;
				statusView.setVisibility(View.GONE);
				viewfinderView.setVisibility(View.GONE);

                // The activity is checked again because the fragment may have detached before the
                // runnable ran.
                if(getActivity() == null){
                    return;
                }

				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(ExhibitorApp.getContext().getString(R.string.app_name));
				builder.setMessage(R.string.scan_timeout_message);
				builder.setPositiveButton(R.string.yes_button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int i) {
                        timeoutShown = false;
                        dialog.dismiss();
                        startScanning();
                	}
				});
				builder.setNegativeButton(R.string.no_button, new FinishListener(getActivity()));
				builder.setOnCancelListener(new FinishListener(getActivity()));
				builder.show();
                // Removes the keep-screen-on flag that startScanning added, so the display can
                // sleep while the dialog waits; choosing Yes adds it again.
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		});

	}

	@Override
	public CameraManager getCameraManager() {
		// May be null before the first startScanning.
		return cameraManager;
	}

	@Override
	public void finishWithResult(Intent intent) {
		getActivity().finish();
	}

	/**
	 * Reports the decode to the inactivity timer, records the result and builds a ResultHandler.
	 * When a bitmap came with the result, it beeps and marks the result points on that bitmap.
	 * Delivery then depends on scanState.
	 */
	public void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
		inactivityTimer.onActivity();
		lastResult = rawResult;

        Log.e("ZxingScannerFragment", "--------------" + lastResult.getText() + "------" + lastResult.getBarcodeFormat());

		ResultHandler resultHandler = ResultHandlerFactory.create(getActivity(), rawResult);

		if (barcode != null) {
			beepManager.playBeep();
			drawResultPoints(barcode, scaleFactor, rawResult);
		}

		// Only the NONE state delivers the result; any other state drops it.
		switch (scanState) {

		case NONE:
			showResult(rawResult, resultHandler, barcode);
			break;
		default:
			break;
		}

	}
	
	/**
	 * For page type 100 it fills the ICON and QR placeholders of the part4 template, and other
	 * types use part3 unchanged. It then resets the viewfinder, lastResult and the barcode image
	 * visibility.
	 */
	private void updateStatusText() {
		String text;
		
		if (scannerPageType == 100){
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
			text = getString(R.string.msg_default_status_part4);
			
			int[] scannNode = ExhibitorApp.getCurrentShow().getScanModeArr();

            // Branches on the array length, not on scanMode. A single entry with the QR flag set
            // turns ICON into &#xf029; and every "QR" into "QR Code". A single non-QR entry turns
            // ICON into &#xf02a; and "QR" into "Barcode". Zero or several entries remove ICON and
            // use "Barcode".
            if(scannNode.length == 1){
                if(sharedPref.getBoolean("preferences_decode_QR", false)){
                    text =  text.replace("ICON", "&#xf029;").replace("QR", "QR Code");
                }else{
                    text =  text.replace("ICON", "&#xf02a;").replace("QR", "Barcode");
                }
            }else{
                text =  text.replace("ICON", "").replace("QR", "Barcode");
            }

		}else{
			text = getString(R.string.msg_default_status_part3);
		}

		// Debug builds append " Z" to the status text.
		if (ExhibitorApp.isDebugBuild) {
			text = text + " Z";
		}
		
		// Html.fromHtml turns the character references into the glyph characters that the asset
		// font draws.
		statusView.setText(Html.fromHtml(text));
		viewfinderView.setVisibility(View.VISIBLE);
		lastResult = null;

		if (scannerPageType == 100){
            if(ExhibitorApp.getCurrentShow().getLeadCountStatus() > 0){
                barcodeImageView.setVisibility(View.VISIBLE);
            }else{
                barcodeImageView.setVisibility(View.INVISIBLE);
            }
		}
	}
	
	/**
	 * Shows the quick-print button and places the flash button to its right. The colours and
	 * background follow the show's saved quick-print flag.
	 */
	private void updateQuickPrintButton(){
        quickPrintButton.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)flashButton.getLayoutParams();
        layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.quickScanPrintSwitch);
        flashButton.setLayoutParams(layoutParams);

        if(ExhibitorApp.getCurrentShow().isQuickPrintEnabled()){
            quickPrintButton.setTextColor(getResources().getColor(R.color.yellow));
            quickPrintButton.setBackground(getResources().getDrawable(R.drawable.quick_print_selected_background));
        }else{
            quickPrintButton.setTextColor(getResources().getColor(R.color.white));
            quickPrintButton.setBackground(getResources().getDrawable(R.drawable.quick_print_background));
        }
    }
    /**
     * Flips the show's quick-print flag, saves it through ManagedObjectContext, and restyles the
     * button to match the new state. The flash button is placed to the right of the quick-print
     * button again first.
     */
    private void toggleQuickPrint(){
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)flashButton.getLayoutParams();
        layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.quickScanPrintSwitch);
        flashButton.setLayoutParams(layoutParams);

        if(ExhibitorApp.getCurrentShow().isQuickPrintEnabled()){
            ExhibitorApp.getCurrentShow().setQuickPrintEnabled(false);
            ManagedObjectContext.getInstance().save();
            quickPrintButton.setTextColor(getResources().getColor(R.color.white));
            quickPrintButton.setBackground(getResources().getDrawable(R.drawable.quick_print_background));
        }else{
            ExhibitorApp.getCurrentShow().setQuickPrintEnabled(true);
            ManagedObjectContext.getInstance().save();
            quickPrintButton.setTextColor(getResources().getColor(R.color.yellow));
            quickPrintButton.setBackground(getResources().getDrawable(R.drawable.quick_print_selected_background));
        }
    }

	private View.OnClickListener createFlashListener() {
		return new View.OnClickListener () {
	    	@Override
	    	public void onClick(View v) {
		        // The compound XOR flips flashOn and tests the new value in one step. From false
		        // it becomes true, and the "on" icon is shown.
		        if (flashOn ^= true) {
					flashButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_flash_on_white_36dp));
		        } else {
					flashButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_flash_off_white_36dp));
		        }
		        // Uses whichever CameraManager is current, since startScanning replaces it.
		        cameraManager.setTorch(flashOn);
	    	}
		};

	}
	
	/**
	 * With no handler, rawResult is stored, and a null rawResult overwrites anything stored
	 * earlier. With a handler, a non-null rawResult replaces the stored one. The stored result is
	 * then sent as a decode_succeeded message, and the slot is cleared.
	 */
	private void deliverPendingResult(Bitmap barcode, Result rawResult) {
		if (decodeHandler == null) {
			pendingResult = rawResult;	
		}
		else {
			if (rawResult != null) {
				pendingResult = rawResult;
			}
			if (pendingResult != null) {
				Message message = Message.obtain(decodeHandler, R.id.decode_succeeded, pendingResult);
				decodeHandler.sendMessage(message);
			}
			pendingResult = null;
		}
	}
	
	/**
	 * Returns while the timeout dialog is shown and throws when the holder is null. If the driver
	 * is already open it returns, which covers a late surface callback. Otherwise it opens the
	 * driver, creates a handler if none exists, and flushes any pending result. The call with
	 * (null, null) sends only a result stored earlier.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {

		if(timeoutShown){
            return;
        }

        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        if (cameraManager.isOpen()) {
            Log.w(TAG, "initCamera() while already open -- late SurfaceView callback?");
            return;
        }
        try {
            cameraManager.openDriver(surfaceHolder);
            if (decodeHandler == null) {
                decodeHandler = new DecodeHandler(this, decodeFormats, decodeHints, characterSet, cameraManager);
            }
            deliverPendingResult(null, null);
            return;

        } catch (IOException ioe) {
            Log.w(TAG, ioe);
        } catch (RuntimeException e) {
            Log.w(TAG, "Unexpected error initializing camera", e);
        }
        // Reached only after an IOException or RuntimeException, because a successful open returns
        // early.
        showCameraErrorDialog();
    }
	
	/**
	 * Both OK and cancel go to a FinishListener built on the activity.
	 */
	private void showCameraErrorDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(ExhibitorApp.getContext().getString(R.string.app_name));
		builder.setMessage(ExhibitorApp.getContext().getString(R.string.msg_camera_framework_bug));
		builder.setPositiveButton(R.string.button_ok, new FinishListener(getActivity()));
		builder.setOnCancelListener(new FinishListener(getActivity()));
		builder.show();
	}
	
	/**
	 * Both points are scaled by scaleFactor before drawing. With a factor of 2, a point at (10, 5)
	 * is drawn at (20, 10). Nothing is drawn if either point is null.
	 */
	private static void drawResultLine(Canvas canvas, Paint paint, ResultPoint a, ResultPoint b, float scaleFactor) {
	    if (a != null && b != null) {
	      canvas.drawLine(scaleFactor * a.getX(),
	                      scaleFactor * a.getY(),
	                      scaleFactor * b.getX(),
	                      scaleFactor * b.getY(),
	                      paint);
	    }
	  }
	
	 /**
	  * Draws onto the decoded bitmap itself, which must be mutable for a Canvas. Two points give
	  * one line of width 4. Four points from UPC_A or EAN_13 give two lines at the Paint's default
	  * stroke width. Any other count gives dots of width 10, skipping null points.
	  */
	 private void drawResultPoints(Bitmap barcode, float scaleFactor, Result rawResult) {

		ResultPoint[] points = rawResult.getResultPoints();
		if (points != null && points.length > 0) {
			Canvas canvas = new Canvas(barcode);
			Paint paint = new Paint();

			paint.setColor(getResources().getColor(R.color.result_points));
			if (points.length == 2) {
				paint.setStrokeWidth(4.0f);
				drawResultLine(canvas, paint, points[0], points[1], scaleFactor);
			} else if (points.length == 4 && (rawResult.getBarcodeFormat() == BarcodeFormat.UPC_A || rawResult.getBarcodeFormat() == BarcodeFormat.EAN_13)) {
				// Special case -- draw two lines, for the barcode and metadata
				drawResultLine(canvas, paint, points[0], points[1], scaleFactor);
				drawResultLine(canvas, paint, points[2], points[3], scaleFactor);
			} else {
				paint.setStrokeWidth(10.0f);
				for (ResultPoint point : points) {
					if (point != null) {
					canvas.drawPoint(scaleFactor * point.getX(), scaleFactor * point.getY(), paint);
					}
				}
			}
		}
	 }
	 
	// Hides the scanner views and passes the decoded result to the listener.
	private void showResult(Result rawResult, ResultHandler resultHandler, Bitmap barcode) {

		statusView.setVisibility(View.GONE);
		viewfinderView.setVisibility(View.GONE);

		// The listener receives the raw result, the bitmap, which may be null, and a fixed value
		// of 1. Nothing is delivered when no listener was set.
		if(resultListener != null){
            resultListener.onScanResult(rawResult, barcode, 1);
        }
	}
	
	@Override
	public Context getAppContext() {
		return getActivity().getApplicationContext();
	}
	 
	@Override
	public Handler getHandler() {
		// Null before initCamera runs and again after stopScanning.
		return decodeHandler;
	}

	@Override
	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A null holder is only logged here; initCamera then throws IllegalStateException.
		if (holder == null) {
			Log.e(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
		}
		// The flag stops a second surfaceCreated from initializing the camera again. initCamera
		// also checks isOpen.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing the flag makes the next startScanning wait for a new surface instead of opening
		// the camera on one that is gone.
		hasSurface = false;	
	}
}
