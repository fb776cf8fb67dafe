package com.ralsanor.presenter;

import com.ralsanor.mvp.SpinnerTextContract;

/**
 * The type Spinner text presenter.
 */
public class SpinnerTextPresenter implements SpinnerTextContract.SpinnerTextMarker {

    /**
     * Stored only. SpinnerTextPresenterMarker declares no methods, so this presenter has nothing
     * it can call on it.
     */
    private SpinnerTextContract.SpinnerTextPresenterMarker presenterMarker;

    /**
     * Instantiates a new Spinner text presenter.
     *
     * @param pres the pres
     */
    public SpinnerTextPresenter(SpinnerTextContract.SpinnerTextPresenterMarker pres) {
        this.presenterMarker = pres;
    }
}
