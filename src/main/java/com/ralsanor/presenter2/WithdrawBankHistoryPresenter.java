/*
 * Checks a date range and an optional transaction id for a withdraw-to-bank history query, sends
 * the query on a background thread and opens a result screen on success. showTwoStep reads the
 * form, keeps the activity it is given, checks both dates against maxDays and, if the network is
 * up, calls startRequest. The worker posts message 1 for a wait dialog, stores the reply bean in
 * the static response field and posts message 2. The handler checks the freshness keys, saves the
 * new pair and branches on the reply's STCODE. Every context used here is the activity stored by
 * showTwoStep, not one read through the host reference.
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

import com.ralsanor.Activity_Wthidraw_Bank_History_Result;
import com.ralsanor.Pojo.WithdrawBankHistoryResponseBean;
import com.ralsanor.R;
import com.ralsanor.Utils.AepsUtils;
import com.ralsanor.Utils.RequestBuilder2;
import com.ralsanor.mvp.TwoStepFormContract;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class WithdrawBankHistoryPresenter implements TwoStepFormContract.TwoStepFormView {


    private WeakReference<TwoStepFormContract.TwoStepFormHost> viewRef;
    private TwoStepFormContract.TwoStepFormMarker navigator;
    private AepsUtils helper;
    /**
     * Set by showTwoStep and returned by both getContext and getHostContext; it is null before the
     * first call.
     */
    private Activity activity;
    private String fromDate = "", toDate = "";
    private String deviceInfo = "";
    private String appInfo = "";
    /**
     * Sent as the range argument of each request; no code in this class changes it from "1".
     */
    private String rangeDays = "1";
    /**
     * Taken from the reply's total pages and passed to the result screen as PageNo.
     */
    private String pageNo = "";
    private String trnType = "0";
    private Dialog waitDialog = null;
    private String trnId = "";
    /**
     * Static and public, so the latest reply is shared by all instances and can be read outside
     * the class.
     */
    public static WithdrawBankHistoryResponseBean response = null;
    private Message message;
    private Thread worker;

    public WithdrawBankHistoryPresenter(TwoStepFormContract.TwoStepFormHost host) {
        viewRef = new WeakReference<TwoStepFormContract.TwoStepFormHost>(host);
        helper = new AepsUtils();
    }

    private TwoStepFormContract.TwoStepFormHost getViewOrThrow() throws NullPointerException {
        if (viewRef == null) {
            throw new NullPointerException("View is unavailable");
        }
        return viewRef.get();
    }

    private Toast makeToast(String message) {
        return Toast.makeText(getViewOrThrow().getContext(), message, Toast.LENGTH_SHORT);
    }

    public void setNavigator(TwoStepFormContract.TwoStepFormMarker presenter) {
        navigator = presenter;
    }

    @Override
    public void showTwoStep(EditText editText1, EditText editText2, String s, EditText editText3, Button button, int maxDays, Activity activity) {

        this.fromDate = editText1.getText().toString();
        this.toDate = editText2.getText().toString();
        this.trnType = s;
        this.activity = activity;
        this.trnId = editText3.getText().toString();
        // The two credential entries are stored in deviceInfo and appInfo and later sent as the
        // request's first two arguments.
        String[] credintials = helper.getMobileAndPin((Activity) getHostContext());
        this.deviceInfo = credintials[0];
        this.appInfo = credintials[1];

        // Text shorter than 5 characters counts as empty; anything longer is checked by parsing
        // below.
        if (fromDate.length() < 5) {
            getViewOrThrow().showToast(makeToast("From Date must not be Empty."));
        } else if (toDate.length() < 5) {
            getViewOrThrow().showToast(makeToast("To Date must not be Empty."));
        } else {
            Date cal1 = null, cal2;
            try {
                // SimpleDateFormat is lenient by default, so out-of-range day or month values roll
                // over instead of failing. Only text that does not fit the pattern reaches the
                // ParseException branch.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                cal2 = null;
                Calendar.getInstance();
                try {
                    cal1 = sdf.parse(fromDate);
                    cal2 = sdf.parse(toDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                    getViewOrThrow().showToast(makeToast("Please enter dates as dd/MM/yyyy."));
                    return;
                }


                // Find the difference in milliseconds between the selected dates
                long milliSecameInOne = cal1.getTime() - cal2.getTime();
                // Integer division turns the difference into whole days and drops partial days, so
                // 36 hours gives 1.
                long milliSecInOne = 1000 * 60 * 60 * 24;

                int dayDifference = (int) (milliSecameInOne / milliSecInOne);

                String day = String.valueOf(maxDays);
                // This catches a from date more than maxDays after the to date. With maxDays 30, a
                // 31-day gap shows the toast and a 30-day gap passes.
                if (dayDifference > maxDays) {
                    Toast.makeText(getHostContext(), "You Can View Only " + day + " Days Record",
                            Toast.LENGTH_LONG).show();
                    return;
                }

                // The reversed subtraction applies the same limit when the to date is the later
                // one.
                long milliSecameInOne1 = cal2.getTime() - cal1.getTime();

                int dayDifference1 = (int) (milliSecameInOne1 / milliSecInOne);

                if (dayDifference1 > maxDays) {
                    String day1 = String.valueOf(maxDays);

                    Toast.makeText(getHostContext(), "You Can View Only " + day1 + " Days Record",
                            Toast.LENGTH_LONG).show();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                e.getMessage();
            }

            // The network is checked only after the dates pass. The cast means the stored activity
            // must also serve as the dialog's Activity.
            if (helper.isNetworkConnected(getHostContext())) {
                startRequest();
            } else {
                helper.showStatusDialog("Not Connected to Internet. Please Check Internet Connectivity.", (Activity) getHostContext());
            }

        }
    }

    private void startRequest() {
        // The worker reads trnId, the dates and the other fields that showTwoStep set before this
        // thread started.
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                message = new Message();
                message.what = 1;
                handler.sendMessage(message);

                String oldSessionId = helper.getOldFreshnessKey((Activity) getHostContext());
                String currentFreshness = helper.getNewFreshnessKey((Activity) getHostContext());


                // A blank id such as "   " is sent as "0"; any other id is sent exactly as typed,
                // without trimming.
                String newTrnId = trnId.trim();

                if (newTrnId != null && newTrnId.equals("")) {
                    newTrnId = "0";
                } else {
                    newTrnId = trnId;
                }

                // The reply bean goes into the static field, which the handler reads after message
                // 2.
                response = RequestBuilder2.fetchWithdrawBankHistory(deviceInfo, appInfo, fromDate, toDate, rangeDays, newTrnId, trnType, currentFreshness);

                message = new Message();
                message.what = 2;
                handler.sendMessage(message);
            }
        });

        worker.start();
    }

    private Handler handler = new Handler() {
        // The no-argument Handler takes the Looper of the thread constructing the presenter, so
        // that thread must have one. The worker's two messages arrive in the order sent.
        @Override
        @SuppressLint("NewApi")
        public void handleMessage(android.os.Message msg) {
            // Send message for progress dialog

            if (msg.what == 1) {

                waitDialog = helper.createProgressDialog("Wait", "Processing your request...",
                        (Activity) getHostContext());
                waitDialog.show();
            }

            if (msg.what == 2) {
                if (waitDialog != null) {
                    if (waitDialog.isShowing())
                        waitDialog.dismiss();
                }
                // A null reply shows the same authentication alert as a key mismatch.
                if (response != null) {

                    String oldSessionId, newSessionId;

                    oldSessionId = response.getTrnHstResponseSubBean().getOldFreshnessKey();
                    newSessionId = response.getTrnHstResponseSubBean().getNewFreshnessKey();

                    String currentFreshness = helper.getNewFreshnessKey((Activity) getContext());

                    // The reply's old key must match, ignoring case, the freshness key sent with
                    // the request. Only then is the new pair saved and STCODE examined.
                    if (currentFreshness.equalsIgnoreCase(oldSessionId)) {
                        helper.saveFreshnessKeys((Activity) getContext(), oldSessionId, newSessionId);
                        // Only the exact code "0" takes the success branch, which is checked first.
                        if (response.getTrnHstResponseSubBean().getSTCODE().equals("0")) {
                            pageNo = response.getTrnHstResponseSubBean().getTotalPages();
                            // The result screen receives the query's dates, type, id and page
                            // count as extras under these keys.
                            Intent intent = new Intent(getContext(), Activity_Wthidraw_Bank_History_Result.class);

                            intent.putExtra("FromDate", fromDate);
                            intent.putExtra("ToDate", toDate);
                            intent.putExtra("PageNo", pageNo);
                            intent.putExtra("TrnType", trnType);
                            intent.putExtra("TrnId", trnId);

                            // The result screen is started from the stored activity, which is an
                            // Activity, so no new-task flag is needed.
                            getContext().startActivity(intent);
                        } else if (response.getTrnHstResponseSubBean().getSTCODE().equals("1")) {
                            String message = response.getTrnHstResponseSubBean().getSTMSG();
                            helper.showStatusDialog(message, (Activity) getHostContext());
                        } else if (response.getTrnHstResponseSubBean().getSTCODE().contains("" + -2)) {

                            // This branch and the 77 branch test containment, not equality, so a
                            // code whose text includes -2, such as "-20", lands here. -2 is tested
                            // before 77.
                            String message = response.getTrnHstResponseSubBean().getSTMSG();
                            helper.showLoginAlertOk("Session Expired", "", message,
                                    (Activity) getHostContext(), R.drawable.session_expired_icon);

                        } else if (response.getTrnHstResponseSubBean().getSTCODE().contains("" + 77)) {
                            //Show message DOWN
                            helper.showServerDownDialog("The server is temporarily unable to process your request. Try again later.", (Activity) getHostContext());
                        } else {
                            // A code that matches none of the checks shows the server's message.
                            String message = response.getTrnHstResponseSubBean().getSTMSG();
                            helper.showStatusDialog(message, (Activity) getHostContext());
                        }
                    } else {
                        helper.showLoginAlertOk("Error", "", "Authnetication Failed!!!",
                                (Activity) getHostContext(), R.drawable.access_denied_icon);

                    }
                } else {
                    helper.showLoginAlertOk("Error", "", "Authnetication Failed!!!",
                            (Activity) getHostContext(), R.drawable.access_denied_icon);
                }
            }
        }
    };


    @Override
    public void bindHost(TwoStepFormContract.TwoStepFormHost twoStepFormHost) {
        // Rebinding only changes which host receives toasts; context still comes from the activity
        // field.
        viewRef = new WeakReference<TwoStepFormContract.TwoStepFormHost>(twoStepFormHost);

    }

    /**
     * Both getters return the same stored activity instead of going through the host reference.
     */
    public Context getContext() {
        return this.activity;
    }

    public Context getHostContext() {
        return this.activity;
    }

}
