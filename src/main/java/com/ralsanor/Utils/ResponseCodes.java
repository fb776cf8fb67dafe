/*
 * Builds a lookup table from short response codes to readable messages. Constructing an instance
 * fills the public static codeMessages map, so a ResponseCodes object must be created at least
 * once before ResponseCodes.codeMessages is read; until then the field is null. Lookups are plain
 * HashMap gets on exact, case-sensitive two-character keys, and any code not listed returns null.
 * The table mixes letter-prefixed codes, whose messages refer to UIDAI authentication and e-KYC,
 * with two-digit numeric codes for card, account and transaction outcomes.
 */
package com.ralsanor.Utils;

import java.util.HashMap;

public class ResponseCodes {
    /**
     * Shared by every instance and by static callers, and assigned only inside the constructor, so
     * it stays null until the first construction. Each later construction replaces it with a
     * freshly filled map, so a reference fetched earlier keeps pointing at the previous map, and
     * anything a caller added to that map is no longer reachable through the field.
     */
    public static HashMap<String, String> codeMessages;

    /**
     * Rebuilds the whole table each time. Nothing is cleared or merged, so when a key repeats, the
     * order of the puts below decides which message wins.
     */
    public ResponseCodes() {

        // Initialize Response HashMap
        codeMessages = new HashMap<String, String>();

        // 00 maps to APPROVED and sits at the head of the table, apart from the two-digit block
        // further down; if it is lost while that block is edited, approved responses will look up
        // as null.
        codeMessages.put("00","APPROVED");
        // M-prefixed codes describe account conditions, and only M3, M4 and M6 exist, so M1, M2
        // and M5 look up as null.
        codeMessages.put("M3","DORMANT ACCOUNT");
        codeMessages.put("M4","NRE Account");
        codeMessages.put("M6","LIMIT EXCEEDED");
        // U-prefixed codes report problems with the authentication request, going by their
        // messages about PI, PA, PFA, PIN, OTP and USES data. Message text is returned exactly as
        // stored, mixed case included.
        codeMessages.put("UA","Invalid demographic data(UA)");
        codeMessages.put("UB","MISSING PI DATA AS SPECIFIED IN USES");
        codeMessages.put("UC","MISSING PA DATA AS SPECIFIED IN USES");
        codeMessages.put("UD","MISSING PIN DATA AS SPECIFIED IN USES");
        codeMessages.put("UE","UNCLASSIFIED UIDAI ERROR");
        codeMessages.put("UF","MISSING OTP DATA AS SPECIFIED IN USES");
        codeMessages.put("UG","BIOMETRIC TEMPLATES ARE NOT ISO COMPLIANT");
        codeMessages.put("UH","MISSING BIOMETRIC DATA SPECIFIED IN USES");
        codeMessages.put("UI","UIDAI RESPONSE NOT RECEIVED");
        codeMessages.put("UJ","Missing PFA data specified in USES");
        codeMessages.put("UK","MISSING VALUE FOR BT ATT IN USES ELEMENT");
        codeMessages.put("UL","INVALID VALUE IN BT ATT IN USES ELEMENT");
        codeMessages.put("UM","NO AUTH FACTORS FOUND IN AUTH REQUEST");
        codeMessages.put("UN","INVALID DOB VALUE IN PI ELEMENT");
        codeMessages.put("UO","INVALID MV VALUE IN PI ELEMENT");
        codeMessages.put("UP","INVALID MV VALUE IN PFA ELEMENT");
        codeMessages.put("UQ","INVALID MS VALUE");
        codeMessages.put("UR","BOTH PA AND PFA ARE PRESENT");
        codeMessages.put("US","TECH ERROR 1-RELATED TO ABIS INTERACTION");
        // Several messages, this one among them, end with a trailing space. They are stored and
        // returned as written, so trim them before comparing or laying them out.
        codeMessages.put("UT","TECH ERROR 2- UID DB SERVER DOWN ");
        codeMessages.put("UU","TECH ERROR 3 - XML ERROR");
        codeMessages.put("UV","UNSUPPORTED OPTION ");
        codeMessages.put("UW","TRANSACTION AMOUNT EXCEED LIMIT");
        codeMessages.put("UY","INVALID PID XML FORMAT");
        codeMessages.put("UX","REQUEST OLDER THAN 24 hours");
        codeMessages.put("UZ","UNAUTHORIZED ASA CHANNEL");
        // U0 to U9 use a digit as the second character, so U0 here and UO (INVALID MV VALUE IN PI
        // ELEMENT) are different keys that look alike.
        codeMessages.put("U0","UNSPECIFIED ASA CHANNEL");
        codeMessages.put("U1","PI BASIC ATTR DEMOGRAPHIC DID NOT MATCH");
        codeMessages.put("U2","PI ADDRESS ATTR DEMOGRAPHIC NOT MATCH");
        codeMessages.put("U3","BIOMETRIC DATA DID NOT MATCH");
        // WA is put again further down with RESIDENT LOCKED BIOMETRIC. HashMap.put replaces the
        // value of an existing key, so that later entry is what get("WA") returns and this text is
        // never seen; to change the WA message, edit the later line.
        codeMessages.put("WA","BIOMETRICS LOCKED");
        codeMessages.put("U4","INVALID ENCRYPTION ");
        codeMessages.put("U5","INVALID XML FORMAT");
        codeMessages.put("U6","INVALID DEVICE ");
        codeMessages.put("U7","INVALID AUTHENTICATOR CODE");
        codeMessages.put("U8","INVALID Auth XML VERSION");
        codeMessages.put("U9","INVALID USES ELEMENT ATTRIBUTES");
        // V-prefixed codes mix license restrictions (VC through VL), technical errors, and checks
        // on keys, signatures, encryption and request validity.
        codeMessages.put("VA","PIN RETRIES RESET");
        codeMessages.put("VB","INVALID BIOMETRIC POSITION");
        codeMessages.put("VC","PI USAGE NOT ALLOWED AS PER LICENSE");
        codeMessages.put("VD","PA USAGE NOT ALLOWED AS PER LICENSE ");
        codeMessages.put("VE","PFA USAGE NOT ALLOWED AS PER LICENSE");
        codeMessages.put("VF","FMR USAGE NOT ALLOWED AS PER LICENSE");
        codeMessages.put("VG","FIR USAGE NOT ALLOWED AS PER LICENSE");
        codeMessages.put("VH","IIR USAGE NOT ALLOWED AS PER LICENSE");
        codeMessages.put("VI","OTP USAGE NOT ALLOWED AS PER LICENSE");
        codeMessages.put("VJ","PIN USAGE NOT ALLOWED AS PER LICENSE");
        codeMessages.put("VK","FUZZY USAGE NOT ALLOWED AS PER LICENSE");
        codeMessages.put("VL","LOCAL LANGUAGE USAGE NOT ALLOWED AS PER");
        // VM through VR, six keys, all map to the same TECHNICAL ERROR text, so this message
        // cannot be traced back to a single code. WZ, X6 and KL are further technical-error
        // entries with different wording.
        codeMessages.put("VM","TECHNICAL ERROR");
        codeMessages.put("VN","TECHNICAL ERROR");
        codeMessages.put("VO","TECHNICAL ERROR");
        codeMessages.put("VP","TECHNICAL ERROR");
        codeMessages.put("VQ","TECHNICAL ERROR");
        codeMessages.put("VR","TECHNICAL ERROR");
        codeMessages.put("VS","Missing Biometric data in UIDAI CIDR");
        // This message and several later ones contain typographic quote characters rather than
        // ASCII quotes. The source must be compiled with an encoding that keeps them, and any
        // exact-text comparison must use the same characters.
        codeMessages.put("VT","Invalid certificate identifier in “ci” attribute of “Skey”");
        codeMessages.put("VU","INVALID ENCRYPTION OF PID");
        codeMessages.put("VV","INVALID ENCRYPTION OF HMAC");
        codeMessages.put("VW","AUA NOT AUTHORIZED FOR ASA");
        codeMessages.put("VX","SUB-AUA NOT ASSOCIATED WITH \"AUA\"");
        codeMessages.put("VY","INVALID PID XML VERSION");
        codeMessages.put("VZ","Duplicate Irises used ");
        // V0 to V9 again use digits, so V0 (REQUEST EXPIRED) and VO (TECHNICAL ERROR) are distinct
        // keys.
        codeMessages.put("V0","REQUEST EXPIRED");
        codeMessages.put("V1","INVALID TIME STAMP");
        codeMessages.put("V2","Duplicate Request");
        codeMessages.put("V3","HMAC VALIDATION FAILED");
        codeMessages.put("V4","AUA licence key expired");
        codeMessages.put("V5","ASA licence key expired");
        codeMessages.put("V6","INVALID INPUT");
        codeMessages.put("V7","UNSUPPORTD LANGUAGE");
        codeMessages.put("V8","DIGITAL SIGNATURE VERIFICATION FAILED");
        codeMessages.put("V9","INVALID KEY INFO IN DIGITAL SIGNATURE");
        // W-prefixed codes cover biometric counts, devices, device certificates, OTP and lock
        // issues. Their letters are not inserted in alphabetical order (WE, WJ, WK and WG follow
        // WS), which affects only reading, not lookup.
        codeMessages.put("W0","FMR & FIR IN 1 TXN");
        codeMessages.put("W1","MORE THAN ONE FINGER IN SINGLE FIR");
        codeMessages.put("W2","FMR/FIR EXCEED 10");
        codeMessages.put("W3","IIR SHDNT EXCD 2");
        codeMessages.put("W4","SESSION KEY EXPIRE");
        codeMessages.put("W5","BEST FNGR DTCTN NOT DONE");
        codeMessages.put("W6","DUPLICATE FING USED");
        codeMessages.put("W7","Invald Pin Code");
        codeMessages.put("W8","Invalid Geo Code");
        codeMessages.put("W9","OTP VALIDATION FAILD");
        // Replaces the WA value put earlier, so this is the message callers get for WA.
        codeMessages.put("WA","RESIDENT LOCKED BIOMETRIC");
        codeMessages.put("WB","Number of FID should not exceed 1");
        // The literal embeds a newline before API, so this message spans two lines wherever it is
        // shown.
        codeMessages.put("WC","“txn” value did not match with “txn” value used in Request OTP\n" +
                "API");
        codeMessages.put("WD","Invalid resident consent in “rc” attribute of “Auth”");
        codeMessages.put("WF","INVALID FPMI CODE UNDER META TAG");
        codeMessages.put("WI","INVALID IRMC CODE UNDER META TAG");
        codeMessages.put("WL","FID usage not allowed as per license");
        codeMessages.put("WM","Name space not allowed");
        codeMessages.put("WN","Registered device not allowed as per license");
        codeMessages.put("WO","Public device not allowed as per license");
        codeMessages.put("WP","Invalid value in the “bs” attribute of “Bio” element within “Pid”");
        codeMessages.put("WQ","OTP store related technical error");
        codeMessages.put("WR","Biometric lock related technical error");
        codeMessages.put("WS","Aadhaar suspended by competent authority");
        codeMessages.put("WE","Invalid “tid” value");
        codeMessages.put("WJ","Registered devices currently not supported");
        codeMessages.put("WK","Public devices are not allowed to be used");
        codeMessages.put("WG","rdsId is invalid and not part of certification registry");
        codeMessages.put("WH","rdsVer is invalid and not part of certification registry");
        codeMessages.put("WU","dpId is invalid and not part of certification registry");
        codeMessages.put("WV","Invalid dih");
        codeMessages.put("WX","Device Certificate has expired");
        codeMessages.put("WY","DP Master Certificate has expired ");
        codeMessages.put("WZ","Technical error");
        codeMessages.put("X0","Tkn Valdtn Failed");
        codeMessages.put("X1","SYNC KEY USE NOT ALLOWED");
        codeMessages.put("X2","INVALID FNGR DEVICE");
        codeMessages.put("X3","Invalid Iris Device");
        codeMessages.put("X4","Invalid Demographic Data");
        codeMessages.put("X5","BFD Not Allowed As Per License");
        codeMessages.put("X6","Technical Error Category 3");
        codeMessages.put("X7","AADHAR NO STST LOST/DECEASED/NOT ACT");
        codeMessages.put("X8","AADHAR NO DOSENT EXIST IN CIDR");
        codeMessages.put("X9","Aadhaar Cancelled due to various reasons");
        // K-prefixed codes relate to e-KYC, going by their messages. They run K1 to K9, then
        // letter codes KA through KM with no KK.
        codeMessages.put("K1","RESIDENT AUTHENTICATION FAILED");
        codeMessages.put("K2","RESIDENT DATA CURRENTLY NOT AVAILABLE");
        codeMessages.put("K3","INVALID KYC XML");
        codeMessages.put("K4","INVALID E-KYC API VERSION");
        codeMessages.put("K5","INVALID RESIDENT CONSENT (“RC”ATTRIBUTE IN “KYC” ELEMENT)");
        codeMessages.put("K6","INVALID TIMESTAMP (“TS” ATTRIBUTE IN “KYC” ELEMENT)");
        codeMessages.put("K7","INVALID RESIDENT AUTH TYPE (“RA” ATTRIBUTE IN “KYC” ELEMENT DOES NOT");
        codeMessages.put("K8","RESIDENT HAS OPTED-OUT OF THIS SERVICE");
        // Kn has a lowercase second letter, and lookups are case-sensitive, so a response carrying
        // KN would not find this entry.
        codeMessages.put("Kn","INVALID VALUE FOR “PFR” ATTRIBUTE");
        codeMessages.put("K9","INVALID USES ATTRIBUTE");
        codeMessages.put("KA","INVALID “TXN” NAMESPACE");
        codeMessages.put("KB","INVALID LICENSE KEY");
        codeMessages.put("KC","DIGITAL SIGNATURE VERIFICATION FAILED FOR E-KYC XML");
        codeMessages.put("KD","INVALID KEY INFO IN DIGITAL SIGNATURE FOR E-KYC XML");
        codeMessages.put("KE","AUA IS INVALID OR NOT AN AUTHORIZED KUA");
        codeMessages.put("KF","ASA IS INVALID OR NOT AN AUTHORIZED KSA");
        codeMessages.put("KG","KUA ENCRYPTION KEY NOT AVAILABLE");
        codeMessages.put("KH","KSA ENCRYPTION KEY NOT AVAILABLE");
        codeMessages.put("KI","KSA SIGNATURE NOT ALLOWED");
        codeMessages.put("KJ","NEITHER KUA KEY NOR KSA ENCRYPTION KEY ARE AVAILABLE");
        codeMessages.put("KL","TECHNICAL FAILURE");
        codeMessages.put("KM","UNKNOWN ERROR");

        // The two-digit numeric codes continue here after 00 above and describe terminal, card,
        // account and issuer outcomes. Codes 01 to 44 follow with no gaps.
        codeMessages.put("01", "Invalid Terminal");
        codeMessages.put("02", "Inactive Terminal");
        codeMessages.put("03", "Invalid merchant ");
        codeMessages.put("04", "Pick-up");
        codeMessages.put("05", "Do not honor");
        codeMessages.put("06", "Error");
        codeMessages.put("07", "Pick-up card, special condition");
        codeMessages.put("08", "Issuer un-available");
        codeMessages.put("09", "Request in progress");
        codeMessages.put("10", "Approved for partial amount");
        codeMessages.put("11", "Unable to process");
        codeMessages.put("12", "Invalid transaction");
        codeMessages.put("13", "Invalid amount");
        codeMessages.put("14", "Invalid card number");
        codeMessages.put("15", "Expired Transaction");
        codeMessages.put("16", "Approved, update track III");
        codeMessages.put("17", "Customer cancel");
        codeMessages.put("18", "Customer dispute ");
        codeMessages.put("19", "Re-enter transaction");
        codeMessages.put("20", "Invalid Request/Response");
        codeMessages.put("21", "No action taken");
        codeMessages.put("22", "Suspected malfunction");
        codeMessages.put("23", "Unacceptable transaction fee");
        codeMessages.put("24", "File update not supported by receiver");
        codeMessages.put("25", "Unable to locate record on file ");
        codeMessages.put("26", "Duplicate update, old record replaced");
        codeMessages.put("27", "File update field edit error");
        codeMessages.put("28", "File update file locked out");
        codeMessages.put("29", "File update failed");
        codeMessages.put("30", "Format Error");
        codeMessages.put("31", "Bank not supported by switch");
        codeMessages.put("32", "Completed partially");
        codeMessages.put("33", "Expired card, capture");
        codeMessages.put("34", "Suspected fraud, capture");
        codeMessages.put("35", "Card acceptor contact acquirer");
        codeMessages.put("36", "Restricted Card");
        codeMessages.put("37", "Card acceptor call acquirer security");
        codeMessages.put("38", "Allowable pin tries exceeded ");
        codeMessages.put("39", "No credit account");
        codeMessages.put("40", "Requested function not supported");
        codeMessages.put("41", "Lost card, capture");
        codeMessages.put("42", "No universal account");
        codeMessages.put("43", "Stolen card, capture");
        codeMessages.put("44", "No investment account");
        // The numbering jumps from 44 to 51, so 45 to 50 are absent and look up as null. Later
        // gaps include 67, 69, 70, 72 to 74, 76 to 89, 97 and 98.
        codeMessages.put("51", "Insufficient funds ");
        codeMessages.put("52", "No checking account");
        codeMessages.put("53", "No savings account ");
        codeMessages.put("54", "Expired card");
        codeMessages.put("55", "Invalid PIN");
        codeMessages.put("56", "No card record");
        codeMessages.put("57", "Transaction not permitted to cardholder");
        codeMessages.put("58", "Transaction not permitted to terminal");
        codeMessages.put("59", "Suspected fraud ");
        // Some numeric codes share their text with others, such as 60 with 35 and 66 with 37, so a
        // message alone does not identify its code.
        codeMessages.put("60", "Card acceptor contact acquirer");
        codeMessages.put("61", "Exceeds withdrawal amount limit");
        codeMessages.put("62", "Restricted card");
        codeMessages.put("63", "Security violation");
        codeMessages.put("64", "Original amount incorrect");
        codeMessages.put("65", "Exceeds withdrawal frequency limit");
        codeMessages.put("66", "Card acceptor call acquirer security");
        codeMessages.put("68", "Response received too late");
        codeMessages.put("71", "Deemed Acceptance");
        codeMessages.put("75", "PIN tries exceeded");
        codeMessages.put("90", "Cut-off in process ");
        codeMessages.put("91", "Issuer is inoperative");
        codeMessages.put("92", "Unable to route transaction");
        codeMessages.put("93", "Txn not completed due to absence of txnID");
        codeMessages.put("94", "Duplicate transmission");
        codeMessages.put("95", "Reconcile error");
        codeMessages.put("96", "System malfunction");
        // 99 maps to a generic DECLINED, but unlisted codes still return null, so a caller wanting
        // a fallback message must supply its own.
        codeMessages.put("99", "DECLINED");
    }

}
