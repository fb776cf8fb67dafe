package com.ralsanor.mvp;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * The interface Pair form contract.
 */
public interface PairFormContract {

    /**
     * The interface Pair form marker.
     */
    interface PairFormMarker {

    }

    /**
     * The interface Pair form presenter marker.
     */
    interface PairFormPresenterMarker {

    }

    /**
     * The interface Pair form view.
     */
    interface PairFormView {

        /**
         * Bind host.
         *
         * @param view the view
         */
        public void bindHost(PairFormHost view);

        /**
         * Show form.
         *
         * @param title        the title
         * @param etLastName   the et last name
         * @param cardNumber   the card number
         * @param cardTitle    the card title
         * @param isCancelable the is cancelable
         * @param maxLength    the max length
         * @param addTranaaal  the add tranaaal
         * @param check        the check
         */
        public void showPairForm(String title, EditText etLastName, EditText cardNumber, String cardTitle, boolean isCancelable, int maxLength, Button addTranaaal, boolean check);
    }

    /**
     * The interface Pair form host.
     */
    interface PairFormHost {

        /**
         * Gets app context.
         *
         * @return the app context
         */
        public Activity getAppActivity();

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
        public Activity getActivity();

        /**
         * Show dialog.
         *
         * @param title   the title
         * @param message the message
         */
        public void showMessage(String title, String message);
    }
}
