/*
 * Collects a date range and a transaction type and, on a button tap, hands them with a page size
 * to a presenter. Both dates start at today in dd/MM/yyyy form. They change through two date
 * picker dialogs, whose listeners write the chosen date into the matching text field. The spinner
 * position is kept in trnType as a code string, and taps on the show button are debounced to one
 * per second. The presenter pair is built once and kept in a FragmentStateHolder, then fetched and
 * rebound to this activity after recreation.
 */
package com.ralsanor;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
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
import com.ralsanor.presenter.FormActionPresenter;
import com.ralsanor.mvp.FormActionContract;
import com.ralsanor.mvp.FragmentStateHolder;
import com.ralsanor.presenter2.TransactionHistoryPresenter2;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Activity_AepsTrnHistory extends android.support.v7.app.AppCompatActivity implements FormActionContract.FormActionHost {

    /**
     * Code sent to the presenter. "0" to "3" match the spinner positions, in the order of the four
     * labels added by setupTrnTypeSpinner.
     */
    private String trnType = "0";
    /**
     * These strings hold the last chosen dates as text. The presenter is given the EditTexts
     * themselves, so it reads what the fields show rather than these strings.
     */
    private String toDate = "";
    private String fromDate = "";
    private EditText fromDateField;
    private EditText toDateField;
    private Button showHistoryButton;
    private Spinner trnTypeSpinner;

    private DeviceHelper pageSettings;
    private FormActionContract.FormActionView presenter;

    private final FragmentStateHolder presenterManager = new FragmentStateHolder(this
            .getFragmentManager(), Activity_AepsTrnHistory.class.getName());

    private AepsUtils appHelper;
    /**
     * Rows per page passed to the presenter; stays 10 unless DeviceHelper supplies a value that
     * parses.
     */
    private int pageSize = 10;
    /**
     * Elapsed-realtime time of the last accepted tap on the show button, used for the one-second
     * debounce.
     */
    private long lastClickTime = 0;

    /**
     * Initialize activity layout
     *
     * @param savedInstanceState A mapping from String keys to various types.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity__aeps_trn_history);
        // initViews must run before the spinner setup and the listeners below, which use the views
        // it looks up.
        initViews();
        initPresenter();
        setupTrnTypeSpinner();
        try {
            // The value is turned into text and parsed back. Any failure, such as text that is not
            // an int, resets pageSize to 10.
            String pageSizeStr = String.valueOf(pageSettings.getPageSize());
            pageSize = Integer.parseInt(pageSizeStr);
        } catch (Exception ex) {
            ex.printStackTrace();
            pageSize = 10;
        }
        showHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: a tap at 5000 ms is accepted, one at 5600 ms is ignored, and one at
                // 6100 ms is accepted. Only accepted taps update lastClickTime.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                presenter.showActions(fromDateField, toDateField, trnType, showHistoryButton, pageSize, Activity_AepsTrnHistory.this);
            }
        });
        trnTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Each position maps to its own digit; with exactly four spinner entries every
                // selection is covered.
                if (pos == 0) {
                    trnType = "0";
                } else if (pos == 1) {
                    trnType = "1";
                } else if (pos == 2) {
                    trnType = "2";
                } else if (pos == 3) {
                    trnType = "3";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Reached when the spinner loses its selection; trnType keeps its last value.
                Toast.makeText(Activity_AepsTrnHistory.this, "Select any transaction", Toast.LENGTH_SHORT).show();

            }
        });
        // Both fields start at today's date. The strings are then re-read from the fields so they
        // match what is displayed.
        String currentDate = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        toDateField.setText(currentDate);
        toDate = toDateField.getText().toString();
        fromDate = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        fromDateField.setText(fromDate);
        fromDate = fromDateField.getText().toString();
        fromDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar calendar = Calendar.getInstance();
                DatePickerDialog dialog = DatePickerDialog.newInstance(new FromDatePickerListener(), calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                dialog.setThemeDark(false);
                dialog.vibrate(false);
                dialog.dismissOnPause(true);
                dialog.showYearPickerFirst(false);
                dialog.setAccentColor(getResources().getColor(R.color.colorPrimary));
                dialog.setTitle("Select From Date");
                // Thirteen slots match loop offsets -6 through 6, with offset 0 being today and
                // every entry on today's weekday. The array goes to setHighlightedDays, so these
                // days are only marked in the picker, not blocked.
                Calendar[] disabled = new Calendar[13];
                int k = 0;
                // One entry per week from six weeks back to six weeks ahead
                for (int i = -6; i <= 6; i++) {
                    Calendar toDisable = Calendar.getInstance();
                    toDisable.add(Calendar.WEEK_OF_YEAR, i);
                    disabled[k++] = toDisable;
                }
                dialog.setHighlightedDays(disabled);
                dialog.show(getFragmentManager(), "DatePicker");
            }
        });
        toDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar calendar = Calendar.getInstance();
                DatePickerDialog dialog = DatePickerDialog.newInstance(new ToDatePickerListener(), calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                dialog.setThemeDark(false);
                dialog.vibrate(false);
                dialog.dismissOnPause(true);
                dialog.showYearPickerFirst(false);
                dialog.setAccentColor(getResources().getColor(R.color.colorPrimary));
                dialog.setTitle("Select To Date");
                // Same thirteen highlighted days as the from-date picker.
                Calendar[] disabled = new Calendar[13];
                int k = 0;
                // One entry per week from six weeks back to six weeks ahead
                for (int i = -6; i <= 6; i++) {
                    Calendar toDisable = Calendar.getInstance();
                    toDisable.add(Calendar.WEEK_OF_YEAR, i);
                    disabled[k++] = toDisable;
                }
                dialog.setHighlightedDays(disabled);
                dialog.show(getFragmentManager(), "DatePicker");
            }
        });
    }

    /**
     * Initializes the views in the activity.
     */
    private void initViews() {
        fromDateField = (EditText) findViewById(R.id.etFromDate);
        toDateField = (EditText) findViewById(R.id.etToDate);
        trnTypeSpinner = (Spinner) findViewById(R.id.spnTrnType);
        showHistoryButton = (Button) findViewById(R.id.btnShowHistory);
        showHistoryButton.setEnabled(true);
        appHelper = new AepsUtils();
        pageSettings = new DeviceHelper();
    }

    /**
     * Left-pads to two digits: 3 becomes "03", while 12 stays "12".
     */
    private String padTwo(int value) {
        return (value <= 9 ? "0" + value : String.valueOf(value));
    }

    private class ToDatePickerListener implements DatePickerDialog.OnDateSetListener {

        @Override
        public void onDateSet(DatePickerDialog view, int year, int month, int day) {
            // The picker's month is zero-based, so index 8 becomes 9 and pads to "09", while day
            // 12 stays "12". The parts are joined day/month/year to match the initial format.
            month = month + 1;
            String monthStr = padTwo(month);
            String dayStr = padTwo(day);
            String dateStr = dayStr + "/" + monthStr + "/" + year;
            toDate = dateStr;
            toDateField.setText(dateStr);
        }
    }

    private class FromDatePickerListener implements DatePickerDialog.OnDateSetListener {

        @Override
        public void onDateSet(DatePickerDialog view, int year, int month, int day) {
            // Same conversion as the to-date listener, but the result goes to fromDate and its
            // field.
            month = month + 1;
            String monthStr = padTwo(month);
            String dayStr = padTwo(day);
            String dateStr = dayStr + "/" + monthStr + "/" + year;
            fromDate = dateStr;
            fromDateField.setText(fromDate);
        }
    }

    /**
     * Setup the spinner data for transaction types.
     */
    private void setupTrnTypeSpinner() {
        List<String> trnTypes = new ArrayList<String>();
        trnTypes.add(getApplicationContext().getResources().getString(R.string.text_all));
        trnTypes.add(getApplicationContext().getResources().getString(R.string.balance_inquiry));
        trnTypes.add(getApplicationContext().getResources().getString(R.string.deposit_money));
        trnTypes.add(getApplicationContext().getResources().getString(R.string.withdraw_money));
        ArrayAdapter<String> typesAdapter = new ArrayAdapter<String>(this, R.layout.layout_spinner_complaint_register, trnTypes);
        // Drop down layout style - list view with radio button
        typesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        trnTypeSpinner.setAdapter(typesAdapter);
    }

    @Override
    public void showToast(Toast toast) {
        toast.show();
    }

    @Override
    public Context getContext() {
        // Hands the presenter the application context, not the activity itself.
        return this.getApplicationContext();
    }

    private void initPresenter() {
        // On the first creation, FormActionPresenter wraps TransactionHistoryPresenter2, which
        // gets it back as its model. Both are stored by class.
        if (presenterManager.firstTimeIn2()) {
            TransactionHistoryPresenter2 transactionHistoryPresenter = new TransactionHistoryPresenter2(this);
            FormActionPresenter formActionPresenter = new FormActionPresenter(transactionHistoryPresenter);
            transactionHistoryPresenter.setModel(formActionPresenter);
            presenterManager.putStateByClass(transactionHistoryPresenter);
            presenterManager.putStateByClass(formActionPresenter);
            presenter = transactionHistoryPresenter;
        } else {
            // On a recreation the stored presenter outlives the old activity, so bindHost attaches
            // it to this instance.
            presenter = (FormActionContract.FormActionView) presenterManager.getState(TransactionHistoryPresenter2.class
                    .getName());
            presenter.bindHost(this);
        }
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

    /**
     * Navigates to the reports screen when the back key is pressed.
     *
     * @param keyCode  The code for which key was pressed.
     * @param keyEvent The key event object.
     * @return Call to the default implementation of the method
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back opens the reports screen, and the event is still handed to the superclass.
            appHelper.navigateToReports(this);
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

}
