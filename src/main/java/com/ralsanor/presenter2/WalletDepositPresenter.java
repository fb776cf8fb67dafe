/*
 * Validates a wallet deposit form, refreshes balances through BalanceFetchTask, then either sends
 * the user to wallet top-up or launches the selected biometric RD service. showFields stores the
 * Aadhaar number, amount, device type and credentials in fields, checks the inputs, and on success
 * disables Submit and starts the task with this object as its BiometricCallback. The task reports
 * through onSessionResult, which hands over to onTransactionCompleted; that verifies the freshness
 * key, takes the wallet balance from the response or from utils.getServerBalance, and calls
 * checkBalanceAndCapture. Failures before the task leave Submit alone; most failures after it
 * re-enable Submit.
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
import com.ralsanor.mvp.FieldFormContract;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public class WalletDepositPresenter
        implements BiometricCallback, FieldFormContract.FieldFormView,
        FieldFormContract.FieldFormPresenterMarker {
    /**
     * Set only by the deviceType 2 branch of checkBalanceAndCapture; the other branches use a
     * local that shadows it.
     */
    private Intent intent;
    /**
     * Copied in showFields because the device choice is needed only after the asynchronous balance
     * fetch.
     */
    private int deviceType;
    /**
     * Kept so the callback path can re-enable the button that showFields disabled.
     */
    private Button submitButton;

    private String pb510Model = "PB510";
    private String pbabas400Model = "PBABAS400";
    /**
     * mobile and pin come from utils.getMobileAndPin and are passed as the task's parameters.
     */
    private String mobile = "";
    private String pin = "";
    /**
     * Filled from the response or from utils.getServerBalance, then parsed as a double in
     * checkBalanceAndCapture.
     */
    private String aepsWalletBal = "";
    /**
     * Trimmed text of the amount field, parsed wherever a number is needed.
     */
    private String amount = "";
    private String aadharno = "";

    private BalanceFetchTask task = null;
    /**
     * Set together with map in onSessionResult; map stays null until the first callback.
     */
    private boolean isSessionActive = false;
    private HashMap<String, String> map = null;

    private WeakReference<FieldFormContract.FieldFormHost> viewRef;
    private FieldFormContract.FieldFormMarker listener;
    private AepsUtils utils;

    public WalletDepositPresenter(FieldFormContract.FieldFormHost view) {
        this.viewRef = new WeakReference<>(view);
        utils = new AepsUtils();
    }

    private FieldFormContract.FieldFormHost getView() throws NullPointerException {
        if (viewRef == null) {
            throw new NullPointerException("View is unavailable");
        }
        return viewRef.get();
    }

    @Override
    public void bindHost(FieldFormContract.FieldFormHost host) {
        viewRef = new WeakReference<>(host);
    }

    public void setListener(FieldFormContract.FieldFormMarker listener) {
        this.listener = listener;
    }

    /**
     * Built on the host's getAppActivity and returned unshown, for the host's showToast to
     * display.
     */
    private Toast makeToast(String message) {
        return Toast.makeText(getView().getAppActivity(), message, Toast.LENGTH_SHORT);
    }

    /**
     * This and getBaseActivity return null, not an exception, when viewRef is null or the host is
     * collected; they differ only in which host method they call.
     */
    public Activity getActivity() {
        Activity activity = null;
        try {
            activity = getView().getAppActivity();
        } catch (NullPointerException e) {
        }
        return activity;
    }

    public Activity getBaseActivity() {
        Activity activity = null;
        try {
            activity = getView().getActivity();
        } catch (NullPointerException e) {
        }
        return activity;
    }

    @Override
    public void showFields(String aadharno, EditText edtAmount, EditText edtMobileNo, String bankname,
            boolean isAadharValidate, int devicetype, Button submit, boolean isActive) {

        submitButton = submit;
        this.aadharno = aadharno;
        amount = edtAmount.getText().toString().trim();
        String mobileno = edtMobileNo.getText().toString().trim();
        // If this is null, parseDouble below throws NullPointerException, which the outer catch
        // only prints.
        String minamount = utils.getMinBalance(getBaseActivity());
        deviceType = devicetype;
        // Runs before the try block, so an exception here reaches the caller of showFields.
        String[] arr = utils.getMobileAndPin(getView().getAppActivity());
        mobile = arr[0];
        pin = arr[1];

        try {
            // Checked first; none of the validation failures in showFields touch Submit.
            if (!isActive) {
                String head = getBaseActivity().getString(R.string.Deposit)
                        + " not available for this bank";
                getView().showToast(makeToast(head));
                return;
            }

            // A null reference, the literal "null" and an empty string all count as missing.
            if (aadharno != null && !aadharno.equals("null") && !aadharno.equalsIgnoreCase("")) {
                if (aadharno.length() < 12) {
                    getView().showToast(makeToast("AadhaarNo cannot be less than 12 digits."));

                } else {
                    if (!isAadharValidate) {
                        getView().showToast(makeToast("Invalid Aadhaar Number"));
                    } else {
                        if (mobileno.equalsIgnoreCase("")) {
                            getView().showToast(makeToast("Enter Mobile Number"));
                        } else if (mobileno.length() < 10) {
                            getView().showToast(
                                    makeToast("MobileNo cannot be less than 10 digits."));

                        } else if (amount.equalsIgnoreCase("")) {
                            getView().showToast(makeToast("Enter Amount"));
                        } else if (Double.parseDouble(amount) < Double.parseDouble(minamount)) {
                            getView().showToast(makeToast("Amount cannot be less than Rs." + 1 + ".00"));
                        } else {
                            try {
                                // Has its own try, so a failing limit lookup is printed and
                                // validation goes on to the bank check. With a limit of 10000,
                                // "10000.01" is rejected with "Maximum Transaction Limit
                                // 10000.00", while exactly 10000 passes.
                                if (Double.valueOf(Double.parseDouble(amount)) > utils.getBalanceLimit(getView().getAppActivity())) {
                                    getView().showToast(makeToast("Maximum Transaction Limit " + String.format("%.2f", utils.getBalanceLimit(getView().getAppActivity()))));
                                    return;
                                }
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }

                            if (bankname.equalsIgnoreCase("")) {
                                getView().showToast(makeToast("Select Bank"));
                            } else {
                                boolean status = utils.isNetworkConnected(getView().getAppActivity());
                                if (status) {
                                    // Disabled before the task starts; only the later callback
                                    // paths re-enable it.
                                    submit.setEnabled(false);
                                    // Passing this as the callback makes onSessionResult the
                                    // point where the flow continues.
                                    task = new BalanceFetchTask(getBaseActivity(), this,
                                            true);
                                    task.execute(mobile, pin);
                                } else {
                                    utils.showStatusDialog("Not Connected to Internet. Please Check Internet Connectivity.",
                                            getView().getAppActivity());
                                }
                            }
                        }
                    }
                }
            } else {
                getView().showToast(makeToast("Enter Aadhaar Number"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSessionResult(boolean status, HashMap<String, String> response) {
        // Status and map are stored in fields before onTransactionCompleted reads them.
        isSessionActive = status;
        map = response;
        onTransactionCompleted();
    }

    private void onTransactionCompleted() {
        // When the session is not active the response is not checked at all, and the balance comes
        // from utils.getServerBalance.
        if (isSessionActive == true) {

            String oldSessionKey = map.get("OldSessionKey");
            String newSessionKey = map.get("NewSessionKey");

            String inShrdOldSesionKey = utils.getNewFreshnessKey(getActivity());
            // Case-insensitive; a missing OldSessionKey gives null, which never matches, so the
            // authentication-failed alert shows.
            if (inShrdOldSesionKey.equalsIgnoreCase(oldSessionKey)) {
                // Saved before STCODE is read, so the keys rotate whatever the status.
                utils.saveFreshnessKeys(getActivity(), oldSessionKey, newSessionKey);

                String status = map.get("STCODE");
                String statusmsg = map.get("STMSG");
                // parseInt throws NumberFormatException for a missing or non-numeric STCODE; this
                // method has no catch.
                int sdata = Integer.parseInt(status);

                // Only status 0 takes balances from the response and saves both; status 1 and
                // every code other than -2 and 77 use the stored server balance instead.
                if (sdata == 0) {

                    aepsWalletBal = map.get("AEPSWallet");
                    String mainWalletBal = map.get("BAL");
                    utils.saveBalances(mainWalletBal, aepsWalletBal, getBaseActivity());
                    checkBalanceAndCapture();

                } else if (sdata == 1) {
                    aepsWalletBal = utils.getServerBalance(getActivity());
                    checkBalanceAndCapture();

                } else if (sdata == -2) {
                    submitButton.setEnabled(true);
                    utils.showLoginAlertOk(
                            "Session Expired", "", statusmsg, getActivity(),
                            R.drawable.session_expired_icon);

                } else if (sdata == 77) {
                    submitButton.setEnabled(true);
                    utils.showServerDownDialog("The server is temporarily unable to process your request. Try again later.",
                            getActivity());
                } else {
                    aepsWalletBal = utils.getServerBalance(getActivity());
                    checkBalanceAndCapture();
                }
            } else {
                submitButton.setEnabled(true);
                utils.showLoginAlertOk("Error", "", "Authnetication Failed!!!", getActivity(),
                        R.drawable.access_denied_icon);
            }
        } else {
            aepsWalletBal = utils.getServerBalance(getActivity());
            checkBalanceAndCapture();
        }

    }

    public void checkBalanceAndCapture() {
        try {
            // A null or non-numeric amount or balance makes parseDouble throw, which ends in the
            // catch that re-enables Submit.
            Double amt = Double.parseDouble(amount);
            Double walletbal = Double.parseDouble(aepsWalletBal);

           if (amt != null && walletbal != null) {
                // With amount 500 and wallet 300, the user goes to the top-up screen with KEY_MAIN
                // 2 and this activity finishes; an amount equal to the balance proceeds to
                // capture.
                if (amt > walletbal) {
                    Intent intent = new Intent(getView().getAppActivity(),
                            Activity_WalletTopUp.class);
                    intent.putExtra("KEY_MAIN", 2);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                    return;
                }
           } else {
               submitButton.setEnabled(true);
               Toast.makeText(getActivity(), "Invalid Account", Toast.LENGTH_SHORT).show();
               return;
           }

            // The host receives the Aadhaar number and amount before the device lookup.
            getView().showMessage(aadharno, amount);

            // Each deviceType from 1 to 5 names one RD service package. PackageManager is asked
            // whether an activity handles the INFO action there; if so, the host's app activity
            // starts it for a result with that branch's request code, and an empty match shows an
            // install dialog and re-enables Submit.
            if (deviceType == 1) {
                Intent intent = new Intent();
                intent.setAction("in.gov.uidai.rdservice.fp.INFO");
                intent.setPackage("com.secugen.rdservice");

                List lis = getView().getAppActivity().getPackageManager()
                        .queryIntentActivities(intent, 0);

                if (lis.size() > 0) {
                    getView().getAppActivity().startActivityForResult(intent, 1);
                } else {
                    submitButton.setEnabled(true);
                    utils.showSecugenInstallDialog("Install Secugen RDService app to proceed further.",
                            getView().getAppActivity());
                }

            } else if (deviceType == 2) {

                String deviceName = utils.getDeviceModel(getView().getAppActivity());
                String packageName = getView().getAppActivity().getPackageName();

                // A null or empty model gives the not-connected dialog; only the two exact model
                // strings build an intent, and both use request code 510.
                if (deviceName != null && !deviceName.isEmpty()) {
                    if (deviceName.equals(pb510Model)) {
                        // This assigns the field; an unknown model returns after the dialog
                        // instead of querying it.
                        intent = new Intent();
                        intent.setAction("in.gov.uidai.rdservice.fp.INFO");
                        intent.setPackage("com.precision.pb510.rdservice");
                        packageName = "com.precision.pb510.rdservice";
                    } else if (deviceName.equals(pbabas400Model)) {
                        intent = new Intent();
                        intent.setAction("in.gov.uidai.rdservice.fp.INFO");
                        intent.setPackage("com.precision.tcs1s.rdservice");
                        packageName = "com.precision.tcs1s.rdservice";
                    } else {
                        packageName = getView().getAppActivity().getPackageName();
                        submitButton.setEnabled(true);
                        utils.showStatusDialog("Biometric Device Not Connected",
                                getView().getAppActivity());
                        return;
                    }

                    List lis = getView().getAppActivity().getPackageManager()
                            .queryIntentActivities(intent, 0);

                    if (lis.size() > 0) {
                        getView().getAppActivity().startActivityForResult(intent, 510);
                    } else {
                        submitButton.setEnabled(true);
                        // packageName here is the package of the model's service, passed to the
                        // install dialog.
                        utils.showInstallDialog("Install Precision RDService app to proceed further.",
                                getView().getAppActivity(), packageName);
                    }
                } else {
                    submitButton.setEnabled(true);
                    utils.showStatusDialog("Biometric Device Not Connected", getView().getAppActivity());

                }

            } else if (deviceType == 3) {
                Intent intent = new Intent("in.gov.uidai.rdservice.fp.INFO");
                intent.setPackage("com.evolute.rdservice");
                // MATCH_DEFAULT_ONLY limits the match to activities that accept the default
                // category, while the other types pass flag 0.
                List<ResolveInfo> infos = getView().getAppActivity().getPackageManager()
                        .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (infos.isEmpty()) {
                    submitButton.setEnabled(true);
                    utils.showEvoluteInstallDialog("Install Evolute RDService app to proceed further.",
                            getView().getAppActivity());
                } else {
                    getView().getAppActivity().startActivityForResult(intent, 2);
                }

            } else if (deviceType == 4) {

                Intent intent = new Intent();
                intent.setAction("in.gov.uidai.rdservice.fp.INFO");
                intent.setPackage("com.mantra.rdservice");
                List lis = getView().getAppActivity().getPackageManager()
                        .queryIntentActivities(intent, 0);

                if (lis.size() > 0) {
                    getView().getAppActivity().startActivityForResult(intent, 4);
                } else {
                    submitButton.setEnabled(true);
                    utils.showMantraInstallDialog("Install Mantra RDService app to proceed further.",
                            getView().getAppActivity());
                }
            } else if (deviceType == 5) {

                Intent intent = new Intent();
                intent.setAction("in.gov.uidai.rdservice.fp.INFO");
                intent.setPackage("com.acpl.registersdk");
                List lis = getView().getAppActivity().getPackageManager()
                        .queryIntentActivities(intent, 0);

                if (lis.size() > 0) {
                    getView().getAppActivity().startActivityForResult(intent, 6);
                } else {
                    submitButton.setEnabled(true);
                    utils.showStartekInstallDialog("Install Startek RDService app to proceed further.",
                            getView().getAppActivity());
                }
            } else {
                // Any other deviceType, including 0, ends here with a toast shown directly on the
                // base activity.
                submitButton.setEnabled(true);
                Toast.makeText(getBaseActivity(), "No Device Selected", Toast.LENGTH_SHORT)
                        .show();
            }
        } catch (Exception e) {
            // Any exception from parsing, a missing view or a launch re-enables Submit; the
            // exception is only printed.
            submitButton.setEnabled(true);
            e.printStackTrace();
            e.getMessage();
        }
    }
}
