package com.ralsanor.presenter;

import com.ralsanor.mvp.PairFormContract;

/**
 * The type Pair form presenter.
 */
public class PairFormPresenter implements PairFormContract.PairFormMarker {

    /**
     * Kept as given. PairFormPresenterMarker declares no methods, so this presenter invokes
     * nothing through the reference.
     */
    private PairFormContract.PairFormPresenterMarker presenterMarker;

    /**
     * Instantiates a new Pair form presenter.
     *
     * @param pres the pres
     */
    public PairFormPresenter(PairFormContract.PairFormPresenterMarker pres) {
        this.presenterMarker = pres;
    }
}
