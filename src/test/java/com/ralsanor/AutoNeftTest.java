/*
 * Robolectric tests of the Auto NEFT settings screen. One saves a schedule and checks it in the
 * server's member record and in the fields shown when the tile is opened again. The other checks
 * that day counts out of range are refused on the device.
 */
package com.ralsanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.ralsanor.Pojo.MemberBankListUserData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Auto NEFT settings (home tile 5, shown to a member whose AutoNeftBit is "1"). */
@RunWith(RobolectricTestRunner.class)
public class AutoNeftTest extends BankScreens {

    private String text(int id) {
        return ((TextView) app.current.findViewById(id)).getText().toString();
    }

    @Test
    public void savedSettingsShowWhenScreenReopens() {
        openTile(5);
        assertTrue(app.current instanceof Activity_AutoNeft);
        // The new count always differs from the saved one, so the reopen cannot pass by showing an
        // old value: a saved "7" gives "12", and anything else gives "7".
        String days = me().neftDays.equals("7") ? "12" : "7";
        MemberBankListUserData account = (MemberBankListUserData) ((Spinner) app.current.findViewById(R.id.spBankList)).getSelectedItem();
        app.type(R.id.etEnterDays, days);
        ((Switch) app.current.findViewById(R.id.switchService)).setChecked(true);
        // The time field is not typed here; it is read as the screen shows it before submitting,
        // so it can be compared after the reopen.
        String time = text(R.id.etTime);
        app.click(R.id.btnSubmit);
        // The confirmation must name the account selected in the spinner and the new day count.
        assertTrue(alertMessage().startsWith("Auto NEFT to A/c " + account.getAccountNo() + " set every " + days + " day(s)"));
        assertEquals(days, me().neftDays);
        assertEquals("1", me().neftStatus);
        assertEquals(account.getAutoNo(), me().neftAutoNo);
        tap("OK");
        tapTile(5);
        assertTrue(app.current instanceof Activity_AutoNeft);
        assertEquals(days, text(R.id.etEnterDays));
        assertEquals(time, text(R.id.etTime));
        assertTrue(((Switch) app.current.findViewById(R.id.switchService)).isChecked());
        assertEquals(account.getAutoNo(), ((MemberBankListUserData) ((Spinner) app.current.findViewById(R.id.spBankList)).getSelectedItem()).getAutoNo());
    }

    @Test
    public void daysOutsideOneToThirtyAreRefused() {
        openTile(5);
        String saved = me().neftDays;
        app.type(R.id.etEnterDays, "31");
        app.click(R.id.btnSubmit);
        assertEquals("Days cannot be greater then 30.", app.toast());
        app.type(R.id.etEnterDays, "0");
        app.click(R.id.btnSubmit);
        assertEquals("Days cannot be less then 1.", app.toast());
        // Neither refused value reached the server, because the saved count is unchanged.
        assertEquals(saved, me().neftDays);
    }
}
