package com.ralsanor.mvp;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * The interface Field form contract.
 */
public interface FieldFormContract {

    /**
     * The interface Field form marker.
     */
    interface FieldFormMarker {

    }

    /**
     * The interface Field form presenter marker.
     */
    interface FieldFormPresenterMarker {

    }

    /**
     * The interface Field form view.
     */
    interface FieldFormView {

        /**
         * Bind host.
         *
         * @param view the view
         */
        public void bindHost(FieldFormHost view);

        /**
         * Show form.
         *
         * @param level   the level
         * @param channel the channel
         * @param info    the info
         * @param end     the end
         * @param start   the start
         * @param start1  the start 1
         * @param finish  the finish
         * @param check   the check
         */
        public void showFields(String level, EditText channel, EditText info, String end, boolean start, int start1, Button finish, boolean check);
    }

    /**
     * The interface Field form host.
     */
    interface FieldFormHost {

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
