/*
 * Shows a paged earnings report. showSummary binds the host's page bar, list, search box and empty
 * view, and shows any list that is already loaded with page 1 highlighted. Tapping a page button
 * records that page, clears the list and runs ReportTask. ReportTask sends a SOAP request on a
 * worker thread and leaves the reply text in responseXml. Back on the main thread the reply is
 * parsed, the stored freshness key is checked against the one the server reports as old, and on
 * status 0 the rows are parsed into a new adapter. The Android context comes through a weakly held
 * host, so each UI step needs that host still alive.
 */
package com.ralsanor.presenter2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsanor.Pojo.RetailerDiscountViewBean;
import com.ralsanor.Pojo.RetailerDiscountViewSAXXMLParser;
import com.ralsanor.R;
import com.ralsanor.Utils.AepsUtils;
import com.ralsanor.Utils.ResponseDecoder;
import com.ralsanor.Utils.SecureParams;
import com.ralsanor.Utils.ResponseParser;
import com.ralsanor.adapter.DiscountResultAdapter;
import com.ralsanor.mvp.SummaryFormContract;
import com.ralsanor.presenter.SummaryFormPresenter;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.ksoap2.SoapEnvelope;

public class EarningReportPresenter implements SummaryFormContract.SummaryFormView, SummaryFormContract.SummaryFormPresenterMarker{

    /**
     * A weak reference does not stop the host from being collected; once it is, getContext returns
     * null.
     */
    private WeakReference<SummaryFormContract.SummaryFormHost> view;
    private SummaryFormContract.SummaryFormMarker model;
    private AepsUtils utils;
    private final String soapAction = "http://tempuri.org/EarningReport";
    private final String reportService = "EarningReport";
    private final String soapNamespace = "http://tempuri.org/";
    private Button[] paginationButtons;
    /**
     * This starts as the same list object as EarningReportPresenter2.discounts, so clearing it in
     * onPageSelected also clears that shared list until showReport replaces this field with a
     * newly parsed list.
     */
    private List<RetailerDiscountViewBean> discountList = EarningReportPresenter2.discounts;
    private LinearLayout paginationLayout;
    /**
     * The total page count as text, parsed with Integer.parseInt each time buttons are built or
     * highlighted; a non-numeric value throws NumberFormatException.
     */
    private String pageCountText = "";
    /**
     * A one-based page number sent to the service; button index 0 maps to "1".
     */
    private String currentPage = "1";
    /**
     * Set once the page bar and adapter exist, so showReport does not rebuild the buttons on later
     * pages.
     */
    private boolean dataLoaded = false;
    private HashMap<String, String> responseMap = null;
    private String rawResponse = "";
    /**
     * Written by requestReport on the worker thread and read in onPostExecute; an empty value
     * means no usable reply arrived.
     */
    private String responseXml = "";
    private ListView reportList = null;
    private DiscountResultAdapter adapter = null;
    private String fromDate = "";
    private String toDate = "";

    public EarningReportPresenter(SummaryFormContract.SummaryFormHost view) {
        this.view = new WeakReference<>(view);
        utils = new AepsUtils();
    }

    /**
     * Stores the views, dates and page count for later requests. If the shared list is null, no
     * buttons are built and no adapter is set, and the search box does nothing until a load
     * installs an adapter.
     */
    @Override
    public void showSummary(LinearLayout paginationLayout,  ListView reportListView, EditText discountSearch, TextView emptyMapView, String fromDate, String toDate, String totPageNo) {
        this.paginationLayout = paginationLayout;
        reportList = reportListView;
        this.fromDate = fromDate;
        this.toDate = toDate;
        pageCountText = totPageNo;
        if (discountList != null) {
            paginationLayout.setVisibility(LinearLayout.VISIBLE);
            createPageButtons();
            // Index 0 is page 1, which is highlighted and disabled.
            int x = 0;
            highlightPage(x);
            dataLoaded = true;
            adapter = new DiscountResultAdapter((Activity) getContext(), discountList);
            reportListView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }

        discountSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The adapter stays null until a list has been shown; until then typing filters
                // nothing.
                if (adapter != null) {
                    adapter.getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The ListView shows this view whenever its adapter has no rows, including when a filter
        // leaves none.
        reportListView.setEmptyView(emptyMapView);
        emptyMapView.setText("No Record Found");
    }



    /**
     * Builds one small button per page. For a count of 3 this makes buttons "1", "2" and "3" at
     * indices 0 to 2. A click on index 1 sets currentPage to "2", starts the load and disables
     * that button. A count of 0 leaves the bar empty, and a negative count throws
     * NegativeArraySizeException.
     */
    private void createPageButtons() {

        // Old buttons are removed first so that a repeated call does not add a second row of
        // buttons.
        paginationLayout.removeAllViewsInLayout();
        paginationButtons = new Button[Integer.parseInt(pageCountText)];
        for (int i = 0; i < Integer.parseInt(pageCountText); i++) {
            paginationButtons[i] = new Button(getContext(), null, android.R.attr.buttonStyleSmall);
            paginationButtons[i].setText((i + 1) + "");
            paginationButtons[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            paginationButtons[i].setMinHeight(0);
            paginationButtons[i].setMinWidth(0);
            paginationButtons[i].setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            paginationLayout.addView(paginationButtons[i], params);
            // The listener captures this final copy, so each button keeps its own index.
            final int finalI = i;
            paginationButtons[finalI].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onPageSelected(finalI);
                    highlightPage(finalI);
                }
            });
        }
    }

    /**
     * The list is cleared whether or not a network is present; without one, only a dialog follows.
     */
    private void onPageSelected(int pageNo) {
        currentPage = String.valueOf(pageNo + 1);
        discountList.clear();
        boolean isNetworkConnected = utils.isNetworkConnected(getContext());
        if (isNetworkConnected) {
            // An AsyncTask instance can run only once, so each click creates a new task.
            new ReportTask().execute();
        } else {
            utils.showStatusDialog("Not Connected to Internet. Please Check Internet Connectivity.", (Activity) getContext());
        }

    }

    /**
     * The chosen button gets the filled drawable and white text and is disabled, so it cannot
     * request the same page again; all the others are restored and enabled. paginationButtons must
     * already hold at least pageCountText entries.
     */
    private void highlightPage(int pageNo) {

        for (int i = 0; i < Integer.parseInt(pageCountText); i++) {
            if (i == pageNo) {
                paginationButtons[pageNo].setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.button_pagination));
                paginationButtons[i].setTextColor(getContext().getResources().getColor(R.color.white));
                paginationButtons[i].setEnabled(false);
            } else {
                paginationButtons[i].setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.white_button_pagination));
                paginationButtons[i].setTextColor(getContext().getResources().getColor(android.R.color.black));
                paginationButtons[i].setEnabled(true);
            }
        }
    }

    /**
     * The progress dialog is created on the main thread in onPreExecute and dismissed in
     * onPostExecute. The outcome travels through responseXml, not through the returned string.
     */
    private class ReportTask extends AsyncTask<Void, Void, String> {

        Dialog progressDialog = null;
        @Override
        public void onPreExecute(){
            super.onPreExecute();
            progressDialog = utils.createProgressDialog("Wait","Processing your request...",(Activity)getContext());
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            requestReport();

            return "";
        }

        @Override
        public void onPostExecute(String result) {
            onReportLoaded(result);
        }

        public void onReportLoaded(String result) {

            if (progressDialog!=null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            // A null or empty responseXml comes from an exception in requestReport or an empty
            // mapped fault message, and leads to the slow-connection dialog.
            if (responseXml != null && !responseXml.equalsIgnoreCase("")) {

                responseMap = parseResponse(responseXml);

                String oldPSessionKey = responseMap.get("OldSessionKey");
                String newPSessionKey = responseMap.get("NewSessionKey");
                String pSessionKeyFromSharedPref = utils.getNewFreshnessKey((Activity) getContext());
                // The stored key must match the key the server reports as the previous one
                if (pSessionKeyFromSharedPref.equalsIgnoreCase(oldPSessionKey)) {

                    // The key pair from the reply is saved only after the stored key matches the
                    // old key.
                    utils.saveFreshnessKeys((Activity) getContext(), oldPSessionKey, newPSessionKey);

                    // A missing or non-numeric STCODE throws here, and nothing in onPostExecute
                    // catches it.
                    int actionStatus = Integer.parseInt(responseMap.get("STCODE"));
                    // 0 means rows follow, -2 shows the server's message as an expired session,
                    // and 77 shows a server-busy dialog; any other code is treated as no records.
                    if (actionStatus == 0) {
                        showReport();
                    } else if (actionStatus == -2) {
                        String msg = responseMap.get("STMSG");
                        utils.showLoginAlertOk("Session Expired", "", msg, (Activity) getContext(), R.drawable.session_expired_icon);

                    } else if (actionStatus == 77){
                        utils.showStatusDialog("The server is temporarily unable to process your request. Try again later.", (Activity) getContext());

                    } else {
                        Toast.makeText(getContext(), "No Record Found", Toast.LENGTH_LONG).show();

                    }
                } else {
                        utils.showLoginAlertOk("Error", "", "Authnetication Failed!!!", (Activity) getContext(), R.drawable.access_denied_icon);
                }
            } else {
                utils.showStatusDialog("Your internet connection might be slow. Please connect to working internet connection.", (Activity) getContext());
            }

        }

    }

    /**
     * Reads only these field names from the BTRESP element of the reply through ResponseParser.
     */
    private HashMap<String, String> parseResponse(final String response) {
        ArrayList<String> keys = new ArrayList<>();
        keys.add("RESPTYPE");
        keys.add("STCODE");
        keys.add("STMSG");
        keys.add("MyEarning");
        keys.add("MemberID");
        keys.add("MemberCode");
        keys.add("FirmName");
        keys.add("TotalTrn");
        keys.add("TotalAmt");
        keys.add("RTDisc");
        keys.add("TotalPages");
        keys.add("OldSessionKey");
        keys.add("NewSessionKey");
        return ResponseParser.parse(response, "BTRESP", keys);
    }

    /**
     * Runs on the worker thread. It reads the mobile number, PIN, member id and current freshness
     * key, packs them with the date range and currentPage through SecureParams into sRequest, and
     * calls EarningReport over SOAP 1.1 with dotNet set.
     */
    private void requestReport() {
        String url = utils.getWebServiceUrl((Activity) getContext());
        org.ksoap2.serialization.SoapObject request = null;
        request = new org.ksoap2.serialization.SoapObject(soapNamespace, reportService);

        utils.getOldFreshnessKey((Activity) getContext());
        String newKey = utils.getNewFreshnessKey((Activity) getContext());

        String[] mobileNoMobilePin = utils.getMobileAndPin((Activity) getContext());
        String mobileNo = mobileNoMobilePin[0];
        String mobilePin = mobileNoMobilePin[1];
        String memberIdFromShared = utils.getMemberId(getContext());


        String encryptedParams = SecureParams.composeAddressPayload(mobileNo, mobilePin, fromDate, toDate, currentPage, memberIdFromShared, newKey);
        request.addProperty("sRequest", encryptedParams);
        org.ksoap2.serialization.SoapSerializationEnvelope envelope = new org.ksoap2.serialization.SoapSerializationEnvelope(SoapEnvelope.VER11);
        String memberId = utils.getMemberId(getContext());
        String userSessionID = utils.getUserSessionId(getContext());
        // With an active session the envelope also carries a header built from the session id and
        // member id; otherwise it carries only the body.
        boolean isOK = AepsUtils.isSessionActive();
        if (isOK) {
            envelope.dotNet = true;
            envelope.headerOut = new org.kxml2.kdom.Element[1];
            envelope.headerOut[0] = AepsUtils.buildAuthHeader(userSessionID,memberId);
            envelope.bodyOut = request;
            envelope.setOutputSoapObject(request);
        }

        if (!isOK) {
            envelope.dotNet = true;
            envelope.bodyOut = request;
            envelope.setOutputSoapObject(request);
        }

        org.ksoap2.transport.HttpTransportSE httpTransport = new org.ksoap2.transport.HttpTransportSE(url);
        httpTransport.debug = true;
        try {
            httpTransport.call(soapAction, envelope);
            org.ksoap2.serialization.SoapObject resultResponse = (org.ksoap2.serialization.SoapObject) envelope.bodyIn;
            // The first property of the reply body holds the payload text.
            rawResponse = resultResponse.getProperty(0).toString();
            AepsUtils utils = new AepsUtils();
            String errorResponse = utils.extractErrorMessage(rawResponse);
            // An "Error:" message is wrapped with SecureParams.wrapPayload instead of being
            // decoded, so onPostExecute still reads it as a reply.
            if (errorResponse.startsWith("Error:")) {
                responseXml = SecureParams.wrapPayload(errorResponse);
            } else {
                ResponseDecoder decoder = new ResponseDecoder();
                responseXml = decoder.decode(rawResponse);
            }

            resultResponse.getPropertyCount();
        } catch (org.ksoap2.transport.HttpResponseException se) {
            se.printStackTrace();
            int faultCode = 0;
            faultCode = se.getStatusCode();
            // A SOAP fault is mapped to a message through its fault code and stored as
            // responseXml. Other exceptions clear responseXml.
            responseXml = utils.getErrorMessageForCode(faultCode);
        } catch (Exception exception) {
            exception.printStackTrace();
            responseXml = "";
        }
    }

    /**
     * Parses responseXml into row beans and replaces discountList. On the first load the first
     * block builds the page bar, highlights page 1 and sets dataLoaded. The second block then also
     * runs in the same call and installs another new adapter. Later pages skip the first block and
     * only install a new adapter.
     */
    private void showReport(){
        try {
            discountList = RetailerDiscountViewSAXXMLParser.parse(new ByteArrayInputStream(responseXml.getBytes("UTF-8")));
            // A null or empty list shows a "No Record Found" toast and leaves the current adapter
            // in place.
            if (discountList != null && discountList.size()>0 && !discountList.isEmpty()) {
                if (!dataLoaded) {
                    paginationLayout.setVisibility(LinearLayout.VISIBLE);
                    createPageButtons();
                    int x = 0;
                    highlightPage(x);
                    dataLoaded = true;
                    adapter = new DiscountResultAdapter((Activity) getContext(), discountList);
                    reportList.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
                if (dataLoaded){
                    paginationLayout.setVisibility(LinearLayout.VISIBLE);
                    adapter = new DiscountResultAdapter((Activity) getContext(),discountList);
                    reportList.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }

            } else {
                Toast.makeText((Activity)getContext(),"No Record Found",Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.getMessage();
            e.printStackTrace();
            utils.showStatusDialog("Your internet connection might be slow. Please connect to working internet connection.", (Activity) getContext());
        }
    }

    @Override
    public void bindHost(SummaryFormContract.SummaryFormHost view) {
        this.view = new WeakReference<>(view);
    }

    /**
     * Throws only when the reference field itself is null; a cleared weak reference returns null
     * instead, and callers then fail on that null.
     */
    private SummaryFormContract.SummaryFormHost getView() throws NullPointerException {
        if(view == null){
            throw new NullPointerException("View is unavailable");
        }
        return view.get();
    }

    /**
     * Returns null when the host is gone or the reference is unset; callers cast that null to
     * Activity and pass it on.
     */
    public Context getContext() {
        Context context = null;
        try {
            context =  getView().getContext();
        }catch (NullPointerException npe){}

        return context;
    }

    public void setModel(SummaryFormPresenter model){
        this.model = model;
    }

}
