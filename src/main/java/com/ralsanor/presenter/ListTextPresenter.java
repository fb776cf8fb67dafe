package com.ralsanor.presenter;

import com.ralsanor.mvp.ListTextContract;

/**
 * The type List text presenter.
 */
public class ListTextPresenter implements ListTextContract.ListTextMarker {

    /**
     * Kept as given. ListTextPresenterMarker declares no methods, so this presenter invokes
     * nothing through the reference.
     */
    private ListTextContract.ListTextPresenterMarker presenterMarker;

    /**
     * Instantiates a new List text presenter.
     *
     * @param pres the pres
     */
    public ListTextPresenter(ListTextContract.ListTextPresenterMarker pres) {
        this.presenterMarker = pres;
    }
}
