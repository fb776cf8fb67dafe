/*
 * Sends a withdrawal from the member's AEPS wallet to one of their registered bank accounts. When
 * the page becomes visible, a worker thread requests the bank list, and bankListHandler checks the
 * session keys and fills the spinner through showBankList. On submit the form is validated, then a
 * BalanceFetchTask reports back through onSessionResult, and applySessionResult and
 * checkWalletBalance compare the amount with the wallet before submitWithdrawal sends the request
 * on another thread. withdrawHandler checks the reply and, on success, opens the success screen
 * with rows from buildSuccessDetails. Every server reply must return the stored freshness key as
 * OldSessionKey before its NewSessionKey is saved and its status is acted on.
 */
package com.ralsanor;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ChipCloudUtils.ChipCloud;
import com.ChipCloudUtils.ChipCloudConfig;
import com.ChipCloudUtils.ChipListener;
import com.ralsanor.Pojo.MemberBankListSAXXMLParser;
import com.ralsanor.Pojo.MemberBankListUserData;
import com.ralsanor.Pojo.WithdrawBankSuccessBean;
import com.ralsanor.Utils.AepsUtils;
import com.ralsanor.Utils.BalanceFetchTask;
import com.ralsanor.Utils.BiometricCallback;
import com.ralsanor.Utils.ErrorMessages;
import com.ralsanor.Utils.RequestBuilder2;
import com.google.android.flexbox.FlexboxLayout;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Passes itself to BalanceFetchTask as the BiometricCallback, so the balance result arrives in
 * onSessionResult.
 */
public class BankWithdrawFragment extends Fragment implements BiometricCallback {
	private FlexboxLayout chipLayout;
	private Spinner bankSpinner;
	private Button submitButton, addBankButton;
	private TextView branchView, accountView, ifscView;
	private EditText amountInput, remarksInput;
	private LinearLayout bankLayout;
	private TextView noRecordView;

	/**
	 * Created in onCreateView, so setUserVisibleHint checks it for null when the hint arrives
	 * before the view exists.
	 */
	private AepsUtils helper;
	private Thread withdrawThread;
	private Message bankListMessage, withdrawMessage;
	private Dialog waitDialog;

	/**
	 * bankListXml is written by the worker thread before it posts message 2, so bankListHandler
	 * reads the complete reply; transactionDate is stamped on each submit click.
	 */
	private String bankListXml = "", transactionDate = "";
	private HashMap<String, String> bankListResponse = null;

	/**
	 * Spinner positions index straight into bankList, and the strings below are copied from the
	 * chosen entry and sent with the withdrawal.
	 */
	private List<MemberBankListUserData> bankList = null;
	private MemberBankListUserData selectedBank = null;

	/**
	 * selectedAutoNo stays empty until a valid spinner row is chosen, and the submit handler reads
	 * that emptiness as "no bank selected".
	 */
	private String selectedAutoNo = "", userCode = "", userPin = "", walletBalance = "", amountText = "";
	private String remarks = "", bankName = "", branchName = "", accountNumber = "", ifscCode = "", bankAutoNo = "";

	private boolean sessionSuccess = false;
	private HashMap<String, String> sessionResponse = null, withdrawResponse = null;
	private Dialog withdrawWaitDialog = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_withdraw_bank, container, false);
		noRecordView = view.findViewById(R.id.tvNoRecord);
		bankLayout = view.findViewById(R.id.linearBank);
		bankSpinner = view.findViewById(R.id.spBankList);
		addBankButton = view.findViewById(R.id.btnAddBank);
		branchView = view.findViewById(R.id.tvBranchName);
		accountView = view.findViewById(R.id.tvAccountNo);
		ifscView = view.findViewById(R.id.tvIfscCode);
		amountInput = view.findViewById(R.id.etAmount);
		remarksInput = view.findViewById(R.id.etRemarks);
		submitButton = view.findViewById(R.id.btnSubmitToBank);
		chipLayout = view.findViewById(R.id.flexbox_drawable_bank);


		helper = new AepsUtils();

		String[] creds = helper.getMobileAndPin(getActivity());
		userCode = creds[0];
		userPin = creds[1];

		ChipCloudConfig chipConfig = new ChipCloudConfig()
				.selectMode(ChipCloud.SelectMode.single)
				.checkedChipColor(getResources().getColor(R.color.colorPrimary))
				.checkedTextColor(getResources().getColor(R.color.colorWhite))
				.uncheckedChipColor(Color.parseColor("#e0e0e0"))
				.uncheckedTextColor(getResources().getColor(R.color.colorPrimary));

		ChipCloud chipCloud = new ChipCloud(getActivity(), chipLayout, chipConfig);

		chipCloud.addChips(ErrorMessages.amountOptions);

		// Chip indexes follow the order of ErrorMessages.amountOptions as added above, and only
		// user taps fill the amount field, so checks made by code leave the typed amount alone.
		chipCloud.setListener(new ChipListener() {
			@Override
			public void chipCheckedChange(int index, boolean checked, boolean userClick) {
				if (userClick) {
					String selectedValue = ErrorMessages.amountOptions[index];
					amountInput.setText(selectedValue);
				}
			}
		});

		bankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


				// When bankList is missing, empty or shorter than the position, selectedAutoNo is
				// cleared so that submit reports "Please select bank.".
				if (bankList != null && bankList.size() > 0 && (position < bankList.size())) {
					selectedBank = bankList.get(position);

					// selectedAutoNo gates the submit check and bankAutoNo is the value sent with
					// the withdrawal; both take the same AutoNo.
					selectedAutoNo = selectedBank.getAutoNo();
					bankName = selectedBank.getBankName();
					branchName = selectedBank.getBranchName();
					accountNumber = selectedBank.getAccountNo();
					ifscCode = selectedBank.getIfsccode();
					bankAutoNo = selectedBank.getAutoNo();

					branchView.setText(branchName);
					accountView.setText(accountNumber);
					ifscView.setText(ifscCode);
				} else {
					selectedAutoNo = "";
				}


			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});


		addBankButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), Activity_Add_Self_Bank.class);
				intent.putExtra("addSelfBankFrom", 3);
				startActivity(intent);
			}
		});

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Checks run in the order bank, amount, remark, minimum, and the first failure
				// shows a toast with nothing sent. The timestamp taken here, before the balance
				// round trip, becomes the Date row on the success screen.
				amountText = amountInput.getText().toString().trim();
				remarks = remarksInput.getText().toString().trim();

				String minBalance = helper.getMinBalance(getActivity());

				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
				transactionDate = sdf.format(new Date());

				if (selectedAutoNo.equals("") || selectedAutoNo.isEmpty()) {
					Toast.makeText(getActivity(), "Please select bank.", Toast.LENGTH_SHORT).show();
				} else if (amountText.equalsIgnoreCase("")) {
					Toast.makeText(getActivity(), "Enter Amount", Toast.LENGTH_SHORT).show();
				} else if (remarks.equals("") || remarks.isEmpty()) {
					Toast.makeText(getActivity(), "Enter Remark.", Toast.LENGTH_SHORT).show();
				} else {
					try {
						// Example: an amount of 500 against a stored minimum of 1 passes, and 0.5
						// is refused. If either string fails to parse, the exception is only
						// printed and the flow goes on to the balance fetch, because the return
						// sits inside the comparison.
						Double amt = Double.parseDouble(amountText);
						Double minAmt = Double.parseDouble(minBalance);

						if (amt < minAmt) {
							Toast.makeText(getActivity(), "Amount cannot be less than Rs.1.00", Toast.LENGTH_SHORT).show();
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// The withdrawal is not sent here: BalanceFetchTask refreshes the balance
					// first and hands its result to onSessionResult, which continues the chain.
					if (helper.isNetworkConnected(getActivity())) {
						new BalanceFetchTask(getActivity(), BankWithdrawFragment.this, true).execute(userCode, userPin);
					} else {
						helper.showStatusDialog("Not Connected to Internet. Please Check Internet Connectivity.", getActivity());
					}


				}
			}
		});


		// Loads the list now only if the page is already visible; otherwise setUserVisibleHint
		// starts the load when the page is shown.
		if (getUserVisibleHint()) {
			fetchBankList();
		}

		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// Reloads the bank list on every show; a hint that arrives before onCreateView finds
		// helper null and is skipped, and onCreateView then does the first load.
		if (isVisibleToUser && helper != null) {
			fetchBankList();
		}
	}

	/**
	 * The request runs on a plain thread, and its results go through bankListHandler because views
	 * and dialogs must be touched on the UI thread. Message 1 shows the wait dialog before the
	 * request, and message 2 handles the reply once bankListXml is set.
	 */
	private void fetchBankList() {

		if (helper.isNetworkConnected(getActivity())) {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {

					bankListMessage = new Message();
					bankListMessage.what = 1;
					bankListHandler.sendMessage(bankListMessage);


					String[] creds = helper.getMobileAndPin(getActivity());
					String mobile = creds[0];
					String pin = creds[1];
					helper.getOldFreshnessKey(getActivity());
					// This key goes out with the request and must come back in the reply as
					// OldSessionKey.
					String newFreshnessKey = helper.getNewFreshnessKey(getActivity());

					bankListXml = RequestBuilder2.getMemberBankList(mobile, pin, "0", newFreshnessKey);

					bankListMessage = new Message();
					bankListMessage.what = 2;
					bankListHandler.sendMessage(bankListMessage);
				}
			});
			thread.start();
		} else {
			helper.showStatusDialog("Your internet connection might be slow. Please connect to working internet connection.", getActivity());
		}

	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment,
	 * which must be the UI thread for the dialogs and views it touches.
	 */
	private Handler bankListHandler = new Handler() {
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {

			if (msg.what == 1) {
				if (waitDialog == null || !waitDialog.isShowing()) {
					waitDialog = helper.createProgressDialog("Wait", "Processing your request...", getActivity());
					waitDialog.show();
				}
			}
			if (msg.what == 2) {
				if (waitDialog != null && waitDialog.isShowing()) {
					waitDialog.dismiss();
				}

				bankListResponse = helper.parseResponseMap(bankListXml);

				String oldSessionKey = bankListResponse.get("OldSessionKey");
				String newSessionKey = bankListResponse.get("NewSessionKey");

				// The reply is accepted only when its OldSessionKey matches the stored key,
				// ignoring case. The returned NewSessionKey then replaces it for the next request,
				// and on a mismatch the user is sent to log in and no list is shown.
				if (helper.getNewFreshnessKey(getActivity()).equalsIgnoreCase(oldSessionKey)) {
					helper.saveFreshnessKeys(getActivity(), oldSessionKey, newSessionKey);
					showBankList();
				} else {
					helper.showLoginRedirectDialog("Error", "Authnetication Failed!!!", getActivity());
				}


			}
		}
	};

	/**
	 * STCODE 0 parses bankListXml again with the SAX parser to get the bank rows. Codes 1, -2, 77
	 * and any others hide the bank form and show a message; -2 also redirects to login, and 77
	 * replaces the server text with a fixed one.
	 */
	private void showBankList() {
		if (bankListResponse != null) {
			int stackCode = Integer.parseInt(bankListResponse.get("STCODE"));
			String stMsg = bankListResponse.get("STMSG");

			if (stackCode == 0) {
				try {
					noRecordView.setText("");
					noRecordView.setVisibility(View.GONE);
					bankLayout.setVisibility(View.VISIBLE);

					bankList = MemberBankListSAXXMLParser.parse(new ByteArrayInputStream(bankListXml.getBytes("UTF-8")), 4);

					if (bankList != null && bankList.size() > 0 && !bankList.isEmpty()) {
						ArrayAdapter<MemberBankListUserData> bankAdapter = new ArrayAdapter<MemberBankListUserData>(getActivity(), R.layout.spinner_layout, bankList);
						bankAdapter.setDropDownViewResource(R.layout.spinner_layout);
						bankSpinner.setAdapter(bankAdapter);
					}

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else if (stackCode == 1) {
				noRecordView.setText(stMsg);
				noRecordView.setVisibility(View.VISIBLE);
				bankLayout.setVisibility(View.GONE);
			} else if (stackCode == -2) {
				noRecordView.setText(stMsg);
				noRecordView.setVisibility(View.VISIBLE);
				bankLayout.setVisibility(View.GONE);

				helper.showLoginRedirectDialog("Session Expired", stMsg, getActivity());
			} else if (stackCode == 77) {
				String stm = "The server is temporarily unable to process your request. Try again later.";
				helper.showStatusDialog(stm, getActivity());

				noRecordView.setText(stm);
				noRecordView.setVisibility(View.VISIBLE);
				bankLayout.setVisibility(View.GONE);
			} else {
				noRecordView.setText(stMsg);
				noRecordView.setVisibility(View.VISIBLE);
				bankLayout.setVisibility(View.GONE);
			}

		} else {
			noRecordView.setText("Your internet connection might be slow. Please connect to working internet connection.");
			bankLayout.setVisibility(View.GONE);
			noRecordView.setVisibility(View.VISIBLE);
			helper.showStatusDialog("Your internet connection might be slow. Please connect to working internet connection.", getActivity());
		}
	}

	/**
	 * Stores BalanceFetchTask's outcome in fields and continues the submit chain.
	 */
	@Override
	public void onSessionResult(boolean success, HashMap<String, String> responseMap) {
		sessionSuccess = success;
		sessionResponse = responseMap;

		applySessionResult();
	}

	private void applySessionResult() {
		// Each path either re-checks the amount against a wallet figure or stops with a dialog.
		// Status 0 takes the fresh AEPSWallet value and saves it, while status 1, unknown codes
		// and a failed fetch fall back to the balance saved earlier, read through
		// getServerBalance.
		if (sessionSuccess) {
			String OldSessionKey = sessionResponse.get("OldSessionKey");
			String NewSessionKey = sessionResponse.get("NewSessionKey");

			if (helper.getNewFreshnessKey(getActivity()).equalsIgnoreCase(OldSessionKey)) {
				helper.saveFreshnessKeys(getActivity(), OldSessionKey, NewSessionKey);

				int statusCode = Integer.parseInt(sessionResponse.get("STCODE"));
				String statusMessage = sessionResponse.get("STMSG");

				if (statusCode == 0) {
					walletBalance = sessionResponse.get("AEPSWallet");
					String accountBalance = sessionResponse.get("BAL");
					helper.saveBalances(accountBalance, walletBalance, getActivity());
					checkWalletBalance();
				} else if (statusCode == 1) {
					submitButton.setEnabled(true);
					walletBalance = helper.getServerBalance(getActivity());
					checkWalletBalance();
				} else if (statusCode == -2) {
					submitButton.setEnabled(true);
					helper.showLoginRedirectDialog("Session Expired", statusMessage, getActivity());
				} else if (statusCode == 77) {
					submitButton.setEnabled(true);
					statusMessage = "The server is temporarily unable to process your request. Try again later.";
					helper.showServerDownDialog(statusMessage, getActivity());
				} else {
					submitButton.setEnabled(true);
					walletBalance = helper.getServerBalance(getActivity());
					checkWalletBalance();
				}
			} else {
				submitButton.setEnabled(true);
				helper.showLoginRedirectDialog("Error", "Authnetication Failed!!!", getActivity());
			}
		} else {
			submitButton.setEnabled(true);
			walletBalance = helper.getServerBalance(getActivity());
			checkWalletBalance();
		}
	}

	/**
	 * Example: an amount of 500 against a wallet of 300 shows "Amount exceeds wallet balance!" and
	 * sends nothing, while 500 against 800 calls submitWithdrawal. A non-numeric amount or balance
	 * throws while parsing and lands in the catch, which only re-enables the button.
	 */
	public void checkWalletBalance() {

		try {
			Double amt = Double.parseDouble(amountText);
			Double balance = Double.parseDouble(walletBalance);

			if (amt != null && balance != null) {
				if (amt > balance) {
					Toast.makeText(getActivity(), "Amount exceeds wallet balance!", Toast.LENGTH_LONG).show();
				} else {
					submitWithdrawal();
				}
			} else {
				submitButton.setEnabled(true);
				Toast.makeText(getActivity(), "Invalid Account", Toast.LENGTH_SHORT).show();
			}

		} catch (Exception e) {
			submitButton.setEnabled(true);
			e.printStackTrace();
			e.getMessage();
		}
	}

	/**
	 * Disables the button before the request so it cannot be sent twice; the non-zero status
	 * branches of withdrawHandler turn it back on. The device id, member number and freshness key
	 * are read here and captured by the worker.
	 */
	private void submitWithdrawal() {


		if (helper.isNetworkConnected(getActivity())) {

			try {
				submitButton.setEnabled(false);

				String clientIp = helper.getAndroidId(getActivity());
				String fingerPrint = helper.getMemberNo(MyApp.getAppContext());
				String newFreshnessKey = helper.getNewFreshnessKey(getActivity());

				withdrawThread = new Thread(new Runnable() {
					@Override
					public void run() {
						withdrawMessage = new Message();
						withdrawMessage.what = 1;
						withdrawHandler.sendMessage(withdrawMessage);

						// withdrawResponse is assigned before message 2 is posted, so
						// withdrawHandler reads it only after the call returns.
						withdrawResponse = RequestBuilder2.withdrawToBank(userCode, userPin, clientIp, fingerPrint, amountText, bankName, branchName, accountNumber, ifscCode, bankAutoNo, remarks, newFreshnessKey);

						withdrawMessage = new Message();
						withdrawMessage.what = 2;
						withdrawHandler.sendMessage(withdrawMessage);
					}
				});
				withdrawThread.start();
			} catch (Exception e) {

			}


		} else {
			submitButton.setEnabled(true);
			helper.showStatusDialog("Not Connected to Internet. Please Check Internet Connectivity.", getActivity());
		}


	}

	private Handler withdrawHandler = new Handler() {
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {

			if (msg.what == 1) {
				withdrawWaitDialog = helper.createProgressDialog("Wait", "Processing your request...", getActivity());
				withdrawWaitDialog.show();
			}
			if (msg.what == 2) {
				if (withdrawWaitDialog != null && withdrawWaitDialog.isShowing()) {
					withdrawWaitDialog.dismiss();
				}

				String oldSessionKey = withdrawResponse.get("OldSessionKey");
				String newSessionKey = withdrawResponse.get("NewSessionKey");

				// Uses the same key check as the bank list, but on a mismatch the button stays
				// disabled and the user is sent to log in.
				if (helper.getNewFreshnessKey(getActivity()).equalsIgnoreCase(oldSessionKey)) {
					helper.saveFreshnessKeys(getActivity(), oldSessionKey, newSessionKey);

					int statusCode = Integer.parseInt(withdrawResponse.get("STCODE"));
					String statusMessage = withdrawResponse.get("STMSG");

					// On success the success screen receives the detail rows, the server message
					// and a FromWithdrawToBank flag, and the host activity is finished so Back
					// does not return to this form.
					if (statusCode == 0) {
						submitButton.setEnabled(false);
						String transactionRefNo = withdrawResponse.get("TrnRefNo");

						ArrayList<WithdrawBankSuccessBean> successList = buildSuccessDetails(statusMessage, transactionRefNo);

						Bundle bundle = new Bundle();
						bundle.putSerializable("SuccessDetailList", successList);
						bundle.putString("ResponseMessage", statusMessage);
						bundle.putString("FromWithdrawToBank", "true");

						Intent intent = new Intent(getActivity(), Activity_Withdraw_Bank_Success.class);
						intent.putExtras(bundle);
						getActivity().startActivity(intent);
						getActivity().finish();

					} else if (statusCode == 1) {
						submitButton.setEnabled(true);
						helper.showStatusDialog(statusMessage, getActivity());
					} else if (statusCode == 77) {
						submitButton.setEnabled(true);
						helper.showServerDownDialog("The server is temporarily unable to process your request. Try again later.", getActivity());
					} else {
						submitButton.setEnabled(true);
						helper.showStatusDialog(statusMessage, getActivity());
					}
				} else {
					helper.showLoginRedirectDialog("Error", "Authnetication Failed!!!", getActivity());
				}


			}
		}
	};

	/**
	 * Builds ten title and description rows in display order from the fields captured at submit
	 * time, plus the server's status message and TrnRefNo.
	 */
	private ArrayList<WithdrawBankSuccessBean> buildSuccessDetails(String statusMessage, String transactionRefNo) {
		ArrayList<WithdrawBankSuccessBean> resultList = new ArrayList<>();

		WithdrawBankSuccessBean successBean;

		successBean = new WithdrawBankSuccessBean();
		successBean.setTitle("Date");
		successBean.setDescription(transactionDate);
		resultList.add(successBean);

		successBean = new WithdrawBankSuccessBean();
		successBean.setTitle("Status");
		successBean.setDescription(statusMessage);
		resultList.add(successBean);

		successBean = new WithdrawBankSuccessBean();
		successBean.setTitle("TrnNo");
		successBean.setDescription(transactionRefNo);
		resultList.add(successBean);

		successBean = new WithdrawBankSuccessBean();
		successBean.setTitle("Amount");
		successBean.setDescription(amountText);
		resultList.add(successBean);

		successBean = new WithdrawBankSuccessBean();
		successBean.setTitle("ServiceType");
		successBean.setDescription("Withdraw To Bank");
		resultList.add(successBean);

		successBean = new WithdrawBankSuccessBean();
		successBean.setTitle("BankName");
		successBean.setDescription(bankName);
		resultList.add(successBean);

		successBean = new WithdrawBankSuccessBean();
		successBean.setTitle("BranchName");
		successBean.setDescription(branchName);
		resultList.add(successBean);

		successBean = new WithdrawBankSuccessBean();
		successBean.setTitle("Account No");
		successBean.setDescription(accountNumber);
		resultList.add(successBean);

		successBean = new WithdrawBankSuccessBean();
		successBean.setTitle("IFSCCode");
		successBean.setDescription(ifscCode);
		resultList.add(successBean);

		successBean = new WithdrawBankSuccessBean();
		successBean.setTitle("Remarks");
		successBean.setDescription(remarks);
		resultList.add(successBean);

		return resultList;
	}
}
