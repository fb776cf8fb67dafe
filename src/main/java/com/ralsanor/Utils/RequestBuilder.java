package com.ralsanor.Utils;

import android.app.Activity;

import com.ralsanor.Pojo.SecugenResponseBean;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Builds the ISO-8583-style messages that ApiUtils.TCPClient sends to the switch: an isomsg
 * element with one line per field, <field id=".." value=".."/>, ending with the line </isomsg>.
 *
 * Fields used:
 *   0   MTI: 0200 financial request; 0220 follow-up, sent when a request got no reply, asking
 *       for the outcome of the last request for the same Aadhaar number, bank and amount
 *   2   Aadhaar number: bank IIN + "0" + Aadhaar; in the alternate (special bank) layout the
 *       Aadhaar number alone, with the IIN in field 32
 *   3   processing code: 010000 cash withdrawal, 000000 Aadhaar Pay purchase
 *   4   amount in paise, 12 digits
 *   7   transmission date and time, MMddHHmmss
 *   11  STAN, as the caller gives it
 *   12  local time, HHmmss
 *   13  local date, MMdd (from the caller's transaction date, which starts with day then month)
 *   32  bank IIN (alternate layout only)
 *   41  terminal: the device's Android id
 *   120-125  RD device info: rdsId, rdsVer, dpId, dc, mi, mc
 *   126-130  PID block: Skey ci, Skey, Hmac, Data type, Data
 * Follow-ups carry fields 0, 2, 3, 4, 7, 11, 12, 13 (and 32).
 */
public class RequestBuilder {

    private static final String WITHDRAWAL = "010000";
    private static final String PURCHASE = "000000";

    public static String buildTransactionRequest(String bankId, String aadhaarNo, String amount, String stan, String trnDate,
                                                 SecugenResponseBean pid, Activity activity) {
        return transaction(WITHDRAWAL, false, bankId, aadhaarNo, amount, stan, trnDate, pid, activity);
    }

    public static String buildAltTransactionRequest(String bankId, String aadhaarNo, String amount, String stan, String trnDate,
                                                    SecugenResponseBean pid, Activity activity) {
        return transaction(WITHDRAWAL, true, bankId, aadhaarNo, amount, stan, trnDate, pid, activity);
    }

    public static String buildPayRequest(String bankId, String aadhaarNo, String amount, String stan, String trnDate,
                                         SecugenResponseBean pid, Activity activity) {
        return transaction(PURCHASE, false, bankId, aadhaarNo, amount, stan, trnDate, pid, activity);
    }

    public static String buildSpecialBankPayRequest(String bankId, String aadhaarNo, String amount, String stan, String trnDate,
                                                    SecugenResponseBean pid, Activity activity) {
        return transaction(PURCHASE, true, bankId, aadhaarNo, amount, stan, trnDate, pid, activity);
    }

    public static String buildValidateRequest(String bankId, String aadhaarNo, String amount, String stan) {
        return followUp(WITHDRAWAL, false, bankId, aadhaarNo, amount, stan);
    }

    public static String buildAltValidateRequest(String bankId, String aadhaarNo, String amount, String stan) {
        return followUp(WITHDRAWAL, true, bankId, aadhaarNo, amount, stan);
    }

    public static String buildFollowUpRequest(String bankId, String aadhaarNo, String amount, String stan) {
        return followUp(PURCHASE, false, bankId, aadhaarNo, amount, stan);
    }

    public static String buildSpecialBankFollowUpRequest(String bankId, String aadhaarNo, String amount, String stan) {
        return followUp(PURCHASE, true, bankId, aadhaarNo, amount, stan);
    }

    private static String transaction(String processingCode, boolean alternate, String bankId, String aadhaarNo, String amount,
                                      String stan, String trnDate, SecugenResponseBean pid, Activity activity) {
        StringBuilder message = header("0200", processingCode, alternate, bankId, aadhaarNo, amount, stan, monthDay(trnDate));
        field(message, 41, new AepsUtils().getAndroidId(activity));
        field(message, 120, pid.getDeviceInfo_rdsId());
        field(message, 121, pid.getDeviceInfo_rdsVer());
        field(message, 122, pid.getDeviceInfo_dpId());
        field(message, 123, pid.getDeviceInfo_dc());
        field(message, 124, pid.getDeviceInfo_mi());
        field(message, 125, pid.getDeviceInfo_mc());
        field(message, 126, pid.getSkey_ci());
        field(message, 127, pid.getSkeyVal());
        field(message, 128, pid.getHmac());
        field(message, 129, pid.getData_type());
        field(message, 130, pid.getDataval());
        return message.append("</isomsg>").toString();
    }

    private static String followUp(String processingCode, boolean alternate, String bankId, String aadhaarNo, String amount, String stan) {
        return header("0220", processingCode, alternate, bankId, aadhaarNo, amount, stan, now("MMdd")).append("</isomsg>").toString();
    }

    private static StringBuilder header(String mti, String processingCode, boolean alternate, String bankId, String aadhaarNo,
                                        String amount, String stan, String localDate) {
        StringBuilder message = new StringBuilder("<isomsg>\n");
        field(message, 0, mti);
        field(message, 2, alternate ? aadhaarNo : bankId + "0" + aadhaarNo);
        field(message, 3, processingCode);
        field(message, 4, String.format(Locale.US, "%012d", new BigDecimal(amount.trim()).movePointRight(2).longValue()));
        field(message, 7, now("MMddHHmmss"));
        field(message, 11, stan);
        field(message, 12, now("HHmmss"));
        field(message, 13, localDate);
        if (alternate) {
            field(message, 32, bankId);
        }
        return message;
    }

    private static void field(StringBuilder message, int id, String value) {
        message.append("<field id=\"").append(id).append("\" value=\"").append(value).append("\"/>\n");
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    /** MMdd from a date text that starts with day then month, such as "ddMM" or "dd-MM-yyyy HH:mm:ss". */
    private static String monthDay(String trnDate) {
        String digits = trnDate.replaceAll("\\D", "");
        return digits.substring(2, 4) + digits.substring(0, 2);
    }
}
