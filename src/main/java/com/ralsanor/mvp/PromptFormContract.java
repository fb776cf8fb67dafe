package com.ralsanor.mvp;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * The type Prompt form contract.
 */
public class PromptFormContract {

    /**
     * The interface Prompt form marker.
     */
    public interface PromptFormMarker {

    }

    /**
     * The interface Prompt form presenter marker.
     */
    public interface PromptFormPresenterMarker {

    }

    /**
     * The interface Prompt form view.
     */
    public interface PromptFormView {

        /**
         * Bind host.
         *
         * @param view the view
         */
        public void bindHost(PromptFormHost view);

        /**
         * Show form.
         *
         * @param title          the title
         * @param msh            the msh
         * @param isCancelable   the is cancelable
         * @param cardNumber     the card number
         * @param maxLength      the max length
         * @param addTranaaal    the add tranaaal
         * @param balanceEnquiry the balance enquiry
         */
        public void showPrompt(String title, String msh, boolean isCancelable, EditText cardNumber, int maxLength, Button addTranaaal, boolean balanceEnquiry);
    }

    /**
     * The interface Prompt form host.
     */
    public interface PromptFormHost {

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
         * Show text.
         *
         * @param addtrans the addtrans
         */
        public void showText(String addtrans);
    }
}
