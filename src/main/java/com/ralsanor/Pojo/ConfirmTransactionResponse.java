package com.ralsanor.Pojo;

/**
 * Decoded transaction confirmation reply (Gson target, the field names are the JSON keys).
 */
public class ConfirmTransactionResponse {

    private int StatusCode;
    private String StatusMsg;
    private String OldFreshnessKey;
    private String NewFreshnessKey;
    private String ResponseCode;
    private String ResponseMessage;
    private String STAN;
    private String RRN;
    private String UIDAIAuthCode;
    private String BCName;
    private String BCLocation;
    private String TimeStamp;
    private String MATMReqID;
    private String AgentID;
    private String TerminalID;
    private Double ACCBalance;
    private int IsShowReceipt;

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

    public String getResponseCode() {
        return ResponseCode;
    }

    public void setResponseCode(String ResponseCode) {
        this.ResponseCode = ResponseCode;
    }

    public String getResponseMessage() {
        return ResponseMessage;
    }

    public void setResponseMessage(String ResponseMessage) {
        this.ResponseMessage = ResponseMessage;
    }

    public String getSTAN() {
        return STAN;
    }

    public void setSTAN(String STAN) {
        this.STAN = STAN;
    }

    public String getRRN() {
        return RRN;
    }

    public void setRRN(String RRN) {
        this.RRN = RRN;
    }

    public String getUIDAIAuthCode() {
        return UIDAIAuthCode;
    }

    public void setUIDAIAuthCode(String UIDAIAuthCode) {
        this.UIDAIAuthCode = UIDAIAuthCode;
    }

    public String getBCName() {
        return BCName;
    }

    public void setBCName(String BCName) {
        this.BCName = BCName;
    }

    public String getBCLocation() {
        return BCLocation;
    }

    public void setBCLocation(String BCLocation) {
        this.BCLocation = BCLocation;
    }

    public String getTimeStamp() {
        return TimeStamp;
    }

    public void setTimeStamp(String TimeStamp) {
        this.TimeStamp = TimeStamp;
    }

    public String getMATMReqID() {
        return MATMReqID;
    }

    public void setMATMReqID(String MATMReqID) {
        this.MATMReqID = MATMReqID;
    }

    public String getAgentID() {
        return AgentID;
    }

    public void setAgentID(String AgentID) {
        this.AgentID = AgentID;
    }

    public String getTerminalID() {
        return TerminalID;
    }

    public void setTerminalID(String TerminalID) {
        this.TerminalID = TerminalID;
    }

    public Double getACCBalance() {
        return ACCBalance;
    }

    public void setACCBalance(Double ACCBalance) {
        this.ACCBalance = ACCBalance;
    }

    public int getIsShowReceipt() {
        return IsShowReceipt;
    }

    public void setIsShowReceipt(int IsShowReceipt) {
        this.IsShowReceipt = IsShowReceipt;
    }
}
