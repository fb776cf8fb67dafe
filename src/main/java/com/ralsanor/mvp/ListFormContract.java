package com.ralsanor.mvp;

import android.content.Context;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The interface List form contract.
 */
public interface ListFormContract {

    /**
     * The interface List form marker.
     */
    interface ListFormMarker {

    }

    /**
     * The interface List form presenter marker.
     */
    interface ListFormPresenterMarker {

    }

    /**
     * The interface List form view.
     */
    interface ListFormView {

        /**
         * Bind host.
         *
         * @param view the view
         */
        public void bindHost(ListFormHost view);

        /**
         * Show form.
         *
         * @param itemsList the items list
         * @param callBackFun the call back fun
         * @param searchHint the search hint
         * @param LableText the lable text
         * @param searchList the search list
         * @param search the search
         * @param getListAdapter the get list adapter
         * @param selectedname the selectedname
         */
        public void showList(String itemsList, String callBackFun, String searchHint, String LableText, ListView searchList, EditText search, LinearLayout getListAdapter, TextView selectedname);
    }

    /**
     * The interface List form host.
     */
    interface ListFormHost {

        /**
         * Gets context.
         *
         * @return the context
         */
        public Context getContext();
    }
}
