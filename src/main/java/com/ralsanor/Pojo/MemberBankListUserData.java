package com.ralsanor.Pojo;

import java.io.Serializable;

/**
 * One bank entry of a member bank list reply (MemberBankListSAXXMLParser). The mode the list was
 * parsed with picks the spinner label: 4 (the member's own accounts, to withdraw to) shows bank and
 * account number, 2 the bank name.
 */
public class MemberBankListUserData implements Serializable {

    private String BankID;
    private String BankName;
    private String BranchName;
    private String AccountHolderName;
    private String AccountNo;
    private String Ifsccode;
    private String AutoNo;
    int mode;

    public String getBankID() {
        return BankID;
    }

    public void setBankID(String BankID) {
        this.BankID = BankID;
    }

    public String getBankName() {
        return BankName;
    }

    public void setBankName(String BankName) {
        this.BankName = BankName;
    }

    public String getBranchName() {
        return BranchName;
    }

    public void setBranchName(String BranchName) {
        this.BranchName = BranchName;
    }

    public String getAccountHolderName() {
        return AccountHolderName;
    }

    public void setAccountHolderName(String AccountHolderName) {
        this.AccountHolderName = AccountHolderName;
    }

    public String getAccountNo() {
        return AccountNo;
    }

    public void setAccountNo(String AccountNo) {
        this.AccountNo = AccountNo;
    }

    public String getIfsccode() {
        return Ifsccode;
    }

    public void setIfsccode(String Ifsccode) {
        this.Ifsccode = Ifsccode;
    }

    public String getAutoNo() {
        return AutoNo;
    }

    public void setAutoNo(String AutoNo) {
        this.AutoNo = AutoNo;
    }

    /** The spinner label (ArrayAdapter shows toString). */
    @Override
    public String toString() {
        return mode == 4 ? BankName + " - " + AccountNo : BankName;
    }
}
