/*
 * Runs the second step of the mobile change: it takes the new number and the OTP, sends them with
 * stored identifiers and the old number, and lets the user request the OTP again. onCreate loads
 * storedPrimary and storedSecondary from appHelper.getMobileAndPin, then wires submit and resend
 * to separate worker threads. Each thread posts message 1 to show its own progress dialog, makes a
 * blocking request, stores the map in its response field and posts message 2. A main-thread
 * handler then checks the session key, saves the new pair and branches on STCODE. Submit and
 * resend keep separate messages, responses and dialogs, so neither overwrites the other's state.
 */
package com.ralsanor;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.SharedPreferences;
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
import android.widget.TextView;
import android.widget.Toast;

import com.ralsanor.Utils.AepsUtils;
import com.ralsanor.Utils.RequestBuilder2;

import java.util.HashMap;

public class Activity_Change_Mobile_OTP extends android.support.v7.app.AppCompatActivity {
	
	private EditText newMobileField;
	private EditText otpField;
	private TextView resendOtpView;
	private Button submitButton;
	private Thread submitThread;
	private Thread resendThread;
	private Message submitMessage;
	private Message resendMessage;
	/**
	 * Written by the submit thread and read by the submit handler only on message 2.
	 */
	private HashMap<String, String> submitResponse=null;
	/**
	 * Written by the resend thread and read by resendHandler only on message 2.
	 */
	private HashMap<String, String> resendResponse=null;
	private Dialog resendDialog = null;
	private Dialog submitDialog = null;
	@SuppressLint("NewApi")
	private AepsUtils appHelper;
	/**
	 * Filled in onCreate from the first two entries of getMobileAndPin and sent with both the
	 * submit and the resend request.
	 */
	private String storedPrimary = "";
	private String storedSecondary = "";
	/**
	 * Reloaded from the KeyLoginDetails preferences on each submit; it is set to empty when
	 * reading them throws.
	 */
	private String oldMobileNo = "";
	/**
	 * Time of the last accepted submit tap; the resend text has no such throttle.
	 */
	private long mLastClickTime = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity__change__mobile__otp);
		initViews();
		// The array needs at least two entries, or reading index 1 throws.
		String mobileDetails[] = appHelper.getMobileAndPin(this);
		storedPrimary = mobileDetails[0];
		storedSecondary = mobileDetails[1];
		
		// Resend has no input checks; it reuses the identifiers loaded above.
		resendOtpView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				resendOtp();
			}
		});
		
		submitButton.setOnClickListener(new View.OnClickListener() {

			// what 1 shows the progress dialog, what 2 handles submitResponse.
			private Handler handler = new Handler() {
				@SuppressLint("NewApi")
				@Override
				public void handleMessage(Message message) {
					if (message.what == 1) {
						submitDialog = appHelper
								.createProgressDialog("Wait",
										"Processing your request...",
										Activity_Change_Mobile_OTP.this);
						submitDialog.show();
					}
					if (message.what == 2) {
						if ((submitDialog != null)
								&& submitDialog.isShowing()) {
							submitDialog.dismiss();
						}

						String oldSessionKey = (String) submitResponse
								.get("OldSessionKey");
						String newSessionKey = (String) submitResponse
								.get("NewSessionKey");
						String sessionFreshnessKey = appHelper
								.getNewFreshnessKey(Activity_Change_Mobile_OTP.this);

						// The reply's OldSessionKey must equal, ignoring case, the stored new
						// freshness key that was sent as sessionid; only then is the pair saved
						// and STCODE read.
						if (sessionFreshnessKey
								.equalsIgnoreCase(oldSessionKey) == true) {
							appHelper.saveFreshnessKeys(
									Activity_Change_Mobile_OTP.this,
									oldSessionKey, newSessionKey);

							int statusCode = Integer.parseInt((String) submitResponse
									.get("STCODE"));
							// On code 0 the button stays disabled, and the text comes from the
							// StatusMessage key, not STMSG as in the other branches.
							if (statusCode == 0) {
								// Successfully Processed
								String StatusMessage = (String) submitResponse
										.get("StatusMessage");
								appHelper
										.showLoginAlert(
												"Success",
												"",
												StatusMessage,
												Activity_Change_Mobile_OTP.this,
												R.drawable.success_logo);
							} else if (statusCode == 1) {
								submitButton.setEnabled(true);
								// Status Message
								String msg = (String) submitResponse.get("STMSG");
								appHelper.showStatusDialog(msg,
										Activity_Change_Mobile_OTP.this);
							} else if (statusCode == -2) {
								submitButton.setEnabled(true);
								String msg = (String) submitResponse.get("STMSG");
								appHelper
										.showLoginAlertOk("Session Expired", "",
												msg,
												Activity_Change_Mobile_OTP.this,
												R.drawable.session_expired_icon);
							} else if (statusCode == 77) {
								submitButton.setEnabled(true);
								String msg = "The server is temporarily unable to process your request. Try again later.";
								appHelper.showServerDownDialog(msg,
										Activity_Change_Mobile_OTP.this);
							} else {
								// Status Message
								submitButton.setEnabled(true);
								String msg = (String) submitResponse.get("STMSG");
								appHelper.showStatusDialog(msg,
										Activity_Change_Mobile_OTP.this);
							}
						} else {
							submitButton.setEnabled(true);
							appHelper.showLoginAlertOk("Error", "",
									"Authnetication Failed!!!",
									Activity_Change_Mobile_OTP.this,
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
				if(validateInput()==true){
					if(otpField.getText().toString().equals("")){
						Toast toast = Toast.makeText(getApplicationContext(),"One Time Password cannot be blank.", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					else{
						try {
							submitButton.setEnabled(false);
							submitThread = new Thread(new Runnable() {
								public void run() {
									submitMessage = new Message();
									submitMessage.what = 1;
									handler.sendMessage(submitMessage);
									// Any exception while the preferences are opened or read
									// leaves oldMobileNo empty, and the request is still sent.
									try {
										String publicKey = appHelper
												.getPrefsKey(Activity_Change_Mobile_OTP.this);
										SharedPreferences prefs = new b.a.a.a.a.b_2()
												.a(MyApp.getInstance()).a(true)
												.b(true)
												.b("KeyLoginDetails")
												.a(publicKey).a();
										oldMobileNo = prefs.getString("MOBILENO",
												"").toString();
									} catch (Exception ex) {
										ex.printStackTrace();
										oldMobileNo = "";
									}
									
									String toMobile = newMobileField.getText().toString();
									String payOtp = otpField.getText().toString();
									
									String sessionFreshnessKey = appHelper
											.getOldFreshnessKey(Activity_Change_Mobile_OTP.this);
									String sessionid = appHelper
											.getNewFreshnessKey(Activity_Change_Mobile_OTP.this);

									// Blocks the worker thread; sessionid is the stored new
									// freshness key, which the handler later expects back as
									// OldSessionKey.
									submitResponse = RequestBuilder2
											.changeMobileNumber(storedPrimary,
													storedSecondary,oldMobileNo,toMobile,payOtp,sessionid);
									
									submitMessage = new Message();
									submitMessage.what = 2;
									handler.sendMessage(submitMessage);

								}
							});
							submitThread.start();
						} catch (Exception ex) {

						}
					}
				}

			}
		});
	}
	
	/**
	 * Binds the views, creates appHelper and enlarges each field by ten percent while it has
	 * focus; onCreate needs appHelper from here before it calls getMobileAndPin.
	 */
	private void initViews() {

		newMobileField = (EditText) findViewById(R.id.etEnterNewMobileNo);
		otpField = (EditText) findViewById(R.id.etEnterOtp);
		submitButton = (Button) findViewById(R.id.btnSubmit);
		submitButton.setEnabled(true);
		appHelper = new AepsUtils();
		resendOtpView = (TextView) findViewById(R.id.tvResendOtp);
		
		otpField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					otpField.setScaleX(1.1f);
					otpField.setScaleY(1.1f);
				}
				else{
					otpField.setScaleX(1.0f);
					otpField.setScaleY(1.0f);
				}
			}
		});
		
		newMobileField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus){
				newMobileField.setScaleX(1.1f);
				newMobileField.setScaleY(1.1f);
			}
			else{
				newMobileField.setScaleX(1.0f);
				newMobileField.setScaleY(1.0f);
			}
		}
	});

	}
	
	/**
	 * Returns true only when both fields are filled and the new number has at least 10 characters.
	 * Each blank field gets its own toast, so both can show at once, and no PIN is compared here.
	 */
	public boolean validateInput(){
		boolean flag = false;
		
		String newMobileNo = newMobileField.getText().toString();
		String otp = otpField.getText().toString();
		
		if ((newMobileNo.equals("")) || (otp.equals(""))){
			if(newMobileField.getText().toString().equals("")){
				Toast toast = Toast.makeText(getApplicationContext(),
						"Enter New Mobile No", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			if(otpField.getText().toString().equals("")){
				Toast toast = Toast.makeText(getApplicationContext(),
						"Enter OTP ", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}else{
			// Counts characters, not digits; 10 is the minimum and no maximum is enforced.
			if (newMobileField.getText().toString().length() < 10) {
				Toast toast = Toast.makeText(getApplicationContext(),
						"MobileNo cannot be less than 10 digits.", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}else if (newMobileField.getText().toString().length() >= 10) {
				flag = true;

			}
			
		}
		
		
		return flag;
	}
	
	/**
	 * No tap throttle here; the resend text is disabled until the reply is handled, so only one
	 * request thread runs at a time.
	 */
	public void resendOtp() {
		try {
			// Enabled again by resendHandler on message 2, whatever the status code.
			resendOtpView.setEnabled(false);
			resendThread = new Thread(new Runnable() {
				public void run() {
					resendMessage = new Message();
					resendMessage.what = 1;
					resendHandler.sendMessage(resendMessage);
					
					String sessionFreshnessKey = appHelper.getOldFreshnessKey(Activity_Change_Mobile_OTP.this);
					String sessionid = appHelper.getNewFreshnessKey(Activity_Change_Mobile_OTP.this);
					
					// Reuses sendChangeMobileOtp, with storedPrimary and storedSecondary in place
					// of the number and PIN typed on the first screen.
					resendResponse = RequestBuilder2.sendChangeMobileOtp(storedPrimary,storedSecondary,sessionid);
					
					resendMessage = new Message();
					resendMessage.what = 2;
					resendHandler.sendMessage(resendMessage);

				}
			});
			resendThread.start();
		} catch (Exception ex) {

		}
	}
	
	/**
	 * Built as a field initializer while the activity is constructed on the main thread, so it
	 * binds to that looper and exists before any resend click.
	 */
	private Handler resendHandler = new Handler() {
		
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message message) {
			if (message.what == 1) {
				resendDialog = appHelper
						.createProgressDialog("Wait",
								"Processing your request...",
								Activity_Change_Mobile_OTP.this);
				resendDialog.show();
			}
			if (message.what == 2) {
				// Enabled first, before any dialog or status branch, so every reply leaves resend
				// usable again.
				resendOtpView.setEnabled(true);
				if ((resendDialog != null)
						&& resendDialog.isShowing()) {
					resendDialog.dismiss();
				}

				String oldSessionKey = (String) resendResponse
						.get("OldSessionKey");
				String newSessionKey = (String) resendResponse
						.get("NewSessionKey");
				String sessionFreshnessKey = appHelper
						.getNewFreshnessKey(Activity_Change_Mobile_OTP.this);

				// Same check as submit: the pair is saved only when OldSessionKey matches the
				// stored new key, ignoring case.
				if (sessionFreshnessKey
						.equalsIgnoreCase(oldSessionKey) == true) {
					appHelper.saveFreshnessKeys(
							Activity_Change_Mobile_OTP.this,
							oldSessionKey, newSessionKey);

					int statusCode = Integer.parseInt((String) resendResponse
							.get("STCODE"));
					// Codes 0 and 1 both show STMSG in a status dialog; a successful resend does
					// not show a separate success alert.
					if (statusCode == 0) {
						// Successfully Processed
						String msg = (String) resendResponse
								.get("STMSG");
						appHelper 
						.showStatusDialog(msg,Activity_Change_Mobile_OTP.this);
					} else if (statusCode == 1) {
						// Status Message
						String msg = (String) resendResponse.get("STMSG");
						appHelper.showStatusDialog(msg,Activity_Change_Mobile_OTP.this);
					} else if (statusCode == -2) {
						String msg = (String) resendResponse.get("STMSG");
						appHelper
								.showLoginAlertOk("Session Expired", "",
										msg,Activity_Change_Mobile_OTP.this,
										R.drawable.session_expired_icon);
					} else if (statusCode == 77) {
						String msg = "The server is temporarily unable to process your request. Try again later.";
						appHelper.showServerDownDialog(msg,Activity_Change_Mobile_OTP.this);
					} else {
						// Status Message
						String msg = (String) resendResponse.get("STMSG");
						appHelper.showStatusDialog(msg,Activity_Change_Mobile_OTP.this);
					}
				} else {
					appHelper.showLoginAlertOk("Error", "",
							"Authnetication Failed!!!",Activity_Change_Mobile_OTP.this, R.drawable.access_denied_icon);
				}
			}
		}

	};
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.home_settings, menu);
		
		return true;
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only action_home is handled; other items fall through to the superclass.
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
