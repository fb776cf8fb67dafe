package com.ralsanor.presenter;

import com.ralsanor.mvp.EditActivityContract;

/**
 * The type Edit activity presenter.
 */
public class EditActivityPresenter implements EditActivityContract.EditActivityMarker {

    /**
     * Stored only. EditActivityPresenterMarker declares no methods, so this presenter has nothing
     * it can call on the reference.
     */
    private EditActivityContract.EditActivityPresenterMarker presenterMarker;

    /**
     * Instantiates a new Edit activity presenter.
     *
     * @param pres the pres
     */
    public EditActivityPresenter(EditActivityContract.EditActivityPresenterMarker pres) {
        this.presenterMarker = pres;
    }
}
