/*
 * Makes a clicked view act like the Back key by calling the activity's onBackPressed.
 */
package com.dalrira.healthguard.activity;

import android.view.View;

class QKActivityBackClickListener implements View.OnClickListener {

    final QKActivity activity;

    QKActivityBackClickListener(QKActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }

}
