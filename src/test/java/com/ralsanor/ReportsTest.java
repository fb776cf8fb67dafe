/*
 * Covers the Reports menu for the member retailer7. openReport logs in, skips the top-up, opens
 * Reports and taps a row: row 0 is the member ledger, 2 the AEPS ledger, 4 the discount matrix and
 * 5 the earning report, as the instanceof checks confirm. aeps creates a completed transaction
 * through RequestBuilder2, so the reports have server rows to show. Ledger results show 10 rows a
 * page, newest first, with page buttons and a text filter. Expected values always come from me()
 * after the app has acted.
 */
package com.ralsanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsanor.Utils.RequestBuilder2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import server.State;

/** The Reports menu (home tile "Reports"): the two ledgers, the discount matrix and the earning report. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest extends ServerTest {

    /**
     * Credentials of the member these tests act as; PIN travels with MOBILE on the RequestBuilder2
     * calls.
     */
    static final String USER = "retailer7", PASSWORD = "Seventh@789", MOBILE = "9000078901", PIN = "2468";

    /**
     * Looks the member up again on each call, so the tests see changes the app made through the
     * server.
     */
    static State.Member me() {
        return server.state.byUserName(USER);
    }

    /** Logs in, skips the top-up, taps the home tile "Reports" and then the menu's row. */
    static Activity openReport(ServerTest t, int row) {
        t.login(USER, PASSWORD, MOBILE);
        t.app.click(R.id.btnSkip);
        t.app.settle(3000);
        t.app.clickText("Reports");
        t.app.settle(3000);
        assertTrue(t.app.current instanceof Activity_Reports);
        // Returned so a test can go back to the Reports menu with finishTo after one report.
        Activity reports = t.app.current;
        row(t, row);
        return reports;
    }

    /**
     * Taps a row of the Reports list, so the current screen must be the Reports menu.
     */
    static void row(ServerTest t, int row) {
        shadowOf((ListView) t.app.current.findViewById(R.id.lvReportList)).performItemClick(row);
        t.app.settle(3000);
    }

    /** An AEPS transaction as the AEPS screens make it: started, then reported done with response code 00. */
    static String aeps(String serviceType, String amount, String customerMobile) {
        // Same two-step pattern as ReceiptTest.withdrawal, but the service type and customer
        // mobile are arguments; the returned number links the ledger rows to this transaction.
        String trnNo = RequestBuilder2.buildRequest(MOBILE, PIN, "999941057058", amount, "607094", "d", "n", "i", customerMobile,
                serviceType, "4", "s", "k").get("TRNID");
        RequestBuilder2.postFinalRequest(MOBILE, PIN, "d", "RT1007", "l", trnNo, "000001", serviceType, "010000", "REQ" + trnNo, "A1",
                "100.00", "bc", "00", "Success", "loc", "0", "T1", "k");
        return trnNo;
    }

    /**
     * Date offset from today in the dd/MM/yyyy form the date fields take; day(-1) is yesterday.
     */
    static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return new SimpleDateFormat("dd/MM/yyyy").format(c.getTime());
    }

    static String text(android.view.View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void memberLedgerShowsServerRowsPagesAndFilters() {
        // Eleven debits of 1 to 11 ensure more than one page of 10, whatever the ledger already
        // held.
        for (int i = 1; i <= 11; i++) server.state.post(me(), false, new BigDecimal("-" + i), "Ledger test move " + i);
        List<State.Ledger> rows = me().mainLedger;
        openReport(this, 0);
        assertTrue(app.current instanceof Activity_Member_Ledger);
        app.click(R.id.btnShowLedger);
        app.settle(5000);
        assertTrue(app.current instanceof Activity_Member_Ledger_Result);
        ListView list = app.current.findViewById(R.id.lstmytran);
        assertEquals(10, list.getAdapter().getCount());
        // Newest first: the top row is the last ledger entry, move 11.
        assertEquals(rows.get(rows.size() - 1).particulars, text(list.getChildAt(0), R.id.tvLedgerPerticular));
        LinearLayout pages = app.current.findViewById(R.id.linear_scroll);
        // Ceiling division gives the number of page buttons; for example 25 rows give (25 + 9) /
        // 10 = 3.
        assertEquals((rows.size() + 9) / 10, pages.getChildCount());
        pages.getChildAt(1).performClick();
        app.settle(5000);
        // Page 2 starts ten entries back, at the 11th from the end.
        assertEquals(rows.get(rows.size() - 11).particulars, text(list.getChildAt(0), R.id.tvLedgerPerticular));
        pages.getChildAt(0).performClick();
        app.settle(5000);
        // After returning to page 1, which holds moves 11 down to 2, "move 7" matches one row.
        app.type(R.id.edtfilter, "move 7");
        app.settle(1000);
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void ledgerDateChecks() {
        openReport(this, 0);
        app.type(R.id.etFromDate, day(0));
        app.type(R.id.etToDate, day(-1));
        app.click(R.id.btnShowLedger);
        assertEquals("From Date Cannot be greater than To Date .", app.toast());
        // The limit is read from DeviceHelper, so the test follows it; a range of max + 1 days is
        // refused.
        int max = com.ralsanor.Utils.DeviceHelper.getMaxLedgerDays();
        app.type(R.id.etFromDate, day(-max - 1));
        app.type(R.id.etToDate, day(0));
        app.click(R.id.btnShowLedger);
        assertEquals("You can not view more than " + max + " day's report .", app.toast());
        // Both refusals come before any request, so the ledger form stays open.
        assertTrue(app.current instanceof Activity_Member_Ledger);
    }

    @Test
    public void aepsLedgerShowsTheWithdrawalCredit() {
        String trnNo = aeps("3", "300", "9988776655");
        List<State.Ledger> rows = me().aepsLedger;
        openReport(this, 2);
        assertTrue(app.current instanceof Activity_AEPS_Member_Ledger);
        app.click(R.id.btnShowHistory);
        app.settle(5000);
        assertTrue(app.current instanceof Activity_AEPS_Member_Ledger_Result);
        ListView list = app.current.findViewById(R.id.lstmytran);
        // Capped at 10, the page size.
        assertEquals(Math.min(rows.size(), 10), list.getAdapter().getCount());
        // The newest row is the withdrawal just made, named by service and transaction number.
        assertEquals("Cash Withdrawal, Trn " + trnNo, text(list.getChildAt(0), R.id.tvLedgerPerticular));
        assertEquals(State.fmt(rows.get(rows.size() - 1).balance), text(list.getChildAt(0), R.id.tvLedgerBalance));
    }

    @Test
    public void discountMatrixAndEarningReportFollowTheServer() {
        aeps("3", "200", "9988776655");
        Activity reports = openReport(this, 4);
        assertTrue(app.current instanceof Activity_Discount_Matrix);
        ListView matrix = app.current.findViewById(R.id.lvDiscountMatrix);
        // Waits up to 100 settles of 100 ms for the matrix to receive rows.
        for (int i = 0; i < 100 && (matrix.getAdapter() == null || matrix.getAdapter().getCount() == 0); i++) app.settle(100);
        assertTrue(AppDriver.texts(matrix).contains(State.fmt(me().discount)));
        // Closes screens back to the Reports menu, so the next row tap finds lvReportList.
        app.finishTo(reports);
        row(this, 5);
        app.click(R.id.btnShowDView);
        app.settle(5000);
        assertTrue(app.current instanceof Activity_DiscountView_Result);
        int count = 0;
        BigDecimal earned = BigDecimal.ZERO;
        // The expected totals count only successful AEPS transactions, those with an Aadhaar
        // number, and add up their discount.
        for (State.Txn t : me().txns) {
            if (t.aadhaar == null || !t.status.equals("Success")) continue;
            count++;
            earned = earned.add(t.discount);
        }
        assertEquals(String.valueOf(count), ((TextView) app.current.findViewById(R.id.tv_total_trnNo)).getText().toString());
        // contains is used because the commission label may carry text around the amount.
        assertTrue(((TextView) app.current.findViewById(R.id.tv_total_Commission)).getText().toString().contains(State.fmt(earned)));
        // the page buttons ask again in the same namespace as page 1
        ListView list = app.current.findViewById(R.id.lvRetailerDic);
        // Row count before the page-1 button is tapped, for comparison with the count after it.
        int rows = list.getAdapter().getCount();
        ((LinearLayout) app.current.findViewById(R.id.linear_scroll)).getChildAt(0).performClick();
        app.settle(5000);
        assertEquals(rows, list.getAdapter().getCount());
        assertTrue(rows > 0);
    }
}
