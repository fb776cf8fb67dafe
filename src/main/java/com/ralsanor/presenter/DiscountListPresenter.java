package com.ralsanor.presenter;

import com.ralsanor.mvp.DiscountListContract;

/**
 * The type Discount list presenter.
 */
public class DiscountListPresenter implements DiscountListContract.DiscountListMarker {

    /**
     * Stored only. DiscountListPresenterMarker declares no methods, so this presenter has nothing
     * it can call on the reference.
     */
    private DiscountListContract.DiscountListPresenterMarker presenterMarker;

    /**
     * Instantiates a new Discount list presenter.
     *
     * @param pres the pres
     */
    public DiscountListPresenter(DiscountListContract.DiscountListPresenterMarker pres) {
        this.presenterMarker = pres;
    }
}
