package com.dalrira.healthguard.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder side of UiRefreshListener, in the shape aidl generates. The callbacks are one-way.
 */
public abstract class UiRefreshListenerStub extends Binder implements UiRefreshListener {
    public static final String DESCRIPTOR = "com.dalrira.healthguard.ipc.UiRefreshListener";
    static final int TRANSACTION_onRefresh = FIRST_CALL_TRANSACTION;
    static final int TRANSACTION_onRefreshDone = FIRST_CALL_TRANSACTION + 1;

    public UiRefreshListenerStub() {
        attachInterface(this, DESCRIPTOR);
    }

    public static UiRefreshListener asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface local = obj.queryLocalInterface(DESCRIPTOR);
        if (local instanceof UiRefreshListener) {
            return (UiRefreshListener) local;
        }
        return new Proxy(obj);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case TRANSACTION_onRefresh:
                data.enforceInterface(DESCRIPTOR);
                onRefresh();
                return true;
            case TRANSACTION_onRefreshDone:
                data.enforceInterface(DESCRIPTOR);
                onRefreshDone();
                return true;
        }
        return super.onTransact(code, data, reply, flags);
    }

    private static class Proxy implements UiRefreshListener {
        private final IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        @Override
        public void onRefresh() throws RemoteException {
            call(TRANSACTION_onRefresh);
        }

        @Override
        public void onRefreshDone() throws RemoteException {
            call(TRANSACTION_onRefreshDone);
        }

        private void call(int code) throws RemoteException {
            Parcel data = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                remote.transact(code, data, null, FLAG_ONEWAY);
            } finally {
                data.recycle();
            }
        }
    }
}
