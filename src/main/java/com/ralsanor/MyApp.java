/*
 * Sets up crash reporting, fonts and a set of supported locales at startup, and holds the one
 * Bluetooth link that activities share. Activities call connectDevice to create the link and
 * releaseConnection to drop it, while static getters expose the instance and context stored in
 * onCreate.
 */
package com.ralsanor;

import android.app.Application;
import android.content.Context;

import com.ralsanor.Utils.DifficultyCheck;
import com.ralsanor.bluetooth.BluetoothConnection;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Locale;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

/**
 * ACRA settings: the listed fields are collected, and the user is asked through a dialog built
 * from these string resources before a report goes out.
 */
@ReportsCrashes(
        formUri = "",
        customReportContent = {ReportField.APP_VERSION_CODE, ReportField.APP_VERSION_NAME, ReportField.ANDROID_VERSION, ReportField.PHONE_MODEL, ReportField.CUSTOM_DATA, ReportField.STACK_TRACE, ReportField.LOGCAT, ReportField.USER_COMMENT},
        mode = ReportingInteractionMode.DIALOG,
        resToastText = R.string.crash_toast_text,
        resDialogText = R.string.crash_dialog_text,
        resDialogIcon = android.R.drawable.ic_dialog_info,
        resDialogTitle = R.string.crash_dialog_title,
        resDialogCommentPrompt = R.string.crash_dialog_comment_prompt,
        resDialogOkToast = R.string.crash_dialog_ok_toast,
        resDialogTheme = R.style.MyDialog,
        mailTo = "helpdesk@support.example"
)


public class MyApp extends Application
{


    // Shared link; null means none is held. Written by connectDevice and releaseConnection, and
    // used directly by BaudChangeTask.
    public BluetoothConnection bluetoothLink = null;
    private static MyApp instance;
    private static Context appContext;
    private Locale hindiLocale;
    private Locale kannadaLocale;
    private Locale tamilLocale;

    private HashSet<Locale> supportedLocales;

    // Copied from BluetoothConnection's static streams when this class is initialised; after that
    // they are separate references.
    public static InputStream sharedInput = BluetoothConnection.inputStream;
    public static OutputStream sharedOutput = BluetoothConnection.outputStream;


    @Override
    public void onCreate()
    {


        super.onCreate();
        // instance and appContext are set only here, so getInstance and getAppContext return null
        // before Application.onCreate has run.
        appContext = getApplicationContext();
        instance = (MyApp) getApplicationContext();
        initLocales();
        initFonts();

        // Any exception from this constructor is only logged, and startup continues.
        try {
            new DifficultyCheck("Difficult");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initFonts()
    {
        // Registers the Roboto font files bundled with the app; the final init() call comes after all
        // the setters.
        com.bridedex.loader.FontLoader typeface = com.bridedex.loader.FontProvider.create(this.getApplicationContext());

        typeface.loadRegular("Roboto-Regular.ttf");
        typeface.loadBold("Roboto-Bold.ttf");
        typeface.loadMedium("Roboto-Medium.ttf");
        typeface.loadThin("Roboto-Thin.ttf");
        typeface.loadBoldItalic("Roboto-BoldItalic.ttf");
        typeface.loadItalic("Roboto-Italic.ttf");
        typeface.loadLight("Roboto-Light.ttf");

        typeface.init();
    }

    private void initLocales()
    {

        createLocales();
    }

    // Builds the set of four supported locales: US English, Hindi, Kannada and Tamil.
    private void createLocales()
    {
        hindiLocale = new Locale("hi");
        kannadaLocale = new Locale("kn");
        tamilLocale = new Locale("ta");

        supportedLocales = new HashSet<>();
        supportedLocales.add(Locale.US);
        supportedLocales.add(hindiLocale);
        supportedLocales.add(kannadaLocale);
        supportedLocales.add(tamilLocale);

    }

    public static MyApp getInstance()
    {
        return instance;
    }

    public static Context getAppContext()
    {
        return appContext;
    }

    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
        // ACRA is initialised here, before onCreate, so crashes during onCreate can be reported.
        ACRA.init(this);
    }

    // Returns true without reconnecting when a link already exists, even for a different address.
    // Otherwise it creates a link for the address and keeps it only if connect() succeeds,
    // clearing it and returning false when the connection fails.
    public boolean connectDevice(String address)
    {
        boolean flag = true;
        if (bluetoothLink == null)
        {
            bluetoothLink = new BluetoothConnection(address);
            if (!bluetoothLink.connect())
            {

               bluetoothLink = null;

                flag = false;
            }
        }

        return flag;
    }

    public void releaseConnection()
    {
        // Disconnects and clears the link; does nothing when none is held.
        if (bluetoothLink != null)
        {
            bluetoothLink.disconnect();
            bluetoothLink = null;
        }
    }
}
