package com.ralsanor;

/**
 * Receipt of an AEPS cash deposit, from the extras Activity_Deposit_Confirm_Transaction puts
 * (marker FromDepositConfirm, ServiceType 2); shown and printed like a withdrawal receipt.
 */
public class Activity_Deposit_Success extends Activity_Withdraw_Success {

    @Override
    protected int layoutId() {
        return R.layout.activity_deposit_success;
    }

    @Override
    protected String markerKey() {
        return "FromDepositConfirm";
    }
}
