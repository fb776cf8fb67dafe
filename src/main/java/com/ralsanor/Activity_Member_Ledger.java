/*
 * Lets a member pick a from and to date, checks the range against maxDays, and fetches ledger
 * entries from the GetLedgerDetailV1 SOAP method on a background FetchLedgerTask. callWebService
 * runs off the UI thread and leaves its result in responseXml; handleResult then, on the UI
 * thread, checks that the returned old freshness key matches the saved one, stores the returned
 * pair and branches on STCODE. On success parseLedgerResponse fills the static ledgerRecords list
 * and opens Activity_Member_Ledger_Result with the page count and dates. The show button is
 * disabled during a request and re-enabled on each failure branch of handleResult and
 * parseLedgerResponse.
 */
package com.ralsanor;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralsanor.Pojo.AEPSLedgerDetailParsingClass;
import com.ralsanor.Pojo.MyLedgerBean;
import com.ralsanor.Utils.AepsUtils;
import com.ralsanor.Utils.DeviceHelper;
import com.ralsanor.Utils.ErrorMessages;
import com.ralsanor.Utils.ResponseDecoder;
import com.ralsanor.Utils.ResponseParser;
import com.ralsanor.Utils.SecureParams;
import com.ralsanor.adapter.LedgerAdapter;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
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
import org.ksoap2.SoapEnvelope;

/**
 * Member Ledger Activity Contains ledger's related logic
 */
public class Activity_Member_Ledger extends AppCompatActivity {
     
    /**
     * EditText field for From Date
     */
    private EditText fromDateField;
     
    /**
     * EditText field for To Date
     */
    private EditText toDateField;
     
    /**
     * Button for generate ledger on specified criteria
     */
    private Button showLedgerButton;

    /**
     * SoapAction value to Ledger Detail Method
     */
    private final String soapAction = "http://tempuri.org/GetLedgerDetailV1";

    /**
     * MethodName value to Ledger Detail Method
     */
    private final String soapMethodName = "GetLedgerDetailV1";

    /**
     * Namespace of the SoapObject request; soapAction is this namespace followed by
     * soapMethodName.
     */
    private final String soapNamespace = "http://tempuri.org/";

    /**
     * PageNo value to Ledger Detail Webservice
     */
    private String pageNo = "";

    public static LedgerAdapter ledgerAdapter = null;
    /**
     * Static, so the rows outlive this activity, which finishes after starting the result screen;
     * cleared on each Show Ledger click and filled by parseLedgerResponse.
     */
    public static List<MyLedgerBean> ledgerRecords = new ArrayList<>();

    /**
     * Page requested from the service, reset to 1 before every new search and placed inside the
     * request payload.
     */
    private String pageIndex = "1";

    /**
     * Raw property values of the Ledger Detail response
     */
    private String[] responseValues;

    /**
     * Date Format for is "dd/MM/yyyy"
     */
    private SimpleDateFormat dateFormat;

    /**
     * Tag values from the BTRESP block, filled by parseSessionResponse inside handleResult.
     */
    private HashMap<String, String> parsedResponse = null;

    private boolean hasMorePages = false;

    /**
     * Dates sent in the last request, copied from the fields in callWebService and forwarded to
     * the result screen.
     */
    private String fromDate = "", toDate = "";

    /**
     * Response to Ledger Detail Webservice
     */
    private String responseXml = "";
    /**
     * Created in bindViews, so onCreate must call bindViews before any use of it.
     */
    private AepsUtils appUtils;
    private String savedFromDate="",savedToDate="";

    /**
     * @see ArrayList to Particular Detail
     */
    public ArrayList<String> particularsList = new ArrayList<String>();

    /**
     * @see ArrayList to credits
     */
    public ArrayList<String> creditsList = new ArrayList<String>();

    /**
     * @see ArrayList to debits
     */
    public ArrayList<String> debitsList = new ArrayList<String>();

    private String imeiNumber = "";
    private String simNumberValue = "";
    private String userIdValue = "", sessionKeyValue = "";
    private String fromDateText = "", toDateText = "";

    /**
     * maxDays is used for check the maximum days so a user can see his ledger
     */
    public int maxDays = 10;
    /**
     * Both values go into the optional session header built in callWebService.
     */
    private String userSessionId = "", deviceIdValue="";
    /**
     * Elapsed-realtime time of the last accepted Show Ledger click, used to drop taps within 1000
     * ms.
     */
    private long lastClickTime = 0L;

    @SuppressLint("NewApi") @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_ledger);
        bindViews();

        // Element 0 is the user id and element 1 the session key, both placed in every ledger
        // request payload.
        String[] credentials = appUtils.getMobileAndPin(this);
        userIdValue = credentials[0];
        sessionKeyValue = credentials[1];
        deviceIdValue = appUtils.getMemberId(getApplicationContext());
        userSessionId = appUtils.getUserSessionId(getApplicationContext());

        //check maximum days
        try {
            // If reading the limit throws, the default of 10 days is restored.
            maxDays = DeviceHelper.getMaxLedgerDays();
        } catch (Exception e) {
            e.printStackTrace();
            maxDays = 10;
        }

        final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        final String  currentDate = sdf.format(new Date());

        // Both fields start at today, a zero-day range that validateDateRange accepts.
        toDateField.setText(currentDate);
        toDateText = toDateField.getText().toString();

        final SimpleDateFormat fromDt = new SimpleDateFormat("dd/MM/yyyy");
        final String  currentFromDt = fromDt.format(new Date());

        fromDateField.setText(currentFromDt);
        fromDateText = fromDateField.getText().toString();

        fromDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar now = Calendar.getInstance();
                DatePickerDialog dpd = DatePickerDialog.newInstance(new FromDateListener(), now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
                dpd.setThemeDark(false);
                dpd.vibrate(false);
                dpd.dismissOnPause(true);
                dpd.showYearPickerFirst(false);
                dpd.setAccentColor(getResources().getColor(R.color.colorPrimary));
                dpd.setTitle("Select From Date");
                // Index i + 6 maps the offsets -6..6 onto slots 0..12, filling all 13 entries.
                final Calendar[] daysToDisable = new Calendar[13];

                // One date per week, from 6 weeks before to 6 weeks after today
                for (int i = -6; i <= 6; i++) {

                    final Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.WEEK_OF_YEAR, i);
                    daysToDisable[i + 6] = calendar;
                }

                dpd.setHighlightedDays(daysToDisable);
                dpd.show(getFragmentManager(), "DatePicker");
            }
        });

        toDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar now = Calendar.getInstance();
                DatePickerDialog dpd = DatePickerDialog.newInstance(new Activity_Member_Ledger.ToDateListener(), now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
                dpd.setThemeDark(false);
                dpd.vibrate(false);
                dpd.dismissOnPause(true);
                dpd.showYearPickerFirst(false);
                dpd.setAccentColor(getResources().getColor(R.color.colorPrimary));
                dpd.setTitle("Select To Date");
                // Same 13 weekly highlights as the From picker, centred on today.
                final Calendar[] daysToDisable = new Calendar[13];

                for (int i = -6; i <= 6; i++) {

                    final Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.WEEK_OF_YEAR, i);
                    daysToDisable[i + 6] = calendar;
                }

                dpd.setHighlightedDays(daysToDisable);
                dpd.show(getFragmentManager(), "DatePicker");
            }
        });

        //SHOW LEDGER BUTTON CLICK
        showLedgerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                // Each check shows its own toast when it fails, so nothing more is reported here.
                if (validateDates() == true) {
                    if (validateDateRange() == true) {
                        // Previous results are cleared before the request so a new search never
                        // appends to the rows of the last one.
                        particularsList.clear();
                        creditsList.clear();
                        debitsList.clear();
                        hasMorePages = false;
                        pageIndex = "1";
                        ledgerRecords.clear();
                        boolean internetStatus = appUtils.isNetworkConnected(Activity_Member_Ledger.this);
                        if (internetStatus == true) {
                            // Stays disabled until handleResult or parseLedgerResponse reaches an
                            // outcome, so further taps cannot start a second task while one runs.
                            showLedgerButton.setEnabled(false);
                            new FetchLedgerTask().execute(new Void[0]);
                        } else {
                            String internetConnectivity = "Not Connected to Internet. Please Check Internet Connectivity.";
                            appUtils.showStatusDialog(internetConnectivity, Activity_Member_Ledger.this);
                        }
                    }
                }
            }
        });
    }

    private void bindViews(){
        fromDateField = (EditText)findViewById(R.id.etFromDate);
        toDateField = (EditText)findViewById(R.id.etToDate);
        showLedgerButton = (Button)findViewById(R.id.btnShowLedger);
        showLedgerButton.setEnabled(true);
        appUtils = new AepsUtils();
    }

    /**
     * Pads single-digit values for the dd/MM/yyyy text: 7 gives 07, 12 stays 12.
     */
    private String padTwoDigits(int val) {
        return val <= 9 ? "0" + val : String.valueOf(val);
    }

    /**
     * Web Service Call for Ledger Detail
     */
    private void callWebService() {

        String serverAddress = appUtils.getWebServiceUrl(this);
        fromDate = fromDateField.getText().toString();
        toDate = toDateField.getText().toString();

        // Prepare the request
        SoapObject request = new SoapObject(soapNamespace, soapMethodName);

        appUtils.getOldFreshnessKey(this);
        // The key placed in the payload is the one handleResult later expects back as
        // OldSessionKey.
        String freshnessKey = appUtils.getNewFreshnessKey(this);
        String sRequest = SecureParams.composeAccountPayload(userIdValue, sessionKeyValue, fromDate, toDate, pageIndex, freshnessKey);
        request.addProperty("sRequest", sRequest);

        // Create SOAP envelope
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // The session header with userSessionId and deviceIdValue is attached only when this flag
        // is set; apart from that both branches build the same dotNet envelope around the request.
        boolean usePreRelease = AepsUtils.isSessionHeaderEnabled();
        if(usePreRelease == true){

            envelope.dotNet = true;

            org.kxml2.kdom.Element session_id_cookie = AepsUtils.createSessionHeader(userSessionId,deviceIdValue);
            envelope.headerOut =new org.kxml2.kdom.Element[1];
            envelope.headerOut[0] = session_id_cookie;
            envelope.bodyOut = request;
            envelope.setOutputSoapObject(request);
        }

        if(usePreRelease == false){
            envelope.dotNet = true;
            envelope.bodyOut = request;
            envelope.setOutputSoapObject(request);
        }

        // Create HTTP call object
        org.ksoap2.transport.HttpTransportSE aht = new org.ksoap2.transport.HttpTransportSE(serverAddress);
        aht.debug = false;

        try {
            // Invole web service
            aht.call(soapAction, envelope);
            // Get the response
            SoapObject response = (SoapObject) envelope.bodyIn;

            // Decode the response
            String encryptedResponse = response.getProperty(0).toString();
            AepsUtils ag = new AepsUtils();
            String decryptedResponse = ag.decodeResponse(encryptedResponse);
            // Replies starting with Error: are stored through SecureParams.wrapPayload; other
            // replies are decoded to XML by ResponseDecoder from the original encrypted property,
            // not from decryptedResponse.
            boolean errorStatus = decryptedResponse.startsWith("Error:");
            if(errorStatus == true){
                this.responseXml = SecureParams.wrapPayload(decryptedResponse);
            }else{
                ResponseDecoder beneficiaryXmlDecrypt = new ResponseDecoder();
                this.responseXml = beneficiaryXmlDecrypt.decodeXml(encryptedResponse);
            }
            response.getPropertyCount();
            // Assign it to string array
            responseValues = new String[response.getPropertyCount()];
            // Assign the result into responseValues
            for (int index = 0; index < response.getPropertyCount(); index++) {
                responseValues[index] = response.getProperty(index).toString();
            }
        } catch (org.ksoap2.transport.HttpResponseException e) {
            e.printStackTrace();
            // The HTTP status code is turned into a message by getErrorMessage; any other failure
            // stores ErrorMessages.ERROR_CODE_99 instead, and handleResult then parses whatever
            // text was stored.
            int detailRespCode = e.getStatusCode();
            this.responseXml = appUtils.getErrorMessage(detailRespCode);

        } catch (Exception e) {
            this.responseXml = ErrorMessages.ERROR_CODE_99;
            e.printStackTrace();
        }

    }


    /**
     * Start working to parse the ledger detail
     */
    private void parseLedgerResponse() {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            XMLReader reader = parser.getXMLReader();
            AEPSLedgerDetailParsingClass ledgerDetailParsingClass = new AEPSLedgerDetailParsingClass();
            reader.setContentHandler(ledgerDetailParsingClass);
            // Parse the xml retrieved from the server
            InputStream ledgerRptStream = new ByteArrayInputStream(responseXml.getBytes("UTF-8"));
            reader.parse(new InputSource(ledgerRptStream));

            // The loop length comes from the particulars list and the same index is read from the
            // other four lists, so each must hold at least as many entries; a shorter one throws
            // and lands in the catch below.
            for (int i = 0; i < ledgerDetailParsingClass.LedgerParticularList.size(); i++) {

                MyLedgerBean myLedgerBean = new MyLedgerBean(ledgerDetailParsingClass.LedgerTrnDateList.get(i),
                        ledgerDetailParsingClass.LedgerBalanceList.get(i),
                        ledgerDetailParsingClass.LedgerParticularList.get(i),
                        ledgerDetailParsingClass.LedgerCreditList.get(i),
                        ledgerDetailParsingClass.LedgerDebitList.get(i));

                ledgerRecords.add(myLedgerBean);
            }

            // A non-empty date, particular or balance list counts as data; credits or debits on
            // their own do not.
            if (!(ledgerDetailParsingClass.LedgerTrnDateList.isEmpty()) || !(ledgerDetailParsingClass.LedgerParticularList.isEmpty()) || !(ledgerDetailParsingClass.LedgerBalanceList.isEmpty())) {

                Intent nextscreen = new Intent(Activity_Member_Ledger.this,
                        Activity_Member_Ledger_Result.class);
                // PageNo carries the TotalPages value that handleResult stored in pageNo.
                nextscreen.putExtra("PageNo", pageNo);
                nextscreen.putExtra("FromDate", fromDate);
                nextscreen.putExtra("ToDate", toDate);
                startActivity(nextscreen);
                // Finishing removes this form from the back stack once the result screen is open.
                finish();

            } else {

                showLedgerButton.setEnabled(true);
                Toast toast =Toast.makeText(this, "No Record Found", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER,0 ,0);
                toast.show();

            }
        } catch (Exception e) {
            showLedgerButton.setEnabled(true);
            // Drops any rows added before the failure so the static list holds no partial result.
            ledgerRecords.clear();
            e.getMessage();
            e.printStackTrace();
            appUtils.showStatusDialog("Unable to read ledger details. Please try again.", Activity_Member_Ledger.this);
        }
    }

    /**
     * Reads the six status tags from inside the BTRESP element of the reply; handleResult uses
     * STCODE, STMSG, TotalPages and both session keys from the returned map.
     */
    private HashMap<String, String> parseSessionResponse(String sessionResXml) {
        ArrayList<String> listOfString = new ArrayList<String>();
        listOfString.add("RESPTYPE");

        listOfString.add("STCODE");
        listOfString.add("STMSG");
        listOfString.add("TotalPages");
        listOfString.add("OldSessionKey");
        listOfString.add("NewSessionKey");

        return ResponseParser.parseTags(sessionResXml,
                "BTRESP", listOfString);
    }

    public boolean validateDates() {
        boolean status = true;
        // Shows a toast for each empty field, so both can appear at once, and returns false if
        // either is empty.
        if (fromDateField.getText().toString().equals("") || toDateField.getText().toString().equals(""))
        {
            if(fromDateField.getText().toString().equals(""))
            {
                Toast toast =Toast.makeText(getApplicationContext(), "Select From Date.", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER,0 ,0);
                toast.show();
            }
            if(toDateField.getText().toString().equals(""))
            {
                Toast toast =Toast.makeText(getApplicationContext(), "Select To Date.", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER,0 ,0);
                toast.show();
            }
            return status = false;
        }
        return status;
    }

    private boolean validateDateRange() {
        boolean status = true;

        try {
            dateFormat = new SimpleDateFormat("dd/MM/yyyy");
            String fromDateString = fromDateField.getText().toString();

            Date fromDate = dateFormat.parse(fromDateString);

            String toDateString = toDateField.getText().toString();
            Date toDate = dateFormat.parse(toDateString);


            if (toDate.compareTo(fromDate) < 0) {
                status = false;
                Toast toast =Toast.makeText(getApplicationContext(), "From Date Cannot be greater than To Date .", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER,0 ,0);
                toast.show();
            } else {
                // Whole days between the two parsed dates: a to date 11 days after the from date
                // gives 950400000 ms, dayCount 11, which exceeds the default maxDays of 10 and is
                // refused, while 10 days is allowed.
                long diff = toDate.getTime() - fromDate.getTime();
                int dayCount = (int) (diff / (24 * 60 * 60 * 1000));
                if (dayCount > maxDays) {
                    status = false;
                    Toast toast =Toast.makeText(getApplicationContext(), "You can not view more than " + String.valueOf(maxDays) + " day's report .", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER,0 ,0);
                    toast.show();
                }
            }
        } catch (ParseException | java.text.ParseException e) {
            // A field that does not parse leaves status true.
            e.printStackTrace();
        }
        return status;
    }
    /**
     * Finishes the activity when the back key is pressed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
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
        boolean status = true;

        // The home item goes to navigateToHome and reports the item handled; other items go to
        // super.
        int id = item.getItemId();

        switch (id) {

            case R.id.action_home:
                appUtils.navigateToHome(Activity_Member_Ledger.this);
                break;

            default:
                status = super.onOptionsItemSelected(item);
                break;
        }

        return status;
    }

    class FromDateListener implements DatePickerDialog.OnDateSetListener {

        @Override
        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
            // monthOfYear is zero-based, so 1 is added: day 5 with month index 0 becomes 05/01
            // followed by the year.
            fromDateText = padTwoDigits(dayOfMonth) + "/" + padTwoDigits((monthOfYear + 1)) + "/" + year;
            fromDateField.setText(fromDateText);
        }
    }

    class ToDateListener implements DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
            toDateText = padTwoDigits(dayOfMonth) + "/" + padTwoDigits((monthOfYear + 1)) + "/" + year;
            toDateField.setText(toDateText);
        }
    }


    /**
     * Raw AsyncTask whose doInBackground only runs callWebService and returns an empty string;
     * handleResult ignores that value and reads the responseXml field the background call set.
     */
    private class FetchLedgerTask extends AsyncTask {
        Dialog progressDialog = null;

        @Override
        public void onPostExecute(Object result) {
            handleResult((String)result);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Dismissed at the start of handleResult, before any dialog or screen change.
            progressDialog = appUtils.createProgressDialog("Wait",
                    "Processing your request...", Activity_Member_Ledger.this);
            progressDialog.show();

        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchLedger((Void[])params);
        }

        protected String fetchLedger(Void... params) {

            callWebService();

            return "";
        }

        public void handleResult(String result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // A null or empty responseXml is treated as a slow or missing connection.
            if (responseXml == null || responseXml.equalsIgnoreCase("")) {

                String message = "Your internet connection might be slow. Please connect to working internet connection.";
                showLedgerButton.setEnabled(true);
                appUtils.showStatusDialog(message, Activity_Member_Ledger.this);

            } else {
                parsedResponse = parseSessionResponse(responseXml);
                String oldFreshness = parsedResponse.get("OldSessionKey");
                String newFreshness = parsedResponse.get("NewSessionKey");
                String savedFreshnessKey = appUtils.getNewFreshnessKey(Activity_Member_Ledger.this);
                // The reply's OldSessionKey must equal the key this request was sent with; only
                // then are the returned old and new keys saved and the status code read.
                boolean freshnessCheck = savedFreshnessKey.equalsIgnoreCase(oldFreshness);
                if (freshnessCheck == true) {
                    appUtils.saveFreshnessKeys(Activity_Member_Ledger.this, oldFreshness, newFreshness);
                    String statusCode = parsedResponse.get("STCODE");
                    // STCODE 0 continues to the ledger body, -2 shows a session-expired alert, 77
                    // a server-down dialog, and any other value only re-enables the button.
                    int responseCode = Integer.parseInt(statusCode);
                    String statusMessage = parsedResponse.get("STMSG");
                    if (responseCode == 0) {
                        pageNo = parsedResponse.get("TotalPages");
                        parseLedgerResponse();
                    } else if (responseCode == -2) {
                        showLedgerButton.setEnabled(true);
                        appUtils.showLoginAlertOk("Session Expired", "", statusMessage, Activity_Member_Ledger.this, R.drawable.session_expired_icon);
                    } else if (responseCode == 77) {
                        showLedgerButton.setEnabled(true);
                        appUtils.showServerDownDialog("The server is temporarily unable to process your request. Try again later.", Activity_Member_Ledger.this);
                    } else {
                        showLedgerButton.setEnabled(true);
                    }
                } else {
                    showLedgerButton.setEnabled(true);
                    appUtils.showLoginAlertOk("Error", "", "Authnetication Failed!!!", Activity_Member_Ledger.this, R.drawable.access_denied_icon);
                }
            }
        }
    }
}
