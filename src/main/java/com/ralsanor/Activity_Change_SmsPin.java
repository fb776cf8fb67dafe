/*
 * Collects a mobile number and the current SMS PIN, checks them on the device, and asks the server
 * through RequestBuilder2 to send an OTP for changing that PIN. A click that passes the one-second
 * guard and validateInput disables the button and starts a worker thread. The worker posts message
 * 1 to show a progress dialog, runs the request, stores the reply in the shared response field,
 * then posts message 2. The handler accepts the reply only when its OldSessionKey matches the
 * stored session key, saves the new key and branches on STCODE. Code 0 leads to the OTP screen
 * through showStatusDialog.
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

public class Activity_Change_SmsPin extends android.support.v7.app.AppCompatActivity {

    //Declaring Global Variables
    private EditText mobileNo, pin;
    /**
     * Disabled while a request is in flight; every reply branch except STCODE 0 re-enables it, so
     * a successful request leaves it off.
     */
    private Button submitButton;
    private Message message;
    private Thread worker;
    @SuppressLint("NewApi")
	private AepsUtils utils;
    /**
     * Written by the worker thread before it posts message 2, and read by the handler only for
     * that message; it stays null until the first request finishes.
     */
    private HashMap<String, String> response = null;
    private Dialog progressDialog = null;
    /**
     * Elapsed-realtime milliseconds of the last accepted click; ignored clicks do not update it.
     */
    private long lastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_smspin);
        initViews();

        //Onclick Event of Submit Button
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignore clicks that follow the previous one within a second
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                // Only accepted clicks refresh the stamp. With clicks at 5000, 5600 and 6100 ms,
                // the second is dropped (600 < 1000) and the third passes (1100 since 5000).
                lastClickTime = SystemClock.elapsedRealtime();
                if (validateInput()) {
                    try {
                        //Disable the submitButton
                        submitButton.setEnabled(false);

                        // The request runs off the main thread, and the worker reaches the UI only
                        // through handler messages 1 and 2, in that order.
                        worker = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                message = new Message();
                                message.what = 1;
                                // Sent before the network call so the progress dialog is up while
                                // the request is pending.
                                handler.sendMessage(message);

                                String gMobileNo = mobileNo.getText().toString();
                                String gChangePin = pin.getText().toString();

                                utils.prepareSession(Activity_Change_SmsPin.this);

                                String gSessionKey = utils.getSessionKey(Activity_Change_SmsPin.this);
                                // The handler later reads OldSessionKey, NewSessionKey and STCODE
                                // from this map, and STMSG for most codes.
                                response = RequestBuilder2.sendSmsPinOtpRequest(gMobileNo, gChangePin, gSessionKey);

                                message = new Message();
                                message.what = 2;
                                // Posted only after response is assigned, so the handler reads
                                // this request's reply.
                                handler.sendMessage(message);
                            }
                        });
                        worker.start();
                    } catch (Exception e) {
                    }
                }
            }

            // Built with the no-argument Handler constructor while onCreate runs, so it is bound
            // to the main thread's looper and handleMessage may touch views and dialogs.
            private Handler handler = new Handler() {
                @Override
                @SuppressLint({ "UseValueOf", "NewApi" })
				public void handleMessage(Message msg) {
                    if (msg.what == 1) {
                        // Show Progress Dialog
                        progressDialog = utils.createProgressDialog("Wait", "Processing your request...", Activity_Change_SmsPin.this);
                        progressDialog.show();
                    }
                    if (msg.what == 2) {
                        // Hide Progress Dialog.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // Response Parameter(s)
                        String gOldSessionKey = response.get("OldSessionKey");
                        String gNewSessionKey = response.get("NewSessionKey");

                        //Check Old Session Key
                        String oldSessionKey = utils.getSessionKey(Activity_Change_SmsPin.this);

                        // equalsIgnoreCase returns false when OldSessionKey is absent, so such a
                        // reply goes to the authentication-failed branch; the stored key is
                        // updated only on a match.
                        if (oldSessionKey.equalsIgnoreCase(gOldSessionKey)) {
                            //Storing New SessionKey
                            utils.updateSessionKey(Activity_Change_SmsPin.this, gOldSessionKey, gNewSessionKey);

                            // STCODE must be a decimal integer string; Integer.parseInt throws
                            // NumberFormatException otherwise, including when the entry is
                            // missing.
                            int gStCode = Integer.parseInt(response.get("STCODE"));
                            //Fetching Response in IF-ELSE chain
                            if (gStCode == 0) {
                                // Success keeps the submit button disabled and hands STMSG to the
                                // status dialog, whose OK action opens the OTP screen.
                                String gStMsg = response.get("STMSG");
                                showStatusDialog(gStMsg);
                            } else if (gStCode == 1) {
                                submitButton.setEnabled(true);
                                String gStMsg = response.get("STMSG");
                                utils.showMessageDialog(gStMsg, Activity_Change_SmsPin.this);
                            } else if (gStCode == -2) {
                                submitButton.setEnabled(true);
                                String gStMsg = response.get("STMSG");
                                utils.showErrorDialog("Session Expired", "", gStMsg, Activity_Change_SmsPin.this, R.drawable.session_expired_icon);
                            } else if (gStCode == 77) {
                                submitButton.setEnabled(true);
                                // Code 77 shows a fixed text and ignores STMSG.
                                utils.showServerErrorDialog("The server is temporarily unable to process your request. Try again later.", Activity_Change_SmsPin.this);
                            } else {
                                // Any unlisted code, for example 5, is handled the same way as 1.
                                submitButton.setEnabled(true);
                                String gStMsg = response.get("STMSG");
                                utils.showMessageDialog(gStMsg, Activity_Change_SmsPin.this);
                            }
                        } else {
                            // On a session key mismatch the stored key is left unchanged and
                            // STCODE is never read.
                            submitButton.setEnabled(true);
                            utils.showErrorDialog("Error", "", "Authnetication Failed!!!", Activity_Change_SmsPin.this, R.drawable.access_denied_icon);
                        }
                    }
                }
            };
        });
    }

    //Initializing all the views and variables
    private void initViews() {
        mobileNo = (EditText) findViewById(R.id.etChangeMobileNo);
        pin = (EditText) findViewById(R.id.etChangePinNo);
        submitButton = (Button) findViewById(R.id.btnSubmitData);
        submitButton.setEnabled(true);

        // Created here so that utils exists before any listener that uses it can fire.
        utils = new AepsUtils();

        // Scales the focused field to 110% and back to 100% when it loses focus; the pin field
        // below behaves the same way.
        mobileNo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mobileNo.setScaleX(1.1f);
                    mobileNo.setScaleY(1.1f);

                } else {
                    mobileNo.setScaleX(1f);
                    mobileNo.setScaleY(1f);
                }
            }
        });

        pin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    pin.setScaleX(1.1f);
                    pin.setScaleY(1.1f);

                } else {
                    pin.setScaleX(1f);
                    pin.setScaleY(1f);
                }
            }
        });

    }

    //Method to validate Inputs(Mobile No. and PIN)
    private boolean validateInput() {
        // This is true only when both fields are non-empty, the PIN is the logged-in member's SMS
        // PIN and the mobile field has at least 10 characters.
        boolean status = false;
        // With both fields filled, the length check runs first, and the PIN must then equal
        // RequestBuilder2.PinSource.getPin() exactly, with case and spaces significant. For
        // example, mobile "98765" fails on length alone and shows only that toast.
        if (!mobileNo.getText().toString().equals("") && !pin.getText().toString().equals("")) {
        	 // length() counts characters, not digits, so any 10 characters pass this test.
        	 if (mobileNo.length() < 10) {
                 Toast toast2 = Toast.makeText(getApplicationContext(), "MobileNo cannot be less than 10 digits.", Toast.LENGTH_LONG);
                 toast2.setGravity(Gravity.CENTER | Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                 toast2.show();
             } else if (!pin.getText().toString().equals(RequestBuilder2.PinSource.getPin())) {
                 Toast toast = Toast.makeText(getApplicationContext(), "Enter Correct Pin Number.", Toast.LENGTH_LONG);
                 toast.setGravity(Gravity.CENTER | Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                 toast.show();
             } else {
            	 status = true;
             }
        	
        } else {
            // When either field is empty, one toast is shown for each empty field, PIN first, and
            // false is returned without the length or PIN checks.
            if (pin.getText().toString().equals("")) {
                Toast toast = Toast.makeText(getApplicationContext(), "Enter SMS Pin.", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER | Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
            }
            if (mobileNo.getText().toString().equals("")) {
                Toast toast = Toast.makeText(getApplicationContext(), "Enter Mobile Number", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER | Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
            }
        }

        return status;
    }

    //Method to display the status message and then open the OTP screen
    private void showStatusDialog(String imMessage) {
        final d.a.a.a_2 dialogError = new d.a.a.a_2(this);
        dialogError.a("Status");
        dialogError.b(imMessage);
        dialogError.a("OK", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogError.b();
                // The OK listener starts the OTP screen without finishing this activity, so this
                // screen stays below it.
                Intent mainIntent = new Intent(Activity_Change_SmsPin.this, Activity_Change_SmsPin_OTP.class);
                startActivity(mainIntent);
            }
        });
        dialogError.a();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_home:
                // The home item hands navigation to utils.goToHome; any other item goes to the
                // superclass.
                utils.goToHome(Activity_Change_SmsPin.this);
                return true;

            default:
                return super.onOptionsItemSelected(item);

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // finish() closes this screen, and the key event is still passed on to the superclass.
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
