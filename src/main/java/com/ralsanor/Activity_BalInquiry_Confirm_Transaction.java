/*
 * Shows a confirmation screen for a balance inquiry using the details passed in from the previous
 * biometric step, then sends the confirmation to the server when the user submits. onCreate copies
 * the intent extras into fields and views. The submit handler calls confirmTransaction, which
 * builds the request body and passes it to postValidateTransaction, which posts it asynchronously
 * and handles the reply. A freshness key kept by AepsUtils links the two steps: a new one is
 * prepared before sending, and the reply must return it as its old key before the new key is
 * stored. A success reply with a receipt flag opens Activity_BalInquiry_Success and closes this
 * screen, while every other reply outcome re-enables the submit button.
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

import org.json.JSONObject;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Transaction details live in plain fields. onCreate fills them once, confirmTransaction reads
 * them to build the request, and the success path copies them forward to the receipt screen.
 */
public class Activity_BalInquiry_Confirm_Transaction extends AppCompatActivity {

    private TextView tvUserAdharNo;
    private TextView tvTrnDate;
    private TextView tvTrnId;
    private TextView tvBankName;
    private TextView tvServiceType;
    private Button btnSubmitForm;
    private Button btnCancelTrn;
    /**
     * Created in initViews, so initViews has to run before the first utils call in onCreate.
     */
    private AepsUtils utils;

    private String adhaarNo = "";    //used to store adhaar no
    private String amount = "";    //used to store amount
    private String bankId = "";    //used to store bankid
    private String bankName = "";    //used to store selected bank name
    private String bankUrl = "";    //used to store selected bank url
    private String maskedAdhaarNo = "";    //used to store masked adhaar
    private String trnDate = "";    //used to store trn date
    private String stan = "";    //stan
    private String requestId = "";    //requestid
    private String dynamicUrl = "";    //dynamic url
    private int serviceType;            //servicetype
    private String secugenDeviceInfo = "";    //secugen device info
    private String deviceName = "";    //device name
    private String macAddress = "";    //MAC address
    private String deviceId = "";    //Device id
    private String trnId = "";    //trn id
    private String rrn = "";
    private String userIdentify = "";
    private String skey = "";
    private String pidData = "";     //PID data
    private String authCode = "";
    private String dataType = "";
    /**
     * Supplies the device info fields, session key, hmac and PID data for the request.
     * confirmTransaction reads it without a null check, so a submit depends on the intent having
     * carried a "SecugenBean" extra.
     */
    private SecugenResponseBean secugenBean = null;    //bean object of secugen

    private String pidBlock = "";    //pidblock
    private String mobileNo = "";    //mobileno
    private String smsPwd = "";    //SMSPWD
    private int deviceType;            //device type
    /**
     * Elapsed-realtime milliseconds of the last accepted submit tap. It is only updated when a tap
     * is accepted.
     */
    private long lastClickTime = 0;        //dont double click
    /**
     * Created in postValidateTransaction just before the call is queued, and dismissed in
     * whichever callback runs.
     */
    private Dialog progressDialog = null;    //dialog

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balinquiry_confirm_transaction);

        //init
        initViews();

        // Index 0 holds the mobile number and index 1 the SMS password. Both are later sent in the
        // confirm request.
        String mobData[] = utils.getMobileCredentials(Activity_BalInquiry_Confirm_Transaction.this);
        mobileNo = mobData[0]; smsPwd = mobData[1];        //fetch mobile number, SMSPWD
        Bundle bundle = getIntent().getExtras();
        // Extras are read only when the "FromBalInquiryBioMetric" marker key is present. Without
        // it the string fields stay empty and the views stay blank from initViews.
        if (bundle != null && bundle.containsKey("FromBalInquiryBioMetric")) {
            //fetching data from the intent
            pidBlock = (String) bundle.get("KEY_PIDBLOCK");
            adhaarNo = (String) bundle.get("UserAdhaarNo");
            maskedAdhaarNo = (String) bundle.get("UserMaskedAdhaarNo");
            amount = (String) bundle.get("UserAmount");
            bankId = (String) bundle.get("SelectedBankId");
            secugenDeviceInfo = (String) bundle.get("SecugenDeviceInfo");
            // The cast unboxes the stored Integer, so a missing "ServiceType" or "KEY_DEVICE_TYPE"
            // extra throws NullPointerException here.
            serviceType = (int) bundle.get("ServiceType");
            bankUrl = (String) bundle.get("SelectedBankUrl");
            bankName = (String) bundle.get("SelectedBankName");
            trnId = (String) bundle.get("TrnId");
            secugenBean = (SecugenResponseBean) bundle.get("SecugenBean");
            trnDate = (String) bundle.get("KEY_TimeStamp");
            stan = (String) bundle.get("KEY_STAN");
            requestId = (String) bundle.get("KEY_RequestID");
            dynamicUrl = (String) bundle.get("KEY_DynamicURL");
            deviceType = (int) bundle.get("KEY_DEVICE_TYPE");
            // The device id is read from this device, not from the intent.
            deviceId = utils.getDeviceId(this);
            deviceName = (String) bundle.get("DeviceName");
            macAddress = (String) bundle.get("MacAddress");

            if (secugenBean != null) {
                pidData = secugenBean.getDataval();
            }
            //setting the data
            tvUserAdharNo.setText(maskedAdhaarNo);
            // Only service type 1 gets a label. Any other value leaves the service type view
            // empty.
            if (serviceType == 1) {
                tvServiceType.setText(R.string.balance_inquiry);
            }

            tvBankName.setText(bankName);
            tvTrnId.setText(trnId);
            tvTrnDate.setText(trnDate);
        }

        btnCancelTrn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                utils.showCancelDialog(Activity_BalInquiry_Confirm_Transaction.this, "Status", "Are you sure you want to cancel Transaction ?");
            }
        });
        btnSubmitForm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Debounce against double taps. With lastClickTime 5000, a tap at 5600 gives 600 <
                // 1000 and is ignored, while a tap at 6200 gives 1200, is accepted, and sets
                // lastClickTime to 6200.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                } else {
                    lastClickTime = SystemClock.elapsedRealtime();
                    //checking for valid internet connection
                    boolean status = utils.isNetworkAvailable(Activity_BalInquiry_Confirm_Transaction.this);
                    if (status) {
                        // The button is disabled before the request goes out, so further taps
                        // cannot post again while it is in flight. The callbacks turn it back on
                        // for every outcome except the move to the receipt screen.
                        btnSubmitForm.setEnabled(false);
                        confirmTransaction();
                    } else {
                        // Nothing is sent and the button stays enabled, so the user can tap again
                        // once connected.
                        utils.showInternetAlert("Not Connected to Internet. Please Check Internet Connectivity.", Activity_BalInquiry_Confirm_Transaction.this);
                    }
                }

            }
        });
    }

    /**
     * Builds the confirm request from the stored fields and the SecugenResponseBean. It serializes
     * the request to JSON, encodes it into the outer ValidateTransactionRequestBean, adds the
     * authentication key and hands everything to postValidateTransaction.
     */
    private void confirmTransaction() {

        Uri dynamicPostURI = Uri.parse(dynamicUrl);

        Retrofit retrofit = ValidateRetrofitClient.getClient(dynamicPostURI.getScheme() + "://" + dynamicPostURI.getAuthority());
        PostValidateTransaction postValidateTransaction = retrofit.create(PostValidateTransaction.class);

        // Preparing first matters: the key read on the next line is the one sent, and onResponse
        // reads the stored key again to compare it with the reply's old key.
        utils.prepareFreshnessKey(this);
        String frkey = utils.getFreshnessKey(this);

        ValidateTransactionRequestBean request = new ValidateTransactionRequestBean();
        ConfirmTransactionRequest confirmTransactionRequest = new ConfirmTransactionRequest();

        confirmTransactionRequest.setDeviceCertificateMc(secugenBean.getDeviceInfo_mc());
        confirmTransactionRequest.setDeviceInfoDc(secugenBean.getDeviceInfo_dc());
        confirmTransactionRequest.setDeviceInfoDpId(secugenBean.getDeviceInfo_dpId());
        confirmTransactionRequest.setDeviceInfoMi(secugenBean.getDeviceInfo_mi());
        confirmTransactionRequest.setDeviceInfoRdsId(secugenBean.getDeviceInfo_rdsId());
        confirmTransactionRequest.setDeviceInfoRdsVer(secugenBean.getDeviceInfo_rdsVer());
        confirmTransactionRequest.setSkey(secugenBean.getSkeyVal());
        confirmTransactionRequest.setDeviceID(deviceId);
        confirmTransactionRequest.setAadharNo(adhaarNo);
        confirmTransactionRequest.setAgentID(utils.getAgentId(this));
        confirmTransactionRequest.setHmac(secugenBean.getHmac());
        // bankId, requestId and trnId must be decimal integer strings. Integer.valueOf throws
        // NumberFormatException otherwise, and these calls sit outside the try block below.
        confirmTransactionRequest.setIINNo(Integer.valueOf(bankId));
        confirmTransactionRequest.setMobileNo(mobileNo);
        confirmTransactionRequest.setOPRefNo(Integer.valueOf(requestId));
        confirmTransactionRequest.setPIDData(secugenBean.getDataval());
        confirmTransactionRequest.setTrnNo(Integer.valueOf(trnId));
        confirmTransactionRequest.setTimeStamp(trnDate);
        confirmTransactionRequest.setSMSPWD(smsPwd);
        confirmTransactionRequest.setSkeyCi(secugenBean.getSkey_ci());
        confirmTransactionRequest.setPIDDataType(secugenBean.getData_type());
        confirmTransactionRequest.setIMEINo(utils.getImei(this));
        confirmTransactionRequest.setFreshnessKey(frkey);

        // The confirm request travels only as the encoded JSON string inside the outer bean. The
        // authentication key is set beside it, outside the encoding.
        try {
            Gson gson = new Gson();
            String confirmTransactionJson = gson.toJson(confirmTransactionRequest);
            //Now Encode that confirmTransactionJson
            ResponseDecoder en = new ResponseDecoder();
            String en_confirmTransactionRequest = en.encode(confirmTransactionJson);
            //set confirmTransactionRequest as encoded
            request.setConfirmTransactionRequest(en_confirmTransactionRequest);

        } catch (Exception ex) {
            ex.printStackTrace();
            ex.getMessage();
        }

        String auth_key = utils.getAuthenticationKey(this);
        request.setAuthenticationKey(auth_key);
        postValidateTransaction(postValidateTransaction, request, this);

    }

    /**
     * Posts the request to the path part of dynamicUrl, shows a progress dialog while waiting, and
     * queues the call. The callbacks dismiss the dialog, then either open the receipt screen or
     * show a message and re-enable submit.
     */
    private void postValidateTransaction(PostValidateTransaction postValidateTransaction, ValidateTransactionRequestBean request, final Activity baseActivity) {

        Uri dynamicPostURI = Uri.parse(dynamicUrl);
        // getPath drops any query string or fragment of dynamicUrl, so only the path reaches the
        // relative URL.
        String relUrl = dynamicPostURI.getPath();
        Call<ResponseBody> call = postValidateTransaction.ValidateTransactionRequestPost(relUrl, request);
        progressDialog = utils.createProgressDialog("Wait", "Processing your request...", baseActivity);
        progressDialog.show();
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The dialog is dismissed before any branch runs, so every later message appears
                // without it.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                String responseString = "";
                // Only HTTP 200 bodies are parsed. Any other code shows the generic server alert.
                if (response.code() == 200) {
                    try {
                        responseString = response.body().string();
                        JSONObject jobj = new JSONObject(responseString);
                        String confirmTransactionRequestResponse;
                        // The field holds either a message starting with "Error:", which is shown
                        // as is, or an encoded payload that is decoded and parsed into
                        // ConfirmTransactionResponse below.
                        confirmTransactionRequestResponse = jobj.getString("ConfirmTransactionResult");
                        if (confirmTransactionRequestResponse.startsWith("Error:")) {
                            btnSubmitForm.setEnabled(true);
                            utils.showMessage(confirmTransactionRequestResponse, baseActivity);
                            return;
                        }
                        //decode confirmTransactionRequestResponse
                        ResponseDecoder en = new ResponseDecoder();
                        String data_confirmTransactionRequestResponse = en.decode(confirmTransactionRequestResponse);
                        ConfirmTransactionResponse confirmTransactionResponse;
                        Gson gson = new Gson();
                        confirmTransactionResponse = gson.fromJson(data_confirmTransactionRequestResponse, ConfirmTransactionResponse.class);
                        String oldFreshnesskey = confirmTransactionResponse.getOldFreshnessKey();
                        String newFreshnessKey = confirmTransactionResponse.getNewFreshnessKey();
                        String cur_fresskey = utils.getFreshnessKey(Activity_BalInquiry_Confirm_Transaction.this);
                        //check if old freshness key == current freshness key
                        if (!cur_fresskey.equalsIgnoreCase(oldFreshnesskey)) {
                            btnSubmitForm.setEnabled(true);
                            utils.showIconDialog("Error", "", "Authnetication Failed!!!", Activity_BalInquiry_Confirm_Transaction.this, R.drawable.access_denied_icon);
                            return;
                        }
                        //set newFreshnessKey as freshness key
                        utils.updateFreshnessKey(Activity_BalInquiry_Confirm_Transaction.this, oldFreshnesskey, newFreshnessKey);
                        int status_code = confirmTransactionResponse.getStatusCode();
                        String status_msg = confirmTransactionResponse.getStatusMsg();
                        // Status 0 is the only path to the receipt, and only when IsShowReceipt is
                        // 1. With status 0 and any other receipt value, and for statuses 1, 4 and
                        // any code not listed, status_msg is shown the same way. Status -2 shows a
                        // session expired dialog, and 77 shows a fixed server alert that ignores
                        // status_msg.
                        if (status_code == 0) {
                            if (confirmTransactionResponse.getIsShowReceipt() == 1) {
                                //go to the receipt screen
                                String responseCode = confirmTransactionResponse.getResponseCode();
                                String responseMessage = confirmTransactionResponse.getResponseMessage();
                                String sTAN = confirmTransactionResponse.getSTAN();
                                String rRN = confirmTransactionResponse.getRRN();
                                String uIDAIAuthCode = confirmTransactionResponse.getUIDAIAuthCode();
                                String bCName = confirmTransactionResponse.getBCName();
                                String bCLocation = confirmTransactionResponse.getBCLocation();
                                String timeStamp = confirmTransactionResponse.getTimeStamp();
                                String mATMReqID = confirmTransactionResponse.getMATMReqID();
                                String agentID = confirmTransactionResponse.getAgentID();
                                String terminalID = confirmTransactionResponse.getTerminalID();
                                Double acc_bal;
                                // The balance is a boxed Double. String.valueOf(Object) turns
                                // 1520.5 into "1520.5" and a null balance into "null".
                                acc_bal = confirmTransactionResponse.getACCBalance();
                                Bundle bundle = new Bundle();
                                bundle.putString("UserAdhaarNo", adhaarNo);
                                bundle.putString("UserMaskedAdhaarNo", maskedAdhaarNo);
                                bundle.putString("UserAmount", amount);
                                bundle.putString("SelectedBankId", bankId);
                                // ServiceType is sent as the constant 1, not the serviceType
                                // field. TrnDate is taken from the reply's timestamp, not from the
                                // trnDate received in the extras.
                                bundle.putInt("ServiceType", 1);
                                bundle.putString("SecugenDeviceInfo", secugenDeviceInfo);
                                bundle.putString("SelectedBankName", bankName);
                                bundle.putString("TrnDate", timeStamp);
                                bundle.putString("TrnId", trnId);
                                bundle.putString("SelectedBankUrl", bankUrl);
                                bundle.putString("ResponseCode", responseCode);
                                bundle.putString("ResponseMessage", responseMessage);
                                bundle.putString("KEY_STAN", sTAN);
                                bundle.putString("KEY_RRN", rRN);
                                bundle.putString("KEY_UIDAIAUTHCODE", uIDAIAuthCode);
                                bundle.putString("KEY_ACC_BALANCE", String.valueOf(acc_bal));
                                bundle.putString("KEY_MATMREQID", mATMReqID);
                                bundle.putString("KEY_BCName", bCName);
                                bundle.putString("KEY_BCLocation", bCLocation);
                                bundle.putString("KEY_AgentID", agentID);
                                bundle.putString("KEY_TerminalID", terminalID);
                                bundle.putInt("KEY_DEVICE_TYPE", deviceType);
                                bundle.putString("DeviceName", deviceName);
                                bundle.putString("MacAddress", macAddress);
                                // Marker key the success screen can check, stored as the string
                                // "true" rather than a boolean.
                                bundle.putString("FromBalInquiryConfirm", "true");
                                Intent intent1 = new Intent(Activity_BalInquiry_Confirm_Transaction.this, Activity_BalInquiry_Success.class);
                                intent1.putExtras(bundle);
                                startActivity(intent1);
                                // Finishing removes this screen, so going back from the receipt
                                // does not return to the confirm step.
                                finish();
                            } else {
                                btnSubmitForm.setEnabled(true);
                                utils.showMessage(status_msg, Activity_BalInquiry_Confirm_Transaction.this);
                            }
                        } else if (status_code == 1) {
                            btnSubmitForm.setEnabled(true);
                            utils.showMessage(status_msg, baseActivity);
                        } else if (status_code == 4) {
                            btnSubmitForm.setEnabled(true);
                            utils.showMessage(status_msg, baseActivity);
                        } else if (status_code == -2) {
                            //session expired
                            btnSubmitForm.setEnabled(true);
                            utils.showIconDialog("Session Expired", "", status_msg, baseActivity, R.drawable.session_expired_icon);
                        } else if (status_code == 77) {

                            btnSubmitForm.setEnabled(true);
                            utils.showServerAlert("The server is temporarily unable to process your request. Try again later.", baseActivity);


                        } else {
                            btnSubmitForm.setEnabled(true);
                            utils.showMessage(status_msg, baseActivity);
                        }
                    } catch (Exception e) {
                        btnSubmitForm.setEnabled(true);
                        utils.showMessage("The server is temporarily unable to process your request. Try again later.", baseActivity);
                        e.printStackTrace();
                    }
                } else {
                    btnSubmitForm.setEnabled(true);
                    utils.showServerAlert("The server is temporarily unable to process your request. Try again later.", Activity_BalInquiry_Confirm_Transaction.this);
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Runs when no HTTP response arrives at all. progressDialog was assigned before
                // enqueue, so it is set by the time this runs.
                progressDialog.dismiss();
                btnSubmitForm.setEnabled(true);
                utils.showMessage("The server is temporarily unable to process your request. Try again later.", baseActivity);
            }
        });

    }

    /**
     * Binds the views, creates utils and blanks every label, so the screen shows empty values
     * until onCreate fills them from the extras.
     */
    private void initViews() {
        //init the views
        tvUserAdharNo = (TextView) findViewById(R.id.tvUserAdharNo);
        tvTrnDate = (TextView) findViewById(R.id.tvTrnDate);
        tvTrnId = (TextView) findViewById(R.id.tvTrnId);
        tvBankName = (TextView) findViewById(R.id.tvBankName);
        tvServiceType = (TextView) findViewById(R.id.tvServiceType);
        btnSubmitForm = (Button) findViewById(R.id.btnSubmitForm);
        // The button starts enabled, so one tap is possible as soon as the screen shows.
        btnSubmitForm.setEnabled(true);
        btnCancelTrn = (Button) findViewById(R.id.btnCancelTrn);
        utils = new AepsUtils();
        //hard code this data
        userIdentify = "345252352678766";

        //Clear all the fields
        tvUserAdharNo.setText("");
        tvTrnDate.setText("");
        tvTrnId.setText("");
        tvBankName.setText("");
        tvServiceType.setText("");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key only shows the cancel dialog. The event is consumed here and not passed
        // on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            utils.showCancelDialog(Activity_BalInquiry_Confirm_Transaction.this, "Status", "Pressing back would cancel your current transaction. Proceed to Cancel ?");
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
