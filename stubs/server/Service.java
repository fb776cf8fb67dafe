// Stand-in for the app's back-end server (not part of this repository): the SOAP methods, the OTP
// validation and the transaction confirmation. Requests and replies use the app's own encoding
// (com.ralsanor.Utils.ResponseDecoder). A request's sRequest is either the REQ element that
// RequestBuilder2 sends (named values) or a SecureParams payload (values between the fragments
// app.strings.StringDecoder gives, read by position).
package server;

import app.strings.StringDecoder;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralsanor.Utils.ResponseDecoder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class Service {

    public static final String OTP_PATH = "/api/ValidateOTP";
    public static final String TXN_PATH = "/api/ValidateTransaction";

    private final State state;

    public Service(State state) {
        this.state = state;
    }

    // ================================================================ request and reply forms

    /** One request: named values (RequestBuilder2's REQ) or positional values (SecureParams). */
    static class Req {
        final String method;
        final Map<String, String> named;
        final List<String> pos;
        String base;

        Req(String method, Map<String, String> named, List<String> pos) {
            this.method = method;
            this.named = named;
            this.pos = pos;
        }

        /** The value called name in a REQ payload, or the one at position in a SecureParams payload. */
        String get(String name, int position) {
            // a SecureParams payload carries the session key last
            if (named == null && position < 0 && name.equals("SessionKey")) position = pos.size() - 1;
            String v = named != null ? named.get(name) : (position >= 0 && position < pos.size() ? pos.get(position) : null);
            return v == null ? "" : v.trim();
        }

        String get(String name) {
            return get(name, -1);
        }
    }

    /** A BTRESP reply; values in insertion order, raw XML fragments appended after them. */
    static class Reply {
        final LinkedHashMap<String, String> f = new LinkedHashMap<>();
        final StringBuilder extra = new StringBuilder();

        Reply put(String k, Object v) {
            f.put(k, v == null ? "" : String.valueOf(v));
            return this;
        }

        String xml() {
            StringBuilder sb = new StringBuilder("<BTRESP>");
            for (Map.Entry<String, String> e : f.entrySet()) tag(sb, e.getKey(), e.getValue());
            return sb.append(extra).append("</BTRESP>").toString();
        }

        JsonObject json() {
            JsonObject bt = new JsonObject();
            for (Map.Entry<String, String> e : f.entrySet()) bt.addProperty(e.getKey(), e.getValue());
            return bt;
        }
    }

    static void tag(StringBuilder sb, String name, String value) {
        sb.append('<').append(name).append('>').append(esc(value)).append("</").append(name).append('>');
    }

    static String esc(String v) {
        return v == null ? "" : v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static class SoapResult {
        int status;
        String xml;
    }

    // ================================================================ SOAP

    public SoapResult soap(String envelope, String base) {
        SoapResult r = new SoapResult();
        String method = "";
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(envelope.getBytes(StandardCharsets.UTF_8)));
            Element body = (Element) doc.getElementsByTagNameNS("*", "Body").item(0);
            Element call = firstChild(body);
            // like an .asmx service, only methods of its own namespace are known
            if (!"http://tempuri.org/".equals(call.getNamespaceURI())) throw new IllegalArgumentException("Unknown namespace " + call.getNamespaceURI());
            method = call.getLocalName() != null ? call.getLocalName() : call.getNodeName();
            String sRequest = "";
            for (Element p = firstChild(call); p != null; p = nextSibling(p)) {
                String n = p.getLocalName() != null ? p.getLocalName() : p.getNodeName();
                if (n.equals("sRequest")) sRequest = p.getTextContent();
            }
            Req req = parseRequest(method, sRequest);
            req.base = base;
            String result = dispatch(req);
            r.status = 200;
            r.xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                    + "<" + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>" + esc(result) + "</" + method + "Result></"
                    + method + "Response></soap:Body></soap:Envelope>";
        } catch (Exception e) {
            e.printStackTrace();
            r.status = 500;
            r.xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                    + "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + esc(method + ": " + e) + "</faultstring></soap:Fault>"
                    + "</soap:Body></soap:Envelope>";
        }
        return r;
    }

    private static Element firstChild(Node n) {
        for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) if (c.getNodeType() == Node.ELEMENT_NODE) return (Element) c;
        return null;
    }

    private static Element nextSibling(Node n) {
        for (Node c = n.getNextSibling(); c != null; c = c.getNextSibling()) if (c.getNodeType() == Node.ELEMENT_NODE) return (Element) c;
        return null;
    }

    static Req parseRequest(String method, String sRequest) throws Exception {
        String plain = ResponseDecoder.decode(sRequest);
        if (plain.startsWith("<REQ>")) {
            Map<String, String> named = new LinkedHashMap<>();
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            Element root = f.newDocumentBuilder().parse(new ByteArrayInputStream(plain.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
            for (Element c = firstChild(root); c != null; c = nextSibling(c)) named.put(c.getNodeName(), c.getTextContent());
            return new Req(method, named, null);
        }
        return new Req(method, null, positional(plain));
    }

    /**
     * The values of a SecureParams payload in text order: the text between the fragment
     * StringDecoder.decode(n) and decode(n + 1), for the consecutive run of n the payload starts with.
     */
    static List<String> positional(String raw) {
        List<String> values = new ArrayList<>();
        int n = -1;
        for (int i = 0; i < 1000; i++) {
            String frag = StringDecoder.decode(i);
            if (raw.startsWith(frag) && (n < 0 || frag.length() > StringDecoder.decode(n).length())) n = i;
        }
        if (n < 0) return values;
        int pos = StringDecoder.decode(n).length();
        while (true) {
            String next = StringDecoder.decode(n + 1);
            int at = raw.indexOf(next, pos);
            if (at < 0) break;
            values.add(raw.substring(pos, at));
            pos = at + next.length();
            n++;
        }
        return values;
    }

    private String dispatch(Req req) throws Exception {
        String m = req.method;
        Object out;
        switch (m) {
            // RequestBuilder2 (named values)
            case "nigoLetadilaV": out = login(req); break;
            case "drowssaPegnahC": out = forgotPassword(req); break;
            case "getProfile": out = profile(req); break;
            case "fetchResponseMap": out = requestSmsPin(req); break;
            case "getContactUsDetails": out = contactUs(req); break;
            case "requestOtp": out = sendOtp(req, "password"); break;
            case "verifyOtpAndChangePassword": out = changePassword(req); break;
            case "sendSmsPinOtpRequest": out = sendOtp(req, "pin"); break;
            case "changeSmsPin": out = changePin(req); break;
            case "sendChangeMobileOtp": out = sendOtp(req, "mobile"); break;
            case "changeMobileNumber": out = changeMobile(req); break;
            case "requestEmailChangeOtp": out = sendOtp(req, "email"); break;
            case "submitEmailChange": out = changeEmail(req); break;
            case "getMemberBankList": out = memberBankList(req); break;
            case "getBankList": out = bankList(req); break;
            case "manageSelfBank": out = manageSelfBank(req); break;
            case "requestStatement": out = requestStatement(req); break;
            case "transferAepsBalance": out = transferAepsBalance(req); break;
            case "withdrawToBank": out = withdrawToBank(req); break;
            case "buildRequest": out = req.named != null && req.named.containsKey("TrnNo") ? trnStatus(req) : buildRequest(req); break;
            case "postFinalRequest": out = postFinalRequest(req); break;
            case "sendBankHistoryRequest": out = bankTxnStatus(req); break;
            case "registerComplaint": out = registerComplaint(req); break;
            case "fetchAepsTrnHistory": out = aepsHistory(req); break;
            case "getTransactionHistory": out = transactionReport(req); break;
            case "fetchWithdrawBankHistory": out = withdrawBankHistory(req); break;
            case "getReceiptDetails": out = receipt(req); break;
            case "fetchBalance": out = balance(req); break;
            // screens (SecureParams payloads)
            case "GetHtmlBlockDetail": out = htmlBlock(req); break;
            case "AEPSTransactionLedger": out = ledger(req, true); break;
            case "GetLedgerDetailV1": out = ledger(req, false); break;
            case "GETBCDHistory": out = moneyTransferHistory(req); break;
            case "GetDiscountMatrix": out = discountMatrix(req); break;
            case "EarningReport": out = earningReport(req); break;
            case "GetCities": out = cities(req); break;
            case "MemberEditInfoV1": out = editProfile(req); break;
            default:
                return "Error: Unknown method " + m;
        }
        if (out instanceof Reply) return new ResponseDecoder().encode(((Reply) out).xml());
        if (out instanceof JsonObject) return new ResponseDecoder().encode(out.toString());
        return (String) out; // a plain "Error:" text
    }

    // ================================================================ helpers

    /** Sets the rotated keys: OldSessionKey = the key the request sent, NewSessionKey = a new one. */
    private Reply keyed(Req req, State.Member m, String keyName, int keyPos) {
        Reply r = new Reply();
        String newKey = state.newKey();
        r.put("OldSessionKey", req.get(keyName, keyPos));
        r.put("NewSessionKey", newKey);
        if (m != null) m.sessionKey = newKey;
        return r;
    }

    private Reply keyed(Req req, State.Member m) {
        return keyed(req, m, "SessionKey", -1);
    }

    /** STCODE/STMSG in front of the reply's other values. */
    private static Reply status(Reply r, int code, String msg) {
        Reply s = new Reply();
        s.put("STCODE", code).put("STMSG", msg);
        s.f.putAll(r.f);
        s.extra.append(r.extra);
        return s;
    }

    /** The member a request names by mobile number and SMS PIN, or null. */
    private State.Member member(Req req, int mobilePos, int pinPos) {
        return state.byMobileAndPin(req.get("MobileNo", mobilePos), req.get("SMSPWD", pinPos));
    }

    private Reply denied(Req req, int keyPos) {
        return status(keyed(req, null, "SessionKey", keyPos), -2, "Session expired. Please login again.");
    }

    private static BigDecimal amount(String text) {
        try {
            return State.money(text);
        } catch (Exception e) {
            return null;
        }
    }

    // ================================================================ login, OTP

    private Reply login(Req req) {
        State.Member m = state.byUserName(req.get("UserName"));
        if (m == null || !m.password.equals(req.get("Password"))) {
            return status(keyed(req, null), 1, "Invalid user name or password.");
        }
        Reply r = keyed(req, m);
        r.put("FormSessionId", req.get("SessionKey"));
        m.userSessionId = "";
        state.issueOtp(m, "login", m.mobile);
        r.put("MOBNO", m.mobile).put("SMSPWD", m.smsPin).put("BAL", State.fmt(m.balance)).put("DISC", State.fmt(m.discount))
                .put("DISCPATTERNTYPE", "1").put("FirstName", m.firstName).put("MiddleName", m.middleName).put("LastName", m.lastName)
                .put("FirmName", m.firm).put("MemberType", m.memberType).put("MemberID", m.memberId)
                .put("URL", req.base + OTP_PATH.substring(1)).put("ExpiredTime", expiry()).put("MemberNo", m.memberNo)
                .put("MinBal", State.fmt(m.minBalance)).put("BalInquiryAmt", "0.00").put("Email", m.email)
                .put("AutoNeftBit", m.autoNeft ? "1" : "0").put("NeftNoOfDays", m.neftDays).put("NEFTStatus", m.neftStatus)
                .put("NeftTime", m.neftTime.isEmpty() ? State.now() : m.neftTime).put("NeftAutoNoClient", m.neftAutoNo);
        return status(r, 0, "An OTP has been sent to your registered mobile number.");
    }

    private static String expiry() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.HOUR_OF_DAY, 8);
        return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(c.getTime());
    }

    /** Forgot password: a new password is set and sent (logged) to the member's mobile number. */
    private Reply forgotPassword(Req req) {
        State.Member m = state.byMobile(req.get("MobileNo"));
        Reply r = keyed(req, m);
        if (m == null) return status(r, 1, "Mobile number is not registered.");
        String otp = String.format("%08d", Math.abs(state.newKey().hashCode()) % 100000000);
        m.password = "P" + otp;
        System.out.println("Password for " + m.mobile + ": " + m.password);
        return status(r, 0, "Your new password has been sent to your registered mobile number.");
    }

    /** POST /api/ValidateOTP: {ValidateOTPRequest: encoded JSON, AuthenticationKey} -> {ValidateOTPResult: encoded JSON}. */
    public String validateOtp(String body) {
        JsonObject reply = new JsonObject();
        String encoded = string(obj(body), "ValidateOTPRequest");
        JsonObject request;
        try {
            request = obj(ResponseDecoder.decode(encoded));
        } catch (Exception e) {
            reply.addProperty("ValidateOTPResult", "Error: The request could not be read.");
            return reply.toString();
        }
        JsonObject result = new JsonObject();
        String newKey = state.newKey();
        result.addProperty("OldFreshnessKey", string(request, "FreshnessKey"));
        result.addProperty("NewFreshnessKey", newKey);
        State.Member m = state.byMobileAndPin(string(request, "MobileNo"), string(request, "SMSPWD"));
        if (m == null) {
            result.addProperty("StatusCode", -2);
            result.addProperty("StatusMsg", "Session expired. Please login again.");
        } else if (!state.checkOtp(m, "login", string(request, "OTP"))) {
            m.sessionKey = newKey;
            result.addProperty("StatusCode", 1);
            result.addProperty("StatusMsg", "Invalid OTP. Please enter the OTP sent to your registered mobile number.");
        } else {
            m.sessionKey = newKey;
            m.userSessionId = state.newKey();
            result.addProperty("StatusCode", 0);
            result.addProperty("StatusMsg", "Login successful.");
            result.addProperty("SessionID", m.userSessionId);
            result.addProperty("AEPSBalance", m.aepsBalance.doubleValue());
            JsonArray devices = new JsonArray();
            for (Map.Entry<String, String> d : m.devices.entrySet()) {
                JsonObject dev = new JsonObject();
                dev.addProperty("DeviceType", d.getKey());
                dev.addProperty("DeviceTypeName", d.getValue());
                devices.add(dev);
            }
            result.add("DeviceList", devices);
        }
        reply.addProperty("ValidateOTPResult", new ResponseDecoder().encode(result.toString()));
        return reply.toString();
    }

    static JsonObject obj(String json) {
        JsonElement e = new JsonParser().parse(json);
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** A member of a JSON object by name, any letter case; "" when absent. */
    static String string(JsonObject o, String name) {
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isJsonNull()) {
                return e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString();
            }
        }
        return "";
    }

    // ================================================================ account, profile

    /**
     * My Account's "Request SMS PIN" (mobile, channel, key): the member who holds this session key
     * gets a new SMS PIN by SMS (written to the log) and is logged out, since the app's stored PIN
     * is no longer valid.
     */
    private Reply requestSmsPin(Req req) {
        State.Member m = state.byMobile(req.get("MobileNo"));
        if (m == null || !m.sessionKey.equals(req.get("SessionKey"))) return denied(req, 2);
        Reply r = keyed(req, m);
        m.smsPin = String.format("%04d", 1000 + Math.abs(state.newKey().hashCode()) % 9000);
        m.userSessionId = "";
        System.out.println("SMS PIN for " + m.mobile + ": " + m.smsPin);
        return status(r, 0, "Your new SMS PIN has been sent to your registered mobile number. Please login again.");
    }

    private Reply balance(Req req) {
        State.Member m = member(req, 0, 1);
        if (m == null) return denied(req, 2);
        Reply r = keyed(req, m, "SessionKey", 2);
        if (state.down) return status(r, 77, "Server under maintenance.");
        if (m.blocked) return status(r, 1, "Your account is blocked. Contact your distributor.");
        r.put("BAL", State.fmt(m.balance)).put("AEPSWallet", State.fmt(m.aepsBalance));
        return status(r, 0, "Balance fetched successfully.");
    }

    private Reply contactUs(Req req) {
        State.Member m = member(req, 0, 1);
        if (m == null) return denied(req, 2);
        Reply r = keyed(req, m);
        r.put("WebSiteUrl", req.base).put("EmailID", "support@" + hostOf(req.base)).put("ContactNo", m.mobile.isEmpty() ? "" : supportNumber());
        return status(r, 0, "Success");
    }

    private static String hostOf(String base) {
        String h = base.replaceFirst("^https?://", "");
        h = h.replaceFirst("[:/].*$", "");
        return h.matches("[0-9.]+") ? "localhost" : h;
    }

    private String supportNumber() {
        // the help line is the first member's firm number in this small setup: the operator
        return "1800" + state.members.get(0).memberNo;
    }

    private Reply profile(Req req) {
        State.Member m = member(req, 0, 1);
        if (m == null) return denied(req, 2);
        Reply r = keyed(req, m);
        String cityId = "";
        for (Map.Entry<String, String> c : state.cities.entrySet()) if (c.getValue().equalsIgnoreCase(m.city)) cityId = c.getKey();
        r.put("MemberCode", m.memberId).put("FirstName", m.firstName).put("MiddleName", m.middleName).put("LastName", m.lastName)
                .put("BirthDate", birthDate(m.birthDate)).put("Age", "").put("HomeAddress", m.address).put("CityName", m.city).put("CityID", cityId)
                .put("FirmName", m.firm).put("FirmAddress", m.address + ", " + m.city + " " + m.pincode).put("Latitude", "").put("Longitude", "")
                .put("PanCardNo", m.pan).put("Photo", m.photo).put("AddressProof", "").put("IDProof", "").put("ImgURL", req.base + "Logo.png")
                .put("MobileNo", m.mobile).put("Email", m.email);
        return status(r, 0, "Success");
    }

    /** A stored yyyy-MM-dd birth date as the profile reply carries it (date, time and zone offset). */
    private static String birthDate(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(new SimpleDateFormat("yyyy-MM-dd").parse(date));
        } catch (Exception e) {
            return "";
        }
    }

    private Reply sendOtp(Req req, String purpose) {
        State.Member m = member(req, 0, 1);
        if (m == null) return denied(req, 2);
        Reply r = keyed(req, m);
        state.issueOtp(m, purpose, m.mobile);
        return status(r, 0, "An OTP has been sent to your registered mobile number.");
    }

    private Reply changePassword(Req req) {
        State.Member m = member(req, 0, 1);
        if (m == null) return denied(req, 5);
        Reply r = keyed(req, m);
        if (!m.password.equals(req.get("OldPassword"))) return status(r, 1, "Old password is incorrect.");
        if (!state.checkOtp(m, "password", req.get("OTP"))) return status(r, 1, "Invalid OTP.");
        if (req.get("NewPassword").isEmpty()) return status(r, 1, "Enter new password.");
        m.password = req.get("NewPassword");
        return status(r, 0, "Your password has been changed successfully.");
    }

    private Reply changePin(Req req) {
        State.Member m = member(req, 0, 1);
        if (m == null) return denied(req, 4);
        Reply r = keyed(req, m);
        if (!state.checkOtp(m, "pin", req.get("OTP"))) return status(r, 1, "Invalid OTP.");
        if (!req.get("NewPin").matches("\\d{4,6}")) return status(r, 1, "SMS PIN must be 4 to 6 digits.");
        m.smsPin = req.get("NewPin");
        r.put("SMSPWD", m.smsPin);
        return status(r, 0, "Your SMS PIN has been changed successfully.");
    }

    private Reply changeMobile(Req req) {
        State.Member m = member(req, 0, 1);
        if (m == null) return denied(req, 5);
        Reply r = keyed(req, m);
        String to = req.get("NewMobileNo");
        if (!state.checkOtp(m, "mobile", req.get("OTP"))) return status(r, 1, "Invalid OTP.");
        if (!to.matches("\\d{10}")) return status(r, 1, "Enter a valid 10 digit mobile number.");
        if (state.byMobile(to) != null) return status(r, 1, "Mobile number is already registered.");
        m.mobile = to;
        r.put("MOBNO", m.mobile).put("StatusMessage", "Your mobile number has been changed successfully.");
        return status(r, 0, "Your mobile number has been changed successfully.");
    }

    private Reply changeEmail(Req req) {
        State.Member m = member(req, 0, 1);
        if (m == null) return denied(req, 5);
        Reply r = keyed(req, m);
        String to = req.get("NewEmail");
        if (!state.checkOtp(m, "email", req.get("OTP"))) return status(r, 1, "Invalid OTP.");
        if (!to.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return status(r, 1, "Enter a valid e-mail address.");
        m.email = to;
        r.put("Email", m.email).put("StatusMessage", "Your e-mail address has been changed successfully.");
        return status(r, 0, "Your e-mail address has been changed successfully.");
    }

    private Object htmlBlock(Req req) {
        // composeTokenPayload(mobile, pin, key)
        State.Member m = member(req, 0, 1);
        JsonObject bt;
        if (m == null) {
            bt = denied(req, 2).json();
            bt.addProperty("STCODE", -2);
        } else {
            Reply r = keyed(req, m, "SessionKey", 2);
            bt = new JsonObject();
            bt.addProperty("STCODE", 0);
            JsonObject desc = new JsonObject();
            desc.addProperty("#cdata-section", "<html><body><h2>" + esc(m.firm) + "</h2><p>AEPS services for " + esc(m.fullName())
                    + ", member " + esc(m.memberId) + ".</p><p>Banks served: " + esc(String.join(", ", state.banks.values())) + ".</p></body></html>");
            JsonObject stmsg = new JsonObject();
            stmsg.add("DESCRIPTION", desc);
            bt.add("STMSG", stmsg);
            bt.addProperty("OldSessionKey", r.f.get("OldSessionKey"));
            bt.addProperty("NewSessionKey", r.f.get("NewSessionKey"));
        }
        JsonObject root = new JsonObject();
        root.add("BTRESP", bt);
        return root;
    }

    // ================================================================ wallets and banks

    private Reply transferAepsBalance(Req req) {
        State.Member m = member(req, 0, 1);
        if (m == null) return denied(req, 7);
        Reply r = keyed(req, m);
        BigDecimal amt = amount(req.get("Amount"));
        if (amt == null || amt.signum() <= 0) return status(r, 1, "Enter a valid amount.");
        // the wallet top-up: money moves from the main wallet to the AEPS wallet
        if (m.balance.compareTo(amt) < 0) return status(r, 1, "Insufficient main wallet balance.");
        String trnNo = state.nextTrnNo();
        state.post(m, false, amt.negate(), "Transfer to AEPS wallet, Trn " + trnNo + " " + req.get("Remarks"));
        state.post(m, true, amt, "Transfer from main wallet, Trn " + trnNo + " " + req.get("Remarks"));
        State.Txn t = state.txn(m, "AEPS Wallet Transfer", amt);
        t.trnNo = trnNo;
        t.remarks = req.get("Remarks");
        r.put("TrnNo", trnNo).put("AEPSBalance", State.fmt(m.aepsBalance)).put("BAL", State.fmt(m.balance));
        return status(r, 0, "Rs. " + State.fmt(amt) + " transferred to AEPS wallet. Trn No " + trnNo + ".");
    }

    private Reply memberBankList(Req req) {
        State.Member m = member(req, 0, 1);
        if (m == null) return denied(req, 3);
        Reply r = keyed(req, m);
        if (req.named != null && !req.named.containsKey("BankID")) {
            // the bank master list (adding or editing an account)
            for (Map.Entry<String, String> b : state.banks.entrySet()) {
                r.extra.append("<Bank>");
                tag(r.extra, "BankID", b.getKey());
                tag(r.extra, "BankName", b.getValue());
                r.extra.append("</Bank>");
            }
            return status(r, 0, "Success");
        }
        for (State.SelfBank b : m.banks) {
            if (!req.get("BankID").equals("0") && !req.get("BankID").isEmpty() && !req.get("BankID").equals(b.bankId)) continue;
            r.extra.append("<Bank>");
            tag(r.extra, "BankID", b.bankId);
            tag(r.extra, "BankName", b.bankName);
            tag(r.extra, "BranchName", b.branch);
            tag(r.extra, "AccountHolderName", b.holder);
            tag(r.extra, "AccountNo", b.accountNo);
            tag(r.extra, "IFSCCode", b.ifsc);
            tag(r.extra, "AutoNo", b.autoNo);
            r.extra.append("</Bank>");
        }
        return status(r, m.banks.isEmpty() ? 1 : 0, m.banks.isEmpty() ? "No bank account added." : "Success");
    }

    /** The AEPS banks and the services each offers. */
    private Reply bankList(Req req) {
        State.Member m = member(req, 0, 1);
        if (m == null) return denied(req, 2);
        Reply r = keyed(req, m);
        for (Map.Entry<String, String> b : state.banks.entrySet()) {
            String services = state.bankServices.get(b.getKey());
            r.extra.append("<Bank>");
            tag(r.extra, "BankId", b.getKey());
            tag(r.extra, "BankName", b.getValue());
            tag(r.extra, "BankUrl", req.base + "Logo.png");
            tag(r.extra, "IsDeposit", services.contains("D") ? "1" : "0");
            tag(r.extra, "IsWithdraw", services.contains("W") ? "1" : "0");
            tag(r.extra, "IsBalance", services.contains("B") ? "1" : "0");
            tag(r.extra, "IsAadhaarPay", services.contains("A") ? "1" : "0");
            r.extra.append("</Bank>");
        }
        return status(r, state.banks.isEmpty() ? 1 : 0, state.banks.isEmpty() ? "No Record Found" : "Success");
    }

    private Reply manageSelfBank(Req req) {
        State.Member m = member(req, 0, 1);
        if (m == null) return denied(req, 9);
        Reply r = keyed(req, m);
        String mode = req.get("Mode");
        State.SelfBank found = null;
        for (State.SelfBank b : m.banks) if (b.autoNo.equals(req.get("AutoNo"))) found = b;
        if (mode.equals("9")) {
            if (found == null) return status(r, 1, "Bank account not found.");
            m.banks.remove(found);
            return status(r, 0, "Bank account deleted successfully.");
        }
        if (req.get("AccountNo").isEmpty() || req.get("IFSCCode").isEmpty() || req.get("AccountHolderName").isEmpty()) {
            return status(r, 1, "Enter account holder name, account number and IFSC code.");
        }
        if (!req.get("IFSCCode").toUpperCase().matches("[A-Z]{4}0[A-Z0-9]{6}")) return status(r, 1, "Enter a valid IFSC code.");
        if (mode.equals("2")) {
            if (found == null) return status(r, 1, "Bank account not found.");
            found.bankId = req.get("BankID");
            found.bankName = state.banks.containsKey(found.bankId) ? state.banks.get(found.bankId) : found.bankId;
            found.branch = req.get("BranchName");
            found.holder = req.get("AccountHolderName");
            found.accountNo = req.get("AccountNo");
            found.ifsc = req.get("IFSCCode").toUpperCase();
            return status(r, 0, "Bank account updated successfully.");
        }
        for (State.SelfBank b : m.banks) if (b.accountNo.equals(req.get("AccountNo"))) return status(r, 1, "Bank account already added.");
        State.SelfBank b = state.addSelfBank(m, req.get("BankID"), req.get("BranchName"), req.get("AccountHolderName"), req.get("AccountNo"),
                req.get("IFSCCode").toUpperCase());
        r.put("AutoNo", b.autoNo);
        return status(r, 0, "Bank account added successfully.");
    }

    private Reply requestStatement(Req req) {
        State.Member m = member(req, 0, 1);
        if (m == null) return denied(req, 10);
        Reply r = keyed(req, m);
        if (req.get("Days").isEmpty() || !req.get("Days").matches("\\d+")) return status(r, 1, "Enter number of days.");
        State.SelfBank to = null;
        for (State.SelfBank b : m.banks) if (b.autoNo.equals(req.get("AutoNo"))) to = b;
        if (to == null) return status(r, 1, "Bank account not found.");
        m.neftDays = req.get("Days");
        m.neftTime = req.get("DateTime");
        m.neftStatus = req.get("Status").equals("1") ? "1" : "0";
        m.neftAutoNo = to.autoNo;
        return status(r, 0, m.neftStatus.equals("1") ? "Auto NEFT to A/c " + to.accountNo + " set every " + m.neftDays + " day(s) from "
                + m.neftTime + "." : "Auto NEFT disabled.");
    }

    private Reply withdrawToBank(Req req) {
        State.Member m = member(req, 0, 1);
        if (m == null) return denied(req, 11);
        Reply r = keyed(req, m);
        BigDecimal amt = amount(req.get("Amount"));
        if (amt == null || amt.signum() <= 0) return status(r, 1, "Enter a valid amount.");
        if (m.aepsBalance.subtract(amt).compareTo(m.minBalance) < 0) {
            return status(r, 1, "Insufficient AEPS wallet balance. Minimum balance Rs. " + State.fmt(m.minBalance) + " must remain.");
        }
        State.Txn t = state.txn(m, "Bank Withdrawal", amt);
        t.accountNo = req.get("AccountNo");
        t.ifsc = req.get("IFSCCode");
        t.branch = req.get("BranchName");
        t.bankName = req.get("BankName");
        t.remarks = req.get("Remarks");
        t.status = "Pending";
        for (State.SelfBank b : m.banks) {
            if (!b.autoNo.equals(req.get("AutoNo"))) continue;
            t.holder = b.holder;
            if (t.bankName.isEmpty()) t.bankName = b.bankName;
            if (t.branch.isEmpty()) t.branch = b.branch;
        }
        state.post(m, true, amt.negate(), "Withdrawal to bank A/c " + t.accountNo + ", Trn " + t.trnNo);
        r.put("TrnRefNo", t.trnNo).put("AEPSBalance", State.fmt(m.aepsBalance)).put("BAL", State.fmt(m.balance));
        return status(r, 0, "Your request of Rs. " + State.fmt(amt) + " to A/c " + t.accountNo + " is accepted. Ref No " + t.trnNo + ".");
    }

    // ================================================================ AEPS transactions

    private Reply buildRequest(Req req) {
        State.Member m = member(req, 0, 1);
        if (m == null) return denied(req, 12);
        Reply r = keyed(req, m);
        String service = req.get("ServiceType");
        BigDecimal amt = amount(req.get("Amount").isEmpty() ? "0" : req.get("Amount"));
        if (amt == null) return status(r, 1, "Enter a valid amount.");
        if ((service.equals("2") || service.equals("3")) && (amt.compareTo(MIN_AMOUNT) < 0 || amt.compareTo(MAX_AMOUNT) > 0)) {
            return status(r, 1, "Amount must be between Rs. " + MIN_AMOUNT + " and Rs. " + MAX_AMOUNT + ".");
        }
        if (!req.get("AadharNo").matches("\\d{12}")) return status(r, 1, "Enter a valid 12 digit Aadhaar number.");
        if (!state.banks.containsKey(req.get("BankID"))) return status(r, 1, "Select a bank.");
        State.Txn t = state.txn(m, serviceName(service), amt);
        t.aadhaar = req.get("AadharNo");
        t.iin = req.get("BankID");
        t.bankName = state.banks.get(t.iin);
        t.customerMobile = req.get("CustomerMobileNo");
        t.stan = state.nextStan();
        t.requestId = "7" + t.trnNo; // numeric: the confirmation sends it as OPRefNo (an Integer)
        t.status = "Initiated";
        r.put("TRNID", t.trnNo).put("Stan", t.stan).put("RequestID", t.requestId).put("TimeStamp", t.date)
                .put("DynamicURL", req.base + TXN_PATH.substring(1));
        return status(r, 0, "Transaction initiated.");
    }

    /** Limits of one cash withdrawal or deposit, in rupees. */
    static final BigDecimal MIN_AMOUNT = new BigDecimal("100"), MAX_AMOUNT = new BigDecimal("10000");

    static String serviceName(String code) {
        switch (code) {
            case "1": return "Balance Inquiry";
            case "2": return "Cash Deposit";
            case "3": return "Cash Withdrawal";
            case "4": return "Aadhaar Pay";
            case "5": return "Mini Statement";
            default: return "AEPS";
        }
    }

    private State.Txn findTxn(State.Member m, String trnNo) {
        for (State.Txn t : m.txns) if (t.trnNo.equals(trnNo)) return t;
        return null;
    }

    /** The AEPS history's status check: the transaction named by its number or reference number (TrnRefNo). */
    private Reply trnStatus(Req req) {
        State.Member m = member(req, 0, 1);
        if (m == null) return denied(req, 6);
        Reply r = keyed(req, m);
        State.Txn t = findTxn(m, req.get("TrnNo"));
        for (State.Txn x : m.txns) if (t == null && req.get("TrnNo").equals(x.requestId)) t = x;
        if (t == null) return status(r, 1, "Transaction not found.");
        return status(r, 0, "Transaction " + t.trnNo + " status: " + t.status + (t.responseMsg == null ? "." : ". " + t.responseMsg + "."));
    }

    private Reply postFinalRequest(Req req) {
        State.Member m = member(req, 0, 1);
        if (m == null) return denied(req, 18);
        Reply r = keyed(req, m);
        State.Txn t = findTxn(m, req.get("TrnNo"));
        if (t == null) return status(r, 1, "Transaction not found.");
        if (t.confirmed) return status(r, 1, "Transaction already completed.");
        t.stan = req.get("STAN");
        t.responseCode = req.get("ResponseCode");
        t.responseMsg = req.get("ResponseMessage");
        t.authCode = req.get("UIDAIAuthCode");
        t.accountBalance = amount(req.get("AccountBal"));
        t.confirmed = true;
        boolean ok = "00".equals(t.responseCode);
        t.status = ok ? "Success" : "Failed";
        if (ok && t.amount.signum() > 0) settle(m, t);
        return status(r, 0, ok ? "Transaction successful." : "Transaction failed: " + t.responseMsg);
    }

    /** Credits a withdrawal (debits a deposit) to the AEPS wallet with the member's discount. */
    private void settle(State.Member m, State.Txn t) {
        if (t.serviceName.equals("Cash Deposit")) {
            state.post(m, true, t.amount.negate(), "Cash deposit, Trn " + t.trnNo);
        } else if (t.serviceName.equals("Cash Withdrawal") || t.serviceName.equals("Aadhaar Pay")) {
            t.discount = t.amount.multiply(m.discount).divide(new BigDecimal("100"), 2, BigDecimal.ROUND_HALF_UP);
            state.post(m, true, t.amount.add(t.discount), t.serviceName + ", Trn " + t.trnNo);
        }
    }

    private Reply bankTxnStatus(Req req) {
        State.Member m = member(req, 0, 1);
        if (m == null) return denied(req, 6);
        Reply r = keyed(req, m);
        State.Txn t = findTxn(m, req.get("TrnNo"));
        if (t == null) return status(r, 1, "Transaction not found.");
        return status(r, 0, "Transaction " + t.trnNo + " status: " + t.status + ".");
    }

    private Reply registerComplaint(Req req) {
        State.Member m = member(req, 0, 1);
        if (m == null) return denied(req, 3);
        Reply r = keyed(req, m);
        State.Txn t = findTxn(m, req.get("TrnNo"));
        if (t == null) return status(r, 1, "Transaction not found.");
        if (!t.complaint.isEmpty()) return status(r, 1, "Complaint already registered for this transaction.");
        t.complaint = "C" + t.trnNo;
        return status(r, 0, "Complaint " + t.complaint + " registered for transaction " + t.trnNo + ".");
    }

    // ================================================================ histories

    private static java.util.Date day(String ddMMyyyy, boolean end) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy");
            f.setLenient(false);
            java.util.Date d = f.parse(ddMMyyyy.trim());
            return end ? new java.util.Date(d.getTime() + 86400000L - 1) : d;
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean within(String txnDate, String from, String to) {
        try {
            java.util.Date d = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse(txnDate);
            java.util.Date f = day(from, false), t = day(to, true);
            return (f == null || !d.before(f)) && (t == null || !d.after(t));
        } catch (Exception e) {
            return true;
        }
    }

    private static final int PAGE = 10;

    private static int page(String p) {
        try {
            return Math.max(0, Integer.parseInt(p.trim()));
        } catch (Exception e) {
            return 0;
        }
    }

    private List<State.Txn> select(State.Member m, Req req, boolean aeps) {
        return select(m, req.get("FromDate"), req.get("ToDate"), aeps);
    }

    private List<State.Txn> select(State.Member m, String from, String to, boolean aeps) {
        List<State.Txn> all = new ArrayList<>();
        for (int i = m.txns.size() - 1; i >= 0; i--) {
            State.Txn t = m.txns.get(i);
            boolean isAeps = t.aadhaar != null;
            if (isAeps != aeps) continue;
            if (within(t.date, from, to)) all.add(t);
        }
        return all;
    }

    private JsonObject aepsHistory(Req req) {
        State.Member m = member(req, 0, 1);
        JsonObject root = new JsonObject();
        if (m == null) {
            root.add("BTRESP", denied(req, 6).json());
            return root;
        }
        Reply r = keyed(req, m);
        List<State.Txn> all = new ArrayList<>();
        // TrnType: "0" all, else the service code ("1" balance inquiry, "2" deposit, "3" withdrawal)
        for (State.Txn t : select(m, req, true)) if (req.get("TrnType").equals("0") || t.serviceName.equals(serviceName(req.get("TrnType")))) all.add(t);
        // pages are counted from 1 by the history screens
        int p = Math.max(page(req.get("PageNo")) - 1, 0);
        int pages = (all.size() + PAGE - 1) / PAGE;
        // the mini statement asks for up to MaxRecords rows from StartIndex instead of a page
        int size = req.get("MaxRecords").isEmpty() ? PAGE : page(req.get("MaxRecords")), start = p * size + page(req.get("StartIndex"));
        JsonArray list = new JsonArray();
        for (int i = start; i < Math.min(all.size(), start + size); i++) {
            State.Txn t = all.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("TrnNo", t.trnNo);
            o.addProperty("TrnDate", t.date);
            o.addProperty("TrnType", t.serviceName);
            o.addProperty("Amount", State.fmt(t.amount));
            o.addProperty("BankName", t.bankName);
            o.addProperty("AadharNo", "XXXXXXXX" + t.aadhaar.substring(8));
            o.addProperty("CustomerMobileNo", t.customerMobile);
            o.addProperty("Status", t.status);
            o.addProperty("STAN", t.stan);
            o.addProperty("RRNNo", t.rrn);
            o.addProperty("ResponseCode", t.responseCode);
            o.addProperty("ResponseMsg", t.responseMsg);
            if (t.accountBalance != null) o.addProperty("AccountBal", t.accountBalance.doubleValue());
            o.addProperty("IsShowReceipt", t.confirmed ? 1 : 0);
            o.addProperty("TrnRefNo", t.requestId);
            o.addProperty("MemberCode", m.memberId);
            list.add(o);
        }
        JsonObject bt = status(r, all.isEmpty() ? 1 : 0, all.isEmpty() ? "No Record Found" : "Success").json();
        bt.addProperty("RESPTYPE", "AEPSHISTORY");
        bt.addProperty("PageSize", String.valueOf(PAGE));
        bt.addProperty("TotalPages", String.valueOf(pages));
        JsonObject history = new JsonObject();
        history.add("TrnList", list);
        bt.add("History", history);
        root.add("BTRESP", bt);
        return root;
    }

    private Reply transactionReport(Req req) {
        State.Member m = member(req, 0, 1);
        if (m == null) return denied(req, 7);
        Reply r = keyed(req, m);
        List<State.Txn> all = new ArrayList<>();
        for (State.Txn t : select(m, req, true)) {
            if (req.get("CustomerMobileNo").isEmpty() || req.get("CustomerMobileNo").equals(t.customerMobile)) all.add(t);
        }
        // pages are counted from 1 by the history screens
        int p = Math.max(page(req.get("PageNo")) - 1, 0);
        int pages = (all.size() + PAGE - 1) / PAGE;
        for (int i = p * PAGE; i < Math.min(all.size(), (p + 1) * PAGE); i++) {
            State.Txn t = all.get(i);
            r.extra.append("<Trn>");
            tag(r.extra, "TrnNo", t.trnNo);
            tag(r.extra, "TrnDate", t.date);
            tag(r.extra, "ServiceName", t.serviceName);
            tag(r.extra, "CustomerMobileNo", t.customerMobile);
            tag(r.extra, "Amount", State.fmt(t.amount));
            tag(r.extra, "TotalAmount", State.fmt(t.amount.add(t.discount)));
            tag(r.extra, "OprTrnNo", t.rrn == null ? t.requestId : t.rrn);
            tag(r.extra, "RTDiscRs", State.fmt(t.discount));
            tag(r.extra, "DiscountPercentage", State.fmt(m.discount));
            tag(r.extra, "Status", t.status);
            // ComplaintStatus "" = none yet, "0" = registered; TQStatus 1 success, 2 failed, 4 pending
            tag(r.extra, "ComplaintStatus", t.complaint.isEmpty() ? "" : "0");
            tag(r.extra, "ComplaintStatusTxt", t.complaint.isEmpty() ? "" : "Complaint " + t.complaint + " registered");
            tag(r.extra, "TQStatus", t.status.equals("Success") ? "1" : t.status.equals("Failed") ? "2" : "4");
            tag(r.extra, "Remarks", t.remarks);
            r.extra.append("</Trn>");
        }
        r.put("TotalPages", pages).put("Transactions", all.size() + " transaction(s) found");
        return status(r, all.isEmpty() ? 1 : 0, all.isEmpty() ? "No Record Found" : "Success");
    }

    private JsonObject withdrawBankHistory(Req req) {
        State.Member m = member(req, 0, 1);
        JsonObject root = new JsonObject();
        if (m == null) {
            root.add("BTRESP", denied(req, 7).json());
            return root;
        }
        Reply r = keyed(req, m);
        List<State.Txn> all = new ArrayList<>();
        // TrnType: "0" all, "1" Success, "6" Pending, "4" In process, "5" Refund, "2" Bank failure
        String type = req.get("TrnType");
        String wanted = type.equals("1") ? "Success" : type.equals("6") ? "Pending" : type.equals("4") ? "In Process"
                : type.equals("5") ? "Refund" : type.equals("2") ? "Bank Failure" : "";
        for (State.Txn t : select(m, req, false)) {
            if (!t.serviceName.equals("Bank Withdrawal")) continue;
            if (!req.get("TrnNo").isEmpty() && !req.get("TrnNo").equals("0") && !req.get("TrnNo").equals(t.trnNo)) continue;
            if (!wanted.isEmpty() && !wanted.equals(t.status)) continue;
            all.add(t);
        }
        // pages are counted from 1 by the history screens
        int p = Math.max(page(req.get("PageNo")) - 1, 0);
        JsonArray list = new JsonArray();
        for (int i = p * PAGE; i < Math.min(all.size(), (p + 1) * PAGE); i++) {
            State.Txn t = all.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("RequestDate", t.date);
            o.addProperty("TrnNo", t.trnNo);
            o.addProperty("Status", t.status);
            o.addProperty("IFSCCode", t.ifsc);
            o.addProperty("Amount", State.fmt(t.amount));
            o.addProperty("StatusMsg", t.status.equals("Pending") ? "Request under process" : "Amount credited");
            o.addProperty("Remarks", t.remarks);
            o.addProperty("BranchName", t.branch);
            o.addProperty("AccountName", t.holder);
            o.addProperty("BankName", t.bankName);
            o.addProperty("BeneAccNo", t.accountNo);
            o.addProperty("CustomerMobileNo", "");
            list.add(o);
        }
        JsonObject bt = status(r, all.isEmpty() ? 1 : 0, all.isEmpty() ? "No Record Found" : "Success").json();
        bt.addProperty("TotalPages", String.valueOf((all.size() + PAGE - 1) / PAGE));
        JsonObject history = new JsonObject();
        history.add("TrnList", list);
        bt.add("History", history);
        root.add("BTRESP", bt);
        return root;
    }

    private JsonObject receipt(Req req) {
        State.Member m = member(req, 0, 1);
        JsonObject root = new JsonObject();
        if (m == null) {
            root.add("BTRESP", denied(req, 7).json());
            return root;
        }
        Reply r = keyed(req, m);
        State.Txn t = findTxn(m, req.get("TrnNo"));
        if (t == null || t.aadhaar == null) {
            root.add("BTRESP", status(r, 1, "Transaction not found.").json());
            return root;
        }
        r.put("TrnDate", t.date).put("TerminalID", "T" + m.memberNo).put("AgentID", m.memberId).put("BCName", m.fullName())
                .put("BCLocation", m.city).put("AadharNo", "XXXXXXXX" + t.aadhaar.substring(8)).put("RRNNo", t.rrn).put("STAN", t.stan)
                .put("MATMReqID", t.requestId).put("UIDAIAuthCode", t.authCode).put("Status", t.status).put("Amount", State.fmt(t.amount))
                .put("AccountBal", t.accountBalance == null ? "" : State.fmt(t.accountBalance)).put("ResponseCode", t.responseCode)
                .put("ResponseMessage", t.responseMsg);
        root.add("BTRESP", status(r, 0, "Success").json());
        return root;
    }

    // ================================================================ screens' reports (SecureParams payloads, read by position)

    /**
     * AEPS wallet ledger (mobile, pin, ..., from 5, to 6, page 7, type 8, key) or main wallet
     * ledger (mobile, pin, from 2, to 3, page 4, key).
     */
    private Reply ledger(Req req, boolean aeps) {
        State.Member m = member(req, 0, 1);
        if (m == null) return denied(req, -1);
        Reply r = keyed(req, m);
        String from = req.get("FromDate", aeps ? 5 : 2), to = req.get("ToDate", aeps ? 6 : 3);
        List<State.Ledger> rows = new ArrayList<>();
        List<State.Ledger> all = aeps ? m.aepsLedger : m.mainLedger;
        for (int i = all.size() - 1; i >= 0; i--) if (within(all.get(i).date, from, to)) rows.add(all.get(i));
        int p = page(req.get("PageNo", aeps ? 7 : 4));
        int pages = (rows.size() + PAGE - 1) / PAGE;
        // pages are counted from 1 by the ledger screens
        int first = (p > 0 ? p - 1 : 0) * PAGE;
        for (int i = first; i < Math.min(rows.size(), first + PAGE); i++) {
            State.Ledger l = rows.get(i);
            r.extra.append("<Ledger>");
            tag(r.extra, "TrnDate", l.date);
            tag(r.extra, "Particulars", l.particulars);
            tag(r.extra, "CrAmt", State.fmt(l.credit));
            tag(r.extra, "DrAmt", State.fmt(l.debit));
            tag(r.extra, "Balance", State.fmt(l.balance));
            tag(r.extra, "DiscRs", "0.00");
            r.extra.append("</Ledger>");
        }
        // STCODE 0 also without rows: the ledger screens show "No Record Found" themselves
        Reply s = status(r, 0, rows.isEmpty() ? "No Record Found" : "Success");
        Reply out = new Reply();
        out.put("RESPTYPE", aeps ? "AEPSLEDGER" : "LEDGER");
        out.f.putAll(s.f);
        out.put("TotalPages", pages);
        out.extra.append(s.extra);
        return out;
    }

    /** Money transfer history (mobile, pin, from 2, to 3, trnNo 4, customer mobile 5, page 6, key): the transfers the money transfer page made. */
    private Reply moneyTransferHistory(Req req) {
        State.Member m = member(req, 0, 1);
        if (m == null) return denied(req, -1);
        Reply r = keyed(req, m);
        List<State.Txn> all = new ArrayList<>();
        for (State.Txn t : select(m, req.get("", 2), req.get("", 3), false)) {
            if (!t.serviceName.equals(MONEY_TRANSFER)) continue;
            if (!req.get("", 4).isEmpty() && !req.get("", 4).equals(t.trnNo)) continue;
            if (!req.get("", 5).isEmpty() && !req.get("", 5).equals(t.customerMobile)) continue;
            all.add(t);
        }
        // pages are counted from 1 by the history screens
        int p = Math.max(page(req.get("", 6)) - 1, 0);
        for (int i = p * PAGE; i < Math.min(all.size(), (p + 1) * PAGE); i++) {
            State.Txn t = all.get(i);
            r.extra.append("<Trn>");
            tag(r.extra, "TrnNo", t.trnNo);
            tag(r.extra, "TrnDate", t.date);
            tag(r.extra, "BeneAccNo", t.accountNo);
            tag(r.extra, "IFSCCode", t.ifsc);
            tag(r.extra, "Amount", State.fmt(t.amount));
            tag(r.extra, "Remarks", t.remarks);
            tag(r.extra, "SMSCode", "");
            tag(r.extra, "TrnRefNo", t.requestId);
            tag(r.extra, "Status", t.status);
            tag(r.extra, "TrnType", "IMPS");
            tag(r.extra, "SenderName", t.senderName);
            tag(r.extra, "CustomerMobileNo", t.customerMobile);
            tag(r.extra, "BeneficiaryName", t.holder);
            tag(r.extra, "BeneMobileNo", t.beneMobile);
            r.extra.append("</Trn>");
        }
        Reply out = new Reply().put("RESPTYPE", "BCDHISTORY");
        out.f.putAll(status(r, all.isEmpty() ? 1 : 0, all.isEmpty() ? "No Record Found" : "Success").f);
        out.put("TotalPages", (all.size() + PAGE - 1) / PAGE);
        out.extra.append(r.extra);
        return out;
    }

    // ================================================================ money transfer web page

    static final String MONEY_TRANSFER = "Money Transfer";
    public static final String MONEY_TRANSFER_PATH = "/MoneyTransfer";

    /**
     * GET/POST /MoneyTransfer: the page of the member that the MobileSession cookie ({"MobileNo", "SMSPWD", ...})
     * names. A POSTed form (form-encoded) sends money from the main wallet to a bank account.
     */
    public String moneyTransferPage(String cookie, String form) {
        State.Member m = null;
        if (cookie != null && cookie.contains("MobileSession=")) {
            String session = cookie.substring(cookie.indexOf("MobileSession=") + 14).split("; ")[0];
            JsonObject login = obj(session.isEmpty() ? "{}" : session);
            m = state.byMobileAndPin(string(login, "MobileNo"), string(login, "SMSPWD"));
        }
        StringBuilder html = new StringBuilder("<html><head><title>Money transfer</title></head><body><h2>Money transfer</h2>");
        if (m == null) return html.append("<p>Session expired. Please login again.</p></body></html>").toString();
        if (form != null) html.append("<p id=\"result\">").append(esc(moneyTransfer(m, formValues(form)))).append("</p>");
        html.append("<p>").append(esc(m.fullName())).append(" (").append(esc(m.memberId)).append("), main wallet balance Rs. <span id=\"balance\">")
                .append(State.fmt(m.balance)).append("</span></p><form method=\"post\" action=\"").append(MONEY_TRANSFER_PATH.substring(1)).append("\">");
        for (String f : new String[]{"SenderName", "CustomerMobileNo", "BeneficiaryName", "BeneMobileNo", "BeneAccNo", "IFSCCode", "Amount", "Remarks"}) {
            html.append("<p>").append(f).append(" <input name=\"").append(f).append("\"/></p>");
        }
        return html.append("<input type=\"submit\" value=\"Send\"/></form></body></html>").toString();
    }

    private static Map<String, String> formValues(String form) {
        Map<String, String> v = new LinkedHashMap<>();
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            try {
                v.put(java.net.URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? java.net.URLDecoder.decode(kv[1], "UTF-8").trim() : "");
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return v;
    }

    /** One transfer: checks the form, debits the main wallet and keeps the transfer for GETBCDHistory. */
    private String moneyTransfer(State.Member m, Map<String, String> f) {
        BigDecimal amt = amount(f.containsKey("Amount") ? f.get("Amount") : "");
        if (!String.valueOf(f.get("CustomerMobileNo")).matches("\\d{10}")) return "Enter a valid 10 digit sender mobile number.";
        if (String.valueOf(f.get("SenderName")).trim().isEmpty() || String.valueOf(f.get("BeneficiaryName")).trim().isEmpty()) {
            return "Enter sender and beneficiary names.";
        }
        if (!String.valueOf(f.get("BeneAccNo")).matches("\\d{9,18}")) return "Enter a valid account number.";
        if (!String.valueOf(f.get("IFSCCode")).toUpperCase().matches("[A-Z]{4}0[A-Z0-9]{6}")) return "Enter a valid IFSC code.";
        if (amt == null || amt.signum() <= 0) return "Enter a valid amount.";
        if (m.balance.compareTo(amt) < 0) return "Insufficient main wallet balance.";
        State.Txn t = state.txn(m, MONEY_TRANSFER, amt);
        t.senderName = f.get("SenderName");
        t.customerMobile = f.get("CustomerMobileNo");
        t.holder = f.get("BeneficiaryName");
        t.beneMobile = f.containsKey("BeneMobileNo") ? f.get("BeneMobileNo") : "";
        t.accountNo = f.get("BeneAccNo");
        t.ifsc = f.get("IFSCCode").toUpperCase();
        t.remarks = f.containsKey("Remarks") ? f.get("Remarks") : "";
        t.requestId = "MT" + t.trnNo;
        state.post(m, false, amt.negate(), "Money transfer to A/c " + t.accountNo + ", Trn " + t.trnNo);
        return "Rs. " + State.fmt(amt) + " sent to A/c " + t.accountNo + ". Trn No " + t.trnNo + ".";
    }

    /** Discount matrix (mobile, pin, key): the member's discount per AEPS service. */
    private Reply discountMatrix(Req req) {
        State.Member m = member(req, 0, 1);
        if (m == null) return denied(req, -1);
        Reply r = keyed(req, m);
        String[] services = {"1", "2", "3", "4", "5"};
        int n = 0;
        for (String code : services) {
            String name = serviceName(code);
            boolean earns = name.equals("Cash Withdrawal") || name.equals("Aadhaar Pay");
            r.extra.append("<Matrix>");
            tag(r.extra, "SrNo", String.valueOf(++n));
            tag(r.extra, "ServiceName", name);
            tag(r.extra, "DiscPercentage", earns ? State.fmt(m.discount) : "0.00");
            tag(r.extra, "DiscType", "Percentage");
            r.extra.append("</Matrix>");
        }
        return status(r, 0, "Success");
    }

    /** Earning report (mobile, pin, from 2, to 3, page 4, member id 5, key): discount earned per service. */
    private Reply earningReport(Req req) {
        State.Member m = member(req, 0, 1);
        if (m == null) return denied(req, -1);
        Reply r = keyed(req, m);
        Map<String, BigDecimal[]> byService = new LinkedHashMap<>();
        BigDecimal totalAmt = BigDecimal.ZERO, totalDisc = BigDecimal.ZERO;
        int totalTrn = 0;
        for (State.Txn t : select(m, req.get("FromDate", 2), req.get("ToDate", 3), true)) {
            if (!t.status.equals("Success")) continue;
            BigDecimal[] v = byService.get(t.serviceName);
            if (v == null) byService.put(t.serviceName, v = new BigDecimal[]{BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO});
            v[0] = v[0].add(BigDecimal.ONE);
            v[1] = v[1].add(t.amount);
            v[2] = v[2].add(t.discount);
            totalTrn++;
            totalAmt = totalAmt.add(t.amount);
            totalDisc = totalDisc.add(t.discount);
        }
        for (Map.Entry<String, BigDecimal[]> e : byService.entrySet()) {
            r.extra.append("<Discount>");
            tag(r.extra, "ServiceName", e.getKey());
            tag(r.extra, "NoOfTrn", e.getValue()[0].toPlainString());
            tag(r.extra, "TrnAmount", State.fmt(e.getValue()[1]));
            tag(r.extra, "RTDiscRs", State.fmt(e.getValue()[2]));
            r.extra.append("</Discount>");
        }
        Reply out = new Reply().put("RESPTYPE", "EARNING");
        out.f.putAll(status(r, byService.isEmpty() ? 1 : 0, byService.isEmpty() ? "No Record Found" : "Success").f);
        out.put("MyEarning", State.fmt(totalDisc)).put("MemberID", m.memberNo).put("MemberCode", m.memberId).put("FirmName", m.firm)
                .put("TotalTrn", totalTrn).put("TotalAmt", State.fmt(totalAmt)).put("RTDisc", State.fmt(totalDisc))
                .put("TotalPages", byService.isEmpty() ? 0 : 1);
        out.extra.append(r.extra);
        return out;
    }

    /** Cities of the profile screen (mobile, pin, key). */
    private Reply cities(Req req) {
        State.Member m = member(req, 0, 1);
        if (m == null) return denied(req, -1);
        Reply r = keyed(req, m);
        for (Map.Entry<String, String> c : state.cities.entrySet()) {
            r.extra.append("<City>");
            tag(r.extra, "CityID", c.getKey());
            tag(r.extra, "CityName", c.getValue());
            r.extra.append("</City>");
        }
        return status(r, 0, "Success");
    }

    /**
     * Profile update (composeLongBatchPayload: mobile, pin, session id, firm, first, middle, last,
     * birth date, age, firm address, home address, city id, PAN, id proof, photo, address proof,
     * longitude, latitude, key).
     */
    private Reply editProfile(Req req) {
        State.Member m = member(req, 0, 1);
        if (m == null) return denied(req, -1);
        Reply r = keyed(req, m);
        if (req.get("", 4).isEmpty() || req.get("", 6).isEmpty()) return status(r, 1, "Enter first name and last name.");
        if (!req.get("", 12).isEmpty() && !req.get("", 12).toUpperCase().matches("[A-Z]{5}[0-9]{4}[A-Z]")) return status(r, 1, "Enter a valid PAN number.");
        m.firm = req.get("", 3);
        m.firstName = req.get("", 4);
        m.middleName = req.get("", 5);
        m.lastName = req.get("", 6);
        m.address = req.get("", 10);
        if (state.cities.containsKey(req.get("", 11))) m.city = state.cities.get(req.get("", 11));
        if (!req.get("", 12).isEmpty()) m.pan = req.get("", 12).toUpperCase();
        if (!birthDate(req.get("", 7)).isEmpty()) m.birthDate = req.get("", 7);
        // an empty avatar code keeps the avatar the member has
        if (!req.get("", 14).isEmpty()) m.photo = req.get("", 14);
        return status(r, 0, "Your profile has been updated successfully.");
    }

    // ================================================================ transaction confirmation

    /**
     * POST DynamicURL: {ConfirmTransactionRequest: encoded JSON, AuthenticationKey} ->
     * {ConfirmTransactionResult: encoded JSON of the ConfirmTransactionResponse}.
     */
    public String validateTransaction(String body) {
        JsonObject reply = new JsonObject();
        JsonObject request;
        try {
            request = obj(ResponseDecoder.decode(string(obj(body), "ConfirmTransactionRequest")));
        } catch (Exception e) {
            reply.addProperty("ConfirmTransactionResult", "Error: The request could not be read.");
            return reply.toString();
        }
        JsonObject res = new JsonObject();
        String newKey = state.newKey();
        res.addProperty("OldFreshnessKey", string(request, "FreshnessKey"));
        res.addProperty("NewFreshnessKey", newKey);
        State.Member m = state.byMobileAndPin(string(request, "MobileNo"), string(request, "SMSPWD"));
        State.Txn t = m == null ? null : findTxn(m, string(request, "TrnNo"));
        if (m == null) {
            res.addProperty("StatusCode", -2);
            res.addProperty("StatusMsg", "Session expired. Please login again.");
        } else if (t == null || t.confirmed) {
            m.sessionKey = newKey;
            res.addProperty("StatusCode", 1);
            res.addProperty("StatusMsg", t == null ? "Transaction not found." : "Transaction already completed.");
        } else {
            m.sessionKey = newKey;
            State.Account acc = state.account(t.aadhaar, t.iin);
            t.confirmed = true;
            t.rrn = state.nextRrn();
            t.authCode = String.valueOf(Math.abs(newKey.hashCode()) % 1000000);
            if (string(request, "PIDData").isEmpty()) {
                t.status = "Failed";
                t.responseCode = "U2";
                t.responseMsg = "Biometric data not received";
            } else if (acc == null) {
                t.status = "Failed";
                t.responseCode = "52";
                t.responseMsg = "No account linked with this Aadhaar number in " + t.bankName;
            } else if (t.serviceName.equals("Cash Withdrawal") || t.serviceName.equals("Aadhaar Pay")) {
                if (acc.balance.compareTo(t.amount) < 0) {
                    t.status = "Failed";
                    t.responseCode = "51";
                    t.responseMsg = "Insufficient funds";
                } else {
                    acc.balance = acc.balance.subtract(t.amount);
                    ok(t, acc);
                    settle(m, t);
                }
            } else if (t.serviceName.equals("Cash Deposit")) {
                if (m.aepsBalance.compareTo(t.amount) < 0) {
                    t.status = "Failed";
                    t.responseCode = "51";
                    t.responseMsg = "Insufficient AEPS wallet balance";
                } else {
                    acc.balance = acc.balance.add(t.amount);
                    ok(t, acc);
                    settle(m, t);
                }
            } else {
                ok(t, acc);
            }
            res.addProperty("StatusCode", 0);
            res.addProperty("StatusMsg", t.responseMsg);
            res.addProperty("ResponseCode", t.responseCode);
            res.addProperty("ResponseMessage", t.responseMsg);
            res.addProperty("STAN", t.stan);
            res.addProperty("RRN", t.rrn);
            res.addProperty("UIDAIAuthCode", t.authCode);
            res.addProperty("BCName", m.fullName());
            res.addProperty("BCLocation", m.city);
            res.addProperty("TimeStamp", State.now());
            res.addProperty("MATMReqID", t.requestId);
            res.addProperty("AgentID", m.memberId);
            res.addProperty("TerminalID", "T" + m.memberNo);
            res.addProperty("ACCBalance", acc == null ? 0.0 : acc.balance.doubleValue());
            res.addProperty("IsShowReceipt", 1);
        }
        reply.addProperty("ConfirmTransactionResult", new ResponseDecoder().encode(res.toString()));
        return reply.toString();
    }

    private static void ok(State.Txn t, State.Account acc) {
        t.status = "Success";
        t.responseCode = "00";
        t.responseMsg = "Transaction successful";
        t.accountBalance = acc.balance;
    }
}
