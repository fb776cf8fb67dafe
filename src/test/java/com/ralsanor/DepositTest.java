/*
 * Covers cash deposits for retailer1 that use an Aadhaar number read from a QR scan.
 * proceedWithScannedAadhaar logs in, opens the deposit form, returns the number as the scanner's
 * reply, fills in 300 and a customer mobile, and taps Proceed. The first test answers the RD
 * service twice and checks the back-press question on the confirm screen. It then submits and
 * checks that the customer account gained 300 and the agent's AEPS wallet lost 300 on the server.
 * The second test cancels the device screen and checks that Proceed becomes usable again.
 */
package com.ralsanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.math.BigDecimal;

import server.State;

@RunWith(RobolectricTestRunner.class)
public class DepositTest extends ServerTest {

    @Test
    public void depositsForScannedAadhaarFromTheAgentWallet() throws Exception {
        AepsScreens.device(false, server);
        // Sets up the server account for the Aadhaar number the scan supplies; its balance is
        // checked after the deposit.
        State.Account acc = AepsScreens.account(server, "999941057058", "607094");
        // Both balances are read first, so the checks compare differences and do not depend on the
        // starting amounts.
        BigDecimal before = acc.balance, wallet = server.state.byMobile("9876543210").aepsBalance;
        proceedWithScannedAadhaar();
        // The first answer goes to the request made by Proceed. None of the dialogs shown so far
        // may report an authentication failure.
        app.answerRdService();
        app.settle(4000);
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            assertFalse(AppDriver.texts(d.getWindow().getDecorView()).contains("Authnetication Failed!!!"));
        }
        app.click(R.id.btnScan);
        // btnScan sends a second RD service request. Answering it leads to the confirm screen.
        app.answerRdService();
        app.settle(4000);
        assertTrue(app.current instanceof Activity_Deposit_Confirm_Transaction);
        // Back asks before it cancels: the confirm screen stays
        android.app.Activity confirm = app.current;
        // A full back press needs both the down and the up event. The main looper is idled so the
        // question dialog shows.
        confirm.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        confirm.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(confirm.isFinishing());
        assertTrue(AppDriver.texts(app.dialog().getWindow().getDecorView()).contains("Pressing back would cancel your current transaction. Proceed to Cancel ?"));
        // Dismissing the question keeps the transaction, so Submit still works.
        app.dialog().dismiss();
        app.click(R.id.btnSubmitForm);
        app.settle(6000);
        assertTrue(app.current instanceof Activity_Deposit_Success);
        // The success screen shows the old balance plus 300, in State.fmt's format. For example,
        // 1000 becomes fmt(1300).
        assertEquals("A/C Balance : " + State.fmt(before.add(new BigDecimal("300"))), AepsScreens.text(app, R.id.tvAccBal));
        // The agent's wallet, keyed by retailer1's mobile, loses the same 300.
        assertEquals(wallet.subtract(new BigDecimal("300")), server.state.byMobile("9876543210").aepsBalance);
    }

    @Test
    public void cancelledDeviceScreenLetsTheUserProceedAgain() throws Exception {
        AepsScreens.device(false, server);
        AepsScreens.account(server, "999941057058", "607094");
        proceedWithScannedAadhaar();
        // Proceed stays disabled while the device screen it started is pending.
        assertFalse(app.current.findViewById(R.id.btnProceedScan).isEnabled());
        ShadowActivity.IntentForResult started = shadowOf(app.current).getNextStartedActivityForResult();
        // Returns RESULT_CANCELED to the form for the activity it started for a result.
        shadowOf(app.current).receiveResult(started.intent, android.app.Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.current.findViewById(R.id.btnProceedScan).isEnabled());
    }

    /** Logs in, opens the deposit form, fills it with a scanned Aadhaar number and taps Proceed. */
    private void proceedWithScannedAadhaar() {
        login("retailer1", "Pass@123", "9876543210");
        AepsScreens.open(app, "Cash deposit", "State Bank of India");
        assertTrue(app.current instanceof Activity_DepositMoney);
        app.click(R.id.ibScan);
        // ibScan starts the scanner. The test reads the for-result record, takes the started
        // intent, and opens it itself with QR_TEXT, as if the scan had read that number.
        org.robolectric.Shadows.shadowOf(app.current).getNextStartedActivityForResult();
        android.content.Intent scan = org.robolectric.Shadows.shadowOf(app.current).getNextStartedActivity();
        android.app.Activity deposit = app.current;
        app.open(scan.putExtra("QR_TEXT", "999941057058"));
        // Finishing back to the form delivers the scanned number to it.
        app.finishTo(deposit);
        assertEquals("999941057058", AepsScreens.text(app, R.id.depositAdhaar));
        app.type(R.id.etAmount, "300");
        app.type(R.id.etUserMobile, "9988776655");
        app.click(R.id.btnProceedScan);
        app.settle(3000);
    }
}
