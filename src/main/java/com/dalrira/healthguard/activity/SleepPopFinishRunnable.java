/*
 * Closes SleepPopDialogActivity when run, so the close can be posted to run later.
 */
package com.dalrira.healthguard.activity;

class SleepPopFinishRunnable implements Runnable {

    final SleepPopDialogActivity activity;

    SleepPopFinishRunnable(SleepPopDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
    }

}
