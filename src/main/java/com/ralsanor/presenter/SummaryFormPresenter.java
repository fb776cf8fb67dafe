package com.ralsanor.presenter;

import com.ralsanor.mvp.SummaryFormContract;

/**
 * The type Summary form presenter.
 */
public class SummaryFormPresenter implements SummaryFormContract.SummaryFormMarker {

    /**
     * Stored only. SummaryFormPresenterMarker declares no methods, so this presenter has nothing
     * it can call on it.
     */
    private SummaryFormContract.SummaryFormPresenterMarker presenterMarker;

    /**
     * Instantiates a new Summary form presenter.
     *
     * @param pres the pres
     */
    public SummaryFormPresenter(SummaryFormContract.SummaryFormPresenterMarker pres) {
        this.presenterMarker = pres;
    }
}
