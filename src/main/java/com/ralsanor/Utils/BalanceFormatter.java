package com.ralsanor.Utils;

import java.math.BigDecimal;
import java.math.BigInteger;

/** Display text for the amount of ISO field 54. */
public class BalanceFormatter {

    /** The 12 digits of an ISO amount, in paise, as rupees with two decimals ("000000012345" -> "123.45"). */
    public static String formatBalance(String minorUnits) {
        return new BigDecimal(new BigInteger(minorUnits.trim()), 2).toPlainString();
    }
}
