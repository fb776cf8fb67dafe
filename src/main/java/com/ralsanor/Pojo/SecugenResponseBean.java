/*
 * Holds the parsed fields of a PID_DATA capture as strings, which AepsUtils.parsePidResponse
 * writes through the setters and readers take back through the getters. Whenever that method
 * returns a bean, Resp_ErrorCode and Resp_ErrorInfo are written. The device, Skey, Hmac and Data
 * fields are written only when errCode is "0", so on a failed capture they stay null. Where a
 * source element is missing, AepsUtils writes "" rather than null. The bean is Serializable with
 * String fields only, so the whole bean can be put into a Bundle.
 */
package com.ralsanor.Pojo;

import java.io.Serializable;

/**
 * Fields of a PID_DATA capture (Resp, DeviceInfo, Skey, Hmac, Data and additional_info). Passed between screens in a Bundle.
 */
public class SecugenResponseBean implements Serializable {

    /**
     * Dataval is the Data element's text and Data_type is its type attribute. Hmac is the Hmac
     * element's text.
     */
    private String Dataval;
    private String Data_type;
    private String Hmac;
    /**
     * SkeyVal is the Skey element's text and Skey_ci is its ci attribute.
     */
    private String SkeyVal;
    private String Skey_ci;
    /**
     * The six DeviceInfo_ fields are the DeviceInfo element's dpId, rdsId, rdsVer, mi, mc and dc
     * attributes. AepsUtils.fillDeviceInfo also fills them for the bean that parseDeviceInfo
     * builds from a DEVICE_INFO reply.
     */
    private String DeviceInfo_dpId;
    private String DeviceInfo_rdsId;
    private String DeviceInfo_rdsVer;
    private String DeviceInfo_mi;
    private String DeviceInfo_mc;
    private String DeviceInfo_dc;
    /**
     * parsePidResponse treats only an error code equal to "0" as success. Any other value, or ""
     * when Resp is missing, leaves the capture fields unset.
     */
    private String Resp_ErrorCode;
    private String Resp_ErrorInfo;
    private String Resp_FCount;
    private String Resp_NMPoints;
    private String Resp_QScore;
    /**
     * Value attribute of the Param named srno, matched ignoring case. If several match, the last
     * one read wins; if none match, it stays null.
     */
    private String AdditionalInfoSrnoValue;
    private String AdditionalInfoPassValue;

    public String getDataval() {
        return Dataval;
    }

    public void setDataval(String Dataval) {
        this.Dataval = Dataval;
    }

    public String getData_type() {
        return Data_type;
    }

    public void setData_type(String Data_type) {
        this.Data_type = Data_type;
    }

    public String getHmac() {
        return Hmac;
    }

    public void setHmac(String Hmac) {
        this.Hmac = Hmac;
    }

    public String getSkeyVal() {
        return SkeyVal;
    }

    public void setSkeyVal(String SkeyVal) {
        this.SkeyVal = SkeyVal;
    }

    public String getSkey_ci() {
        return Skey_ci;
    }

    public void setSkey_ci(String Skey_ci) {
        this.Skey_ci = Skey_ci;
    }

    public String getDeviceInfo_dpId() {
        return DeviceInfo_dpId;
    }

    public void setDeviceInfo_dpId(String DeviceInfo_dpId) {
        this.DeviceInfo_dpId = DeviceInfo_dpId;
    }

    public String getDeviceInfo_rdsId() {
        return DeviceInfo_rdsId;
    }

    public void setDeviceInfo_rdsId(String DeviceInfo_rdsId) {
        this.DeviceInfo_rdsId = DeviceInfo_rdsId;
    }

    public String getDeviceInfo_rdsVer() {
        return DeviceInfo_rdsVer;
    }

    public void setDeviceInfo_rdsVer(String DeviceInfo_rdsVer) {
        this.DeviceInfo_rdsVer = DeviceInfo_rdsVer;
    }

    public String getDeviceInfo_mi() {
        return DeviceInfo_mi;
    }

    public void setDeviceInfo_mi(String DeviceInfo_mi) {
        this.DeviceInfo_mi = DeviceInfo_mi;
    }

    public String getDeviceInfo_mc() {
        return DeviceInfo_mc;
    }

    public void setDeviceInfo_mc(String DeviceInfo_mc) {
        this.DeviceInfo_mc = DeviceInfo_mc;
    }

    public String getDeviceInfo_dc() {
        return DeviceInfo_dc;
    }

    public void setDeviceInfo_dc(String DeviceInfo_dc) {
        this.DeviceInfo_dc = DeviceInfo_dc;
    }

    public String getResp_ErrorCode() {
        return Resp_ErrorCode;
    }

    public void setResp_ErrorCode(String Resp_ErrorCode) {
        this.Resp_ErrorCode = Resp_ErrorCode;
    }

    public String getResp_ErrorInfo() {
        return Resp_ErrorInfo;
    }

    public void setResp_ErrorInfo(String Resp_ErrorInfo) {
        this.Resp_ErrorInfo = Resp_ErrorInfo;
    }

    public void setResp_FCount(String Resp_FCount) {
        this.Resp_FCount = Resp_FCount;
    }

    public void setResp_NMPoints(String Resp_NMPoints) {
        this.Resp_NMPoints = Resp_NMPoints;
    }

    public void setResp_QScore(String Resp_QScore) {
        this.Resp_QScore = Resp_QScore;
    }

    public String getAdditionalInfoSrnoValue() {
        return AdditionalInfoSrnoValue;
    }

    public void setAdditionalInfoSrnoValue(String AdditionalInfoSrnoValue) {
        this.AdditionalInfoSrnoValue = AdditionalInfoSrnoValue;
    }

    public void setAdditionalInfoPassValue(String AdditionalInfoPassValue) {
        this.AdditionalInfoPassValue = AdditionalInfoPassValue;
    }
}
