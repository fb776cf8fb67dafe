/*
 * Shows a paged, filterable list of bank withdrawal history entries. On creation it reads the date
 * range, page count, transaction type and transaction id from the intent extras. It shows the
 * first page from a response already held in a static presenter field, builds one numbered button
 * per page, and attaches an adapter that the filter box narrows. Tapping a page button clears the
 * list and starts a worker thread that requests that page. The thread posts messages 1 and 2 to
 * the handler, which shows and closes a progress dialog and applies the response on the main
 * thread. The thread and the handler share responseBean, transactions and historyLoaded.
 */
package com.ralsanor;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsanor.Pojo.WithdrawBankHistResponseTrnListBean;
import com.ralsanor.Pojo.WithdrawBankHistoryResponseBean;
import com.ralsanor.Utils.AepsUtils;
import com.ralsanor.Utils.RequestBuilder2;
import com.ralsanor.adapter.BankHistoryAdapter;
import com.ralsanor.presenter2.WithdrawBankHistoryPresenter;

import java.util.List;

public class Activity_Wthidraw_Bank_History_Result extends android.support.v7.app.AppCompatActivity {
	/**
	 * Stays null until a list has been bound, and the filter watcher checks for that.
	 */
	private BankHistoryAdapter historyAdapter = null;
	private ListView historyList;
	private LinearLayout scrollLayout;
	/**
	 * Sized from pageCount, and highlightPage indexes it up to the same count, so the buttons must
	 * exist before any highlight.
	 */
	private Button[] pageButtons;
	private AepsUtils utils;
	private WithdrawBankHistoryResponseBean responseBean = null;
	private TextView errorMessage;
	private String userId = "";
	private String userKey = "";
	private String fromDate = "";
	private String toDate = "";
	/**
	 * Holds the PageNo extra and is parsed with Integer.parseInt as the number of page buttons, so
	 * a non-numeric value throws NumberFormatException.
	 */
	private String pageCount = "";
	/**
	 * One-based page sent to the server, for example button index 2 sets "3".
	 */
	private String pageNumber = "1";
	private String trnType = "0";
	private String trnId = "";
	private EditText filterEdit;
	/**
	 * Set once the page buttons are built, so later pages rebind only the list and keep the
	 * existing buttons.
	 */
	private boolean historyLoaded = false;
	private Dialog progressDialog = null;
	private Thread loadThread;
	/**
	 * Reassigned by the worker thread for each message it posts.
	 */
	private Message message;
	private List<WithdrawBankHistResponseTrnListBean> transactions = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aeps_trnhistory_detail);
		bindViews();
		// With no network only the message is shown, and neither the filter nor the empty view is
		// attached.
		if(utils.isNetworkConnected(this)) {
			Bundle serverData = getIntent().getExtras();
			if (serverData != null) {
				// Bundle.get returns null for an absent key, so a missing extra leaves the field
				// null.
				fromDate = (String) serverData.get("FromDate");
				toDate = (String) serverData.get("ToDate");
				pageCount = (String) serverData.get("PageNo");
				trnType = (String) serverData.get("TrnType");
				trnId = (String) serverData.get("TrnId");
			}
			String[] userDetails = utils.getUserCredentials(this);
			userId = userDetails[0];
			userKey = userDetails[1];
			// Reuses the response the presenter already holds, so page 1 appears without a new
			// request.
			responseBean = WithdrawBankHistoryPresenter.response;
			if (responseBean != null) {
				transactions = responseBean.getTrnHstResponseSubBean().getHistory().getTrnList();
				scrollLayout.setVisibility(View.VISIBLE);
				createPageButtons();
				// Page 1 is highlighted because pageNumber starts at "1" and the held response is
				// shown.
				highlightPage(0);
				historyLoaded = true;
				historyAdapter = new BankHistoryAdapter(Activity_Wthidraw_Bank_History_Result.this, transactions);
				historyList.setAdapter(historyAdapter);
				historyAdapter.notifyDataSetChanged();
				errorMessage.setVisibility(View.GONE);
			}
			filterEdit.addTextChangedListener(new TextWatcher()
			{
				public void afterTextChanged(Editable s) {
				}

				public void beforeTextChanged(CharSequence s, int start, int count,
											  int after) {
				}

				public void onTextChanged(CharSequence s, int start, int before,
										  int count) {
					// Typing before any list is bound is ignored.
					if (historyAdapter != null) {
						historyAdapter.getFilter().filter(s);
					}
				}
			});
			historyList.setEmptyView(errorMessage);
			errorMessage.setText("No Record Found");
		}
		else {
			utils.showMessage("Not Connected to Internet. Please Check Internet Connectivity.", this);
		}
	}

	private void createPageButtons() {
		// Clears earlier buttons so a rebuild does not duplicate them.
		scrollLayout.removeAllViewsInLayout();
		pageButtons = new Button[Integer.parseInt(pageCount)];
		for (int i = 0; i < Integer.parseInt(pageCount); i++) {
			pageButtons[i] = new Button(this, null, android.R.attr.buttonStyleSmall);
			pageButtons[i].setText("" + (i + 1));
			pageButtons[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			pageButtons[i].setMinHeight(0);
			pageButtons[i].setMinWidth(0);
			pageButtons[i].setPadding(0, 0, 0, 0);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			scrollLayout.addView(pageButtons[i], params);

			// A final copy per iteration gives each listener its own page index.
			final int index = i;
			pageButtons[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The fetch starts before the highlight, and highlighting disables the chosen
					// button so the current page cannot be re-requested.
					selectPage(index);
					highlightPage(index);
				}
			});
		}
	}

	private void selectPage(int pageNo) {
		pageNumber = String.valueOf(pageNo + 1);
		// Empties the shared list before the request, while the response replaces it later.
		transactions.clear();
		if(utils.isNetworkConnected(this)) {
			fetchHistory();
		}
		else {
			utils.showMessage("Not Connected to Internet. Please Check Internet Connectivity.", this);
		}
	}

	private void fetchHistory() {
		try {
			loadThread = new Thread(new Runnable() {
				@Override
				public void run() {
					// Message 1 goes first, so the dialog is shown on the main thread before the
					// blocking network call.
					message = new Message();
					message.what = 1;
					handler.sendMessage(message);
					// A fresh key is prepared for each request, and the handler later checks it
					// against the old key echoed in the response.
					utils.prepareFreshnessKey(Activity_Wthidraw_Bank_History_Result.this);
					String freshnessKey = utils.getFreshnessKey(Activity_Wthidraw_Bank_History_Result.this);
					String tempTrnId = trnId.trim();
					// A blank id is sent as "0", so "  " trims to "" and becomes "0", while "  42"
					// is sent untrimmed as "  42".
					if(tempTrnId != null && tempTrnId.equals("")) {
						tempTrnId = "0";
					}
					else {
						tempTrnId = trnId;
					}
					// Blocking call on the worker thread, and its result is read by the handler
					// only after message 2.
					responseBean = RequestBuilder2.fetchWithdrawBankHistory(userId, userKey, fromDate, toDate, pageNumber, tempTrnId, trnType, freshnessKey);
					message = new Message();
					message.what = 2;
					handler.sendMessage(message);
				}
			});
			loadThread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created during activity creation, so it handles messages on the main thread, where views may
	 * be touched.
	 */
	private Handler handler = new Handler() {
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				progressDialog = utils.createProgressDialog("Wait", "Processing your request...", Activity_Wthidraw_Bank_History_Result.this);
				// Showing a dialog for a finishing activity is skipped.
				if(!isFinishing()) {
					progressDialog.show();
				}
			}
			if (msg.what == 2) {
				// Closed before any branch, so every outcome removes the dialog.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if(responseBean != null) {
					String oldFk = responseBean.getTrnHstResponseSubBean().getOldFreshnessKey();
					String newFk = responseBean.getTrnHstResponseSubBean().getNewFreshnessKey();
					String prevFk = utils.getFreshnessKey(Activity_Wthidraw_Bank_History_Result.this);
					// The response is accepted only if it carries the locally stored freshness key
					if (prevFk.equalsIgnoreCase(oldFk)) {
						// The stored key advances to the new key only after the old one matched.
						utils.updateFreshnessKey(Activity_Wthidraw_Bank_History_Result.this, oldFk, newFk);
						// "0" and "1" are matched exactly, so a code such as "10" is not taken by
						// their branches; "-2" and "77" are matched with contains.
						if (responseBean.getTrnHstResponseSubBean().getSTCODE().equals(String.valueOf(0))) {
							// On the first success both blocks run, because this one sets the flag
							// the next one checks, so the list is bound twice.
							if (!historyLoaded) {
								transactions = responseBean.getTrnHstResponseSubBean().getHistory().getTrnList();
								scrollLayout.setVisibility(View.VISIBLE);
								createPageButtons();
								highlightPage(0);
								historyLoaded = true;
								historyAdapter = new BankHistoryAdapter(Activity_Wthidraw_Bank_History_Result.this, transactions);
								historyList.setAdapter(historyAdapter);
								historyAdapter.notifyDataSetChanged();
								errorMessage.setVisibility(View.GONE);
							}
							if (historyLoaded) {
								transactions = responseBean.getTrnHstResponseSubBean().getHistory().getTrnList();
								scrollLayout.setVisibility(View.VISIBLE);
								historyAdapter = new BankHistoryAdapter(Activity_Wthidraw_Bank_History_Result.this, transactions);
								historyList.setAdapter(historyAdapter);
								historyAdapter.notifyDataSetChanged();
								errorMessage.setVisibility(View.GONE);
							}
						}
						else if (responseBean.getTrnHstResponseSubBean().getSTCODE().equals(String.valueOf(1))) {
							// Status "1" hides the pagination and prompts for a first transaction.
							historyList.setEmptyView(errorMessage);
							errorMessage.setVisibility(View.VISIBLE);
							errorMessage.setText("Make your first transaction");
							scrollLayout.setVisibility(View.GONE);
						}
						else if (responseBean.getTrnHstResponseSubBean().getSTCODE().contains(String.valueOf(-2))) {
							String stMsg = responseBean.getTrnHstResponseSubBean().getSTMSG();
							// The server's own message is shown in the session alert.
							utils.showAlertDialog("Session Expired", "", stMsg, Activity_Wthidraw_Bank_History_Result.this, R.drawable.session_expired_icon);
						}
						else if (responseBean.getTrnHstResponseSubBean().getSTCODE().contains(String.valueOf(77))) {
							utils.showErrorDialog("The server is temporarily unable to process your request. Try again later.", Activity_Wthidraw_Bank_History_Result.this);
						}
						else {
							// Any other status code hides the pagination and shows the empty text.
							historyList.setEmptyView(errorMessage);
							errorMessage.setVisibility(View.VISIBLE);
							errorMessage.setText("No Record Found");
							scrollLayout.setVisibility(View.GONE);
						}
					} else {
						// A key mismatch discards the response without touching the list.
						utils.showAlertDialog("Error", "", "Authnetication Failed!!!", Activity_Wthidraw_Bank_History_Result.this, R.drawable.access_denied_icon);
					}
				}
				else {
					// A null response, such as one the request builder could not produce, gets the
					// same alert as a key mismatch.
					utils.showAlertDialog("Error", "", "Authnetication Failed!!!", Activity_Wthidraw_Bank_History_Result.this, R.drawable.access_denied_icon);
				}
			}
		}
	};

	private void highlightPage(int pageNo) {
		// Re-parses pageCount on each call, which must still equal pageButtons.length.
		for (int j = 0; j < Integer.parseInt(pageCount); j++) {
			if (j == pageNo) {
				// The selected button gets the filled style, white text and is disabled, while the
				// others are reset to the plain style and enabled.
				pageButtons[pageNo].setBackgroundDrawable(getResources().getDrawable(R.drawable.button_pagination));
				pageButtons[j].setTextColor(getResources().getColor(R.color.white));
				pageButtons[j].setEnabled(false);
			}
			else {
				pageButtons[j].setBackgroundDrawable(getResources().getDrawable(R.drawable.white_button_pagination));
				pageButtons[j].setTextColor(getResources().getColor(android.R.color.black));
				pageButtons[j].setEnabled(true);
			}
		}
	}

	private void bindViews() {
		// onCreate uses utils right after this call, so bindViews must run before any network
		// check.
		utils = new AepsUtils();
		scrollLayout = (LinearLayout) findViewById(R.id.linear_scroll);
		historyList = (ListView) findViewById(R.id.lvTranHistory);
		errorMessage = (TextView) findViewById(R.id.tvErrorMessage);
		filterEdit = (EditText) findViewById(R.id.edtfilter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.home_settings, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_home:
				// The home item leaves through the utility's navigation, and other items fall
				// through to the default handling.
				utils.goHome(Activity_Wthidraw_Bank_History_Result.this);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			// Back reopens the history search screen and finishes this one instead of returning
			// through the stack.
			final Intent intent_WithdrawFrag = new Intent(getApplicationContext(), Activity_Withdraw_Bank_History.class);
			startActivity(intent_WithdrawFrag);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
