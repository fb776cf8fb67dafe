package com.ralsanor;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.ralsanor.mvp.DialogFormContract;
import com.ralsanor.presenter.DialogFormPresenter;
import com.ralsanor.presenter2.TopUpPresenter;

/**
 * Aadhaar Pay entry: the balance-inquiry form with an amount, for the bank picked in
 * Activity_Select_Bank. TopUpPresenter checks the form and the AEPS wallet and asks the RD service
 * for the device info; once it answers, Activity_FPS carries on with FromAadhaarPay.
 */
public class Activity_Aadhaar_Pay extends Activity_Balance_Inquiry implements DialogFormContract.DialogFormHost {

    private EditText amountEdit;
    private DialogFormContract.DialogFormView presenter;
    private String amount = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        amountEdit = (EditText) findViewById(R.id.etAmount);
    }

    @Override
    protected int layout() {
        return R.layout.activity_aadhaar_pay;
    }

    @Override
    protected String availableKey() {
        return "IsAadhaarPay";
    }

    @Override
    protected int serviceName() {
        return R.string.AadhaarPay;
    }

    @Override
    protected void createPresenter() {
        TopUpPresenter payPresenter = new TopUpPresenter(this);
        payPresenter.setHost(new DialogFormPresenter(payPresenter));
        presenter = payPresenter;
    }

    @Override
    protected void submit() {
        presenter.showDialog(aadhaarCardView.getCardNumber(), amountEdit, bankName, aadhaarCardView.isValid(),
                mobileEdit, deviceType, submitButton, isAvailable);
    }

    @Override
    protected void putService(Intent intent) {
        intent.putExtra("FromAadhaarPay", "true");
        intent.putExtra("UserAmount", amount);
        intent.putExtra("ServiceType", 23);
    }

    /**
     * The presenter hands over the checked Aadhaar number and amount before it probes the device.
     */
    @Override
    public void showMessage(String aadhaar, String payAmount) {
        showText(aadhaar);
        amount = utils.formatAmount(payAmount);
    }
}
