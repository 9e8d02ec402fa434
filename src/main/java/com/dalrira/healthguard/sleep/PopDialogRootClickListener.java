package com.dalrira.healthguard.sleep;

import android.view.View;

class PopDialogRootClickListener implements View.OnClickListener {
    final SleepPopDialog dialog;

    /**
     * Instantiates a new pop dialog click listener.
     *
     * @param dialog the dialog
     */
    PopDialogRootClickListener(SleepPopDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(View v) {
        // callback is read at click time, so it may be assigned after the dialog is built. It must
        // be non-null before the first click.
        dialog.callback.onActionClick();
    }
}
