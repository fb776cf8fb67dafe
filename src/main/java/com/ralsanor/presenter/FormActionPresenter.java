package com.ralsanor.presenter;

import com.ralsanor.mvp.FormActionContract;
import com.ralsanor.presenter2.TransactionHistoryPresenter2;

/**
 * The type Form action presenter.
 */
public class FormActionPresenter implements FormActionContract.FormActionMarker {

    /**
     * Instantiates a new Form action presenter.
     *
     * @param presenterMarker the presenter marker
     */
    public FormActionPresenter(TransactionHistoryPresenter2 presenterMarker) {

    }
}
