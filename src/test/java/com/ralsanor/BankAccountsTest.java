/*
 * Robolectric tests of a member's own bank accounts, checked against the test server's state.
 * openList reaches the list screen through My account. row builds the adapter's rows to find one
 * by account number, and saved reads the member's record on the server. The update and delete
 * tests put their account straight into the server's state with a time-based number, then act on
 * its row and check both the record and the list.
 */
package com.ralsanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralsanor.Pojo.MemberBankListUserData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.State;

/** Own bank accounts: My account row 6 lists them; its add button, and each row's edit and delete icons. */
@RunWith(RobolectricTestRunner.class)
public class BankAccountsTest extends BankScreens {

    private ListView openList() {
        openTile(7);
        // Row 6 of the My account menu opens the list of own bank accounts.
        shadowOf((ListView) app.current.findViewById(R.id.lvAccountList)).performItemClick(6);
        app.settle(3000);
        assertTrue(app.current instanceof Activity_View_Self_Bank_List);
        return (ListView) app.current.findViewById(R.id.lvSelfBankList);
    }

    /** The row the list's adapter makes for account accountNo (wherever it is scrolled), or null. */
    private static View row(ListView list, String accountNo) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Calling the adapter with a null convertView builds a fresh row for every position,
            // so rows scrolled off screen are found too. The shown number is trimmed before
            // comparing.
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.tvAccountNo)).getText().toString().trim().equals(accountNo)) return row;
        }
        return null;
    }

    private State.SelfBank saved(String accountNo) {
        for (State.SelfBank b : me().banks) if (b.accountNo.equals(accountNo)) return b;
        return null;
    }

    private void fill(String branch, String holder, String accountNo, String ifsc) {
        app.type(R.id.etBranchName, branch);
        app.type(R.id.etAccountHolder, holder);
        app.type(R.id.etAccountNo, accountNo);
        app.type(R.id.etIfscCode, ifsc);
    }

    @Test
    public void addedAccountShowsInList() {
        openList();
        app.click(R.id.fabAddSelfBank);
        app.settle(3000);
        assertTrue(app.current instanceof Activity_Add_Self_Bank);
        Spinner banks = (Spinner) app.current.findViewById(R.id.spMemberBanks);
        // The bank is chosen by the spinner item's text, and the short settle lets the selection
        // take effect.
        for (int i = 0; i < banks.getCount(); i++) if (banks.getItemAtPosition(i).toString().equals("ICICI Bank")) banks.setSelection(i);
        app.settle(500);
        // The number changes from run to run: it is the last ten digits of the clock in
        // milliseconds, with no leading zeros, so 1700000000123 gives "123".
        String accountNo = String.valueOf(System.currentTimeMillis() % 10000000000L);
        fill("Sardarpura", "Kiran Mehta", accountNo, "ICIC0000123");
        app.click(R.id.btnAdd);
        assertTrue(dialogTexts("OK").contains("Bank account added successfully."));
        tap("OK");
        assertTrue(app.current instanceof Activity_View_Self_Bank_List);
        ListView list = (ListView) app.current.findViewById(R.id.lvSelfBankList);
        assertEquals(me().banks.size(), list.getAdapter().getCount());
        View row = row(list, accountNo);
        assertEquals("ICICI Bank", ((TextView) row.findViewById(R.id.tvBankName)).getText().toString());
        // The branch column joins the branch name and the IFSC with "-IFSCC-".
        assertEquals("Sardarpura-IFSCC-ICIC0000123", ((TextView) row.findViewById(R.id.tvBranchName)).getText().toString());
        // The server stores the id of the bank picked, which is expected to be "508534" for ICICI
        // Bank.
        assertEquals("508534", saved(accountNo).bankId);
    }

    @Test
    public void emptyFieldIsRefusedBeforeSending() {
        openList();
        int before = me().banks.size();
        app.click(R.id.fabAddSelfBank);
        app.settle(3000);
        fill("Sardarpura", "Kiran Mehta", "99887766", "");
        app.click(R.id.btnAdd);
        app.settle(1000);
        assertEquals("Please Enter IFSC Code", app.toast());
        // The empty IFSC is caught on the device: a toast names it, and the server's list keeps
        // its size.
        assertEquals(before, me().banks.size());
    }

    @Test
    public void updatedAccountKeepsItsNumberAndChangesBranch() {
        // The account is added to the server's state directly, with bank id 607094 and a number
        // made of "61" plus eight clock digits, so the app first sees it when the list loads.
        State.SelfBank b = server.state.addSelfBank(me(), "607094", "Paota", "Kiran Mehta", "61" + System.currentTimeMillis() % 100000000L, "SBIN0007788");
        View row = row(openList(), b.accountNo);
        row.findViewById(R.id.ivEdit).performClick();
        app.settle(3000);
        assertTrue(app.current instanceof Activity_Update_Self_Bank);
        assertEquals(b.accountNo, ((TextView) app.current.findViewById(R.id.etAccountNo)).getText().toString());
        // The update form is expected to open prefilled with the saved number, and with the bank
        // shown as State Bank of India.
        assertEquals("State Bank of India", ((Spinner) app.current.findViewById(R.id.spMemberBanks)).getSelectedItem().toString());
        app.type(R.id.etBranchName, "Ratanada");
        app.click(R.id.btnAdd);
        assertTrue(dialogTexts("OK").contains("Bank account updated successfully."));
        tap("OK");
        assertTrue(app.current instanceof Activity_View_Self_Bank_List);
        assertEquals("Ratanada", saved(b.accountNo).branch);
        // Only the branch changes, and the bank id keeps its saved value.
        assertEquals("607094", saved(b.accountNo).bankId);
    }

    @Test
    public void deletedAccountLeavesList() {
        State.SelfBank b = server.state.addSelfBank(me(), "606985", "Mandore", "Kiran Mehta", "62" + System.currentTimeMillis() % 100000000L, "PUNB0112200");
        row(openList(), b.accountNo).findViewById(R.id.ivDelete).performClick();
        app.settle(500);
        // Tapping the delete icon is followed by a dialog, and the test taps its Delete button.
        tap("Delete");
        assertTrue(dialogTexts("OK").contains("Bank account deleted successfully."));
        tap("OK");
        assertTrue(app.current instanceof Activity_View_Self_Bank_List);
        assertNull(saved(b.accountNo));
        ListView list = (ListView) app.current.findViewById(R.id.lvSelfBankList);
        // Each adapter item is checked by account number, so the deleted account must appear at no
        // position.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            assertFalse(((MemberBankListUserData) list.getAdapter().getItem(i)).getAccountNo().equals(b.accountNo));
        }
    }
}
