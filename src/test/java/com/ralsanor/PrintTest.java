/*
 * Prints receipts on the RD service path and checks what RdServiceStandIn recorded. It covers the
 * line texts and font flags of a receipt opened from the AEPS history, the toast shown when no RD
 * activity can be resolved, and the amount, number and balance printed from a withdrawal-success
 * screen. The first two tests build their transaction with ReceiptTest.withdrawal and reach it
 * with ReceiptTest.openReceipt. The device is chosen through a shared preference before the
 * receipt opens. RdServiceStandIn keeps its last print in static fields, so it is reset after each
 * test.
 */
package com.ralsanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralsanor.rdservice.PostAuthPrint;
import com.ralsanor.rdservice.RdServiceStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import server.State;

/** Printing a receipt on the Evolute device: the receipt text goes to its RD service (POSTAUTH) and is read back there. */
@RunWith(RobolectricTestRunner.class)
public class PrintTest extends ServerTest {

    @After
    public void resetRdService() {
        // lastPrint and lastPrinted are static and would otherwise carry one test's output into
        // the next.
        RdServiceStandIn.reset();
    }

    /** The Evolute device is the one chosen in the app's device settings. */
    private void chooseEvolute() {
        // commit writes synchronously, so the setting is stored before the receipt screen reads
        // it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("prefEvolute", true).commit();
    }

    /** Taps the print button of the receipt and then the dialog's "Print" choice (the other is "PDF"). */
    private void printOnDevice() {
        app.click(R.id.ibPrint);
        // Asserting the option dialog first makes a missing dialog fail here instead of turning
        // into a silent miss inside tap.
        assertTrue(AppDriver.texts(app.dialog().getWindow().getDecorView()).contains("Select Print Option."));
        tap(app.dialog().getWindow().getDecorView(), "Print");
    }

    /**
     * Depth-first search of the view tree for a TextView whose text matches exactly. It returns
     * that view's performClick result, so a match whose click returns false lets the search go on
     * through later siblings. It returns false when nothing matches.
     */
    private static boolean tap(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v.performClick();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (tap(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void receiptPrintSendsItsLinesToTheDevice() {
        State.Txn t = ReceiptTest.withdrawal("1250");
        chooseEvolute();
        ReceiptTest.openReceipt(this, t);
        printOnDevice();
        // answerRdService gives back the intent the app sent to the RD service; its action tells
        // which request was made.
        Intent sent = app.answerRdService();
        assertEquals(RdServiceStandIn.POSTAUTH, sent.getAction());
        List<String> printed = RdServiceStandIn.lastPrint.texts();
        // Each expected string must be a whole entry of the printed texts. The 1250 amount must
        // show as 1250.00, and the balance, STAN and auth code given to postFinalRequest in
        // withdrawal must come through unchanged.
        for (String line : new String[]{"Transaction Amount : 1250.00", "A/C Balance : 7350.25", "mATM Req ID : " + t.requestId,
                "STAN : 000123", "UIDAI Auth. Code :", "AUTH" + t.trnNo, "Agent Id : RT1001", "Sharma Telecom", "Response Message :", "Approved"}) {
            assertTrue(line + " in " + printed, printed.contains(line));
        }
        // font 15: the wide rotated font, 42 characters a line
        for (PostAuthPrint.Line line : RdServiceStandIn.lastPrint.lines) {
            assertEquals(15, line.font);
            assertTrue(line.wide && line.rotated && !line.bold);
        }
    }

    @Test
    public void withoutAnRdServiceTheAppSaysSo() {
        State.Txn t = ReceiptTest.withdrawal("300");
        chooseEvolute();
        ReceiptTest.openReceipt(this, t);
        // Removing the RD activity of every listed package leaves the print intent with nowhere to
        // go, which is the case that produces the toast.
        for (String pkg : RdServiceStandIn.PACKAGES) {
            shadowOf(app.current.getPackageManager()).removeActivity(new ComponentName(pkg, pkg + ".RdServiceActivity"));
        }
        printOnDevice();
        assertEquals("No RD Service Available", app.toast());
    }

    @Test
    public void withdrawalReceiptPrintSendsAmountAndTransactionNumber() {
        login("retailer1", "Pass@123", "9876543210");
        // Opens the success screen directly with the extras it reads, without a real withdrawal.
        // The balance is passed as "9100.5" and expected back as "9100.50", so the print path
        // reformats it.
        app.open(new Intent(app.current, Activity_Withdraw_Success.class).putExtra("FromWithdrawConfirm", "true")
                .putExtra("UserAmount", "400.00").putExtra("KEY_ACC_BALANCE", "9100.5").putExtra("TrnId", "100077")
                .putExtra("SelectedBankName", "State Bank of India").putExtra("UserMaskedAdhaarNo", "XXXXXXXX7058")
                .putExtra("TrnDate", "18/12/2026 10:15:00").putExtra("ResponseCode", "00").putExtra("ResponseMessage", "Approved")
                .putExtra("ServiceType", 3).putExtra("KEY_DEVICE_TYPE", 3).putExtra("DeviceName", "IDENTI5")
                .putExtra("MacAddress", "00:11:22:33:44:55"));
        app.click(R.id.btnPrint);
        assertEquals(RdServiceStandIn.POSTAUTH, app.answerRdService().getAction());
        // lastPrinted holds the plain strings that were sent; joined with newlines, they are
        // searched as one text.
        String printed = String.join("\n", RdServiceStandIn.lastPrinted);
        assertTrue(printed, printed.contains("400.00") && printed.contains("100077") && printed.contains("9100.50"));
    }
}
