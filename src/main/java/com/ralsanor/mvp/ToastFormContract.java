package com.ralsanor.mvp;

import android.content.Context;
import android.widget.Button;
import android.widget.Toast;

/**
 * The interface Toast form contract.
 */
public interface ToastFormContract {

    /**
     * The interface Toast form marker.
     */
    interface ToastFormMarker {

    }

    /**
     * The interface Toast form presenter marker.
     */
    interface ToastFormPresenterMarker {

    }

    /**
     * The interface Toast form view.
     */
    interface ToastFormView {

        /**
         * Bind host.
         *
         * @param view the view
         */
        public void bindHost(ToastFormHost view);

        /**
         * Show form.
         *
         * @param message the message
         * @param duration the duration
         * @param text the text
         * @param gravity the gravity
         * @param finish the finish
         */
        public void showForm(String message, String duration, String text, int gravity, Button finish);
    }

    /**
     * The interface Toast form host.
     */
    interface ToastFormHost {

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
