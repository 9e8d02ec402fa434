/*
 * Connects ScreenOnOffHistoryActivity to the remote health service. Once connected, it starts
 * loading the unlock count for the activity's current pageTag.
 */
package com.dalrira.healthguard.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dalrira.healthguard.ipc.HealthGuardServiceStub;
import com.dalrira.healthguard.util.Logger;

class ScreenOnOffServiceConnection implements ServiceConnection {

    final ScreenOnOffHistoryActivity activity;

    ScreenOnOffServiceConnection(ScreenOnOffHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder rawBinder) {
        try {
            Logger.d("ScreenOnOffHistoryActivity", "onServiceConnected");
            // The proxy is stored before loading starts, because the loader reads remoteService.
            activity.remoteService = HealthGuardServiceStub.asInterface(rawBinder);
            activity.serviceBound = true;
            // Loading starts on each connection, so a reconnect reloads the count for whatever
            // pageTag holds at that time.
            activity.loadUnlockTimes(activity.pageTag);
        } catch (Exception e) {
            // An exception from asInterface or from starting the load is logged by its message and
            // not passed on.
            Logger.d("ScreenOnOffHistoryActivity", "" + e.getMessage());
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        // Only clears the flag; remoteService keeps the old proxy.
        activity.serviceBound = false;
    }

}
