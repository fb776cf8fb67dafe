/*
 * Collects a mobile number and SMS PIN, checks them locally, then asks
 * RequestBuilder2.requestEmailChangeOtp for an email-change OTP on a worker thread and passes the
 * reply back to the main thread through a Handler. The worker sends message 1 before the request
 * to show a progress dialog and message 2 after storing the reply in responseMap, so the main
 * thread reads responseMap only once what 2 arrives. A reply is acted on only when its
 * OldSessionKey matches the stored new freshness key; both keys are then saved and STCODE picks
 * the dialog. Status 0 opens Activity_Change_Email_OTP once the user taps OK. The submit button
 * stays disabled from the start of a request until a non-zero status or a key mismatch re-enables
 * it.
 */
package com.ralsanor;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralsanor.Utils.AepsUtils;
import com.ralsanor.Utils.RequestBuilder2;

import d.a.a.a_2;

import java.util.HashMap;
import android.view.Gravity;

public class Activity_Change_Email_Address extends android.support.v7.app.AppCompatActivity {
    
    private EditText mobileNoField;
    private EditText pinField;
    @SuppressLint("NewApi")
    private AepsUtils appUtils;
    /**
     * A new Message is built for each send, because a Message already handed to the queue cannot
     * be sent again until it has been handled.
     */
    private Message pendingMessage;
    /**
     * Refers to the most recent request thread; each accepted tap that passes validation replaces
     * it.
     */
    private Thread worker;
    /**
     * Written by the worker thread and read on the main thread only in the what 2 branch; null
     * until the first request returns.
     */
    private HashMap<String, String> responseMap = null;
    /**
     * Created on what 1 and dismissed on what 2; the null and isShowing checks keep a dismiss from
     * running on a dialog that was never shown.
     */
    private Dialog progressDialog = null;
    private Button submitButton;
    /**
     * Time in elapsedRealtime milliseconds of the last tap that got past the one-second gate,
     * starting at 0.
     */
    private long lastClickTime = 0;

    /**
     * bindViews must run before the listener is attached, because submitButton stays null until it
     * has been looked up.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView((int) R.layout.activity_change_email_address);
        bindViews();
        submitButton.setOnClickListener(new View.OnClickListener() {
            // Created with no Looper argument while onCreate runs on the main thread, so it binds
            // to the main thread's Looper and the worker can hand UI work to it.
            private Handler messageHandler = new Handler() {
                @SuppressLint("NewApi")
                public void handleMessage(Message msg) {
                    // what 1 comes from the worker just before the network call, so the progress
                    // dialog is on screen while the request blocks.
                    if (msg.what == 1) {
                        Activity_Change_Email_Address.this.progressDialog = Activity_Change_Email_Address.this.appUtils.createProgressDialog("Wait", "Processing your request...", Activity_Change_Email_Address.this);
                        Activity_Change_Email_Address.this.progressDialog.show();
                    }
                    // what 2 comes only after the worker has assigned responseMap, so the reads
                    // below see this request's reply.
                    if (msg.what == 2) {
                        if (Activity_Change_Email_Address.this.progressDialog != null && Activity_Change_Email_Address.this.progressDialog.isShowing()) {
                            Activity_Change_Email_Address.this.progressDialog.dismiss();
                        }
                        String oldFr = (String) Activity_Change_Email_Address.this.responseMap.get("OldSessionKey");
                        String newFr = (String) Activity_Change_Email_Address.this.responseMap.get("NewSessionKey");
                        // The response is trusted only if it echoes the session key this client sent
                        if (Activity_Change_Email_Address.this.appUtils.getNewFreshnessKey(Activity_Change_Email_Address.this).equalsIgnoreCase(oldFr)) {
                            // The key pair is saved before STCODE is read, so it advances for
                            // every status that passes the key check, including error statuses.
                            Activity_Change_Email_Address.this.appUtils.saveFreshnessKeys(Activity_Change_Email_Address.this, oldFr, newFr);
                            // STCODE arrives as text; for example "-2" parses to -2 and selects
                            // the session-expired branch.
                            int stcode = Integer.parseInt((String) Activity_Change_Email_Address.this.responseMap.get("STCODE"));
                            // On success the button stays disabled; the local status dialog's OK
                            // button moves the user on to the OTP screen.
                            if (stcode == 0) {
                                Activity_Change_Email_Address.this.showStatusDialog((String) Activity_Change_Email_Address.this.responseMap.get("STMSG"));
                            } else if (stcode == 1) {
                                Activity_Change_Email_Address.this.submitButton.setEnabled(true);
                                Activity_Change_Email_Address.this.appUtils.showStatusDialog((String) Activity_Change_Email_Address.this.responseMap.get("STMSG"), Activity_Change_Email_Address.this);
                            } else if (stcode == -2) {
                                Activity_Change_Email_Address.this.submitButton.setEnabled(true);
                                Activity_Change_Email_Address.this.appUtils.showLoginAlertOk("Session Expired", "", (String) Activity_Change_Email_Address.this.responseMap.get("STMSG"), Activity_Change_Email_Address.this, (int) R.drawable.session_expired_icon);
                            } else if (stcode == 77) {
                                Activity_Change_Email_Address.this.submitButton.setEnabled(true);
                                Activity_Change_Email_Address.this.appUtils.showServerDownDialog("The server is temporarily unable to process your request. Try again later.", Activity_Change_Email_Address.this);
                            } else {
                                Activity_Change_Email_Address.this.submitButton.setEnabled(true);
                                Activity_Change_Email_Address.this.appUtils.showStatusDialog((String) Activity_Change_Email_Address.this.responseMap.get("STMSG"), Activity_Change_Email_Address.this);
                            }
                            // Returning here skips the authentication-failure alert, which is
                            // meant only for a key mismatch.
                            return;
                        }
                        // Reached when OldSessionKey does not match the stored new key, even
                        // ignoring case; the button is re-enabled so the user can retry.
                        Activity_Change_Email_Address.this.submitButton.setEnabled(true);
                        Activity_Change_Email_Address.this.appUtils.showLoginAlertOk("Error", "", "Authnetication Failed!!!", Activity_Change_Email_Address.this, (int) R.drawable.access_denied_icon);
                    }
                }
            };

            public void onClick(View v) {
                // Ignore repeated taps within one second
                if (SystemClock.elapsedRealtime() - Activity_Change_Email_Address.this.lastClickTime >= 1000) {
                    // The time is stamped before validation, so a tap rejected by validateInput
                    // also starts a new one-second window. For example, taps at 5000 ms and 5600
                    // ms leave only the first accepted, and a tap at 6100 ms is accepted again.
                    Activity_Change_Email_Address.this.lastClickTime = SystemClock.elapsedRealtime();
                    // validateInput runs on the main thread and shows its own toasts; when it
                    // fails, nothing is sent and the button stays enabled.
                    if (Activity_Change_Email_Address.this.validateInput()) {
                        try {
                            // Disabling before the thread starts means a second request cannot
                            // begin while this one runs; only the handler turns the button back
                            // on.
                            Activity_Change_Email_Address.this.submitButton.setEnabled(false);
                             Activity_Change_Email_Address.this.worker = new Thread(new Runnable() {
                                public void run() {
                                    Activity_Change_Email_Address.this.pendingMessage = new Message();
                                    Activity_Change_Email_Address.this.pendingMessage.what = 1;
                                    messageHandler.sendMessage(Activity_Change_Email_Address.this.pendingMessage);
                                    // The field text is read on the worker thread just before the
                                    // request is built.
                                    String lMobile = Activity_Change_Email_Address.this.mobileNoField.getText().toString();
                                    String lPin = Activity_Change_Email_Address.this.pinField.getText().toString();
                                    Activity_Change_Email_Address.this.appUtils.getOldFreshnessKey(Activity_Change_Email_Address.this);
                                    // Only the new freshness key goes into the request; the
                                    // handler later expects the reply's OldSessionKey to equal it.
                                    String newFr = Activity_Change_Email_Address.this.appUtils.getNewFreshnessKey(Activity_Change_Email_Address.this);
                                    // Blocking network call; the reply is parked in responseMap
                                    // for the handler to read on what 2.
                                    Activity_Change_Email_Address.this.responseMap = RequestBuilder2.requestEmailChangeOtp(lMobile, lPin, newFr);
                                    Activity_Change_Email_Address.this.pendingMessage = new Message();
                                    Activity_Change_Email_Address.this.pendingMessage.what = 2;
                                    messageHandler.sendMessage(Activity_Change_Email_Address.this.pendingMessage);
                                }
                            });
                            Activity_Change_Email_Address.this.worker.start();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        });
    }


    /**
     * Shows a toast for each problem and returns true only when both fields are filled, the PIN is
     * the logged-in member's SMS PIN and the mobile number has at least 10 characters.
     */
    private boolean validateInput() {
        boolean validated = false;
        // If either field is blank, each blank field gets its own toast and no later check runs,
        // so two empty fields give two toasts.
        if (this.mobileNoField.getText().toString().equals("") || this.pinField.getText().toString().equals("")) {
            if (this.pinField.getText().toString().equals("")) {
                Toast toast = Toast.makeText(getApplicationContext(), "Enter SMS Pin.", 1);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            if (this.mobileNoField.getText().toString().equals("")) {
                Toast toast2 = Toast.makeText(getApplicationContext(), "Enter Mobile Number", 1);
                toast2.setGravity(Gravity.CENTER, 0, 0);
                toast2.show();
            }
        } else if (!this.pinField.getText().toString().equals(RequestBuilder2.PinSource.getPin())) {
                // The PIN must exactly equal RequestBuilder2.PinSource.getPin(); a mismatch stops
                // validation before the length check.
                Toast toast3 = Toast.makeText(getApplicationContext(), "Enter Correct Pin Number.", 1);
                toast3.setGravity(Gravity.CENTER, 0, 0);
                toast3.show();
        } else if (this.mobileNoField.length() < 10) {
            // length() counts characters, so this check alone lets through any entry of ten or
            // more characters, for example "98765" fails and "9876543210" passes.
            Toast toast4 = Toast.makeText(getApplicationContext(), "MobileNo cannot be less than 10 digits.", 1);
            toast4.setGravity(Gravity.CENTER, 0, 0);
            toast4.show();
        } else {
            validated = true;
        }
        return validated;
    }

    /**
     * Looks up the views, enables the button and creates the AepsUtils instance; every listener
     * and handler in this class depends on these fields, so this must run first in onCreate.
     */
    private void bindViews() {
        this.mobileNoField = (EditText) findViewById(R.id.etEnterMobileNo);
        this.pinField = (EditText) findViewById(R.id.etEnterPinNo);
        this.submitButton = (Button) findViewById(R.id.btnSubmit);
        this.submitButton.setEnabled(true);
        this.appUtils = new AepsUtils();
        // The field with focus is scaled up 10 percent on both axes and goes back to normal size
        // when it loses focus.
        this.mobileNoField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Activity_Change_Email_Address.this.mobileNoField.setScaleX(1.1f);
                    Activity_Change_Email_Address.this.mobileNoField.setScaleY(1.1f);
                    return;
                }
                Activity_Change_Email_Address.this.mobileNoField.setScaleX(1.0f);
                Activity_Change_Email_Address.this.mobileNoField.setScaleY(1.0f);
            }
        });
        this.pinField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Activity_Change_Email_Address.this.pinField.setScaleX(1.1f);
                    Activity_Change_Email_Address.this.pinField.setScaleY(1.1f);
                    return;
                }
                Activity_Change_Email_Address.this.pinField.setScaleX(1.0f);
                Activity_Change_Email_Address.this.pinField.setScaleY(1.0f);
            }
        });
    }

    /**
     * Used only for STCODE 0. The OK listener calls b() on the a_2 object and then starts
     * Activity_Change_Email_OTP without finishing this activity.
     */
    private void showStatusDialog(String statusMsg) {
        final a_2 postPayDlg = new a_2(this);
        postPayDlg.a("Status");
        postPayDlg.b(statusMsg);
        postPayDlg.a("OK", new View.OnClickListener() {
            public void onClick(View v) {
                postPayDlg.b();
                Activity_Change_Email_Address.this.startActivity(new Intent(Activity_Change_Email_Address.this, Activity_Change_Email_OTP.class));
            }
        });
        postPayDlg.a();
    }

    /**
     * Inflates the home_settings menu; returning true makes it appear.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_settings, menu);
        return true;
    }

    /**
     * action_home goes to AepsUtils.navigateToHome; every other item is passed on to the
     * superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_home:
                this.appUtils.navigateToHome(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Back finishes the activity, and the event still goes to the superclass, whose result is
     * returned.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
