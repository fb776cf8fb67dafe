/*
 * Displays an About Us HTML block in a WebView. The block comes from a private preferences file
 * when that file already exists, and otherwise from a SOAP service on a background task. onCreate
 * loads credentials and session values into fields, then picks the cached or the network path. On
 * the network path, LoadAboutUsTask runs fetchHtmlBlock off the UI thread, and that method leaves
 * its outcome in rawResponse. handleResult then reads the field on the UI thread, has
 * parseResponse fill aboutUsHtml, checks the freshness keys, and on success caches and shows the
 * HTML, so fields rather than return values carry the data between steps.
 */
package com.ralsanor;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.AccelerateInterpolator;
import android.webkit.WebView;
import android.widget.ImageView;

import com.ralsanor.Utils.AepsUtils;
import com.ralsanor.Utils.ErrorMessages;
import com.ralsanor.Utils.ResponseDecoder;
import com.ralsanor.Utils.SecureParams;

import java.io.File;
import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

@SuppressWarnings("deprecation")
public class Activity_About_Us extends android.support.v7.app.AppCompatActivity {

    private  WebView webView;
    private AepsUtils appHelper;
    /**
     * Filled in handleResult, either by parseResponse for JSON replies or by the helper's
     * parseResponseMap for anything else.
     */
    private HashMap<String, String> responseValues = null;

    /**
     * Written by fetchHtmlBlock on the background thread and read by handleResult afterwards. It
     * holds the decoded reply, a wrapped error text, or an error message for a failed call.
     */
    private String rawResponse = "";
    private String loginName = "";
    private String loginPassword = "";

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Name of the preferences file. onCreate checks for its XML file directly to decide whether a
     * fetch is needed, and handleResult writes the ABOUTUS entry into it.
     */
    private String prefsName = "AboutUsPref";
    private String mimeType = "text/html";
    private String encoding = "UTF-8";

    /**
     * Holds the value from getUserSessionId, while keyPassword holds the value from getMemberId.
     * Both are used only to build the auth header when a session is active.
     */
    private String keyStore = "";
    private String keyPassword = "";
    private final String soapNamespace = "http://tempuri.org/";
    private final String spinnerDataKey = "Spinner_Data";
    private final String soapMethodName = "GetHtmlBlockDetail";
    private final String soapActionUrl = "http://tempuri.org/GetHtmlBlockDetail";
    /**
     * Set as a side effect of parseResponse, then cached and displayed by handleResult when the
     * status code is 0.
     */
    private String aboutUsHtml = "";

    /**
     * Initialize the activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        // initViews must run first because it creates appHelper, which the credential and session
        // lookups below use.
        initViews();
        a.a.a.b_2.a().a(new a.a.a.b.a_2(R.color.colorAccent, R.color.colorAccent) {
            @Override
            public void a(a.a.a.a.a_2 type, ImageView indicator) {
                // Plays a fade from opaque to transparent together with a shrink from 1.5x to
                // normal size on the indicator image.
                AnimatorSet set = new AnimatorSet();
                set.playTogether(
                        ObjectAnimator.ofFloat(indicator, "alpha", 1, 0),
                        ObjectAnimator.ofFloat(indicator, "scaleX", 1.5f, 1f),
                        ObjectAnimator.ofFloat(indicator, "scaleY", 1.5f, 1f)
                );
                set.setInterpolator(new AccelerateInterpolator());
                set.setDuration(e /4*2).start();
            }

            @Override
            public void b(a.a.a.a.a_2 type, ImageView indicator) {

            }
        }).a(this,null);
        //Get login credentials
        String[] credentials = appHelper.getMobileAndPin(this);
        // The first array element becomes the login name and the second the password; both feed
        // the request token built in fetchHtmlBlock.
        loginName = credentials[0];
        loginPassword = credentials[1];
        keyPassword = appHelper.getMemberId(getApplicationContext());
        keyStore =appHelper.getUserSessionId(getApplicationContext());
        //Show saved about us data
        String prefFilePath = "/data/data/" + getApplicationContext().getPackageName() + "/shared_prefs/" + prefsName + ".xml";
        File prefFile = new File(prefFilePath);
        if (prefFile.exists()) {
            prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
            String servicePrefValue = prefs.getString("ABOUTUS", "").toString();
            webView.loadDataWithBaseURL("", servicePrefValue, mimeType, encoding, "");
        } else {
            // A Void[] is passed because doInBackground casts its parameter array to Void[].
            new LoadAboutUsTask().execute(new Void[0]);
        }
    }

    /**
     * Fetches the html block for AboutUs.
     */
    @SuppressWarnings("deprecation")
    private void fetchHtmlBlock() {
        String apiUrl = appHelper.getWebServiceUrl(this);
        SoapObject request = new SoapObject(soapNamespace, soapMethodName);
        String oldFreshnessKey = appHelper.getOldFreshnessKey(this);
        String newFreshnessKey = appHelper.getNewFreshnessKey(this);
        // The single sRequest property carries a token built from the login name, the password and
        // the stored new freshness key. handleResult later expects the reply's OldSessionKey to
        // equal this same key.
        String cipherValue = SecureParams.composeTokenPayload(loginName, loginPassword, newFreshnessKey);
        request.addProperty("sRequest", cipherValue);
        // 110 is the ksoap2 envelope version value for SOAP 1.1.
        int httpVersion = 110;
        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(httpVersion);
        boolean isSessionActive = AepsUtils.isSessionActive();
        // With an active session the envelope also carries one header element built from keyStore
        // and keyPassword. Otherwise both branches set the same .NET-style body.
        if (isSessionActive) {
            soapEnvelope.dotNet = true;
            soapEnvelope.headerOut = new org.kxml2.kdom.Element[1];
            org.kxml2.kdom.Element authHeader = AepsUtils.buildAuthHeader(keyStore, keyPassword);
            soapEnvelope.headerOut[0] = authHeader;
            soapEnvelope.bodyOut = request;
            soapEnvelope.setOutputSoapObject(request);
        }
        if (!isSessionActive) {
            soapEnvelope.dotNet = true;
            soapEnvelope.bodyOut = request;
            soapEnvelope.setOutputSoapObject(request);
        }
        org.ksoap2.transport.HttpTransportSE aepsTransport = new org.ksoap2.transport.HttpTransportSE(apiUrl);
        aepsTransport.debug = false;
        try {
            // This is a blocking network call, so the method must run off the UI thread, which
            // LoadAboutUsTask provides.
            aepsTransport.call(soapActionUrl, soapEnvelope);
            Object envelopeResponse = soapEnvelope.bodyIn;
            // The first property of the reply body is taken as the whole payload string.
            SoapObject response = (SoapObject) envelopeResponse;
            rawResponse = response.getProperty(0).toString();
            String extractedErrorMessage = (new AepsUtils()).extractErrorMessage(rawResponse);
            // Error text found in the payload is wrapped by SecureParams.wrapPayload. Any other
            // payload goes through ResponseDecoder before handleResult parses it.
            if (extractedErrorMessage.startsWith("Error:")) {
                rawResponse = SecureParams.wrapPayload(extractedErrorMessage);
            } else {
                ResponseDecoder responseDecoderObj = new ResponseDecoder();
                rawResponse = responseDecoderObj.decodeResponse(rawResponse);
            }
            response.getPropertyCount();
        } catch (org.ksoap2.transport.HttpResponseException ex) {
            ex.printStackTrace();
            int faultCode = ex.getStatusCode();
            rawResponse = appHelper.getErrorMessageForCode(faultCode);
        } catch (Exception e) {
            rawResponse = ErrorMessages.DEFAULT_ERROR;
            e.printStackTrace();
        }
    }

    /**
     * Initialize all views.
     */
    private void initViews() {
        webView = (WebView) findViewById(R.id.webAboutUs);
        appHelper = new AepsUtils();
    }

    /**
     * Override the default key event handler for the activity.
     *
     * @param keyCode  The code for which key was pressed.
     * @param keyEvent The key event object.
     * @return Returns things that super class returns.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Home navigation is started, and the event is still handed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            appHelper.navigateToHome(this);
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    /**
     * Create settings menu for the activity.
     *
     * @param menuObject The menu object that has to be created.
     * @return TRUE if the menu have been created successfully.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menuObject) {
        this.getMenuInflater().inflate(R.menu.home_settings, menuObject);
        return true;
    }

    /**
     * Handle the selection of menu item from list of items in settings.
     *
     * @param menuItemObject The menu item that is selected.
     * @return The base implementation of menu items.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItemObject) {
        switch (menuItemObject.getItemId()) {
            case R.id.action_home:
                appHelper.navigateToHome(this);
                return true;
            default:
                return super.onOptionsItemSelected(menuItemObject);
        }
    }

    /**
     * Extracts status information from the server response.
     *
     * @param xmlResponse Original response from server.
     * @return A hashmap containing important information.
     */
    private HashMap<String, String> parseResponse(String xmlResponse) {
        // The map is allocated before any parsing and all puts come last, so the result is never
        // null. A missing key or non-JSON text prints the exception and returns an empty map.
        HashMap<String, String> parsedValues = null;
        try {
            String responseCode = "";
            String responseMessage = "";
            parsedValues = new HashMap<>();
            // Expects a JSON object whose BTRESP member holds STCODE, STMSG, NewSessionKey and
            // OldSessionKey.
            org.json.JSONObject jsonResponse = new org.json.JSONObject(xmlResponse);
            org.json.JSONObject outerNode = jsonResponse.getJSONObject("BTRESP");
            Object statusCodeValue = outerNode.get("STCODE");
            // STCODE may arrive as a number or as text; for example, the Integer 0 becomes "0".
            // Any other type leaves responseCode empty.
            if (statusCodeValue instanceof Integer)
                responseCode = String.valueOf(outerNode.getInt("STCODE"));
            else if (statusCodeValue instanceof String)
                responseCode = outerNode.getString("STCODE");
            Object statusMessageValue = outerNode.get("STMSG");
            // A string STMSG is kept as the status message and sets aboutUsHtml to "Welcome". An
            // object STMSG carries the HTML in DESCRIPTION's #cdata-section and leaves the
            // returned STMSG entry empty.
            if (statusMessageValue instanceof String) {
                responseMessage = outerNode.getString("STMSG");
                aboutUsHtml = "Welcome";
            } else if (statusMessageValue instanceof org.json.JSONObject) {
                org.json.JSONObject errorNode = outerNode.getJSONObject("STMSG");
                org.json.JSONObject descNode = errorNode.getJSONObject("DESCRIPTION");
                aboutUsHtml = descNode.getString("#cdata-section");
            }
            String newFreshnessKey = outerNode.getString("NewSessionKey");
            String oldFreshnessKey = outerNode.getString("OldSessionKey");
            parsedValues.put("STCODE", responseCode);
            parsedValues.put("STMSG", responseMessage);
            parsedValues.put("NewSessionKey", newFreshnessKey);
            parsedValues.put("OldSessionKey", oldFreshnessKey);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return parsedValues;
    }
    /**
     * Raw AsyncTask whose onPreExecute and onPostExecute run on the UI thread around the
     * background fetch. The string passed through is always empty, so the real outcome travels via
     * rawResponse.
     */
    private class LoadAboutUsTask extends AsyncTask {

        Dialog progressDialog = null;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = appHelper.createProgressDialog("Wait", "Processing your request...", Activity_About_Us.this);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return fetchData((Void [])objects);
        }

        @Override
        public void onPostExecute(Object object) {
            String result = (String) object;
            handleResult(result);
        }

        protected String fetchData(Void... params) {

            fetchHtmlBlock();
            return "";
        }

        public void handleResult(String result) {
            // The progress dialog is dismissed first, so every outcome below, including error
            // dialogs, appears without it.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            if (rawResponse == null || rawResponse.equalsIgnoreCase(""))
                appHelper.showStatusDialog("Your internet connection might be slow. Please connect to working internet connection.", Activity_About_Us.this);
            else {
                try {
                    // This JSONObject only tests whether the reply is JSON. parseResponse catches
                    // its own errors, so a JSONException here means non-JSON text, which goes to
                    // parseResponseMap.
                    org.json.JSONObject jSon = new org.json.JSONObject(rawResponse);
                    responseValues = parseResponse(rawResponse);
                } catch (org.json.JSONException ex) {
                    responseValues = appHelper.parseResponseMap(rawResponse);
                    ex.printStackTrace();
                }
                String oldFreshnessKey = responseValues.get("OldSessionKey");
                String newFreshnessKey = responseValues.get("NewSessionKey");
                String currentKey = appHelper.getNewFreshnessKey(Activity_About_Us.this);

                // Example: the stored new key is K1 and the reply has OldSessionKey K1 and
                // NewSessionKey K2. Then K1 and K2 go to saveFreshnessKeys and the status is acted
                // on. Any other OldSessionKey shows an authentication failure instead. The
                // comparison ignores case.
                if (currentKey.equalsIgnoreCase(oldFreshnessKey)) {
                    appHelper.saveFreshnessKeys(Activity_About_Us.this, oldFreshnessKey, newFreshnessKey);

                    // STCODE must hold integer text here. 0 means success, -2 shows a
                    // session-expired alert, 77 a server-down dialog, and any other code shows the
                    // server's STMSG.
                    int statusCode = Integer.parseInt(responseValues.get("STCODE"));
                    String errorMsg = responseValues.get("STMSG");

                    if (statusCode == 0) {
                        prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
                        prefsEditor = prefs.edit();
                        prefsEditor.putString("ABOUTUS", aboutUsHtml);
                        // commit writes synchronously, so the preferences file exists afterwards
                        // and the next onCreate shows the cached HTML without a fetch.
                        prefsEditor.commit();
                        webView.loadDataWithBaseURL("", aboutUsHtml, mimeType, encoding, "");
                    } else {
                        if (statusCode == -2) {
                            appHelper.showLoginAlertOk("Session Expired", "", errorMsg, Activity_About_Us.this, R.drawable.session_expired_icon);
                        } else if (statusCode == 77) {
                            appHelper.showServerDownDialog("The server is temporarily unable to process your request. Try again later.", Activity_About_Us.this);

                        } else {
                            appHelper.showStatusDialog(errorMsg, Activity_About_Us.this);
                        }
                    }
                } else {
                    appHelper.showLoginAlertOk("Error", "", "Authnetication Failed!!!", Activity_About_Us.this, R.drawable.access_denied_icon);
                }
            }
        }
    }

}
