package com.ralsanor.mvp;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * The interface Edit pair contract.
 */
public interface EditPairContract {

    /**
     * The interface Edit pair marker.
     */
    interface EditPairMarker {

    }

    /**
     * The interface Edit pair presenter marker.
     */
    interface EditPairPresenterMarker {

    }

    /**
     * The interface Edit pair view.
     */
    interface EditPairView {

        /**
         * Bind host.
         *
         * @param view the view
         */
        public void bindHost(EditPairHost view);

        /**
         * Show form.
         *
         * @param Title     the title
         * @param usericon  the usericon
         * @param sendverif the sendverif
         */
        public void showEditPair(EditText Title, EditText usericon, Button sendverif);
    }

    /**
     * The interface Edit pair host.
     */
    interface EditPairHost {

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
    }
}
