package com.dalrira.healthguard.ipc;

import android.os.IInterface;
import android.os.RemoteException;
import android.view.MotionEvent;

/**
 * The service's binder interface: figures from the screen on/off and app usage records, and the
 * monitor controls.
 */
public interface HealthGuardService2 extends IInterface {
    int getRiskLevel(long beginMillis, long endMillis) throws RemoteException;

    int countEvents(long startMillis, long endMillis) throws RemoteException;

    long getUsageBetween(long startMillis, long endMillis) throws RemoteException;

    long getDurationBetween(long startMillis, long endMillis) throws RemoteException;

    long getLastActiveTime() throws RemoteException;

    long getScreenOnTime() throws RemoteException;

    void registerRefreshListener(UiRefreshListener listener) throws RemoteException;

    void startMonitor() throws RemoteException;

    void stopMonitor() throws RemoteException;

    void reportTouchEvent(MotionEvent event) throws RemoteException;
}
