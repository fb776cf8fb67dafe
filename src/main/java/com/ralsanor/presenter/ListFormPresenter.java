package com.ralsanor.presenter;

import com.ralsanor.mvp.ListFormContract;

/**
 * The type List form presenter.
 */
public class ListFormPresenter implements ListFormContract.ListFormMarker {

    /**
     * Kept as given. ListFormPresenterMarker declares no methods, so this presenter invokes
     * nothing through the reference.
     */
    private ListFormContract.ListFormPresenterMarker presenterMarker;

    /**
     * Instantiates a new List form presenter.
     *
     * @param pres the pres
     */
    public ListFormPresenter(ListFormContract.ListFormPresenterMarker pres) {
        this.presenterMarker = pres;
    }
}
