/*
 * Shows the details of one AEPS transaction receipt and lets the user print, save or share it.
 * onCreate binds views, picks a printer type from preferences and, when the intent carries a
 * transaction number and customer mobile number, starts fetchReceipt. fetchReceipt calls the
 * server on a worker thread and signals uiHandler on the main thread, first to show a progress
 * dialog and then to handle the response. On success the handler copies the response into the
 * activity's string fields and fills the list view. Those same fields then feed every output: an
 * HTML page sent to the system print service, ReceiptPrinter text sent to an RD service intent,
 * and PNG snapshots of the receipt layout.
 */
package com.ralsanor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsanor.Pojo.DisplayInfoBean;
import com.ralsanor.Pojo.ReceiptDetailResponseBean;
import com.ralsanor.Utils.AepsUtils;
import com.ralsanor.Utils.DeviceHelper;
import com.ralsanor.Utils.RequestBuilder2;
import com.ralsanor.adapter.DisplayInfoAdapter;
import com.printer.escpos.ReceiptPrinter;

import dialog.alert.builder.AlertBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class Activity_TransactionReceiptDetails extends android.support.v7.app.AppCompatActivity {

    /**
     * Holds the WebView built by printContent until its page has finished loading and been handed
     * to printing; onPageFinished sets it back to null.
     */
    private WebView receiptWebView;
    private ImageButton printButton;
    private TextView messageView;
    private ListView infoListView;
    /**
     * Rows shown in infoListView, rebuilt from scratch each time a successful response is handled.
     */
    private ArrayList<DisplayInfoBean> displayList = null;
    private DisplayInfoAdapter receiptAdapter;
    /**
     * Transaction number and customer mobile number read from the intent extras; both must be
     * non-null before fetchReceipt runs.
     */
    private String trnNo = "";
    private String custMobileNo = "";
    private AepsUtils utils;
    private LinearLayout bottomMenu;
    private Dialog progressDialog = null;
    /**
     * Replaced by the worker thread before each send; the handler reads the msg argument it is given.
     */
    private Message uiMessage;
    private Thread workerThread;
    /**
     * Receipt fields below stay as empty strings until a response with status code 0 is handled,
     * so printing or saving before then outputs blank values.
     */
    private String trnDate = "";
    private String terminalId = "";
    private String agentId = "";
    private String bcName = "";
    private String bcLocation = "";
    private String rrnNo = "";
    private String stan = "";
    private String matmReqId = "";
    private String uidaiAuthCode = "";
    private String status = "";
    private String amount = "";
    private String accountBal = "";
    private String responseCode = "";
    private String responseMessage = "";
    private String acquirerId = "";
    private String issuerId = "";
    private String bankName = "";
    private String bankCode = "";
    /**
     * The transaction number, used to build the saved and shared file names; saving the same
     * receipt again overwrites its earlier file.
     */
    private String receiptId = "";
    private String savedImagePath = "";
    private String savedImageName = "";
    /**
     * Transaction type from the intent, appended to the "Customer Copy - AEPS" heading of the HTML
     * receipt.
     */
    private String serviceType = "";
    /**
     * Written by the worker thread just before it signals code 2, so the handler sees the finished
     * response when it reads this field.
     */
    private ReceiptDetailResponseBean receiptResponse = null;
    private String signingKey = "";
    private LinearLayout receiptLayout;

    private ImageButton saveButton, shareButton;

    private SharedPreferences prefs;
    private Boolean secugenEnabled;
    private Boolean precisionEnabled;
    private Boolean evoluteEnabled;
    private Boolean mantraEnabled;

    /**
     * 1 to 4 for the first enabled device preference, in the order checked in onCreate; it stays 0
     * when none is enabled, and only 3 offers the ReceiptPrinter option.
     */
    private int printerType;

    /**
     * Fetched from utils just before each ReceiptPrinter build and passed along with signingKey
     * when the print text is built.
     */
    private String publicKey = "";
    private String printerText = "";


    private String postAuthResult = "";
    /**
     * Set by printContent from responseCode and accountBal, using the same rules the list view and
     * sendToPrinter use for the balance.
     */
    private String balanceLine = "";


    /**
     * Created with the no-argument Handler constructor while the activity is being constructed, so
     * it is bound to the main thread's looper and its dialogs and list updates run on the UI
     * thread.
     */
    private Handler uiHandler = new Handler() {

        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {

            // Code 1 comes from the worker thread before the network call begins.
            if (msg.what == 1) {
                /**Opens a Progress Dialog Box, in order to notify user of background logic processing**/
                progressDialog = utils.createProgressDialog("Wait", "Processing your request...", Activity_TransactionReceiptDetails.this);
                progressDialog.show();
            }
            // Code 2 comes after RequestBuilder2 returns; receiptResponse may be null here, and
            // that is reported as an authentication failure.
            if (msg.what == 2) {
                /**Closes the progress Dialog Box and changes the UI of App accordingly to changed AppState**/
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (receiptResponse != null) {
                    String oldFreshnessKey = receiptResponse.getReceiptDetailResponseSubBean().getOldFreshnessKey();
                    String newFreshnessKey = receiptResponse.getReceiptDetailResponseSubBean().getNewFreshnessKey();
                    String userFreshnesskey = utils.getFreshnessKey(Activity_TransactionReceiptDetails.this);
                    // The response is accepted only when the key stored on the device matches the
                    // old key echoed by the server; the stored key is then replaced with the new
                    // one, so the next request sends the new key. On a mismatch nothing is stored
                    // and an error dialog is shown.
                    if (userFreshnesskey.equalsIgnoreCase(oldFreshnessKey)) {
                        utils.updateFreshnessKey(Activity_TransactionReceiptDetails.this, oldFreshnessKey, newFreshnessKey);
                        // STCODE must be a decimal integer string, or parseInt throws
                        // NumberFormatException. 0 means success, 1 and unknown codes show the
                        // server message, -2 shows a session-expired dialog, and 77 shows a
                        // generic server error.
                        int statusCode = Integer.parseInt(receiptResponse.getReceiptDetailResponseSubBean().getSTCODE());
                        String message = receiptResponse.getReceiptDetailResponseSubBean().getSTMSG();
                        if (statusCode == 0) {
                            trnDate = receiptResponse.getReceiptDetailResponseSubBean().getTrnDate();
                            terminalId = receiptResponse.getReceiptDetailResponseSubBean().getTerminalID();
                            agentId = receiptResponse.getReceiptDetailResponseSubBean().getAgentID();
                            bcName = receiptResponse.getReceiptDetailResponseSubBean().getBCName();
                            bcLocation = receiptResponse.getReceiptDetailResponseSubBean().getBCLocation();
                            aadharNo = receiptResponse.getReceiptDetailResponseSubBean().getAadharNo();
                            rrnNo = receiptResponse.getReceiptDetailResponseSubBean().getRRNNo();
                            stan = receiptResponse.getReceiptDetailResponseSubBean().getSTAN();
                            matmReqId = receiptResponse.getReceiptDetailResponseSubBean().getMATMReqID();
                            uidaiAuthCode = receiptResponse.getReceiptDetailResponseSubBean().getUIDAIAuthCode();
                            status = receiptResponse.getReceiptDetailResponseSubBean().getStatus();
                            amount = receiptResponse.getReceiptDetailResponseSubBean().getAmount();
                            // formatAmount is applied once here, so later code that calls
                            // formatAmount on accountBal formats an already formatted value.
                            amount = utils.formatAmount(amount);
                            accountBal = receiptResponse.getReceiptDetailResponseSubBean().getAccountBal();
                            accountBal = utils.formatAmount(accountBal);
                            responseCode = receiptResponse.getReceiptDetailResponseSubBean().getResponseCode();
                            responseMessage = receiptResponse.getReceiptDetailResponseSubBean().getResponseMessage();
                            // The list is built only when the network check passes; without a
                            // connection the fields are still filled, so print and save work, but
                            // the list stays empty.
                            if (utils.isNetworkAvailable(Activity_TransactionReceiptDetails.this)) {
                                displayList = new ArrayList<DisplayInfoBean>();
                                // The list is new, so this clear has no effect; rows are appended
                                // in the order the receipt shows them.
                                displayList.clear();
                                DisplayInfoBean dateTimeBean = new DisplayInfoBean();
                                dateTimeBean.setDisplayTitle(getApplicationContext().getResources().getString(R.string.Date));
                                dateTimeBean.setDisplayValue(trnDate);
                                displayList.add(dateTimeBean);
                                DisplayInfoBean terminalIdBean = new DisplayInfoBean();
                                terminalIdBean.setDisplayTitle(getApplicationContext().getResources().getString(R.string.terminalid));
                                terminalIdBean.setDisplayValue(terminalId);
                                displayList.add(terminalIdBean);
                                DisplayInfoBean agentIdBean = new DisplayInfoBean();
                                agentIdBean.setDisplayTitle(getApplicationContext().getResources().getString(R.string.agentid));
                                agentIdBean.setDisplayValue(agentId);
                                displayList.add(agentIdBean);
                                DisplayInfoBean bcNameBean = new DisplayInfoBean();
                                bcNameBean.setDisplayTitle(getApplicationContext().getResources().getString(R.string.bcname));
                                bcNameBean.setDisplayValue(bcName);
                                displayList.add(bcNameBean);
                                DisplayInfoBean bcLocationBean = new DisplayInfoBean();
                                bcLocationBean.setDisplayTitle(getApplicationContext().getResources().getString(R.string.bclocation));
                                bcLocationBean.setDisplayValue(bcLocation);
                                displayList.add(bcLocationBean);
                                DisplayInfoBean adharBean = new DisplayInfoBean();
                                adharBean.setDisplayTitle(getApplicationContext().getResources().getString(R.string.aadhaar_no));
                                adharBean.setDisplayValue(aadharNo);
                                displayList.add(adharBean);
                                DisplayInfoBean rrnBean = new DisplayInfoBean();
                                rrnBean.setDisplayTitle(getApplicationContext().getResources().getString(R.string.RRN));
                                rrnBean.setDisplayValue(rrnNo);
                                displayList.add(rrnBean);
                                DisplayInfoBean stanBean = new DisplayInfoBean();
                                stanBean.setDisplayTitle(getApplicationContext().getResources().getString(R.string.STAN));
                                stanBean.setDisplayValue(stan);
                                displayList.add(stanBean);
                                DisplayInfoBean matmIdBean = new DisplayInfoBean();
                                matmIdBean.setDisplayTitle(getApplicationContext().getResources().getString(R.string.mATM_Req_ID));
                                matmIdBean.setDisplayValue(matmReqId);
                                displayList.add(matmIdBean);
                                DisplayInfoBean uidaiAuthCodeBean = new DisplayInfoBean();
                                uidaiAuthCodeBean.setDisplayTitle(getApplicationContext().getResources().getString(R.string.UIDAIAuthCode));
                                uidaiAuthCodeBean.setDisplayValue(uidaiAuthCode);
                                displayList.add(uidaiAuthCodeBean);
                                DisplayInfoBean statusBean = new DisplayInfoBean();
                                statusBean.setDisplayTitle(getApplicationContext().getResources().getString(R.string.transaction_status));
                                statusBean.setDisplayValue(status);
                                displayList.add(statusBean);
                                DisplayInfoBean amtBean = new DisplayInfoBean();
                                amtBean.setDisplayTitle(getApplicationContext().getResources().getString(R.string.TransactionAmounts));
                                amtBean.setDisplayValue(amount);
                                displayList.add(amtBean);
                                // Response code "00" always shows the balance. For any other code
                                // a formatted balance of "0.00" is shown as "-", so a failed
                                // transaction does not look like it left a zero balance. For
                                // example, "05" with "0.00" shows "-", and "05" with "1500.00"
                                // shows 1500.00.
                                if (responseCode.equalsIgnoreCase("00")) {
                                    DisplayInfoBean accBalBean = new DisplayInfoBean();
                                    accBalBean.setDisplayTitle(getApplicationContext().getResources().getString(R.string.acc_bal));
                                    accBalBean.setDisplayValue(accountBal);
                                    displayList.add(accBalBean);
                                } else {
                                    if (utils.formatAmount(accountBal).equalsIgnoreCase("0.00")) {
                                        DisplayInfoBean accBalBean = new DisplayInfoBean();
                                        accBalBean.setDisplayTitle(getApplicationContext().getResources().getString(R.string.acc_bal));
                                        accBalBean.setDisplayValue("-");
                                        displayList.add(accBalBean);
                                    } else {
                                        DisplayInfoBean accBalBean = new DisplayInfoBean();
                                        accBalBean.setDisplayTitle(getApplicationContext().getResources().getString(R.string.acc_bal));
                                        accBalBean.setDisplayValue(accountBal);
                                        displayList.add(accBalBean);
                                    }
                                }
                                DisplayInfoBean responseCodeBean = new DisplayInfoBean();
                                responseCodeBean.setDisplayTitle(getApplicationContext().getResources().getString(R.string.ResponseCode));
                                responseCodeBean.setDisplayValue(responseCode);
                                displayList.add(responseCodeBean);
                                DisplayInfoBean responseMessageBean = new DisplayInfoBean();
                                responseMessageBean.setDisplayTitle(getApplicationContext().getResources().getString(R.string.ResponseMessage));
                                responseMessageBean.setDisplayValue(responseMessage);
                                displayList.add(responseMessageBean);
                                // A new adapter is made for each response rather than reused, so
                                // it always wraps the current displayList.
                                receiptAdapter = new DisplayInfoAdapter(Activity_TransactionReceiptDetails.this, displayList);
                                infoListView.setAdapter(receiptAdapter);
                                receiptAdapter.notifyDataSetChanged();
                            }
                        } else if (statusCode == 1) {
                            utils.showMessage(message, Activity_TransactionReceiptDetails.this);
                        } else if (statusCode == -2) {
                            utils.showIconDialog("Session Expired", "", message, Activity_TransactionReceiptDetails.this, R.drawable.session_expired_icon);
                        } else if (statusCode == 77) {
                            utils.showServerError("The server is temporarily unable to process your request. Try again later.", Activity_TransactionReceiptDetails.this);
                        } else {
                            utils.showMessage(message, Activity_TransactionReceiptDetails.this);
                        }
                    } else {
                        utils.showIconDialog("Error", "", "Authnetication Failed!!!", Activity_TransactionReceiptDetails.this, R.drawable.access_denied_icon);
                    }
                } else {
                    utils.showIconDialog("Error", "", "Authnetication Failed!!!", Activity_TransactionReceiptDetails.this, R.drawable.access_denied_icon);
                }
            }
        }
    };
    private String aadharNo = "";

    /**
     * bindViews must run first because it creates utils, which the error path and the listeners
     * use.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity__transaction_receipt_details);

        bindViews();

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        secugenEnabled = prefs.getBoolean("prefSecugen", false);
        precisionEnabled = prefs.getBoolean("prefPrecision", false);
        evoluteEnabled = prefs.getBoolean("prefEvolute", false);
        mantraEnabled = prefs.getBoolean("prefMantra", false);

        // Only the first enabled flag counts. For example, if both prefPrecision and prefMantra
        // are true, printerType is 2.
        if (secugenEnabled)
            printerType = 1;
        else if (precisionEnabled)
            printerType = 2;
        else if (evoluteEnabled)
            printerType = 3;
        else if (mantraEnabled)
            printerType = 4;

        Bundle bundle = getIntent().getExtras();
        // Without extras the fields keep their "" defaults, which are non-null, so fetchReceipt
        // still runs. With extras, a missing key makes bundle.get return null and leads to the
        // error message.
        if (bundle != null) {
            trnNo = (String) bundle.get("TrnNo");
            custMobileNo = (String) bundle.get("CustMobileNo");
            serviceType = (String) bundle.get("ServiceType");
        }
        receiptId = trnNo;
        if (trnNo != null && custMobileNo != null) {
            fetchReceipt();
        } else {
            utils.showError("Something went wrong! Try after sometime.", Activity_TransactionReceiptDetails.this);
        }


        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveReceiptImage();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareReceiptImage();
            }
        });

        // For printerType 3 the user picks PDF (the system print dialog, which can save as PDF) or
        // Print (ReceiptPrinter text sent to an RD service); every other type goes straight to the
        // system print path.
        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (printerType == 3) {
                    final AlertBuilder builder = new AlertBuilder(Activity_TransactionReceiptDetails.this);
                    builder.setTitle("Select");
                    builder.setMessage("Select Print Option.");
                    builder.setPositiveButton("PDF", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            builder.dismiss();
                            // printContent builds its own WebView, so the argument passed here is
                            // not used to build the page.
                            printContent(receiptWebView);
                        }
                    });
                    builder.setNegativeButton("Print", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            builder.dismiss();
                            sendToPrinter();
                        }
                    });
                    builder.show();
                } else {
                    printContent(receiptWebView);
                }
            }
        });
    }


    /**
     * Builds the receipt as ReceiptPrinter text from the fields filled by uiHandler and launches
     * it through the POSTAUTH intent with request code 2, which onActivityResult handles. Lines
     * are added in the order they appear in the code, each starting with a newline.
     */
    private void sendToPrinter() {

        publicKey = utils.getPublicKey(this);
        signingKey = utils.getSigningKey(this);
        try {


            ReceiptPrinter r_print = new ReceiptPrinter(true);
            r_print.clear();

            r_print.addText((byte) 15, "\nNote : Pls do not pay any charges/");
            r_print.addText((byte) 15, "\nfee for this txn");

            r_print.addText((byte) 15, "\nResponse Message : ");

            // Splits the message into chunks of 42 characters, one line each, with the last chunk
            // cut off at the string's end. For example, length 100 gives i = 0..2 and chunks
            // [0,42), [42,84), [84,100). Length 84 gives a third chunk [84,84), so an empty line
            // is printed, and an empty message prints one empty line.
            for (int i = 0; i <= responseMessage.length() / 42; i++) {
                int start = i * 42;
                int end = (i + 1) * 42;
                end = (end > responseMessage.length()) ? responseMessage.length() : end;
                if (i == 0) {
                    r_print.addText((byte) 15, "\n" + responseMessage.substring(start, end));
                } else {
                    r_print.addText((byte) 15, "\n" + responseMessage.substring(start, end));
                }
            }
            // Uses the same balance rule as the list view: "00" always prints the balance, and
            // other codes print "-" when the formatted balance is "0.00".
            if (responseCode.equalsIgnoreCase("00")) {
                r_print.addText((byte) 15, "\nA/C Balance : " + utils.formatAmount(accountBal));
            } else {
                if (utils.formatAmount(accountBal).equalsIgnoreCase("0.00")) {
                    r_print.addText((byte) 15, "\nA/C Balance : -" );
                } else {
                    r_print.addText((byte) 15, "\nA/C Balance : " + utils.formatAmount(accountBal));
                }
            }
            r_print.addText((byte) 15, "\nResponse Code : " + responseCode);
            r_print.addText((byte) 15, "\nTransaction Amount : " + amount);
            r_print.addText((byte) 15, "\nTransaction Status : " + status);
            r_print.addText((byte) 15, "\nUIDAI Auth. Code : ");
            r_print.addText((byte) 15, "\n" + uidaiAuthCode);
            r_print.addText((byte) 15, "\nAadhaar No : " + aadharNo);
            r_print.addText((byte) 15, "\nSTAN : " + stan);
            r_print.addText((byte) 15, "\nBC Location : " + bcLocation);
            r_print.addText((byte) 15, "\nmATM Req ID : " + matmReqId);
            r_print.addText((byte) 15, "\nBC Name : ");
            // Wraps the BC name into 42-character lines using the same chunking as the response
            // message.
            for (int i = 0; i <= bcName.length() / 42; i++) {
                int start = i * 42;
                int end = (i + 1) * 42;
                end = (end > bcName.length()) ? bcName.length() : end;
                if (i == 0) {
                    r_print.addText((byte) 15, "\n" + bcName.substring(start, end));
                } else {
                    r_print.addText((byte) 15, "\n" + bcName.substring(start, end));
                }
            }
            r_print.addText((byte) 15, "\nRRN : " + rrnNo);
            r_print.addText((byte) 15, "\nTerminal ID : " + terminalId);
            r_print.addText((byte) 15, "\nDate & Time : "+utils.formatDateTime(trnDate));
            r_print.addText((byte) 15, "\nAgent Id : " + agentId);
            String firmName;
            firmName = utils.getFirmName(this);
            // Wraps the firm name from utils into 42-character lines; the "FirmName : " label is
            // added after these lines.
            for (int i = 0; i <= firmName.length() / 42; i++) {
                int start = i * 42;
                int end = (i + 1) * 42;
                end = (end > firmName.length()) ? firmName.length() : end;
                if (i == 0) {
                    r_print.addText((byte) 15, "\n" + firmName.substring(start, end));
                } else {
                    r_print.addText((byte) 15, "\n" + firmName.substring(start, end));
                }
            }
            r_print.addText((byte) 15, "\nFirmName : ");

            printerText = r_print.buildResourceBmpXml(this, R.drawable.egram_logo, "abc", publicKey, signingKey);

            // The text sent to the RD service is the return value of buildTextPrint; a null result
            // means the build failed and getLastError holds the reason code.
            printerText = r_print.buildTextPrint("abc", publicKey, signingKey);
            if (printerText == null) {
                int returnCode = r_print.getLastError();
                Toast.makeText(this, printerErrorMessage(returnCode), Toast.LENGTH_SHORT).show();
            } else {
                try {
                    boolean isAvailable = false;

                    // The built text travels in the "PrinterText" extra of this intent action, and
                    // the result comes back in onActivityResult under request code 2.
                    Intent print = new Intent("in.gov.uidai.rdservice.POSTAUTH");
                    print.putExtra("PrinterText", printerText);

                    PackageManager pm = this.getPackageManager();
                    // Looks for any activity that can take the intent with MATCH_DEFAULT_ONLY;
                    // when none is found a toast is shown, but the launch is still attempted and
                    // any exception it throws is caught and logged below.
                    List<ResolveInfo> activities = pm.queryIntentActivities(
                            print, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo info : activities) {
                        isAvailable = true;
                    }
                    if (!isAvailable) {
                        Toast.makeText(getApplicationContext(), "No RD Service Available", Toast.LENGTH_SHORT).show();
                    }

                    startActivityForResult(print, 2);

                } catch (Exception ex) {
                    ex.printStackTrace();

                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

    /**
     * Maps ReceiptPrinter error codes to toast text; any code not listed, including positive ones,
     * shows "Character Not Supported".
     */
    private String printerErrorMessage(int returnCode) {
        switch (returnCode) {
            case -1:
                return "FAIL";
            case -12:
                return "Font Orientation Mismatch";
            case -13:
                return "Data Limit Exceeded";
            case -10:
                return "Passed invalid parameter";
            case -8:
                return "NO DATA";
            case -9:
                return "BMP File Not Found";
            default:
                return "Character Not Supported";
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2: {
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        postAuthResult = data.getStringExtra("PostAuth");
                        if (postAuthResult != null) {
                            utils.handlePostAuthResult(postAuthResult);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Creates utils along with the views, so every other method that uses utils depends on this
     * running first in onCreate.
     */
    void bindViews() {
        utils = new AepsUtils();
        infoListView = (ListView) findViewById(R.id.lvTranStatusInfo);
        printButton = (ImageButton) findViewById(R.id.ibPrint);
        bottomMenu = (LinearLayout) findViewById(R.id.linear_bottomMenu);
        messageView = (TextView) findViewById(R.id.tvMessage);
        saveButton = (ImageButton) findViewById(R.id.ibSave);
        shareButton = (ImageButton) findViewById(R.id.ibShare);
        receiptLayout = (LinearLayout) findViewById(R.id.ReceiptLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_settings, menu);
        return true;
    }

    /**
     * The home item is consumed here by returning true; every other item falls through to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean flag;

        switch (item.getItemId()) {
            case R.id.action_home:
                utils.goToHome(this);
                flag = true;
                break;

            default:
                flag = super.onOptionsItemSelected(item);
                break;
        }
        return flag;
    }


    /**
     * Builds a bordered HTML receipt from the fields filled by uiHandler and loads it into a new
     * off-screen WebView. Printing starts only once the page has finished loading, so the call
     * returns before any print dialog appears.
     */
    public void printContent(View view) {

        String firmname;

        firmname = utils.getFirmName(this);

        String copyline = "Customer Copy - AEPS " + serviceType;
        String dateTimeLine = "Date & Time : " + trnDate;
        String terminalLine = "Terminal ID : " + terminalId;
        String agentLine = "Agent Id : " + agentId;
        String bcNameLine = "BC Name : " + bcName;
        String locationLine = "BC Location : " + bcLocation;
        String veridLine = "Aadhaar No : " + aadharNo;
        String rrnLine = "RRN : " + rrnNo;
        String stanLine = "STAN : " + stan;
        String matmIdLine = "mATM Req ID : " + matmReqId;
        String uidaiCodeLine = "UIDAI Auth. Code : " + uidaiAuthCode;
        String statusLine = "Transaction Status : " + status;
        String amtLine = "Transaction Amount : " + amount;

        // Builds the same balance line as the list view and sendToPrinter, and stores it in the
        // balanceLine field.
        if (responseCode.equalsIgnoreCase("00")) {
            balanceLine = "A/C Balance : " + utils.formatAmount(accountBal);
        } else {
            if (utils.formatAmount(accountBal).equalsIgnoreCase("0.00")) {
                balanceLine = "A/C Balance : - ";
            } else {
                balanceLine = "A/C Balance : " + utils.formatAmount(accountBal);
            }
        }

        String rescodeLine = "Response Code : " + responseCode;
        String resMsg = "Response Message : " + responseMessage;

        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The print job is created here, after loading has finished; printing before
                // onPageFinished would capture an incomplete page.
                printWebView(view);
                receiptWebView = null;

            }
        });

        // Falls back to the app's launcher icon resource when no logo URL is stored or the stored
        // URL is empty.
        String logoUrl = utils.getLogoUrl(this);
        if (logoUrl == null || logoUrl.equals("")) {
            logoUrl = "file:///android_res/mipmap/ic_launcher.png";
        }
        // Field values are placed into the markup as they are, with no HTML escaping, inside a
        // fixed 800px-wide table layout.
        String bodyHTML = "<html><body style=\"border:3px; border-style:solid; border-color:#000000; padding: 5em;\"><img src=" + logoUrl + " height=100 width=200  hspace=100/><img src=file:///android_asset/rbl_logo.png   height=100 width=200/></br></br>"
                + "<table  width=800px ><th style=margin-top: 5px;><b style=font-size:20px;>"
                + firmname + "</br></th></table>"
                + "<hr width=100% color=blue></br>"
                + "<table  width=800px ><th style=margin-top: 5px;><b style=font-size:20px;>"
                + copyline + "</b><?br></th></table>"
                + "<p style=font-size:15px;>" + dateTimeLine + "</p>"
                + "<p style=font-size:15px;>" + terminalLine + "</p>"
                + "<p style=font-size:15px;>" + agentLine + "</p>"
                + "<p style=font-size:15px;>" + bcNameLine + "</p>"
                + "<p style=font-size:15px;>" + locationLine + "</p>"
                + "<p style=font-size:15px;>" + veridLine + "</p>"
                + "<p style=font-size:15px;>" + rrnLine + "</p>"
                + "<p style=font-size:15px;>" + stanLine + "</p>"
                + "<p style=font-size:15px;>" + matmIdLine + "</p>"
                + "<p style=font-size:15px;>" + uidaiCodeLine + "</p>"
                + "<p style=font-size:15px;>" + statusLine + "</p>"
                + "<p style=font-size:15px;>" + amtLine + "</p>"
                + "<p style=font-size:15px;>" + balanceLine + "</p>"
                + "<p style=font-size:15px;>" + rescodeLine + "</p>"
                + "<p style=font-size:15px;>" + resMsg + "</p>"
                + "<h3><i>" + "Note : Pls do not pay any charges/fee for this txn" + "</i></h3>"
                + "</body></html>";

        webView.loadDataWithBaseURL(null, bodyHTML,
                "text/HTML", "UTF-8", null);
        // Keeps the WebView referenced in a field until onPageFinished hands it to printing and
        // clears the field.
        receiptWebView = webView;
    }

    @SuppressLint("NewApi")
    private void printWebView(WebView webView) {
        // The PrintManager service and WebView.createPrintDocumentAdapter need API level 19 or
        // later; older devices only get a toast.
        if (Build.VERSION.SDK_INT >= 19) {

            try {
                PrintManager printManager = (PrintManager) this
                        .getSystemService(Context.PRINT_SERVICE);
                PrintDocumentAdapter printAdapter = webView
                        .createPrintDocumentAdapter();
                String jobName = getString(R.string.app_name) + " Document";
                // The job is named after the app name resource and uses default print attributes,
                // so page size and orientation come from the print dialog.
                printManager.print(jobName, printAdapter, new PrintAttributes.Builder().build());
            } catch (Exception ex) {
                ex.getMessage();
                ex.printStackTrace();
            }
        } else {
            Toast.makeText(this, "Your Device does not have a Printer Functionality", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes a PNG snapshot of receiptLayout to Pictures/aepsreceipts on external storage,
     * deleting any file with the same name first so the new snapshot replaces it.
     */
    public void saveReceiptImage() {
        Boolean mExternalStorageAvailable = Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);

        if (mExternalStorageAvailable == true) {
            File dir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), "aepsreceipts");
            dir.mkdirs();
            String filename = "Receipt_" + receiptId + ".png";
            File outFile = new File(dir, filename);
            if (outFile.exists()) {
                outFile.delete();
            }

            FileOutputStream outStream = null;
            try {
                // The bg drawable is set only while the snapshot is taken, so the saved image has
                // a background, and is cleared again after the file is written.
                receiptLayout.setBackground(getResources().getDrawable(R.drawable.bg));
                Bitmap b = captureView(receiptLayout);
                outStream = new FileOutputStream(outFile);
                try {
                    // PNG is lossless, so the quality value 90 has no effect on the output.
                    b.compress(Bitmap.CompressFormat.PNG, 90, outStream);
                    outStream.flush();
                } finally {
                    outStream.close();
                }
                // Records where the image was written; this path is built from the same directory
                // and name as outFile.
                savedImagePath = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES)
                        + "/aepsreceipts/Receipt_" + receiptId + ".png";
                savedImageName = "Receipt_" + receiptId + ".png";
                receiptLayout.setBackground(null);
                Toast.makeText(this, "Receipt Saved!", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "Receipt could not be saved.", Toast.LENGTH_SHORT).show();
            }
        } else
            Toast.makeText(getApplicationContext(),
                    "Applcaition Requires SDCard.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Draws the view onto a new ARGB_8888 bitmap of its current size. The view must already be
     * laid out, because a width or height of 0 makes createBitmap throw IllegalArgumentException.
     */
    private Bitmap captureView(View view) {
        int w = view.getWidth();
        int h = view.getHeight();
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        view.draw(c);
        return b;
    }

    /**
     * Same snapshot steps as saveReceiptImage, but written to a separate aepssharereceipts folder
     * and then offered to other apps through an ACTION_SEND chooser.
     */
    public void shareReceiptImage() {
        Boolean mExternalStorageAvailable = Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);

        if (mExternalStorageAvailable == true) {
            File dir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), "aepssharereceipts");
            dir.mkdirs();
            String filename = "Receipt_" + receiptId + ".png";
            File outFile = new File(dir, filename);
            if (outFile.exists()) {
                outFile.delete();
            }

            FileOutputStream outStream = null;
            try {
                receiptLayout.setBackground(getResources().getDrawable(R.drawable.bg));
                Bitmap b = captureView(receiptLayout);
                outStream = new FileOutputStream(outFile);
                try {
                    b.compress(Bitmap.CompressFormat.PNG, 90, outStream);
                    outStream.flush();
                } finally {
                    outStream.close();
                }
                final Uri uri = Uri.fromFile(outFile);
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Transaction Receipt");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.setType("image/*");
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(shareIntent, "share via"));
                receiptLayout.setBackground(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, "Applcaition Requires SDCard.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs the receipt request on a new thread so the network call stays off the main thread. The
     * thread always sends code 1 before the request and code 2 after it, and it assigns
     * receiptResponse before sending code 2.
     */
    private void fetchReceipt() {
        try {
            workerThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    uiMessage = new Message();
                    uiMessage.what = 1;
                    uiHandler.sendMessage(uiMessage);
                    // Index 0 of the stored login credentials is the user name and index 1 is the
                    // PIN; both are sent with the device's MAC address, IP address and device
                    // info.
                    String[] loginDetails = utils.getLoginCredentials(Activity_TransactionReceiptDetails.this);
                    String userName = loginDetails[0];
                    String pin = loginDetails[1];
                    String macAddress = utils.getMacAddress(Activity_TransactionReceiptDetails.this);
                    String deviceInfo = DeviceHelper.getDeviceInfo(Activity_TransactionReceiptDetails.this);
                    String ipAddress = utils.getIpAddress(Activity_TransactionReceiptDetails.this);
                    utils.getDateTime(Activity_TransactionReceiptDetails.this);
                    // The stored freshness key is sent with the request; the handler later checks
                    // the server's echo of it against the stored key before accepting the
                    // response.
                    String oldFreshnessKey = utils.getFreshnessKey(Activity_TransactionReceiptDetails.this);
                    receiptResponse = RequestBuilder2.getReceiptDetails(userName, pin, macAddress, ipAddress, deviceInfo, trnNo, custMobileNo, oldFreshnessKey);
                    uiMessage = new Message();
                    uiMessage.what = 2;
                    uiHandler.sendMessage(uiMessage);
                }
            });
            workerThread.start();
        } catch (Exception e) {

        }
    }
}
