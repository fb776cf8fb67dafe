/*
 * Robolectric tests of the AEPS balance inquiry with TCP mode off. inquire walks the same
 * device-info, capture and confirm steps as a payment, but without an amount. The tests then check
 * the status, balance or decline code on the result screen.
 */
package com.ralsanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.State;

@RunWith(RobolectricTestRunner.class)
public class BalanceInquiryTest extends ServerTest {

    /** Balance inquiry entry → device info → Activity_FPS → capture → confirm. */
    static void inquire(AppDriver app, String bank, String aadhaar) {
        AepsScreens.open(app, "Balance inquiry", bank);
        assertTrue(app.current instanceof Activity_Balance_Inquiry);
        app.type(R.id.aadhaarCardView, aadhaar);
        app.type(R.id.etUserMobile, "9988776655");
        app.click(R.id.btnSubmit);
        // Each of the three RD-service requests (left by submit, by the device-info button and by
        // the scan button) is answered before settling, so the screen gets its result.
        app.answerRdService();
        app.settle(4000);
        app.click(R.id.btn_DeviceInfo);
        app.answerRdService();
        app.settle(4000);
        app.click(R.id.btnScan);
        app.answerRdService();
        app.settle(4000);
        assertTrue(app.current instanceof Activity_BalInquiry_Confirm_Transaction);
        app.click(R.id.btnSubmitForm);
        app.settle(6000);
    }

    @Test
    public void showsTheAccountBalanceTheBankKeeps() throws Exception {
        AepsScreens.device(false, server);
        login("retailer1", "Pass@123", "9876543210");
        inquire(app, "State Bank of India", "999941057058");
        assertTrue(app.current instanceof Activity_BalInquiry_Success);
        assertEquals("Success", AepsScreens.text(app, R.id.tvTrnStatus));
        assertEquals(State.fmt(AepsScreens.account(server, "999941057058", "607094").balance), AepsScreens.text(app, R.id.tvAccBal));
    }

    @Test
    public void aadhaarWithoutAccountInTheBankIsDeclined() throws Exception {
        AepsScreens.device(false, server);
        login("retailer1", "Pass@123", "9876543210");
        // The other test finds this Aadhaar's account under bank id 607094. Here a different bank
        // is picked, and a decline with code 52 is expected.
        inquire(app, "Punjab National Bank", "999941057058");
        assertEquals("Decline", AepsScreens.text(app, R.id.tvTrnStatus));
        assertEquals("52", AepsScreens.text(app, R.id.tvResponseCode1));
    }
}
