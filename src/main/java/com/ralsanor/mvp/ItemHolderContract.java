package com.ralsanor.mvp;

/**
 * The interface Item holder contract.
 */
public interface ItemHolderContract {

    /**
     * The interface Item holder marker.
     */
    interface ItemHolderMarker {

    }

    /**
     * The interface Item holder view.
     */
    interface ItemHolderView {

        /**
         * Bind item.
         *
         * @param position the position
         */
        public void bindItem(ItemHolderPresenterMarker position);
    }

    /**
     * The interface Item holder presenter marker.
     */
    interface ItemHolderPresenterMarker {

    }

}
