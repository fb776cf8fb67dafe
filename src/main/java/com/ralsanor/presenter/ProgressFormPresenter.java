package com.ralsanor.presenter;

import com.ralsanor.mvp.ProgressFormContract;

/**
 * The type Progress form presenter.
 */
public class ProgressFormPresenter implements ProgressFormContract.ProgressFormMarker {

    /**
     * Stored only. ProgressFormPresenterMarker declares no methods, so this presenter has nothing
     * it can call on the reference.
     */
    private ProgressFormContract.ProgressFormPresenterMarker presenterMarker;

    /**
     * Instantiates a new Progress form presenter.
     *
     * @param pres the pres
     */
    public ProgressFormPresenter(ProgressFormContract.ProgressFormPresenterMarker pres) {
        this.presenterMarker = pres;
    }
}
