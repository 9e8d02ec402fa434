package com.dalrira.healthguard.ipc;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callbacks from the service to the screen showing today's figures.
 */
public interface UiRefreshListener extends IInterface {
    void onRefresh() throws RemoteException;

    void onRefreshDone() throws RemoteException;
}
