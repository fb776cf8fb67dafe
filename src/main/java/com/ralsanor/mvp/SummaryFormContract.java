package com.ralsanor.mvp;

import android.content.Context;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The interface Summary form contract.
 */
public interface SummaryFormContract {

    /**
     * The interface Summary form marker.
     */
    interface SummaryFormMarker {

    }

    /**
     * The interface Summary form presenter marker.
     */
    interface SummaryFormPresenterMarker {

    }

    /**
     * The interface Summary form view.
     */
    interface SummaryFormView {

        /**
         * Show form.
         *
         * @param viewCard    the view card
         * @param listView    the list view
         * @param ftloader    the ftloader
         * @param errloader   the errloader
         * @param gettingSite the getting site
         * @param ftl         the ftl
         * @param ul          the ul
         */
        public void showSummary(LinearLayout viewCard, ListView listView, EditText ftloader, TextView errloader, String gettingSite, String ftl, String ul);

        /**
         * Bind host.
         *
         * @param view the view
         */
        public void bindHost(SummaryFormHost view);
    }

    /**
     * The interface Summary form host.
     */
    interface SummaryFormHost {

        /**
         * Gets context.
         *
         * @return the context
         */
        public Context getContext();
    }
}
