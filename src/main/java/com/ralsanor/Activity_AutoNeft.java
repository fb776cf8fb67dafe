/*
 * Lets a member set up an automatic NEFT schedule by choosing one of their registered bank
 * accounts, a start date and time, a number of days and an on/off status, then passing everything
 * to a presenter for confirmation. On create, the form is prefilled from saved NEFT settings, or
 * from the current date and time when nothing is saved, and a background thread fetches the member
 * bank list. The thread posts message 1 to show a wait dialog and message 2 once the XML reply is
 * stored in responseXml. The handler then checks the freshness key the server echoes back before
 * filling the spinner. Spinner selection, picker callbacks and the switch all write into shared
 * String fields that the submit button hands to the presenter.
 */
package com.ralsanor;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsanor.Pojo.MemberBankListSAXXMLParser;
import com.ralsanor.Pojo.MemberBankListUserData;
import com.ralsanor.Utils.AepsUtils;
import com.ralsanor.Utils.RequestBuilder2;
import com.ralsanor.mvp.ConfirmFormContract;
import com.ralsanor.mvp.FragmentStateHolder;
import com.ralsanor.presenter.ConfirmFormPresenter;
import com.ralsanor.presenter2.StatementRequestPresenter;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the presenter's host: the presenter calls back through showToast, getContext and
 * getAppContext, and is rebound to a new instance of this activity after recreation.
 */
public class Activity_AutoNeft extends AppCompatActivity implements ConfirmFormContract.ConfirmFormHost {

    /**---------- Variable for Views ----------**/
    private Spinner bankSpinner;
    private LinearLayout bankLayout;
    private TextView tvBranchName,tvAccountNo,tvIfscCode,tvAccountHolderName,tvNoRecord,tvService;
    private Button addBankButton,SubmitButton;
    private Switch switchAutoNEFT;
    private EditText etDate,etTime,etDays;

    /**---------- Variable for classes ----------**/
    private AepsUtils helper;
    /**
     * Shared between the worker thread and the handler; a fresh Message is built for every send
     * because a Message already queued on a Handler must not be sent again.
     */
    private Message message;
    /**
     * Created when message 1 arrives and dismissed when message 2 arrives, so it is only non-null
     * after the first message.
     */
    private Dialog waitDialog;
    private ConfirmFormContract.ConfirmFormView presenter;
    /**
     * Built at field-initialisation time from the activity's fragment manager; it keeps the
     * presenters alive across recreation, keyed by class name.
     */
    private final FragmentStateHolder presenterRegistry = new FragmentStateHolder(getFragmentManager(), Activity_AutoNeft.class.getName());

    /**---------- Variable for Strings ----------**/
    private String date = "";
    private String time = "";
    private String bankNameString = "";
    private String branchName = "";
    private String accountNo = "";
    private String ifscStrng = "";
    private String bankAutoNoString = "";
    private String senderId = "";
    /**
     * "1" means enabled and "0" disabled; it starts at "1" and is overwritten by the switch
     * listener or by the saved NEFTStatus.
     */
    private String serviceStatus = "1";
    private String holderNameString = "";
    private String bankAutoNo = "";
    private String sessionUserId = "";
    private String sessionUserKey = "";
    /**
     * Written by the worker thread before it sends message 2 and read by the handler only after
     * that message is handled, so the message queue orders the write before the read.
     */
    private String responseXml = "";

    /**---------- Variable for response data ----------**/
    private HashMap<String, String> responseMap = null;
    private List<MemberBankListUserData> bankList = null;
    private MemberBankListUserData selectedBank = null;
    /**
     * Shared by the add-bank and submit buttons, so an accepted click on either one blocks both
     * buttons for the next second.
     */
    private long lastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_neft);
        // initViews must run first because it also creates helper, which every later step uses;
        // initPresenter must run before the submit listener can use presenter.
        initViews();
        initPresenter();

        /**---------- Get User Id and User key ----------**/
        String[] credentials_array = helper.getMobileAndPin( Activity_AutoNeft.this );
        sessionUserId = credentials_array[0];
        sessionUserKey = credentials_array[1];

        /** ---------- Call Load Bank List Method ----------**/
        loadBankList();

        bankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The guard covers a missing list and out-of-range positions; either case clears
                // the selected-bank strings and shows " -" in every detail view.
                if(bankList != null && bankList.size() > 0 && position < bankList.size()){
                    selectedBank = bankList.get(position);
                    // senderId and bankAutoNo both receive the account's auto number, and both are
                    // passed separately to the presenter on submit.
                    senderId = selectedBank.getAutoNo();
                    bankNameString = selectedBank.getBankName();
                    branchName = selectedBank.getBranchName();
                    accountNo = selectedBank.getAccountNo();
                    ifscStrng = selectedBank.getIfsccode();
                    bankAutoNo = selectedBank.getAutoNo();
                    holderNameString = selectedBank.getAccountHolderName();
                    tvBranchName.setText(branchName);
                    tvAccountNo.setText(accountNo);
                    tvIfscCode.setText(ifscStrng);
                    tvAccountHolderName.setText(holderNameString);
                } else {
                    senderId = "";
                    bankAutoNo = "";
                    bankNameString = "";
                    branchName = "";
                    accountNo = "";
                    ifscStrng = "";
                    tvBranchName.setText(" -");
                    tvAccountNo.setText(" -");
                    tvIfscCode.setText(" -");
                    tvAccountHolderName.setText(" -");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        /**---------- Add Self Bank ----------**/
        addBankButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Debounce example: an accepted click at 5000 ms followed by one at 5600 ms gives
                // 600 < 1000, so the second is ignored.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                date = etDate.getText().toString();
                Intent in = new Intent(Activity_AutoNeft.this, Activity_Add_Self_Bank.class);
                in.putExtra("addSelfBankFrom", 4);
                startActivity(in);
            }
        });

        /**---------- Switch Button Status Change ----------**/
        switchAutoNEFT.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                // setChecked from the saved settings below fires this listener only when the
                // checked state actually changes.
                if (isChecked) {
                    tvService.setText("Enable");
                    serviceStatus = "1";
                } else {
                    tvService.setText("Disable");
                    serviceStatus = "0";
                }
            }

        });

        /**---------- Set saved or current Date and Time in EditTexts ----------**/
        if ((helper.getNeftSettings(this).get("NeftNoOfDays").equals("0") &&
                helper.getNeftSettings(this).get("NeftAutoNoClient").equals("0") &&
                helper.getNeftSettings(this).get("NEFTStatus").equals("0")) ||
                ((helper.getNeftSettings(this).get("NeftNoOfDays").equals("") &&
                        helper.getNeftSettings(this).get("NeftAutoNoClient").equals("") &&
                        helper.getNeftSettings(this).get("NEFTStatus").equals("")))
                || helper.getNeftSettings(this).get("NeftNoOfDays") == null &&
                helper.getNeftSettings(this).get("NeftAutoNoClient") == null &&
                helper.getNeftSettings(this).get("NEFTStatus") == null) {
            // Chosen when the three settings are all "0", all empty or all null; because && binds
            // tighter than ||, each group is one conjunction. The time keeps hours and minutes but
            // always shows seconds as 00.
            String currentDate = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date());
            etDate.setText(currentDate);
            String currentTime = new SimpleDateFormat("HH:mm:00", Locale.getDefault()).format(new Date());
            etTime.setText(currentTime);
        } else {
            // splitDateTime returns the saved NeftTime as date at index 0 and time at index 1;
            // each part falls back to the current date or time on its own when it is empty.
            String savedDate = helper.splitDateTime(helper.getNeftSettings(this).get("NeftTime"))[0];
            String savedTime = helper.splitDateTime(helper.getNeftSettings(this).get("NeftTime"))[1];
            if(!savedDate.equals("")){
                etDate.setText(savedDate);
            } else {
                String currentDate = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date());
                etDate.setText(currentDate);
            }
            if(!savedTime.equals("")){
                etTime.setText(savedTime);
            } else {
                String currentTime = new SimpleDateFormat("HH:mm:00", Locale.getDefault()).format(new Date());
                etTime.setText(currentTime);
            }
            // The days field is only filled in this saved-settings branch; in the default branch
            // it keeps whatever the layout provides.
            etDays.setText(helper.getNeftSettings(this).get("NeftNoOfDays"));
            // Only the trimmed value "1" turns the switch on; any other saved value leaves it off.
            switchAutoNEFT.setChecked(helper.getNeftSettings(this).get("NEFTStatus")
                    .trim().equals("1"));
            // Set explicitly because setChecked does not call the listener when the switch is
            // already in the requested state, which would otherwise leave tvService and
            // serviceStatus unchanged.
            if (switchAutoNEFT.isChecked()) {
                tvService.setText("Enable");
                serviceStatus = "1";
            } else {
                tvService.setText("Disable");
                serviceStatus = "0";
            }
        }
        // Captures the prefilled date so a submit without opening the picker still sends the shown
        // value; the time is captured the same way just below.
        date = etDate.getText().toString();

        /**---------- Set Click Listener on EditText Date ----------**/
        etDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker always opens on today's date, not on the date currently shown in the
                // field.
                final Calendar now = Calendar.getInstance();
                DatePickerDialog datePickerDialog =
                        DatePickerDialog.newInstance(
                                new DatePickerListener(),
                                now.get(Calendar.YEAR),
                                now.get(Calendar.MONTH),
                                now.get(Calendar.DAY_OF_MONTH)
                        );
                datePickerDialog.setThemeDark(false);
                datePickerDialog.vibrate(false);
                datePickerDialog.dismissOnPause(true);
                datePickerDialog.showYearPickerFirst(false);
                datePickerDialog.setAccentColor(getResources().getColor(R.color.colorPrimary));
                datePickerDialog.setTitle(getResources().getString(R.string.SelectDate));
                // Thirteen slots, one for each week offset from -6 to +6, each on the same weekday
                // as today.
                Calendar[] days = new Calendar[13];

                // Six weeks before and after the current date
                for (int i = -6; i <= 6; i++) {
                    Calendar day = Calendar.getInstance();
                    day.add(Calendar.WEEK_OF_YEAR, i);
                    // i + 6 maps the offsets -6..6 onto indexes 0..12; for example, i = -6 fills
                    // slot 0 and i = 0 fills slot 6 with today.
                    days[i + 6] = day;
                }
                datePickerDialog.setHighlightedDays(days);
                datePickerDialog.show(getFragmentManager(), "DatePicker");
            }
        });

        /**---------- Set Click Listener on EditText Time ----------**/
        time = etTime.getText().toString();
        etTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens on the current hour, minute and second in 24-hour mode; the seconds chosen
                // here are dropped by TimePickerListener.
                final Calendar now2 = Calendar.getInstance();
                TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(
                        new TimePickerListener(),
                        now2.get(Calendar.HOUR_OF_DAY),
                        now2.get(Calendar.MINUTE),
                        now2.get(Calendar.SECOND),
                        true
                );
                timePickerDialog.setThemeDark(false);
                timePickerDialog.vibrate(false);
                timePickerDialog.dismissOnPause(true);
                timePickerDialog.setAccentColor(getResources().getColor(R.color.colorPrimary));
                timePickerDialog.setTitle(getResources().getString(R.string.SelectTime));
                timePickerDialog.show(getFragmentManager(), "TimePicker");
            }
        });

        /**---------- ON Click Listener On Submit Button ----------**/
        SubmitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // The days EditText and the submit button are passed as views rather than values,
                // so the presenter reads the days text itself when this is called. All other
                // values are the strings last set by the listeners.
                presenter.showConfirm( Activity_AutoNeft.this, senderId, date, time, etDays,
                        SubmitButton,serviceStatus,bankAutoNo,bankNameString,branchName,accountNo,ifscStrng );
            }
        });
    }

    /**---------- initialize All Views Here ----------**/
    private void initViews() {
        helper = new AepsUtils();
        switchAutoNEFT = (Switch) findViewById(R.id.switchService);
        etDate = (EditText) findViewById(R.id.etDate);
        etTime = (EditText) findViewById(R.id.etTime);
        etDays = (EditText) findViewById(R.id.etEnterDays);
        SubmitButton = (Button) findViewById(R.id.btnSubmit);
        SubmitButton.setEnabled(true);
        tvService = (TextView) findViewById(R.id.tvService);
        tvNoRecord = (TextView) findViewById(R.id.tvNoRecord);
        bankLayout = (LinearLayout) findViewById(R.id.linearBank);
        bankSpinner = (Spinner) findViewById(R.id.spBankList);
        addBankButton = (Button) findViewById(R.id.btnAddBank);
        tvBranchName = (TextView) findViewById(R.id.tvBranchName);
        tvAccountNo = (TextView) findViewById(R.id.tvAccountNo);
        tvIfscCode = (TextView) findViewById(R.id.tvIfscCode);
        tvAccountHolderName = (TextView) findViewById(R.id.tvAccountHolderName);
    }

    /**---------- Confirm Form Contract Implementation ----------**/
    @Override
    public void showToast(Toast toast) {
        toast.show();
    }

    @Override
    public Context getContext() {
        // Returns the application context, which outlives the activity, while getAppContext below
        // returns the activity itself.
        return getApplicationContext();
    }

    @Override
    public Context getAppContext() {
       return  this;
    }

    /**---------- Initialize Presenter ----------**/
    private void initPresenter() {
        // On the first creation, two presenters are built and wired to each other. The
        // StatementRequestPresenter receives this host, and the ConfirmFormPresenter is set as its
        // repository. Both are stored in the registry, and the activity talks only to the
        // StatementRequestPresenter.
        if (presenterRegistry.firstTimeIn2()) {
            StatementRequestPresenter statementRequestPresenter = new StatementRequestPresenter(this);
            ConfirmFormPresenter adminPresenter = new ConfirmFormPresenter(statementRequestPresenter);
            statementRequestPresenter.setRepository(adminPresenter);
            presenterRegistry.putStateByClass(statementRequestPresenter);
            presenterRegistry.putStateByClass(adminPresenter);
            presenter = statementRequestPresenter;
        } else {
            // After recreation, the stored presenter is found by its class name, cast back to the
            // view contract and rebound to this new activity so callbacks reach live views.
            presenter = (ConfirmFormContract.ConfirmFormView) presenterRegistry.getState(StatementRequestPresenter.class.getName());
            presenter.bindHost( Activity_AutoNeft.this);
        }
    }

    /**---------- Home Back Button Code ----------**/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.home_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_home:
                helper.navigateToHome(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**---------- Mobile Back Button Code ----------**/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key always triggers navigateToHome; the event is still passed on to the default
        // key handling afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            helper.navigateToHome(this);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**---------- TimePickerListener Class to set time in EditText ----------**/
    class TimePickerListener implements TimePickerDialog.OnTimeSetListener {
        @Override
        public void onTimeSet(RadialPickerLayout radialPickerLayout, int hourOfDay, int minute, int second) {
            // Seconds are always written as ":00"; hourOfDay 9 and minute 5 produce "09:05:00",
            // matching the "HH:mm:00" format used for the prefilled time.
            time = padTwoDigits(hourOfDay) + ":" +
                    padTwoDigits(minute) + ":00";
            etTime.setText( time );
        }
    }

    /**---------- DatePickerListener Class to set date in EditText ----------**/
    class DatePickerListener implements DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
            // monthOfYear counts from zero, hence the + 1; dayOfMonth 7 with monthOfYear 0
            // produces "07/01/" followed by the year, matching the "dd/MM/yyyy" prefill.
            date = padTwoDigits(dayOfMonth) + "/" + padTwoDigits(monthOfYear + 1) + "/" + year;
            etDate.setText( date );
        }
    }

    /**---------- Single Digit to add Zero in before number ----------**/
    private String padTwoDigits(int n) {
        // Pads only values up to 9: 5 becomes "05", while 12 stays "12".
        return (n <= 9) ? ("0" + n) : String.valueOf(n);
    }

    /**---------- This method will request the member bank list in background ----------**/
    private void loadBankList(){
        //**---------- checks network connection here ----------**/
        if ( helper.isNetworkConnected( this ) ) {
            new Thread( new Runnable() {
                @Override
                public void run() {
                    // Show wait dialog
                    message = new Message();
                    message.what = 1;
                    uiHandler.sendMessage( message );
                    // These locals shadow the fields of the same name and are read again here on
                    // the worker thread.
                    String[] credentials = helper.getMobileAndPin( Activity_AutoNeft.this );
                    String sessionUserId = credentials[0];
                    String sessionUserKey = credentials[1];
                    helper.getOldFreshnessKey(Activity_AutoNeft.this);
                    // This key is sent with the request, and the handler later expects the server
                    // to echo it back as OldSessionKey.
                    String mNewFreshnessKey = helper.getNewFreshnessKey(Activity_AutoNeft.this);
                    // A blocking network call, which is why it runs on the worker thread;
                    // responseXml is assigned before message 2 is sent, so the handler sees the
                    // reply.
                    responseXml =
                            RequestBuilder2.getMemberBankList(
                                    sessionUserId, sessionUserKey, "0", mNewFreshnessKey);
                    message = new Message();
                    message.what = 2;
                    uiHandler.sendMessage(message);
                }
            } ).start();
        } else {
            helper.showStatusDialog( "Your internet connection might be slow. Please connect to working internet connection.", Activity_AutoNeft.this );
        }
    }

    /**---------- This handler will update UI,stop dialog ----------**/
    private Handler uiHandler = new Handler(){
        // The handler is created during activity construction without a Looper argument, so it
        // binds to the main thread's looper and its callbacks can update views.
        @SuppressLint("NewApi")
        @Override
        public void handleMessage( Message message )
        {
            if( message.what == 1 )
            {
                // A new dialog is built for every message 1; only this latest one is dismissed
                // when message 2 arrives.
                waitDialog = helper.createProgressDialog("Wait", "Processing your request...", Activity_AutoNeft.this );
                if( !waitDialog.isShowing() )
                {
                    waitDialog.show();
                }
            }

            if( message.what == 2 )
            {
                if (waitDialog != null && waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
                // The same XML is parsed twice: here into a flat map for the status and key
                // fields, and again in showBankList for the bank rows.
                responseMap = helper.parseResponseMap(responseXml);
                String oldFreshnessKeyFromResonse =
                        responseMap.get(
                                "OldSessionKey");
                String newFreshnessKeyFromResonse =
                        responseMap.get(
                                "NewSessionKey");

                // The bank list is only shown when the server echoes the key this client sent as
                // its old key. Both keys are then saved, so the next request sends the new one; on
                // a mismatch, the user is sent to a login redirect dialog instead.
                if (helper.getNewFreshnessKey(Activity_AutoNeft.this).equalsIgnoreCase(oldFreshnessKeyFromResonse)) {
                    helper.saveFreshnessKeys(
                            Activity_AutoNeft.this,
                            oldFreshnessKeyFromResonse,
                            newFreshnessKeyFromResonse);
                    showBankList();
                } else {
                    helper.showLoginRedirectDialog("Error", "Authnetication Failed!!!", Activity_AutoNeft.this);
                }
            }
        }
    };

    /**---------- Show list of member banks ----------**/
    private void showBankList()
    {
        if( responseMap != null )
        {
            // STCODE drives the outcome: 0 shows the bank list, 1 shows STMSG as a no-record
            // message, -2 also redirects to login, 77 reports the server as unavailable, and any
            // other code shows STMSG.
            int stcode = Integer.parseInt( responseMap.get( "STCODE" ) );
            String stmsg = responseMap.get( "STMSG" );
            if( stcode == 0 )
            {
                try {
                    tvNoRecord.setText( "" );
                    tvNoRecord.setVisibility( View.GONE );
                    bankLayout.setVisibility( View.VISIBLE );
                    // The bank layout is made visible before parsing, so an empty parse result
                    // leaves a visible layout with an empty spinner.
                    bankList = MemberBankListSAXXMLParser.parse( new ByteArrayInputStream(
                            responseXml.getBytes("UTF-8")), 4 );
                    if( bankList != null && bankList.size() > 0 && !bankList.isEmpty() )
                    {
                        // ArrayAdapter labels each row with the item's toString, so the text shown
                        // for a bank comes from MemberBankListUserData.
                        ArrayAdapter<MemberBankListUserData> adapter = new ArrayAdapter<MemberBankListUserData>( this,R.layout.spinner_layout, bankList  );
                        adapter.setDropDownViewResource( R.layout.spinner_layout );
                        bankSpinner.setAdapter( adapter );
                        int position = 0;
                        // Preselects the account saved as NeftAutoNoClient, comparing trimmed
                        // values. If several rows match, the last one wins; if none match,
                        // position stays 0 and the first bank is selected.
                        for (int i = 0; i < bankList.size(); i++) {
                            if (bankList.get(i).getAutoNo().trim().equals(helper.getNeftSettings(this).get("NeftAutoNoClient").trim())){
                                position = i;
                            }
                        }
                        // Selecting a row fires onItemSelected, which fills the selected-bank
                        // strings and the detail text views.
                        bankSpinner.setSelection(position);
                    }
                }
                catch( UnsupportedEncodingException e ) {
                    e.printStackTrace();
                }
            } else if( stcode == 1 )
            {
                tvNoRecord.setText( stmsg );
                tvNoRecord.setVisibility( View.VISIBLE );
                bankLayout.setVisibility( View.GONE );
            } else if( stcode == -2 )
            {
                tvNoRecord.setText( stmsg );
                tvNoRecord.setVisibility( View.VISIBLE );
                bankLayout.setVisibility( View.GONE );
                helper.showLoginRedirectDialog("Session Expired", stmsg, Activity_AutoNeft.this);
            } else if( stcode == 77 )
            {
                helper.showStatusDialog( "The server is temporarily unable to process your request. Try again later.", Activity_AutoNeft.this );
                tvNoRecord.setText( "The server is temporarily unable to process your request. Try again later." );
                tvNoRecord.setVisibility( View.VISIBLE );
                bankLayout.setVisibility( View.GONE );
            } else
            {
                tvNoRecord.setText( stmsg );
                tvNoRecord.setVisibility( View.VISIBLE );
                bankLayout.setVisibility( View.GONE );
            }
        } else {
            // Handles the case where no response map exists: it shows the same connection message
            // both inline and in a status dialog.
            tvNoRecord.setText( "Your internet connection might be slow. Please connect to working internet connection." );
            bankLayout.setVisibility( View.GONE );
            tvNoRecord.setVisibility( View.VISIBLE );
            helper.showStatusDialog( "Your internet connection might be slow. Please connect to working internet connection.", Activity_AutoNeft.this );
        }
    }
}
