/*
 * Lets a member choose one of their registered bank accounts and move an entered amount from their
 * wallet to it. On creation a worker thread fetches the account list and posts to bankListHandler.
 * That handler checks the reply's OldSessionKey against the stored freshness key before
 * showBankList fills the spinner. Submitting validates the input, then starts a BalanceFetchTask
 * whose callback, onSessionResult, leads through handleSessionResult to checkBalanceAndWithdraw.
 * If the amount fits the balance, submitWithdraw sends the request on another thread, and
 * withdrawHandler either opens the success screen or shows the error. Each server reply has its
 * session keys checked and saved before any of its data is used.
 */
package com.ralsanor;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ChipCloudUtils.ChipCloud;
import com.ChipCloudUtils.ChipCloudConfig;
import com.ChipCloudUtils.ChipSelectionListener;
import com.ralsanor.Pojo.MemberBankListSAXXMLParser;
import com.ralsanor.Pojo.MemberBankListUserData;
import com.ralsanor.Pojo.WithdrawBankSuccessBean;
import com.ralsanor.Utils.AepsUtils;
import com.ralsanor.Utils.BalanceFetchTask;
import com.ralsanor.Utils.BiometricCallback;
import com.ralsanor.Utils.ErrorMessages;
import com.ralsanor.Utils.RequestBuilder2;
import com.google.android.flexbox.FlexboxLayout;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Implements BiometricCallback so that BalanceFetchTask can hand its result back through
 * onSessionResult. State is kept in fields shared by the main thread, the two worker threads and
 * the two handlers.
 */
public class Activity_Withdraw_To_Bank extends AppCompatActivity implements BiometricCallback {
    /**
     * Raw reply to the bank list request, written by the worker thread. It is read on the main
     * thread twice: once as a key/value map and once, in showBankList, parsed as XML.
     */
    private String bankListResponse = "";
    /**
     * Null until the first reply is parsed; showBankList treats null as a connectivity failure.
     */
    private HashMap<String, String> bankListResult = null;
    private List<MemberBankListUserData> bankList = null;

    private MemberBankListUserData selectedBank = null;
    /**
     * selectedBankAutoNo is what the submit check tests: an empty value means no account is
     * chosen. It is reset to "" whenever the spinner position falls outside bankList.
     */
    private String selectedBankAutoNo = "", unusedText = "", unusedNote = "";

    /**
     * memberCode and memberToken are the first two entries of getMobileAndPin, read in onCreate
     * and reused for the balance request and the withdraw request.
     */
    private String memberCode = "", memberToken = "", walletBalance = "";
    /**
     * Trimmed amount captured at submit. It is later parsed against the wallet balance, sent as
     * the withdraw amount and shown on the success screen.
     */
    private String amountText = "";

    /**
     * Set only by onSessionResult; false makes handleSessionResult fall back to the stored server
     * balance.
     */
    private boolean hasSessionResult = false;
    private HashMap<String, String> sessionResult = null;

    /**
     * Written by the withdraw worker thread before it posts what == 2, so withdrawHandler always
     * reads the reply for the request that just finished.
     */
    private HashMap<String, String> withdrawResult = null;

    /**
     * Created in initViews and shared by both request flows; every end path of the submit flow
     * dismisses it.
     */
    private Dialog progressDialog = null;

    /**
     * Formatted at submit time and shown as the "Date" row on the success screen.
     */
    private String transactionDate = "";
    /**
     * The fields through holderName are copied from the selected account in the spinner listener
     * and read both by the withdraw request and by buildSuccessList.
     */
    private String bankName = "";
    private String branchName = "";
    private String accountNo = "";
    private String ifscCode = "";
    private String bankAutoNo = "";
    private String remarks = "";
    private String holderName = "";

    /**
     * Shared by both buttons, so a tap on either is ignored within 1000 ms of the last accepted
     * tap on either.
     */
    private long lastClickTime = 0;

    private AepsUtils helper;

    private Thread withdrawThread;
    /**
     * A new Message is created for every send, because a Message object belongs to the queue once
     * it has been sent.
     */
    private Message bankListMessage, withdrawMessage;

    private TextView noRecordView;
    private LinearLayout bankLayout;
    private Spinner bankSpinner;
    private Button addBankButton, submitButton;
    private TextView branchNameView, accountNoView, ifscCodeView, holderNameView;
    private EditText amountInput, remarksInput;
    private FlexboxLayout chipLayout;

    /**
     * Built during field initialisation on the main thread, so its callback runs there and may
     * touch views. The worker thread posts what == 1 before the request and what == 2 after the
     * reply is stored.
     */
    private Handler bankListHandler = new Handler(new Handler.Callback() {
        @Override
        @SuppressLint("NewApi")
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }

            if (msg.what == 2) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // The reply's OldSessionKey must equal the locally stored new freshness key,
                // compared case-insensitively. On a match, the old and new keys from the reply are
                // passed to saveFreshnessKeys and the list is shown; otherwise the login redirect
                // dialog appears.
                String str1 = "";
                bankListResult = helper.parseResponseMap(bankListResponse);
                str1 = bankListResult.get("OldSessionKey");

                String unusedKey = bankListResult.get("NewSessionKey");
                String currentFreshness = helper.getNewFreshnessKey(Activity_Withdraw_To_Bank.this);

                // If the reply lacks OldSessionKey, str1 is null and equalsIgnoreCase returns
                // false, so the reply is handled as an authentication failure.
                if (currentFreshness.equalsIgnoreCase(str1)) {
                    helper.saveFreshnessKeys(Activity_Withdraw_To_Bank.this, str1, unusedKey);
                    showBankList();
                } else {
                    helper.showLoginRedirectDialog("Error", "Authnetication Failed!!!", Activity_Withdraw_To_Bank.this);
                }
            }
            return true;
        }
    });

    /**
     * The no-argument Handler binds to the looper of the thread that creates it. That is the main
     * thread here, because the field is set while the activity is constructed.
     */
    private Handler withdrawHandler = new Handler() {
        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (!progressDialog.isShowing()) progressDialog.show();
            }

            if (msg.what == 2) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // Applies the same key check as the bank list reply before STCODE is trusted.
                String str1 = withdrawResult.get("OldSessionKey");
                String unusedKey = withdrawResult.get("NewSessionKey");
                String currentFreshness = helper.getNewFreshnessKey(Activity_Withdraw_To_Bank.this);

                if (currentFreshness.equalsIgnoreCase(str1)) {
                    helper.saveFreshnessKeys(Activity_Withdraw_To_Bank.this, str1, unusedKey);
                    int stCode = Integer.parseInt(withdrawResult.get("STCODE"));
                    String statusMsg = withdrawResult.get("STMSG");

                    // 0 means success; 1 and any unlisted code show STMSG; 77 shows the fixed
                    // server-down text. Every case except success re-enables submit.
                    switch (stCode) {
                        case 0:
                            // Submit stays disabled on success because the activity finishes a few
                            // lines later.
                            submitButton.setEnabled(false);
                            String trnNo = withdrawResult.get("TrnRefNo");
                            // buildSuccessList reads the account and amount fields captured at
                            // submit time, so those fields must not change between submit and
                            // reply.
                            ArrayList<WithdrawBankSuccessBean> successList = buildSuccessList(statusMsg, trnNo);
                            Bundle extras = new Bundle();
                            extras.putSerializable("SuccessDetailList", successList);
                            extras.putString("ResponseMessage", statusMsg);
                            // The flag is passed as the string "true", not as a boolean extra.
                            extras.putString("FromWithdrawToBank", "true");
                            Intent successIntent = new Intent(Activity_Withdraw_To_Bank.this, Activity_Withdraw_Bank_Success.class);
                            successIntent.putExtras(extras);
                            startActivity(successIntent);
                            // Finishing removes this screen, so Back from the success screen does
                            // not return to a form that was already submitted.
                            finish();
                            break;
                        case 1:
                            helper.showStatusDialog(statusMsg, Activity_Withdraw_To_Bank.this);
                            submitButton.setEnabled(true);
                            break;
                        case 77:
                            helper.showServerDownDialog("The server is temporarily unable to process your request. Try again later.", Activity_Withdraw_To_Bank.this);
                            submitButton.setEnabled(true);
                            break;
                        default:
                            helper.showStatusDialog(statusMsg, Activity_Withdraw_To_Bank.this);
                            submitButton.setEnabled(true);
                            break;
                    }
                } else {
                    helper.showLoginRedirectDialog("Error", "Authnetication Failed!!!", Activity_Withdraw_To_Bank.this);
                    submitButton.setEnabled(true);
                }
            }
        }
    };

    /**
     * initViews must run first, because it creates helper and progressDialog, which
     * getMobileAndPin and loadBankList use.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_to_bank);

        initViews();

        String[] credentials = helper.getMobileAndPin(this);
        this.memberCode = credentials[0];
        this.memberToken = credentials[1];

        loadBankList();

        bankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Guards against a missing or empty list and an out-of-range position; any of
                // these clears the details and empties selectedBankAutoNo.
                if (bankList != null && bankList.size() > 0 && position < bankList.size()) {
                    selectedBank = (MemberBankListUserData) bankList.get(position);
                    selectedBankAutoNo = selectedBank.getAutoNo();
                    bankName = selectedBank.getBankName();
                    branchName = selectedBank.getBranchName();
                    accountNo = selectedBank.getAccountNo();
                    ifscCode = selectedBank.getIfsccode();
                    // bankAutoNo and selectedBankAutoNo both take getAutoNo(). The first is sent
                    // with the request; the second is only tested by the submit check.
                    bankAutoNo = selectedBank.getAutoNo();
                    holderName = selectedBank.getAccountHolderName();
                    branchNameView.setText(branchName);
                    accountNoView.setText(accountNo);
                    ifscCodeView.setText(ifscCode);
                    holderNameView.setText(holderName);
                } else {
                    selectedBankAutoNo = "";
                    branchNameView.setText(" -");
                    accountNoView.setText(" -");
                    ifscCodeView.setText(" -");
                    holderNameView.setText(" -");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        addBankButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: if the last accepted tap was at 5000 ms, a tap at 5600 gives 600 < 1000
                // and is ignored, while a tap at 6100 is accepted and becomes the new reference.
                if (SystemClock.elapsedRealtime() - lastClickTime >= 1000) {
                    lastClickTime = SystemClock.elapsedRealtime();
                    Intent intent = new Intent(Activity_Withdraw_To_Bank.this, Activity_Add_Self_Bank.class);
                    // Passes 3 as addSelfBankFrom to the add-account screen.
                    intent.putExtra("addSelfBankFrom", 3);
                    startActivity(intent);
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime >= 1000) {
                    lastClickTime = SystemClock.elapsedRealtime();
                    // Amount and remarks are read once here and kept in fields for the rest of the
                    // asynchronous flow.
                    amountText = amountInput.getText().toString().trim();
                    remarks = remarksInput.getText().toString().trim();

                    // The minimum comes from helper and is compared as a number, not as text.
                    String minBalance = helper.getMinBalance(Activity_Withdraw_To_Bank.this);
                    transactionDate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());

                    // Validations
                    if (!selectedBankAutoNo.equals("") && !selectedBankAutoNo.isEmpty()) {
                        if (amountText.equalsIgnoreCase("")) {
                            Toast.makeText(Activity_Withdraw_To_Bank.this, "Enter Amount", Toast.LENGTH_SHORT).show();
                            submitButton.setEnabled(true);
                        } else if (remarks.equals("") || remarks.isEmpty()) {
                            Toast.makeText(Activity_Withdraw_To_Bank.this, "Enter Remark.", Toast.LENGTH_SHORT).show();
                            submitButton.setEnabled(true);
                        } else {
                            // If either value is not numeric, the exception is logged and the flow
                            // falls through to the network check. checkBalanceAndWithdraw then
                            // fails to parse the amount and re-enables submit.
                            try {
                                // Example: an amount of "0.50" against a minimum of "1" gives 0.5
                                // < 1.0, so the toast is shown and the method returns before any
                                // request.
                                if (Double.parseDouble(amountText) < Double.parseDouble(minBalance)) {
                                    Toast.makeText(Activity_Withdraw_To_Bank.this, "Amount cannot be less than Rs.1.00", Toast.LENGTH_SHORT).show();
                                    submitButton.setEnabled(true);
                                    return;
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                submitButton.setEnabled(true);
                            }

                            if (helper.isNetworkConnected(Activity_Withdraw_To_Bank.this)) {
                                // Submit is disabled before the asynchronous work starts so a
                                // second tap cannot start another one. Every failure path further
                                // on turns it back on.
                                submitButton.setEnabled(false);
                                if (!progressDialog.isShowing()) {
                                    progressDialog.show();
                                }
                                // This activity is passed as both the context and the callback, so
                                // the result arrives in onSessionResult.
                                new BalanceFetchTask(Activity_Withdraw_To_Bank.this, Activity_Withdraw_To_Bank.this, false)
                                        .execute(memberCode, memberToken);
                            } else {
                                helper.showStatusDialog("Not Connected to Internet. Please Check Internet Connectivity.", Activity_Withdraw_To_Bank.this);
                                submitButton.setEnabled(true);
                            }
                        }
                    } else {
                        Toast.makeText(Activity_Withdraw_To_Bank.this, "Please select bank.", Toast.LENGTH_SHORT).show();
                        submitButton.setEnabled(true);
                    }
                }
            }
        });
    }

    /**
     * Besides binding views, this creates helper, the quick-amount chips and progressDialog, all
     * of which later code needs.
     */
    private void initViews() {
        noRecordView = (TextView) findViewById(R.id.tvNoRecord);
        bankLayout = (LinearLayout) findViewById(R.id.linearBank);
        bankSpinner = (Spinner) findViewById(R.id.spBankList);
        addBankButton = (Button) findViewById(R.id.btnAddBank);
        branchNameView = (TextView) findViewById(R.id.tvBranchName);
        accountNoView = (TextView) findViewById(R.id.tvAccountNo);
        ifscCodeView = (TextView) findViewById(R.id.tvIfscCode);
        holderNameView = (TextView) findViewById(R.id.tvAccountHolderName);
        amountInput = (EditText) findViewById(R.id.etAmount);
        remarksInput = (EditText) findViewById(R.id.etRemarks);
        submitButton = (Button) findViewById(R.id.btnSubmitToBank);
        submitButton.setEnabled(true);

        chipLayout = (FlexboxLayout) findViewById(R.id.flexbox_drawable_bank);
        helper = new AepsUtils();

        // Single mode allows only one chip to be selected at a time.
        ChipCloudConfig config = new ChipCloudConfig()
                .withMode(ChipCloud.ChipMode.single)
                .withSelectedColor(getResources().getColor(R.color.colorAccent))
                .withSelectedTextColor(getResources().getColor(R.color.colorWhite))
                .withUnselectedColor(Color.parseColor("#e0e0e0"))
                .withUnselectedTextColor(getResources().getColor(R.color.colorAccent));

        ChipCloud chipCloud = new ChipCloud(this, chipLayout, config);
        // The chips use ErrorMessages.quickAmounts as labels, so a chip index maps straight back
        // into the same array.
        chipCloud.setLabels(ErrorMessages.quickAmounts);
        chipCloud.setSelectionListener(new ChipSelectionListener() {
            @Override
            public void onChipSelected(int index, boolean selected, boolean isNew) {
                // The chip label is copied into the amount box only when isNew is true; the user
                // can still edit it afterwards.
                if (isNew) {
                    String amount = ErrorMessages.quickAmounts[index];
                    amountInput.setText(amount);
                }
            }
        });

        progressDialog = helper.createProgressDialog("Wait", "Processing your request...", this);
    }

    /**
     * Stores the task's outcome in fields and continues the submit flow on the same call.
     */
    @Override
    public void onSessionResult(boolean hasSession, HashMap<String, String> resultData) {
        this.hasSessionResult = hasSession;
        this.sessionResult = resultData;

        handleSessionResult();
    }

    /**
     * When offline, only a status dialog is shown. The list layout keeps its initial state and no
     * request is made.
     */
    private void loadBankList() {
        if (helper.isNetworkConnected(this)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    bankListMessage = new Message();
                    bankListMessage.what = 1;
                    bankListHandler.sendMessage(bankListMessage);

                    String[] credentials = helper.getMobileAndPin(Activity_Withdraw_To_Bank.this);
                    String agentId = credentials[0];
                    String agentKey = credentials[1];

                    // The value returned by getOldFreshnessKey is not used; only the new key is
                    // sent.
                    helper.getOldFreshnessKey(Activity_Withdraw_To_Bank.this);
                    String unusedKey = helper.getNewFreshnessKey(Activity_Withdraw_To_Bank.this);

                    // A blocking network call on the worker thread. Its reply is stored in the
                    // field before what == 2 is posted, so the handler sees it.
                    bankListResponse = RequestBuilder2.getMemberBankList(agentId, agentKey, "0", unusedKey);

                    bankListMessage = new Message();
                    bankListMessage.what = 2;
                    bankListHandler.sendMessage(bankListMessage);
                }
            }).start();
        } else {
            helper.showStatusDialog("Your internet connection might be slow. Please connect to working internet connection.", this);
        }
    }

    /**
     * Branches on STCODE: 0 parses and shows the accounts; 1, -2, 77 and any other code hide the
     * list and show a message. -2 also opens the session-expired login dialog.
     */
    private void showBankList() {
        if (bankListResult != null) {
            int stCode = Integer.parseInt(bankListResult.get("STCODE"));
            String statusMsg = bankListResult.get("STMSG");

            if (stCode == 0) {
                try {
                    noRecordView.setText("");
                    noRecordView.setVisibility(View.GONE);
                    bankLayout.setVisibility(View.VISIBLE);
                    // The same reply is parsed again as XML with the argument 4 to get the account
                    // objects for the spinner.
                    bankList = MemberBankListSAXXMLParser.parse(new ByteArrayInputStream(bankListResponse.getBytes("UTF-8")), 4);

                    // If the list is empty, no adapter is set, so selectedBankAutoNo stays "" and
                    // submit answers "Please select bank."
                    if (bankList == null || bankList.size() <= 0 || bankList.isEmpty()) {
                        return;
                    }
                    ArrayAdapter<MemberBankListUserData> bankAdapter = new ArrayAdapter<>(this, R.layout.spinner_layout, bankList);
                    // The same row layout is used for the closed spinner and its drop-down.
                    bankAdapter.setDropDownViewResource(R.layout.spinner_layout);
                    bankSpinner.setAdapter(bankAdapter);
                } catch (UnsupportedEncodingException ex) {
                    ex.printStackTrace();
                }
            } else if (stCode == 1) {
                noRecordView.setText(statusMsg);
                noRecordView.setVisibility(View.VISIBLE);
                bankLayout.setVisibility(View.GONE);
            } else if (stCode == -2) {
                noRecordView.setText(statusMsg);
                noRecordView.setVisibility(View.VISIBLE);
                bankLayout.setVisibility(View.GONE);
                helper.showLoginRedirectDialog("Session Expired", statusMsg, this);
            } else if (stCode == 77) {
                helper.showStatusDialog("The server is temporarily unable to process your request. Try again later.", this);
                noRecordView.setText("The server is temporarily unable to process your request. Try again later.");
                noRecordView.setVisibility(View.VISIBLE);
                bankLayout.setVisibility(View.GONE);
            } else {
                noRecordView.setText(statusMsg);
                noRecordView.setVisibility(View.VISIBLE);
                bankLayout.setVisibility(View.GONE);
            }
        } else {
            noRecordView.setText("Your internet connection might be slow. Please connect to working internet connection.");
            bankLayout.setVisibility(View.GONE);
            noRecordView.setVisibility(View.VISIBLE);
            helper.showStatusDialog("Your internet connection might be slow. Please connect to working internet connection.", this);
        }
    }

    /**
     * Chooses which balance to check the amount against. STCODE 0 uses AEPSWallet from the reply
     * and saves BAL and AEPSWallet through helper. STCODE 1, an unlisted code, or no session
     * result falls back to helper.getServerBalance. -2 and 77 stop the flow and re-enable submit.
     */
    private void handleSessionResult() {
        if (hasSessionResult) {
            String str1 = sessionResult.get("OldSessionKey");
            String unusedKey = sessionResult.get("NewSessionKey");
            String currentFreshness = helper.getNewFreshnessKey(this);

            // Applies the same OldSessionKey check as the other replies. On a mismatch, the dialog
            // is dismissed and the login redirect is shown.
            if (currentFreshness.equalsIgnoreCase(str1)) {
                helper.saveFreshnessKeys(this, str1, unusedKey);
                int stCode = Integer.parseInt(sessionResult.get("STCODE"));
                String statusMsg = sessionResult.get("STMSG");

                if (stCode == 0) {
                    walletBalance = sessionResult.get("AEPSWallet");
                    String bal = sessionResult.get("BAL");
                    helper.saveBalances(bal, walletBalance, this);
                    checkBalanceAndWithdraw();
                } else if (stCode == 1) {
                    walletBalance = helper.getServerBalance(this);
                    checkBalanceAndWithdraw();
                } else if (stCode == -2) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    helper.showLoginRedirectDialog("Session Expired", statusMsg, this);
                    submitButton.setEnabled(true);
                } else if (stCode == 77) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    helper.showServerDownDialog("The server is temporarily unable to process your request. Try again later.", this);
                    submitButton.setEnabled(true);
                } else {
                    walletBalance = helper.getServerBalance(this);
                    checkBalanceAndWithdraw();
                }
            } else {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                helper.showLoginRedirectDialog("Error", "Authnetication Failed!!!", this);
                submitButton.setEnabled(true);
            }
        } else {
            walletBalance = helper.getServerBalance(this);
            checkBalanceAndWithdraw();
        }
    }

    /**
     * Example: amountText "500" and walletBalance "450.75" give 500 > 450.75, so the dialog is
     * closed and the toast is shown. With "400", submitWithdraw runs.
     */
    public void checkBalanceAndWithdraw() {
        try {
            Double amount = Double.parseDouble(amountText);
            Double balance = Double.parseDouble(walletBalance);

            if (amount != null && balance != null) {
                if (amount > balance) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(this, "Amount exceeds wallet balance!", Toast.LENGTH_LONG).show();
                    submitButton.setEnabled(true);
                } else {
                    submitWithdraw();
                }
            } else {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(this, "Invalid Account", Toast.LENGTH_SHORT).show();
                submitButton.setEnabled(true);
            }
        } catch (Exception ex) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            ex.printStackTrace();
            ex.getMessage();
            Toast.makeText(this, "Unable to process request. Please enter a valid amount and try again.", Toast.LENGTH_SHORT).show();
            submitButton.setEnabled(true);
        }
    }

    /**
     * The progress dialog is normally already showing from the submit tap; the worker's what == 1
     * message shows it again only if it is hidden.
     */
    private void submitWithdraw() {
        if (helper.isNetworkConnected(this)) {
            try {
                submitButton.setEnabled(false);
                // The device id, member number and freshness key are read on the main thread and
                // captured by the worker.
                String androidId = helper.getAndroidId(this);
                String memberNo = helper.getMemberNo(MyApp.getInstance());
                String unusedKey = helper.getNewFreshnessKey(this);

                withdrawThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        withdrawMessage = new Message();
                        withdrawMessage.what = 1;
                        withdrawHandler.sendMessage(withdrawMessage);

                        // A blocking call made with the account fields captured at selection and
                        // the amount and remarks captured at submit.
                        withdrawResult = RequestBuilder2.withdrawToBank(memberCode, memberToken, androidId, memberNo, amountText, bankName, branchName, accountNo, ifscCode, bankAutoNo, remarks, unusedKey);

                        withdrawMessage = new Message();
                        withdrawMessage.what = 2;
                        withdrawHandler.sendMessage(withdrawMessage);
                    }
                });
                // The thread is kept in a field, but nothing here waits for or stops it.
                withdrawThread.start();
            } catch (Exception ex) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                ex.printStackTrace();
                ex.getMessage();
                submitButton.setEnabled(true);
            }
        } else {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            helper.showStatusDialog("Not Connected to Internet. Please Check Internet Connectivity.", this);
            submitButton.setEnabled(true);
        }
    }

    /**
     * Builds the rows shown by the success screen in a fixed order: date, status, reference
     * number, amount, service type, then account details and remarks.
     */
    private ArrayList<WithdrawBankSuccessBean> buildSuccessList(String statusMsg, String trnNo) {
        ArrayList<WithdrawBankSuccessBean> successList = new ArrayList<>();

        WithdrawBankSuccessBean dateBean = new WithdrawBankSuccessBean();
        dateBean.setTitle("Date");
        dateBean.setDescription(transactionDate);
        successList.add(dateBean);

        WithdrawBankSuccessBean statusBean = new WithdrawBankSuccessBean();
        statusBean.setTitle("Status");
        statusBean.setDescription(statusMsg);
        successList.add(statusBean);

        WithdrawBankSuccessBean trnBean = new WithdrawBankSuccessBean();
        trnBean.setTitle("TrnNo");
        trnBean.setDescription(trnNo);
        successList.add(trnBean);

        WithdrawBankSuccessBean amountBean = new WithdrawBankSuccessBean();
        amountBean.setTitle("Amount");
        // The amount is shown exactly as typed and trimmed, not reformatted.
        amountBean.setDescription(amountText);
        successList.add(amountBean);

        WithdrawBankSuccessBean serviceBean = new WithdrawBankSuccessBean();
        serviceBean.setTitle("ServiceType");
        serviceBean.setDescription("Withdraw To Bank");
        successList.add(serviceBean);

        WithdrawBankSuccessBean bankNameBean = new WithdrawBankSuccessBean();
        bankNameBean.setTitle("BankName");
        bankNameBean.setDescription(bankName);
        successList.add(bankNameBean);

        WithdrawBankSuccessBean branchBean = new WithdrawBankSuccessBean();
        branchBean.setTitle("BranchName");
        branchBean.setDescription(branchName);
        successList.add(branchBean);

        WithdrawBankSuccessBean accountBean = new WithdrawBankSuccessBean();
        accountBean.setTitle("Account No");
        accountBean.setDescription(accountNo);
        successList.add(accountBean);

        WithdrawBankSuccessBean ifscBean = new WithdrawBankSuccessBean();
        ifscBean.setTitle("IFSCCode");
        ifscBean.setDescription(ifscCode);
        successList.add(ifscBean);

        WithdrawBankSuccessBean remarksBean = new WithdrawBankSuccessBean();
        remarksBean.setTitle("Remarks");
        remarksBean.setDescription(remarks);
        successList.add(remarksBean);

        return successList;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first asks helper to go home, then still passes the event to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            helper.navigateToHome(this);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the home_settings menu whose home item is handled below.
        getMenuInflater().inflate(R.menu.home_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The home action goes to the same place as the back key.
            case R.id.action_home:
                helper.navigateToHome(Activity_Withdraw_To_Bank.this);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
