package com.ralsanor.presenter;

import com.ralsanor.mvp.TwoStepFormContract;
import com.ralsanor.presenter2.WithdrawBankHistoryPresenter;

/**
 * The type Two step form presenter.
 */
public class TwoStepFormPresenter implements TwoStepFormContract.TwoStepFormMarker {

    /**
     * Instantiates a new Two step form presenter.
     *
     * @param presenterMarker the presenter marker
     */
    public TwoStepFormPresenter(WithdrawBankHistoryPresenter presenterMarker) {

    }
}
