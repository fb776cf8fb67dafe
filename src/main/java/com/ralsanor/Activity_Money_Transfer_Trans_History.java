/*
 * Lets the user look up money transfer history for a date range, optionally filtered by customer
 * mobile number and transaction number, through the GETBCDHistory SOAP method. The date fields
 * start with the last seven days, and the pickers write dd/MM/yyyy text into them. When the submit
 * ripple completes, both dates are checked for presence and for a span of ten days at most, and
 * network access is confirmed; HistoryFetchTask then runs. Its background step, fetchFromServer,
 * stores the decoded reply in responseXml. On the UI thread, the session freshness key and the
 * status code are checked before parseAndShowHistory fills the static transactionHistory list and
 * opens the result screen.
 */
package com.ralsanor;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.andexert.library.RippleView;
import com.ralsanor.Pojo.IMoneyTransfer_TrnHistory_ParsingClass;
import com.ralsanor.Pojo.MoneyTransactionHistorybeen;
import com.ralsanor.Utils.AepsUtils;
import com.ralsanor.Utils.ErrorMessages;
import com.ralsanor.Utils.ResponseDecoder;
import com.ralsanor.Utils.SecureParams;
import com.ralsanor.Utils.ResponseParser;
import com.ralsanor.adapter.TransactionHistoryAdapter2;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import org.ksoap2.SoapEnvelope;

public class Activity_Money_Transfer_Trans_History extends AppCompatActivity {

	/**
	 * Static, so the list and its adapter are shared with other classes. parseAndShowHistory
	 * clears and refills the list on every successful search.
	 */
	public static List<MoneyTransactionHistorybeen> transactionHistory = new ArrayList<MoneyTransactionHistorybeen>();
	public static TransactionHistoryAdapter2 historyAdapter = null;

	// Helper class
	private AepsUtils utils;

	// Controls
	private EditText fromDateField;
	private EditText toDateField;
	private EditText customerMobileField;
	private EditText transNoField;
	private Button submitButton;
	private RippleView submitRipple;

	// SimpleDateFormat
	private SimpleDateFormat dateFormat;

	// Web service calls
	private String mobileNo = "";
	private String smsPassword = "";
	private final String soapAction = "http://tempuri.org/GETBCDHistory";
	private final String soapMethodName = "GETBCDHistory";
	private final String soapNamespace = "http://tempuri.org/";
	/**
	 * Written on the background thread by fetchFromServer and read on the UI thread in
	 * onPostExecute. It holds either the decoded server XML or an error text.
	 */
	private String responseXml = "";
	private HashMap<String, String> responseValues = null;
	private String selectedFromDate = "";
	private String selectedToDate = "";
	private String fromDateText = "";
	private String toDateText = "";
	private String customerMobileText = "";
	private String transNoText = "";
	/**
	 * Taken from TotalPages in a status-0 reply and passed to the result screen as TotalPageNo.
	 */
	private String totalPages = "";
	/**
	 * Nothing in this class changes this value, so every request sends page 1.
	 */
	private String pageNumber = "1";
	private String certificatePath = "";
	private String certificatePassword = "";

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity__money__transfer__trans__history);

		// Initialize settings and objects
		initViews();

		String[] credentials = utils.getMobileAndPin(this);
		mobileNo = credentials[0];
		smsPassword = credentials[1];

		// The member ID and user session ID are kept here and later passed to
		// AepsUtils.buildAuthHeader as its two arguments.
		certificatePassword = utils.getMemberId(getApplicationContext());
		certificatePath = utils.getUserSessionId(getApplicationContext());

		fromDateField.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The picker opens on today's date. Its listener writes the chosen date back into
				// the From field.
				Calendar now = Calendar.getInstance();
				DatePickerDialog fromDatePickerDialog = DatePickerDialog
						.newInstance(
								new FromDateSetListener(),
								now.get(Calendar.YEAR),
								now.get(Calendar.MONTH),
								now.get(Calendar.DAY_OF_MONTH)
								);

				fromDatePickerDialog.setThemeDark(false);
				fromDatePickerDialog.vibrate(false);
				fromDatePickerDialog
				.dismissOnPause(true);
				fromDatePickerDialog.showYearPickerFirst(false);
				fromDatePickerDialog.setAccentColor(getResources().getColor(
						R.color.colorPrimary));
				fromDatePickerDialog.setTitle("Select From Date.");

				// One entry per week, six weeks either side of today
				Calendar[] labeledDays = new Calendar[13];
				int j=0;
				// As i runs from -6 to 6, j runs from 0 to 12, which fills all 13 slots; index 6
				// is today.
				for (int i=-6;i<=6;i++,j++) {
					Calendar newCalendar = Calendar.getInstance();
					newCalendar.add(Calendar.WEEK_OF_YEAR, i);
					labeledDays[j]=newCalendar;

				}
				fromDatePickerDialog.setHighlightedDays(labeledDays);

				fromDatePickerDialog.show(getFragmentManager(),
						"DatePicker");

			}
		});

		toDateField.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Calendar now = Calendar.getInstance();
				DatePickerDialog toDatePickerDialog = DatePickerDialog
						.newInstance(
								new ToDateSetListener(),
								now.get(Calendar.YEAR),
								now.get(Calendar.MONTH),
								now.get(Calendar.DAY_OF_MONTH)
								);

				toDatePickerDialog.setThemeDark(false);
				toDatePickerDialog.vibrate(false);
				toDatePickerDialog
				.dismissOnPause(true);
				toDatePickerDialog.showYearPickerFirst(false);
				toDatePickerDialog.setAccentColor(getResources().getColor(
						R.color.colorPrimary));

				toDatePickerDialog.setTitle("Select To Date.");

				// One entry per week, six weeks either side of today
				Calendar[] labeldays = new Calendar[13];
				int j=0;
				for (int i=-6;i<=6;i++,j++) {
					Calendar newCalendar = Calendar.getInstance();
					newCalendar.add(Calendar.WEEK_OF_YEAR, i);
					labeldays[j]=newCalendar;

				}
				toDatePickerDialog.setHighlightedDays(labeldays);

				toDatePickerDialog.show(getFragmentManager(),
						"DatePicker");

			}
		});

		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Both listeners are registered again on every click of the button. The search
				// itself starts only from the ripple's completion callback.
				submitRipple.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				});

				submitRipple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {

					@Override
					public void onComplete(RippleView rippleView) {

						// The checks run in order: both dates present, then a valid range, then
						// network. Each failed check shows its own message and stops the request.
						if (validateDateFields()) {

							if (checkDateRange()) {

								if (utils.isNetworkConnected(Activity_Money_Transfer_Trans_History.this)) {
									new HistoryFetchTask().execute();
								} else {
									utils.showStatusDialog(
											"Not Connected to Internet. Please Check Internet Connectivity.",
											Activity_Money_Transfer_Trans_History.this);
								}
							}

							}

					}
				});

			}
		});
	}

	/**
	 * Reads the six listed tags from the BTRESP element of the reply into a map keyed by tag name.
	 */
	private HashMap<String, String> parseResponse(String responseXml) {
		ArrayList<String> tags = new ArrayList<String>();

		tags.add("RESPTYPE");
		tags.add("STCODE");
		tags.add("STMSG");
		tags.add("TotalPages");
		tags.add("OldSessionKey");
		tags.add("NewSessionKey");

		return ResponseParser.extractValues(responseXml, "BTRESP", tags);

	}

	private void parseAndShowHistory() {
		try {

			// Clearing first stops results from an earlier search from piling up in the shared
			// static list.
			transactionHistory.clear();
			SAXParserFactory parserFactory = SAXParserFactory.newInstance();
			SAXParser parser = parserFactory.newSAXParser();
			XMLReader xmlReader = parser.getXMLReader();
			// External general and parameter entities are switched off, so entity references in
			// the reply are not fetched from outside sources.
			xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			IMoneyTransfer_TrnHistory_ParsingClass xmlParser = new IMoneyTransfer_TrnHistory_ParsingClass();

			xmlReader.setContentHandler(xmlParser);

			// Parse the xMl stream
			InputStream stream = new ByteArrayInputStream(responseXml.getBytes(Charset.forName("UTF-8")));

			xmlReader.parse(new InputSource(stream));

			// The amount list sets the number of rows, and the same index i is read from every
			// parallel list. A shorter list throws here and ends in the catch below.
			for (int i = 0; i < xmlParser.IMoneyAmountList.size(); i++) {

				MoneyTransactionHistorybeen transactionData = new MoneyTransactionHistorybeen(
						xmlParser.IMoneyTrnNoList.get(i), xmlParser.IMoneyTrnDateList.get(i),
						xmlParser.IMoneyBeneAccNoList.get(i), xmlParser.IMoneyIfscCodeList.get(i),
						xmlParser.IMoneyAmountList.get(i), xmlParser.IMoneyRemarksList.get(i),
						xmlParser.IMoneySmsCodeList.get(i), xmlParser.IMoneyTrnRefNoList.get(i),
						xmlParser.IMoneyTrnStatusList.get(i), xmlParser.IMoneyTrnTypeList.get(i),
						xmlParser.IMoneySenderNameList.get(i), xmlParser.IMoneyCustMobileNoList.get(i),
						xmlParser.IMoneyBeneNameList.get(i), xmlParser.IMoneyBeneMobileNoList.get(i));

				transactionHistory.add(transactionData);

			}

			// The adapter is kept in the static field, built over the freshly filled list.
			historyAdapter = new TransactionHistoryAdapter2(Activity_Money_Transfer_Trans_History.this,
					transactionHistory);
			historyAdapter.notifyDataSetChanged();
			if (xmlParser.IMoneyAmountList != null) {

				// The result screen opens only when both the transaction-number list and the
				// transaction-type list have entries. It receives the page count and the search
				// inputs so the same query can be identified there.
				if (xmlParser.IMoneyTrnNoList.size() > 0) {

					if (xmlParser.IMoneyTrnNoList.size() > 0) {

						if (xmlParser.IMoneyTrnTypeList.size() > 0) {
							Intent i = new Intent(Activity_Money_Transfer_Trans_History.this,
									Activity_Money_Transfer_Trnshistory_Result.class);
							i.putExtra("TotalPageNo", totalPages);
							i.putExtra("FromDate", fromDateText);
							i.putExtra("ToDate", toDateText);
							i.putExtra("CustMobileNo", customerMobileText);
							i.putExtra("UserTrnNo", transNoText);

							startActivity(i);

						}
					}
				}
			}

			// The toast appears only when the amount, beneficiary name, transaction number and
			// type lists are all empty.
			if(xmlParser.IMoneyAmountList.isEmpty() && xmlParser.IMoneyBeneNameList.isEmpty() && xmlParser.IMoneyTrnNoList.isEmpty()
					&& xmlParser.IMoneyTrnTypeList.isEmpty() ){
				Toast.makeText(getApplicationContext(), "No Record Found", Toast.LENGTH_SHORT).show();
			}
		}

		catch (Exception ex) {
			ex.getMessage();
			ex.printStackTrace();
			// Any parsing or row-building failure is reported with the same slow-connection dialog
			// used for an empty reply.
			utils.showStatusDialog(
					"Your internet connection might be slow. Please connect to working internet connection.",
					Activity_Money_Transfer_Trans_History.this);
		}
	}

	/**
	 * Runs the SOAP call off the UI thread while a progress dialog is shown. The returned string
	 * is unused; the reply travels through the responseXml field.
	 */
	private class HistoryFetchTask extends AsyncTask<Void, Void, String> {

		Dialog progressDialog = null;

		@Override
		public void onPreExecute() {
			super.onPreExecute();

			progressDialog = utils.createProgressDialog("Wait", "Processing your request...",
					Activity_Money_Transfer_Trans_History.this);
			progressDialog.show();
		}

		protected String doInBackground(Void... params) {
			fetchFromServer();
			return "";
		}

		@Override
		public void onPostExecute(String result) {

			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// A null or empty reply means no answer arrived, and it is shown as a slow-connection
			// message.
			if (responseXml != null && !responseXml.equalsIgnoreCase("")) {
				// Parse the response

				responseValues = parseResponse(responseXml);

				String oldSessionKey = responseValues.get("OldSessionKey");
				String newSessionKey = responseValues.get("NewSessionKey");

				//Check if the server has sent the same key sent to it, else return with appropriate error message
				if (utils.getNewFreshnessKey(Activity_Money_Transfer_Trans_History.this)
						.equalsIgnoreCase(oldSessionKey)) {

					utils.saveFreshnessKeys(Activity_Money_Transfer_Trans_History.this, oldSessionKey,
							newSessionKey);
					// Get the status code
					int statusCode = Integer.parseInt(responseValues.get("STCODE"));
					String statusMessage = responseValues.get("STMSG");


					// Status 0 means records follow, -2 means the session has expired, and 77
					// means the server is busy. Any other code is shown as no records.
					if (statusCode == 0) {

						totalPages = responseValues.get("TotalPages");

						parseAndShowHistory();

					} else if (statusCode == -2) {
						String statusMsg = responseValues.get("STMSG");
						utils.showSimpleDialog("Session Expired", "", statusMsg,
								Activity_Money_Transfer_Trans_History.this, R.drawable.session_expired_icon);
					} else if(statusCode == 77){
						utils.showOkDialog("The server is temporarily unable to process your request. Try again later.",Activity_Money_Transfer_Trans_History.this);
					} else {
						Toast.makeText(Activity_Money_Transfer_Trans_History.this, "No Record Found",
								Toast.LENGTH_LONG).show();
					}
				} else {
					utils.showSimpleDialog("Error", "", "Authnetication Failed!!!",
							Activity_Money_Transfer_Trans_History.this, R.drawable.access_denied_icon);
				}
			} else {
				utils.showStatusDialog(
						"Your internet connection might be slow. Please connect to working internet connection.",
						Activity_Money_Transfer_Trans_History.this);
			}

		}
	}

	/**
	 * Pads a single-digit value with a leading zero: 7 gives "07" and 12 gives "12". This keeps
	 * the picker output in dd/MM form.
	 */
	private String twoDigits(int n) {
		return (n <= 9) ? ("0" + n) : String.valueOf(n);
	}

	/**
	 * Blocking SOAP request run from HistoryFetchTask.doInBackground. It always leaves a result or
	 * an error text in responseXml for onPostExecute to inspect.
	 */
	private void fetchFromServer() {

		// Get the web service server URL
		String webServiceUrl = utils.getWebServiceUrl(Activity_Money_Transfer_Trans_History.this);

		// Initialize the web service parameters
		fromDateText = fromDateField.getText().toString();
		toDateText = toDateField.getText().toString();
		customerMobileText = customerMobileField.getText().toString();
		transNoText = transNoField.getText().toString();


		// Build the SOAP request
		SoapObject request = new SoapObject(soapNamespace, soapMethodName);

		String freshnessKey = "";

		freshnessKey = utils.getOldFreshnessKey(Activity_Money_Transfer_Trans_History.this);
		// The second assignment replaces the first, so only the new freshness key is sent.
		// onPostExecute expects the server to return that same key as OldSessionKey.
		freshnessKey = utils.getNewFreshnessKey(Activity_Money_Transfer_Trans_History.this);

		// Use Utility class to get access to each web method's request
		// formation
		String composedString = SecureParams.composeContactPayload(mobileNo, smsPassword,
				fromDateText, toDateText, transNoText, customerMobileText, pageNumber, freshnessKey);

		request.addProperty("sRequest", composedString);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// With an active session, one authentication header built from the stored path and
		// password is added. Both branches mark the envelope as .NET style and set the same body.
		boolean certificateLoaded = AepsUtils.isSessionActive();
		if (certificateLoaded) {
			envelope.dotNet = true;
			envelope.headerOut = new org.kxml2.kdom.Element[1];
			envelope.headerOut[0] = AepsUtils.buildAuthHeader(certificatePath,
					certificatePassword);
			envelope.bodyOut = request;
			envelope.setOutputSoapObject(request);
		}
		if (!certificateLoaded) {
			envelope.dotNet = true;
			envelope.bodyOut = request;
			envelope.setOutputSoapObject(request);
		}

		org.ksoap2.transport.HttpTransportSE httpTransport = new org.ksoap2.transport.HttpTransportSE(webServiceUrl);

		httpTransport.debug = false;

		try {

			httpTransport.call(soapAction, envelope);

			// We get the response
			SoapObject response = (SoapObject) envelope.bodyIn;

			// The first property of the SOAP body holds the raw reply text.
			String rawResponse = response.getProperty(0).toString();

			AepsUtils utilsObj = new AepsUtils();

			String errorText = utilsObj.extractErrorMessage(rawResponse);
			// A reply that begins with "Error:" is wrapped by SecureParams.wrapPayload. Any other
			// reply is passed through ResponseDecoder.decode.
			if(errorText.startsWith("Error:")){
				responseXml = SecureParams.wrapPayload(errorText);
			}else{

				ResponseDecoder decoder = new ResponseDecoder();
				String responseText = ResponseDecoder.decode(rawResponse);
				responseXml = responseText;
			}

			response.getPropertyCount();



		} catch (org.ksoap2.transport.HttpResponseException e) {
			e.printStackTrace();
			// An HTTP error status is turned into a message through getErrorMessageForCode. Any
			// other exception stores ErrorMessages.DEFAULT_ERROR.
			int fault = e.getStatusCode();
			responseXml = utils.getErrorMessageForCode(fault);
		} catch (Exception e) {
			responseXml = ErrorMessages.DEFAULT_ERROR;
			e.printStackTrace();
		}

	}

	private void initViews() {

		utils = new AepsUtils();

		fromDateField = (EditText) findViewById(R.id.etFromDate);
		toDateField = (EditText) findViewById(R.id.etToDate);
		customerMobileField = (EditText) findViewById(R.id.etCustomerMobileNo);
		transNoField = (EditText) findViewById(R.id.etTransNo);
		submitButton = (Button) findViewById(R.id.btnSubmitHistory);
		submitRipple = (RippleView) findViewById(R.id.rippleSubmitHistory);

		// The defaults are today in the To field and seven days earlier in the From field, both as
		// dd/MM/yyyy. That span is within the ten-day limit, so an untouched form passes
		// checkDateRange.
		String pattern = "dd/MM/yyyy";
		String todaysDate = new SimpleDateFormat(pattern).format(new Date());
		toDateField.setText(todaysDate);

		selectedToDate = toDateField.getText().toString();

		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, -7);
		Date sevenDaysAgo = cal.getTime();
		String sevenDaysAgoDate = new SimpleDateFormat(pattern)
				.format(sevenDaysAgo);
		fromDateField.setText(sevenDaysAgoDate);

		selectedFromDate = fromDateField.getText().toString();

		utils = new AepsUtils();

		customerMobileField.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if(hasFocus){

					// Enlarges the focused field by 10 percent and restores normal size when focus
					// leaves. The transaction number field below does the same.
					customerMobileField.setScaleX(1.1f);
					customerMobileField.setScaleY(1.1f);
				}

				else {

					customerMobileField.setScaleX(1.0f);
					customerMobileField.setScaleY(1.0f);
				}

			}
		});

		transNoField.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if(hasFocus){

					transNoField.setScaleX(1.1f);
					transNoField.setScaleY(1.1f);
				}

				else {

					transNoField.setScaleX(1.0f);
					transNoField.setScaleY(1.0f);
				}

			}
		});

	}

	/**
	 * Returns true only when both date fields hold text. Each empty field shows its own toast, so
	 * two empty fields give two toasts.
	 */
	private boolean validateDateFields() {

		boolean status = false;
		String validationMessage = "";
		if (fromDateField.getText().toString().equals("")
				|| toDateField.getText().toString().equals("")) {

			if (fromDateField.getText().toString().equals("")) {
				validationMessage = "Select From Date.";

				Toast.makeText(getApplicationContext(), validationMessage,
						Toast.LENGTH_SHORT).show();
			}
			if (toDateField.getText().toString().equals("")) {
				validationMessage = "Select To Date.";
				Toast.makeText(getApplicationContext(), validationMessage,
						Toast.LENGTH_SHORT).show();
			}

		} else {
			status = true;
		}

		return status;

	}

	private boolean checkDateRange() {

		boolean status = false;

		try {

			dateFormat = new SimpleDateFormat("dd/MM/yyyy");

			String fromDate = fromDateField.getText().toString();
			Date firstDate = dateFormat.parse(fromDate);

			String toDate = toDateField.getText().toString();
			Date secondDate = dateFormat.parse(toDate);

			if (secondDate.compareTo(firstDate) < 0) {

				// 'To Date' before 'From Date': rejected without a message

			} else {

				// Whole days are counted by truncating the millisecond gap divided by 86,400,000.
				// For example, 01/03 to 11/03 gives 10 and is allowed, while 01/03 to 12/03 gives
				// 11 and is refused with a toast.
				int diffInDays = (int) ((secondDate.getTime() - firstDate
						.getTime()) / (1000 * 60 * 60 * 24));


				if (diffInDays <=10){
					status = true;
				}else{
					Toast.makeText(getApplicationContext(),
							"You can not view more than 10 day's report.",
							Toast.LENGTH_SHORT).show();
				}

			}
		} catch (ParseException e) {
			// Unparseable dates are let through
			status = true;
		}

		return status;
	}

	@Override
	public boolean onKeyDown(int keyCode,
			KeyEvent event) {
		// Back closes only this screen and consumes the event, unlike the home menu item, which
		// navigates home.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.home_settings, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.action_home:
			utils.navigateToHome(Activity_Money_Transfer_Trans_History.this);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	// Date picker class

	class FromDateSetListener implements
	DatePickerDialog.OnDateSetListener {

		@Override
		public void onDateSet(
				DatePickerDialog view,
				int year,
				int monthOfYear,
				int dayOfMonth) {

			// monthOfYear counts from zero, hence the +1. Day 5, month 0 and year y give
			// "05/01/y", which matches the dd/MM/yyyy pattern parsed in checkDateRange.
			selectedFromDate = twoDigits(dayOfMonth) + "/"
					+ twoDigits(monthOfYear + 1) + "/" + year;
			fromDateField.setText(selectedFromDate);

		}
	}

	class ToDateSetListener implements
	DatePickerDialog.OnDateSetListener {

		@Override
		public void onDateSet(
				DatePickerDialog view,
				int year,
				int monthOfYear,
				int dayOfMonth) {
			// Same formatting as the From listener, written to the To field instead.
			selectedToDate = twoDigits(dayOfMonth) + "/"
					+ twoDigits(monthOfYear + 1) + "/" + year;
			toDateField.setText(selectedToDate);
		}
	}
}
