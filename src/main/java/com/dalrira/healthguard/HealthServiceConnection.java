/*
 * Wires MainActivity to the health service once bound. It turns the binder into the service
 * interface, registers the activity for refresh callbacks, marks it bound, creates its
 * page-loading task manager and loads today's page.
 */
package com.dalrira.healthguard;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dalrira.healthguard.ipc.HealthGuardServiceStub;
import com.dalrira.healthguard.util.Logger;
import com.dalrira.healthguard.view.LoadPageInfoTaskManager;

class HealthServiceConnection implements ServiceConnection {
    final MainActivity activity;

    HealthServiceConnection(MainActivity theActivity) {
        activity = theActivity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        try {
            Logger.d("MainActivity", "onServiceConnected");
            activity.remoteService = HealthGuardServiceStub.asInterface(service);
            activity.remoteService.registerRefreshListener(activity);
            activity.serviceBound = true;
            activity.taskManager = new LoadPageInfoTaskManager(activity.remoteService);

            // Runs last because buildPage returns at once unless serviceBound and taskManager are
            // both already set.
            activity.reloadToday();
        } catch (Exception e) {
            Logger.d("MainActivity", "" + e.getMessage());
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.serviceBound = false;
        activity.taskManager.shutDown();
    }
}
