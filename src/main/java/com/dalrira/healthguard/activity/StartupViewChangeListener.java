/*
 * On each page selection in the wizard, logs the new index and has the activity highlight the
 * current indicator dot. The index itself is not passed to the activity.
 */
package com.dalrira.healthguard.activity;

import android.util.Log;

import com.dalrira.healthguard.listener.IndexSelectListener;

class StartupViewChangeListener implements IndexSelectListener {

    final StartupWizardActivity activity;

    StartupViewChangeListener(StartupWizardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onIndexSelected(int index) {
        Log.d("StartupWizardActivity", " onViewChange index=" + index);
        activity.highlightCurrentDot();
    }

}
