/*
 * Holds a weakly referenced host, a model and a utility helper; bindItem swaps the host reference
 * and setModel stores the model. It performs no requests or UI updates itself.
 */
package com.ralsanor.presenter2;

import com.ralsanor.Utils.AepsUtils;
import com.ralsanor.mvp.ItemHolderContract;

import java.lang.ref.WeakReference;

public class SettingsPresenter
implements ItemHolderContract.ItemHolderView
{
    private AepsUtils                                     utils;
    private ItemHolderContract.ItemHolderMarker             model;
    /**
     * Held weakly so the presenter never keeps the host from being collected; bindItem replaces
     * it.
     */
    private WeakReference<ItemHolderContract.ItemHolderPresenterMarker> viewRef;

    public SettingsPresenter(final ItemHolderContract.ItemHolderPresenterMarker buttonHost) {
        this.viewRef    = new WeakReference<ItemHolderContract.ItemHolderPresenterMarker>(buttonHost);
        this.utils      = new AepsUtils();
    }

    public void setModel(final ItemHolderContract.ItemHolderMarker model) {
        this.model = model;
    }

    @Override
    public void bindItem(final ItemHolderContract.ItemHolderPresenterMarker host) {
        this.viewRef = new WeakReference<ItemHolderContract.ItemHolderPresenterMarker>(host);
    }

}
