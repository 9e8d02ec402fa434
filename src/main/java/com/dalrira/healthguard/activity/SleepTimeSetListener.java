/*
 * Confirm-button handler for the time picker dialog. For mode 3 or 4 it reads the picked time and
 * writes it to the preference row's status text, the activity's attrItem and the data center. It
 * then dismisses the dialog.
 */
package com.dalrira.healthguard.activity;

import android.content.DialogInterface;

import com.dalrira.healthguard.util.Logger;

class SleepTimeSetListener implements DialogInterface.OnClickListener {

    // 3: sleep time, 4: unlock time
    final int mode;
    final SleepSettingsActivity activity;

    SleepTimeSetListener(SleepSettingsActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String setTime = activity.timePicker.getCurrentTimeString();
        Logger.info("SleepSettingsActivity", "" + " createSleepTime " + " > setTime=" + setTime);
        // A mode other than 3 or 4 stores nothing, but the dialog is still dismissed.
        if (mode == 3) {
            activity.sleepTimePref.setStatus(setTime);
            activity.attrItem.sleepTime = setTime;
            activity.dataCenter.setSleepModeTime(setTime);
        } else if (mode == 4) {
            activity.unlockTimePref.setStatus(setTime);
            activity.attrItem.unlockTime = setTime;
            activity.dataCenter.setUnlockTime(setTime);
        }
        dialog.dismiss();
        if (3 == mode || 4 != mode) {
        }
    }

}
