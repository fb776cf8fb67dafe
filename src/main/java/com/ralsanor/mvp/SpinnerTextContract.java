package com.ralsanor.mvp;

import android.content.Context;
import android.widget.Button;
import android.widget.Spinner;

/**
 * The interface Spinner text contract.
 */
public interface SpinnerTextContract {

    /**
     * The interface Spinner text marker.
     */
    interface SpinnerTextMarker {

    }

    /**
     * The interface Spinner text presenter marker.
     */
    interface SpinnerTextPresenterMarker {

    }

    /**
     * The interface Spinner text view.
     */
    interface SpinnerTextView {

        /**
         * Bind spinner.
         *
         * @param spnAddRtlAddDistrict the spn add rtl add district
         * @param setTxtaddRtlCountry  the set txtadd rtl country
         */
        public void showSpinnerText(Spinner spnAddRtlAddDistrict, String setTxtaddRtlCountry);

        /**
         * Bind host.
         *
         * @param view the view
         */
        public void bindHost(SpinnerTextHost view);

        /**
         * Show form.
         *
         * @param title       the title
         * @param list        the list
         * @param position    the position
         * @param valueOf     the value of
         * @param valueOfOnce the value of once
         * @param filter      the filter
         */
        public void showFiveFields(String title, String list, String position, String valueOf, String valueOfOnce, Button filter);
    }

    /**
     * The interface Spinner text host.
     */
    interface SpinnerTextHost {

        /**
         * Gets context.
         *
         * @return the context
         */
        public Context getContext();
    }
}
