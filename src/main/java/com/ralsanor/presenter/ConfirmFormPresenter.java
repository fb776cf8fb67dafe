package com.ralsanor.presenter;

import com.ralsanor.mvp.ConfirmFormContract;

/**
 * The type Confirm form presenter.
 */
public class ConfirmFormPresenter implements ConfirmFormContract.ConfirmFormMarker {

    /**
     * Stored only. ConfirmFormPresenterMarker declares no methods, so this presenter has nothing
     * it can call on it.
     */
    private ConfirmFormContract.ConfirmFormPresenterMarker presenterMarker;

    /**
     * Instantiates a new Confirm form presenter.
     *
     * @param pres the pres
     */
    public ConfirmFormPresenter(ConfirmFormContract.ConfirmFormPresenterMarker pres) {
        this.presenterMarker = pres;
    }
}
