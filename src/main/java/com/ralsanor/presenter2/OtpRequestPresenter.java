/*
 * Submits a typed mobile number to the server. showEdit checks that it is not empty and is at
 * least 10 characters, checks the network, then starts a worker thread that calls
 * RequestBuilder2.submitMobileRequest. The worker and a Handler share the response field: message
 * 1 shows a wait dialog and message 2 closes it and reads the response. Status 0 with
 * OldSessionKey equal to FormSessionId shows a success alert with the server's STMSG. Every other
 * outcome re-enables the submit button and shows a dialog.
 */
package com.ralsanor.presenter2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralsanor.R;
import com.ralsanor.Utils.AepsUtils;
import com.ralsanor.Utils.RequestBuilder2;
import com.ralsanor.mvp.EditActivityContract;
import com.ralsanor.presenter.EditActivityPresenter;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class OtpRequestPresenter implements EditActivityContract.EditActivityView, EditActivityContract.EditActivityPresenterMarker {

    /**
     * Held weakly so a finished host can be collected; getView then returns null.
     */
    private WeakReference<EditActivityContract.EditActivityHost> view;
    private EditActivityContract.EditActivityMarker callback;
    private AepsUtils helper;
    private Thread worker;
    private Message message;
    private String mobileNumber;
    private HashMap<String, String> response = null;
    /**
     * Sent with every request as the source code argument.
     */
    private String sourceCode = "4";
    private Dialog waitDialog = null;

    public OtpRequestPresenter(EditActivityContract.EditActivityHost view) {
        this.view = new WeakReference<>(view);
        this.helper = new AepsUtils();
    }

    @Override
    public void bindHost(EditActivityContract.EditActivityHost host) {
        this.view = new WeakReference<>(host);
    }

    /**
     * Kept so the handler can re-enable the button after a failed request.
     */
    private Button submitButton;

    @Override
    public void showEdit(final EditText mobileNoInput, final Activity activity, Button submitButton) {
        this.submitButton = submitButton;
        // Trimmed before checking, so surrounding spaces count toward neither the empty check nor
        // the length check.
        mobileNumber = mobileNoInput.getText().toString().trim();
        try {
            if (mobileNumber.equalsIgnoreCase(""))
                getView().showToast(makeToast("Enter Mobile Number"));
            else if (mobileNumber.length() < 10)
                getView().showToast(makeToast("MobileNo cannot be less than 10 digits."));

            else {
                // Without a connection no thread is started and a status dialog is shown right
                // away.
                if (helper.isNetworkConnected(activity)) {
                    try {
                        // Disabled until the handler re-enables it; after a success it stays
                        // disabled.
                        submitButton.setEnabled(false);
                        worker = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                message = new Message();
                                message.what = 1;
                                handler.sendMessage(message);
                                // Assigned before message 2 is sent, so the handler reads this
                                // result.
                                response = RequestBuilder2.submitMobileRequest(mobileNumber, sourceCode, "drowssaPegnahC");
                                message = new Message();
                                message.what = 2;
                                handler.sendMessage(message);
                            }
                        });
                        worker.start();
                    } catch (Exception exception) {
                    }
                } else {
                    submitButton.setEnabled(true);
                    helper.showStatusDialog("Not Connected to Internet. Please Check Internet Connectivity.", activity);
                }
            }
        } catch (Exception e) {
            // Any exception on the checking or thread-start path brings the button back.
            submitButton.setEnabled(true);
            e.printStackTrace();
        }
    }

    private EditActivityContract.EditActivityHost getView() throws NullPointerException {
        if (view != null) {
            return view.get();
        } else {
            throw new NullPointerException("View is unavailable");
        }
    }

    public Context getContext() {
        Context context = null;
        try {
            context = getView().getAppContext();
        } catch (NullPointerException e) {
        }
        return context;
    }

    /**
     * The no-argument constructor binds this Handler to the Looper of the thread that creates the
     * presenter, where the dialogs are then shown.
     */
    private Handler handler = new Handler() {
        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                waitDialog = helper.createProgressDialog("Wait", "Processing your request...", (Activity) getContext());
                waitDialog.show();
            }
            if (msg.what == 2) {
                if (waitDialog != null) {
                    if (waitDialog.isShowing()) {
                        waitDialog.dismiss();
                    }
                }
                // STCODE must hold an integer, or Integer.parseInt throws inside the handler.
                int statusCode = Integer.parseInt(response.get("STCODE"));
                if (statusCode == 0) {
                    String sessionId = response.get("FormSessionId");
                    String responseSessionId = response.get("OldSessionKey");
                    if (responseSessionId != null && sessionId != null) {
                        // Equal keys mean success: the alert shows the server's STMSG with the
                        // success logo.
                        if (responseSessionId.equals(sessionId)) {
                            String msgText=response.get("STMSG");
                            helper.showLoginAlert("Success","",msgText,(Activity) getContext(),R.drawable.success_logo);
                        } else {
                            submitButton.setEnabled(true);
                            helper.showStatusDialog("Authnetication Failed!!!", (Activity) getContext());
                        }
                    } else {
                        submitButton.setEnabled(true);
                        helper.showStatusDialog("Authnetication Failed!!!", (Activity) getContext());
                    }
                } else if (statusCode == 1) {
                    submitButton.setEnabled(true);
                    String stMsg = response.get("STMSG");
                    helper.showStatusDialog(stMsg, (Activity) getContext());
                } else if (statusCode == 77) {
                    submitButton.setEnabled(true);
                    // Code 77 uses the server-down dialog, unlike the other failure branches,
                    // which use the status dialog.
                    helper.showServerDownDialog("The server is temporarily unable to process your request. Try again later.", (Activity) getContext());
                } else {
                    submitButton.setEnabled(true);
                    String stMsg = response.get("STMSG");
                    helper.showStatusDialog(stMsg, (Activity) getContext());
                }
            }
        }
    };

    /**
     * Uses the host's getContext, not the getAppContext that the dialogs use.
     */
    private Toast makeToast(String message) {
        return Toast.makeText(getView().getContext(), message, Toast.LENGTH_SHORT);
    }

    public void setCallback(EditActivityPresenter callback) {
        this.callback = callback;
    }
}
