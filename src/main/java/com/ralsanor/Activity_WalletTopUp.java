/*
 * Shows a wallet top-up screen with the server and client balances, an amount field that
 * quick-amount chips can fill, a remarks field, and buttons to submit or to skip to the home
 * screen. onCreate builds the views first, then the presenter pair, then adjusts the buttons from
 * intent extras, so initViews must run before anything touches the widgets. Submitting hands the
 * two fields and the button to the AepsTransferPresenter through showEditPair. That presenter is
 * kept in a FragmentStateHolder together with an EditPairPresenter, so both outlive activity
 * recreation and are rebound to each new instance.
 */
package com.ralsanor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ChipCloudUtils.ChipCloud;
import com.ChipCloudUtils.ChipCloudConfig;
import com.ChipCloudUtils.ChipSelectionListener;
import com.ralsanor.Utils.AepsUtils;
import com.ralsanor.Utils.ErrorMessages;
import com.ralsanor.mvp.EditPairContract;
import com.ralsanor.mvp.FragmentStateHolder;
import com.ralsanor.presenter.EditPairPresenter;
import com.ralsanor.presenter2.AepsTransferPresenter;
import com.google.android.flexbox.FlexboxLayout;

public class Activity_WalletTopUp extends AppCompatActivity implements EditPairContract.EditPairHost {

    private EditText etAmount, etRemarks;
    private Button btnTopUp, btnSkip;
    private TextView tvServerBalance, tvMainBalance, tvErrorMessage;
    private AepsUtils utils;
    private String message = "";
    private FlexboxLayout chipDrawable;
    /**
     * Time of the last accepted tap on either button. Both click handlers read and write it, so a
     * tap on Skip within a second of Top Up is also ignored.
     */
    private long mLastClickTime = 0;
    /**
     * The AepsTransferPresenter, seen through the EditPairView contract. It is set by
     * initPresenter, which must run before any button click.
     */
    private EditPairContract.EditPairView presenter;
    /**
     * Holds the presenters across activity recreation. initPresenter asks it whether this is the
     * first creation.
     */
    private final FragmentStateHolder presenterStore = new FragmentStateHolder(
            getFragmentManager(), Activity_Withdraw_Money.class.getName());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity__wallet_top_up);
        initViews();
        initPresenter();

        // A missing extra reads as 0, so without extras neither branch runs and both buttons show.
        // KEY_HOME of 1 also reveals the error message, hides Skip and stretches Top Up to full
        // width.
        if (getIntent().getIntExtra("KEY_HOME", 0) == 1) {
            tvErrorMessage.setVisibility(View.VISIBLE);
            btnSkip.setVisibility(View.GONE);
            btnTopUp.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        // KEY_MAIN of 2 gives the same button layout as KEY_HOME but leaves the error message
        // hidden.
        if (getIntent().getIntExtra("KEY_MAIN", 0) == 2) {
            btnSkip.setVisibility(View.GONE);
            btnTopUp.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        btnTopUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignore repeated taps within one second
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // Validation and the request itself are left to the presenter, which receives the
                // views rather than their text.
                presenter.showEditPair(etAmount, etRemarks, btnTopUp);
            }
        });
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // Finishing removes this screen, so Back from the home screen does not return
                // here.
                Intent intent = new Intent(Activity_WalletTopUp.this,Activity_Home.class);
                startActivity(intent);
                finish();
            }
        });
    }

    private void initViews(){
        tvServerBalance = (TextView) findViewById(R.id.tvServerBalance);
        tvMainBalance = (TextView) findViewById(R.id.tvMainBalance);
        etAmount = (EditText) findViewById(R.id.etAmount);
        etRemarks = (EditText) findViewById(R.id.etRemarks);
        btnTopUp = (Button) findViewById(R.id.btnTopUp);
        btnTopUp.setEnabled(true);
        btnSkip = (Button) findViewById(R.id.btnSkip);
        tvErrorMessage = (TextView) findViewById(R.id.tvErrorMessage);
        utils = new AepsUtils();
        // Both balances are read through AepsUtils with this activity as context, formatted, then
        // passed through defaultIfEmpty before display.
        tvServerBalance.setText(utils.defaultIfEmpty(utils.formatAmount(utils.getServerBalance(this))));
        tvMainBalance.setText(utils.defaultIfEmpty(utils.formatAmount(utils.getClientBalance(this))));
        chipDrawable = (FlexboxLayout) findViewById(R.id.flexbox_drawable);
        // Signed and decimal input is allowed, so the field accepts digits, a sign and a decimal
        // point.
        etAmount.setKeyListener(DigitsKeyListener.getInstance(true, true));

        // Enlarges the focused field by 10 percent and restores normal size when focus leaves. The
        // remarks field below does the same.
        etAmount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    etAmount.setScaleX((float) 1.1);
                    etAmount.setScaleY((float) 1.1);
                } else {
                    etAmount.setScaleX((float) 1);
                    etAmount.setScaleY((float) 1);
                }
            }
        });

        etRemarks.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    etRemarks.setScaleX((float) 1.1);
                    etRemarks.setScaleY((float) 1.1);
                } else {
                    etRemarks.setScaleX((float) 1);
                    etRemarks.setScaleY((float) 1);
                }
            }
        });

        // Single mode lets only one amount chip be selected at a time.
        ChipCloudConfig config = new ChipCloudConfig()
                .setMode(ChipCloud.ChipMode.single)
                .setSelectedColor(getResources().getColor(R.color.colorAccent))
                .setSelectedFontColor(getResources().getColor(R.color.colorWhite))
                .setUnselectedColor(Color.parseColor("#e0e0e0"))
                .setUnselectedFontColor(getResources().getColor(R.color.colorAccent));

        ChipCloud chipCloud = new ChipCloud(this, chipDrawable, config);
        // The chip labels and the listener's lookup use the same array, so a chip's index always
        // maps back to its own label as the amount text.
        chipCloud.setChipLabels(ErrorMessages.topUpAmounts);

        ChipSelectionListener listener = new ChipSelectionListener() {
            @Override
            public void onChipSelectionChanged(int index, boolean selected, boolean isUserAction) {
                // Only a chip tapped by the user fills in the amount
                if (isUserAction) {
                    String value = ErrorMessages.topUpAmounts[index];
                    etAmount.setText(value);
                }
            }
        };
        chipCloud.setSelectionListener(listener);
    }

    private void initPresenter() {
        // On first creation this builds the pair: the transfer presenter talks to this host, the
        // edit-pair presenter wraps it, setNavigator links them back, and both are stored by
        // class. On later creations only the transfer presenter is fetched, and bindHost attaches
        // it to this new instance.
        if (presenterStore.firstTimeIn2()) {
            final AepsTransferPresenter topUpPresenter = new AepsTransferPresenter(this);
            EditPairPresenter editPairPresenter = new EditPairPresenter(topUpPresenter);
            topUpPresenter.setNavigator(editPairPresenter);
            presenterStore.putStateByClass(topUpPresenter);
            presenterStore.putStateByClass(editPairPresenter);
            presenter = topUpPresenter;
        } else {
            presenter = (EditPairContract.EditPairView) presenterStore
                    .getState(AepsTransferPresenter.class.getName());
            presenter.bindHost(this);
        }
    }

    /**
     * Both host accessors return this activity itself.
     */
    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public Activity getAppActivity() {
        return this;
    }

    @Override
    public void showToast(Toast toast) {
        toast.show();
    }

@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back calls navigateToHome and still passes the event to the superclass, so the default Back
    // handling runs too.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
        utils.navigateToHome(this);
    }
    return super.onKeyDown(keyCode, event);
}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.home_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch(id) {
            // The home item from home_settings goes home, and any other item falls through to the
            // superclass.
            case R.id.action_home:
                utils.navigateToHome(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
