package com.ralsanor.mvp;

/**
 * The interface View holder contract.
 */
public interface ViewHolderContract {

    /**
     * The interface View holder view.
     */
    interface ViewHolderView {

        /**
         * Bind holder.
         *
         * @param view the view
         */
        public void bindHolder(ViewHolderHost view);
    }

    /**
     * The interface View holder host.
     */
    interface ViewHolderHost {

    }
}
