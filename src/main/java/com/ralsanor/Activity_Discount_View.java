/*
 * Shows a date-range form for discount records and hands the query to a presenter. onCreate fills
 * the two date fields with today and the date seven days earlier, both in dd/MM/yyyy. It gives
 * each field a date picker whose listener writes the chosen date back. When the show button is
 * pressed it sends the fields, the page size and the shared static discountList to the presenter.
 * The presenter pair is built once and stored in a FragmentStateHolder, and later creations take
 * it back and rebind this activity as host. The back key and the home menu item navigate away
 * through AepsUtils.
 */
package com.ralsanor;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralsanor.Pojo.RetailerDiscountViewBean;
import com.ralsanor.Utils.AepsUtils;
import com.ralsanor.Utils.DeviceHelper;
import com.ralsanor.mvp.DiscountListContract;
import com.ralsanor.mvp.FragmentStateHolder;
import com.ralsanor.presenter.DiscountListPresenter;
import com.ralsanor.presenter2.EarningReportPresenter2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Activity_Discount_View extends android.support.v7.app.AppCompatActivity implements DiscountListContract.DiscountListHost {

    private EditText fromDateField;
    private EditText toDateField;
    private Button showButton;

    /**
     * Used only for navigation: the back key goes to the reports screen and the home menu item
     * goes to the home screen.
     */
    private AepsUtils navigator;

    /**
     * Set in initPresenter, where it is the EarningReportPresenter2 instance on both branches;
     * every show click goes through it.
     */
    private DiscountListContract.DiscountListView presenter;
    /**
     * Keyed by this class's name; initPresenter stores both presenters in it on the first pass and
     * reads the EarningReportPresenter2 back on later passes.
     */
    private final FragmentStateHolder presenterFactory =
        new FragmentStateHolder(getFragmentManager(), Activity_Discount_View.class.getName());

    /**
     * Mirror the text of the date fields in dd/MM/yyyy; onCreate seeds them and the picker
     * listeners overwrite them, but the show click passes the fields themselves, not these
     * strings.
     */
    private String fromDate = "", toDate = "";
    /**
     * Page size handed to the presenter; onCreate replaces it with DeviceHelper.getPageSize() and
     * falls back to 10 if that call throws.
     */
    public int recordLimit = 10;

    /**
     * Static, so one list is shared by every instance of this activity; initViews empties it on
     * each onCreate before the presenter fills it again.
     */
    public static List<RetailerDiscountViewBean> discountList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discount_view);

        // Views must be bound before the date defaults and click listeners below touch them, and
        // initPresenter must run before any show click can reach presenter.
        initViews();
        initPresenter();

        try {
            recordLimit = DeviceHelper.getPageSize();
        } catch (Exception ex) {
            ex.printStackTrace();
            recordLimit = 10;
        }

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String currDate = sdf.format(new Date());

        toDateField.setText(currDate);
        toDate = toDateField.getText().toString();

        // Calendar.add carries across month and year ends, so the default from-date is seven
        // calendar days before today even across such a boundary.
        Calendar now = Calendar.getInstance();
        now.add(Calendar.DAY_OF_MONTH, -7);
        Date lastWeek = now.getTime();

        sdf = new SimpleDateFormat("dd/MM/yyyy");

        String sevenDaysBackDate = sdf.format(lastWeek);
        fromDateField.setText(sevenDaysBackDate);
        fromDate = fromDateField.getText().toString();

        fromDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Calendar now = Calendar.getInstance();
                // The picker opens on today's date whatever the field currently holds; the chosen
                // date comes back through FromDateSetListener.
                com.wdullaer.materialdatetimepicker.date.DatePickerDialog datePickerDialog = com.wdullaer.materialdatetimepicker.date.DatePickerDialog.newInstance(
                        new Activity_Discount_View.FromDateSetListener(),
                        now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH),
                        now.get(Calendar.DAY_OF_MONTH)
                );

                datePickerDialog.setThemeDark(false);
                datePickerDialog.vibrate(false);
                datePickerDialog.dismissOnPause(true);
                datePickerDialog.showYearPickerFirst(false);
                datePickerDialog.setAccentColor(getResources().getColor(R.color.colorPrimary));
                datePickerDialog.setTitle("Select From Date.");

                // Weeks from six before to six after the current one
                Calendar[] selDays = new Calendar[13];
                int k = 0;
                // i runs from -6 to 6 and k equals i + 6, filling all 13 slots; each entry is
                // today's weekday shifted by i weeks, so i = 0 highlights today itself.
                for (int i = -6; i <= 6; i++) {
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.WEEK_OF_YEAR, i);
                    selDays[k] = cal;
                    k++;
                }
                datePickerDialog.setHighlightedDays(selDays);
                datePickerDialog.show(getFragmentManager(), "DatePicker");
            }
        });

        toDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Calendar now = Calendar.getInstance();
                // Same setup as the from-date picker, but the result goes to ToDateSetListener and
                // the title differs.
                com.wdullaer.materialdatetimepicker.date.DatePickerDialog datePickerDialog = com.wdullaer.materialdatetimepicker.date.DatePickerDialog.newInstance(
                    new Activity_Discount_View.ToDateSetListener(),
                    now.get(Calendar.YEAR),
                    now.get(Calendar.MONTH),
                    now.get(Calendar.DAY_OF_MONTH)
                );

                datePickerDialog.setThemeDark(false);
                datePickerDialog.vibrate(false);
                datePickerDialog.dismissOnPause(true);
                datePickerDialog.showYearPickerFirst(false);
                datePickerDialog.setAccentColor(getResources().getColor(R.color.colorPrimary));
                datePickerDialog.setTitle("Select To Date.");

                // Weeks from six before to six after the current one
                Calendar[] selDays = new Calendar[13];
                int k = 0;
                for (int i = -6; i <= 6; i++) {
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.WEEK_OF_YEAR, i);
                    selDays[k] = cal;
                    k++;
                }
                datePickerDialog.setHighlightedDays(selDays);
                datePickerDialog.show(getFragmentManager(), "DatePicker");
            }
        });

        showButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the EditText fields themselves, along with the page size and the static
                // list for the presenter to fill.
                presenter.showDiscounts(fromDateField, toDateField, recordLimit, discountList);
            }
        });
    }

    /**
     * Left-pads one-digit values with a zero: 7 gives "07" while 12 stays "12"; used for both the
     * day and the month.
     */
    private String padDay(int monthDay) {
        return monthDay <= 9 ? "0" + monthDay : String.valueOf(monthDay);
    }

    class FromDateSetListener implements com.wdullaer.materialdatetimepicker.date.DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(
            com.wdullaer.materialdatetimepicker.date.DatePickerDialog view, int year,
            int monthOfYear, int dayOfMonth
        ) {
            // monthOfYear is zero-based, as the picker was opened with Calendar.MONTH, so 1 is
            // added: day 5 with monthOfYear 0 gives "05/01/" followed by the year, matching the
            // dd/MM/yyyy default.
            fromDate = padDay(dayOfMonth) + "/" + padDay(monthOfYear + 1) + "/" + year;
            fromDateField.setText(fromDate);
        }
    }

    class ToDateSetListener implements com.wdullaer.materialdatetimepicker.date.DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(
            com.wdullaer.materialdatetimepicker.date.DatePickerDialog view, int year,
            int monthOfYear, int dayOfMonth
        ) {
            // Same zero-based month handling as FromDateSetListener, written to the to-date field
            // instead.
            toDate = padDay(dayOfMonth) + "/" + padDay(monthOfYear + 1) + "/" + year;
            toDateField.setText(toDate);
        }
    }

    @Override
    public Context getContext() {
        // Returns the activity itself as the host context for the presenter contract.
        return this;
    }

    private void initViews() {
        fromDateField = (EditText) findViewById(R.id.etDViewFromDate);
        toDateField = (EditText) findViewById(R.id.etDViewToDate);
        showButton = (Button) findViewById(R.id.btnShowDView);
        navigator = new AepsUtils();

        // Clearing list collection
        discountList.clear();
    }

    private void initPresenter() {

        // On the first pass both presenters are created and linked: EarningReportPresenter2 gets
        // this activity as host and DiscountListPresenter as navigator, and DiscountListPresenter
        // wraps it in turn.
        if (presenterFactory.firstTimeIn2()) {
            EarningReportPresenter2 portalPresenter = new EarningReportPresenter2(this);
            DiscountListPresenter discountListPresenter = new DiscountListPresenter(portalPresenter);
            portalPresenter.setNavigator(discountListPresenter);

            presenterFactory.putStateByClass(portalPresenter);
            presenterFactory.putStateByClass(discountListPresenter);

            presenter = portalPresenter;
        } else {
            // Later passes fetch the stored instance by class name, and bindHost points it at this
            // new activity.
            presenter = (DiscountListContract.DiscountListView)
                presenterFactory.getState(EarningReportPresenter2.class.getName());
            presenter.bindHost(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean success;

        // The back key is consumed and redirected to the reports screen; super is not called for
        // it, so the default back handling does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            navigator.navigateToReports(this);
            success = true;
        } else {
            success = super.onKeyDown(keyCode, event);
        }

        return success;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.globalmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean success;

        switch (item.getItemId()) {
            // The home item goes to the home screen; any other item falls through to the default
            // handling.
            case R.id.action_mainhome:
                navigator.navigateToHome(this);
                success = true;
                break;
            default:
                success = super.onOptionsItemSelected(item);
        }

        return success;
    }
}
