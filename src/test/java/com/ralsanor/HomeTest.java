/*
 * Checks the Home screen against the server's state. It covers balance refresh and its error
 * replies, the drawer items with the back and logout questions, Contact Us and About Us content,
 * the grid tiles, and My account's SMS PIN reset. toHome logs in past the top-up screen and
 * returns the server's member record. refresh taps the refresh icon and waits for the progress
 * dialog to close, and drawer opens the drawer and taps an item by its text. Tests change server
 * state directly (aepsBalance, blocked, down, smsPin) and restore it in finally blocks, so later
 * steps and tests see a normal server.
 */
package com.ralsanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.math.BigDecimal;

import server.State;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends ServerTest {

    /** Logs in and skips the top-up screen the login opens, to Home. */
    private State.Member toHome(String user, String password, String mobile) {
        login(user, password, mobile);
        app.click(R.id.btnSkip);
        app.settle(3000);
        assertTrue(app.current instanceof Activity_Home);
        // Returns the server's record so tests can change that member's state between calls.
        return server.state.byUserName(user);
    }

    private String text(int id) {
        return ((TextView) app.current.findViewById(id)).getText().toString();
    }

    /** Taps refresh and waits for the reply (the progress dialog closes). */
    private void refresh() {
        app.click(R.id.ivRefreshBalance);
        Dialog progress = app.dialog();
        // The progress dialog is taken right after the tap. Polling in 100 ms steps, at most 150
        // times, waits for the reply.
        for (int i = 0; i < 150 && progress.isShowing(); i++) app.settle(100);
    }

    private void drawer(int item) {
        app.click(R.id.btnNavigationDrawer);
        app.clickText(app.current.getString(item));
        app.settle(3000);
    }

    @Test
    public void refreshShowsAndSavesServerBalances() {
        State.Member m = toHome("retailer6", "Sixth@678", "9000067890");
        assertEquals(State.fmt(m.aepsBalance), text(R.id.tvBalance));
        // a credit the server booked since the login
        m.aepsBalance = m.aepsBalance.add(new BigDecimal("25.50"));
        refresh();
        assertEquals(State.fmt(m.aepsBalance), text(R.id.tvBalance));
        app.clickText("Wallet top-up");
        app.settle(3000);
        // The top-up screen shows the refreshed AEPS balance and the main balance from the server.
        assertEquals(State.fmt(m.aepsBalance), text(R.id.tvServerBalance));
        assertEquals(State.fmt(m.balance), text(R.id.tvMainBalance));
    }

    @Test
    public void refreshReplyCodes() {
        State.Member m = toHome("retailer6", "Sixth@678", "9000067890");
        String shown = text(R.id.tvBalance);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // For a blocked member, the refresh reply changes nothing shown and raises no alert, so
        // the balance text and the latest alert stay as they were.
        m.blocked = true;
        try {
            refresh();
        } finally {
            m.blocked = false;
        }
        assertEquals(shown, text(R.id.tvBalance));
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());

        // A server that is down leads to the app's retry message.
        server.state.down = true;
        try {
            app.click(R.id.ivRefreshBalance);
            assertEquals("The server is temporarily unable to process your request. Try again later.", alertMessage());
        } finally {
            server.state.down = false;
        }

        String pin = m.smsPin;
        m.smsPin = "0000"; // the PIN the app holds is no longer the member's
        try {
            app.click(R.id.ivRefreshBalance);
            assertEquals("Session expired. Please login again.", alertMessage());
        } finally {
            m.smsPin = pin;
        }
        // Confirming the session-expired alert returns to login.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle(3000);
        assertTrue(app.current instanceof Activity_Login);
    }

    @Test
    public void drawerItemsAndBack() {
        toHome("retailer1", "Pass@123", "9876543210");
        Activity home = app.current;
        drawer(R.string.Tell_A_Friend);
        assertTrue(app.current instanceof Activity_Tell_A_Friend);
        // Points app.current back at Home, so the next drawer tap uses Home's drawer and not the
        // screen just opened.
        app.current = home;
        drawer(R.string.Faqs);
        assertTrue(app.current instanceof Activity_FAQ);
        // The FAQ list has one group for each entry of faq_questions.
        assertEquals(app.current.getResources().getStringArray(R.array.faq_questions).length,
                ((ExpandableListView) app.current.findViewById(R.id.expLvFaq)).getExpandableListAdapter().getGroupCount());
        app.current = home;
        drawer(R.string.home);
        // The Home item keeps the same activity instead of opening a new one.
        assertSame(home, app.current);
        assertEquals(State.fmt(server.state.byUserName("retailer1").aepsBalance), text(R.id.tvBalance));

        drawer(R.string.Logout);
        assertEquals("Do You Really Want To Exit ?", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        // The negative answer to the logout question keeps the session.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // Back asks the same question and leaves Home open behind it
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // A new dialog shows, and Home does not finish behind it.
        assertNotEquals(before, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(home.isFinishing());
        // The positive answer logs out to the login screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle(3000);
        assertTrue(app.current instanceof Activity_Login);
    }

    @Test
    public void contactUsShowsServerDetails() {
        toHome("retailer1", "Pass@123", "9876543210");
        drawer(R.string.Contact_Us);
        assertTrue(app.current instanceof Activity_Contact_Us);
        // Waits, up to 15 s in 100 ms steps, for the details to arrive.
        for (int i = 0; i < 150 && text(R.id.tvWebsite).isEmpty(); i++) app.settle(100);
        assertEquals(server.getBaseUrl(), text(R.id.tvWebsite));
        assertEquals("support@localhost", text(R.id.tvEmail));
        // The contact number is "1800" followed by the first member's memberNo.
        assertEquals("1800" + server.state.members.get(0).memberNo, text(R.id.tvContactNo));
    }

    @Test
    public void aboutUsShowsServerPage() {
        toHome("retailer1", "Pass@123", "9876543210");
        drawer(R.string.About_Us);
        assertTrue(app.current instanceof Activity_About_Us);
        WebView page = (WebView) app.current.findViewById(R.id.webAboutUs);
        // Waits until the page has been loaded with loadDataWithBaseURL. The HTML must include
        // retailer1's firm name.
        for (int i = 0; i < 150 && shadowOf(page).getLastLoadDataWithBaseURL() == null; i++) app.settle(100);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains(server.state.byUserName("retailer1").firm));
    }

    /** retailer1 has no AutoNEFT tile: the tiles after its place still open their own screens. */
    @Test
    public void gridTilesOpenTheirScreens() {
        toHome("retailer1", "Pass@123", "9876543210");
        Activity home = app.current;
        // Each tile is tapped by its label. app.current is reset to Home between taps.
        app.clickText("Reports");
        app.settle(3000);
        assertTrue(app.current instanceof Activity_Reports);
        app.current = home;
        app.clickText("Wallet top-up");
        app.settle(3000);
        assertTrue(app.current instanceof Activity_WalletTopUp);
        app.current = home;
        app.clickText("My account");
        app.settle(3000);
        assertTrue(app.current instanceof Activity_MyAccount);
        // My account lists seven rows.
        assertEquals(7, ((ListView) app.current.findViewById(R.id.lvAccountList)).getAdapter().getCount());
    }

    @Test
    public void myAccountRow4SendsNewSmsPinAndLogsOut() {
        State.Member m = toHome("retailer6", "Sixth@678", "9000067890");
        String pin = m.smsPin;
        app.clickText("My account");
        app.settle(3000);
        ListView rows = (ListView) app.current.findViewById(R.id.lvAccountList);
        // The row view is built from the adapter, so the click does not depend on the list having
        // laid out row 4.
        rows.performItemClick(rows.getAdapter().getView(4, null, rows), 4, 4);
        assertEquals("Your new SMS PIN has been sent to your registered mobile number. Please login again.", alertMessage());
        // The server's SMS PIN has changed, and the app asks the user to log in again.
        assertNotEquals(pin, m.smsPin);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle(3000);
        assertTrue(app.current instanceof Activity_Login);
    }
}
