package com.dalrira.healthguard.model.familylock;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;

/**
 * Sends the family lock's authorization SMS and tells the listener once the radio reports each
 * one as sent.
 */
public class SmsSender {
    public interface SmsStatusListener {
        void onAuthorizeSmsSent();

        void onAuthorizeExpireSmsSent();

        void onAuthorizeSuccessSmsSent();
    }

    public static final int TYPE_AUTHORIZE = 0;
    public static final int TYPE_AUTHORIZE_EXPIRE = 1;
    public static final int TYPE_AUTHORIZE_SUCCESS = 2;
    private static final String ACTION_SMS_SENT = "com.dalrira.healthguard.familylock.SMS_SENT";
    private static final String EXTRA_TYPE = "type";

    private final Context context;
    private SmsStatusListener listener;

    private final BroadcastReceiver sentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            if (getResultCode() != Activity.RESULT_OK || listener == null) {
                return;
            }
            switch (intent.getIntExtra(EXTRA_TYPE, -1)) {
                case TYPE_AUTHORIZE:
                    listener.onAuthorizeSmsSent();
                    break;
                case TYPE_AUTHORIZE_EXPIRE:
                    listener.onAuthorizeExpireSmsSent();
                    break;
                case TYPE_AUTHORIZE_SUCCESS:
                    listener.onAuthorizeSuccessSmsSent();
                    break;
            }
        }
    };

    public SmsSender(Context context, SmsStatusListener listener) {
        this.context = context;
        this.listener = listener;
        context.registerReceiver(sentReceiver, new IntentFilter(ACTION_SMS_SENT));
    }

    /** type is one of the TYPE_ constants; it selects the listener callback. */
    public void send(String phoneNumber, String text, int type) {
        Intent sent = new Intent(ACTION_SMS_SENT).setPackage(context.getPackageName()).putExtra(EXTRA_TYPE, type);
        PendingIntent sentIntent = PendingIntent.getBroadcast(context, type, sent, PendingIntent.FLAG_UPDATE_CURRENT);
        SmsManager.getDefault().sendTextMessage(phoneNumber, null, text, sentIntent, null);
    }

    public void unregisterSendStatusListener() {
        listener = null;
        context.unregisterReceiver(sentReceiver);
    }
}
