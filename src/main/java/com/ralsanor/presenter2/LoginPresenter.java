/*
 * Runs the login form: showProgress checks the typed username and password, loads firm, logo,
 * expiry, service and license values from the encrypted "DetailPref" store, and either shows a
 * license warning or starts a worker thread that calls RequestBuilder2.authenticate. The worker
 * and a Handler share the response field and exchange message 1 (show the wait dialog) and message
 * 2 (act on the response). On status 0 with matching session keys, the handler deletes older
 * preference files, writes the user's details and session keys to encrypted stores, saves the
 * login if asked, and opens the OTP screen. Every other outcome re-enables the login button and
 * shows a dialog.
 */
package com.ralsanor.presenter2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsanor.Activity_Login_OTP;
import com.ralsanor.MyApp;
import com.ralsanor.Utils.AepsUtils;
import com.ralsanor.Utils.DeviceHelper;
import com.ralsanor.Utils.RequestBuilder2;
import com.ralsanor.Utils.UserSession;
import com.ralsanor.mvp.ProgressFormContract;
import com.ralsanor.presenter.ProgressFormPresenter;
import encryptedprefs.EncryptedPrefsBuilder;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class LoginPresenter implements ProgressFormContract.ProgressFormView, ProgressFormContract.ProgressFormPresenterMarker {

    /**
     * Held weakly so the presenter does not keep the host alive; once the host is collected,
     * getView returns null.
     */
    private WeakReference<ProgressFormContract.ProgressFormHost> view;
    private ProgressFormContract.ProgressFormMarker callback;
    private AepsUtils helper;
    private DeviceHelper utils;
    private Thread worker;
    private EditText usernameInput, passwordInput;
    private CheckBox rememberMeBox;
    private Button loginButton;
    /**
     * Shared by the worker thread, which creates a fresh Message for each step before sending it.
     */
    private Message message;
    private String licenseType = "";
    /**
     * Only checkLicenseExpiry sets this, and it starts false, so a date that cannot be checked
     * counts as not expired.
     */
    private boolean expired = false;
    /**
     * Changes only when the stored SERVICEIDFOUND text is "true" or "false"; any other text leaves
     * the earlier value.
     */
    private Boolean serviceFound = false;
    private String expireDate = "";
    private String pendingKey = "";
    private String deviceId = "";
    /**
     * Name of the encrypted store that keeps a remembered login when the checkbox is ticked.
     */
    private String prefsName="loginPrefs";
    private String firmName="";
    /**
     * The worker writes this before it sends message 2, and the handler reads it only after that
     * message arrives; null means no answer came back.
     */
    private HashMap<String, String> response = null;
    private SharedPreferences keyPrefs, savedLoginPrefs;
    private SharedPreferences.Editor keyPrefsEditor, savedLoginEditor;
    private Dialog waitDialog = null;
    private String username = "";
    private String password = "";
    private String logoUrl = "";
    private String serviceIdText = "";
    /**
     * The AepsUtils and DeviceHelper instances live as long as the presenter.
     */
    public LoginPresenter(ProgressFormContract.ProgressFormHost view) {
        this.view = new WeakReference<>(view);
        this.helper = new AepsUtils();
        this.utils = new DeviceHelper();
    }

    /**
     * Lets a recreated host take over without building a new presenter.
     */
    @Override
    public void bindHost(ProgressFormContract.ProgressFormHost host) {
        this.view = new WeakReference<>(host);
    }

    @Override
    public void showProgress(final EditText usernameField, final EditText passwordField, Button button, ProgressBar progressBar, final Activity activity, TextView loadingStatus, CheckBox rememberMeParameter) {
        usernameInput = usernameField;
        passwordInput = passwordField;
        rememberMeBox = rememberMeParameter;
        // The trimmed copies are kept in fields and are the ones written to KeyLoginDetails after
        // a successful login.
        username = usernameField.getText().toString().trim();
        password = passwordField.getText().toString().trim();
        loginButton = button;
        // The device id is read once here and sent with the authentication request.
        deviceId = helper.getAndroidId(activity);

        // If building the encrypted store or reading it fails, all five values fall back to empty.
        // The empty expiry date then makes checkLicenseExpiry fail, so expired keeps its earlier
        // value.
        try {
            String prefKey = helper.getPrefsKey(activity);
            SharedPreferences detailPrefs = new EncryptedPrefsBuilder().withContext(MyApp.getInstance()).withEncryptedKeys(true).withEncryptedValues(true).withPreferenceName("DetailPref").withPassword(prefKey).build();

            firmName = detailPrefs.getString("FirmName","").toString();
            logoUrl = detailPrefs.getString("LOGOURL","");
            expireDate = detailPrefs.getString("EXPIREDATE", "");
            serviceIdText = detailPrefs.getString("SERVICEIDFOUND", "");
            licenseType = detailPrefs.getString("LICENSETYPE", "");
        } catch (Exception e) {
            firmName = "";
            expireDate = "";
            logoUrl = "";
            serviceIdText = "";
            licenseType = "";
            e.printStackTrace();
        }
        // With "true" or "false" the flag follows the stored text. With empty or other text it
        // stays as it was, so a failed read counts as no service.
        if (serviceIdText.equalsIgnoreCase("true"))
            serviceFound = true;
        if (serviceIdText.equalsIgnoreCase("false")) {
            serviceFound = false;
        }
        // Sets the static context before any request, because RequestBuilder2 is called from the
        // worker thread below.
        RequestBuilder2.appContext = activity.getApplicationContext();
        // The username is checked before the password, so only the first missing field is
        // reported; nothing else changes on these paths.
        if (username.isEmpty()) {
            getView().showToast(makeToast("Enter User Name"));
            return;
        } else if (password.isEmpty()) {
            getView().showToast(makeToast("Enter Password"));
            return;
        } else {
            checkLicenseExpiry();
            // An expired license blocks the request. Service found with Fullmode or Disablemode
            // gets the renewal message, Demomode gets the trial message, and any other license
            // type shows no dialog. No service gets the authorisation message.
            if (expired) {
                if (serviceFound == true) {
                    if (licenseType.equalsIgnoreCase("Fullmode") || licenseType.equalsIgnoreCase("Disablemode")) {
                        helper.showYesNoDialog("Warning", "Your LicenseKey has expired.Please contact your service provider to renew it.", activity);
                    } else if (licenseType.equalsIgnoreCase("Demomode")) {
                        helper.showYesNoDialog("Warning", "Your Trial License has Expired. To continue using this service, get a valid user License.", activity);
                    }
                } else if (serviceFound == false) {
                    helper.showYesNoDialog("Warning", "You don't have authentication to use this service.", activity);
                }

            } else {

                try {

                    // Disabled until the handler reaches a failure branch, so a second tap cannot
                    // start another request while one is running.
                    button.setEnabled(false);
                    // The network call runs off the calling thread; its only link back is the two
                    // messages sent to the handler.
                    worker = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                            // These reads are not trimmed, unlike the username and password fields
                            // checked above.
                            String username = usernameField.getText().toString();
                            String password = passwordField.getText().toString();
                            response = RequestBuilder2.authenticate(username, password, deviceId, "4", "nigoLetadilaV");
                            message = new Message();
                            message.what = 2;
                            handler.sendMessage(message);
                        }
                    });
                    worker.start();

                } catch (Exception exception) {

                }
            }

        }
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that creates the
     * presenter, so handleMessage and the UI work in it run there.
     */
    private Handler handler = new Handler() {
        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // The cast needs the host's getAppContext to return the Activity itself, not the
                // application context.
                waitDialog = helper.createProgressDialog("Wait", "Processing your request...", (Activity) getContext());
                waitDialog.show();
            }
            if (msg.what == 2) {
                // The dialog may be missing or already closed, so it is dismissed only when it is
                // showing.
                if (waitDialog != null) {
                    if (waitDialog.isShowing()) {
                        waitDialog.dismiss();
                    }
                }
                if (response != null) {
                    // STCODE decides the branch: 0 checks session keys, 77 shows a fixed
                    // server-busy text, and 1 and every other code show the server's STMSG.
                    int statusCode = Integer.parseInt(response.get("STCODE"));
                    if (statusCode == 0) {
                        String oldSessionId = response.get("OldSessionKey");
                        String newSessionId = response.get("FormSessionId");
                        // Success needs both keys present and OldSessionKey equal to
                        // FormSessionId; a missing key or a mismatch is an authentication failure.
                        if (oldSessionId != null && newSessionId != null) {

                            if (oldSessionId.equals(newSessionId)) {


                                // Deletes the backing XML files of three preference stores in this
                                // app's shared_prefs directory, if they exist.
                                String path1 = "/data/data/" + getContext().getApplicationContext().getPackageName() + "/shared_prefs/DistNewsTicketPref.xml";
                                File f1;
                                f1 = new File(path1);
                                if (f1.exists()) {
                                    f1.delete();
                                }

                                String path2 = "/data/data/" + getContext().getApplicationContext().getPackageName() + "/shared_prefs/CustNewsTicketPref.xml";
                                File f2;
                                f2 = new File(path2);
                                if (f2.exists()) {
                                    f2.delete();
                                }

                                String path3 = "/data/data/" + getContext().getPackageName() + "/shared_prefs/FreshnessPref.xml";
                                File f3;
                                f3 = new File(path3);
                                if (f3.exists()) {
                                    f3.delete();
                                }

                                // This session object is published as
                                // RequestBuilder2.currentSession further down, after the stores
                                // are written.
                                UserSession userSession = new UserSession();
                                userSession.setMobileNo(response.get("MOBNO"));
                                userSession.setSmsPin(response.get("SMSPWD"));
                                userSession.setBalance(response.get("BAL"));
                                userSession.setDiscount(response.get("DISC"));
                                userSession.setFirstName(response.get("FirstName"));
                                // Each key read with toString must be present, because get returns
                                // null for a missing key and toString would then throw inside the
                                // handler.
                                String mobNo = response.get("MOBNO").toString();
                                String smsPin = response.get("SMSPWD").toString();
                                String discount = response.get("DISCPATTERNTYPE").toString();
                                String FirstName = response.get("FirstName").toString();
                                String MiddleName = response.get("MiddleName").toString();
                                String LastName = response.get("LastName").toString();
                                String FirmName = response.get("FirmName").toString();
                                String MemberType = response.get("MemberType").toString();
                                String MemberID = response.get("MemberID").toString();
                                String Balance = response.get("BAL").toString();
                                String URL = response.get("URL").toString();
                                String ExpiredTime = response.get("ExpiredTime").toString();
                                String MemberNo = response.get("MemberNo").toString();
                                String MinBal = response.get("MinBal").toString();
                                String BalInquiryAmt = response.get("BalInquiryAmt").toString();
                                String Email = response.get("Email").toString();

                                String AutoNeftBit = response.get("AutoNeftBit").toString();
                                String NeftNoOfDays = response.get("NeftNoOfDays").toString();
                                String NEFTStatus = response.get("NEFTStatus").toString();
                                String NeftTime = response.get("NeftTime").toString();
                                String NeftAutoNoClient = response.get("NeftAutoNoClient").toString();


                                // Removing the file first means the rebuilt KeyLoginDetails store
                                // holds only this login's values.
                                String path = "/data/data/" + getContext().getApplicationContext().getPackageName() + "/shared_prefs/KeyLoginDetails.xml";
                                File file;
                                file = new File(path);
                                if (file.exists()) {
                                    file.delete();
                                }
                                // The same key from helper.getPrefsKey protects KeyLoginDetails
                                // and FreshnessPref, so both are read back with it.
                                String prefKey = helper.getPrefsKey((Activity) getContext());
                                keyPrefs = new EncryptedPrefsBuilder()
                                        .withContext(MyApp.getInstance())
                                        .withEncryptedKeys(true)
                                        .withEncryptedValues(true)
                                        .withPreferenceName("KeyLoginDetails")
                                        .withPassword(prefKey)
                                        .build();


                                keyPrefsEditor = keyPrefs.edit();
                                keyPrefsEditor.putString("MOBILENO", mobNo);
                                keyPrefsEditor.putString("SMSPIN", smsPin);
                                keyPrefsEditor.putString("FIRSTNAME", FirstName);
                                // These are the trimmed username and password fields from
                                // showProgress, because the locals with the same names are
                                // declared further down.
                                keyPrefsEditor.putString("LOGINPASSWORD", password);
                                keyPrefsEditor.putString("LOGINUSERNAME", username);
                                keyPrefsEditor.putString("DISCOUNTPATTERNTYPE", discount);
                                keyPrefsEditor.putString("MEMBERTYPE", MemberType);
                                keyPrefsEditor.putString("MEMBERID", MemberID);
                                keyPrefsEditor.putString("ClientBalance", Balance);
                                keyPrefsEditor.putString("MIDDLENAME", MiddleName);
                                keyPrefsEditor.putString("LASTNAME", LastName);
                                keyPrefsEditor.putString("FirmName", FirmName);
                                keyPrefsEditor.putString("URL", URL);
                                keyPrefsEditor.putString("ExpiredTime", ExpiredTime);

                                keyPrefsEditor.putString("MemberNo", MemberNo);
                                keyPrefsEditor.putString("MinBal", MinBal);
                                keyPrefsEditor.putString("BalInquiryAmt", BalInquiryAmt);
                                keyPrefsEditor.putString("Email", Email);

                                keyPrefsEditor.putString("AutoNeftBit", AutoNeftBit);
                                keyPrefsEditor.putString("NeftNoOfDays", NeftNoOfDays);
                                keyPrefsEditor.putString("NEFTStatus", NEFTStatus);
                                keyPrefsEditor.putString("NeftTime", NeftTime);
                                keyPrefsEditor.putString("NeftAutoNoClient", NeftAutoNoClient);

                                // commit writes synchronously, so the values are on disk before
                                // the OTP screen starts.
                                keyPrefsEditor.commit();

                                // The freshness store is rebuilt after its file was deleted above,
                                // so it holds only this response's OldSessionKey and
                                // NewSessionKey.
                                String oldFreshnessKey = response.get("OldSessionKey");
                                String newFreshnessKey = response.get("NewSessionKey");

                                SharedPreferences freshnessPrefs = new EncryptedPrefsBuilder()
                                        .withContext(MyApp.getInstance())
                                        .withEncryptedKeys(true)
                                        .withEncryptedValues(true)
                                        .withPreferenceName("FreshnessPref")
                                        .withPassword(prefKey)
                                        .build();

                                SharedPreferences.Editor freshnessEditor = freshnessPrefs.edit();
                                freshnessEditor.putString("OldFreshnessKey", oldFreshnessKey);
                                freshnessEditor.putString("NewFreshnessKey", newFreshnessKey);
                                freshnessEditor.commit();


                                RequestBuilder2.currentSession = userSession;
                                // These locals read the input fields again without trimming, and
                                // they are what the remembered-login store keeps.
                                String username = usernameInput.getText().toString();
                                String password = passwordInput.getText().toString();
                                // Ticked: saveLogin, username and password go to the prefsName
                                // store. Unticked: the input fields are cleared.
                                if (rememberMeBox.isChecked()) {
                                    String prefsKey = helper.getPrefsKey((Activity) getContext());
                                    savedLoginPrefs = new EncryptedPrefsBuilder()
                                            .withContext(MyApp.getInstance())
                                            .withEncryptedKeys(true)
                                            .withEncryptedValues(true)
                                            .withPreferenceName(prefsName)
                                            .withPassword(prefsKey)
                                            .build();
                                    savedLoginEditor = savedLoginPrefs.edit();
                                    savedLoginEditor.putBoolean("saveLogin", true);
                                    savedLoginEditor.putString("LOGINUSERNAME", username);
                                    savedLoginEditor.putString("LOGINPASSWORD", password);
                                    savedLoginEditor.commit();
                                } else {
                                    usernameInput.setText("");
                                    passwordInput.setText("");
                                }


                                // Finishing the login activity after starting the OTP screen takes
                                // the login form out of the back stack.
                                Intent intent = new Intent(((Activity) getContext()), Activity_Login_OTP.class);
                                ((Activity) getContext()).startActivity(intent);
                                ((Activity) getContext()).finish();


                            } else {
                                // The keys differ here, so the button comes back for another try.
                                loginButton.setEnabled(true);
                                helper.showStatusDialog("Authnetication Failed!!!", (Activity) getContext());
                            }
                        } else {
                            loginButton.setEnabled(true);
                            helper.showStatusDialog("Authnetication Failed!!!", (Activity) getContext());
                        }
                    } else if (statusCode == 1) {
                        loginButton.setEnabled(true);
                        String stMsg = response.get("STMSG");
                        helper.showStatusDialog(stMsg, (Activity) getContext());
                    } else if (statusCode == 77) {
                        loginButton.setEnabled(true);
                        helper.showStatusDialog("The server is temporarily unable to process your request. Try again later.", (Activity) getContext());
                    } else {
                        loginButton.setEnabled(true);
                        String stMsg = response.get("STMSG");
                        helper.showStatusDialog(stMsg, (Activity) getContext());
                    }
                } else {
                    loginButton.setEnabled(true);
                    helper.showStatusDialog("Your internet connection might be slow. Please connect to working internet connection.", (Activity) getContext());
                }

            }
        }
    };

    /**
     * The field is always given a new WeakReference, so a departed host usually shows up as a null
     * result, not as this exception.
     */
    private ProgressFormContract.ProgressFormHost getView() throws NullPointerException {
        if (this.view != null) {
            return this.view.get();
        } else {
            throw new NullPointerException("View is unavailable");
        }
    }

    /**
     * Returns null when the host is gone, because the NullPointerException from calling through a
     * null view is caught here.
     */
    public Context getContext() {
        Context context = null;
        try {
            context = getView().getAppContext();
        } catch (NullPointerException e) {
        }
        return context;
    }

    public void setCallback(ProgressFormPresenter callback) {
        this.callback = callback;
    }

    /**
     * Uses the host's getContext, not getAppContext as the dialogs do.
     */
    private Toast makeToast(String message) {
        return Toast.makeText(this.getView().getContext(), message, Toast.LENGTH_SHORT);
    }

    // Sets the expired flag by comparing today's date with the date part of the stored expiry date.
    private void checkLicenseExpiry() {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            // The date part is everything before 'T'. Without a 'T', indexOf gives -1, substring
            // throws, and the flag stays as it was.
            int timeIndex = expireDate.indexOf("T");
            Date expiry = format.parse(expireDate.substring(0, timeIndex));
            // Formatting and parsing today again drops the time of day, so the two dates compare
            // by calendar day only.
            Date today = format.parse(format.format(Calendar.getInstance().getTime()));
            // On the expiry day itself compareTo is 0 and neither branch runs, so the flag keeps
            // its value. For example, with today one day after the stored date the result is
            // positive and expired becomes true.
            if (today.compareTo(expiry) < 0) {
                expired = false;
            }
            if (today.compareTo(expiry) > 0) {
                expired = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
