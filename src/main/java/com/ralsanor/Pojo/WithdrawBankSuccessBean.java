package com.ralsanor.Pojo;

import java.io.Serializable;

/**
 * One title/description row of the bank withdrawal success screen; a list of them travels in a Bundle.
 */
public class WithdrawBankSuccessBean implements Serializable {

    private String Title;
    private String Description;

    public String getTitle() {
        return Title;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String Description) {
        this.Description = Description;
    }
}
