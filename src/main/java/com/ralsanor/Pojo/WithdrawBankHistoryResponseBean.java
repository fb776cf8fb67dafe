/*
 * Gson maps the bank withdrawal history JSON onto three levels: the BTRESP object, its History
 * object, and the History's TrnList array of rows. Each level is null when its key is missing, so
 * reaching the rows takes a null check at getTrnHstResponseSubBean, getHistory and getTrnList in
 * turn. The nested classes are static, so Gson can build them without an outer instance, and all
 * three classes are Serializable.
 */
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

    public static class TrnHstResponseSubBean implements Serializable {

        private String STCODE;
        private String STMSG;
        private String TotalPages;
        /**
         * Read from the JSON keys OldSessionKey and NewSessionKey; without these annotations both
         * fields would stay null.
         */
        @SerializedName("OldSessionKey")
        private String OldFreshnessKey;
        @SerializedName("NewSessionKey")
        private String NewFreshnessKey;
        private History History;

        public String getSTCODE() {
            return STCODE;
        }

        public String getSTMSG() {
            return STMSG;
        }

        public String getTotalPages() {
            return TotalPages;
        }

        public String getOldFreshnessKey() {
            return OldFreshnessKey;
        }

        public String getNewFreshnessKey() {
            return NewFreshnessKey;
        }

        public History getHistory() {
            return History;
        }
    }

    public static class History implements Serializable {

        private List<WithdrawBankHistResponseTrnListBean> TrnList;

        public List<WithdrawBankHistResponseTrnListBean> getTrnList() {
            return TrnList;
        }
    }
}
