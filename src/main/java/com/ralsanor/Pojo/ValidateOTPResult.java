/*
 * Gson fills this from the OTP validation JSON and readers use the getters. A key missing from the
 * reply leaves StatusCode at 0 and AEPSBalance, DeviceList and the strings null, so check before
 * unboxing or iterating. The session key pair is read from keys named OldFreshnessKey and
 * NewFreshnessKey, unlike the BTRESP replies.
 */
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

    public String getStatusMsg() {
        return StatusMsg;
    }

    public String getOldFreshnessKey() {
        return OldFreshnessKey;
    }

    public String getNewFreshnessKey() {
        return NewFreshnessKey;
    }

    public String getSessionID() {
        return SessionID;
    }

    public Double getAEPSBalance() {
        return AEPSBalance;
    }

    public List<DeviceList> getDeviceList() {
        return DeviceList;
    }
}
