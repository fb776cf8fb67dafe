/*
 * Stand-in for the fingerprint RD-service apps on the device (Secugen, Precision PB510/TCS1S, Evolute,
 * Mantra, Startek; packages in PACKAGES), which the app starts for a result with the actions
 * in.gov.uidai.rdservice.fp.INFO, in.gov.uidai.rdservice.fp.CAPTURE and in.gov.uidai.rdservice.POSTAUTH.
 * No such app or device exists here: the host (a test or the runner) hands the app's started intent to
 * answer(intent) and delivers the Result (resultCode, data) back to the activity.
 *  - INFO: extras DEVICE_INFO (<DeviceInfo dpId rdsId rdsVer mi mc dc> with additional_info srno) and
 *    RD_SERVICE_INFO (<RDService status="READY|NOTREADY">) of the package asked (an intent that names no
 *    package is answered by the attached device's app, as the one the user would pick).
 *  - CAPTURE: extra PID_DATA built from the PID_OPTIONS sent: errCode 0 with DeviceInfo, Skey (a fresh
 *    session key, ci = an expiry yyyyMMdd), Hmac (SHA-256 of the Pid XML) and Data (the Pid XML with one
 *    Bio per finger, type X or P by format), all Base64: nothing here decrypts them, so they are not
 *    encrypted; or the RD error the options (or the device state) call for: 100 malformed options,
 *    110 fCount, 120 fType, 130 iCount, 140 pCount, 150 format, 160 pidVer, 170 timeout, 180 env,
 *    700 capture timed out (no finger), 720 device not ready (status NOTREADY).
 *  - POSTAUTH: decodes the PrinterText PostAuth XML (PostAuthPrint: text lines with their font), keeps it in lastPrint and its text lines in lastPrinted, and answers extra
 *    PostAuth <PostAuth err="0" errInfo="Printed" lines="n"/> (err 1 for malformed XML, a Count mismatch
 *    or an unreadable packet).
 * Device state (public static, for tests and the runner): attached, status, fingerOnSensor.
 */
package com.ralsanor.rdservice;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import javax.xml.parsers.DocumentBuilderFactory;

public class RdServiceStandIn {

    public static final String INFO = "in.gov.uidai.rdservice.fp.INFO";
    public static final String CAPTURE = "in.gov.uidai.rdservice.fp.CAPTURE";
    public static final String POSTAUTH = "in.gov.uidai.rdservice.POSTAUTH";
    public static final String[] ACTIONS = {INFO, CAPTURE, POSTAUTH};
    public static final String[] PACKAGES = {"com.secugen.rdservice", "com.precision.pb510.rdservice",
            "com.precision.tcs1s.rdservice", "com.evolute.rdservice", "com.mantra.rdservice", "com.acpl.registersdk"};
    // per package: dpId, rdsId, model (mi), serial number
    private static final String[][] DEVICES = {
            {"SECUGEN.SGI", "SECUGEN.AND.001", "HU20", "SG2024000101"},
            {"PRECISION.PB", "PRECISION.AND.001", "PB510", "PB5100000201"},
            {"PRECISION.PB", "PRECISION.AND.002", "PBABAS400", "PB4000000301"},
            {"EVOLUTE.EVL", "EVOLUTE.AND.001", "IDENTI5", "EV0000000401"},
            {"MANTRA.MSIPL", "MANTRA.AND.001", "MFS100", "MA1000000501"},
            {"STARTEK.ACPL", "ACPL.AND.001", "FM220", "FM2200000601"}};

    /** The RD service's own status: READY or NOTREADY. */
    public static String status = "READY";
    /** A finger is placed within the timeout (else error 700). */
    public static boolean fingerOnSensor = true;
    /** The RD-service package of the device attached: it answers the intents that name no package. */
    public static String attached = PACKAGES[0];
    /** The text lines of the last POSTAUTH print. */
    public static List<String> lastPrinted = new ArrayList<>();
    /** The last POSTAUTH print: its lines with their font. */
    public static PostAuthPrint lastPrint;

    private static final SecureRandom RANDOM = new SecureRandom();

    /** The answer of an RD-service app: what the app's onActivityResult receives. */
    public static class Result {
        public final int resultCode;
        public final Intent data;

        Result(int resultCode, Intent data) {
            this.resultCode = resultCode;
            this.data = data;
        }
    }

    /** Whether the intent is one of the RD-service actions. */
    public static boolean handles(Intent intent) {
        return intent != null && Arrays.asList(ACTIONS).contains(intent.getAction());
    }

    /** Puts the device state back as it starts (Secugen attached, ready, finger placed). */
    public static void reset() {
        fingerOnSensor = true;
        attached = PACKAGES[0];
        status = "READY";
        lastPrinted = new ArrayList<>();
    }

    /** Answers the app's started intent; RESULT_CANCELED (no data) for an action it does not serve. */
    public static Result answer(Intent request) {
        if (!handles(request)) return new Result(Activity.RESULT_CANCELED, null);
        String pkg = request.getPackage();
        if (pkg == null || !Arrays.asList(PACKAGES).contains(pkg)) pkg = attached;
        Intent data = new Intent();
        if (INFO.equals(request.getAction())) {
            data.putExtra("DEVICE_INFO", deviceInfo(pkg));
            data.putExtra("RD_SERVICE_INFO", "<RDService status=\"" + status
                    + "\" info=\"" + device(pkg)[1] + "\"><Interface id=\"DEVICEINFO\" path=\"" + INFO
                    + "\"/><Interface id=\"CAPTURE\" path=\"" + CAPTURE + "\"/></RDService>");
        } else if (CAPTURE.equals(request.getAction())) {
            data.putExtra("PID_DATA", capture(pkg, request.getStringExtra("PID_OPTIONS")));
        } else {
            data.putExtra("PostAuth", postAuth(request.getStringExtra("PrinterText")));
        }
        return new Result(Activity.RESULT_OK, data);
    }

    private static String[] device(String pkg) {
        return DEVICES[Arrays.asList(PACKAGES).indexOf(pkg)];
    }

    /** DeviceInfo of the package's device, its certificate (mc) and device code (dc) made from its serial number. */
    private static String deviceInfo(String pkg) {
        String[] d = device(pkg);
        String mc = Base64.encodeToString((d[0] + "/" + d[3]).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        String dc = java.util.UUID.nameUUIDFromBytes((pkg + d[3]).getBytes(StandardCharsets.UTF_8)).toString();
        return "<DeviceInfo dpId=\"" + d[0] + "\" rdsId=\"" + d[1] + "\" rdsVer=\"1.0.4\" mi=\"" + d[2] + "\" mc=\"" + mc
                + "\" dc=\"" + dc + "\"><additional_info><Param name=\"srno\" value=\"" + d[3]
                + "\"/><Param name=\"sysid\" value=\"" + pkg + "\"/></additional_info></DeviceInfo>";
    }

    private static String capture(String pkg, String options) {
        Element opts = null;
        try {
            Document doc = parse(options);
            if ("PidOptions".equals(doc.getDocumentElement().getTagName())) {
                NodeList list = doc.getElementsByTagName("Opts");
                if (list.getLength() > 0) opts = (Element) list.item(0);
            }
        } catch (Exception e) {
            opts = null;
        }
        if (opts == null) return error(100, "Invalid PidOptions input. XML should strictly adhere to spec.");
        int fCount = number(opts.getAttribute("fCount"), -1);
        int fType = number(opts.getAttribute("fType"), 0);
        String format = opts.getAttribute("format");
        String env = opts.getAttribute("env");
        if (fCount < 1 || fCount > 10) return error(110, "Invalid value for fCount");
        if (fType < 0 || fType > 2) return error(120, "Invalid value for fType");
        if (number(opts.getAttribute("iCount"), 0) != 0) return error(130, "Invalid value for iCount");
        if (number(opts.getAttribute("pCount"), 0) != 0) return error(140, "Invalid value for pCount");
        if (!format.equals("0") && !format.equals("1")) return error(150, "Invalid value for format");
        if (!opts.getAttribute("pidVer").equals("2.0")) return error(160, "Invalid value for pidVer");
        if (number(opts.getAttribute("timeout"), 10000) <= 0) return error(170, "Invalid value for timeout");
        if (!env.isEmpty() && !Arrays.asList("P", "PP", "S").contains(env)) return error(180, "Invalid value for env");
        if (!status.equals("READY")) return error(720, "Device not ready");
        if (!fingerOnSensor) return error(700, "Capture timed out");

        String ts = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
        String posh = opts.getAttribute("posh").isEmpty() ? "UNKNOWN" : opts.getAttribute("posh");
        StringBuilder pid = new StringBuilder("<Pid ts=\"" + ts + "\" ver=\"2.0\" wadh=\"" + opts.getAttribute("wadh") + "\"><Bios>");
        int points = 0, quality = 100;
        for (int i = 0; i < fCount; i++) {
            byte[] template = new byte[256];
            RANDOM.nextBytes(template);
            points += 25 + RANDOM.nextInt(30);
            quality = Math.min(quality, 55 + RANDOM.nextInt(40));
            pid.append("<Bio type=\"").append(fType == 1 ? "FIR" : "FMR").append("\" posh=\"").append(posh).append("\">")
                    .append(Base64.encodeToString(template, Base64.NO_WRAP)).append("</Bio>");
        }
        pid.append("</Bios></Pid>");
        byte[] skey = new byte[32];
        RANDOM.nextBytes(skey);
        Calendar expiry = Calendar.getInstance();
        expiry.add(Calendar.YEAR, 5);
        String ci = new SimpleDateFormat("yyyyMMdd", Locale.US).format(expiry.getTime());
        byte[] pidBytes = pid.toString().getBytes(StandardCharsets.UTF_8);
        return "<PidData><Resp errCode=\"0\" errInfo=\"Capture Success\" fCount=\"" + fCount + "\" fType=\"" + fType
                + "\" nmPoints=\"" + points + "\" qScore=\"" + quality + "\"/>" + deviceInfo(pkg)
                + "<Skey ci=\"" + ci + "\">" + Base64.encodeToString(skey, Base64.NO_WRAP) + "</Skey>"
                + "<Hmac>" + Base64.encodeToString(sha256(pidBytes), Base64.NO_WRAP) + "</Hmac>"
                + "<Data type=\"" + (format.equals("1") ? "P" : "X") + "\">" + Base64.encodeToString(pidBytes, Base64.NO_WRAP)
                + "</Data></PidData>";
    }

    private static String error(int code, String info) {
        return "<PidData><Resp errCode=\"" + code + "\" errInfo=\"" + info + "\" fCount=\"0\" fType=\"0\" nmPoints=\"0\" qScore=\"0\"/></PidData>";
    }

    private static byte[] sha256(byte[] bytes) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(bytes);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Decodes the print (PostAuthPrint), keeps it in lastPrint and its text lines in lastPrinted. */
    private static String postAuth(String printerText) {
        try {
            lastPrint = PostAuthPrint.read(printerText);
        } catch (RuntimeException e) {
            return PostAuthPrint.errorReply(e.getMessage());
        }
        lastPrinted = lastPrint.texts();
        return lastPrint.reply();
    }

    private static int number(String value, int empty) {
        if (value == null || value.trim().isEmpty()) return empty;
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static Document parse(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }
}
