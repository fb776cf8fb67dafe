/*
 * Handles the OTP step of login. While the activity is started, and only if SMS permissions are
 * granted, it registers a broadcast receiver for incoming SMS and publishes itself through the
 * static instance, so onSmsReceived can deliver a message body to extractOtp, which checks it and
 * copies the OTP into the field. The login button gathers the typed OTP, the stored credentials
 * and device identifiers and passes them to a presenter that initPresenter either builds on first
 * entry or takes back from a FragmentStateHolder. Back returns to Activity_Login with the task
 * cleared.
 */
package com.ralsanor;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralsanor.Utils.AepsUtils;
import com.ralsanor.Utils.SmsReceiver;
import com.ralsanor.mvp.AddressFormContract;
import com.ralsanor.mvp.FragmentStateHolder;
import com.ralsanor.presenter.AddressFormPresenter;
import com.ralsanor.presenter2.ValidateOtpPresenter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Activity_Login_OTP extends AppCompatActivity implements AddressFormContract.AddressFormHost {

    private AepsUtils appUtils = new AepsUtils();
    /**
     * Assigned only in onStart after the receiver is registered, so it stays null until SMS
     * permissions are present.
     */
    private static Activity_Login_OTP instance;
    private String otpCode= "", smsBody = "";
    private SmsReceiver smsReceiver = new SmsReceiver();
    private String userId = "", sessionKey = "", deviceId = "", imei = "", simSerial = "", simNumber = "";
    private EditText otpField;
    private Button loginButton;
    /**
     * Elapsed-realtime timestamp of the last accepted login click, used to drop taps that come
     * within 1000 ms of it.
     */
    private long lastClickTime = 0;

    public static Activity_Login_OTP getInstance(){
        return instance;
    }
    @Override
    public void onStart(){
        super.onStart();
        if(appUtils.hasSmsPermissions(this)){
            try{
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.provider.Telephony.SMS_RECEIVED");
                this.registerReceiver(smsReceiver, filter);

            }
            catch (Exception e){
                e.printStackTrace();
                e.getMessage();
            }
            instance=this;
        }
        else{
            appUtils.showPermissionDeniedDialog(this, "Please Provide SMS Permission from settings to access this feature!");
        }

    }
    @Override
    public void onStop() {
        super.onStop();
        try{
            // Also runs when onStart skipped registration for lack of permission; the exception
            // unregisterReceiver raises then is caught and only printed.
            unregisterReceiver(smsReceiver);
        }catch(Exception e){
            e.getMessage();
            e.printStackTrace();
        }
    }
    public void onSmsReceived(String body){
        this.smsBody = body;
        this.extractOtp();
    }
    private void extractOtp(){

        if(!smsBody.toString().equalsIgnoreCase("") && smsBody!=null){

            String removedSpace = smsBody.replace(" ","");
            // Spaces are stripped first and matches() needs the whole string, so the body must
            // read exactly YourOTPforLoginis: followed by digits; any extra text rejects the
            // message.
            Pattern pattern = Pattern.compile("YourOTPforLoginis[:]\\d+");
            Matcher regexMatcher = pattern.matcher(removedSpace);

            if(true == regexMatcher.matches()){
                // This delimiter is a character class, so split cuts on runs of any of those
                // letters, spaces or the colon; for Your OTP for Login is: 482913 the leading run
                // yields an empty element 0 and the digits as element 1, which is why index 1 is
                // taken.
                String delimiter1 = "[Your OTP for Login is: ]+";
                String[] updatedString = smsBody.split(delimiter1);

                for (int i = 0; i < updatedString.length; i++) {
                    System.out.println(updatedString[i]);
                    this.otpCode = updatedString[1];
                }
                otpField.setText(otpCode);

            }

        }
    }
    private void bindViews() {
        this.otpField = (EditText)this.findViewById(R.id.etOTP);
        this.loginButton = (Button)this.findViewById(R.id.btnLoginOTP);
        loginButton.setEnabled(true);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity__login__otp);

        // bindViews must run before the click listener is attached below, because loginButton is
        // null until then.
        this.bindViews();
        this.initPresenter();
        // Element 0 is used as the user id and element 1 as the session key sent along with the
        // OTP.
        String[] credentials = appUtils.getMobileAndPin(this);
        userId = credentials[0];
        sessionKey = credentials[1];
        deviceId = appUtils.getMemberNo(this);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                String otp = otpField.getText().toString();
                imei = appUtils.getAndroidId(getActivity());
                String shortCodes = appUtils.getDeviceAddressesJoined(getActivity());
                presenter.showAddress(userId, sessionKey, deviceId, otp, imei, shortCodes, Activity_Login_OTP.this, loginButton);
            }
        });
    }
    @Override
    public Activity getActivity() {
        return this;
    }

    private AddressFormContract.AddressFormView presenter;
    private void initPresenter() {
        // When firstTimeIn2() is true both presenters are created, linked and stored in the
        // registry; otherwise the stored ValidateOtpPresenter is fetched by class name and
        // bindHost points it at this new activity.
        if (registry.firstTimeIn2()) {
            ValidateOtpPresenter presenter = new ValidateOtpPresenter(this);
            AddressFormPresenter model = new AddressFormPresenter(presenter);
            presenter.setModel(model);
            registry.putStateByClass(presenter);
            registry.putStateByClass(model);
            this.presenter = presenter;
        } else {
            presenter = (AddressFormContract.AddressFormView) registry.getState(ValidateOtpPresenter.class.getName());
            presenter.bindHost(this);
        }
    }
    /**
     * Keyed by this activity's class name; initPresenter reads it from onCreate, after all field
     * initialisers have run.
     */
    private final FragmentStateHolder registry = new FragmentStateHolder(getFragmentManager(), Activity_Login_OTP.class.getName());

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean pressResult;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back opens Activity_Login in a cleared task and finishes this screen, so the key is
            // reported as consumed instead of passed to super.
            Intent i = new Intent(getApplicationContext(), Activity_Login.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
            pressResult = true;
        } else {
            pressResult = super.onKeyDown(keyCode, event);
        }
        return pressResult;
    }
}
