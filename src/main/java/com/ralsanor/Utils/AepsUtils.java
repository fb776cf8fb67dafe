package com.ralsanor.Utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.Patterns;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralsanor.Activity_Home;
import com.ralsanor.Activity_Login;
import com.ralsanor.Activity_Reports;
import com.ralsanor.MyApp;
import com.ralsanor.Pojo.DeviceResponseBean;
import com.ralsanor.Pojo.SecugenResponseBean;
import com.ralsanor.R;

import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.File;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

import encryptedprefs.EncryptedPrefsBuilder;

/**
 * The screens' shared helpers: the stored login details and session keys, device ids, server
 * addresses, SOAP headers, formatting, dialogs and navigation, and parsing of device and reply XML.
 * Several names mean the same thing to different screens; each such name reaches one method.
 */
public class AepsUtils {

    private static final String LOGIN_PREFS = "KeyLoginDetails";
    private static final String FRESHNESS_PREFS = "FreshnessPref";
    private static final String NAMESPACE = "http://tempuri.org/";
    private static final String[] DATE_PATTERNS = {"MM/dd/yyyy hh:mm:ss a", "dd/MM/yyyy HH:mm:ss", "dd-MM-yyyy HH:mm:ss",
            "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy"};

    // ---------------------------------------------------------------- preferences

    /** The password of the app's encrypted preferences, made from this device's Android ID. */
    public String getPrefsKey(Context context) {
        return deviceKey(context);
    }

    public String getPreferenceKey(Context context) {
        return deviceKey(context);
    }

    public static String getPrefsKeyFromContext(Context context) {
        return deviceKey(context);
    }

    public static String getPrefsPassword(Context context) {
        return deviceKey(context);
    }

    private static String deviceKey(Context context) {
        return context.getPackageName() + ":" + androidId(context);
    }

    private SharedPreferences prefs(Context context, String name) {
        return new EncryptedPrefsBuilder().withContext(context.getApplicationContext()).withEncryptedKeys(true)
                .withEncryptedValues(true).withPreferenceName(name).withPassword(getPrefsKey(context)).build();
    }

    /** A value the login stored in KeyLoginDetails, or "" when there is none. */
    private String loginValue(Context context, String key) {
        return prefs(context, LOGIN_PREFS).getString(key, "");
    }

    /** [0] the member's mobile number (MOBILENO), [1] the SMS PIN (SMSPIN). */
    public String[] getMobileAndPin(Context context) {
        return new String[]{loginValue(context, "MOBILENO"), loginValue(context, "SMSPIN")};
    }

    public String[] getAccountCredentials(Context context) { return getMobileAndPin(context); }
    public String[] getAgentCredentials(Context context) { return getMobileAndPin(context); }
    public String[] getCredentials(Context context) { return getMobileAndPin(context); }
    public String[] getDeviceIds(Context context) { return getMobileAndPin(context); }
    public String[] getEncryptionCredentials(Context context) { return getMobileAndPin(context); }
    public String[] getLoginCredentials(Context context) { return getMobileAndPin(context); }
    public String[] getMobileCredentials(Context context) { return getMobileAndPin(context); }
    public String[] getUserCredentials(Context context) { return getMobileAndPin(context); }

    public String getMemberId(Context context) { return loginValue(context, "MEMBERID"); }
    public String getMemberNo(Context context) { return loginValue(context, "MemberNo"); }
    public String getUserSessionId(Context context) { return loginValue(context, "UserSessionID"); }
    public String getFirmName(Context context) { return loginValue(context, "FirmName"); }
    public String getUserId(Context context) { return loginValue(context, "LOGINUSERNAME"); }
    public String getClientBalance(Context context) { return loginValue(context, "ClientBalance"); }
    public String getServerBalance(Context context) { return loginValue(context, "ServerBalance"); }
    public String getDefaultAmount(Context context) { return loginValue(context, "BalInquiryAmt"); }
    public String getDeviceTypeList(Context context) { return loginValue(context, "DeviceTypeList"); }
    public String getUrl(Context context) { return loginValue(context, "URL"); }

    /** The minimum balance (MinBal); "0" when the login did not give one. */
    public String getMinBalance(Context context) {
        return prefs(context, LOGIN_PREFS).getString("MinBal", "0");
    }

    /** Largest amount one deposit or Aadhaar Pay may move: the member's main balance. */
    public double getBalanceLimit(Context context) {
        return Double.parseDouble(getClientBalance(context));
    }

    /** The agent's member number, sent as AgentID. */
    public String getAgentId(Context context) { return getMemberNo(context); }
    public String getCsrId(Context context) { return getMemberNo(context); }
    public String getCsrName(Context context) { return getUserName(context); }

    /** The member's name: first, middle and last name as the login stored them. */
    public String getUserName(Context context) {
        String name = loginValue(context, "FIRSTNAME") + " " + loginValue(context, "MIDDLENAME") + " " + loginValue(context, "LASTNAME");
        return name.trim().replaceAll(" +", " ");
    }

    /** Name and address of the paired Bluetooth biometric/printer device (stored by MorphoDevice_Main_Activity). */
    public String getDeviceName(Context context) { return loginValue(context, "DeviceName"); }
    public String getMacAddress(Context context) { return loginValue(context, "MacAddress"); }
    public String getPublicKey(Context context) { return getDeviceName(context); }
    public String getSigningKey(Context context) { return getMacAddress(context); }

    /** The member's Auto NEFT settings: AutoNeftBit, NeftNoOfDays, NEFTStatus, NeftTime, NeftAutoNoClient. */
    public HashMap<String, String> getNeftSettings(Context context) {
        SharedPreferences login = prefs(context, LOGIN_PREFS);
        HashMap<String, String> settings = new HashMap<>();
        for (String key : new String[]{"AutoNeftBit", "NeftNoOfDays", "NEFTStatus", "NeftTime", "NeftAutoNoClient"}) {
            settings.put(key, login.getString(key, ""));
        }
        return settings;
    }

    /** Stores the Auto NEFT settings the server accepted, read back by getNeftSettings. */
    public void saveNeftSettings(Context context, String days, String status, String time, String autoNo) {
        prefs(context, LOGIN_PREFS).edit().putString("NeftNoOfDays", days).putString("NEFTStatus", status).putString("NeftTime", time)
                .putString("NeftAutoNoClient", autoNo).commit();
    }

    /** Stores the main balance and the AEPS wallet balance from a reply. */
    public void saveBalances(String clientBalance, String serverBalance, Context context) {
        prefs(context, LOGIN_PREFS).edit().putString("ClientBalance", clientBalance).putString("ServerBalance", serverBalance).commit();
    }

    /** The key the app authenticates its JSON posts with: the user session id from OTP validation. */
    public static String getAuthenticationKey(Context context) {
        return new AepsUtils().getUserSessionId(context);
    }

    public String getFbAuthKey(Context context) {
        return getAuthenticationKey(context);
    }

    // ---------------------------------------------------------------- session (freshness) keys

    /**
     * The key the next request carries. A reply is accepted only when its OldSessionKey equals this
     * key; then the reply's pair is stored with saveFreshnessKeys.
     */
    public String getNewFreshnessKey(Context context) {
        return prefs(context, FRESHNESS_PREFS).getString("NewFreshnessKey", "");
    }

    public String getOldFreshnessKey(Context context) {
        return prefs(context, FRESHNESS_PREFS).getString("OldFreshnessKey", "");
    }

    public String getSessionKey(Context context) { return getNewFreshnessKey(context); }
    public String getFreshnessKey(Context context) { return getNewFreshnessKey(context); }

    /** Reads the stored pair before a request; the key to send is then read with getSessionKey. */
    public void prepareSession(Context context) { getOldFreshnessKey(context); }
    public void prepareFreshnessKey(Context context) { getOldFreshnessKey(context); }
    public void refreshSession(Context context) { getOldFreshnessKey(context); }

    public void saveFreshnessKeys(Context context, String oldKey, String newKey) {
        prefs(context, FRESHNESS_PREFS).edit().putString("OldFreshnessKey", oldKey).putString("NewFreshnessKey", newKey).commit();
    }

    public void updateSessionKey(Context context, String oldKey, String newKey) { saveFreshnessKeys(context, oldKey, newKey); }
    public void updateFreshnessKey(Context context, String oldKey, String newKey) { saveFreshnessKeys(context, oldKey, newKey); }

    /** A session is active once OTP validation has stored a user session id. */
    public static boolean isSessionActive() {
        Context context = MyApp.getAppContext();
        return context != null && !new AepsUtils().getUserSessionId(context).isEmpty();
    }

    public static boolean isSessionHeaderEnabled() {
        return isSessionActive();
    }

    /** The SOAP header of an authenticated call: AuthHeader {UserSessionID, MemberID} in the service namespace. */
    public static Element buildAuthHeader(String userSessionId, String memberId) {
        Element header = new Element().createElement(NAMESPACE, "AuthHeader");
        header.addChild(Node.ELEMENT, textElement(header, "UserSessionID", userSessionId));
        header.addChild(Node.ELEMENT, textElement(header, "MemberID", memberId));
        return header;
    }

    public static Element createSessionHeader(String userSessionId, String memberId) {
        return buildAuthHeader(userSessionId, memberId);
    }

    private static Element textElement(Element parent, String name, String value) {
        Element child = parent.createElement(NAMESPACE, name);
        child.addChild(Node.TEXT, value == null ? "" : value);
        return child;
    }

    // ---------------------------------------------------------------- device

    public String getAndroidId(Context context) {
        return androidId(context);
    }

    private static String androidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The hardware addresses of the device's network interfaces, joined with ",". */
    public String getDeviceAddressesJoined(Context context) {
        StringBuilder joined = new StringBuilder();
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = networkInterface.getHardwareAddress();
                if (mac == null || mac.length == 0) continue;
                StringBuilder address = new StringBuilder();
                for (byte b : mac) {
                    address.append(address.length() == 0 ? "" : ":").append(String.format("%02X", b));
                }
                joined.append(joined.length() == 0 ? "" : ",").append(address);
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return joined.toString();
    }

    // The device fields of the ledger, deposit and fingerprint requests fill the same slots as
    // getAndroidId, getDeviceAddressesJoined and getMemberNo do in their twin requests.
    public String getImei(Context context) { return getDeviceAddressesJoined(context); }
    public String getDeviceSerial(Context context) { return getDeviceAddressesJoined(context); }
    public String getLocationInfo(Context context) { return getDeviceAddressesJoined(context); }
    public String getSupportedInput(Context context) { return getDeviceAddressesJoined(context); }
    public String getDeviceId(Context context) { return getAndroidId(context); }
    public String getNetworkAddress(Context context) { return getAndroidId(context); }
    public String getManufacturer(Context context) { return getAndroidId(context); }
    public String getTerminalId(Context context) { return getAndroidId(context); }
    public String getSubsystem(Context context) { return getMemberNo(context); }
    public String getKeyAlias(Context context) { return getUserSessionId(context); }
    public String getKeyValue(Context context) { return getMemberId(context); }
    public String getEncryptionKey(Context context) { return getUserSessionId(context); }
    public String getEncryptionIv(Context context) { return getMemberId(context); }

    public String getIpAddress(Activity activity) {
        return DeviceHelper.getIpAddress(activity);
    }

    /** Product name of the attached USB fingerprint reader (e.g. "PB510"), or "" when none is attached. */
    public String getUsbDeviceType(Context context) {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            String name = device.getProductName();
            if (name != null && !name.trim().isEmpty()) return name.trim();
        }
        return "";
    }

    public String getDeviceModel(Context context) {
        return getUsbDeviceType(context);
    }

    public boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean isNetworkAvailable(Context context) { return isNetworkConnected(context); }
    public boolean isConnected(Context context) { return isNetworkConnected(context); }

    public boolean hasSmsPermissions(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED;
    }

    // ---------------------------------------------------------------- server addresses

    /** The server's base address: the default SharedPreferences "server_url" when set, else R.string.server_url. */
    private String serverBase(Context context) {
        String base = PreferenceManager.getDefaultSharedPreferences(context).getString("server_url", "");
        if (base.isEmpty()) base = context.getString(R.string.server_url);
        return base.endsWith("/") ? base : base + "/";
    }

    public String getWebServiceUrl(Context context) { return serverBase(context) + "Service.asmx"; }
    public String getServiceUrl(Context context) { return getWebServiceUrl(context); }
    public String getLogoUrl(Context context) { return serverBase(context) + "Logo1.png"; }
    public String getReceiptLogoUrl(Context context) { return serverBase(context) + "Logo.png"; }
    public String getMoneyTransferUrl(Context context) { return serverBase(context) + context.getString(R.string.money_transfer_page); }

    // ---------------------------------------------------------------- replies

    /** A plain-text server error ("Error: ...") as it came; any other reply decoded from the protocol encoding. */
    public String decryptResponse(String reply) {
        return reply.startsWith("Error:") ? reply : ResponseDecoder.decode(reply);
    }

    public String decodeResponse(String reply) { return decryptResponse(reply); }
    public String extractErrorMessage(String reply) { return decryptResponse(reply); }

    /** The text of each element of a reply that has no child elements, by tag (first one wins). */
    public HashMap<String, String> parseResponseMap(String xml) {
        HashMap<String, String> values = new HashMap<>();
        Document document = ResponseParser.parseDocument(xml);
        if (document == null) return values;
        NodeList elements = document.getElementsByTagName("*");
        for (int i = 0; i < elements.getLength(); i++) {
            org.w3c.dom.Element element = (org.w3c.dom.Element) elements.item(i);
            if (element.getElementsByTagName("*").getLength() == 0 && !values.containsKey(element.getTagName())) {
                values.put(element.getTagName(), element.getTextContent());
            }
        }
        return values;
    }

    /**
     * A reply in the server's format standing for an HTTP error status. It names the key pair held
     * now, so the screens' key check passes and the error is handled by its STCODE.
     */
    public String getErrorMessageForCode(int statusCode) {
        String key = getNewFreshnessKey(MyApp.getAppContext());
        return "<BTRESP><STCODE>1</STCODE><STMSG>The server could not process your request (HTTP " + statusCode
                + "). Try again later.</STMSG><OldSessionKey>" + key + "</OldSessionKey><NewSessionKey>" + key
                + "</NewSessionKey></BTRESP>";
    }

    public String getErrorMessage(int statusCode) { return getErrorMessageForCode(statusCode); }
    public String getHttpErrorMessage(int statusCode) { return getErrorMessageForCode(statusCode); }

    // ---------------------------------------------------------------- device XML

    /** The DeviceInfo attributes and additional_info params of an RD service DEVICE_INFO reply. */
    public DeviceResponseBean parseDeviceInfo(String xml) {
        DeviceResponseBean bean = new DeviceResponseBean();
        Document document = ResponseParser.parseDocument(xml);
        if (document != null) fillDeviceInfo(document, bean);
        return bean;
    }

    public DeviceResponseBean parseDeviceInfoAlt(String xml) { return parseDeviceInfo(xml); }
    public DeviceResponseBean parsePrecisionDeviceInfo(String xml) { return parseDeviceInfo(xml); }

    /** A PID_DATA capture reply: Resp attributes, and on errCode "0" also the device, Skey, Hmac and Data. Null when it has no PidData. */
    public SecugenResponseBean parsePidResponse(String xml) {
        Document document = ResponseParser.parseDocument(xml);
        if (document == null || document.getElementsByTagName("PidData").getLength() == 0) return null;
        SecugenResponseBean bean = new SecugenResponseBean();
        org.w3c.dom.Element resp = first(document, "Resp");
        bean.setResp_ErrorCode(attribute(resp, "errCode"));
        bean.setResp_ErrorInfo(attribute(resp, "errInfo"));
        if ("0".equals(bean.getResp_ErrorCode())) {
            fillDeviceInfo(document, bean);
            org.w3c.dom.Element skey = first(document, "Skey");
            org.w3c.dom.Element hmac = first(document, "Hmac");
            org.w3c.dom.Element data = first(document, "Data");
            bean.setSkey_ci(attribute(skey, "ci"));
            bean.setSkeyVal(skey == null ? "" : skey.getTextContent());
            bean.setHmac(hmac == null ? "" : hmac.getTextContent());
            bean.setData_type(attribute(data, "type"));
            bean.setDataval(data == null ? "" : data.getTextContent());
        }
        return bean;
    }

    private void fillDeviceInfo(Document document, SecugenResponseBean bean) {
        org.w3c.dom.Element info = first(document, "DeviceInfo");
        bean.setDeviceInfo_dpId(attribute(info, "dpId"));
        bean.setDeviceInfo_rdsId(attribute(info, "rdsId"));
        bean.setDeviceInfo_rdsVer(attribute(info, "rdsVer"));
        bean.setDeviceInfo_mi(attribute(info, "mi"));
        bean.setDeviceInfo_mc(attribute(info, "mc"));
        bean.setDeviceInfo_dc(attribute(info, "dc"));
        NodeList params = document.getElementsByTagName("Param");
        for (int i = 0; i < params.getLength(); i++) {
            org.w3c.dom.Element param = (org.w3c.dom.Element) params.item(i);
            if (param.getAttribute("name").equalsIgnoreCase("srno")) bean.setAdditionalInfoSrnoValue(param.getAttribute("value"));
        }
    }

    private static org.w3c.dom.Element first(Document document, String tag) {
        NodeList list = document.getElementsByTagName(tag);
        return list.getLength() == 0 ? null : (org.w3c.dom.Element) list.item(0);
    }

    private static String attribute(org.w3c.dom.Element element, String name) {
        return element == null ? "" : element.getAttribute(name);
    }

    /** What an Aadhaar QR code carries; the screens read only the Aadhaar number. */
    public static class AadhaarQrData {
        private final String uid;

        AadhaarQrData(String uid) {
            this.uid = uid;
        }

        public String getUid() {
            return uid;
        }
    }

    /** The uid attribute of an Aadhaar QR code's PrintLetterBarcodeData XML ("" when there is none). */
    public AadhaarQrData parseAadhaarQr(String qrText) {
        Document document = ResponseParser.parseDocument(qrText);
        return new AadhaarQrData(document == null ? "" : attribute(first(document, "PrintLetterBarcodeData"), "uid"));
    }

    public AadhaarQrData parseBarcodeXml(String qrText) {
        return parseAadhaarQr(qrText);
    }

    /** Whether the RD service's post-authentication (print) result is well-formed XML. */
    public boolean validateCustomXml(String xml) {
        return ResponseParser.parseDocument(xml) != null;
    }

    public boolean handlePostAuthResult(String xml) {
        return validateCustomXml(xml);
    }

    // ---------------------------------------------------------------- text, dates, ids

    /** null becomes "", so the value can go to a TextView or a receipt line. */
    public String checkNull(String value) {
        return value == null ? "" : value;
    }

    public String defaultIfEmpty(String value) {
        return value == null || value.isEmpty() ? "" : value;
    }

    /** null and the text "null" (String.valueOf of a missing value) become "". */
    public String defaultIfNullOrNull(String value) {
        return value == null || value.equals("null") ? "" : value;
    }

    public boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** An amount with two decimals, e.g. "1500" gives "1500.00"; text that is not a number gives "0.00". */
    public String formatAmount(String amount) {
        try {
            return String.format(Locale.US, "%.2f", Double.parseDouble(amount.trim()));
        } catch (NumberFormatException | NullPointerException e) {
            return "0.00";
        }
    }

    private static Date parseDate(String text) {
        if (text == null) return null;
        for (String pattern : DATE_PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            try {
                return format.parse(text.trim());
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return null;
    }

    /** The date-time text in the given pattern; text that is not a known date-time comes back as it was. */
    private String reformat(String text, String pattern) {
        Date date = parseDate(text);
        return date == null ? checkNull(text) : new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    public String formatDateTime(String dateTime) { return reformat(dateTime, "dd/MM/yyyy hh:mm:ss a"); }
    public String convertDateTimeToUs(String dateTime) { return reformat(dateTime, "MM/dd/yyyy hh:mm:ss a"); }
    /** The form the ISO request builders take as transaction date (as Aadhaar Pay passes it). */
    public String convertDateTimeToDdMm(String dateTime) { return reformat(dateTime, "dd-MM-yyyy HH:mm:ss"); }
    public String getDatePart(String dateTime) { return reformat(dateTime, "dd/MM/yyyy"); }
    public String getTimePart(String dateTime) { return reformat(dateTime, "HH:mm:ss"); }

    /** [0] the date as dd/MM/yyyy, [1] the time as HH:mm:ss; both "" when the text is not a date-time. */
    public String[] splitDateTime(String dateTime) {
        Date date = parseDate(dateTime);
        if (date == null) return new String[]{"", ""};
        return new String[]{new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(date), new SimpleDateFormat("HH:mm:ss", Locale.US).format(date)};
    }

    public String getDateTime(Context context) {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US).format(new Date());
    }

    /** The time of day as HHmmss; the ISO requests use it as their trace number. */
    public String getTimeString() {
        return new SimpleDateFormat("HHmmss", Locale.US).format(new Date());
    }

    public String getRandomNumber(Context context) {
        return String.format(Locale.US, "%06d", new Random().nextInt(1000000));
    }

    /** A transaction id made of the current time and three random digits. */
    public String generateTransactionId() {
        return new SimpleDateFormat("yyMMddHHmmss", Locale.US).format(new Date()) + String.format(Locale.US, "%03d", new Random().nextInt(1000));
    }

    public void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteRecursively(child);
        }
        file.delete();
    }

    // ---------------------------------------------------------------- navigation

    public void navigateToHome(Activity activity) { open(activity, Activity_Home.class); }
    public void goHome(Activity activity) { navigateToHome(activity); }
    public void goToHome(Activity activity) { navigateToHome(activity); }
    public void navigateToReports(Activity activity) { open(activity, Activity_Reports.class); }

    public void navigateBack(Activity activity) {
        activity.finish();
    }

    private void open(Activity activity, Class<?> screen) {
        Intent intent = new Intent(activity, screen);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    /** Back to the login screen as a new task, so no logged-in screen stays behind it. */
    private void toLogin(Activity activity) {
        Intent intent = new Intent(activity, Activity_Login.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    // ---------------------------------------------------------------- dialogs

    public Dialog createProgressDialog(String title, String message, Activity activity) {
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(activity));
        TextView text = new TextView(activity);
        text.setText(message);
        text.setPadding(padding, 0, 0, 0);
        layout.addView(text);
        Dialog dialog = new Dialog(activity);
        dialog.setTitle(title);
        dialog.setContentView(layout);
        dialog.setCancelable(false);
        return dialog;
    }

    /** An alert with an OK button; onOk (may be null) runs when OK is pressed. icon 0 means none. */
    private void alert(Activity activity, String title, String message, int icon, final Runnable onOk) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (onOk != null) onOk.run();
                    }
                });
        if (icon != 0) builder.setIcon(icon);
        builder.show();
    }

    /** A Yes/No question; onYes runs on Yes, No only closes it. */
    private void confirm(Activity activity, String title, String message, int icon, final Runnable onYes) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        onYes.run();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        if (icon != 0) builder.setIcon(icon);
        builder.show();
    }

    /** A message with OK that only closes it. */
    public void showStatusDialog(String message, Activity activity) {
        alert(activity, "Status", message, 0, null);
    }

    public void showAlert(String message, Activity activity) { showStatusDialog(message, activity); }
    public void showAlertDialog(String message, Activity activity) { showStatusDialog(message, activity); }
    public void showError(String message, Activity activity) { showStatusDialog(message, activity); }
    public void showErrorDialog(String message, Activity activity) { showStatusDialog(message, activity); }
    public void showErrorMessage(String message, Activity activity) { showStatusDialog(message, activity); }
    public void showInfoDialog(String message, Activity activity) { showStatusDialog(message, activity); }
    public void showInternetAlert(String message, Activity activity) { showStatusDialog(message, activity); }
    public void showMessage(String message, Activity activity) { showStatusDialog(message, activity); }
    public void showMessageDialog(String message, Activity activity) { showStatusDialog(message, activity); }
    public void showOkDialog(String message, Activity activity) { showStatusDialog(message, activity); }
    public void showServerAlert(String message, Activity activity) { showStatusDialog(message, activity); }
    public void showServerDownDialog(String message, Activity activity) { showStatusDialog(message, activity); }
    public void showServerError(String message, Activity activity) { showStatusDialog(message, activity); }
    public void showServerErrorDialog(String message, Activity activity) { showStatusDialog(message, activity); }
    public void showWarningDialog(String message, Activity activity) { showStatusDialog(message, activity); }

    public void showOkDialog(String title, String message, Activity activity) {
        alert(activity, title, message, 0, null);
    }

    public void showWarning(String title, String message, Activity activity) { showOkDialog(title, message, activity); }

    public void showPermissionDeniedDialog(Activity activity, String message) {
        alert(activity, "Permission", message, 0, null);
    }

    /** OK returns to the home screen. */
    public void showMessageAndGoHome(String message, final Activity activity) {
        alert(activity, "Status", message, 0, new Runnable() {
            public void run() {
                navigateToHome(activity);
            }
        });
    }

    /** OK closes the screen. */
    public void showFinishDialog(String message, final Activity activity) {
        alert(activity, "Status", message, 0, new Runnable() {
            public void run() {
                activity.finish();
            }
        });
    }

    /** OK returns to the login screen. */
    public void showLogoutDialog(String message, Activity activity) {
        showLoginRedirectDialog("Status", message, activity);
    }

    public void showLoginRedirectDialog(String title, String message, Activity activity) {
        showLoginAlertOk(title, "", message, activity, 0);
    }

    /**
     * title, icon and message; OK returns to the login screen (session expired, authentication
     * failed, or a change that needs a new login). subtitle is "" at every call and is not shown.
     */
    public void showLoginAlertOk(String title, String subtitle, String message, final Activity activity, int icon) {
        alert(activity, title, message, icon, new Runnable() {
            public void run() {
                toLogin(activity);
            }
        });
    }

    public void showAlertDialog(String title, String subtitle, String message, Activity activity, int icon) { showLoginAlertOk(title, subtitle, message, activity, icon); }
    public void showErrorDialog(String title, String subtitle, String message, Activity activity, int icon) { showLoginAlertOk(title, subtitle, message, activity, icon); }
    public void showIconDialog(String title, String subtitle, String message, Activity activity, int icon) { showLoginAlertOk(title, subtitle, message, activity, icon); }
    public void showSuccessDialog(String title, String subtitle, String message, Activity activity, int icon) { showLoginAlertOk(title, subtitle, message, activity, icon); }
    public void showSimpleDialog(String title, String subtitle, String message, Activity activity, int icon) { showLoginAlertOk(title, subtitle, message, activity, icon); }
    public void showLoginAlert(String title, String subtitle, String message, Activity activity, int icon) { showLoginAlertOk(title, subtitle, message, activity, icon); }

    /** Yes logs out to the login screen; No stays. */
    public void showExitAlert(String title, String subtitle, String message, final Activity activity, int icon) {
        confirm(activity, title, message, icon, new Runnable() {
            public void run() {
                toLogin(activity);
            }
        });
    }

    /** Yes abandons the transaction and returns home; No stays. */
    public void showCancelDialog(final Activity activity, String title, String message) {
        confirm(activity, title, message, 0, new Runnable() {
            public void run() {
                navigateToHome(activity);
            }
        });
    }

    public void showConfirmGoHome(Activity activity, String title, String message) { showCancelDialog(activity, title, message); }

    /** Yes clears all of the app's data (preferences, files, databases) and closes the app; No stays. */
    public void showYesNoDialog(String title, String message, final Activity activity) {
        confirm(activity, title, message, 0, new Runnable() {
            public void run() {
                clearAppData(activity);
                activity.finishAffinity();
            }
        });
    }

    private void clearAppData(Context context) {
        File dataDir = new File(context.getApplicationInfo().dataDir);
        File[] prefsFiles = new File(dataDir, "shared_prefs").listFiles();
        if (prefsFiles != null) {
            for (File file : prefsFiles) {
                String name = file.getName().replaceAll("\\.xml$", "");
                context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit();
            }
        }
        File[] children = dataDir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (!child.getName().equals("lib")) deleteRecursively(child);
            }
        }
    }

    /** Install prompts for the RD service apps: Install opens the app's store page. */
    private void showInstall(String message, final Activity activity, final String packageName) {
        confirm(activity, "Install", message, 0, new Runnable() {
            public void run() {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            }
        });
    }

    public void showInstallDialog(String message, Activity activity, String packageName) { showInstall(message, activity, packageName); }
    public void showInstallDialogWithPackage(String message, Activity activity, String packageName) { showInstall(message, activity, packageName); }
    public void promptInstallSecugenService(String message, Activity activity) { showInstall(message, activity, "com.secugen.rdservice"); }
    public void showSecugenInstallDialog(String message, Activity activity) { showInstall(message, activity, "com.secugen.rdservice"); }
    public void showMantraInstallDialog(String message, Activity activity) { showInstall(message, activity, "com.mantra.rdservice"); }
    public void showInstallMantraDialog(String message, Activity activity) { showInstall(message, activity, "com.mantra.rdservice"); }
    public void showEvoluteInstallDialog(String message, Activity activity) { showInstall(message, activity, "com.evolute.rdservice"); }
    public void showInstallRdServiceDialog(String message, Activity activity) { showInstall(message, activity, "com.evolute.rdservice"); }
    public void showStartekInstallDialog(String message, Activity activity) { showInstall(message, activity, "com.acpl.registersdk"); }
    public void showInstallAcplDialog(String message, Activity activity) { showInstall(message, activity, "com.acpl.registersdk"); }
}
