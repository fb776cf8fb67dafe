/*
 * Holds one ledger row as five strings. They are set together through the full constructor, or one
 * by one through the setters after the no-argument constructor, and read back through the getters.
 * Nothing is parsed or checked, so the amounts and the date stay as text.
 */
package com.ralsanor.Pojo;

/**
 * One ledger row: date, balance after the entry, particulars, credit and debit.
 */
public class MyLedgerBean {

    private String Ledgertransdate;
    private String Ledgertotalamnt;
    private String Ledgerperticulars;
    private String Creditamt;
    private String Debitamt;

    /**
     * Leaves every field null until its setter is called.
     */
    public MyLedgerBean() {
    }

    /**
     * Arguments go in field order: date, balance, particulars, credit, debit. All are String, so
     * swapping the credit and debit arguments still compiles and puts each amount in the other
     * column.
     */
    public MyLedgerBean(String Ledgertransdate, String Ledgertotalamnt, String Ledgerperticulars, String Creditamt, String Debitamt) {
        this.Ledgertransdate = Ledgertransdate;
        this.Ledgertotalamnt = Ledgertotalamnt;
        this.Ledgerperticulars = Ledgerperticulars;
        this.Creditamt = Creditamt;
        this.Debitamt = Debitamt;
    }

    public String getLedgertransdate() {
        return Ledgertransdate;
    }

    public void setLedgertransdate(String Ledgertransdate) {
        this.Ledgertransdate = Ledgertransdate;
    }

    public String getLedgertotalamnt() {
        return Ledgertotalamnt;
    }

    public void setLedgertotalamnt(String Ledgertotalamnt) {
        this.Ledgertotalamnt = Ledgertotalamnt;
    }

    public String getLedgerperticulars() {
        return Ledgerperticulars;
    }

    public void setLedgerperticulars(String Ledgerperticulars) {
        this.Ledgerperticulars = Ledgerperticulars;
    }

    public String getCreditamt() {
        return Creditamt;
    }

    public void setCreditamt(String Creditamt) {
        this.Creditamt = Creditamt;
    }

    public String getDebitamt() {
        return Debitamt;
    }

    public void setDebitamt(String Debitamt) {
        this.Debitamt = Debitamt;
    }
}
