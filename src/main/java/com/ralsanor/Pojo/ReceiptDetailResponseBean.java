package com.ralsanor.Pojo;

import com.google.gson.annotations.SerializedName;

/**
 * Transaction receipt details reply: the payload sits under BTRESP.
 */
public class ReceiptDetailResponseBean {

    @SerializedName("BTRESP")
    private ReceiptDetailResponseSubBean BTRESP;

    public ReceiptDetailResponseSubBean getReceiptDetailResponseSubBean() {
        return BTRESP;
    }

    public void setReceiptDetailResponseSubBean(ReceiptDetailResponseSubBean BTRESP) {
        this.BTRESP = BTRESP;
    }

    public static class ReceiptDetailResponseSubBean {

        private String STCODE;
        private String STMSG;
        @SerializedName("OldSessionKey")
        private String OldFreshnessKey;
        @SerializedName("NewSessionKey")
        private String NewFreshnessKey;
        private String TrnDate;
        private String TerminalID;
        private String AgentID;
        private String BCName;
        private String BCLocation;
        private String AadharNo;
        private String RRNNo;
        private String STAN;
        private String MATMReqID;
        private String UIDAIAuthCode;
        private String Status;
        private String Amount;
        private String AccountBal;
        private String ResponseCode;
        private String ResponseMessage;

        public String getSTCODE() {
            return STCODE;
        }

        public void setSTCODE(String STCODE) {
            this.STCODE = STCODE;
        }

        public String getSTMSG() {
            return STMSG;
        }

        public void setSTMSG(String STMSG) {
            this.STMSG = STMSG;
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

        public String getTrnDate() {
            return TrnDate;
        }

        public void setTrnDate(String TrnDate) {
            this.TrnDate = TrnDate;
        }

        public String getTerminalID() {
            return TerminalID;
        }

        public void setTerminalID(String TerminalID) {
            this.TerminalID = TerminalID;
        }

        public String getAgentID() {
            return AgentID;
        }

        public void setAgentID(String AgentID) {
            this.AgentID = AgentID;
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

        public String getAadharNo() {
            return AadharNo;
        }

        public void setAadharNo(String AadharNo) {
            this.AadharNo = AadharNo;
        }

        public String getRRNNo() {
            return RRNNo;
        }

        public void setRRNNo(String RRNNo) {
            this.RRNNo = RRNNo;
        }

        public String getSTAN() {
            return STAN;
        }

        public void setSTAN(String STAN) {
            this.STAN = STAN;
        }

        public String getMATMReqID() {
            return MATMReqID;
        }

        public void setMATMReqID(String MATMReqID) {
            this.MATMReqID = MATMReqID;
        }

        public String getUIDAIAuthCode() {
            return UIDAIAuthCode;
        }

        public void setUIDAIAuthCode(String UIDAIAuthCode) {
            this.UIDAIAuthCode = UIDAIAuthCode;
        }

        public String getStatus() {
            return Status;
        }

        public void setStatus(String Status) {
            this.Status = Status;
        }

        public String getAmount() {
            return Amount;
        }

        public void setAmount(String Amount) {
            this.Amount = Amount;
        }

        public String getAccountBal() {
            return AccountBal;
        }

        public void setAccountBal(String AccountBal) {
            this.AccountBal = AccountBal;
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
    }
}
