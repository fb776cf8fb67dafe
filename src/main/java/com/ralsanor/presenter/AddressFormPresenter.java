package com.ralsanor.presenter;

import com.ralsanor.mvp.AddressFormContract;

/**
 * The type Address form presenter.
 */
public class AddressFormPresenter implements AddressFormContract.AddressFormMarker {

    /**
     * Stored only. AddressFormPresenterMarker declares no methods, so this presenter has nothing
     * it can call on it.
     */
    private AddressFormContract.AddressFormPresenterMarker presenterMarker;

    /**
     * Instantiates a new Address form presenter.
     *
     * @param pres the pres
     */
    public AddressFormPresenter(AddressFormContract.AddressFormPresenterMarker pres) {
        this.presenterMarker = pres;
    }
}
