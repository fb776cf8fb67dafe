/*
 * Confirms a cash withdrawal. It first shows the details passed in the launching intent. On submit
 * it builds a confirm request from those details and the bean passed in the intent, serializes it
 * with Gson, runs it through ResponseDecoder.encrypt and posts it through Retrofit to the host and
 * path of dynamicUrl. A reply that passes the freshness-key check either opens
 * Activity_Withdraw_Success directly, or, in TCP mode, sends a transaction message through
 * SecondTcpTask, falling back to a validate message through FirstTcpTask when no reply text
 * arrives. The parsed response code picks the arguments for FinalRequestTask, which posts a final
 * request and then calls showResult. All steps share instance fields (responseCode,
 * responseMessage, isoResponseMap, accountBalance, sessionResponse, tcpClient), so each step
 * relies on the previous one having written them.
 */
package com.ralsanor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralsanor.ApiUtils.PostValidateTransaction;
import com.ralsanor.ApiUtils.TCPClient;
import com.ralsanor.ApiUtils.ValidateRetrofitClient;
import com.ralsanor.Pojo.ConfirmTransactionRequest;
import com.ralsanor.Pojo.ConfirmTransactionResponse;
import com.ralsanor.Pojo.SecugenResponseBean;
import com.ralsanor.Pojo.ValidateTransactionRequestBean;
import com.ralsanor.Utils.ErrorMessages;
import com.ralsanor.Utils.ResponseCodes;
import com.ralsanor.Utils.ResponseDecoder;
import com.ralsanor.Utils.XmlResponseParser;
import com.ralsanor.Utils.RequestBuilder;
import com.ralsanor.Utils.BalanceFormatter;
import com.ralsanor.Utils.DeviceHelper;
import com.ralsanor.Utils.RequestBuilder2;
import com.google.gson.Gson;

import okhttp3.ResponseBody;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds all state for one confirmation in instance fields. The Retrofit callback and the AsyncTask
 * onPostExecute methods run on the main thread and hand results to each other through these fields
 * rather than through return values, so the order in which the steps run decides what each one
 * reads.
 */
public class Activity_Withdraw_Confirm_Transaction extends AppCompatActivity {

    /**
     * Filled from the intent extras in onCreate. The TCP result handlers and showResult read the
     * transaction date and id back from trnDateView and trnIdView instead of from the fields, so
     * these views double as storage for those two values.
     */
    private TextView adharNoView, trnDateView, trnIdView, bankNameView, serviceTypeView, amountView;

    /**
     * submitButton is disabled when a submission starts and is re-enabled only on error paths. A
     * successful flow finishes the activity instead, so one confirmation screen never sends two
     * confirmations from the same tap sequence.
     */
    private Button submitButton, cancelButton;
    /**
     * Created in initViews. All network checks, dialogs, stored credentials and freshness-key
     * reads and writes go through this helper, so initViews must run before any other use of it.
     */
    private com.ralsanor.Utils.AepsUtils appUtils;
    /**
     * Read only through isTcpModeEnabled. That value decides whether a receipt-bearing confirm
     * reply goes down the TCP path or straight to the success screen.
     */
    private DeviceHelper sessionPrefs;
    /**
     * Mostly copied from the intent extras in onCreate. They start as empty strings so that,
     * without the FromWithdrawBioMetric extra, views and builders receive "" rather than null.
     * bankId, requestId and trnId are later passed to Integer.valueOf, so they must hold decimal
     * values within int range.
     */
    private String adhaarNo = "", amount = "", bankId = "", bankName = "", bankUrl = "", maskedAdhaarNo = "", timeStamp = "",stan = "", requestId = "", dynamicUrl = "", secugenDeviceInfo = "", deviceId = "", trnId="", fixedNumber="", placeholderN="", pidData = "", placeholderP="", placeholderQ = "", pidBlock = "", mobileNo = "", smsPassword = "", deviceName = "", macAddress = "";
    /**
     * A serviceType of 3 selects the Withdraw label. deviceType is forwarded unchanged to the
     * success screen on both result paths.
     */
    private int serviceType, deviceType;
    /**
     * Shown by postConfirmTransaction and dismissed by whichever step ends the flow, which can be
     * many callbacks later on the TCP path. Each dismiss checks for null and isShowing first, so a
     * second dismiss does nothing.
     */
    private Dialog progressDialog = null;
    /**
     * Time of the last accepted submit tap, taken from SystemClock.elapsedRealtime, which counts
     * from boot and ignores wall-clock changes. It is used for the 1000 ms debounce.
     */
    private long lastClickTime = 0;
    /**
     * transactionIsoMessage and validateIsoMessage are the texts sent by SecondTcpTask and
     * FirstTcpTask. responseCode and responseMessage are set when a TCP reply is parsed and are
     * reused by FinalRequestTask and showResult. accountBalance holds the formatted balance, or
     * "-" when the reply has no key 54.
     */
    private String transactionIsoMessage = "", validateIsoMessage = "", accountBalance = "", responseCode = "", responseMessage = "";
    private Dialog pendingDialog = null;
    /**
     * The parsed TCP reply, keyed by field number as a string such as "39", "11" or "37". It is
     * written by processValidationResponse or processIsoResponse, read again by showResult after
     * the final request, and put whole into the success intent.
     */
    HashMap<String, String> isoResponseMap = null;
    /**
     * Written by FinalRequestTask.doInBackground on the worker thread and read in its
     * onPostExecute. AsyncTask guarantees that the background write is visible to that main-thread
     * callback. The keys read are STCODE, OldSessionKey and NewSessionKey.
     */
    private HashMap<String, String> sessionResponse = null;
    /**
     * newFreshnessKey is set only from the confirm reply in onResponse, because submitConfirmation
     * uses a local of the same name; it is then sent with the final request. The other five are
     * copied from the confirm reply and forwarded to the success screen, and bcName and bcLocation
     * also go into the final request.
     */
    private String newFreshnessKey = "", bcName = "", bcLocation = "", matmReqId = "", agentId = "", terminalId = "";
    /**
     * Must be non-null by the time submit is tapped. submitConfirmation dereferences it for every
     * device and key field, and the TCP request builders receive it as well.
     */
    private SecugenResponseBean secugenBean = null;
    /**
     * Shared by both TCP tasks. Each doInBackground replaces it with a new client, and the receive
     * callback stops whichever client this field holds at that moment.
     */
    private TCPClient tcpClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because findViewById looks views up in the
        // content view set here.
        setContentView(R.layout.activity__withdraw__confirm__transaction);
        // Runs before the next line because it creates appUtils.
        initViews();

        // The first two entries are kept as mobile number and password. Both the HTTP confirm
        // request and the final request send them.
        String[] values = appUtils.getMobileAndPin(this);
        mobileNo = values[0];
        smsPassword = values[1];

        Bundle bundle = getIntent().getExtras();
        // Everything in this block runs only when the launching intent carries the
        // FromWithdrawBioMetric key. Otherwise the views stay blank and the fields keep their
        // empty defaults, and a later submit fails on the null bean.
        if (bundle != null && bundle.containsKey("FromWithdrawBioMetric")) {

            pidBlock = (String) bundle.get("KEY_PIDBLOCK");
            adhaarNo = (String) bundle.get("UserAdhaarNo");
            maskedAdhaarNo = (String) bundle.get("UserMaskedAdhaarNo");
            amount = (String) bundle.get("UserAmount");
            bankId = (String) bundle.get("SelectedBankId");
            secugenDeviceInfo = (String) bundle.get("SecugenDeviceInfo");
            // The int cast unboxes the extra, so ServiceType, and likewise KEY_DEVICE_TYPE below,
            // must be present as Integer values or the cast throws.
            serviceType = (int) bundle.get("ServiceType");
            bankName = (String) bundle.get("SelectedBankName");
            bankUrl = (String) bundle.get("SelectedBankUrl");
            trnId = (String) bundle.get("TrnId");
            timeStamp = (String) bundle.get("KEY_TimeStamp");
            stan = (String) bundle.get("KEY_STAN");
            requestId = (String) bundle.get("KEY_RequestID");
            dynamicUrl = (String) bundle.get("KEY_DynamicURL");
            // The device id comes from the device itself through appUtils, not from the extras.
            deviceId = appUtils.getAndroidId(this);
            deviceType = (int) bundle.get("KEY_DEVICE_TYPE");
            deviceName = (String) bundle.get("DeviceName");
            macAddress = (String) bundle.get("MacAddress");
            secugenBean = (SecugenResponseBean) bundle.get("SecugenBean");
            // pidData is filled only when the bean is present. The confirm request reads the same
            // value straight from the bean rather than from this field.
            if (secugenBean != null) {
                pidData = secugenBean.getDataval();
            }


            adharNoView.setText(maskedAdhaarNo);


            // Only service type 3 sets a label. Any other value leaves the label blank, as cleared
            // in initViews.
            if(serviceType == 3){
                serviceTypeView.setText(R.string.Withdraw);
            }

            amountView.setText(amount);
            bankNameView.setText(bankName);
            trnIdView.setText(trnId);
            // Shows the raw KEY_TimeStamp extra. The TCP result path later reads it back from this
            // view as the transaction date for the success screen.
            trnDateView.setText(timeStamp);


        }

        // Cancel only asks for confirmation. Leaving the screen is up to the dialog built by
        // showConfirmGoHome.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appUtils.showConfirmGoHome(Activity_Withdraw_Confirm_Transaction.this, "Status", "Are you sure you want to cancel Transaction ?");
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps within 1000 ms of the last accepted one are dropped. For example, after a
                // tap at 5000 ms, a tap at 5400 ms returns here, while one at 6100 ms goes on.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                // The time is recorded before the network check, so a tap rejected for having no
                // connection still starts a new 1000 ms window.
                lastClickTime = SystemClock.elapsedRealtime();
                if (appUtils.isNetworkConnected(Activity_Withdraw_Confirm_Transaction.this)) {
                    // Disabled before the request is built, so further taps cannot start a second
                    // confirmation while this one is in flight.
                    submitButton.setEnabled(false);
                    submitConfirmation();
                } else {
                    // With no connection the button stays enabled and nothing is sent.
                    appUtils.showStatusDialog("Not Connected to Internet. Please Check Internet Connectivity.", Activity_Withdraw_Confirm_Transaction.this);
                }
            }
        });

    }

    /**
     * Builds the confirm request from the intent fields, the bean, the stored credentials and the
     * stored freshness key, then hands it to postConfirmTransaction. It runs on the main thread
     * from the click handler, which postConfirmTransaction needs because it shows a dialog.
     */
    private void submitConfirmation() {

        Uri url = Uri.parse(dynamicUrl);
        String baseUrl = url.getScheme() + "://" + url.getAuthority();
        PostValidateTransaction api = ValidateRetrofitClient.getClient(baseUrl).create(PostValidateTransaction.class);

        appUtils.getOldFreshnessKey(this);
        // This local shadows the newFreshnessKey field, so the field stays empty until the reply
        // sets it. The reply's old key is later compared with the value stored under this same
        // key.
        String newFreshnessKey = appUtils.getNewFreshnessKey(this);

        ValidateTransactionRequestBean validateTransactionRequestBean = new ValidateTransactionRequestBean();

        ConfirmTransactionRequest confirmTransactionRequest = new ConfirmTransactionRequest();

        // Each device and key value is copied from the bean one to one. A null bean throws here,
        // before anything is sent.
        confirmTransactionRequest.setDeviceCertificateMc(secugenBean.getDeviceInfo_mc());
        confirmTransactionRequest.setDeviceInfoDc(secugenBean.getDeviceInfo_dc());
        confirmTransactionRequest.setDeviceInfoDpId(secugenBean.getDeviceInfo_dpId());
        confirmTransactionRequest.setDeviceInfoMi(secugenBean.getDeviceInfo_mi());
        confirmTransactionRequest.setDeviceInfoRdsId(secugenBean.getDeviceInfo_rdsId());
        confirmTransactionRequest.setDeviceInfoRdsVer(secugenBean.getDeviceInfo_rdsVer());
        confirmTransactionRequest.setSkey(secugenBean.getSkeyVal());
        confirmTransactionRequest.setDeviceID(deviceId);
        confirmTransactionRequest.setAadharNo(adhaarNo);
        confirmTransactionRequest.setAgentID(appUtils.getMemberNo(Activity_Withdraw_Confirm_Transaction.this));
        confirmTransactionRequest.setHmac(secugenBean.getHmac());
        // Integer.valueOf throws NumberFormatException for a bankId, requestId or trnId that is
        // not a decimal int. These calls sit outside the try block, so such a value ends the tap
        // with an exception instead of a dialog.
        confirmTransactionRequest.setIINNo(Integer.valueOf(bankId));
        confirmTransactionRequest.setMobileNo(mobileNo);
        confirmTransactionRequest.setOPRefNo(Integer.valueOf(requestId));
        confirmTransactionRequest.setPIDData(secugenBean.getDataval());
        confirmTransactionRequest.setTrnNo(Integer.valueOf(trnId));
        confirmTransactionRequest.setTimeStamp(timeStamp);
        confirmTransactionRequest.setSMSPWD(smsPassword);
        confirmTransactionRequest.setSkeyCi(secugenBean.getSkey_ci());
        confirmTransactionRequest.setPIDDataType(secugenBean.getData_type());
        // The IMEINo field receives the joined device addresses. FinalRequestTask sends the same
        // joined list as its device list.
        confirmTransactionRequest.setIMEINo(appUtils.getDeviceAddressesJoined(Activity_Withdraw_Confirm_Transaction.this));
        // onResponse accepts the reply only when the reply's old key equals the stored new key
        // read here, ignoring case.
        confirmTransactionRequest.setFreshnessKey(newFreshnessKey);

        // If serialization or encryption throws, the exception is only printed and the bean is
        // still posted without its encrypted payload.
        try {
            Gson gson = new Gson();
            String jsonString = gson.toJson(confirmTransactionRequest);
            ResponseDecoder decoder = new ResponseDecoder();
            String encryptedString = decoder.encrypt(jsonString);
            validateTransactionRequestBean.setConfirmTransactionRequest(encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
            e.getMessage();
        }

        // The auth key travels next to the encrypted payload in the outer bean, not inside the
        // encrypted JSON.
        validateTransactionRequestBean.setAuthenticationKey(appUtils.getFbAuthKey(this));

        postConfirmTransaction(api, validateTransactionRequestBean, this);
    }

    /**
     * Sends the POST and handles the reply in Retrofit's enqueue callbacks on the main thread.
     * Every outcome does one of three things: it dismisses the dialog and ends with a message, it
     * starts the TCP chain with the dialog still showing, or it opens the success screen.
     */
    private void postConfirmTransaction(PostValidateTransaction api, ValidateTransactionRequestBean validateTransactionRequestBean, Activity context) {

        Call<ResponseBody> call;

        Uri url = Uri.parse(dynamicUrl);
        String path = url.getPath();

        // The path of dynamicUrl is passed to the call, while the base URL chosen in
        // submitConfirmation supplies the host.
        call = api.ValidateTransactionRequestPost(path, validateTransactionRequestBean);

        // The dialog is kept in the field so that later asynchronous steps, including the TCP
        // tasks, can dismiss it.
        progressDialog = appUtils.createProgressDialog("Wait", "Processing your request...", context);
        progressDialog.show();

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Only HTTP 200 is parsed. Any other status goes to the server-down dialog in the
                // else branch.
                if (response.code() == 200) {
                    try {
                        // string() reads and consumes the body once. A null body throws into the
                        // catch below and ends with the generic message.
                        String value = response.body().string();
                        org.json.JSONObject j_obj = new org.json.JSONObject(value);
                        // ConfirmTransactionResult holds either plain text starting with Error: or
                        // an encrypted payload. A missing key throws a JSONException into the
                        // catch.
                        String confirmTransactionResponse = j_obj.getString("ConfirmTransactionResult");
                        // A server-side error arrives unencrypted and is shown as is before
                        // returning home.
                        if (confirmTransactionResponse.startsWith("Error:")) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            submitButton.setEnabled(true);
                            appUtils.showMessageAndGoHome(confirmTransactionResponse, context);
                        } else {
                            ResponseDecoder decoder = new ResponseDecoder();
                            String decrData = decoder.decrypt(confirmTransactionResponse);
                            Gson gson1 = new Gson();
                            // Gson maps the decrypted JSON onto ConfirmTransactionResponse. Fields
                            // absent from the JSON keep their Java defaults, so a missing
                            // StatusCode reads as 0.
                            ConfirmTransactionResponse confirmTransactionResponse1 = gson1.fromJson(decrData, ConfirmTransactionResponse.class);
                            String oldFreshnessKey = confirmTransactionResponse1.getOldFreshnessKey();
                            newFreshnessKey = confirmTransactionResponse1.getNewFreshnessKey();
                            // The freshness check compares the stored new key with the reply's old
                            // key, ignoring case. For example, a stored AB12 matches a reply old
                            // key of ab12, and the keys are then rotated to the reply's pair. On a
                            // mismatch, all status handling is skipped and the
                            // authentication-failed alert is shown.
                            if (appUtils.getNewFreshnessKey(Activity_Withdraw_Confirm_Transaction.this).equalsIgnoreCase(oldFreshnessKey)) {
                                appUtils.saveFreshnessKeys(Activity_Withdraw_Confirm_Transaction.this, oldFreshnessKey, newFreshnessKey);

                                int statusCode = confirmTransactionResponse1.getStatusCode();
                                String statusMsg = confirmTransactionResponse1.getStatusMsg();

                                // statusCode picks the outcome: 0 continues, -2 shows the
                                // session-expired alert, 77 shows the server-down dialog, and 1, 4
                                // or any other value shows statusMsg and goes home.
                                if (statusCode == 0) {
                                    // Only IsShowReceipt 1 moves on to a result. A status of 0
                                    // with any other IsShowReceipt value just shows statusMsg and
                                    // goes home.
                                    if (confirmTransactionResponse1.getIsShowReceipt() == 1) {
                                        // In TCP mode the withdrawal itself is sent over TCP. The
                                        // confirm reply supplies only the BC, request and terminal
                                        // details kept in the fields.
                                        if (sessionPrefs.isTcpModeEnabled()) {
                                            // The date for the TCP message is derived from the
                                            // intent's timestamp, not from the reply.
                                            String trnDate = appUtils.convertDateTimeToDdMm(timeStamp);
                                            bcName = confirmTransactionResponse1.getBCName();
                                            bcLocation = confirmTransactionResponse1.getBCLocation();
                                            matmReqId = confirmTransactionResponse1.getMATMReqID();
                                            agentId = confirmTransactionResponse1.getAgentID();
                                            terminalId = confirmTransactionResponse1.getTerminalID();

                                            // A bankId equal to ErrorMessages.ALTERNATE_IIN
                                            // selects the alternate builder. The same test picks
                                            // the alternate parser and the alternate validate
                                            // builder later, so the three choices stay consistent.
                                            if(bankId.equals(ErrorMessages.ALTERNATE_IIN)){
                                                transactionIsoMessage = RequestBuilder.buildAltTransactionRequest(bankId,adhaarNo,amount,stan,trnDate,secugenBean,Activity_Withdraw_Confirm_Transaction.this);
                                            }else {
                                                transactionIsoMessage = RequestBuilder.buildTransactionRequest(bankId,adhaarNo,amount,stan,trnDate,secugenBean,Activity_Withdraw_Confirm_Transaction.this);
                                            }

                                            // The progress dialog is left showing on purpose:
                                            // FinalRequestTask or endWithServerError dismisses it
                                            // later. An empty String[] is passed because
                                            // doInBackground casts its params to String[].
                                            new SecondTcpTask().execute(new String[0]);
                                        } else {
                                            if (progressDialog != null && progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                            }

                                            // Outside TCP mode the confirm reply already carries
                                            // the result, so its fields go straight to the success
                                            // screen without a final request.
                                            String responseCode = confirmTransactionResponse1.getResponseCode();
                                            String responseMessage = confirmTransactionResponse1.getResponseMessage();
                                            // These locals shadow the stan and timeStamp fields,
                                            // so KEY_STAN and TrnDate below carry the server's
                                            // values rather than the ones from the launching
                                            // intent.
                                            String stan = confirmTransactionResponse1.getSTAN();
                                            String rrn = confirmTransactionResponse1.getRRN();
                                            String uidaiAuthCode = confirmTransactionResponse1.getUIDAIAuthCode();
                                            bcName = confirmTransactionResponse1.getBCName();
                                            bcLocation = confirmTransactionResponse1.getBCLocation();
                                            String timeStamp = confirmTransactionResponse1.getTimeStamp();
                                            matmReqId = confirmTransactionResponse1.getMATMReqID();
                                            agentId = confirmTransactionResponse1.getAgentID();
                                            terminalId = confirmTransactionResponse1.getTerminalID();
                                            // getACCBalance returns a Double. String.valueOf turns
                                            // a null balance into the text null in
                                            // KEY_ACC_BALANCE.
                                            Double accBalance = confirmTransactionResponse1.getACCBalance();

                                            Bundle bundle = new Bundle();
                                            bundle.putString("UserAdhaarNo", adhaarNo);
                                            bundle.putString("UserMaskedAdhaarNo", maskedAdhaarNo);
                                            bundle.putString("UserAmount", amount);
                                            bundle.putString("SelectedBankId", bankId);
                                            bundle.putInt("ServiceType", 3);
                                            bundle.putString("SecugenDeviceInfo", secugenDeviceInfo);
                                            bundle.putString("SelectedBankName", bankName);
                                            bundle.putString("TrnDate", timeStamp);
                                            bundle.putString("TrnId", trnId);
                                            bundle.putString("SelectedBankUrl", bankUrl);
                                            bundle.putString("ResponseCode",responseCode);
                                            bundle.putString("ResponseMessage",responseMessage);
                                            bundle.putString("KEY_STAN",stan);
                                            bundle.putString("KEY_RRN",rrn);
                                            bundle.putString("KEY_UIDAIAUTHCODE",uidaiAuthCode);
                                            bundle.putString("KEY_ACC_BALANCE",String.valueOf(accBalance));
                                            bundle.putString("KEY_MATMREQID",matmReqId);
                                            bundle.putString("KEY_BCName",bcName);
                                            bundle.putString("KEY_BCLocation",bcLocation);
                                            bundle.putString("KEY_AgentID",agentId);
                                            bundle.putString("KEY_TerminalID",terminalId);
                                            bundle.putInt("KEY_DEVICE_TYPE",deviceType);
                                            bundle.putString("DeviceName",deviceName);
                                            bundle.putString("MacAddress",macAddress);
                                            // FromWithdrawConfirm tells the success screen where
                                            // it was opened from. The TCP path in showResult sets
                                            // the same key.
                                            bundle.putString("FromWithdrawConfirm", "true");

                                            Intent intent = new Intent(Activity_Withdraw_Confirm_Transaction.this,Activity_Withdraw_Success.class);
                                            intent.putExtras(bundle);
                                            startActivity(intent);
                                            // finish removes this screen from the back stack, so
                                            // going back from the success screen does not return
                                            // to an already used confirmation.
                                            finish();
                                        }



                                    } else {
                                        // Receipt not requested: the flow ends with the server's
                                        // own status text.
                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        submitButton.setEnabled(true);
                                        appUtils.showMessageAndGoHome(statusMsg, Activity_Withdraw_Confirm_Transaction.this);
                                    }
                                } else if (statusCode == 1) {
                                    // Statuses 1 and 4 are handled the same way as the final else
                                    // branch: statusMsg is shown and the app returns home.
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    submitButton.setEnabled(true);
                                    appUtils.showMessageAndGoHome(statusMsg, context);

                                } else if (statusCode == 4) {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    submitButton.setEnabled(true);
                                    appUtils.showMessageAndGoHome(statusMsg, context);

                                } else if (statusCode == -2) {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    submitButton.setEnabled(true);
                                    // An expired session gets the login alert with its own icon
                                    // instead of the go-home message.
                                    appUtils.showLoginAlertOk("Session Expired", "", statusMsg, context, R.drawable.session_expired_icon);

                                } else if (statusCode == 77) {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    submitButton.setEnabled(true);
                                    // Status 77 shows a fixed text; the server's statusMsg is not
                                    // shown.
                                    appUtils.showServerDownDialog("The server is temporarily unable to process your request. Try again later.", context);
                                } else {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    submitButton.setEnabled(true);
                                    appUtils.showMessageAndGoHome(statusMsg, context);
                                }
                            } else {
                                // The freshness check failed. The stored keys are left unchanged
                                // and no status in the reply is acted on.
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                submitButton.setEnabled(true);
                                appUtils.showLoginAlertOk("Error", "", "Authnetication Failed!!!", Activity_Withdraw_Confirm_Transaction.this, R.drawable.access_denied_icon);
                            }
                        }
                    } catch (Exception e) {
                        // Any exception in reading, parsing, decrypting or mapping the reply lands
                        // here and ends with the generic server message.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        submitButton.setEnabled(true);
                        appUtils.showMessageAndGoHome("The server is temporarily unable to process your request. Try again later.", context);
                        e.printStackTrace();
                    }
                } else {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    submitButton.setEnabled(true);
                    // A non-200 status shows the server-down dialog rather than going home, so the
                    // user stays on this screen with submit enabled again.
                    appUtils.showServerDownDialog("The server is temporarily unable to process your request. Try again later.", Activity_Withdraw_Confirm_Transaction.this);
                }
            }

            // Called for network or conversion failures with no usable HTTP reply. It ends the
            // same way as the exception path.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                submitButton.setEnabled(true);
                appUtils.showMessageAndGoHome("The server is temporarily unable to process your request. Try again later.", context);
            }
        });
    }

    /**
     * Binds the views and creates the helper objects. onCreate must call it before any appUtils
     * use. The views are cleared so that no layout text shows when the extras are absent.
     */
    private void initViews() {
        adharNoView = (TextView) findViewById(R.id.tvUserAdharNo);
        trnDateView = (TextView) findViewById(R.id.tvTrnDate);
        trnIdView = (TextView) findViewById(R.id.tvTrnId);
        bankNameView = (TextView) findViewById(R.id.tvBankName);
        serviceTypeView = (TextView) findViewById(R.id.tvServiceType);
        amountView = (TextView) findViewById(R.id.tvUserAmount);
        submitButton = (Button) findViewById(R.id.btnSubmitForm);
        // Submit starts enabled on each creation of the screen.
        submitButton.setEnabled(true);
        cancelButton = (Button) findViewById(R.id.btnCancelTrn);
        appUtils = new com.ralsanor.Utils.AepsUtils();
        sessionPrefs = new DeviceHelper();

        fixedNumber = "345252352678766";

        adharNoView.setText("");
        trnDateView.setText("");
        trnIdView.setText("");
        bankNameView.setText("");
        serviceTypeView.setText("");
        amountView.setText("");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The confirm dialog is shown, and the key event is consumed, so the default back
            // handling does not run.
            appUtils.showConfirmGoHome(Activity_Withdraw_Confirm_Transaction.this, "Status", "Pressing back would cancel your current transaction. Proceed to Cancel ?");
            return true;
        }
        // Keys other than back keep their default handling.
        return super.onKeyDown(keyCode, event);
    }

    //////////////////////////////////////////////////// Blocking TCP Connection Response Handling/////////////////////////////////////////////////////////////
    private class FirstTcpTask extends AsyncTask {
        /**
         * Accumulates every chunk the TCP client delivers for the validate message. responseText
         * is the running concatenation, read once the blocking run returns.
         */
        StringBuilder response_builder = new StringBuilder();
        String responseText = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * The raw AsyncTask passes an Object[]. The cast to String[] works because execute is
         * called with a String[] array; any other array type would throw ClassCastException here.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return doInBackground((String[]) params);
        }

        /**
         * Forwards to the String overload. The String doInBackground always returns a String, so
         * the cast holds.
         */
        @Override
        protected void onPostExecute(Object result) {
            onPostExecute((String) result);
        }

        protected String doInBackground(String... message) {
            // A fresh client is created for each run and stored in the shared field, so the
            // callback below can stop it.
            tcpClient = new TCPClient(new TCPClient.OnMessageReceived() {
                @Override
                public void messageReceived(String message) {
                    // The closing tag ends the read: the client is stopped, and the tag is still
                    // appended below, so the accumulated text keeps its closing element for the
                    // parser.
                    if (message.equalsIgnoreCase("</isomsg>")) {
                        if (tcpClient != null) {
                            tcpClient.stopClient();
                        }
                    }
                    response_builder.append(message);
                    responseText = response_builder.toString();
                }
            });
            // This blocks for up to 90000 ms in the TCP client. On timeout or no data the returned
            // text stays "" and processValidationResponse reports a server error.
            tcpClient.run(validateIsoMessage, 90000);
            return responseText;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Passes the field responseText, which holds the same text as result, to
            // processValidationResponse on the main thread.
            processValidationResponse(responseText);
        }
    }

    /**
     * Handles the reply to the validate message, which is sent only after the transaction message
     * got no reply. An empty reply or an unparseable one ends with endWithServerError. Otherwise
     * the response code under key 39 picks the FinalRequestTask arguments: type 5 for 00 and type
     * 4 for every other code.
     */
    private void processValidationResponse(String isoResponse) {

        if (isoResponse != null && !isoResponse.equalsIgnoreCase("")) {

            // Cleared first, so a parser failure cannot leave the map from an earlier reply in
            // place.
            isoResponseMap = null;

            if (bankId.equals(ErrorMessages.ALTERNATE_IIN)) {
                // The boolean selects the alternate format when bankId is the alternate IIN. 23 is
                // passed unchanged to both calls.
                isoResponseMap = XmlResponseParser.parseResponse(this, isoResponse, 23, true);
            } else {
                isoResponseMap = XmlResponseParser.parseResponse(this, isoResponse, 23, false);
            }

            if (isoResponseMap != null) {
                // Key 39 is taken as the response code. The comparisons below call methods on it,
                // so a parsed map must contain that key.
                responseCode = isoResponseMap.get("39");
                ResponseCodes responseCodes = new ResponseCodes();
                // ResponseCodes maps codes to display text. A missing entry, an empty text or the
                // literal string null all become NA.
                responseMessage = responseCodes.codeMessages.get(responseCode);
                if (responseMessage == null || responseMessage.equals("") || responseMessage.equals("null")) {
                    responseMessage = "NA";
                }

                // Code 00 sends type 5 with the key 37 and key 38 values and flag 1.
                if (responseCode.equalsIgnoreCase("00")) {
                    String trnDate = trnDateView.getText().toString();
                    String trnId = trnIdView.getText().toString();
                    String stan = isoResponseMap.get("11");
                    String rrn = isoResponseMap.get("37");
                    String time = isoResponseMap.get("12");
                    String date = isoResponseMap.get("13");
                    String uidaiAuthCode = isoResponseMap.get("38");
                    if (isoResponseMap.containsKey("54")) { //ACCOUNT BALANCE
                        // substring(8, 20) takes the 12 characters at indexes 8 to 19 of the key
                        // 54 value, so that value must be at least 20 characters long.
                        // BalanceFormatter.formatBalance then formats them for display and for the
                        // final request.
                        accountBalance = BalanceFormatter.formatBalance(isoResponseMap.get("54").substring(8, 20));
                    } else {
                        accountBalance = "-";
                    }
                    // The arguments are txnType, the value sent in the stan slot, processingCode,
                    // authCode and flag, in that order. FinalRequestTask unpacks them by position.
                    startFinalRequest("5", rrn, "JA000001", uidaiAuthCode, "1");

                } else if (responseCode.equalsIgnoreCase("US") ||
                        responseCode.equalsIgnoreCase("UU") ||
                        responseCode.equalsIgnoreCase("UX") ||
                        responseCode.equalsIgnoreCase("W1") ||
                        responseCode.equalsIgnoreCase("V6") ||
                        responseCode.equalsIgnoreCase("V7") ||
                        responseCode.equalsIgnoreCase("V8") ||
                        responseCode.equalsIgnoreCase("V9") ||
                        responseCode.equalsIgnoreCase("W0") ||
                        responseCode.equalsIgnoreCase("W2") ||
                        responseCode.equalsIgnoreCase("W4") ||
                        responseCode.equalsIgnoreCase("W5") ||
                        responseCode.equalsIgnoreCase("X1") ||
                        responseCode.equalsIgnoreCase("UB") ||
                        responseCode.equalsIgnoreCase("UC") ||
                        responseCode.equalsIgnoreCase("UE") ||
                        responseCode.equalsIgnoreCase("UD") ||
                        responseCode.equalsIgnoreCase("UF") ||
                        responseCode.equalsIgnoreCase("UJ") ||
                        responseCode.equalsIgnoreCase("UK") ||
                        responseCode.equalsIgnoreCase("UL") ||
                        responseCode.equalsIgnoreCase("UM") ||
                        responseCode.equalsIgnoreCase("UN") ||
                        responseCode.equalsIgnoreCase("UO") ||
                        responseCode.equalsIgnoreCase("UP") ||
                        responseCode.equalsIgnoreCase("UR") ||
                        responseCode.equalsIgnoreCase("W3") ||
                        responseCode.equalsIgnoreCase("44") ||
                        responseCode.equalsIgnoreCase("93") ||
                        responseCode.equalsIgnoreCase("94") ||
                        responseCode.equalsIgnoreCase("95") ||
                        responseCode.equalsIgnoreCase("96") ||
                        responseCode.equalsIgnoreCase("UQ") ||
                        responseCode.equalsIgnoreCase("U1") ||
                        responseCode.equalsIgnoreCase("U8") ||
                        responseCode.equalsIgnoreCase("U9") ||
                        responseCode.equalsIgnoreCase("VC") ||
                        responseCode.equalsIgnoreCase("VD") ||
                        responseCode.equalsIgnoreCase("VE") ||
                        responseCode.equalsIgnoreCase("VF") ||
                        responseCode.equalsIgnoreCase("VG") ||
                        responseCode.equalsIgnoreCase("VH") ||
                        responseCode.equalsIgnoreCase("VL") ||
                        responseCode.equalsIgnoreCase("VM") ||
                        responseCode.equalsIgnoreCase("VN") ||
                        responseCode.equalsIgnoreCase("VO") ||
                        responseCode.equalsIgnoreCase("VP") ||
                        responseCode.equalsIgnoreCase("VQ") ||
                        responseCode.equalsIgnoreCase("VR") ||
                        responseCode.equalsIgnoreCase("VI") ||
                        responseCode.equalsIgnoreCase("VJ") ||
                        responseCode.equalsIgnoreCase("VK") ||
                        responseCode.equalsIgnoreCase("VU") ||
                        responseCode.equalsIgnoreCase("VV") ||
                        responseCode.equalsIgnoreCase("VY") ||
                        responseCode.equalsIgnoreCase("VZ") ||
                        responseCode.equalsIgnoreCase("V1") ||
                        responseCode.equalsIgnoreCase("V2") ||
                        responseCode.equalsIgnoreCase("10") ||
                        responseCode.equalsIgnoreCase("11") ||
                        responseCode.equalsIgnoreCase("14") ||
                        responseCode.equalsIgnoreCase("16") ||
                        responseCode.equalsIgnoreCase("17") ||
                        responseCode.equalsIgnoreCase("18") ||
                        responseCode.equalsIgnoreCase("UV") ||
                        responseCode.equalsIgnoreCase("19") ||
                        responseCode.equalsIgnoreCase("20") ||
                        responseCode.equalsIgnoreCase("21") ||
                        responseCode.equalsIgnoreCase("22") ||
                        responseCode.equalsIgnoreCase("23") ||
                        responseCode.equalsIgnoreCase("24") ||
                        responseCode.equalsIgnoreCase("25") ||
                        responseCode.equalsIgnoreCase("26") ||
                        responseCode.equalsIgnoreCase("27") ||
                        responseCode.equalsIgnoreCase("28") ||
                        responseCode.equalsIgnoreCase("29") ||
                        responseCode.equalsIgnoreCase("30") ||
                        responseCode.equalsIgnoreCase("31") ||
                        responseCode.equalsIgnoreCase("32")) {


                    // The US…32 list is sent as type 4 with an empty reference, JA000001, an empty
                    // auth code and flag 0. showResult then shows responseMessage and goes home.
                    String trnDate = trnDateView.getText().toString();
                    String trnId = trnIdView.getText().toString();
                    String stan = isoResponseMap.get("11");
                    String rrn = isoResponseMap.get("37");
                    String time = isoResponseMap.get("12");
                    String date = isoResponseMap.get("13");
                    String uidaiAuthCode = isoResponseMap.get("38");
                    if (isoResponseMap.containsKey("54")) { //ACCOUNT BALANCE
                        accountBalance = BalanceFormatter.formatBalance(isoResponseMap.get("54").substring(8, 20));
                    } else {
                        accountBalance = "-";
                    }

                    // The empty second argument means no reference number reaches the final
                    // request for this group.
                    startFinalRequest("4", "", "JA000001", "", "0");

                } else if (responseCode.equalsIgnoreCase("V3") ||
                        responseCode.equalsIgnoreCase("VT") ||
                        responseCode.equalsIgnoreCase("U4") ||
                        responseCode.equalsIgnoreCase("U5") ||
                        responseCode.equalsIgnoreCase("UH") ||
                        responseCode.equalsIgnoreCase("UY") ||
                        responseCode.equalsIgnoreCase("W6")) {

                    // The V3…W6 list gets the same final-request arguments as the US…32 list.
                    String trnDate = trnDateView.getText().toString();
                    String trnId = trnIdView.getText().toString();
                    String stan = isoResponseMap.get("11");
                    String rrn = isoResponseMap.get("37");
                    String time = isoResponseMap.get("12");
                    String date = isoResponseMap.get("13");
                    String uidaiAuthCode = isoResponseMap.get("38");

                    // The balance is still computed from key 54, so FinalRequestTask sends it
                    // unless the key is absent.
                    if (isoResponseMap.containsKey("54")) { //ACCOUNT BALANCE
                        accountBalance = BalanceFormatter.formatBalance(isoResponseMap.get("54").substring(8, 20));
                    } else {
                        accountBalance = "-";
                    }
                    startFinalRequest("4", "", "JA000001", "", "0");


                } else if (responseCode.equalsIgnoreCase("M4") ||
                        responseCode.equalsIgnoreCase("M6") ||
                        responseCode.equalsIgnoreCase("UG") ||
                        responseCode.equalsIgnoreCase("UI") ||
                        responseCode.equalsIgnoreCase("UT") ||
                        responseCode.equalsIgnoreCase("UW") ||
                        responseCode.equalsIgnoreCase("UZ") ||
                        responseCode.equalsIgnoreCase("U0") ||
                        responseCode.equalsIgnoreCase("U2") ||
                        responseCode.equalsIgnoreCase("U3") ||
                        responseCode.equalsIgnoreCase("WA") ||
                        responseCode.equalsIgnoreCase("U6") ||
                        responseCode.equalsIgnoreCase("U7") ||
                        responseCode.equalsIgnoreCase("VA") ||
                        responseCode.equalsIgnoreCase("VB") ||
                        responseCode.equalsIgnoreCase("VS") ||
                        responseCode.equalsIgnoreCase("VW") ||
                        responseCode.equalsIgnoreCase("VX") ||
                        responseCode.equalsIgnoreCase("V0") ||
                        responseCode.equalsIgnoreCase("V4") ||
                        responseCode.equalsIgnoreCase("V5") ||
                        responseCode.equalsIgnoreCase("W9") ||
                        responseCode.equalsIgnoreCase("X2") ||
                        responseCode.equalsIgnoreCase("X7") ||
                        responseCode.equalsIgnoreCase("X8") ||
                        responseCode.equalsIgnoreCase("X9") ||
                        responseCode.equalsIgnoreCase("WB") ||
                        responseCode.equalsIgnoreCase("WC") ||
                        responseCode.equalsIgnoreCase("WD") ||
                        responseCode.equalsIgnoreCase("WL") ||
                        responseCode.equalsIgnoreCase("WF") ||
                        responseCode.equalsIgnoreCase("WI") ||
                        responseCode.equalsIgnoreCase("WM") ||
                        responseCode.equalsIgnoreCase("WN") ||
                        responseCode.equalsIgnoreCase("WO") ||
                        responseCode.equalsIgnoreCase("WP") ||
                        responseCode.equalsIgnoreCase("WR") ||
                        responseCode.equalsIgnoreCase("WQ") ||
                        responseCode.equalsIgnoreCase("WS") ||
                        responseCode.equalsIgnoreCase("WE") ||
                        responseCode.equalsIgnoreCase("WJ") ||
                        responseCode.equalsIgnoreCase("WK") ||
                        responseCode.equalsIgnoreCase("WU") ||
                        responseCode.equalsIgnoreCase("WG") ||
                        responseCode.equalsIgnoreCase("WH") ||
                        responseCode.equalsIgnoreCase("WV") ||
                        responseCode.equalsIgnoreCase("WX") ||
                        responseCode.equalsIgnoreCase("WY") ||
                        responseCode.equalsIgnoreCase("WZ") ||
                        responseCode.equalsIgnoreCase("01") ||
                        responseCode.equalsIgnoreCase("02") ||
                        responseCode.equalsIgnoreCase("03") ||
                        responseCode.equalsIgnoreCase("04") ||
                        responseCode.equalsIgnoreCase("05") ||
                        responseCode.equalsIgnoreCase("06") ||
                        responseCode.equalsIgnoreCase("07") ||
                        responseCode.equalsIgnoreCase("08") ||
                        responseCode.equalsIgnoreCase("09") ||
                        responseCode.equalsIgnoreCase("12") ||
                        responseCode.equalsIgnoreCase("13") ||
                        responseCode.equalsIgnoreCase("15") ||
                        responseCode.equalsIgnoreCase("33") ||
                        responseCode.equalsIgnoreCase("34") ||
                        responseCode.equalsIgnoreCase("35") ||
                        responseCode.equalsIgnoreCase("36") ||
                        responseCode.equalsIgnoreCase("37") ||
                        responseCode.equalsIgnoreCase("38") ||
                        responseCode.equalsIgnoreCase("39") ||
                        responseCode.equalsIgnoreCase("40") ||
                        responseCode.equalsIgnoreCase("41") ||
                        responseCode.equalsIgnoreCase("71") ||
                        responseCode.equalsIgnoreCase("42") ||
                        responseCode.equalsIgnoreCase("43") ||
                        responseCode.equalsIgnoreCase("51") ||
                        responseCode.equalsIgnoreCase("99") ||
                        responseCode.equalsIgnoreCase("52") ||
                        responseCode.equalsIgnoreCase("53") ||
                        responseCode.equalsIgnoreCase("54") ||
                        responseCode.equalsIgnoreCase("55") ||
                        responseCode.equalsIgnoreCase("56") ||
                        responseCode.equalsIgnoreCase("57") ||
                        responseCode.equalsIgnoreCase("58") ||
                        responseCode.equalsIgnoreCase("59") ||
                        responseCode.equalsIgnoreCase("60") ||
                        responseCode.equalsIgnoreCase("61") ||
                        responseCode.equalsIgnoreCase("62") ||
                        responseCode.equalsIgnoreCase("63") ||
                        responseCode.equalsIgnoreCase("64") ||
                        responseCode.equalsIgnoreCase("65") ||
                        responseCode.equalsIgnoreCase("66") ||
                        responseCode.equalsIgnoreCase("68") ||
                        responseCode.equalsIgnoreCase("75") ||
                        responseCode.equalsIgnoreCase("90") ||
                        responseCode.equalsIgnoreCase("91") ||
                        responseCode.equalsIgnoreCase("92")) {

                    // The M4…92 list is sent as type 4 with the key 37 and key 38 values and flag
                    // 1. showResult later opens the success screen for these codes, as it does for
                    // 00.
                    String trnDate = trnDateView.getText().toString();
                    String trnId = trnIdView.getText().toString();
                    String stan = isoResponseMap.get("11");
                    String rrn = isoResponseMap.get("37");
                    String time = isoResponseMap.get("12");
                    String date = isoResponseMap.get("13");
                    String uidaiAuthCode = isoResponseMap.get("38");
                    if (isoResponseMap.containsKey("54")) { //ACCOUNT BALANCE
                        accountBalance = BalanceFormatter.formatBalance(isoResponseMap.get("54").substring(8, 20));
                    } else {
                        accountBalance = "-";
                    }
                    // Unlike 00, which uses type 5, a declined code in this list is reported as
                    // type 4 even though it carries a reference and an auth code.
                    startFinalRequest("4", rrn, "JA000001", uidaiAuthCode, "1");

                } else if (responseCode.equalsIgnoreCase("M3") ||
                        responseCode.equalsIgnoreCase("UA") ||
                        responseCode.equalsIgnoreCase("W7") ||
                        responseCode.equalsIgnoreCase("W8") ||
                        responseCode.equalsIgnoreCase("WA") ||
                        responseCode.equalsIgnoreCase("X0") ||
                        responseCode.equalsIgnoreCase("X3") ||
                        responseCode.equalsIgnoreCase("X4") ||
                        responseCode.equalsIgnoreCase("X5") ||
                        responseCode.equalsIgnoreCase("X6") ||
                        responseCode.equalsIgnoreCase("K1") ||
                        responseCode.equalsIgnoreCase("K2") ||
                        responseCode.equalsIgnoreCase("K3") ||
                        responseCode.equalsIgnoreCase("K4") ||
                        responseCode.equalsIgnoreCase("K5") ||
                        responseCode.equalsIgnoreCase("K6") ||
                        responseCode.equalsIgnoreCase("K7") ||
                        responseCode.equalsIgnoreCase("K8") ||
                        responseCode.equalsIgnoreCase("Kn") ||
                        responseCode.equalsIgnoreCase("K9") ||
                        responseCode.equalsIgnoreCase("KA") ||
                        responseCode.equalsIgnoreCase("KB") ||
                        responseCode.equalsIgnoreCase("KC") ||
                        responseCode.equalsIgnoreCase("KD") ||
                        responseCode.equalsIgnoreCase("KE") ||
                        responseCode.equalsIgnoreCase("KF") ||
                        responseCode.equalsIgnoreCase("KG") ||
                        responseCode.equalsIgnoreCase("KH") ||
                        responseCode.equalsIgnoreCase("KI") ||
                        responseCode.equalsIgnoreCase("KJ") ||
                        responseCode.equalsIgnoreCase("KL") ||
                        responseCode.equalsIgnoreCase("KM")) {

                    // The M3…KM list sends the trnId read from the view in the processingCode slot
                    // instead of JA000001, together with the key 37 and key 38 values and flag 0.
                    String trnDate = trnDateView.getText().toString();
                    String trnId = trnIdView.getText().toString();
                    String stan = isoResponseMap.get("11");
                    String rrn = isoResponseMap.get("37");
                    String time = isoResponseMap.get("12");
                    String date = isoResponseMap.get("13");
                    String uidaiAuthCode = isoResponseMap.get("38");
                    if (isoResponseMap.containsKey("54")) { //ACCOUNT BALANCE
                        accountBalance = BalanceFormatter.formatBalance(isoResponseMap.get("54").substring(8, 20));
                    } else {
                        accountBalance = "-";
                    }
                    // For example, with trnId 1234 shown in the view, the call becomes
                    // startFinalRequest("4", rrn, "1234", uidaiAuthCode, "0").
                    startFinalRequest("4", rrn, trnId, uidaiAuthCode, "0");

                } else {
                    // A code in no list still sends type 4 with empty reference and auth code, and
                    // showResult then shows its responseMessage, which is NA when the code is
                    // unknown.
                    String trnDate = trnDateView.getText().toString();
                    String trnId = trnIdView.getText().toString();
                    String stan = isoResponseMap.get("11");
                    String rrn = isoResponseMap.get("37");
                    String time = isoResponseMap.get("12");
                    String date = isoResponseMap.get("13");
                    String uidaiAuthCode = isoResponseMap.get("38");
                    if (isoResponseMap.containsKey("54")) { //ACCOUNT BALANCE
                        accountBalance = BalanceFormatter.formatBalance(isoResponseMap.get("54").substring(8, 20));
                    } else {
                        accountBalance = "-";
                    }
                    startFinalRequest("4", "", "JA000001", "", "0");
                }

            } else {
                // A null map from the parser counts as a server error.
                endWithServerError();
            }
        } else {
            // An empty validate reply also ends the flow; no third message is sent.
            endWithServerError();
        }

    }

    /**
     * Ends the TCP chain after a failed validate step. It dismisses the dialog, re-enables submit
     * and shows the generic message before returning home.
     */
    private void endWithServerError() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Re-enabling before the message allows a retry if the dialog leaves the user on this
        // screen.
        submitButton.setEnabled(true);
        appUtils.showMessageAndGoHome("The server is temporarily unable to process your request. Try again later.", this);
    }

    //////////////////////////////////////////////////// Blocking TCP Connection Response Handling/////////////////////////////////////////////////////////////
    private class SecondTcpTask extends AsyncTask {
        /**
         * Same accumulation as FirstTcpTask, but this task sends transactionIsoMessage and hands
         * the text to processIsoResponse.
         */
        StringBuilder response_builder = new StringBuilder();
        String responseText = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return doInBackground((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onPostExecute((String) result);
        }

        /**
         * Runs on the worker thread, so the blocking TCP exchange does not hold up the main
         * thread.
         */
        protected String doInBackground(String... message) {
            tcpClient = new TCPClient(new TCPClient.OnMessageReceived() {
                @Override
                public void messageReceived(String message) {
                    // Stops the client at the closing tag, exactly as in FirstTcpTask, while still
                    // keeping the tag in the text.
                    if (message.equalsIgnoreCase("</isomsg>")) {
                        if (tcpClient != null) {
                            tcpClient.stopClient();
                        }
                    }
                    response_builder.append(message);
                    responseText = response_builder.toString();
                }
            });
            // Blocks this thread for up to 90000 ms. An empty result makes processIsoResponse fall
            // back to the validate message.
            tcpClient.run(transactionIsoMessage, 90000);
            return responseText;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the main thread, so processIsoResponse can read views and start further
            // tasks.
            processIsoResponse(responseText);
        }
    }

    /**
     * Handles the reply to the transaction message. A non-empty reply is parsed, and its response
     * code picks the FinalRequestTask arguments: type 1 for 00 and type 2 for any other code. A
     * null or empty reply instead sends the validate message through FirstTcpTask.
     */
    private void processIsoResponse(String isoRespose) {
        if (isoRespose != null && !isoRespose.equalsIgnoreCase("")) {

            // Uses the same alternate-IIN test that chose the builder for the transaction message.
            if (bankId.equals(ErrorMessages.ALTERNATE_IIN)) {
                isoResponseMap = XmlResponseParser.parseResponse(this, isoRespose, 23, true);
            } else {
                isoResponseMap = XmlResponseParser.parseResponse(this, isoRespose, 23, false);
            }

            if (isoResponseMap != null) {
                // Key 39 must be present, since the branches below call methods on the code.
                responseCode = isoResponseMap.get("39");
                ResponseCodes responseCodes = new ResponseCodes();
                responseMessage = responseCodes.codeMessages.get(responseCode);
                if (responseMessage == null || responseMessage.equals("") || responseMessage.equals("null")) {
                    responseMessage = "NA";
                }

                // Code 00 sends type 1 with the key 37 and key 38 values and flag 1, after which
                // showResult opens the success screen.
                if (responseCode.equalsIgnoreCase("00")) {
                    String trnDate = trnDateView.getText().toString();
                    String trnId = trnIdView.getText().toString();
                    String stan = isoResponseMap.get("11");
                    String rrn = isoResponseMap.get("37");
                    String time = isoResponseMap.get("12");
                    String date = isoResponseMap.get("13");
                    String uidaiAuthCode = isoResponseMap.get("38");
                    if (isoResponseMap.containsKey("54")) { //ACCOUNT BALANCE
                        // The balance rule is the same as in processValidationResponse: the 12
                        // characters at indexes 8 to 19 of key 54, so the value must be at least
                        // 20 characters long.
                        accountBalance = BalanceFormatter.formatBalance(isoResponseMap.get("54").substring(8, 20));
                    } else {
                        accountBalance = "-";
                    }
                    startFinalRequest("1", rrn, "JA000001", uidaiAuthCode, "1");

                } else if (responseCode.equalsIgnoreCase("US") ||
                        responseCode.equalsIgnoreCase("UU") ||
                        responseCode.equalsIgnoreCase("UX") ||
                        responseCode.equalsIgnoreCase("W1") ||
                        responseCode.equalsIgnoreCase("V6") ||
                        responseCode.equalsIgnoreCase("V7") ||
                        responseCode.equalsIgnoreCase("V8") ||
                        responseCode.equalsIgnoreCase("V9") ||
                        responseCode.equalsIgnoreCase("W0") ||
                        responseCode.equalsIgnoreCase("W2") ||
                        responseCode.equalsIgnoreCase("W4") ||
                        responseCode.equalsIgnoreCase("W5") ||
                        responseCode.equalsIgnoreCase("X1") ||
                        responseCode.equalsIgnoreCase("UB") ||
                        responseCode.equalsIgnoreCase("UC") ||
                        responseCode.equalsIgnoreCase("UE") ||
                        responseCode.equalsIgnoreCase("UD") ||
                        responseCode.equalsIgnoreCase("UF") ||
                        responseCode.equalsIgnoreCase("UJ") ||
                        responseCode.equalsIgnoreCase("UK") ||
                        responseCode.equalsIgnoreCase("UL") ||
                        responseCode.equalsIgnoreCase("UM") ||
                        responseCode.equalsIgnoreCase("UN") ||
                        responseCode.equalsIgnoreCase("UO") ||
                        responseCode.equalsIgnoreCase("UP") ||
                        responseCode.equalsIgnoreCase("UR") ||
                        responseCode.equalsIgnoreCase("W3") ||
                        responseCode.equalsIgnoreCase("44") ||
                        responseCode.equalsIgnoreCase("93") ||
                        responseCode.equalsIgnoreCase("94") ||
                        responseCode.equalsIgnoreCase("95") ||
                        responseCode.equalsIgnoreCase("96") ||
                        responseCode.equalsIgnoreCase("UQ") ||
                        responseCode.equalsIgnoreCase("U1") ||
                        responseCode.equalsIgnoreCase("U8") ||
                        responseCode.equalsIgnoreCase("U9") ||
                        responseCode.equalsIgnoreCase("VC") ||
                        responseCode.equalsIgnoreCase("VD") ||
                        responseCode.equalsIgnoreCase("VE") ||
                        responseCode.equalsIgnoreCase("VF") ||
                        responseCode.equalsIgnoreCase("VG") ||
                        responseCode.equalsIgnoreCase("VH") ||
                        responseCode.equalsIgnoreCase("VL") ||
                        responseCode.equalsIgnoreCase("VM") ||
                        responseCode.equalsIgnoreCase("VN") ||
                        responseCode.equalsIgnoreCase("VO") ||
                        responseCode.equalsIgnoreCase("VP") ||
                        responseCode.equalsIgnoreCase("VQ") ||
                        responseCode.equalsIgnoreCase("VR") ||
                        responseCode.equalsIgnoreCase("VI") ||
                        responseCode.equalsIgnoreCase("VJ") ||
                        responseCode.equalsIgnoreCase("VK") ||
                        responseCode.equalsIgnoreCase("VU") ||
                        responseCode.equalsIgnoreCase("VV") ||
                        responseCode.equalsIgnoreCase("VY") ||
                        responseCode.equalsIgnoreCase("VZ") ||
                        responseCode.equalsIgnoreCase("V1") ||
                        responseCode.equalsIgnoreCase("V2") ||
                        responseCode.equalsIgnoreCase("10") ||
                        responseCode.equalsIgnoreCase("11") ||
                        responseCode.equalsIgnoreCase("14") ||
                        responseCode.equalsIgnoreCase("16") ||
                        responseCode.equalsIgnoreCase("17") ||
                        responseCode.equalsIgnoreCase("18") ||
                        responseCode.equalsIgnoreCase("UV") ||
                        responseCode.equalsIgnoreCase("19") ||
                        responseCode.equalsIgnoreCase("20") ||
                        responseCode.equalsIgnoreCase("21") ||
                        responseCode.equalsIgnoreCase("22") ||
                        responseCode.equalsIgnoreCase("23") ||
                        responseCode.equalsIgnoreCase("24") ||
                        responseCode.equalsIgnoreCase("25") ||
                        responseCode.equalsIgnoreCase("26") ||
                        responseCode.equalsIgnoreCase("27") ||
                        responseCode.equalsIgnoreCase("28") ||
                        responseCode.equalsIgnoreCase("29") ||
                        responseCode.equalsIgnoreCase("30") ||
                        responseCode.equalsIgnoreCase("31") ||
                        responseCode.equalsIgnoreCase("32")) {


                    // The US…32 list sends type 2 with an empty reference, JA000001, an empty auth
                    // code and flag 0.
                    String trnDate = trnDateView.getText().toString();
                    String trnId = trnIdView.getText().toString();
                    String stan = isoResponseMap.get("11");
                    String rrn = isoResponseMap.get("37");
                    String time = isoResponseMap.get("12");
                    String date = isoResponseMap.get("13");
                    String uidaiAuthCode = isoResponseMap.get("38");
                    if (isoResponseMap.containsKey("54")) { //ACCOUNT BALANCE
                        accountBalance = BalanceFormatter.formatBalance(isoResponseMap.get("54").substring(8, 20));
                    } else {
                        accountBalance = "-";
                    }

                    // showResult later shows responseMessage and goes home for these codes.
                    startFinalRequest("2", "", "JA000001", "", "0");

                } else if (responseCode.equalsIgnoreCase("V3") ||
                        responseCode.equalsIgnoreCase("VT") ||
                        responseCode.equalsIgnoreCase("U4") ||
                        responseCode.equalsIgnoreCase("U5") ||
                        responseCode.equalsIgnoreCase("UH") ||
                        responseCode.equalsIgnoreCase("UY") ||
                        responseCode.equalsIgnoreCase("W6")) {


                    // The V3…W6 list is handled exactly like the US…32 list here.
                    String trnDate = trnDateView.getText().toString();
                    String trnId = trnIdView.getText().toString();
                    String stan = isoResponseMap.get("11");
                    String rrn = isoResponseMap.get("37");
                    String time = isoResponseMap.get("12");
                    String date = isoResponseMap.get("13");
                    String uidaiAuthCode = isoResponseMap.get("38");

                    if (isoResponseMap.containsKey("54")) { //ACCOUNT BALANCE
                        accountBalance = BalanceFormatter.formatBalance(isoResponseMap.get("54").substring(8, 20));
                    } else {
                        accountBalance = "-";
                    }
                    // Same arguments as the previous group, so both groups are reported
                    // identically.
                    startFinalRequest("2", "", "JA000001", "", "0");


                } else if (responseCode.equalsIgnoreCase("M4") ||
                        responseCode.equalsIgnoreCase("M6") ||
                        responseCode.equalsIgnoreCase("UG") ||
                        responseCode.equalsIgnoreCase("UI") ||
                        responseCode.equalsIgnoreCase("UT") ||
                        responseCode.equalsIgnoreCase("UW") ||
                        responseCode.equalsIgnoreCase("UZ") ||
                        responseCode.equalsIgnoreCase("U0") ||
                        responseCode.equalsIgnoreCase("U2") ||
                        responseCode.equalsIgnoreCase("U3") ||
                        responseCode.equalsIgnoreCase("WA") ||
                        responseCode.equalsIgnoreCase("U6") ||
                        responseCode.equalsIgnoreCase("U7") ||
                        responseCode.equalsIgnoreCase("VA") ||
                        responseCode.equalsIgnoreCase("VB") ||
                        responseCode.equalsIgnoreCase("VS") ||
                        responseCode.equalsIgnoreCase("VW") ||
                        responseCode.equalsIgnoreCase("VX") ||
                        responseCode.equalsIgnoreCase("V0") ||
                        responseCode.equalsIgnoreCase("V4") ||
                        responseCode.equalsIgnoreCase("V5") ||
                        responseCode.equalsIgnoreCase("W9") ||
                        responseCode.equalsIgnoreCase("X2") ||
                        responseCode.equalsIgnoreCase("X7") ||
                        responseCode.equalsIgnoreCase("X8") ||
                        responseCode.equalsIgnoreCase("X9") ||
                        responseCode.equalsIgnoreCase("WB") ||
                        responseCode.equalsIgnoreCase("WC") ||
                        responseCode.equalsIgnoreCase("WD") ||
                        responseCode.equalsIgnoreCase("WL") ||
                        responseCode.equalsIgnoreCase("WF") ||
                        responseCode.equalsIgnoreCase("WI") ||
                        responseCode.equalsIgnoreCase("WM") ||
                        responseCode.equalsIgnoreCase("WN") ||
                        responseCode.equalsIgnoreCase("WO") ||
                        responseCode.equalsIgnoreCase("WP") ||
                        responseCode.equalsIgnoreCase("WR") ||
                        responseCode.equalsIgnoreCase("WQ") ||
                        responseCode.equalsIgnoreCase("WS") ||
                        responseCode.equalsIgnoreCase("WE") ||
                        responseCode.equalsIgnoreCase("WJ") ||
                        responseCode.equalsIgnoreCase("WK") ||
                        responseCode.equalsIgnoreCase("WU") ||
                        responseCode.equalsIgnoreCase("WG") ||
                        responseCode.equalsIgnoreCase("WH") ||
                        responseCode.equalsIgnoreCase("WV") ||
                        responseCode.equalsIgnoreCase("WX") ||
                        responseCode.equalsIgnoreCase("WY") ||
                        responseCode.equalsIgnoreCase("WZ") ||
                        responseCode.equalsIgnoreCase("01") ||
                        responseCode.equalsIgnoreCase("02") ||
                        responseCode.equalsIgnoreCase("03") ||
                        responseCode.equalsIgnoreCase("04") ||
                        responseCode.equalsIgnoreCase("05") ||
                        responseCode.equalsIgnoreCase("06") ||
                        responseCode.equalsIgnoreCase("07") ||
                        responseCode.equalsIgnoreCase("08") ||
                        responseCode.equalsIgnoreCase("09") ||
                        responseCode.equalsIgnoreCase("12") ||
                        responseCode.equalsIgnoreCase("13") ||
                        responseCode.equalsIgnoreCase("15") ||
                        responseCode.equalsIgnoreCase("33") ||
                        responseCode.equalsIgnoreCase("34") ||
                        responseCode.equalsIgnoreCase("35") ||
                        responseCode.equalsIgnoreCase("36") ||
                        responseCode.equalsIgnoreCase("37") ||
                        responseCode.equalsIgnoreCase("38") ||
                        responseCode.equalsIgnoreCase("39") ||
                        responseCode.equalsIgnoreCase("40") ||
                        responseCode.equalsIgnoreCase("41") ||
                        responseCode.equalsIgnoreCase("71") ||
                        responseCode.equalsIgnoreCase("42") ||
                        responseCode.equalsIgnoreCase("43") ||
                        responseCode.equalsIgnoreCase("51") ||
                        responseCode.equalsIgnoreCase("99") ||
                        responseCode.equalsIgnoreCase("52") ||
                        responseCode.equalsIgnoreCase("53") ||
                        responseCode.equalsIgnoreCase("54") ||
                        responseCode.equalsIgnoreCase("55") ||
                        responseCode.equalsIgnoreCase("56") ||
                        responseCode.equalsIgnoreCase("57") ||
                        responseCode.equalsIgnoreCase("58") ||
                        responseCode.equalsIgnoreCase("59") ||
                        responseCode.equalsIgnoreCase("60") ||
                        responseCode.equalsIgnoreCase("61") ||
                        responseCode.equalsIgnoreCase("62") ||
                        responseCode.equalsIgnoreCase("63") ||
                        responseCode.equalsIgnoreCase("64") ||
                        responseCode.equalsIgnoreCase("65") ||
                        responseCode.equalsIgnoreCase("66") ||
                        responseCode.equalsIgnoreCase("68") ||
                        responseCode.equalsIgnoreCase("75") ||
                        responseCode.equalsIgnoreCase("90") ||
                        responseCode.equalsIgnoreCase("91") ||
                        responseCode.equalsIgnoreCase("92")) {

                    // The M4…92 list sends type 2 with the key 37 and key 38 values and flag 1,
                    // and showResult then opens the success screen.
                    String trnDate = trnDateView.getText().toString();
                    String trnId = trnIdView.getText().toString();
                    String stan = isoResponseMap.get("11");
                    String rrn = isoResponseMap.get("37");
                    String time = isoResponseMap.get("12");
                    String date = isoResponseMap.get("13");
                    String uidaiAuthCode = isoResponseMap.get("38");
                    if (isoResponseMap.containsKey("54")) { //ACCOUNT BALANCE
                        accountBalance = BalanceFormatter.formatBalance(isoResponseMap.get("54").substring(8, 20));
                    } else {
                        accountBalance = "-";
                    }

                    // Only this group and 00 pass a reference and an auth code on the transaction
                    // path.
                    startFinalRequest("2", rrn, "JA000001", uidaiAuthCode, "1");


                } else if (responseCode.equalsIgnoreCase("M3") ||
                        responseCode.equalsIgnoreCase("UA") ||
                        responseCode.equalsIgnoreCase("W7") ||
                        responseCode.equalsIgnoreCase("W8") ||
                        responseCode.equalsIgnoreCase("WA") ||
                        responseCode.equalsIgnoreCase("X0") ||
                        responseCode.equalsIgnoreCase("X3") ||
                        responseCode.equalsIgnoreCase("X4") ||
                        responseCode.equalsIgnoreCase("X5") ||
                        responseCode.equalsIgnoreCase("X6") ||
                        responseCode.equalsIgnoreCase("K1") ||
                        responseCode.equalsIgnoreCase("K2") ||
                        responseCode.equalsIgnoreCase("K3") ||
                        responseCode.equalsIgnoreCase("K4") ||
                        responseCode.equalsIgnoreCase("K5") ||
                        responseCode.equalsIgnoreCase("K6") ||
                        responseCode.equalsIgnoreCase("K7") ||
                        responseCode.equalsIgnoreCase("K8") ||
                        responseCode.equalsIgnoreCase("Kn") ||
                        responseCode.equalsIgnoreCase("K9") ||
                        responseCode.equalsIgnoreCase("KA") ||
                        responseCode.equalsIgnoreCase("KB") ||
                        responseCode.equalsIgnoreCase("KC") ||
                        responseCode.equalsIgnoreCase("KD") ||
                        responseCode.equalsIgnoreCase("KE") ||
                        responseCode.equalsIgnoreCase("KF") ||
                        responseCode.equalsIgnoreCase("KG") ||
                        responseCode.equalsIgnoreCase("KH") ||
                        responseCode.equalsIgnoreCase("KI") ||
                        responseCode.equalsIgnoreCase("KJ") ||
                        responseCode.equalsIgnoreCase("KL") ||
                        responseCode.equalsIgnoreCase("KM")) {

                    // The M3…KM list sends JA000001 in the processingCode slot here, not trnId as
                    // the validate path does.
                    String trnDate = trnDateView.getText().toString();
                    String trnId = trnIdView.getText().toString();
                    String stan = isoResponseMap.get("11");
                    String rrn = isoResponseMap.get("37");
                    String time = isoResponseMap.get("12");
                    String date = isoResponseMap.get("13");
                    String uidaiAuthCode = isoResponseMap.get("38");
                    if (isoResponseMap.containsKey("54")) { //ACCOUNT BALANCE
                        accountBalance = BalanceFormatter.formatBalance(isoResponseMap.get("54").substring(8, 20));
                    } else {
                        accountBalance = "-";
                    }
                    startFinalRequest("2", "", "JA000001", "", "0");

                } else {
                    // Codes in no list skip the field reads, so accountBalance keeps whatever
                    // value it already had ("" at first). FinalRequestTask sends that value, since
                    // it is not "-".
                    startFinalRequest("2", "", "JA000001", "", "0");
                }
            }
        } else {
            // No reply to the transaction message: send the follow-up request
            if (bankId.equals(ErrorMessages.ALTERNATE_IIN)) {
                // The validate message reuses bankId, adhaarNo, amount and the stan field from the
                // intent, with the same alternate-IIN test as the transaction message.
                validateIsoMessage = RequestBuilder.buildAltValidateRequest(bankId, adhaarNo, amount, stan);
            } else {
                validateIsoMessage = RequestBuilder.buildValidateRequest(bankId, adhaarNo, amount, stan);
            }
            // The progress dialog stays showing while the validate exchange runs on its own worker
            // thread.
            new FirstTcpTask().execute(new String[0]);
        }

    }

    /**
     * Runs after FinalRequestTask finishes and uses the responseCode, responseMessage and
     * isoResponseMap left by the last parsed reply. Code 00 and the M4…92 list open the success
     * screen with the reply fields and the whole map; every other code shows responseMessage and
     * returns home.
     */
    private void showResult() {
        // responseCode is non-null here only because a parsed reply set it before the final
        // request started.
        if (responseCode.equalsIgnoreCase("00")) {
            String trnDate = trnDateView.getText().toString();
            String trnId = trnIdView.getText().toString();
            String stan = isoResponseMap.get("11");
            String rrn = isoResponseMap.get("37");
            String time = isoResponseMap.get("12");
            String date = isoResponseMap.get("13");
            String uidaiAuthCode = isoResponseMap.get("38");
            // The balance is recomputed with the same 8-to-20 substring rule, overwriting the
            // value sent in the final request.
            if (isoResponseMap.containsKey("54")) { //ACCOUNT BALANCE
                accountBalance = BalanceFormatter.formatBalance(isoResponseMap.get("54").substring(8, 20));
            } else {
                accountBalance = "-";
            }

            Bundle bundle = new Bundle();
            bundle.putString("UserAdhaarNo", adhaarNo);
            bundle.putString("UserMaskedAdhaarNo", maskedAdhaarNo);
            bundle.putString("UserAmount", amount);
            bundle.putString("SelectedBankId", bankId);
            bundle.putInt("ServiceType", 3);
            bundle.putString("SecugenDeviceInfo", secugenDeviceInfo);
            bundle.putString("SelectedBankName", bankName);
            bundle.putString("SelectedBankUrl", bankUrl);
            // TrnDate comes from the date view, which holds the intent's timestamp. The non-TCP
            // path sends the server's timestamp instead.
            bundle.putString("TrnDate", trnDate);
            bundle.putString("TrnId", trnId);
            bundle.putString("ResponseCode", responseCode);
            bundle.putString("ResponseMessage", responseMessage);
            bundle.putString("KEY_STAN", stan);
            bundle.putString("KEY_RRN", rrn);
            bundle.putString("KEY_TIME", time);
            bundle.putString("KEY_DATE", date);
            bundle.putString("KEY_UIDAIAUTHCODE", uidaiAuthCode);
            bundle.putString("KEY_ACC_BALANCE", accountBalance);
            bundle.putString("DeviceName", deviceName);
            bundle.putString("MacAddress", macAddress);
            bundle.putInt("KEY_DEVICE_TYPE", deviceType);
            // HashMap is Serializable, so the success screen receives the whole parsed reply.
            bundle.putSerializable("ISOResponseMap",isoResponseMap);
            bundle.putString("KEY_AgentID",agentId);
            bundle.putString("KEY_TerminalID",terminalId);
            bundle.putString("KEY_MATMREQID", matmReqId);
            bundle.putString("KEY_BCName", bcName);
            bundle.putString("KEY_BCLocation", bcLocation);
            // The same origin marker as the non-TCP success path, so the success screen treats
            // both paths alike.
            bundle.putString("FromWithdrawConfirm","true");

            Intent intent = new Intent(Activity_Withdraw_Confirm_Transaction.this,Activity_Withdraw_Success.class);
            intent.putExtras(bundle);
            startActivity(intent);
            // Finishing keeps the used confirmation out of the back stack.
            finish();

        } else if (responseCode.equalsIgnoreCase("US") ||
                responseCode.equalsIgnoreCase("UU") ||
                responseCode.equalsIgnoreCase("UX") ||
                responseCode.equalsIgnoreCase("W1") ||
                responseCode.equalsIgnoreCase("V6") ||
                responseCode.equalsIgnoreCase("V7") ||
                responseCode.equalsIgnoreCase("V8") ||
                responseCode.equalsIgnoreCase("V9") ||
                responseCode.equalsIgnoreCase("W0") ||
                responseCode.equalsIgnoreCase("W2") ||
                responseCode.equalsIgnoreCase("W4") ||
                responseCode.equalsIgnoreCase("W5") ||
                responseCode.equalsIgnoreCase("X1") ||
                responseCode.equalsIgnoreCase("UB") ||
                responseCode.equalsIgnoreCase("UC") ||
                responseCode.equalsIgnoreCase("UE") ||
                responseCode.equalsIgnoreCase("UD") ||
                responseCode.equalsIgnoreCase("UF") ||
                responseCode.equalsIgnoreCase("UJ") ||
                responseCode.equalsIgnoreCase("UK") ||
                responseCode.equalsIgnoreCase("UL") ||
                responseCode.equalsIgnoreCase("UM") ||
                responseCode.equalsIgnoreCase("UN") ||
                responseCode.equalsIgnoreCase("UO") ||
                responseCode.equalsIgnoreCase("UP") ||
                responseCode.equalsIgnoreCase("UR") ||
                responseCode.equalsIgnoreCase("W3") ||
                responseCode.equalsIgnoreCase("44") ||
                responseCode.equalsIgnoreCase("93") ||
                responseCode.equalsIgnoreCase("94") ||
                responseCode.equalsIgnoreCase("95") ||
                responseCode.equalsIgnoreCase("96") ||
                responseCode.equalsIgnoreCase("UQ") ||
                responseCode.equalsIgnoreCase("U1") ||
                responseCode.equalsIgnoreCase("U8") ||
                responseCode.equalsIgnoreCase("U9") ||
                responseCode.equalsIgnoreCase("VC") ||
                responseCode.equalsIgnoreCase("VD") ||
                responseCode.equalsIgnoreCase("VE") ||
                responseCode.equalsIgnoreCase("VF") ||
                responseCode.equalsIgnoreCase("VG") ||
                responseCode.equalsIgnoreCase("VH") ||
                responseCode.equalsIgnoreCase("VL") ||
                responseCode.equalsIgnoreCase("VM") ||
                responseCode.equalsIgnoreCase("VN") ||
                responseCode.equalsIgnoreCase("VO") ||
                responseCode.equalsIgnoreCase("VP") ||
                responseCode.equalsIgnoreCase("VQ") ||
                responseCode.equalsIgnoreCase("VR") ||
                responseCode.equalsIgnoreCase("VI") ||
                responseCode.equalsIgnoreCase("VJ") ||
                responseCode.equalsIgnoreCase("VK") ||
                responseCode.equalsIgnoreCase("VU") ||
                responseCode.equalsIgnoreCase("VV") ||
                responseCode.equalsIgnoreCase("VY") ||
                responseCode.equalsIgnoreCase("VZ") ||
                responseCode.equalsIgnoreCase("V1") ||
                responseCode.equalsIgnoreCase("V2") ||
                responseCode.equalsIgnoreCase("10") ||
                responseCode.equalsIgnoreCase("11") ||
                responseCode.equalsIgnoreCase("14") ||
                responseCode.equalsIgnoreCase("16") ||
                responseCode.equalsIgnoreCase("17") ||
                responseCode.equalsIgnoreCase("18") ||
                responseCode.equalsIgnoreCase("UV") ||
                responseCode.equalsIgnoreCase("19") ||
                responseCode.equalsIgnoreCase("20") ||
                responseCode.equalsIgnoreCase("21") ||
                responseCode.equalsIgnoreCase("22") ||
                responseCode.equalsIgnoreCase("23") ||
                responseCode.equalsIgnoreCase("24") ||
                responseCode.equalsIgnoreCase("25") ||
                responseCode.equalsIgnoreCase("26") ||
                responseCode.equalsIgnoreCase("27") ||
                responseCode.equalsIgnoreCase("28") ||
                responseCode.equalsIgnoreCase("29") ||
                responseCode.equalsIgnoreCase("30") ||
                responseCode.equalsIgnoreCase("31") ||
                responseCode.equalsIgnoreCase("32")) {

            // The US…32 list ends with the looked-up message, which is NA for codes without text.
            appUtils.showMessageAndGoHome(responseMessage, this);

        } else if (responseCode.equalsIgnoreCase("V3") ||
                responseCode.equalsIgnoreCase("VT") ||
                responseCode.equalsIgnoreCase("U4") ||
                responseCode.equalsIgnoreCase("U5") ||
                responseCode.equalsIgnoreCase("UH") ||
                responseCode.equalsIgnoreCase("UY") ||
                responseCode.equalsIgnoreCase("W6")) {

            // This group shows responseMessage and returns home.
            appUtils.showMessageAndGoHome(responseMessage, this);

        } else if (responseCode.equalsIgnoreCase("M4") ||
                responseCode.equalsIgnoreCase("M6") ||
                responseCode.equalsIgnoreCase("UG") ||
                responseCode.equalsIgnoreCase("UI") ||
                responseCode.equalsIgnoreCase("UT") ||
                responseCode.equalsIgnoreCase("UW") ||
                responseCode.equalsIgnoreCase("UZ") ||
                responseCode.equalsIgnoreCase("U0") ||
                responseCode.equalsIgnoreCase("U2") ||
                responseCode.equalsIgnoreCase("U3") ||
                responseCode.equalsIgnoreCase("WA") ||
                responseCode.equalsIgnoreCase("U6") ||
                responseCode.equalsIgnoreCase("U7") ||
                responseCode.equalsIgnoreCase("VA") ||
                responseCode.equalsIgnoreCase("VB") ||
                responseCode.equalsIgnoreCase("VS") ||
                responseCode.equalsIgnoreCase("VW") ||
                responseCode.equalsIgnoreCase("VX") ||
                responseCode.equalsIgnoreCase("V0") ||
                responseCode.equalsIgnoreCase("V4") ||
                responseCode.equalsIgnoreCase("V5") ||
                responseCode.equalsIgnoreCase("W9") ||
                responseCode.equalsIgnoreCase("X2") ||
                responseCode.equalsIgnoreCase("X7") ||
                responseCode.equalsIgnoreCase("X8") ||
                responseCode.equalsIgnoreCase("X9") ||
                responseCode.equalsIgnoreCase("WB") ||
                responseCode.equalsIgnoreCase("WC") ||
                responseCode.equalsIgnoreCase("WD") ||
                responseCode.equalsIgnoreCase("WL") ||
                responseCode.equalsIgnoreCase("WF") ||
                responseCode.equalsIgnoreCase("WI") ||
                responseCode.equalsIgnoreCase("WM") ||
                responseCode.equalsIgnoreCase("WN") ||
                responseCode.equalsIgnoreCase("WO") ||
                responseCode.equalsIgnoreCase("WP") ||
                responseCode.equalsIgnoreCase("WR") ||
                responseCode.equalsIgnoreCase("WQ") ||
                responseCode.equalsIgnoreCase("WS") ||
                responseCode.equalsIgnoreCase("WE") ||
                responseCode.equalsIgnoreCase("WJ") ||
                responseCode.equalsIgnoreCase("WK") ||
                responseCode.equalsIgnoreCase("WU") ||
                responseCode.equalsIgnoreCase("WG") ||
                responseCode.equalsIgnoreCase("WH") ||
                responseCode.equalsIgnoreCase("WV") ||
                responseCode.equalsIgnoreCase("WX") ||
                responseCode.equalsIgnoreCase("WY") ||
                responseCode.equalsIgnoreCase("WZ") ||
                responseCode.equalsIgnoreCase("01") ||
                responseCode.equalsIgnoreCase("02") ||
                responseCode.equalsIgnoreCase("03") ||
                responseCode.equalsIgnoreCase("04") ||
                responseCode.equalsIgnoreCase("05") ||
                responseCode.equalsIgnoreCase("06") ||
                responseCode.equalsIgnoreCase("07") ||
                responseCode.equalsIgnoreCase("08") ||
                responseCode.equalsIgnoreCase("09") ||
                responseCode.equalsIgnoreCase("12") ||
                responseCode.equalsIgnoreCase("13") ||
                responseCode.equalsIgnoreCase("15") ||
                responseCode.equalsIgnoreCase("33") ||
                responseCode.equalsIgnoreCase("34") ||
                responseCode.equalsIgnoreCase("35") ||
                responseCode.equalsIgnoreCase("36") ||
                responseCode.equalsIgnoreCase("37") ||
                responseCode.equalsIgnoreCase("38") ||
                responseCode.equalsIgnoreCase("39") ||
                responseCode.equalsIgnoreCase("40") ||
                responseCode.equalsIgnoreCase("41") ||
                responseCode.equalsIgnoreCase("71") ||
                responseCode.equalsIgnoreCase("42") ||
                responseCode.equalsIgnoreCase("43") ||
                responseCode.equalsIgnoreCase("51") ||
                responseCode.equalsIgnoreCase("99") ||
                responseCode.equalsIgnoreCase("52") ||
                responseCode.equalsIgnoreCase("53") ||
                responseCode.equalsIgnoreCase("54") ||
                responseCode.equalsIgnoreCase("55") ||
                responseCode.equalsIgnoreCase("56") ||
                responseCode.equalsIgnoreCase("57") ||
                responseCode.equalsIgnoreCase("58") ||
                responseCode.equalsIgnoreCase("59") ||
                responseCode.equalsIgnoreCase("60") ||
                responseCode.equalsIgnoreCase("61") ||
                responseCode.equalsIgnoreCase("62") ||
                responseCode.equalsIgnoreCase("63") ||
                responseCode.equalsIgnoreCase("64") ||
                responseCode.equalsIgnoreCase("65") ||
                responseCode.equalsIgnoreCase("66") ||
                responseCode.equalsIgnoreCase("68") ||
                responseCode.equalsIgnoreCase("75") ||
                responseCode.equalsIgnoreCase("90") ||
                responseCode.equalsIgnoreCase("91") ||
                responseCode.equalsIgnoreCase("92")) {

            // The M4…92 list opens the success screen with the full reply, exactly like 00. The
            // screen can tell the two apart by ResponseCode.
            String trnDate = trnDateView.getText().toString();
            String trnId = trnIdView.getText().toString();
            String stan = isoResponseMap.get("11");
            String rrn = isoResponseMap.get("37");
            String time = isoResponseMap.get("12");
            String date = isoResponseMap.get("13");
            String uidaiAuthCode = isoResponseMap.get("38");
            if (isoResponseMap.containsKey("54")) { //ACCOUNT BALANCE
                accountBalance = BalanceFormatter.formatBalance(isoResponseMap.get("54").substring(8, 20));
            } else {
                accountBalance = "-";
            }

            // The bundle keys and values match the 00 branch, so both branches feed the success
            // screen the same shape of data.
            Bundle bundle = new Bundle();
            bundle.putString("UserAdhaarNo", adhaarNo);
            bundle.putString("UserMaskedAdhaarNo", maskedAdhaarNo);
            bundle.putString("UserAmount", amount);
            bundle.putString("SelectedBankId", bankId);
            bundle.putInt("ServiceType", 3);
            bundle.putString("SecugenDeviceInfo", secugenDeviceInfo);
            bundle.putString("SelectedBankName", bankName);
            bundle.putString("SelectedBankUrl", bankUrl);
            bundle.putString("TrnDate", trnDate);
            bundle.putString("TrnId", trnId);
            bundle.putString("ResponseCode", responseCode);
            bundle.putString("ResponseMessage", responseMessage);
            bundle.putString("KEY_STAN", stan);
            bundle.putString("KEY_RRN", rrn);
            bundle.putString("KEY_TIME", time);
            bundle.putString("KEY_DATE", date);
            bundle.putString("KEY_UIDAIAUTHCODE", uidaiAuthCode);
            bundle.putString("KEY_ACC_BALANCE", accountBalance);
            bundle.putString("DeviceName", deviceName);
            bundle.putString("MacAddress", macAddress);
            bundle.putInt("KEY_DEVICE_TYPE", deviceType);
            // The parsed map goes along, as in the 00 branch, so the screen can read any field.
            bundle.putSerializable("ISOResponseMap",isoResponseMap);
            bundle.putString("KEY_AgentID",agentId);
            bundle.putString("KEY_TerminalID",terminalId);
            bundle.putString("KEY_MATMREQID", matmReqId);
            bundle.putString("KEY_BCName", bcName);
            bundle.putString("KEY_BCLocation", bcLocation);
            bundle.putString("FromWithdrawConfirm","true");

            // Opens the success screen and finishes this one, the same way the 00 branch does.
            Intent intent = new Intent(Activity_Withdraw_Confirm_Transaction.this,Activity_Withdraw_Success.class);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();


        } else if (responseCode.equalsIgnoreCase("M3") ||
                responseCode.equalsIgnoreCase("UA") ||
                responseCode.equalsIgnoreCase("W7") ||
                responseCode.equalsIgnoreCase("W8") ||
                responseCode.equalsIgnoreCase("WA") ||
                responseCode.equalsIgnoreCase("X0") ||
                responseCode.equalsIgnoreCase("X3") ||
                responseCode.equalsIgnoreCase("X4") ||
                responseCode.equalsIgnoreCase("X5") ||
                responseCode.equalsIgnoreCase("X6") ||
                responseCode.equalsIgnoreCase("K1") ||
                responseCode.equalsIgnoreCase("K2") ||
                responseCode.equalsIgnoreCase("K3") ||
                responseCode.equalsIgnoreCase("K4") ||
                responseCode.equalsIgnoreCase("K5") ||
                responseCode.equalsIgnoreCase("K6") ||
                responseCode.equalsIgnoreCase("K7") ||
                responseCode.equalsIgnoreCase("K8") ||
                responseCode.equalsIgnoreCase("Kn") ||
                responseCode.equalsIgnoreCase("K9") ||
                responseCode.equalsIgnoreCase("KA") ||
                responseCode.equalsIgnoreCase("KB") ||
                responseCode.equalsIgnoreCase("KC") ||
                responseCode.equalsIgnoreCase("KD") ||
                responseCode.equalsIgnoreCase("KE") ||
                responseCode.equalsIgnoreCase("KF") ||
                responseCode.equalsIgnoreCase("KG") ||
                responseCode.equalsIgnoreCase("KH") ||
                responseCode.equalsIgnoreCase("KI") ||
                responseCode.equalsIgnoreCase("KJ") ||
                responseCode.equalsIgnoreCase("KL") ||
                responseCode.equalsIgnoreCase("KM")) {

            // The M3…KM list shows its message and returns home rather than opening a receipt.
            appUtils.showMessageAndGoHome(responseMessage, this);


        } else {
            // Any other code, including one missing from ResponseCodes, shows responseMessage and
            // goes home.
            appUtils.showMessageAndGoHome(responseMessage, this);
        }
    }

    /////////////////////////////////////////////////////Background Task For Final Request //////////////////////////////////////////////////////////////////////////


    private void startFinalRequest(String txnType, String stan, String processingCode, String authCode, String flag) {
        // Packs the five arguments into a String[] in the order FinalRequestTask.doInBackground
        // unpacks them. It is called from main-thread callbacks, where AsyncTask.execute must be
        // called.
        FinalRequestTask task = new FinalRequestTask();
        task.execute(new String[]{txnType, stan, processingCode, authCode, flag});
    }

    /**
     * Posts the final request on a worker thread. Back on the main thread it rotates the freshness
     * keys and calls showResult. The result travels through the sessionResponse field, not through
     * the returned string.
     */
    private class FinalRequestTask extends
            AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast works because startFinalRequest always passes a String[].
            return doInBackground((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onPostExecute((String) result);
        }

        /**
         * Runs on the worker thread, so the blocking postFinalRequest call does not hold up the
         * main thread.
         */
        protected String doInBackground(String... request_data) {
            String txnType = request_data[0];
            String stan = request_data[1];
            String processingCode = request_data[2];
            String authCode = request_data[3];
            String flag = request_data[4];
            // The device list and agent id are read again from storage. This agentId local shadows
            // the field set from the confirm reply.
            String deviceList = appUtils.getDeviceAddressesJoined(Activity_Withdraw_Confirm_Transaction.this);
            String agentId = appUtils.getMemberNo(Activity_Withdraw_Confirm_Transaction.this);
            // "-" marks a reply without key 54, and 0.00 is sent in its place. For example, an
            // accountBalance of "-" sends 0.00, while a formatted balance is sent as it is.
            if (accountBalance.equalsIgnoreCase("-")) {
                // The second slot receives whatever startFinalRequest got as stan, which callers
                // fill with the key 37 value or "". The space-padded literal and the freshness key
                // from the confirm reply are passed unchanged.
                sessionResponse = RequestBuilder2.postFinalRequest(mobileNo, smsPassword, deviceId, agentId, deviceList, trnId, stan, txnType, processingCode, requestId, authCode, "0.00", bcName, responseCode, responseMessage, bcLocation, flag, "        ACMESYS", newFreshnessKey);
            } else {
                sessionResponse = RequestBuilder2.postFinalRequest(mobileNo, smsPassword, deviceId, agentId, deviceList, trnId, stan, txnType, processingCode, requestId, authCode, accountBalance, bcName, responseCode, responseMessage, bcLocation, flag, "        ACMESYS", newFreshnessKey);
            }
            // onPostExecute reads sessionResponse instead of this value.
            return "";
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // On the TCP path, this is where the dialog shown since postConfirmTransaction is
            // dismissed.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // STCODE must be present and numeric: parseInt throws on null or non-digit text, and a
            // null sessionResponse throws before that.
            int stCode = Integer.parseInt(sessionResponse.get("STCODE"));
            String oldSessionKey = sessionResponse.get("OldSessionKey");
            String newSessionKey = sessionResponse.get("NewSessionKey");

            // Keys are rotated only when the stored new key equals the reply's OldSessionKey,
            // ignoring case. On a mismatch the stored keys stay as they were.
            if (appUtils.getNewFreshnessKey(Activity_Withdraw_Confirm_Transaction.this).equalsIgnoreCase(oldSessionKey)) {
                appUtils.saveFreshnessKeys(Activity_Withdraw_Confirm_Transaction.this, oldSessionKey, newSessionKey);

                if (stCode == 0) {
                    String stMsg = sessionResponse.get("STMSG");
                }
            }
            // showResult runs whatever STCODE or the key check gave, so the screen shown depends
            // only on the response code from the TCP reply.
            showResult();
        }

    }

}
