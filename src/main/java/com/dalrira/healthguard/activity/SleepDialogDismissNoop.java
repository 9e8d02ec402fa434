/*
 * Dismiss listener for sleep settings dialogs whose callback is empty, so closing a dialog
 * triggers no extra work.
 */
package com.dalrira.healthguard.activity;

import android.content.DialogInterface;

class SleepDialogDismissNoop implements DialogInterface.OnDismissListener {

    final SleepSettingsActivity activity;

    SleepDialogDismissNoop(SleepSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }

}
