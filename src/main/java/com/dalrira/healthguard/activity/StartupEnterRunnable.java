/*
 * Moves from the startup wizard to MainActivity once the activity allows it, and re-posts itself
 * until then. When allowed, it passes enterMainInfo and historyItems as extras, starts the main
 * screen in a new task and finishes the wizard.
 */
package com.dalrira.healthguard.activity;

import android.content.Intent;
import android.os.Parcelable;

import com.dalrira.healthguard.MainActivity;

import java.util.ArrayList;

class StartupEnterRunnable implements Runnable {

    final StartupWizardActivity activity;

    StartupEnterRunnable(StartupWizardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Until canEnterMain is set, enterMainTask is rescheduled one second later; removing
        // it first keeps a single copy pending.
        if (!activity.canEnterMain) {
            activity.handler.removeCallbacks(activity.enterMainTask);
            activity.handler.postDelayed(activity.enterMainTask, activity.delayMillis);
            return;
        }
        try {
            Intent intent = new Intent(activity.context, MainActivity.class);
            intent.putExtra("key_enter_main_info", activity.enterMainInfo);
            intent.putParcelableArrayListExtra("key_enter_history_info",
                    (ArrayList<? extends Parcelable>) activity.historyItems);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        activity.finish();
    }

}
