/*
 * Holds a weakly referenced list view, a model and a utility helper; bindItem swaps the view
 * reference and setModel stores the model. It performs no requests or UI updates itself.
 */
package com.ralsanor.presenter2;

import com.ralsanor.Utils.AepsUtils;
import com.ralsanor.mvp.ItemBinderContract;

import java.lang.ref.WeakReference;

public class ListPresenter
implements ItemBinderContract.ItemBinderHost
{

    private ItemBinderContract.ItemBinderMarker     model;
    /**
     * Held weakly so the presenter never keeps the view from being collected; bindItem replaces
     * it.
     */
    private WeakReference<ItemBinderContract.ListView2> viewRef;
    private AepsUtils                               utils;

    public ListPresenter(final ItemBinderContract.ListView2 commonListView) {
        this.viewRef    = new WeakReference<ItemBinderContract.ListView2>(commonListView);
        this.utils      = new AepsUtils();
    }

    public void setModel(final ItemBinderContract.ItemBinderMarker model) {
        this.model = model;
    }

    @Override
    public void bindItem(final ItemBinderContract.ListView2 commonListView) {
        this.viewRef = new WeakReference<ItemBinderContract.ListView2>(commonListView);
    }

}
