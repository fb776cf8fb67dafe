/*
 * Collects the OTP validation fields through setters for Gson to serialize; only AgentID can be
 * read back. With Gson's default settings, a field never set stays null and is left out of the
 * JSON entirely.
 */
package com.ralsanor.Pojo;

/**
 * OTP validation request; serialized by Gson, so the field names are the JSON keys.
 */
public class ValidateOTPRequest {

    private String AgentID;
    private String DeviceID;
    private String MobileNo;
    private String SMSPWD;
    private String IMEINo;
    private String OTP;
    private String FreshnessKey;

    public String getAgentID() {
        return AgentID;
    }

    public void setAgentID(String AgentID) {
        this.AgentID = AgentID;
    }

    public void setDeviceID(String DeviceID) {
        this.DeviceID = DeviceID;
    }

    public void setMobileNo(String MobileNo) {
        this.MobileNo = MobileNo;
    }

    public void setSMSPWD(String SMSPWD) {
        this.SMSPWD = SMSPWD;
    }

    public void setIMEINo(String IMEINo) {
        this.IMEINo = IMEINo;
    }

    public void setOTP(String OTP) {
        this.OTP = OTP;
    }

    public void setFreshnessKey(String FreshnessKey) {
        this.FreshnessKey = FreshnessKey;
    }
}
