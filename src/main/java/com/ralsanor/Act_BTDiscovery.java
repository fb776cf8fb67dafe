package com.ralsanor;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Bluetooth device picker for MorphoDevice_Main_Activity: lists the paired devices and the ones a
 * discovery finds. A tap returns RESULT_OK with the String extras NAME, MAC, COD, RSSI,
 * DEVICE_TYPE and BOND; Back returns RESULT_CANCELED.
 */
public class Act_BTDiscovery extends android.support.v7.app.AppCompatActivity {

    private BluetoothAdapter bluetoothAdapter;
    private final ArrayList<HashMap<String, String>> devices = new ArrayList<HashMap<String, String>>();
    private ArrayAdapter<String> adapter;

    private final BroadcastReceiver foundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
                addDevice(device, rssi == Short.MIN_VALUE ? "" : String.valueOf(rssi));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_bt_discovery);

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            finish();
            return;
        }

        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView deviceList = (ListView) findViewById(R.id.lvBtDevices);
        deviceList.setAdapter(adapter);
        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                bluetoothAdapter.cancelDiscovery();
                Intent result = new Intent();
                for (String key : devices.get(position).keySet()) {
                    result.putExtra(key, devices.get(position).get(key));
                }
                setResult(RESULT_OK, result);
                finish();
            }
        });

        ((Button) findViewById(R.id.btnBtScan)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bluetoothAdapter.cancelDiscovery();
                bluetoothAdapter.startDiscovery();
            }
        });

        registerReceiver(foundReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
            addDevice(device, "");
        }
        bluetoothAdapter.startDiscovery();
    }

    /**
     * Adds a row, or refreshes the RSSI of a device already listed.
     */
    private void addDevice(BluetoothDevice device, String rssi) {
        for (HashMap<String, String> known : devices) {
            if (known.get("MAC").equals(device.getAddress())) {
                known.put("RSSI", rssi);
                return;
            }
        }
        HashMap<String, String> info = new HashMap<String, String>();
        String name = device.getName() == null ? device.getAddress() : device.getName();
        BluetoothClass bluetoothClass = device.getBluetoothClass();
        info.put("NAME", name);
        info.put("MAC", device.getAddress());
        info.put("COD", bluetoothClass == null ? "" : "0x" + Integer.toHexString(bluetoothClass.getDeviceClass()));
        info.put("RSSI", rssi);
        info.put("DEVICE_TYPE", deviceType(device.getType()));
        info.put("BOND", getString(device.getBondState() == BluetoothDevice.BOND_BONDED
                ? R.string.actDiscovery_bond_bonded : R.string.actDiscovery_bond_nothing));
        devices.add(info);
        adapter.add(name + "\n" + device.getAddress());
    }

    private String deviceType(int type) {
        switch (type) {
            case BluetoothDevice.DEVICE_TYPE_CLASSIC:
                return "CLASSIC";
            case BluetoothDevice.DEVICE_TYPE_LE:
                return "LE";
            case BluetoothDevice.DEVICE_TYPE_DUAL:
                return "DUAL";
            default:
                return "UNKNOWN";
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bluetoothAdapter != null) {
            bluetoothAdapter.cancelDiscovery();
            unregisterReceiver(foundReceiver);
        }
    }
}
