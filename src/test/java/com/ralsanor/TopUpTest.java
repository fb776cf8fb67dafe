/*
 * Tests the wallet top-up screen that login opens, driving the UI through AppDriver and checking
 * both the server's member record and what the screens show. The success test moves 150 from the
 * main balance to the AEPS wallet, then follows the dialog back to home and reopens top-up to see
 * both balances refreshed. The checks test submits four bad entries in a row, each answered by a
 * toast, and then confirms that neither balance moved.
 */
package com.ralsanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.math.BigDecimal;

import server.State;

@RunWith(RobolectricTestRunner.class)
public class TopUpTest extends ServerTest {

    /**
     * Reads the shown text of a TextView on the current screen; used to compare screen balances
     * with State.fmt of the server's values.
     */
    private String text(int id) {
        return ((TextView) app.current.findViewById(id)).getText().toString();
    }

    /**
     * Both fields are typed on every call, so an earlier bad value never carries over into the
     * next attempt.
     */
    private void topUp(String amount, String remark) {
        app.type(R.id.etAmount, amount);
        app.type(R.id.etRemarks, remark);
        app.click(R.id.btnTopUp);
    }

    @Test
    public void topUpMovesMainToAepsWallet() {
        login("retailer6", "Sixth@678", "9000067890");
        assertTrue(app.current instanceof Activity_WalletTopUp);
        State.Member m = server.state.byUserName("retailer6");
        // m is read again after the transfer, so these assertions rely on the server changing this
        // same Member object in place in this JVM.
        BigDecimal main = m.balance, aeps = m.aepsBalance, amount = new BigDecimal("150");
        topUp("150", "float for the day");
        assertTrue(alertMessage().startsWith("Rs. 150.00 transferred to AEPS wallet."));
        assertEquals(main.subtract(amount), m.balance);
        assertEquals(aeps.add(amount), m.aepsBalance);

        // Pressing OK on the success dialog is what leads back to Activity_Home, where tvBalance
        // must already show the new AEPS wallet figure.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle(3000);
        assertTrue(app.current instanceof Activity_Home);
        assertEquals(State.fmt(m.aepsBalance), text(R.id.tvBalance));
        app.clickText("Wallet top-up");
        app.settle(3000);
        assertEquals(State.fmt(m.aepsBalance), text(R.id.tvServerBalance));
        assertEquals(State.fmt(m.balance), text(R.id.tvMainBalance));
    }

    @Test
    public void topUpChecksAmountAndRemark() {
        login("retailer1", "Pass@123", "9876543210");
        State.Member m = server.state.byUserName("retailer1");
        BigDecimal main = m.balance, aeps = m.aepsBalance;
        topUp("", "float");
        assertEquals("Enter Amount", app.toast());
        topUp("200", "");
        assertEquals("Enter Remark.", app.toast());
        // One rupee under the member's own minimum, whatever that is; the expected toast text is
        // fixed and does not follow minBalance.
        topUp(m.minBalance.subtract(BigDecimal.ONE).toPlainString(), "float");
        assertEquals("Amount cannot be less than Rs.1.00", app.toast());
        // One rupee over the main balance, so only the balance check can stop it.
        topUp(m.balance.add(BigDecimal.ONE).toPlainString(), "float");
        assertEquals("Insufficient Balance", app.toast());
        // Gives any request that got past the checks time to reach the server before the balances
        // are compared.
        app.settle(1000);
        assertEquals(main, m.balance);
        assertEquals(aeps, m.aepsBalance);
    }
}
