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
    static final int TRANSACTION_getAppLaunchCount = FIRST_CALL_TRANSACTION;
    static final int TRANSACTION_getKeyguardUnlockTimes = FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_getLongestUsedTime = FIRST_CALL_TRANSACTION + 2;
    static final int TRANSACTION_getScreenOnOffDuration = FIRST_CALL_TRANSACTION + 3;
    static final int TRANSACTION_getUsedTimeSinceLastScreenOn = FIRST_CALL_TRANSACTION + 4;
    static final int TRANSACTION_getFirstUseTime = FIRST_CALL_TRANSACTION + 5;
    static final int TRANSACTION_registerRefreshListener = FIRST_CALL_TRANSACTION + 6;
    static final int TRANSACTION_sendSleepEvent = FIRST_CALL_TRANSACTION + 7;
    static final int TRANSACTION_updateAppUsageInfo = FIRST_CALL_TRANSACTION + 8;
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
        if (code < TRANSACTION_getAppLaunchCount || code > TRANSACTION_reportTouchEvent) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        long result = 0;
        switch (code) {
            case TRANSACTION_getAppLaunchCount:
                result = getAppLaunchCount(data.readLong(), data.readLong());
                break;
            case TRANSACTION_getKeyguardUnlockTimes:
                result = getKeyguardUnlockTimes(data.readLong(), data.readLong());
                break;
            case TRANSACTION_getLongestUsedTime:
                result = getLongestUsedTime(data.readLong(), data.readLong());
                break;
            case TRANSACTION_getScreenOnOffDuration:
                result = getScreenOnOffDuration(data.readLong(), data.readLong());
                break;
            case TRANSACTION_getUsedTimeSinceLastScreenOn:
                result = getUsedTimeSinceLastScreenOn();
                break;
            case TRANSACTION_getFirstUseTime:
                result = getFirstUseTime();
                break;
            case TRANSACTION_registerRefreshListener:
                registerRefreshListener(UiRefreshListenerStub.asInterface(data.readStrongBinder()));
                break;
            case TRANSACTION_sendSleepEvent:
                sendSleepEvent();
                break;
            case TRANSACTION_updateAppUsageInfo:
                updateAppUsageInfo();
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
        public int getAppLaunchCount(long beginMillis, long endMillis) throws RemoteException {
            return (int) call(TRANSACTION_getAppLaunchCount, beginMillis, endMillis);
        }

        @Override
        public int getKeyguardUnlockTimes(long startMillis, long endMillis) throws RemoteException {
            return (int) call(TRANSACTION_getKeyguardUnlockTimes, startMillis, endMillis);
        }

        @Override
        public long getLongestUsedTime(long startMillis, long endMillis) throws RemoteException {
            return call(TRANSACTION_getLongestUsedTime, startMillis, endMillis);
        }

        @Override
        public long getScreenOnOffDuration(long startMillis, long endMillis) throws RemoteException {
            return call(TRANSACTION_getScreenOnOffDuration, startMillis, endMillis);
        }

        @Override
        public long getUsedTimeSinceLastScreenOn() throws RemoteException {
            return call(TRANSACTION_getUsedTimeSinceLastScreenOn);
        }

        @Override
        public long getFirstUseTime() throws RemoteException {
            return call(TRANSACTION_getFirstUseTime);
        }

        @Override
        public void registerRefreshListener(UiRefreshListener listener) throws RemoteException {
            Parcel data = newData();
            data.writeStrongBinder(listener == null ? null : listener.asBinder());
            transact(TRANSACTION_registerRefreshListener, data);
        }

        @Override
        public void sendSleepEvent() throws RemoteException {
            call(TRANSACTION_sendSleepEvent);
        }

        @Override
        public void updateAppUsageInfo() throws RemoteException {
            call(TRANSACTION_updateAppUsageInfo);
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
