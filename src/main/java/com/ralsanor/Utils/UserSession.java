package com.ralsanor.Utils;

/**
 * The logged-in member as the login reply describes it (MOBNO, SMSPWD, BAL, DISC, FirstName).
 * Kept in RequestBuilder2.currentSession / userSession after a successful login; only the SMS PIN
 * is read back (RequestBuilder2.PinSource), so the other values are not kept.
 */
public class UserSession {

    private String smsPin;

    public void setMobileNo(String mobileNo) {
    }

    public String getSmsPin() {
        return smsPin;
    }

    public void setSmsPin(String smsPin) {
        this.smsPin = smsPin;
    }

    public void setBalance(String balance) {
    }

    public void setDiscount(String discount) {
    }

    public void setFirstName(String firstName) {
    }
}
