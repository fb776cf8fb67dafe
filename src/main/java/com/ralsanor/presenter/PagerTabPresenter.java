package com.ralsanor.presenter;

import com.ralsanor.mvp.PagerTabContract;

/**
 * The type Pager tab presenter.
 */
public class PagerTabPresenter implements PagerTabContract.PagerTabMarker {

    /**
     * Kept as given. PagerTabPresenterMarker declares no methods, so this presenter invokes
     * nothing through the reference.
     */
    private PagerTabContract.PagerTabPresenterMarker presenterMarker;

    /**
     * Instantiates a new Pager tab presenter.
     *
     * @param pres the pres
     */
    public PagerTabPresenter(PagerTabContract.PagerTabPresenterMarker pres) {
        this.presenterMarker = pres;
    }
}
