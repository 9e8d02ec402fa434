package com.dalrira.healthguard.sleep;

import android.view.View;

class PopDialogGoCheckClickListener implements View.OnClickListener {
    final SleepPopDialog dialog;
    
    /**
     * Instantiates a new pop dialog go check click listener.
     *
     * @param dialog the dialog
     */
    PopDialogGoCheckClickListener(SleepPopDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Same callback as a click on the dialog root. The button consumes its own click, so only
        // one call happens.
        dialog.callback.onActionClick();
    }
}
