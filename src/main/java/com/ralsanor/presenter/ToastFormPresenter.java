package com.ralsanor.presenter;

import com.ralsanor.mvp.ToastFormContract;

/**
 * The type Toast form presenter.
 */
public class ToastFormPresenter implements ToastFormContract.ToastFormMarker {

    /**
     * Stored only. ToastFormPresenterMarker declares no methods, so this presenter has nothing it
     * can call on it.
     */
    private ToastFormContract.ToastFormPresenterMarker presenterMarker;

    /**
     * Instantiates a new Toast form presenter.
     *
     * @param pres the pres
     */
    public ToastFormPresenter(ToastFormContract.ToastFormPresenterMarker pres) {
        presenterMarker = pres;
    }
}
