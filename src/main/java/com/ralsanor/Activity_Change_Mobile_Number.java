/*
 * Collects a mobile number and an SMS PIN, checks them on the device, then asks the server for a
 * change-mobile OTP and, on success, moves to the OTP screen. A submit tap runs validateInput,
 * disables the button and starts a worker thread. That thread posts message 1 to show a progress
 * dialog, calls RequestBuilder2.sendChangeMobileOtp, stores the map in response and posts message
 * 2. The handler then compares the returned session key with the stored one, saves the new key
 * pair and branches on STCODE. The response and msg fields are shared between the worker thread
 * and the handler, and the handler reads response only after message 2.
 */
package com.ralsanor;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralsanor.Utils.AepsUtils;
import com.ralsanor.Utils.RequestBuilder2;

import java.util.HashMap;

public class Activity_Change_Mobile_Number extends android.support.v7.app.AppCompatActivity {
	
	private EditText mobileNoField;
	private EditText pinField;
	private Button submitButton;
	private Thread requestThread;
	private Message msg;
	/**
	 * Written by the worker thread and read by the handler only on message 2; it is null until the
	 * first request completes.
	 */
	private HashMap<String, String> response=null;
	/**
	 * Created on message 1 and dismissed on message 2 if it is still showing.
	 */
	private Dialog progressDialog = null;
	@SuppressLint("NewApi")
	private AepsUtils appHelper;
	/**
	 * Time of the last accepted submit tap, in elapsedRealtime milliseconds; 0 lets the first tap
	 * through.
	 */
	private long mLastClickTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity__change__mobile__number);
		initViews();
		submitButton.setOnClickListener(new View.OnClickListener() {

			// Built with no Looper argument while onCreate runs, so it binds to the main thread's
			// looper and handleMessage runs where dialogs and the button may be touched.
			private Handler handler = new Handler() {
				@SuppressLint("NewApi")
				@Override
				public void handleMessage(Message message) {
					// Message 1 is posted before the request is sent, so the dialog is up while
					// the network call runs.
					if (message.what == 1) {
						progressDialog = appHelper
								.createProgressDialog("Wait",
										"Processing your request...",
										Activity_Change_Mobile_Number.this);
						progressDialog.show();
					}
					if (message.what == 2) {
						if ((progressDialog != null)
								&& progressDialog.isShowing()) {
							progressDialog.dismiss();
						}

						String oldSessionKey = (String) response
								.get("OldSessionKey");
						String newSessionKey = (String) response
								.get("NewSessionKey");
						String sessionFreshnessKey = appHelper
								.getNewFreshnessKey(Activity_Change_Mobile_Number.this);

						// The request sent the stored new freshness key as sessionid, and the
						// reply's OldSessionKey must equal it, ignoring case. Example: stored ab12
						// and reply AB12 match, so the pair is saved and NewSessionKey becomes the
						// current key.
						if (sessionFreshnessKey
								.equalsIgnoreCase(oldSessionKey) == true) {
							appHelper.saveFreshnessKeys(
									Activity_Change_Mobile_Number.this,
									oldSessionKey, newSessionKey);

							// STCODE must parse as an int. Code 0 leaves the button disabled and
							// goes on through the status dialog, while every other code enables it
							// again so the user can retry.
							int statusCode = Integer.parseInt((String) response
									.get("STCODE"));
							if (statusCode == 0) {
								// Successfully Processed
								String StatusMessage = (String) response
										.get("STMSG");
								showStatusDialog(StatusMessage);
							} else if (statusCode == 1) {
								submitButton.setEnabled(true);
								// Status Message
								String msg = (String) response.get("STMSG");
								appHelper.showStatusDialog(msg,
										Activity_Change_Mobile_Number.this);
							} else if (statusCode == -2) {
								submitButton.setEnabled(true);
								String msg = (String) response.get("STMSG");
								appHelper
										.showLoginAlertOk("Session Expired", "",
												msg,
												Activity_Change_Mobile_Number.this,
												R.drawable.session_expired_icon);
							} else if (statusCode == 77) {
								submitButton.setEnabled(true);
								String msg = "The server is temporarily unable to process your request. Try again later.";
								appHelper.showServerDownDialog(msg,
										Activity_Change_Mobile_Number.this);
							} else {
								// Status Message
								submitButton.setEnabled(true);
								String msg = (String) response.get("STMSG");
								appHelper.showStatusDialog(msg,
										Activity_Change_Mobile_Number.this);
							}
						} else {
							// The key did not match, so no keys are saved and STCODE is never
							// read.
							submitButton.setEnabled(true);
							appHelper.showLoginAlertOk("Error", "",
									"Authnetication Failed!!!",
									Activity_Change_Mobile_Number.this,
									R.drawable.access_denied_icon);
						}
					}
				}

			};

			@Override
			public void onClick(View v) {
				// Ignore repeated taps within one second
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				if (validateInput() == true) {
					try {
						// Disabled before the thread starts so that no second request begins; each
						// non-zero branch in the handler enables it again.
						submitButton.setEnabled(false);
						requestThread = new Thread(new Runnable() {
							public void run() {
								msg = new Message();
								msg.what = 1;
								handler.sendMessage(msg);

								String oldMobileNo = mobileNoField.getText().toString();
								String pin = pinField.getText().toString();
								String sessionFreshnessKey = appHelper.getOldFreshnessKey(Activity_Change_Mobile_Number.this);
								String sessionid = appHelper.getNewFreshnessKey(Activity_Change_Mobile_Number.this);

								// Blocks this worker thread until the request returns; the map is
								// handed over through the response field, not inside the message.
								response = RequestBuilder2
										.sendChangeMobileOtp(oldMobileNo,
												pin, sessionid);

								msg = new Message();
								msg.what = 2;
								handler.sendMessage(msg);
							}
						});
						requestThread.start();
					} catch (Exception ex) {

					}
				}

			}
		});

	}

	/**
	 * Returns true only when both fields are filled, the pin is the logged-in member's SMS PIN and
	 * the number has at least 10 characters;
	 * every other case shows a toast and returns false.
	 */
	private boolean validateInput() {
		boolean flag = false;
		
		String mobileNo = mobileNoField.getText().toString();
		String pin = pinField.getText().toString();
		
		// When either field is blank, a toast is shown for each blank field, so two can appear,
		// and flag stays false.
		if ((mobileNo.equals("")) || (pin.equals(""))){
			if(pinField.getText().toString().equals("")){
				Toast toast = Toast.makeText(getApplicationContext(),
						"Enter SMS Pin.", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			if(mobileNoField.getText().toString().equals("")){
				Toast toast = Toast.makeText(getApplicationContext(),
						"Enter Mobile Number", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
		else if (!pinField.getText().toString().equals(RequestBuilder2.PinSource.getPin())){
				Toast toast = Toast.makeText(getApplicationContext(),
						"Enter Correct Pin Number.", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
		}
		else{
			// length() counts characters, not digits; 10 is the minimum accepted, and there is no
			// upper limit.
			if (mobileNoField.length() < 10) {
				Toast toast = Toast.makeText(getApplicationContext(),
						"MobileNo cannot be less than 10 digits.", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}else if (mobileNoField.length() >= 10) {
				flag = true;

			}
			
		}
		return flag;
	}

	/**
	 * Binds the views, creates appHelper and enlarges each field by ten percent while it has
	 * focus; it must run before any listener uses appHelper or the fields.
	 */
	private void initViews() {

		mobileNoField = (EditText) findViewById(R.id.etEnterMobileNo);
		pinField = (EditText) findViewById(R.id.etEnterPinNo);
		submitButton = (Button) findViewById(R.id.btnSubmit);
		submitButton.setEnabled(true);
		appHelper = new AepsUtils();
		mobileNoField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					mobileNoField.setScaleX(1.1f);
					mobileNoField.setScaleY(1.1f);
				}
				else{
					mobileNoField.setScaleX(1.0f);
					mobileNoField.setScaleY(1.0f);
				}
			}
		});
		pinField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					pinField.setScaleX(1.1f);
					pinField.setScaleY(1.1f);
				}
				else{
					pinField.setScaleX(1.0f);
					pinField.setScaleY(1.0f);
				}
			}
		});

	}
	
	/**
	 * Called only for STCODE 0; the OK listener starts Activity_Change_Mobile_OTP, which loads the
	 * stored mobile details itself.
	 */
	private void showStatusDialog(String message) {
        final d.a.a.a_2 alertDialog = new d.a.a.a_2(this);
        alertDialog.a("Status");
        alertDialog.b(message);
        alertDialog.a("OK", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.b();
                
				Intent intent = new Intent(Activity_Change_Mobile_Number.this, Activity_Change_Mobile_OTP.class);
				startActivity(intent);
            }
        });
        alertDialog.a();
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.home_settings, menu);
		
		return true;
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only action_home is handled here; other items fall through to the superclass.
		switch (item.getItemId()) {
		case R.id.action_home:
			appHelper.navigateToHome(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back finishes the activity and still passes the key on to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
		    finish();
		}

		return super.onKeyDown(keyCode, event);
	}

}
