/*
 * Runs one fingerprint capture step in a multi-screen transaction flow, sitting between a details
 * screen and a confirm screen. onCreate copies the transaction details from the launching intent
 * into fields, then wires the scan button. Each tap builds a PID options request for the current
 * deviceType and hands it to an external capture activity, with a request code that identifies the
 * device branch. onActivityResult reads the returned PID_DATA XML into a SecugenResponseBean. When
 * the response error code is "0", openConfirmScreen forwards every stored field, plus the raw
 * block and the bean, to the confirm activity chosen by serviceType. pidData and secugenResponse
 * are the shared state: the result handler writes them and openConfirmScreen reads them.
 */
package com.ralsanor;

import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralsanor.Pojo.SecugenResponseBean;
import com.ralsanor.Utils.AepsUtils;
import com.ralsanor.Utils.DeviceHelper;
import com.ralsanor.Utils.PidOptionsProvider;
import com.ralsanor.Utils.ResponseParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Keeps the whole transaction as plain instance fields. onCreate fills them from the extras and
 * openConfirmScreen writes them back out under the same keys, so a key added or renamed in one
 * place must change in the other.
 */
public class Activity_Biometric_Main extends AppCompatActivity {

    /**
     * Built only in the deviceType 2 branch, and rebuilt on every tap so it targets whichever
     * package matches the model connected at that moment.
     */
    private Intent rdServiceIntent;
    /**
     * Created in bindViews, so it exists before either click listener can run. It shows install
     * prompts and status dialogs, reports the USB model for deviceType 2, and parses the
     * request-code-3 result.
     */
    private AepsUtils dialogHelper;
    private DeviceHelper biometricHelper;
    private Button btnDeviceInfo, btnScan,btnAdharAuth;
    private ImageView ivFingerPrint;
    /**
     * The two model names that getUsbDeviceType may return. Any other value, including null or
     * empty, is reported as no device connected.
     */
    private String pb510Device="PB510";
    private String pbabas400Device="PBABAS400";
    /**
     * These keys are used only by the deviceType 2 request and its result. The other branches use
     * string literals with the same text.
     */
    private String pidDataExtraKey="PID_DATA";
    private String pidOptionsExtraKey="PID_OPTIONS";

    /**
     * These start as "" and are overwritten from the extras. Bundle.get returns null for an absent
     * key, so a missing extra leaves the field null rather than "".
     */
    private String userAdhaarNo="";
    private String userAmount="";
    private String selectedBankId="";
    private String selectedBankName="";
    private String userMaskedAdhaarNo="";
    private String selectedBankUrl="";

    private String pendingDetailC="";
    private String pendingDetailD="";
    private String maskedAdhaarNo="";
    private String pendingDetailF="";
    /**
     * The four KEY_ values are read only for the deposit, withdraw and balance flows. The
     * serviceType 23 branch of openConfirmScreen does not forward them either.
     */
    private String keyTimeStamp="";
    private String keyStan="";
    private String keyRequestId="";
    private String keyDynamicUrl="";

    /**
     * Carried through unchanged from the launching intent to the confirm screen. Nothing here
     * reads it.
     */
    private String secugenDeviceInfo="";
    /**
     * Holds the raw PID_DATA XML from the last capture. Every failed or cancelled capture resets
     * it to "", and openConfirmScreen runs only after error code "0".
     */
    private String pidData="";

    /**
     * Selects the confirm screen in openConfirmScreen: 1, 2, 3 or 23. Any other value, including
     * the default 0, means a successful scan opens nothing.
     */
    private int serviceType;
    private String trnId="";
    /**
     * Stays null until a capture result has been parsed. It is replaced on every later result, and
     * becomes null again whenever parsing yields nothing.
     */
    private SecugenResponseBean secugenResponse=null;

    /**
     * Selects the scan branch (1 to 5) and, through it, the request code. Any other value makes a
     * tap do nothing after the debounce check.
     */
    private int deviceType;
    private String deviceName="";
    /**
     * Read only by buildPidOptionsXml, where true gives format "1" and false gives "0". With its
     * initial value the deviceType 3 request asks for format "0".
     */
    private boolean useFormatFlag = false;
    private boolean sessionActive=true;
    private boolean captureEnabled=true;
    /**
     * Becomes the fCount attribute of the deviceType 3 request. The other branches hard-code
     * fCount="1".
     */
    private String fingerCount="1";
    /**
     * Cleared and refilled from PidOptionsProvider on each deviceType 2 tap.
     */
    private String pidOptionsXml="";
    /**
     * Sent as the value of the custom Param in the deviceType 3 options, and also forwarded to the
     * confirm screen.
     */
    private String macAddress= "";
    /**
     * Records the package that the deviceType 2 intent was pinned to, so the install dialog can
     * point at that package when no handler exists.
     */
    private String selectedPackage="";
    /**
     * Holds the elapsedRealtime milliseconds of the last accepted scan tap. Because it starts at
     * 0, the first tap passes once the device has been up for a second.
     */
    private long lastCaptureClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_biometric_main);
        // Must run before the listeners below are set, since they dereference the buttons and
        // dialogHelper that bindViews assigns.
        bindViews();
        // With no extras at all, every field keeps its default: serviceType and deviceType are 0,
        // so scanning does nothing.
        Bundle extras=getIntent().getExtras();
        if(extras!=null){
            // Only the first marker key found is honoured, in this order. The deposit, withdraw
            // and balance branches read the same keys and differ only in the marker.
            if(extras.containsKey("FromDepositMoney")){
                userAdhaarNo=(String)extras.get("UserAdhaarNo");
                maskedAdhaarNo=(String)extras.get("UserMaskedAdhaarNo");
                userAmount=(String)extras.get("UserAmount");
                selectedBankId=(String)extras.get("SelectedBankId");
                secugenDeviceInfo=(String)extras.get("SecugenDeviceInfo");
                // The Integer cast is auto-unboxed into an int field. A missing ServiceType or
                // KEY_DEVICE_TYPE extra therefore throws NullPointerException, so callers must
                // always supply both.
                serviceType=(Integer)extras.get("ServiceType");
                selectedBankName=(String)extras.get("SelectedBankName");
                selectedBankUrl=(String)extras.get("SelectedBankUrl");
                trnId = (String)extras.get("TrnId");
                keyTimeStamp=(String)extras.get("KEY_TimeStamp");
                keyStan=(String)extras.get("KEY_STAN");
                keyRequestId=(String)extras.get("KEY_RequestID");
                keyDynamicUrl=(String)extras.get("KEY_DynamicURL");
                deviceType =(Integer)extras.get("KEY_DEVICE_TYPE");
                deviceName =(String)extras.get("DeviceName");
                macAddress =(String)extras.get("MacAddress");
            }else if(extras.containsKey("FromWithdrawMoney")){
                userAdhaarNo=(String)extras.get("UserAdhaarNo");
                maskedAdhaarNo=(String)extras.get("UserMaskedAdhaarNo");
                userAmount=(String)extras.get("UserAmount");
                selectedBankId=(String)extras.get("SelectedBankId");
                secugenDeviceInfo=(String)extras.get("SecugenDeviceInfo");
                serviceType=(Integer)extras.get("ServiceType");
                selectedBankName=(String)extras.get("SelectedBankName");
                selectedBankUrl=(String)extras.get("SelectedBankUrl");
                trnId = (String)extras.get("TrnId");
                keyTimeStamp=(String)extras.get("KEY_TimeStamp");
                keyStan=(String)extras.get("KEY_STAN");
                keyRequestId=(String)extras.get("KEY_RequestID");
                keyDynamicUrl=(String)extras.get("KEY_DynamicURL");
                deviceType =(Integer)extras.get("KEY_DEVICE_TYPE");
                deviceName =(String)extras.get("DeviceName");
                macAddress =(String)extras.get("MacAddress");
            }else if(extras.containsKey("FromBalanceInquiry")){
                userAdhaarNo=(String)extras.get("UserAdhaarNo");
                maskedAdhaarNo=(String)extras.get("UserMaskedAdhaarNo");
                userAmount=(String)extras.get("UserAmount");
                selectedBankId=(String)extras.get("SelectedBankId");
                secugenDeviceInfo=(String)extras.get("SecugenDeviceInfo");
                serviceType=(Integer)extras.get("ServiceType");
                selectedBankName=(String)extras.get("SelectedBankName");
                selectedBankUrl=(String)extras.get("SelectedBankUrl");
                trnId = (String)extras.get("TrnId");
                keyTimeStamp=(String)extras.get("KEY_TimeStamp");
                keyStan=(String)extras.get("KEY_STAN");
                keyRequestId=(String)extras.get("KEY_RequestID");
                keyDynamicUrl=(String)extras.get("KEY_DynamicURL");
                deviceType =(Integer)extras.get("KEY_DEVICE_TYPE");
                deviceName =(String)extras.get("DeviceName");
                macAddress =(String)extras.get("MacAddress");
            }else if(extras.containsKey("FromAadhaarPay")){
                userAdhaarNo=(String)extras.get("UserAdhaarNo");
                maskedAdhaarNo=(String)extras.get("UserMaskedAdhaarNo");
                userAmount=(String)extras.get("UserAmount");
                selectedBankId=(String)extras.get("SelectedBankId");
                secugenDeviceInfo=(String)extras.get("SecugenDeviceInfo");
                serviceType=(Integer)extras.get("ServiceType");
                selectedBankName=(String)extras.get("SelectedBankName");
                selectedBankUrl=(String)extras.get("SelectedBankUrl");
                deviceType =(Integer)extras.get("KEY_DEVICE_TYPE");
                deviceName =(String)extras.get("DeviceName");
                macAddress =(String)extras.get("MacAddress");
            }
        }
        // Asks the PackageManager whether any activity handles the RD info action before launching
        // it, because startActivityForResult with no handler throws ActivityNotFoundException. The
        // reply comes back as request code 1.
        btnDeviceInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction("in.gov.uidai.rdservice.fp.INFO");
                if (getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                    startActivityForResult(intent, 1);
                } else {
                    dialogHelper.promptInstallSecugenService("Install Secugen RDService app to proceed further.", Activity_Biometric_Main.this);
                }
            }
        });

        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Ignore repeated taps within one second
                if ((SystemClock.elapsedRealtime() - lastCaptureClickTime) >= 1000) {
                    lastCaptureClickTime = SystemClock.elapsedRealtime();
                }else{
                    return;
                }
                // deviceType 1 sends fixed options for one finger with a 10000 ms timeout and posh
                // LEFT_THUMB, and expects the result as request code 2.
                if (deviceType ==1) {
                    Intent intent = new Intent();
                    intent.setAction("in.gov.uidai.rdservice.fp.CAPTURE");
                    intent.putExtra("PID_OPTIONS", "<PidOptions ver=\"1.0\"><Opts env=\"P\" fCount=\"1\" fType=\"0\" format=\"0\" timeout=\"10000\" pidVer=\"2.0\" posh=\"LEFT_THUMB\"/></PidOptions>");
                    if (getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                        startActivityForResult(intent, 2);
                    } else {
                        dialogHelper.promptInstallSecugenService("Install Secugen RDService app to proceed further.", Activity_Biometric_Main.this);
                    }
                } else if (deviceType == 2) {
                    // If the provider returns null or an empty string, the tap ends silently with
                    // no dialog.
                    pidOptionsXml = "";
                    PidOptionsProvider provider = new PidOptionsProvider();
                    pidOptionsXml = provider.getPidOptions();
                    if (pidOptionsXml != null && !pidOptionsXml.isEmpty())
                    {
                        // The reported model picks the package. setPackage then restricts the
                        // capture intent so only that package's activity can answer it.
                        String selectedDevice = dialogHelper.getUsbDeviceType(Activity_Biometric_Main.this);
                        if (selectedDevice != null && !selectedDevice.isEmpty()) {
                            if (selectedDevice.equals(pb510Device)) {
                                rdServiceIntent = new Intent();
                                rdServiceIntent.setAction("in.gov.uidai.rdservice.fp.CAPTURE");
                                rdServiceIntent.setPackage("com.precision.pb510.rdservice");
                                rdServiceIntent.putExtra(pidOptionsExtraKey, pidOptionsXml);
                                selectedPackage = "com.precision.pb510.rdservice";
                            } else if (selectedDevice.equals(pbabas400Device)) {
                                rdServiceIntent = new Intent();
                                rdServiceIntent.setAction("in.gov.uidai.rdservice.fp.CAPTURE");
                                rdServiceIntent.setPackage("com.precision.tcs1s.rdservice");
                                rdServiceIntent.putExtra(pidOptionsExtraKey, pidOptionsXml);
                                selectedPackage = "com.precision.tcs1s.rdservice";
                            } else {
                                dialogHelper.showStatusDialog("Biometric Device Not Connected", Activity_Biometric_Main.this);
                                return;
                            }
                            // Even with a package set, the query is repeated so a missing app
                            // leads to an install prompt instead of an exception. Success comes
                            // back as request code 5.
                            if (getPackageManager().queryIntentActivities(rdServiceIntent, 0).size() > 0) {
                                startActivityForResult(rdServiceIntent, 5);
                            } else {
                                // selectedPackage was set in the matching branch above, so the
                                // dialog always gets the package the intent was pinned to.
                                dialogHelper.showInstallDialogWithPackage("Install Precision RDService app to proceed further.", Activity_Biometric_Main.this,selectedPackage);
                            }
                        } else {
                            dialogHelper.showStatusDialog("Biometric Device Not Connected", Activity_Biometric_Main.this);
                        }
                    }
                } else if (deviceType == 3) {
                    //evolute code
                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    // getDefaultAdapter returns null on hardware without Bluetooth. The adapter
                    // must also be enabled before the deviceType 3 capture is attempted.
                    if (bluetoothAdapter == null) {
                        Toast.makeText(Activity_Biometric_Main.this, "Device does not support Bluetooth", Toast.LENGTH_SHORT).show();
                    } else if (!bluetoothAdapter.isEnabled()) {
                        Toast.makeText(Activity_Biometric_Main.this, "Bluetooth is not enable", Toast.LENGTH_SHORT).show();
                    } else {
                        // Any exception here is only printed to the stack trace, so the user sees
                        // no message and can tap again.
                        try {
                            Intent intent = new Intent("in.gov.uidai.rdservice.fp.CAPTURE");

                            // MATCH_DEFAULT_ONLY limits the query to activities that accept
                            // CATEGORY_DEFAULT, which an implicit startActivity requires. The
                            // options XML is built only once a handler is known, and the reply
                            // comes back as request code 3.
                            if (getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                                String pidOptions = buildPidOptionsXml();
                                intent.putExtra("PID_OPTIONS", pidOptions);
                                startActivityForResult(intent, 3);
                            } else {
                                dialogHelper.showInstallRdServiceDialog("Install Evolute RDService app to proceed further.", Activity_Biometric_Main.this);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }else if (deviceType ==4) {
                    // deviceType 4 and 5 send identical options with posh UNKNOWN. They differ
                    // only in request code (4 versus 6) and in the install message.
                    Intent intent = new Intent();
                    intent.setAction("in.gov.uidai.rdservice.fp.CAPTURE");
                    intent.putExtra("PID_OPTIONS", "<PidOptions ver=\"1.0\">" +
                            "<Opts env=\"P\" fCount=\"1\" fType=\"0\" format=\"0\" pidVer=\"2.0\" posh=\"UNKNOWN\" " +
                            "timeout=\"10000\"/>" +
                            "</PidOptions>");
                    if (getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                        startActivityForResult(intent, 4);
                    } else {
                        dialogHelper.promptInstallSecugenService("Install Mantra RDService app to proceed further.", Activity_Biometric_Main.this);
                    }
                }else if (deviceType ==5) {
                    Intent intent = new Intent();
                    intent.setAction("in.gov.uidai.rdservice.fp.CAPTURE");
                    intent.putExtra("PID_OPTIONS", "<PidOptions ver=\"1.0\">" +
                            "<Opts env=\"P\" fCount=\"1\" fType=\"0\" format=\"0\" pidVer=\"2.0\" posh=\"UNKNOWN\" " +
                            "timeout=\"10000\"/>" +
                            "</PidOptions>");
                    if (getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                        startActivityForResult(intent, 6);
                    } else {
                        dialogHelper.promptInstallSecugenService("Install Startek RDService app to proceed further.", Activity_Biometric_Main.this);
                    }
                }

            }
        });
    }

    /**
     * Builds the deviceType 3 request from fields: fingerCount becomes fCount, useFormatFlag
     * becomes format, and deviceName and macAddress become a custom Param beside a fixed
     * Connection=Y Param. Example: fingerCount "1" with the flag false yields fCount="1"
     * format="0".
     */
    private String buildPidOptionsXml() {
        String formatValue = useFormatFlag ? "1" : "0";

        // The assembled XML is itself passed as the format string
        String pidOptions = String.format(
                "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><PidOptions ver =\"1.0\">" +
                        "<Opts env=\"P\" fCount=\"" + fingerCount + "\"" +
                        " fType=\"0\" iCount=\"\" iType=\"\" pCount=\"\" pType=\"0\" format=\"" + formatValue + "\" pidVer=\"2.0\" timeout=\"10000\" otp=\"\" wadh=\"\" posh=\"UNKNOWN\"/>"+
                        "<Demo></Demo>"+
                        "<CustOpts><Param name=\"" + deviceName + "\" value=\"" + macAddress + "\"/> <Param name=\"Connection\" value=\"Y\"/></CustOpts></PidOptions>");

        return pidOptions;
    }

    /**
     * Called only from onActivityResult after error code "0". It repackages every field together
     * with pidData and the bean, and adds a marker extra so the target knows which flow sent it.
     * The activity is not finished, so Back returns here.
     */
    private void openConfirmScreen() {
        if(serviceType==2) {
            Bundle bundle=new Bundle();
            bundle.putString("UserAdhaarNo",userAdhaarNo);
            bundle.putString("UserMaskedAdhaarNo",maskedAdhaarNo);
            bundle.putString("UserAmount",userAmount);
            bundle.putString("SelectedBankId",selectedBankId);
            bundle.putInt("ServiceType",2);
            bundle.putString("SecugenDeviceInfo",secugenDeviceInfo);
            bundle.putString("SelectedBankName",selectedBankName);
            bundle.putString("SelectedBankUrl",selectedBankUrl);
            bundle.putString("TrnId", trnId);
            bundle.putString("KEY_PIDBLOCK",pidData);
            // putSerializable compiles only because SecugenResponseBean is Serializable. The bean
            // travels as a whole alongside the raw KEY_PIDBLOCK string.
            bundle.putSerializable("SecugenBean",this.secugenResponse);
            bundle.putString("KEY_TimeStamp",keyTimeStamp);
            bundle.putString("KEY_STAN",keyStan);
            bundle.putString("KEY_RequestID",keyRequestId);
            bundle.putString("KEY_DynamicURL",keyDynamicUrl);
            bundle.putInt("KEY_DEVICE_TYPE", deviceType);
            bundle.putString("DeviceName", deviceName);
            bundle.putString("MacAddress", macAddress);
            // The target screen reads this marker value "true" to tell it came from the biometric
            // step of the deposit flow.
            bundle.putString("FromDepositBioMetric", "true");

            Intent intent = new Intent(this, Activity_Deposit_Confirm_Transaction.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }else if(serviceType==3){
            Bundle bundle=new Bundle();
            bundle.putString("UserAdhaarNo",userAdhaarNo);
            bundle.putString("UserMaskedAdhaarNo",maskedAdhaarNo);
            bundle.putString("UserAmount",userAmount);
            bundle.putString("SelectedBankId",selectedBankId);
            bundle.putInt("ServiceType",3);
            bundle.putString("SecugenDeviceInfo",secugenDeviceInfo);
            bundle.putString("SelectedBankName",selectedBankName);
            bundle.putString("SelectedBankUrl",selectedBankUrl);
            bundle.putString("TrnId", trnId);
            bundle.putString("KEY_PIDBLOCK",pidData);
            bundle.putSerializable("SecugenBean",this.secugenResponse);
            bundle.putString("KEY_TimeStamp",keyTimeStamp);
            bundle.putString("KEY_STAN",keyStan);
            bundle.putString("KEY_RequestID",keyRequestId);
            bundle.putString("KEY_DynamicURL",keyDynamicUrl);
            bundle.putInt("KEY_DEVICE_TYPE", deviceType);
            bundle.putString("DeviceName", deviceName);
            bundle.putString("MacAddress", macAddress);
            bundle.putString("FromWithdrawBioMetric", "true");

            Intent intent = new Intent(this, Activity_Withdraw_Confirm_Transaction.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }else if(serviceType==1){
            Bundle bundle=new Bundle();
            bundle.putString("UserAdhaarNo",userAdhaarNo);
            bundle.putString("UserMaskedAdhaarNo",maskedAdhaarNo);
            bundle.putString("UserAmount",userAmount);
            bundle.putString("SelectedBankId",selectedBankId);
            bundle.putInt("ServiceType",1);
            bundle.putString("SecugenDeviceInfo",secugenDeviceInfo);
            bundle.putString("SelectedBankUrl",selectedBankUrl);
            bundle.putString("SelectedBankName",selectedBankName);
            bundle.putString("TrnId", trnId);
            bundle.putString("KEY_PIDBLOCK",pidData);
            bundle.putSerializable("SecugenBean",this.secugenResponse);
            bundle.putString("KEY_TimeStamp",keyTimeStamp);
            bundle.putString("KEY_STAN",keyStan);
            bundle.putString("KEY_RequestID",keyRequestId);
            bundle.putString("KEY_DynamicURL",keyDynamicUrl);
            bundle.putInt("KEY_DEVICE_TYPE", deviceType);
            bundle.putString("DeviceName", deviceName);
            bundle.putString("MacAddress", macAddress);
            bundle.putString("FromBalInquiryBioMetric", "true");


            Intent intent = new Intent(this, Activity_BalInquiry_Confirm_Transaction.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }else if(serviceType==23){
            Bundle bundle=new Bundle();
            bundle.putString("UserAdhaarNo",userAdhaarNo);
            bundle.putString("UserMaskedAdhaarNo",maskedAdhaarNo);
            bundle.putString("UserAmount",userAmount);
            bundle.putString("SelectedBankId",selectedBankId);
            bundle.putInt("ServiceType",23);
            bundle.putString("SecugenDeviceInfo",secugenDeviceInfo);
            bundle.putString("SelectedBankName",selectedBankName);
            bundle.putString("SelectedBankUrl",selectedBankUrl);
            bundle.putString("TrnId", trnId);
            bundle.putString("KEY_PIDBLOCK",pidData);
            bundle.putSerializable("SecugenBean",this.secugenResponse);
            bundle.putInt("KEY_DEVICE_TYPE", deviceType);
            bundle.putString("DeviceName", deviceName);
            bundle.putString("MacAddress", macAddress);
            bundle.putString("FromAadhaarPayBioMetric", "true");

            Intent intent = new Intent(this, Activity_AadhaarPay_Confirm_Transaction.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }

    }


    /**
     * Must run after setContentView, because findViewById needs the inflated layout. It hides the
     * info and auth buttons, resets the fingerprint image to grey, and creates the helper objects.
     */
    private void bindViews() {
        btnDeviceInfo = (Button) findViewById(R.id.btnDeviceInfo);
        btnScan = (Button) findViewById(R.id.btnScan);
        ivFingerPrint = (ImageView) findViewById(R.id.ivFingerPrint);
        btnAdharAuth = (Button)findViewById(R.id.btnAdharAuth);
        btnDeviceInfo.setVisibility(View.GONE);
        dialogHelper = new AepsUtils();
        biometricHelper = new DeviceHelper();
        btnAdharAuth.setVisibility(View.GONE);
        ivFingerPrint.setImageResource(R.drawable.grey_default_fingerprint);

    }


    /**
     * Dispatches on the request code set by each scan branch. Codes 2, 4, 5 and 6 are parsed with
     * parsePidData, and code 3 with dialogHelper.parsePidResponse. Success shows the static
     * fingerprint and opens the confirm screen; failure clears pidData and restores the grey
     * image.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {//Device Info
                // The info text appears in a dialog. Pressing OK dismisses it and offers the same
                // text to the share chooser.
                String deviceInfo = data.getStringExtra("DEVICE_INFO");
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                AlertDialog dialog = alertDialogBuilder.create();
                dialog.setTitle("Return from RD");
                dialog.setMessage(deviceInfo);
                dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        shareResponse("Device Info :" + deviceInfo);
                    }
                });
                dialog.show();
            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                // A RESULT_OK reply is expected to carry a non-null Intent, because data is
                // dereferenced without a check.
                pidData = data.getStringExtra("PID_DATA");
                secugenResponse=parsePidData(pidData);
                if(secugenResponse!=null){
                    String errorCode=secugenResponse.getResp_ErrorCode();
                    String errorInfo=secugenResponse.getResp_ErrorInfo();
                    // "0" is the only success code. Any other value, including "" when Resp has no
                    // errCode, shows the device's errInfo as a status dialog.
                    if(errorCode.equals("0")){
                        ivFingerPrint.setImageResource(R.drawable.static_fingerprint);
                        String merchantTxnId=secugenResponse.getAdditionalInfoSrnoValue();
                        openConfirmScreen();
                    } else{
                        dialogHelper.showStatusDialog(errorInfo, Activity_Biometric_Main.this);
                        pidData = "";
                        ivFingerPrint.setImageResource(R.drawable.grey_default_fingerprint);
                    }
                }else{
                    Toast.makeText(this,"Fingerprint not detected!Try again",Toast.LENGTH_SHORT).show();
                    pidData = "";
                    ivFingerPrint.setImageResource(R.drawable.grey_default_fingerprint);
                }
            }
            else{
                pidData = "";
                ivFingerPrint.setImageResource(R.drawable.grey_default_fingerprint);
            }
        }else if (requestCode == 5) {
            if (resultCode == RESULT_OK) {
                // Uses the key constant that matches the deviceType 2 request. The resulting
                // handling is otherwise identical to request code 2.
                pidData = data.getStringExtra(pidDataExtraKey);
                secugenResponse=parsePidData(pidData);
                if(secugenResponse!=null){
                    String errorCode=secugenResponse.getResp_ErrorCode();
                    String errorInfo=secugenResponse.getResp_ErrorInfo();
                    if(errorCode.equals("0")){
                        ivFingerPrint.setImageResource(R.drawable.static_fingerprint);
                        String merchantTxnId=secugenResponse.getAdditionalInfoSrnoValue();
                        openConfirmScreen();
                    } else{
                        dialogHelper.showStatusDialog(errorInfo, Activity_Biometric_Main.this);
                        pidData = "";
                        ivFingerPrint.setImageResource(R.drawable.grey_default_fingerprint);
                    }
                }else{
                    Toast.makeText(this,"Fingerprint not detected!Try again",Toast.LENGTH_SHORT).show();
                    pidData = "";
                    ivFingerPrint.setImageResource(R.drawable.grey_default_fingerprint);
                }
            }
            else{
                pidData = "";
                ivFingerPrint.setImageResource(R.drawable.grey_default_fingerprint);
            }
        }else if(requestCode == 3){
            if (resultCode == RESULT_OK) {
                // Unlike the other capture codes, this one requires an explicit PID_DATA extra and
                // is parsed by the helper rather than parsePidData. A non-OK reply here leaves
                // pidData and the image as they were.
                String deviceInfo = data.getStringExtra("DEVICE_INFO");

                if(data.hasExtra("PID_DATA")){
                    pidData = data.getStringExtra("PID_DATA");
                    secugenResponse=dialogHelper.parsePidResponse(pidData);
                    if(secugenResponse!=null){
                        String errorCode=secugenResponse.getResp_ErrorCode();
                        String errorInfo=secugenResponse.getResp_ErrorInfo();
                        if(errorCode.equals("0")){
                            ivFingerPrint.setImageResource(R.drawable.static_fingerprint);
                            String merchantTxnId=secugenResponse.getAdditionalInfoSrnoValue();
                            openConfirmScreen();
                        } else{
                            dialogHelper.showStatusDialog(errorInfo, Activity_Biometric_Main.this);
                            pidData = "";
                            ivFingerPrint.setImageResource(R.drawable.grey_default_fingerprint);
                        }
                    }else{
                        Toast.makeText(this,"Fingerprint not detected!Try again",Toast.LENGTH_SHORT).show();
                        pidData = "";
                        ivFingerPrint.setImageResource(R.drawable.grey_default_fingerprint);
                    }
                }else{
                    pidData = "";
                    ivFingerPrint.setImageResource(R.drawable.grey_default_fingerprint);
                }
            }
        }else if(requestCode == 4){
            if (resultCode == RESULT_OK) {
                // The deviceType 4 reply is handled exactly like request code 2.
                pidData  = data.getStringExtra("PID_DATA");
                secugenResponse=parsePidData(pidData);
                if(secugenResponse!=null){
                    String errorCode=secugenResponse.getResp_ErrorCode();
                    String errorInfo=secugenResponse.getResp_ErrorInfo();
                    if(errorCode.equals("0")){
                        ivFingerPrint.setImageResource(R.drawable.static_fingerprint);
                        String merchantTxnId=secugenResponse.getAdditionalInfoSrnoValue();
                        openConfirmScreen();
                    } else{
                        dialogHelper.showStatusDialog(errorInfo, Activity_Biometric_Main.this);
                        pidData = "";
                        ivFingerPrint.setImageResource(R.drawable.grey_default_fingerprint);
                    }
                }else{
                    Toast.makeText(this,"Fingerprint not detected!Try again",Toast.LENGTH_SHORT).show();
                    pidData = "";
                    ivFingerPrint.setImageResource(R.drawable.grey_default_fingerprint);
                }
            }
            else{
                pidData = "";
                ivFingerPrint.setImageResource(R.drawable.grey_default_fingerprint);
            }
        }else if (requestCode == 6) {
            if (resultCode == RESULT_OK) {
                // The deviceType 5 reply is handled exactly like request code 2.
                pidData = data.getStringExtra("PID_DATA");
                secugenResponse=parsePidData(pidData);
                if(secugenResponse!=null){
                    String errorCode=secugenResponse.getResp_ErrorCode();
                    String errorInfo=secugenResponse.getResp_ErrorInfo();
                    if(errorCode.equals("0")){
                        ivFingerPrint.setImageResource(R.drawable.static_fingerprint);
                        String merchantTxnId=secugenResponse.getAdditionalInfoSrnoValue();
                        openConfirmScreen();
                    } else{
                        dialogHelper.showStatusDialog(errorInfo, Activity_Biometric_Main.this);
                        pidData = "";
                        ivFingerPrint.setImageResource(R.drawable.grey_default_fingerprint);
                    }
                }else{
                    Toast.makeText(this,"Fingerprint not detected!Try again",Toast.LENGTH_SHORT).show();
                    pidData = "";
                    ivFingerPrint.setImageResource(R.drawable.grey_default_fingerprint);
                }
            }
            else{
                pidData = "";
                ivFingerPrint.setImageResource(R.drawable.grey_default_fingerprint);
            }
        }
        else {
            pidData = "";
            ivFingerPrint.setImageResource(R.drawable.grey_default_fingerprint);
        }
    }

    /**
     * Parses the XML and takes the first PidData element. It always reads the Resp attributes and
     * the Skey, Hmac and Data text. Device details, Params and Skey and Data attributes are read
     * only when errCode is "0". On an exception it prints the trace and returns response as it
     * stands, which is null if the failure came before the bean was created.
     */
    private SecugenResponseBean parsePidData(String pidString) {
        Element pidDataElement;
        SecugenResponseBean response = null;
        ResponseParser xmlParser = new ResponseParser();
        try {
            Document document = xmlParser.parseXml(pidString);
            NodeList pidDataNodes = document.getElementsByTagName("PidData");
            // Only the first PidData element is used. A document without one yields null.
            if (pidDataNodes.getLength() > 0) {
                pidDataElement = (Element) pidDataNodes.item(0);
                String skeyVal=xmlParser.getElementValue(pidDataElement, "Skey");
                String hmac=xmlParser.getElementValue(pidDataElement, "Hmac");
                String dataVal=xmlParser.getElementValue(pidDataElement, "Data");
                Element respElement = (Element) pidDataElement.getElementsByTagName("Resp").item(0);
                // DOM getAttribute returns "" for an absent attribute, so a Resp lacking errCode
                // produces "" and is treated as a failure.
                String resp_errCode = respElement.getAttribute("errCode");
                String resp_errInfo = respElement.getAttribute("errInfo");
                String resp_fCount = respElement.getAttribute("fCount");
                String resp_nmPoints = respElement.getAttribute("nmPoints");
                String resp_qScore = respElement.getAttribute("qScore");
                response = new SecugenResponseBean();
                response.setResp_ErrorCode(resp_errCode);
                response.setResp_ErrorInfo(resp_errInfo);
                response.setResp_FCount(resp_fCount);
                response.setResp_NMPoints(resp_nmPoints);
                response.setResp_QScore(resp_qScore);
                // Device, key and data details are filled only for a successful capture. A failed
                // one returns a bean with just the five Resp fields set.
                if(resp_errCode.equals("0")){
                    Element deviceInfoElement = (Element) pidDataElement.getElementsByTagName("DeviceInfo").item(0);
                    String dpId = deviceInfoElement.getAttribute("dpId");
                    String rdsId = deviceInfoElement.getAttribute("rdsId");
                    String rdsVer = deviceInfoElement.getAttribute("rdsVer");
                    String mi = deviceInfoElement.getAttribute("mi");
                    String mc = deviceInfoElement.getAttribute("mc");
                    String dc = deviceInfoElement.getAttribute("dc");

                    // Searches the whole document, not just PidData. Names are matched
                    // case-insensitively, a later srno or pass overwrites an earlier one, and
                    // other names are ignored.
                    NodeList paramList = document.getElementsByTagName("Param");
                    for (int i = 0; i < paramList.getLength(); i++) {
                        Node node = paramList.item(i);
                        if (node.getNodeType() == Node.ELEMENT_NODE) {
                            Element paramElement = (Element) node;
                            String name = paramElement.getAttribute("name");
                            String value = paramElement.getAttribute("value");
                            if(name.equalsIgnoreCase("srno")){
                                response.setAdditionalInfoSrnoValue(value);
                            }else  if(name.equalsIgnoreCase("pass")){
                                response.setAdditionalInfoPassValue(value);
                            }
                        }
                    }

                    // The Skey and Data text were already read above. These lookups fetch the
                    // elements again only to read their ci and type attributes.
                    Element skeyElement = (Element) pidDataElement.getElementsByTagName("Skey").item(0);
                    String skey_ci = skeyElement.getAttribute("ci");

                    Element dataElement = (Element) pidDataElement.getElementsByTagName("Data").item(0);
                    String data_type = dataElement.getAttribute("type");

                    response.setDeviceInfo_dpId(dpId);
                    response.setDeviceInfo_rdsId(rdsId);
                    response.setDeviceInfo_rdsVer(rdsVer);
                    response.setDeviceInfo_dc(dc);
                    response.setDeviceInfo_mi(mi);
                    response.setDeviceInfo_mc(mc);
                    response.setSkey_ci(skey_ci);
                    response.setSkeyVal(skeyVal);
                    response.setHmac(hmac);
                    response.setData_type(data_type);
                    response.setDataval(dataVal);
                }
            }else{
                response = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return response;
    }

    /**
     * Sends the text as plain text through the system chooser. It is reached only from the device
     * info dialog's OK button.
     */
    private void shareResponse(String msg) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
        startActivity(Intent.createChooser(sendIntent, "Share Response"));
    }

}
