package com.dalrira.healthguard.ipc;

import android.os.IInterface;
import android.os.RemoteException;
import android.view.MotionEvent;

/**
 * The service's binder interface: figures from the screen on/off and app usage records, and the
 * calls that re-read the sleep settings and update the app usage records.
 */
public interface HealthGuardService2 extends IInterface {
    int getAppLaunchCount(long beginMillis, long endMillis) throws RemoteException;

    int getKeyguardUnlockTimes(long startMillis, long endMillis) throws RemoteException;

    long getLongestUsedTime(long startMillis, long endMillis) throws RemoteException;

    long getScreenOnOffDuration(long startMillis, long endMillis) throws RemoteException;

    long getUsedTimeSinceLastScreenOn() throws RemoteException;

    long getFirstUseTime() throws RemoteException;

    void registerRefreshListener(UiRefreshListener listener) throws RemoteException;

    void sendSleepEvent() throws RemoteException;

    void updateAppUsageInfo() throws RemoteException;

    void reportTouchEvent(MotionEvent event) throws RemoteException;
}
