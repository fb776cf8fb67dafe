/*
 * Collects a mobile number and SMS PIN, checks them locally, then on a worker thread refreshes the
 * session and sends them to RequestBuilder2.requestOtp. The worker posts message 1 to show a
 * progress dialog and message 2 once responseMap holds the reply. The handler then checks and
 * rotates the session key and branches on the status code. Status 0 opens a dialog whose OK button
 * starts Activity_RChange_Password_OTP. The back key returns to Activity_MyAccount in a fresh
 * task.
 */
package com.ralsanor;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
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
import android.widget.Toast;

import com.ralsanor.Utils.AepsUtils;
import com.ralsanor.Utils.RequestBuilder2;

import java.util.HashMap;

public class Activity_RChange_Password extends AppCompatActivity
{
	private Button submitButton;
	private EditText mobileEditText, pinEditText;
	@SuppressLint("NewApi")
	private AepsUtils appHelper;
	private Thread workerThread;
	private Message pendingMessage;
	/**
	 * Written by the worker thread before it posts message 2, and read by the handler only on
	 * message 2, so that order must be kept.
	 */
	private HashMap<String, String> responseMap = null;
	private Dialog progressDialog = null;
	/**
	 * Time from SystemClock.elapsedRealtime of the last accepted tap, used to drop repeat taps
	 * within one second.
	 */
	private long lastClickTime = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity__rchange__password);
		initViews();

		submitButton.setOnClickListener(new OnClickListener()
		{
			// Created while onCreate runs, so its messages are handled on the thread that owns the
			// views and dialogs; the worker thread only posts to it.
			private Handler handler = new Handler()
			{
				@Override
				@SuppressLint("NewApi")
				public void handleMessage(android.os.Message msg)
				{
					if (msg.what == 1)
					{
						progressDialog = appHelper.createProgressDialog("Wait", "Processing your request...", Activity_RChange_Password.this);
						progressDialog.show();
					}
					if (msg.what == 2)
					{
						if (progressDialog != null)
						{
							if (progressDialog.isShowing())
							{						
								progressDialog.dismiss();
							}
						}
						String oldSessionKey = responseMap.get("OldSessionKey");
						String newSessionKey = responseMap.get("NewSessionKey");					
						// The reply is accepted only if its OldSessionKey matches the stored key,
						// ignoring case. The stored key is replaced with NewSessionKey before
						// STCODE is read.
						if(appHelper.getSessionKey(Activity_RChange_Password.this).equalsIgnoreCase(oldSessionKey))
						{
							appHelper.updateSessionKey(Activity_RChange_Password.this, oldSessionKey, newSessionKey);
							// Only status 0 leaves the button disabled, because the flow moves on
							// to the OTP screen. Every other code, and a failed key match,
							// re-enables it for a retry. For example, an STCODE of "-2" shows the
							// session-expired alert with STMSG.
							int statusCode = Integer.parseInt(responseMap.get("STCODE"));
							if (statusCode == 0)
							{
								String message = responseMap.get("STMSG");
								showStatusDialog(message);
							}
							else if(statusCode == 1)
							{
								submitButton.setEnabled(true);
								String message = responseMap.get("STMSG");
								appHelper.showMessage(message, Activity_RChange_Password.this);
							}
							else if (statusCode == -2)
							{
								submitButton.setEnabled(true);
								String message = responseMap.get("STMSG");
								appHelper.showAlertDialog("Session Expired", "", message, Activity_RChange_Password.this, R.drawable.session_expired_icon);
							}
							
							else if (statusCode == 77)
							{
								submitButton.setEnabled(true);
								appHelper.showErrorMessage("The server is temporarily unable to process your request. Try again later.", Activity_RChange_Password.this);
							}
							else
							{
								submitButton.setEnabled(true);
								String message = responseMap.get("STMSG");
								appHelper.showMessage(message, Activity_RChange_Password.this);
							}
						}
						else
						{
							submitButton.setEnabled(true);
							appHelper.showAlertDialog("Error","", "Authnetication Failed!!!", Activity_RChange_Password.this, R.drawable.access_denied_icon);
						}
					}
				}
			};

			@Override
			public void onClick(View v)
			{
				// Example: a tap accepted at 5000 ms and a tap at 5600 ms gives a difference of
				// 600, which is under 1000, so the second tap is ignored; a tap at 6100 ms is
				// accepted.
				if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
				{
					return;
				}
				lastClickTime = SystemClock.elapsedRealtime();
				if (validateInput())
				{
					try
					{
						// Disabled before the thread starts so a second request cannot begin while
						// one is in flight.
						submitButton.setEnabled(false);
						workerThread = new Thread(new Runnable()
						{
							@Override
							public void run()
							{
								// Message 1 goes out before the network call so the progress
								// dialog appears first.
								pendingMessage = new Message();
								pendingMessage.what = 1;
								handler.sendMessage(pendingMessage);
								String newMobile = mobileEditText.getText().toString();
								String newPin = pinEditText.getText().toString();
								// The session is refreshed before its key is read, so the request
								// carries the current key.
								appHelper.refreshSession(Activity_RChange_Password.this);
								String SessionKey = appHelper.getSessionKey(Activity_RChange_Password.this);
								responseMap = RequestBuilder2.requestOtp(newMobile, newPin, SessionKey);
								pendingMessage = new Message();
								pendingMessage.what = 2;
								handler.sendMessage(pendingMessage);
							}
						});
				        workerThread.start(); 
					}
					catch(Exception e)
					{
						
					}
				}
			}//end of onClick
		});//end of setOnClickListener

	}//end of onCreate
	private void initViews()
	{
		mobileEditText = findViewById(R.id.etEnterMobileNo);
		pinEditText = findViewById(R.id.etEnterPinNo);
		submitButton = findViewById(R.id.btnSubmit);
		submitButton.setEnabled(true);
		// appHelper is created here, so initViews must run before any listener or handler uses it.
		appHelper = new AepsUtils();
		mobileEditText.setOnFocusChangeListener(new OnFocusChangeListener()
		{	
			@Override
			public void onFocusChange(View view, boolean hasFocus) 
			{
				if(hasFocus)
				{
					// A focused field is scaled by 10 percent in both directions and restored to
					// 1.0 when it loses focus.
					mobileEditText.setScaleX((float) 1.1);
					mobileEditText.setScaleY((float) 1.1);
				}
				else
				{
					mobileEditText.setScaleX((float) 1.0);
					mobileEditText.setScaleY((float) 1.0);
				}
			}
		});
		pinEditText.setOnFocusChangeListener(new OnFocusChangeListener()
		{	
			@Override
			public void onFocusChange(View view, boolean hasFocus) 
			{
				if(hasFocus)
				{
					pinEditText.setScaleX((float) 1.1);
					pinEditText.setScaleY((float) 1.1);
				}
				else
				{
					pinEditText.setScaleX((float) 1.0);
					pinEditText.setScaleY((float) 1.0);
				}
			}
		});
	}
	private boolean validateInput()
	{
		boolean flag = false;
		// If either field is empty, the result is always false; a filled pin must be the SMS PIN of
		// the member logged in.
		if (mobileEditText.getText().toString().equals("") || pinEditText.getText().toString().equals(""))
		{
			if (pinEditText.getText().toString().equals(""))
			{
				Toast toast = Toast.makeText(getApplicationContext(), "Enter SMS Pin.", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			if(mobileEditText.getText().toString().equals(""))
			{
				Toast toast = Toast.makeText(getApplicationContext(), "Enter Mobile Number", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
		else if(!(pinEditText.getText().toString().equals(RequestBuilder2.PinSource.getPin())))
			{
				Toast toast = Toast.makeText(getApplicationContext(),"Enter Correct Pin Number.", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		else if(mobileEditText.length()<10) 
		{
			Toast toast = Toast.makeText(getApplicationContext(), "MobileNo cannot be less than 10 digits.", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		else  
		{
			flag = true;   
		}
		return flag;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Intent myIntent = new Intent(getApplicationContext(),Activity_MyAccount.class);
			// NEW_TASK with CLEAR_TASK clears the current task before Activity_MyAccount starts.
			// Returning true consumes the back key.
			myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(myIntent);
			finish();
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
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.globalmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean flag = true;
		switch (item.getItemId())
		{
		case R.id.action_mainhome:
			appHelper.goToHome(Activity_RChange_Password.this) ;
			break; 		
		default:
			flag = super.onOptionsItemSelected(item);
			break;
		}
		return flag;
	}
	/**
	 * The OK listener reads the mobile and pin fields at the moment of the click and passes them
	 * as the extras "mobile" and "pin". Activity_RChange_Password_OTP takes its mobile and pin
	 * from appHelper.getMobileAndPin instead.
	 */
	private void showStatusDialog(String message) 
	{				 
		final d.a.a.a_2 builder = new d.a.a.a_2(this);        
		builder.a("Status");
		builder.b(message);
		builder.a("OK",
				new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				builder.b();
				Intent myIntent = new Intent(Activity_RChange_Password.this,Activity_RChange_Password_OTP.class);
				myIntent.putExtra("mobile", mobileEditText.getText().toString());         
				myIntent.putExtra("pin", pinEditText.getText().toString());
				startActivity(myIntent);
			}
		});
		builder.a();              
	}
}
