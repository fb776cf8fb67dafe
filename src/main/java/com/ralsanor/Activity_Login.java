/*
 * Password login screen that also offers fingerprint login and navigation to a forgotten-password
 * screen. initViews reads the remembered-login flag and, when it is set, fills the username and
 * password fields from a preferences store opened with a key from AepsUtils. initPresenter wires
 * LoginPresenter to ProgressFormPresenter and keeps both in a FragmentStateHolder across
 * recreation. onCreate then shows a company logo from the app's image_logo directory, or starts
 * LogoDownloadTask to fetch both logos, save them there and show the company one when the file is
 * missing. The validate button hands the views to the presenter.
 */
package com.ralsanor;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsanor.Utils.AepsUtils;
import com.ralsanor.Utils.CircularImageView_shadow_orange;
import com.ralsanor.Utils.DeviceHelper;
import com.ralsanor.presenter.ProgressFormPresenter;
import com.ralsanor.mvp.FragmentStateHolder;
import com.ralsanor.mvp.ProgressFormContract;
import com.ralsanor.presenter2.LoginPresenter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;

public class Activity_Login extends AppCompatActivity implements ProgressFormContract.ProgressFormHost
{



    private CircularImageView_shadow_orange logoView;
    private Button validateButton, touchIdButton, forgotButton;
    private CheckBox saveLoginCheckBox;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private EditText usernameField, passwordField;
    private TextView loginAttemptsText;
    /**
     * Taken first from the plain preferences, then replaced by the value in the keyed store; set
     * to false if opening that store fails.
     */
    private Boolean rememberLogin;
    private DeviceHelper activityHelper;
    private ProgressBar progressBar = null;
    private ProgressFormContract.ProgressFormView presenter;

    private final FragmentStateHolder presenterHolder = new FragmentStateHolder(getFragmentManager(), Activity_Login.class.getName());
    private AepsUtils dialogHelper;


    /**
     * Written by LogoDownloadTask on its background thread and read back in showLogo on the main
     * thread.
     */
    private Bitmap companyLogo, receiptLogo;
    /**
     * The same name is used for the plain preferences and for the keyed store built in initViews.
     */
    private String prefsName = "loginPrefs";

    /**
     * Held weakly so a pending LogoDownloadTask does not keep the logo view alive; assigned by the
     * task's constructor.
     */
    private WeakReference<ImageView> logoViewRef;

    /**
     * Both URLs start empty and are filled in initViews before onCreate can start a download.
     */
    private String companyLogoUrl = "";
    private String receiptLogoUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
        initPresenter();

        // downloadLogos writes to this same path, so after a successful download later starts read
        // the saved file instead of fetching again.
        String path =  "/data/data/" + getApplicationContext().getPackageName() + "/image_logo/Companylogo.png";
        File companyLogofile = new File(path);

        if(companyLogofile.exists())
        {
            try {
                FileInputStream logoInput = new FileInputStream(companyLogofile);
                Bitmap bmp;
                try {
                    bmp = BitmapFactory.decodeStream(logoInput);
                } finally {
                    // Closing in finally releases the file even if decoding throws; an IOException
                    // from opening or closing is only logged.
                    logoInput.close();
                }
                logoView.setImageBitmap(bmp);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else
        {
            // Order matters: downloadLogos reads index 0 as the company logo and index 1 as the
            // receipt logo.
            new LogoDownloadTask(logoView).execute(companyLogoUrl,receiptLogoUrl);
        }



        // finish removes this screen, so getting back from Activity_Forgot_Password depends on
        // that screen's Back handling, which starts a fresh Activity_Login.
        forgotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0)
            {
                Intent i = new Intent(Activity_Login.this, Activity_Forgot_Password.class);
                startActivity(i);
                finish();
            }
        });

        touchIdButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View arg0)
            {
                android.support.v4.hardware.fingerprint.FingerprintManagerCompat fingerprintManager = android.support.v4.hardware.fingerprint.FingerprintManagerCompat.from(Activity_Login.this);

                // The first branch needs API 23 or later, a sensor and an enrolled fingerprint.
                // The else-if chain then reports the first missing one in that same order; for
                // example, an API 23 device with a sensor but no fingerprints gets the toast
                // asking to register one.
                if (Build.VERSION.SDK_INT >= 23 && fingerprintManager.isHardwareDetected() &&  fingerprintManager.hasEnrolledFingerprints())
                {

                    // Same preferences-file check that Activity_Fingureprint_Login repeats;
                    // without the file the user is asked to log in with a password first.
                    String path =  "/data/data/" + getPackageName() + "/shared_prefs/KeyLoginDetails.xml";
                    File keyfile = new File(path);

                    if (keyfile.exists())
                    {
                        Intent i = new Intent(Activity_Login.this, Activity_Fingureprint_Login.class);
                        startActivity(i);
                        // As with the forgot-password path, this screen is finished and the
                        // fingerprint screen's Back handling starts a new Activity_Login.
                        finish();
                    }
                    else
                    {
                        dialogHelper.showStatusDialog("Validate your account through Login First.",Activity_Login.this);

                    }
                }

                else if (Build.VERSION.SDK_INT < 23)
                {
                    Toast toast = Toast.makeText(getApplicationContext(), "Version doesn't support this functionality", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER,0,0);
                    toast.show();

                } else if (!fingerprintManager.isHardwareDetected())
                {
                    Toast toast = Toast.makeText(getApplicationContext(), "Your Device does not have a Fingerprint Sensor", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER,0,0);
                    toast.show();

                } else if (!fingerprintManager.hasEnrolledFingerprints())
                {
                    Toast toast = Toast.makeText(getApplicationContext(), "Register at least one fingerprint in Settings", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER,0,0);
                    toast.show();
                }
            }
        });

        validateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0)
            {
                // The presenter receives the views and checkbox themselves plus this activity as
                // host, so any reading of input or update of these views happens inside it.
                presenter.showProgress(usernameField,passwordField,validateButton,progressBar,Activity_Login.this,loginAttemptsText,saveLoginCheckBox);
            }
        });


    }


    /**
     * Must run before initPresenter and the listeners set in onCreate, because it assigns
     * dialogHelper and every view they use.
     */
    private void initViews()
    {
        dialogHelper = new AepsUtils();
        activityHelper = new DeviceHelper();

        usernameField = (EditText) findViewById(R.id.etUsername);
        passwordField = (EditText) findViewById(R.id.etPassword);

        loginAttemptsText = (TextView) findViewById(R.id.tvLoginAttempts);
        logoView = (CircularImageView_shadow_orange) findViewById(R.id.ivLogo);
        saveLoginCheckBox = (CheckBox) findViewById(R.id.cbsavelogininfo);

        companyLogoUrl =  dialogHelper.getLogoUrl(this);
        // The receipt URL swaps the file name in the company URL, e.g. a URL ending in /Logo1.png
        // ends in /Logo.png instead; if that name is absent both URLs are the same.
        receiptLogoUrl = companyLogoUrl.replace("Logo1.png","Logo.png");
        prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // This first read is replaced below by the keyed store's value.
        rememberLogin = prefs.getBoolean("saveLogin", false);

        try {
            String stringKey = dialogHelper.getPrefsKey(this);

            // The keyed store is built from the application instance, prefsName and the key from
            // getPrefsKey, and it replaces prefs; prefsEditor still belongs to the plain store
            // opened above.
            prefs = new b.a.a.a.a.b_2()
                    .a(MyApp.getInstance()).a(true).b(true)
                    .b(prefsName)
                    .a(stringKey)
                    .a();

            rememberLogin = prefs.getBoolean("saveLogin", false);

            if (rememberLogin)
            {
                usernameField.setText(prefs.getString("LOGINUSERNAME", ""));
                passwordField.setText(prefs.getString("LOGINPASSWORD", ""));
                saveLoginCheckBox.setChecked(true);
            }

        } catch (Exception e)
        {
            e.printStackTrace();
            rememberLogin = false;
        }

        // Placeholder until onCreate shows the saved or downloaded company logo.
        logoView.setImageResource(R.drawable.launcher_logo);

        Animation animationFadeIn = AnimationUtils.loadAnimation(this, R.anim.zoomin);
        Animation animationFadeOut = AnimationUtils.loadAnimation(this, R.anim.zoomout);


        // Enlarges the field by 10% while focused and restores it on losing focus; the password
        // field below does the same.
        usernameField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    usernameField.setScaleX(1.1f);
                    usernameField.setScaleY(1.1f);
                } else {
                    usernameField.setScaleX(1f);
                    usernameField.setScaleY(1f);
                }

            }
        });

        passwordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    passwordField.setScaleX(1.1f);
                    passwordField.setScaleY(1.1f);
                } else {
                    passwordField.setScaleX(1f);
                    passwordField.setScaleY(1f);
                }

            }
        });


        validateButton = (Button) findViewById(R.id.btnValidateLogin);
        validateButton.setEnabled(true);
        touchIdButton = (Button) findViewById(R.id.btnLoginWithTouchId);
        touchIdButton.setVisibility(View.GONE);
        forgotButton = (Button) findViewById(R.id.btnForgotPassword);
        progressBar = (ProgressBar) findViewById(R.id.progressBar2);

    }

    /**
     * Same two-way presenter wiring as in Activity_Forgot_Password. On first start LoginPresenter
     * and ProgressFormPresenter are linked and stored; on recreation the stored LoginPresenter is
     * rebound to this activity.
     */
    private void initPresenter(){
        if(presenterHolder.firstTimeIn2()){
            LoginPresenter loginPresenter = new LoginPresenter(this);
            ProgressFormPresenter progressFormPresenter = new ProgressFormPresenter(loginPresenter);
            loginPresenter.setCallback(progressFormPresenter);
            presenterHolder.putStateByClass(loginPresenter);
            presenterHolder.putStateByClass(progressFormPresenter);
            presenter = loginPresenter;

        } else {
            presenter = (ProgressFormContract.ProgressFormView) presenterHolder.getState(LoginPresenter.class.getName());
            presenter.bindHost(this);
        }
    }


    /**
     * getContext gives the application context, while getAppContext gives this activity itself.
     */
    @Override
    public Context getContext() {
        return getApplicationContext();
    }

    @Override
    public Context getAppContext() {
        return this;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.cleardataaction:
                // Only opens the confirmation dialog; what happens on confirmation is decided
                // inside showYesNoDialog.
                dialogHelper.showYesNoDialog("Clear Data","All this app's data will be cleared permanently. This includes all files, settings, databases , etc...Do You Really Want To Clear all data?",this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Runs in AsyncTask order: onPreExecute shows a progress dialog on the main thread,
     * doInBackground downloads and saves both logos, and onPostExecute passes the company logo to
     * showLogo. The constructor stores the view in the outer logoViewRef field, not in the task.
     */
    private class LogoDownloadTask extends AsyncTask<String, Void, Bitmap>
    {

        Dialog progressDialog = null;

        @Override
        protected Bitmap doInBackground(String... params) {
            return downloadLogos(params);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            showLogo(result);
        }

        public LogoDownloadTask(ImageView logoView) {
            logoViewRef = new WeakReference<>(logoView);
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            progressDialog = dialogHelper.createProgressDialog("Wait", "Processing your request...", Activity_Login.this);
            progressDialog.show();
        }

        /**
         * Opens both streams and decodes both bitmaps, then writes them into image_logo. Any
         * exception that escapes, from a bad URL or a failed connection or read, ends the method
         * silently, and companyLogo is returned whether or not it was set.
         */
        protected Bitmap downloadLogos(String... stringUrl)
        {
            try
            {
                URL companylogoUrl = new URL(stringUrl[0]);
                URL receiptlogoUrl = new URL(stringUrl[1]);

                URLConnection conexion = companylogoUrl.openConnection();

                URLConnection conexion_1 = receiptlogoUrl.openConnection();


                BufferedInputStream urlinput = new BufferedInputStream(companylogoUrl.openStream(), 8192);
                BufferedInputStream urlinput_1 = null;
                try {
                    urlinput_1 = new BufferedInputStream(receiptlogoUrl.openStream(), 8192);

                    companyLogo = BitmapFactory.decodeStream(urlinput);
                    receiptLogo = BitmapFactory.decodeStream(urlinput_1);
                } finally {
                    urlinput.close();
                    if (urlinput_1 != null) {
                        urlinput_1.close();
                    }
                }

                File outputDir = new File("/data/data/" + getApplicationContext().getPackageName() +"/image_logo");
                // mkdirs does nothing when the directory already exists.
                outputDir.mkdirs();

                File outputFile = new File(outputDir, "Companylogo.png");

                if (outputFile.exists()){
                    outputFile.delete();
                }

                File outputFile1 = new File(outputDir, "Receiptlogo.png");

                if (outputFile1.exists()){
                    outputFile1.delete();
                }

                try
                {
                    FileOutputStream fostream = new FileOutputStream(outputFile);
                    try {
                        // PNG is lossless, so the quality value 90 is ignored; a null bitmap makes
                        // compress throw, which the catch below logs.
                        companyLogo.compress(Bitmap.CompressFormat.PNG, 90, fostream);

                        fostream.flush();
                    } finally {
                        fostream.close();
                    }
                } catch(Exception e){e.printStackTrace();}

                // Each file is saved in its own try, so a failure writing the company logo does
                // not stop the receipt logo.
                try
                {
                    FileOutputStream fostream = new FileOutputStream(outputFile1);
                    try {
                        receiptLogo.compress(Bitmap.CompressFormat.PNG, 90, fostream);


                        fostream.flush();
                    } finally {
                        fostream.close();
                    }
                } catch(Exception e){e.printStackTrace();}

            }catch(Exception e){}

           return companyLogo;

        }


        /**
         * Dismisses the progress dialog, then shows the company logo only when both bitmaps are
         * non-null, decoding both again from the saved files rather than using the downloaded
         * objects. Otherwise the default launcher logo is set.
         */
        protected void showLogo(final Bitmap result)
        {
            super.onPostExecute(result);
            if(progressDialog != null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }

            if(isCancelled()){
                companyLogo = null;
                receiptLogo = null;
            }

            if(logoViewRef != null) {
                ImageView logoView = logoViewRef.get();
                if (logoView != null && companyLogo != null && receiptLogo!=null ) {
                    companyLogo = BitmapFactory.decodeFile("/data/data/" + getApplicationContext().getPackageName() +"/image_logo/"+ "Companylogo.png");
                    receiptLogo = BitmapFactory.decodeFile("/data/data/" + getApplicationContext().getPackageName() +"/image_logo/"+ "Receiptlogo.png");
                    logoView.setImageBitmap(companyLogo);
                }else{
                    logoView.setImageResource(R.drawable.launcher_logo);
                }
            }

        }

    }


    /**
     * Lets presenters show a toast through this host.
     */
    @Override
    public void showToast(Toast toast) {
        toast.show();
    }


}
