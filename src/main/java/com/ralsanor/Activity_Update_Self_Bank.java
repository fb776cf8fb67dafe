/*
 * Shows an editable form for one of the member's saved bank accounts and passes the edited values
 * to a presenter when Update is tapped. onCreate binds the widgets, then creates or reattaches the
 * presenter pair through a FragmentStateHolder keyed by this class name, and fills the form from
 * the account passed under the "memberBank" extra, or leaves every field blank when there is none.
 * The bank name goes through the presenter, which receives the spinner, rather than being set
 * here. Back returns to the bank list as the only activity of a new task.
 */
package com.ralsanor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralsanor.Pojo.MemberBankListUserData;
import com.ralsanor.Utils.AepsUtils;
import com.ralsanor.mvp.FragmentStateHolder;
import com.ralsanor.mvp.SpinnerTextContract;
import com.ralsanor.presenter.SpinnerTextPresenter;
import com.ralsanor.presenter2.BankAccountPresenter2;

public class Activity_Update_Self_Bank extends android.support.v7.app.AppCompatActivity implements
SpinnerTextContract.SpinnerTextHost{

	private EditText  accountNoField,branchNameField,accountHolderField,ifscField;
	private TextView titleView;
	private Spinner bankSpinner;
	private Button submitButton;
	private SpinnerTextContract.SpinnerTextView presenter;
	/**
	 * Built during field initialisation, before onCreate runs; keying it by this class name keeps
	 * these stored presenters apart from those of other screens.
	 */
	private final FragmentStateHolder presenterFactory =
			new FragmentStateHolder(getFragmentManager(), Activity_Update_Self_Bank.class.getName());
	private AepsUtils utils;
	private MemberBankListUserData bankData;
    
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_self_bank);

		// The views must be bound before the presenter is created and used below, because
		// showSpinnerText receives the spinner and the click handler reads the fields.
		initViews();
		initPresenter();

		Bundle extras = getIntent().getExtras();

		if(extras != null)
		{
			// The caller must put a serialized MemberBankListUserData under "memberBank"; any
			// other type makes this cast throw.
			bankData = (MemberBankListUserData) extras.getSerializable("memberBank");
		}

		if(bankData != null)
		{
			branchNameField.setText(bankData.getBranchName());
			accountNoField.setText(bankData.getAccountNo());
			accountHolderField.setText(bankData.getAccountHolderName());
			ifscField.setText(bankData.getIfsccode());
			// Selecting the bank is left to the presenter, which gets the spinner and the stored
			// bank name as text.
			presenter.showSpinnerText(bankSpinner,bankData.getBankName());
		}
		else
		{
			branchNameField.setText("");
			accountNoField.setText("");
			accountHolderField.setText("");
			ifscField.setText("");
			presenter.showSpinnerText(bankSpinner, "");
		}

		submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String  branch = branchNameField.getText().toString();
				String  holderName = accountHolderField.getText().toString();
				String  accountNo = accountNoField.getText().toString();
				String  ifsc = ifscField.getText().toString();
				// The fields are read when the button is tapped, so edits made after onCreate are
				// sent; the autoNo comes from the account loaded in onCreate.
				presenter.showFiveFields(branch, holderName, accountNo, ifsc, bankData.getAutoNo(), submitButton);
			}
		});
	}

	private void initViews() {
		utils = new AepsUtils();
		bankSpinner  = (Spinner) findViewById(R.id.spMemberBanks);
		branchNameField = (EditText) findViewById(R.id.etBranchName);
		accountHolderField = (EditText) findViewById(R.id.etAccountHolder);
		accountNoField = (EditText) findViewById(R.id.etAccountNo);
		ifscField = (EditText) findViewById(R.id.etIfscCode);
		submitButton = (Button) findViewById(R.id.btnAdd);
		titleView = (TextView) findViewById(R.id.tvTitle);
		// The add-bank layout is reused, so the title and button are switched to their update
		// wording here.
		titleView.setText(R.string.UpdateSelfBank);
		submitButton.setEnabled(true);
		if(submitButton != null)
			submitButton.setText(R.string.update);
	}
    
    
	private void initPresenter()
	{
		// Create the presenters on first start, otherwise reattach the stored one
		if (presenterFactory.firstTimeIn2())
		{
			// The two presenters reference each other: the bank presenter takes this activity as
			// host and the spinner presenter as its model, and both are stored so a later onCreate
			// can find them by class name.
			BankAccountPresenter2 mPresenter = new BankAccountPresenter2(this);
			SpinnerTextPresenter sPresenter = new SpinnerTextPresenter(mPresenter);
			mPresenter.setModel(sPresenter);

			presenterFactory.putStateByClass(mPresenter);
			presenterFactory.putStateByClass(sPresenter);
			presenter = mPresenter;
		}
		else
		{
			// Only the bank presenter is fetched back; bindHost points it at this activity
			// instance.
			presenter = (SpinnerTextContract.SpinnerTextView)presenterFactory
					.getState(BankAccountPresenter2.class.getName());
			presenter.bindHost(this);
		}
	}	


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.home_settings, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = true;

		switch (item.getItemId())
		{

		case R.id.action_home:
			utils.goHome(Activity_Update_Self_Bank.this);
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;

	}

	@Override
	public Context getContext() {
		return this;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = true;
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			Intent intent = new Intent(Activity_Update_Self_Bank.this, Activity_View_Self_Bank_List.class);
			// NEW_TASK with CLEAR_TASK clears the existing task so the list opens as its only
			// activity; returning true marks the Back key as handled.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();

		}
		else
			result = super.onKeyDown(keyCode, event);

		return result;
	}
}
