/*
 * Runs one transaction-status request for BankHistoryAdapter off the UI thread: it posts message 1
 * to the adapter's handler, collects login, device and key data, sends them with
 * adapter.referenceNo through RequestBuilder2, stores the reply in adapter.responseData and posts
 * message 2. adapter must be set before the thread starts.
 */
package com.ralsanor.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Message;

import com.ralsanor.Utils.DeviceHelper;
import com.ralsanor.Utils.RequestBuilder2;

class BankHistoryRequest implements Runnable{
    BankHistoryAdapter adapter;
    @Override
    public void run() {

        adapter.pendingMessage = new Message();
        adapter.pendingMessage.what = 1;
        adapter.handler.sendMessage(adapter.pendingMessage);

        String[] mobAndMpin = adapter.utils.getMobileAndPin((Activity) adapter.context);
        String mobile = mobAndMpin[0];
        String mpin = mobAndMpin[1];
        String androidId = adapter.utils.getAndroidId((Context) (Activity) adapter.context);
        String location = DeviceHelper
                .getLocation((Activity) adapter.context);
        String deviceId = adapter.utils.getDeviceAddressesJoined((Context) (Activity) adapter.context);

        String oldFKey = adapter.utils.getOldFreshnessKey((Activity) adapter.context);
        String newFKey = adapter.utils.getNewFreshnessKey((Activity) adapter.context);

        // Blocks until the reply arrives; responseData is assigned before message 2 is sent, so
        // the handler reads this reply.
        adapter.responseData = RequestBuilder2.sendBankHistoryRequest(mobile,
                mpin, androidId, deviceId, location, adapter.referenceNo, newFKey);

        adapter.pendingMessage = new Message();
        adapter.pendingMessage.what = 2;
        adapter.handler.sendMessage(adapter.pendingMessage);
    }
}
