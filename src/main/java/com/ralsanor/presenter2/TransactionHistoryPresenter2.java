/*
 * Checks a date range for the AEPS transaction history and, if it passes, fetches the history on a
 * worker thread and opens the detail screen for that range. showActions reads the form and checks
 * that both dates parse as dd/MM/yyyy and lie no more than the given number of days apart, then
 * calls startRequest. The worker posts message 1 for a progress dialog, stores the reply in the
 * static lastResponse and posts message 2. The handler then checks the session keys and branches
 * on STCODE. The activity passed to showActions is the context for every later step, so that
 * method must run before any request.
 */
package com.ralsanor.presenter2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralsanor.Activity_Aeps_TrnHistory_Detail;
import com.ralsanor.Pojo.AEPSTrnHstResponseBean;
import com.ralsanor.R;
import com.ralsanor.Utils.AepsUtils;
import com.ralsanor.Utils.RequestBuilder2;
import com.ralsanor.mvp.FormActionContract.FormActionHost;
import com.ralsanor.mvp.FormActionContract.FormActionMarker;
import com.ralsanor.mvp.FormActionContract.FormActionView;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Serves as a Bridge between MODEL and VIEW (MVP- Pattern)
 *
 */
public class TransactionHistoryPresenter2
        implements FormActionView {

    /**
     * Static, so the reply outlives this presenter and is shared by every instance; the worker
     * writes it before posting message 2.
     */
    public static AEPSTrnHstResponseBean lastResponse = null;
    private WeakReference<FormActionHost> viewRef;
    private AepsUtils utils;

    private Thread worker;
    private Handler handler;
    private Message message;
    private Dialog progressDialog;

    private String fromDate = "";
    private String toDate = "";
    /**
     * Filled from the first and second entries of getMobileAndPin in showActions and sent as the
     * first two request arguments.
     */
    private String sessionKey = "";
    private String sessionSecret = "";
    /**
     * Sent with every request; nothing in this class changes it from "1".
     */
    private String maxDays = "1";
    /**
     * Set from the reply's total page count on success and passed to the detail screen.
     */
    private String pageNo = "";
    /**
     * Transaction type chosen on the form; it is sent with the request and passed on to the detail
     * screen.
     */
    private String trnType = "0";

    private FormActionMarker model;
    private Activity activity;
    private Button submitButton;


    public TransactionHistoryPresenter2(FormActionHost viewHost) {
        progressDialog = null;


        // Built without a looper argument, so it runs on the looper of the thread that constructs
        // the presenter.
        handler = new Handler() {
            @SuppressLint("NewApi")
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    // This dialog is shown without first checking isShowing.
                    progressDialog = utils.createProgressDialog("Wait", "Processing your request...", (Activity) getActivityContext());
                    progressDialog.show();
                }
                if (msg.what == 2) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // A null reply is reported as an authentication failure, not as a connection
                    // problem.
                    if (lastResponse != null) {
                        String oldfreshness = lastResponse.getAEPSTrnHstResponseSubBean().getOldFreshnessKey();
                        String newFreshness = lastResponse.getAEPSTrnHstResponseSubBean().getNewFreshnessKey();
                        // The stored new key must equal the reply's old key, ignoring case, before
                        // the keys are saved and STCODE is examined.
                        if (utils.getNewFreshnessKey((Activity) getContext()).equalsIgnoreCase(oldfreshness)) {
                            utils.saveFreshnessKeys((Activity) getContext(), oldfreshness, newFreshness);
                            // "0" and "1" are matched exactly, and "-2" and "77" by substring; the
                            // first match wins.
                            if (lastResponse.getAEPSTrnHstResponseSubBean().getSTCODE().equals("0")) {
                                // On success the range, page count and type go to the detail
                                // screen as extras and this activity finishes, with the submit
                                // button still disabled.
                                pageNo = lastResponse.getAEPSTrnHstResponseSubBean().getTotalPages();
                                Intent i = new Intent(getContext(), Activity_Aeps_TrnHistory_Detail.class);
                                i.putExtra("FromDate", fromDate);
                                i.putExtra("ToDate", toDate);
                                i.putExtra("PageNo", pageNo);
                                i.putExtra("TrnType", trnType);
                                getContext().startActivity(i);
                                ((Activity) getContext()).finish();

                            } else if (lastResponse.getAEPSTrnHstResponseSubBean().getSTCODE().equals("1")) {
                                submitButton.setEnabled(true);
                                String STMSG = lastResponse.getAEPSTrnHstResponseSubBean().getSTMSG();
                                utils.showStatusDialog(STMSG, (Activity) getActivityContext());

                            } else if (lastResponse.getAEPSTrnHstResponseSubBean().getSTCODE().contains(String.valueOf(-2))) {
                                submitButton.setEnabled(true);
                                String STMSG = lastResponse.getAEPSTrnHstResponseSubBean().getSTMSG();
                                utils.showLoginAlertOk("Session Expired", "", STMSG, (Activity) getActivityContext(), R.drawable.session_expired_icon);

                            } else if (lastResponse.getAEPSTrnHstResponseSubBean().getSTCODE().contains(String.valueOf(77))) {
                                submitButton.setEnabled(true);
                                utils.showServerDownDialog("The server is temporarily unable to process your request. Try again later.", (Activity) getActivityContext());
                            } else {
                                submitButton.setEnabled(true);
                                String STMSG = lastResponse.getAEPSTrnHstResponseSubBean().getSTMSG();
                                utils.showStatusDialog(STMSG, (Activity) getActivityContext());
                            }
                        } else {
                            submitButton.setEnabled(true);
                            utils.showLoginAlertOk("Error", "", "Authnetication Failed!!!", (Activity) getActivityContext(), R.drawable.access_denied_icon);
                        }
                    } else {
                        submitButton.setEnabled(true);
                        utils.showLoginAlertOk("Error", "", "Authnetication Failed!!!", (Activity) getActivityContext(), R.drawable.access_denied_icon);

                    }

                }
            }
        };

        viewRef = new WeakReference<>(viewHost);
        utils = new AepsUtils();
    }


    private FormActionHost getView() throws NullPointerException {
        if (viewRef == null)
            throw new NullPointerException("View is unavailable");

        return viewRef.get();

    }

    private Toast makeToast(String message) {
        return Toast.makeText(getView().getContext(), message, Toast.LENGTH_SHORT);
    }

    public void setModel(FormActionMarker formActionMarker) {
        this.model = formActionMarker;
    }

    @Override
    public void showActions(EditText from, EditText to, String trType, Button submit, int days, Activity context) {
        fromDate = from.getText().toString();
        toDate = to.getText().toString();
        trnType = trType;
        activity = context;
        submitButton = submit;
        // Mobile and pin are read before any checks, so this relies on the activity set just
        // above.
        String[] mobNpin = utils.getMobileAndPin((Activity) getActivityContext());
        sessionKey = mobNpin[0];
        sessionSecret = mobNpin[1];
        // A date shorter than five characters counts as empty and stops here with no request.
        if (fromDate.length() < 5) {
            getView().showToast(makeToast("From Date must not be Empty."));
        } else if (toDate.length() < 5) {
            getView().showToast(makeToast("To Date must not be Empty."));
        } else {
            try {
                // SimpleDateFormat is lenient by default, so an out-of-range day rolls into the
                // next month instead of failing to parse.
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                Date fromDate1 = null, ToDate1 = null;
                Calendar.getInstance();
                // On a parse failure the user is told and the request is not sent.
                try {
                    fromDate1 = dateFormat.parse(fromDate);
                    ToDate1 = dateFormat.parse(toDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivityContext(), "Invalid Date.", Toast.LENGTH_LONG).show();
                    return;
                }
                // The gap in whole days comes from truncating division of milliseconds by
                // 86,400,000. ct catches a from-date after the to-date and cm the reverse, so the
                // gap is limited to days in either order. Example: with days 30 and the to-date 45
                // days after the from-date, cm is 45 and the toast shows.
                int ct = (int) ((fromDate1.getTime() - ToDate1.getTime()) / (1000 * 60 * 60 * 24));
                String days1 = String.valueOf(days);
                if (ct > days) {

                    Toast.makeText(getActivityContext(), "You Can View Only " + days1 + " Days Record", Toast.LENGTH_LONG).show();
                    return;
                }
                int cm = (int) ((ToDate1.getTime() - fromDate1.getTime()) / (1000 * 60 * 60 * 24));
                if (cm > days) {
                    String days2 = String.valueOf(days);
                    Toast.makeText(getActivityContext(), "You Can View Only " + days2 + " Days Record", Toast.LENGTH_LONG).show();
                    return;
                }
            } catch (Exception error) {
                error.printStackTrace();
                error.getMessage();
            }
            // Without a network the button stays enabled and only a dialog is shown.
            if (utils.isNetworkConnected(getActivityContext())) {
                // Disabled until the handler reports an outcome other than success.
                submitButton.setEnabled(false);
                startRequest();
            } else {

                utils.showStatusDialog("Not Connected to Internet. Please Check Internet Connectivity.", (Activity) getActivityContext());
            }

        }
    }

    private void startRequest() {
        // Runs the blocking history request away from the calling thread, between messages 1 and 2
        // to the handler.
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                message = new Message();
                message.what = 1;
                handler.sendMessage(message);
                // Its return value is not kept; the request carries the key read on the next line.
                utils.getOldFreshnessKey((Activity) getActivityContext());
                String tempFresshness = utils.getNewFreshnessKey((Activity) getActivityContext());

                lastResponse = RequestBuilder2.getAepsTransactionHistory(sessionKey, sessionSecret, fromDate, toDate, maxDays, trnType, tempFresshness);
                message = new Message();
                message.what = 2;
                handler.sendMessage(message);

            }
        });
        worker.start();
    }


    @Override
    public void bindHost(FormActionHost host) {
        viewRef = new WeakReference<>(host);
    }

    /**
     * Both context getters return the activity given to showActions, so they return null before
     * that call.
     */
    public Context getContext() {
        return activity;
    }

    public Context getActivityContext() {
        return activity;
    }
}
