package com.dalrira.healthguard.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes the settings dialogs that are open when Home or Recents is pressed, as
 * ServiceActionReceiver does for the sleep dialog.
 */
class CloseDialogsReceiver extends BroadcastReceiver {

    final SleepSettingsActivity activity;

    CloseDialogsReceiver(SleepSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String reason = intent.getStringExtra("reason");
        // Registered for ACTION_CLOSE_SYSTEM_DIALOGS only; other reasons leave the dialogs open.
        if (!"homekey".equals(reason) && !"recentapps".equals(reason)) {
            return;
        }
        if (activity.remindDialog != null) {
            activity.remindDialog.cancel();
        }
        if (activity.lockDialog != null) {
            activity.lockDialog.cancel();
        }
        if (activity.timePickerDialog != null) {
            activity.timePickerDialog.dismiss();
        }
    }

}
