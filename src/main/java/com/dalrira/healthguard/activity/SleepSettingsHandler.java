/*
 * Handles messages for SleepSettingsActivity on the handler's thread. Message 1 passes its String
 * payload to applyRemindMode, and all other codes are dropped.
 */
package com.dalrira.healthguard.activity;

import android.os.Handler;
import android.os.Message;

class SleepSettingsHandler extends Handler {

    final SleepSettingsActivity activity;

    SleepSettingsHandler(SleepSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                activity.applyRemindMode((String) msg.obj);
                break;
            default:
                break;
        }
    }

}
