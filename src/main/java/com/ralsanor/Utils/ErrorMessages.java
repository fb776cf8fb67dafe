package com.ralsanor.Utils;

/**
 * Fixed texts and values shared by the screens.
 * The reply texts stand in for a server reply when a request fails before one arrives, so they are
 * in the server's reply format and are parsed like one: STCODE 1 with the message in STMSG.
 */
public class ErrorMessages {

    /** A request failed for a reason other than an HTTP status (no connection, time-out, bad reply). */
    public static final String DEFAULT_ERROR = reply("Unable to reach the server. Please check your internet connection and try again.");
    public static final String GENERIC_ERROR = reply("Something went wrong! Try after sometime.");
    public static final String ERROR_CODE_99 = reply("Error 99: the request could not be completed. Try again later.");
    public static final String defaultMessage = reply("The server is temporarily unable to process your request. Try again later.");
    public static final String defaultErrorMessage = reply("Your internet connection might be slow. Please connect to working internet connection.");

    /** IIN of the bank whose withdrawals use the alternate ISO message layout (Punjab National Bank). */
    public static final String ALTERNATE_IIN = "606985";
    /** IIN of the bank whose Aadhaar Pay requests use the special-bank ISO message layout (ICICI Bank). */
    public static final String specialBankId = "508534";

    /** Quick amount chips; a chip's index picks the amount at that index. */
    public static final String[] AMOUNTS = {"100", "500", "1000", "2000", "5000"};
    public static final String[] amountOptions = {"100", "500", "1000", "2000", "5000"};
    public static final String[] quickAmounts = {"500", "1000", "2000", "5000", "10000"};
    public static final String[] topUpAmounts = {"500", "1000", "2000", "5000", "10000"};

    private static String reply(String message) {
        return "<BTRESP><STCODE>1</STCODE><STMSG>" + message + "</STMSG></BTRESP>";
    }
}
