/*
 * Makes one AEPS balance inquiry, returns home and opens the mini statement. The test then checks
 * that the list holds as many rows as the member has AEPS transactions, with the newest on top.
 */
package com.ralsanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.State;

@RunWith(RobolectricTestRunner.class)
public class MiniStatementTest extends ServerTest {

    @Test
    public void listsTodaysAepsTransactionsNewestFirst() throws Exception {
        AepsScreens.device(false, server);
        login("retailer1", "Pass@123", "9876543210");
        BalanceInquiryTest.inquire(app, "State Bank of India", "999941057058");
        State.Member m = server.state.byMobile("9876543210");
        int aeps = 0;
        // Only transactions carrying an Aadhaar number count, which is how AEPS entries are told
        // apart from other entries in the member's list.
        for (State.Txn t : m.txns) if (t.aadhaar != null) aeps++;
        org.robolectric.Shadows.shadowOf(app.current).clickMenuItem(R.id.action_home);
        app.settle(3000);
        AepsScreens.open(app, "Mini statement", null);
        app.settle(3000);
        ListView list = (ListView) app.current.findViewById(R.id.lvTranHistory);
        assertEquals(aeps, list.getAdapter().getCount());
        // The last entry of m.txns is the newest, so it must be the first row shown.
        assertEquals(m.txns.get(m.txns.size() - 1).trnNo, AepsScreens.text(list.getChildAt(0), R.id.tvTrnNo));
    }
}
