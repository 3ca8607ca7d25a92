/*
 * Lets the user enter a lead as a badge number or an email address and hands each value to
 * BadgeScanFragment through a weak reference. Typed text reaches that fragment through submitLead,
 * and scanned data through handleScannedCode, always as a list passed to handleDecodedBarcode. The
 * mode given at creation is resolved into emailMode in onResume. configureInputMode then uses
 * emailMode to pick the keyboard type and instruction label. Outside demo mode, shows with
 * checksums get dashes inserted while typing, and the busy flag makes the submit button ignore
 * taps until a submission finishes or an error dialog is dismissed.
 */
package com.dranovio.exhibitor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dranovio.exhibitor.util.AppUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

public class AddLeadFragment extends BaseFragment
{
	private final String logTag = AddLeadFragment.class.getSimpleName();
	
	/**
	 * Weak reference to the receiver of every lead; code here casts get() to BadgeScanFragment and
	 * calls handleDecodedBarcode on it.
	 */
	protected WeakReference callbackRef;
	/**
	 * Compared with BadgeScanFragment.MODE_SCAN, MODE_ENTER_BADGE and MODE_ENTER_EMAIL in onResume
	 * to decide emailMode.
	 */
	protected int mode;
	protected TextView instructionLabel;
	protected EditText leadEditText;
	protected Button submitButton;
	private int savedInputType;
	private boolean emailMode;
	/**
	 * Message for the empty-input dialog, picked in onResume from the email or badge string
	 * resource, so it stays null until the first onResume.
	 */
	private String alertMessage;
	/**
	 * Set when a submission starts and cleared after submitLead sends the value or after an error
	 * dialog's OK is pressed; while set, the submit button ignores taps.
	 */
	private boolean busy;
	
	/**
	 * Sets the entry mode and the receiver of submitted values; onResume and the submit paths rely
	 * on both being set.
	 */
	public static AddLeadFragment newInstance( int mode, WeakReference callbackRef)
	{
		AddLeadFragment addLeadFragment = new AddLeadFragment();
		addLeadFragment.callbackRef = callbackRef;
		addLeadFragment.mode = mode;
		return addLeadFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated( savedInstanceState );
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate( R.layout.add_lead, container, false );
		
		leadEditText = (EditText) view.findViewById( R.id.lead_edit_text );
		// In demo mode Enter or Done submits through submitLead; otherwise the raw text goes
		// straight to BadgeScanFragment. Outside demo mode the listener set further down replaces
		// this one.
		leadEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
				boolean handled = false;
				if((keyEvent != null && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ||
						(actionId == EditorInfo.IME_ACTION_DONE)){
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow( leadEditText.getWindowToken(), 0 );
					if(AppUtils.isDemoMode())
					{
						submitLead();
					}
					else
					{
						ArrayList<String> temp = new ArrayList<String>();
						temp.add(leadEditText.getEditableText().toString());
						((BadgeScanFragment)callbackRef.get()).handleDecodedBarcode(temp, "", -1);
						leadEditText.getText().clear();
					}
				}
				// Returning false lets the editor also run its default handling of the action.
				return handled;
			}
		});
		
		instructionLabel = (TextView)view.findViewById( R.id.instruction_label );
		submitButton = (Button)view.findViewById( R.id.submit_lead_button );
		
		// Dash formatting and validated Enter handling are installed only outside demo mode.
		if (!AppUtils.isDemoMode()){
			final EditText editText = leadEditText;
			editText.addTextChangedListener(new TextWatcher() {
    
				@Override
				public void afterTextChanged(Editable s) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					// Email addresses are never reformatted.
					if(isEmailMode())
					{
						return;
					}
					
					
					if(ExhibitorApp.getCurrentShow().checksumEnabled)
					{
						//first checksum
						if(before == 0 && s.length() == 3)
						{
							// Typing a third character turns '123' into '12-3'. setText fires this
							// watcher again, but then before equals the old length rather than
							// zero, so neither branch repeats.
							editText.setText(s.subSequence(0, 2)+"-"+s.subSequence(s.length()-1, s.length()));
							// Puts the cursor after the inserted dash so typing continues at the
							// end.
							editText.setSelection(editText.getText().length());
							return;
						}
						//second checksum
						if(before == 0 && s.length() == 7)
						{
							// With the first dash present, the seventh character completes the
							// second group: '12-3456' becomes '12-345-6'.
							editText.setText(s.subSequence(0,6)+"-"+s.subSequence(s.length()-1, s.length()));
							editText.setSelection(editText.getText().length());
							return;
						}
					}

					
				}
			});
			
			leadEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
			{
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
					boolean handled = false;
					if((keyEvent != null && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ||
							(actionId == EditorInfo.IME_ACTION_DONE)){
						
						// Email input is checked first: blank text shows the empty-input alert,
						// and an address the pattern rejects is cleared with an error. Badge input
						// goes straight to submitLead, which handles empty text itself.
						if( isEmailMode( ) )
						{
							if ( TextUtils.isEmpty( leadEditText.getText( ).toString( ).trim( ) ) )
							{
								showErrorDialog( AddLeadFragment.this.getAlertMessage( ) );
								handled = false;
								return handled;
							}
							if ( !android.util.Patterns.EMAIL_ADDRESS.matcher( leadEditText.getText( ).toString( ).trim( ) ).matches( ) )
							{
								leadEditText.setText( "" );
								showErrorDialog( "You must enter a valid email address" );
								handled = false;
								return handled;
							}
								
						}
						
						AddLeadFragment.this.submitLead();
					}
					
					return handled;
				}
			});
			
			
			
			if(ExhibitorApp.getCurrentShow().checksumEnabled)
			{
				// A second path for the dashes: on key down of any key but Delete, when the text
				// is 2 or 6 characters long, a dash is appended before the key's character
				// arrives. For example, '12' becomes '12-' and the next digit lands after it.
				editText.setOnKeyListener( new View.OnKeyListener()
				{
					public boolean onKey( View v, int keyCode, KeyEvent event )
					{
						if( isEmailMode( ) )
						{
							return false;
						}
						EditText editText = (EditText)v;
						String elementText = editText.getText( ).toString(	);
						if ( event.getAction( ) == KeyEvent.ACTION_DOWN )
						{
							if(keyCode != KeyEvent.KEYCODE_DEL && (elementText.length()==2 || elementText.length()==6))
							{
								editText.setText( elementText + "-" );
								editText.setSelection( editText.getText( ).length() );
							}
						}
						// Returning false leaves the key to the editor, so the typed character is
						// still inserted.
						return false;
					}
				} );
			}
		}
		
		return view;
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Nulled so that the delayed runnable in handleScannedCode, which checks for null, skips a
		// destroyed view.
		leadEditText = null;
	}
	
	@Override
	public void onPause() {
		Log.i(logTag, "@@@@@@@@@@@@@@@@@ OnPause shutting keyboards");
		InputMethodManager imm;
		imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(leadEditText.getWindowToken(), 0);
		leadEditText.clearFocus();
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();

		if(AppUtils.isDemoMode())
		{
			leadEditText.setInputType( InputType.TYPE_CLASS_TEXT );
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService( Context.INPUT_METHOD_SERVICE );
			imm.hideSoftInputFromWindow( leadEditText.getWindowToken(), 0 );
			leadEditText.requestFocus();
		}

		
		// A mode value other than these three leaves emailMode as it was.
		if(mode == BadgeScanFragment.MODE_SCAN || mode == BadgeScanFragment.MODE_ENTER_BADGE)
		{
			emailMode = false;
		}
		else if(mode == BadgeScanFragment.MODE_ENTER_EMAIL)
		{
			emailMode = true;
		}
		// The empty-input message depends on emailMode, so it is chosen only after the mode is
		// resolved.
		alertMessage = (emailMode) ? getActivity().getString(R.string.alert_badge_no_value_email) : getActivity().getString(R.string.alert_badge_no_value_badge);

		submitButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// In badge mode, busy is set only for non-empty text; empty text still reaches
				// submitLead, which shows the alert whose OK clears busy.
				if(!isBusy())
				{
					if(isEmailMode())
					{
						if(TextUtils.isEmpty(leadEditText.getText().toString().trim()))
						{
							showErrorDialog(AddLeadFragment.this.getAlertMessage());
							return;
						}
						else
						{
							if(android.util.Patterns.EMAIL_ADDRESS.matcher(leadEditText.getText().toString().trim()).matches())
							{
								setBusy(true);
							}
							else
							{
								leadEditText.setText("");
								showErrorDialog("You must enter a valid email address");
								return;
							}
						}
					}
					else
					{
						if(!TextUtils.isEmpty(leadEditText.getText().toString().trim()))
						{
							setBusy(true);
						}
					}
					
					submitLead();
				}
			}
		});
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInputFromInputMethod(leadEditText.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
		// Runs last because it reads the emailMode set above.
		configureInputMode();
	}

	/**
	 * Sends the field's trimmed text as a one-element list with an empty type and -1, then clears
	 * the field and busy. An empty field instead shows the alert, and pressing OK on it clears
	 * busy.
	 */
	public void submitLead()
	{
		ArrayList<String> list = new ArrayList<String>();
		if(leadEditText.length() == 0)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.error_title);
        	builder.setMessage( alertMessage );
	    	builder.setNeutralButton(R.string.ok_button, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					setBusy(false);
				}			
			});
	    	builder.show();
			return;
		}
		
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow( leadEditText.getWindowToken(), 0 );
		list.add(leadEditText.getEditableText().toString().trim());
		//Send the list to BadgeScanFragment to handle
		((BadgeScanFragment)this.callbackRef.get()).handleDecodedBarcode(list, "", -1);
		leadEditText.getText().clear();
		busy = false;
	}
	
	public String getAlertMessage()
	{
		return alertMessage;
	}
	
	/**
	 * Empty data shows the empty-input alert. Data containing '|' is split into fields, and the
	 * first field is dropped when it is CSICSI (any case, surrounding spaces ignored) or contains
	 * a digit: '123|Jane|Doe' sends ['Jane','Doe'], while 'Jane|Doe' sends both fields. Data
	 * without '|' is sent whole, tagged "QR".
	 */
	public void handleScannedCode(String barcodeData)
	{
		ArrayList<String> list = new ArrayList<String>();
		if(barcodeData.length() == 0)
		{
			new AlertDialog.Builder(getActivity())
    		.setTitle(R.string.error_title)
    		.setMessage( alertMessage )
    		.setNeutralButton(R.string.ok_button, new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int id) {
    				setBusy(false);
    			}			
    		}).show();

			return;
		}
		
		if(barcodeData.contains("|"))
		{
			// Arrays.asList returns a fixed-size list, so it is copied into an ArrayList before
			// remove(0).
			list = new ArrayList<String>(Arrays.asList(barcodeData.split("\\|")));
			String result = list.get(0);
			if(result.trim().equalsIgnoreCase("CSICSI") || containsDigit(result))
			{
				list.remove(0);
			}
		}
		else
		{
			list.add(barcodeData);
		}
		//Send the list to BadgeScanFragment to handle
		((BadgeScanFragment)this.callbackRef.get()).handleDecodedBarcode(list, "QR", -1);
		leadEditText.getText().clear();
		busy = false;
		
		// Half a second later the field is re-enabled and refocused, unless the activity is gone
		// or finishing or the view has been destroyed.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable()
		{
			public void run()
			{
				if (getActivity() == null || getActivity().isFinishing())
					return;
				
				getActivity().runOnUiThread( new Runnable()
				{
					public void run()
					{
						if ( leadEditText != null )
						{
							leadEditText.setEnabled( true );
							leadEditText.requestFocus();
						}
					}
				} );
			}
		}, 500);
	}

	/**
	 * Only in demo mode and while attached: switches the field back to plain text, hides the
	 * keyboard and gives the field focus.
	 */
	public void resetInputFocus()
	{
		if(AppUtils.isDemoMode() && isAdded())
		{
			leadEditText.setInputType(InputType.TYPE_CLASS_TEXT);
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(leadEditText.getWindowToken(), 0);
			leadEditText.requestFocus();
		}
	}
	
	public void configureInputMode() 
	{
		savedInputType = leadEditText.getInputType();
		// Badge entry uses a numeric keyboard and keeps the screen on; the label text differs
		// between demo and normal mode.
		if(!emailMode)
		{
			leadEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			if (AppUtils.isDemoMode())
			{
				instructionLabel.setText(R.string.scan_lead_badge_instruction_label);
			}
			else
			{
				instructionLabel.setText(R.string.add_lead_badge_instruction_label);		
			}
			
		}
		else
		{
			leadEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			instructionLabel.setText(R.string.add_lead_email_instruction_label);		
		}
		leadEditText.requestFocus();
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// restartInput makes the keyboard pick up the new input type before it is forced open.
		imm.restartInput(leadEditText);
		imm.showSoftInput(leadEditText, InputMethodManager.SHOW_FORCED);		
	}

	public boolean containsDigit( String s )
	{
	    // True when the string holds at least one digit anywhere, e.g. 'A1B' but not 'ABC'.
	    return s.matches( ".*\\d+.*" );
	}

	public boolean isEmailMode() {
		return emailMode;
	}

	public boolean isBusy() {
		return busy;
	}

	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	/**
	 * The OK button clears busy, so the submit button responds again after an error.
	 */
	public void showErrorDialog(String alertMessage)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.error_title);
		builder.setMessage( alertMessage );
		builder.setNeutralButton(R.string.ok_button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				setBusy(false);
			}
		});
		builder.show();
	}

	
}
