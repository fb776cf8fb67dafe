package com.ralsanor.mvp;

/**
 * The interface Item binder contract.
 */
public interface ItemBinderContract {

    /**
     * The interface Item binder host.
     */
    interface ItemBinderHost {

        /**
         * Bind item.
         *
         * @param view the view
         */
        public void bindItem(ListView2 view);
    }

    /**
     * The interface Item binder marker.
     */
    interface ItemBinderMarker {

    }

    /**
     * The interface List view 2.
     */
    interface ListView2 {

    }
}
