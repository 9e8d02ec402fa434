package com.dalrira.healthguard.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.MotionEvent;

/**
 * Binder side of HealthGuardService2, in the shape aidl generates. Every reply carries one long
 * (0 for the void methods); the int results travel widened.
 */
public abstract class HealthGuardServiceStub extends Binder implements HealthGuardService2 {
    public static final String DESCRIPTOR = "com.dalrira.healthguard.ipc.HealthGuardService2";
    static final int TRANSACTION_getRiskLevel = FIRST_CALL_TRANSACTION;
    static final int TRANSACTION_countEvents = FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_getUsageBetween = FIRST_CALL_TRANSACTION + 2;
    static final int TRANSACTION_getDurationBetween = FIRST_CALL_TRANSACTION + 3;
    static final int TRANSACTION_getLastActiveTime = FIRST_CALL_TRANSACTION + 4;
    static final int TRANSACTION_getScreenOnTime = FIRST_CALL_TRANSACTION + 5;
    static final int TRANSACTION_registerRefreshListener = FIRST_CALL_TRANSACTION + 6;
    static final int TRANSACTION_startMonitor = FIRST_CALL_TRANSACTION + 7;
    static final int TRANSACTION_stopMonitor = FIRST_CALL_TRANSACTION + 8;
    static final int TRANSACTION_reportTouchEvent = FIRST_CALL_TRANSACTION + 9;

    public HealthGuardServiceStub() {
        attachInterface(this, DESCRIPTOR);
    }

    public static HealthGuardService2 asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface local = obj.queryLocalInterface(DESCRIPTOR);
        if (local instanceof HealthGuardService2) {
            return (HealthGuardService2) local;
        }
        return new Proxy(obj);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code < TRANSACTION_getRiskLevel || code > TRANSACTION_reportTouchEvent) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        long result = 0;
        switch (code) {
            case TRANSACTION_getRiskLevel:
                result = getRiskLevel(data.readLong(), data.readLong());
                break;
            case TRANSACTION_countEvents:
                result = countEvents(data.readLong(), data.readLong());
                break;
            case TRANSACTION_getUsageBetween:
                result = getUsageBetween(data.readLong(), data.readLong());
                break;
            case TRANSACTION_getDurationBetween:
                result = getDurationBetween(data.readLong(), data.readLong());
                break;
            case TRANSACTION_getLastActiveTime:
                result = getLastActiveTime();
                break;
            case TRANSACTION_getScreenOnTime:
                result = getScreenOnTime();
                break;
            case TRANSACTION_registerRefreshListener:
                registerRefreshListener(UiRefreshListenerStub.asInterface(data.readStrongBinder()));
                break;
            case TRANSACTION_startMonitor:
                startMonitor();
                break;
            case TRANSACTION_stopMonitor:
                stopMonitor();
                break;
            case TRANSACTION_reportTouchEvent:
                reportTouchEvent(data.readInt() != 0 ? MotionEvent.CREATOR.createFromParcel(data) : null);
                break;
        }
        reply.writeNoException();
        reply.writeLong(result);
        return true;
    }

    private static class Proxy implements HealthGuardService2 {
        private final IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        @Override
        public int getRiskLevel(long beginMillis, long endMillis) throws RemoteException {
            return (int) call(TRANSACTION_getRiskLevel, beginMillis, endMillis);
        }

        @Override
        public int countEvents(long startMillis, long endMillis) throws RemoteException {
            return (int) call(TRANSACTION_countEvents, startMillis, endMillis);
        }

        @Override
        public long getUsageBetween(long startMillis, long endMillis) throws RemoteException {
            return call(TRANSACTION_getUsageBetween, startMillis, endMillis);
        }

        @Override
        public long getDurationBetween(long startMillis, long endMillis) throws RemoteException {
            return call(TRANSACTION_getDurationBetween, startMillis, endMillis);
        }

        @Override
        public long getLastActiveTime() throws RemoteException {
            return call(TRANSACTION_getLastActiveTime);
        }

        @Override
        public long getScreenOnTime() throws RemoteException {
            return call(TRANSACTION_getScreenOnTime);
        }

        @Override
        public void registerRefreshListener(UiRefreshListener listener) throws RemoteException {
            Parcel data = newData();
            data.writeStrongBinder(listener == null ? null : listener.asBinder());
            transact(TRANSACTION_registerRefreshListener, data);
        }

        @Override
        public void startMonitor() throws RemoteException {
            call(TRANSACTION_startMonitor);
        }

        @Override
        public void stopMonitor() throws RemoteException {
            call(TRANSACTION_stopMonitor);
        }

        @Override
        public void reportTouchEvent(MotionEvent event) throws RemoteException {
            Parcel data = newData();
            if (event != null) {
                data.writeInt(1);
                event.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            transact(TRANSACTION_reportTouchEvent, data);
        }

        private static Parcel newData() {
            Parcel data = Parcel.obtain();
            data.writeInterfaceToken(DESCRIPTOR);
            return data;
        }

        private long call(int code, long... args) throws RemoteException {
            Parcel data = newData();
            for (long arg : args) {
                data.writeLong(arg);
            }
            return transact(code, data);
        }

        /** Sends data (and recycles it), returns the reply's long. */
        private long transact(int code, Parcel data) throws RemoteException {
            Parcel reply = Parcel.obtain();
            try {
                remote.transact(code, data, reply, 0);
                reply.readException();
                return reply.readLong();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
    }
}
