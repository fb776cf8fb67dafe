package com.ralsanor.mvp;

import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The interface List text contract.
 */
public interface ListTextContract {

    /**
     * The interface List text marker.
     */
    interface ListTextMarker {

    }

    /**
     * The interface List text presenter marker.
     */
    interface ListTextPresenterMarker {

    }

    /**
     * The interface List text view.
     */
    interface ListTextView {

        /**
         * Show form.
         *
         * @param lv       the lv
         * @param selected the selected
         */
        public void showListText(ListView lv, TextView selected);

        /**
         * Bind host.
         *
         * @param view the view
         */
        public void bindHost(ListTextHost view);
    }

    /**
     * The interface List text host.
     */
    interface ListTextHost {

        /**
         * Gets context.
         *
         * @return the context
         */
        public Context getContext();
    }
}
