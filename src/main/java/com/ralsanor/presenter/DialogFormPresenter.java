package com.ralsanor.presenter;

import com.ralsanor.mvp.DialogFormContract;

/**
 * The type Dialog form presenter.
 */
public class DialogFormPresenter implements DialogFormContract.DialogFormMarker {

    /**
     * Stored only. DialogFormPresenterMarker has no methods, so this presenter has nothing it can
     * call on it.
     */
    private DialogFormContract.DialogFormPresenterMarker presenterMarker;

    /**
     * Instantiates a new Dialog form presenter.
     *
     * @param pres the pres
     */
    public DialogFormPresenter(DialogFormContract.DialogFormPresenterMarker pres) {
        this.presenterMarker = pres;
    }
}
