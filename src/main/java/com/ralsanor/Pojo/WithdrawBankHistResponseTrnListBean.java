/*
 * Gson fills one withdrawal history row from a TrnList element, reading each field from the JSON
 * key of the same name, and screens read it through the getters. Every value, including Amount and
 * RequestDate, stays as text, and a key missing from the element leaves its field null. TrnNo is
 * the only field with a setter. The class is Serializable with String fields only, so a row can be
 * serialized whole.
 */
package com.ralsanor.Pojo;

import java.io.Serializable;

/**
 * One bank withdrawal history row (element TrnList of the history reply).
 */
public class WithdrawBankHistResponseTrnListBean implements Serializable {

    private String RequestDate;
    private String TrnNo;
    private String Status;
    private String IFSCCode;
    private String Amount;
    private String StatusMsg;
    private String Remarks;
    private String BranchName;
    private String AccountName;
    private String BankName;
    private String BeneAccNo;
    private String CustomerMobileNo;

    public String getRequestDate() {
        return RequestDate;
    }

    public String getTrnNo() {
        return TrnNo;
    }

    public void setTrnNo(String TrnNo) {
        this.TrnNo = TrnNo;
    }

    public String getStatus() {
        return Status;
    }

    public String getIFSCCode() {
        return IFSCCode;
    }

    public String getAmount() {
        return Amount;
    }

    public String getStatusMsg() {
        return StatusMsg;
    }

    public String getRemarks() {
        return Remarks;
    }

    public String getBranchName() {
        return BranchName;
    }

    public String getAccountName() {
        return AccountName;
    }

    public String getBankName() {
        return BankName;
    }

    public String getBeneAccNo() {
        return BeneAccNo;
    }

    public String getCustomerMobileNo() {
        return CustomerMobileNo;
    }
}
