/*
 * Covers how the Aadhaar withdrawal flow of retailer5 deals with the RD service. The tests cover
 * choosing a device when none is set, a SecuGen capture that reaches the confirm screen, a capture
 * error, and a service that reports NOTREADY. choose stores a device preference before login.
 * openWithdrawal reaches the form and proceed submits it. Each outgoing RD service intent is then
 * answered through app.answerRdService. The replies are shaped by RdServiceStandIn's static fields
 * fingerOnSensor and status.
 */
package com.ralsanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.preference.PreferenceManager;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsanor.Pojo.SecugenResponseBean;
import com.ralsanor.rdservice.RdServiceStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DeviceCaptureTest extends ServerTest {

    @After
    public void resetDevice() {
        // Tests set RdServiceStandIn's static fields, which outlive a single test in this JVM, so
        // reset is called after every test.
        RdServiceStandIn.reset();
    }

    /** Logs in as retailer5 and opens the Aadhaar withdrawal form of the first bank. */
    private void openWithdrawal() {
        login("retailer5", "Fifth@345", "9000056789");
        app.click(R.id.btnSkip);
        app.settle(3000);
        ((GridView) app.current.findViewById(R.id.gridHome)).getChildAt(0).findViewById(R.id.gridLinear).performClick();
        app.settle(4000);
        ListView banks = (ListView) app.current.findViewById(R.id.lvBankList);
        // Opens the withdrawal form of the first bank in the list.
        banks.performItemClick(banks.getChildAt(0), 0, 0);
        app.settle(4000);
    }

    private void choose(String deviceKey) {
        // commit writes at once, before login, so the form already finds a device chosen and skips
        // the chooser.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean(deviceKey, true).commit();
    }

    /** Fills the withdrawal form and taps Proceed; the RD service INFO intent is then waiting. */
    private void proceed() {
        app.type(R.id.withdrawAdhaar, "999941057058");
        app.type(R.id.etUserMobile, "9988776655");
        app.type(R.id.etAmount, "100");
        // Tapping Proceed leaves the RD service INFO intent for the caller to answer.
        app.click(R.id.btnProceedScan);
    }

    private String text(int id) {
        return ((TextView) app.current.findViewById(id)).getText().toString();
    }

    @Test
    public void noDeviceChosenPicksOneThatTheWithdrawalThenUses() {
        openWithdrawal();
        Activity withdraw = app.current;
        // With no device preference set, the form opens Activity_SelectDevice on its own after
        // this wait.
        app.settle(2000);
        assertTrue(app.current instanceof Activity_SelectDevice);
        Activity_SelectDevice select = (Activity_SelectDevice) app.current;
        ListView list = (ListView) select.findViewById(android.R.id.list);
        ListAdapter rows = list.getAdapter();
        int mantra = -1;
        // Finds the Mantra row by its key. mantra stays -1 if no row matches.
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) instanceof android.preference.Preference
                    && "prefMantra".equals(((android.preference.Preference) rows.getItem(i)).getKey())) mantra = i;
        }
        shadowOf(list).performItemClick(mantra);
        assertTrue(select.isFinishing());
        // The choice is stored as prefMantra set to true.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(select).getBoolean("prefMantra", false));

        app.finishTo(withdraw);
        // Back on the form, the chosen device's name shows.
        assertEquals("Mantra", text(R.id.tvSelectDevice));
        proceed();
        Intent info = app.answerRdService();
        assertEquals(RdServiceStandIn.INFO, info.getAction());
        // The INFO intent is aimed at Mantra's RD service package.
        assertEquals("com.mantra.rdservice", info.getPackage());
        app.settle(5000);
        assertTrue(app.current instanceof Activity_Biometric_Main);
        // The biometric screen must receive device type 4. The default of 0 makes a missing extra
        // fail the check.
        assertEquals(4, app.current.getIntent().getIntExtra("KEY_DEVICE_TYPE", 0));
    }

    @Test
    public void capturedPidBlockReachesTheConfirmScreen() {
        choose("prefSecugen");
        openWithdrawal();
        proceed();
        // The first answer is to INFO, and the wait lets the biometric screen open before the
        // scan.
        app.answerRdService();
        app.settle(5000);
        app.click(R.id.btnScan);
        Intent capture = app.answerRdService();
        assertEquals(RdServiceStandIn.CAPTURE, capture.getAction());
        app.settle(3000);
        assertTrue(app.current instanceof Activity_Withdraw_Confirm_Transaction);
        Intent confirm = app.current.getIntent();
        // The confirm screen's extras carry the flag as the string "true", the PID block with
        // errCode 0, and the parsed SecugenResponseBean.
        assertEquals("true", confirm.getStringExtra("FromWithdrawBioMetric"));
        assertTrue(confirm.getStringExtra("KEY_PIDBLOCK").contains("errCode=\"0\""));
        SecugenResponseBean bean = (SecugenResponseBean) confirm.getSerializableExtra("SecugenBean");
        assertEquals("SECUGEN.SGI", bean.getDeviceInfo_dpId());
        // The key, HMAC and data values must all be present, not only parsed.
        assertTrue(!bean.getSkeyVal().isEmpty() && !bean.getHmac().isEmpty() && !bean.getDataval().isEmpty());
        assertEquals("X", bean.getData_type());
    }

    @Test
    public void captureErrorShowsItsErrInfo() {
        choose("prefSecugen");
        openWithdrawal();
        proceed();
        app.answerRdService();
        app.settle(5000);
        // With no finger on the sensor, the capture answers with an error. Its message is shown
        // and the app stays on the biometric screen.
        RdServiceStandIn.fingerOnSensor = false;
        app.click(R.id.btnScan);
        app.answerRdService();
        assertEquals("Capture timed out", alertMessage());
        assertTrue(app.current instanceof Activity_Biometric_Main);
    }

    @Test
    public void rdServiceNotReadyShowsTheAppsMessage() {
        // Builds a USB device by setting its private fields through reflection. The name gives a
        // device path and the product name marks it as a PB510.
        UsbDevice reader = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(reader, "mName", "/dev/bus/usb/001/002");
        ReflectionHelpers.setField(reader, "mProductName", "PB510");
        // Adds the reader to the shadow UsbManager with permission already granted.
        shadowOf((UsbManager) RuntimeEnvironment.getApplication().getSystemService(UsbManager.class)).addOrUpdateUsbDevice(reader, true);
        choose("prefPrecision");
        RdServiceStandIn.status = "NOTREADY";
        openWithdrawal();
        proceed();
        Intent info = app.answerRdService();
        // The INFO request goes to the PB510 RD service package, and the NOTREADY reply becomes
        // the app's own message.
        assertEquals("com.precision.pb510.rdservice", info.getPackage());
        assertEquals("Device not Ready", alertMessage());
    }
}
