package com.ralsanor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import server.State;

/**
 * Base of the profile and security tests: they log in as member retailer3, whose password, PIN,
 * mobile number and e-mail these tests change (read from the server's state, never assumed).
 */
public abstract class AccountScreens extends ServerTest {

    protected State.Member me() {
        return server.state.byUserName("retailer3");
    }

    /** Logs in, skips the top-up, taps the home tile "My account" and then the row of that menu. */
    protected void openAccountRow(int row) {
        login("retailer3", me().password, me().mobile);
        assertTrue(app.current instanceof Activity_WalletTopUp);
        app.click(R.id.btnSkip);
        app.settle(3000);
        app.clickText(app.current.getResources().getStringArray(R.array.home_Screen_RBL)[7]);
        app.settle(3000);
        assertTrue(app.current instanceof Activity_MyAccount);
        shadowOf((ListView) app.current.findViewById(R.id.lvAccountList)).performItemClick(row);
        app.settle(3000);
    }

    private Dialog seen;

    /** Waits (up to 15 s) for a dialog with an OK button not read before and returns its texts. */
    protected List<String> dialogTexts() {
        for (int i = 0; i < 150; i++) {
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != seen && d != null && d.isShowing() && findText(d.getWindow().getDecorView(), "OK") != null) {
                seen = d;
                return AppDriver.texts(d.getWindow().getDecorView());
            }
            app.settle(100);
        }
        return null;
    }

    /** Asserts that the next dialog shows text. */
    protected void assertDialogShows(String text) {
        List<String> shown = dialogTexts();
        assertTrue(text + " not in " + shown, shown != null && shown.contains(text));
    }

    /** Taps OK on the latest dialog and follows the screen it opens. */
    protected void ok() {
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK").performClick();
        app.settle(3000);
    }

    private static View findText(View v, String text) {
        if (v instanceof Button && ((Button) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
