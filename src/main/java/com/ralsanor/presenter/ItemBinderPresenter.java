package com.ralsanor.presenter;

import com.ralsanor.mvp.ItemBinderContract;
import com.ralsanor.presenter2.ListPresenter;

/**
 * The type Item binder presenter.
 */
public class ItemBinderPresenter implements ItemBinderContract.ItemBinderMarker {

    /**
     * Instantiates a new Item binder presenter.
     *
     * @param pres the pres
     */
    public ItemBinderPresenter(ListPresenter pres) {

    }
}
