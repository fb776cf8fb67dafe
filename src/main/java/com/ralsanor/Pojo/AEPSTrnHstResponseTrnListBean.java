/*
 * Gson model of one transaction entry in the history list. Each private field is bound to a JSON
 * key by SerializedName and read or written through a plain getter and setter; most values stay
 * strings exactly as sent, while the account balance, receipt flag and numeric transaction type
 * are boxed numbers that remain null when their key is missing.
 */
package com.ralsanor.Pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AEPSTrnHstResponseTrnListBean implements Serializable {

    /**
     * As in the BTRESP block, the session-key JSON names map to freshness-key fields and
     * accessors.
     */
    @SerializedName("NewSessionKey")
    @Expose
    private String newFreshnessKey;
    @SerializedName("OldSessionKey")
    @Expose
    private String oldFreshnessKey;
    /**
     * The amount is kept as text while AccountBal below is parsed into a Double, e.g. 1500.5, so
     * the two need different handling when formatting or comparing.
     */
    @SerializedName("Amount")
    @Expose
    private String amount;
    @SerializedName("BankName")
    @Expose
    private String bankName;
    @SerializedName("AccountBal")
    @Expose
    private Double accountBal;
    /**
     * Boxed Integer: an absent key leaves null, so unboxing without a check throws
     * NullPointerException.
     */
    @SerializedName("IsShowReceipt")
    @Expose
    private Integer isShowReceipt;
    @SerializedName("ResponseMsg")
    @Expose
    private String responseMsg;
    @SerializedName("ResponseCode")
    @Expose
    private String responseCode;
    @SerializedName("RRNNo")
    @Expose
    private String rRNNo;
    @SerializedName("SMSCode")
    @Expose
    private String sMSCode;
    @SerializedName("Status")
    @Expose
    private String status;
    @SerializedName("STAN")
    @Expose
    private String sTAN;
    @SerializedName("AadharNo")
    @Expose
    private String aadharNo;
    @SerializedName("CustomerMobileNo")
    @Expose
    private String customerMobileNo;
    /**
     * The date is kept as the server's string; no date parsing happens in this bean.
     */
    @SerializedName("TrnDate")
    @Expose
    private String trnDate;
    @SerializedName("TrnNo")
    @Expose
    private String trnNo;
    @SerializedName("TrnRefNo")
    @Expose
    private String trnRefNo;
    /**
     * The transaction type arrives twice, as a number under TrnTypeInt and as text under TrnType;
     * this field keeps a capitalised name, which does not matter to Gson because SerializedName
     * decides the key.
     */
    @SerializedName("TrnTypeInt")
    @Expose
    private Integer TrnTypeInt;
    @SerializedName("TrnType")
    @Expose
    private String trnType;
    @SerializedName("MemberCode")
    @Expose
    private String memberCode;
    /**
     * Capitalised like TrnTypeInt; the setters for both assign without this because the parameter
     * name differs in case.
     */
    @SerializedName("AccountNo")
    @Expose
    private String AccountNo;

    public String getAccountNo() {
        return AccountNo;
    }

    public void setAccountNo(String accountNo) {
        AccountNo = accountNo;
    }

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

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getSTAN() {
        return sTAN;
    }

    public void setSTAN(String sTAN) {
        this.sTAN = sTAN;
    }

    public String getRRNNo() {
        return rRNNo;
    }

    public String getAadharNo() {
        return aadharNo;
    }

    public void setAadharNo(String aadharNo) {
        this.aadharNo = aadharNo;
    }

    public void setRRNNo(String rRNNo) {
        this.rRNNo = rRNNo;
    }

    public String getCustomerMobileNo() {
        return customerMobileNo;
    }

    public void setCustomerMobileNo(String customerMobileNo) {
        this.customerMobileNo = customerMobileNo;
    }

    public String getSMSCode() {
        return sMSCode;
    }

    public void setSMSCode(String sMSCode) {
        this.sMSCode = sMSCode;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTrnDate() {
        return trnDate;
    }

    public void setTrnDate(String trnDate) {
        this.trnDate = trnDate;
    }

    public String getTrnNo() {
        return trnNo;
    }

    public void setTrnNo(String trnNo) {
        this.trnNo = trnNo;
    }

    public String getTrnRefNo() {
        return trnRefNo;
    }

    public void setTrnRefNo(String trnRefNo) {
        this.trnRefNo = trnRefNo;
    }

    public String getTrnType() {
        return trnType;
    }

    public void setTrnType(String trnType) {
        this.trnType = trnType;
    }

    /**
     * May return null, as described for the boxed IsShowReceipt field.
     */
    public Integer getTrnTypeInt() {
        return TrnTypeInt;
    }

    public void setTrnTypeInt(Integer trnTypeInt) {
        TrnTypeInt = trnTypeInt;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    /**
     * Null when AccountBal is absent from the entry.
     */
    public Double getAccountBal() {
        return accountBal;
    }

    public void setAccountBal(Double accountBal) {
        this.accountBal = accountBal;
    }

    public String getResponseMsg() {
        return responseMsg;
    }

    public void setResponseMsg(String responseMsg) {
        this.responseMsg = responseMsg;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getMemberCode() {
        return memberCode;
    }

    public void setMemberCode(String memberCode) {
        this.memberCode = memberCode;
    }

    /**
     * Returns the raw boxed value; comparisons should null-check and use equals, since == on
     * Integer compares identity outside the cached range.
     */
    public Integer getIsShowReceipt() {
        return isShowReceipt;
    }

    public void setIsShowReceipt(Integer isShowReceipt) {
        this.isShowReceipt = isShowReceipt;
    }

}
