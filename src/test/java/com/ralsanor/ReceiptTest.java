/*
 * Creates AEPS withdrawals through RequestBuilder2 against the test server, then reaches each
 * receipt through Reports and the transaction history. It checks the receipt's detail list, its
 * saved and shared PNG files named after the transaction number, and the server's message for an
 * unknown number. withdrawal and openReceipt are static, so PrintTest reuses them with its own
 * ServerTest instance.
 */
package com.ralsanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ArrayList;
import java.util.List;

import com.ralsanor.Utils.RequestBuilder2;

import server.State;

@RunWith(RobolectricTestRunner.class)
public class ReceiptTest extends ServerTest {

    /** A withdrawal of retailer1 made through the server's own calls (started, then reported done with code 00). */
    static State.Txn withdrawal(String amount) {
        // buildRequest starts the transaction, and its result map carries the server's number
        // under TRNID; postFinalRequest must then be given that same number.
        String trnNo = RequestBuilder2.buildRequest("9876543210", "1234", "999941057058", amount, "607094", "d", "n", "i",
                "9812345678", "3", "4", "s", "k").get("TRNID");
        // Reports the transaction done with code 00 and Approved. STAN 000123 and balance 7350.25
        // reappear on the receipt and the print, and the REQ and AUTH values built from trnNo stay
        // distinct for each transaction.
        RequestBuilder2.postFinalRequest("9876543210", "1234", "d", "RT1001", "l", trnNo, "000123", "3", "010000", "REQ" + trnNo,
                "AUTH" + trnNo, "7350.25", "bc", "00", "Approved", "loc", "0", "T1", "k");
        // Returns the member's stored transaction with that number; an AssertionError instead of
        // null stops the test where the lookup failed.
        for (State.Txn t : server.state.byUserName("retailer1").txns) if (t.trnNo.equals(trnNo)) return t;
        throw new AssertionError("no transaction " + trnNo);
    }

    /** Logs in and opens the transaction's receipt from its row in the AEPS transaction history (Reports, row 1). */
    static void openReceipt(ServerTest test, State.Txn t) {
        AppDriver app = test.app;
        test.login("retailer1", "Pass@123", "9876543210");
        // Skips the wallet top-up screen that follows login.
        app.click(R.id.btnSkip);
        app.settle(3000);
        app.clickText("Reports");
        app.settle(3000);
        // Row 1 of the Reports list opens the AEPS transaction history.
        shadowOf((ListView) app.current.findViewById(R.id.lvReportList)).performItemClick(1);
        app.settle(3000);
        // A range from today to today covers the withdrawal just made.
        String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        app.type(R.id.etFromDate, today);
        app.type(R.id.etToDate, today);
        app.click(R.id.btnShowHistory);
        app.settle(5000);
        ListView rows = (ListView) app.current.findViewById(R.id.lvTranHistory);
        // Only rows already laid out are children of the ListView. If none of them holds the
        // number, nothing is clicked and the instanceof check below fails.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (AppDriver.texts(rows.getChildAt(i)).contains(t.trnNo)) {
                rows.getChildAt(i).findViewById(R.id.btnViewReceipt).performClick();
                break;
            }
        }
        app.settle(5000);
        assertTrue(app.current instanceof Activity_TransactionReceiptDetails);
    }

    @Test
    public void rowReceiptShowsTheServersDetails() {
        State.Txn t = withdrawal("1500");
        openReceipt(this, t);
        ListView list = (ListView) app.current.findViewById(R.id.lvTranStatusInfo);
        List<String> shown = new ArrayList<>();
        // getView is called for every adapter position, so entries that would be off screen are
        // checked as well.
        for (int i = 0; i < list.getAdapter().getCount(); i++) shown.addAll(AppDriver.texts(list.getAdapter().getView(i, null, list)));
        // The 1500 amount shows as 1500.00, and the balance is the 7350.25 reported in withdrawal.
        String[] expected = {t.date, "T1001", "RT1001", "Ravi Kumar Sharma", "Jaipur", "XXXXXXXX7058", "000123", t.requestId,
                "AUTH" + t.trnNo, "Success", "1500.00", "7350.25", "00", "Approved"};
        for (String value : expected) assertTrue(value + " in " + shown, shown.contains(value));
    }

    @Test
    public void savedAndSharedReceiptsAreNamedByTransaction() {
        State.Txn t = withdrawal("200");
        openReceipt(this, t);
        app.click(R.id.ibSave);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // A non-zero length shows the receipt image was written, not only that the file was
        // created.
        assertTrue(new File(pictures, "aepsreceipts/Receipt_" + t.trnNo + ".png").length() > 0);
        assertEquals("Receipt Saved!", app.toast());

        app.click(R.id.ibShare);
        // Share starts a chooser, and the ACTION_SEND intent travels inside it as EXTRA_INTENT.
        Intent chooser = shadowOf(app.current).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Shared copies go to a separate folder from saved ones, with the same file name.
        assertEquals(new File(pictures, "aepssharereceipts/Receipt_" + t.trnNo + ".png").getPath(), image.getPath());
        assertTrue(new File(image.getPath()).length() > 0);
    }

    @Test
    public void unknownTransactionShowsServersMessage() {
        login("retailer1", "Pass@123", "9876543210");
        app.open(new Intent(app.current, Activity_TransactionReceiptDetails.class)
                .putExtra("TrnNo", "0").putExtra("CustMobileNo", "9812345678").putExtra("ServiceType", "Cash Withdrawal"));
        assertEquals("Transaction not found.", alertMessage());
    }
}
