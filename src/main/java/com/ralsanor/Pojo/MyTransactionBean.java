/*
 * Carries one row of an AEPS transaction history reply, or the header record that comes before the
 * rows, as plain text fields written through setters and read through getters. No constructor is
 * declared, so a new instance has every field null. Each field keeps whatever text was set, with
 * no parsing or checks. A row record fills the transaction fields (amount, numbers, dates, status,
 * complaint state) and a header record fills the reply fields. A reader must therefore know which
 * kind of element it holds before trusting a getter.
 */
package com.ralsanor.Pojo;

/**
 * One AEPS transaction history row. Element 0 of the reply list is a header record that carries only the reply fields (STCODE, STMSG, TotalPages, Transactions, session keys).
 */
public class MyTransactionBean {

    /**
     * Amounts, the discount and the percentage are kept as text. A caller that sums or compares
     * them must parse them itself and handle null or non-numeric values.
     */
    private String Amount;
    private String TotalAmount;
    private String TransaNo;
    private String CustomerMobile;
    private String ServiceName;
    private String OprTrnNo;
    private String TrnDate;
    private String RTDiscRs;
    private String Status;
    private String DiscountPercentage;
    private String ComplaintStatus;
    private String ComplaintStatusTxt;
    private String TQStatus;
    private String Remarks;
    /**
     * STCODE and STMSG are the reply's status code and message. In the reply list, read them from
     * element 0, the header record.
     */
    private String STCODE;
    private String STMSG;
    /**
     * TotalPages is text as received, so paging code has to parse it before comparing it with a
     * page number.
     */
    private String TotalPages;
    private String Transactions;
    /**
     * Old and new session key carried by the header record. The old key must equal
     * AepsUtils.getNewFreshnessKey for the reply to be accepted, and then this pair replaces the
     * stored one.
     */
    private String OldFreshnessKey;
    private String NewFreshnessKey;

    public String getAmount() {
        return Amount;
    }

    public void setAmount(String Amount) {
        this.Amount = Amount;
    }

    public void setTotalAmount(String TotalAmount) {
        this.TotalAmount = TotalAmount;
    }

    public String getTransaNo() {
        return TransaNo;
    }

    public void setTransaNo(String TransaNo) {
        this.TransaNo = TransaNo;
    }

    public String getCustomerMobile() {
        return CustomerMobile;
    }

    public void setCustomerMobile(String CustomerMobile) {
        this.CustomerMobile = CustomerMobile;
    }

    public String getServiceName() {
        return ServiceName;
    }

    public void setServiceName(String ServiceName) {
        this.ServiceName = ServiceName;
    }

    public String getOprTrnNo() {
        return OprTrnNo;
    }

    public void setOprTrnNo(String OprTrnNo) {
        this.OprTrnNo = OprTrnNo;
    }

    public String getTrnDate() {
        return TrnDate;
    }

    public void setTrnDate(String TrnDate) {
        this.TrnDate = TrnDate;
    }

    public String getRTDiscRs() {
        return RTDiscRs;
    }

    public void setRTDiscRs(String RTDiscRs) {
        this.RTDiscRs = RTDiscRs;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String Status) {
        this.Status = Status;
    }

    public String getDiscountPercentage() {
        return DiscountPercentage;
    }

    public void setDiscountPercentage(String DiscountPercentage) {
        this.DiscountPercentage = DiscountPercentage;
    }

    public String getComplaintStatus() {
        return ComplaintStatus;
    }

    public void setComplaintStatus(String ComplaintStatus) {
        this.ComplaintStatus = ComplaintStatus;
    }

    public String getComplaintStatusTxt() {
        return ComplaintStatusTxt;
    }

    public void setComplaintStatusTxt(String ComplaintStatusTxt) {
        this.ComplaintStatusTxt = ComplaintStatusTxt;
    }

    public String getTQStatus() {
        return TQStatus;
    }

    public void setTQStatus(String TQStatus) {
        this.TQStatus = TQStatus;
    }

    public String getRemarks() {
        return Remarks;
    }

    public void setRemarks(String Remarks) {
        this.Remarks = Remarks;
    }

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

    public String getTransactions() {
        return Transactions;
    }

    public void setTransactions(String Transactions) {
        this.Transactions = Transactions;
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
}
