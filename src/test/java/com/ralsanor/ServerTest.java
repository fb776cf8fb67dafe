package com.ralsanor;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.ServerMain;

/**
 * Base of the tests that run the app against the server stand-in, started once in this JVM on a free port
 * (the app keeps its first Retrofit base URL for the whole process, so the server stays the same).
 */
public abstract class ServerTest {

    protected final AppDriver app = new AppDriver();
    protected static ServerMain server;

    @Before
    public void startServer() throws Exception {
        if (server == null) server = ServerMain.start(0);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("server_url", server.getBaseUrl()).commit();
    }

    /** Waits (up to 15 s) for a new alert dialog and returns its message, or null. */
    protected String alertMessage() {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < 150 && ShadowAlertDialog.getLatestAlertDialog() == before; i++) app.settle(100);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? null : String.valueOf(shadowOf(d).getMessage());
    }

    /** Logs in through the login and OTP screens as the given member. */
    protected void login(String user, String password, String mobile) {
        app.launch();
        app.type(R.id.etUsername, user);
        app.type(R.id.etPassword, password);
        app.click(R.id.btnValidateLogin);
        app.settle(5000);
        app.type(R.id.etOTP, server.lastOtp(mobile));
        app.click(R.id.btnLoginOTP);
        app.settle(5000);
    }
}
