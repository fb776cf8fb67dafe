package com.ralsanor.Pojo;

/**
 * Transaction confirmation request; serialized by Gson, so the field names are the JSON keys.
 */
public class ConfirmTransactionRequest {

    private String DeviceCertificateMc;
    private String DeviceInfoDc;
    private String DeviceInfoDpId;
    private String DeviceInfoMi;
    private String DeviceInfoRdsId;
    private String DeviceInfoRdsVer;
    private String Skey;
    private String SkeyCi;
    private String Hmac;
    private String PIDData;
    private String PIDDataType;
    private String DeviceID;
    private String AadharNo;
    private String AgentID;
    private String MobileNo;
    private String SMSPWD;
    private String TimeStamp;
    private String IMEINo;
    private String FreshnessKey;
    private Integer IINNo;
    private Integer OPRefNo;
    private Integer TrnNo;

    public void setDeviceCertificateMc(String DeviceCertificateMc) {
        this.DeviceCertificateMc = DeviceCertificateMc;
    }

    public void setDeviceInfoDc(String DeviceInfoDc) {
        this.DeviceInfoDc = DeviceInfoDc;
    }

    public void setDeviceInfoDpId(String DeviceInfoDpId) {
        this.DeviceInfoDpId = DeviceInfoDpId;
    }

    public void setDeviceInfoMi(String DeviceInfoMi) {
        this.DeviceInfoMi = DeviceInfoMi;
    }

    public void setDeviceInfoRdsId(String DeviceInfoRdsId) {
        this.DeviceInfoRdsId = DeviceInfoRdsId;
    }

    public void setDeviceInfoRdsVer(String DeviceInfoRdsVer) {
        this.DeviceInfoRdsVer = DeviceInfoRdsVer;
    }

    public void setSkey(String Skey) {
        this.Skey = Skey;
    }

    public void setSkeyCi(String SkeyCi) {
        this.SkeyCi = SkeyCi;
    }

    public void setHmac(String Hmac) {
        this.Hmac = Hmac;
    }

    public void setPIDData(String PIDData) {
        this.PIDData = PIDData;
    }

    public void setPIDDataType(String PIDDataType) {
        this.PIDDataType = PIDDataType;
    }

    public void setDeviceID(String DeviceID) {
        this.DeviceID = DeviceID;
    }

    public String getAadharNo() {
        return AadharNo;
    }

    public void setAadharNo(String AadharNo) {
        this.AadharNo = AadharNo;
    }

    public String getAgentID() {
        return AgentID;
    }

    public void setAgentID(String AgentID) {
        this.AgentID = AgentID;
    }

    public void setMobileNo(String MobileNo) {
        this.MobileNo = MobileNo;
    }

    public void setSMSPWD(String SMSPWD) {
        this.SMSPWD = SMSPWD;
    }

    public String getTimeStamp() {
        return TimeStamp;
    }

    public void setTimeStamp(String TimeStamp) {
        this.TimeStamp = TimeStamp;
    }

    public void setIMEINo(String IMEINo) {
        this.IMEINo = IMEINo;
    }

    public void setFreshnessKey(String FreshnessKey) {
        this.FreshnessKey = FreshnessKey;
    }

    public void setIINNo(Integer IINNo) {
        this.IINNo = IINNo;
    }

    public void setOPRefNo(Integer OPRefNo) {
        this.OPRefNo = OPRefNo;
    }

    public Integer getTrnNo() {
        return TrnNo;
    }

    public void setTrnNo(Integer TrnNo) {
        this.TrnNo = TrnNo;
    }
}
