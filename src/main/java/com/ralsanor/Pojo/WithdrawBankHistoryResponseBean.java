package com.ralsanor.Pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Bank withdrawal history reply, shaped like AEPSTrnHstResponseBean: the payload sits under
 * BTRESP, and its History holds the TrnList rows.
 */
public class WithdrawBankHistoryResponseBean implements Serializable {

    @SerializedName("BTRESP")
    private TrnHstResponseSubBean BTRESP;

    public TrnHstResponseSubBean getTrnHstResponseSubBean() {
        return BTRESP;
    }

    public void setTrnHstResponseSubBean(TrnHstResponseSubBean BTRESP) {
        this.BTRESP = BTRESP;
    }

    public static class TrnHstResponseSubBean implements Serializable {

        private String STCODE;
        private String STMSG;
        private String TotalPages;
        @SerializedName("OldSessionKey")
        private String OldFreshnessKey;
        @SerializedName("NewSessionKey")
        private String NewFreshnessKey;
        private History History;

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

        public String getTotalPages() {
            return TotalPages;
        }

        public void setTotalPages(String TotalPages) {
            this.TotalPages = TotalPages;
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

        public History getHistory() {
            return History;
        }

        public void setHistory(History History) {
            this.History = History;
        }
    }

    public static class History implements Serializable {

        private List<WithdrawBankHistResponseTrnListBean> TrnList;

        public List<WithdrawBankHistResponseTrnListBean> getTrnList() {
            return TrnList;
        }

        public void setTrnList(List<WithdrawBankHistResponseTrnListBean> TrnList) {
            this.TrnList = TrnList;
        }
    }
}
