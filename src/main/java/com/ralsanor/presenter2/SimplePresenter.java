/*
 * The host reference is set in the constructor and swapped on each bindHolder call; because it is
 * weak, it reads as null once the host is collected.
 */
package com.ralsanor.presenter2;

import com.ralsanor.mvp.ViewHolderContract;

import java.lang.ref.WeakReference;

/**
 * Presenter that only keeps a weak reference to its view holder host.
 */
public class SimplePresenter
implements ViewHolderContract.ViewHolderView
{
    private WeakReference<ViewHolderContract.ViewHolderHost> viewRef;
    
    public SimplePresenter(final ViewHolderContract.ViewHolderHost host) {
        this.viewRef = new WeakReference<ViewHolderContract.ViewHolderHost>(host);
    }
    
    @Override
    public void bindHolder(ViewHolderContract.ViewHolderHost host) {
        this.viewRef = new WeakReference<ViewHolderContract.ViewHolderHost>(host);
    }
}
