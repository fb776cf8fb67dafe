package com.ralsanor.mvp;

import android.app.Activity;
import android.widget.Button;

/**
 * The interface Address form contract.
 */
public interface AddressFormContract {

    /**
     * The interface Address form marker.
     */
    interface AddressFormMarker {

    }

    /**
     * The interface Address form presenter marker.
     */
    interface AddressFormPresenterMarker {

    }

    /**
     * The interface Address form view.
     */
    interface AddressFormView {

        /**
         * Bind host.
         *
         * @param view the view
         */
        public void bindHost(AddressFormHost view);

        /**
         * Show form.
         *
         * @param line1    the line 1
         * @param add2     the add 2
         * @param addcity  the addcity
         * @param addstate the addstate
         * @param addzip   the addzip
         * @param country  the country
         * @param edit     the edit
         * @param confirm  the confirm
         */
        public void showAddress(String line1, String add2, String addcity, String addstate, String addzip, String country, Activity edit, Button confirm);
    }

    /**
     * The interface Address form host.
     */
    interface AddressFormHost {

        /**
         * Gets context.
         *
         * @return the context
         */
        public Activity getActivity();
    }
}
