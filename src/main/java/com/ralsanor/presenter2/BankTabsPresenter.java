/*
 * Sets up a two-tab pager. It gives the ViewPager a BankTabsPagerAdapter built from the fragment
 * manager, the icon list and the caller's arguments, then attaches the sliding tab layout to that
 * pager.
 */
package com.ralsanor.presenter2;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import com.ralsanor.R;
import com.ralsanor.Utils.Sliding_Tab_Layout;
import com.ralsanor.adapter.BankTabsPagerAdapter;
import com.ralsanor.mvp.PagerTabContract;
import com.ralsanor.presenter.PagerTabPresenter;

import java.lang.ref.WeakReference;

public class BankTabsPresenter implements PagerTabContract.PagerTabView, PagerTabContract.PagerTabPresenterMarker {

    private WeakReference<PagerTabContract.PagerTabHost> viewRef;
    private PagerTabContract.PagerTabMarker navigator;

    /**
     * Static, so every instance shares these two icon ids. They reach the adapter in this order.
     */
    private static int[] tabIcons = {
            R.mipmap.ic_white_alias_icon,
            R.mipmap.ic_white_bank_icon};

    public BankTabsPresenter(PagerTabContract.PagerTabHost view){
        viewRef = new WeakReference<PagerTabContract.PagerTabHost>(view);
    }

    @Override
    public void bindHost(PagerTabContract.PagerTabHost host) {
        viewRef = new WeakReference<PagerTabContract.PagerTabHost>(host);
    }

    @Override
    public void showPagerTabs(FragmentManager fragmentManager, Sliding_Tab_Layout slidingTabLayout, ViewPager viewPager, Bundle args) {
        // The caller's Bundle goes to the adapter unchanged, and the adapter is set before the tab
        // layout is attached.
        viewPager.setAdapter(new BankTabsPagerAdapter(fragmentManager, tabIcons, args));
        slidingTabLayout.setViewPager(viewPager,2);
    }

    /**
     * Only stores the presenter in navigator; no other method in this class reads it.
     */
    public void setNavigator(PagerTabPresenter presenter) {
        navigator = presenter;
    }
}
