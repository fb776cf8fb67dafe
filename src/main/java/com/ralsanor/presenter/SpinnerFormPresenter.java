package com.ralsanor.presenter;

import com.ralsanor.mvp.SpinnerFormContract;

/**
 * The type Spinner form presenter.
 */
public class SpinnerFormPresenter implements SpinnerFormContract.SpinnerFormMarker {

    /**
     * Stored only. SpinnerFormPresenterMarker has no methods, so this presenter has nothing it can
     * call through it.
     */
    private SpinnerFormContract.SpinnerFormPresenterMarker presenterMarker;

    /**
     * Instantiates a new Spinner form presenter.
     *
     * @param pres the pres
     */
    public SpinnerFormPresenter(SpinnerFormContract.SpinnerFormPresenterMarker pres) {
        this.presenterMarker = pres;
    }
}
