/*
 * Once the health guard service connects, wraps its binder, fills the startup activity's
 * EnterMainInfo with counts and durations for the current range from remote calls, starts loading
 * the history ranges, and then allows entering the main screen. A disconnect only clears the bound
 * flag.
 */
package com.dalrira.healthguard.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dalrira.healthguard.ipc.HealthGuardServiceStub;
import com.dalrira.healthguard.model.history.HistoryLoadPageInfoTaskManager;
import com.dalrira.healthguard.util.Logger;
import com.dalrira.healthguard.util.TimeDateUtil;

import java.util.Calendar;

class StartupServiceConnection implements ServiceConnection {
    final StartupWizardActivity activity;

    StartupServiceConnection(StartupWizardActivity activity) {
        this.activity = activity;
    }

    public void onServiceConnected(ComponentName name, IBinder service) {
        try {
            Logger.d("StartupWizardActivity", "onServiceConnected");
            activity.remoteService = HealthGuardServiceStub.asInterface(service);
            activity.serviceBound = true;
            activity.historyLoader = new HistoryLoadPageInfoTaskManager(activity.remoteService);
            // Offset 0 selects the same range that buildHistoryItems uses for index 0; there the
            // same two calls take offsets down to -6.
            Calendar calendar = Calendar.getInstance();
            long startTime = TimeDateUtil.getCertainClockMillis(calendar, 0);
            long endTime = TimeDateUtil.getNextCertainClockMillis(calendar, 0);
            activity.enterMainInfo.setStartTime(startTime);
            // Each getter is a remote call; if any of them throws, the catch below logs it,
            // refreshHistory is skipped and canEnterMain stays false, so the start button does
            // nothing.
            activity.enterMainInfo.setAppLaunchCount(activity.remoteService.getAppLaunchCount(startTime, endTime));
            activity.enterMainInfo.setKeyguardUnlockTimes(activity.remoteService.getKeyguardUnlockTimes(startTime, endTime));
            activity.enterMainInfo.setLongestUsedTime(activity.remoteService.getLongestUsedTime(startTime, endTime));
            activity.enterMainInfo.setScreenOnOffDuration(activity.remoteService.getScreenOnOffDuration(startTime, endTime));
            activity.enterMainInfo.setUsedTimeSinceLastScreenOn(activity.remoteService.getUsedTimeSinceLastScreenOn());
            activity.refreshHistory();
            // Set last, after every read succeeded.
            activity.canEnterMain = true;
        } catch (Exception e) {
            Logger.d("StartupWizardActivity", "" + e.getMessage());
        }
    }

    public void onServiceDisconnected(ComponentName name) {
        activity.serviceBound = false;
    }
}
