/*
 * Shows one page of ledger entries in a filterable list with a row of numbered page buttons, and
 * fetches other pages from a SOAP service. onCreate reads the page count and date range from the
 * intent extras and starts with the records already held in Activity_Member_Ledger.ledgerRecords.
 * A page button clears that list and runs LedgerFetchTask. Its background step, fetchLedgerData,
 * leaves the reply text in responseXml and a failure flag in isRequestFailed. onResponse then
 * checks session keys and the status code on the UI thread and passes a successful reply to
 * parseLedgerResponse, which refills the list and binds a new adapter.
 */
package com.ralsanor;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsanor.Pojo.AEPSLedgerDetailParsingClass;
import com.ralsanor.Pojo.MyLedgerBean;
import com.ralsanor.Utils.AepsUtils;
import com.ralsanor.Utils.ErrorMessages;
import com.ralsanor.Utils.ResponseDecoder;
import com.ralsanor.Utils.SecureParams;
import com.ralsanor.Utils.ResponseParser;
import com.ralsanor.adapter.LedgerAdapter;

import java.io.ByteArrayInputStream;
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

public class Activity_Member_Ledger_Result extends android.support.v7.app.AppCompatActivity {

	/*****
	 * Get Ledger Detail
	 * ******************/

	private final String soapAction = "http://tempuri.org/GetLedgerDetailV1";
	private final String soapMethodName = "GetLedgerDetailV1";
	private final String soapNamespace = "http://tempuri.org/";
	private String responseXml = "";
	private String[] responseItems;
	/**
	 * Fields read from the latest reply by parseResponse; assigned only in onResponse when the
	 * request did not fail.
	 */
	private HashMap<String, String> responseMap = null;

	/**
	 * Key and IV loaded in onCreate and passed to AepsUtils.buildAuthHeader when the session is
	 * active.
	 */
	private String encryptionKey = "";
	private String encryptionIv = "";

	private EditText filterEditText;
	private ImageView errorLogoView;
	private TextView emptyMessageView;
	private AepsUtils appUtils;
	private ListView ledgerListView;
	private LedgerAdapter ledgerAdapter = null;
	private List<MyLedgerBean> ledgerBeans = null;
	private String loginId = "", loginSecret = "";
	private Dialog progressDialog = null;
	/**
	 * Reset at the start of each fetch and set by either catch block in fetchLedgerData;
	 * onResponse uses it to pick the error-dialog path.
	 */
	private boolean isRequestFailed = false;

	/**
	 * loadPage clears all three lists before each fetch.
	 */
	public ArrayList<String> cachedNamesOne = new ArrayList<String>();
	public ArrayList<String> cachedNamesTwo = new ArrayList<String>();
	public ArrayList<String> cachedNamesThree = new ArrayList<String>();

	/*** Dynamic Pagination **/
	private String pageCount = "";
	/**
	 * One-based page number sent with the request; loadPage turns a zero-based button index into
	 * it, so index 2 becomes "3".
	 */
	private String currentPage = "1";
	/**
	 * One button per page; the button at index i is labelled i+1.
	 */
	private Button[] pageButtons;
	private LinearLayout pageScrollLayout;
	/**
	 * Set once the page buttons exist, so parseLedgerResponse builds them only on the first
	 * non-empty result.
	 */
	private boolean isLedgerLoaded = false;

	/**
	 * Taken from the intent extras and sent unchanged in every page request.
	 */
	private String fromDate = "", toDate = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mytransaction_displayactivity);
		// initViews must run before the next lines because it creates appUtils.
		initViews();
		encryptionIv = appUtils.getEncryptionIv(getApplicationContext());
		encryptionKey = appUtils.getEncryptionKey(getApplicationContext());

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// pageCount stays a string here and is parsed as an int wherever the page buttons are
			// sized or walked.
			pageCount = (String) extras.get("PageNo");
			fromDate = (String) extras.get("FromDate");
			toDate = (String) extras.get("ToDate");
		}

		String[] credentialData = appUtils.getCredentials(this);
		loginId = credentialData[0];
		loginSecret = credentialData[1];

		// Holds the same list object as the static field, so clearing or adding to it here changes
		// what Activity_Member_Ledger.ledgerRecords sees.
		ledgerBeans = Activity_Member_Ledger.ledgerRecords;
		// Records passed in are shown as page 1: buttons are built, the first is highlighted and
		// isLedgerLoaded is set so a later reply does not rebuild them.
		if (ledgerBeans != null) {
			pageScrollLayout.setVisibility(View.VISIBLE);
			initPageButtons();
			highlightPage(0);
			isLedgerLoaded = true;
			ledgerAdapter = new LedgerAdapter(Activity_Member_Ledger_Result.this,
					ledgerBeans);
			ledgerListView.setAdapter(ledgerAdapter);
			ledgerAdapter.notifyDataSetChanged();
			emptyMessageView.setVisibility(View.GONE);
			errorLogoView.setVisibility(View.GONE);
		}

		filterEditText = (EditText) findViewById(R.id.edtfilter);
		// Typing narrows the adapter's rows; text typed before any adapter exists has no effect.
		filterEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (ledgerAdapter != null) {
					ledgerAdapter.getFilter().filter(s);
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

		// These lines run even when records were loaded above. The logo is made visible only when
		// no records were passed in.
		ledgerListView.setEmptyView(emptyMessageView);
		emptyMessageView.setText("No Record Found");
		errorLogoView.setVisibility(ledgerBeans == null || ledgerBeans.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/**
	 * Replaces the page bar with pageCount small buttons whose minimum size and padding are zeroed
	 * so they fit their labels; pageCount "3" gives buttons "1", "2" and "3" at indices 0 to 2.
	 */
	private void initPageButtons() {

		pageScrollLayout.removeAllViewsInLayout();
		pageButtons = new Button[Integer.parseInt(pageCount)];
		for (int i = 0; i < Integer.parseInt(pageCount); i++) {
			pageButtons[i] = new Button(this, null, android.R.attr.buttonStyleSmall);
			pageButtons[i].setText(""+(i+1));
			pageButtons[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			pageButtons[i].setMinHeight(0);
			pageButtons[i].setMinWidth(0);
			pageButtons[i].setPadding(0, 0, 0, 0);
			LinearLayout.LayoutParams viewElevatorParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			pageScrollLayout.addView(pageButtons[i], viewElevatorParams);

			// A final copy of the index is needed for the listener, which fetches that page and
			// then marks its button as current.
			final int number = i;
			pageButtons[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					loadPage(number);
					highlightPage(number);

				}
			});

		}
	}

	/**
	 * The chosen button gets the pagination drawable, white text and is disabled, so the shown
	 * page cannot be requested again; every other button is reset to the white drawable, black
	 * text and enabled.
	 */
	private void highlightPage(int number) {

		for (int i = 0; i < Integer.parseInt(pageCount); i++) {

			if (i == number) {
				pageButtons[number]
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.button_pagination));
				pageButtons[i].setTextColor(getResources().getColor(
						R.color.white));
				pageButtons[i].setEnabled(false);
			} else {
				pageButtons[i]
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.white_button_pagination));
				pageButtons[i].setTextColor(getResources().getColor(
						android.R.color.black));
				pageButtons[i].setEnabled(true);
			}

		}
	}

	private void loadPage(int pageNumber) {

		// Button index 0 gives currentPage "1".
		currentPage = String.valueOf(pageNumber + 1);
		cachedNamesOne.clear();
		cachedNamesTwo.clear();
		cachedNamesThree.clear();
		// The shared list is emptied first so parseLedgerResponse appends only rows of the
		// requested page.
		ledgerBeans.clear();
		if (appUtils.isNetworkAvailable(this)) {
			new LedgerFetchTask().execute();
		} else {
			appUtils
					.showStatusDialog("Not Connected to Internet. Please Check Internet Connectivity.",
							Activity_Member_Ledger_Result.this);
		}
	}

	/**
	 * Reads six named values under the BTRESP element into a map through ResponseParser;
	 * onResponse uses STCODE, STMSG and the two session keys.
	 */
	private HashMap<String, String> parseResponse(String xml) {
		ArrayList<String> elementNames = new ArrayList<String>();
		elementNames.add("RESPTYPE");
		elementNames.add("STCODE");
		elementNames.add("STMSG");
		elementNames.add("TotalPages");
		elementNames.add("OldSessionKey");
		elementNames.add("NewSessionKey");

		return ResponseParser.parseElements(xml, "BTRESP", elementNames);
	}

	/**
	 * Parses responseXml with a SAX handler that fills parallel lists of dates, balances,
	 * particulars, credits and debits.
	 */
	private void parseLedgerResponse() {

		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			AEPSLedgerDetailParsingClass myXMLHandler = new AEPSLedgerDetailParsingClass();
			xr.setContentHandler(myXMLHandler);
			ByteArrayInputStream inp = new ByteArrayInputStream(
					responseXml.getBytes("UTF-8"));
			xr.parse(new InputSource(inp));

			// Row i takes the i-th entry of each list; the loop is bounded by the particulars
			// list.
			for (int i = 0; i < myXMLHandler.LedgerParticularList.size(); i++) {
				MyLedgerBean addelements = new MyLedgerBean(
						myXMLHandler.LedgerTrnDateList.get(i),
						myXMLHandler.LedgerBalanceList.get(i),
						myXMLHandler.LedgerParticularList.get(i),
						myXMLHandler.LedgerCreditList.get(i),
						myXMLHandler.LedgerDebitList.get(i));

				ledgerBeans.add(addelements);
			}

			// No dates, particulars or balances means an empty page: the page bar is hidden and
			// the empty message and logo are shown.
			if (myXMLHandler.LedgerTrnDateList.isEmpty()
					&& myXMLHandler.LedgerParticularList.isEmpty()
					&& myXMLHandler.LedgerBalanceList.isEmpty()) {
				pageScrollLayout.setVisibility(View.GONE);
				ledgerListView.setEmptyView(emptyMessageView);
				emptyMessageView.setText("No Record Found");
				errorLogoView.setVisibility(View.VISIBLE);
			}

			else {
				if (!isLedgerLoaded) {

					pageScrollLayout.setVisibility(View.VISIBLE);
					initPageButtons();
					highlightPage(0);
					isLedgerLoaded = true;
					ledgerAdapter = new LedgerAdapter(
							Activity_Member_Ledger_Result.this, ledgerBeans);
					ledgerListView.setAdapter(ledgerAdapter);
					ledgerAdapter.notifyDataSetChanged();
					emptyMessageView.setVisibility(View.GONE);
					errorLogoView.setVisibility(View.GONE);
				}

				// The first block sets isLedgerLoaded, so this block also runs right after it;
				// every non-empty reply therefore binds a new adapter over ledgerBeans.
				if (isLedgerLoaded) {

					pageScrollLayout.setVisibility(View.VISIBLE);
					ledgerAdapter = new LedgerAdapter(
							Activity_Member_Ledger_Result.this, ledgerBeans);
					ledgerListView.setAdapter(ledgerAdapter);
					ledgerAdapter.notifyDataSetChanged();
					emptyMessageView.setVisibility(View.GONE);
					errorLogoView.setVisibility(View.GONE);
				}
			}

		} catch (Exception re) {

			re.getMessage();
			appUtils.showStatusDialog("Unable to read ledger details. Please try again.",
					Activity_Member_Ledger_Result.this);
		}
	}

	/**
	 * Runs on the AsyncTask's background thread and only sets fields; onResponse reads them
	 * afterwards on the UI thread.
	 */
	private void fetchLedgerData() {

		isRequestFailed = false;
		String ownerId = loginId;
		String url = appUtils.getServiceUrl(Activity_Member_Ledger_Result.this);
		SoapObject request = new SoapObject(soapNamespace, soapMethodName);
		appUtils.getOldFreshnessKey(this);
		// The stored new freshness key goes into the request; onResponse accepts the reply only if
		// its OldSessionKey matches this stored key.
		String newSessionKey = appUtils.getNewFreshnessKey(this);
		// SecureParams builds the single sRequest value from the credentials, date range, current
		// page and key.
		String LedgerData = SecureParams.composeAccountPayload(ownerId,
				loginSecret, fromDate, toDate, currentPage, (newSessionKey));
		request.addProperty("sRequest", LedgerData);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		boolean isAuthSuccess = AepsUtils
				.isSessionActive();
		// With an active session the envelope carries one header built from the key and IV;
		// otherwise it carries only the body.
		if (isAuthSuccess) {

			envelope.dotNet = true;
			envelope.headerOut = new org.kxml2.kdom.Element[1];

			envelope.headerOut[0] = AepsUtils.buildAuthHeader(
					encryptionKey, encryptionIv);

			envelope.bodyOut = request;

			envelope.setOutputSoapObject(request);
		}

		if (!isAuthSuccess) {
			envelope.dotNet = true;
			envelope.bodyOut = request;
			envelope.setOutputSoapObject(request);
		}

		org.ksoap2.transport.HttpTransportSE androidHttpTransport = new org.ksoap2.transport.HttpTransportSE(url);
		androidHttpTransport.debug = false;

		try {

			androidHttpTransport.call(soapAction, envelope);
			SoapObject response = (SoapObject) envelope.bodyIn;
			// The first property of the reply body holds the response text.
			String xml = response.getProperty(0).toString();
			String errorMessage = new AepsUtils()
					.extractErrorMessage(xml);

			// Text that extractErrorMessage reports as starting with "Error:" is wrapped by
			// SecureParams so onResponse can parse it like a normal reply; other text is decoded
			// by ResponseDecoder.
			if (errorMessage.startsWith("Error:")) {

				responseXml = SecureParams.wrapPayload(errorMessage);
			} else {
				ResponseDecoder decoder = new ResponseDecoder();
				responseXml = ResponseDecoder.decode(xml);
			}

			response.getPropertyCount();

			responseItems = new String[response.getPropertyCount()];
			for (int i = 0; i < response.getPropertyCount(); ++i) {
				responseItems[i] = response.getProperty(i).toString();
			}
		}

		catch (org.ksoap2.transport.HttpResponseException e) {
			// An HTTP error status is mapped to a message and stored in responseXml; the flag
			// makes onResponse show it through parseResponse.
			e.printStackTrace();
			int status = e.getStatusCode();
			String errorMsg = appUtils.getHttpErrorMessage(status);
			responseXml = errorMsg;
			isRequestFailed = true;

		} catch (Exception e) {
			// Any other failure stores the default error message and sets the same flag.
			responseXml = ErrorMessages.defaultErrorMessage;
			isRequestFailed = true;
			e.printStackTrace();
		}
	}

	/** Intitialise Views **/
	public void initViews() {

		// onCreate calls this right after setContentView; the views and appUtils it sets are used
		// throughout.
		ledgerListView = (ListView) findViewById(R.id.lstmytran);
		emptyMessageView = (TextView) findViewById(R.id.tvmemberlistmssg);
		errorLogoView = (ImageView) findViewById(R.id.ivErrorLogo);
		/***** Linear Pagination Layout ****/
		pageScrollLayout = (LinearLayout) findViewById(R.id.linear_scroll);
		appUtils = new AepsUtils();
	}

	/** OnBackPressed Event Listener **/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back opens Activity_Member_Ledger and finishes this screen; returning true stops the
		// default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Intent intent = new Intent(getApplicationContext(),
					Activity_Member_Ledger.class);
			startActivity(intent);
			finish();
			return true;

		} else {

			return super.onKeyDown(keyCode, event);
		}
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

			// The home menu item goes to the home screen through AepsUtils.
			appUtils.goToHome(Activity_Member_Ledger_Result.this);

			return true;

		default:

			return super.onOptionsItemSelected(item);
		}
	}

	/******
	 * Fetch Ledger Data AsyncTask
	 **************/
	public class LedgerFetchTask extends AsyncTask<Void, Void, String> {

		/**
		 * Runs on the UI thread before the fetch; the dialog is kept in a field so onResponse can
		 * dismiss it.
		 */
		@Override
		public void onPreExecute() {

			super.onPreExecute();

			progressDialog = appUtils
					.createProgressDialog("Wait",
							"Processing your request...", Activity_Member_Ledger_Result.this);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(Void... arg0) {

			// The outcome travels through responseXml and isRequestFailed, not through the
			// returned string.
			fetchLedgerData();
			return "";

		}

		@Override
		public void onPostExecute(String result) {

			onResponse(result);
		}

		public void onResponse(String result) {
			// Errors while dismissing the dialog are ignored so the reply is still handled.
			try {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				progressDialog = null;
			} catch (Exception e) {
			}

			if (isRequestFailed) {
				// On a failed request, STMSG is read from the stored error text through
				// parseResponse.
				appUtils.showStatusDialog(parseResponse(responseXml).get("STMSG"),
						Activity_Member_Ledger_Result.this);
			} else if (responseXml != null && !responseXml.equalsIgnoreCase("")) {

				responseMap = parseResponse(responseXml);
				String oldKey = responseMap.get("OldSessionKey");
				String newKey = responseMap.get("NewSessionKey");

				String storedOldKeyString = appUtils
						.getNewFreshnessKey(Activity_Member_Ledger_Result.this);

				// The reply is accepted only if its OldSessionKey equals, ignoring case, the key
				// sent with the request; the old and new keys are then saved for the next request.
				// A mismatch shows the authentication failure dialog.
				if (storedOldKeyString.equalsIgnoreCase(oldKey)) {

					appUtils.saveFreshnessKeys(
							Activity_Member_Ledger_Result.this, oldKey, newKey);
					// STCODE 0 parses the ledger, -2 reports an expired session, 77 reports the
					// server down, and any other code shows the empty state.
					int statusCode = Integer.parseInt(responseMap
							.get("STCODE"));
					String statusMsg = responseMap.get("STMSG");

					if (statusCode == 0) {
						parseLedgerResponse();
					} else if (statusCode == -2) {
						appUtils.showLoginAlertOk("Session Expired", "",
								statusMsg,
								Activity_Member_Ledger_Result.this,
								R.drawable.session_expired_icon);
					} else if (statusCode == 77) {

						appUtils.showServerDownDialog(
								"The server is temporarily unable to process your request. Try again later.",
								Activity_Member_Ledger_Result.this);
					} else {
						pageScrollLayout.setVisibility(View.GONE);
						ledgerListView.setEmptyView(emptyMessageView);
						emptyMessageView.setText("No Record Found");
						errorLogoView.setVisibility(View.VISIBLE);
					}

				}

				else {
					appUtils.showLoginAlertOk("Error", "",
							"Authnetication Failed!!!",
							Activity_Member_Ledger_Result.this,
							R.drawable.access_denied_icon);
				}
			}

			else {

				// An empty responseXml means no usable reply arrived.
				appUtils
						.showStatusDialog(
								"Your internet connection might be slow. Please connect to working internet connection.",
								Activity_Member_Ledger_Result.this);
			}
		}

	}
}
