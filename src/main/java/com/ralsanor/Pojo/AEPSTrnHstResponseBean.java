/*
 * Top-level Gson model of the transaction-history reply; the JSON key BTRESP maps to a private
 * field read and written through getAEPSTrnHstResponseSubBean and its setter.
 */
package com.ralsanor.Pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AEPSTrnHstResponseBean implements Serializable {

    @SerializedName("BTRESP")
    @Expose
    private AEPSTrnHstResponseBTBean bTRESP;

    public AEPSTrnHstResponseBTBean getAEPSTrnHstResponseSubBean() {
        return bTRESP;
    }

    public void setAEPSTrnHstResponseSubBean(AEPSTrnHstResponseBTBean bTRESP) {
        this.bTRESP = bTRESP;
    }
}
