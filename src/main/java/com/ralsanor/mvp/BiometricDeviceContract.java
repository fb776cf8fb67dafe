package com.ralsanor.mvp;

import android.app.Activity;

/**
 * The biometric withdrawal form contract: PairFormContract's host and view, with the host also
 * giving the activity it is shown in.
 */
public interface BiometricDeviceContract {

    /**
     * The host of the form (a fragment).
     */
    interface DeviceContractHost extends PairFormContract.PairFormHost {

        /**
         * Gets the activity the host is shown in.
         *
         * @return the activity
         */
        public Activity getHostActivity();
    }

    /**
     * The form's presenter as the host sees it.
     */
    interface DeviceContractView extends PairFormContract.PairFormView {

    }
}
