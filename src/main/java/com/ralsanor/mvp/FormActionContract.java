package com.ralsanor.mvp;

import android.app.Activity;
import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * The interface Form action contract.
 */
public interface FormActionContract {

    /**
     * The interface Form action marker.
     */
    interface FormActionMarker {

    }

    /**
     * The interface Form action view.
     */
    interface FormActionView {

        /**
         * Show form.
         *
         * @param title    the title
         * @param msg      the msg
         * @param location the location
         * @param finish   the finish
         * @param length   the length
         * @param edit     the edit
         */
        public void showActions(EditText title, EditText msg, String location, Button finish, int length, Activity edit);

        /**
         * Bind host.
         *
         * @param view the view
         */
        public void bindHost(FormActionHost view);
    }

    /**
     * The interface Form action host.
     */
    interface FormActionHost {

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
