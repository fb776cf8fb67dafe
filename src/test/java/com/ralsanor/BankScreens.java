package com.ralsanor;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import server.State;

/**
 * Base of the own-bank-account, withdraw-to-bank and Auto NEFT tests: they log in as member retailer4
 * (Auto NEFT on), whose accounts, AEPS wallet and settings they change (read from the server's state).
 */
public abstract class BankScreens extends ServerTest {

    protected State.Member me() {
        return server.state.byUserName("retailer4");
    }

    /** Logs in, skips the top-up and taps the home tile at index (of R.array.home_Screen_RBL). */
    protected void openTile(int index) {
        login("retailer4", me().password, me().mobile);
        assertTrue(app.current instanceof Activity_WalletTopUp);
        app.click(R.id.btnSkip);
        app.settle(3000);
        tapTile(index);
    }

    protected void tapTile(int index) {
        String label = app.current.getResources().getStringArray(R.array.home_Screen_RBL)[index];
        GridView grid = (GridView) app.current.findViewById(R.id.gridHome);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (((TextView) cell.findViewById(R.id.tv_servicename)).getText().toString().equals(label)) {
                cell.findViewById(R.id.gridLinear).performClick();
            }
        }
        app.settle(3000);
    }

    private Dialog seen;

    /** Waits (up to 15 s) for a dialog with a button named button, not read before, and returns its texts. */
    protected List<String> dialogTexts(String button) {
        for (int i = 0; i < 150; i++) {
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != seen && d != null && d.isShowing() && find(d.getWindow().getDecorView(), button) != null) {
                seen = d;
                return AppDriver.texts(d.getWindow().getDecorView());
            }
            app.settle(100);
        }
        return null;
    }

    /** Taps the button named button on the latest dialog and follows the screen it opens. */
    protected void tap(String button) {
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button).performClick();
        app.settle(3000);
    }

    private static View find(View v, String text) {
        if (v instanceof Button && ((Button) v).getText().toString().equalsIgnoreCase(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
