/*
 * Forgot-password screen that collects a mobile number and passes the field and submit button to a
 * presenter on each accepted click. initPresenter links an OtpRequestPresenter and an
 * EditActivityPresenter to each other and stores both in a FragmentStateHolder. After recreation
 * it fetches the stored OtpRequestPresenter and rebinds it to the new activity instead of building
 * a new pair. The activity serves as the presenter's host, supplying contexts and showing toasts,
 * and Back returns to a fresh Activity_Login task.
 */
package com.ralsanor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralsanor.presenter.EditActivityPresenter;
import com.ralsanor.mvp.EditActivityContract;
import com.ralsanor.mvp.FragmentStateHolder;
import com.ralsanor.presenter2.OtpRequestPresenter;

public class Activity_Forgot_Password extends AppCompatActivity implements EditActivityContract.EditActivityHost {

    private EditText mobileNoField;
    private Button submitButton;
    /**
     * Declared with the view type but holds the OtpRequestPresenter, which is what handles submit
     * clicks.
     */
    private EditActivityContract.EditActivityView presenter;
    /**
     * Time of the last accepted submit click in elapsedRealtime milliseconds; 0 means none yet.
     */
    private long lastClickTime = 0;
    /**
     * Keyed by this class name; initPresenter asks it whether this is the first start or a
     * recreation.
     */
    private final FragmentStateHolder presenterHolder = new FragmentStateHolder(getFragmentManager(), Activity_Forgot_Password.class.getName());


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        initViews();
        initPresenter();
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ignore clicks that come within a second of the last one
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                // The time is recorded only for accepted clicks. With a click accepted at 4800 ms,
                // one at 5400 ms is dropped (600 < 1000), while one at 5900 ms is accepted and
                // becomes the new reference.
                lastClickTime = SystemClock.elapsedRealtime();
                // The presenter gets the field and button themselves, so reading and checking the
                // number happen inside it.
                presenter.showEdit(mobileNoField,Activity_Forgot_Password.this,submitButton);

            }

        });

    }

    private void initViews(){

        mobileNoField = (EditText)findViewById(R.id.etMobileNo);
        Animation animationFadeIn = AnimationUtils.loadAnimation(this, R.anim.zoomin);
        Animation animationFadeOut = AnimationUtils.loadAnimation(this, R.anim.zoomout);


        // Enlarges the field by 10% while it has focus and restores normal size when focus leaves.
        mobileNoField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mobileNoField.setScaleX(1.1f);
                    mobileNoField.setScaleY(1.1f);
                } else {
                    mobileNoField.setScaleX(1f);
                    mobileNoField.setScaleY(1f);
                }

            }
        });
        submitButton =(Button)findViewById(R.id.btnSubmit);
        submitButton.setEnabled(true);

    }

    private void initPresenter(){
        // On first start the two presenters are linked both ways and both are stored; only
        // requestPresenter is used directly by this activity.
        if(presenterHolder.firstTimeIn2()){
            OtpRequestPresenter requestPresenter = new OtpRequestPresenter(this);
            EditActivityPresenter editActivityPresenter = new EditActivityPresenter(requestPresenter);
            requestPresenter.setCallback(editActivityPresenter);
            presenterHolder.putStateByClass(requestPresenter);
            presenterHolder.putStateByClass(editActivityPresenter);

            presenter = requestPresenter;

        } else {
            presenter = (EditActivityContract.EditActivityView) presenterHolder.getState(OtpRequestPresenter.class.getName());
            // Attaches this new activity to the stored presenter as its host.
            presenter.bindHost(this);
        }
    }

    /**
     * getContext gives the application context, while getAppContext gives this activity itself.
     */
    @Override
    public Context getContext() {
        return getApplicationContext();
    }

    @Override
    public Context getAppContext() {
        return this;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean res;

        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:

                Intent i;

                i = new Intent(getApplicationContext(), Activity_Login.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
                res = true;
                break;

            default:
                res = super.onKeyDown(keyCode, event);
                break;

        }


        return res;
    }

    @Override
    public void showToast(Toast toast) {
        toast.show();

    }
}
