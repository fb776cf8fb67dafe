/*
 * Runs the fingerprint-device step of a transaction flow. onCreate copies the transaction details
 * from the intent extras. The button checks that some installed activity handles the device-info
 * action and starts it for result with request code 1. onActivityResult parses the returned device
 * info and, if a device is reported, either forwards straight to Activity_Biometric_Main for
 * service type 23 or starts startAuthRequest. That method does the network call on a worker thread
 * and reports to the handler with message 1 (show progress) and message 2 (result ready). The
 * handler checks and rotates the session key, then acts on the status code, forwarding to
 * Activity_Biometric_Main with transaction fields on success.
 */
package com.ralsanor;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralsanor.Pojo.DeviceResponseBean;
import com.ralsanor.Utils.AepsUtils;
import com.ralsanor.Utils.DeviceHelper;
import com.ralsanor.Utils.RequestBuilder2;

import java.util.HashMap;
import java.util.List;

public class Activity_FPS extends android.support.v7.app.AppCompatActivity {

    /**
     * Intent action that is both queried and launched; its result returns to onActivityResult
     * under request code 1.
     */
    private String deviceInfoAction = "in.gov.uidai.rdservice.fp.INFO";
    
    private TextView resultView;
    private Button deviceInfoButton;
    private AepsUtils utils;
    private DeviceHelper deviceInfoUtils;

    private String deviceInfo;
    /**
     * Written by the worker thread in startAuthRequest and read by the handler on message 2;
     * message 2 is sent only after this is assigned.
     */
    private HashMap<String, String> responseMap = null;
    private Thread authThread;
    /**
     * Reused for both messages; each send builds a fresh Message, so the handler never receives
     * the same object twice.
     */
    private Message message;
    private Dialog progressDialog = null;

    /**
     * These device identifiers are filled on the worker thread just before the auth request and
     * are sent with it.
     */
    private String pendingUserId = "";
    private String pendingUserName = "";
    private String imei = "";
    private String deviceId = "";
    private String deviceSerial = "";

    /**
     * Taken from elements 0 and 1 of utils.getEncryptionCredentials on the worker thread.
     */
    private String encryptionKey = "";
    private String encryptionIv = "";

    /**
     * Picks the path: 23 skips the auth request, and 1, 2 and 3 pick the forwarding bundle after a
     * successful one. It keeps its default 0 when no flag key is present in the extras.
     */
    private int serviceType;

    private String aadhaarNo = "";
    private String amount = "";
    private String bankId = "";
    private String bankName = "";
    private String bankUrl = "";
    private String maskedAadhaarNo = "";
    private String mobileNo = "";
    private int deviceType;
    private String deviceName = "";
    private String macAddress = "";

    /**
     * Serial from the parsed device info, set in onActivityResult and sent with the auth request.
     */
    private String additionalInfoSrno = "";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fps);
        
        initViews();

        // Check if this activity is created by another activity!
        // if it contains any extras then it is created by another activity.
        Bundle extras = getIntent().getExtras();
        // Four flag keys each trigger a block that reads the same eleven keys, so whichever flags
        // are present the fields end up with the same values. The (int) casts unbox stored
        // Integers, so ServiceType and KEY_DEVICE_TYPE must be present as ints whenever a flag key
        // is.
        if (extras != null) {

            //from AEPS Balance Inquiry
            if (extras.containsKey("FromBalanceInquiry")) {

                aadhaarNo = (String) extras.get("UserAdhaarNo");
                mobileNo = (String) extras.get("UserMobileNo");
                maskedAadhaarNo = (String) extras.get("UserMaskedAdhaarNo");
                amount = (String) extras.get("UserAmount");
                bankId = (String) extras.get("SelectedBankId");
                serviceType = (int) extras.get("ServiceType");
                bankName = (String) extras.get("SelectedBankName");
                bankUrl = (String) extras.get("SelectedBankUrl");
                deviceType = (int) extras.get("KEY_DEVICE_TYPE");
                deviceName = (String) extras.get("DeviceName");
                macAddress = (String) extras.get("MacAddress");
            }

            //from AEPS Deposit Money
            if (extras.containsKey("FromDepositMoney")) {

                // Identical reads to the balance-inquiry block above; only the flag key that
                // triggers it differs.
                aadhaarNo = (String) extras.get("UserAdhaarNo");
                mobileNo = (String) extras.get("UserMobileNo");
                maskedAadhaarNo = (String) extras.get("UserMaskedAdhaarNo");
                amount = (String) extras.get("UserAmount");
                bankId = (String) extras.get("SelectedBankId");
                serviceType = (int) extras.get("ServiceType");
                bankName = (String) extras.get("SelectedBankName");
                bankUrl = (String) extras.get("SelectedBankUrl");
                deviceType = (int) extras.get("KEY_DEVICE_TYPE");
                deviceName = (String) extras.get("DeviceName");
                macAddress = (String) extras.get("MacAddress");
            }

            //from AEPS Withdraw Money
            if (extras.containsKey("FromWithdrawMoney")) {

                aadhaarNo = (String) extras.get("UserAdhaarNo");
                mobileNo = (String) extras.get("UserMobileNo");
                maskedAadhaarNo = (String) extras.get("UserMaskedAdhaarNo");
                amount = (String) extras.get("UserAmount");
                bankId = (String) extras.get("SelectedBankId");
                serviceType = (int) extras.get("ServiceType");
                bankName = (String) extras.get("SelectedBankName");
                bankUrl = (String) extras.get("SelectedBankUrl");
                deviceType = (int) extras.get("KEY_DEVICE_TYPE");
                deviceName = (String) extras.get("DeviceName");
                macAddress = (String) extras.get("MacAddress");
            }

            //from Aadhaar Pay
            if (extras.containsKey("FromAadhaarPay")) {

                aadhaarNo = (String) extras.get("UserAdhaarNo");
                mobileNo = (String) extras.get("UserMobileNo");
                maskedAadhaarNo = (String) extras.get("UserMaskedAdhaarNo");
                amount = (String) extras.get("UserAmount");
                bankId = (String) extras.get("SelectedBankId");
                serviceType = (int) extras.get("ServiceType");
                bankName = (String) extras.get("SelectedBankName");
                bankUrl = (String) extras.get("SelectedBankUrl");
                deviceType = (int) extras.get("KEY_DEVICE_TYPE");
                deviceName = (String) extras.get("DeviceName");
                macAddress = (String) extras.get("MacAddress");
            }
        }

        deviceInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // queryIntentActivities with MATCH_DEFAULT_ONLY lists the activities that could
                // answer this action; an empty list means there is nothing to launch, so an alert
                // is shown instead.
                Intent deviceInfoIntent = new Intent(deviceInfoAction);
                PackageManager packageManager = getPackageManager();
                List<ResolveInfo> activities = packageManager.queryIntentActivities(deviceInfoIntent, 
                    PackageManager.MATCH_DEFAULT_ONLY);
                int size = activities.size();
                
                if (size > 0) {
                    // Disabled so the device app cannot be launched twice; every failure path
                    // below and in the handler enables it again.
                    deviceInfoButton.setEnabled(false);
                    startActivityForResult(deviceInfoIntent, 1);
                } else {
                    utils.showAlertDialog("Install Evolute RDService app to proceed further.", Activity_FPS.this);
                }
            }
        });
    }

    private void initViews() {

        deviceInfoButton = (Button) findViewById(R.id.btn_DeviceInfo);
        deviceInfoButton.setEnabled(true);
        resultView = (TextView) findViewById(R.id.tv_Result);

        utils = new AepsUtils();
        deviceInfoUtils = new DeviceHelper();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1 with RESULT_OK and non-null data is handled; any other result for
        // request code 1 only enables the button again.
        if (requestCode == 1 && (data == null || resultCode != RESULT_OK)) {
            deviceInfoButton.setEnabled(true);
        }
        // The DEVICE_INFO string extra is kept in the field because it is forwarded raw to the
        // next screen as SecugenDeviceInfo.
        if (requestCode == 1 && data != null && resultCode == RESULT_OK) {
            deviceInfo = data.getStringExtra("DEVICE_INFO");

            DeviceResponseBean deviceInfoBean = new DeviceResponseBean();
            deviceInfoBean = utils.parseDeviceInfo(deviceInfo);

            String deviceInfo_mc = deviceInfoBean.getDeviceInfo_mc();
            String deviceInfo_dc = deviceInfoBean.getDeviceInfo_dc();
            additionalInfoSrno = deviceInfoBean.getAdditionalInfoSrnoValue();

            // Both the mc and dc values must be non-empty; if either is empty the device is
            // treated as not connected and the button is re-enabled.
            if (deviceInfo_mc.equalsIgnoreCase("") || deviceInfo_mc.isEmpty() || deviceInfo_mc == null || 
                deviceInfo_dc.equalsIgnoreCase("") || deviceInfo_dc.isEmpty() || deviceInfo_dc == null) {

                // No device found at all
                deviceInfoButton.setEnabled(true);
                utils.showMessageDialog("Biometric Device Not Connected", Activity_FPS.this);
            
            } else {
                // Service type 23 goes straight to the biometric screen with the FromAadhaarPay
                // flag and no auth request; the button stays disabled on this path.
                if (serviceType == 23) {
                    
                    Bundle nextPageBundle = new Bundle();
                    nextPageBundle.putString("UserAdhaarNo", aadhaarNo);
                    nextPageBundle.putString("UserMaskedAdhaarNo", maskedAadhaarNo);
                    nextPageBundle.putString("UserAmount", amount);
                    nextPageBundle.putString("SelectedBankId", bankId);
                    nextPageBundle.putInt("ServiceType", 23);
                    nextPageBundle.putString("SecugenDeviceInfo", deviceInfo);
                    nextPageBundle.putString("SelectedBankName", bankName);
                    nextPageBundle.putString("SelectedBankUrl", bankUrl);
                    nextPageBundle.putInt("KEY_DEVICE_TYPE", deviceType);
                    nextPageBundle.putString("DeviceName", deviceName);
                    nextPageBundle.putString("MacAddress", macAddress);
                    nextPageBundle.putString("FromAadhaarPay", "true");

                    Intent aadhaarPayIntent = new Intent(Activity_FPS.this, Activity_Biometric_Main.class);
                    aadhaarPayIntent.putExtras(nextPageBundle);
                    startActivity(aadhaarPayIntent);
                } else {
                    // Every other service type, including the default 0, goes through the auth
                    // request first.
                    startAuthRequest();
                }
            }
        }
    }

    private void startAuthRequest() {

        try {

            // Message 1 is sent before any slow work so the progress dialog appears while the
            // credentials, identifiers and network call are handled off the main thread.
            authThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    
                    message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);

                    String[] encryptionCredentials = utils.getEncryptionCredentials(Activity_FPS.this);

                    encryptionKey = encryptionCredentials[0];
                    encryptionIv = encryptionCredentials[1];

                    imei = utils.getImei(Activity_FPS.this);
                    deviceId = DeviceHelper.getDeviceId(Activity_FPS.this);
                    deviceSerial = utils.getDeviceSerial(Activity_FPS.this);

                    utils.getUserId(Activity_FPS.this);
                    String oldSessionKey = utils.getSessionKey(Activity_FPS.this);

                    // Service type 1 sends the amount from utils.getDefaultAmount instead of the
                    // entered amount; all other types send the amount field as received.
                    if (serviceType == 1) {

                        responseMap = RequestBuilder2.sendAuthRequest(
                            encryptionKey,
                            encryptionIv,
                            aadhaarNo,
                            utils.getDefaultAmount(Activity_FPS.this),
                            bankId,
                            imei,
                            deviceId,
                            deviceSerial,
                            mobileNo,
                            String.valueOf(serviceType),
                            String.valueOf(deviceType),
                            additionalInfoSrno,
                            oldSessionKey
                        );

                    } else {

                        responseMap = RequestBuilder2.sendAuthRequest(
                            encryptionKey,
                            encryptionIv,
                            aadhaarNo,
                            amount,
                            bankId,
                            imei,
                            deviceId,
                            deviceSerial,
                            mobileNo,
                            String.valueOf(serviceType),
                            String.valueOf(deviceType),
                            additionalInfoSrno,
                            oldSessionKey
                        );
                    }

                    // Sent last, so the handler sees the responseMap from this request.
                    message = new Message();
                    message.what = 2;
                    handler.sendMessage(message);
                }
            });

            authThread.start();

        } catch(Exception ex) {
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this field, which is
     * the main thread during activity construction, so the dialogs and button changes below run on
     * the UI thread.
     */
    private Handler handler = new Handler() {

        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1) {
                progressDialog = utils.createProgressDialog("Wait", "Processing your request...", Activity_FPS.this);
                progressDialog.show();
            }

            if (msg.what == 2) {
                
                // Dismissed before any result handling so every branch below, including the early
                // return, leaves no progress dialog on screen.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                String oldSessionKey = responseMap.get("OldSessionKey");
                String newSessionKey = responseMap.get("NewSessionKey");
                String excOldSessionKey = utils.getSessionKey(Activity_FPS.this);
                
                // The response echoes the session key it was sent; if that differs from the stored
                // key, authentication fails and the stored key is left unchanged. Otherwise the
                // stored key is replaced by the new one before the status code is read.
                if (! excOldSessionKey.equalsIgnoreCase(oldSessionKey)) {
                    deviceInfoButton.setEnabled(true);
                    utils.showIconDialog("Error", "", "Authnetication Failed!!!", Activity_FPS.this,
                        R.drawable.access_denied_icon);

                    return;
                }

                utils.updateSessionKey(Activity_FPS.this, oldSessionKey, newSessionKey);

                // STCODE is parsed as an int: 0 is success, 1 and the default show the server
                // message, -2 shows a session-expired dialog and 77 shows a fixed server-busy
                // text; every non-zero case re-enables the button.
                int responseStatusCode = Integer.parseInt(responseMap.get("STCODE"));
                String responseMessage = responseMap.get("STMSG");

                switch (responseStatusCode) {

                    case 0:

                        String transactionId = responseMap.get("TRNID");
                        String timeStamp = responseMap.get("TimeStamp");
                        String stan = responseMap.get("Stan");
                        String requestId = responseMap.get("RequestID");
                        String dynamicURL = responseMap.get("DynamicURL");

                        // Each success branch forwards the same keys plus the transaction id,
                        // timestamp, STAN, request id and dynamic URL; they differ only in amount,
                        // ServiceType and flag key. A service type other than 1, 2 or 3 forwards
                        // nothing and leaves the button disabled.
                        if (serviceType == 1) {

                            Bundle nextPageBundle = new Bundle();
                            nextPageBundle.putString("UserAdhaarNo", aadhaarNo);
                            nextPageBundle.putString("UserMaskedAdhaarNo", maskedAadhaarNo);
                            // Balance inquiry always forwards "0.00" whatever amount was received.
                            nextPageBundle.putString("UserAmount", "0.00");
                            nextPageBundle.putString("SelectedBankId", bankId);
                            nextPageBundle.putInt("ServiceType", 1);
                            nextPageBundle.putString("SecugenDeviceInfo", deviceInfo);
                            nextPageBundle.putString("SelectedBankName", bankName);
                            nextPageBundle.putString("SelectedBankUrl", bankUrl);
                            // Extra params
                            nextPageBundle.putString("TrnId", transactionId);
                            nextPageBundle.putString("KEY_TimeStamp", timeStamp);
                            nextPageBundle.putString("KEY_STAN", stan);
                            nextPageBundle.putString("KEY_RequestID", requestId);
                            nextPageBundle.putString("KEY_DynamicURL", dynamicURL);
                            nextPageBundle.putInt("KEY_DEVICE_TYPE", deviceType);
                            nextPageBundle.putString("DeviceName", deviceName);
                            nextPageBundle.putString("MacAddress", macAddress);

                            nextPageBundle.putString("FromBalanceInquiry", "true");
                            Intent fpsPayIntent = new Intent(Activity_FPS.this, Activity_Biometric_Main.class);
                            fpsPayIntent.putExtras(nextPageBundle);
                            startActivity(fpsPayIntent);

                        } else if (serviceType == 2) {

                            Bundle nextPageBundle = new Bundle();
                            nextPageBundle.putString("UserAdhaarNo", aadhaarNo);
                            nextPageBundle.putString("UserMaskedAdhaarNo", maskedAadhaarNo);
                            nextPageBundle.putString("UserAmount", amount);
                            nextPageBundle.putString("SelectedBankId", bankId);
                            nextPageBundle.putInt("ServiceType", 2);
                            nextPageBundle.putString("SecugenDeviceInfo", deviceInfo);
                            nextPageBundle.putString("SelectedBankName", bankName);
                            nextPageBundle.putString("SelectedBankUrl", bankUrl);
                            // Extra params
                            nextPageBundle.putString("TrnId", transactionId);
                            nextPageBundle.putString("KEY_TimeStamp", timeStamp);
                            nextPageBundle.putString("KEY_STAN", stan);
                            nextPageBundle.putString("KEY_RequestID", requestId);
                            nextPageBundle.putString("KEY_DynamicURL", dynamicURL);
                            nextPageBundle.putInt("KEY_DEVICE_TYPE", deviceType);
                            nextPageBundle.putString("DeviceName", deviceName);
                            nextPageBundle.putString("MacAddress", macAddress);

                            nextPageBundle.putString("FromDepositMoney", "true");
                            Intent fpsPayIntent = new Intent(Activity_FPS.this, Activity_Biometric_Main.class);
                            fpsPayIntent.putExtras(nextPageBundle);
                            startActivity(fpsPayIntent);

                        } else if (serviceType == 3) {

                            Bundle nextPageBundle = new Bundle();
                            nextPageBundle.putString("UserAdhaarNo", aadhaarNo);
                            nextPageBundle.putString("UserMaskedAdhaarNo", maskedAadhaarNo);
                            nextPageBundle.putString("UserAmount", amount);
                            nextPageBundle.putString("SelectedBankId", bankId);
                            nextPageBundle.putInt("ServiceType", 3);
                            nextPageBundle.putString("SecugenDeviceInfo", deviceInfo);
                            nextPageBundle.putString("SelectedBankName", bankName);
                            nextPageBundle.putString("SelectedBankUrl", bankUrl);
                            // Extra params
                            nextPageBundle.putString("TrnId", transactionId);
                            nextPageBundle.putString("KEY_TimeStamp", timeStamp);
                            nextPageBundle.putString("KEY_STAN", stan);
                            nextPageBundle.putString("KEY_RequestID", requestId);
                            nextPageBundle.putString("KEY_DynamicURL", dynamicURL);
                            nextPageBundle.putInt("KEY_DEVICE_TYPE", deviceType);
                            nextPageBundle.putString("DeviceName", deviceName);
                            nextPageBundle.putString("MacAddress", macAddress);

                            nextPageBundle.putString("FromWithdrawMoney", "true");
                            Intent fpsPayIntent = new Intent(Activity_FPS.this, Activity_Biometric_Main.class);
                            fpsPayIntent.putExtras(nextPageBundle);
                            startActivity(fpsPayIntent);
                        }

                        break;

                    case 1: // General errors
                        deviceInfoButton.setEnabled(true);
                        utils.showMessageDialog(responseMessage, Activity_FPS.this);
                        break;

                    case -2: // Session Expired Error
                        deviceInfoButton.setEnabled(true);
                        utils.showIconDialog("Session Expired", "", responseMessage, Activity_FPS.this, 
                            R.drawable.session_expired_icon);
                        break;

                    case 77:
                        deviceInfoButton.setEnabled(true);
                        utils.showServerErrorDialog("The server is temporarily unable to process your request. " +
                        "Try again later.", Activity_FPS.this);
                        break;

                    default:
                        deviceInfoButton.setEnabled(true);
                        utils.showMessageDialog(responseMessage, Activity_FPS.this);
                        break;
                }
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean success;

        switch (item.getItemId()) {
            // The home item navigates home through AepsUtils; other items go to super.
            case R.id.action_home:
                utils.navigateToHome(Activity_FPS.this);
                success = true;
                break;
            default:
                success = super.onOptionsItemSelected(item);
        }

        return success;
    }
}
