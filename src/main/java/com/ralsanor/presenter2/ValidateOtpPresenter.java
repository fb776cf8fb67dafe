/*
 * Validates a login OTP. showAddress checks that an OTP was typed and that a network is present,
 * then disables the submit button. sendOtpRequest builds a JSON request from the credentials,
 * device ids, OTP and current freshness key, encodes it with ResponseDecoder, and postValidateOtp
 * posts it through Retrofit to the path of the configured URL. The asynchronous callback decodes
 * the reply and saves its freshness keys. On status 0 it deletes a cached bank list, stores the
 * session id, device list and balance, and opens Activity_WalletTopUp. Each error branch of the
 * request and its callback re-enables the submit button and shows a dialog.
 */
package com.ralsanor.presenter2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.widget.Button;
import android.widget.Toast;

import com.ralsanor.Activity_WalletTopUp;
import com.ralsanor.ApiUtils.PostValidateOTP;
import com.ralsanor.ApiUtils.ValidateRetrofitClient;
import com.ralsanor.MyApp;
import com.ralsanor.Pojo.ValidateOTPRequest;
import com.ralsanor.Pojo.ValidateOTPRequestBean;
import com.ralsanor.Pojo.ValidateOTPResult;
import com.ralsanor.R;
import com.ralsanor.Utils.AepsUtils;
import com.ralsanor.Utils.ResponseDecoder;
import com.ralsanor.mvp.AddressFormContract;
import com.ralsanor.presenter.AddressFormPresenter;
import com.google.gson.Gson;

import okhttp3.ResponseBody;

import java.io.File;
import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ValidateOtpPresenter implements AddressFormContract.AddressFormView, AddressFormContract.AddressFormPresenterMarker {

    /**
     * The host is held weakly; getActivity returns null once it has been collected.
     */
    private WeakReference<AddressFormContract.AddressFormHost> view;
    private AddressFormContract.AddressFormMarker model;
    private AepsUtils utils;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * JSON text of the device list from a successful reply, written to preferences.
     */
    private String deviceTypeJson = "";
    private Dialog progressDialog = null;
    /**
     * Kept so that the asynchronous callbacks can enable the button again.
     */
    private Button submitButton;
    /**
     * Name of the file under AEPSNewFiles on external storage that is deleted after a successful
     * validation.
     */
    private static String baseBankFileName = "BaseBankList.json";

    public ValidateOtpPresenter(AddressFormContract.AddressFormHost view) {
        this.view = new WeakReference<>(view);
        this.utils = new AepsUtils();
    }

    @Override
    public void bindHost(AddressFormContract.AddressFormHost view) {
        this.view = new WeakReference<>(view);
    }

    private AddressFormContract.AddressFormHost getView() throws NullPointerException {
        if(view == null){
            throw new NullPointerException("View is unavailable");
        }
        return view.get();
    }



    /**
     * An empty OTP shows a toast and sends nothing, leaving the button enabled; a null OTP throws
     * at equals.
     */
    @Override
    public void showAddress(String mobileNumber, String mobilePin, String memberId, String validateOTP, String deviceIDCheck, String imeiCheck, Activity myReference, Button submitBtn) {
        submitButton = submitBtn;

        if (validateOTP.equals("")) {
            Toast.makeText(getActivity(), "Enter OTP ", Toast.LENGTH_SHORT).show();

        } else {
            boolean isNetworkConnected = utils.isNetworkConnected(myReference);
            if (isNetworkConnected) {
                // Disabled before sending so that a second tap cannot start another request while
                // this one runs.
                submitBtn.setEnabled(false);
                sendOtpRequest(mobileNumber, mobilePin, memberId, validateOTP,deviceIDCheck,imeiCheck,myReference);
            } else {
                utils.showStatusDialog("Not Connected to Internet. Please Check Internet Connectivity.", myReference);
            }
        }

    }

    /**
     * Only the scheme and authority of the configured URL form the Retrofit base; postValidateOtp
     * later passes the path for each call. A URL that is empty or stored as the text "null"
     * re-enables the button and shows the server-busy dialog.
     */
    private void sendOtpRequest(String mobileNumber, String mobilePin, String memberId, String otp, String deviceIDCheck, String imeiCheck, Activity myReference) {
        String providerUrl = utils.getUrl(MyApp.getAppContext());
        if (!providerUrl.isEmpty() && !providerUrl.equalsIgnoreCase("null")) {
            Uri providerUri = Uri.parse(providerUrl);
            Retrofit retrofit = ValidateRetrofitClient.getClient(providerUri.getScheme() + "://" + providerUri.getAuthority());
            utils.getOldFreshnessKey(myReference);
            String newFreshnesKey = utils.getNewFreshnessKey(myReference);
            PostValidateOTP service = retrofit.create(PostValidateOTP.class);
            ValidateOTPRequestBean otpRequestBean = new ValidateOTPRequestBean();
            ValidateOTPRequest validateOTPRequest = new ValidateOTPRequest();
            validateOTPRequest.setAgentID(memberId);
            validateOTPRequest.setDeviceID(deviceIDCheck);
            validateOTPRequest.setMobileNo(mobileNumber);
            validateOTPRequest.setSMSPWD(mobilePin);
            validateOTPRequest.setIMEINo(imeiCheck);
            validateOTPRequest.setOTP(otp);
            validateOTPRequest.setFreshnessKey(newFreshnesKey);
            // If encoding fails, the exception is only logged and the bean is sent without a
            // ValidateOTPRequest value.
            try {
                Gson gson = new Gson();
                String content = gson.toJson(validateOTPRequest);
                ResponseDecoder decoder = new ResponseDecoder();
                String encryptedContent = decoder.encode(content);
                otpRequestBean.setValidateOTPRequest(encryptedContent);
            } catch (Exception e) {
                e.printStackTrace();
                e.getMessage();
            }
            // Set outside the try, so the authentication key is present even when encoding failed.
            otpRequestBean.setAuthenticationKey(utils.getFbAuthKey(myReference));
            postValidateOtp(service, otpRequestBean, myReference);

        } else {
            submitButton.setEnabled(true);
            utils.showStatusDialog("The server is temporarily unable to process your request. Try again later.", myReference);
        }
    }

    /**
     * Checks the URL again and sends its path as the endpoint. The progress dialog stays up until
     * either callback runs.
     */
    private void postValidateOtp(PostValidateOTP service, ValidateOTPRequestBean requestBean, Activity myAct) {
        String url = utils.getUrl(MyApp.getAppContext());
        if (url!=null && !url.isEmpty() && !url.equals("") && !url.equals("null")) {
            Uri uri = Uri.parse(url);
            String finalUrl = uri.getPath();
            Call<ResponseBody> validatePostData = service.ValidateOTPRequestPost(finalUrl, requestBean);
            progressDialog = utils.createProgressDialog("Wait", "Processing your request...", myAct);
            progressDialog.show();
            validatePostData.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    // Only HTTP 200 is parsed; any other code shows the server-down dialog.
                    if (response.code() == 200) {

                        String result = "";
                        try {
                            result = response.body().string();
                            org.json.JSONObject object = new org.json.JSONObject(result);
                            // This field holds either an "Error:" text, shown as it is, or an
                            // encoded payload that is decoded into ValidateOTPResult.
                            String receivedResponse = object.getString("ValidateOTPResult");
                            if (receivedResponse.startsWith("Error:")) {
                                submitButton.setEnabled(true);
                                utils.showStatusDialog(receivedResponse, myAct);
                            } else {
                                ResponseDecoder decoder = new ResponseDecoder();
                                String decResponse = decoder.decode(receivedResponse);

                                Gson gson = new Gson();
                                ValidateOTPResult validateOTPResult = gson.fromJson(decResponse, ValidateOTPResult.class);
                                int status = validateOTPResult.getStatusCode();
                                String errorMsg = validateOTPResult.getStatusMsg();
                                String oldFreshnessKey = validateOTPResult.getOldFreshnessKey();
                                String newFreshnessKey = validateOTPResult.getNewFreshnessKey();
                                // The keys are saved before the status is checked, so every
                                // decoded reply stores them, failures included.
                                utils.saveFreshnessKeys(myAct, oldFreshnessKey, newFreshnessKey);
                                // 0 means success. 1 and unknown codes show the server's message,
                                // -2 shows it as an expired session, and 77 shows the server-down
                                // dialog.
                                if (status == 0) {

                                    // Drop any cached bank list file
                                    try {
                                        // A failure to find or delete the file is only logged and
                                        // does not stop the login.
                                        File directroy = new File(Environment.getExternalStorageDirectory(),"AEPSNewFiles");
                                        File baseBankFile = new File(directroy,baseBankFileName);
                                        if (baseBankFile.exists()){
                                            utils.deleteRecursively(baseBankFile);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    String userSessionID = validateOTPResult.getSessionID();
                                    Double ServerBalance = validateOTPResult.getAEPSBalance();
                                    Gson gsonDeviceList = new Gson();
                                    deviceTypeJson = gsonDeviceList.toJson(validateOTPResult.getDeviceList());
                                    String prefsEncryptKey = utils.getPrefsKey(getActivity());
                                    prefs = new b.a.a.a.a.b_2().a(MyApp.getInstance()).a(true).b(true).b("KeyLoginDetails").a(prefsEncryptKey).a();
                                    // Written under fixed keys and committed synchronously before
                                    // the next activity starts. The balance is stored through
                                    // String.valueOf, so 150.5 becomes "150.5" and a null balance
                                    // becomes "null".
                                    prefsEditor = prefs.edit();
                                    prefsEditor.putString("UserSessionID",userSessionID);
                                    prefsEditor.putString("DeviceTypeList",deviceTypeJson);
                                    prefsEditor.putString("ServerBalance",String.valueOf(ServerBalance));
                                    prefsEditor.commit();

                                    Intent intent1 = new Intent(myAct, Activity_WalletTopUp.class);
                                    myAct.startActivity(intent1);
                                    // Finishing removes the OTP screen, so Back does not return to
                                    // it.
                                    myAct.finish();
                                } else if (status == 1) {
                                    submitButton.setEnabled(true);
                                    utils.showStatusDialog(errorMsg, myAct);
                                } else if (status == -2) {
                                    submitButton.setEnabled(true);
                                    utils.showLoginAlertOk("Session Expired", "", errorMsg, myAct, R.drawable.session_expired_icon);
                                } else if (status == 77) {
                                    submitButton.setEnabled(true);
                                    utils.showServerDownDialog("The server is temporarily unable to process your request. Try again later.", myAct);

                                } else {
                                    submitButton.setEnabled(true);
                                    utils.showStatusDialog(errorMsg, myAct);
                                }
                            }
                        } catch (Exception e) {
                            submitButton.setEnabled(true);
                            utils.showStatusDialog("The server is temporarily unable to process your request. Try again later.", myAct);
                            e.printStackTrace();
                        }
                    } else {
                        submitButton.setEnabled(true);
                        utils.showServerDownDialog("The server is temporarily unable to process your request. Try again later.", myAct);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Dismisses without a null check; progressDialog was assigned just before
                    // enqueue.
                    progressDialog.dismiss();
                    submitButton.setEnabled(true);
                    utils.showStatusDialog("The server is temporarily unable to process your request. Try again later.", myAct);
                }
            });
        }else {
            submitButton.setEnabled(true);
            utils.showStatusDialog("Service Unavailable.", myAct);
        }
    }


    /**
     * Returns null when the host is gone; getView throws only when the reference field itself is
     * null, and that case is caught here.
     */
    public Activity getActivity() {
        Activity activity = null;
        try {
            activity = getView().getActivity();
        } catch (NullPointerException e){}
        return activity;
    }

    public void setModel(AddressFormPresenter model){
        this.model = model;
    }
}
