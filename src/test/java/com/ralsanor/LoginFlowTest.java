/*
 * Drives the login screens against the test server set up by ServerTest and checks three outcomes.
 * A password followed by the logged OTP reaches the wallet top-up screen, a wrong password ends in
 * the server's alert, and so does a wrong OTP. Expected balances and the sent OTP are read from
 * server state and server.lastOtp rather than written into the test.
 */
package com.ralsanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.State;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest extends ServerTest {

    @Test
    public void passwordThenLoggedOtpReachesWalletWithServerBalances() {
        login("retailer1", "Pass@123", "9876543210");
        // login performs both steps, and the top-up screen is what a completed OTP step leads to.
        assertTrue(app.current instanceof Activity_WalletTopUp);
        State.Member member = server.state.byUserName("retailer1");
        // Both balances go through State.fmt, so the comparison is with the exact text the screen
        // renders.
        assertEquals(State.fmt(member.aepsBalance), ((TextView) app.current.findViewById(R.id.tvServerBalance)).getText().toString());
        assertEquals(State.fmt(member.balance), ((TextView) app.current.findViewById(R.id.tvMainBalance)).getText().toString());
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        app.launch();
        app.type(R.id.etUsername, "retailer1");
        app.type(R.id.etPassword, "wrong");
        app.click(R.id.btnValidateLogin);
        assertEquals("Invalid user name or password.", alertMessage());
    }

    @Test
    public void wrongOtpShowsServerMessage() {
        app.launch();
        app.type(R.id.etUsername, "retailer1");
        app.type(R.id.etPassword, "Pass@123");
        app.click(R.id.btnValidateLogin);
        // settle gives the asynchronous password check time to answer before the OTP screen is
        // asserted.
        app.settle(5000);
        assertTrue(app.current instanceof Activity_Login_OTP);
        String otp = server.lastOtp("9876543210");
        // Types a code that differs from the one sent: if the server happened to send 000000,
        // 111111 is typed instead, so the test cannot pass by luck.
        app.type(R.id.etOTP, otp.equals("000000") ? "111111" : "000000");
        app.click(R.id.btnLoginOTP);
        assertEquals("Invalid OTP. Please enter the OTP sent to your registered mobile number.", alertMessage());
    }
}
