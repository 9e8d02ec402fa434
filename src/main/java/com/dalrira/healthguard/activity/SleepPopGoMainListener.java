/*
 * On click, opens MainActivity and then closes the sleep pop-up.
 */
package com.dalrira.healthguard.activity;

import android.content.Intent;
import android.view.View;

import com.dalrira.healthguard.MainActivity;

class SleepPopGoMainListener implements View.OnClickListener {

    final SleepPopDialogActivity activity;

    SleepPopGoMainListener(SleepPopDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, MainActivity.class);
        // FLAG_ACTIVITY_NEW_TASK launches MainActivity into a task of its own, or an existing one
        // with its affinity, rather than the pop-up's task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

}
