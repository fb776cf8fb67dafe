/*
 * Runs the cash deposit screen: the user picks a bank, enters a card number (typed or read from a
 * QR code), an amount and a mobile number, then confirms with a fingerprint device. On Proceed, a
 * presenter checks the fields and opens a device screen; onActivityResult checks the device reply
 * and only then calls startAuthentication. startAuthentication builds the request on a worker
 * thread, and handler shows progress and routes the reply on the main thread. The screen moves on
 * to the biometric screen only when the stored session key matches the reply's old key and STCODE
 * is 0. The worker thread and the handler share state through plain fields: responseMap,
 * aadhaarNo, deviceType and additionalInfoSrno.
 */
package com.ralsanor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ChipCloudUtils.ChipCloud;
import com.ChipCloudUtils.ChipCloudConfig;
import com.ChipCloudUtils.ChipListener;
import com.customcardlibrary.AadhaarCardView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.ralsanor.Pojo.DeviceResponseBean;
import com.ralsanor.Pojo.RDServiceInfo;
import com.ralsanor.QRCodeScanner.BarcodeCaptureActivity;
import com.ralsanor.Utils.AepsUtils;
import com.ralsanor.Utils.DeviceHelper;
import com.ralsanor.Utils.ErrorMessages;
import com.ralsanor.Utils.RDServiceParser;
import com.ralsanor.Utils.RequestBuilder2;
import com.ralsanor.mvp.FieldFormContract;
import com.ralsanor.mvp.FragmentStateHolder;
import com.ralsanor.presenter.FieldFormPresenter;
import com.ralsanor.presenter2.WalletDepositPresenter;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;

import java.util.HashMap;

/**
 * Serves as the host for FieldFormContract. It hands the presenter an Activity through getActivity
 * and getAppActivity, and it receives the checked card number and amount through showMessage.
 */
public class Activity_DepositMoney extends android.support.v7.app.AppCompatActivity implements FieldFormContract.FieldFormHost {

    private Button proceedButton;

    private FlexboxLayout flexboxLayout;
    private AepsUtils helper;
    private DeviceHelper deviceUtils;

    private ImageView bankIcon;
    private TextView bankNameText;

    /**
     * These mirror the boolean preferences prefSecugen through prefStartek. They are read in
     * onCreate and again in refreshDeviceSelection, after the device selection screen returns.
     */
    private Boolean secugenEnabled;
    private Boolean precisionEnabled;
    private Boolean evoluteEnabled;
    private Boolean mantraEnabled;
    private Boolean startekEnabled;

    private TextView deviceNameText;
    /**
     * This is set to 1 to 5 by the first enabled preference in that fixed order. It is sent in the
     * request and passed on to the next screen. It stays at the int default 0 if no preference was
     * ever enabled, and refreshDeviceSelection keeps the old value when none is enabled.
     */
    private int deviceType;

    private ImageButton scanButton;

    private AadhaarCardView aadhaarCardView;
    private SharedPreferences preferences;

    private ImageView settingsIcon;

    private EditText amountEdit;
    private EditText mobileEdit;

    /**
     * The thread is created anew by each startAuthentication call. Each new Message is sent to
     * handler, which runs on the main thread.
     */
    private Thread workerThread;
    private Message threadMessage;
    /**
     * This is set only by showMessage and is sent by startAuthentication. It remains the empty
     * string if showMessage was not called before authentication.
     */
    private String aadhaarNo = "";
    private String amountInWords = "";
    private String selectedBankId = "";
    private String selectedBankName = "";

    private String selectedBankUrl = "";
    private String deviceInfoKey ="DEVICE_INFO";
    private String rdServiceInfoKey ="RD_SERVICE_INFO";

    /**
     * This holds the WalletDepositPresenter, typed as FieldFormView, so the Proceed listener can
     * call showFields.
     */
    private FieldFormContract.FieldFormView presenter;

    /**
     * Keeps the presenters in a state holder keyed by this class's name, so a recreated activity
     * reuses them through initPresenter instead of building new ones.
     */
    private final FragmentStateHolder presenterManager = new FragmentStateHolder(getFragmentManager(), Activity_DepositMoney.class.getName());

    /**
     * The worker thread fills this with the server reply before it sends message 2. The handler
     * reads it only on message 2, so it is null until the first request completes.
     */
    private HashMap<String, String> responseMap = null;

    private Dialog progressDialog = null;

    String reservedValue = "";

    String amountValue = "";
    String reservedText = "";
    String networkAddress = "";

    String appVersion = "";
    String locationInfo = "";
    String primaryDeviceId = "";
    String secondaryDeviceId = "";
    String mobileNumber = "";
    String deviceInfoXml = "";
    private String maskedAadhaarNo ="";
    private String additionalInfoSrno = "";

    private String deviceName = "";
    private String macAddress = "";
    private TextView serviceNotAvailableText;
    /**
     * Holds the elapsedRealtime of the last accepted Proceed tap, for the one-second debounce.
     */
    private long lastClickTime = 0;
    /**
     * This comes from the launching intent's IsDeposit extra and defaults to true. It is passed to
     * showFields and decides whether the not-available notice is shown.
     */
    private boolean isDeposit = true;
    private String serviceUnavailableMessage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_depositmoney);

        initViews();
        initPresenter();

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Each flag defaults to false when its key has never been written.
        secugenEnabled = preferences.getBoolean("prefSecugen", false);
        precisionEnabled = preferences.getBoolean("prefPrecision", false);
        evoluteEnabled = preferences.getBoolean("prefEvolute", false);
        mantraEnabled = preferences.getBoolean("prefMantra", false);
        startekEnabled = preferences.getBoolean("prefStartek", false);

        // When no device is enabled, the selection screen opens with request code 3. Its result
        // goes to refreshDeviceSelection, which fills in deviceNameText and deviceType.
        if (!secugenEnabled && !precisionEnabled && !evoluteEnabled && !mantraEnabled && !startekEnabled) {
            Intent intent = new Intent(this, Activity_SelectDevice.class);
            startActivityForResult(intent, 3);
        } else {
            // The first true flag wins. For example, with prefPrecision and prefMantra both true,
            // the label reads Precision and deviceType is 2.
            if (secugenEnabled) {
                deviceNameText.setText("Secugen");
                deviceType = 1;
            } else if (precisionEnabled) {
                deviceNameText.setText("Precision");
                deviceType = 2;
            } else if (evoluteEnabled) {
                deviceNameText.setText("Evolute");
                deviceType = 3;
            } else if (mantraEnabled) {
                deviceNameText.setText("Mantra");
                deviceType = 4;
            } else if (startekEnabled) {
                deviceNameText.setText("Startek");
                deviceType = 5;
            } else {
                deviceNameText.setText(R.string.select_device);
            }
        }

        // Bank details are read only when the launching intent carries the FromSelectBank key.
        // Otherwise the bank fields keep their empty defaults.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("FromSelectBank")) {
                selectedBankId = (String) bundle.get("SelectedBankId");
                selectedBankName = (String) bundle.get("SelectedBankName");
                selectedBankUrl = (String) bundle.get("SelectedBankUrl");
                bankNameText.setText(selectedBankName);
                // When the bank does not support deposit, the notice shows the text built in
                // initViews. That text must be set before this point, which is why initViews runs
                // first.
                isDeposit = bundle.getBoolean("IsDeposit", true);
                if (isDeposit) {
                    serviceNotAvailableText.setVisibility(View.GONE);
                    serviceNotAvailableText.setText("");
                } else {
                    serviceNotAvailableText.setVisibility(View.VISIBLE);
                    serviceNotAvailableText.setText(serviceUnavailableMessage);
                }

                // A blank URL, or the literal text "null", falls back to the bundled bank icon
                // without any network load.
                if (selectedBankUrl.equalsIgnoreCase("") || selectedBankUrl == null || selectedBankUrl.equalsIgnoreCase("null") || selectedBankUrl.isEmpty()) {

                    bankIcon.setBackgroundResource(R.drawable.sbi1);
                } else {
                    try {
                        // Picasso shows the bundled icon as a placeholder while the image loads.
                        // Both callbacks are empty, so a failed load leaves the placeholder in
                        // place.
                        Picasso
                                .with(this)
                                .load(selectedBankUrl)
                                .fit()
                                .placeholder(R.drawable.sbi1)
                                .into(bankIcon, new Callback() {

                                    @Override
                                    public void onSuccess() {
                                    }

                                    @Override
                                    public void onError() {
                                    }
                                });
                    } catch (Exception e) {
                        // An exception thrown while setting up the load also falls back to the
                        // bundled icon.
                        e.printStackTrace();
                        bankIcon.setBackgroundResource(R.drawable.sbi1);
                    }
                }
            }
        }

        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignore taps that follow the previous one within a second
                if ((SystemClock.elapsedRealtime() - lastClickTime) >= 1000) {
                    // Tap timing example: a tap at 5000 ms followed by one at 5600 ms gives a gap
                    // of 600, so the second tap is dropped. A tap at 6100 ms gives a gap of 1100
                    // and is handled.
                    lastClickTime = SystemClock.elapsedRealtime();

                    String adhaarNo = aadhaarCardView.getCardNumber();
                    boolean isAdhaarNoValid = aadhaarCardView.isValid();
                    // The masked number is saved here so the success path in handler can forward
                    // it as UserMaskedAdhaarNo.
                    maskedAadhaarNo = aadhaarCardView.getMaskedAadhaarNo();
                    // The presenter gets the raw card number, its validity, the two input fields,
                    // the bank, deviceType and the Proceed button. The button is passed so the
                    // presenter can act on it; the failure paths in this class enable it again.
                    presenter.showFields(adhaarNo, amountEdit, mobileEdit, selectedBankId, isAdhaarNoValid, deviceType, proceedButton,isDeposit);
                }

            }
        });

        // The QR scanner is opened with request code 9001, which onActivityResult handles
        // separately from the device replies.
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Activity_DepositMoney.this, BarcodeCaptureActivity.class);
                startActivityForResult(intent, 9001);
            }
        });


        // Opens device selection with the same request code 3 as onCreate, so both paths end in
        // refreshDeviceSelection.
        settingsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Activity_DepositMoney.this, Activity_SelectDevice.class);
                startActivityForResult(intent, 3);
            }
        });
    }

    /**
     * Wires the two presenters to each other: the deposit presenter reports to the field form
     * presenter through setListener, and both are stored by class.
     */
    private void initPresenter() {
        // On first entry, both presenters are created and stored. On a later entry, only the
        // deposit presenter is fetched back and bound to this new activity instance.
        if (presenterManager.firstTimeIn2()) {
            WalletDepositPresenter presenter = new WalletDepositPresenter(this);
            FieldFormPresenter fieldFormPresenter = new FieldFormPresenter(presenter);
            presenter.setListener(fieldFormPresenter);
            presenterManager.putStateByClass(presenter);
            presenterManager.putStateByClass(fieldFormPresenter);
            this.presenter = presenter;
        } else {

            // The lookup uses WalletDepositPresenter's class name, matching the key
            // putStateByClass used when the presenter was stored.
            this.presenter = (FieldFormContract.FieldFormView) presenterManager.getState(WalletDepositPresenter.class.getName());
            this.presenter.bindHost(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A device screen that is cancelled or gives nothing back enables Proceed again.
        if (requestCode != 3 && requestCode != 9001 && (resultCode != Activity.RESULT_OK || data == null)) {
            proceedButton.setEnabled(true);
        }
        // Request 1 parses DEVICE_INFO with parseDeviceInfo. Authentication starts only when both
        // mc and dc are non-empty and the serial number from the additional info is present.
        if (requestCode == 1 && data != null) {
            if (resultCode == Activity.RESULT_OK) {
                deviceInfoXml = data.getStringExtra("DEVICE_INFO");
                DeviceResponseBean deviceResponseBean = new DeviceResponseBean();
                deviceResponseBean = helper.parseDeviceInfo(deviceInfoXml);

                String secugenMc = deviceResponseBean.getDeviceInfo_mc();
                String secugenDc = deviceResponseBean.getDeviceInfo_dc();
                if (!secugenMc.equalsIgnoreCase("") && !secugenMc.isEmpty() && secugenMc != null &&
                        !secugenDc.equalsIgnoreCase("") && !secugenDc.isEmpty() && secugenDc != null) {
                    additionalInfoSrno = deviceResponseBean.getAdditionalInfoSrnoValue();
                    // The serial number is rejected when it is null, empty or the literal text
                    // "null". It is kept in additionalInfoSrno, which is sent in the request.
                    if (additionalInfoSrno != null && !additionalInfoSrno.equals("") && !additionalInfoSrno.equals("null") && !additionalInfoSrno.isEmpty()) {
                        startAuthentication();
                    } else {
                        proceedButton.setEnabled(true);
                        helper.showInfoDialog("Biometric Device Not Connected properly.", Activity_DepositMoney.this);
                    }
                } else {
                    proceedButton.setEnabled(true);
                    helper.showInfoDialog("Biometric Device Not Connected", Activity_DepositMoney.this);
                }
            }
        } else if (requestCode == 510 && data != null) {
            if (resultCode == Activity.RESULT_OK) {
                String deviceNotConnected = data.getStringExtra("DNC");
                String deviceNotRegistered = data.getStringExtra("DNR");

                deviceInfoXml = data.getStringExtra(deviceInfoKey);
                String rdService = data.getStringExtra(rdServiceInfoKey);
                if (deviceNotConnected != null) {
                    proceedButton.setEnabled(true);
                    helper.showInfoDialog("Biometric Device Not Connected", Activity_DepositMoney.this);
                } else if (deviceNotRegistered != null) {
                    proceedButton.setEnabled(true);
                    helper.showInfoDialog("Attach Registered Device", Activity_DepositMoney.this);
                } else {
                    // The RD service reply must be non-empty and must parse to a non-null
                    // RDServiceInfo before the device info is examined.
                    if (rdService != null && !rdService.isEmpty()) {
                        RDServiceParser parser = new RDServiceParser();
                        RDServiceInfo rdServiceInfo = parser.parse(rdService);
                        if (rdServiceInfo != null) {

                            // Only a status equal to "Ready" (case ignored) goes on to the same
                            // mc, dc and serial checks used for request 1.
                            if (rdServiceInfo.status.equalsIgnoreCase("Ready")) {

                                DeviceResponseBean deviceResponseBean = new DeviceResponseBean();
                                deviceResponseBean = helper.parseDeviceInfo(deviceInfoXml);

                                String secugenMc = deviceResponseBean.getDeviceInfo_mc();
                                String secugenDc = deviceResponseBean.getDeviceInfo_dc();
                                if (!secugenMc.equalsIgnoreCase("") && !secugenMc.isEmpty() && secugenMc != null &&
                                        !secugenDc.equalsIgnoreCase("") && !secugenDc.isEmpty() && secugenDc != null) {
                                    additionalInfoSrno = deviceResponseBean.getAdditionalInfoSrnoValue();
                                    if (additionalInfoSrno != null && !additionalInfoSrno.equals("") && !additionalInfoSrno.equals("null") && !additionalInfoSrno.isEmpty()) {
                                        startAuthentication();
                                    } else {
                                        proceedButton.setEnabled(true);
                                        helper.showInfoDialog("Biometric Device Not Connected properly.", Activity_DepositMoney.this);
                                    }
                                } else {
                                    proceedButton.setEnabled(true);
                                    helper.showInfoDialog("Biometric Device Not Connected", Activity_DepositMoney.this);
                                }
                            } else {
                                proceedButton.setEnabled(true);
                                helper.showInfoDialog("Device not Ready", Activity_DepositMoney.this);
                            }
                        } else {
                            proceedButton.setEnabled(true);
                            helper.showInfoDialog("Invalid RD Service information", Activity_DepositMoney.this);
                        }

                    } else {
                        proceedButton.setEnabled(true);
                        helper.showInfoDialog("RD Service information empty", Activity_DepositMoney.this);
                    }
                }

            }
        } else if (requestCode == 9001) {
            // The scanner reports through CommonStatusCodes.SUCCESS, which is 0, not
            // Activity.RESULT_OK, which is -1. That is why this branch compares resultCode
            // differently from the device branches.
            if (resultCode == CommonStatusCodes.SUCCESS) {
                if (data != null) {
                    Barcode barcode = (Barcode) data.getParcelableExtra("Barcode");
                    // The QR text is parsed by AepsUtils, and the uid it returns is written into
                    // the card view.
                    String adhaarNo = helper.parseAadhaarQr(barcode.displayValue).getUid();
                    adhaarNo.replace(" ", "%20").trim();
                    aadhaarCardView.setCardNumber(adhaarNo);
                } else {
                    Toast.makeText(this, "No barcode captured, intent data is null", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "Error reading barcode", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 2 && data != null) {
            if (resultCode == Activity.RESULT_OK) {
                deviceInfoXml = data.getStringExtra("DEVICE_INFO");
                DeviceResponseBean deviceResponseBean = new DeviceResponseBean();
                deviceResponseBean = helper.parsePrecisionDeviceInfo(deviceInfoXml);

                String precisionDeviceMc = deviceResponseBean.getDeviceInfo_mc();
                String precisionDeviceDc = deviceResponseBean.getDeviceInfo_dc();
                if (!precisionDeviceMc.equalsIgnoreCase("") && !precisionDeviceMc.isEmpty() && precisionDeviceMc != null &&
                        !precisionDeviceDc.equalsIgnoreCase("") && !precisionDeviceDc.isEmpty() && precisionDeviceDc != null) {
                    additionalInfoSrno = deviceResponseBean.getAdditionalInfoSrnoValue();
                    if (additionalInfoSrno != null && !additionalInfoSrno.equals("") && !additionalInfoSrno.equals("null") && !additionalInfoSrno.isEmpty()) {
                        startAuthentication();
                    } else {
                        proceedButton.setEnabled(true);
                        helper.showInfoDialog("Biometric Device Not Connected properly.", Activity_DepositMoney.this);
                    }
                } else {
                    proceedButton.setEnabled(true);
                    helper.showInfoDialog("Biometric Device not detected. Check bluetooth connectivity.", Activity_DepositMoney.this);
                }
            }
        } else if (requestCode == 4 && data != null) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                deviceInfoXml = data.getStringExtra("DEVICE_INFO");
                DeviceResponseBean deviceResponseBean = new DeviceResponseBean();
                deviceResponseBean = helper.parseDeviceInfo(deviceInfoXml);

                String mantraDeviceMc = deviceResponseBean.getDeviceInfo_mc();
                String mantraDeviceDc = deviceResponseBean.getDeviceInfo_dc();
                if (!mantraDeviceMc.equalsIgnoreCase("") && !mantraDeviceMc.isEmpty() && mantraDeviceMc != null &&
                        !mantraDeviceDc.equalsIgnoreCase("") && !mantraDeviceDc.isEmpty() && mantraDeviceDc != null) {
                    additionalInfoSrno = deviceResponseBean.getAdditionalInfoSrnoValue();
                    if (additionalInfoSrno != null && !additionalInfoSrno.equals("") && !additionalInfoSrno.equals("null") && !additionalInfoSrno.isEmpty()) {
                        startAuthentication();
                    } else {
                        proceedButton.setEnabled(true);
                        helper.showInfoDialog("Biometric Device Not Connected properly.", Activity_DepositMoney.this);
                    }
                } else {
                    proceedButton.setEnabled(true);
                    helper.showInfoDialog("Biometric Device Not Connected", Activity_DepositMoney.this);
                }
            }
        } else if (requestCode == 6 && data != null) {
            if (resultCode == Activity.RESULT_OK) {
                deviceInfoXml = data.getStringExtra("DEVICE_INFO");
                DeviceResponseBean deviceResponseBean = new DeviceResponseBean();
                deviceResponseBean = helper.parseDeviceInfo(deviceInfoXml);

                String evoluteDeviceMc = deviceResponseBean.getDeviceInfo_mc();
                String evoluteDeviceDc = deviceResponseBean.getDeviceInfo_dc();
                if (!evoluteDeviceMc.equalsIgnoreCase("") && !evoluteDeviceMc.isEmpty() && evoluteDeviceMc != null &&
                        !evoluteDeviceDc.equalsIgnoreCase("") && !evoluteDeviceDc.isEmpty() && evoluteDeviceDc != null) {
                    additionalInfoSrno = deviceResponseBean.getAdditionalInfoSrnoValue();
                    if (additionalInfoSrno != null && !additionalInfoSrno.equals("") && !additionalInfoSrno.equals("null") && !additionalInfoSrno.isEmpty()) {
                        startAuthentication();
                    } else {
                        proceedButton.setEnabled(true);
                        helper.showInfoDialog("Biometric Device Not Connected properly.", Activity_DepositMoney.this);
                    }
                } else {
                    proceedButton.setEnabled(true);
                    helper.showInfoDialog("Biometric Device Not Connected", Activity_DepositMoney.this);
                }
            }
        } else if (requestCode == 3) {
            refreshDeviceSelection();
        } else {
            // Any other request code, including 1, 2, 4, 6 or 510 with null data, reaches the
            // superclass.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * This is called only after a device reply passes its checks. The gathering and network work
     * runs on a new thread, and results reach the main thread only through handler messages 1 and
     * 2.
     */
    private void startAuthentication() {

        try {
            workerThread = new Thread(new Runnable() {
                @Override
                public void run() {

                    // Message 1 is sent first so the progress dialog appears before the slow work
                    // starts.
                    threadMessage = new Message();
                    threadMessage.what = 1;
                    handler.sendMessage(threadMessage);

                    // getDeviceIds must return at least two entries; index 0 and index 1 become
                    // the two device ids in the request.
                    String[] deviceIdArray = helper.getDeviceIds(Activity_DepositMoney.this);
                    primaryDeviceId = deviceIdArray[0];
                    secondaryDeviceId = deviceIdArray[1];
                    networkAddress = helper.getNetworkAddress(Activity_DepositMoney.this);
                    appVersion = deviceUtils.getAppVersion(Activity_DepositMoney.this);
                    locationInfo = helper.getLocationInfo(Activity_DepositMoney.this);
                    // The amount and mobile number are read from the fields at this moment, so
                    // they may differ from the values the presenter checked.
                    amountValue = amountEdit.getText().toString();
                    mobileNumber = mobileEdit.getText().toString();

                    // prepareSession runs before getSessionKey so that the key read next is the
                    // one this request should carry.
                    helper.prepareSession(Activity_DepositMoney.this);

                    String sessionKey0 = helper.getSessionKey(Activity_DepositMoney.this);
                    // The request combines device ids, the card number from showMessage, the
                    // amount, the bank, the network address, the app version, location, mobile
                    // number, the fixed service type 2, deviceType, the device serial and the
                    // session key. The reply comes back as a string map.
                    responseMap = RequestBuilder2.buildRequest(primaryDeviceId, secondaryDeviceId, aadhaarNo, amountValue, selectedBankId, networkAddress, appVersion, locationInfo, mobileNumber, String.valueOf(2), String.valueOf(deviceType), additionalInfoSrno, sessionKey0);

                    threadMessage = new Message();
                    // Message 2 is sent only after responseMap is assigned, so the handler reads
                    // this request's reply and not the one before it.
                    threadMessage.what = 2;
                    handler.sendMessage(threadMessage);
                }
            });

            workerThread.start();
        } catch (Exception e) {

        }

    }

    // what == 1 shows the progress dialog, what == 2 handles the server response
    private Handler handler = new Handler() {
        // This is created during field initialisation with the no-argument constructor, so it is
        // bound to the looper of the thread that builds the activity.
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // The dialog is kept in progressDialog so message 2 can dismiss it if it is still
                // showing.
                progressDialog = helper.createProgressDialog("Wait", "Processing your request...", getActivity());
                progressDialog.show();
            }

            if (msg.what == 2) {
                if (progressDialog != null && progressDialog
                        .isShowing()) {
                    progressDialog.dismiss();
                }
                // The reply returns the session key the server expected (OldSessionKey) and the
                // key to use from now on (NewSessionKey).
                String oldSessionKey = responseMap.get("OldSessionKey");
                String newSessionKey = responseMap.get("NewSessionKey");


                String sessionKey = helper.getSessionKey(Activity_DepositMoney.this);
                // The stored key must equal the reply's old key, case ignored. Only then is the
                // new key saved and STCODE read; otherwise an authentication failed dialog is
                // shown and the key is not updated.
                if (sessionKey.equalsIgnoreCase(oldSessionKey)) {
                    helper.updateSessionKey(Activity_DepositMoney.this, oldSessionKey, newSessionKey);
                    // STCODE must be a decimal integer string, for example "0" or "-2", for
                    // parseInt to succeed.
                    int statusCode = Integer.parseInt(responseMap.get("STCODE"));
                    String statusMessage = responseMap.get("STMSG");

                    // Status 0 opens the biometric screen. It passes the card number, amount in
                    // words, bank, device info and the server's transaction id, timestamp, STAN,
                    // request id and dynamic URL. Proceed stays as it was on this path.
                    if (statusCode == 0) {
                        String trnId = responseMap.get("TRNID");
                        String timeStamp = responseMap.get("TimeStamp");
                        String stan = responseMap.get("Stan");
                        String requestId = responseMap.get("RequestID");
                        String dynamicUrl = responseMap.get("DynamicURL");

                        Bundle bundle = new Bundle();
                        bundle.putString("UserAdhaarNo", aadhaarNo);
                        bundle.putString("UserMaskedAdhaarNo", maskedAadhaarNo);
                        bundle.putString("UserAmount", amountInWords);
                        bundle.putString("SelectedBankId", selectedBankId);
                        // ServiceType 2 matches the service type value sent in the request.
                        bundle.putInt("ServiceType", 2);
                        bundle.putString("SecugenDeviceInfo", deviceInfoXml);
                        bundle.putString("SelectedBankName", selectedBankName);
                        bundle.putString("SelectedBankUrl", selectedBankUrl);
                        bundle.putString("TrnId", trnId);
                        bundle.putString("KEY_TimeStamp", timeStamp);
                        bundle.putString("KEY_STAN", stan);
                        bundle.putString("KEY_RequestID", requestId);
                        bundle.putString("KEY_DynamicURL", dynamicUrl);
                        bundle.putInt("KEY_DEVICE_TYPE", deviceType);
                        bundle.putString("DeviceName", deviceName);
                        bundle.putString("MacAddress", macAddress);
                        bundle.putString("FromDepositMoney", "true");
                        Intent intent = new Intent(Activity_DepositMoney.this, Activity_Biometric_Main.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else if (statusCode == 1) {
                        proceedButton.setEnabled(true);
                        helper.showInfoDialog(statusMessage, Activity_DepositMoney.this);
                    } else if (statusCode == -2) {
                        proceedButton.setEnabled(true);
                        helper.showIconDialog("Session Expired", "", statusMessage, Activity_DepositMoney.this, R.drawable.session_expired_icon);
                    } else if (statusCode == 77) {
                        proceedButton.setEnabled(true);
                        helper.showServerErrorDialog("The server is temporarily unable to process your request. Try again later.", Activity_DepositMoney.this);
                    } else {
                        proceedButton.setEnabled(true);
                        helper.showInfoDialog(statusMessage, Activity_DepositMoney.this);
                    }
                } else {
                    proceedButton.setEnabled(true);
                    helper.showIconDialog("Error", "", "Authnetication Failed!!!", Activity_DepositMoney.this, R.drawable.access_denied_icon);
                }
            }
        }
    };

    /**
     * AepsUtils is created first because the code at the end of this method calls it for the
     * device name and MAC address.
     */
    private void initViews() {
        helper = new AepsUtils();
        deviceUtils = new DeviceHelper();
        scanButton = (ImageButton) findViewById(R.id.ibScan);
        aadhaarCardView = (AadhaarCardView) findViewById(R.id.depositAdhaar);
        amountEdit = (EditText) findViewById(R.id.etAmount);

        mobileEdit = (EditText) findViewById(R.id.etUserMobile);
        // DigitsKeyListener with both flags true lets the amount field accept a sign and a decimal
        // point as well as digits.
        amountEdit.setKeyListener(DigitsKeyListener.getInstance(true, true));



        proceedButton = (Button) findViewById(R.id.btnProceedScan);
        proceedButton.setEnabled(true);
        flexboxLayout = (FlexboxLayout) findViewById(R.id.flexbox_drawable);

        bankIcon = (ImageView) findViewById(R.id.icBank);
        bankNameText = (TextView) findViewById(R.id.tvBankName);

        deviceNameText = (TextView) findViewById(R.id.tvSelectDevice);
        settingsIcon = (ImageView) findViewById(R.id.ivSetting);
        serviceNotAvailableText = (TextView) findViewById(R.id.tvServiceNotAvailable);
        // The not-available notice is built from the Deposit string resource followed by a fixed
        // suffix, and onCreate shows it when IsDeposit is false.
        serviceUnavailableMessage = getString(R.string.Deposit) +" not available for this bank";
        // The focused amount field grows to 110 percent and goes back to 100 percent when it loses
        // focus. The mobile field below does the same.
        amountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    amountEdit.setScaleX(1.1f);
                    amountEdit.setScaleY(1.1f);
                }else{
                    amountEdit.setScaleX(1.0f);
                    amountEdit.setScaleY(1.0f);
                }
            }
        });

        mobileEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    mobileEdit.setScaleX(1.1f);
                    mobileEdit.setScaleY(1.1f);
                }else{
                    mobileEdit.setScaleX(1.0f);
                    mobileEdit.setScaleY(1.0f);
                }
            }
        });

        // Only one chip can be checked at a time; checked chips use the accent and white colours,
        // and unchecked chips use light grey with accent text.
        ChipCloudConfig config = new ChipCloudConfig()
                .selectMode(ChipCloud.SelectMode.single)
                .checkedChipColor(getResources().getColor(R.color.colorAccent))
                .checkedTextColor(getResources().getColor(R.color.colorWhite))
                .uncheckedChipColor(Color.parseColor("#e0e0e0"))
                .uncheckedTextColor(getResources().getColor(R.color.colorAccent));

        ChipCloud chipCloud = new ChipCloud(this, flexboxLayout, config);

        // Preset amount chips fill the amount field when tapped
        chipCloud.addChips(ErrorMessages.amountOptions);
        // The chip index refers back into the same amountOptions array the chips were built from,
        // so index 2 puts the third option into the amount field.
        chipCloud.setListener(new ChipListener() {

            @Override
            public void chipCheckedChange(int index, boolean selected, boolean userAction) {
                // Only changes made by the user fill the field; check changes made by code are
                // ignored.
                if (userAction) {
                    String n = ErrorMessages.amountOptions[index];
                    amountEdit.setText(n);
                }

            }
        });

        // These values are stored once when the views are set up, and they are forwarded unchanged
        // on the success path.
        deviceName = helper.getDeviceName(Activity_DepositMoney.this);
        macAddress = helper.getMacAddress(Activity_DepositMoney.this);
    }

    /**
     * Both accessors return this activity. The handler uses getActivity as the owner of the
     * progress dialog.
     */
    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public Activity getAppActivity() {
        return this;
    }

    @Override
    public void showToast(Toast toast) {
        toast.show();
    }

    /**
     * The presenter's callback stores the checked card number for the request and formats the
     * amount string for the next screen.
     */
    @Override
    public void showMessage(String adhaarNo, String paisa) {
        aadhaarNo = adhaarNo;
        amountInWords = helper.formatAmount(paisa);
    }

    /**
     * This repeats the priority order used in onCreate but never opens the selection screen. With
     * no device enabled, it shows the select-device label and keeps the previous deviceType.
     */
    private void refreshDeviceSelection() {
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        secugenEnabled = preferences.getBoolean("prefSecugen", false);
        precisionEnabled = preferences.getBoolean("prefPrecision", false);
        evoluteEnabled = preferences.getBoolean("prefEvolute", false);
        mantraEnabled = preferences.getBoolean("prefMantra", false);
        startekEnabled = preferences.getBoolean("prefStartek", false);

        if (secugenEnabled) {
            deviceNameText.setText("Secugen");
            deviceType = 1;
        } else if (precisionEnabled) {
            deviceNameText.setText("Precision");
            deviceType = 2;
        } else if (evoluteEnabled) {
            deviceNameText.setText("Evolute");
            deviceType = 3;
        } else if (mantraEnabled) {
            deviceNameText.setText("Mantra");
            deviceType = 4;
        } else if (startekEnabled) {
            deviceNameText.setText("Startek");
            deviceType = 5;
        } else {
            deviceNameText.setText(R.string.select_device);
        }
    }

    /**
     * Back calls goHome and then still passes the key to the superclass, so the default back
     * handling runs too.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            helper.goHome(Activity_DepositMoney.this);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Inflates the home and settings menu and returns true so that the menu is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.home_settings, menu);
        return true;
    }

    /**
     * Only action_home is handled here, by going home and reporting the item consumed; every other
     * item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retvalue = false;
        switch (item.getItemId()) {
            case R.id.action_home:
                helper.goHome(Activity_DepositMoney.this);
                retvalue = true;
                break;
            default:
                retvalue = super.onOptionsItemSelected(item);
                break;
        }
        return retvalue;
    }

}
