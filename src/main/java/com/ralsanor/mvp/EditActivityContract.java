package com.ralsanor.mvp;

import android.app.Activity;
import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * The interface Edit activity contract.
 */
public interface EditActivityContract {

    /**
     * The interface Edit activity marker.
     */
    interface EditActivityMarker {

    }

    /**
     * The interface Edit activity presenter marker.
     */
    interface EditActivityPresenterMarker {

    }

    /**
     * The interface Edit activity view.
     */
    interface EditActivityView {

        /**
         * Show form.
         *
         * @param title  the title
         * @param msg    the msg
         * @param submit the submit
         */
        public void showEdit(EditText title, Activity msg, Button submit);

        /**
         * Bind host.
         *
         * @param view the view
         */
        public void bindHost(EditActivityHost view);
    }

    /**
     * The interface Edit activity host.
     */
    interface EditActivityHost {

        /**
         * Gets app context.
         *
         * @return the app context
         */
        public Context getAppContext();

        /**
         * Show toast.
         *
         * @param msg the msg
         */
        public void showToast(Toast msg);

        /**
         * Gets context.
         *
         * @return the context
         */
        public Context getContext();
    }
}
