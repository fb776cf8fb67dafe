/*
 * Lets a member choose a from/to date range, fetch AEPS transaction ledger rows for it from a SOAP
 * web service, and open a result screen with them. onCreate fills both date fields with today and
 * wires the two date pickers and the show button. The button checks the dates, resets the search
 * state and starts LedgerFetchTask. Its background step, requestLedger, stores the reply text in
 * the responseXml field. Its UI step, showResult, reads the status fields, checks and stores the
 * freshness key pair, and on status 0 calls showLedgerResults. That method fills the static
 * ledgerBeans list and starts Activity_AEPS_Member_Ledger_Result.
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
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.kxml2.kdom.Element;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.ksoap2.SoapEnvelope;
import android.view.Gravity;

/**
 * Screen state lives in instance fields because the background task and the UI callbacks pass data
 * to each other through them rather than through return values.
 */
public class Activity_AEPS_Member_Ledger extends AppCompatActivity
{
    private String lastRequestTo;
    private String lastRequestFrom;
    /**
     * Time of the last accepted button tap, from SystemClock.elapsedRealtime, used to drop repeat
     * taps within one second.
     */
    private long lastClickTime = 0L;
    /**
     * Set from the TotalPages reply field on status 0 and forwarded to the result screen as
     * "PageNo".
     */
    private String totalPages;
    private SimpleDateFormat dateFormat;
    private EditText fromDateField, toDateField;
    private String selectedFromDate;
    private String selectedToDate;
    private String fromDate, toDate;
    /**
     * Transaction type sent in every request and forwarded to the result screen; nothing on this
     * screen changes it from "0".
     */
    private String trnType = "0";
    /**
     * Largest allowed span in days between the two dates; starts at 10 and is replaced in onCreate
     * by DeviceHelper.getMaxDays when that call succeeds.
     */
    public int maxDays;
    private TextView titleView ;
    private final String soapAction;
    /**
     * Name of the SOAP operation, used as the request element name in requestLedger.
     */
    private final String methodName;
    private final String soapNamespace;
    private AepsUtils commonUtils;
    private String pin;
    private String mobileNumber;
    private Button showHistoryButton ;
    /**
     * Written on the background thread by requestLedger and read on the UI thread by showResult
     * and showLedgerResults; an empty or null value is treated as "no reply received".
     */
    private String responseXml, remarks, notes;
    private String[] responseParts;
    public ArrayList<String> trnDates;
    public ArrayList<String> balances;
    public ArrayList<String> amounts;
    /**
     * Page requested from the server; reset to "1" on each new search.
     */
    private String pageIndex;
    private HashMap<String, String> responseFields;
    /**
     * Static, so the parsed rows outlive this activity after finish() is called on a successful
     * search.
     */
    public static List<MyLedgerBean> ledgerBeans = new ArrayList<MyLedgerBean>();
    public static LedgerAdapter apiClient = null;
    private String sessionId;
    private String memberId;
    private boolean resultsLoaded;

    /**
     * Gives every string field a non-null starting value, so equals and equalsIgnoreCase checks
     * made before the first reply do not meet null.
     */
    public Activity_AEPS_Member_Ledger()
    {
        this.totalPages = "";
        this.pageIndex = "1";
        this.responseFields = null;
        this.soapAction = "http://tempuri.org/AEPSTransactionLedger";
        this.methodName = "AEPSTransactionLedger";
        this.soapNamespace = "http://tempuri.org/";
        this.fromDate = "";
        this.toDate = "";
        this.responseXml = "";
        this.remarks = "";
        this.notes = "";
        this.trnDates = new ArrayList<>();
        this.balances = new ArrayList<>();
        this.amounts = new ArrayList<>();
        this.lastRequestFrom = "";
        this.lastRequestTo = "";
        this.mobileNumber = "";
        this.pin = "";
        this.selectedFromDate = "";
        this.selectedToDate = "";
        this.trnType = "0";
        this.maxDays = 10;
        this.sessionId = "";
        this.memberId = "";
        this.resultsLoaded = false;
    }

    @SuppressLint({"NewApi"})
    protected void onCreate(Bundle paramBundle)
    {
        super.onCreate(paramBundle);
        setContentView(R.layout.activity_aeps_memberledger);
        // Must run first: it looks up the views and creates commonUtils, which the next lines use.
        initViews();
        // Index 0 of the returned array is the mobile number and index 1 is the PIN.
        String[] mamArray = commonUtils.getMobileAndPin(this);
        this.mobileNumber = mamArray[0];
        this.pin = mamArray[1];
        memberId = commonUtils.getMemberId(getApplicationContext());
        sessionId = commonUtils.getUserSessionId(getApplicationContext());
        titleView.setText("AEPS Memeber Ledger");
        // If the configured limit can't be read, for any exception, the span limit falls back to
        // 10 days.
        try
        {
            this.maxDays = DeviceHelper.getMaxDays();
        }
        catch (Exception localNumberFormatException)
        {
            localNumberFormatException.printStackTrace();
            this.maxDays = 10;
        }
        // Both fields start at today in dd/MM/yyyy, the same pattern that isDateRangeValid parses,
        // so an untouched form passes validation as a one-day range.
        String str6 = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        this.toDateField.setText(str6);
        this.selectedToDate = this.toDateField.getText().toString();
        String str5 = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        this.fromDateField.setText(str5);
        this.selectedFromDate = this.fromDateField.getText().toString();
        this.fromDateField.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View paramAnonymousView)
            {
                Calendar now = Calendar.getInstance();
                // The picker opens on today; the chosen date comes back through
                // FromDateSetListener.
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new Activity_AEPS_Member_Ledger.FromDateSetListener(), now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.setThemeDark(false);
                datePickerDialog.vibrate(false);
                datePickerDialog.dismissOnPause(true);
                datePickerDialog.showYearPickerFirst(false);
                datePickerDialog.setAccentColor(getResources().getColor(R.color.colorPrimary));
                datePickerDialog.setTitle("Select From Date");
                // Highlights the same weekday across 13 weeks around today: counter runs from -6
                // to 6, and counter + 6 maps that range onto indexes 0 to 12.
                Calendar[] arrayOfCalendar = new Calendar[13];
                int counter = -6;
                while(counter <= 6)
                {
                    Calendar dataCalendar = Calendar.getInstance();
                    dataCalendar.add(Calendar.WEEK_OF_YEAR, counter);
                    arrayOfCalendar[(counter + 6)] = dataCalendar;
                    counter++;
                }
                datePickerDialog.setHighlightedDays(arrayOfCalendar);
                datePickerDialog.show(getFragmentManager(), "DatePicker");
            }
        });
        this.toDateField.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View paramAnonymousView)
            {
                Calendar now = Calendar.getInstance();
                // Same picker setup as the from field, but the chosen date goes to
                // ToDateSetListener.
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new Activity_AEPS_Member_Ledger.ToDateSetListener(), now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.setThemeDark(false);
                datePickerDialog.vibrate(false);
                datePickerDialog.dismissOnPause(true);
                datePickerDialog.showYearPickerFirst(false);
                datePickerDialog.setAccentColor(getResources().getColor(R.color.colorPrimary));
                datePickerDialog.setTitle("Select To Date");
                Calendar[] arrayOfCalendar = new Calendar[13];
                int counter = -6;
                while(counter <= 6)
                {
                    Calendar dataCalendar = Calendar.getInstance();
                    dataCalendar.add(Calendar.WEEK_OF_YEAR, counter);
                    arrayOfCalendar[(counter + 6)] = dataCalendar;
                    counter++;
                }
                datePickerDialog.setHighlightedDays(arrayOfCalendar);
                datePickerDialog.show(getFragmentManager(), "DatePicker");
            }
        });
        this.showHistoryButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View paramAnonymousView)
            {
                // A second tap less than 1000 ms after the last accepted one is ignored.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000L)
                    return;
                lastClickTime = SystemClock.elapsedRealtime();
                // Both checks show their own toast, so a failed check just returns without further
                // messages.
                if ((!Activity_AEPS_Member_Ledger.this.areDatesSelected()) || (!Activity_AEPS_Member_Ledger.this.isDateRangeValid()))
                    return;
                // Clears the previous search's rows and counters, so a new search starts at page 1
                // with an empty list.
                Activity_AEPS_Member_Ledger.this.trnDates.clear();
                Activity_AEPS_Member_Ledger.this.balances.clear();
                Activity_AEPS_Member_Ledger.this.amounts.clear();
                Activity_AEPS_Member_Ledger.this.resultsLoaded = false;
                Activity_AEPS_Member_Ledger.this.pageIndex = "1";
                Activity_AEPS_Member_Ledger.ledgerBeans.clear();
                boolean isConnected = Activity_AEPS_Member_Ledger.this.commonUtils.isNetworkConnected(Activity_AEPS_Member_Ledger.this);
                if (isConnected)
                {
                    // The button stays disabled while the request runs; the handlers that keep the
                    // user on this screen turn it back on.
                    Activity_AEPS_Member_Ledger.this.showHistoryButton.setEnabled(false);
                    new Activity_AEPS_Member_Ledger.LedgerFetchTask().execute();
                }
                else
                {
                    commonUtils.showStatusDialog("Not Connected to Internet. Please Check Internet Connectivity.", Activity_AEPS_Member_Ledger.this);
                }
            }
        });
    }

    /**
     * Runs on the background thread. It builds the encrypted request, calls the service and leaves
     * the reply text, or an error message, in responseXml. HTTP errors become the message for
     * their status code, and any other failure becomes ErrorMessages.GENERIC_ERROR, so exceptions
     * do not escape to the task.
     */
    private void requestLedger() {
        String serviceUrl = commonUtils.getWebServiceUrl(this);
        // The dates are re-read from the fields here, and these same values are later forwarded to
        // the result screen.
        fromDate = fromDateField.getText().toString();
        toDate = toDateField.getText().toString();
        SoapObject soapReq = new SoapObject("http://tempuri.org/", methodName);
        String androidId = commonUtils.getAndroidId(MyApp.getAppContext());
        String deviceAddrs = commonUtils.getDeviceAddressesJoined(MyApp.getAppContext());
        String memberNo2 = commonUtils.getMemberNo(MyApp.getAppContext());
        commonUtils.getOldFreshnessKey(this);
        // The freshness key sent now is what showResult later expects to see echoed back as
        // OldSessionKey.
        String freshnessKey = commonUtils.getNewFreshnessKey(this);
        // All inputs travel in one packed string: credentials, device identifiers, the date range,
        // the page and the transaction type.
        String encryptedRequest = SecureParams.composeLedgerRequest(mobileNumber, pin, androidId, deviceAddrs, memberNo2, fromDate, toDate, pageIndex, trnType, freshnessKey);
        soapReq.addProperty("sRequest", encryptedRequest);
        SoapSerializationEnvelope soapEnv = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // Both branches below set dotNet and the body in the same way.
        boolean sessionAlive = AepsUtils.isSessionActive();
        // The auth header is only attached while a session is active.
        if (sessionAlive) {
            soapEnv.dotNet = true;
            Element authHeader = AepsUtils.buildAuthHeader(sessionId, memberId);
            soapEnv.headerOut = new Element[]{authHeader};
            soapEnv.bodyOut = soapReq;
            soapEnv.setOutputSoapObject(soapReq);
        }
        if (!sessionAlive) {
            soapEnv.dotNet = true;
            soapEnv.bodyOut = soapReq;
            soapEnv.setOutputSoapObject(soapReq);
        }
        HttpTransportSE _transport = new HttpTransportSE(serviceUrl);
        _transport.debug = false;
        try {
            // A blocking network call, which is why this method runs only from doInBackground.
            _transport.call("http://tempuri.org/AEPSTransactionLedger", soapEnv);
            SoapObject response = (SoapObject) soapEnv.bodyIn;
            // The first property of the reply body holds the encoded payload.
            String str = response.getProperty(0).toString();
            String decryptedResponse = new AepsUtils().decryptResponse(str);
            // A payload that decrypts to text starting with "Error:" is wrapped by
            // SecureParams.wrapPayload. Any other payload is decoded from the raw property text by
            // ResponseDecoder.
            if (decryptedResponse.startsWith("Error:")) {
                responseXml = SecureParams.wrapPayload(decryptedResponse);
            } else {
                new ResponseDecoder();
                responseXml = ResponseDecoder.decode(str);
            }
            response.getPropertyCount();
            // Keeps a string copy of every reply property, one array slot per property.
            responseParts = new String[response.getPropertyCount()];
            for (int i8 = 0; i8 < response.getPropertyCount(); i8++) {
                responseParts[i8] = response.getProperty(i8).toString();
            }
        } catch (HttpResponseException e) {
            e.printStackTrace();
            int errorCode = e.getStatusCode();
            responseXml = commonUtils.getErrorMessageForCode(errorCode);
        } catch (Exception e2) {
            responseXml = ErrorMessages.GENERIC_ERROR;
            e2.printStackTrace();
        }
    }
    /**
     * Runs on the UI thread. It SAX-parses responseXml into parallel lists and builds one
     * MyLedgerBean per row. The row count comes from LedgerParticularList, and the other four
     * lists are read at the same index. If any of them is shorter, the exception lands in the
     * catch below.
     */
    private void showLedgerResults()
    {
        try
        {
            SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            SAXParser parser = parserFactory.newSAXParser();
            XMLReader reader = parser.getXMLReader();
            AEPSLedgerDetailParsingClass detailParsingClass = new AEPSLedgerDetailParsingClass();
            reader.setContentHandler(detailParsingClass);
            ByteArrayInputStream stream = new ByteArrayInputStream(responseXml.getBytes("UTF-8"));
            reader.parse(new InputSource(stream));
            for (int i = 0; i < detailParsingClass.LedgerParticularList.size(); i++)
            {
                MyLedgerBean ledger = new MyLedgerBean(
                                detailParsingClass.LedgerTrnDateList.get(i),
                                detailParsingClass.LedgerBalanceList.get(i),
                                detailParsingClass.LedgerParticularList.get(i),
                                detailParsingClass.LedgerCreditList.get(i),
                                detailParsingClass.LedgerDebitList.get(i));
                ledgerBeans.add(ledger);
            }
            // The result counts as empty only when the date, particular and balance lists are all
            // empty. In that case the user stays here with a toast and the button enabled again.
            if ((detailParsingClass.LedgerTrnDateList.isEmpty())&& (detailParsingClass.LedgerParticularList.isEmpty()) &&(detailParsingClass.LedgerBalanceList.isEmpty()))
            {

                showHistoryButton.setEnabled(true);
                Toast toast = Toast.makeText(this, "No Record Found", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

            }
            else
            {
                // With rows present, the search parameters go to the result screen and this screen
                // is finished, so it is removed from the back stack.
                Intent intent = new Intent(this, Activity_AEPS_Member_Ledger_Result.class);
                intent.putExtra("PageNo", totalPages);
                intent.putExtra("FromDate", fromDate);
                intent.putExtra("ToDate", toDate);
                intent.putExtra("TrnType", trnType);
                startActivity(intent);

                finish();
            }

        }
        catch (Exception e)
        {
            // Clears any rows added before the failure, so a retry does not start with a partial
            // list.
            showHistoryButton.setEnabled(true);
            ledgerBeans.clear();
            String message = e.getMessage();
            e.printStackTrace();
            commonUtils.showStatusDialog("Unable to read ledger details. Please try again.", this);

        }
    }

    /**
     * Pulls the six named fields out of the BTRESP element of the reply into a map keyed by tag
     * name. showResult reads STCODE, STMSG, TotalPages and the two session keys from it.
     */
    private HashMap<String, String> parseResponse(String s)
    {
        ArrayList<String> tags = new ArrayList<String>();
        tags.add("RESPTYPE");tags.add("STCODE");tags.add("STMSG");tags.add("TotalPages");
        tags.add("OldSessionKey");tags.add("NewSessionKey");
        return ResponseParser.parseFields(s, "BTRESP", tags);
    }

    /**
     * Both fields are checked separately, so two empty fields show two toasts. It returns false
     * when either field is empty.
     */
    public boolean areDatesSelected() {
        boolean valid = true;
        if (fromDateField.getText().toString().equals("") || toDateField.getText().toString().equals("")) {
            if (fromDateField.getText().toString().equals("")) {
                Toast toast = Toast.makeText(getApplicationContext(), "Select From Date.", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            if (toDateField.getText().toString().equals("")) {
                Toast toast = Toast.makeText(getApplicationContext(), "Select To Date.", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            valid = false;
        }
        return valid;
    }

    /**
     * Accepts the range only if both texts parse as dd/MM/yyyy, to is not before from, and the
     * whole-day difference is at most maxDays. For example, day 1 to day 11 of a month gives
     * 864000000 ms / 86400000 = 10 days, which is allowed when maxDays is 10. Day 1 to day 12
     * gives 11 days and is rejected. Equal dates give 0 days.
     */
    private boolean isDateRangeValid() {
        boolean valid = false;
        try {
            dateFormat = new SimpleDateFormat("dd/MM/yyyy");
            String fromStr = fromDateField.getText().toString();
            Date dateTimeFrom = dateFormat.parse(fromStr);
            String toStr = toDateField.getText().toString();
            Date dateTimeTo = dateFormat.parse(toStr);
            if (dateTimeTo.compareTo(dateTimeFrom) < 0) {
                Toast toast = Toast.makeText(getApplicationContext(), "From Date Cannot be greater than To Date .", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return valid;
            }
            long diffMillis = dateTimeTo.getTime() - dateTimeFrom.getTime();
            // Integer division drops any partial day.
            int daysBetween = (int) (diffMillis / 86400000L);
            if (daysBetween > maxDays) {
                Toast toast = Toast.makeText(getApplicationContext(), "You can not view more than " + String.valueOf(maxDays) + " day's report .", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return valid;
            }
        } catch (ParseException exception) {
            exception.printStackTrace();
            return valid;
        } catch (java.text.ParseException exception2) {
            exception2.printStackTrace();
            return valid;
        }
        return true;
    }

    /**
     * Also creates commonUtils, so it must run before anything in onCreate that uses that helper.
     */
    private void initViews() {
        fromDateField = (EditText) findViewById(R.id.etFromDate);
        toDateField = (EditText) findViewById(R.id.etToDate);
        titleView = (TextView) findViewById(R.id.tvTitle);
        showHistoryButton = (Button) findViewById(R.id.btnShowHistory);
        showHistoryButton.setEnabled(true);
        commonUtils = new AepsUtils();
    }

    /**
     * Pads single-digit values so picker results match dd/MM/yyyy: 7 gives "07" and 12 gives "12".
     */
    private String padTwoDigits(int value) {
        if (value <= 9) {
            return "0" + value;
        }
        return String.valueOf(value);
    }

    /**
     * Moves the network call off the main thread. onPreExecute shows a progress dialog,
     * doInBackground calls requestLedger, and onPostExecute handles the reply on the UI thread.
     * Data passes through the activity's fields, and the returned string is always empty.
     */
    private class LedgerFetchTask extends AsyncTask<Void, Void, String> {
        Dialog progressDialog = null;

        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = commonUtils.createProgressDialog("Wait", "Processing your request...", Activity_AEPS_Member_Ledger.this);
            progressDialog.show();
        }

        protected String doInBackground(Void... voids) {
            requestLedger();
            return "";
        }

        public void onPostExecute(String result) {
            showResult(result);
        }

        /**
         * The progress dialog is dismissed first, so every outcome below is shown without it.
         */
        public void showResult(String result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // An empty reply means requestLedger stored nothing, and it is reported as a slow
            // connection.
            if (responseXml == null || responseXml.equalsIgnoreCase("")) {
                showHistoryButton.setEnabled(true);
                commonUtils.showStatusDialog("Your internet connection might be slow. Please connect to working internet connection.", Activity_AEPS_Member_Ledger.this);
                return;
            }
            responseFields = parseResponse(responseXml);
            String oldFreshnessKey = responseFields.get("OldSessionKey");
            String newFreshnessKey = responseFields.get("NewSessionKey");
            // The key this device sent must match the reply's OldSessionKey, ignoring case. On a
            // mismatch, authentication fails and the stored keys are left unchanged.
            String storedOldKey = commonUtils.getNewFreshnessKey(Activity_AEPS_Member_Ledger.this);
            if (!storedOldKey.equalsIgnoreCase(oldFreshnessKey)) {
                showHistoryButton.setEnabled(true);
                commonUtils.showLoginAlertOk("Error", "", "Authnetication Failed!!!", Activity_AEPS_Member_Ledger.this, R.drawable.access_denied_icon);
                return;
            }
            // Only after the check passes is the reply's key pair saved for the next request.
            commonUtils.saveFreshnessKeys(Activity_AEPS_Member_Ledger.this, oldFreshnessKey, newFreshnessKey);
            String statusCodeStr = responseFields.get("STCODE");
            // STCODE must be numeric text; parseInt throws on anything else.
            int statusCode = Integer.parseInt(statusCodeStr);
            String statusMsg = responseFields.get("STMSG");
            // Status 0 loads the rows. Status -2 shows the session-expired alert, status 77 shows
            // a short toast, and any other code shows the server's STMSG in a dialog.
            if (statusCode == 0) {
                totalPages = responseFields.get("TotalPages");
                showLedgerResults();
            } else if (statusCode == -2) {
                showHistoryButton.setEnabled(true);
                commonUtils.showLoginAlertOk("Session Expired", "", statusMsg, Activity_AEPS_Member_Ledger.this, R.drawable.session_expired_icon);
            } else if (statusCode == 77) {
                showHistoryButton.setEnabled(true);
                Toast.makeText(Activity_AEPS_Member_Ledger.this, "serverconn", Toast.LENGTH_SHORT).show();
            } else {
                showHistoryButton.setEnabled(true);
                commonUtils.showStatusDialog(statusMsg, Activity_AEPS_Member_Ledger.this);
            }
        }
    }


    /**
     * Key code 4 is the back key: the activity is finished, and the event is still passed on to
     * the superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == 4) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Inflates the menu that holds the home action handled below.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_settings, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The home action leaves through commonUtils.navigateToHome and reports the item as
            // handled.
            case R.id.action_home:
                commonUtils.navigateToHome(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Receives the from-date picker result and writes it as dd/MM/yyyy. The month arrives
     * zero-based, so day 5 with month index 2 becomes "05/03/" followed by the year.
     */
    class FromDateSetListener implements DatePickerDialog.OnDateSetListener
    {
        @Override
        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth)
        {
            selectedFromDate = padTwoDigits(dayOfMonth) + "/"
                    + padTwoDigits(monthOfYear + 1) + "/"
                    + year;
            fromDateField.setText(selectedFromDate);
        }
    }

    /**
     * Same as FromDateSetListener, but stores the result in selectedToDate and the to-date field.
     */
    class ToDateSetListener implements DatePickerDialog.OnDateSetListener {
        ToDateSetListener() {
        }

        @Override
        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
            selectedToDate = padTwoDigits(dayOfMonth) + "/"
                    + padTwoDigits(monthOfYear + 1) + "/"
                    + year;
            toDateField.setText(selectedToDate);
        }
    }
}
