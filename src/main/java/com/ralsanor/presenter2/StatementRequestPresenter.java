/*
 * Checks a statement request form and sends it on a worker thread, then handles the reply on the
 * thread that built the presenter. showConfirm copies every input into fields and rejects a
 * missing bank, a short date or time, or a day count outside 1 to 30; only then does it start the
 * worker. The worker posts message 1 to show progress, stores the reply in response and posts
 * message 2. The handler checks the session keys and calls showResult, which on success saves the
 * request settings and goes home, and otherwise shows the server's message and turns the submit
 * button back on.
 */
package com.ralsanor.presenter2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralsanor.R;
import com.ralsanor.Utils.AepsUtils;
import com.ralsanor.Utils.RequestBuilder2;
import com.ralsanor.mvp.ConfirmFormContract.ConfirmFormHost;
import com.ralsanor.mvp.ConfirmFormContract.ConfirmFormMarker;
import com.ralsanor.mvp.ConfirmFormContract.ConfirmFormPresenterMarker;
import com.ralsanor.mvp.ConfirmFormContract.ConfirmFormView;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Serves as a Bridge between MODEL and VIEW (MVP- Pattern)
 *
 */
public class StatementRequestPresenter
    implements
        ConfirmFormView,
        ConfirmFormPresenterMarker {

    /**
     * Takes what 1 (started) and what 2 (done) from the worker; built without a looper, it runs on
     * the looper of the constructing thread.
     */
    private Handler handler;
    private Message message;

    private String date = "";
    private String time = "";
    /**
     * Copied in showConfirm so that the worker and showResult use the same values that were
     * checked.
     */
    private String branchCode = "", accountType = "", ifscCode = "", holderName = "", accountNumber = "", bankCode = "";
    /**
     * The worker writes this before posting message 2; null means the request produced no reply.
     */
    private HashMap<String, String> response = null;
    private String daysText = "";

    private Dialog progressDialog;

    private WeakReference<ConfirmFormHost> viewRef;
    private AepsUtils utils;
    private ConfirmFormMarker model;

    private Button submitButton;


    public StatementRequestPresenter(ConfirmFormHost viewHost) {
        this.handler = new Handler() {
            @SuppressLint("NewApi")
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    // Uses the activity field, which showConfirm sets before any worker can post
                    // here.
                    progressDialog = utils.createProgressDialog("Wait", "Processing your request...", activity);
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                }
                if (msg.what == 2) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (response == null) {
                        showResult();
                        return;
                    }
                    String oldfreshness = response.get("OldSessionKey");
                    String newFreshness = response.get("NewSessionKey");
                    // The reply is used only if its old session key equals the stored new key,
                    // ignoring case; a mismatch shows an authentication alert and turns the button
                    // back on.
                    if (utils.getNewFreshnessKey(activity).equalsIgnoreCase(oldfreshness)) {
                        utils.saveFreshnessKeys(activity, oldfreshness, newFreshness);
                        showResult();
                    } else {
                        utils.showLoginAlertOk("Error", "", "Authnetication Failed!!!", activity, R.drawable.access_denied_icon);
                        submitButton.setEnabled(true);
                    }

                }
            }
        };
        this.viewRef = new WeakReference<>(viewHost);
        this.utils = new AepsUtils();
    }

    /**
     * Set on every showConfirm call and used for the dialogs, the key storage and the progress
     * dialog.
     */
    private Activity activity;

    @Override
    public void bindHost(ConfirmFormHost host) {
        this.viewRef = new WeakReference<>(host);

    }

    @Override
    public void showConfirm(Activity mcontext, String bName, String Date, String Time, EditText days, Button submit, String bankCode, String ac, String branch, String type, String ifsc, String name) {
        this.time = Time;
        this.date = Date;
        this.submitButton = submit;
        this.activity = mcontext;
        this.bankCode = bankCode;
        this.branchCode = branch;
        this.accountType = type;
        this.ifscCode = ifsc;
        this.accountNumber = ac;
        this.holderName = name;
        // The days text is read once here; the worker sends this string and does not read the
        // field again.
        this.daysText = days.getText().toString();
        if (bName.equals("") || bName.isEmpty()) {
            Toast.makeText(mcontext, "Please select bank.", Toast.LENGTH_SHORT).show();
            submitButton.setEnabled(true);
        } else {
            // Date and time are checked only by length: a date under five characters or a time
            // under three counts as empty.
            if (date.length() < 5) {
                getView().showToast(makeToast("Date must not be Empty."));
                submitButton.setEnabled(true);
            } else if (time.length() < 3) {
                getView().showToast(makeToast("Time must not be Empty."));
                submitButton.setEnabled(true);
            } else if (daysText.equalsIgnoreCase("") || daysText.isEmpty()) {
                getView().showToast(makeToast("Please Enter Days"));
                submitButton.setEnabled(true);
            } else {
                int days1 = 0;
                // A non-numeric entry leaves days1 at 0, so "abc" is reported as less than 1,
                // while "45" parses and fails the limit of 30.
                try {
                    days1 = Integer.parseInt(daysText);
                } catch (Exception error) {
                    error.getMessage();
                    error.printStackTrace();
                }
                if (days1 < 1) {
                    getView().showToast(makeToast("Days cannot be less then 1."));
                    submitButton.setEnabled(true);
                } else if (days1 > 30) {
                    getView().showToast(makeToast("Days cannot be greater then 30."));
                    submitButton.setEnabled(true);
                } else {
                    // The network check uses the host's app context, while the dialogs use the
                    // activity.
                    if (utils.isNetworkConnected(getContext())) {
                        try {
                            // Disabled while the request runs; each branch of showResult except
                            // success turns it back on.
                            submitButton.setEnabled(false);
                            Runnable processJ = new Runnable() {
                                @Override
                                public void run() {
                                    message = new Message();
                                    message.what = 1;
                                    handler.sendMessage(message);
                                    String[] mobNpin = utils.getMobileAndPin(activity);
                                    String Mobile = mobNpin[0];
                                    String Pin = mobNpin[1];
                                    // Date and time are joined with one space, the same form that
                                    // showResult later saves.
                                    String Date = date + " " + time;
                                    utils.getOldFreshnessKey(activity);
                                    String tempFresshness = utils.getNewFreshnessKey(activity);
                                    response = RequestBuilder2.requestStatement(Mobile, Pin, Date, daysText, bankCode, branchCode, accountType, ifscCode, holderName, accountNumber, tempFresshness);
                                    message = new Message();
                                    message.what = 2;
                                    handler.sendMessage(message);
                                }
                            };
                            Thread p = new Thread(processJ);
                            p.start();
                        } catch (Exception error) {
                            error.printStackTrace();
                            submitButton.setEnabled(true);
                        }
                    } else {
                        utils.showStatusDialog("Not Connected to Internet. Please Check Internet Connectivity.", activity);
                        submitButton.setEnabled(true);
                    }
                }
            }
        }
    }

    /**
     * STCODE 0 saves the settings and leaves through showMessageAndGoHome with the button still
     * disabled; -2 shows a session-expired alert, 77 a fixed server-busy text, and 1 or any other
     * code shows STMSG.
     */
    private void showResult() {
        if (response != null) {
            String STCode = response.get("STCODE");
            // Integer.parseInt needs STCODE to be present and numeric.
            int stcode = Integer.parseInt(STCode);
            if (stcode == 0) {
                String STMSG = response.get("STMSG");
                // bankCode holds the switch state and accountNumber the account's auto number (see showConfirm's caller).
                utils.saveNeftSettings(activity, daysText, bankCode, date + " " + time, accountNumber);
                utils.showMessageAndGoHome(STMSG, activity);
            } else if (stcode == 1) {
                String STMSG = response.get("STMSG");
                utils.showStatusDialog(STMSG, activity);
                submitButton.setEnabled(true);
            } else if (stcode == -2) {
                String STMSG = response.get("STMSG");
                utils.showLoginAlertOk("Session Expired", "", STMSG, activity, R.drawable.session_expired_icon);
                submitButton.setEnabled(true);
            } else if (stcode == 77) {
                utils.showStatusDialog("The server is temporarily unable to process your request. Try again later.", activity);
                submitButton.setEnabled(true);

            } else {
                String STMSG = response.get("STMSG");
                utils.showStatusDialog(STMSG, activity);
                submitButton.setEnabled(true);
            }
        } else {
            utils.showStatusDialog("Your internet connection might be slow. Please connect to working internet connection.", activity);
            submitButton.setEnabled(true);
        }


    }

    /**
     * Throws only when no reference was set; if the host has been collected, this returns null.
     */
    private ConfirmFormHost getView() throws NullPointerException {
        if (viewRef == null)
            throw new NullPointerException("View is unavailable");

        return viewRef.get();

    }

    /**
     * @return App context
     */
    public Context getContext() {
        // Returns null when the host is gone, because the NullPointerException from getView, or
        // from the call on a null host, is caught.
        Context context = null;
        try {
            context = getView().getAppContext();
        } catch (NullPointerException ignored) {
        }
        return context;
    }

    public void setRepository(com.ralsanor.presenter.ConfirmFormPresenter confirmFormPresenter) {
        this.model = confirmFormPresenter;
    }

    /**
     * Builds the toast with the host's context; the caller passes it to getView().showToast to
     * display it.
     */
    private Toast makeToast(String message) {
        return Toast.makeText(getView().getContext(), message, Toast.LENGTH_SHORT);
    }
}
