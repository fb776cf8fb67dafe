/*
 * Gson model of the History object, holding the TrnList array as a list of transaction entries
 * that stays null when the key is absent.
 */
package com.ralsanor.Pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AEPSTrnHstResponseHistoryBean implements Serializable {


    @SerializedName("TrnList")
    @Expose
    private List<AEPSTrnHstResponseTrnListBean> trnList = null;

    public List<AEPSTrnHstResponseTrnListBean> getTrnList() {
        return trnList;
    }

    public void setTrnList(List<AEPSTrnHstResponseTrnListBean> trnList) {
        this.trnList = trnList;
    }

}
