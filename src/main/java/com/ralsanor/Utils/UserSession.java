package com.ralsanor.Utils;

/**
 * The logged-in member as the login reply describes it (MOBNO, SMSPWD, BAL, DISC, FirstName).
 * Kept in RequestBuilder2.currentSession / userSession after a successful login; each setter keeps
 * its value, and only the SMS PIN is read back (RequestBuilder2.PinSource).
 */
public class UserSession {

    private String mobileNo;
    private String smsPin;
    private String balance;
    private String discount;
    private String firstName;

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getSmsPin() {
        return smsPin;
    }

    public void setSmsPin(String smsPin) {
        this.smsPin = smsPin;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }
}
