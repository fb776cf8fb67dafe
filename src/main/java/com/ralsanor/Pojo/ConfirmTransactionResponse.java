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

    public String getStatusMsg() {
        return StatusMsg;
    }

    public String getOldFreshnessKey() {
        return OldFreshnessKey;
    }

    public String getNewFreshnessKey() {
        return NewFreshnessKey;
    }

    public String getResponseCode() {
        return ResponseCode;
    }

    public String getResponseMessage() {
        return ResponseMessage;
    }

    public String getSTAN() {
        return STAN;
    }

    public String getRRN() {
        return RRN;
    }

    public String getUIDAIAuthCode() {
        return UIDAIAuthCode;
    }

    public String getBCName() {
        return BCName;
    }

    public String getBCLocation() {
        return BCLocation;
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

    public String getAgentID() {
        return AgentID;
    }

    public void setAgentID(String AgentID) {
        this.AgentID = AgentID;
    }

    public String getTerminalID() {
        return TerminalID;
    }

    public Double getACCBalance() {
        return ACCBalance;
    }

    public int getIsShowReceipt() {
        return IsShowReceipt;
    }
}
