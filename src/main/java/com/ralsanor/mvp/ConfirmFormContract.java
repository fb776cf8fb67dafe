package com.ralsanor.mvp;

import android.app.Activity;
import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * The interface Confirm form contract.
 */
public interface ConfirmFormContract {

    /**
     * The interface Confirm form marker.
     */
    interface ConfirmFormMarker {

    }

    /**
     * The interface Confirm form presenter marker.
     */
    interface ConfirmFormPresenterMarker {

    }

    /**
     * The interface Confirm form view.
     */
    interface ConfirmFormView {

        /**
         * Show form.
         *
         * @param activity      the activity
         * @param title         the title
         * @param msgactiv      the msgactiv
         * @param url           the url
         * @param key           the key
         * @param heading       the heading
         * @param basicUrl      the basic url
         * @param imageUrl      the image url
         * @param registeration the registeration
         * @param homeActicity  the home acticity
         * @param dismiss       the dismiss
         * @param GOHOME        the gohome
         */
        public void showConfirm(Activity activity, String title, String msgactiv, String url, EditText key, Button heading, String basicUrl, String imageUrl, String registeration, String homeActicity, String dismiss, String GOHOME);

        /**
         * Bind host.
         *
         * @param target the target
         */
        public void bindHost(ConfirmFormHost target);
    }

    /**
     * The interface Confirm form host.
     */
    interface ConfirmFormHost {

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

        /**
         * Gets app context.
         *
         * @return the app context
         */
        public Context getAppContext();
    }
}
