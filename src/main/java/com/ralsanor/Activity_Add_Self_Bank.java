/*
 * Presents a form for adding one of the user's own bank accounts: a bank spinner plus branch,
 * holder name, account number and IFSC fields. Their text is handed to a presenter when the add
 * button is tapped. The presenter pair is created once and kept in a FragmentStateHolder; on later
 * creations the stored BankAccountPresenter is fetched by class name and rebound to this activity.
 * The caller-supplied addSelfBankFrom value is read once in onCreate and drives both the spinner
 * setup and the screen the back key returns to.
 */
package com.ralsanor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.ralsanor.Utils.AepsUtils;
import com.ralsanor.presenter.SpinnerFormPresenter;
import com.ralsanor.mvp.FragmentStateHolder;
import com.ralsanor.mvp.SpinnerFormContract;
import com.ralsanor.presenter2.BankAccountPresenter;

@SuppressWarnings("deprecation")
public class Activity_Add_Self_Bank extends android.support.v7.app.AppCompatActivity implements SpinnerFormContract.SpinnerFormHost {

    private Spinner bankSpinner;
    private EditText branchNameField;
    private EditText accountHolderField;
    private EditText accountNoField;
    private EditText ifscCodeField;
    private Button addButton;
    private AepsUtils appHelper;
    /**
     * Typed as the contract's view interface, but both branches of initPresenter assign the
     * BankAccountPresenter to it.
     */
    private SpinnerFormContract.SpinnerFormView presenter;
    /**
     * Screen that opened this form, or 0 when the intent carries no addSelfBankFrom extra. Values
     * 2 and 4 select special back targets in onKeyDown.
     */
    private int fromScreen;

    /**
     * Built as the instance is constructed and keyed by this class's name. initPresenter consults
     * it to decide between creating presenters and reusing stored ones.
     */
    private final FragmentStateHolder presenterManager = new FragmentStateHolder(this
            .getFragmentManager(), Activity_Add_Self_Bank.class.getName());

    /**
     * Initialize activity layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_self_bank);
        // initViews must precede selectSpinner below, which receives bankSpinner and would
        // otherwise get null.
        initViews();
        initPresenter();
        Bundle requestData = this.getIntent().getExtras();
        if (requestData != null && requestData.containsKey("addSelfBankFrom"))
            fromScreen = requestData.getInt("addSelfBankFrom");
        else
            fromScreen = 0;
        presenter.selectSpinner(bankSpinner, fromScreen);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String branchName = branchNameField.getText().toString();
                String accountHolderName = accountHolderField.getText().toString();
                String accountNo = accountNoField.getText().toString();
                String ifscCode = ifscCodeField.getText().toString();
                // The raw text of the four fields is passed as typed, along with the add button
                // itself.
                presenter.showButtons(branchName, accountHolderName, accountNo, ifscCode, addButton);
            }
        });
    }

    /**
     * Initializes all views of the activity.
     */
    private void initViews() {
        appHelper = new AepsUtils();
        bankSpinner = (Spinner) findViewById(R.id.spMemberBanks);
        branchNameField = (EditText) findViewById(R.id.etBranchName);
        accountHolderField = (EditText) findViewById(R.id.etAccountHolder);
        accountNoField = (EditText) findViewById(R.id.etAccountNo);
        ifscCodeField = (EditText) findViewById(R.id.etIfscCode);
        addButton = (Button) findViewById(R.id.btnAdd);
        addButton.setEnabled(true);
    }

    private void initPresenter(){
        // On the first creation the two presenters are linked both ways: SpinnerFormPresenter
        // wraps the BankAccountPresenter, which in turn gets it as its repository. Both are stored
        // by class.
        if (presenterManager.firstTimeIn2()) {
            BankAccountPresenter bankAccountPresenter = new BankAccountPresenter(this);
            SpinnerFormPresenter spinnerFormPresenter = new SpinnerFormPresenter(bankAccountPresenter);
            bankAccountPresenter.setRepository(spinnerFormPresenter);
            presenterManager.putStateByClass(bankAccountPresenter);
            presenterManager.putStateByClass(spinnerFormPresenter);
            presenter = bankAccountPresenter;
        } else {
            // On a recreation the stored presenter outlives the old activity, so bindHost points
            // it at this new instance.
            presenter = (SpinnerFormContract.SpinnerFormView) presenterManager.getState(BankAccountPresenter.class
                    .getName());
            presenter.bindHost(this);
        }
    }

    @Override
    public Activity getActivity() {
        // Lets the presenter reach this activity through the host contract.
        return this;
    }

    /**
     * Handles back button click event on device.
     *
     * @param keyCode  The code for which key was pressed.
     * @param keyEvent The key event object.
     * @return Super class implementation return object.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent backIntent;
            // Example: addSelfBankFrom 2 returns to the self bank list, and 4 returns to
            // Activity_AutoNeft. 0 or any other value returns to Activity_Home. The flags start
            // the target in a fresh task, and the key is consumed here instead of reaching the
            // superclass.
            if (fromScreen == 2) {
                backIntent = new Intent(this, Activity_View_Self_Bank_List.class);
            } else if (fromScreen == 4) {
                backIntent = new Intent(this, Activity_AutoNeft.class);
            } else {
                backIntent = new Intent(this, Activity_Home.class);
            }
            backIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(backIntent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    /**
     * Create settings menu for the activity.
     *
     * @param menuObject The menu object that has to be created.
     * @return TRUE if the menu have been created successfully.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menuObject) {
        this.getMenuInflater().inflate(R.menu.home_settings, menuObject);
        return true;
    }

    /**
     * Handle the selection of menu item from list of items in settings.
     *
     * @param menuItemObject The menu item that is selected.
     * @return The base implementation of menu items.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItemObject) {
        switch (menuItemObject.getItemId()) {
            case R.id.action_home:
                appHelper.navigateToHome(this);
                return true;
            default:
                return super.onOptionsItemSelected(menuItemObject);
        }
    }

}
