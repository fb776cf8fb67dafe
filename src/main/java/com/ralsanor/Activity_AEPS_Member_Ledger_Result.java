/*
 * Shows one page at a time of an AEPS transaction ledger, with numbered page buttons and a text
 * filter. onCreate reads the page count, date range and transaction type from the intent extras,
 * and takes the first page's rows from the static list on Activity_AEPS_Member_Ledger. Tapping a
 * page button clears the rows, sets currentPage and starts LedgerLoadTask. That task runs
 * requestLedger off the UI thread to fill responseXml, then checks the session key and status code
 * on the UI thread. On status 0, parseLedgerXml appends the new rows to the shared list and
 * rebinds the adapter.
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsanor.Pojo.AEPSLedgerDetailParsingClass;
import com.ralsanor.Pojo.MyLedgerBean;
import com.ralsanor.Utils.AepsUtils;
import com.ralsanor.Utils.ErrorMessages;
import com.ralsanor.Utils.ResponseDecoder;
import com.ralsanor.Utils.ResponseParser;
import com.ralsanor.Utils.SecureParams;
import com.ralsanor.adapter.LedgerAdapter;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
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

public class Activity_AEPS_Member_Ledger_Result  extends android.support.v7.app.AppCompatActivity {
	/**
	 * After onCreate this is the very list object held by Activity_AEPS_Member_Ledger.ledgerBeans,
	 * so clearing it in loadPage and appending to it in parseLedgerXml change that activity's list
	 * as well.
	 */
	private List<MyLedgerBean> ledgerBeans = null;
	private LedgerAdapter adapter = null;
	private ListView ledgerList;
	private EditText filterEdit;
	private TextView emptyText;
	private AepsUtils commonUtils;
	private ImageView errorImage;
	private static final String soapAction = "http://tempuri.org/AEPSTransactionLedger";
	private static final String soapMethod = "AEPSTransactionLedger";
	private static final String soapNamespace = "http://tempuri.org/";
	/**
	 * Written by requestLedger on the background thread and read in onPostExecute; an empty string
	 * there is treated as no response at all.
	 */
	private String responseXml = "";	
	private HashMap<String, String> responseFields = null;
	private String[] responseValues;
	/**
	 * keyAlias and keyValue build the auth header in requestLedger; agentId and agentKey come from
	 * indexes 0 and 1 of getAgentCredentials.
	 */
	private String keyValue = "", keyAlias = "";
	private String agentId = "", agentKey = "";
	private Dialog progressDialog=null;
	public ArrayList<String> dateList = new ArrayList<>();
	public ArrayList<String> balanceList = new ArrayList<>();
	public ArrayList<String> particularsList = new ArrayList<>();
	private LinearLayout pageLayout;
	private Button pageLayoutButtons[];
	/**
	 * Total page count as text from the "PageNo" extra; it is run through Integer.parseInt each
	 * time the page buttons are built or highlighted.
	 */
	private String pageNumber = "";
	/**
	 * The 1-based page number sent in the request; loadPage sets it to the tapped button's index
	 * plus one.
	 */
	private String currentPage = "1";
	/**
	 * Set once the page buttons exist, so later page loads rebind only the adapter and do not
	 * rebuild the buttons.
	 */
	private boolean listShown = false;
	private String fromDate = "",toDate = "",transactionType = "";
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mytransaction_displayactivity);
		// Must run first, because it creates commonUtils, which the next two lines use.
		bindViews();
		keyValue = commonUtils.getKeyValue(getApplicationContext());
		keyAlias = commonUtils.getKeyAlias(getApplicationContext());
		Bundle extras = getIntent().getExtras();
		if (extras != null) 
		{
			pageNumber = (String)extras.get("PageNo");
			fromDate = (String)extras.get("FromDate");
			toDate = (String)extras.get("ToDate");
			transactionType = (String)extras.get("TrnType");
		}
                
		String[] agentDetails = commonUtils.getAgentCredentials(Activity_AEPS_Member_Ledger_Result.this); 
		agentId = agentDetails[0];
		agentKey = agentDetails[1];
		
		ledgerBeans = Activity_AEPS_Member_Ledger.ledgerBeans;
		if(ledgerBeans != null)
		{
			pageLayout.setVisibility(View.VISIBLE);
			// The buttons must be built before highlightPage indexes into them; index 0 is
			// highlighted because the rows passed in are the first page.
			buildPageButtons();
			highlightPage(0);
			listShown = true;
			adapter = new LedgerAdapter(Activity_AEPS_Member_Ledger_Result.this, ledgerBeans);
			ledgerList.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			emptyText.setVisibility(View.GONE);
			errorImage.setVisibility(View.GONE);
		}
		filterEdit = (EditText) findViewById(R.id.edtfilter);
		filterEdit.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// adapter stays null when no list was passed in and no page has loaded yet, so
				// typing then filters nothing.
				if(adapter!=null)
				{
					adapter.getFilter().filter(s);
				}
			}
		});
		ledgerList.setEmptyView(emptyText);
		// The text is set even when a list is shown; the empty view appears only while the adapter
		// has no rows, and the error image only when no list was passed in.
		emptyText.setText("No Record Found");
		if(ledgerBeans == null)
		{
			errorImage.setVisibility(View.VISIBLE);
		}
	}

	public void bindViews(){
		ledgerList = (ListView) findViewById(R.id.lstmytran);
		emptyText = (TextView) findViewById(R.id.tvmemberlistmssg);
		errorImage = (ImageView)findViewById(R.id.ivErrorLogo);
		pageLayout = (LinearLayout) findViewById(R.id.linear_scroll);
		
		commonUtils = new AepsUtils();
	}
	
	/**
	 * doInBackground's return value is unused; the outcome passes through the responseXml field,
	 * which onPostExecute reads on the UI thread.
	 */
	public class LedgerLoadTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			requestLedger();
			return "";
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = commonUtils.createProgressDialog("Wait", "Processing your request...", Activity_AEPS_Member_Ledger_Result.this);
			progressDialog.show();
		}
		
		@Override
		protected void onPostExecute(String result) {
			try {
				if(progressDialog!=null && progressDialog.isShowing())
				{
					progressDialog.dismiss();
				}
				progressDialog = null;
			} catch (Exception e) 
			{
				
			}
			if(responseXml!=null && !responseXml.equalsIgnoreCase(""))
			{
				responseFields = parseResponse(responseXml);
				// A response is accepted only if its OldSessionKey matches the stored key; the
				// stored key is then replaced with NewSessionKey. A missing OldSessionKey makes
				// equalsIgnoreCase return false and shows the authentication dialog.
				String oldSessionKey = responseFields.get("OldSessionKey");
				String newSessionKey = responseFields.get("NewSessionKey");
				String sessionKey = commonUtils.getSessionKey(Activity_AEPS_Member_Ledger_Result.this);
				if(sessionKey.equalsIgnoreCase(oldSessionKey))
				{
					commonUtils.updateSessionKey(Activity_AEPS_Member_Ledger_Result.this, oldSessionKey, newSessionKey);
					// Status 0 parses the rows, -2 means the session expired, 77 means a server
					// error, and any other code shows the empty-list state.
					int st = Integer.parseInt(responseFields.get("STCODE"));
					String stmsg = responseFields.get("STMSG");
					if(st == 0)
					{
						parseLedgerXml();
					} else if(st == -2)
					{
						commonUtils.showIconDialog("Session Expired", "", stmsg, Activity_AEPS_Member_Ledger_Result.this, R.drawable.session_expired_icon);
					} else if(st == 77)
					{
						commonUtils.showServerError("The server is temporarily unable to process your request. Try again later.", Activity_AEPS_Member_Ledger_Result.this);
					} else
					{
						pageLayout.setVisibility(View.GONE);
						ledgerList.setEmptyView(emptyText);
						emptyText.setText("No Record Found");
						errorImage.setVisibility(View.VISIBLE);
					}
				} else
				{ 
					commonUtils.showIconDialog("Error", "", "Authnetication Failed!!!", Activity_AEPS_Member_Ledger_Result.this, R.drawable.access_denied_icon);
				}
			} else
			{
				commonUtils.showAlert("Your internet connection might be slow. Please connect to working internet connection.", Activity_AEPS_Member_Ledger_Result.this);
			}
		}
	}
	/**
	 * Pulls six named fields from the BTRESP element of the response through ResponseParser.
	 */
	private HashMap<String, String> parseResponse(String responseXml)
	{
		ArrayList<String> keys = new ArrayList<String>();
		keys.add("RESPTYPE");
		keys.add("STCODE");
		keys.add("STMSG");
		keys.add("TotalPages");
		keys.add("OldSessionKey");
		keys.add("NewSessionKey");
		
		HashMap<String, String> map = ResponseParser.extractFields(responseXml, "BTRESP", keys);
		return map;
	}
	/**
	 * SAX-parses responseXml with AEPSLedgerDetailParsingClass, which collects parallel lists. The
	 * loop counts by the particulars list and reads the same index from the date, balance, credit
	 * and debit lists, so each of those needs at least that many entries. Exceptions are caught
	 * inside the method, so none reaches onPostExecute.
	 */
	private void parseLedgerXml()
	{
		try
		{
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			AEPSLedgerDetailParsingClass aEPSLedgerDetailParsingClass = new AEPSLedgerDetailParsingClass();
			xr.setContentHandler(aEPSLedgerDetailParsingClass);

			InputStream responseStream = new ByteArrayInputStream(responseXml.getBytes("UTF-8"));
			xr.parse(new InputSource(responseStream));
			
			for (int i = 0; i< aEPSLedgerDetailParsingClass.LedgerParticularList.size(); i++) 
			{
				MyLedgerBean bean = new MyLedgerBean(aEPSLedgerDetailParsingClass.LedgerTrnDateList.get(i), 
						aEPSLedgerDetailParsingClass.LedgerBalanceList.get(i),
						aEPSLedgerDetailParsingClass.LedgerParticularList.get(i),
						aEPSLedgerDetailParsingClass.LedgerCreditList.get(i),
						aEPSLedgerDetailParsingClass.LedgerDebitList.get(i));
				ledgerBeans.add(bean);
			}
			// The empty state is shown only when the date, particulars and balance lists are all
			// empty.
			if(aEPSLedgerDetailParsingClass.LedgerTrnDateList.isEmpty() && aEPSLedgerDetailParsingClass.LedgerParticularList.isEmpty() && aEPSLedgerDetailParsingClass.LedgerBalanceList.isEmpty())
			{
				pageLayout.setVisibility(View.GONE);
				ledgerList.setEmptyView(emptyText);
				emptyText.setText("No Record Found");
				errorImage.setVisibility(View.VISIBLE);
			} else
			{
				// On the first load this block builds the buttons and sets listShown, so the next
				// block runs straight after it; on later loads only the next block runs and
				// rebinds the adapter to the refilled list.
				if(listShown == false)
				{
					pageLayout.setVisibility(View.VISIBLE);
					buildPageButtons();
					highlightPage(0);
					listShown = true;
					adapter = new LedgerAdapter(Activity_AEPS_Member_Ledger_Result.this, ledgerBeans);
					ledgerList.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					emptyText.setVisibility(View.GONE);
					errorImage.setVisibility(View.GONE);
				}
				if(listShown == true)
				{
					pageLayout.setVisibility(View.VISIBLE);
					adapter = new LedgerAdapter(Activity_AEPS_Member_Ledger_Result.this, ledgerBeans);
					ledgerList.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					emptyText.setVisibility(View.GONE);
					errorImage.setVisibility(View.GONE);
				}
			}
		}
		catch(Exception e)
		{
			e.getMessage();
		}
	}
	/**
	 * Runs on the background thread. It sends one SOAP property, sRequest, built by SecureParams
	 * from the agent credentials, device details, date range, currentPage, transaction type and
	 * session key. responseXml ends up holding the wrapped error text, the decoded reply, a
	 * message for the HTTP status, or the default error message.
	 */
	private void requestLedger()
	{
		String str = commonUtils.getServiceUrl(this);
		SoapObject request = new SoapObject(soapNamespace, soapMethod);
		commonUtils.getRandomNumber(this);
		String sesKey = commonUtils.getSessionKey(this);
		String manufacturer = commonUtils.getManufacturer(MyApp.getAppContext());
		String supportedInput = commonUtils.getSupportedInput(MyApp.getAppContext());
		String subsystem = commonUtils.getSubsystem(MyApp.getAppContext());
		String sRequest = SecureParams.composeShippingPayload(agentId, agentKey, manufacturer, supportedInput, subsystem, fromDate, toDate, currentPage, transactionType, sesKey);
		request.addProperty("sRequest", sRequest);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// With an active session the envelope also carries an auth header built from keyAlias and
		// keyValue; otherwise it is sent with the same body and no header.
		boolean sessionActive = commonUtils.isSessionActive();
		if(sessionActive)
		{
			envelope.dotNet = true;
			envelope.headerOut = new org.kxml2.kdom.Element[1];
			envelope.headerOut[0] = commonUtils.buildAuthHeader(keyAlias, keyValue);
			envelope.bodyOut = request;
			envelope.setOutputSoapObject(request);
		} 
		if(!sessionActive)
		{
			envelope.dotNet = true;
			envelope.bodyOut = request;
			envelope.setOutputSoapObject(request);
		}
		org.ksoap2.transport.HttpTransportSE httpTransport = new org.ksoap2.transport.HttpTransportSE(str);
		httpTransport.debug = false;
		try {
			httpTransport.call(soapAction, envelope);
			SoapObject response = null;
			response = (SoapObject)envelope.bodyIn;
			String reportResponse = response.getProperty(0).toString();
			AepsUtils utils = new AepsUtils();
			String errorMessage = utils.extractErrorMessage(reportResponse);
			// Replies whose extracted message starts with "Error:" are wrapped by
			// SecureParams.wrapPayload rather than decoded.
			if(errorMessage.startsWith("Error:"))
			{
				responseXml = SecureParams.wrapPayload(errorMessage);
			} else
			{
				ResponseDecoder responseDecoder = new ResponseDecoder(); 
				responseXml = responseDecoder.decode(reportResponse);
			}
			response.getPropertyCount();
			responseValues = new String[response.getPropertyCount()];
			for(int i = 0; i < response.getPropertyCount(); i++)
			{
				responseValues[i] = response.getProperty(i).toString();
			}
		} catch (org.ksoap2.transport.HttpResponseException soapFault) {
			soapFault.printStackTrace();
			int s = soapFault.getStatusCode();
			responseXml = commonUtils.getErrorMessage(s);
		} catch (Exception exception) {
			responseXml = ErrorMessages.defaultMessage;
			exception.printStackTrace();
		}
	}
	/**
	 * Builds one small button per page, labelled 1 to N. For example, pageNumber "3" gives buttons
	 * "1", "2" and "3"; tapping "2" calls loadPage(1), which sends currentPage "2", and then
	 * highlights index 1.
	 */
	private void buildPageButtons()
	{
		// Clearing the layout first keeps a rebuild from adding a second row of buttons.
		pageLayout.removeAllViewsInLayout();
		pageLayoutButtons = new Button[Integer.parseInt(pageNumber)];
		for(int i=0; i<Integer.parseInt(pageNumber); i++)
		{
			pageLayoutButtons[i] = new Button(Activity_AEPS_Member_Ledger_Result.this, null, android.R.attr.buttonStyleSmall);
			pageLayoutButtons[i].setText(""+(i+1));
			pageLayoutButtons[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			pageLayoutButtons[i].setMinHeight(0);
			pageLayoutButtons[i].setMinWidth(0);
			pageLayoutButtons[i].setPadding(0, 0, 0, 0);
			LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			pageLayout.addView(pageLayoutButtons[i], layoutParams);
			// The listener needs a final copy of the loop index, because i keeps changing after
			// the listener is created.
			final int index = i;
			pageLayoutButtons[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadPage(index);
					highlightPage(index);
				}
			});
		}
	}
	/**
	 * The chosen button gets the filled background and white text and is disabled so the same page
	 * can't be requested again; every other button is reset and enabled. The button array must
	 * already hold pageNumber entries.
	 */
	private void highlightPage(int page)
	{
		for(int i=0; i<Integer.parseInt(pageNumber); i++)
		{
			if(i == page)
			{
				pageLayoutButtons[page].setBackgroundDrawable(getResources().getDrawable(R.drawable.button_pagination));
				pageLayoutButtons[i].setTextColor(getResources().getColor(R.color.white));
				pageLayoutButtons[i].setEnabled(false);
			} else
			{
				pageLayoutButtons[i].setBackgroundDrawable(getResources().getDrawable(R.drawable.white_button_pagination));
				pageLayoutButtons[i].setTextColor(getResources().getColor(android.R.color.black));
				pageLayoutButtons[i].setEnabled(true);
			}
		}
	}
	/**
	 * The rows are cleared before the request so parseLedgerXml appends only the new page. The
	 * clearing and the currentPage update happen before the connectivity check.
	 */
	private void loadPage(int page)
	{
		currentPage = String.valueOf(page+1);
		dateList.clear();
		balanceList.clear();
		particularsList.clear();
		ledgerBeans.clear();
		if (commonUtils.isConnected(this)) {
			new LedgerLoadTask().execute();
		} else {
			commonUtils.showAlert("Not Connected to Internet. Please Check Internet Connectivity.", this);
		}
	}
	/**
	 * Back opens Activity_AEPS_Member_Ledger with a new intent and finishes this screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    //replaces the default 'Back' button action
	    if(keyCode==KeyEvent.KEYCODE_BACK)   
	    {
	    	Intent intent = new Intent(getApplicationContext(), Activity_AEPS_Member_Ledger.class);
	        startActivity(intent);
	        finish();
	      return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu items for use in the action bar
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.home_settings, menu);
		return true;
	}
	
	/**
	 * The home item goes through AepsUtils.goHome; other items use the default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		switch (item.getItemId()) {
		case R.id.action_home:
			commonUtils.goHome(Activity_AEPS_Member_Ledger_Result.this);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
