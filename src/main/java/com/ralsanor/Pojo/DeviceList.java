package com.ralsanor.Pojo;

/**
 * One device type allowed for the member (Gson element of the OTP validation reply's DeviceList).
 */
public class DeviceList {

    private String DeviceType;
    private String DeviceTypeName;

    public String getDeviceType() {
        return DeviceType;
    }

    public String getDeviceTypeName() {
        return DeviceTypeName;
    }
}
