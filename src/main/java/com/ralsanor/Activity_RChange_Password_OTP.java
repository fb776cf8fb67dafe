/*
 * Second step of the password change: the user enters an OTP, a new password and its confirmation.
 * Two background flows follow the same pattern. A thread posts message 1 for a progress dialog,
 * does its request, stores the reply and posts message 2. The handler for that flow checks the
 * session key, rotates it and branches on STCODE. resendOtp uses the class-level handler,
 * resendResponse and progressDialog, while the submit button uses its own handler, submitResponse
 * and submitProgressDialog. Keeping them apart stops one flow from closing the other's dialog or
 * reading the other's reply.
 */
package com.ralsanor;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsanor.Utils.AepsUtils;
import com.ralsanor.Utils.RequestBuilder2;

import java.util.HashMap;

public class Activity_RChange_Password_OTP extends AppCompatActivity
{	
	private Button submitButton;
	private EditText confirmPasswordEditText, newPasswordEditText, otpEditText; 
	private AepsUtils appHelper;
	private TextView resendOtpView;
	private Thread otpThread, submitThread;
	private Message otpMessage, submitMessage;
	private HashMap<String, String> submitResponse = null, resendResponse = null;
	/**
	 * progressDialog belongs to the resend flow and submitProgressDialog to the submit flow.
	 */
	private Dialog progressDialog = null, submitProgressDialog = null;
	/**
	 * mobileNo and pinCode are set in onCreate. savedPassword is set by the submit thread just
	 * before its request.
	 */
	private String mobileNo = "", pinCode = "", savedPassword = "";
	private long lastClickTime = 0;
	/**
	 * Handles only the messages posted by resendOtp's thread.
	 */
	private Handler handler = new Handler() 
	{		
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) 
		{
			// what 1 shows the progress dialog, what 2 handles resendResponse
			if (msg.what == 1)
			{
				progressDialog = appHelper.createProgressDialog("Wait", "Processing your request...",Activity_RChange_Password_OTP.this);
				progressDialog.show();
			}
			if (msg.what == 2)
			{
				// Re-enabled first, so resending is possible again whatever the reply holds.
				resendOtpView.setEnabled(true);
				if (progressDialog != null)
				{
					if (progressDialog.isShowing())
					{						
						progressDialog.dismiss();
					}
				}
				String oldSessionKey = resendResponse.get("OldSessionKey");
				String newSessionKey = resendResponse.get("NewSessionKey");
				// As in the submit flow, the reply counts only if its OldSessionKey matches the
				// stored key, ignoring case, and the key is rotated before STCODE is parsed.
				if(appHelper.getSessionKey(Activity_RChange_Password_OTP.this).equalsIgnoreCase(oldSessionKey))
				{
					appHelper.updateSessionKey(Activity_RChange_Password_OTP.this, oldSessionKey, newSessionKey);
					int statusCode = Integer.parseInt(resendResponse.get("STCODE"));
					if (statusCode == 0)
					{
						String message = resendResponse.get("STMSG");
						appHelper.showMessage(message, Activity_RChange_Password_OTP.this);
					}
					else if (statusCode == 1)
					{
						String message = resendResponse.get("STMSG");
						appHelper.showMessage(message, Activity_RChange_Password_OTP.this);
					}
					else if (statusCode == -2)
					{
						String message = resendResponse.get("STMSG");
						appHelper.showAlertDialog("Session Expired", "", message, Activity_RChange_Password_OTP.this, R.drawable.session_expired_icon);
					}
					else if (statusCode == 77)
					{
						appHelper.showAlertDialog("Session Expired","","", Activity_RChange_Password_OTP.this, R.drawable.session_expired_icon);
					}
					else 
					{
						String message = resendResponse.get("STMSG");
						appHelper.showMessage(message, Activity_RChange_Password_OTP.this);
					}
				}
				else
				{
					appHelper.showAlertDialog("Error", "","Authnetication Failed!!!", Activity_RChange_Password_OTP.this, R.drawable.access_denied_icon);
				}
			}
		}
	};
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity__rchange__password__otp);
		initViews();
		// Index 0 is the mobile number and index 1 the pin. Both the resend and submit requests
		// use them, and the intent extras are not read.
		String mobPin[]=appHelper.getMobileAndPin(Activity_RChange_Password_OTP.this);
		mobileNo=mobPin[0];
		pinCode=mobPin[1];
		resendOtpView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				resendOtp();
			}
		});
		submitButton.setOnClickListener(new OnClickListener()
		{
			// Inside this listener the name handler refers to this field, not to the class-level
			// one, so the submit thread posts here.
			private Handler handler = new Handler() 
			{		
				@SuppressLint("NewApi")
				@Override
				public void handleMessage(Message msg) 
				{
					if (msg.what == 1)
					{
						submitProgressDialog = appHelper.createProgressDialog("Wait", "Processing your request...", Activity_RChange_Password_OTP.this);
						submitProgressDialog.show();
					}
					if (msg.what == 2)
					{
						if (submitProgressDialog != null)
						{
							if (submitProgressDialog.isShowing())
							{						
								submitProgressDialog.dismiss();
							}
						}
						String oldSessionKey = submitResponse.get("OldSessionKey");
						String newSessionKey = submitResponse.get("NewSessionKey");					
						if(appHelper.getSessionKey(Activity_RChange_Password_OTP.this).equalsIgnoreCase(oldSessionKey))
						{
							appHelper.updateSessionKey(Activity_RChange_Password_OTP.this, oldSessionKey, newSessionKey);
							int statusCode = Integer.parseInt(submitResponse.get("STCODE"));
							// On success the submit button stays disabled. Every other branch
							// re-enables it so the user can try again.
							if (statusCode == 0)
							{
								String message = submitResponse.get("STMSG");
								appHelper.showSuccessDialog("Success", "", message, Activity_RChange_Password_OTP.this, R.drawable.success_logo);
							}
							else if(statusCode == 1)
							{
								submitButton.setEnabled(true);
								String message = submitResponse.get("STMSG");
								appHelper.showMessage(message, Activity_RChange_Password_OTP.this);
							}
							else if (statusCode == -2)
							{
								submitButton.setEnabled(true);
								String message = submitResponse.get("STMSG");
								appHelper.showAlertDialog("Session Expired", "", message, Activity_RChange_Password_OTP.this, R.drawable.session_expired_icon);
							}
							else if (statusCode == 77)
							{
								submitButton.setEnabled(true);
								appHelper.showAlertDialog("Session Expired", "","", Activity_RChange_Password_OTP.this, R.drawable.session_expired_icon);
							}
							else
							{
								submitButton.setEnabled(true);
								String message = submitResponse.get("STMSG");
								appHelper.showMessage(message, Activity_RChange_Password_OTP.this);
							}
						}
						else
						{
							submitButton.setEnabled(true);
							appHelper.showAlertDialog("Error","", "Authnetication Failed!!!", Activity_RChange_Password_OTP.this, R.drawable.access_denied_icon);
						}
					}
				}
			};
			@Override
			public void onClick(View v)
			{
				// Same one-second debounce as the first screen: taps at 5000 ms and 5600 ms differ
				// by 600, so the second is ignored.
				if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
				{
					return;
				}
				lastClickTime = SystemClock.elapsedRealtime();
				// This copy is used only for the space check; the other checks read the field
				// again.
				String newpassword = newPasswordEditText.getText().toString();
				if(validateInput())
				{
					// The first failing check shows its toast and stops the submit. For example, "
					// 0abcdefghij" is rejected after trimming for starting with 0. "abc defghij"
					// has 11 characters, so it passes the length check, but it fails on the space.
					if (newPasswordEditText.getText().toString().trim().startsWith("0"))
					{
						Toast toast = Toast.makeText(getApplicationContext(), "Password cannot start with 0.", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					else if (newPasswordEditText.getText().toString().length() < 10)
					{
						Toast toast = Toast.makeText(getApplicationContext(), "Password Required Minimum 10 Characters", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					else if(newpassword.contains(" "))
					{
						Toast toast = Toast.makeText(getApplicationContext(),"Space not allowed in password", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					else if(!newPasswordEditText.getText().toString().equals(confirmPasswordEditText.getText().toString()))
					{
						Toast toast = Toast.makeText(getApplicationContext(),"Password does not match", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					else
					{
						try
						{
							submitButton.setEnabled(false);
							submitThread = new Thread(new Runnable()
							{
								@Override
								public void run()
								{
									submitMessage = new Message();
									submitMessage.what = 1;
									handler.sendMessage(submitMessage);
									try
									{
										String key = appHelper.getPreferenceKey(Activity_RChange_Password_OTP.this);										
										// LOGINPASSWORD is read from the SharedPreferences
										// returned at the end of this chain, with an empty
										// default. Any exception also leaves savedPassword empty,
										// and the request is still sent.
										SharedPreferences prefs = new b.a.a.a.a.b_2()
												.a(MyApp.getInstance())
												.a(true)
												.b(true)
												.b("KeyLoginDetails").a(key)
												.a()
												;			
										savedPassword = prefs.getString("LOGINPASSWORD", "").toString();
									}
									catch(Exception e)
									{
										e.printStackTrace();
										savedPassword="";
									}	
									// The fields are read on the worker thread at send time, not
									// when the button was tapped.
									String newpassword = newPasswordEditText.getText().toString();
									String otpText = otpEditText.getText().toString();
									appHelper.refreshSession(Activity_RChange_Password_OTP.this);
									String SessionKey = appHelper.getSessionKey(Activity_RChange_Password_OTP.this);
									// The request carries the mobile, pin, stored password, new
									// password, OTP and refreshed session key.
									submitResponse = RequestBuilder2.verifyOtpAndChangePassword(mobileNo, pinCode, savedPassword, newpassword, otpText, SessionKey);
									submitMessage = new Message();
									submitMessage.what = 2;
									handler.sendMessage(submitMessage);
								}
							});
							submitThread.start(); 
						}
						catch(Exception e)
						{
							
						}
					}
				}
			}//end of onClick
		});//end of setOnClickListener

	}//end of onCreate
	private void initViews()
	{
		newPasswordEditText = findViewById(R.id.etEnterNewPassword);
		otpEditText = findViewById(R.id.etEnterOtp);
		submitButton = findViewById(R.id.btnSubmit);
		appHelper = new AepsUtils();
		submitButton.setEnabled(true);
		resendOtpView = findViewById(R.id.tvResendOtp);
		// Every field used by validateInput and the listeners is bound here, along with appHelper.
		// onCreate calls this before getMobileAndPin.
		confirmPasswordEditText = findViewById(R.id.etConfirmPassword);
		otpEditText.setOnFocusChangeListener(new OnFocusChangeListener()
		{	
			@Override
			public void onFocusChange(View view, boolean hasFocus) 
			{
				if(hasFocus)
				{
					otpEditText.setScaleX((float) 1.1);
					otpEditText.setScaleY((float) 1.1);
				}
				else
				{
					otpEditText.setScaleX((float) 1.0);
					otpEditText.setScaleY((float) 1.0);
				}
			}
		});
		newPasswordEditText.setOnFocusChangeListener(new OnFocusChangeListener()
		{	
			@Override
			public void onFocusChange(View view, boolean hasFocus) 
			{
				if(hasFocus)
				{
					newPasswordEditText.setScaleX((float) 1.1);
					newPasswordEditText.setScaleY((float) 1.1);
				}
				else
				{
					newPasswordEditText.setScaleX((float) 1.0);
					newPasswordEditText.setScaleY((float) 1.0);
				}
			}
		});
		confirmPasswordEditText.setOnFocusChangeListener(new OnFocusChangeListener()
		{	
			@Override
			public void onFocusChange(View view, boolean hasFocus) 
			{
				if(hasFocus)
				{
					confirmPasswordEditText.setScaleX((float) 1.1);
					confirmPasswordEditText.setScaleY((float) 1.1);
				}
				else
				{
					confirmPasswordEditText.setScaleX((float) 1.0);
					confirmPasswordEditText.setScaleY((float) 1.0);
				}
			}
		});
	}
	/**
	 * Returns true only when all three fields are non-empty; otherwise one toast is shown per
	 * empty field, in the order OTP, new password, confirm. The text is not trimmed, so a field
	 * holding only spaces counts as filled here.
	 */
	public boolean validateInput()
	{
		boolean flag = false;
		if (!newPasswordEditText.getText().toString().equals("") && !otpEditText.getText().toString().equals("") && !confirmPasswordEditText.getText().toString().equals(""))
		{
			flag = true;
		}
		else
		{
			if (otpEditText.getText().toString().equals(""))
			{
				Toast toast = Toast.makeText(getApplicationContext(),"Enter OTP ",Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			if (newPasswordEditText.getText().toString().equals(""))
			{
				Toast toast = Toast.makeText(getApplicationContext(),"Enter New Password",Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			if (confirmPasswordEditText.getText().toString().equals(""))
			{
				Toast toast = Toast.makeText(getApplicationContext(),"Enter Confirm Password", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
		return flag;
	}
	/**
	 * Requests a new OTP on a background thread; the resend text is disabled until the reply is
	 * handled, so only one request thread runs at a time.
	 */
	public void resendOtp()
	{
		try
		{
			// Disabled before the thread starts, and enabled again only when the handler gets
			// message 2.
			resendOtpView.setEnabled(false);
			otpThread = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					otpMessage = new Message();
					otpMessage.what = 1;
					handler.sendMessage(otpMessage);
					// The session is refreshed before its key is read, so the resend carries the
					// current key.
					appHelper.refreshSession(Activity_RChange_Password_OTP.this);
					String SessionKey = appHelper.getSessionKey(Activity_RChange_Password_OTP.this);
					resendResponse = RequestBuilder2.requestOtp(mobileNo, pinCode, SessionKey);
					otpMessage = new Message();
					otpMessage.what = 2;
					handler.sendMessage(otpMessage);
				}
			});
			otpThread.start(); 
		}
		catch(Exception e)
		{
			
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Unlike the first screen, back only finishes this activity and returns to whatever is
			// below it.
			Activity_RChange_Password_OTP.this.finish();
			flag = true;
		}
		else
		{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.home_settings, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean flag = true;
		switch (item.getItemId())
		{
		// The home item goes home through appHelper; any other item falls through to the default
		// handling.
		case R.id.action_home:
			appHelper.goToHome(Activity_RChange_Password_OTP.this);
			break;
		default:
			flag = super.onOptionsItemSelected(item);
			break;
		}
		return flag;
	}
	
}
