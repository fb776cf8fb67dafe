package com.ralsanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;

import server.State;

@RunWith(RobolectricTestRunner.class)
public class AadhaarPayTest extends ServerTest {

    /** The Aadhaar Pay form filled and Pay tapped; the device-info request the app made is left unanswered. */
    private void submit(String bank, String aadhaar, String amount) {
        AepsScreens.open(app, "Aadhaar Pay", bank);
        assertTrue(app.current instanceof Activity_Aadhaar_Pay);
        app.type(R.id.aadhaarCardView, aadhaar);
        app.type(R.id.etAmount, amount);
        app.type(R.id.etUserMobile, "9988776655");
        app.click(R.id.btnSubmit);
        app.settle(3000);
    }

    private void pay(String bank, String aadhaar, String amount) {
        // Three RD-service requests are answered in order, each before the next tap: the one
        // submit left pending, then the device-info button's, then the scan button's. The confirm
        // screen is expected once the capture is answered.
        submit(bank, aadhaar, amount);
        app.answerRdService();
        app.settle(4000);
        app.click(R.id.btn_DeviceInfo);
        app.answerRdService();
        app.settle(4000);
        app.click(R.id.btnScan);
        app.answerRdService();
        app.settle(4000);
        assertTrue(app.current instanceof Activity_AadhaarPay_Confirm_Transaction);
        app.click(R.id.btnSubmitForm);
        app.settle(8000);
    }

    @Test
    public void paysFromHomeTileOverTheIsoSwitch() throws Exception {
        // TCP mode is on, so the withdrawal goes over the ISO switch that device starts on port 4.
        // acc is the server's live record, so its balance is read again after paying, while before
        // keeps the starting value.
        AepsScreens.device(true, server);
        State.Account acc = AepsScreens.account(server, "999941057058", "607094");
        BigDecimal before = acc.balance;
        login("retailer1", "Pass@123", "9876543210");
        pay("State Bank of India", "999941057058", "300");
        assertTrue(app.current instanceof Activity_AadhaarPay_Success);
        assertEquals(before.subtract(new BigDecimal("300")), acc.balance);
        assertEquals(State.fmt(acc.balance), AepsScreens.text(app, R.id.tvAccBal));
    }

    @Test
    public void evoluteReaderIsAskedThroughItsRdService() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("prefEvolute", true).commit();
        login("retailer1", "Pass@123", "9876543210");
        submit("State Bank of India", "999941057058", "300");
        // answerRdService returns the request it answered, so its package shows which reader app
        // the Evolute preference made the app address.
        Intent info = app.answerRdService();
        assertEquals("com.evolute.rdservice", info.getPackage());
        app.settle(4000);
        assertTrue(app.current instanceof Activity_FPS);
    }

    @Test
    public void insufficientFundsIsDeclinedWithTheSwitchCode() throws Exception {
        AepsScreens.device(true, server);
        State.Account acc = AepsScreens.account(server, "999971658847", "607152");
        BigDecimal before = acc.balance;
        login("retailer1", "Pass@123", "9876543210");
        // The amount is the balance plus ten, cut to a whole number, so it always exceeds the
        // balance: 1234.50 becomes 1244.50 and is sent as "1244".
        pay("HDFC Bank", "999971658847", before.add(BigDecimal.TEN).toBigInteger().toString());
        assertTrue(app.current instanceof Activity_AadhaarPay_Success);
        assertEquals("Insufficient funds (51)", AepsScreens.text(app, R.id.tvTrnStatus));
        assertEquals(before, acc.balance);
    }
}
