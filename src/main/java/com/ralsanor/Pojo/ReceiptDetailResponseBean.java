/*
 * Models the receipt-details JSON reply for Gson. The outer object's only field is the BTRESP
 * object, whose fields map by name except the two session keys, which @SerializedName reads from
 * OldSessionKey and NewSessionKey. Callers reach the receipt through
 * getReceiptDetailResponseSubBean, which returns null when the reply has no BTRESP.
 */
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

    /**
     * A static nested class, so Gson can create it without an outer instance. Fields absent from
     * the reply stay null, and all values, including Amount and AccountBal, stay as text.
     */
    public static class ReceiptDetailResponseSubBean {

        private String STCODE;
        private String STMSG;
        /**
         * Read from the JSON key OldSessionKey, not OldFreshnessKey. Renaming this field in code
         * does not change the key, but removing the annotation would leave the field null for
         * every reply.
         */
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

        public String getSTMSG() {
            return STMSG;
        }

        public String getOldFreshnessKey() {
            return OldFreshnessKey;
        }

        public String getNewFreshnessKey() {
            return NewFreshnessKey;
        }

        public String getTrnDate() {
            return TrnDate;
        }

        public String getTerminalID() {
            return TerminalID;
        }

        public String getAgentID() {
            return AgentID;
        }

        /**
         * AgentID and AadharNo are the only fields with setters, so they are the only ones code
         * can replace after Gson has filled the object.
         */
        public void setAgentID(String AgentID) {
            this.AgentID = AgentID;
        }

        public String getBCName() {
            return BCName;
        }

        public String getBCLocation() {
            return BCLocation;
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

        public String getSTAN() {
            return STAN;
        }

        public String getMATMReqID() {
            return MATMReqID;
        }

        public String getUIDAIAuthCode() {
            return UIDAIAuthCode;
        }

        public String getStatus() {
            return Status;
        }

        public String getAmount() {
            return Amount;
        }

        public String getAccountBal() {
            return AccountBal;
        }

        public String getResponseCode() {
            return ResponseCode;
        }

        public String getResponseMessage() {
            return ResponseMessage;
        }
    }
}
