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

    public void setRequestDate(String RequestDate) {
        this.RequestDate = RequestDate;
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

    public void setStatus(String Status) {
        this.Status = Status;
    }

    public String getIFSCCode() {
        return IFSCCode;
    }

    public void setIFSCCode(String IFSCCode) {
        this.IFSCCode = IFSCCode;
    }

    public String getAmount() {
        return Amount;
    }

    public void setAmount(String Amount) {
        this.Amount = Amount;
    }

    public String getStatusMsg() {
        return StatusMsg;
    }

    public void setStatusMsg(String StatusMsg) {
        this.StatusMsg = StatusMsg;
    }

    public String getRemarks() {
        return Remarks;
    }

    public void setRemarks(String Remarks) {
        this.Remarks = Remarks;
    }

    public String getBranchName() {
        return BranchName;
    }

    public void setBranchName(String BranchName) {
        this.BranchName = BranchName;
    }

    public String getAccountName() {
        return AccountName;
    }

    public void setAccountName(String AccountName) {
        this.AccountName = AccountName;
    }

    public String getBankName() {
        return BankName;
    }

    public void setBankName(String BankName) {
        this.BankName = BankName;
    }

    public String getBeneAccNo() {
        return BeneAccNo;
    }

    public void setBeneAccNo(String BeneAccNo) {
        this.BeneAccNo = BeneAccNo;
    }

    public String getCustomerMobileNo() {
        return CustomerMobileNo;
    }

    public void setCustomerMobileNo(String CustomerMobileNo) {
        this.CustomerMobileNo = CustomerMobileNo;
    }
}
