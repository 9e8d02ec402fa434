/*
 * Dialog button handler for the sleep settings time pickers. It closes the dialog without storing
 * any time, whatever mode it was built with.
 */
package com.dalrira.healthguard.activity;

import android.content.DialogInterface;

class SleepDialogCancelListener implements DialogInterface.OnClickListener {

    // 3: sleep time, 4: unlock time
    final int mode;
    final SleepSettingsActivity activity;

    SleepDialogCancelListener(SleepSettingsActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (3 == mode || 4 != mode) {
        }
    }

}
