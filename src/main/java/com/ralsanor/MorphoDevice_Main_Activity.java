/*
 * Lets the user pick a Bluetooth device, pair and connect to it, optionally run a baud-change
 * exchange over its streams, and then store its name and MAC in preferences before closing. The
 * scan button runs EnableBluetoothTask, which switches the adapter on and opens Act_BTDiscovery;
 * the discovery result fills deviceInfo and shows either the pair or the connect button. BondTask
 * pairs through BluetoothPairing and waits on the bonded flag that bondReceiver sets. ConnectTask
 * asks MyApp for a link, and on success the mode dialog leads either to BaudChangeTask or straight
 * to saveLoginDetails. Each task blocks only in doInBackground and touches views in onPreExecute
 * or onPostExecute.
 */
package com.ralsanor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsanor.Utils.AepsUtils;
import com.ralsanor.bluetooth.BluetoothConnection;
import com.ralsanor.bluetooth.BluetoothPairing;

import java.util.Hashtable;

public class MorphoDevice_Main_Activity extends android.support.v7.app.AppCompatActivity {

    /**
     * Request code passed to startActivityForResult for the discovery screen and matched again in
     * onActivityResult.
     */
    private final int discoveryRequest = 1;

    /**
     * Application object that owns the shared Bluetooth link; set in onCreate and used by
     * ConnectTask, BaudChangeTask and onDestroy.
     */
    private MyApp app = null;

    private TextView deviceInfoText = null;
    private TextView messageText = null;
    private LinearLayout deviceControls = null;
    private Button pairButton = null;
    private Button connectButton = null;

    /**
     * Attributes of the chosen device keyed NAME, MAC, COD, RSSI, DEVICE_TYPE and BOND, as
     * returned by discovery; BOND is rewritten after a successful pairing, and showDeviceInfo
     * formats all six.
     */
    private Hashtable<String, String> deviceInfo = new Hashtable<String, String>();
    /**
     * Fetched once when the class loads and shared by every instance; null on hardware without
     * Bluetooth, which onCreate checks.
     */
    public static BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Device being paired or connected; set from the discovery result when it is already bonded,
     * or by BondTask, and read by the connect button and the bond-failure path.
     */
    public static BluetoothDevice remoteDevice = null;
    /**
     * Written by bondReceiver on the main thread and polled by BondTask's worker loop; it is
     * volatile so the loop sees the change promptly.
     */
    private volatile boolean bonded = false;
    /**
     * Adapter state sampled just before EnableBluetoothTask turns the adapter on; onDestroy
     * switches the adapter off only when this is false. It starts true, so an instance that never
     * scanned leaves the adapter as it found it.
     */
    private boolean wasBluetoothEnabled = true;

    private Button scanButton;

    /**
     * Copied from the KEY_DEVICE_TYPE extra by onCreate, like serviceType below from ServiceType.
     */
    private int deviceType;

    private int serviceType;

    ScrollView mainScroll;

    /**
     * This and the following strings are copied from the launching intent's extras in onCreate.
     */
    private String adhaarNo = "";

    private String amount = "";

    private String bankId = "";
    private String bankName = "";
    private String bankUrl = "";
    private String maskedAdhaarNo = "";
    private String mobileNo = "";

    /**
     * deviceName and macAddress come from the discovery result; saveLoginDetails stores them as
     * DeviceName and MacAddress.
     */
    private String deviceName = "";

    private String macAddress = "";

    private SharedPreferences loginPrefs;
    private SharedPreferences.Editor prefsEditor;

    /**
     * Static dialog created by showProgressDialog and dismissed by BaudChangeTask.onBaudChanged;
     * the enable and connect tasks keep their own separate dialogs.
     */
    public static ProgressDialog progressDialog;

    /**
     * Set by the mode dialog: false for the first option, true for the second, which also starts
     * the baud change; the third option leaves it unchanged.
     */
    public static boolean useSecondMode = false;

    private AepsUtils sessionUtils;

    final Context context = this;
    Dialog changeDialog;
    /**
     * Static, so it outlives this activity instance; a new one is built on each BaudChangeTask
     * run.
     */
    static com.b.a.a_2 serialDevice = null;

    /**
     * Created in onCreate and handed to serialDevice's constructor in BaudChangeTask.
     */
    static com.b.a.c_2 licenseManager = null;

    /**
     * Status from serialDevice.a() in BaudChangeTask; only the value 10 leads to the reconnect
     * sequence.
     */
    private int resultCode;

    @SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_morpho_device_main);

        // The four source flags read the same extras, so if several are present the later blocks
        // rewrite the same fields. ServiceType and KEY_DEVICE_TYPE are unboxed into int fields, so
        // a caller setting a flag must supply both.
        Bundle bdl = getIntent().getExtras();
        if (bdl != null) {
            if (bdl.containsKey("FromBalanceInquiry")) {
                adhaarNo = (String) bdl.get("UserAdhaarNo");
                mobileNo = (String) bdl.get("UserMobileNo");
                maskedAdhaarNo = (String) bdl.get("UserMaskedAdhaarNo");
                amount = (String) bdl.get("UserAmount");
                bankId = (String) bdl.get("SelectedBankId");
                serviceType = (Integer) bdl.get("ServiceType");
                bankName = (String) bdl.get("SelectedBankName");
                bankUrl = (String) bdl.get("SelectedBankUrl");
                deviceType = (Integer) bdl.get("KEY_DEVICE_TYPE");
            }
            if (bdl.containsKey("FromDepositMoney")) {
                adhaarNo = (String) bdl.get("UserAdhaarNo");
                mobileNo = (String) bdl.get("UserMobileNo");
                maskedAdhaarNo = (String) bdl.get("UserMaskedAdhaarNo");
                amount = (String) bdl.get("UserAmount");
                bankId = (String) bdl.get("SelectedBankId");
                serviceType = (Integer) bdl.get("ServiceType");
                bankName = (String) bdl.get("SelectedBankName");
                bankUrl = (String) bdl.get("SelectedBankUrl");
                deviceType = (Integer) bdl.get("KEY_DEVICE_TYPE");
            }
            if (bdl.containsKey("FromWithdrawMoney")) {
                adhaarNo = (String) bdl.get("UserAdhaarNo");
                mobileNo = (String) bdl.get("UserMobileNo");
                maskedAdhaarNo = (String) bdl.get("UserMaskedAdhaarNo");
                amount = (String) bdl.get("UserAmount");
                bankId = (String) bdl.get("SelectedBankId");
                serviceType = (Integer) bdl.get("ServiceType");
                bankName = (String) bdl.get("SelectedBankName");
                bankUrl = (String) bdl.get("SelectedBankUrl");
                deviceType = (Integer) bdl.get("KEY_DEVICE_TYPE");
            }
            if (bdl.containsKey("FromAadhaarPay")) {
                adhaarNo = (String) bdl.get("UserAdhaarNo");
                mobileNo = (String) bdl.get("UserMobileNo");
                maskedAdhaarNo = (String) bdl.get("UserMaskedAdhaarNo");
                amount = (String) bdl.get("UserAmount");
                bankId = (String) bdl.get("SelectedBankId");
                serviceType = (Integer) bdl.get("ServiceType");
                bankName = (String) bdl.get("SelectedBankName");
                bankUrl = (String) bdl.get("SelectedBankUrl");
                deviceType = (Integer) bdl.get("KEY_DEVICE_TYPE");
            }
        }

        // When the launch only brought an existing task to the front, this instance closes without
        // setting up views or listeners.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        } else {

            mainScroll = (ScrollView) findViewById(R.id.mainlay);

            // finish() only schedules closing, so the rest of onCreate still runs after this
            // toast.
            if (bluetoothAdapter == null) {
                Toast.makeText(this, "Bluetooth module not found", Toast.LENGTH_LONG).show();
                finish();
            }

            deviceInfoText = (TextView) findViewById(R.id.actMain_tv_device_info);
            deviceControls = (LinearLayout) findViewById(R.id.actMain_ll_device_ctrl);
            pairButton = (Button) findViewById(R.id.actMain_btn_pair);
            connectButton = (Button) findViewById(R.id.actMain_btn_conn);

            sessionUtils = new AepsUtils();

            // Any exception here is ignored, and BaudChangeTask later receives licenseManager in
            // whatever state it reached.
            try {
                licenseManager = new com.b.a.c_2();
                licenseManager.a(context, R.raw.licence_full);
            } catch (Exception e) {
            }

            // The application context is cast to MyApp, which owns the Bluetooth link used by
            // ConnectTask and BaudChangeTask.
            app = (MyApp) getApplicationContext();

            scanButton = (Button) findViewById(R.id.scanbt_but);

            // Scanning starts by enabling the adapter; discovery is opened only after
            // EnableBluetoothTask reports success, and the empty argument is not read.
            scanButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    new EnableBluetoothTask().execute("");
                }

            });

        }
    }

    @Override
    protected void onDestroy() {
        // Drops the link held by MyApp, then switches the adapter back off if EnableBluetoothTask
        // found it off.
        super.onDestroy();
        if (app != null) {
            app.releaseConnection();
        }
        if (bluetoothAdapter != null && !wasBluetoothEnabled) {
            bluetoothAdapter.disable();
        }
    }

    /**
     * The discovery screen's reply comes back in onActivityResult under discoveryRequest.
     */
    private void startDiscovery() {
        Intent intent = new Intent(this, Act_BTDiscovery.class);
        startActivityForResult(intent, discoveryRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The scroll view is made visible for every result, before the request code is checked.
        mainScroll.setVisibility(View.VISIBLE);
        if (requestCode == discoveryRequest) {
            if (Activity.RESULT_OK == resultCode) {
                deviceControls.setVisibility(View.VISIBLE);
                // data is read without a null check, so a RESULT_OK reply must carry these six
                // extras.
                deviceInfo.put("NAME", data.getStringExtra("NAME"));
                deviceInfo.put("MAC", data.getStringExtra("MAC"));
                deviceInfo.put("COD", data.getStringExtra("COD"));
                deviceInfo.put("RSSI", data.getStringExtra("RSSI"));
                deviceInfo.put("DEVICE_TYPE", data.getStringExtra("DEVICE_TYPE"));
                deviceInfo.put("BOND", data.getStringExtra("BOND"));

                showDeviceInfo();

                deviceName = data.getStringExtra("NAME");
                macAddress = data.getStringExtra("MAC");
                // A BOND value equal to the bond-nothing string means the device is unpaired, so
                // only the pair button is offered; any other value counts as bonded, and
                // remoteDevice is resolved from the MAC so the connect button can use it.
                if (deviceInfo.get("BOND").equals(getString(R.string.actDiscovery_bond_nothing))) {
                    pairButton.setVisibility(View.VISIBLE);
                    connectButton.setVisibility(View.GONE);

                } else {
                    remoteDevice = bluetoothAdapter.getRemoteDevice(deviceInfo.get("MAC"));

                    pairButton.setVisibility(View.GONE);
                    connectButton.setVisibility(View.VISIBLE);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // Backing out of discovery closes this screen as well.
                finish();
            }
        } else if (requestCode == 3) {
            finish();
        }

    }

    @SuppressLint("StringFormatMatches")
    private void showDeviceInfo() {
        // Fills the actMain_device_info format with NAME, MAC, COD, RSSI, DEVICE_TYPE and BOND in
        // that order, so the string resource needs six placeholders in the same order.
        deviceInfoText.setText(String.format(getString(R.string.actMain_device_info), deviceInfo.get("NAME"),
                deviceInfo.get("MAC"), deviceInfo.get("COD"), deviceInfo.get("RSSI"), deviceInfo.get("DEVICE_TYPE"),
                deviceInfo.get("BOND")));
    }

    /**
     * Called after a successful bond; it only shows a notice and changes no state.
     */
    private void checkUuidSupport() {
        // API level 15 added UUID service fetching on BluetoothDevice; older devices only get a
        // notice.
        if (Build.VERSION.SDK_INT < 15) {
            Toast.makeText(this, getString(R.string.actMain_msg_does_not_support_uuid_service),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The pair button stays disabled while BondTask runs; onBondResult re-enables it only on
     * failure.
     */
    public void onClickBtnPair(View v) {
        new BondTask().execute(deviceInfo.get("MAC"));
        pairButton.setEnabled(false);
    }

    public void onClickBtnConn(View v) {
        // The connect button is shown only on paths that have already set remoteDevice, either
        // from a bonded discovery result or after BondTask.
        new ConnectTask().execute(remoteDevice.getAddress());

    }

    /**
     * Turns the adapter on in the background, waiting up to 15 seconds, then opens discovery or
     * reports failure. The result code is 1 for ready and 4 for timeout.
     */
    private class EnableBluetoothTask extends AsyncTask<String, Void, Integer> {

        /**
         * Local dialog, separate from the activity's static progressDialog.
         */
        private ProgressDialog progressDialog;

        @Override
        protected Integer doInBackground(String... params) {
            return enableBluetooth(params);
        }

        @Override
        public void onPostExecute(Integer result) {
            onEnableResult(result);
        }

        @Override
        public void onPreExecute() {
            progressDialog = new ProgressDialog(MorphoDevice_Main_Activity.this);
            progressDialog.setMessage(getString(R.string.actDiscovery_msg_starting_device));
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            // Sampled on the main thread before enabling, so onDestroy knows whether to switch the
            // adapter back off.
            wasBluetoothEnabled = bluetoothAdapter.isEnabled();
        }

        protected Integer enableBluetooth(String... params) {
            // The 15000 ms budget is spent in 150 ms sleeps, so the loop checks the adapter at
            // most 100 times (15000 / 150) before giving up.
            int timeOutCount = 15000;
            if (!bluetoothAdapter.isEnabled()) {
                bluetoothAdapter.enable();
                while (timeOutCount > 0 && !bluetoothAdapter.isEnabled()) {
                    timeOutCount -= 150;
                    SystemClock.sleep(150);
                }

                // An exhausted budget is reported as 4 even if the adapter came on during the last
                // sleep.
                if (timeOutCount <= 0) {
                    // Timed out
                    return 4;
                }

            }
            // An adapter that is already on skips the wait and returns 1 at once.
            return 1;
        }

        public void onEnableResult(Integer success) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // On timeout the user can only acknowledge; OK switches the adapter off and closes the
            // screen.
            if (4 == success) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MorphoDevice_Main_Activity.this);
                builder.setTitle(getString(R.string.dialog_title_sys_err));
                builder.setMessage(getString(R.string.actDiscovery_msg_start_bluetooth_fail));
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        bluetoothAdapter.disable();
                        finish();
                    }
                });

                builder.create().show();
            } else if (1 == success) {
                // Success moves straight on to the discovery screen.
                startDiscovery();
            }
        } // end of onEnableResult

    } // end of EnableBluetoothTask

    /**
     * Requests pairing with the MAC passed in, then blocks in the background until bondReceiver
     * reports BOND_BONDED or 15 seconds pass. Returns 0 when bonded and 1 on failure or timeout,
     * which is the reverse of ConnectTask's codes.
     */
    private class BondTask extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            return bondDevice(params);
        }

        @Override
        public void onPostExecute(Integer success) {
            onBondResult(success);
        }

        @Override
        public void onPreExecute() {
            Toast.makeText(MorphoDevice_Main_Activity.this, getString(R.string.actMain_msg_bluetooth_Bonding),
                    Toast.LENGTH_SHORT).show();

            // Registered on the main thread before doInBackground starts and removed in
            // onBondResult. Only the bond-state action changes bonded; pairing requests reach
            // onReceive but are ignored there.
            registerReceiver(bondReceiver,
                    new IntentFilter("android.bluetooth.device.action.PAIRING_REQUEST"));
            registerReceiver(bondReceiver,
                    new IntentFilter("android.bluetooth.device.action.BOND_STATE_CHANGED"));
        }

        /**
         * Any exception while resolving the address or sending the pairing request returns 1 at
         * once, without waiting.
         */
        protected Integer bondDevice(String... addresses) {
            int timeOutCount = 15000;
            try {
                remoteDevice = bluetoothAdapter.getRemoteDevice(addresses[0]);

                // Reset before starting the pairing request so an early bond event is kept.
                bonded = false;
                BluetoothPairing.pairDevice(remoteDevice);
            } catch (Exception e) {
                e.printStackTrace();
                return 1;
            }

            // Same 150 ms polling as the enable task. If the bond completes after 3 seconds, about
            // 20 sleeps run and timeOutCount ends near 12000, giving 0.
            while (!bonded && (timeOutCount > 0)) {
                SystemClock.sleep(150);
                timeOutCount -= 150;
            }
            // A positive remaining budget means the loop ended because bonded became true.
            return timeOutCount > 0 ? 0 : 1;
        }

        public void onBondResult(Integer success) {
            try {
                // unregisterReceiver throws when the receiver is not registered; the exception is
                // only logged, and the result is still handled.
                unregisterReceiver(bondReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (success == 0) {
                Toast.makeText(MorphoDevice_Main_Activity.this, getString(R.string.actMain_msg_bluetooth_Bond_Success),
                        Toast.LENGTH_SHORT).show();
                pairButton.setVisibility(View.GONE);
                connectButton.setVisibility(View.VISIBLE);

                // BOND is overwritten with the bonded string so the shown info matches the new
                // state.
                deviceInfo.put("BOND", getString(R.string.actDiscovery_bond_bonded));
                showDeviceInfo();
                checkUuidSupport();

            } else {
                // On failure the device is unpaired, the pair button re-enabled, and a connection
                // is still attempted with remoteDevice; exceptions from these steps are only
                // logged.
                Toast.makeText(MorphoDevice_Main_Activity.this, getString(R.string.actMain_msg_bluetooth_Bond_fail),
                        Toast.LENGTH_LONG).show();
                try {
                    BluetoothPairing.unpairDevice(remoteDevice);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                pairButton.setEnabled(true);

                try {
                    new ConnectTask().execute(remoteDevice.getAddress());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } // end of onBondResult
    } // end of BondTask

    /**
     * Updates bonded from the EXTRA_DEVICE of each BOND_STATE_CHANGED broadcast: true only for
     * BOND_BONDED, false for every other state, including the intermediate bonding state.
     */
    private final BroadcastReceiver bondReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                BluetoothDevice device = (BluetoothDevice) intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                    bonded = true;
                } else {
                    bonded = false;
                }
            }
        }
    };

    /**
     * Non-cancelable choice shown after a successful connection. The first and third options save
     * the device and close the screen without a baud change; the second sets useSecondMode and
     * runs BaudChangeTask, which saves only on success.
     */
    public void showBardChangeDialog() {
        changeDialog = new Dialog(MorphoDevice_Main_Activity.this);
        changeDialog.setCancelable(false);
        changeDialog.setTitle("AEPS Application");
        changeDialog.setContentView(R.layout.dlg_bardchange);
        RadioButton ibc = (RadioButton) changeDialog.findViewById(R.id.first_radio);
        ibc.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                useSecondMode = false;
                changeDialog.dismiss();
                saveLoginDetails();
            }
        });
        RadioButton ibcId = (RadioButton) changeDialog.findViewById(R.id.second_radio);
        ibcId.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                useSecondMode = true;
                changeDialog.dismiss();
                new BaudChangeTask().execute(0);
            }
        });
        RadioButton hw = (RadioButton) changeDialog.findViewById(R.id.ibc_radio);
        hw.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changeDialog.dismiss();
                saveLoginDetails();
            }
        });
        changeDialog.show();
    }

    /**
     * Each call replaces the static progressDialog reference, so onBaudChanged dismisses whichever
     * dialog was created last.
     */
    public static void showProgressDialog(Context context, String msg) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(msg);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    // function to show status(success/failure) in alert dialog
    public void showStatusDialog(String message) {
        // Builds a dialog, so it runs on the main thread; handler is the route used from
        // BaudChangeTask.
        AlertDialog.Builder alert = new AlertDialog.Builder(MorphoDevice_Main_Activity.this);
        alert.setTitle("Status");
        alert.setMessage(message).setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * Created with the no-argument constructor while the activity is built, so it uses the main
     * thread's looper. Message what 1 carries a String shown in a status dialog; other codes are
     * ignored.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String statusMessage = (String) msg.obj;
                    showStatusDialog(statusMessage);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Opens the link through MyApp.connectDevice in the background; 2 means connected, 1 failed.
     * Success shows the mode dialog, while failure shows a toast and leaves the connect button
     * visible for another try.
     */
    private class ConnectTask extends AsyncTask<String, Void, Integer> {

        private ProgressDialog progressDialog = null;

        @Override
        protected Integer doInBackground(String... params) {
            return connectDevice(params);
        }

        @Override
        public void onPostExecute(Integer success) {
            onConnectResult(success);
        }

        @Override
        public void onPreExecute() {
            progressDialog = new ProgressDialog(MorphoDevice_Main_Activity.this);
            progressDialog.setMessage(getString(R.string.actMain_msg_device_connecting));
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        protected Integer connectDevice(String... params) {
            // MyApp.connectDevice returns true without connecting again when it already holds a
            // link.
            return app.connectDevice(params[0]) ? 2 : 1;
        }

        public void onConnectResult(Integer success) {
            progressDialog.dismiss();

            if (2 == success.intValue()) {
                connectButton.setVisibility(View.GONE);
                showBardChangeDialog();
            } else {
                Toast.makeText(MorphoDevice_Main_Activity.this, getString(R.string.actMain_msg_device_connect_fail),
                        Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Runs serialDevice over the current BluetoothConnection streams. When serialDevice.a()
     * returns 10, the link is torn down, rebuilt after pauses and the new streams are passed back
     * to serialDevice; that path returns 2, and every other outcome or exception returns 1.
     */
    public class BaudChangeTask extends AsyncTask<Integer, Void, Integer> {

        @Override
        protected Integer doInBackground(Integer... params) {
            return changeBaudRate(params);
        }

        @Override
        protected void onPostExecute(Integer status) {
            onBaudChanged(status);
        }

        @Override
        protected void onPreExecute() {
            // Uses the shared static dialog, which onBaudChanged dismisses.
            showProgressDialog(MorphoDevice_Main_Activity.this, "Please Wait ...");
            super.onPreExecute();
        }

        protected Integer changeBaudRate(Integer... params) {

            try {
                // A fresh serialDevice is built on every run from licenseManager and
                // BluetoothConnection's static streams.
                serialDevice = new com.b.a.a_2(licenseManager,
                        BluetoothConnection.outputStream, BluetoothConnection.inputStream);

                resultCode = serialDevice.a();

                if (resultCode == 10) {
                    // MyApp's static stream copies are cleared before the link is disconnected.
                    MyApp.sharedOutput = null;
                    MyApp.sharedInput = null;
                    app.bluetoothLink.disconnect();

                    if (bluetoothAdapter != null) {
                        // Any running discovery is cancelled before reconnecting.
                        bluetoothAdapter.cancelDiscovery();
                    }

                    // A 3000 ms pause before connect() and another after openStreams, so the
                    // successful path takes at least 6000 ms.
                    SystemClock.sleep(3000);
                    if (app.bluetoothLink.connect()) {
                        app.bluetoothLink.openStreams();
                    } else {
                        // A failed reconnect returns 1 without opening streams or reattaching
                        // serialDevice.
                        return 1;
                    }
                    SystemClock.sleep(3000);
                    // The session is reattached only after a successful reconnect.
                    serialDevice.a(BluetoothConnection.outputStream, BluetoothConnection.inputStream);
                    return 2;

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return 1;

        }

        protected void onBaudChanged(Integer result) {
            // Dismisses the static dialog from onPreExecute. Every outcome is shown through
            // handler as a status dialog; only result 2 also saves the device and closes the
            // screen.
            progressDialog.dismiss();
            if (2 == result) {

                handler.obtainMessage(1, "Baud Change Successful").sendToTarget();
                saveLoginDetails();
            } else if (3 == result) {
                handler.obtainMessage(1, "Please connect to Bluetooth and chagne baudrate").sendToTarget();
            } else {
                handler.obtainMessage(1, "Baud Change FAIL").sendToTarget();
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity explicitly, and the key is still passed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // action_home hands navigation to AepsUtils.goHome; other items fall through to the
        // default handling.
        if (id == R.id.action_home) {
            sessionUtils.goHome(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stores the chosen device's name and MAC, then closes the screen. loginPrefs comes from a
     * call chain on b_2 that receives MyApp's instance, the string KeyLoginDetails and the key
     * from AepsUtils.getPrefsKey.
     */
    private void saveLoginDetails() {
        String prefsKey = sessionUtils.getPrefsKey(this);

        loginPrefs = new b.a.a.a.a.b_2().
                a(MyApp.getInstance()).
                a(true).
                b(true).
                b("KeyLoginDetails").
                a(prefsKey).
                a();

        prefsEditor = loginPrefs.edit();
        prefsEditor.putString("DeviceName", deviceName);
        prefsEditor.putString("MacAddress", macAddress);
        // commit() writes synchronously, so the values are stored before finish() runs.
        prefsEditor.commit();

        finish();
    }
}
