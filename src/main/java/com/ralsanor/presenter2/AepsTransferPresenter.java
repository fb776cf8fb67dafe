/*
 * Checks an amount and a remark from two text fields, then sends an AEPS balance transfer on a
 * background thread and handles the reply on the thread that built the presenter. showEditPair
 * runs the checks and calls startTransfer. The worker in startTransfer posts message 1 to open a
 * wait dialog, runs the request, stores the reply map in response and posts message 2. The handler
 * compares the reply's old session key with the stored freshness key, saves the new pair on a
 * match and branches on STCODE. The submit button is shared state: startTransfer disables it, each
 * failure path re-enables it, and the success path leaves it disabled.
 */
package com.ralsanor.presenter2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralsanor.R;
import com.ralsanor.Utils.AepsUtils;
import com.ralsanor.Utils.DeviceHelper;
import com.ralsanor.Utils.RequestBuilder2;
import com.ralsanor.mvp.EditPairContract;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class AepsTransferPresenter
        implements EditPairContract.EditPairView,
        EditPairContract.EditPairPresenterMarker {

    /**
     * Held weakly so the presenter does not keep the host alive; once the host is collected,
     * getActivity returns null.
     */
    private WeakReference<EditPairContract.EditPairHost> viewRef;
    private EditPairContract.EditPairMarker navigator;

    private Message message;
    private Thread worker;

    private AepsUtils helper;

    /**
     * The worker thread writes this before it posts message 2, and only the handler's what == 2
     * branch reads it.
     */
    private HashMap<String,String> response = null;

    private Dialog waitDialog=null;

    private String deviceInfo="",appInfo="",networkInfo="";
    private String amount="",remark="";
    private String sessionUser="",sessionToken="";

    /**
     * Set in showEditPair. startTransfer disables it, and the handler enables it again for every
     * reply except STCODE 0.
     */
    private Button submitButton;
    /**
     * Branches on the message being handled (msg): 1 shows the progress dialog, 2 handles the
     * reply.
     */
    private Handler handler = new Handler() {
        // The no-argument Handler binds to the Looper of the thread that constructs the presenter,
        // so that thread must have one. Both worker messages are handled there in the order they
        // were sent.
        @Override
        @SuppressLint("NewApi")
        public void handleMessage(android.os.Message msg) {
            // Send message for progress dialog

            if (msg.what == 1) {

                // Each request makes a new dialog and keeps it in waitDialog so that message 2 can
                // dismiss it.
                waitDialog = helper.createProgressDialog("Wait", "Processing your request...", getActivity());

                waitDialog.show();
            }

            if (msg.what == 2) {
                if(waitDialog!=null)
                {
                    if(waitDialog.isShowing())
                        waitDialog.dismiss();
                }
                String oldSessionId,newSessionId;

                oldSessionId = response.get("OldSessionKey");
                newSessionId = response.get("NewSessionKey");

                String currentFreshness = helper.getNewFreshnessKey(getActivity());

                // The reply is accepted only if its OldSessionKey matches, ignoring case, the
                // freshness key sent with the request, which is still stored as the new key. The
                // pair is then saved for the next request.
                if (currentFreshness.equalsIgnoreCase(oldSessionId)) {
                    helper.saveFreshnessKeys(getActivity(),oldSessionId,newSessionId);

                    // 0 saves both balances and returns home; 1 and any unlisted code show STMSG
                    // and return home; -2 shows the session alert; 77 shows the server-down
                    // dialog.
                    int STCODE = Integer.parseInt(response.get("STCODE"));
                    String STMSG = response.get("STMSG");

                    if (STCODE == 0) // SUCCESS
                    {
                        // saveBalances takes the main balance (BAL) first and the AEPS balance
                        // second.
                        String aepsBalance = response.get("AEPSBalance");
                        String mainBalance = response.get("BAL");

                        helper.saveBalances(mainBalance, aepsBalance, getActivity());// Store
                        helper.showMessageAndGoHome(STMSG,getActivity());
                    }
                    else
                    if (STCODE == 1) // FAILED
                    {
                        helper.showMessageAndGoHome(STMSG,getActivity());
                        submitButton.setEnabled(true);
                    }
                    else
                    if (STCODE == -2) {
                        helper.showLoginAlertOk("Session Expired", "", STMSG,
                                getActivity(),R.drawable.session_expired_icon);
                        submitButton.setEnabled(true);
                    }
                    else
                    if (STCODE == 77) {
                        //Show message DOWN
                        helper.showServerDownDialog("The server is temporarily unable to process your request. Try again later.",getActivity());
                        submitButton.setEnabled(true);
                    }
                    else
                    {
                        helper.showMessageAndGoHome(STMSG,getActivity());
                        submitButton.setEnabled(true);
                    }


                } else {
                    // A key mismatch skips all STCODE handling and leaves the stored keys
                    // unchanged.
                    helper.showLoginAlertOk("Error", "", "Authnetication Failed!!!",
                            getActivity(),R.drawable.access_denied_icon);
                    submitButton.setEnabled(true);
                }
            }
        }
    };

    /**
     * Only the weak host reference and the helper are set here; the form values arrive later
     * through showEditPair.
     */
    public AepsTransferPresenter(EditPairContract.EditPairHost host){
        viewRef = new WeakReference<EditPairContract.EditPairHost>(host);
        helper = new AepsUtils();
    }

    /**
     * Throws only when no reference was ever bound. If the host was collected it returns null, so
     * callers can still hit a NullPointerException on the result.
     */
    private EditPairContract.EditPairHost getViewOrThrow() throws NullPointerException{
        if(viewRef == null){
            throw new NullPointerException("View is unavailable");
        }
        return viewRef.get();
    }

    @Override
    public void bindHost(EditPairContract.EditPairHost host) {
        // Replacing the reference redirects later getActivity calls, including those made by a
        // worker or handler that is already running.
        viewRef = new WeakReference<EditPairContract.EditPairHost>(host);
    }

    @Override
    public void showEditPair(EditText editText1, EditText editText2, Button button) {

        submitButton = button;

        // The amount is trimmed but the remark is not. The remark's empty check ignores spaces.
        this.amount = editText1.getText().toString().trim();
        remark = editText2.getText().toString();

        // The minimum and the client balance are strings that are parsed as doubles below. A value
        // that does not parse ends in the catch, which only re-enables the button.
        String min = helper.getMinBalance(getActivity());
        String clientBalance =  helper.getClientBalance(getActivity());

        try
        {
            // Checks run in order and the first failure wins. For example, amount "0.50" with
            // minimum "1" gives 0.5 < 1 and the minimum toast, and amount "500" with balance "200"
            // gives the insufficient-balance toast.
            if(amount.equalsIgnoreCase(""))
            {
                getViewOrThrow().showToast(makeToast("Enter Amount"));
                button.setEnabled(true);
            }
            else
            if(remark.trim().equalsIgnoreCase(""))
            {
                getViewOrThrow().showToast(makeToast("Enter Remark."));
                button.setEnabled(true);
            }
            else
            if(Double.parseDouble(amount) < Double.parseDouble(min))
            {
                getViewOrThrow().showToast(makeToast("Amount cannot be less than Rs.1.00"));
                button.setEnabled(true);
            }
            else
            if(Double.parseDouble(clientBalance) < Double.parseDouble(amount))
            {
                getViewOrThrow().showToast(makeToast("Insufficient Balance"));
                button.setEnabled(true);
            }
            else
                startTransfer();
        }catch(Exception ex) {
            ex.printStackTrace();
            button.setEnabled(true);
        }
    }

    /*--------------------Start the Transfer Process---------------------*/
    private void startTransfer() {

        try {
            // Disabling the button first means a second tap cannot start another worker while this
            // request is in flight.
            submitButton.setEnabled(false);
            // Start thread to send the transfer request
            worker = new Thread( new Runnable(){
                @Override
                public void run() {
                    // Each send uses a new Message, because a Message passed to sendMessage
                    // belongs to the queue and cannot be reused.
                    message = new Message();
                    message.what = 1;//Working on request
                    handler.sendMessage(message);
                    // The first two entries of the returned array are used as the user and the
                    // token.
                    String credentials[] = helper.getMobileAndPin(getActivity());

                    sessionUser = credentials[0];
                    sessionToken = credentials[1];

                    // Device Info
                    deviceInfo = helper.getAndroidId(getActivity());
                    appInfo = DeviceHelper.getAppInfo(getActivity());
                    networkInfo = helper.getDeviceAddressesJoined(getActivity());

                    String oldSessionId = helper.getOldFreshnessKey(getActivity());
                    String currentFreshness = helper.getNewFreshnessKey(getActivity());

                    // The call returns the parsed reply map, so this worker thread waits for it
                    // and the handler thread never does.
                    response =  RequestBuilder2.transferAepsBalance(sessionUser, sessionToken, deviceInfo, networkInfo, appInfo, amount, remark, currentFreshness);

                    message = new Message();
                    message.what = 2;
                    handler.sendMessage(message);
                }
            });

            worker.start();
        } catch (Exception e) {
            e.getMessage();
            e.printStackTrace();
            submitButton.setEnabled(true);
        }

    }

    /**
     * Returns null instead of throwing when no host is bound or the host has been collected. The
     * NullPointerException from either case is caught here.
     */
    public Activity getActivity(){
        try{
            return getViewOrThrow().getAppActivity();
        }catch(NullPointerException ex){

        }
        return null;
    }

    public void setNavigator(EditPairContract.EditPairMarker navigator){
        this.navigator = navigator;
    }


    /**
     * Unlike getActivity, this calls getViewOrThrow without a catch, so a missing host throws
     * here.
     */
    private Toast makeToast(String message){
        return Toast.makeText(getViewOrThrow().getActivity(),message,Toast.LENGTH_SHORT);
    }
}
