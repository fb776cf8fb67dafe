/*
 * Wallet history search form. The dates default to the last seven days up to today, in dd/MM/yyyy.
 * On Show, the chosen from and to dates, the mobile number and the page size are handed to a
 * presenter. The presenter pair is created once and kept in a FragmentStateHolder, and on later
 * creations the activity fetches it and rebinds it as host. The activity serves as ToastFormHost,
 * supplying contexts and showing the presenter's toasts.
 */
package com.ralsanor;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralsanor.Utils.AepsUtils;
import com.ralsanor.Utils.DeviceHelper;
import com.ralsanor.mvp.FragmentStateHolder;
import com.ralsanor.mvp.ToastFormContract;
import com.ralsanor.presenter.ToastFormPresenter;
import com.ralsanor.presenter2.TransactionHistoryPresenter;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Activity_AEPS_Wallet_History extends android.support.v7.app.AppCompatActivity implements ToastFormContract.ToastFormHost {
	/**
	 * Holds the TransactionHistoryPresenter, seen through the ToastFormView interface.
	 */
	private ToastFormContract.ToastFormView presenter;
	private EditText fromDateField;
	private EditText toDateField, mobileField;
	private Button showButton;
	private String searchText = "";
	private String filterText = "";
	private String fromDate = "", toDate = "";
	private DeviceHelper settings;
	/**
	 * A default of 10 that onCreate replaces with DeviceHelper.getPageSize().
	 */
	public int pageSize = 10;
	private Dialog dialog = null;
	private String reportText = "";
	private String pageNumber = "1";
	private AepsUtils commonUtils;
	private String statusText = "";
	private String messageText = "";
	private String mobileNumber = "";
	/**
	 * Elapsed-realtime time of the last accepted Show tap, used to drop taps that come within 1000
	 * ms of it.
	 */
	private long lastClickTime = 0;
	/**
	 * Keyed by this class's name; it keeps the presenters across activity recreation.
	 */
	private final FragmentStateHolder registry = new FragmentStateHolder(getFragmentManager(), Activity_AEPS_Wallet_History.class.getName());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aeps_wallet_history);
		bindViews();
		createPresenter();
		pageSize = DeviceHelper.getPageSize();
		String currentDateString = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
		toDateField.setText(currentDateString);
		toDate = toDateField.getText().toString();
		Calendar calendar = Calendar.getInstance();
		// Calendar rolls across month and year boundaries, so seven days before the 3rd of a month
		// lands in the previous month.
		calendar.add(Calendar.DATE, -7);
		Date previousDate = calendar.getTime();
		String prevDate = new SimpleDateFormat("dd/MM/yyyy").format(previousDate);
		fromDateField.setText(prevDate);
		fromDate = fromDateField.getText().toString();
		// The mobile number is read again on each Show tap, so what the user typed is the one sent.
		mobileNumber = mobileField.getText().toString();
		fromDateField.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar now = Calendar.getInstance();
				// The picker always opens on today's date, whatever the field already shows.
				DatePickerDialog dpd = DatePickerDialog.newInstance(new FromDateListener(), 
						now.get(Calendar.YEAR), 
						now.get(Calendar.MONTH), 
						now.get(Calendar.DAY_OF_MONTH));
				dpd.setThemeDark(false);
				dpd.vibrate(false);
				dpd.dismissOnPause(true);
				dpd.showYearPickerFirst(false);
				dpd.setAccentColor(getResources().getColor(R.color.colorPrimary));
				dpd.setTitle("Select From Date.");
				// Marks 13 days with the same weekday as today, from six weeks back (i = -6, index
				// 0) to six weeks ahead (i = 6, index 12).
				Calendar[] days = new Calendar[13];
				for(int i = -6; i <= 6; i++) 
				{
					Calendar calendar = Calendar.getInstance();
					calendar.add(Calendar.WEEK_OF_YEAR, i);
					days[i + 6] = calendar;
				}
				dpd.setHighlightedDays(days);
				dpd.show(getFragmentManager(), "DatePicker");
			}
		});
		toDateField.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Calendar now = Calendar.getInstance();
				DatePickerDialog dpd = DatePickerDialog.newInstance(new ToDateListener(), 
						now.get(Calendar.YEAR), 
						now.get(Calendar.MONTH), 
						now.get(Calendar.DAY_OF_MONTH));
				dpd.setThemeDark(false);
				dpd.vibrate(false);
				dpd.dismissOnPause(true);
				dpd.showYearPickerFirst(false);
				dpd.setAccentColor(getResources().getColor(R.color.colorPrimary));
				dpd.setTitle("Select To Date.");
				Calendar[] days = new Calendar[13];
				for(int i = -6; i <= 6; i++) 
				{
					Calendar calendar = Calendar.getInstance();
					calendar.add(Calendar.WEEK_OF_YEAR, i);
					days[i + 6] = calendar;
				}
				dpd.setHighlightedDays(days);
				dpd.show(getFragmentManager(), "DatePicker");
			}

		});
		showButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores a tap that comes less than 1000 ms after the last accepted one.
				if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
					return;
				lastClickTime = SystemClock.elapsedRealtime();
				mobileNumber = mobileField.getText().toString();
				presenter.showForm(fromDate, toDate, mobileNumber, pageSize, showButton);
			}
		});
	}
	private String padTwoDigits(int number)
	{
		// Pads 0 to 9 with a leading zero, so 7 gives "07" and 12 gives "12".
		return number <= 9 ? "0" + number : String.valueOf(number);
	}
	private void bindViews()
	{
		fromDateField = (EditText) findViewById(R.id.etFromDateHistory);
		toDateField = (EditText) findViewById(R.id.etToDateHistory);
		mobileField = (EditText) findViewById(R.id.etMobileNoHistory);
		showButton = (Button) findViewById(R.id.btnShowHistory);
		showButton.setEnabled(true);
		commonUtils = new AepsUtils();
		settings = new DeviceHelper();
	}

	/**
	 * On first entry it builds TransactionHistoryPresenter with this activity as host, wraps it in
	 * a ToastFormPresenter set as its listener, and stores both. On later entries it fetches the
	 * stored presenter and calls bindHost so it talks to the new activity instance.
	 */
	private void createPresenter() {
		if (registry.firstTimeIn2())
		{
			TransactionHistoryPresenter p = new TransactionHistoryPresenter(this);
			ToastFormPresenter tp = new ToastFormPresenter(p);
			p.setListener(tp);
			registry.putStateByClass(p);
			registry.putStateByClass(tp);
			presenter = p;
		}
		else 
		{
			presenter = (ToastFormContract.ToastFormView) registry.getState(TransactionHistoryPresenter.class.getName());
			presenter.bindHost(this);
		}
	}

	/**
	 * Returns the application context, while getAppContext below returns this activity.
	 */
	@Override
	public Context getContext()
	{
		return getApplicationContext();
	}

	@Override
	public Context getAppContext()
	{
		return this;
	}

	@Override
	public void showToast(Toast t) {
		t.show();
	}

	/**
	 * Back is handed to AepsUtils.navigateBack instead of the default finish.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//replaces the default 'Back' button action
		if(keyCode==KeyEvent.KEYCODE_BACK)   
		{
			commonUtils.navigateBack(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu items for use in the action bar
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.home_settings, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		switch (item.getItemId()) {
		case R.id.action_home:
			commonUtils.goHome(Activity_AEPS_Wallet_History.this);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	/**
	 * monthOfYear is zero-based, so 1 is added; day 5 with month index 0 gives "05/01/" followed
	 * by the year.
	 */
	class FromDateListener implements DatePickerDialog.OnDateSetListener {
		@Override
		public void onDateSet(DatePickerDialog dialog,
				int year, int monthOfYear, int dayOfMonth) 
		{
			fromDate = padTwoDigits(dayOfMonth) + "/" + padTwoDigits(monthOfYear + 1) + "/" + year;
			fromDateField.setText(fromDate);
		}
	}
	class ToDateListener implements DatePickerDialog.OnDateSetListener {
		@Override
		public void onDateSet(DatePickerDialog dialog, int year,
				int monthOfYear, int dayOfMonth) {
			// Same formatting as FromDateListener, stored in toDate and shown in the To field.
			toDate = padTwoDigits(dayOfMonth) + "/" + padTwoDigits(monthOfYear + 1) + "/" + year;
			toDateField.setText(toDate);
		}
	}
}
