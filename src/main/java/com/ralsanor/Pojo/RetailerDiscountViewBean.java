/*
 * Holds one discount report row as four strings, filled by RetailerDiscountViewSAXXMLParser
 * through the setters as each matching child element closes. A field whose element never appears
 * stays null. An empty element such as <NoOfTrn/> sets its field to the empty string, because the
 * parser resets its text at every element start.
 */
package com.ralsanor.Pojo;

/**
 * One row of the retailer discount (earning) report: a service with its transaction count, amount and discount.
 */
public class RetailerDiscountViewBean {

    private String ServiceName;
    private String NoOfTrn;
    private String TrnAmount;
    private String RTDiscRs;

    public String getServiceName() {
        return ServiceName;
    }

    public void setServiceName(String ServiceName) {
        this.ServiceName = ServiceName;
    }

    public String getNoOfTrn() {
        return NoOfTrn;
    }

    public void setNoOfTrn(String NoOfTrn) {
        this.NoOfTrn = NoOfTrn;
    }

    public String getTrnAmount() {
        return TrnAmount;
    }

    public void setTrnAmount(String TrnAmount) {
        this.TrnAmount = TrnAmount;
    }

    public String getRTDiscRs() {
        return RTDiscRs;
    }

    public void setRTDiscRs(String RTDiscRs) {
        this.RTDiscRs = RTDiscRs;
    }
}
