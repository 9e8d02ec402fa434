/*
 * Adapts MainActivity to the refresh-listener stub so the service can call it remotely; both
 * callbacks forward straight to the activity.
 */
package com.dalrira.healthguard;

import android.os.RemoteException;

import com.dalrira.healthguard.ipc.UiRefreshListenerStub;

class MainActivityBinder extends UiRefreshListenerStub {
    final MainActivity activity;

    MainActivityBinder(MainActivity theActivity) {
        activity = theActivity;
    }

    @Override
    public void onRefresh() throws RemoteException {
        activity.onRefresh();
    }

    @Override
    public void onRefreshDone() throws RemoteException {
        activity.onRefreshDone();
    }
}
