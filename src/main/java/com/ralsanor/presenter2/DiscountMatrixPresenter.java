/*
 * Loads the discount matrix from a SOAP service and shows it in a ListView. showListText stores
 * the two views, reads credentials and ids through AepsUtils and, when the network is up, runs
 * DiscountMatrixTask. Its background step, fetchDiscountMatrix, leaves the outcome in the
 * responseXml field, and onPostExecute then parses that into sessionMap on the UI thread. Only if
 * the response's OldSessionKey matches the stored new freshness key are the keys saved and STCODE
 * read. Code 0 parses responseXml again with a SAX handler whose lists feed DiscountMatrixAdapter,
 * so fields carry the state across threads.
 */
package com.ralsanor.presenter2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsanor.R;
import com.ralsanor.Pojo.DiscountMatrixParsingClass;
import com.ralsanor.Utils.AepsUtils;
import com.ralsanor.Utils.ResponseDecoder;
import com.ralsanor.Utils.SecureParams;
import com.ralsanor.adapter.DiscountMatrixAdapter;
import com.ralsanor.mvp.ListTextContract;
import com.ralsanor.presenter.ListTextPresenter;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.ksoap2.SoapEnvelope;

public class DiscountMatrixPresenter implements ListTextContract.ListTextView,
        ListTextContract.ListTextPresenterMarker {
    private final String soapAction = "http://tempuri.org/GetDiscountMatrix";
    private final String soapMethod = "GetDiscountMatrix";
    private final String soapNamespace = "http://tempuri.org/";

    /**
     * Filled by showListText before the task starts; userId and userKey go into the login payload,
     * while deviceName (from getMemberId) and deviceId (from getUserSessionId) go only into the
     * auth header.
     */
    private String userId = "";
    private String userKey = "";
    private String deviceId = "";
    private String deviceName = "";
    /**
     * Written on the background thread and read on the UI thread once onPostExecute runs; an empty
     * string marks a failed fetch.
     */
    private String responseXml = "";
    /**
     * The first response property as text, kept before any decoding.
     */
    private String rawResponse = "";
    /**
     * Null until handleResult parses a non-empty responseXml; handleStatusCode reads it
     * afterwards.
     */
    private HashMap<String, String> sessionMap = null;

    private ListView listView;
    private TextView emptyView;

    private WeakReference<ListTextContract.ListTextHost> viewRef;
    private ListTextContract.ListTextMarker listener;
    private AepsUtils utils;

    public DiscountMatrixPresenter(ListTextContract.ListTextHost view) {
        this.viewRef = new WeakReference<>(view);
        utils = new AepsUtils();
    }

    @Override
    public void bindHost(ListTextContract.ListTextHost host) {
        viewRef = new WeakReference<>(host);
    }

    @Override
    public void showListText(ListView lvTransactions, TextView tvEmptyView) {
        this.listView = lvTransactions;
        this.emptyView = tvEmptyView;

        // Index 0 becomes userId and index 1 userKey.
        String[] credentials = utils.getMobileAndPin((Activity) getContext());
        userId = credentials[0];
        userKey = credentials[1];
        deviceName = utils.getMemberId((Activity) getContext());
        deviceId = utils.getUserSessionId((Activity) getContext());

        // When offline only a dialog is shown; no task runs and the list keeps whatever adapter it
        // had.
        boolean isNetworkAvailable = utils.isNetworkConnected((Activity) getContext());
        if (isNetworkAvailable) {
            new DiscountMatrixTask().execute();
        } else {
            utils.showStatusDialog(
                    "Not Connected to Internet. Please Check Internet Connectivity.",
                    (Activity) getContext());
        }
    }

    /**
     * Runs on the UI thread from handleStatusCode and parses the whole responseXml, the same
     * string handleResult already read as a map. Any failure, from parsing to a missing view,
     * shows the slow-connection dialog.
     */
    private void showDiscountMatrix() {
        try {
            // Get a SAXParser from the SAXPArserFactory.
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser saxParser = spf.newSAXParser();
            XMLReader xmlreader = saxParser.getXMLReader();

            // Create a new ContentHandler and apply it to the XML-Reader
            DiscountMatrixParsingClass handler = new DiscountMatrixParsingClass();
            xmlreader.setContentHandler(handler);

            // Create a new InputSource from the XML string and parse it.
            ByteArrayInputStream bais = new ByteArrayInputStream(responseXml.getBytes("UTF-8"));
            xmlreader.parse(new InputSource(bais));

            // Display the parsed discounts
            DiscountMatrixAdapter adapter = new DiscountMatrixAdapter((Activity) getContext(),
                    handler.srnoMatrixList,
                    handler.servicenameMatrixList,
                    handler.discpercentageMatrixList,
                    handler.disctypeMatrixList);

            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            // Only three lists decide emptiness; disctypeMatrixList is not consulted, so entries
            // in it alone still show "No Record Found".
            if (handler.srnoMatrixList.isEmpty() && handler.servicenameMatrixList.isEmpty()
                    && handler.discpercentageMatrixList.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText("No Record Found");
            } else {
                emptyView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.getMessage();
            e.printStackTrace();
            utils.showStatusDialog("Your internet connection might be slow. Please connect to working internet connection.",
                    (Activity) getContext());
        }
    }

    /**
     * Runs on the background thread. It writes its result only to responseXml, and a failure it
     * cannot map clears it.
     */
    private void fetchDiscountMatrix() {
        String webUrl = utils.getWebServiceUrl((Activity) getContext());
        String oldSessionKey = utils.getOldFreshnessKey((Activity) getContext());
        String newSessionKey = utils.getNewFreshnessKey((Activity) getContext());

        String xmlResponse = "";
        // The new freshness key goes into the payload; handleResult later expects the response's
        // OldSessionKey to equal the stored new key.
        String requestXml = SecureParams.composeLoginPayload(userId, userKey, newSessionKey);

        org.ksoap2.serialization.SoapObject request = new org.ksoap2.serialization.SoapObject(soapNamespace, soapMethod);
        request.addProperty("sRequest", requestXml);

        org.ksoap2.serialization.SoapSerializationEnvelope env = new org.ksoap2.serialization.SoapSerializationEnvelope(SoapEnvelope.VER11);

        // Both branches set dotNet and the same body; an active session only adds one auth header
        // element built from deviceId and deviceName.
        boolean isSessionActive = AepsUtils.isSessionActive();
        if (isSessionActive == true) {
            env.dotNet = true;
            env.headerOut = new org.kxml2.kdom.Element[1];
            env.headerOut[0] = AepsUtils.buildAuthHeader(deviceId, deviceName);
            env.bodyOut = request;
            env.setOutputSoapObject(request);
        }

        if (isSessionActive == false) {
            env.dotNet = true;
            env.bodyOut = request;
            env.setOutputSoapObject(request);
        }

        org.ksoap2.transport.HttpTransportSE ht = new org.ksoap2.transport.HttpTransportSE(webUrl);
        ht.debug = true;
        try {
            ht.call(soapAction, env);
            Object result = ((org.ksoap2.serialization.SoapObject) env.bodyIn).getProperty(0);
            rawResponse = result.toString();
            // Check if server returned an error message
            String errorMsg = new AepsUtils().extractErrorMessage(rawResponse);
            // Server error text is wrapped by SecureParams, so handleResult can still parse it
            // into a map and read its status; other results are decoded by ResponseDecoder.
            if (errorMsg.startsWith("Error:")) {
                responseXml = SecureParams.wrapPayload(errorMsg);
            } else {
                ResponseDecoder ds = new ResponseDecoder();
                xmlResponse = ResponseDecoder.decodeResponse(rawResponse);
                responseXml = xmlResponse;
            }
        } catch (org.ksoap2.transport.HttpResponseException e) {
            e.printStackTrace();

            //Get the status code from the exception
            int msg =  e.getStatusCode();
            //Create a custom message based on that code
            responseXml = utils.getErrorMessageForCode(msg);
        } catch (Exception e) {
            e.printStackTrace();
            // Any other failure leaves responseXml empty, which handleResult turns into the
            // slow-connection dialog.
            responseXml = "";
        }
    }

    private ListTextContract.ListTextHost getView() throws NullPointerException {
        if (viewRef == null) {
            throw new NullPointerException("View is unavailable");
        }
        return viewRef.get();
    }

    /**
     * A null viewRef and a collected host both end as null here, and the casts to Activity then
     * pass that null on to AepsUtils.
     */
    public Context getContext() {
        Context context = null;
        try {
            context = getView().getContext();
        } catch (NullPointerException e) {
        }
        return context;
    }

    public void setListener(ListTextPresenter listener) {
        this.listener = listener;
    }

    /**
     * doInBackground always returns an empty string; handleResult works from the responseXml
     * field, not from its argument.
     */
    private class DiscountMatrixTask extends AsyncTask<Void, Void, String> {
        Dialog progressDialog = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created and shown on the UI thread before the fetch; handleResult dismisses it
            // first, whatever the outcome.
            progressDialog = utils.createProgressDialog("Wait",
                    "Processing your request...", (Activity) getContext());
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            fetchDiscountMatrix();
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        public void handleResult(String result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (responseXml != null && !responseXml.equalsIgnoreCase("")) {
                sessionMap = utils.parseResponseMap(responseXml);
                String oldSessionKey = sessionMap.get("OldSessionKey");
                String newSessionKey = sessionMap.get("NewSessionKey");
                String inShrdOldSesionKey = utils.getNewFreshnessKey((Activity) getContext());
                // Case-insensitive; a map without OldSessionKey gives null, equalsIgnoreCase(null)
                // is false, and the authentication-failed alert is shown.
                if (inShrdOldSesionKey.equalsIgnoreCase(oldSessionKey)) {
                    // Keys are saved before STCODE is read, so they rotate even when the status is
                    // an error.
                    utils.saveFreshnessKeys((Activity) getContext(), oldSessionKey, newSessionKey);
                    handleStatusCode();
                } else {
                    utils.showLoginAlertOk("Error", "", "Authnetication Failed!!!",
                            (Activity) getContext(), R.drawable.access_denied_icon);
                }
            } else {
                utils.showStatusDialog("Your internet connection might be slow. Please connect to working internet connection.",
                        (Activity) getContext());
            }
        }

        private void handleStatusCode() {
            String status = sessionMap.get("STCODE");
            String statusmsg = sessionMap.get("STMSG");
            // parseInt throws NumberFormatException when STCODE is missing or not a number.
            int sdata = Integer.parseInt(status);
            // 0 shows the matrix, -2 a session-expired alert with the server's STMSG, 77 the
            // temporarily-unable dialog, and any other code the "No Record Found" view.
            if (sdata == 0) {
                showDiscountMatrix();
            } else if (sdata == -2) {
                utils.showLoginAlertOk("Session Expired", "", statusmsg,
                        (Activity) getContext(), R.drawable.session_expired_icon);
            } else if (sdata == 77) {
                utils.showStatusDialog("The server is temporarily unable to process your request. Try again later.",
                        (Activity) getContext());
            } else {
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText("No Record Found");
            }
        }
    }
}
