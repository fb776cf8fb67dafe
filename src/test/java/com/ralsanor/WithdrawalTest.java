/*
 * Tests Aadhaar cash withdrawal from login through bank choice, entry, biometric capture and
 * confirmation, checking the server's account balance before and after. AepsScreens sets the
 * device mode, fetches the server account and opens the bank-chosen entry screen; withdraw fills
 * that screen and captureAndConfirm finishes the flow. The entry test runs its checks in a fixed
 * order, each input fixed before the next check is reached.
 */
package com.ralsanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

import server.State;

@RunWith(RobolectricTestRunner.class)
public class WithdrawalTest extends ServerTest {

    /**
     * Fails with the current screen's name when called off the entry screen; the mobile number is
     * fixed, so only Aadhaar and amount vary.
     */
    private void withdraw(String aadhaar, String amount) {
        assertTrue(String.valueOf(app.current), app.current instanceof Activity_Withdraw_Money);
        app.type(R.id.withdrawAdhaar, aadhaar);
        app.type(R.id.etAmount, amount);
        app.type(R.id.etUserMobile, "9988776655");
        app.click(R.id.btnProceedScan);
        // Proceeding may start an RD-service request, which the driver answers before the screen
        // moves on.
        app.answerRdService();
        app.settle(4000);
    }

    /**
     * Scanning needs a second RD-service answer before the confirm screen appears.
     */
    private void captureAndConfirm() {
        assertTrue(app.current instanceof Activity_Biometric_Main);
        app.click(R.id.btnScan);
        app.answerRdService();
        app.settle(4000);
        assertTrue(app.current instanceof Activity_Withdraw_Confirm_Transaction);
        app.click(R.id.btnSubmitForm);
        app.settle(8000);
    }

    @Test
    public void withdrawsThroughServerConfirmationAndShowsNewBalance() throws Exception {
        // false keeps the plain server path; the TCP test below passes true.
        AepsScreens.device(false, server);
        State.Account acc = AepsScreens.account(server, "999941057058", "607094");
        BigDecimal before = acc.balance;
        login("retailer1", "Pass@123", "9876543210");
        AepsScreens.open(app, "Aadhaar withdrawal", "State Bank of India");
        withdraw("999941057058", "500");
        captureAndConfirm();
        assertTrue(app.current instanceof Activity_Withdraw_Success);
        assertEquals("Transaction Status : Success", AepsScreens.text(app, R.id.tvTrnStatus));
        assertEquals("A/C Balance : " + State.fmt(before.subtract(new BigDecimal("500"))), AepsScreens.text(app, R.id.tvAccBal));
    }

    @Test
    public void withdrawsOverIsoSwitchInTcpModeWithoutDebitingTwice() throws Exception {
        AepsScreens.device(true, server);
        State.Account acc = AepsScreens.account(server, "999941057058", "508534");
        BigDecimal before = acc.balance;
        login("retailer1", "Pass@123", "9876543210");
        AepsScreens.open(app, "Aadhaar withdrawal", "ICICI Bank");
        withdraw("999941057058", "200");
        captureAndConfirm();
        assertTrue(app.current instanceof Activity_Withdraw_Success);
        assertEquals("Transaction Status : Success", AepsScreens.text(app, R.id.tvTrnStatus));
        assertEquals("A/C Balance : " + State.fmt(before.subtract(new BigDecimal("200"))), AepsScreens.text(app, R.id.tvAccBal));
        // Checks the server account itself, so a second debit of the 200 on the TCP path would
        // show here.
        assertEquals(before.subtract(new BigDecimal("200")), acc.balance);
    }

    @Test
    public void entryChecksStopBeforeTheDevice() throws Exception {
        AepsScreens.device(false, server);
        login("retailer1", "Pass@123", "9876543210");
        AepsScreens.open(app, "Aadhaar withdrawal", "State Bank of India");
        // Eight digits trips the Aadhaar length check first.
        withdraw("99994105", "500");
        assertEquals("AadhaarNo cannot be less than 12 digits.", app.toast());
        // The Aadhaar is corrected and the mobile shortened to five digits, so the mobile check is
        // what answers.
        app.type(R.id.etUserMobile, "99887");
        app.type(R.id.withdrawAdhaar, "999941057058");
        app.click(R.id.btnProceedScan);
        assertEquals("MobileNo cannot be less than 10 digits.", app.toast());
        withdraw("999941057058", "25000");
        // An amount outside the range gets an alert dialog, not a toast.
        assertEquals("Amount must be between Rs. 100 and Rs. 10000.", alertMessage());
        // A fresh entry screen opened directly has no bank chosen, so valid fields now reach the
        // bank check.
        app.open(new android.content.Intent(app.current, Activity_Withdraw_Money.class));
        app.settle(1000);
        withdraw("999941057058", "500");
        assertEquals("Select Bank", app.toast());
    }

    @Test
    public void insufficientFundsIsDeclinedAndNothingMoves() throws Exception {
        AepsScreens.device(false, server);
        State.Account acc = AepsScreens.account(server, "999971658847", "607152");
        BigDecimal before = acc.balance;
        login("retailer1", "Pass@123", "9876543210");
        AepsScreens.open(app, "Aadhaar withdrawal", "HDFC Bank");
        // Balance plus 100 cut to whole rupees; 1234.50 gives 1334.50 and sends "1334", still
        // above the balance.
        withdraw("999971658847", before.add(new BigDecimal("100")).toBigInteger().toString());
        captureAndConfirm();
        assertEquals("Transaction Status : Decline", AepsScreens.text(app, R.id.tvTrnStatus));
        assertEquals("Insufficient funds", AepsScreens.text(app, R.id.tvMessage));
        // A declined withdrawal must leave the account untouched.
        assertEquals(before, acc.balance);
    }
}
