/*
 * Validates an Aadhaar balance-inquiry form and then starts the selected biometric RD service's
 * INFO activity for a result. The host is held weakly and fetched through getView() on each use.
 * showPrompt checks, in order, that the feature is active, the Aadhaar number is present, at least
 * 12 characters and flagged valid, a bank is chosen, and the mobile number has at least 10
 * characters. The first failure shows a toast and stops, re-enabling Submit except when the
 * feature is inactive. On success devicetype picks the package, whose activity is started if
 * PackageManager resolves it; otherwise a dialog is shown.
 */
package com.ralsanor.presenter2;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralsanor.R;
import com.ralsanor.Utils.AepsUtils;
import com.ralsanor.mvp.PromptFormContract;

import java.lang.ref.WeakReference;
import java.util.List;

public class AadhaarAuthPresenter
        implements PromptFormContract.PromptFormView, PromptFormContract.PromptFormPresenterMarker {

    /**
     * Written only by the devicetype 2 branch; the other branches declare a local intent that
     * shadows this field, so a value left here from an earlier call does not reach them.
     */
    private Intent intent;
    private Button submitButton;

    /**
     * Compared with equals against utils.getDeviceModel, so matching is exact and case-sensitive;
     * "pb510" would fall through to the not-connected dialog.
     */
    private String pb510Model = "PB510";
    private String pbabas400Model = "PBABAS400";

    /**
     * A weak reference lets the host be collected while the presenter lives on; bindHost swaps it,
     * and every later getView call sees the new host.
     */
    private WeakReference<PromptFormContract.PromptFormHost> viewRef;
    private PromptFormContract.PromptFormMarker listener;
    private AepsUtils utils;

    public AadhaarAuthPresenter(PromptFormContract.PromptFormHost view) {
        this.viewRef = new WeakReference<>(view);
        utils = new AepsUtils();
    }

    /**
     * Throws only when viewRef itself is null; if the host has been collected it returns null, and
     * the caller's next call on that null throws NullPointerException instead.
     */
    private PromptFormContract.PromptFormHost getView() throws NullPointerException {
        if (viewRef == null) {
            throw new NullPointerException("View is unavailable");
        }
        return viewRef.get();
    }

    @Override
    public void bindHost(PromptFormContract.PromptFormHost host) {
        viewRef = new WeakReference<>(host);
    }

    public void setListener(PromptFormContract.PromptFormMarker listener) {
        this.listener = listener;
    }

    /**
     * Builds the toast on the host's getActivity() without showing it; the host's showToast
     * decides how it is displayed.
     */
    private Toast makeToast(String message) {
        return Toast.makeText(getView().getActivity(), message, Toast.LENGTH_SHORT);
    }

    /**
     * A null viewRef and a collected host both end in a NullPointerException that is caught here,
     * so callers get null rather than an exception.
     */
    public Activity getActivity() {
        Activity activity = null;
        try {
            activity = getView().getAppActivity();
        } catch (NullPointerException e) {
        }
        return activity;
    }

    @Override
    public void showPrompt(String aadharno, String bankname, boolean isAadharValidate,
            EditText edtMobileNo, int devicetype, Button Submit, boolean isbalanceActive) {

        submitButton = Submit;

        // The returned values are not kept here; both calls run on every submit, before any
        // validation.
        utils.getMinBalance(getActivity());
        utils.getClientBalance(getActivity());
        // Trimmed, so leading and trailing spaces do not count toward the 10-character minimum
        // below.
        String mobileno = edtMobileNo.getText().toString().trim();

        // Any exception in the checks or the launch, such as a null bankname or a null
        // getActivity(), lands in the catch at the end, which re-enables Submit and prints the
        // stack trace.
        try {
            // Checked before the Aadhaar number, and unlike the other failures it leaves Submit as
            // it is.
            if (!isbalanceActive) {
                String feat = getActivity().getString(R.string.balance_inquiry)
                        + " not available for this bank";
                getView().showToast(makeToast(feat));
                return;
            }

            // A null reference, the literal text "null" and an empty string are all treated as
            // missing and reach the "Enter Aadhaar Number" toast.
            if (aadharno != null && !aadharno.equals("null") && !aadharno.equalsIgnoreCase("")) {
                // Only the length is tested: an 11-character value is rejected, while 12 or more
                // moves on to the caller-supplied isAadharValidate flag. This branch does not
                // return, but nothing follows it.
                if (aadharno.length() < 12) {
                    Submit.setEnabled(true);
                    getView().showToast(makeToast("AadhaarNo cannot be less than 12 digits."));

                } else {
                    if (!isAadharValidate) {
                        Submit.setEnabled(true);
                        getView().showToast(makeToast("Invalid Aadhaar Number"));

                        return;
                    } else {
                        if (bankname.equalsIgnoreCase("")) {
                            Submit.setEnabled(true);
                            getView().showToast(makeToast("Select Bank"));
                            return;
                        }
                        if (mobileno.equals("")) {
                            Submit.setEnabled(true);
                            getView().showToast(makeToast("Enter Mobile Number"));

                            return;
                        }
                        // Counts characters of the trimmed text, so "98765 4321" has 10 and
                        // passes; there is no upper bound.
                        if (mobileno.length() < 10) {
                            Submit.setEnabled(true);
                            getView().showToast(
                                    makeToast("MobileNo cannot be less than 10 digits."));
                            return;
                        } else {

                            // The host gets the Aadhaar number before the device lookup, so it has
                            // it even if the lookup then ends in a dialog.
                            getView().showText(aadharno);

                            if (devicetype == 1) {
                                Intent intent = new Intent();
                                intent.setAction("in.gov.uidai.rdservice.fp.INFO");
                                intent.setPackage("com.secugen.rdservice");

                                // An empty list means no installed activity handles the INFO
                                // action in that package, which leads to the install dialog;
                                // otherwise the host activity starts it with request code 1.
                                List lis = getView().getActivity().getPackageManager()
                                        .queryIntentActivities(intent, 0);

                                if (lis.size() > 0) {
                                    getView().getActivity()
                                            .startActivityForResult(intent, 1);
                                } else {
                                    Submit.setEnabled(true);
                                    utils.showSecugenInstallDialog("Install Secugen RDService app to proceed further.",
                                            getView().getActivity());
                                }
                            } else if (devicetype == 2) {

                                // The connected model, not the package, decides which intent is
                                // built; a null or empty model goes to the not-connected dialog.
                                String deviceName = utils.getDeviceModel(getView().getActivity());
                                String packageName = getView().getActivity().getPackageName();

                                if (deviceName != null && !deviceName.isEmpty()) {
                                    if (deviceName.equals(pb510Model)) {
                                        // This assigns the field, not a local variable; an unknown
                                        // model returns before the query below.
                                        intent = new Intent();
                                        intent.setAction("in.gov.uidai.rdservice.fp.INFO");
                                        intent.setPackage("com.precision.pb510.rdservice");
                                        // packageName is what the install dialog receives if the
                                        // query below finds nothing.
                                        packageName = "com.precision.pb510.rdservice";
                                    } else if (deviceName.equals(pbabas400Model)) {
                                        intent = new Intent();
                                        intent.setAction("in.gov.uidai.rdservice.fp.INFO");
                                        intent.setPackage("com.precision.tcs1s.rdservice");
                                        packageName = "com.precision.tcs1s.rdservice";
                                    } else {
                                        packageName = getView().getActivity().getPackageName();
                                        Submit.setEnabled(true);
                                        utils.showStatusDialog("Biometric Device Not Connected",
                                                getView().getActivity());
                                        return;
                                    }
                                    // Queries the field intent set by one of the two model
                                    // branches; both models are started with request code 510.
                                    List lis = getView().getActivity().getPackageManager()
                                            .queryIntentActivities(intent, 0);
                                    if (lis.size() > 0) {
                                        getView().getActivity()
                                                .startActivityForResult(intent, 510);
                                    } else {
                                        Submit.setEnabled(true);
                                        utils.showInstallDialog(
                                                "Install Precision RDService app to proceed further.",
                                                getView().getActivity(), packageName);
                                    }
                                } else {
                                    Submit.setEnabled(true);
                                    utils.showStatusDialog("Biometric Device Not Connected", getView().getActivity());

                                }
                            } else if (devicetype == 3) {

                                // Uses MATCH_DEFAULT_ONLY, so only activities that accept the
                                // default category count, unlike the flag 0 used by the other
                                // device types; a match is started with request code 2.
                                Intent intent = new Intent("in.gov.uidai.rdservice.fp.INFO");
                                intent.setPackage("com.evolute.rdservice");
                                List<ResolveInfo> infos = getView().getActivity()
                                        .getPackageManager()
                                        .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                                if (infos.isEmpty()) {
                                    Submit.setEnabled(true);
                                    utils.showEvoluteInstallDialog("Install Evolute RDService app to proceed further.",
                                            getView().getActivity());
                                } else {
                                    getView().getActivity().startActivityForResult(intent, 2);
                                }
                            } else if (devicetype == 4) {

                                Intent intent = new Intent();
                                intent.setAction("in.gov.uidai.rdservice.fp.INFO");
                                intent.setPackage("com.mantra.rdservice");
                                // A resolved activity is started with request code 4.
                                List lis = getView().getActivity().getPackageManager()
                                        .queryIntentActivities(intent, 0);
                                if (lis.size() > 0) {
                                    getView().getActivity()
                                            .startActivityForResult(intent, 4);
                                } else {
                                    Submit.setEnabled(true);
                                    utils.showMantraInstallDialog("Install Mantra RDService app to proceed further.",
                                            getView().getActivity());
                                }
                            } else if (devicetype == 5) {

                                Intent intent = new Intent();
                                intent.setAction("in.gov.uidai.rdservice.fp.INFO");
                                intent.setPackage("com.acpl.registersdk");

                                // For devicetype 5 a resolved activity is started with request
                                // code 6.
                                List lis = getView().getActivity().getPackageManager()
                                        .queryIntentActivities(intent, 0);

                                if (lis.size() > 0) {
                                    getView().getActivity()
                                            .startActivityForResult(intent, 6);
                                } else {
                                    Submit.setEnabled(true);
                                    utils.showStartekInstallDialog("Install Startek RDService app to proceed further.",
                                            getView().getActivity());
                                }
                            } else {
                                // Any other devicetype, including 0, lands here; this toast is
                                // shown directly, not through the host's showToast.
                                Submit.setEnabled(true);
                                Toast.makeText(getActivity(), "No Device Selected", Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    }
                }
            } else {
                Submit.setEnabled(true);
                getView().showToast(makeToast("Enter Aadhaar Number"));
            }

        } catch (Exception e) {
            Submit.setEnabled(true);
            e.printStackTrace();
        }
    }
}
