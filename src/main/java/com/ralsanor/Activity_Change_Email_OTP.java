/*
 * Second step of an email change: takes the old email, new email and OTP, validates them, and
 * sends them with the stored user id and token to RequestBuilder2.submitEmailChange on a worker
 * thread, while a resend link requests a fresh OTP on its own thread. Submit and resend each have
 * their own Handler, Message, Thread, response map and progress dialog. The two paths share
 * userId, userToken and the freshness keys kept through AepsUtils. Each handler acts on a reply
 * only when its OldSessionKey equals the current new freshness key, saves the returned pair, then
 * branches on STCODE. userId and userToken are filled in onCreate, before either listener can
 * fire.
 */
package com.ralsanor;

import android.annotation.SuppressLint;
import android.app.Dialog;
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
import android.widget.TextView;
import android.widget.Toast;

import com.ralsanor.Utils.AepsUtils;
import com.ralsanor.Utils.RequestBuilder2;

import java.util.HashMap;
import android.view.Gravity;

public class Activity_Change_Email_OTP extends android.support.v7.app.AppCompatActivity {

    /**
     * Resend-path message; a new one is created for each send, so a Message already in the queue
     * is never reused.
     */
    private Message resendMessage;
    /**
     * Refers to the latest resend thread; resendOtp replaces it on each call.
     */
    private Thread resendThread;
    private EditText oldEmailField;
    private EditText newEmailField;
    @SuppressLint("NewApi")
    private AepsUtils appUtils;
    private EditText otpField;
    private Message submitMessage;
    private Thread submitThread;
    /**
     * Filled by the submit worker and read on the main thread only after submit message 2 arrives;
     * null before that.
     */
    private HashMap<String, String> submitResponse = null;
    /**
     * Filled by the resend worker and read on the main thread only after resend message 2 arrives;
     * null before that.
     */
    private HashMap<String, String> resendResponse = null;
    private Button submitButton;
    /**
     * Progress dialog for resend, kept apart from submitDialog so a resend and a submit dismiss
     * only their own dialog.
     */
    private Dialog resendDialog = null;
    private Dialog submitDialog = null;
    /**
     * Element 0 of getMobileAndPin, set in onCreate; it is the first argument to both
     * submitEmailChange and the resend request.
     */
    private String userId = "";
    private TextView resendText;
    private long lastClickTime = 0;
    /**
     * Element 1 of getMobileAndPin, sent next to userId by both the submit and the resend request.
     */
    private String userToken = "";
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView((int) R.layout.activity_change_email_otp);
        // bindViews must come first, because appUtils is created there and is used on the next
        // line.
        bindViews();
        String[] fetchedContact = this.appUtils.getMobileAndPin(this);
        this.userId = fetchedContact[0];
        this.userToken = fetchedContact[1];

        // A tap on the resend text goes straight to resendOtp with no time gate; overlapping
        // resends are prevented by disabling the link while a request is running.
        this.resendText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Activity_Change_Email_OTP.this.resendOtp();
            }
        });


        this.submitButton.setOnClickListener(new View.OnClickListener() {
            // what 1 shows the progress dialog, what 2 handles submitResponse.
            private Handler messageHandler = new Handler() {
                @SuppressLint("NewApi")
                @Override
                public void handleMessage(Message msg) {
                    // what 1 arrives before the worker makes the network call, so the progress
                    // dialog covers the whole request.
                    if (msg.what == 1) {
                        Activity_Change_Email_OTP.this.submitDialog = Activity_Change_Email_OTP.this.appUtils.createProgressDialog("Wait", "Processing your request...", Activity_Change_Email_OTP.this);
                        Activity_Change_Email_OTP.this.submitDialog.show();
                    }
                    // what 2 is sent only after submitResponse has been assigned, so the reads
                    // below see this submission's reply.
                    if (msg.what == 2) {
                        if (Activity_Change_Email_OTP.this.submitDialog != null && Activity_Change_Email_OTP.this.submitDialog.isShowing()) {
                            Activity_Change_Email_OTP.this.submitDialog.dismiss();
                        }
                        String oldFr = (String) Activity_Change_Email_OTP.this.submitResponse.get("OldSessionKey");
                        String newFr = (String) Activity_Change_Email_OTP.this.submitResponse.get("NewSessionKey");
                        // The response is trusted only if it echoes the session key this client sent
                        if (Activity_Change_Email_OTP.this.appUtils.getNewFreshnessKey(Activity_Change_Email_OTP.this).equalsIgnoreCase(oldFr)) {
                            // The pair is saved before the switch, so every status that passes the
                            // key check updates the stored keys.
                            Activity_Change_Email_OTP.this.appUtils.saveFreshnessKeys(Activity_Change_Email_OTP.this, oldFr, newFr);
                            // STCODE is parsed from text; "77", for example, selects the
                            // server-down dialog.
                            switch (Integer.parseInt((String) Activity_Change_Email_OTP.this.submitResponse.get("STCODE"))) {
                                case -2:
                                    Activity_Change_Email_OTP.this.submitButton.setEnabled(true);
                                    Activity_Change_Email_OTP.this.appUtils.showLoginAlertOk("Session Expired", "", (String) Activity_Change_Email_OTP.this.submitResponse.get("STMSG"), Activity_Change_Email_OTP.this, (int) R.drawable.session_expired_icon);
                                    return;
                                // On success the submit button stays disabled and a fixed success
                                // message is shown through showLoginAlert, not the reply's text.
                                case 0:
                                    String statusMessage = (String) Activity_Change_Email_OTP.this.submitResponse.get("StatusMessage");
                                    Activity_Change_Email_OTP.this.appUtils.showLoginAlert("Success", "", "Your Email Address Successfully Changed", Activity_Change_Email_OTP.this, (int) R.drawable.success_logo);
                                    return;
                                // Status 1 and the default case both re-enable the button and show
                                // the server's STMSG.
                                case 1:
                                    Activity_Change_Email_OTP.this.submitButton.setEnabled(true);
                                    Activity_Change_Email_OTP.this.appUtils.showStatusDialog((String) Activity_Change_Email_OTP.this.submitResponse.get("STMSG"), Activity_Change_Email_OTP.this);
                                    return;
                                case 77:
                                    Activity_Change_Email_OTP.this.submitButton.setEnabled(true);
                                    Activity_Change_Email_OTP.this.appUtils.showServerDownDialog("The server is temporarily unable to process your request. Try again later.", Activity_Change_Email_OTP.this);
                                    return;
                                default:
                                    Activity_Change_Email_OTP.this.submitButton.setEnabled(true);
                                    Activity_Change_Email_OTP.this.appUtils.showStatusDialog((String) Activity_Change_Email_OTP.this.submitResponse.get("STMSG"), Activity_Change_Email_OTP.this);
                                    return;
                            }
                        }
                        // Reached only on a key mismatch, compared ignoring case; the button is
                        // re-enabled so the user can try again.
                        Activity_Change_Email_OTP.this.submitButton.setEnabled(true);
                        Activity_Change_Email_OTP.this.appUtils.showLoginAlertOk("Error", "", "Authnetication Failed!!!", Activity_Change_Email_OTP.this, (int) R.drawable.access_denied_icon);
                    }
                }
            };

            public void onClick(View v) {
                // Ignore repeated taps within one second
                if (SystemClock.elapsedRealtime() - Activity_Change_Email_OTP.this.lastClickTime >= 1000) {
                    // The stamp is taken before validation, so a rejected tap also restarts the
                    // one-second window.
                    Activity_Change_Email_OTP.this.lastClickTime = SystemClock.elapsedRealtime();
                    // validateInput shows its own toasts and returns false on any problem, leaving
                    // the button enabled.
                    if (Activity_Change_Email_OTP.this.validateInput()) {
                        if (Activity_Change_Email_OTP.this.otpField.getText().toString().equals("")) {
                            Toast toast = Toast.makeText(Activity_Change_Email_OTP.this.getApplicationContext(), "One Time Password cannot be blank.", 1);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            return;
                        }
                        try {
                            // Turned off before the thread starts, so a double submit cannot start
                            // two requests; the handler turns it back on for non-success outcomes.
                            Activity_Change_Email_OTP.this.submitButton.setEnabled(false);
                            Activity_Change_Email_OTP.this.submitThread = new Thread(new Runnable() {
                                public void run() {
                                    // Message 1 is sent before the fields are read and the request
                                    // is made, so the dialog appears right away.
                                    Activity_Change_Email_OTP.this.submitMessage = new Message();
                                    Activity_Change_Email_OTP.this.submitMessage.what = 1;
                                    messageHandler.sendMessage(Activity_Change_Email_OTP.this.submitMessage);
                                    // The three field values are read on the worker thread at send
                                    // time.
                                    String oldEmail = Activity_Change_Email_OTP.this.oldEmailField.getText().toString();
                                    String newEmail = Activity_Change_Email_OTP.this.newEmailField.getText().toString();
                                    String otp = Activity_Change_Email_OTP.this.otpField.getText().toString();
                                    Activity_Change_Email_OTP.this.appUtils.getOldFreshnessKey(Activity_Change_Email_OTP.this);
                                    // Only the new freshness key is sent; the handler then
                                    // requires the reply's OldSessionKey to equal it.
                                    String newFr = Activity_Change_Email_OTP.this.appUtils.getNewFreshnessKey(Activity_Change_Email_OTP.this);
                                    // Blocking network call carrying the stored id and token, both
                                    // emails, the OTP and the key; the reply goes into
                                    // submitResponse.
                                    Activity_Change_Email_OTP.this.submitResponse = RequestBuilder2.submitEmailChange(Activity_Change_Email_OTP.this.userId, Activity_Change_Email_OTP.this.userToken, oldEmail, newEmail, otp, newFr);
                                    Activity_Change_Email_OTP.this.submitMessage = new Message();
                                    Activity_Change_Email_OTP.this.submitMessage.what = 2;
                                    messageHandler.sendMessage(Activity_Change_Email_OTP.this.submitMessage);
                                }
                            });
                            Activity_Change_Email_OTP.this.submitThread.start();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        });
    }

    /**
     * Looks up every view and creates the AepsUtils instance; onCreate and every listener rely on
     * these fields, so this runs first.
     */
    private void bindViews() {
        this.oldEmailField = (EditText) findViewById(R.id.etEnterOldEmailId);
        this.newEmailField = (EditText) findViewById(R.id.etEnterNewEmailId);
        this.otpField = (EditText) findViewById(R.id.etEnterOtp);
        this.submitButton = (Button) findViewById(R.id.btnSubmit);
        // The button starts enabled, so the first submit is never blocked by an earlier disabled
        // state.
        this.submitButton.setEnabled(true);
        this.appUtils = new AepsUtils();
        this.resendText = (TextView) findViewById(R.id.tvResendOtp);
        // Each input field grows 10 percent while it has focus and goes back to normal size on
        // blur; the same pattern repeats for all three fields.
        this.oldEmailField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Activity_Change_Email_OTP.this.oldEmailField.setScaleX(1.1f);
                    Activity_Change_Email_OTP.this.oldEmailField.setScaleY(1.1f);
                    return;
                }
                Activity_Change_Email_OTP.this.oldEmailField.setScaleX(1.0f);
                Activity_Change_Email_OTP.this.oldEmailField.setScaleY(1.0f);
            }
        });
        this.newEmailField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Activity_Change_Email_OTP.this.newEmailField.setScaleX(1.1f);
                    Activity_Change_Email_OTP.this.newEmailField.setScaleY(1.1f);
                    return;
                }
                Activity_Change_Email_OTP.this.newEmailField.setScaleX(1.0f);
                Activity_Change_Email_OTP.this.newEmailField.setScaleY(1.0f);
            }
        });
        this.otpField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Activity_Change_Email_OTP.this.otpField.setScaleX(1.1f);
                    Activity_Change_Email_OTP.this.otpField.setScaleY(1.1f);
                    return;
                }
                Activity_Change_Email_OTP.this.otpField.setScaleX(1.0f);
                Activity_Change_Email_OTP.this.otpField.setScaleY(1.0f);
            }
        });
    }

    public boolean validateInput() {
        boolean validated = false;
        // When any field is blank, a toast is shown for each blank field in the order new email,
        // old email, OTP, and format checks are skipped.
        if (this.newEmailField.getText().toString().equals("") || this.otpField.getText().toString().equals("") || this.oldEmailField.getText().toString().equals("")) {
            if (this.newEmailField.getText().toString().equals("")) {
                Toast toast = Toast.makeText(getApplicationContext(), "Enter New Email Address", 1);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            if (this.oldEmailField.getText().toString().equals("")) {
                Toast toast2 = Toast.makeText(getApplicationContext(), "Enter Old Email Address.", 1);
                toast2.setGravity(Gravity.CENTER, 0, 0);
                toast2.show();
            }
            if (this.otpField.getText().toString().equals("")) {
                Toast toast3 = Toast.makeText(getApplicationContext(), "Enter OTP ", 1);
                toast3.setGravity(Gravity.CENTER, 0, 0);
                toast3.show();
            }
        } else if (!this.appUtils.isValidEmail(this.newEmailField.getText().toString())) {
            Toast toast4 = Toast.makeText(getApplicationContext(), "Invalid Email Address", 1);
            toast4.setGravity(Gravity.CENTER, 0, 0);
            toast4.show();
        } else if (!this.appUtils.isValidEmail(this.oldEmailField.getText().toString())) {
            Toast toast5 = Toast.makeText(getApplicationContext(), "Invalid Email Address", 1);
            toast5.setGravity(Gravity.CENTER, 0, 0);
            toast5.show();
        } else if (this.newEmailField.getText().toString().equals(this.oldEmailField.getText().toString())) {
            Toast toast6 = Toast.makeText(getApplicationContext(), "OLD Email And New Email Can Not Be Same", 1);
            toast6.setGravity(Gravity.CENTER, 0, 0);
            toast6.show();
        } else {
            validated = true;
        }
        return validated;
    }

    /**
     * Handler for resend; it is created as a field on the main thread. Like the submit handler, what
     * 1 shows the progress dialog and what 2 handles the reply.
     */
    private Handler responseHandler = new Handler() {
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            // what 1 is sent by the resend worker before its request, so this dialog covers the
            // whole resend.
            if (msg.what == 1) {
                Activity_Change_Email_OTP.this.resendDialog = Activity_Change_Email_OTP.this.appUtils.createProgressDialog("Wait", "Processing your request...", Activity_Change_Email_OTP.this);
                Activity_Change_Email_OTP.this.resendDialog.show();
            }
            if (msg.what == 2) {
                if (Activity_Change_Email_OTP.this.resendDialog != null && Activity_Change_Email_OTP.this.resendDialog.isShowing()) {
                    Activity_Change_Email_OTP.this.resendDialog.dismiss();
                }
                // The link is re-enabled before the key check, so every outcome, including a key
                // mismatch, allows another resend.
                Activity_Change_Email_OTP.this.resendText.setEnabled(true);
                String oldFr = (String) Activity_Change_Email_OTP.this.resendResponse.get("OldSessionKey");
                String newFr = (String) Activity_Change_Email_OTP.this.resendResponse.get("NewSessionKey");
                // Same key rule as submit: the reply counts only if its OldSessionKey equals the
                // current new key, compared ignoring case.
                if (Activity_Change_Email_OTP.this.appUtils.getNewFreshnessKey(Activity_Change_Email_OTP.this).equalsIgnoreCase(oldFr)) {
                    Activity_Change_Email_OTP.this.appUtils.saveFreshnessKeys(Activity_Change_Email_OTP.this, oldFr, newFr);
                    // Statuses 0, 1 and any unlisted code all show the server's STMSG; only -2 and
                    // 77 show different dialogs.
                    switch (Integer.parseInt((String) Activity_Change_Email_OTP.this.resendResponse.get("STCODE"))) {
                        case -2:
                            Activity_Change_Email_OTP.this.appUtils.showLoginAlertOk("Session Expired", "", (String) Activity_Change_Email_OTP.this.resendResponse.get("STMSG"), Activity_Change_Email_OTP.this, (int) R.drawable.session_expired_icon);
                            return;
                        case 0:
                            Activity_Change_Email_OTP.this.appUtils.showStatusDialog((String) Activity_Change_Email_OTP.this.resendResponse.get("STMSG"), Activity_Change_Email_OTP.this);
                            return;
                        case 1:
                            Activity_Change_Email_OTP.this.appUtils.showStatusDialog((String) Activity_Change_Email_OTP.this.resendResponse.get("STMSG"), Activity_Change_Email_OTP.this);
                            return;
                        case 77:
                            Activity_Change_Email_OTP.this.appUtils.showServerDownDialog("The server is temporarily unable to process your request. Try again later.", Activity_Change_Email_OTP.this);
                            return;
                        default:
                            Activity_Change_Email_OTP.this.appUtils.showStatusDialog((String) Activity_Change_Email_OTP.this.resendResponse.get("STMSG"), Activity_Change_Email_OTP.this);
                            return;
                    }
                }
                // Shown only when the key check fails; the link has already been turned back on
                // above.
                Activity_Change_Email_OTP.this.appUtils.showLoginAlertOk("Error", "", "Authnetication Failed!!!", Activity_Change_Email_OTP.this, (int) R.drawable.access_denied_icon);
            }
        }
    };

    /**
     * Resend disables the link until the reply is handled, so only one thread at a time uses
     * resendMessage and resendResponse.
     */
    public void resendOtp() {
        try {
            // Disabled before the thread starts; it is turned back on only in the what 2 branch of
            // responseHandler.
            this.resendText.setEnabled(false);
            this.resendThread = new Thread(new Runnable() {
                public void run() {
                    // Message 1 goes to responseHandler before the network call so the resend
                    // dialog is shown first.
                    Activity_Change_Email_OTP.this.resendMessage = new Message();
                    Activity_Change_Email_OTP.this.resendMessage.what = 1;
                    Activity_Change_Email_OTP.this.responseHandler.sendMessage(Activity_Change_Email_OTP.this.resendMessage);
                    Activity_Change_Email_OTP.this.appUtils.getOldFreshnessKey(Activity_Change_Email_OTP.this);
                    // Only the new freshness key is sent, and responseHandler later compares the
                    // reply's OldSessionKey with it.
                    String newFr = Activity_Change_Email_OTP.this.appUtils.getNewFreshnessKey(Activity_Change_Email_OTP.this);
                    // Blocking request with the stored id, token and key; the reply goes into
                    // resendResponse before message 2 is sent.
                    Activity_Change_Email_OTP.this.resendResponse = RequestBuilder2.requestEmailChangeOtp(Activity_Change_Email_OTP.this.userId, Activity_Change_Email_OTP.this.userToken, newFr);
                    Activity_Change_Email_OTP.this.resendMessage = new Message();
                    Activity_Change_Email_OTP.this.resendMessage.what = 2;
                    // A fresh Message carries what 2, telling the main thread that resendResponse
                    // is ready.
                    Activity_Change_Email_OTP.this.responseHandler.sendMessage(Activity_Change_Email_OTP.this.resendMessage);
                }
            });
            this.resendThread.start();
        } catch (Exception e) {
        }
    }

    /**
     * Inflates the home_settings menu; returning true makes it visible.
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
     * Back finishes this screen, and the key event is still passed to the superclass, whose result
     * is returned.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
