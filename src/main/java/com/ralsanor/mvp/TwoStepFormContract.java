package com.ralsanor.mvp;

import android.app.Activity;
import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * The interface Two step form contract.
 */
public interface TwoStepFormContract {

    /**
     * The interface Two step form marker.
     */
    interface TwoStepFormMarker {

    }

    /**
     * The interface Two step form view.
     */
    interface TwoStepFormView {

        /**
         * Show form.
         *
         * @param password        the password
         * @param username        the username
         * @param usernameErr     the username err
         * @param ip              the ip
         * @param signin          the signin
         * @param remoteedns      the remoteedns
         * @param edit            the edit
         */
        public void showTwoStep(EditText password, EditText username, String usernameErr, EditText ip, Button signin, int remoteedns, Activity edit);

        /**
         * Bind host.
         *
         * @param view the view
         */
        public void bindHost(TwoStepFormHost view);
    }

    /**
     * The interface Two step form host.
     */
    interface TwoStepFormHost {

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
