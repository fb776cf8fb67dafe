package com.ralsanor.Pojo;

/**
 * One title/value row of the receipt details list.
 */
public class DisplayInfoBean {

    private String DisplayTitle;
    private String DisplayValue;

    public String getDisplayTitle() {
        return DisplayTitle;
    }

    public void setDisplayTitle(String DisplayTitle) {
        this.DisplayTitle = DisplayTitle;
    }

    public String getDisplayValue() {
        return DisplayValue;
    }

    public void setDisplayValue(String DisplayValue) {
        this.DisplayValue = DisplayValue;
    }
}
