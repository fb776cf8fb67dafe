/*
 * Shows today's transaction history in a filterable list. If the network is available, onCreate
 * starts a worker thread. That thread sends uiHandler message 1 to show a progress dialog, asks
 * RequestBuilder2 for history with today's date as both start and end, stores the result in
 * responseBean, then sends message 2. On the main thread, the handler dismisses the dialog and
 * checks the reply's old freshness key against the stored key. If they match, it saves the new
 * pair and chooses what to show from STCODE.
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
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsanor.Pojo.AEPSTrnHstResponseBean;
import com.ralsanor.Pojo.AEPSTrnHstResponseTrnListBean;
import com.ralsanor.Utils.AepsUtils;
import com.ralsanor.Utils.RequestBuilder2;
import com.ralsanor.adapter.TransactionHistoryAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Activity_MiniStatement extends android.support.v7.app.AppCompatActivity {

	private ListView historyListView;
	private TextView emptyMessageView;
	private EditText filterEditText;
	private TransactionHistoryAdapter historyAdapter = null;
	private AepsUtils appUtils;
	/**
	 * Written by the worker thread and read by the handler only after message 2.
	 */
	private AEPSTrnHstResponseBean responseBean = null;
	private Thread loadThread;
	private Message threadMessage;
	private String loginId = "", loginSecret = "";
	private String startDate = "";
	private String endDate = "";
	/**
	 * Requests from the first record with a cap of 9999 records.
	 */
	private String maxRecords = "9999";
	private String startIndex = "0";
	private Dialog progressDialog = null;
	private List<AEPSTrnHstResponseTrnListBean> transactions = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ministatement);
		initViews();
		String[] credentialData = appUtils.getCredentials(this);
		loginId = credentialData[0];
		loginSecret = credentialData[1];
		/*** Trigger the Load Thread **/
		if (appUtils.isNetworkAvailable(this)) {

			// Without a connection no request is made and the list stays empty.
			startLoading();

		} else {
			appUtils
					.showStatusDialog("Not Connected to Internet. Please Check Internet Connectivity.",
							Activity_MiniStatement.this);
		}

		// Typing filters the adapter's rows; it has no effect until a successful reply creates the
		// adapter.
		filterEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (historyAdapter != null) {
					historyAdapter.getFilter().filter(s);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		historyListView.setEmptyView(emptyMessageView);
		emptyMessageView.setText("No Record Found");
	}

	private void startLoading() {

		loadThread = new Thread(new Runnable() {

			@Override
			public void run() {

				// A new Message is created for each send because a Message cannot be queued twice.
				threadMessage = new Message();
				threadMessage.what = 1;
				uiHandler.sendMessage(threadMessage);

				appUtils.getOldFreshnessKey(Activity_MiniStatement.this);
				String newKey = appUtils
						.getNewFreshnessKey(Activity_MiniStatement.this);

				// Start and end are both today's date as dd/MM/yyyy, so only one day's
				// transactions are requested.
				SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
				startDate = dateFormat.format(new Date());
				endDate = dateFormat.format(new Date());

				// Runs on the worker thread; the stored new freshness key is sent with the
				// request.
				responseBean = RequestBuilder2.getTransactionHistory(loginId, loginSecret,
						startDate, endDate, maxRecords, startIndex, newKey);

				threadMessage = new Message();
				threadMessage.what = 2;
				uiHandler.sendMessage(threadMessage);
			}
		});

		loadThread.start();

	}

	/**
	 * Created without a Looper argument during field setup, so it handles messages on the thread
	 * that builds the activity, the main thread.
	 */
	private Handler uiHandler = new Handler() {

		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message m) {

			// Message 1 comes before the network call and shows the progress dialog.
			if (m.what == 1) {

				progressDialog = appUtils
						.createProgressDialog("Wait",
								"Processing your request...", Activity_MiniStatement.this);
				progressDialog.show();
			}

			if (m.what == 2) {
			 
				if (progressDialog != null && progressDialog.isShowing())
				{
					progressDialog.dismiss();

				}
				
				// A null reply shows the same authentication failure dialog as a key mismatch.
				if (responseBean != null) {

					String oldKey = responseBean
						.getAEPSTrnHstResponseSubBean().getOldFreshnessKey();
					String newKey = responseBean
						.getAEPSTrnHstResponseSubBean().getNewFreshnessKey();

					// The reply is accepted only if its old key equals, ignoring case, the key
					// sent; both keys are then saved for the next request.
					if (appUtils
						.getNewFreshnessKey(Activity_MiniStatement.this)
						.equalsIgnoreCase(oldKey)) {

					appUtils.saveFreshnessKeys(Activity_MiniStatement.this,
							oldKey, newKey);
					// STCODE "0" and "1" are matched exactly, so a code such as "10" is not
					// treated as success. The remaining codes are checked with contains, so the
					// order of those branches matters.
					if (responseBean.getAEPSTrnHstResponseSubBean()
							.getSTCODE().equals("0")) {
						// On success the list is bound to the returned transactions and the empty
						// message is hidden.
						transactions = responseBean
								.getAEPSTrnHstResponseSubBean().getHistory()
								.getTrnList();
						historyAdapter = new TransactionHistoryAdapter(
								Activity_MiniStatement.this, transactions);
						historyListView.setAdapter(historyAdapter);
						historyAdapter.notifyDataSetChanged();
						emptyMessageView.setVisibility(View.GONE);
					}  
					else if (responseBean.getAEPSTrnHstResponseSubBean()
							.getSTCODE().equals("1")) { 
						// Code "1" shows a first-transaction prompt instead of the usual empty
						// message.
						historyListView.setEmptyView(emptyMessageView);
						emptyMessageView.setVisibility(View.VISIBLE);
						emptyMessageView
								.setText("Make your first transaction");
					} else if (responseBean.getAEPSTrnHstResponseSubBean()
							.getSTCODE().contains(String.valueOf(-2))) {

						String statusMsg = responseBean
								.getAEPSTrnHstResponseSubBean().getSTMSG();
						appUtils.showLoginAlertOk("Session Expired", "",
								statusMsg, Activity_MiniStatement.this,
								R.drawable.session_expired_icon);
					} else if (responseBean.getAEPSTrnHstResponseSubBean()
							.getSTCODE().contains(String.valueOf(77))) {

						appUtils
								.showServerDownDialog(
										"The server is temporarily unable to process your request. Try again later.",
										Activity_MiniStatement.this);
					}

					else {
						// Any other code shows the empty message.
						historyListView.setEmptyView(emptyMessageView);
						emptyMessageView.setVisibility(View.VISIBLE);
						emptyMessageView.setText("No Record Found");
					}
					}else {
						appUtils.showLoginAlertOk("Error", "",
								"Authnetication Failed!!!",
								Activity_MiniStatement.this,
								R.drawable.access_denied_icon);
					}
				}else {
					appUtils.showLoginAlertOk("Error", "",
							"Authnetication Failed!!!",
							Activity_MiniStatement.this,
							R.drawable.access_denied_icon);
				}
			}

		}

	};

	/**
	 * appUtils is created here, and onCreate uses it right after this call.
	 */
	private void initViews() {

		appUtils = new AepsUtils();
		historyListView = (ListView) findViewById(R.id.lvTranHistory);
		emptyMessageView = (TextView) findViewById(R.id.tvErrorMessage);
		filterEditText = (EditText) findViewById(R.id.edtfilter);
	}

	/*** Set Menu options for the Activity **/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.home_settings, menu);
		return true;
	}

	/*** Set Menu click events for the Activity **/

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case R.id.action_home:

			appUtils.goToHome(Activity_MiniStatement.this);
			return true;

		default:

			return super.onOptionsItemSelected(item);
		}
	}
	
	/** OnBackPressed Event Listener **/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back opens Activity_Home and finishes this screen; returning true stops the default back
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Intent intent = new Intent(getApplicationContext(), Activity_Home.class);
			startActivity(intent);
			finish();
			return true;

		} else {

			return super.onKeyDown(keyCode, event);
		}
	}

}
