package com.ralsanor.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;

import java.util.HashMap;

/**
 * Fetches the member's balances (reply keys STCODE, STMSG, OldSessionKey, NewSessionKey, BAL,
 * AEPSWallet) off the UI thread. execute(mobileNo, smsPin); the request carries the stored new
 * freshness key. The callback gets whether a reply came back, and the reply.
 */
public class BalanceFetchTask extends AsyncTask<String, Void, HashMap<String, String>> {

    private final Activity activity;
    private final BiometricCallback callback;
    private final boolean showProgress;
    private Dialog progressDialog;

    public BalanceFetchTask(Activity activity, BiometricCallback callback, boolean showProgress) {
        this.activity = activity;
        this.callback = callback;
        this.showProgress = showProgress;
    }

    @Override
    protected void onPreExecute() {
        if (showProgress) {
            progressDialog = new AepsUtils().createProgressDialog("Wait", "Processing your request...", activity);
            progressDialog.show();
        }
    }

    @Override
    protected HashMap<String, String> doInBackground(String... credentials) {
        String sessionKey = new AepsUtils().getNewFreshnessKey(activity);
        return RequestBuilder2.fetchBalance(credentials[0], credentials[1], sessionKey);
    }

    @Override
    protected void onPostExecute(HashMap<String, String> reply) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        callback.onSessionResult(reply != null, reply);
    }
}
