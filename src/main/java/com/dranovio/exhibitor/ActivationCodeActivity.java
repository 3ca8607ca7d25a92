/*
 * Runs the exhibitor activation screen: the user enters a show number and order code (or arrives
 * with QR scan data), the server checks them, the user confirms activation, and the device is
 * checked in for the show. Control moves through chained RequestDispatcher callbacks:
 * loginCallback, then verifyCallback, then a confirmation prompt raised from onWindowFocusChanged,
 * then activateCallback, then showDetailsCallback, which saves the show and opens the next screen.
 * Dialog id 0 is the shared progress spinner that each step shows and the next callback dismisses.
 * pageType ("user_pass" or "scan_qr") picks which request each step sends, and the static flags
 * read from the server response are applied to the stored Show at the end. A first-run tour can
 * cover the form until it is dismissed.
 */
package com.dranovio.exhibitor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import analytics.Analytics;
import analytics.EventTracker;
import app.sync.RequestDispatcher;
import app.sync.UpdateCheckWebAction;
import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.models.Show;
import com.dranovio.exhibitor.ui.CustomFontAwesomeTextView;
import com.dranovio.exhibitor.util.AppUtils;
import com.dranovio.exhibitor.util.FileUploader;
import com.dranovio.exhibitor.util.NavigationUtils;
import com.dranovio.exhibitor.util.StorageAuth;
import json.JsonMap;

import java.util.Map;

public class ActivationCodeActivity extends BaseActivity implements DialogInterface.OnClickListener, View.OnClickListener, ManagedObjectContext.TestLeadInterface {

	/**
	 * Dialog id for the test-lead progress spinner; it differs from 0, the authentication spinner,
	 * so onCreateDialog can build each one separately.
	 */
	private static final int TEST_LEAD_ID = 99;
    private EditText usernameField;
    private EditText passwordField;
	/**
	 * Toggled by the eye icon in onCreate; true while the password is shown as plain text.
	 */
	boolean passwordVisible = false;
	private CustomFontAwesomeTextView passwordVisibleIcon;
    /**
     * First server step, started by checkActivationCode. On success it moves on to performLogin.
     * On failure it shows a retry dialog of type 1, which runs checkActivationCode again.
     */
    RequestDispatcher.Callback loginCallback = new RequestDispatcher.Callback() {
        public void onResult(boolean successful, Object result, Object extra, Map notifyData) {
            if(successful) {
                performLogin();
            } else {
				if(!isFinishing()) {
					dismissDialog(0);
					showRetryDialog((String) result, 1);
				}
            }
        }
    };

    /**
     * Sends the second request, which verifyCallback handles. The manual path sends the receipt
     * and event numbers taken from the fields. The scan path sends elements 4 and 1 of the scanned
     * data around showId, so activationResultData must already be filled by initLoginForm.
     */
    private void performLogin() {
        if( pageType.equals("user_pass") ){
            RequestDispatcher.getInstance().login(receiptNumber, eventNumber, verifyCallback, true);
        }else{
            RequestDispatcher.getInstance().scanQrCode(activationResultData[4], showId, activationResultData[1], verifyCallback);
        }
    }

	private Button continueButton;
    private int usernameLength;

    private ScrollView loginScrollView;
    View loginCardView;
    private TextView appVersionText;

    /**
     * Handles the verify/login result. A success is kept in activationResponse, which later drives
     * the confirmation prompt, and then the EULA is shown. A failure is sent to an error dialog or
     * a retry dialog, depending on the error code.
     */
    RequestDispatcher.Callback verifyCallback = new RequestDispatcher.Callback() {
		public void onResult(boolean successful, Object result, Object errorCode, Map notifyData) {
			// The spinner is dismissed only while the activity is alive, because showing or
			// dismissing dialogs on a finishing activity can fail.
			if (!isFinishing()) {
				dismissDialog(0);
			}

			Log.e("activationCountAction","serverRequestComplete: " + successful);

			if(successful) {
                // Stored before the EULA appears; onWindowFocusChanged shows the activation prompt
                // whenever this is non-null and the window regains focus.
                activationResponse = (JsonMap) result;
				if( !pageType.equals("scan_qr") ) {
					EulaDialog.showEula(false,ActivationCodeActivity.this);
				} else {
					// For scans, the response is keyed twice: response.show_id names the key of
					// the per-show object under response. If that object is missing, the callback
					// returns without feedback.
					JsonMap responseObj = (JsonMap) activationResponse.get("response");
					if( responseObj != null ){
						String showIds = (String) responseObj.get("show_id");
						JsonMap showObj =  (JsonMap) responseObj.get(showIds);
						if(showObj == null){
							return;
						}
						String receiptNumber = (String) showObj.get("order_id");
						// A show already stored locally with the same show id and order id means
						// this code was used on this device. The user is told so and returned to
						// the password field, and no EULA is shown.
						Show availableShow = ManagedObjectContext.getInstance().findShowByActivationCode(Integer.parseInt(showIds), receiptNumber);
						if (availableShow != null) {
							Toast toast = Toast.makeText(ActivationCodeActivity.this, R.string.activation_already_used, Toast.LENGTH_LONG);
							toast.setGravity(Gravity.BOTTOM, 0, 0);
							toast.show();
							usernameField.setEnabled(true);
							passwordField.setFocusable(true);
							passwordField.requestFocus();
						} else {
							EulaDialog.showEula(false,ActivationCodeActivity.this);
						}
					} else {
						Toast.makeText(getApplicationContext(), R.string.scan_activation_error_msg, Toast.LENGTH_LONG).show();
						usernameField.setEnabled(false);
						passwordField.setFocusable(true);
						passwordField.requestFocus();
					}
				}
			} else {
				// Tour branch: the username is locked, and the login tour is shown once if its
				// flag is still unset; otherwise focus goes to the password.
				if (errorCode != null && ((String) errorCode).equals(AppConstants.TOUR_ERROR_CODE) && ((String) errorCode).equals(AppConstants.TOUR_STATUS_CODE)) {
					usernameField.setEnabled(false);
					passwordField.setFocusable(true);
					if (!ExhibitorApp.isTourFlagSet("login_tour")) {
						showLoginTour();
						return;
					}
					passwordField.requestFocus();
				}else{
					if (!isFinishing()) {
						if (errorCode != null) {
							// These four error codes get a plain OK dialog with no retry. Any
							// other code, or a null code, gets a retry dialog of type 2, which
							// reruns performLogin.
							switch((String) errorCode){
								case "ACT_101":
								case "ACT_102":
								case "ACT_103":
								case "ACT_109":
									showErrorDialog((String) result);
									break;
								default:
									showRetryDialog((String) result, 2);
									break;
							}
						} else {
							showRetryDialog((String) result, 2);
						}
                    }
				}
			}
		}
	};

	/**
	 * Covers the form with a sample card (fixed demo values, not focusable) and a hider overlay
	 * until the user taps the brief or fields area, which onClick handles. The real fields are
	 * also made non-focusable so the keyboard stays hidden during the tour. The hider gets this
	 * listener as well, but onClick acts only on the two layout ids, so taps on the overlay itself
	 * end nothing.
	 */
	private void showLoginTour() {
		ViewStub viewStub = findViewById(R.id.login_card_stub);
		// A ViewStub can be inflated only once, so this method expects to run at most once per
		// activity instance.
		loginCardView = viewStub.inflate();
		EditText usernameText = loginCardView.findViewById(R.id.username_field);
		EditText passwordText = loginCardView.findViewById(R.id.password_field);
		usernameText.setText("JohnDoe");
		usernameText.setFocusable(false);
		passwordText.setText("123456");
		passwordText.setFocusable(false);
		TextView title = findViewById(R.id.tour_title);
		TextView text = findViewById(R.id.tour_subtitle);
		title.setText(getResources().getString(R.string.tour_activation));
		text.setText(Html.fromHtml(getResources().getString(R.string.tour_activation_info)));
		tourHider = findViewById(R.id.hider);
		findViewById(R.id.briefLayout).setOnClickListener(this);
		findViewById(R.id.login_Fields).setOnClickListener(this);
		tourHider.setVisibility(View.VISIBLE);
		tourHider.setOnClickListener(this);
		usernameField.setFocusable(false);
		passwordField.setFocusable(false);
	}

	FrameLayout tourHider;

	/**
	 * Ends the tour: it clears and removes the sample card, makes the real fields focusable again,
	 * hides the overlay, and sets the tour flag so onCreate skips the tour next time. It then
	 * builds the real form through initLoginForm.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.briefLayout || id == R.id.login_Fields) {
			EditText usernameText = loginCardView.findViewById(R.id.username_field);
			EditText passwordText = loginCardView.findViewById(R.id.password_field);
			usernameText.setText("");
			passwordText.setText("");
			loginScrollView.removeView(loginCardView);
			usernameField.setFocusableInTouchMode(true);
			passwordField.setFocusableInTouchMode(true);
			tourHider.setVisibility(View.GONE);
			ExhibitorApp.setTourFlag("login_tour", true);
			initLoginForm();
		}
	}

	/**
	 * Kept up to date by the global layout listener in initLoginForm and read by the touch
	 * listeners, so the demo-mode keyboard picker opens only while no keyboard is showing.
	 */
	private boolean keyboardVisible;

	/**
	 * Wires the real form: button enabling, scrolling on focus, keyboard detection, the Enter/Done
	 * shortcut and the version label. It then reads the launching intent to choose pageType. On
	 * the scan path with complete data, verification starts right away with no button press.
	 */
	private void initLoginForm() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		usernameField = findViewById(R.id.username_field);
		passwordField = findViewById(R.id.password_field);
		appVersionText = findViewById(R.id.appVersionTxt);

		continueButton = findViewById(R.id.continue_button);
		// The button starts disabled and is enabled only after both fields have text, tracked
		// through usernameLength and passwordLength.
		continueButton.setEnabled(false);
		usernameField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only the empty-to-non-empty and non-empty-to-empty transitions change state.
				// Example: typing "7" into an empty field gives before=0 and length=1, so
				// usernameLength becomes 1 and the button is enabled if the password is already
				// non-empty. Replacing "12" with "3" gives before=2 and length=1, which matches
				// neither branch, so nothing changes.
				if( before == 0 && s.length() > 0 ) {
					usernameLength = s.length();
					// enable the button
					if(passwordLength > 0) {
						continueButton.setEnabled(true);
					}
				} else {
					if(before > 0 && s.length() == 0) {
						usernameLength = s.length(); // set length to 0;
						// disable button
						continueButton.setEnabled(false);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		passwordField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Mirrors the username watcher and also resets the button text colour on each
				// transition.
				if( before == 0 && s.length() > 0 ) {
					passwordLength = s.length();
					// enable the button
					if(usernameLength > 0) {
						continueButton.setTextColor(getResources().getColor(R.color.white));
						continueButton.setEnabled(true);
					}
				} else {
					if(before > 0 && s.length() == 0) {
						passwordLength = s.length();
						// disable button
						continueButton.setEnabled(false);
						continueButton.setTextColor(getResources().getColor(R.color.white));
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		passwordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				// Scrolls down 100 px when the password gains focus so it stays above the
				// keyboard, and back up when focus moves to the username. The scroll is posted so
				// it runs after the focus change has been laid out.
				if (passwordField.hasFocus()) {
					loginScrollView.post(new Runnable() {
						@Override
						public void run() {
							loginScrollView.smoothScrollTo(0, 100);
						}
					});
				} else if (!passwordField.hasFocus() && usernameField.hasFocus()) {
					loginScrollView.post(new Runnable() {
						@Override
						public void run() {
							loginScrollView.smoothScrollTo(0, -100);
						}
					});
				}
			}
		});

		final View activityRootView = loginScrollView;
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// A height gap of more than 200 dp between the window root and the scroll
						// view is taken to mean the soft keyboard is open. Example: a root of 1920
						// px and a scroll view of 1100 px give a gap of 820 px, which exceeds 400
						// px (200 dp at density 2), so keyboardVisible becomes true.
						int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
						if (heightDiff > AppUtils.dpToPx(ActivationCodeActivity.this, 200)) { // if more than 200 dp, it's probably a keyboard...
							keyboardVisible = true;
						} else {
							keyboardVisible = false;
						}
					}
				});


		usernameField.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the normal touch handling (focus, cursor) go on after the
				// picker is shown.
				if (AppUtils.isDemoMode() && !keyboardVisible)
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showInputMethodPicker();
				return false;
			}
		});
		passwordField.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (AppUtils.isDemoMode() && !keyboardVisible)
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showInputMethodPicker();
				return false;
			}
		});

		passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Enter from a hardware key or Done from the soft keyboard submits the form as the
                // button does, but only when both fields are non-empty. The listener always
                // returns false, so the default editor action still runs.
                if (((keyEvent != null) && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    if (TextUtils.isEmpty(usernameField.getText()) || TextUtils.isEmpty(passwordField.getText())) {
                        return false;
                    }
                    loginExhibitor(null);
                }
                return false;
            }
        });
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			appVersionText.setText("v" + packageInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Fallback label used when the package's own info cannot be read.
			appVersionText.setText("v4.5");
		}

		inputMethodManager.showSoftInput(usernameField, 1);
		if (getIntent().hasExtra("PageType")) {
			pageType = getIntent().getStringExtra("PageType");
			// The scan path needs both the page type and the scanned array. Verification starts
			// automatically only when the array has exactly 5 entries and entry 4 is not blank,
			// because performLogin and activate read entries 4 and 1.
			if( pageType.equals("scan_qr") && getIntent().hasExtra("activation_result_data")) {
				activationResultData = getIntent().getStringArrayExtra("activation_result_data");
				showId = getIntent().getStringExtra("activation_show_id");

				usernameField.setText(showId);
				if (showId.length() > 0) {
					passwordField.requestFocus();
				}

				// Shows the spinner before checkActivationCode so loginCallback has a dialog 0 to
				// dismiss.
				if( activationResultData.length == 5 && !TextUtils.isEmpty(activationResultData[4].trim()) ) {
					showDialog(0);
					usernameField.setFocusable(false);
					checkActivationCode();
				}
			}
		} else {
			// With no PageType extra the screen is in manual mode. If a show id was passed in, the
			// username is locked and the user only enters the password.
			pageType = "user_pass";
			if (!TextUtils.isEmpty(getIntent().getStringExtra("activation_show_id"))) {
				usernameField.setFocusable(false);
				usernameField.setEnabled(false);
				passwordField.setFocusable(true);
				passwordField.requestFocus();
			} else {
				usernameField.setFocusable(true);
				passwordField.setFocusable(true);
				usernameField.requestFocus();
			}
		}
	}

	/**
	 * Non-retryable error. An empty or null message is replaced with the generic no-connection
	 * text. OK clears the fields for another manual try; on the scan path it leaves for the
	 * intermediate screen instead.
	 */
	private void showErrorDialog(String error) {
		if( error == null || error.isEmpty() ){
			error = getString(R.string.no_internet_desc_reports);
		}
		new AlertDialog.Builder(this)
				.setMessage(error)
				.setNeutralButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (pageType.equals("user_pass")) {
							usernameField.setText("");
							passwordField.setText("");
							usernameField.requestFocus();
						} else {
							finish();
							NavigationUtils.startActivityFromFragment(new Intent(ActivationCodeActivity.this, IntermediateActivity.class), ActivationCodeActivity.this);
						}
					}
				})
				.show();
	}

	/**
	 * errorType chooses which step "Try again" repeats: 1 reruns checkActivationCode, 2 reruns
	 * performLogin, and 3 reruns activate with the last printer choice. Other values only show the
	 * spinner. The spinner is shown first because each repeated request's callback dismisses
	 * dialog 0.
	 */
	private void showRetryDialog(String error, final Integer errorType) {
		if( error == null || error.isEmpty() ){
			error = getString(R.string.no_internet_desc_reports);
		}
		new AlertDialog.Builder(this)
				.setMessage(error)
				.setNeutralButton(getString(R.string.try_again_button_text), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showDialog(0);
						switch (errorType) {
							case 1:
									checkActivationCode();
								break;
							case 2:
									performLogin();
								break;
							case 3:
									activate(pendingPrinterChoice);
								break;
						}
					}
				})
				.setNegativeButton(getString(R.string.cancel_button_text), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel calls deleteAllWebActionsByShow for this show (the typed field
						// values on the manual path, or showId with an empty code on the scan
						// path) and then leaves for the intermediate screen.
						if (pageType.equals("user_pass")) {
							String username = usernameField.getEditableText().toString().trim();
							String password = passwordField.getEditableText().toString().trim();
							ManagedObjectContext.getInstance().deleteAllWebActionsByShow(username, password);
						} else {
							ManagedObjectContext.getInstance().deleteAllWebActionsByShow(showId, "");
						}
						finish();
						NavigationUtils.startActivityFromFragment(new Intent(ActivationCodeActivity.this, IntermediateActivity.class), ActivationCodeActivity.this);
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
						NavigationUtils.startActivityFromFragment(new Intent(ActivationCodeActivity.this, IntermediateActivity.class), ActivationCodeActivity.this);
					}
				})
				.show();

	}

	/**
	 * Handles the check-in result from activate. On success it records which login method was
	 * used, stops the background worker, and fetches the show details under a new spinner. A
	 * failure gives a retry dialog of type 3.
	 */
	RequestDispatcher.Callback activateCallback = new RequestDispatcher.Callback() {
		public void onResult(boolean successful, Object payload, Object errorCode, Map notifyData) {
			// dismissDialog throws IllegalArgumentException when dialog 0 was never shown with
			// showDialog, so that case is caught and ignored.
			try {
				if (!isFinishing()) {
					dismissDialog(0);
				}
			} catch (IllegalArgumentException ex) {
				// ignore exception
			}

			if (successful) {
				if( getIntent().getStringExtra(AppConstants.ACTIVATE_LOGIN_METHOD) != null &&  getIntent().getStringExtra(AppConstants.ACTIVATE_LOGIN_METHOD).equals(AppConstants.ACTIVATE_METHOD_RFID) ) {
					Analytics.events.trackScanLogin();
				} else {
					Analytics.events.trackUserLogin();
				}
				ExhibitorApp.stopBackgroundWorker();
				showDialog(0);
				RequestDispatcher.getInstance().fetchShowData(ExhibitorApp.getCurrentShow(), showDetailsCallback);
                // The check-in payload, not the details result, is kept here; showDetailsCallback
                // passes it to applyShowDetails.
                showDetailsResponse = (JsonMap) payload;
			} else {
				if(!isFinishing())
					showRetryDialog((String) payload, 3);
			}
		}
	};

	/**
	 * Runs after fetchShowData. A failure flags the show time as invalid with a fixed message, but
	 * the check-in payload is applied either way, so activation still finishes.
	 */
	RequestDispatcher.Callback showDetailsCallback = new RequestDispatcher.Callback() {
		@Override
		public void onResult(boolean success, Object result, Object errorCodeMessage, Map notifyData) {
			try {
				if (!isFinishing()) {
					dismissDialog(0);
				}
			} catch (IllegalArgumentException ignored) {
			}
			if (!success) {
				ExhibitorApp.setShowTimeInvalid(true);
				ExhibitorApp.setShowTimeErrorMessage("Show details not configured");
			}
			applyShowDetails(showDetailsResponse);
		}
	};

	/**
	 * These flags are static, so values read by getBuilder stay set across activity instances
	 * until the next response overwrites them; applyShowDetails copies them onto the stored Show.
	 */
	private static boolean displayEmailField;
	private static boolean mandateEmail;
	String quantityConsumed;

	private void showActivationPrompt(JsonMap r) {
		AlertDialog.Builder builder = getBuilder(r);
		builder.show();
	}

    /**
     * Builds the confirmation dialog from the verify response and, along the way, sets the static
     * flags and the event/receipt numbers that activate and applyShowDetails use later. A missing
     * response, an empty show_id or a missing per-show object gives a bare dialog whose only
     * button clears the form.
     */
    private AlertDialog.Builder getBuilder(JsonMap r) {
        AlertDialog.Builder builder;
        JsonMap responseObj = (JsonMap) r.get("response");
        if( responseObj != null ){
            String showIds = (String) responseObj.get("show_id");
            if( TextUtils.isEmpty(showIds) ) {
                builder  = new AlertDialog.Builder(this);
                builder.setNeutralButton(getString(R.string.try_again_button_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
					usernameField.setText("");
					passwordField.setText("");
					usernameField.requestFocus();
                    }
                });
                return builder;
            }
            JsonMap showObj = (JsonMap) responseObj.get(showIds.trim())  ;
            if( showObj != null ){
                shouldPrompt = (Boolean) showObj.get("should_prompt");
				// printer_available counts only when it is a real Boolean; any other type or
				// absence means no printer.
				if(showObj.containsKey("printer_available") && (showObj.get("printer_available") instanceof Boolean)) {
					printerAvailable = (Boolean) showObj.get("printer_available");
				} else {
					printerAvailable = false;
				}
				if(showObj.containsKey("quantity_consumed")) {
					quantityConsumed = showObj.get("quantity_consumed").toString();
				}

				if(showObj.containsKey("display_email_field")) {
					displayEmailField = ((Boolean)showObj.get("display_email_field")).booleanValue();
				} else {
					displayEmailField = false;
				}

				if(showObj.containsKey("mandate_email")) {
					mandateEmail = ((Boolean) showObj.get("mandate_email")).booleanValue();
				} else{
					mandateEmail = false;
				}

                if( pageType.equals("user_pass") ){
                    eventNumber = usernameField.getEditableText().toString().trim();
                    receiptNumber = passwordField.getEditableText().toString().trim();
                }else{
                    eventNumber = showIds;
                    receiptNumber = (String)showObj.get("order_id");
                    // On the scan path, queued web actions for this show are updated with the
                    // event number and order id taken from the response.
                    ManagedObjectContext.getInstance().updateAllWebActionsByShow(eventNumber, receiptNumber);
                }
                // Both page types end with the event number and receipt number taken from the
                // response, so the values read from the fields just above are replaced here.
                eventNumber = showIds;
                receiptNumber = (String)showObj.get("order_id");
                String companyName = (String)showObj.get("company_name");
                ExhibitorApp.setCompanyName(companyName);
                if (this.shouldPrompt) {
                    // With prompting on, the message shows license usage. Example:
                    // quantity_consumed 3 and quantity_purchased 10 give "activate #3 out of 10
                    // licenses for <b>name</b>?", and Html.fromHtml renders the name in bold.
                    String message = "Are you sure you want to activate #";
                    message += showObj.get("quantity_consumed") + " out of " + showObj.get("quantity_purchased")
                            + " licenses  for <b>" + companyName + "</b>?";

                    builder  = new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.activation_prompt_title))
                            .setMessage(Html.fromHtml(message))
                            .setNegativeButton(getString(R.string.no_button), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                    NavigationUtils.startActivityFromFragment(new Intent(ActivationCodeActivity.this, IntermediateActivity.class), ActivationCodeActivity.this);
                                }
                            })
                            .setPositiveButton(getString(R.string.yes_button), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The spinner goes up before the printer question or the
                                    // check-in request, because activateCallback dismisses dialog
                                    // 0.
                                    showDialog(0);
                                    promptPrinterAndActivate(eventNumber, receiptNumber, printerAvailable);
                                }
                            });
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    finish();
                                    NavigationUtils.startActivityFromFragment(new Intent(ActivationCodeActivity.this, IntermediateActivity.class), ActivationCodeActivity.this);
                                }
                            });
                } else {
                    // With no prompt flag the message omits quantities, and names the company only
                    // when one was returned.
                    String message = "";
                    if(!TextUtils.isEmpty(companyName)) {
                        message += "Are you sure you want to activate for <b>" + companyName + "</b>?";
                    } else {
                        message += "Are you sure you want to activate?";
                    }

                    builder  = new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.activation_prompt_title))
                            .setMessage(Html.fromHtml(message))
                            .setNegativeButton(getString(R.string.no_button), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                    NavigationUtils.startActivityFromFragment(new Intent(ActivationCodeActivity.this, IntermediateActivity.class), ActivationCodeActivity.this);
                                }
                            })
                            .setPositiveButton(getString(R.string.yes_button), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    showDialog(0);
                                    promptPrinterAndActivate(eventNumber, receiptNumber, printerAvailable);
                                }
                            });
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finish();
                            NavigationUtils.startActivityFromFragment(new Intent(ActivationCodeActivity.this, IntermediateActivity.class), ActivationCodeActivity.this);
                        }
                    });
                }
            } else {
                builder  = new AlertDialog.Builder(this);
                builder.setNeutralButton(getString(R.string.try_again_button_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        usernameField.setText("");
                        passwordField.setText("");
                        usernameField.requestFocus();
                    }
                });
            }
        } else {
            builder  = new AlertDialog.Builder(this);
            builder.setNeutralButton(getString(R.string.try_again_button_text), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
					usernameField.setText("");
					passwordField.setText("");
					usernameField.requestFocus();
                }
            });
        }
        return builder;
    }

	String showId;
    String eventNumber;
    String receiptNumber;

	private static boolean shouldPrompt;
	private static boolean printerAvailable;

	/**
	 * Remembers the last printer answer so a type 3 retry can resend the check-in with the same
	 * choice.
	 */
	private static boolean pendingPrinterChoice;
	/**
	 * Asks whether to connect a printer only when the show offers one; the dialog cannot be
	 * cancelled, so one of the two answers is required. With no printer, check-in goes ahead with
	 * false.
	 */
	private void promptPrinterAndActivate(final String showCode, final String activationCode, boolean printerAvailable) {
		if(printerAvailable){
			if(!isFinishing()) {
				new AlertDialog.Builder(this)
						.setTitle(getString(R.string.printer_connect_alert_title))
						.setMessage(getString(R.string.printer_connect_info))
						.setCancelable(false)
						.setPositiveButton(R.string.yes_button, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								pendingPrinterChoice = true;
								activate(pendingPrinterChoice);
							}
						})
						.setNegativeButton(R.string.no_button, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								pendingPrinterChoice = false;
								activate(pendingPrinterChoice);
							}
						})
						.show();
			}
		} else {
			pendingPrinterChoice = false;
			activate(pendingPrinterChoice);
		}
	}

	private void activate(boolean connectPrinter) {
		// The scan path sends the scanned entry 1 as the extra check-in value; the manual path
		// sends "0".
		final String RND = pageType.equals("scan_qr") ? activationResultData[1] : "0";
		pendingPrinterChoice = connectPrinter;
		RequestDispatcher.getInstance().sendCheckin(receiptNumber, eventNumber, RND, connectPrinter, activateCallback);
	}

	/**
	 * Starts the request chain whose result goes to loginCallback. The manual path uses the
	 * numbers stored by loginExhibitor; the scan path sends an empty code with the scanned show
	 * id.
	 */
	private void checkActivationCode() {
        if( pageType.equals("user_pass") ){
            RequestDispatcher.getInstance().requestPasswordReset(receiptNumber, eventNumber, loginCallback);
        } else {
            RequestDispatcher.getInstance().requestPasswordReset("", showId, loginCallback);
        }
	}

    /**
     * Finishes activation from the check-in payload. It looks up the stored Show for the current
     * show's event and receipt numbers, copies the flags that getBuilder read onto it, marks it
     * dirty and saves it. The final branch depends on alreadyExists: if true, the user gets a
     * toast and stays here; otherwise the numbers are written to the "Settings" preferences and
     * the next screen opens.
     */
    private void applyShowDetails(JsonMap show) {
        JsonMap result = (JsonMap) show.get("response");
        if( result != null ){
            String showCodes = (String) result.get("show_id");
            if( TextUtils.isEmpty(showCodes) ) {
                return;
            }
            JsonMap requestObject = (JsonMap) result.get(showCodes.trim());
            if( requestObject != null ){
				Show showObj = ManagedObjectContext.getInstance().findShowByActivationCode(ExhibitorApp.getCurrentShow().getEventNumber(), ExhibitorApp.getCurrentShow().getReceiptNumber());
				RequestDispatcher.getInstance().fetchShowInfo(ExhibitorApp.getCurrentShow(),null);
				showObj.setPrinterPurchased(printerAvailable);
                // shouldPrompt is stored as an int flag: 1 when true, 0 when false.
                showObj.setUnlimitedOrder(shouldPrompt ? 1 : 0);
				showObj.setDisplayEmailField(displayEmailField);
				showObj.setMandateEmail(mandateEmail);
                showObj.setRecordDirty(true);
                ManagedObjectContext.getInstance().save();
				StorageAuth.getAppDirectory();
                Boolean alreadyExist = (Boolean)requestObject.get("alreadyExists");
                if( alreadyExist ){
                    Toast toast = Toast.makeText(ActivationCodeActivity.this, R.string.activation_already_used, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.BOTTOM, 0, 0);
                    toast.show();
                } else {
					// An inactive show only gets a short warning toast; activation still continues
					// to the next screen.
					if (!showObj.isActive()) {
						Toast toast = Toast.makeText(ActivationCodeActivity.this, R.string.activation_show_not_active, Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.BOTTOM, 0, 0);
						toast.show();
					}
                    SharedPreferences.Editor editor = getSharedPreferences("Settings", MODE_PRIVATE).edit();
                    editor.putString("receipt_number", ExhibitorApp.getCurrentShow().getReceiptNumber());
                    editor.putString("event_number", String.valueOf(ExhibitorApp.getCurrentShow().getEventNumber()));
                    editor.apply();
                    openNextScreen(showObj);
                }
            }
        }
    }

	/**
	 * Returns RESULT_OK with SELECT_PRINTER false to the caller and finishes. It then opens the
	 * printer pairing screen when the show has a printer enabled, or the device profile screen
	 * otherwise. The scanned data is forwarded on the scan path, and an empty array is sent on the
	 * manual path.
	 */
	public void openNextScreen(Show showObj) {
		Analytics.events.trackActivationComplete();

		Intent intent1 = new Intent();
		intent1.putExtra(AppConstants.SELECT_PRINTER, false);
		setResult(RESULT_OK,intent1);
		finish();

		Intent deviceProfilePage;
		if (showObj.isPrinterEnabled()) {
			deviceProfilePage = new Intent(this, ScanToPairPrinterActivity.class);
		} else {
			deviceProfilePage = new Intent(this, DeviceProfileActivity.class);
		}
		deviceProfilePage.putExtra(AppConstants.ACTIVATE_LOGIN_METHOD, AppConstants.ACTIVATE_METHOD_RFID);
		deviceProfilePage.putExtra(AppConstants.EXTRA_ORIGIN, AppConstants.ORIGIN_DEVICE_PROFILE);
		if( pageType.equals("scan_qr") ) {
			deviceProfilePage.putExtra(AppConstants.ACTIVATION_RESULT_DATA, activationResultData);
		} else {
			deviceProfilePage.putExtra(AppConstants.ACTIVATION_RESULT_DATA, new String[]{});
		}
		RequestDispatcher.getInstance().fetchSettings(showObj,null);
		deviceProfilePage.putExtra(AppConstants.SELECT_PRINTER, showObj.isPrinterEnabled());
		NavigationUtils.startActivityFromFragment(deviceProfilePage, this);
	}

	String[] activationResultData;
	String pageType;
	JsonMap activationResponse;
	JsonMap showDetailsResponse;

	/**
	 * Each time the window regains focus, for example when a dialog over it closes, a login
	 * attempt is tracked with the username text. If a verify response is pending, the activation
	 * prompt is shown again.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			String receiptNumber = usernameField.getEditableText().toString().trim();
			if (!TextUtils.isEmpty(receiptNumber)) {
				Analytics.events.trackLoginAttempt(receiptNumber);
			}
			if (activationResponse != null && !isFinishing()) {
				showActivationPrompt(activationResponse);
			}
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.login;
	}

	/**
	 * Generic dialog handler: the negative button closes the screen, and any other button clears
	 * the form for a new entry.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_NEGATIVE) {
			finish();
		} else {
			usernameField.setText("");
			passwordField.setText("");
			usernameField.requestFocus();
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void insertBegins() {
		showDialog(TEST_LEAD_ID);
	}

	@Override
	public void insertCompleted(Show show) {
		dismissDialog(TEST_LEAD_ID);
		openNextScreen(show);
	}

	/**
	 * Submit handler for the button and for the Enter/Done key. It stores the typed event and
	 * receipt numbers and skips the server when this device already holds a matching show.
	 * Otherwise it starts verification, but only if FileUploader.isShowAvailable agrees.
	 */
	public void loginExhibitor(View view) {
		eventNumber = usernameField.getEditableText().toString().trim();
		receiptNumber = passwordField.getEditableText().toString().trim();
		Toast toast;
		if (ExhibitorApp.isNetworkAvailable() || isFinishing()) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow((usernameField.hasFocus() ? usernameField : passwordField).getWindowToken(), 0);
			ManagedObjectContext moc = ManagedObjectContext.getInstance();
			Show currentShow = null;
			// The local lookup runs only for an all-digit event number. For example, "12345" is
			// looked up, while "12a" skips the lookup and counts as no match. Digit strings beyond
			// int range make parseInt throw NumberFormatException, which this method does not
			// catch.
			if (eventNumber.matches("[0-9]+")) {
				currentShow = moc.findShowByActivationCode(Integer.parseInt(eventNumber), receiptNumber);
			}
			if (null == currentShow) {
				if (FileUploader.isShowAvailable(true, true)) {
					showDialog(0);
					// pageType is forced to manual so the requests that follow use the typed
					// numbers rather than scan data.
					pageType = "user_pass";
					checkActivationCode();
				}
			} else {
				toast = Toast.makeText(this, R.string.activation_already_used, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.BOTTOM, 0, 0);
				toast.show();
			}
			return;
		}
		// Without a network, only a toast with the try-again text is shown; no request is made.
		toast = Toast.makeText(getApplicationContext(), getString(R.string.try_again_button_text), Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * Back also opens the intermediate screen after the default handling finishes this activity.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		NavigationUtils.startActivityFromFragment(new Intent(this, IntermediateActivity.class), this);
	}

	/**
	 * Looks up the views, then shows either the real form or the tour. The tour is skipped when
	 * its flag is set or when the screen was opened for a QR scan. It also starts an update check
	 * on the serial executor and wires the password eye toggle.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getSupportActionBar()!=null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		usernameField = findViewById(R.id.username_field);
		passwordField = findViewById(R.id.password_field);
		passwordVisibleIcon = findViewById(R.id.password_visible);
		loginScrollView = findViewById(R.id.login_scroll_view);
		keyboardVisible = false;
		if (ExhibitorApp.isTourFlagSet("login_tour") || (getIntent().hasExtra("PageType") && getIntent().getStringExtra("PageType").equalsIgnoreCase("scan_qr"))) {
			initLoginForm();
		} else {
			showLoginTour();
		}
		// start update check
		new UpdateCheckWebAction().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new String[0]);
		passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		passwordVisibleIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The eye toggle does nothing while the tour overlay is showing.
				if (tourHider == null || !tourHider.isShown()) {
					if (passwordVisible) {
						passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
						passwordVisibleIcon.setIcon(getResources().getString(R.string.eye_close), ActivationCodeActivity.this, R.color.toolbarBackgroundColor, 24);
						passwordVisible = false;
					} else {
						passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
						passwordVisibleIcon.setIcon(getResources().getString(R.string.eye_open), ActivationCodeActivity.this, R.color.toolbarBackgroundColor, 24);
						passwordVisible = true;
					}
					// Puts the cursor at the end of the text after the transformation changes.
					passwordField.setSelection(passwordField.getText().length());
				}
			}
		});
	}

	private int passwordLength;

	/**
	 * Builds the two managed spinners: id 0 for authentication and TEST_LEAD_ID for test leads.
	 * Any other id goes to the superclass. Neither spinner can be cancelled, so each stays up
	 * until a callback dismisses it.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dialog;
		if (id != 0) {
			if (id != TEST_LEAD_ID) {
				return super.onCreateDialog(id);
			}
			dialog = new ProgressDialog(this);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("Please wait..Inserting 2000 Test Leads!");
			dialog.setCancelable(false);
			return dialog;
		}
		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(getString(R.string.authenticating_login_message));
		dialog.setCancelable(false);
		return dialog;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// This menu item finishes the screen and opens the intermediate screen, as back does,
		// before the default handling runs.
		if (item.getItemId() == 16908332) {
			finish();
			NavigationUtils.startActivityFromFragment(new Intent(this, IntermediateActivity.class), this);
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Forces the soft keyboard hidden when leaving and closes it for whichever field has focus;
	 * the null checks cover a pause before the fields are bound.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		if (null != usernameField && usernameField.hasFocus()) {
			in.hideSoftInputFromWindow(usernameField.getWindowToken(), 0);
		} else if (null != passwordField && passwordField.hasFocus()) {
			in.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		EventTracker.logScreenView(this, EventTracker.ScreenType.getActivationScreen(), getClass());
	}

}
