/*
 * Validates a withdrawal form and starts a fingerprint capture through an external RD service app
 * chosen by device type. showPairForm checks the inputs in a fixed order and, when all pass, calls
 * startDeviceCapture directly. onSessionResult hands a session check to handleSessionResult, which
 * updates stored keys and balances before checkBalance either opens the top-up screen or starts
 * the capture. showPairForm must run first, since it sets the amount, device type, Aadhaar number
 * and submit button that the later steps read.
 */
package com.ralsanor.presenter2;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralsanor.Activity_WalletTopUp;
import com.ralsanor.R;
import com.ralsanor.Utils.AepsUtils;
import com.ralsanor.Utils.BalanceFetchTask;
import com.ralsanor.Utils.BiometricCallback;
import com.ralsanor.mvp.BiometricDeviceContract;
import com.ralsanor.mvp.PairFormContract.PairFormHost;
import com.ralsanor.mvp.PairFormContract.PairFormMarker;
import com.ralsanor.mvp.PairFormContract.PairFormPresenterMarker;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public class BiometricDevicePresenter implements BiometricCallback, BiometricDeviceContract.DeviceContractView,
        PairFormPresenterMarker {
    private PairFormMarker listener;
    /**
     * Selects the capture branch in startDeviceCapture: values 1 to 5 each map to one RD service
     * package, and any other value shows "No Device Selected".
     */
    private int deviceType;
    private AepsUtils deviceUtils;
    /**
     * Weak, so the presenter does not keep the host alive; once the host is collected, get()
     * returns null and callers of getView fail with a NullPointerException.
     */
    private WeakReference<PairFormHost> viewRef;
    private Button submitButton;
    private Intent deviceIntent;
    private String pb510Model = "PB510";
    private String pbAbas400Model ="PBABAS400";

    /**
     * Empty defaults; amount and walletBalance must later parse as numbers for checkBalance to go
     * on.
     */
    private String bankName = "", bankCode = "",  walletBalance = "", amount = "", aadhaarNumber = "";
    private BalanceFetchTask utilHelper = null;
    private boolean sessionValid = false;
    private HashMap<String, String> sessionResponse = null;

    /**
     * Only stores the view and creates the helper; no view calls happen until a form is submitted.
     */
    public BiometricDevicePresenter(PairFormHost view) {
        this.viewRef = new WeakReference<PairFormHost>(view);
        this.deviceUtils = new AepsUtils();
    }

    // Returns the attached view; throws if no view reference is held
    private PairFormHost getView() throws NullPointerException {
        if (viewRef == null)
            throw new NullPointerException("View is unavailable");
        else {
            return viewRef.get();
        }
    }
    @Override
    public void bindHost(PairFormHost view) {
        viewRef = new WeakReference<>(view);
    }

    public void setListener(final PairFormMarker listener) {
        this.listener= listener;
    }

    /**
     * Builds the toast without showing it; the host's showToast decides when it appears.
     */
    private Toast makeToast(String message) {
        return Toast.makeText(getView().getAppActivity(), message, Toast.LENGTH_SHORT);
    }

    public Activity getActivity() {
        Activity appActivity = null;
        try {
            appActivity  = this.getView().getAppActivity();
        }
        catch (NullPointerException npe) {
            appActivity = null;
        }
        return appActivity;
    }

    /**
     * Same null handling as getActivity, but asks the host's getActivity method instead of
     * getAppActivity.
     */
    public Activity getFallbackActivity() {
        Activity appActivity = null;
        try {
            appActivity  = this.getView().getActivity();
        }
        catch (NullPointerException npe) {
            appActivity = null;
        }
        return appActivity;
    }

    /**
     * The first failing check shows one toast and ends the flow, in this order: withdrawal
     * support, Aadhaar present, at least 12 characters, isBioVaid, mobile present, at least 10
     * characters, amount present, numeric and not negative, bank chosen. For example an Aadhaar of
     * "12345" stops with the 12-digit message even when every other field is empty.
     */
    @Override
    public void showPairForm(final String aadhaarNumber, EditText amountEt, EditText numberEt,String bankName, boolean isBioVaid, int deviceType, Button submitButton, boolean isWidthdraw) {
        this.submitButton = submitButton;
        this.aadhaarNumber = aadhaarNumber;
        // Kept trimmed in the field because checkBalance parses it again after the session result
        // arrives.
        this.amount = amountEt.getText().toString().trim();
        String phone = numberEt.getText().toString().trim();
        // These lines run before the try, so a missing host or an array shorter than two entries
        // raises an exception to the caller instead of being swallowed.
        deviceUtils.getMinBalance(getFallbackActivity());
        this.deviceType = deviceType;
        final String[] mobileAndPin = deviceUtils.getMobileAndPin(getView().getAppActivity());
        // The bank check below reads the bankName parameter, which shadows this field.
        this.bankName = mobileAndPin[0];
        this.bankCode = mobileAndPin[1];
        try {
            if(!isWidthdraw){
                String noWidthdrawText =getFallbackActivity().getString(R.string.Withdraw)+" not available for this bank";
                 getView().showToast(makeToast(noWidthdrawText));
            }else if (aadhaarNumber != null && !aadhaarNumber.equals("null") && !aadhaarNumber.equalsIgnoreCase("")) {
                // Only a lower bound: 13 or more characters pass on to the isBioVaid check.
                if (aadhaarNumber.length() < 12) {
                    getView().showToast(makeToast("AadhaarNo cannot be less than 12 digits."));
                } else if (!isBioVaid) {
                    getView().showToast(makeToast("Invalid Aadhaar Number"));
                } else if (phone.equalsIgnoreCase("")) {
                    getView().showToast(makeToast("Enter Mobile Number"));
                } else if (phone.length() < 10) {
                    getView().showToast(makeToast("MobileNo cannot be less than 10 digits."));
                } else if (amount.equalsIgnoreCase("")) {
                    getView().showToast(makeToast("Enter Amount"));
                } else {
                    // A non-numeric amount shows a message and stops the flow; negative values
                    // also stop it, and zero is allowed.
                    try {
                        double amt = Double.parseDouble(amount);
                        if (amt < 0) {
                            getView().showToast(makeToast("Amount cannot be less than Rs.0.00"));
                            return;
                        }
                    }catch (NumberFormatException nfe){
                        nfe.printStackTrace();
                        getView().showToast(makeToast("Enter valid Amount"));
                        return;
                    }
                    if (bankName.equalsIgnoreCase("")) {
                        getView().showToast(makeToast("Select Bank"));
                    } else {
                        // This path skips checkBalance; the balance comparison runs only from
                        // onSessionResult.
                        startDeviceCapture();
                    }
                }
            } else {
                getView().showToast(makeToast("Enter Aadhaar Number"));
            }
        }catch (Exception ex)
        {
            // Any other failure, including a null host from getView, is printed and the flow ends
            // with no message.
            ex.printStackTrace();
        }


    }

    /**
     * Stores the result first because handleSessionResult reads the fields rather than parameters.
     */
    @Override
    public void onSessionResult(boolean sessionValid, HashMap<String, String> sessionResponse)
    {
        this.sessionValid = sessionValid;
        this.sessionResponse = sessionResponse;
        handleSessionResult();
    }

    /**
     * A valid session needs a non-null sessionResponse. The stored key must equal OldSessionKey;
     * on a match the new key pair is saved and STCODE picks the branch: 0 saves the returned
     * balances and checks against AEPSWallet, 1 and any unlisted code check against the stored
     * server balance, -2 opens the login redirect, 77 the server-down dialog. A mismatch shows the
     * authentication failure redirect, and an invalid session falls back to the stored balance.
     */
    private void handleSessionResult()
        {
            if(sessionValid) {
                String oldSessionKey = sessionResponse.get("OldSessionKey");
                String newSessionKey = sessionResponse.get("NewSessionKey");
                String sessionKey = deviceUtils.getNewFreshnessKey(getActivity());
                if(sessionKey.equalsIgnoreCase(oldSessionKey)){
                    deviceUtils.saveFreshnessKeys(getActivity(), oldSessionKey, newSessionKey);
                    // parseInt throws NumberFormatException on a missing or non-numeric STCODE,
                    // and nothing here catches it.
                    int stCode = Integer.parseInt(sessionResponse.get("STCODE"));
                    String authMsgText = sessionResponse.get("STMSG");
                    if (stCode == 0) {
                        walletBalance = sessionResponse.get("AEPSWallet");
                        String bal = sessionResponse.get("BAL");
                        deviceUtils.saveBalances(bal, walletBalance, getFallbackActivity());
                        checkBalance();
                    } else if (stCode == 1) {
                        // Every branch except code 0 re-enables the button itself; code 0 leaves
                        // that to the later steps.
                        submitButton.setEnabled(true);
                        walletBalance = deviceUtils.getServerBalance(getActivity());
                        checkBalance();
                    } else if (stCode == -2) {
                        // session expired
                        submitButton.setEnabled(true);
                        deviceUtils.showLoginRedirectDialog("Session Expired", authMsgText, getActivity());
                    } else if (stCode == 77) {
                        submitButton.setEnabled(true);
                        deviceUtils.showServerDownDialog("The server is temporarily unable to process your request. Try again later.", getActivity());
                    } else {
                        // any other status code: fall back to the stored balance
                        submitButton.setEnabled(true);
                        walletBalance = deviceUtils.getServerBalance(getActivity());
                        checkBalance();
                    }
                }
                else {
                    submitButton.setEnabled(true);
                    deviceUtils.showLoginRedirectDialog("Error", "Authnetication Failed!!!", getActivity());
                }
            }else{
                submitButton.setEnabled(true);
                walletBalance = deviceUtils.getServerBalance(getActivity());
                checkBalance();
            }

        }

        /**
         * With amount "500" and walletBalance "300.50", 500 > 300.5 opens the top-up screen with
         * KEY_MAIN set to 2 and finishes the current activity; amount "200", or an amount equal to
         * the balance, starts the capture. A parse failure, for example an empty balance, is
         * caught, re-enables the button and shows nothing.
         */
        public void checkBalance() {
            try {
                Double amoutTb=Double.parseDouble(amount);
                Double blntCheck=Double.parseDouble(walletBalance);
                if(amoutTb != null && blntCheck != null) {
                    if (amoutTb > blntCheck) {
                        Intent intent = new Intent(getView().getAppActivity(), Activity_WalletTopUp.class);
                        intent.putExtra("KEY_MAIN", 2);
                        getActivity().startActivity(intent);
                        getActivity().finish();
                    } else {
                        startDeviceCapture();
                    }
                } else{
                    submitButton.setEnabled(true);
                    Toast.makeText(getActivity(), "Invalid Account", Toast.LENGTH_SHORT).show();}
            }catch (Exception ex)
            {
                submitButton.setEnabled(true);
                ex.printStackTrace();
                ex.getMessage();
            }
        }

        /**
         * Each branch asks the PackageManager whether an activity in that device's package handles
         * the INFO action; if one does it is started with the request code for the type (1 for
         * type 1, 510 for 2, 2 for 3, 4 for 4, 6 for 5), and the result comes back to the host
         * activity, otherwise an install prompt is shown.
         */
        private void startDeviceCapture()
            {
                submitButton.setEnabled(true);
                getView().showMessage(aadhaarNumber, amount);
                if (deviceType == 1)
                {
                    Intent rdServiceIntent = new Intent();
                    rdServiceIntent.setAction("in.gov.uidai.rdservice.fp.INFO");
                    rdServiceIntent.setPackage("com.secugen.rdservice");
                    PackageManager packageManager = getView().getAppActivity().getPackageManager();
                    List<ResolveInfo> list = packageManager.queryIntentActivities(rdServiceIntent, 0);
                    if (list.size() > 0) {
                        getView().getAppActivity().startActivityForResult(rdServiceIntent, 1);
                    } else {
                        submitButton.setEnabled(true);
                        String msg = "Install Secugen RDService app to proceed further.";
                        deviceUtils.promptInstallSecugenService(msg,getView().getAppActivity());
                    }
                }
                else if (deviceType == 2)
                {
                    // Precision
                    String model = deviceUtils.getUsbDeviceType(getView().getAppActivity());
                    // Defaults to this app's own package and is replaced by the matched model's
                    // package, which the install dialog receives if that package has no matching
                    // activity.
                    String rdServiceApp = getView().getAppActivity().getPackageName();
                    // No model, or one equal to neither constant, shows the not-connected dialog;
                    // the unknown-model case returns before deviceIntent is used.
                    if (model != null && !model.isEmpty()) {
                        if(model.equals( pb510Model)){
                            deviceIntent = new Intent();
                            deviceIntent.setAction("in.gov.uidai.rdservice.fp.INFO");
                            deviceIntent.setPackage("com.precision.pb510.rdservice");
                            rdServiceApp = "com.precision.pb510.rdservice";
                        } else if(model.equals(pbAbas400Model)) {
                            deviceIntent = new Intent();
                            deviceIntent.setAction("in.gov.uidai.rdservice.fp.INFO");
                            deviceIntent.setPackage("com.precision.tcs1s.rdservice");
                            rdServiceApp = "com.precision.tcs1s.rdservice";
                        } else {
                            rdServiceApp = getView().getAppActivity().getPackageName();
                            submitButton.setEnabled(true);
                            deviceUtils.showStatusDialog("Biometric Device Not Connected", getView().getAppActivity());
                            return;
                        }
                        PackageManager packageManager = getView().getAppActivity().getPackageManager();
                        List<ResolveInfo> list = packageManager.queryIntentActivities(deviceIntent, 0);
                        if (list.size() > 0) {
                            getView().getAppActivity().startActivityForResult(deviceIntent, 510);
                        }
                        else {
                            submitButton.setEnabled(true);
                            String msg = "Install Precision RDService app to proceed further.";
                            deviceUtils.showInstallDialogWithPackage(msg, getView().getAppActivity(), rdServiceApp);
                        }
                    }
                    else {
                        submitButton.setEnabled(true);
                        deviceUtils.showStatusDialog("Biometric Device Not Connected", getView().getAppActivity());
                    }
                }
                // Evolute
                else if (deviceType == 3) {

                    Intent rdServiceIntent = new Intent("in.gov.uidai.rdservice.fp.INFO");
                    rdServiceIntent.setPackage("com.evolute.rdservice");
                    PackageManager packageManager = getView().getAppActivity().getPackageManager();
                    // MATCH_DEFAULT_ONLY limits the query to activities that accept
                    // CATEGORY_DEFAULT, unlike the flag 0 the other branches pass.
                    List<ResolveInfo> list = packageManager.queryIntentActivities(rdServiceIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    if(list.size() > 0) {
                        getView().getAppActivity().startActivityForResult(rdServiceIntent, 2);
                    }
                    else {
                        submitButton.setEnabled(true);
                        String msg = "Install Evolute RDService app to proceed further.";
                        deviceUtils.showInstallRdServiceDialog(msg, getView().getAppActivity());
                    }
                }
                else if (deviceType == 4)
                {
                    Intent rdServiceIntent = new Intent();
                    rdServiceIntent.setAction("in.gov.uidai.rdservice.fp.INFO");
                    rdServiceIntent.setPackage("com.mantra.rdservice");
                    PackageManager packageManager = getView().getAppActivity().getPackageManager();
                    List<ResolveInfo> list = packageManager.queryIntentActivities(rdServiceIntent, 0);
                    if (list.size() > 0) {
                        getView().getAppActivity().startActivityForResult(rdServiceIntent, 4);
                    } else {
                        submitButton.setEnabled(true);
                        String msg = "Install Mantra RDService app to proceed further.";
                        deviceUtils.showInstallMantraDialog(msg,getView().getAppActivity());
                    }
                }
                else if (deviceType == 5)
                {
                    Intent rdServiceIntent=new Intent();
                    rdServiceIntent.setAction("in.gov.uidai.rdservice.fp.INFO");
                    rdServiceIntent.setPackage("com.acpl.registersdk");
                    PackageManager packageManager = getView().getAppActivity().getPackageManager();
                    List<ResolveInfo> list = packageManager.queryIntentActivities(rdServiceIntent, 0);
                    if (list.size()>0){
                        getView().getAppActivity().startActivityForResult(rdServiceIntent, 6);
                    }else {
                        submitButton.setEnabled(true);
                        String msg = "Install Startek RDService app to proceed further.";
                        deviceUtils.showInstallAcplDialog(msg, getView().getAppActivity());
                    }
                }
                else {
                    // Reached for any deviceType outside 1 to 5, including the default 0 before
                    // showPairForm sets it.
                    submitButton.setEnabled(true);
                    Toast.makeText(getFallbackActivity(), "No Device Selected", Toast.LENGTH_SHORT).show();
                }
            }


}
