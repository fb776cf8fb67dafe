package com.ralsanor.mvp;

import android.app.Activity;
import android.content.Context;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The interface Progress form contract.
 */
public interface ProgressFormContract {

    /**
     * The interface Progress form marker.
     */
    interface ProgressFormMarker {

    }

    /**
     * The interface Progress form presenter marker.
     */
    interface ProgressFormPresenterMarker {

    }

    /**
     * The interface Progress form view.
     */
    interface ProgressFormView {

        /**
         * Show form.
         *
         * @param loginguy   the loginguy
         * @param passni     the passni
         * @param signin     the signin
         * @param pbar       the pbar
         * @param edit       the edit
         * @param version    the version
         * @param rememberme the rememberme
         */
        public void showProgress(EditText loginguy, EditText passni, Button signin, ProgressBar pbar, Activity edit, TextView version, CheckBox rememberme);

        /**
         * Bind host.
         *
         * @param view the view
         */
        public void bindHost(ProgressFormHost view);
    }

    /**
     * The interface Progress form host.
     */
    interface ProgressFormHost {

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
