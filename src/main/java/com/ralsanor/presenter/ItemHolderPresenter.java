package com.ralsanor.presenter;

import com.ralsanor.mvp.ItemHolderContract;
import com.ralsanor.presenter2.SettingsPresenter;

/**
 * The type Item holder presenter.
 */
public class ItemHolderPresenter implements ItemHolderContract.ItemHolderMarker {

    /**
     * Instantiates a new Item holder presenter.
     *
     * @param editretailer the editretailer
     */
    public ItemHolderPresenter(SettingsPresenter editretailer) {

    }
}
