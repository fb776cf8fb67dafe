/*
 * Loads the member's saved bank list into a spinner and submits a new bank account. Each is a
 * network call on a plain background thread that reports to a main-thread Handler. showSpinnerText
 * starts the list fetch, and when uiHandler receives what 2, handleListResponse fills the spinner.
 * Spinner selection then sets bankId, which showFiveFields sends along with the typed fields, and
 * submitHandler routes that reply to handleAddResponse. A reply is used only if it echoes the
 * stored freshness key as OldSessionKey, and the returned key pair is then saved. The context
 * comes from a weakly held host, so getContext returns null once that host is gone.
 */
package com.ralsanor.presenter2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.ralsanor.Activity_View_Self_Bank_List;
import com.ralsanor.Pojo.MemberBankListSAXXMLParser;
import com.ralsanor.Pojo.MemberBankListUserData;
import com.ralsanor.R;
import com.ralsanor.Utils.AepsUtils;
import com.ralsanor.Utils.RequestBuilder2;
import com.ralsanor.mvp.SpinnerTextContract;
import com.ralsanor.presenter.SpinnerTextPresenter;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import android.view.Gravity;

/**
 * Presents view and handle business logics.
 */
public class BankAccountPresenter2
implements SpinnerTextContract.SpinnerTextView, SpinnerTextContract.SpinnerTextPresenterMarker
{
    /**
     * The host is held weakly so the presenter does not keep the screen alive; bindHost replaces
     * it.
     */
    private WeakReference<SpinnerTextContract.SpinnerTextHost> viewRef;
    private SpinnerTextContract.SpinnerTextMarker model;
    private AepsUtils utils;

    /**
     * Raw list reply, written by the fetch thread and read on the main thread after what 2
     * arrives. handleListResponse reads it twice: once as a key/value map and once as bank rows.
     */
    private String bankListXml = "";
    /**
     * Reply map of the add call. A null value is reported by handleAddResponse as a
     * slow-connection message, and the submit button is re-enabled.
     */
    private HashMap<String, String> addResponse = null;
    private HashMap<String, String> listResponse = null;
    /**
     * Banks from the last parsed list reply, in spinner order, so a spinner position indexes
     * straight into this list. It stays null until the first successful fetch.
     */
    private List<MemberBankListUserData> banks = null;

    /**
     * Id of the bank picked in the spinner, or empty when the position has no matching row; the
     * add request sends it as-is.
     */
    private String bankId = "";
    private Spinner bankSpinner;
    /**
     * Both handlers share this field: each what 1 creates a new dialog here, and each what 2
     * dismisses whichever dialog is current.
     */
    private Dialog progressDialog;
    private Button submitButton;
    private String selectedBankName;
    private Message fetchMessage;
    private Message updateMessage;

    // what == 1: request started, what == 2: request finished
    private Handler uiHandler = new Handler() {
        @Override
        @SuppressLint("NewApi")
        public void handleMessage(final Message msg) {
            // what 1 is sent before the network call starts, so the wait dialog covers the whole
            // fetch.
            if (msg.what == 1) {
                BankAccountPresenter2.this.progressDialog = BankAccountPresenter2.this.utils
                        .createProgressDialog("Wait", "Processing your request...",
                                (Activity) getContext());
                if (!BankAccountPresenter2.this.progressDialog.isShowing()) {
                    BankAccountPresenter2.this.progressDialog.show();
                }
            }
            if (msg.what == 2) {

                if (BankAccountPresenter2.this.progressDialog != null && BankAccountPresenter2.this.progressDialog.isShowing()) {
                    BankAccountPresenter2.this.progressDialog.dismiss();
                }
                // The reply is first parsed as a flat key map to read the session keys and the
                // status; the bank rows are parsed later, in handleListResponse.
                BankAccountPresenter2.this.listResponse = BankAccountPresenter2.this.utils.parseResponseMap(BankAccountPresenter2.this.bankListXml);
                String oldKey = BankAccountPresenter2.this.listResponse.get("OldSessionKey");
                String newKey = BankAccountPresenter2.this.listResponse.get("NewSessionKey");
                // The request was sent with the stored new freshness key, so a valid reply must
                // echo it back as OldSessionKey. The comparison ignores case, and a missing
                // OldSessionKey compares as unequal.
                String currentKey = BankAccountPresenter2.this.utils.getNewFreshnessKey((Activity) getContext());
                if (currentKey.equalsIgnoreCase(oldKey)) {
                    // The key pair is saved before the result is handled, so the next request uses
                    // the NewSessionKey from this reply.
                    BankAccountPresenter2.this.utils.saveFreshnessKeys((Activity) getContext(), oldKey, newKey);
                    BankAccountPresenter2.this.handleListResponse();
                } else {
                    // On a key mismatch the reply is not processed at all, and the spinner keeps
                    // whatever it showed before.
                    BankAccountPresenter2.this.utils.showLoginAlertOk("Error", "", "Authnetication Failed!!!", (Activity) getContext(),
                            R.drawable.access_denied_icon);
                }
            }
        }
    };
    private Handler submitHandler = new Handler() {
        @Override
        @SuppressLint("NewApi")
        public void handleMessage(final Message msg) {

            if (msg.what == 1) {
                BankAccountPresenter2.this.progressDialog = BankAccountPresenter2.this.utils
                        .createProgressDialog("Wait", "Processing your request...",
                                (Activity) getContext());
                if (!BankAccountPresenter2.this.progressDialog.isShowing()) {
                    BankAccountPresenter2.this.progressDialog.show();
                }
            }
            if (msg.what == 2) {

                if (BankAccountPresenter2.this.progressDialog != null && BankAccountPresenter2.this.progressDialog.isShowing()) {
                    BankAccountPresenter2.this.progressDialog.dismiss();
                }
                // A null reply has no keys to check, so it goes straight to handleAddResponse,
                // which shows the connection message and re-enables the button.
                if (BankAccountPresenter2.this.addResponse == null) {
                    BankAccountPresenter2.this.handleAddResponse();
                    return;
                }
                String oldKey = BankAccountPresenter2.this.addResponse.get("OldSessionKey");
                String newKey = BankAccountPresenter2.this.addResponse.get("NewSessionKey");
                String currentKey = BankAccountPresenter2.this.utils.getNewFreshnessKey((Activity) getContext());
                if (currentKey.equalsIgnoreCase(oldKey)) {
                    BankAccountPresenter2.this.utils.saveFreshnessKeys((Activity) getContext(), oldKey, newKey);
                    BankAccountPresenter2.this.handleAddResponse();
                } else {
                    BankAccountPresenter2.this.utils.showLoginAlertOk("Error", "", "Authnetication Failed!!!", (Activity) getContext(),
                            R.drawable.access_denied_icon);
                    // The button was disabled when the request started; re-enabling it here lets
                    // the user retry after a rejected reply.
                    BankAccountPresenter2.this.submitButton.setEnabled(true);
                }
            }
        }
    };

    /**
     * Only the utility helper is created here; the spinner, button and selected name arrive later
     * through showSpinnerText and showFiveFields.
     */
    public BankAccountPresenter2(final SpinnerTextContract.SpinnerTextHost viewRef) {
        this.viewRef    = new WeakReference<SpinnerTextContract.SpinnerTextHost>(viewRef);
        this.utils      = new AepsUtils();
    }

    @Override
    public void bindHost(final SpinnerTextContract.SpinnerTextHost spinnerTextHost) {
        // Handlers look the host up when their message arrives, so a request already running
        // reports to whichever host is bound at that moment.
        this.viewRef    = new WeakReference<SpinnerTextContract.SpinnerTextHost>(spinnerTextHost);
    }

    @Override
    public void showSpinnerText(final Spinner spinner, final String bankName) {
        // The spinner and the preselected name are stored for handleListResponse, which runs later
        // on the main thread.
        this.bankSpinner    = spinner;
        this.selectedBankName = bankName;
        // Network work runs off the main thread, and only the Handler messages touch the UI.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                BankAccountPresenter2.this.fetchMessage = new Message();
                BankAccountPresenter2.this.fetchMessage.what = 1;
                BankAccountPresenter2.this.uiHandler.sendMessage(BankAccountPresenter2.this.fetchMessage);
                // Credentials and keys are read inside the thread each time, so a fetch always
                // uses the most recently saved key pair.
                String[] credentials = BankAccountPresenter2.this.utils.getMobileAndPin((Activity) getContext());
                String mobileNo = credentials[0];
                String pin = credentials[1];
                String oldKey = BankAccountPresenter2.this.utils.getOldFreshnessKey((Activity) getContext());
                String newKey = BankAccountPresenter2.this.utils.getNewFreshnessKey((Activity) getContext());
                // Only the new freshness key goes into the request, and uiHandler checks the reply
                // against that key.
                BankAccountPresenter2.this.bankListXml = RequestBuilder2.getMemberBankList(mobileNo, pin, newKey);
                // A fresh Message is built for the finish signal because the first one has already
                // been handed to the queue.
                BankAccountPresenter2.this.fetchMessage = new Message();
                BankAccountPresenter2.this.fetchMessage.what = 2;
                BankAccountPresenter2.this.uiHandler.sendMessage(BankAccountPresenter2.this.fetchMessage);
            }
        });
        thread.start();
        // The listener is attached at once, before the list arrives; any selection made while
        // banks is still null leaves bankId empty.
        this.bankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(final AdapterView<?> parent, final View view, final int pos, final long id) {
                // Example: with three banks loaded, position 2 takes banks.get(2).getBankID(),
                // while position 3 or higher gets the empty id.
                if (BankAccountPresenter2.this.banks != null && BankAccountPresenter2.this.banks.size() > 0 && pos < BankAccountPresenter2.this.banks.size()) {
                    BankAccountPresenter2.this.bankId = BankAccountPresenter2.this.banks.get(pos).getBankID();
                } else {
                    BankAccountPresenter2.this.bankId = "";
                }
            }

            public void onNothingSelected(final AdapterView<?> parent) {
            }
        });
    }

    @Override
    public void showFiveFields(final String branch, final String accountHolder, final String accountNo, final String ifsc, final String upi, final Button submitBtn) {
        // The button is kept so the reply handlers can re-enable it.
        this.submitButton = submitBtn;
        // UPI is not checked, so it may be empty. Each of the other four fields that is empty gets
        // its own centred toast (duration 1 is Toast.LENGTH_LONG), so several toasts can show one
        // after another.
        if (branch.isEmpty() || accountHolder.isEmpty() || accountNo.isEmpty() || ifsc.isEmpty()) {
            if (branch.isEmpty()) {
                final Toast toast = Toast.makeText(this.getContext(), "Please Enter Branch Name", 1);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            if (accountHolder.isEmpty()) {
                final Toast toast = Toast.makeText(this.getContext(), "Please Enter Account Holder", 1);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            if (accountNo.isEmpty()) {
                final Toast toast = Toast.makeText(this.getContext(), "Please Enter Account No", 1);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            if (ifsc.isEmpty()) {
                final Toast toast = Toast.makeText(this.getContext(), "Please Enter IFSC Code", 1);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        } else {
            try {
                // The button is disabled before the thread starts, so a second tap cannot send a
                // duplicate add request while one is pending.
                submitBtn.setEnabled(false);
                final Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        BankAccountPresenter2.this.updateMessage = new Message();
                        BankAccountPresenter2.this.updateMessage.what = 1;
                        BankAccountPresenter2.this.submitHandler.sendMessage(BankAccountPresenter2.this.updateMessage);
                        final String[] credentials = BankAccountPresenter2.this.utils.getMobileAndPin((Activity) getContext());
                        final String mobileNo = credentials[0];
                        final String pin = credentials[1];
                        final String oldKey = BankAccountPresenter2.this.utils.getOldFreshnessKey((Activity) getContext());
                        final String newKey = BankAccountPresenter2.this.utils.getNewFreshnessKey((Activity) getContext());
                        // bankId is whatever the spinner last set, which is empty if no valid bank
                        // position was selected.
                        BankAccountPresenter2.this.addResponse = RequestBuilder2.addMemberBank(mobileNo, pin, BankAccountPresenter2.this.bankId, branch, accountHolder, accountNo, ifsc, upi, "2", newKey);
                        BankAccountPresenter2.this.updateMessage = new Message();
                        BankAccountPresenter2.this.updateMessage.what = 2;
                        BankAccountPresenter2.this.submitHandler.sendMessage(BankAccountPresenter2.this.updateMessage);
                    }
                });
                thread.start();
            }
            catch (Exception e) {
                // Only failures in creating or starting the thread reach this block; exceptions
                // thrown inside run() are not caught here.
                submitBtn.setEnabled(true);
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the main thread after a key-verified list reply and branches on STCODE. Status 0
     * fills the spinner, -2 shows a session-expired alert, 77 shows a server-busy message, and 1
     * or any other code shows the server's STMSG.
     */
    private void handleListResponse() {
        String stmsg = "";
        if (this.listResponse != null) {
            final int resStatus = Integer.parseInt(this.listResponse.get("STCODE"));
            if (resStatus == 0) {
                try {
                    // For status 0, the same raw XML is parsed again, this time into bank rows.
                    final InputStream inStream = new ByteArrayInputStream(this.bankListXml.getBytes("UTF-8"));
                    this.banks = MemberBankListSAXXMLParser.parse(inStream, 2);
                    // A null or empty list leaves the spinner's previous adapter in place.
                    if (this.banks != null && this.banks.size() > 0 && !this.banks.isEmpty()) {
                        final ArrayAdapter<MemberBankListUserData> dataAdapter = new ArrayAdapter<MemberBankListUserData>(this.getContext(), R.layout.layout_spinner_complaint_register, this.banks);
                        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        this.bankSpinner.setAdapter(dataAdapter);
                        // Preselection compares the trimmed selectedBankName exactly with each
                        // row's name. Example: for rows A, B, C and the name "B ", position 1 is
                        // selected; with no match, position 0 is selected.
                        if (!this.selectedBankName.isEmpty()) {
                            int position = 0;
                            for (int i = 0; i < dataAdapter.getCount(); ++i) {
                                if (this.banks.get(i).getBankName().equals(this.selectedBankName.trim())) {
                                    position = i;
                                    break;
                                }
                            }
                            this.bankSpinner.setSelection(position);
                        }
                    }
                }
                catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            else if (resStatus == 1) {
                stmsg = this.listResponse.get("STMSG");
                this.utils.showStatusDialog(stmsg, (Activity) this.getContext());
            }
            else if (resStatus == -2) {
                stmsg = this.listResponse.get("STMSG");
                this.utils.showLoginAlertOk("Session Expired", "", stmsg, (Activity) this.getContext(), R.drawable.session_expired_icon);
            }
            else if (resStatus == 77) {
                this.utils.showStatusDialog("The server is temporarily unable to process your request. Try again later.", (Activity) this.getContext());
            }
            else {
                stmsg = this.listResponse.get("STMSG");
                this.utils.showStatusDialog(stmsg, (Activity) this.getContext());
            }
        }
        else {
            this.utils.showStatusDialog("Your internet connection might be slow. Please connect to working internet connection.", (Activity) this.getContext());
        }
    }

    /**
     * Mirrors the list branching for the add reply. Only status 0 leaves the submit button
     * disabled, because that dialog's OK action moves on to the saved bank list screen.
     */
    private void handleAddResponse() {
        String stmsg = "";
        if (this.addResponse != null) {
            final int resStatus = Integer.parseInt(this.addResponse.get("STCODE"));
            if (resStatus == 0) {
                stmsg = this.addResponse.get("STMSG");
                this.showStatusDialog(stmsg);
            }
            else if (resStatus == 1) {
                this.submitButton.setEnabled(true);
                stmsg = this.addResponse.get("STMSG");
                this.utils.showStatusDialog(stmsg, (Activity) this.getContext());
            }
            else if (resStatus == -2) {
                this.submitButton.setEnabled(true);
                stmsg = this.addResponse.get("STMSG");
                this.utils.showLoginAlertOk("Session Expired", "", stmsg, (Activity) this.getContext(), R.drawable.session_expired_icon);
            }
            else if (resStatus == 77) {
                this.submitButton.setEnabled(true);
                this.utils.showStatusDialog("The server is temporarily unable to process your request. Try again later.", (Activity) this.getContext());
            }
            else {
                this.submitButton.setEnabled(true);
                stmsg = this.addResponse.get("STMSG");
                this.utils.showStatusDialog(stmsg, (Activity) this.getContext());
            }
        }
        else {
            this.submitButton.setEnabled(true);
            this.utils.showStatusDialog("Your internet connection might be slow. Please connect to working internet connection.", (Activity) this.getContext());
        }
    }

    /**
     * Success dialog for the add request. The click listener registered with the OK label starts
     * Activity_View_Self_Bank_List from the current context.
     */
    private void showStatusDialog(final String msg) {
        final d.a.a.a_2 builder = new d.a.a.a_2(this.getContext());
        builder.a("Status");
        builder.b(msg);
        final String positiveText = "OK";
        builder.a(positiveText, new View.OnClickListener() {
            public void onClick(final View v) {
                builder.b();
                final Intent intent = new Intent(BankAccountPresenter2.this.getContext(), Activity_View_Self_Bank_List.class);
                BankAccountPresenter2.this.getContext().startActivity(intent);
            }
        });
        builder.a();
    }

    /**
     * Throws only when no reference was ever set; a collected host yields null instead.
     */
    private SpinnerTextContract.SpinnerTextHost getView() throws NullPointerException {
        if (this.viewRef == null) {
            throw new NullPointerException("View is unavailable");
        }
        return this.viewRef.get();
    }

    /**
     * Returns null when the host is unbound or collected, because the resulting
     * NullPointerException is swallowed. Callers cast the result to Activity, so the host's
     * context is expected to be an Activity.
     */
    public Context getContext() {
        Context view = null;
        try {
            view = this.getView().getContext();
        }
        catch (NullPointerException ex) {}
        return view;
    }

    public void setModel(final SpinnerTextPresenter spinnerTextPresenter) {
        this.model = spinnerTextPresenter;
    }

}
