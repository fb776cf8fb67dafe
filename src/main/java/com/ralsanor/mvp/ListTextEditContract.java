package com.ralsanor.mvp;

import android.content.Context;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The interface List text edit contract.
 */
public interface ListTextEditContract {

    /**
     * The interface List text edit marker.
     */
    interface ListTextEditMarker {

    }

    /**
     * The interface List text edit presenter marker.
     */
    interface ListTextEditPresenterMarker {
    }

    /**
     * The interface List text edit view.
     */
    interface ListTextEditView {

        /**
         * Show form.
         *
         * @param retrieveList    the retrieve list
         * @param retreivelocation the retreivelocation
         * @param loader           the loader
         */
        public void showListTextEdit(ListView retrieveList, TextView retreivelocation, EditText loader);

        /**
         * Bind host.
         *
         * @param view the view
         */
        public void bindHost(ListTextEditHost view);
    }

    /**
     * The interface List text edit host.
     */
    interface ListTextEditHost {

        /**
         * Gets context.
         *
         * @return the context
         */
        public Context getContext();

    }
}
