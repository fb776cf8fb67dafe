package com.ralsanor.mvp;

import android.content.Context;
import android.widget.EditText;

import com.ralsanor.Pojo.RetailerDiscountViewBean;

import java.util.List;

/**
 * The interface Discount list contract.
 */
public interface DiscountListContract {

    /**
     * The interface Discount list marker.
     */
    interface DiscountListMarker {

    }

    /**
     * The interface Discount list presenter marker.
     */
    interface DiscountListPresenterMarker {

    }

    /**
     * The interface Discount list view.
     */
    interface DiscountListView {

        /**
         * Show form.
         *
         * @param etsearch                 the etsearch
         * @param etfilter                 the etfilter
         * @param id                       the id
         * @param retailerDiscountViewBean the retailer discount view bean
         */
        public void showDiscounts(EditText etsearch, EditText etfilter, int id, List<RetailerDiscountViewBean> retailerDiscountViewBean);

        /**
         * Bind host.
         *
         * @param view the view
         */
        public void bindHost(DiscountListHost view);
    }

    /**
     * The interface Discount list host.
     */
    interface DiscountListHost {

        /**
         * Gets context.
         *
         * @return the context
         */
        public Context getContext();
    }
}
