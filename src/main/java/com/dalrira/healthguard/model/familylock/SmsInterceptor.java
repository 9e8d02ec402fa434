package com.dalrira.healthguard.model.familylock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Telephony;
import android.telephony.SmsMessage;

/**
 * While registered, keeps the SMS from the family phone number (the authorization replies) out of
 * the inbox by aborting the ordered SMS_RECEIVED broadcast.
 */
public class SmsInterceptor extends BroadcastReceiver {
    private final Context context;
    private final String phoneNumber;

    public SmsInterceptor(Context context, String phoneNumber) {
        this.context = context;
        this.phoneNumber = phoneNumber;
        IntentFilter filter = new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY - 1);
        context.registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context c, Intent intent) {
        for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            if (isOrderedBroadcast() && phoneNumber.equals(message.getOriginatingAddress())) {
                abortBroadcast();
                return;
            }
        }
    }

    public void unregister() {
        context.unregisterReceiver(this);
    }
}
