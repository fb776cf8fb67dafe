package com.ralsanor.Pojo;

/**
 * One money transfer history row.
 */
public class MoneyTransactionHistorybeen {

    private String TrnNo;
    private String TrnDate;
    private String BeneAccNo;
    private String IFSCCode;
    private String Amount;
    private String Remarks;
    private String SMSCode;
    private String TrnRefNo;
    private String Status;
    private String TrnType;
    private String SenderName;
    private String CustomerMobileNo;
    private String BeneficiaryName;
    private String BeneMobileNo;

    public MoneyTransactionHistorybeen() {
    }

    public MoneyTransactionHistorybeen(String TrnNo, String TrnDate, String BeneAccNo, String IFSCCode, String Amount, String Remarks, String SMSCode, String TrnRefNo, String Status, String TrnType, String SenderName, String CustomerMobileNo, String BeneficiaryName, String BeneMobileNo) {
        this.TrnNo = TrnNo;
        this.TrnDate = TrnDate;
        this.BeneAccNo = BeneAccNo;
        this.IFSCCode = IFSCCode;
        this.Amount = Amount;
        this.Remarks = Remarks;
        this.SMSCode = SMSCode;
        this.TrnRefNo = TrnRefNo;
        this.Status = Status;
        this.TrnType = TrnType;
        this.SenderName = SenderName;
        this.CustomerMobileNo = CustomerMobileNo;
        this.BeneficiaryName = BeneficiaryName;
        this.BeneMobileNo = BeneMobileNo;
    }

    public String getTrnNo() {
        return TrnNo;
    }

    public void setTrnNo(String TrnNo) {
        this.TrnNo = TrnNo;
    }

    public String getTrnDate() {
        return TrnDate;
    }

    public void setTrnDate(String TrnDate) {
        this.TrnDate = TrnDate;
    }

    public String getBeneAccNo() {
        return BeneAccNo;
    }

    public void setBeneAccNo(String BeneAccNo) {
        this.BeneAccNo = BeneAccNo;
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

    public String getRemarks() {
        return Remarks;
    }

    public void setRemarks(String Remarks) {
        this.Remarks = Remarks;
    }

    public String getSMSCode() {
        return SMSCode;
    }

    public void setSMSCode(String SMSCode) {
        this.SMSCode = SMSCode;
    }

    public String getTrnRefNo() {
        return TrnRefNo;
    }

    public void setTrnRefNo(String TrnRefNo) {
        this.TrnRefNo = TrnRefNo;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String Status) {
        this.Status = Status;
    }

    public String getTrnType() {
        return TrnType;
    }

    public void setTrnType(String TrnType) {
        this.TrnType = TrnType;
    }

    public String getSenderName() {
        return SenderName;
    }

    public void setSenderName(String SenderName) {
        this.SenderName = SenderName;
    }

    public String getCustomerMobileNo() {
        return CustomerMobileNo;
    }

    public void setCustomerMobileNo(String CustomerMobileNo) {
        this.CustomerMobileNo = CustomerMobileNo;
    }

    public String getBeneficiaryName() {
        return BeneficiaryName;
    }

    public void setBeneficiaryName(String BeneficiaryName) {
        this.BeneficiaryName = BeneficiaryName;
    }

    public String getBeneMobileNo() {
        return BeneMobileNo;
    }

    public void setBeneMobileNo(String BeneMobileNo) {
        this.BeneMobileNo = BeneMobileNo;
    }
}
