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

    public String getDeviceID() {
        return DeviceID;
    }

    public void setDeviceID(String DeviceID) {
        this.DeviceID = DeviceID;
    }

    public String getMobileNo() {
        return MobileNo;
    }

    public void setMobileNo(String MobileNo) {
        this.MobileNo = MobileNo;
    }

    public String getSMSPWD() {
        return SMSPWD;
    }

    public void setSMSPWD(String SMSPWD) {
        this.SMSPWD = SMSPWD;
    }

    public String getIMEINo() {
        return IMEINo;
    }

    public void setIMEINo(String IMEINo) {
        this.IMEINo = IMEINo;
    }

    public String getOTP() {
        return OTP;
    }

    public void setOTP(String OTP) {
        this.OTP = OTP;
    }

    public String getFreshnessKey() {
        return FreshnessKey;
    }

    public void setFreshnessKey(String FreshnessKey) {
        this.FreshnessKey = FreshnessKey;
    }
}
