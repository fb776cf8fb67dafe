/*
 * Lets the user filter withdrawal-to-bank history by from date, to date, status and transaction
 * number, then asks the WithdrawBankHistoryPresenter to fetch it. onCreate runs initViews first,
 * because it creates the DeviceHelper read for the page size and fills the spinner. It then runs
 * initPresenter, wires the listeners and fills both dates with today. The date fields open a
 * picker whose listeners write the chosen date back as dd/MM/yyyy, and the spinner listener keeps
 * statusCode in step with the selection. The show button passes the live views, statusCode and
 * pageSize to the presenter, which is kept in a FragmentStateHolder with a TwoStepFormPresenter so
 * both outlive recreation.
 */
package com.ralsanor;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.ralsanor.Utils.AepsUtils;
import com.ralsanor.Utils.DeviceHelper;
import com.ralsanor.mvp.FragmentStateHolder;
import com.ralsanor.mvp.TwoStepFormContract;
import com.ralsanor.presenter.TwoStepFormPresenter;
import com.ralsanor.presenter2.TransactionHistoryPresenter2;
import com.ralsanor.presenter2.WithdrawBankHistoryPresenter;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Activity_Withdraw_Bank_History extends AppCompatActivity implements TwoStepFormContract.TwoStepFormHost {
    private AepsUtils utils;
    private DeviceHelper settings;
    private EditText fromDateInput, toDateInput, trnNoInput;
    private Spinner statusSpinner;
    private Button showHistoryButton;
    private String toDateText = "";
    private String fromDateText = "";
    /**
     * Status code sent with the request. It starts at "0" to match the first spinner entry.
     */
    private String statusCode = "0";
    /**
     * Rows per page. onCreate replaces it with the DeviceHelper setting, or keeps 10 if that
     * cannot be read.
     */
    private int pageSize = 10;
    private long mLastClickTime = 0;
    private TwoStepFormContract.TwoStepFormView presenter;
    private final FragmentStateHolder presenterStore = new FragmentStateHolder(
            getFragmentManager(), Activity_Withdraw_Bank_History.class.getName());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_bank_history);
        initViews();
        initPresenter();
        // getPageSize is turned into a string and parsed. Any value that is not a plain integer,
        // or an exception from the helper, leaves pageSize at 10.
        try {
            pageSize = Integer.parseInt(String.valueOf(settings.getPageSize()));
        } catch (Exception e) {
            e.printStackTrace();
            pageSize = 10;
        }
        showHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignore repeated taps within one second
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // The views are passed rather than their text, so the presenter reads whatever the
                // fields hold at click time, including a date set by a picker.
                presenter.showTwoStep(fromDateInput, toDateInput, statusCode, trnNoInput, showHistoryButton, pageSize, Activity_Withdraw_Bank_History.this);
            }
        });

        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Spinner position to status code sent with the request
                if (i == 0) {
                    statusCode = "0";
                } else if (i == 1) {
                    statusCode = "1";
                } else if (i == 2) {
                    statusCode = "6";
                } else if (i == 3) {
                    statusCode = "4";
                } else if (i == 4) {
                    statusCode = "5";
                } else if (i == 5) {
                    statusCode = "2";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Only a toast is shown, and statusCode keeps its last value.
                Toast.makeText(Activity_Withdraw_Bank_History.this, "Select Status", Toast.LENGTH_SHORT).show();
            }

        });
        // Both fields start at today, so without picking dates the default range runs from today
        // to today.
        SimpleDateFormat simpleDateFormatSystemDate = new SimpleDateFormat("dd/MM/yyyy");
        Date todayNow = new Date();
        String todayStr = simpleDateFormatSystemDate.format(todayNow);
        toDateInput.setText(todayStr);
        toDateText = toDateInput.getText().toString();
        String fromDateS = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        fromDateInput.setText(fromDateS);
        fromDateText = fromDateInput.getText().toString();

        fromDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar now = Calendar.getInstance();
                // The picker opens on today's date, not on the date already in the field.
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new FromDateListener(),
                        now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.setThemeDark(false);
                datePickerDialog.vibrate(false);
                // The dialog closes when the activity pauses instead of staying open over it.
                datePickerDialog.dismissOnPause(true);
                datePickerDialog.showYearPickerFirst(false);
                datePickerDialog.setAccentColor(getResources().getColor(R.color.colorPrimary));
                datePickerDialog.setTitle("Select From Date");
                // Marks the same weekday in every week from six weeks back to six weeks ahead. i
                // runs from -6 to 6 and is stored at i+6, filling indexes 0 to 12 of the 13 slots,
                // with today at index 6.
                Calendar[] weekOffs = new Calendar[13];

                for (int i = -6; i <= 6; i++) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.WEEK_OF_YEAR, i);
                    weekOffs[i + 6] = calendar;
                }
                datePickerDialog.setHighlightedDays(weekOffs);
                datePickerDialog.show(getFragmentManager(), "DatePicker");
            }
        });

        toDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar now = Calendar.getInstance();
                // Same setup as the from-date picker, but with ToDateListener and its own title.
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new ToDateListener(),
                        now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.setThemeDark(false);
                datePickerDialog.vibrate(false);
                datePickerDialog.dismissOnPause(true);
                datePickerDialog.showYearPickerFirst(false);
                datePickerDialog.setAccentColor(getResources().getColor(R.color.colorPrimary));
                datePickerDialog.setTitle("Select To Date");
                Calendar[] weekOffs = new Calendar[13];

                for (int i = -6; i <= 6; i++) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.WEEK_OF_YEAR, i);
                    weekOffs[i + 6] = calendar;
                }
                datePickerDialog.setHighlightedDays(weekOffs);
                datePickerDialog.show(getFragmentManager(), "DatePicker");
            }
        });
    }
    private void initPresenter() {
        // First creation builds the history presenter with this host, wraps it in the form
        // presenter, links them back through setNavigator and stores both. Later creations fetch
        // the stored history presenter and rebind it to this instance.
        if (presenterStore.firstTimeIn2()) {
            final WithdrawBankHistoryPresenter historyPresenter = new WithdrawBankHistoryPresenter(this);
            TwoStepFormPresenter formPresenter = new TwoStepFormPresenter(historyPresenter);
            historyPresenter.setNavigator(formPresenter);
            presenterStore.putStateByClass(historyPresenter);
            presenterStore.putStateByClass(formPresenter);
            presenter = historyPresenter;
        } else {
            presenter = (TwoStepFormContract.TwoStepFormView) presenterStore
                    .getState(WithdrawBankHistoryPresenter.class.getName());
            presenter.bindHost(this);
        }
    }

    private void initViews() {
        fromDateInput = (EditText) findViewById(R.id.etFromDate);
        toDateInput = (EditText) findViewById(R.id.etToDate);
        statusSpinner = (Spinner) findViewById(R.id.spnStatus);
        trnNoInput = (EditText) findViewById(R.id.etTrnNo);
        showHistoryButton = (Button) findViewById(R.id.btnShowHistory);
        showHistoryButton.setEnabled(true);
        utils = new AepsUtils();
        settings = new DeviceHelper();
        initStatusSpinner();
    }

    /**
     * monthOfYear is zero-based, hence the +1. Day 5 with monthOfYear 2 becomes "05/03/" plus the
     * year, matching the dd/MM/yyyy text set in onCreate.
     */
    private class ToDateListener implements DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
            toDateText = padTwoDigits(dayOfMonth) + "/" + padTwoDigits(monthOfYear + 1) + "/" + year;
            toDateInput.setText(toDateText);
        }
    }

    /**
     * Same formatting as ToDateListener, written to the from-date field and fromDateText.
     */
    private class FromDateListener implements DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
            fromDateText = padTwoDigits(dayOfMonth) + "/" + padTwoDigits(monthOfYear + 1) + "/" + year;
            fromDateInput.setText(fromDateText);
        }
    }

    /**
     * Left-pads single-digit values with a zero, so 7 gives "07" and 12 gives "12".
     */
    private String padTwoDigits(int i) {
        if (i <= 9) {
            return "0" + i;
        } else {
            return String.valueOf(i);
        }
    }

    /**
     * The order of entries here fixes the positions used by the status-code table in
     * onItemSelected.
     */
    private void initStatusSpinner() {
        List<String> statusList = new ArrayList<String>();
        statusList.add(getApplicationContext().getResources().getString(R.string.text_all));
        statusList.add(getApplicationContext().getResources().getString(R.string.Success));
        statusList.add(getApplicationContext().getResources().getString(R.string.Pending));
        statusList.add(getApplicationContext().getResources().getString(R.string.InProcess));
        statusList.add(getApplicationContext().getResources().getString(R.string.Refund));
        statusList.add(getApplicationContext().getResources().getString(R.string.BankFailure));

        // The closed spinner uses the custom layout, and the open list uses the platform's
        // standard dropdown row.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.layout_spinner_complaint_register, statusList);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        statusSpinner.setAdapter(dataAdapter);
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
        switch(id){
            case R.id.action_home:
                utils.navigateToHome(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the reports screen rather than home, and the event still reaches the
        // superclass afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            utils.navigateToReports(this);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void showToast(Toast toast) {
        toast.show();
    }

    @Override
    public Context getContext() {
        return getApplicationContext();
    }

}
