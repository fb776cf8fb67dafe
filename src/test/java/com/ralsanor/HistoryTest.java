/*
 * Checks the histories reached from the Reports menu against transactions booked on the server. It
 * uses ReportsTest's static helpers to book AEPS transactions, open report rows, read row texts
 * and find the member. txns lists one service's transactions with the newest first. Each list's
 * top row is compared with that list's first entry. The tests cover AEPS history filtered by type
 * with paging and a status check, wallet history for a typed mobile with a complaint, and the
 * money transfer page with its history. The history is opened through a simulated ripple tap.
 */
package com.ralsanor;

import static com.ralsanor.ReportsTest.aeps;
import static com.ralsanor.ReportsTest.me;
import static com.ralsanor.ReportsTest.openReport;
import static com.ralsanor.ReportsTest.row;
import static com.ralsanor.ReportsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import server.State;

/** The Reports menu's histories: AEPS transactions, the AEPS wallet (with complaints) and money transfers. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest extends ServerTest {

    private List<State.Txn> txns(String service) {
        List<State.Txn> out = new ArrayList<>();
        // add(0, t) reverses the server's order. Transactions booked as A, B, C give [C, B, A], so
        // index 0 is the latest.
        for (State.Txn t : me().txns) if (t.serviceName.equals(service)) out.add(0, t);
        return out;
    }

    @Test
    public void aepsHistoryByTypeWithPagesAndStatusCheck() {
        // Books ten transactions for amounts "100" to "109" and one more with other arguments.
        for (int i = 0; i < 10; i++) aeps("3", "10" + i, "9988776655");
        aeps("1", "0", "9988776655");
        List<State.Txn> withdrawals = txns("Cash Withdrawal");
        openReport(this, 1);
        Spinner type = app.current.findViewById(R.id.spnTrnType);
        type.setSelection(3);
        // The selection listener is called directly, so the form gets position 3 at once.
        type.getOnItemSelectedListener().onItemSelected(type, null, 3, 3);
        app.click(R.id.btnShowHistory);
        app.settle(5000);
        assertTrue(app.current instanceof Activity_Aeps_TrnHistory_Detail);
        ListView list = app.current.findViewById(R.id.lvTranHistory);
        // One page holds ten rows.
        assertEquals(10, list.getAdapter().getCount());
        for (int i = 0; i < list.getChildCount(); i++) assertEquals("WITHDRAW", text(list.getChildAt(i), R.id.tvServiceType));
        assertEquals(withdrawals.get(0).trnNo, text(list.getChildAt(0), R.id.tvTrnNo));
        LinearLayout pages = app.current.findViewById(R.id.linear_scroll);
        // There is one page button for each started group of ten. For example, 23 withdrawals give
        // (23 + 9) / 10 = 3 buttons.
        assertEquals((withdrawals.size() + 9) / 10, pages.getChildCount());
        list.getChildAt(0).findViewById(R.id.btnCheckStatus).performClick();
        assertEquals("Transaction " + withdrawals.get(0).trnNo + " status: Success. Success.", alertMessage());
        // The second page button loads the rows from index 10 of the newest-first list onward.
        pages.getChildAt(1).performClick();
        app.settle(5000);
        assertEquals(withdrawals.get(10).trnNo, text(list.getChildAt(0), R.id.tvTrnNo));
    }

    @Test
    public void walletHistoryOfTheTypedMobileTakesAComplaint() {
        // The second booking uses another mobile number, so the filter must leave only the first.
        String trnNo = aeps("3", "150", "9811100001");
        aeps("3", "160", "9811100002");
        openReport(this, 6);
        app.type(R.id.etMobileNoHistory, "9811100001");
        app.click(R.id.btnShowHistory);
        app.settle(5000);
        assertTrue(app.current instanceof Activity_AEPS_Wallet_History_Result);
        ListView list = app.current.findViewById(R.id.lvWalletHistory);
        assertEquals(1, list.getAdapter().getCount());
        // The row's customer text embeds the transaction number between "-TrnNo.-" and "-".
        assertTrue(text(list.getChildAt(0), R.id.tv_CustNo).contains("-TrnNo.-" + trnNo + "-"));
        list.getChildAt(0).findViewById(R.id.btnComplaintStatusList).performClick();
        assertEquals("Complaint C" + trnNo + " registered for transaction " + trnNo + ".", alertMessage());
        // The server records the complaint number, "C" followed by the transaction number, on that
        // transaction.
        assertEquals("C" + trnNo, txns("Cash Withdrawal").stream().filter(t -> t.trnNo.equals(trnNo)).findFirst().get().complaint);
    }

    /** A finger tap on a ripple-wrapped view: the press, then the ripple's frames until it completes. */
    private void tapRipple(int rippleId) {
        View ripple = app.current.findViewById(rippleId);
        long t = SystemClock.uptimeMillis();
        // The press and the release are 50 ms apart at point (10, 10) of the view.
        ripple.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ripple.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // The bitmap is at least 1x1, since Bitmap.createBitmap rejects a width or height of zero
        // and the view may not be laid out.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(ripple.getWidth(), 1), Math.max(ripple.getHeight(), 1), Bitmap.Config.ARGB_8888));
        Activity before = app.current;
        // Draws frames 20 ms apart, at most 200 times, until the current activity changes. The
        // ripple passes the click on only as its animation completes.
        for (int i = 0; i < 200 && app.current == before; i++) {
            ripple.draw(canvas);
            app.settle(20);
        }
    }

    @Test
    public void moneyTransferPageAndItsHistory() {
        Activity reports = openReport(this, 7);
        assertTrue(app.current instanceof Activity_Money_Transfer);
        String url = shadowOf((WebView) app.current.findViewById(R.id.webviewmoneytransfer)).getLastLoadedUrl();
        assertEquals(server.getBaseUrl() + "MoneyTransfer", url);
        // The page's cookie carries the member's mobile as the JSON field MobileNo.
        assertTrue(CookieManager.getInstance().getCookie(url).contains("\"MobileNo\":\"" + ReportsTest.MOBILE + "\""));
        // Books a money transfer with a beneficiary name that the history must show.
        server.state.txn(me(), "Money Transfer", new BigDecimal("250.00")).holder = "Sunita Jain";

        app.finishTo(reports);
        row(this, 8);
        assertTrue(app.current instanceof Activity_Money_Transfer_Trans_History);
        tapRipple(R.id.rippleSubmitHistory);
        assertTrue(app.current instanceof Activity_Money_Transfer_Trnshistory_Result);
        ListView list = app.current.findViewById(R.id.lvMTTrnHistory);
        // The history shows at most ten rows.
        assertEquals(Math.min(txns("Money Transfer").size(), 10), list.getAdapter().getCount());
        assertTrue(text(list.getChildAt(0), R.id.tvBeneName).contains("Sunita Jain"));
    }
}
