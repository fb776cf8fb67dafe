package com.ralsanor.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.ralsanor.Activity_Login_OTP;

/**
 * Registered by Activity_Login_OTP for SMS_RECEIVED while it is started; hands the text of each
 * incoming SMS to the activity, which picks the OTP out of it.
 */
public class SmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A long SMS arrives in parts; their bodies are joined in order.
        StringBuilder body = new StringBuilder();
        for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            body.append(message.getMessageBody());
        }
        Activity_Login_OTP.getInstance().onSmsReceived(body.toString());
    }
}
