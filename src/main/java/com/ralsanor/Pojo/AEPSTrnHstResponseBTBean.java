/*
 * Gson model of the BTRESP block of a transaction-history reply: status code, message and response
 * type, paging figures kept as strings, a pair of session keys, and a nested History object
 * holding the transaction list.
 */
package com.ralsanor.Pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AEPSTrnHstResponseBTBean implements Serializable {

    /**
     * The JSON keys NewSessionKey and OldSessionKey land in fields and accessors named freshness
     * key; SerializedName fixes the key, so renaming a field does not change the JSON.
     */
    @SerializedName("NewSessionKey")
    @Expose
    private String newFreshnessKey;
    @SerializedName("OldSessionKey")
    @Expose
    private String oldFreshnessKey;
    /**
     * Page size and total pages stay strings, so callers must parse them before doing arithmetic.
     */
    @SerializedName("PageSize")
    @Expose
    private String pageSize;
    @SerializedName("RESPTYPE")
    @Expose
    private String rESPTYPE;
    @SerializedName("STCODE")
    @Expose
    private String sTCODE;
    @SerializedName("STMSG")
    @Expose
    private String sTMSG;
    @SerializedName("TotalPages")
    @Expose
    private String totalPages;
    /**
     * Left null when the reply has no History key.
     */
    @SerializedName("History")
    @Expose
    private AEPSTrnHstResponseHistoryBean history;

    public String getOldFreshnessKey() {
        return oldFreshnessKey;
    }

    public void setOldFreshnessKey(String oldFreshnessKey) {
        this.oldFreshnessKey = oldFreshnessKey;
    }

    public String getNewFreshnessKey() {
        return newFreshnessKey;
    }

    public void setNewFreshnessKey(String newFreshnessKey) {
        this.newFreshnessKey = newFreshnessKey;
    }

    public AEPSTrnHstResponseHistoryBean getHistory() {
        return history;
    }

    public void setHistory(AEPSTrnHstResponseHistoryBean history) {
        this.history = history;
    }

    public String getPageSize() {
        return pageSize;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }

    public String getRESPTYPE() {
        return rESPTYPE;
    }

    public void setRESPTYPE(String rESPTYPE) {
        this.rESPTYPE = rESPTYPE;
    }

    public String getSTCODE() {
        return sTCODE;
    }

    public void setSTCODE(String sTCODE) {
        this.sTCODE = sTCODE;
    }

    public String getSTMSG() {
        return sTMSG;
    }

    public void setSTMSG(String sTMSG) {
        this.sTMSG = sTMSG;
    }

    public String getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(String totalPages) {
        this.totalPages = totalPages;
    }

}
