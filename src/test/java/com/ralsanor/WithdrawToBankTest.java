/*
 * Tests withdrawing from the AEPS wallet to a bank account, its receipt, and the withdrawal
 * history, reaching the screens through BankScreens helpers. Expectations are built from the
 * member's live server record through me() and server.state, so they hold whatever history earlier
 * tests left behind. The paging test pads today's withdrawals until the last page is only partly
 * filled, then checks the first page and the last.
 */
package com.ralsanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.ralsanor.Pojo.WithdrawBankHistResponseTrnListBean;
import com.ralsanor.Pojo.WithdrawBankSuccessBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import server.State;

/** Withdraw to bank (home tile 4), its receipt, and its history (Reports row 3). */
@RunWith(RobolectricTestRunner.class)
public class WithdrawToBankTest extends BankScreens {

    /**
     * Takes the first ten characters of State.now() as today, and a withdrawal counts when its
     * date begins with them, so both must start with the same date form.
     */
    private int todaysWithdrawals() {
        int n = 0;
        String today = State.now().substring(0, 10);
        for (State.Txn t : me().txns) if (t.serviceName.equals("Bank Withdrawal") && t.date.startsWith(today)) n++;
        return n;
    }

    /** Adds a withdrawal to the member's history on the server, as withdrawToBank records one. */
    private State.Txn recordWithdrawal() {
        // Each call must add one withdrawal dated today to me().txns, because the paging test's
        // loop counts them to know when to stop.
        State.Txn t = server.state.txn(me(), "Bank Withdrawal", new BigDecimal("10.00"));
        t.status = "Pending";
        t.bankName = "HDFC Bank";
        t.accountNo = "50100012345";
        t.ifsc = "HDFC0001234";
        t.branch = "Civil Lines";
        t.holder = "Kiran Mehta";
        t.remarks = "seed";
        return t;
    }

    private void openHistoryFromReports() {
        openTile(6);
        // Row 3 of the reports list opens the withdrawal history.
        shadowOf((ListView) app.current.findViewById(R.id.lvReportList)).performItemClick(3);
        app.settle(3000);
        assertTrue(app.current instanceof Activity_Withdraw_Bank_History);
    }

    @Test
    public void withdrawalShowsReceiptAndLowersAepsWallet() {
        openTile(4);
        assertTrue(app.current instanceof Activity_Withdraw_To_Bank);
        // The bank spinner shows each account as a label ending in " - " and the account number.
        assertTrue(((Spinner) app.current.findViewById(R.id.spBankList)).getSelectedItem().toString().endsWith(" - 50100012345"));
        BigDecimal before = me().aepsBalance;
        app.type(R.id.etAmount, "150");
        app.type(R.id.etRemarks, "Shop rent");
        app.click(R.id.btnSubmitToBank);
        app.settle(5000);
        assertTrue(app.current instanceof Activity_Withdraw_Bank_Success);
        // The last transaction in the member's list is the one this submission just created.
        State.Txn t = me().txns.get(me().txns.size() - 1);
        assertEquals(before.subtract(new BigDecimal("150")), me().aepsBalance);
        assertEquals("50100012345", t.accountNo);
        ListAdapter rows = ((ListView) app.current.findViewById(R.id.lvSuccessDetail)).getAdapter();
        Map<String, String> receipt = new HashMap<>();
        for (int i = 0; i < rows.getCount(); i++) {
            WithdrawBankSuccessBean row = (WithdrawBankSuccessBean) rows.getItem(i);
            receipt.put(row.getTitle(), row.getDescription());
        }
        assertEquals(t.trnNo, receipt.get("TrnNo"));
        // The receipt shows the amount as typed, not as a formatted figure.
        assertEquals("150", receipt.get("Amount"));
        assertEquals("HDFC Bank", receipt.get("BankName"));
        assertEquals("Shop rent", receipt.get("Remarks"));
    }

    @Test
    public void emptyRemarkAndAmountOverAepsWalletAreRefused() {
        openTile(4);
        // Counted first so the end can prove that neither refused attempt recorded a withdrawal.
        int before = me().txns.size();
        app.type(R.id.etAmount, "10");
        app.click(R.id.btnSubmitToBank);
        // Checked without settling, so the empty-remark check happens on the click itself, before
        // any request.
        assertEquals("Enter Remark.", app.toast());
        app.type(R.id.etAmount, me().aepsBalance.add(BigDecimal.ONE).toPlainString());
        app.type(R.id.etRemarks, "Too much");
        app.click(R.id.btnSubmitToBank);
        app.settle(3000);
        assertEquals("Amount exceeds wallet balance!", app.toast());
        assertEquals(before, me().txns.size());
    }

    @Test
    public void historyShowsTenRowsAPageNewestFirst() {
        State.Txn newest;
        // Stops only when the count is at least 10 and ends in 3; starting from 7 it adds six to
        // reach 13, from 25 it adds eight to reach 33. The do form always adds at least one, so
        // newest is set.
        do newest = recordWithdrawal(); while (todaysWithdrawals() % 10 != 3 || todaysWithdrawals() < 10);
        int total = todaysWithdrawals();
        openHistoryFromReports();
        app.click(R.id.btnShowHistory);
        app.settle(5000);
        assertTrue(app.current instanceof Activity_Wthidraw_Bank_History_Result);
        ListAdapter rows = ((ListView) app.current.findViewById(R.id.lvTranHistory)).getAdapter();
        assertEquals(10, rows.getCount());
        assertEquals(newest.trnNo, ((WithdrawBankHistResponseTrnListBean) rows.getItem(0)).getTrnNo());
        LinearLayout pages = (LinearLayout) app.current.findViewById(R.id.linear_scroll);
        // One page button per started block of ten; 13 gives (13 + 9) / 10 = 2.
        assertEquals((total + 9) / 10, pages.getChildCount());
        pages.getChildAt(pages.getChildCount() - 1).performClick();
        app.settle(5000);
        rows = ((ListView) app.current.findViewById(R.id.lvTranHistory)).getAdapter();
        // The last page holds the remainder, always 3 here because of how the loop chose the
        // total.
        assertEquals(total % 10, rows.getCount());
    }

    @Test
    public void historyRowChecksItsStatusWithTheServer() {
        State.Txn t = recordWithdrawal();
        openHistoryFromReports();
        app.click(R.id.btnShowHistory);
        app.settle(5000);
        ((ListView) app.current.findViewById(R.id.lvTranHistory)).getChildAt(0).findViewById(R.id.btnCheckStatus).performClick();
        // The seeded row is newest, so it is the first list child, and its status stays Pending as
        // recordWithdrawal set it.
        assertEquals("Transaction " + t.trnNo + " status: Pending.", alertMessage());
    }

    @Test
    public void historyScreenWorksAfterRecreation() {
        openTile(6);
        recordWithdrawal();
        // Builds the history screen directly and recreates it, checking that a rebuilt instance
        // can still send the request.
        ActivityController<Activity_Withdraw_Bank_History> screen = Robolectric.buildActivity(Activity_Withdraw_Bank_History.class).setup();
        screen.recreate();
        // The driver is pointed at the recreated instance so the click below reaches it and not
        // the original.
        app.current = screen.get();
        app.click(R.id.btnShowHistory);
        app.settle(5000);
        assertTrue(app.current instanceof Activity_Wthidraw_Bank_History_Result);
    }
}
