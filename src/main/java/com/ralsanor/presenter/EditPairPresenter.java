package com.ralsanor.presenter;

import com.ralsanor.mvp.EditPairContract;

/**
 * The type Edit pair presenter.
 */
public class EditPairPresenter implements EditPairContract.EditPairMarker {

    /**
     * Kept as given. EditPairPresenterMarker declares no methods, so this presenter invokes
     * nothing through the reference.
     */
    private EditPairContract.EditPairPresenterMarker presenterMarker;

    /**
     * Instantiates a new Edit pair presenter.
     *
     * @param pres the pres
     */
    public EditPairPresenter(EditPairContract.EditPairPresenterMarker pres) {
        this.presenterMarker = pres;
    }
}
