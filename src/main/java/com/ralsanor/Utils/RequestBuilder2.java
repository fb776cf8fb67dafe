/*
 * Turns each screen's request into one SOAP call and hands back the reply as a map, an XML string,
 * a Gson bean or a transaction list. Every public method ends in callRaw, which builds a REQ
 * payload, encodes it, posts it through soapCall and decodes the method's Result text. call,
 * callJson and getTransactionHistory then reshape that text, turning an "Error:" reply into a
 * BTRESP with STCODE 1 so callers read one format. Static fields hold the application context, the
 * two sessions that PinSource reads, and the home balance shared across screens.
 */
package com.ralsanor.Utils;

import android.content.Context;

import com.google.gson.Gson;
import com.ralsanor.MyApp;
import com.ralsanor.Pojo.AEPSTrnHstResponseBean;
import com.ralsanor.Pojo.MyTransactionBean;
import com.ralsanor.Pojo.ReceiptDetailResponseBean;
import com.ralsanor.Pojo.WithdrawBankHistoryResponseBean;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The app's request layer. Each method makes one blocking SOAP 1.1 call to the web service
 * (AepsUtils.getWebServiceUrl), so it must run off the UI thread, and returns the parsed reply.
 * The request travels as one sRequest parameter: a REQ element with one child per value, encoded
 * with ResponseDecoder. The reply is the encoded BTRESP text (XML, or JSON for the history beans),
 * or plain text starting with "Error:". No method throws: any failure returns null, which callers
 * treat as a slow connection.
 */
public class RequestBuilder2 {

    /**
     * When set, soapCall uses it; otherwise the context from MyApp supplies the web service URL.
     */
    public static Context appContext;
    /**
     * PinSource reads both session fields and takes this one first when both are set.
     */
    public static UserSession currentSession;
    public static UserSession userSession;
    /**
     * Created eagerly, so screens can read or set the balance before any fetch has run.
     */
    public static BalanceInfo balanceInfo = new BalanceInfo();

    /** Last balance shown on the home screen. */
    public static class BalanceInfo {
        /**
         * Starts empty, so getBalance returns null only if a caller has set null.
         */
        private String balance = "";

        public void setBalance(String balance) {
            this.balance = balance;
        }

        public String getBalance() {
            return balance;
        }
    }

    /** The SMS PIN of the member logged in last (password login or fingerprint login). */
    public static class PinSource {
        public static String getPin() {
            // When both sessions are set, currentSession wins; when neither is set, the result is
            // null.
            UserSession session = currentSession != null ? currentSession : userSession;
            return session == null ? null : session.getSmsPin();
        }
    }

    // ---------------------------------------------------------------- login

    /** methodName is the SOAP method the caller names, sent as given. */
    public static HashMap<String, String> authenticate(String userName, String password, String deviceId, String channel, String methodName) {
        // A fresh key for each attempt: 12 random bytes as 24 hex characters, sent as SessionKey
        // and also copied into the reply.
        String formSessionId = newFormSessionId();
        // Goes through call, so an "Error:" reply still arrives as a map with STCODE 1 and the
        // text in STMSG; only a transport or parse failure gives null.
        HashMap<String, String> reply = call(methodName, "UserName", userName, "Password", password, "DeviceID", deviceId,
                "Channel", channel, "SessionKey", formSessionId);
        // The reply is the server's answer to this very request only if it echoes the key sent.
        if (reply != null) reply.put("FormSessionId", formSessionId);
        return reply;
    }

    /**
     * Same arguments, same SOAP method as authenticate; a second entry point only.
     */
    public static HashMap<String, String> sendLoginRequest(String userName, String password, String deviceId, String channel, String methodName) {
        return authenticate(userName, password, deviceId, channel, methodName);
    }

    /** Forgot password: methodName is the SOAP method the caller names, sent as given. */
    public static HashMap<String, String> submitMobileRequest(String mobileNo, String channel, String methodName) {
        // Same per-request key scheme as authenticate: the key sent as SessionKey comes back under
        // FormSessionId, so the caller can match the reply to this request.
        String formSessionId = newFormSessionId();
        HashMap<String, String> reply = call(methodName, "MobileNo", mobileNo, "Channel", channel, "SessionKey", formSessionId);
        if (reply != null) reply.put("FormSessionId", formSessionId);
        return reply;
    }

    // ---------------------------------------------------------------- profile, password, PIN, mobile, e-mail

    public static HashMap<String, String> getProfile(String mobileNo, String pin, String sessionKey) {
        // Most calls below send the member's MobileNo, SMSPWD and SessionKey; child elements go
        // out in the order the pairs are given to call.
        return call("getProfile", "MobileNo", mobileNo, "SMSPWD", pin, "SessionKey", sessionKey);
    }

    public static HashMap<String, String> fetchMemberProfile(String mobileNo, String pin, String sessionKey) {
        return getProfile(mobileNo, pin, sessionKey);
    }

    /** My Account row 4: a new SMS PIN for the member logged in; channel as in the login ("4"). */
    public static HashMap<String, String> fetchResponseMap(String mobileNo, String channel, String sessionKey) {
        // Unlike its neighbours it sends no SMSPWD, only MobileNo, Channel and SessionKey.
        return call("fetchResponseMap", "MobileNo", mobileNo, "Channel", channel, "SessionKey", sessionKey);
    }

    public static HashMap<String, String> getContactUsDetails(String mobileNo, String pin, String sessionKey) {
        return call("getContactUsDetails", "MobileNo", mobileNo, "SMSPWD", pin, "SessionKey", sessionKey);
    }

    public static HashMap<String, String> requestOtp(String mobileNo, String pin, String sessionKey) {
        // Takes no OTP itself; of the calls here, verifyOtpAndChangePassword, changeSmsPin,
        // changeMobileNumber and submitEmailChange are the ones that carry one.
        return call("requestOtp", "MobileNo", mobileNo, "SMSPWD", pin, "SessionKey", sessionKey);
    }

    public static HashMap<String, String> verifyOtpAndChangePassword(String mobileNo, String pin, String oldPassword, String newPassword, String otp, String sessionKey) {
        // Both passwords travel inside the encoded payload; escape changes only &, < and >, so
        // every other character passes through unchanged.
        return call("verifyOtpAndChangePassword", "MobileNo", mobileNo, "SMSPWD", pin, "OldPassword", oldPassword,
                "NewPassword", newPassword, "OTP", otp, "SessionKey", sessionKey);
    }

    public static HashMap<String, String> sendSmsPinOtpRequest(String mobileNo, String pin, String sessionKey) {
        return call("sendSmsPinOtpRequest", "MobileNo", mobileNo, "SMSPWD", pin, "SessionKey", sessionKey);
    }

    public static HashMap<String, String> changeSmsPin(String mobileNo, String pin, String newPin, String otp, String sessionKey) {
        // The current PIN goes as SMSPWD and the new one as NewPin, next to the OTP.
        return call("changeSmsPin", "MobileNo", mobileNo, "SMSPWD", pin, "NewPin", newPin, "OTP", otp, "SessionKey", sessionKey);
    }

    public static HashMap<String, String> sendChangeMobileOtp(String mobileNo, String pin, String sessionKey) {
        return call("sendChangeMobileOtp", "MobileNo", mobileNo, "SMSPWD", pin, "SessionKey", sessionKey);
    }

    public static HashMap<String, String> changeMobileNumber(String mobileNo, String pin, String oldMobileNo, String newMobileNo, String otp, String sessionKey) {
        return call("changeMobileNumber", "MobileNo", mobileNo, "SMSPWD", pin, "OldMobileNo", oldMobileNo,
                "NewMobileNo", newMobileNo, "OTP", otp, "SessionKey", sessionKey);
    }

    public static HashMap<String, String> requestEmailChangeOtp(String mobileNo, String pin, String sessionKey) {
        return call("requestEmailChangeOtp", "MobileNo", mobileNo, "SMSPWD", pin, "SessionKey", sessionKey);
    }

    public static HashMap<String, String> submitEmailChange(String mobileNo, String pin, String oldEmail, String newEmail, String otp, String sessionKey) {
        // Old and new addresses are separate elements, each escaped on its own.
        return call("submitEmailChange", "MobileNo", mobileNo, "SMSPWD", pin, "OldEmail", oldEmail, "NewEmail", newEmail,
                "OTP", otp, "SessionKey", sessionKey);
    }

    // ---------------------------------------------------------------- member bank accounts

    /**
     * The AEPS banks: the decoded reply XML, a BTRESP with one Bank element (BankId, BankName,
     * BankUrl, IsDeposit, IsWithdraw, IsBalance, IsAadhaarPay) per bank.
     */
    public static String getBankList(String mobileNo, String pin, String sessionKey) {
        String reply = callRaw("getBankList", "MobileNo", mobileNo, "SMSPWD", pin, "SessionKey", sessionKey);
        // A null reply stays null, because errorXml returns null for it; an "Error:" text becomes
        // a BTRESP with STCODE 1, so the caller parses one XML shape either way.
        return reply == null || reply.startsWith("Error:") ? errorXml(reply) : reply;
    }

    /**
     * Returns the decoded reply XML: a BTRESP with one Bank element per saved account of the
     * member (bankId "0": all of them).
     */
    public static String getMemberBankList(String mobileNo, String pin, String bankId, String sessionKey) {
        // Same SOAP method as the three-argument overload below, with one extra BankID element.
        String reply = callRaw("getMemberBankList", "MobileNo", mobileNo, "SMSPWD", pin, "BankID", bankId, "SessionKey", sessionKey);
        return reply == null || reply.startsWith("Error:") ? errorXml(reply) : reply;
    }

    /** The banks an account can be added with: a BTRESP with one Bank element (BankID, BankName) per bank. */
    public static String getMemberBankList(String mobileNo, String pin, String sessionKey) {
        // Sends no BankID element at all, so the server sees the same method with one child fewer
        // than the overload above.
        String reply = callRaw("getMemberBankList", "MobileNo", mobileNo, "SMSPWD", pin, "SessionKey", sessionKey);
        return reply == null || reply.startsWith("Error:") ? errorXml(reply) : reply;
    }

    public static String fetchMemberBankList(String mobileNo, String pin, String bankId, String sessionKey) {
        return getMemberBankList(mobileNo, pin, bankId, sessionKey);
    }

    /** mode "1" adds an account, "2" updates the account numbered autoNo, "9" deletes it. */
    public static HashMap<String, String> manageSelfBank(String mobileNo, String pin, String bankId, String branchName, String accountHolderName,
                                                         String accountNo, String ifsc, String autoNo, String mode, String sessionKey) {
        // Every field is sent whatever the mode; the nine-argument addMemberBank fills AutoNo with
        // "0".
        return call("manageSelfBank", "MobileNo", mobileNo, "SMSPWD", pin, "BankID", bankId, "BranchName", branchName,
                "AccountHolderName", accountHolderName, "AccountNo", accountNo, "IFSCCode", ifsc, "AutoNo", autoNo,
                "Mode", mode, "SessionKey", sessionKey);
    }

    public static HashMap<String, String> addMemberBank(String mobileNo, String pin, String bankId, String branchName, String accountHolderName,
                                                        String accountNo, String ifsc, String autoNo, String mode, String sessionKey) {
        return manageSelfBank(mobileNo, pin, bankId, branchName, accountHolderName, accountNo, ifsc, autoNo, mode, sessionKey);
    }

    public static HashMap<String, String> addMemberBank(String mobileNo, String pin, String bankId, String branchName, String accountHolderName,
                                                        String accountNo, String ifsc, String mode, String sessionKey) {
        // For callers with no account number to pass, AutoNo is sent as "0".
        return manageSelfBank(mobileNo, pin, bankId, branchName, accountHolderName, accountNo, ifsc, "0", mode, sessionKey);
    }

    /** Saves the Auto NEFT settings, in the order Activity_AutoNeft passes them through StatementRequestPresenter. */
    public static HashMap<String, String> requestStatement(String mobileNo, String pin, String dateTime, String days, String status, String bankName,
                                                           String branchName, String accountNo, String ifsc, String autoNo, String sessionKey) {
        // Values go out in argument order: DateTime, Days and Status first, then the bank account
        // fields and AutoNo.
        return call("requestStatement", "MobileNo", mobileNo, "SMSPWD", pin, "DateTime", dateTime, "Days", days, "Status", status,
                "BankName", bankName, "BranchName", branchName, "AccountNo", accountNo, "IFSCCode", ifsc, "AutoNo", autoNo,
                "SessionKey", sessionKey);
    }

    // ---------------------------------------------------------------- wallets

    /** Both wallet balances: BAL (main) and AEPSWallet. */
    public static HashMap<String, String> fetchBalance(String mobileNo, String pin, String sessionKey) {
        // Read through call, so the two balances are the BAL and AEPSWallet entries of the
        // returned map; a failed request gives null, not zeros.
        return call("fetchBalance", "MobileNo", mobileNo, "SMSPWD", pin, "SessionKey", sessionKey);
    }

    public static HashMap<String, String> transferAepsBalance(String mobileNo, String pin, String deviceInfo, String networkInfo, String appInfo,
                                                              String amount, String remarks, String sessionKey) {
        // Device, network and app descriptions ride along with the amount; any null among them is
        // sent as an empty element, since escape returns an empty string for null.
        return call("transferAepsBalance", "MobileNo", mobileNo, "SMSPWD", pin, "DeviceInfo", deviceInfo, "NetworkInfo", networkInfo,
                "AppInfo", appInfo, "Amount", amount, "Remarks", remarks, "SessionKey", sessionKey);
    }

    public static HashMap<String, String> withdrawToBank(String mobileNo, String pin, String deviceId, String deviceInfo, String amount, String bankName,
                                                         String branchName, String accountNo, String ifsc, String bankAutoNo, String remarks, String sessionKey) {
        // The saved account's AutoNo is sent together with its bank name, branch, number and IFSC,
        // each as given.
        return call("withdrawToBank", "MobileNo", mobileNo, "SMSPWD", pin, "DeviceID", deviceId, "DeviceInfo", deviceInfo, "Amount", amount,
                "BankName", bankName, "BranchName", branchName, "AccountNo", accountNo, "IFSCCode", ifsc, "AutoNo", bankAutoNo,
                "Remarks", remarks, "SessionKey", sessionKey);
    }

    // ---------------------------------------------------------------- AEPS transactions

    /**
     * Registers an AEPS transaction (serviceType 1 balance inquiry, 2 deposit, 3 withdrawal...) and
     * gets its TRNID, Stan, RequestID, TimeStamp and the DynamicURL the confirmation is posted to.
     */
    public static HashMap<String, String> buildRequest(String mobileNo, String pin, String aadhaarNo, String amount, String bankId, String deviceId,
                                                       String networkInfo, String imei, String customerMobileNo, String serviceType, String deviceType,
                                                       String deviceSerial, String sessionKey) {
        // The amount is sent as the caller's text, with no formatting here, unlike
        // RequestBuilder's conversion to paise.
        return call("buildRequest", "MobileNo", mobileNo, "SMSPWD", pin, "AadharNo", aadhaarNo, "Amount", amount, "BankID", bankId,
                "DeviceID", deviceId, "NetworkInfo", networkInfo, "IMEINo", imei, "CustomerMobileNo", customerMobileNo,
                "ServiceType", serviceType, "DeviceType", deviceType, "DeviceSerial", deviceSerial, "SessionKey", sessionKey);
    }

    public static HashMap<String, String> sendAuthRequest(String mobileNo, String pin, String aadhaarNo, String amount, String bankId, String deviceId,
                                                          String networkInfo, String imei, String customerMobileNo, String serviceType, String deviceType,
                                                          String deviceSerial, String sessionKey) {
        return buildRequest(mobileNo, pin, aadhaarNo, amount, bankId, deviceId, networkInfo, imei, customerMobileNo, serviceType, deviceType,
                deviceSerial, sessionKey);
    }

    /** Asks the server for the status of transaction trnNo (its TrnRefNo; same SOAP method, the server tells it by its TrnNo). */
    public static HashMap<String, String> buildRequest(String mobileNo, String pin, String deviceId, String deviceAddresses, String imei,
                                                       String trnNo, String sessionKey) {
        // Same method name as the registration overload; the two differ only in their children:
        // TrnNo here, the Aadhaar, amount and service fields there.
        return call("buildRequest", "MobileNo", mobileNo, "SMSPWD", pin, "DeviceID", deviceId, "DeviceInfo", deviceAddresses,
                "IMEINo", imei, "TrnNo", trnNo, "SessionKey", sessionKey);
    }

    /** Reports the outcome of a withdrawal that this device sent itself as an ISO message. */
    public static HashMap<String, String> postFinalRequest(String mobileNo, String pin, String deviceId, String agentId, String deviceList, String trnNo,
                                                           String stan, String trnType, String processingCode, String requestId, String authCode,
                                                           String accountBalance, String bcName, String responseCode, String responseMessage,
                                                           String bcLocation, String flag, String terminalId, String sessionKey) {
        // All nineteen values are sent as given and in this order; deviceList goes out as
        // DeviceInfo and authCode as UIDAIAuthCode, so element names differ from parameter names
        // there.
        return call("postFinalRequest", "MobileNo", mobileNo, "SMSPWD", pin, "DeviceID", deviceId, "AgentID", agentId, "DeviceInfo", deviceList,
                "TrnNo", trnNo, "STAN", stan, "TrnType", trnType, "ProcessingCode", processingCode, "RequestID", requestId,
                "UIDAIAuthCode", authCode, "AccountBal", accountBalance, "BCName", bcName, "ResponseCode", responseCode,
                "ResponseMessage", responseMessage, "BCLocation", bcLocation, "Flag", flag, "TerminalID", terminalId, "SessionKey", sessionKey);
    }

    /** Re-checks the status of the bank withdrawal referenceNo. */
    public static HashMap<String, String> sendBankHistoryRequest(String mobileNo, String pin, String deviceId, String deviceInfo, String location,
                                                                 String trnNo, String sessionKey) {
        // The transaction goes as TrnNo, together with the device id, description and location
        // text.
        return call("sendBankHistoryRequest", "MobileNo", mobileNo, "SMSPWD", pin, "DeviceID", deviceId, "DeviceInfo", deviceInfo,
                "Location", location, "TrnNo", trnNo, "SessionKey", sessionKey);
    }

    public static HashMap<String, String> registerComplaint(String mobileNo, String pin, String trnNo, String sessionKey) {
        return call("registerComplaint", "MobileNo", mobileNo, "SMSPWD", pin, "TrnNo", trnNo, "SessionKey", sessionKey);
    }

    // ---------------------------------------------------------------- histories and receipts

    public static AEPSTrnHstResponseBean fetchAepsTrnHistory(String mobileNo, String pin, String fromDate, String toDate, String pageNo,
                                                             String trnType, String sessionKey) {
        // The reply is JSON here; callJson wraps an "Error:" text as a BTRESP object so the same
        // Gson mapping applies, while null passes straight through.
        String json = callJson("fetchAepsTrnHistory", "MobileNo", mobileNo, "SMSPWD", pin, "FromDate", fromDate, "ToDate", toDate,
                "PageNo", pageNo, "TrnType", trnType, "SessionKey", sessionKey);
        return json == null ? null : new Gson().fromJson(json, AEPSTrnHstResponseBean.class);
    }

    public static AEPSTrnHstResponseBean getAepsTransactionHistory(String mobileNo, String pin, String fromDate, String toDate, String pageNo,
                                                                   String trnType, String sessionKey) {
        return fetchAepsTrnHistory(mobileNo, pin, fromDate, toDate, pageNo, trnType, sessionKey);
    }

    /** The mini statement's list: up to maxRecords AEPS transactions of every type from startIndex. */
    public static AEPSTrnHstResponseBean getTransactionHistory(String mobileNo, String pin, String fromDate, String toDate, String maxRecords,
                                                               String startIndex, String sessionKey) {
        // Reuses the fetchAepsTrnHistory SOAP method with PageNo fixed at "1" and TrnType at "0",
        // and adds MaxRecords and StartIndex elements.
        String json = callJson("fetchAepsTrnHistory", "MobileNo", mobileNo, "SMSPWD", pin, "FromDate", fromDate, "ToDate", toDate,
                "PageNo", "1", "TrnType", "0", "MaxRecords", maxRecords, "StartIndex", startIndex, "SessionKey", sessionKey);
        return json == null ? null : new Gson().fromJson(json, AEPSTrnHstResponseBean.class);
    }

    /**
     * The main-wallet transaction report. Element 0 of the list is the header record (status,
     * message, page count, session keys); the transactions follow.
     */
    public static List<MyTransactionBean> getTransactionHistory(String mobileNo, String pin, String fromDate, String toDate, String startIndex,
                                                                String customerMobileNo, String pageNo, String sessionKey) {
        try {
            // Uses callRaw, not call, because the reply repeats Trn elements, which a flat child
            // map would collapse into one entry.
            String xml = callRaw("getTransactionHistory", "MobileNo", mobileNo, "SMSPWD", pin, "FromDate", fromDate, "ToDate", toDate,
                    "StartIndex", startIndex, "CustomerMobileNo", customerMobileNo, "PageNo", pageNo, "SessionKey", sessionKey);
            // Null means the request itself failed; any reply at all, even an error, yields a list
            // whose element 0 is the header.
            if (xml == null) return null;
            List<MyTransactionBean> list = new ArrayList<>();
            MyTransactionBean header = new MyTransactionBean();
            list.add(header);
            // An "Error:" text is not XML, so it goes straight into the header's STMSG with STCODE
            // 1 and no transactions follow.
            if (xml.startsWith("Error:")) {
                header.setSTCODE("1");
                header.setSTMSG(xml);
                return list;
            }
            Element root = parseXml(xml);
            // Header values come from the root's direct children only, so fields nested inside Trn
            // elements do not leak in.
            HashMap<String, String> fields = childTexts(root);
            header.setSTCODE(fields.get("STCODE"));
            header.setSTMSG(fields.get("STMSG"));
            header.setTotalPages(fields.get("TotalPages"));
            header.setTransactions(fields.get("Transactions"));
            header.setOldFreshnessKey(fields.get("OldSessionKey"));
            header.setNewFreshnessKey(fields.get("NewSessionKey"));
            // getElementsByTagName searches all descendants, so Trn rows are found at any depth; a
            // reply with none yields just the header.
            NodeList rows = root.getElementsByTagName("Trn");
            for (int i = 0; i < rows.getLength(); i++) {
                // A field missing from a row becomes null in the bean, since HashMap.get returns
                // null for it.
                HashMap<String, String> row = childTexts((Element) rows.item(i));
                MyTransactionBean bean = new MyTransactionBean();
                bean.setTransaNo(row.get("TrnNo"));
                bean.setTrnDate(row.get("TrnDate"));
                bean.setServiceName(row.get("ServiceName"));
                bean.setCustomerMobile(row.get("CustomerMobileNo"));
                bean.setAmount(row.get("Amount"));
                bean.setOprTrnNo(row.get("OprTrnNo"));
                bean.setRTDiscRs(row.get("RTDiscRs"));
                bean.setDiscountPercentage(row.get("DiscountPercentage"));
                bean.setStatus(row.get("Status"));
                bean.setComplaintStatus(row.get("ComplaintStatus"));
                bean.setComplaintStatusTxt(row.get("ComplaintStatusTxt"));
                bean.setTQStatus(row.get("TQStatus"));
                bean.setRemarks(row.get("Remarks"));
                list.add(bean);
            }
            return list;
        } catch (Exception e) {
            // Malformed XML or any other failure drops the whole list, header included.
            e.printStackTrace();
            return null;
        }
    }

    public static WithdrawBankHistoryResponseBean fetchWithdrawBankHistory(String mobileNo, String pin, String fromDate, String toDate, String pageNo,
                                                                           String trnNo, String trnType, String sessionKey) {
        String json = callJson("fetchWithdrawBankHistory", "MobileNo", mobileNo, "SMSPWD", pin, "FromDate", fromDate, "ToDate", toDate,
                "PageNo", pageNo, "TrnNo", trnNo, "TrnType", trnType, "SessionKey", sessionKey);
        return json == null ? null : new Gson().fromJson(json, WithdrawBankHistoryResponseBean.class);
    }

    public static ReceiptDetailResponseBean getReceiptDetails(String mobileNo, String pin, String deviceAddresses, String ipAddress, String deviceInfo,
                                                              String trnNo, String customerMobileNo, String sessionKey) {
        // deviceAddresses goes out as DeviceInfo and deviceInfo as DeviceDetail, so on the wire
        // the two device values sit under these element names.
        String json = callJson("getReceiptDetails", "MobileNo", mobileNo, "SMSPWD", pin, "DeviceInfo", deviceAddresses, "IPAddress", ipAddress,
                "DeviceDetail", deviceInfo, "TrnNo", trnNo, "CustomerMobileNo", customerMobileNo, "SessionKey", sessionKey);
        return json == null ? null : new Gson().fromJson(json, ReceiptDetailResponseBean.class);
    }

    // ---------------------------------------------------------------- transport

    /** The REQ payload: name/value pairs, in order, as child elements. */
    public static String buildPayload(String... nameValues) {
        StringBuilder sb = new StringBuilder("<REQ>");
        // Walks the pairs; a trailing name with no value is dropped, so ("A", "1", "B") gives
        // <REQ><A>1</A></REQ>.
        for (int i = 0; i + 1 < nameValues.length; i += 2) {
            // Only values are escaped; names are written raw, so they must already be valid XML
            // tag names.
            sb.append('<').append(nameValues[i]).append('>').append(escape(nameValues[i + 1])).append("</").append(nameValues[i]).append('>');
        }
        return sb.append("</REQ>").toString();
    }

    /** The reply as a map of the BTRESP child elements, or null on failure. */
    private static HashMap<String, String> call(String method, String... nameValues) {
        String reply = callRaw(method, nameValues);
        if (reply == null) return null;
        try {
            // An "Error:" text is put into BTRESP form first, so callers still get STCODE and
            // STMSG keys: "Error: timeout" gives {STCODE=1, STMSG=Error: timeout}.
            if (reply.startsWith("Error:")) return childTexts(parseXml(errorXml(reply)));
            // childTexts reads only the root's direct children; an element nested deeper comes
            // back as its parent's concatenated text.
            return childTexts(parseXml(reply));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The decoded JSON reply; a plain "Error:" reply becomes a BTRESP with STCODE 1. */
    private static String callJson(String method, String... nameValues) {
        String reply = callRaw(method, nameValues);
        // Null and any text not starting with "Error:" pass through untouched, so a reply that is
        // not JSON reaches Gson as is.
        if (reply == null || !reply.startsWith("Error:")) return reply;
        HashMap<String, String> bt = new HashMap<>();
        bt.put("STCODE", "1");
        bt.put("STMSG", reply);
        HashMap<String, Object> root = new HashMap<>();
        root.put("BTRESP", bt);
        // Serialises to an object with one BTRESP member holding STCODE "1" and the error text as
        // STMSG; key order within HashMap iteration does not matter to Gson.
        return new Gson().toJson(root);
    }

    /** Sends the SOAP request; returns the decoded reply text, the "Error:" text as is, or null. */
    private static String callRaw(String method, String... nameValues) {
        try {
            // Each value is escaped in buildPayload, then the whole REQ is encoded by
            // ResponseDecoder; soapCall escapes the encoded text once more for the envelope.
            String request = new ResponseDecoder().encode(buildPayload(nameValues));
            String result = soapCall(method, request);
            if (result == null) return null;
            // An "Error:" result is plain text from the service, so it skips decoding and reaches
            // callers as is.
            if (result.startsWith("Error:")) return result;
            // A decode failure lands in the catch below and becomes null, the same as no reply.
            return ResponseDecoder.decode(result);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String soapCall(String method, String sRequest) throws Exception {
        // Either context works; AepsUtils looks the address up again on every call.
        Context context = appContext != null ? appContext : MyApp.getAppContext();
        String url = new AepsUtils().getWebServiceUrl(context);
        // sRequest is escaped so the service receives the encoded payload as element text, not as
        // markup.
        String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<m:" + method + " xmlns:m=\"http://tempuri.org/\"><sRequest>" + escape(sRequest) + "</sRequest></m:" + method + ">"
                + "</soap:Body></soap:Envelope>";
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // 30 seconds to connect and 90 to read; a longer wait throws, which callRaw turns into
            // null.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(90000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            // SOAP 1.1 expects a quoted SOAPAction that matches the method element's namespace and
            // name.
            connection.setRequestProperty("SOAPAction", "\"http://tempuri.org/" + method + "\"");
            OutputStream out = connection.getOutputStream();
            out.write(envelope.getBytes(StandardCharsets.UTF_8));
            out.close();
            // Any status other than 200, a SOAP fault's 500 included, returns null without reading
            // the body.
            if (connection.getResponseCode() != 200) return null;
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) > 0; ) buffer.write(chunk, 0, n);
            in.close();
            // The body is decoded as UTF-8 whatever charset the response header names.
            Element root = parseXml(new String(buffer.toByteArray(), StandardCharsets.UTF_8));
            // Matches the element <method>Result in any namespace, such as getProfileResult for
            // getProfile; its text is the encoded reply, and a body without it gives null.
            NodeList results = root.getElementsByTagNameNS("*", method + "Result");
            return results.getLength() == 0 ? null : results.item(0).getTextContent();
        } finally {
            // Runs on return and on throw alike, so the connection is released either way.
            connection.disconnect();
        }
    }

    private static Element parseXml(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness is what getElementsByTagNameNS in soapCall needs, and it gives
        // childTexts local names without prefixes.
        factory.setNamespaceAware(true);
        Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        return document.getDocumentElement();
    }

    /** Text of each direct child element, by its tag name. */
    private static HashMap<String, String> childTexts(Element parent) {
        HashMap<String, String> map = new HashMap<>();
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                // getLocalName is null for nodes built without namespace support, so the node name
                // is the fallback.
                String name = child.getLocalName() != null ? child.getLocalName() : child.getNodeName();
                // A repeated tag keeps only its last text, because each later put overwrites the
                // earlier one.
                map.put(name, child.getTextContent());
            }
        }
        return map;
    }

    /** A plain "Error:" reply (or none) in the BTRESP form, STCODE 1 with the text as STMSG. */
    private static String errorXml(String message) {
        // Null in, null out, so callers can tell the no-reply case from an error text.
        if (message == null) return null;
        return "<BTRESP><STCODE>1</STCODE><STMSG>" + escape(message) + "</STMSG></BTRESP>";
    }

    private static String escape(String value) {
        if (value == null) return "";
        // The ampersand is replaced first, so the entities added for < and > are not escaped a
        // second time.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String newFormSessionId() {
        byte[] bytes = new byte[12];
        new SecureRandom().nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        // %02X pads each byte to two uppercase hex digits, so a byte 0x0A gives "0A" and the key
        // is always 24 characters long.
        for (byte b : bytes) sb.append(String.format("%02X", b));
        return sb.toString();
    }
}
