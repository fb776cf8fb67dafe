package com.ralsanor.mvp;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * The interface Dialog form contract.
 */
public interface DialogFormContract {

    /**
     * The interface Dialog form marker.
     */
    interface DialogFormMarker {

    }

    /**
     * The interface Dialog form presenter marker.
     */
    interface DialogFormPresenterMarker {

    }

    /**
     * The interface Dialog form view.
     */
    interface DialogFormView {

        /**
         * Bind host.
         *
         * @param view the view
         */
        public void bindHost(DialogFormHost view);

        /**
         * Show form.
         *
         * @param title the title
         * @param etLastName the et last name
         * @param cardTitle the card title
         * @param isCancelable the is cancelable
         * @param cardNumber the card number
         * @param maxLength the max length
         * @param addTranaaal the add tranaaal
         * @param check the check
         */
        public void showDialog(String title, EditText etLastName, String cardTitle, boolean isCancelable, EditText cardNumber, int maxLength, Button addTranaaal, boolean check);
    }

    /**
     * The interface Dialog form host.
     */
    interface DialogFormHost {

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
