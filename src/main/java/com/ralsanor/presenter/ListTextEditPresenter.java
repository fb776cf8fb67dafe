package com.ralsanor.presenter;

import com.ralsanor.mvp.ListTextEditContract;

/**
 * The type List text edit presenter.
 */
public class ListTextEditPresenter implements ListTextEditContract.ListTextEditMarker {

    /**
     * Stored only. ListTextEditPresenterMarker declares no methods, so this presenter has nothing
     * it can call on the reference.
     */
    private ListTextEditContract.ListTextEditPresenterMarker presenterMarker;

    /**
     * Instantiates a new List text edit presenter.
     *
     * @param pres the pres
     */
    public ListTextEditPresenter(ListTextEditContract.ListTextEditPresenterMarker pres) {
        this.presenterMarker = pres;
    }
}
