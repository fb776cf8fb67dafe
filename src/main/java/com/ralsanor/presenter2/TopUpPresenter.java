/*
 * Validates an Aadhaar Pay form, checks the session and wallet balance, and then starts
 * fingerprint capture through an RD service app. showDialog checks each field in turn and, once
 * all pass, disables the pay button and runs BalanceFetchTask, which calls back onSessionResult.
 * handleResponse verifies the session key echo, stores the rotated keys and balances, and then
 * calls launchDeviceCapture. That method either sends the user to the wallet top-up screen when
 * the amount exceeds the wallet balance or picks the RD service intent for the chosen device mode.
 * The pay button is re-enabled on failure branches that end the flow, such as a missing RD service
 * app or an expired session.
 */
package com.ralsanor.presenter2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralsanor.Activity_WalletTopUp;
import com.ralsanor.R;
import com.ralsanor.Utils.AepsUtils;
import com.ralsanor.Utils.BalanceFetchTask;
import com.ralsanor.Utils.BiometricCallback;
import com.ralsanor.mvp.DialogFormContract.DialogFormHost;
import com.ralsanor.mvp.DialogFormContract.DialogFormMarker;
import com.ralsanor.mvp.DialogFormContract.DialogFormPresenterMarker;
import com.ralsanor.mvp.DialogFormContract.DialogFormView;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class TopUpPresenter implements BiometricCallback,DialogFormView, DialogFormPresenterMarker {

	private WeakReference<DialogFormHost> viewRef;
	private DialogFormMarker host;
	private AepsUtils helper;
	/**
	 * Model names compared with the USB device type in device mode 2 to pick the Precision RD
	 * service package.
	 */
	private String pb510Model = "PB510";
	private String abas400Model = "PBABAS400", agentId = "", agentKey = "", walletBalance="";
	/**
	 * Used by device modes 2 and 3; modes 1 and 4 build a local intent instead.
	 */
	private Intent intent;
	private String amount = "";
	/**
	 * Set together with response by onSessionResult and read straight away by handleResponse.
	 */
	private boolean requestSucceeded = false;
	private HashMap<String, String> response = null;
	/**
	 * Selects the capture path in launchDeviceCapture: 1, 2, 3 or 4; any other value only shows a
	 * toast.
	 */
	private int deviceMode;
	private BalanceFetchTask task = null;
	private Button payButton;
	private String aadhaarNumber = "";

	public TopUpPresenter(DialogFormHost view) {
		viewRef = new WeakReference<DialogFormHost>(view);
		helper = new AepsUtils();
	}

	/**
	 * Throws only when viewRef is null; a collected host yields null, and getActivity and
	 * getBaseActivity catch the resulting NullPointerException and return null.
	 */
	private DialogFormHost getView() throws NullPointerException {
		if (viewRef == null) {
			throw new NullPointerException("View is unavailable");
		}
		return viewRef.get();
	}

	@Override
	public void bindHost(DialogFormHost dialogFormHost) {
		viewRef = new WeakReference<DialogFormHost>(dialogFormHost);
	}

	public void setHost(DialogFormMarker dialogFormMarker) {
		host = dialogFormMarker;
	}

	private Toast makeToast(String message) {
		return Toast.makeText(getView().getAppActivity(), message, Toast.LENGTH_SHORT);
	}

	public Activity getActivity() {
		try {
			return getView().getAppActivity();
		}catch (NullPointerException e) {
			return null;
		}
	}
	
	public Activity getBaseActivity() {
		try {
			return getView().getActivity();
		}catch (NullPointerException e) {
			return null;
		}
	}

	/**
	 * Checks run in a fixed order and the first failure shows its toast and stops: bank enabled,
	 * Aadhaar present (not null, not the text "null", not empty), at least 12 characters,
	 * validated, mobile present with at least 10 characters, amount present and not below the
	 * minimum, not above the limit, a bank chosen, and network available.
	 */
	@Override
	public void showDialog(String aadharNo, EditText amt, String bank, boolean aadharSuccess, EditText mobile, int devMode, Button payBtn, boolean isEnabled) {
		payButton = payBtn;
		aadhaarNumber = aadharNo;
			String mobileNumber = mobile.getText().toString().trim();
			// The minimum amount comes from helper.getMinBalance and is parsed as a double at the
			// comparison.
			String bal = helper.getMinBalance(getBaseActivity());
			amount = amt.getText().toString().trim();
			deviceMode = devMode;
			String merchantIds[] = helper.getMobileAndPin(getView().getAppActivity());
			agentId = merchantIds[0];
			agentKey = merchantIds[1];

			// A non-numeric amount or minimum makes Double.parseDouble throw, which lands in the
			// outer catch showing "Enter valid Amount"; an amount of "12a" never reaches the limit
			// check.
			try {
				if (!isEnabled) {
					getView().showToast(makeToast(getBaseActivity().getString(R.string.AadhaarPay) + " not available for this bank"));
				}else if (aadharNo != null && !aadharNo.equals("null") && !aadharNo.equalsIgnoreCase("")) {
					if (aadharNo.length() < 12) {
						getView().showToast(makeToast("AadhaarNo cannot be less than 12 digits."));
					}else if (!aadharSuccess) {
						getView().showToast(makeToast("Invalid Aadhaar Number"));
					}else if (mobileNumber.equals("")) {
						getView().showToast(makeToast("Enter Mobile Number"));
					}else if (mobileNumber.length() < 10) {
						getView().showToast(makeToast("MobileNo cannot be less than 10 digits."));
					}else if (amount.equalsIgnoreCase("")) {
						getView().showToast(makeToast("Enter Amount"));
					}else if (Double.parseDouble(amount) < Double.parseDouble(bal)) {
						getView().showToast(makeToast("Amount cannot be less than Rs.1.00"));
					}else {
						// Errors while reading the limit are swallowed and validation goes on to
						// the bank check; only an amount above the limit returns early. With a
						// limit of 10000, an amount of 15000 shows "Maximum Transaction Limit
						// 10000.00".
						try {
							double balanceInput = Double.parseDouble(amount);
							if (balanceInput > helper.getBalanceLimit(getView().getAppActivity())) {
								getView().showToast(makeToast("Maximum Transaction Limit " + String.format("%.2f", helper.getBalanceLimit(getView().getAppActivity()))));
								return;
							}
						}catch (Exception e) {
							e.printStackTrace();
						}
						String bankName = bank;
						if (bankName.equalsIgnoreCase("")) {
							getView().showToast(makeToast("Select Bank"));
						}else if (helper.isNetworkConnected((Context) getView().getAppActivity())){
							// Disabled before the asynchronous task so a second tap cannot start
							// another request while the balance is being fetched.
							payBtn.setEnabled(false);
							// Runs asynchronously and reports back through onSessionResult.
							task = new BalanceFetchTask(getBaseActivity(), this, true);
							task.execute(new String[] {agentId, agentKey});
						}else {
							helper.showStatusDialog("Not Connected to Internet. Please Check Internet Connectivity.", getView().getAppActivity());
						}
					}
				}else {
					getView().showToast(makeToast("Enter Aadhaar Number"));
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				getView().showToast(makeToast("Enter valid Amount"));
			}
	}
	
	
	/**
	 * Callback from BalanceFetchTask; stores the outcome and handles it at once.
	 */
	@Override
	public void onSessionResult(boolean isSuccessful, HashMap<String, String> result) {
		this.requestSucceeded = isSuccessful;
		this.response = result;
		handleResponse();
	}

	/**
	 * On a verified reply, STCODE decides: 0 saves the main and wallet balances from the reply and
	 * goes on to capture, 1 goes on with the balance already stored on the device, and -2 and 77
	 * show a dialog and stop. Other codes take no branch. If the request itself failed, the stored
	 * balance is used and capture still starts.
	 */
	private void handleResponse() {
		if (requestSucceeded) {
			// The response must echo the stored key before the rotated key is saved
			String firstKey = response.get("OldSessionKey");
			String newKey = response.get("NewSessionKey");
			if (helper.getNewFreshnessKey(getActivity()).equalsIgnoreCase(firstKey)) {
				helper.saveFreshnessKeys(getActivity(), firstKey, newKey);
				// Parsed as an int, so codes compare numerically here, unlike the string matching
				// in the history presenters.
				int stcode = Integer.parseInt(response.get("STCODE"));
				String stmsg = response.get("STMSG");
				if (stcode == 0) {
					walletBalance = response.get("AEPSWallet");
					String mainBalance = response.get("BAL");
					helper.saveBalances(mainBalance, walletBalance, getBaseActivity());
					launchDeviceCapture();
				} else if (stcode == 1) {
					payButton.setEnabled(true);
					walletBalance = helper.getServerBalance(getActivity());
					launchDeviceCapture();
				} else if (stcode == -2) {
					payButton.setEnabled(true);
					helper.showLoginAlertOk("Session Expired", "", stmsg, getActivity(), R.drawable.session_expired_icon);

				} else if (stcode == 77) {
					payButton.setEnabled(true);
					helper.showServerDownDialog("The server is temporarily unable to process your request. Try again later.", getActivity());
				}
			} else {
				payButton.setEnabled(true);
				helper.showLoginAlertOk("Error", "", "Authnetication Failed!!!", getActivity(), R.drawable.access_denied_icon);
			}
		} else {
			payButton.setEnabled(true);
			walletBalance = helper.getServerBalance(getActivity());
			launchDeviceCapture();
		}
	}
	
	
	/**
	 * Compares the entered amount with walletBalance: an amount of 500 against a balance of 300
	 * opens the wallet top-up screen; otherwise the host shows the Aadhaar number and amount, and
	 * the device mode chooses which RD service to start. Each mode uses its own request code (1,
	 * 510, 2, 4), so results from different apps can be told apart.
	 */
	public void launchDeviceCapture() {

		try {
			Double balanceInput = Double.parseDouble(amount);
			Double walletBal = Double.parseDouble(walletBalance);
			if (balanceInput != null && walletBal != null) {
				
				if (balanceInput > walletBal) {
					// KEY_MAIN is set to 2 for the top-up screen, and the current activity is
					// finished after it starts.
					Intent intent = new Intent(getView().getAppActivity(), Activity_WalletTopUp.class);
					intent.putExtra("KEY_MAIN", 2);
					getActivity().startActivity(intent);
					getActivity().finish();
				}
				else{
					getView().showMessage(aadhaarNumber, amount);

					if (deviceMode == 1) {
						Intent intent = new Intent();
						intent.setAction("in.gov.uidai.rdservice.fp.INFO");
						// The intent is resolved first so that a missing RD service app leads to
						// the install prompt rather than an ActivityNotFoundException.
						if (getView().getAppActivity().getPackageManager().queryIntentActivities(intent, 0).size()>0) {
							getView().getAppActivity().startActivityForResult(intent, 1);
						}else {
							payButton.setEnabled(true);
							helper.promptInstallSecugenService("Install Secugen RDService app to proceed further.", getView().getAppActivity());
						}
					}else if (deviceMode == 2) {
						// The attached USB model picks the package: PB510 and PBABAS400 map to
						// their Precision packages, and any other model stops with the
						// not-connected dialog. packName is only used by the install prompt.
						String modelNo=helper.getUsbDeviceType(getView().getAppActivity());
						String packName = getView().getAppActivity().getPackageName();
						if (modelNo != null && !modelNo.isEmpty()) {
							if (modelNo.equals(pb510Model)) {
								intent = new Intent();
								intent.setAction("in.gov.uidai.rdservice.fp.INFO");
								intent.setPackage("com.precision.pb510.rdservice");
								packName = "com.precision.pb510.rdservice";
							} else if (modelNo.equals(abas400Model)) {
								intent = new Intent();
								intent.setAction("in.gov.uidai.rdservice.fp.INFO");
								intent.setPackage("com.precision.tcs1s.rdservice");
								packName = "com.precision.tcs1s.rdservice";
							} else {
								packName=getView().getAppActivity().getPackageName();
								payButton.setEnabled(true);
								helper.showStatusDialog("Biometric Device Not Connected", getView().getAppActivity());
								return;
							}

							if (getView().getAppActivity().getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
								getView().getAppActivity().startActivityForResult(intent, 510);
							} else {
								payButton.setEnabled(true);
								helper.showInstallDialogWithPackage("Install Precision RDService app to proceed further.", getView().getAppActivity(), packName);
							}
						} else {
							payButton.setEnabled(true);
							helper.showStatusDialog("Biometric Device Not Connected", getView().getAppActivity());
						}

					}else if (deviceMode == 3){
						// Mode 3 starts the Evolute service without a resolver check; if no app
						// handles it, the exception lands in the catch below, which re-enables the
						// pay button.
						intent = new Intent();
						intent.setAction("in.gov.uidai.rdservice.fp.INFO");
						intent.setPackage("com.evolute.rdservice");
						getView().getAppActivity().startActivityForResult(intent, 2);
					}else if (deviceMode == 4) {
						Intent intent = new Intent();
						intent.setAction("in.gov.uidai.rdservice.fp.INFO");
						intent.setPackage("com.mantra.rdservice");
						if (getView().getAppActivity().getPackageManager().queryIntentActivities(intent, 0).size()>0) {
							getView().getAppActivity().startActivityForResult(intent, 4);
						}else {
							payButton.setEnabled(true);
							helper.showInstallMantraDialog("Install Mantra RDService app to proceed further.", getView().getAppActivity());
						}
					}else {
						Toast.makeText(getBaseActivity(), "No Device Selected", Toast.LENGTH_SHORT).show();
					}
				}
			}
			else{
				Toast.makeText(getActivity(), "Invalid Account", Toast.LENGTH_SHORT).show();
			}
		}catch (Exception e){
			payButton.setEnabled(true);
			e.printStackTrace();
			String err=e.getMessage();
			Toast.makeText(getActivity(), "Unable to read wallet balance", Toast.LENGTH_SHORT).show();
		}
	}
}
