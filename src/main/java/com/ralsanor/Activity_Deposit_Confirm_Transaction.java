/*
 * Final confirmation screen of a deposit flow. It shows the masked Aadhaar number, amount, bank,
 * transaction id and timestamp handed over by the biometric step, and on Submit it sends an
 * encrypted confirmation to the server. onCreate copies the extras into fields. submitConfirmation
 * builds a ConfirmTransactionRequest from those fields and the SecugenResponseBean capture, then
 * encrypts its JSON with ResponseDecoder. postConfirmation posts that asynchronously to the path
 * of dynamicUrl. The reply is decrypted and its freshness key is checked against the stored one.
 * Its status code then chooses between opening Activity_Deposit_Success, showing a message and
 * going home, or a session or server-down dialog.
 */
package com.ralsanor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralsanor.ApiUtils.PostValidateTransaction;
import com.ralsanor.ApiUtils.ValidateRetrofitClient;
import com.ralsanor.Pojo.ConfirmTransactionRequest;
import com.ralsanor.Pojo.ConfirmTransactionResponse;
import com.ralsanor.Pojo.SecugenResponseBean;
import com.ralsanor.Pojo.ValidateTransactionRequestBean;
import com.ralsanor.Utils.AepsUtils;
import com.ralsanor.Utils.ResponseDecoder;
import com.google.gson.Gson;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Activity_Deposit_Confirm_Transaction extends AppCompatActivity {
    /**
     * Elapsed-realtime milliseconds of the last accepted Submit tap. Starting at zero lets the
     * first tap through, because elapsedRealtime counts from boot.
     */
    private long lastClickTime = 0;
    /**
     * timeStamp, stan, requestId and dynamicUrl all come from the previous step's extras.
     * dynamicUrl is the full endpoint: its scheme and authority become the Retrofit base URL, and
     * its path becomes the call path.
     */
    private String timeStamp = "", stan = "", requestId = "", dynamicUrl = "", secugenDeviceInfo = "", pendingValue = "", pendingPayload = "";
    private String deviceId = "", pidData = "", bankId = "", mobileNo = "",aadhaarNo = "",amount = "",bankName = "",bankUrl = "",maskedAadhaarNo = "";
    private String pidBlock = "" ,smsPwd = "", fixedCode = "";
    private String deviceName = "" , macAddress = "" , trnNo = "";
    private TextView adhaarNoText , trnDateText , trnIdText ,bankNameText , serviceTypeText ,amountText;
    private int deviceType = 0 , serviceType = 0  ;
    private Button cancelButton , submitButton ;
    private AepsUtils utils;
    /**
     * Capture result from the biometric step. It must be non-null before Submit, because
     * submitConfirmation reads every device and PID field from it without a check.
     */
    private SecugenResponseBean secugenBean = null ;
    private com.leo.simplearcloader.c_2 arcLoader = null;
    /**
     * Kept as a field so the asynchronous callbacks in postConfirmation can dismiss the dialog
     * that was shown before the call was enqueued.
     */
    private Dialog waitDialog = null ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit_confirm_transaction);
        // Must run first: it creates utils, which the next line uses, and looks up the TextViews
        // that the extras fill below.
        initViews();

        // Element 0 is the mobile number and element 1 the SMS password. Both are sent in every
        // confirmation request.
        String[] aepsDetails = utils.getMobileAndPin(this);
        mobileNo = aepsDetails[0];
        smsPwd = aepsDetails[1];
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            // Fields are filled only when the marker extra is present. Otherwise every string
            // stays empty and secugenBean stays null.
            if (bundle.containsKey("FromDepositBioMetric")) {
                pidBlock = (String) bundle.get("KEY_PIDBLOCK");
                aadhaarNo = (String) bundle.get("UserAdhaarNo");
                maskedAadhaarNo = (String) bundle.get("UserMaskedAdhaarNo");
                amount = (String) bundle.get("UserAmount");
                bankId = (String) bundle.get("SelectedBankId");
                secugenDeviceInfo = (String) bundle.get("SecugenDeviceInfo");
                // ServiceType and KEY_DEVICE_TYPE must be present as Integer extras. A missing one
                // yields null, and the unboxing cast throws NullPointerException.
                serviceType = (Integer) bundle.get("ServiceType");
                bankName = (String) bundle.get("SelectedBankName");
                bankUrl = (String) bundle.get("SelectedBankUrl");

                trnNo = (String) bundle.get("TrnId");
                timeStamp = (String) bundle.get("KEY_TimeStamp");
                stan = (String) bundle.get("KEY_STAN");
                requestId = (String) bundle.get("KEY_RequestID");
                dynamicUrl = (String) bundle.get("KEY_DynamicURL");
                // Taken from utils, not from the extras, so it always reflects this device.
                deviceId = utils.getAndroidId(this);
                deviceType = (Integer) bundle.get("KEY_DEVICE_TYPE");

                deviceName = (String) bundle.get("DeviceName");
                macAddress = (String) bundle.get("MacAddress");
                secugenBean = (SecugenResponseBean) bundle.get("SecugenBean");
                if(secugenBean != null){
                    pidData = secugenBean.getDataval();
                }
                adhaarNoText.setText(maskedAadhaarNo);
                // Only service type 2 gets the Deposit label. Any other value leaves the label
                // blank, as initViews cleared it.
                if(serviceType == 2){
                    serviceTypeText.setText(R.string.Deposit);
                }
                amountText.setText(amount);
                bankNameText.setText(bankName);
                trnIdText.setText(trnNo);
                trnDateText.setText(timeStamp);
            }
        }
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel never abandons the transaction directly; it asks for confirmation through
                // utils first.
                utils.showConfirmGoHome(Activity_Deposit_Confirm_Transaction.this,"Status","Are you sure you want to cancel Transaction ?");
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mis-clicking prevention, using threshold of 1000 ms
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                // Only accepted taps update the timestamp. Example: with taps at 5000 ms and 5600
                // ms, the gap is 600, so the second tap returns early. A tap at 6100 ms has a gap
                // of 1100 from 5000 and goes through.
                lastClickTime = SystemClock.elapsedRealtime();

                if (utils.isNetworkConnected(Activity_Deposit_Confirm_Transaction.this)) {
                    // Disabled before sending so a second request cannot start. Every callback
                    // path that keeps this screen open turns it back on, and the success path
                    // finishes the activity instead.
                    submitButton.setEnabled(false);
                    submitConfirmation();
                } else {
                    utils.showStatusDialog("Not Connected to Internet. Please Check Internet Connectivity.", Activity_Deposit_Confirm_Transaction.this);
                }
            }
        });
    }

    /**
     * Builds the plaintext request, encrypts it, wraps it with the authentication key, and hands
     * it to postConfirmation. It expects bankId, requestId and trnNo to be decimal integer
     * strings, because Integer.valueOf throws NumberFormatException otherwise.
     */
    private void submitConfirmation() {
        Uri apiUri = Uri.parse(dynamicUrl);
        // Keeps only the scheme and authority (host and optional port) of dynamicUrl for the
        // client. The path part is re-read in postConfirmation and passed per call.
        String baseApiUrl = apiUri.getScheme() + "://" + apiUri.getAuthority();
        PostValidateTransaction postValidateTransaction = ValidateRetrofitClient.getClient(baseApiUrl).create(PostValidateTransaction.class);
        utils.getOldFreshnessKey(Activity_Deposit_Confirm_Transaction.this);
        // This key travels in the request. The reply must echo it back as its old freshness key
        // before the reply is trusted.
        String newFreshnessKey = utils.getNewFreshnessKey(Activity_Deposit_Confirm_Transaction.this);

        // The outer bean receives only two values: the encrypted JSON of the inner request and the
        // authentication key.
        ValidateTransactionRequestBean responseBean = new ValidateTransactionRequestBean();
        ConfirmTransactionRequest confirmTransactionRequest = new ConfirmTransactionRequest();
        confirmTransactionRequest.setDeviceCertificateMc(secugenBean.getDeviceInfo_mc());
        confirmTransactionRequest.setDeviceInfoDc(secugenBean.getDeviceInfo_dc());
        confirmTransactionRequest.setDeviceInfoDpId(secugenBean.getDeviceInfo_dpId());
        confirmTransactionRequest.setDeviceInfoMi(secugenBean.getDeviceInfo_mi());
        confirmTransactionRequest.setDeviceInfoRdsId(secugenBean.getDeviceInfo_rdsId());
        confirmTransactionRequest.setDeviceInfoRdsVer("1.0.0");
        confirmTransactionRequest.setSkey(secugenBean.getSkeyVal());
        confirmTransactionRequest.setDeviceID(deviceId);
        confirmTransactionRequest.setAadharNo(aadhaarNo);
        confirmTransactionRequest.setAgentID(utils.getMemberNo(this));
        confirmTransactionRequest.setHmac(secugenBean.getHmac());
        confirmTransactionRequest.setIINNo(Integer.valueOf(bankId));
        confirmTransactionRequest.setMobileNo(mobileNo);
        confirmTransactionRequest.setOPRefNo(Integer.valueOf(requestId));
        // The PID data is taken straight from secugenBean, not from the pidData field copied in
        // onCreate; both hold the same getDataval value.
        confirmTransactionRequest.setPIDData(secugenBean.getDataval());
        confirmTransactionRequest.setTrnNo(Integer.valueOf(trnNo));
        confirmTransactionRequest.setTimeStamp(timeStamp);
        confirmTransactionRequest.setSMSPWD(smsPwd);
        confirmTransactionRequest.setSkeyCi(secugenBean.getSkey_ci());
        confirmTransactionRequest.setPIDDataType(secugenBean.getData_type());
        // The IMEINo field is filled from getDeviceAddressesJoined.
        confirmTransactionRequest.setIMEINo(utils.getDeviceAddressesJoined(this));
        confirmTransactionRequest.setFreshnessKey(newFreshnessKey);
        try {
            String jsonString = new Gson().toJson(confirmTransactionRequest);
            // If serialising or encryption throws, the exception is only logged. The outer bean
            // then has no confirmation set, and posting still goes ahead.
            responseBean.setConfirmTransactionRequest(new ResponseDecoder().encrypt(jsonString));
        } catch (Exception e) {
            e.printStackTrace();
            e.getMessage();
        }
        // Set outside the try, so the key is attached even when encryption failed.
        responseBean.setAuthenticationKey(AepsUtils.getAuthenticationKey(this));
        postConfirmation(postValidateTransaction,responseBean,this);

    }

    private void postConfirmation(PostValidateTransaction postValidateTransaction, ValidateTransactionRequestBean responseBeanValue, Activity activity) {
        // Only the path is passed, since the client was already built for the scheme and authority
        // of the same dynamicUrl.
        Uri uri = Uri.parse(dynamicUrl);String actualUri = uri.getPath();
        Call<ResponseBody> confirmationCall = postValidateTransaction.ValidateTransactionRequestPost(actualUri, responseBeanValue);

        // The dialog is shown before enqueue, so it is visible for the whole request. Both
        // callbacks dismiss it.
        waitDialog = utils.createProgressDialog("Wait", "Processing your request...", activity);
        waitDialog.show();

        // enqueue runs the request off the main thread. Retrofit on Android delivers these
        // callbacks on the main thread, so they may touch views directly.
        confirmationCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (waitDialog != null && waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
                // Only HTTP 200 is parsed. Any other code leads to the server-down dialog in the
                // else branch.
                if (response.code() == 200) {
                    try {
                        String responseString = response.body().string();
                        String serverResponse = null;
                        org.json.JSONObject jobj = new org.json.JSONObject(responseString);
                        String encriptedResponse = jobj.getString("ConfirmTransactionResult");
                        // A result beginning with the text Error: is plain text shown to the user
                        // as-is. Anything else is treated as ciphertext and decrypted into a
                        // ConfirmTransactionResponse.
                        if (encriptedResponse.startsWith("Error:")) {
                            submitButton.setEnabled(true);
                            utils.showMessageAndGoHome(encriptedResponse, activity);
                        } else {
                            serverResponse = new ResponseDecoder().decrypt(encriptedResponse);
                            ConfirmTransactionResponse confirmTransactionResponse = new Gson().fromJson(serverResponse, ConfirmTransactionResponse.class);
                            int statusCode = confirmTransactionResponse.getStatusCode();
                            String statusMessage = confirmTransactionResponse.getStatusMsg();
                            String oldFreshnessKey = confirmTransactionResponse.getOldFreshnessKey();
                            String newFreshnessKey = confirmTransactionResponse.getNewFreshnessKey();
                            String presentKey = utils.getNewFreshnessKey(Activity_Deposit_Confirm_Transaction.this);
                            // The reply's old key must equal the key stored and sent earlier,
                            // compared without regard to case. Only then are the keys rotated and
                            // the status honoured. On mismatch nothing is saved, and the status
                            // code is ignored.
                            if (presentKey.equalsIgnoreCase(oldFreshnessKey)) {
                                // freshness key matched, save the new key now
                                utils.saveFreshnessKeys(Activity_Deposit_Confirm_Transaction.this, oldFreshnessKey, newFreshnessKey);

                                // Status 0 with a receipt flag of 1 is the only path to the
                                // success screen. Status -2 means session expired and 77 means
                                // server down. Statuses 1 and 4 behave like any other code:
                                // message, then home.
                                if (statusCode == 0) {
                                    int receiptStatus = confirmTransactionResponse.getIsShowReceipt();
                                    if (receiptStatus == 1) {
                                        String ResponseCode = confirmTransactionResponse.getResponseCode();
                                        String ResponseMessage = confirmTransactionResponse.getResponseMessage();
                                        String stanNo = confirmTransactionResponse.getSTAN();
                                        String rrnNo = confirmTransactionResponse.getRRN();
                                        String uidaiAuthCode = confirmTransactionResponse.getUIDAIAuthCode();
                                        String bcName = confirmTransactionResponse.getBCName();
                                        String bcLocation = confirmTransactionResponse.getBCLocation();
                                        String trnDate = confirmTransactionResponse.getTimeStamp();
                                        String matmReqID = confirmTransactionResponse.getMATMReqID();
                                        String agentID = confirmTransactionResponse.getAgentID();
                                        String terminalID = confirmTransactionResponse.getTerminalID();
                                        Double accBalance = confirmTransactionResponse.getACCBalance();

                                        // Forwards the original inputs plus the server's STAN,
                                        // RRN, authorisation code, balance and terminal details,
                                        // so the success screen can show a receipt without another
                                        // call.
                                        Bundle bundle = new Bundle();
                                        bundle.putString("UserAdhaarNo", aadhaarNo);
                                        bundle.putString("UserMaskedAdhaarNo", maskedAadhaarNo);
                                        bundle.putString("UserAmount", amount);
                                        bundle.putString("SelectedBankId", bankId);
                                        // Always 2 here, whatever ServiceType arrived in the
                                        // incoming extras.
                                        bundle.putInt("ServiceType", 2);
                                        bundle.putString("SecugenDeviceInfo", secugenDeviceInfo);
                                        bundle.putString("SelectedBankName", bankName);
                                        bundle.putString("TrnDate", trnDate);
                                        bundle.putString("TrnId", trnNo);
                                        bundle.putString("SelectedBankUrl", bankUrl);

                                        bundle.putString("ResponseCode", ResponseCode);
                                        bundle.putString("ResponseMessage", ResponseMessage);
                                        bundle.putString("KEY_STAN", stanNo);
                                        bundle.putString("KEY_RRN", rrnNo);
                                        bundle.putString("KEY_UIDAIAUTHCODE", uidaiAuthCode);
                                        // String.valueOf on a null Double gives the text null, so
                                        // a missing balance arrives as that string rather than as
                                        // an absent key.
                                        bundle.putString("KEY_ACC_BALANCE", String.valueOf(accBalance));
                                        bundle.putString("KEY_MATMREQID", matmReqID);
                                        bundle.putString("KEY_BCName", bcName);
                                        bundle.putString("KEY_BCLocation", bcLocation);
                                        bundle.putString("KEY_AgentID", agentID);
                                        bundle.putString("KEY_TerminalID", terminalID);
                                        bundle.putInt("KEY_DEVICE_TYPE", deviceType);
                                        bundle.putString("DeviceName",deviceName);
                                        bundle.putString("MacAddress",macAddress);
                                        bundle.putString("FromDepositConfirm", "true");

                                        Intent intent = new Intent(Activity_Deposit_Confirm_Transaction.this, Activity_Deposit_Success.class);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                        // Finishing removes this screen, so Back from the success
                                        // screen cannot resubmit the same transaction.
                                        finish();
                                    } else {
                                        // Status 0 without a receipt still counts as handled: the
                                        // server message is shown and the user is sent home.
                                        submitButton.setEnabled(true);
                                        utils.showMessageAndGoHome(statusMessage, Activity_Deposit_Confirm_Transaction.this);
                                    }
                                }
                                else if (statusCode == 1) {
                                    submitButton.setEnabled(true);
                                    utils.showMessageAndGoHome(statusMessage, activity);
                                } else if (statusCode == 4) {
                                    submitButton.setEnabled(true);
                                    utils.showMessageAndGoHome(statusMessage, activity);
                                } else if (statusCode == -2) {
                                    submitButton.setEnabled(true);
                                    // Session expiry shows a login alert with the server's message
                                    // instead of returning home.
                                    utils.showLoginAlertOk("Session Expired", "", statusMessage, activity, R.drawable.session_expired_icon);
                                } else if (statusCode == 77) { // 77 implies server down
                                    submitButton.setEnabled(true);
                                    utils.showServerDownDialog("The server is temporarily unable to process your request. Try again later.", activity);
                                } else {
                                    submitButton.setEnabled(true);
                                    utils.showMessageAndGoHome(statusMessage, activity);
                                }
                            } else {
                                // freshness key mismatch
                                submitButton.setEnabled(true);
                                // On mismatch the stored keys stay unchanged, so the next attempt
                                // sends the same freshness key again.
                                utils.showLoginAlertOk("Error", "", "Authnetication Failed!!!", Activity_Deposit_Confirm_Transaction.this, R.drawable.access_denied_icon);
                            }
                        }

                    } catch (Exception e) {
                        // Any failure while reading, decrypting or mapping the body ends here.
                        // This includes a null body or a null freshness key from the decrypted
                        // reply.
                        submitButton.setEnabled(true);
                        utils.showMessageAndGoHome("The server is temporarily unable to process your request. Try again later.", activity);
                        e.printStackTrace();
                    }

                } else { // non-200 response
                    submitButton.setEnabled(true);
                    utils.showServerDownDialog("The server is temporarily unable to process your request. Try again later.", Activity_Deposit_Confirm_Transaction.this);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Reached on transport failure, such as no connection or a timeout, before any
                // HTTP status is known.
                waitDialog.dismiss();
                submitButton.setEnabled(true);
                utils.showMessageAndGoHome("The server is temporarily unable to process your request. Try again later.", activity);
            }
        });

    }

    /**
     * Must run before anything else in onCreate: it creates utils and binds the views that later
     * code fills.
     */
    private void initViews() {
        adhaarNoText = (TextView) findViewById(R.id.tvUserAdharNo);
        trnDateText = (TextView) findViewById(R.id.tvTrnDate);
        trnIdText = (TextView) findViewById(R.id.tvTrnId);
        bankNameText = (TextView) findViewById(R.id.tvBankName);
        serviceTypeText = (TextView) findViewById(R.id.tvServiceType);
        amountText = (TextView) findViewById(R.id.tvUserAmount);
        submitButton = (Button) findViewById(R.id.btnSubmitForm);
        // Starts enabled; submitButton is disabled only while a confirmation request is running.
        submitButton.setEnabled(true);
        cancelButton = (Button) findViewById(R.id.btnCancelTrn);

        utils = new AepsUtils();

        fixedCode = "345252352678766";

        adhaarNoText.setText("");
        trnDateText.setText("");
        trnIdText.setText("");
        bankNameText.setText("");
        serviceTypeText.setText("");
        amountText.setText("");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back shows the cancel confirmation and consumes the key event, so the superclass does
        // not finish the screen.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            utils.showConfirmGoHome(this,"Status","Pressing back would cancel your current transaction. Proceed to Cancel ?");
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
