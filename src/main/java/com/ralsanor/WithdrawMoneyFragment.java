/*
 * Hosts the cash-withdrawal form: a bank header, card-number entry (typed or scanned from a
 * barcode), an amount field with quick-pick chips, a mobile field and the chosen biometric device.
 * Tapping proceed hands the inputs to a BiometricDevicePresenter paired with a PairFormPresenter,
 * which call back through the DeviceContractHost methods such as showMessage. Device results
 * arrive in onActivityResult and are checked; on success, startAuthentication builds the request
 * on a worker thread. The worker posts what codes 1 and 2 to messageHandler, which checks the
 * freshness key and then either opens Activity_Biometric_Main with a transaction bundle or shows
 * an error and re-enables proceed.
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
import android.support.v4.app.Fragment;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ChipCloudUtils.ChipCloud;
import com.ChipCloudUtils.ChipCloudConfig;
import com.ChipCloudUtils.ChipSelectionListener;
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
import com.ralsanor.mvp.BiometricDeviceContract;
import com.ralsanor.mvp.FragmentStateHolder;
import com.ralsanor.presenter.PairFormPresenter;
import com.ralsanor.presenter2.BiometricDevicePresenter;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;

import java.util.HashMap;

/**
 * Implements DeviceContractHost so the presenter can reach the host activity, show toasts and pass
 * back the validated card number and amount through showMessage.
 */
public class WithdrawMoneyFragment extends Fragment implements  BiometricDeviceContract.DeviceContractHost{

    private TextView deviceNameText, bankNameText, serviceUnavailableText;
    private EditText amountEdit, mobileEdit;
    private ImageButton scanButton;
    private ImageView settingsIcon, bankLogo;
    private Button proceedButton;
    private AadhaarCardView aadhaarCardView;
    private LinearLayout headerLayout;
    /**
     * Card number sent in the request and the success bundle; it is set only through showMessage,
     * while the proceed click passes its own local value of the same name to the presenter.
     */
    private String aadhaarNo = "";
    /**
     * Holds appUtils.formatAmount of the amount text from showMessage and is forwarded as
     * UserAmount in the success bundle; the request itself uses the raw field text.
     */
    private String encryptedAmount = "";
    /**
     * Filled from the arguments in onCreate only when FromSelectBank is present; otherwise they
     * stay empty, so the header shows no name and the logo falls back to the default drawable.
     */
    private String bankId = "", bankName = "", bankUrl = "";

    /**
     * Extra keys read when handling request code 510; the other device results read the
     * DEVICE_INFO literal directly.
     */
    private String deviceInfoKey = "DEVICE_INFO";
    private String rdServiceInfoKey = "RD_SERVICE_INFO";

    private SharedPreferences preferences;
    /**
     * One flag per supported device, read from default shared preferences; the first true flag in
     * declaration order decides deviceType.
     */
    private Boolean secugenSelected, precisionSelected, evoluteSelected, mantraSelected, startekSelected;
    /**
     * Device code 1 to 5 matching the five flags in order; it stays 0 until a flag is found and is
     * passed both to the presenter and, as a string, to the request.
     */
    private int deviceType;
    private FlexboxLayout chipLayout;
    private AepsUtils appUtils;
    private DeviceHelper deviceHelper;

    /**
     * Elapsed-realtime stamp of the last accepted proceed tap, used for the one-second debounce.
     */
    private long lastClickTime = 0;

    /**
     * Retained holder that keeps the presenters across recreation; null when no activity was
     * attached during onCreateView.
     */
    private FragmentStateHolder fragmentHelper = null;
    /**
     * Written by the worker thread in startAuthentication and read by messageHandler on what 2,
     * after the worker has sent that message.
     */
    private HashMap<String, String> responseMap = null;
    private Dialog progressDialog = null;
    /**
     * Filled on the worker thread just before the request is built; merchantId and merchantKey
     * come from indices 0 and 1 of getMobileAndPin.
     */
    String terminalId = "", amountValue = "", deviceSerial = "";
    String deviceId = "";
    String ipAddress = "";
    String imeiNumber = "";
    String merchantId = "";
    String merchantKey = "";
    String mobileNumber = "";
    /**
     * Raw device-info extra from the latest device result; parsed to get the serial number and
     * forwarded unchanged in the success bundle.
     */
    String secugenDeviceInfo = "";
    /**
     * Masked card number captured at each proceed tap and forwarded in the success bundle.
     */
    private String maskedAadhaarNo = "";
    private Thread workerThread;
    /**
     * A fresh Message is created before each send, because a Message already handed to the queue
     * cannot be sent again.
     */
    private Message message;
    /**
     * deviceSerialNo comes from the parsed device info; deviceName and macAddress are read once in
     * onCreateView and used only in the success bundle.
     */
    private String deviceSerialNo = "", deviceName = "", macAddress = "";

    /**
     * Defaults to true; when the arguments give false, the not-available notice is shown and the
     * flag is still passed to the presenter on every proceed.
     */
    private boolean isWithdraw = true;
    private String notAvailableMessage = "";


    /**
     * Always the BiometricDevicePresenter instance, either newly built or fetched from the holder
     * in setupPresenter.
     */
    private BiometricDeviceContract.DeviceContractView presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Arguments are read only when FromSelectBank is present, and getBoolean defaults
        // IsWithdraw to true when that key is absent.
        if (bundle != null && bundle.containsKey("FromSelectBank")) {
            bankId = (String) bundle.get("SelectedBankId");
            bankName = (String) bundle.get("SelectedBankName");
            bankUrl = (String) bundle.get("SelectedBankUrl");
            isWithdraw = bundle.getBoolean("IsWithdraw",true);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_withdraw_money, container, false);

        // The helpers are created here, and onActivityResult and messageHandler use appUtils
        // later, so both rely on this view creation having run.
        deviceHelper = new DeviceHelper();
        appUtils = new AepsUtils();

        if (getActivity() != null) {
            // Uses the activity's framework FragmentManager, not the support one, to keep the
            // retained state.
            fragmentHelper = new FragmentStateHolder(getActivity().getFragmentManager(), "Fragment");
        } else {
            fragmentHelper = null;
        }


        scanButton = rootView.findViewById(R.id.ibScan);
        headerLayout = rootView.findViewById(R.id.headerLinear);

        headerLayout.setVisibility(View.GONE);

        aadhaarCardView = rootView.findViewById(R.id.withdrawAdhaar);
        amountEdit = rootView.findViewById(R.id.etAmount);
        mobileEdit = rootView.findViewById(R.id.etUserMobile);
        // Allows a leading sign and a decimal point in addition to digits.
        amountEdit.setKeyListener(DigitsKeyListener.getInstance(true, true));
        proceedButton = rootView.findViewById(R.id.btnProceedScan);
        proceedButton.setEnabled(true);
        chipLayout = rootView.findViewById(R.id.flexbox_drawable);

        bankLogo = rootView.findViewById(R.id.icBank);
        bankNameText = rootView.findViewById(R.id.tvBankName);

        deviceNameText = rootView.findViewById(R.id.tvSelectDevice);
        settingsIcon = rootView.findViewById(R.id.ivSetting);
        serviceUnavailableText = rootView.findViewById(R.id.tvServiceNotAvailable);
        bankNameText.setText(bankName);


        // Built from the Withdraw string resource plus fixed text; shown only when isWithdraw is
        // false.
        notAvailableMessage = getString(R.string.Withdraw) + " " + "not available for this bank";


        // Single-select mode keeps at most one amount chip highlighted at a time.
        ChipCloudConfig config = new ChipCloudConfig()
                .selectMode(ChipCloud.ChipMode.single)
                .checkedChipColor(getResources().getColor(R.color.colorPrimary))
                .checkedTextColor(getResources().getColor(R.color.colorWhite))
                .uncheckedChipColor(Color.parseColor("#e0e0e0"))
                .uncheckedTextColor(getResources().getColor(R.color.colorPrimary));

        // Quick-pick amount chips fill the amount field when tapped
        ChipCloud cloud = new ChipCloud(getActivity(), chipLayout, config);
        // The chips are labelled from ErrorMessages.AMOUNTS, so the listener can map a chip index
        // straight back into the same array.
        cloud.addChips(ErrorMessages.AMOUNTS);
        cloud.setListener(new ChipSelectionListener() {
            @Override
            public void onChipChanged(int index, boolean selected, boolean isUserAction) {
                // Only user taps write the field; selection changes made in code leave the typed
                // amount alone. Example: tapping the chip at index 2 writes AMOUNTS[2] into the
                // amount field.
                if (isUserAction) {
                    String chip = ErrorMessages.AMOUNTS[index];
                    amountEdit.setText(chip);
                }

            }
        });


        deviceName = appUtils.getDeviceName(getActivity());
        macAddress = appUtils.getMacAddress(getActivity());

        if (isWithdraw) {
            serviceUnavailableText.setVisibility(View.GONE);
            serviceUnavailableText.setText("");
        } else {
            serviceUnavailableText.setVisibility(View.VISIBLE);
            serviceUnavailableText.setText(notAvailableMessage);
        }

        // The URL is loaded only when it is non-empty and not the literal text null; otherwise the
        // default drawable is set as the logo background.
        if (!bankUrl.equalsIgnoreCase("") && bankUrl != null && !bankUrl.equalsIgnoreCase("null") && !bankUrl.isEmpty()) {
            try {
                // fit() scales the image to the ImageView bounds and the placeholder shows while
                // loading; both callbacks do nothing.
                Picasso.with(getActivity()).load(bankUrl).fit()
                        .placeholder(R.drawable.sbi1)
                        .into(bankLogo, new Callback() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onError() {
                            }
                        });
            } catch (Exception e) {
                // An exception thrown while starting the load falls back to the same default
                // drawable.
                e.printStackTrace();
                bankLogo.setBackgroundResource(R.drawable.sbi1);
            }

        } else {
            bankLogo.setBackgroundResource(R.drawable.sbi1);

        }

        // Runs before any click listener is attached, so presenter is set by the time proceed can
        // be tapped.
        setupPresenter();


        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        secugenSelected = preferences.getBoolean("prefSecugen", false);
        precisionSelected = preferences.getBoolean("prefPrecision", false);
        evoluteSelected = preferences.getBoolean("prefEvolute", false);
        mantraSelected = preferences.getBoolean("prefMantra", false);
        startekSelected = preferences.getBoolean("prefStartek", false);

        // With no device chosen, the selection screen opens with request code 3, and deviceType
        // stays 0 until loadDevicePreferences runs on that result.
        if (!secugenSelected && !precisionSelected && !evoluteSelected && !mantraSelected && !startekSelected) {
            Intent intent = new Intent(getActivity(), Activity_SelectDevice.class);
            getActivity().startActivityForResult(intent, 3);

        } else {

            // The flags are tested in a fixed order, so if several are true the earliest wins; for
            // example, with the second and fourth flags both true, deviceType becomes 2.
            if (secugenSelected) {

                deviceNameText.setText("Secugen");
                deviceType = 1;
            } else if (precisionSelected) {

                deviceNameText.setText("Precision");
                deviceType = 2;

            } else if (evoluteSelected) {

                deviceNameText.setText("Evolute");
                deviceType = 3;

            } else if (mantraSelected) {

                deviceNameText.setText("Mantra");
                deviceType = 4;

            } else if (startekSelected) {

                deviceNameText.setText("Startek");
                deviceType = 5;

            } else {
                deviceNameText.setText(R.string.select_device);
            }


        }


        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Ignore repeated taps within one second
                if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) {
                    return;
                }
                // The stamp is updated only on an accepted tap: with taps at 5000 ms and 5600 ms
                // the second is dropped (600 < 1000), and a tap at 6100 ms passes (1100).
                lastClickTime = SystemClock.elapsedRealtime();

                // Card number, validity and masked form are read at tap time; the masked value is
                // kept for the success bundle, and the presenter receives the raw value and
                // validity.
                String aadhaarNo = aadhaarCardView.getCardNumber();
                boolean isValidCard = aadhaarCardView.isValid();
                maskedAadhaarNo = aadhaarCardView.getMaskedAadhaarNo();

                // The presenter receives the edit fields and the proceed button itself; every
                // device-result or server failure below that shows a dialog also re-enables that
                // button.
                presenter.showPairForm(aadhaarNo, amountEdit, mobileEdit, bankId, isValidCard, deviceType, proceedButton, isWithdraw);

            }
        });

        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The scanner result returns as request 9001, and its uid fills the card field.
                Intent intent = new Intent(getActivity(), BarcodeCaptureActivity.class);
                getActivity().startActivityForResult(intent, 9001);

            }
        });


        settingsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the same selection screen as on first launch; request 3 makes
                // onActivityResult reload the choice.
                Intent intent = new Intent(getActivity(), Activity_SelectDevice.class);
                getActivity().startActivityForResult(intent, 3);
            }
        });


        return rootView;

    }

    /**
     * On the first creation, both presenters are built and stored in the retained FragmentStateHolder
     * so they survive recreation. Later passes fetch the stored device presenter and rebind it to
     * this host. Without a helper the presenters live only as long as this fragment.
     */
    private void setupPresenter() {
        if (fragmentHelper != null) {
            if (fragmentHelper.firstTimeIn2()) {
                BiometricDevicePresenter devicePresenter = new BiometricDevicePresenter(this);

                PairFormPresenter pairPresenter = new PairFormPresenter(devicePresenter);
                // The two presenters refer to each other: the pair presenter is built with the
                // device presenter and then set as its listener.
                devicePresenter.setListener(pairPresenter);

                fragmentHelper.putStateByClass(devicePresenter);
                fragmentHelper.putStateByClass(pairPresenter);

                this.presenter = devicePresenter;
            } else {
                this.presenter = (BiometricDeviceContract.DeviceContractView) fragmentHelper.getState(BiometricDevicePresenter.class.getName());
                // The stored presenter is cast back to the contract type and rebound to this
                // fragment before use.
                presenter.bindHost(this);
            }
        } else {
            // Without a holder, the pair is rebuilt on each view creation and nothing is stored.
            BiometricDevicePresenter devicePresenter = new BiometricDevicePresenter(this);

            PairFormPresenter pairPresenter = new PairFormPresenter(devicePresenter);
            devicePresenter.setListener(pairPresenter);


            this.presenter = devicePresenter;
            presenter.bindHost(this);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 1, 4 and 6 share one check with parseDeviceInfo, code 2 uses parseDeviceInfoAlt,
        // 510 checks the RD status first, 9001 is the barcode scan and 3 is device selection. All
        // except 9001 and 3 need non-null data, and a result that is not OK is ignored without
        // re-enabling proceed.
        if (requestCode == 1 && data != null) {

            if (resultCode == Activity.RESULT_OK) {
                secugenDeviceInfo = data.getStringExtra("DEVICE_INFO");

                DeviceResponseBean deviceResponseBean = new DeviceResponseBean();
                deviceResponseBean = appUtils.parseDeviceInfo(secugenDeviceInfo);

                // Both parsed fields must be non-empty; otherwise proceed is re-enabled and a
                // not-connected dialog is shown.
                String deviceInfo_mc = deviceResponseBean.getDeviceInfo_mc();
                String deviceInfo_dc = deviceResponseBean.getDeviceInfo_dc();

                if (!deviceInfo_mc.equalsIgnoreCase("") && !deviceInfo_mc.isEmpty() && deviceInfo_mc != null &&
                        !deviceInfo_dc.equalsIgnoreCase("") && !deviceInfo_dc.isEmpty() && deviceInfo_dc != null) {
                    // The serial is rejected when empty or equal to the literal text null; only a
                    // real serial leads to startAuthentication, which sends it in the request.
                    deviceSerialNo = deviceResponseBean.getAdditionalInfoSrnoValue();

                    if (deviceSerialNo != null && !deviceSerialNo.equals("") && !deviceSerialNo.equals("null") && !deviceSerialNo.isEmpty()) {
                        startAuthentication();
                    } else {
                        proceedButton.setEnabled(true);
                        appUtils.showStatusDialog("Biometric Device Not Connected properly.", getActivity());
                    }

                } else {
                    proceedButton.setEnabled(true);
                    appUtils.showStatusDialog("Biometric Device Not Connected", getActivity());
                }


            }
        } else if (requestCode == 510 && data != null) {

            if (resultCode == Activity.RESULT_OK) {


                // If either marker extra is present, with any value, the flow ends before the RD
                // info is parsed; DNC is checked before DNR.
                String dd1 = data.getStringExtra("DNC");
                String dd2 = data.getStringExtra("DNR");
                secugenDeviceInfo = data.getStringExtra(deviceInfoKey);
                String data1 = data.getStringExtra(rdServiceInfoKey);

                if (dd1 != null) {
                    proceedButton.setEnabled(true);
                    appUtils.showStatusDialog("Biometric Device Not Connected", getActivity());
                } else if (dd2 != null) {
                    proceedButton.setEnabled(true);
                    appUtils.showStatusDialog("Attach Registered Device", getActivity());
                } else if (data1 != null && !data1.isEmpty()) {
                    RDServiceParser rdServiceParser = new RDServiceParser();
                    RDServiceInfo rdServiceInfo = rdServiceParser.parseRdServiceInfo(data1);
                    if (rdServiceInfo != null) {
                        // Only an RD status of "Ready" proceeds. If the parser returns null, a
                        // dialog is shown and the proceed button is re-enabled.
                        if (rdServiceInfo.status.equalsIgnoreCase("Ready")) {

                            // Past the Ready check, the same field and serial checks as request 1
                            // apply.
                            DeviceResponseBean deviceResponseBean = new DeviceResponseBean();
                            deviceResponseBean = appUtils.parseDeviceInfo(secugenDeviceInfo);

                            String deviceInfo_mc = deviceResponseBean.getDeviceInfo_mc();
                            String deviceInfo_dc = deviceResponseBean.getDeviceInfo_dc();

                            if (!deviceInfo_mc.equalsIgnoreCase("") && !deviceInfo_mc.isEmpty() && deviceInfo_mc != null &&
                                    !deviceInfo_dc.equalsIgnoreCase("") && !deviceInfo_dc.isEmpty() && deviceInfo_dc != null) {
                                deviceSerialNo = deviceResponseBean.getAdditionalInfoSrnoValue();

                                if (deviceSerialNo != null && !deviceSerialNo.equals("") && !deviceSerialNo.equals("null") && !deviceSerialNo.isEmpty()) {
                                    startAuthentication();
                                } else {
                                    proceedButton.setEnabled(true);
                                    appUtils.showStatusDialog("Biometric Device Not Connected properly.", getActivity());
                                }

                            } else {
                                proceedButton.setEnabled(true);
                                appUtils.showStatusDialog("Biometric Device Not Connected", getActivity());
                            }

                        } else {
                            proceedButton.setEnabled(true);
                            appUtils.showStatusDialog("Device not Ready", getActivity());
                        }
                    } else {
                        proceedButton.setEnabled(true);
                        appUtils.showStatusDialog("RD Service information invalid", getActivity());
                    }

                } else {
                    proceedButton.setEnabled(true);
                    appUtils.showStatusDialog("RD Service information empty", getActivity());
                }


            }
        } else if (requestCode == 9001) {
            if (resultCode == CommonStatusCodes.SUCCESS) {
                if (data != null) {
                    // The scanned result is read from the Barcode parcelable extra.
                    Barcode barcode = (Barcode) data.getParcelableExtra("Barcode");

                    // barcode.displayValue holds the scanned payload passed to the XML parser; only the uid
                    // is taken from it.
                    String uidValue = appUtils.parseBarcodeXml(barcode.displayValue).getUid();
                    uidValue.replace(" ", "%20").trim();
                    // The uid from the scan fills the card view, after which the user still taps
                    // proceed as usual.
                    aadhaarCardView.setCardNumber(uidValue);

                } else {
                    Toast.makeText(getActivity(), "No barcode captured, intent data is null", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getActivity(), "Error reading barcode", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 2 && data != null) {
            if (resultCode == Activity.RESULT_OK) {
                // Same flow as request 1, except parsing uses parseDeviceInfoAlt and a missing
                // field yields the bluetooth connectivity message.
                secugenDeviceInfo = data.getStringExtra("DEVICE_INFO");

                DeviceResponseBean deviceResponseBean = new DeviceResponseBean();
                deviceResponseBean = appUtils.parseDeviceInfoAlt(secugenDeviceInfo);

                String deviceInfo_mc = deviceResponseBean.getDeviceInfo_mc();
                String deviceInfo_dc = deviceResponseBean.getDeviceInfo_dc();

                if (!deviceInfo_mc.equalsIgnoreCase("") && !deviceInfo_mc.isEmpty() && deviceInfo_mc != null &&
                        !deviceInfo_dc.equalsIgnoreCase("") && !deviceInfo_dc.isEmpty() && deviceInfo_dc != null) {
                    deviceSerialNo = deviceResponseBean.getAdditionalInfoSrnoValue();

                    if (deviceSerialNo != null && !deviceSerialNo.equals("") && !deviceSerialNo.equals("null") && !deviceSerialNo.isEmpty()) {
                        startAuthentication();
                    } else {
                        proceedButton.setEnabled(true);
                        appUtils.showStatusDialog("Biometric Device Not Connected properly.", getActivity());
                    }

                } else {
                    proceedButton.setEnabled(true);
                    appUtils.showStatusDialog("Biometric Device not detected. Check bluetooth connectivity.", getActivity());
                }
            }
        } else if (requestCode == 4 && data != null) {
            // Identical to request 1 apart from the code; data was already checked for null above.
            if (resultCode == Activity.RESULT_OK && data != null) {
                secugenDeviceInfo = data.getStringExtra("DEVICE_INFO");

                DeviceResponseBean deviceResponseBean = new DeviceResponseBean();
                deviceResponseBean = appUtils.parseDeviceInfo(secugenDeviceInfo);

                String deviceInfo_mc = deviceResponseBean.getDeviceInfo_mc();
                String deviceInfo_dc = deviceResponseBean.getDeviceInfo_dc();

                if (!deviceInfo_mc.equalsIgnoreCase("") && !deviceInfo_mc.isEmpty() && deviceInfo_mc != null &&
                        !deviceInfo_dc.equalsIgnoreCase("") && !deviceInfo_dc.isEmpty() && deviceInfo_dc != null) {
                    deviceSerialNo = deviceResponseBean.getAdditionalInfoSrnoValue();

                    if (deviceSerialNo != null && !deviceSerialNo.equals("") && !deviceSerialNo.equals("null") && !deviceSerialNo.isEmpty()) {
                        startAuthentication();
                    } else {
                        proceedButton.setEnabled(true);
                        appUtils.showStatusDialog("Biometric Device Not Connected properly.", getActivity());
                    }

                } else {
                    proceedButton.setEnabled(true);
                    appUtils.showStatusDialog("Biometric Device Not Connected", getActivity());
                }
            }
        } else if (requestCode == 6 && data != null) {
            if (resultCode == Activity.RESULT_OK) {
                secugenDeviceInfo = data.getStringExtra("DEVICE_INFO");

                DeviceResponseBean deviceResponseBean = new DeviceResponseBean();
                deviceResponseBean = appUtils.parseDeviceInfo(secugenDeviceInfo);

                String deviceInfo_mc = deviceResponseBean.getDeviceInfo_mc();
                String deviceInfo_dc = deviceResponseBean.getDeviceInfo_dc();

                if (!deviceInfo_mc.equalsIgnoreCase("") && !deviceInfo_mc.isEmpty() && deviceInfo_mc != null &&
                        !deviceInfo_dc.equalsIgnoreCase("") && !deviceInfo_dc.isEmpty() && deviceInfo_dc != null) {
                    deviceSerialNo = deviceResponseBean.getAdditionalInfoSrnoValue();

                    if (deviceSerialNo != null && !deviceSerialNo.equals("") && !deviceSerialNo.equals("null") && !deviceSerialNo.isEmpty()) {
                        startAuthentication();
                    } else {
                        proceedButton.setEnabled(true);
                        appUtils.showStatusDialog("Biometric Device Not Connected properly.", getActivity());
                    }
                } else {
                    proceedButton.setEnabled(true);
                    appUtils.showStatusDialog("Biometric Device Not Connected", getActivity());
                }

            }
        } else if (requestCode == 3) {
            // Re-reads the device flags after the selection screen for any result code, even with
            // null data.
            loadDevicePreferences();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Runs the request off the main thread: the worker posts what 1 so the handler shows the
     * progress dialog, gathers merchant credentials and device identifiers, builds the request,
     * stores the returned map in responseMap and posts what 2. Only creating and starting the
     * thread sit inside the try, so errors raised inside run are not caught here.
     */
    private void startAuthentication() {

        try {

            workerThread = new Thread(new Runnable() {
                public void run() {

                    message = new Message();
                    message.what = 1;
                    messageHandler.sendMessage(message);


                    String[] mobileAndPin = appUtils.getMobileAndPin(getActivity());
                    merchantId = mobileAndPin[0];
                    merchantKey = mobileAndPin[1];


                    deviceId = appUtils.getAndroidId(getActivity());
                    ipAddress = DeviceHelper.getIpAddress(getActivity());
                    imeiNumber = appUtils.getDeviceAddressesJoined(getActivity());
                    amountValue = amountEdit.getText().toString();
                    mobileNumber = mobileEdit.getText().toString();
                    // The return value of getOldFreshnessKey is discarded; only the new freshness
                    // key is sent.
                    appUtils.getOldFreshnessKey(getActivity());
                    String newFreshnessKey = appUtils.getNewFreshnessKey(getActivity());

                    // The string 3 passed here matches ServiceType 3 in the success bundle;
                    // deviceType is sent as a decimal string, so device code 4 goes out as "4".
                    responseMap = RequestBuilder2.buildRequest(merchantId, merchantKey, aadhaarNo, amountValue, bankId, deviceId, ipAddress, imeiNumber,
                            mobileNumber, String.valueOf(3), String.valueOf(deviceType), deviceSerialNo, newFreshnessKey);


                    message = new Message();
                    message.what = 2;
                    messageHandler.sendMessage(message);
                }
            });
            // start() returns at once; the dialog and the response are handled later by
            // messageHandler, which was created with the looper of the thread that constructed
            // this fragment.
            workerThread.start();
        } catch (Exception e) {
        }
    }

    // what == 1 shows the progress dialog, what == 2 handles the server response
    private Handler messageHandler = new Handler() {
        @Override
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {


            // Branches on the msg parameter, so each message sent by the worker runs its own branch once.
            if (msg.what == 1) {
                progressDialog = appUtils.createProgressDialog("Wait",
                        "Processing your request...", getHostActivity());
                progressDialog.show();
            }

            if (msg.what == 2) {


                // The dialog is dismissed only if it is still showing, so one that was already
                // closed is left alone.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // The stored new freshness key must equal the OldSessionKey returned by the
                // server; only then are both keys saved and the status read. Example: stored key
                // K1 with response keys K1 (old) and K2 (new) passes, and saveFreshnessKeys
                // receives K1 and K2.
                String oldSessionKey = responseMap.get("OldSessionKey");
                String newSessionKey = responseMap.get("NewSessionKey");
                String newFreshnessKey = appUtils.getNewFreshnessKey(getActivity());

                if (newFreshnessKey.equalsIgnoreCase(oldSessionKey)) {

                    appUtils.saveFreshnessKeys(getActivity(), oldSessionKey, newSessionKey);

                    // STCODE is parsed as an int: 0 opens the biometric screen, 1 and any unlisted
                    // code show STMSG, -2 shows a login redirect and 77 a server-down message.
                    int statusCode = Integer.parseInt(responseMap.get("STCODE"));
                    String statusMessage = responseMap.get("STMSG");

                    if (statusCode == 0) {

                        String trnId = responseMap.get("TRNID");

                        String timeStamp = responseMap.get("TimeStamp");
                        String stan = responseMap.get("Stan");
                        String requestId = responseMap.get("RequestID");
                        String dynamicUrl = responseMap.get("DynamicURL");

                        // Carries the form data, the device info and name, the server's
                        // transaction identifiers and the FromWithdrawMoney marker to
                        // Activity_Biometric_Main.
                        Bundle bundle = new Bundle();
                        bundle.putString("UserAdhaarNo", aadhaarNo);
                        bundle.putString("UserMaskedAdhaarNo", maskedAadhaarNo);
                        bundle.putString("UserAmount", encryptedAmount);
                        bundle.putString("SelectedBankId", bankId);
                        bundle.putInt("ServiceType", 3);
                        bundle.putString("SecugenDeviceInfo", secugenDeviceInfo);
                        bundle.putString("SelectedBankName", bankName);
                        bundle.putString("SelectedBankUrl", bankUrl);
                        bundle.putString("TrnId", trnId);
                        bundle.putString("KEY_TimeStamp", timeStamp);
                        bundle.putString("KEY_STAN", stan);
                        bundle.putString("KEY_RequestID", requestId);
                        bundle.putString("KEY_DynamicURL", dynamicUrl);
                        bundle.putInt("KEY_DEVICE_TYPE", deviceType);
                        bundle.putString("DeviceName", deviceName);
                        bundle.putString("MacAddress", macAddress);
                        bundle.putString("FromWithdrawMoney", "true");

                        Intent intent = new Intent(getActivity(), Activity_Biometric_Main.class);
                        intent.putExtras(bundle);
                        startActivity(intent);

                    } else if (statusCode == 1) {
                        proceedButton.setEnabled(true);
                        appUtils.showStatusDialog(statusMessage,getHostActivity());

                    } else if (statusCode == -2) {
                        proceedButton.setEnabled(true);
                        appUtils.showLoginRedirectDialog("Session Expired", statusMessage, getActivity());
                    } else if (statusCode == 77) {
                        proceedButton.setEnabled(true);
                        appUtils.showServerDownDialog("The server is temporarily unable to process your request. Try again later.", getHostActivity());
                    }
                    else {
                        proceedButton.setEnabled(true);
                        appUtils.showStatusDialog(statusMessage,getHostActivity());

                    }

                } else {
                    // On a key mismatch nothing is saved, so the stored freshness keys stay as
                    // they were.
                    proceedButton.setEnabled(true);
                    appUtils.showLoginRedirectDialog("Error", "Authnetication Failed!!!", getActivity());
                }
            }
        }

    };



    @Override
    public Activity getHostActivity() {
        // Returns null while the fragment is detached; getAppActivity below behaves the same.
        return getActivity();
    }

    @Override
    public Activity getAppActivity() {
        return getActivity();
    }

    @Override
    public void showToast(Toast toast) {
        // Shows the toast built by the presenter, leaving its text and duration as given.
        toast.show();
    }

    @Override
    public void showMessage(String aadhaarNo, String amountText) {
        // Called back by the presenter; it must run before a device result reaches
        // startAuthentication, which sends this stored card number in the request.
        this.aadhaarNo = aadhaarNo;
        encryptedAmount = appUtils.formatAmount(amountText);
    }

    /**
     * Re-reads the five device flags after the selection screen and updates the label and
     * deviceType in the same order as onCreateView; with no flag set, the label asks for a device
     * and deviceType keeps its earlier value.
     */
    private void loadDevicePreferences() {

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        secugenSelected = preferences.getBoolean("prefSecugen", false);
        precisionSelected = preferences.getBoolean("prefPrecision", false);
        evoluteSelected = preferences.getBoolean("prefEvolute", false);
        mantraSelected = preferences.getBoolean("prefMantra", false);
        startekSelected = preferences.getBoolean("prefStartek", false);

        if (secugenSelected) {

            deviceNameText.setText("Secugen");
            deviceType = 1;
        } else if (precisionSelected) {

            deviceNameText.setText("Precision");
            deviceType = 2;

        } else if (evoluteSelected) {

            deviceNameText.setText("Evolute");
            deviceType = 3;

        } else if (mantraSelected) {

            deviceNameText.setText("Mantra");
            deviceType = 4;

        } else if (startekSelected) {

            deviceNameText.setText("Startek");
            deviceType = 5;

        } else {
            deviceNameText.setText(R.string.select_device);
        }

    }
}
