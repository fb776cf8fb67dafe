/*
 * Shows a list of report names from the Reports string array, each paired by index with an icon,
 * and opens a different report screen for each tapped row. The back key and the home menu item
 * both hand off to AepsUtils.navigateToHome.
 */
package com.ralsanor;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralsanor.Utils.AepsUtils;
import com.ralsanor.adapter.ReportListAdapter;

public class Activity_Reports extends android.support.v7.app.AppCompatActivity {
	
	private String [] reports = null;
	private ListView listView;
	private AepsUtils commonUtils;

	/**
	 * Nine icons, one for each position 0 to 8 handled by the click listener. Entry i is passed to
	 * the adapter alongside report name i, so both arrays line up by index.
	 */
	static final private Integer[] icons = new Integer[] {	R.mipmap.ic_white_ledger_icon,
															R.mipmap.ic_transaction_history,
															R.mipmap.ic_white_ledger_icon,
															R.mipmap.ic_transaction_history,
															R.mipmap.ic_white_discount,
															R.mipmap.ic_white_discount,
															R.mipmap.ic_transaction_history,
															R.mipmap.ic_white_bank_icon,
															R.mipmap.ic_transaction_history
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reports);
		
		listView = (ListView) findViewById(R.id.lvReportList);
		// onKeyDown and onOptionsItemSelected both use commonUtils, and neither can run before
		// onCreate has set it here.
		commonUtils = new AepsUtils();
		ReportListAdapter reportAdapter;
		
		reports = getResources().getStringArray(R.array.Reports);
		reportAdapter = new ReportListAdapter(this, reports, icons);
		listView.setAdapter(reportAdapter);
		reportAdapter.notifyDataSetChanged();

		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Positions map to the order of R.array.Reports; reordering that array changes which
		// screen each row opens, and a position past 8 opens nothing.
		if (position == 0) {
			// Each branch starts the report screen on top of this one without finishing it, so
			// this list stays on the back stack.
			Intent intent = new Intent(Activity_Reports.this, Activity_Member_Ledger.class);
			startActivity(intent);
		}
		else if (position == 1) {
			Intent intent = new Intent(Activity_Reports.this, Activity_AepsTrnHistory.class);
			startActivity(intent);
		}

		else if (position == 2) {
			Intent intent = new Intent(Activity_Reports.this, Activity_AEPS_Member_Ledger.class);
			startActivity(intent);
		}

		else if (position == 3) {
			Intent intent = new Intent(Activity_Reports.this, Activity_Withdraw_Bank_History.class);
			startActivity(intent);
		}

		else if (position == 4) {
			Intent intent = new Intent(Activity_Reports.this, Activity_Discount_Matrix.class);
			startActivity(intent);
		}

		else if (position == 5) {
			Intent intent = new Intent(Activity_Reports.this, Activity_Discount_View.class);
			startActivity(intent);
		}

		else if (position == 6) {
			Intent intent = new Intent(Activity_Reports.this, Activity_AEPS_Wallet_History.class);
			startActivity(intent);
		}
		else if (position == 7) {
			startActivity(new Intent(Activity_Reports.this, Activity_Money_Transfer.class));
		}
		else if (position == 8) {
			startActivity(new Intent(Activity_Reports.this, Activity_Money_Transfer_Trans_History.class));
		}
	  }
	});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is redirected here. The event is not consumed, so super.onKeyDown
		// still receives it after navigateToHome runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			commonUtils.navigateToHome(this);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.home_settings, menu);
		// Returning true makes the inflated home_settings menu visible.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal;

		// action_home is handled here and reported as consumed. Any other item falls through to
		// the superclass, whose result is returned unchanged.
		switch (item.getItemId()) {
			case R.id.action_home:
				commonUtils.navigateToHome(this);
				retVal = true;
				break;
			default:
				retVal = super.onOptionsItemSelected(item);
		}
		return retVal;
	}
}
