package com.ralsanor.mvp;

import android.app.Activity;
import android.widget.Button;
import android.widget.Spinner;

/**
 * The interface Spinner form contract.
 */
public interface SpinnerFormContract {

    /**
     * The interface Spinner form marker.
     */
    interface SpinnerFormMarker {

    }

    /**
     * The interface Spinner form presenter marker.
     */
    interface SpinnerFormPresenterMarker {

    }

    /**
     * The interface Spinner form view.
     */
    interface SpinnerFormView {

        /**
         * Bind host.
         *
         * @param view the view
         */
        public void bindHost(SpinnerFormHost view);

        /**
         * Show form.
         *
         * @param state the state
         * @param stateID the state id
         * @param setCustomTemplatespinner the set custom templatespinner
         * @param global the global
         * @param confirm the confirm
         */
        public void showButtons(String state, String stateID, String setCustomTemplatespinner, String global, Button confirm);

        /**
         * Bind spinner.
         *
         * @param setTemplatespinner the set templatespinner
         * @param stateIndex         the state index
         */
        public void selectSpinner(Spinner setTemplatespinner, int stateIndex);
    }

    /**
     * The interface Spinner form host.
     */
    interface SpinnerFormHost {

        /**
         * Gets context.
         *
         * @return the context
         */
        public Activity getActivity();
    }
}
