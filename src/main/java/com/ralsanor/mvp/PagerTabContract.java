package com.ralsanor.mvp;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.ralsanor.Utils.Sliding_Tab_Layout;

/**
 * The interface Pager tab contract.
 */
public interface PagerTabContract {

    /**
     * The interface Pager tab marker.
     */
    interface PagerTabMarker {

    }

    /**
     * The interface Pager tab presenter marker.
     */
    interface PagerTabPresenterMarker {

    }

    /**
     * The interface Pager tab view.
     */
    interface PagerTabView {

        /**
         * Show form.
         *
         * @param transactionfragment the transactionfragment
         * @param tabs                the tabs
         * @param pager               the pager
         * @param savedInstanceState  the saved instance state
         */
        public void showPagerTabs(android.support.v4.app.FragmentManager transactionfragment, Sliding_Tab_Layout tabs, ViewPager pager, Bundle savedInstanceState);

        /**
         * Bind host.
         *
         * @param view the view
         */
        public void bindHost(PagerTabHost view);
    }

    /**
     * The interface Pager tab host.
     */
    interface PagerTabHost {

    }
}
