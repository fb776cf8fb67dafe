package com.ralsanor.presenter;

import com.ralsanor.mvp.FieldFormContract;

/**
 * The type Field form presenter.
 */
public class FieldFormPresenter implements FieldFormContract.FieldFormMarker {

    /**
     * Stored only. FieldFormPresenterMarker declares no methods, so this presenter has nothing it
     * can call on it.
     */
    private FieldFormContract.FieldFormPresenterMarker presenterMarker;

    /**
     * Instantiates a new Field form presenter.
     *
     * @param pres the pres
     */
    public FieldFormPresenter(FieldFormContract.FieldFormPresenterMarker pres) {
        this.presenterMarker = pres;
    }
}
