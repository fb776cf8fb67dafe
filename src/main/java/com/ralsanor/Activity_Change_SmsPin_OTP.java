/*
 * Completes the SMS PIN change by sending a new PIN together with the server's OTP, and lets the
 * user ask for another OTP. onCreate loads the account id and key once, and both the submit path
 * and the resend path use them. Each path runs its request on a background thread, which posts
 * message 1 to show a progress dialog and message 2 after storing the reply in that path's own
 * response field. Each handler accepts a reply only if its OldSessionKey matches the stored
 * session key, then saves the new key and branches on STCODE. The two paths keep separate threads,
 * messages, dialogs and response fields, so a resend does not overwrite a submit reply.
 */
package com.ralsanor;

import android.annotation.SuppressLint;
import android.app.Dialog;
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

public class Activity_Change_SmsPin_OTP extends android.support.v7.app.AppCompatActivity {

    //Declaring Global Variables

    private EditText newPinField, otpField;
    /**
     * Disabled while a submit is pending; every submit reply branch except STCODE 0 re-enables it.
     */
    private Button submitButton;
    /**
     * Disabled while a resend is pending and re-enabled as soon as its reply arrives, whatever the
     * outcome.
     */
    private TextView resendOtpView;

    private Thread submitThread, resendThread;
    private Message submitMessage, resendMessage;

    @SuppressLint("NewApi")
    private AepsUtils utils;

    /**
     * Set by submitThread before it posts message 2 and read only by the submit handler.
     */
    private HashMap<String, String> submitResponse = null;
    /**
     * Set by resendThread before it posts message 2 and read only by resendHandler.
     */
    private HashMap<String, String> resendResponse = null;
    private Dialog resendDialog = null;
    private Dialog submitDialog = null;

    /**
     * Empty until onCreate fills them from getAccountCredentials; both request paths send them.
     */
    private String accountId = "", accountKey = "";
    /**
     * Guards only the submit button; the resend view relies on being disabled instead.
     */
    private long lastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_smspin_otp);
        initViews();

        // The returned array must hold at least two entries: index 0 is used as the account id and
        // index 1 as the account key.
        String[] keys = utils.getAccountCredentials(Activity_Change_SmsPin_OTP.this);
        accountId = keys[0];
        accountKey = keys[1];

        // Resend has no one-second guard; repeat taps are blocked because resendOtp disables this
        // view until the reply is handled.
        resendOtpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Method call to resend Otp
                resendOtp();
            }
        });

        //OnClick Event of Submit Button
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignore clicks that follow the previous one within a second
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                // Only accepted clicks refresh the stamp, so a tap 700 ms after an accepted one is
                // dropped, and so is any later tap until 1000 ms have passed since that accepted
                // one.
                lastClickTime = SystemClock.elapsedRealtime();
                //Validating the Inputs(onButtonClick Method)
                if (validateInput()) {
                    //Checking for Empty Fields
                    if (otpField.getText().toString().equals("")) {
                        Toast toast = Toast.makeText(getApplicationContext(), "One Time Password cannot be blank.", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER | Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                        toast.show();
                    } else {
                        // The check runs on the trimmed text, so " 0123" is rejected; the text
                        // sent later is read without trimming.
                        if (newPinField.getText().toString().trim().startsWith("0")) {
                            Toast toast = Toast.makeText(getApplicationContext(),
                                    "SmsPin cannot start with 0.",
                                    Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER | Gravity
                                    .CENTER_HORIZONTAL | Gravity
                                    .CENTER_VERTICAL, 0, 0);
                            toast.show();
                        } else {
                        	try {
                                 //Disable the submitButton
                                 submitButton.setEnabled(false);

                                 //Fetching from variables from EditText
                                 submitThread = new Thread(new Runnable() {
                                     @Override
                                     public void run() {
                                         submitMessage = new Message();
                                         submitMessage.what = 1;
                                         // Shows the progress dialog before the network call
                                         // starts.
                                         handler.sendMessage(submitMessage);

                                         // The fields are read on the worker thread after the
                                         // button was disabled. sPin holds the OTP field's text.
                                         String sNewPin = newPinField.getText().toString();
                                         String sPin = otpField.getText().toString();
                                         
                                         utils.prepareSession(Activity_Change_SmsPin_OTP.this);

                                         String gSessionKey = utils.getSessionKey(Activity_Change_SmsPin_OTP.this);
                                         // changeSmsPin receives the account id and key loaded in
                                         // onCreate, the new PIN, the OTP and the current session
                                         // key.
                                         submitResponse = RequestBuilder2.changeSmsPin(accountId, accountKey, sNewPin, sPin, gSessionKey);

                                         submitMessage = new Message();
                                         submitMessage.what = 2;
                                         // Posted after submitResponse is set, so the handler
                                         // reads this request's reply.
                                         handler.sendMessage(submitMessage);
                                     }
                                 });
                                 submitThread.start();
                             } catch (Exception e) {
                             }
                        }
                    }

                }
            }

            // Created during onCreate through the no-argument constructor, so it is bound to the
            // main looper and may update views.
            private Handler handler = new Handler() {
                @Override
                @SuppressLint({ "UseValueOf", "NewApi" })
				public void handleMessage(Message msg) {
                    if (msg.what == 1) {
                        // Show Progress Dialog
                        submitDialog = utils.createProgressDialog("Wait", "Processing your request...", Activity_Change_SmsPin_OTP.this);
                        submitDialog.show();
                    }
                    if (msg.what == 2) {
                        // Hide Progress Dialog.
                        if (submitDialog != null && submitDialog.isShowing()) {
                            submitDialog.dismiss();
                        }
                        // Response Parameter(s)
                        String gOldSessionKey = submitResponse.get("OldSessionKey");
                        String gNewSessionKey = submitResponse.get("NewSessionKey");

                        //Check Old Session Key
                        String oldSessionKey = utils.getSessionKey(Activity_Change_SmsPin_OTP.this);

                        // equalsIgnoreCase returns false for a missing OldSessionKey, which sends
                        // the reply to the authentication-failed branch; the key is updated only
                        // on a match.
                        if (oldSessionKey.equalsIgnoreCase(gOldSessionKey)) {
                            //Storing New SessionKey
                            utils.updateSessionKey(Activity_Change_SmsPin_OTP.this, gOldSessionKey, gNewSessionKey);

                            // STCODE must be a decimal integer string; Integer.parseInt throws
                            // NumberFormatException otherwise.
                            int gStCode = Integer.parseInt(submitResponse.get("STCODE"));

                            //Fetching Response in IF-ELSE chain
                            if (gStCode == 0) {
                                String gStMsg = submitResponse.get("STMSG");
                                // Success shows a success dialog and leaves the submit button
                                // disabled, so no second submit can start from this screen.
                                utils.showSuccessDialog("Success", "", gStMsg, Activity_Change_SmsPin_OTP.this, R.drawable.success_logo);
                            } else if (gStCode == 1) {
                                submitButton.setEnabled(true);
                                String gStMsg = submitResponse.get("STMSG");
                                utils.showMessageDialog(gStMsg, Activity_Change_SmsPin_OTP.this);
                            } else if (gStCode == -2) {
                                submitButton.setEnabled(true);
                                String gStMsg = submitResponse.get("STMSG");
                                utils.showErrorDialog("Session Expired", "", gStMsg, Activity_Change_SmsPin_OTP.this, R.drawable.session_expired_icon);
                            } else if (gStCode == 77) {
                                submitButton.setEnabled(true);
                                // Code 77 uses a fixed text and ignores STMSG.
                                utils.showServerErrorDialog("The server is temporarily unable to process your request. Try again later.", Activity_Change_SmsPin_OTP.this);
                            } else {
                                // Any unlisted code is treated like 1: the button comes back and
                                // STMSG is shown.
                                submitButton.setEnabled(true);
                                String gStMsg = submitResponse.get("STMSG");
                                utils.showMessageDialog(gStMsg, Activity_Change_SmsPin_OTP.this);
                            }
                        } else {
                            submitButton.setEnabled(true);
                            // On a session key mismatch the stored key stays unchanged and STCODE
                            // is not read.
                            utils.showErrorDialog("Error", "", "Authnetication Failed!!!", Activity_Change_SmsPin_OTP.this, R.drawable.access_denied_icon);
                        }
                    }
                }
            };

        });
    }

    //Initializing all the views and variables
    private void initViews() {
        newPinField = (EditText) findViewById(R.id.etNewPin);
        otpField = (EditText) findViewById(R.id.etChangePinOtp);
        submitButton = (Button) findViewById(R.id.btnSubmitPin);
        submitButton.setEnabled(true);

        // Created here, before any listener or handler that uses it can run.
        utils = new AepsUtils();
        resendOtpView = (TextView) findViewById(R.id.tvResendOtpPin);

        // Scales the focused field to 110% and back to 100% when it loses focus; otpField below
        // behaves the same way.
        newPinField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    newPinField.setScaleX(1.1f);
                    newPinField.setScaleY(1.1f);

                } else {
                    newPinField.setScaleX(1f);
                    newPinField.setScaleY(1f);
                }
            }
        });

        otpField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    otpField.setScaleX(1.1f);
                    otpField.setScaleY(1.1f);

                } else {
                    otpField.setScaleX(1f);
                    otpField.setScaleY(1f);
                }
            }
        });
    }

    //Method to validate the new PIN and OTP fields
    public boolean validateInput() {
        // Checks only that both fields are non-empty, showing a toast for each empty field, new
        // PIN first. Content rules such as the leading-zero check are applied afterwards in the
        // click handler.
        boolean status = true;
        if (newPinField.getText().toString().equals("") || otpField.getText().toString().equals("")) {
            if (newPinField.getText().toString().equals("")) {
                Toast toast = Toast.makeText(getApplicationContext(), "Enter New Password", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER | Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
            }
            if (otpField.getText().toString().equals("")) {
                Toast toast = Toast.makeText(getApplicationContext(), "Enter OTP ", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER | Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
            }
            status = false;
        }
        return status;

    }

    //Method to resend otp
    public void resendOtp() {
        try {
            // Disabled before the thread starts so further taps are ignored until message 2
            // re-enables it.
            resendOtpView.setEnabled(false);
            resendThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    resendMessage = new Message();
                    resendMessage.what = 1;
                    // Shows the resend progress dialog before the network call.
                    resendHandler.sendMessage(resendMessage);
                    
                    utils.prepareSession(Activity_Change_SmsPin_OTP.this);

                    String gSessionKey = utils.getSessionKey(Activity_Change_SmsPin_OTP.this);
                    
                    // sendSmsPinOtpRequest receives accountId and accountKey as its first two
                    // arguments here, together with the current session key.
                    resendResponse = RequestBuilder2.sendSmsPinOtpRequest(accountId, accountKey, gSessionKey);

                    resendMessage = new Message();
                    resendMessage.what = 2;
                    // Posted after resendResponse is assigned, so resendHandler reads this reply.
                    resendHandler.sendMessage(resendMessage);
                }
            });
            resendThread.start();
        } catch (Exception e) {
        }
    }

    /**
     * As a field initializer it is built while the activity is constructed on the main thread and
     * bound to that looper. utils is dereferenced only when a message arrives, after onCreate has
     * set it.
     */
    private Handler resendHandler = new Handler() {
        @Override
        @SuppressLint({ "UseValueOf", "NewApi" })
		public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Show Progress Dialog.
                resendDialog = utils.createProgressDialog("Wait", "Processing your request...", Activity_Change_SmsPin_OTP.this);
                resendDialog.show();
            }
            if (msg.what == 2) {

                // Hide Progress Dialog
                if (resendDialog != null && resendDialog.isShowing()) {
                    resendDialog.dismiss();
                }
                // Re-enabled before the reply is checked, so a failed or mismatched resend can be
                // retried at once.
                resendOtpView.setEnabled(true);

                // Response Parameter(s)
                String gOldSessionKey = resendResponse.get("OldSessionKey");
                String gNewSessionKey = resendResponse.get("NewSessionKey");

                //Check Old Session Key
                String oldSessionKey = utils.getSessionKey(Activity_Change_SmsPin_OTP.this);

                // A missing or different OldSessionKey leads to the authentication-failed dialog
                // and leaves the stored key unchanged.
                if (oldSessionKey.equalsIgnoreCase(gOldSessionKey)) {
                    //Storing New SessionKey
                    utils.updateSessionKey(Activity_Change_SmsPin_OTP.this, gOldSessionKey, gNewSessionKey);

                    // STCODE must parse as an integer, as in the submit handler.
                    int gStCode = Integer.parseInt(resendResponse.get("STCODE"));

                    //Fetching Response in IF-ELSE chain
                    if (gStCode == 0) {
                        // Codes 0 and 1 and any unlisted code all show STMSG in a plain message
                        // dialog; no branch here touches the submit button.
                        String gStMsg = resendResponse.get("STMSG");
                        utils.showMessageDialog(gStMsg, Activity_Change_SmsPin_OTP.this);
                    } else if (gStCode == 1) {
                        String gStMsg = resendResponse.get("STMSG");
                        utils.showMessageDialog(gStMsg, Activity_Change_SmsPin_OTP.this);
                    } else if (gStCode == -2) {
                        String gStMsg = resendResponse.get("STMSG");
                        utils.showErrorDialog("Session Expired", "", gStMsg, Activity_Change_SmsPin_OTP.this, R.drawable.session_expired_icon);
                    } else if (gStCode == 77) {
                        // Code 77 shows a fixed text and ignores STMSG.
                        utils.showServerErrorDialog("The server is temporarily unable to process your request. Try again later.", Activity_Change_SmsPin_OTP.this);
                    } else {
                        String gStMsg = resendResponse.get("STMSG");
                        utils.showMessageDialog(gStMsg, Activity_Change_SmsPin_OTP.this);
                    }
                } else {
                    utils.showErrorDialog("Error", "", "Authnetication Failed!!!", Activity_Change_SmsPin_OTP.this, R.drawable.access_denied_icon);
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

        switch (item.getItemId()) {
            case R.id.action_home:
                // The home item hands navigation to utils.goToHome; any other item goes to the
                // superclass.
                utils.goToHome(Activity_Change_SmsPin_OTP.this);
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
