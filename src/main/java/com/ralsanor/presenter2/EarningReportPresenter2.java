/*
 * Validates a from/to date range, fetches an earnings report over SOAP in the background, and on
 * success opens the result screen. showDiscounts checks both dates, the range length and network
 * state, then runs LoadReportTask. That task's doInBackground calls requestReport to fill
 * responseXml, and its onPostExecute verifies the freshness key pair and branches on STCODE.
 * showReport parses responseXml into the class-level discounts list and adapter, then starts
 * Activity_DiscountView_Result with the summary values as extras. The summary fields are written
 * only on a status-0 reply, just before showReport reads them.
 */
package com.ralsanor.presenter2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ParseException;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.Toast;

import com.ralsanor.Activity_DiscountView_Result;
import com.ralsanor.Pojo.RetailerDiscountViewBean;
import com.ralsanor.Pojo.RetailerDiscountViewSAXXMLParser;
import com.ralsanor.R;
import com.ralsanor.Utils.AepsUtils;
import com.ralsanor.Utils.ResponseDecoder;
import com.ralsanor.Utils.ResponseParser;
import com.ralsanor.Utils.SecureParams;
import com.ralsanor.adapter.DiscountResultAdapter;
import com.ralsanor.mvp.DiscountListContract;
import com.ralsanor.presenter.DiscountListPresenter;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import org.ksoap2.SoapEnvelope;

public class EarningReportPresenter2
implements DiscountListContract.DiscountListView, DiscountListContract.DiscountListPresenterMarker
{

    /**
     * Class-level list and adapter, shared by every instance; showDiscounts and showReport replace
     * them.
     */
    public static List<RetailerDiscountViewBean> discounts   = new ArrayList();
    public static DiscountResultAdapter          adapter     = null;
    private WeakReference<DiscountListContract.DiscountListHost> viewRef;
    private DiscountListContract.DiscountListMarker              navigator;
    private AepsUtils utils;

    /**
     * Reply text set by requestReport. An empty value means the call failed outright, which
     * handleResponse reports as a slow connection.
     */
    private String                      responseXml     = "";
    private HashMap<String, String>     responseMap     = null;

    private String  memberId            = "";
    private String  memberCode          = "";
    private String  totalTransactions   = "";
    private String  firmName            = "";
    private String  totalAmount         = "";
    private String  rtDiscount          = "";
    private String  totalPages          = "";
    /**
     * Never changed here, so each request asks for page 1; TotalPages from the reply is passed on
     * to the result screen.
     */
    private String  pageNumber          = "1";
    private String  fromDate            = "";
    private String  toDate              = "";

    private EditText            fromDateField;
    private EditText            toDateField;
    private SimpleDateFormat    dateFormat;

    private String  responseText    = "";

    private final String methodName     = "EarningReport";
    private final String namespace      = "http://tempuri.org/";
    /**
     * soapAction is built from the same namespace and methodName that name the request object in
     * requestReport.
     */
    private final String soapAction     = "http://tempuri.org/" + methodName;


    /**
     * The date fields and range limit arrive later, through showDiscounts.
     */
    public EarningReportPresenter2(final DiscountListContract.DiscountListHost viewRef) {
        this.viewRef    = new WeakReference<DiscountListContract.DiscountListHost>(viewRef);
        this.utils      = new AepsUtils();
    }

    @Override
    public void bindHost(final DiscountListContract.DiscountListHost discountListHost) {
        this.viewRef = new WeakReference<DiscountListContract.DiscountListHost>(discountListHost);
    }

    /**
     * Throws only when no reference was ever set; a collected host yields null instead.
     */
    private DiscountListContract.DiscountListHost getView() throws NullPointerException {
        if (this.viewRef == null) {
            throw new NullPointerException("View is unavailable");
        }
        return this.viewRef.get();
    }

    /**
     * Returns null when the host is unbound or collected; callers cast the result to Activity.
     */
    public Context getContext() {
        Context view = null;
        try {
            view = this.getView().getContext();
        }
        catch (NullPointerException ex) {}
        return view;
    }

    @Override
    public void showDiscounts(final EditText fromDateField, final EditText toDateField, final int dayDiff, final List<RetailerDiscountViewBean> retDisc) {
        this.fromDateField  = fromDateField;
        this.toDateField    = toDateField;
        this.fromDate       = this.fromDateField.getText().toString();
        this.toDate         = this.toDateField.getText().toString();

        // The class-level list is replaced with the caller's list before any validation runs.
        this.discounts      = retDisc;

        // Fewer than 5 characters counts as empty. The from field is checked first, so at most one
        // of these two toasts shows.
        if(this.fromDate.length()<5)
        {
            Toast toast=Toast.makeText(this.getContext(), "From Date must not be Empty.", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        else if(this.toDate.length()<5)
        {
            Toast toast=Toast.makeText(this.getContext(), "To Date must not be Empty.", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        else {

            try {
                // SimpleDateFormat is lenient by default, so an out-of-range day such as 32 rolls
                // into the next month instead of failing.
                this.dateFormat =  new SimpleDateFormat("dd/MM/yyyy");
                String inputString1 = this.fromDateField.getText().toString();
                Date rdv1 = this.dateFormat.parse(inputString1);
                String inputString2 = this.toDateField.getText().toString();
                Date rdv2 = this.dateFormat.parse(inputString2);

                // compareTo is negative when the to date is earlier than the from date.
                int comp    = rdv2.compareTo(rdv1);

                if (comp < 0) {
                    Toast toast=Toast.makeText(this.getContext(), "From Date Cannot be greater than To Date .", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                long diff = rdv2.getTime() - rdv1.getTime();
                // Whole days come from integer division of the millisecond gap. Dates 30 days
                // apart give 30 × 86,400,000 ms, so days is 30, which passes when dayDiff is 30;
                // dates 31 days apart are rejected, and a same-day range gives 0.
                int days = (int) (diff / (1000 * 60 * 60 * 24));

                if(days>dayDiff) {
                    Toast toast=Toast.makeText(this.getContext(), "You can not view more than " + String.valueOf(dayDiff) + " day's report .", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
            } catch (ParseException | java.text.ParseException e) {
                // Both ParseException types lead to the same format toast and stop the request.
                e.printStackTrace();
                Toast toast=Toast.makeText(this.getContext(), "Date must be in dd/MM/yyyy format.", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            // Network state is checked only after every date check passes; when offline, the task
            // is not started.
            if(this.utils.isNetworkConnected(this.getContext())){
                final LoadReportTask task = new LoadReportTask();
                task.execute();
            }else {
                this.utils.showStatusDialog("Not Connected to Internet. Please Check Internet Connectivity.", (Activity) this.getContext());
            }
        }
    }


    /**
     * Extracts the listed tags from the BTRESP element into a map keyed by tag name. This one map
     * supplies the session keys, the status and the summary values.
     */
    private HashMap<String, String> parseResponse(String text) {
        ArrayList<String> fieldsList = new ArrayList<>();
        fieldsList.add("RESPTYPE");
        fieldsList.add("STCODE");
        fieldsList.add("STMSG");
        fieldsList.add("MyEarning");
        fieldsList.add("MemberID");
        fieldsList.add("MemberCode");
        fieldsList.add("FirmName");
        fieldsList.add("TotalTrn");
        fieldsList.add("TotalAmt");
        fieldsList.add("RTDisc");
        fieldsList.add("TotalPages");
        fieldsList.add("OldSessionKey");
        fieldsList.add("NewSessionKey");

        return ResponseParser.parseFields(text, "BTRESP", fieldsList);
    }

    /**
     * Calls EarningReport web service api to get the discount report. If some error occurs
     * an error message is populated in 'responseXml'
     */
    private void requestReport() {
        // Runs on the background thread and reads the date fields again, so the request uses
        // whatever text they hold at that moment.
        String url = this.utils.getWebServiceUrl((Activity) this.getContext());

        this.fromDate   = this.fromDateField.getText().toString();
        this.toDate     = this.toDateField.getText().toString();

        org.ksoap2.serialization.SoapObject request = new org.ksoap2.serialization.SoapObject("http://tempuri.org/", methodName);

        String[] creds = this.utils.getMobileAndPin((Activity) this.getContext());
        String mobileNo = creds[0];
        String pin = creds[1];

        String oldKey = this.utils.getOldFreshnessKey((Activity) this.getContext());
        String newKey = this.utils.getNewFreshnessKey((Activity) this.getContext());

        String memID=this.utils.getMemberId(this.getContext());
        // Credentials, the date range, the page number, the member id and the new freshness key
        // are packed into the single sRequest property.
        String encryptInputString = SecureParams.composeAddressPayload(mobileNo, pin, fromDate, toDate, pageNumber, memID, newKey);
        request.addProperty("sRequest", encryptInputString);

        org.ksoap2.serialization.SoapSerializationEnvelope env = new org.ksoap2.serialization.SoapSerializationEnvelope(SoapEnvelope.VER11);

        // With an active session, the envelope gets an auth header built from the user session id
        // and member id; without one, it carries only the body. Both paths set dotNet and the same
        // body.
        boolean isTokenAvailable = AepsUtils.isSessionActive();//Check If token is present

        String tokenValue = this.utils.getUserSessionId(this.getContext());
        String memberIdValue = this.utils.getMemberId(this.getContext());

        if(isTokenAvailable) {
            env.dotNet = true;
            env.headerOut = new org.kxml2.kdom.Element[1];
            env.headerOut[0] = AepsUtils.buildAuthHeader(tokenValue, memberIdValue);

            env.bodyOut = request;
            env.setOutputSoapObject(request);
        }

        if(!isTokenAvailable) {
            env.dotNet = true;
            env.bodyOut = request;
            env.setOutputSoapObject(request);
        }

        org.ksoap2.transport.HttpTransportSE androidHttpTransport = new org.ksoap2.transport.HttpTransportSE(url);
        androidHttpTransport.debug = true;
        try {
            androidHttpTransport.call(this.soapAction, env);
            org.ksoap2.serialization.SoapObject response = (org.ksoap2.serialization.SoapObject) env.bodyIn;
            Object result = response.getProperty(0);
            this.responseText = result.toString();

            String decryptString = new AepsUtils().extractErrorMessage(this.responseText);
            // If the extracted text starts with Error:, it is wrapped and stored as the reply;
            // otherwise the raw result is decoded into the reply XML.
            if (decryptString.startsWith("Error:")) {
                this.responseXml = SecureParams.wrapPayload(decryptString);
            }
            else {
                this.responseXml = ResponseDecoder.decode(this.responseText);
            }
            // The response is read out fully before response.getPropertyCount() is called.
            response.getPropertyCount();
        } catch (org.ksoap2.transport.HttpResponseException soape) {
            soape.printStackTrace();

            // An HTTP error status is turned into the message text for that code, and that text is
            // stored as the reply.
            int errorCode=soape.getStatusCode();
            this.responseXml= this.utils.getErrorMessageForCode(errorCode);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any other failure leaves responseXml empty, which handleResponse treats as a
            // connection problem.
            this.responseXml = "";
        }
    }


    /**
     * Requests the report in background and processes the response. If the response
     * status is ok then navigates to result screen, otherwise displays the problem.
     */
    private class LoadReportTask extends AsyncTask<Void, Void, String> {
        /**
         * Created in onPreExecute and dismissed at the start of handleResponse.
         */
        Dialog progressDialog = null;

        LoadReportTask() {
        }

        /**
         * The returned string is always empty; the real result is the responseXml field that
         * requestReport fills.
         */
        protected String doInBackground(Void... uri) {
            String responseString = "";
            requestReport();
            return responseString;
        }

        public void onPostExecute(String result) {
            this.handleResponse(result);
        }

        public void onPreExecute() {
            super.onPreExecute();
            this.progressDialog = utils.createProgressDialog("Wait","Processing your request...", (Activity) getContext());
            this.progressDialog.show();
        }

        /**
         * Ignores its argument and works from responseXml. It branches on STCODE only after the
         * reply's OldSessionKey matches the stored new key and the pair is saved: 0 stores the
         * summary and calls showReport, -2 shows session expired, 77 shows the server-down dialog,
         * and any other code shows STMSG.
         */
        public void handleResponse(String serviceResponse) {
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            if (responseXml != null && !responseXml.equalsIgnoreCase("")) {

                responseMap=parseResponse(responseXml);

                String oldKey=responseMap.get("OldSessionKey");
                String newKey = responseMap.get("NewSessionKey");
                String currentKey=utils.getNewFreshnessKey((Activity) getContext());
                if(currentKey.equalsIgnoreCase(oldKey)) {
                    utils.saveFreshnessKeys((Activity) getContext(), oldKey, newKey);
                    int statusCode = Integer.parseInt(responseMap.get("STCODE"));
                    String msg = responseMap.get("STMSG");
                    if (statusCode == 0) {
                        memberId = responseMap.get("MemberID");
                        memberCode = responseMap.get("MemberCode");
                        firmName = responseMap.get("FirmName");
                        totalTransactions = responseMap.get("TotalTrn");
                        String tempTotalAmt = (String)responseMap.get("TotalAmt");
                        // Both amounts are passed through AepsUtils.formatAmount before they
                        // become intent extras.
                        totalAmount = utils.formatAmount(tempTotalAmt);
                        String temp = (String)responseMap.get("RTDisc");
                        rtDiscount = utils.formatAmount(temp);
                        totalPages = responseMap.get("TotalPages");
                        showReport();
                    } else if (statusCode == -2) {
                        utils.showLoginAlertOk("Session Expired","",msg, (Activity) getContext(), R.drawable.session_expired_icon);
                    } else if (statusCode == 77) {
                        utils.showServerDownDialog("The server is temporarily unable to process your request. Try again later.", (Activity) getContext());
                    } else {
                        utils.showStatusDialog(msg, (Activity) getContext());
                    }
                } else {
                    utils.showLoginAlertOk("Error","","Authnetication Failed!!!", (Activity) getContext(), R.drawable.access_denied_icon);
                }
            } else {
                utils.showStatusDialog("Your internet connection might be slow. Please connect to working internet connection.", (Activity) getContext());
            }
        }
    }

    /**
     * Show result to user.
     *
     */
    private void showReport() {
        // Any exception while parsing or starting the screen shows the connection message; an
        // empty parsed list does nothing at all.
        try {
            InputStream inStream = new ByteArrayInputStream(
                    responseXml.getBytes("UTF-8"));
            discounts = RetailerDiscountViewSAXXMLParser.parse(inStream);

            if (discounts != null && discounts.size() > 0
                    && !discounts.isEmpty()) {
                adapter = new DiscountResultAdapter((Activity) getContext(), (ArrayList<RetailerDiscountViewBean>) discounts);
                adapter.notifyDataSetChanged();

                // The extras carry the member summary, the page count and the date range to the
                // result screen.
                Intent intent = new Intent((Activity) getContext(), Activity_DiscountView_Result.class);
                intent.putExtra("FromRDiscView", true);
                intent.putExtra("RDiscMemberId", memberId);
                intent.putExtra("RDiscMemberCode",memberCode);
                intent.putExtra("RDiscFirmName", firmName);
                intent.putExtra("RDiscTotalTrn", totalTransactions);
                intent.putExtra("RDiscTotalAmount", totalAmount);
                intent.putExtra("RDiscTotalRTDisc", rtDiscount);
                intent.putExtra("TotalPageNo", totalPages);
                intent.putExtra("FromDate",fromDate);
                intent.putExtra("ToDate",toDate);
                getContext().startActivity(intent);
            }

        } catch (Exception e) {
            e.getMessage();
            e.printStackTrace();
            utils.showStatusDialog("Your internet connection might be slow. Please connect to working internet connection.", (Activity) getContext());
        }
    }

    public void setNavigator(final DiscountListPresenter navigator) {
        this.navigator = navigator;
    }
}
