package com.ralsanor.Pojo;

import java.util.List;

/**
 * Decoded OTP validation reply (Gson target, the field names are the JSON keys).
 */
public class ValidateOTPResult {

    private int StatusCode;
    private String StatusMsg;
    private String OldFreshnessKey;
    private String NewFreshnessKey;
    private String SessionID;
    private Double AEPSBalance;
    private List<DeviceList> DeviceList;

    public int getStatusCode() {
        return StatusCode;
    }

    public void setStatusCode(int StatusCode) {
        this.StatusCode = StatusCode;
    }

    public String getStatusMsg() {
        return StatusMsg;
    }

    public void setStatusMsg(String StatusMsg) {
        this.StatusMsg = StatusMsg;
    }

    public String getOldFreshnessKey() {
        return OldFreshnessKey;
    }

    public void setOldFreshnessKey(String OldFreshnessKey) {
        this.OldFreshnessKey = OldFreshnessKey;
    }

    public String getNewFreshnessKey() {
        return NewFreshnessKey;
    }

    public void setNewFreshnessKey(String NewFreshnessKey) {
        this.NewFreshnessKey = NewFreshnessKey;
    }

    public String getSessionID() {
        return SessionID;
    }

    public void setSessionID(String SessionID) {
        this.SessionID = SessionID;
    }

    public Double getAEPSBalance() {
        return AEPSBalance;
    }

    public void setAEPSBalance(Double AEPSBalance) {
        this.AEPSBalance = AEPSBalance;
    }

    public List<DeviceList> getDeviceList() {
        return DeviceList;
    }

    public void setDeviceList(List<DeviceList> DeviceList) {
        this.DeviceList = DeviceList;
    }
}
