/*
 * Drives retailer5 from login through the Aadhaar withdrawal form to the Bluetooth device screen,
 * then has Robolectric's Bluetooth host report a paired reader and checks what connecting does in
 * each of the two modes. openDeviceScreen reaches the screen through the Evolute choice, and
 * findReader adds the scan and the pick on top of it. Both tests build on findReader. Every test
 * shares the default Bluetooth adapter, which bluetoothOn switches on and hands to the screen's
 * static field before it runs. The reader a test connects is saved through AepsUtils, which the
 * tests read back afterwards.
 */
package com.ralsanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.preference.Preference;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsanor.Utils.AepsUtils;
import com.ralsanor.rdservice.RdServiceStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class BluetoothDeviceTest extends ServerTest {

    /**
     * The reader's address, which the connect test expects to see in the device info text and to
     * find saved through AepsUtils.
     */
    private static final String MAC = "00:1B:10:60:2A:4C";

    /** From the withdrawal form with no device chosen: Evolute, whose RD service answers, opens the Bluetooth device screen. */
    private Activity openDeviceScreen() {
        login("retailer5", "Fifth@345", "9000056789");
        // Login opens the top-up screen first; skipping it leads to Home.
        app.click(R.id.btnSkip);
        app.settle(3000);
        ((GridView) app.current.findViewById(R.id.gridHome)).getChildAt(0).findViewById(R.id.gridLinear).performClick();
        app.settle(4000);
        ListView banks = (ListView) app.current.findViewById(R.id.lvBankList);
        // Picks the first bank by clicking its laid-out row at position 0.
        banks.performItemClick(banks.getChildAt(0), 0, 0);
        app.settle(4000);
        // A second wait gives the device chooser time to open, since retailer5 has no device
        // chosen yet.
        app.settle(2000);
        // Searches the preference rows by key instead of using a fixed position, so the order of
        // the chooser's rows does not matter.
        ListView list = (ListView) app.current.findViewById(android.R.id.list);
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) instanceof Preference && "prefEvolute".equals(((Preference) rows.getItem(i)).getKey())) {
                shadowOf(list).performItemClick(i);
            }
        }
        // Choosing Evolute sends an RD service INFO intent. Answering it is what lets the app go
        // on to the Bluetooth device screen.
        assertEquals(RdServiceStandIn.INFO, app.answerRdService().getAction());
        app.settle(3000);
        assertTrue(app.current instanceof MorphoDevice_Main_Activity);
        return app.current;
    }

    /** The Evolute reader as Robolectric's Bluetooth host knows it. */
    private BluetoothDevice reader() {
        // getRemoteDevice gives the device object for MAC, and the shadow gives it the name and
        // type the screen shows.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        shadowOf(device).setName("IDENTI5");
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
        return device;
    }

    /** Waits (up to 15 s) for the Connect task to end in the mode dialog and returns it. */
    private Dialog modeDialog() {
        // Polls in 100 ms steps, at most 150 times, until the latest dialog holds first_radio.
        // Only the mode dialog has that view.
        for (int i = 0; i < 150 && (ShadowDialog.getLatestDialog() == null
                || ShadowDialog.getLatestDialog().findViewById(R.id.first_radio) == null); i++) app.settle(100);
        return ShadowDialog.getLatestDialog();
    }

    @Before
    public void bluetoothOn() {
        // Bluetooth is on, and the screen's adapter is this JVM's current one (Robolectric keeps the class's
        // static from an earlier test, where a device process would start afresh).
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        MorphoDevice_Main_Activity.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /** Scans, lets the discovery find the reader (already paired with the phone) and picks it. */
    private Activity findReader() {
        Activity deviceScreen = openDeviceScreen();
        // The scan button opens Act_BTDiscovery, where the found device is listed.
        app.click(R.id.scanbt_but);
        app.settle(5000);
        assertTrue(app.current instanceof Act_BTDiscovery);
        BluetoothDevice device = reader();
        // The reader is marked as bonded, so the device screen later hides its pair button.
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        // The ACTION_FOUND broadcast carries the device and an RSSI of -58, which the device
        // screen shows after the pick.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothDevice.EXTRA_RSSI, (short) -58));
        app.settle(200);
        ListView found = (ListView) app.current.findViewById(R.id.lvBtDevices);
        // Exactly one row is expected, the broadcast's reader.
        assertEquals(1, found.getAdapter().getCount());
        shadowOf(found).performItemClick(0);
        // Finishing back to the device screen delivers the picked device to it.
        app.finishTo(deviceScreen);
        return deviceScreen;
    }

    @Test
    public void discoveredReaderConnectsAndIsSaved() {
        Activity deviceScreen = findReader();
        String info = ((TextView) deviceScreen.findViewById(R.id.actMain_tv_device_info)).getText().toString();
        // The info text must carry the discovered name, address and signal strength together.
        assertTrue(info.contains("IDENTI5") && info.contains(MAC) && info.contains("-58"));
        assertEquals(View.GONE, deviceScreen.findViewById(R.id.actMain_btn_pair).getVisibility());

        app.click(R.id.actMain_btn_conn);
        // The first mode finishes the device screen and stores the reader's name and address.
        modeDialog().findViewById(R.id.first_radio).performClick();
        assertTrue(deviceScreen.isFinishing());
        assertEquals("IDENTI5", new AepsUtils().getDeviceName(deviceScreen));
        assertEquals(MAC, new AepsUtils().getMacAddress(deviceScreen));
    }

    @Test
    public void baudChangeEndsInTheAppsFailureMessage() {
        Activity deviceScreen = findReader();
        app.click(R.id.actMain_btn_conn);
        // The second mode makes the app report a failed baud change, and no address is stored.
        modeDialog().findViewById(R.id.second_radio).performClick();
        assertEquals("Baud Change FAIL", alertMessage());
        assertEquals("", new AepsUtils().getMacAddress(deviceScreen));
    }
}
