/*
 * Shows a confirmation screen for an Aadhaar Pay payment whose details arrive as intent extras,
 * then sends the payment over TCP and routes the user by the reply's response code. onCreate fills
 * the views and wires the buttons. The submit click builds requestMessage and starts
 * SubmitTransactionTask, which sends it on a worker thread and parses the XML reply in
 * onPostExecute. Code 00, or any code in one listed group, opens Activity_AadhaarPay_Success with
 * the parsed fields and finishes this screen; other codes show a dialog and re-enable submit. If
 * the first request gets an empty reply, a follow-up request is built and SubmitAlternateTask
 * sends it once, with the same code handling; both tasks share the tcpClient field and read their
 * request text from fields set just before they start.
 */
package com.ralsanor;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralsanor.ApiUtils.TCPClient;
import com.ralsanor.Pojo.SecugenResponseBean;
import com.ralsanor.Utils.AepsUtils;
import com.ralsanor.Utils.BalanceFormatter;
import com.ralsanor.Utils.ErrorMessages;
import com.ralsanor.Utils.RequestBuilder;
import com.ralsanor.Utils.ResponseCodes;
import com.ralsanor.Utils.XmlResponseParser;
import com.leo.simplearcloader.c_2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Holds the payment details copied from the extras for the life of the screen. Both inner tasks
 * read them from this outer instance when they build the next screen's extras, so they must not be
 * cleared while a task is running.
 */
public class Activity_AadhaarPay_Confirm_Transaction extends android.support.v7.app.AppCompatActivity {

    private static int requestCount = 0;
    private static long lastEventTime = 0L ;
    /**
     * Each task's sendRequest assigns a new client here before calling run. The message listener
     * reads this field to stop the client once the closing tag arrives, so the field has to point
     * at the client that is currently running.
     */
    private TCPClient tcpClient;

    private TextView maskedAadhaarView, trnDateView, trnIdView, bankNameView, serviceTypeView, amountView;
    private Button submitButton, cancelButton;
    private int deviceType;
    /**
     * These values are filled from the extras in onCreate only when the FromAadhaarPayBioMetric
     * key is present. Otherwise they keep their empty defaults, and a submit still builds a
     * request from those empty values.
     */
    private String aadhaarNo = "";
    private String amount = "";
    private String bankId = "";
    private String bankName = "";
    private String bankUrl = "";
    private int serviceType;
    private AepsUtils dialogHelper;
    private String maskedAadhaarNo = "";
    private String deviceInfo = "";
    private String spareText = "";
    private String spareLabel = "";
    private String channelId = "133";
    private String spareCode = "";
    private String spareNote = "";
    private int mode = 1;
    private String spareRef = "";
    private String lastUpdated = "Jul 23, 2015 4:20:54 PM";
    private String spareValue  ="";
    private String appVersion = "1.2.7.1";
    /**
     * The submit click writes this just before SubmitTransactionTask starts, and the task's worker
     * thread reads it. It has to be set first because execute is called without arguments.
     */
    private String requestMessage = "";
    private boolean pendingFlag = false;
    /**
     * Generated in initViews and copied into trnIdView by onCreate. The tasks read the id back
     * from the view, not from this field.
     */
    private String trnId = "";
    /**
     * Set from the device clock at each submit and passed into the payment request. The date shown
     * on screen, and later sent to the success screen, comes from initViews instead.
     */
    private String trnDateString = "";
    private String merchantId = "";
    private String spareEntry = "";
    private String spareData = "";
    private String dataValue = "";
    private String spareInfo = "";
    private String spareDetail = "";
    private String spareField = "";
    private String spareParam = "";
    /**
     * Stays null when the extras do not carry it; in that case dataValue keeps its empty default.
     */
    private SecugenResponseBean secugenBean = null;
    private String pidBlock = "";
    /**
     * A task's onPostExecute sets this just before putting it into the success screen's extras. It
     * holds either the formatted balance from field 54 or "-" when that field is missing.
     */
    private String accountBalance = "";
    private c_2 loader = null;
    /**
     * Built only after the first request gets an empty reply, and read by SubmitAlternateTask's
     * worker thread.
     */
    private String secondRequestMessage = "";
    private String deviceName = "";
    private String macAddress = "";
    private String spareItem = "";

    /**
     * Order matters here: initViews must run before the extras are read, because it finds the
     * views the extras fill and generates the transaction id that is shown in trnIdView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adhaarpay_confirm_transaction);

        initViews();

        // getExtras returns null when the intent carries no extras. The check below then leaves
        // every view as initViews left it.
        Bundle bundle = getIntent().getExtras();

        // Only the presence of FromAadhaarPayBioMetric is tested, not its value. Without it, none
        // of the fields or views below are set.
        if(bundle!=null && bundle.containsKey("FromAadhaarPayBioMetric")){
            // Each value is read with get and then cast, so each key must hold the cast type.
            // ServiceType and KEY_DEVICE_TYPE are unboxed to int, so they must be present as
            // Integer values whenever FromAadhaarPayBioMetric is set.
            pidBlock = (String) bundle.get("KEY_PIDBLOCK");
            aadhaarNo = (String) bundle.get("UserAdhaarNo");
            maskedAadhaarNo = (String) bundle.get("UserMaskedAdhaarNo");
            amount = (String) bundle.get("UserAmount");
            bankId = (String) bundle.get("SelectedBankId");
            deviceInfo = (String) bundle.get("SecugenDeviceInfo");
            serviceType = (int) bundle.get("ServiceType");
            bankName = (String) bundle.get("SelectedBankName");
            bankUrl = (String) bundle.get("SelectedBankUrl");
            deviceType = (int)bundle.get("KEY_DEVICE_TYPE");
            secugenBean = (SecugenResponseBean)bundle.get("SecugenBean");
            deviceName = (String)bundle.get("DeviceName");
            macAddress = (String)bundle.get("MacAddress");

            // dataValue is filled from the bean only when one was passed.
            if(secugenBean!=null){
                dataValue = secugenBean.getDataval();
            }

            maskedAadhaarView.setText(maskedAadhaarNo);
            // The service label is set only for type 23, the same value the tasks pass to the
            // parser and to the success screen. Any other type leaves the label blank.
            if(serviceType==23) serviceTypeView.setText(R.string.AadhaarPay);
            amountView.setText(amount);
            bankNameView.setText(bankName);
            // trnId was generated in initViews, so this shows the id created when the screen
            // opened.
            trnIdView.setText(trnId);
        }

        // Cancel only opens the confirmation dialog; what happens after the user confirms is
        // handled inside dialogHelper.
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogHelper.showCancelDialog(Activity_AadhaarPay_Confirm_Transaction.this, "Status",
                        "Are you sure you want to cancel Transaction ?");
            }
        });

        // Each tap rebuilds the request with a fresh time string and transaction date, so a retry
        // after a failure sends new timestamps.
        submitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // timeString comes from dialogHelper, while trnDateString below uses
                // day-month-year with a 24-hour clock. Both go into the request.
                String timeString = dialogHelper.getTimeString();
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                trnDateString = sdf.format(new Date());

                // Banks whose id equals ErrorMessages.specialBankId get their own request builder.
                // The same test later picks the parser flag and the follow-up builder, so all
                // three choices agree for a given bank.
                if(bankId.equals(ErrorMessages.specialBankId)){

                    requestMessage = RequestBuilder.buildSpecialBankPayRequest(bankId , aadhaarNo, amount, timeString,
                            trnDateString, secugenBean , Activity_AadhaarPay_Confirm_Transaction.this);

                }else{

                    requestMessage = RequestBuilder.buildPayRequest( bankId , aadhaarNo, amount, timeString,
                            trnDateString, secugenBean, Activity_AadhaarPay_Confirm_Transaction.this);
                }

                // Submit is disabled before the task starts. Otherwise a second tap could rebuild
                // requestMessage and start another send that replaces tcpClient while the first is
                // in flight. Only the response handlers turn it back on.
                submitButton.setEnabled(false);

                // execute passes no arguments; the task reads requestMessage from the outer field.
                new SubmitTransactionTask().execute();

            }
        });

    }

    /**
     * Finds the views, clears them, stamps the on-screen date and generates the transaction id.
     * onCreate calls it once, before any extras are applied.
     */
    private void initViews(){

        maskedAadhaarView = (TextView)findViewById(R.id.tvUserAdharNo);
        trnDateView = (TextView)findViewById(R.id.tvTrnDate);
        trnIdView = (TextView)findViewById(R.id.tvTrnId);
        bankNameView = (TextView)findViewById(R.id.tvBankName);
        serviceTypeView = (TextView)findViewById(R.id.tvServiceType);
        amountView = (TextView)findViewById(R.id.tvUserAmount);
        submitButton = (Button)findViewById(R.id.btnSubmitForm);
        submitButton.setEnabled(true);
        cancelButton = (Button)findViewById(R.id.btnCancelTrn);
        dialogHelper = new AepsUtils();
        merchantId = "633359";

        // All display fields start empty, so any field the extras do not fill stays blank instead
        // of showing layout text.
        maskedAadhaarView.setText("");
        trnDateView.setText("");
        trnIdView.setText("");
        bankNameView.setText("");
        serviceTypeView.setText("");
        amountView.setText("");

        String timeString = "";
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        // This date is taken when the screen opens, and it is the one the success screen receives
        // as TrnDate, even though the request carries the date taken at submit.
        timeString = sdf.format(new Date());
        trnDateView.setText(timeString);
        // The id goes only into the field here; onCreate copies it into trnIdView when extras are
        // present.
        trnId = dialogHelper.generateTransactionId();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The dialog asks for confirmation, and the back key is consumed here, so the
        // platform's own back handling does not finish the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) { //Record Hardware Back Button events
            dialogHelper.showCancelDialog(this, "Status", "Pressing back would cancel your current transaction. Proceed to Cancel ?");
            return true;
        }

        // All other keys keep the platform's normal handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sends requestMessage over TCP and routes the user by the reply. An AsyncTask instance can be
     * executed only once, so each submit creates a new one. responseBuilder and responseText
     * belong to this instance, so text from an earlier attempt cannot leak into this one.
     */
    private class SubmitTransactionTask extends AsyncTask<String, Void, String>{

        /**
         * Collects every chunk the listener receives, in order, so a reply that arrives as several
         * messages is joined into one text.
         */
        StringBuilder responseBuilder = new StringBuilder();
        String responseText = "";
        /**
         * Created in onPreExecute on the UI thread and dismissed in onPostExecute before any
         * dialog or screen change.
         */
        Dialog progressDialog = null;

        /**
         * Runs on the UI thread before the background work, so the progress dialog is up while the
         * socket is in use.
         */
        @Override
        public void onPreExecute(){
            super.onPreExecute();
            progressDialog = dialogHelper.createProgressDialog("Wait", "Processing your request...",
                    Activity_AadhaarPay_Confirm_Transaction.this);
            // show is called at once, so the dialog is visible before doInBackground starts on the
            // worker thread.
            progressDialog.show();

        }

        /**
         * Runs on a worker thread, which keeps the blocking network call off the UI thread.
         */
        @Override
        protected String doInBackground(String... values) {

            // values is empty because execute gets no arguments; sendRequest takes the request
            // from the outer field instead.
            String response = sendRequest(values);
            return response;
        }

        /**
         * Creates a client whose listener collects the reply, runs it with requestMessage and a
         * timeout of 90000, and returns responseText as it stands when run returns. An empty
         * string means nothing was received.
         */
        protected String sendRequest(String... values){

            tcpClient = new TCPClient(new TCPClient.OnMessageReceived() {
                @Override
                //here the messageReceived method is implemented
                public void messageReceived(String message) {

                    // The tag is matched ignoring case, and only when it arrives as a message of
                    // its own; text that contains it among other characters does not stop the
                    // client. Stop is requested before the append below, so the collected text
                    // still ends with the tag.
                    if (message.equalsIgnoreCase("</isomsg>") && tcpClient != null) {
                        tcpClient.stopClient();
                    }

                    // responseText is refreshed after every chunk, so it always holds the whole
                    // text received so far.
                    responseBuilder.append(message);
                    responseText = responseBuilder.toString();

                }
            });

            // 90000 is passed straight to run as its timeout argument.
            final int socketTimeout = 90000;
            tcpClient.run(requestMessage, socketTimeout);

            // The value returned here is the same text onPostExecute later reads from the field.
            return responseText;
        }

        /**
         * Runs on the UI thread after sendRequest. It works from the responseText field, which
         * holds the same text the background step returned.
         */
        @Override
        public void onPostExecute(String resultObject){
            super.onPostExecute(resultObject);

            // Dismissed first, so the dialogs and screen changes that follow are not covered by
            // it.
            if (progressDialog != null && progressDialog.isShowing()) {

                progressDialog.dismiss();

            }

            // Only a null or empty reply leads to the follow-up request at the end. Any non-empty
            // text, even one that cannot be parsed, is handled in this branch.
            if (responseText != null && !responseText.equalsIgnoreCase("")) {
                // Starts as null and is replaced by the result of whichever parser call below
                // runs.
                HashMap<String,String> responseMap = null;

                // The last argument tells the parser whether this is the special bank; 23 is the
                // same service type the success screen receives.
                if(bankId.equals(ErrorMessages.specialBankId)){

                    responseMap = XmlResponseParser.parseResponse(Activity_AadhaarPay_Confirm_Transaction.this, responseText, 23, true);

                }else{

                    responseMap = XmlResponseParser.parseResponse(Activity_AadhaarPay_Confirm_Transaction.this, responseText, 23, false);
                }

                // A null map means nothing could be parsed. In that case a message is shown, but
                // the submit button is not re-enabled.
                if(responseMap!=null){
                    String isoResponseCode = "";
                    // The response code is field 39 of the parsed map. The map must contain it,
                    // because the code is compared with equalsIgnoreCase below and a null would
                    // throw.
                    isoResponseCode = responseMap.get("39");

                    // A new ResponseCodes is built for each reply. Its codeMessages map turns the
                    // code into the text used by the dialogs and the success screen.
                    ResponseCodes codes = new ResponseCodes();
                    String codeMessage = "";
                    codeMessage = codes.codeMessages.get(isoResponseCode);
                    // A missing message, an empty one, or the literal text null all become NA, so
                    // no dialog shows an empty message.
                    if(codeMessage==null || codeMessage.equals("") || codeMessage.equals("null")) codeMessage = "NA";

                    // Code 00 goes to the success screen. The branches below then sort the other
                    // codes into groups, tested in order, so a code listed in two groups takes the
                    // first. For example, WA reaches the success-screen group and never the later
                    // message group.
                    if(isoResponseCode.equalsIgnoreCase("00")){

                        // Date and id are read back from the views, so they are the values shown
                        // since the screen opened, not trnDateString from the submit. The local
                        // trnId hides the field of the same name. If the extras were absent, the
                        // id view is still blank and TrnId is sent empty.
                        String trnDate = trnDateView.getText().toString();
                        String trnId = trnIdView.getText().toString();
                        // Fields 11, 37, 12, 13 and 38 are copied as they are; any field that is
                        // absent becomes a null extra.
                        String stan = responseMap.get("11");
                        String rrn = responseMap.get("37");
                        String time = responseMap.get("12");
                        String date = responseMap.get("13");
                        String uidaiAuthCode = responseMap.get("38");
                        if(responseMap.containsKey("54")){
                            // the balance sits in characters 8 to 20 of field 54
                            String sixFourThirty4 = responseMap.get("54");
                            // Field 54 must be at least 20 characters long, or substring throws.
                            // With exactly 20 characters, indices 8 through 19 give a 12-character
                            // value for BalanceFormatter.
                            accountBalance = sixFourThirty4.substring(8, 20);
                            accountBalance = BalanceFormatter.formatBalance(accountBalance);
                        }else accountBalance = "-";

                        // The extras repeat the keys this screen reads in onCreate and add the
                        // reply details, so the next screen gets the same inputs together with the
                        // outcome.
                        Bundle args = new Bundle();
                        args.putString("UserAdhaarNo", aadhaarNo);
                        args.putString("UserMaskedAdhaarNo", maskedAadhaarNo);
                        args.putString("UserAmount", amount);
                        args.putString("SelectedBankId", bankId);
                        // Sent as 23, whatever ServiceType arrived in the extras.
                        args.putInt("ServiceType", 23);
                        args.putString("SecugenDeviceInfo", deviceInfo);
                        args.putString("SelectedBankName", bankName);
                        args.putString("SelectedBankUrl", bankUrl);
                        args.putString("TrnDate", trnDate);
                        args.putString("TrnId", trnId);
                        args.putString("ResponseCode", isoResponseCode);
                        args.putString("ResponseMessage", codeMessage);
                        args.putString("KEY_STAN", stan);
                        args.putString("KEY_RRN", rrn);
                        args.putString("KEY_TIME", time);
                        args.putString("KEY_DATE", date);
                        args.putString("KEY_UIDAIAUTHCODE", uidaiAuthCode);
                        args.putString("KEY_ACC_BALANCE", accountBalance);
                        args.putString("DeviceName", deviceName);
                        args.putString("MacAddress", macAddress);
                        args.putInt("KEY_DEVICE_TYPE", deviceType);
                        // The whole parsed map goes along as a Serializable, so the next screen
                        // can read fields that are not copied above.
                        args.putSerializable("ISOResponseMap", responseMap);
                        // Passed as the string true, not as a boolean.
                        args.putString("FromAadhaarPayConfirm", "true");

                        Intent intent = new Intent(Activity_AadhaarPay_Confirm_Transaction.this, Activity_AadhaarPay_Success.class);
                        intent.putExtras(args);
                        startActivity(intent);
                        // finish removes this screen, so pressing back on the success screen
                        // cannot return here and submit again.
                        finish();

                    }else if(isoResponseCode.equalsIgnoreCase("US") || isoResponseCode.equalsIgnoreCase("UU") ||

                            isoResponseCode.equalsIgnoreCase("UX") || isoResponseCode.equalsIgnoreCase("W1") ||

                            isoResponseCode.equalsIgnoreCase("V6") || isoResponseCode.equalsIgnoreCase("V7") ||

                            isoResponseCode.equalsIgnoreCase("V8") || isoResponseCode.equalsIgnoreCase("V9") ||

                            isoResponseCode.equalsIgnoreCase("W0") || isoResponseCode.equalsIgnoreCase("W2") ||

                            isoResponseCode.equalsIgnoreCase("W4") || isoResponseCode.equalsIgnoreCase("W5") ||

                            isoResponseCode.equalsIgnoreCase("X1") || isoResponseCode.equalsIgnoreCase("UB") ||

                            isoResponseCode.equalsIgnoreCase("UC") || isoResponseCode.equalsIgnoreCase("UE") ||

                            isoResponseCode.equalsIgnoreCase("UD") || isoResponseCode.equalsIgnoreCase("UF") ||

                            isoResponseCode.equalsIgnoreCase("UJ") || isoResponseCode.equalsIgnoreCase("UK") ||

                            isoResponseCode.equalsIgnoreCase("UL") || isoResponseCode.equalsIgnoreCase("UM") ||

                            isoResponseCode.equalsIgnoreCase("UN") || isoResponseCode.equalsIgnoreCase("UO") ||

                            isoResponseCode.equalsIgnoreCase("UP") || isoResponseCode.equalsIgnoreCase("UR") ||

                            isoResponseCode.equalsIgnoreCase("W3") || isoResponseCode.equalsIgnoreCase("44") ||

                            isoResponseCode.equalsIgnoreCase("93") || isoResponseCode.equalsIgnoreCase("94") ||

                            isoResponseCode.equalsIgnoreCase("95") || isoResponseCode.equalsIgnoreCase("96") ||

                            isoResponseCode.equalsIgnoreCase("UQ") || isoResponseCode.equalsIgnoreCase("U1") ||

                            isoResponseCode.equalsIgnoreCase("U8") || isoResponseCode.equalsIgnoreCase("U9") ||

                            isoResponseCode.equalsIgnoreCase("VC") || isoResponseCode.equalsIgnoreCase("VD") ||

                            isoResponseCode.equalsIgnoreCase("VE") || isoResponseCode.equalsIgnoreCase("VF") ||

                            isoResponseCode.equalsIgnoreCase("VG") || isoResponseCode.equalsIgnoreCase("VH") ||

                            isoResponseCode.equalsIgnoreCase("VL") || isoResponseCode.equalsIgnoreCase("VM") ||

                            isoResponseCode.equalsIgnoreCase("VN") || isoResponseCode.equalsIgnoreCase("VO") ||

                            isoResponseCode.equalsIgnoreCase("VP") || isoResponseCode.equalsIgnoreCase("VQ") ||

                            isoResponseCode.equalsIgnoreCase("VR") || isoResponseCode.equalsIgnoreCase("VI") ||

                            isoResponseCode.equalsIgnoreCase("VJ") || isoResponseCode.equalsIgnoreCase("VK") ||

                            isoResponseCode.equalsIgnoreCase("VU") || isoResponseCode.equalsIgnoreCase("VV") ||

                            isoResponseCode.equalsIgnoreCase("VY") || isoResponseCode.equalsIgnoreCase("VZ") ||

                            isoResponseCode.equalsIgnoreCase("V1") || isoResponseCode.equalsIgnoreCase("V2") ||

                            isoResponseCode.equalsIgnoreCase("10") || isoResponseCode.equalsIgnoreCase("11") ||

                            isoResponseCode.equalsIgnoreCase("14") || isoResponseCode.equalsIgnoreCase("16") ||

                            isoResponseCode.equalsIgnoreCase("17") || isoResponseCode.equalsIgnoreCase("18") ||

                            isoResponseCode.equalsIgnoreCase("UV") || isoResponseCode.equalsIgnoreCase("19") ||

                            isoResponseCode.equalsIgnoreCase("20") || isoResponseCode.equalsIgnoreCase("21") ||

                            isoResponseCode.equalsIgnoreCase("22") || isoResponseCode.equalsIgnoreCase("23") ||

                            isoResponseCode.equalsIgnoreCase("24") || isoResponseCode.equalsIgnoreCase("25") ||

                            isoResponseCode.equalsIgnoreCase("26") || isoResponseCode.equalsIgnoreCase("27") ||

                            isoResponseCode.equalsIgnoreCase("28") || isoResponseCode.equalsIgnoreCase("29") ||

                            isoResponseCode.equalsIgnoreCase("30") || isoResponseCode.equalsIgnoreCase("31") ||

                            isoResponseCode.equalsIgnoreCase("32")){

                        // For this group the code's message is shown in a plain dialog, and submit
                        // is enabled again so the user can retry with fresh timestamps.
                        submitButton.setEnabled(true);
                        dialogHelper.showMessageDialog(codeMessage, Activity_AadhaarPay_Confirm_Transaction.this);

                    }else if(isoResponseCode.equalsIgnoreCase("V3") || isoResponseCode.equalsIgnoreCase("VT") ||

                            isoResponseCode.equalsIgnoreCase("U4") || isoResponseCode.equalsIgnoreCase("U5") ||

                            isoResponseCode.equalsIgnoreCase("UH") || isoResponseCode.equalsIgnoreCase("UY") ||

                            isoResponseCode.equalsIgnoreCase("W6")){

                        submitButton.setEnabled(true);
                        // This smaller group gets a warning dialog instead of the plain message
                        // dialog; submit is enabled again here as well.
                        dialogHelper.showWarningDialog(codeMessage, Activity_AadhaarPay_Confirm_Transaction.this);

                    }else if(isoResponseCode.equalsIgnoreCase("M4") || isoResponseCode.equalsIgnoreCase("M6") ||

                            isoResponseCode.equalsIgnoreCase("UG") || isoResponseCode.equalsIgnoreCase("UI") ||

                            isoResponseCode.equalsIgnoreCase("UT") || isoResponseCode.equalsIgnoreCase("UW") ||

                            isoResponseCode.equalsIgnoreCase("UZ") || isoResponseCode.equalsIgnoreCase("U0") ||

                            isoResponseCode.equalsIgnoreCase("U2") || isoResponseCode.equalsIgnoreCase("U3") ||

                            isoResponseCode.equalsIgnoreCase("WA") || isoResponseCode.equalsIgnoreCase("U6") ||

                            isoResponseCode.equalsIgnoreCase("U7") || isoResponseCode.equalsIgnoreCase("VA") ||

                            isoResponseCode.equalsIgnoreCase("VB") || isoResponseCode.equalsIgnoreCase("VS") ||

                            isoResponseCode.equalsIgnoreCase("VW") || isoResponseCode.equalsIgnoreCase("VX") ||

                            isoResponseCode.equalsIgnoreCase("V0") || isoResponseCode.equalsIgnoreCase("V4") ||

                            isoResponseCode.equalsIgnoreCase("V5") || isoResponseCode.equalsIgnoreCase("W9") ||

                            isoResponseCode.equalsIgnoreCase("X2") || isoResponseCode.equalsIgnoreCase("X7") ||
                            isoResponseCode.equalsIgnoreCase("X8") || isoResponseCode.equalsIgnoreCase("X9") ||

                            isoResponseCode.equalsIgnoreCase("WB") || isoResponseCode.equalsIgnoreCase("WC") ||

                            isoResponseCode.equalsIgnoreCase("WD") || isoResponseCode.equalsIgnoreCase("WL") ||

                            isoResponseCode.equalsIgnoreCase("WF") || isoResponseCode.equalsIgnoreCase("WI") ||

                            isoResponseCode.equalsIgnoreCase("WM") || isoResponseCode.equalsIgnoreCase("WN") ||

                            isoResponseCode.equalsIgnoreCase("WO") || isoResponseCode.equalsIgnoreCase("WP") ||

                            isoResponseCode.equalsIgnoreCase("WR") || isoResponseCode.equalsIgnoreCase("WQ") ||

                            isoResponseCode.equalsIgnoreCase("WS") || isoResponseCode.equalsIgnoreCase("WE") ||

                            isoResponseCode.equalsIgnoreCase("WJ") || isoResponseCode.equalsIgnoreCase("WK") ||

                            isoResponseCode.equalsIgnoreCase("WU") || isoResponseCode.equalsIgnoreCase("WG") ||

                            isoResponseCode.equalsIgnoreCase("WH") || isoResponseCode.equalsIgnoreCase("WV") ||

                            isoResponseCode.equalsIgnoreCase("WX") || isoResponseCode.equalsIgnoreCase("WY") ||

                            isoResponseCode.equalsIgnoreCase("WZ") || isoResponseCode.equalsIgnoreCase("01") ||

                            isoResponseCode.equalsIgnoreCase("02") || isoResponseCode.equalsIgnoreCase("03") ||

                            isoResponseCode.equalsIgnoreCase("04") || isoResponseCode.equalsIgnoreCase("05") ||

                            isoResponseCode.equalsIgnoreCase("06") || isoResponseCode.equalsIgnoreCase("07") ||

                            isoResponseCode.equalsIgnoreCase("08") || isoResponseCode.equalsIgnoreCase("09") ||

                            isoResponseCode.equalsIgnoreCase("12") || isoResponseCode.equalsIgnoreCase("13") ||

                            isoResponseCode.equalsIgnoreCase("15") || isoResponseCode.equalsIgnoreCase("33") ||

                            isoResponseCode.equalsIgnoreCase("34") || isoResponseCode.equalsIgnoreCase("35") ||

                            isoResponseCode.equalsIgnoreCase("36") || isoResponseCode.equalsIgnoreCase("37") ||

                            isoResponseCode.equalsIgnoreCase("38") || isoResponseCode.equalsIgnoreCase("39") ||

                            isoResponseCode.equalsIgnoreCase("40") || isoResponseCode.equalsIgnoreCase("41") ||

                            isoResponseCode.equalsIgnoreCase("71") || isoResponseCode.equalsIgnoreCase("42") ||

                            isoResponseCode.equalsIgnoreCase("43") || isoResponseCode.equalsIgnoreCase("51") ||

                            isoResponseCode.equalsIgnoreCase("99") || isoResponseCode.equalsIgnoreCase("52") ||

                            isoResponseCode.equalsIgnoreCase("53") || isoResponseCode.equalsIgnoreCase("54") ||

                            isoResponseCode.equalsIgnoreCase("55") || isoResponseCode.equalsIgnoreCase("56") ||

                            isoResponseCode.equalsIgnoreCase("57") || isoResponseCode.equalsIgnoreCase("58") ||

                            isoResponseCode.equalsIgnoreCase("59") || isoResponseCode.equalsIgnoreCase("60") ||

                            isoResponseCode.equalsIgnoreCase("61") || isoResponseCode.equalsIgnoreCase("62") ||

                            isoResponseCode.equalsIgnoreCase("63") || isoResponseCode.equalsIgnoreCase("64") ||

                            isoResponseCode.equalsIgnoreCase("65") || isoResponseCode.equalsIgnoreCase("66") ||

                            isoResponseCode.equalsIgnoreCase("68") || isoResponseCode.equalsIgnoreCase("75") ||

                            isoResponseCode.equalsIgnoreCase("90") || isoResponseCode.equalsIgnoreCase("91") ||

                            isoResponseCode.equalsIgnoreCase("92")){

                        // Codes in this group also open the success screen, with the same extras
                        // as code 00. ResponseCode and ResponseMessage carry the actual code and
                        // its text, so that screen receives the real outcome.
                        String trnDate = trnDateView.getText().toString();
                        String trnId = trnIdView.getText().toString();
                        String stan = responseMap.get("11");
                        String rrn = responseMap.get("37");
                        String time = responseMap.get("12");
                        String date = responseMap.get("13");
                        String uidaiAuthCode = responseMap.get("38");
                        if(responseMap.containsKey("54")) {
                            String sixFourThirty4 = responseMap.get("54");
                            // The same 20-character minimum applies as in the 00 branch.
                            accountBalance = sixFourThirty4.substring(8, 20);
                            accountBalance = BalanceFormatter.formatBalance(accountBalance);
                        } else accountBalance = "-";

                        Bundle args = new Bundle();
                        args.putString("UserAdhaarNo", aadhaarNo);
                        args.putString("UserMaskedAdhaarNo", maskedAadhaarNo);
                        args.putString("UserAmount", amount);
                        args.putString("SelectedBankId", bankId);
                        args.putInt("ServiceType", 23);
                        args.putString("SecugenDeviceInfo", deviceInfo);
                        args.putString("SelectedBankName", bankName);
                        args.putString("SelectedBankUrl", bankUrl);
                        args.putString("TrnDate", trnDate);
                        args.putString("TrnId", trnId);
                        args.putString("ResponseCode", isoResponseCode);
                        args.putString("ResponseMessage", codeMessage);
                        args.putString("KEY_STAN", stan);
                        args.putString("KEY_RRN", rrn);
                        args.putString("KEY_TIME", time);
                        args.putString("KEY_DATE", date);
                        args.putString("KEY_UIDAIAUTHCODE", uidaiAuthCode);
                        args.putString("KEY_ACC_BALANCE", accountBalance);
                        args.putString("DeviceName", deviceName);
                        args.putString("MacAddress", macAddress);
                        args.putInt("KEY_DEVICE_TYPE", deviceType);
                        args.putSerializable("ISOResponseMap", responseMap);
                        args.putString("FromAadhaarPayConfirm", "true");

                        Intent intent = new Intent(Activity_AadhaarPay_Confirm_Transaction.this, Activity_AadhaarPay_Success.class);
                        intent.putExtras(args);
                        startActivity(intent);
                        // As with 00, finishing here keeps the user from coming back to submit
                        // again.
                        finish();

                    }else if(isoResponseCode.equalsIgnoreCase("M3") || isoResponseCode.equalsIgnoreCase("UA") ||

                            isoResponseCode.equalsIgnoreCase("W7") || isoResponseCode.equalsIgnoreCase("W8") ||

                            isoResponseCode.equalsIgnoreCase("WA") || isoResponseCode.equalsIgnoreCase("X0") ||

                            isoResponseCode.equalsIgnoreCase("X3") || isoResponseCode.equalsIgnoreCase("X4") ||

                            isoResponseCode.equalsIgnoreCase("X5") || isoResponseCode.equalsIgnoreCase("X6") ||

                            isoResponseCode.equalsIgnoreCase("K1") || isoResponseCode.equalsIgnoreCase("K2") ||

                            isoResponseCode.equalsIgnoreCase("K3") || isoResponseCode.equalsIgnoreCase("K4") ||

                            isoResponseCode.equalsIgnoreCase("K5") || isoResponseCode.equalsIgnoreCase("K6") ||

                            isoResponseCode.equalsIgnoreCase("K7") || isoResponseCode.equalsIgnoreCase("K8") ||

                            isoResponseCode.equalsIgnoreCase("Kn") || isoResponseCode.equalsIgnoreCase("K9") ||

                            isoResponseCode.equalsIgnoreCase("KA") || isoResponseCode.equalsIgnoreCase("KB") ||

                            isoResponseCode.equalsIgnoreCase("KC") || isoResponseCode.equalsIgnoreCase("KD") ||

                            isoResponseCode.equalsIgnoreCase("KE") || isoResponseCode.equalsIgnoreCase("KF") ||

                            isoResponseCode.equalsIgnoreCase("KG") || isoResponseCode.equalsIgnoreCase("KH") ||

                            isoResponseCode.equalsIgnoreCase("KI") || isoResponseCode.equalsIgnoreCase("KJ") ||

                            isoResponseCode.equalsIgnoreCase("KL") || isoResponseCode.equalsIgnoreCase("KM") ){

                        // This group and the fallback below behave the same way: a message dialog,
                        // and submit enabled again.
                        submitButton.setEnabled(true);
                        dialogHelper.showMessageDialog(codeMessage, Activity_AadhaarPay_Confirm_Transaction.this);

                    }else{

                        // Any code not listed in a group ends here; if ResponseCodes has no text
                        // for it, the dialog shows NA.
                        submitButton.setEnabled(true);
                        dialogHelper.showMessageDialog(codeMessage, Activity_AadhaarPay_Confirm_Transaction.this);
                    }

                }else{
                    // Unlike the coded failures, this path leaves submit disabled, so the user can
                    // only leave through cancel or back.
                    dialogHelper.showMessageDialog("Transaction status could not be read. Please check the transaction status before retrying.", Activity_AadhaarPay_Confirm_Transaction.this);
                }
            }
            else{     //responseText is null or empty

                // no answer to the payment request: send the follow-up request
                String timeString = "";
                // The follow-up gets a fresh time string. Unlike the payment request, it is built
                // without the transaction date and without the bean.
                timeString = dialogHelper.getTimeString();

                // Uses the same special-bank test as the submit click, so a bank that received the
                // special payment request also receives the special follow-up.
                if(bankId.equals(ErrorMessages.specialBankId)){
                    secondRequestMessage = RequestBuilder.buildSpecialBankFollowUpRequest( bankId , aadhaarNo,   amount, timeString);
                }else{
                    secondRequestMessage = RequestBuilder.buildFollowUpRequest(bankId, aadhaarNo, amount, timeString);
                }

                // Submit stays disabled during the follow-up; only SubmitAlternateTask's handlers
                // can enable it again. The first task's progress dialog is already dismissed, and
                // the new task shows its own.
                new SubmitAlternateTask().execute();
            }
        }
    }

    /**
     * Sends secondRequestMessage and handles the reply with the same code groups as
     * SubmitTransactionTask. It is started at most once per submit, only after an empty first
     * reply, and it starts no further request itself.
     */
    private class SubmitAlternateTask extends AsyncTask<String, Void, String>{

        /**
         * A fresh builder for each instance, so nothing from the first request's reply is carried
         * over.
         */
        StringBuilder responseBuilder = new StringBuilder();
        String responseText = "";
        Dialog progressDialog = null;

        /**
         * Shows its own progress dialog on the UI thread before the follow-up is sent.
         */
        @Override
        public void onPreExecute(){
            super.onPreExecute();
            progressDialog = dialogHelper.createProgressDialog("Wait", "Processing your request...",
                    Activity_AadhaarPay_Confirm_Transaction.this);
            progressDialog.show();

        }

        /**
         * Runs the follow-up send on a worker thread.
         */
        @Override
        protected String doInBackground(String... values) {

            String response = sendRequest(values);
            return response;
        }

        /**
         * Works like the first task's sender, except that it sends secondRequestMessage. Creating
         * a new client replaces tcpClient, so the listener stops this client and not the earlier
         * one.
         */
        protected String sendRequest(String... values){

            tcpClient = new TCPClient(new TCPClient.OnMessageReceived() {
                @Override
                //here the messageReceived method is implemented
                public void messageReceived(String message) {

                    // Stops on a message equal to the closing tag, ignoring case; the tag is still
                    // appended afterwards.
                    if (message.equalsIgnoreCase("</isomsg>") && tcpClient != null) {
                        tcpClient.stopClient();
                    }

                    responseBuilder.append(message);
                    responseText = responseBuilder.toString();

                }
            });

            // Uses the same timeout value, 90000, as the first request.
            final int socketTimeout = 90000;
            tcpClient.run(secondRequestMessage, socketTimeout);

            return responseText;
        }

        /**
         * Runs on the UI thread with the reply text from the field. The routing below matches the
         * first task line for line.
         */
        @Override
        public void onPostExecute(String resultObject){
            super.onPostExecute(resultObject);

            if (progressDialog != null && progressDialog.isShowing()) {

                progressDialog.dismiss();

            }

            // An empty or null reply to the follow-up ends here with a message to the user.
            if (responseText != null && !responseText.equalsIgnoreCase("")) {
                HashMap<String,String> responseMap = null;

                // The parser flag follows the same special-bank test as the request builders.
                if(bankId.equals(ErrorMessages.specialBankId)){

                    responseMap = XmlResponseParser.parseResponse(Activity_AadhaarPay_Confirm_Transaction.this, responseText, 23, true);

                }else{

                    responseMap = XmlResponseParser.parseResponse(Activity_AadhaarPay_Confirm_Transaction.this, responseText, 23, false);
                }

                // A null map ends in the status-check message below, and no further request is
                // sent.
                if(responseMap!=null){
                    String isoResponseCode = "";
                    // Field 39 must be in the map here too, because the equalsIgnoreCase calls
                    // below would throw on null.
                    isoResponseCode = responseMap.get("39");

                    // Looks up the code's text the same way as the first task.
                    ResponseCodes codes = new ResponseCodes();
                    String codeMessage = "";
                    codeMessage = codes.codeMessages.get(isoResponseCode);
                    // Same NA fallback as in the first task.
                    if(codeMessage==null || codeMessage.equals("") || codeMessage.equals("null")) codeMessage = "NA";

                    // The same ordered groups apply: 00, then the retry message group, the warning
                    // group, the group that also goes to the success screen, and the last message
                    // group. WA again matches the success group first.
                    if(isoResponseCode.equalsIgnoreCase("00")){

                        // Read from the views, as in the first task, so the date is the one taken
                        // when the screen opened.
                        String trnDate = trnDateView.getText().toString();
                        String trnId = trnIdView.getText().toString();
                        String stan = responseMap.get("11");
                        String rrn = responseMap.get("37");
                        String time = responseMap.get("12");
                        String date = responseMap.get("13");
                        String uidaiAuthCode = responseMap.get("38");
                        if(responseMap.containsKey("54")){
                            String sixFourThirty4 = responseMap.get("54");
                            // Requires field 54 to be at least 20 characters long, as in the first
                            // task.
                            accountBalance = sixFourThirty4.substring(8, 20);
                            accountBalance = BalanceFormatter.formatBalance(accountBalance);
                        }else accountBalance = "-";

                        // Same keys and values as the first task's success path; nothing in them
                        // marks that the reply came from the follow-up request.
                        Bundle args = new Bundle();
                        args.putString("UserAdhaarNo", aadhaarNo);
                        args.putString("UserMaskedAdhaarNo", maskedAadhaarNo);
                        args.putString("UserAmount", amount);
                        args.putString("SelectedBankId", bankId);
                        args.putInt("ServiceType", 23);
                        args.putString("SecugenDeviceInfo", deviceInfo);
                        args.putString("SelectedBankName", bankName);
                        args.putString("SelectedBankUrl", bankUrl);
                        args.putString("TrnDate", trnDate);
                        args.putString("TrnId", trnId);
                        args.putString("ResponseCode", isoResponseCode);
                        args.putString("ResponseMessage", codeMessage);
                        args.putString("KEY_STAN", stan);
                        args.putString("KEY_RRN", rrn);
                        args.putString("KEY_TIME", time);
                        args.putString("KEY_DATE", date);
                        args.putString("KEY_UIDAIAUTHCODE", uidaiAuthCode);
                        args.putString("KEY_ACC_BALANCE", accountBalance);
                        args.putString("DeviceName", deviceName);
                        args.putString("MacAddress", macAddress);
                        args.putInt("KEY_DEVICE_TYPE", deviceType);
                        args.putSerializable("ISOResponseMap", responseMap);
                        args.putString("FromAadhaarPayConfirm", "true");

                        Intent intent = new Intent(Activity_AadhaarPay_Confirm_Transaction.this, Activity_AadhaarPay_Success.class);
                        intent.putExtras(args);
                        startActivity(intent);
                        // finish also ends the flow here, so back cannot reach this screen.
                        finish();

                    }else if(isoResponseCode.equalsIgnoreCase("US") || isoResponseCode.equalsIgnoreCase("UU") ||

                            isoResponseCode.equalsIgnoreCase("UX") || isoResponseCode.equalsIgnoreCase("W1") ||

                            isoResponseCode.equalsIgnoreCase("V6") || isoResponseCode.equalsIgnoreCase("V7") ||

                            isoResponseCode.equalsIgnoreCase("V8") || isoResponseCode.equalsIgnoreCase("V9") ||

                            isoResponseCode.equalsIgnoreCase("W0") || isoResponseCode.equalsIgnoreCase("W2") ||

                            isoResponseCode.equalsIgnoreCase("W4") || isoResponseCode.equalsIgnoreCase("W5") ||

                            isoResponseCode.equalsIgnoreCase("X1") || isoResponseCode.equalsIgnoreCase("UB") ||

                            isoResponseCode.equalsIgnoreCase("UC") || isoResponseCode.equalsIgnoreCase("UE") ||

                            isoResponseCode.equalsIgnoreCase("UD") || isoResponseCode.equalsIgnoreCase("UF") ||

                            isoResponseCode.equalsIgnoreCase("UJ") || isoResponseCode.equalsIgnoreCase("UK") ||

                            isoResponseCode.equalsIgnoreCase("UL") || isoResponseCode.equalsIgnoreCase("UM") ||

                            isoResponseCode.equalsIgnoreCase("UN") || isoResponseCode.equalsIgnoreCase("UO") ||

                            isoResponseCode.equalsIgnoreCase("UP") || isoResponseCode.equalsIgnoreCase("UR") ||

                            isoResponseCode.equalsIgnoreCase("W3") || isoResponseCode.equalsIgnoreCase("44") ||

                            isoResponseCode.equalsIgnoreCase("93") || isoResponseCode.equalsIgnoreCase("94") ||

                            isoResponseCode.equalsIgnoreCase("95") || isoResponseCode.equalsIgnoreCase("96") ||

                            isoResponseCode.equalsIgnoreCase("UQ") || isoResponseCode.equalsIgnoreCase("U1") ||

                            isoResponseCode.equalsIgnoreCase("U8") || isoResponseCode.equalsIgnoreCase("U9") ||

                            isoResponseCode.equalsIgnoreCase("VC") || isoResponseCode.equalsIgnoreCase("VD") ||

                            isoResponseCode.equalsIgnoreCase("VE") || isoResponseCode.equalsIgnoreCase("VF") ||

                            isoResponseCode.equalsIgnoreCase("VG") || isoResponseCode.equalsIgnoreCase("VH") ||

                            isoResponseCode.equalsIgnoreCase("VL") || isoResponseCode.equalsIgnoreCase("VM") ||

                            isoResponseCode.equalsIgnoreCase("VN") || isoResponseCode.equalsIgnoreCase("VO") ||

                            isoResponseCode.equalsIgnoreCase("VP") || isoResponseCode.equalsIgnoreCase("VQ") ||

                            isoResponseCode.equalsIgnoreCase("VR") || isoResponseCode.equalsIgnoreCase("VI") ||

                            isoResponseCode.equalsIgnoreCase("VJ") || isoResponseCode.equalsIgnoreCase("VK") ||

                            isoResponseCode.equalsIgnoreCase("VU") || isoResponseCode.equalsIgnoreCase("VV") ||

                            isoResponseCode.equalsIgnoreCase("VY") || isoResponseCode.equalsIgnoreCase("VZ") ||

                            isoResponseCode.equalsIgnoreCase("V1") || isoResponseCode.equalsIgnoreCase("V2") ||

                            isoResponseCode.equalsIgnoreCase("10") || isoResponseCode.equalsIgnoreCase("11") ||

                            isoResponseCode.equalsIgnoreCase("14") || isoResponseCode.equalsIgnoreCase("16") ||

                            isoResponseCode.equalsIgnoreCase("17") || isoResponseCode.equalsIgnoreCase("18") ||

                            isoResponseCode.equalsIgnoreCase("UV") || isoResponseCode.equalsIgnoreCase("19") ||

                            isoResponseCode.equalsIgnoreCase("20") || isoResponseCode.equalsIgnoreCase("21") ||

                            isoResponseCode.equalsIgnoreCase("22") || isoResponseCode.equalsIgnoreCase("23") ||

                            isoResponseCode.equalsIgnoreCase("24") || isoResponseCode.equalsIgnoreCase("25") ||

                            isoResponseCode.equalsIgnoreCase("26") || isoResponseCode.equalsIgnoreCase("27") ||

                            isoResponseCode.equalsIgnoreCase("28") || isoResponseCode.equalsIgnoreCase("29") ||

                            isoResponseCode.equalsIgnoreCase("30") || isoResponseCode.equalsIgnoreCase("31") ||

                            isoResponseCode.equalsIgnoreCase("32")){

                        // Re-enabling submit after a follow-up reply lets the next tap start the
                        // whole sequence again with a new payment request.
                        submitButton.setEnabled(true);
                        dialogHelper.showMessageDialog(codeMessage, Activity_AadhaarPay_Confirm_Transaction.this);

                    }else if(isoResponseCode.equalsIgnoreCase("V3") || isoResponseCode.equalsIgnoreCase("VT") ||

                            isoResponseCode.equalsIgnoreCase("U4") || isoResponseCode.equalsIgnoreCase("U5") ||

                            isoResponseCode.equalsIgnoreCase("UH") || isoResponseCode.equalsIgnoreCase("UY") ||

                            isoResponseCode.equalsIgnoreCase("W6")){

                        submitButton.setEnabled(true);
                        // Warning dialog for the same small group as in the first task, with
                        // submit enabled again.
                        dialogHelper.showWarningDialog(codeMessage, Activity_AadhaarPay_Confirm_Transaction.this);

                    }else if(isoResponseCode.equalsIgnoreCase("M4") || isoResponseCode.equalsIgnoreCase("M6") ||

                            isoResponseCode.equalsIgnoreCase("UG") || isoResponseCode.equalsIgnoreCase("UI") ||

                            isoResponseCode.equalsIgnoreCase("UT") || isoResponseCode.equalsIgnoreCase("UW") ||

                            isoResponseCode.equalsIgnoreCase("UZ") || isoResponseCode.equalsIgnoreCase("U0") ||

                            isoResponseCode.equalsIgnoreCase("U2") || isoResponseCode.equalsIgnoreCase("U3") ||

                            isoResponseCode.equalsIgnoreCase("WA") || isoResponseCode.equalsIgnoreCase("U6") ||

                            isoResponseCode.equalsIgnoreCase("U7") || isoResponseCode.equalsIgnoreCase("VA") ||

                            isoResponseCode.equalsIgnoreCase("VB") || isoResponseCode.equalsIgnoreCase("VS") ||

                            isoResponseCode.equalsIgnoreCase("VW") || isoResponseCode.equalsIgnoreCase("VX") ||

                            isoResponseCode.equalsIgnoreCase("V0") || isoResponseCode.equalsIgnoreCase("V4") ||

                            isoResponseCode.equalsIgnoreCase("V5") || isoResponseCode.equalsIgnoreCase("W9") ||

                            isoResponseCode.equalsIgnoreCase("X2") || isoResponseCode.equalsIgnoreCase("X7") ||
                            isoResponseCode.equalsIgnoreCase("X8") || isoResponseCode.equalsIgnoreCase("X9") ||

                            isoResponseCode.equalsIgnoreCase("WB") || isoResponseCode.equalsIgnoreCase("WC") ||

                            isoResponseCode.equalsIgnoreCase("WD") || isoResponseCode.equalsIgnoreCase("WL") ||

                            isoResponseCode.equalsIgnoreCase("WF") || isoResponseCode.equalsIgnoreCase("WI") ||

                            isoResponseCode.equalsIgnoreCase("WM") || isoResponseCode.equalsIgnoreCase("WN") ||

                            isoResponseCode.equalsIgnoreCase("WO") || isoResponseCode.equalsIgnoreCase("WP") ||

                            isoResponseCode.equalsIgnoreCase("WR") || isoResponseCode.equalsIgnoreCase("WQ") ||

                            isoResponseCode.equalsIgnoreCase("WS") || isoResponseCode.equalsIgnoreCase("WE") ||

                            isoResponseCode.equalsIgnoreCase("WJ") || isoResponseCode.equalsIgnoreCase("WK") ||

                            isoResponseCode.equalsIgnoreCase("WU") || isoResponseCode.equalsIgnoreCase("WG") ||

                            isoResponseCode.equalsIgnoreCase("WH") || isoResponseCode.equalsIgnoreCase("WV") ||

                            isoResponseCode.equalsIgnoreCase("WX") || isoResponseCode.equalsIgnoreCase("WY") ||

                            isoResponseCode.equalsIgnoreCase("WZ") || isoResponseCode.equalsIgnoreCase("01") ||

                            isoResponseCode.equalsIgnoreCase("02") || isoResponseCode.equalsIgnoreCase("03") ||

                            isoResponseCode.equalsIgnoreCase("04") || isoResponseCode.equalsIgnoreCase("05") ||

                            isoResponseCode.equalsIgnoreCase("06") || isoResponseCode.equalsIgnoreCase("07") ||

                            isoResponseCode.equalsIgnoreCase("08") || isoResponseCode.equalsIgnoreCase("09") ||

                            isoResponseCode.equalsIgnoreCase("12") || isoResponseCode.equalsIgnoreCase("13") ||

                            isoResponseCode.equalsIgnoreCase("15") || isoResponseCode.equalsIgnoreCase("33") ||

                            isoResponseCode.equalsIgnoreCase("34") || isoResponseCode.equalsIgnoreCase("35") ||

                            isoResponseCode.equalsIgnoreCase("36") || isoResponseCode.equalsIgnoreCase("37") ||

                            isoResponseCode.equalsIgnoreCase("38") || isoResponseCode.equalsIgnoreCase("39") ||

                            isoResponseCode.equalsIgnoreCase("40") || isoResponseCode.equalsIgnoreCase("41") ||

                            isoResponseCode.equalsIgnoreCase("71") || isoResponseCode.equalsIgnoreCase("42") ||

                            isoResponseCode.equalsIgnoreCase("43") || isoResponseCode.equalsIgnoreCase("51") ||

                            isoResponseCode.equalsIgnoreCase("99") || isoResponseCode.equalsIgnoreCase("52") ||

                            isoResponseCode.equalsIgnoreCase("53") || isoResponseCode.equalsIgnoreCase("54") ||

                            isoResponseCode.equalsIgnoreCase("55") || isoResponseCode.equalsIgnoreCase("56") ||

                            isoResponseCode.equalsIgnoreCase("57") || isoResponseCode.equalsIgnoreCase("58") ||

                            isoResponseCode.equalsIgnoreCase("59") || isoResponseCode.equalsIgnoreCase("60") ||

                            isoResponseCode.equalsIgnoreCase("61") || isoResponseCode.equalsIgnoreCase("62") ||

                            isoResponseCode.equalsIgnoreCase("63") || isoResponseCode.equalsIgnoreCase("64") ||

                            isoResponseCode.equalsIgnoreCase("65") || isoResponseCode.equalsIgnoreCase("66") ||

                            isoResponseCode.equalsIgnoreCase("68") || isoResponseCode.equalsIgnoreCase("75") ||

                            isoResponseCode.equalsIgnoreCase("90") || isoResponseCode.equalsIgnoreCase("91") ||

                            isoResponseCode.equalsIgnoreCase("92")){

                        // This group goes to the success screen as in the first task, with the
                        // actual code in ResponseCode.
                        String trnDate = trnDateView.getText().toString();
                        String trnId = trnIdView.getText().toString();
                        String stan = responseMap.get("11");
                        String rrn = responseMap.get("37");
                        String time = responseMap.get("12");
                        String date = responseMap.get("13");
                        String uidaiAuthCode = responseMap.get("38");
                        if(responseMap.containsKey("54")) {
                            String sixFourThirty4 = responseMap.get("54");
                            // Needs at least 20 characters in field 54.
                            accountBalance = sixFourThirty4.substring(8, 20);
                            accountBalance = BalanceFormatter.formatBalance(accountBalance);
                        } else accountBalance = "-";

                        Bundle args = new Bundle();
                        args.putString("UserAdhaarNo", aadhaarNo);
                        args.putString("UserMaskedAdhaarNo", maskedAadhaarNo);
                        args.putString("UserAmount", amount);
                        args.putString("SelectedBankId", bankId);
                        args.putInt("ServiceType", 23);
                        args.putString("SecugenDeviceInfo", deviceInfo);
                        args.putString("SelectedBankName", bankName);
                        args.putString("SelectedBankUrl", bankUrl);
                        args.putString("TrnDate", trnDate);
                        args.putString("TrnId", trnId);
                        args.putString("ResponseCode", isoResponseCode);
                        args.putString("ResponseMessage", codeMessage);
                        args.putString("KEY_STAN", stan);
                        args.putString("KEY_RRN", rrn);
                        args.putString("KEY_TIME", time);
                        args.putString("KEY_DATE", date);
                        args.putString("KEY_UIDAIAUTHCODE", uidaiAuthCode);
                        args.putString("KEY_ACC_BALANCE", accountBalance);
                        args.putString("DeviceName", deviceName);
                        args.putString("MacAddress", macAddress);
                        args.putInt("KEY_DEVICE_TYPE", deviceType);
                        args.putSerializable("ISOResponseMap", responseMap);
                        args.putString("FromAadhaarPayConfirm", "true");

                        Intent intent = new Intent(Activity_AadhaarPay_Confirm_Transaction.this, Activity_AadhaarPay_Success.class);
                        intent.putExtras(args);
                        startActivity(intent);
                        finish();

                    }else if(isoResponseCode.equalsIgnoreCase("M3") || isoResponseCode.equalsIgnoreCase("UA") ||

                            isoResponseCode.equalsIgnoreCase("W7") || isoResponseCode.equalsIgnoreCase("W8") ||

                            isoResponseCode.equalsIgnoreCase("WA") || isoResponseCode.equalsIgnoreCase("X0") ||

                            isoResponseCode.equalsIgnoreCase("X3") || isoResponseCode.equalsIgnoreCase("X4") ||

                            isoResponseCode.equalsIgnoreCase("X5") || isoResponseCode.equalsIgnoreCase("X6") ||

                            isoResponseCode.equalsIgnoreCase("K1") || isoResponseCode.equalsIgnoreCase("K2") ||

                            isoResponseCode.equalsIgnoreCase("K3") || isoResponseCode.equalsIgnoreCase("K4") ||

                            isoResponseCode.equalsIgnoreCase("K5") || isoResponseCode.equalsIgnoreCase("K6") ||

                            isoResponseCode.equalsIgnoreCase("K7") || isoResponseCode.equalsIgnoreCase("K8") ||

                            isoResponseCode.equalsIgnoreCase("Kn") || isoResponseCode.equalsIgnoreCase("K9") ||

                            isoResponseCode.equalsIgnoreCase("KA") || isoResponseCode.equalsIgnoreCase("KB") ||

                            isoResponseCode.equalsIgnoreCase("KC") || isoResponseCode.equalsIgnoreCase("KD") ||

                            isoResponseCode.equalsIgnoreCase("KE") || isoResponseCode.equalsIgnoreCase("KF") ||

                            isoResponseCode.equalsIgnoreCase("KG") || isoResponseCode.equalsIgnoreCase("KH") ||

                            isoResponseCode.equalsIgnoreCase("KI") || isoResponseCode.equalsIgnoreCase("KJ") ||

                            isoResponseCode.equalsIgnoreCase("KL") || isoResponseCode.equalsIgnoreCase("KM") ){

                        // Handled the same way as the fallback: a message dialog, and submit
                        // enabled again.
                        submitButton.setEnabled(true);
                        dialogHelper.showMessageDialog(codeMessage, Activity_AadhaarPay_Confirm_Transaction.this);

                    }else{

                        // Unlisted codes end here; a code with no text in ResponseCodes shows NA.
                        submitButton.setEnabled(true);
                        dialogHelper.showMessageDialog(codeMessage, Activity_AadhaarPay_Confirm_Transaction.this);
                    }

                }else{
                    // Submit stays disabled here too, as in the first task's unparsed case.
                    dialogHelper.showMessageDialog("Transaction status could not be read. Please check the transaction status before retrying.", Activity_AadhaarPay_Confirm_Transaction.this);
                }
            }else{
                // No third request is sent and submit stays disabled, so the user leaves through
                // cancel or back.
                dialogHelper.showMessageDialog("No response received. Please check the transaction status before retrying.", Activity_AadhaarPay_Confirm_Transaction.this);
            }
        }
    }

}
