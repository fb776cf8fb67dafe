/*
 * Shows a paged, filterable list of money transfer history records and fetches further pages from
 * a SOAP service. onCreate reads the search filters and page count from the intent, takes the
 * first page from Activity_Money_Transfer_Trans_History.transactionHistory and builds one button
 * per page. Clicking a page button runs HistoryTask, whose background step fetchHistory stores the
 * decoded reply in responseXml. Back on the main thread, handleResponse checks the freshness keys
 * and status code and, on success, parseHistoryXml refills records and rebinds the list. records,
 * totalPages, currentPage and dataLoaded are shared across these steps.
 */
package com.ralsanor;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsanor.Pojo.IMoneyTransfer_TrnHistory_ParsingClass;
import com.ralsanor.Pojo.MoneyTransactionHistorybeen;
import com.ralsanor.Utils.AepsUtils;
import com.ralsanor.Utils.ResponseDecoder;
import com.ralsanor.Utils.ResponseParser;
import com.ralsanor.Utils.SecureParams;
import com.ralsanor.adapter.TransactionHistoryAdapter2;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.ksoap2.SoapEnvelope;

public class Activity_Money_Transfer_Trnshistory_Result extends android.support.v7.app.AppCompatActivity {
	private LinearLayout pageContainer;
	private EditText filterInput;
	private TextView noRecordView;
	private ListView historyList;
	private AepsUtils sessionUtils;
	private Button[] pageButtons;
	/**
	 * Refers to the same list object as the static field read in onCreate, so clearing or
	 * refilling it here changes that list too; each adapter is built over it.
	 */
	private List<MoneyTransactionHistorybeen> records = null;
	private TransactionHistoryAdapter2 adapter = null;

	private final String soapAction = "http://tempuri.org/GETBCDHistory";
	private final String soapMethod = "GETBCDHistory";
	private final String soapNamespace = "http://tempuri.org/";

	/**
	 * Written by fetchHistory on the background thread and read by handleResponse and
	 * parseHistoryXml on the main thread after the task ends; an empty string means there was no
	 * usable reply.
	 */
	private String responseXml = "";
	private HashMap<String, String> responseMap = null;

	private String certPath = "";
	private String certPassword = "";
	private String authId = "";
	private String authToken = "";
	/**
	 * Page count as text; it is parsed with Integer.parseInt whenever page buttons are built, so
	 * it must hold a whole number at that point.
	 */
	private String totalPages = "";
	/**
	 * One-based page number sent with the next request.
	 */
	private String currentPage = "1";
	/**
	 * Becomes true once page buttons and an adapter exist, so parseHistoryXml rebuilds the buttons
	 * only on the first successful load.
	 */
	private boolean dataLoaded = false;

	private String fromDate = "";
	private String toDate = "";
	private String userTrnNo = "";
	private String custMobileNo = "";

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity__money__transfer__trnshistory__result);
		bindViews();

		Bundle extras = getIntent().getExtras();
		if(extras != null){
			totalPages = (String)extras.get("TotalPageNo");
			fromDate = (String)extras.get("FromDate");
			toDate = (String)extras.get("ToDate");
			custMobileNo = (String)extras.get("CustMobileNo");
			userTrnNo =(String)extras.get("UserTrnNo");
		}

		// Elements 0 and 1 of the returned array are the credentials put into every request
		// payload.
		String[] loginResult = sessionUtils.getMobileAndPin(this);
		authId = loginResult[0];
		authToken = loginResult[1];

		certPassword = sessionUtils.getMemberId(getApplicationContext());
		certPath = sessionUtils.getUserSessionId(getApplicationContext());

		// If the earlier screen left no list, nothing is shown until a page request succeeds, and
		// parseHistoryXml then builds the buttons.
		records = Activity_Money_Transfer_Trans_History.transactionHistory;
		if (records != null) {
			pageContainer.setVisibility(View.VISIBLE);
			// totalPages comes from the TotalPageNo extra here, so that extra must be present and
			// numeric whenever records is non-null.
			buildPageButtons();
			highlightPage(0);

			dataLoaded = true;
			adapter = new TransactionHistoryAdapter2(this, records);
			historyList.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			noRecordView.setVisibility(View.GONE);
		}

		filterInput.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The adapter exists only once records are bound, so typing before then filters
				// nothing.
				if (adapter != null) {
					adapter.getFilter().filter(s);
				}
			}

			public void afterTextChanged(Editable s) {

			}
		});

		// The ListView shows noRecordView by itself whenever the adapter reports zero rows,
		// including when a filter removes every row.
		historyList.setEmptyView(noRecordView);
		this.noRecordView.setText("No Record Found");
	}

	private void buildPageButtons() {
		// Old buttons are removed first, so a rebuild never leaves duplicate page buttons.
		pageContainer.removeAllViewsInLayout();
		// Example: totalPages "3" gives three buttons labelled 1, 2 and 3; the button at index 1
		// then requests page "2".
		pageButtons = new Button[Integer.parseInt(totalPages)];

		int i = 0;
		while (i < Integer.parseInt(totalPages)) {
			pageButtons[i] = new Button(this, null, android.R.attr.buttonStyleSmall);

			pageButtons[i].setText((i + 1) + "");
			// Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the labels scale with the user's font size
			// setting.
			pageButtons[i].setTextSize(2, 12);
			pageButtons[i].setMinHeight(0);
			pageButtons[i].setMinWidth(0);
			pageButtons[i].setPadding(0, 0, 0, 0);

			// -2 is LayoutParams.WRAP_CONTENT for both width and height.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
			pageContainer.addView(pageButtons[i], layoutParams);
			// Copied into a final local so each listener keeps its own index rather than the loop
			// counter.
			final int pageIndex = i;
			pageButtons[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadPage(pageIndex);
					highlightPage(pageIndex);
				}
			});
			++i;
		}
	}

	/**
	 * The selected page gets the pagination drawable, white text and is disabled so it can't be
	 * requested again; every other button is reset to white background, black text and enabled.
	 * buildPageButtons must have run first.
	 */
	private void highlightPage(int index) {
		int i = 0;
		while (i < pageButtons.length) {
			if (i == index) {
				this.pageButtons[index].setBackgroundDrawable(this.getResources().getDrawable(R.drawable.button_pagination));
				this.pageButtons[i].setTextColor(this.getResources().getColor(R.color.white));
				this.pageButtons[i].setEnabled(false);
			} else {
				this.pageButtons[i].setBackgroundColor(getResources()
						.getColor(android.R.color.white));
				this.pageButtons[i].setTextColor(getResources()
						.getColor(android.R.color.black));
				this.pageButtons[i].setEnabled(true);
			}
			++i;
		}
	}

	private void loadPage(int index) {
		currentPage = String.valueOf(index + 1);
		// The list is emptied before the request, so the old page's rows are gone from the list
		// the adapter was built over.
		this.records.clear();
		if(sessionUtils.isNetworkConnected(this)) {
			// AsyncTask runs fetchHistory off the main thread, while onPreExecute and
			// onPostExecute run on the main thread.
			new HistoryTask().execute(new Void[0]);
		} else {
			sessionUtils.showStatusDialog("Not Connected to Internet. Please Check Internet Connectivity.",
				this);
		}
	}

	/**
	 * Reads six tagged fields from the BTRESP element via ResponseParser.parseTagged;
	 * handleResponse uses the status, page count and both freshness keys.
	 */
	private HashMap<String, String> parseResponse(String result) {
		ArrayList<String> keys = new ArrayList<String>();
		keys.add("RESPTYPE");
		keys.add("STCODE");
		keys.add("STMSG");
		keys.add("TotalPages");
		keys.add("OldSessionKey");
		keys.add("NewSessionKey");
		return ResponseParser.parseTagged(result, "BTRESP", keys);
	}

	private void parseHistoryXml() {
		try {
			records.clear();
			SAXParserFactory saxPF = SAXParserFactory.newInstance();
			SAXParser saxP = saxPF.newSAXParser();
			XMLReader xmlR = saxP.getXMLReader();
			IMoneyTransfer_TrnHistory_ParsingClass handler = new IMoneyTransfer_TrnHistory_ParsingClass();// create handler
			xmlR.setContentHandler(handler);
			// The reply text is handed to the SAX parser as UTF-8 bytes.
			ByteArrayInputStream inStream = new ByteArrayInputStream(responseXml.getBytes(Charset.forName("UTF-8")));
			xmlR.parse(new InputSource(inStream));

			// One record per entry in the amount list, taking index h from each parallel list, so
			// every list must be at least that long or get throws into the catch below. Example:
			// three amounts give three records in parsed order.
			for (int h = 0; h < handler.IMoneyAmountList.size(); ++h) {
				MoneyTransactionHistorybeen rt = new MoneyTransactionHistorybeen(
						handler.IMoneyTrnNoList.get(h),
						handler.IMoneyTrnDateList.get(h),
						handler.IMoneyBeneAccNoList.get(h),
						handler.IMoneyIfscCodeList.get(h),
						handler.IMoneyAmountList.get(h),
						handler.IMoneyRemarksList.get(h),
						handler.IMoneySmsCodeList.get(h),
						handler.IMoneyTrnRefNoList.get(h),
						handler.IMoneyTrnStatusList.get(h),
						handler.IMoneyTrnTypeList.get(h),
						handler.IMoneySenderNameList.get(h),
						handler.IMoneyCustMobileNoList.get(h),
						handler.IMoneyBeneNameList.get(h),
						handler.IMoneyBeneMobileNoList.get(h));
				records.add(rt);
			}

			// Runs only when rows came back. If no first page came from the earlier screen,
			// buttons are built here from the totalPages just set by handleResponse; in any case a
			// new adapter is bound over records.
			if (handler.IMoneyAmountList != null) {
				if ((handler.IMoneyTrnNoList.size()) > 0) {
					if ((handler.IMoneyTrnNoList.size()) > 0) {
						if ((handler.IMoneyTrnTypeList.size()) > 0) {
							if (!dataLoaded) {
								pageContainer.setVisibility(View.VISIBLE);
								buildPageButtons();
								highlightPage(0);

								dataLoaded = true;
								adapter = new TransactionHistoryAdapter2(this, records);
								historyList.setAdapter(adapter);
								adapter.notifyDataSetChanged();
								noRecordView.setVisibility(View.GONE);
							}

							if (dataLoaded) {
								pageContainer.setVisibility(View.VISIBLE);
								adapter = new TransactionHistoryAdapter2(this, records);
								historyList.setAdapter(adapter);
								adapter.notifyDataSetChanged();
								noRecordView.setVisibility(View.GONE);
							}
						}
					}
				}
			}

			// All four lists empty means the page held no rows, so pagination is hidden and the
			// message shown.
			if (handler.IMoneyAmountList.isEmpty() && handler.IMoneyBeneNameList.isEmpty()
							&& handler.IMoneyTrnNoList.isEmpty() && handler.IMoneyTrnTypeList.isEmpty()) {
						pageContainer.setVisibility(View.GONE);
						noRecordView.setVisibility(View.VISIBLE);
						historyList.setEmptyView(noRecordView);
						this.noRecordView.setText("No Record Found");
			}
		} catch (Exception e) {
			e.getMessage();
			e.printStackTrace();
			// Any parse or binding failure ends here and shows the connection dialog instead of
			// crashing the screen.
			sessionUtils.showStatusDialog("Your internet connection might be slow." +
                                         " Please connect to working internet connection.", this);
		}
	}

	/**
	 * Sends the GETBCDHistory request and waits for the reply; it runs on the background thread
	 * from HistoryTask, so it only sets responseXml and touches no views.
	 */
	private void fetchHistory() {
		String wsURL = sessionUtils.getWebServiceUrl(this);
		SoapObject request = new SoapObject(soapNamespace, soapMethod);
		String oldSessionKey = sessionUtils.getOldFreshnessKey(this);
		String newSessionKey = sessionUtils.getNewFreshnessKey(this);
		// The payload carries the credentials, filters, currentPage and the stored new freshness
		// key; handleResponse later expects the reply's OldSessionKey to match that stored key.
		String sRequest = SecureParams.composeAuthPayload(authId, authToken,
				fromDate,
				toDate,
				userTrnNo,
				custMobileNo,
				currentPage, newSessionKey);
		request.addProperty("sRequest", sRequest);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// With an active session an auth header built from certPath and certPassword is added;
		// otherwise only the body is sent. Both paths set dotNet.
		boolean secureMode = AepsUtils.isSessionActive();
		if (secureMode) {
			envelope.dotNet = true;
			envelope.headerOut = new org.kxml2.kdom.Element[1];
			org.kxml2.kdom.Element authHeader = AepsUtils.buildAuthHeader(certPath, certPassword);
			envelope.headerOut[0] = authHeader;
			envelope.bodyOut = request;
			envelope.setOutputSoapObject(request);
		}
		if (!secureMode) {
			envelope.dotNet = true;
			envelope.bodyOut = request;
			envelope.setOutputSoapObject(request);
		}
		org.ksoap2.transport.HttpTransportSE androidHttpTransport = new org.ksoap2.transport.HttpTransportSE(wsURL);
		androidHttpTransport.debug = false;
		try {
			androidHttpTransport.call(soapAction, (SoapSerializationEnvelope) envelope);
			SoapObject resultArray = (SoapObject) envelope.bodyIn;
			responseXml = resultArray.getProperty(0).toString();
			String decoded = resultArray.getProperty(0).toString();
			// Replies starting with "Error:" are wrapped by SecureParams.wrapPayload and others go
			// through ResponseDecoder.decodeResponse; either result is what handleResponse parses.
			if (decoded.startsWith("Error:")) {
				responseXml = SecureParams.wrapPayload(decoded);
			} else {
				ResponseDecoder decoder = new ResponseDecoder();
				decoded = ResponseDecoder.decodeResponse(decoded);
				responseXml = decoded;
			}
			resultArray.getPropertyCount();
		} catch (org.ksoap2.transport.HttpResponseException e) {
            e.printStackTrace();
			int errorCode = e.getStatusCode();
			// Transport-level faults are turned into a message for their code. Other exceptions
			// clear responseXml.
			responseXml = sessionUtils.getErrorMessageForCode(errorCode);
		} catch (Exception e2) {
			e2.printStackTrace();
			// An empty reply makes handleResponse show the slow connection dialog.
			responseXml = "";
		}
	}

	/**
	 * Raw AsyncTask whose result value is ignored; handleResponse reads the responseXml field that
	 * fetchHistory filled.
	 */
	private class HistoryTask extends AsyncTask {
		Dialog progressDialog = null;

		@Override
		protected Object doInBackground(Object[] params) {
			return fetchInBackground((Void[]) params);
		}

		@Override
		public void onPostExecute(Object model) {
			handleResponse((String) model);
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			progressDialog = sessionUtils.createProgressDialog(
                                       "Wait",
                                       "Processing your request...",
					                   Activity_Money_Transfer_Trnshistory_Result.this
            );
			progressDialog.show();
		}

		/**
		 * Always returns an empty string; the real reply travels through responseXml.
		 */
		protected String fetchInBackground(Void... arg) {
			fetchHistory();
			return "";
		}

		/**
		 * Dismisses the progress dialog first, so it closes whichever branch follows.
		 */
		public void handleResponse(String user) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (responseXml != null && !responseXml.equalsIgnoreCase("")) {
				responseMap = parseResponse(responseXml);
				String oldFreshnessKey = responseMap.get("OldSessionKey");
				String newFreshnessKey = responseMap.get("NewSessionKey");
				String savedNewKey = sessionUtils.getNewFreshnessKey(Activity_Money_Transfer_Trnshistory_Result.this);
				// The reply's OldSessionKey must equal, ignoring case, the new key stored before
				// the call; only then are both keys saved and STCODE acted on, otherwise an
				// authentication failure dialog appears.
				boolean validationFinish = savedNewKey.equalsIgnoreCase(oldFreshnessKey);
				if (validationFinish) {
					sessionUtils.saveFreshnessKeys(Activity_Money_Transfer_Trnshistory_Result.this,
							oldFreshnessKey, newFreshnessKey);
					// STCODE 0 means success; -2 shows session expired, 77 server down, and any
					// other code the no record state.
					int responseCode = Integer.parseInt(responseMap.get("STCODE"));
					String statusMessage = responseMap.get("STMSG");
					if (responseCode != 0) {
						if (responseCode == -2) {
							String responseAlert = responseMap.get("STMSG");
							sessionUtils.showLoginAlertOk("Session Expired",
                                                       "",
							                                responseAlert,
							                                Activity_Money_Transfer_Trnshistory_Result.this,
													        R.drawable.session_expired_icon);
						} else if (responseCode == 77) {
							sessionUtils.showServerDownDialog("The server is temporarily unable to process your request. Try again later.",
									Activity_Money_Transfer_Trnshistory_Result.this);
						} else {
							pageContainer.setVisibility(View.GONE);
							noRecordView.setVisibility(View.VISIBLE);
							historyList.setEmptyView(noRecordView);
							noRecordView.setText("No Record Found");
						}
					} else {
						// totalPages is updated before parsing so a first-time button build uses
						// the server's page count.
						totalPages = responseMap.get("TotalPages");
						parseHistoryXml();
					}
				} else {
					sessionUtils.showLoginAlertOk("Error", "", "Authnetication Failed!!!",
							Activity_Money_Transfer_Trnshistory_Result.this,
							R.drawable.access_denied_icon);
				}
			} else {
				sessionUtils.showStatusDialog("Your internet connection might be slow." +
						" Please connect to working internet connection.", Activity_Money_Transfer_Trnshistory_Result.this);
			}
		}
	}

	private void bindViews() {
		filterInput = (EditText) findViewById(R.id.etFilterMT);
		noRecordView = (TextView) findViewById(R.id.tvNoListMssg);
		historyList = (ListView) findViewById(R.id.lvMTTrnHistory);
		pageContainer = (LinearLayout) findViewById(R.id.linear_scroll);
		sessionUtils = new AepsUtils();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 4 is KeyEvent.KEYCODE_BACK; the activity finishes and the event is still passed to the
		// base class.
		if (keyCode == 4) {
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.home_settings, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
			// The home item goes to the home screen through AepsUtils; other items go to the base
			// class.
			case R.id.action_home:
				sessionUtils.navigateToHome(this);
				handled = true;
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		return handled;
	}

}
