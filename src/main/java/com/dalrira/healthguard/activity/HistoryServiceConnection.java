/*
 * Binds HistoryRecordActivity to the remote health service. On connect it stores the proxy, marks
 * the activity bound, wraps the proxy in a page-info task manager and starts building items. On
 * disconnect it clears the flag and shuts that manager down.
 */
package com.dalrira.healthguard.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dalrira.healthguard.ipc.HealthGuardServiceStub;
import com.dalrira.healthguard.model.history.HistoryLoadPageInfoTaskManager;
import com.dalrira.healthguard.util.Logger;

class HistoryServiceConnection implements ServiceConnection {

    final HistoryRecordActivity activity;

    HistoryServiceConnection(HistoryRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder rawBinder) {
        try {
            Logger.d("HistoryRecordActivity", "onServiceConnected");
            // buildItems runs last, only after both the proxy and the task manager are in place.
            activity.remoteService = HealthGuardServiceStub.asInterface(rawBinder);
            activity.serviceBound = true;
            activity.taskManager = new HistoryLoadPageInfoTaskManager(activity.remoteService);
            activity.buildItems();
            Logger.d("HistoryRecordActivity", "onServiceConnected over");
        } catch (Exception e) {
            // A failure here is only logged; if asInterface had already returned, serviceBound
            // stays true even though setup stopped partway.
            Logger.d("HistoryRecordActivity", "" + e.getMessage());
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        Logger.d("HistoryRecordActivity", "onServiceDisconnected");
        activity.serviceBound = false;
        activity.taskManager.shutDown();
    }

}
