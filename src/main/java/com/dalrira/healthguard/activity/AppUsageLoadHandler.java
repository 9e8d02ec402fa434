package com.dalrira.healthguard.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalrira.healthguard.HealthGuardApplication;
import com.dalrira.healthguard.util.Logger;

/**
 * Runs app-usage loading on the supplied looper. Only message 1 does anything; all other codes are
 * ignored.
 */
class AppUsageLoadHandler extends Handler {
    final AppUsageDetailActivity activity;

    AppUsageLoadHandler(AppUsageDetailActivity activity, Looper looper) {
        super(looper);
        this.activity = activity;
    }

    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            default:
                break;

            case 1:
                Logger.log("AppUsageDetailActivity", "loadAppUsageList start");
                // Newer SDKs use one loading path and older ones another, matching the two
                // time-line builders in the UI handler. Both refill the lists a UI update reads,
                // so they wait for one that is running.
                synchronized (activity.uiHandler) {
                    if (HealthGuardApplication.isKitKatWatchOrLater()) {
                        activity.loadAppUsage();
                    } else {
                        activity.loadLowerSdkAppUsage();
                    }
                }
                Logger.log("AppUsageDetailActivity", "loadAppUsageList end");
                break;
        }
    }
}
