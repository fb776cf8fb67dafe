/*
 * Lists the member's saved bank accounts with a search field, an error text and a floating add
 * button. onCreate binds the views, then creates or reattaches a MemberBankListPresenter paired
 * with a ListTextEditPresenter through a FragmentStateHolder keyed by this class name, and gives
 * the list, error view and search field to the presenter with showListTextEdit. The add button
 * opens the add-bank screen with addSelfBankFrom set to 2, and Back reopens the account screen in
 * a cleared task.
 */
package com.ralsanor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsanor.Utils.AepsUtils;
import com.ralsanor.mvp.FragmentStateHolder;
import com.ralsanor.mvp.ListTextEditContract;
import com.ralsanor.presenter.ListTextEditPresenter;
import com.ralsanor.presenter2.MemberBankListPresenter;
import com.melnykov.fab.FloatingActionButton;

public class Activity_View_Self_Bank_List extends android.support.v7.app.AppCompatActivity implements 
ListTextEditContract.ListTextEditHost
{

    
	private ListView bankListView;
    private FloatingActionButton addButton;
    private TextView errorView;
    private EditText searchView;
    
    AepsUtils utils;
    private ListTextEditContract.ListTextEditView presenter;
    
    /**
     * Built during field initialisation; the class-name key keeps these presenters apart from
     * those stored by other screens.
     */
    private final FragmentStateHolder presenterFactory =
            new FragmentStateHolder(getFragmentManager(), Activity_View_Self_Bank_List.class.getName());

	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_self_bank_list);

		initViews();

		initPresenter();

		// Must come after initPresenter, which is what assigns presenter; from here the presenter
		// drives the list, the error text and the search field.
		presenter.showListTextEdit(bankListView, errorView, searchView);

		addButton.setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View arg0)
			{
				Intent mIntent = new Intent(Activity_View_Self_Bank_List.this, Activity_Add_Self_Bank.class);
				// Sent as an int extra, so the receiving screen has to read it as an int.
				mIntent.putExtra("addSelfBankFrom", 2);
				startActivity(mIntent);
			}

	     });
	}

	private void initViews()
	{
		 utils = new AepsUtils();
		
		 bankListView = (ListView) findViewById(R.id.lvSelfBankList);  
	     errorView = (TextView) findViewById(R.id.tvErrorMessage);
	     searchView = (EditText) findViewById(R.id.etSearchBank);
	     addButton = (FloatingActionButton) findViewById(R.id.fabAddSelfBank);

		 // Links the button's show and hide to the list's scrolling.
		 addButton.attachToListView(bankListView);

	}

    private void initPresenter() {
        // Create the presenters on first start, otherwise reattach the stored one
        if (presenterFactory.firstTimeIn2())
		{
        // The list presenter takes this activity as host and the list-text-edit presenter as its
        // navigator, and both are stored so a later onCreate can fetch them by class name.
        MemberBankListPresenter mPresenter = new MemberBankListPresenter(this);
		ListTextEditPresenter listPresenter = new ListTextEditPresenter(mPresenter);
		mPresenter.setNavigator(listPresenter);

		presenterFactory.putStateByClass(mPresenter);
		presenterFactory.putStateByClass(listPresenter);
		presenter = mPresenter;
        }
		else
        {
            // On later creations only the list presenter is fetched, and bindHost points it at
            // this activity instance.
            presenter = (ListTextEditContract.ListTextEditView)presenterFactory
                    .getState(MemberBankListPresenter.class.getName());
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
			utils.goHome(Activity_View_Self_Bank_List.this);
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
			Intent intent = new Intent(Activity_View_Self_Bank_List.this,Activity_MyAccount.class);
			// NEW_TASK with CLEAR_TASK clears the existing task so the account screen is its only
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
