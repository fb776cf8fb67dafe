/*
 * Loads a member's list of banks into a spinner and then submits a new bank account for that
 * member. Each step runs as a background request whose result is handled on the thread that built
 * the presenter. selectSpinner starts the list request and sets up the spinner so that picking an
 * item records the chosen bank's ID. showButtons checks the entered fields and sends the add
 * request with that ID. Each worker thread posts message 1 to show a progress dialog, stores its
 * response in a field and then posts message 2, after which the matching handler checks the
 * session keys and shows the result; a successful add ends in an alert whose OK button opens the
 * screen chosen by nextScreen.
 */
package com.ralsanor.presenter2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.ralsanor.Activity_AutoNeft;
import com.ralsanor.Activity_Home;
import com.ralsanor.Activity_View_Self_Bank_List;
import com.ralsanor.Pojo.MemberBankListSAXXMLParser;
import com.ralsanor.Pojo.MemberBankListUserData;
import com.ralsanor.R;
import com.ralsanor.Utils.AepsUtils;
import com.ralsanor.Utils.RequestBuilder2;
import com.ralsanor.mvp.SpinnerFormContract.SpinnerFormHost;
import com.ralsanor.mvp.SpinnerFormContract.SpinnerFormMarker;
import com.ralsanor.mvp.SpinnerFormContract.SpinnerFormPresenterMarker;
import com.ralsanor.mvp.SpinnerFormContract.SpinnerFormView;

import dialog.alert.simple.AlertBuilder;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as a Bridge between MODEL and VIEW (MVP- Pattern)
 *
 */
public class BankAccountPresenter
    implements
        SpinnerFormView,
        SpinnerFormPresenterMarker {

    /**
     * The list flow and the add flow each have their own handler and message pair, so their
     * progress and results never mix; each handler takes what 1 (started) and what 2 (finished)
     * from its worker thread.
     */
    private Handler listHandler, addHandler;
    private Message listMessage, addMessage;

    /**
     * Raw list response text. The list worker writes it, and listHandler both parses it into
     * listResponse and later passes the same text to the XML bank-list parser.
     */
    private String requestData = "";

    private Dialog progressDialog;

    private WeakReference<SpinnerFormHost> viewRef;
    private AepsUtils utils;
    private SpinnerFormMarker model;

    /**
     * Filled from the server replies. A null addResponse is treated as a request that returned
     * nothing and ends in the slow-connection message.
     */
    private HashMap<String, String> addResponse = null, listResponse = null;
    /**
     * Items behind the spinner adapter, in the same order, so a spinner position indexes straight
     * into this list.
     */
    private List<MemberBankListUserData> bankList = null;

    /**
     * Chooses the screen opened after a successful add: 2 and 4 pick specific activities, and any
     * other value opens the home screen.
     */
    private int nextScreen;

    private Spinner bankSpinner;
    /**
     * Stays empty until the user picks an item from a non-empty list, and is sent with the add
     * request as it stands.
     */
    private String selectedBankId = "";

    private Button submitButton;

    public BankAccountPresenter(SpinnerFormHost viewHost) {
        viewRef = new WeakReference<>(viewHost);
        // Built without a looper argument, so its messages run on the looper of the thread that
        // constructs the presenter, and that thread must have one.
        listHandler = new Handler() {
            @SuppressLint("NewApi")
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    // Each start message creates a new dialog and overwrites the field, so the
                    // finish message dismisses only the latest dialog.
                    progressDialog = utils.createProgressDialog("Wait", "Processing your request...", getActivity());
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }

                }
                if (msg.what == 2) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // The worker sets requestData before it posts message 2, so this parses the
                    // finished response.
                    listResponse = utils.parseResponseMap(requestData);
                    String oldfreshness = listResponse.get("OldSessionKey");
                    String newFreshness = listResponse.get("NewSessionKey");
                    // The reply is used only if its OldSessionKey equals the stored new key,
                    // ignoring case; then the pair is saved and the list shown, and on a mismatch
                    // an authentication alert appears and the spinner is left as it was.
                    if (utils.getNewFreshnessKey(getActivity()).equalsIgnoreCase(oldfreshness)) {
                        utils.saveFreshnessKeys(getActivity(), oldfreshness, newFreshness);
                        showBankList();
                    } else {
                        utils.showLoginAlertOk("Error", "", "Authnetication Failed!!!", getActivity(), R.drawable.access_denied_icon);

                    }

                }
            }
        };
        addHandler = new Handler() {
            @SuppressLint("NewApi")
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    progressDialog = utils.createProgressDialog("Wait", "Processing your request...", getActivity());
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                }

                if (msg.what == 2) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // A null response skips the key check; showAddResult then turns the button
                    // back on and reports a slow connection.
                    if (addResponse == null) {
                        showAddResult();
                        return;
                    }
                    String oldfreshness = addResponse.get("OldSessionKey");
                    String newFreshness = addResponse.get("NewSessionKey");
                    if (utils.getNewFreshnessKey(getActivity()).equalsIgnoreCase(oldfreshness)) {
                        utils.saveFreshnessKeys(getActivity(), oldfreshness, newFreshness);
                        showAddResult();
                    } else {
                        utils.showLoginAlertOk("Error", "", "Authnetication Failed!!!", getActivity(), R.drawable.access_denied_icon);
                        // Turned back on so the user can try again after a key mismatch.
                        submitButton.setEnabled(true);

                    }

                }
            }
        };
        utils = new AepsUtils();

    }

    @Override
    public void bindHost(SpinnerFormHost host) {
        viewRef = new WeakReference<>(host);
    }

    @Override
    public void selectSpinner(Spinner spinner, int nextScreen) {
        this.bankSpinner = spinner;
        this.nextScreen = nextScreen;
        // With no network no request starts, but the selection listener below is still attached.
        if (utils.isNetworkConnected(getActivity())) {
            Runnable processJ = new Runnable() {
                @Override
                public void run() {
                    listMessage = new Message();
                    listMessage.what = 1;
                    listHandler.sendMessage(listMessage);
                    String[] mobNpin = utils.getMobileAndPin(getActivity());
                    String Mobile = mobNpin[0];
                    String Pin = mobNpin[1];
                    // Its return value is not kept; the request carries the key read on the next
                    // line.
                    utils.getOldFreshnessKey(getActivity());
                    String tempFresshness = utils.getNewFreshnessKey(getActivity());

                    // Blocking network call on this worker thread; its text result goes into
                    // requestData for the handler.
                    requestData = RequestBuilder2.getMemberBankList(Mobile, Pin, tempFresshness);
                    listMessage = new Message();
                    listMessage.what = 2;
                    listHandler.sendMessage(listMessage);
                }
            };
            Thread p = new Thread(processJ);
            p.start();
        } else {
            utils.showStatusDialog("Your internet connection might be slow. Please connect to working internet connection.", getActivity());
        }
        // Turns the chosen position into a bank ID; if there is no list yet, or the position lies
        // outside it, the ID is cleared.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (bankList != null && bankList.size() > 0 && position < bankList.size()) {
                    MemberBankListUserData values = bankList.get(position);
                    selectedBankId = values.getBankID();
                } else {
                    selectedBankId = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void showButtons(String branchName, String acHolder, String acNo, String ifsc, Button submit) {
        // Kept so the handlers can turn the button back on after a failed add.
        this.submitButton = submit;
        // Each empty field raises its own centered toast, so up to four toasts can appear, and no
        // request is sent.
        if (branchName.isEmpty() || acHolder.isEmpty() || acNo.isEmpty() || ifsc.isEmpty()) {

            if (branchName.isEmpty()) {
                Toast toast = Toast.makeText(getActivity(), "Please Enter Branch Name", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            if (acHolder.isEmpty()) {
                Toast toast = Toast.makeText(getActivity(), "Please Enter Account Holder", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            if (acNo.isEmpty()) {
                Toast toast = Toast.makeText(getActivity(), "Please Enter Account No", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            if (ifsc.isEmpty()) {
                Toast toast = Toast.makeText(getActivity(), "Please Enter IFSC Code", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        } else {
            try {
                // Disabled before the worker starts so a second tap cannot send a duplicate add;
                // every failure path in the handler turns it back on.
                submitButton.setEnabled(false);
                Runnable processJ = new Runnable() {
                    @Override
                    public void run() {
                        addMessage = new Message();
                        addMessage.what = 1;
                        addHandler.sendMessage(addMessage);
                        String[] mobNpin = utils.getMobileAndPin(getActivity());
                        String Mobile = mobNpin[0];
                        String Pin = mobNpin[1];
                        utils.getOldFreshnessKey(getActivity());
                        String tempFresshness = utils.getNewFreshnessKey(getActivity());
                        // Sends the entered details with the bank ID picked in the spinner, which
                        // is still empty if nothing was selected.
                        addResponse = RequestBuilder2.addMemberBank(Mobile, Pin, selectedBankId, branchName, acHolder, acNo, ifsc, "1", tempFresshness);
                        addMessage = new Message();
                        addMessage.what = 2;
                        addHandler.sendMessage(addMessage);
                    }
                };
                Thread p = new Thread(processJ);
                p.start();
            } catch (Exception error) {
                submitButton.setEnabled(true);
                error.printStackTrace();
            }
        }
    }

    /**
     * Acts on STCODE from the parsed list reply: 0 fills the spinner, -2 shows a session-expired
     * alert, 77 shows a fixed server-busy message, and 1 and any other code show STMSG.
     */
    private void showBankList() {
        if (listResponse != null) {
            String STCode = listResponse.get("STCODE");
            // Integer.parseInt needs STCODE to be present and numeric.
            int stcode = Integer.parseInt(STCode);
            if (stcode == 0) {
                try {
                    // The bank list is read from the full raw text, encoded as UTF-8, not from the
                    // parsed map.
                    bankList = MemberBankListSAXXMLParser.parse(new ByteArrayInputStream(requestData.getBytes("UTF-8")), 2);
                    // An empty or null list leaves the spinner's earlier adapter, if any, in
                    // place.
                    if (bankList != null && bankList.size() > 0 && !bankList.isEmpty()) {
                        ArrayAdapter<MemberBankListUserData> arr = new ArrayAdapter<>(getActivity(), R.layout.layout_spinner_complaint_register, (bankList));
                        arr.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        bankSpinner.setAdapter(arr);
                    }

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else if (stcode == 1) {
                String STMSG = listResponse.get("STMSG");
                utils.showStatusDialog(STMSG, getActivity());
            } else if (stcode == -2) {
                String STMSG = listResponse.get("STMSG");
                utils.showLoginAlertOk("Session Expired", "", STMSG, getActivity(), R.drawable.session_expired_icon);
            } else if (stcode == 77) {
                utils.showStatusDialog("The server is temporarily unable to process your request. Try again later.", getActivity());
            } else {
                String STMSG = listResponse.get("STMSG");
                utils.showStatusDialog(STMSG, getActivity());
            }
        } else {
            utils.showStatusDialog("Your internet connection might be slow. Please connect to working internet connection.", getActivity());

        }

    }

    /**
     * Uses the same STCODE mapping as showBankList. Code 0 shows a status alert that leaves the
     * screen, so the button stays disabled; every other outcome turns it back on.
     */
    private void showAddResult() {
        if (addResponse != null) {
            String STCode = addResponse.get("STCODE");
            int stcode = Integer.parseInt(STCode);

            if (stcode == 0) {
                String STMSG = addResponse.get("STMSG");
                showStatus(STMSG, nextScreen);
            } else if (stcode == 1) {
                submitButton.setEnabled(true);
                String STMSG = addResponse.get("STMSG");
                utils.showStatusDialog(STMSG, getActivity());
            } else if (stcode == -2) {
                submitButton.setEnabled(true);
                String STMSG = addResponse.get("STMSG");
                utils.showLoginAlertOk("Session Expired", "", STMSG, getActivity(), R.drawable.session_expired_icon);
            } else if (stcode == 77) {
                submitButton.setEnabled(true);
                utils.showStatusDialog("The server is temporarily unable to process your request. Try again later.", getActivity());
            } else {
                submitButton.setEnabled(true);
                String STMSG = addResponse.get("STMSG");
                utils.showStatusDialog(STMSG, getActivity());

            }
        } else {
            submitButton.setEnabled(true);
            utils.showStatusDialog("Your internet connection might be slow. Please connect to working internet connection.", getActivity());

        }


    }

    /**
     * On OK the alert closes and a new activity starts with the task cleared, then this activity
     * finishes, so Back does not return here. Example: next_Screen 4 opens Activity_AutoNeft, and
     * 3 falls through to Activity_Home.
     */
    private void showStatus(String message, final int next_Screen) {
        final AlertBuilder alert = new AlertBuilder(getActivity());
        alert.setTitle("Status");
        alert.setMessage(message);
        alert.setPositiveButton("OK", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
                Intent myIntent;
                if (next_Screen == 2) {
                    myIntent = new Intent(getActivity(), Activity_View_Self_Bank_List.class);
                } else if (next_Screen == 4) {
                    myIntent = new Intent(getActivity(), Activity_AutoNeft.class);
                } else {
                    myIntent = new Intent(getActivity(), Activity_Home.class);
                }
                myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                getActivity().startActivity(myIntent);
                getActivity().finish();

            }
        });
        alert.show();
    }

    /**
     * Throws only when no reference was ever set; if the host has been collected, the reference
     * returns null instead.
     */
    private SpinnerFormHost getView() throws NullPointerException {
        if (viewRef == null)
            throw new NullPointerException("View is unavailable");

        return viewRef.get();
    }

    /**
     * @return Activity
     */
    public Activity getActivity() {
        // Both the throw from getView and a call on a collected host raise NullPointerException,
        // which is caught here so callers get null.
        Activity activity = null;
        try {
            activity = getView().getActivity();
        } catch (NullPointerException ignored) {
        }
        return activity;
    }

    /**
     * Stores the given presenter as this class's model.
     */
    public void setRepository(com.ralsanor.presenter.SpinnerFormPresenter spinnerFormPresenter) {
        this.model = spinnerFormPresenter;
    }
}
