/*
 * Keeps a long-running service that tracks screen usage and enforces a sleep-time lock. Broadcasts
 * arrive through ServiceActionReceiver and call-state changes through CallStateListener. Both post
 * message codes to usageHandler on its own HandlerThread, while lock work goes to sleepHandler on
 * the main looper. onCreate builds the handlers before the models, receiver and listener, which
 * post to them; onDestroy tears everything down and then starts the service again. sleepAttr holds
 * today's sleep settings: setSleepModeAttr reloads it, and isLockPhone and isInSleepPeriod read
 * it.
 */
package com.dalrira.healthguard.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.dalrira.healthguard.HealthGuardApplication;
import com.dalrira.healthguard.db.SleepDbHelper;
import com.dalrira.healthguard.model.ScreenOnOffModel;
import com.dalrira.healthguard.model.SleepAttrItem;
import com.dalrira.healthguard.model.SleepModeModel;
import com.dalrira.healthguard.util.Logger;
import com.dalrira.healthguard.util.PrefsHelper;
import com.dalrira.healthguard.util.TimeDateUtil;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Calendar;

public class HealthGuardService extends Service {
    /**
     * Static so that UsageHandler can reach it without the instance. It is set in onCreate and set
     * to null in onDestroy.
     */
    static Handler sleepHandler;
    /**
     * Set to this in onCreate. It is volatile, like the other shared fields, because the usage
     * thread reads it.
     */
    volatile Context context;
    volatile HealthGuardApplication application;
    volatile SleepModeModel sleepModeModel;
    volatile ScreenOnOffModel screenOnOffModel;
    private FamilyLockProcessor familyLockProcessor;
    private CallStateListener callStateListener;
    /**
     * The listener a client registered through the binder; it stays null until then.
     */
    com.dalrira.healthguard.ipc.UiRefreshListener callback;
    private final String yulongResumeAction = "com.yulong.android.activity.resume.changed";
    public final String qikuResumeAction = "com.dalrira.android.activity.resume.changed";
    /**
     * Registered by registerScreenReceiver in onCreate and unregistered in onDestroy.
     */
    private ServiceActionReceiver screenReceiver = new ServiceActionReceiver(this);

    private HandlerThread usageThread = null;
    Handler usageHandler = null;
    /**
     * Today's sleep settings. While this is null, both isLockPhone and isInSleepPeriod return
     * false.
     */
    private volatile SleepAttrItem sleepAttr = null;
    /**
     * The message codes of usageHandler and sleepHandler, used by UsageHandler, SleepHandler,
     * ServiceActionReceiver and CallStateListener.
     */
    static final int msgUpdateAppUsage = 0;
    static final int msgUpdateLockStatus = 1;
    static final int msgUpdateLockTime = 2;
    static final int msgScreenOn = 3;
    static final int msgScreenOff = 4;
    static final int msgScreenOffAlt = 5;
    static final int msgRestartService = 6;
    static final int msgTimeTick = 7;
    static final int msgBootComplete = 8;
    static final int msgHandleTimeTick = 9;

    /**
     * Lets startDelayLock close the screen session at most once per service instance. It is reset
     * in onCreate and onDestroy.
     */
    private volatile boolean screenOffHandled = false;
    /**
     * Set by the receiver on an activity-resume broadcast. Once it is true, UsageHandler stops
     * rescheduling its 30-minute usage update.
     */
    volatile boolean resumeChanged = false;

    /**
     * Returns false only when the sleep model reports the lock view as active at this time and no
     * call is in progress. With no sleep model it returns true. UsageHandler skips recording
     * screen on and off while this is false.
     */
    final boolean isScreenOnAllowed(long nowTMillis) {
        boolean screenOnAllowed = true;
        if (sleepModeModel != null) {
            boolean isEnabled = sleepModeModel.isLockViewForScreenOnOff(context, nowTMillis);
            boolean isCalling = HealthGuardApplication.getInstance().isCalling();
            if (isEnabled && !isCalling) {
                screenOnAllowed = false;
            }
        }
        return screenOnAllowed;
    }

    /**
     * Reads context, so it must run after onCreate sets that field. The last two actions are the
     * activity-resume broadcasts that the receiver turns into usage updates.
     */
    private void registerScreenReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction("android.intent.action.USER_SWITCHED");
        filter.addAction("android.intent.action.emergency_call");
        filter.addAction(Intent.ACTION_SHUTDOWN);
        filter.addAction(qikuResumeAction);
        filter.addAction(yulongResumeAction);
        context.registerReceiver(screenReceiver, filter);
    }

    /**
     * The handler must exist before anything posts message codes, which is why onCreate calls this
     * first.
     */
    private void initUsageThread() {
        usageThread = new HandlerThread("check_app_usage");
        usageThread.start();
        usageHandler = new UsageHandler(this, usageThread.getLooper());
    }

    /**
     * Queues a lock-status update. The first time only, if the screen is interactive, it also ends
     * the screen usage session at the current time as the lock begins.
     */
    private void startDelayLock() {
        sleepHandler.removeMessages(msgUpdateLockStatus);
        sleepHandler.sendEmptyMessage(msgUpdateLockStatus);

        if (!screenOffHandled) {
            boolean isInterActive = application.isScreenInteractive();
            Logger.info("HealthGuardService", "workThreadHandler isInterActive = " + "isInterActive");
            if (isInterActive) {
                Logger.debug("HealthGuardService", "workThreadHandler mScreenOnOffModel = "
                        + "handleScreenOff");
                long now = TimeDateUtil.getCurrentTimeMillis();
                screenOnOffModel.handleScreenOff(now);
            }
            // Set even when the screen was not interactive, so later ticks within the period skip
            // this block.
            screenOffHandled = true;
        }
    }

    /**
     * Runs on the usage thread for each time-tick broadcast. Once now reaches the application's
     * screen-on duration value, is_reboot is cleared. The lock status is then refreshed. During an
     * active lock the sleep handler updates the lock time; otherwise the usage thread records a
     * usage tick. Exceptions are printed and swallowed, so one failed tick does not end the
     * handler thread.
     */
    final void handleTimeTick() {
        try {
            long now = TimeDateUtil.getCurrentTimeMillis();
            long maxTime = application.getScreenOnDuration();
            if (now >= maxTime) {
                Logger.info("HealthGuardService", "handleTimeTick current time more than unlock time:"
                        + TimeDateUtil.formatDateTime(maxTime));
                PrefsHelper.setBoolean(context, "is_reboot", false);
            }
            updateCurrentLockStatus();
            Logger.info("HealthGuardService", "handleTimeTick isLockPhone = " + isLockPhone());
            if (isLockPhone() && isInSleepPeriod()) {
                // Removing the code before sending it keeps at most one pending copy. The same
                // pattern is used throughout.
                sleepHandler.removeMessages(msgUpdateLockTime);
                sleepHandler.sendEmptyMessage(msgUpdateLockTime);
            } else {
                usageHandler.removeMessages(msgTimeTick);
                usageHandler.sendEmptyMessage(msgTimeTick);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If the last screen-on was at least 1800000 ms (30 minutes) ago, handleScreenOff receives
     * lastUseTime and lastUseTime plus 30 minutes. For example, last on at 22:00 and boot at 23:15
     * passes 22:00 and 22:30. A gap under 30 minutes records nothing here.
     */
    final void handleBootComplete() {
        try {
            long nowMillis = TimeDateUtil.getCurrentTimeMillis();
            long lastUseTime = screenOnOffModel.getLastScreenOnTime();
            Log.d("HealthGuardService", "boot complete lastUseTime = " + lastUseTime);
            // 30 minutes
            if (nowMillis - lastUseTime >= 1800000L) {
                screenOnOffModel.handleScreenOff(lastUseTime, lastUseTime
                        + 1800000L);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The Handler takes the looper of the thread running onCreate, which is the main thread, so
     * every lock message is handled there.
     */
    private void initSleepHandler() {
        sleepHandler = new SleepHandler(this);
    }

    /**
     * Synchronizes on the SleepModeModel class object, so the call is serialized with any other
     * code that locks the same object.
     */
    final void handleSleepTime() {
        synchronized (SleepModeModel.class) {
            sleepModeModel.handlerSleepTime();
        }
    }

    /**
     * A true is_reboot, set by the boot receiver or at shutdown, selects boot handling; otherwise
     * today's sleep settings are just reloaded. Both paths run on the usage thread.
     */
    private void dealWithRestartService() {
        boolean isBoot = PrefsHelper.getBoolean(context, "is_reboot", false);
        Logger.info("HealthGuardService", "HealthGuardService dealWithRestartService isBoot = "
                + isBoot);
        if (!isBoot) {
            usageHandler.removeMessages(msgRestartService);
            usageHandler.sendEmptyMessage(msgRestartService);
        } else {
            usageHandler.removeMessages(msgBootComplete);
            usageHandler.sendEmptyMessage(msgBootComplete);
        }
    }

    /**
     * Called at the end of onDestroy, so destroying the service starts a new instance.
     */
    private void restartSelfService() {
        Logger.debug("HealthGuardService", "restartSelfService ----");
        Intent serviceIntent = new Intent();
        serviceIntent.setClass(context, HealthGuardService.class);
        this.startService(serviceIntent);
    }

    /**
     * Reads the lock mode and period while holding the SleepAttrItem class lock. With lock mode on
     * and the time inside the period, the delayed lock starts. Every other case only queues a
     * lock-status update, so the two else branches behave the same.
     */
    private void updateCurrentLockStatus() {
        synchronized (SleepAttrItem.class) {
            boolean isLockPhone = isLockPhone();
            boolean isInSleepPeriod = isInSleepPeriod();

            if (isLockPhone) {
                if (isInSleepPeriod) {
                    Logger.info("HealthGuardService", "updateCurrentLockStatus startDelayLockPhone");
                    startDelayLock();
                } else {
                    Logger.info("HealthGuardService",
                            "updateCurrentLockStatus sendUpdateLockStatusMessage");
                    sendUpdateLockStatusMessage();
                }
            } else {
                sendUpdateLockStatusMessage();
            }
        }
    }

    /**
     * Makes SleepHandler call handleSleepTime on the main looper, and folds repeated requests into
     * one.
     */
    final void sendUpdateLockStatusMessage() {
        sleepHandler.removeMessages(msgUpdateLockStatus);
        sleepHandler.sendEmptyMessage(msgUpdateLockStatus);
    }

    final void sendUpdateAppUsageMessage() {
        usageHandler.removeMessages(msgUpdateAppUsage);
        usageHandler.sendEmptyMessage(msgUpdateAppUsage);
    }

    /**
     * Zero-padded to two digits so the string can equal the hour part of sleepTime; for example, 7
     * becomes "07".
     */
    private String currentHourText() {
        int hour = TimeDateUtil.getCurrentHour();
        return (hour < 10) ? ("0" + hour) : ("" + hour);
    }

    private String currentMinuteText() {
        int minute = TimeDateUtil.getCurrentMinute();
        return (minute < 10) ? ("0" + minute) : ("" + minute);
    }

    /**
     * Returns true when the current hour and minute equal the sleep time exactly, or when
     * TimeDateUtil places now between the lock and unlock instants. Both times must be non-empty
     * and contain a colon. Otherwise, or with no sleepAttr, it returns false.
     */
    private boolean isInSleepPeriod() {
        boolean isLockOrPop = false;
        if (sleepAttr != null) {
            String unLockTime = sleepAttr.unlockTime;
            String lockTime = sleepAttr.sleepTime;

            if (!TextUtils.isEmpty(unLockTime) && unLockTime.contains(":")
                    && !TextUtils.isEmpty(lockTime) && lockTime.contains(":")) {
                String currentHour = currentHourText();
                String currentMinute = currentMinuteText();
                Logger.debug("HealthGuardService", "updateCurrentLockStatus unLockTime = " + unLockTime);
                Logger.debug("HealthGuardService", "updateCurrentLockStatus lockTime = " + lockTime);
                Logger.debug("HealthGuardService", "updateCurrentLockStatus current time = "
                        + currentHour + ":" + currentMinute);
                String lockHour = lockTime.split(":")[0];
                String lockMinute = lockTime.split(":")[1];

                // For example, a sleepTime of "22:30" matches exactly while the clock reads 22:30.
                boolean atLockTime = lockHour.equals(currentHour) & lockMinute.equals(currentMinute);
                boolean inLockPeriod = TimeDateUtil.isInLockPeriod(
                        TimeDateUtil.getMillisOfClock((lockTime)),
                        TimeDateUtil.getUnlockTimeMillis(lockTime, unLockTime),
                        TimeDateUtil.getCurrentTimeMillis());
                if (atLockTime || inLockPeriod) {
                    Logger.info("HealthGuardService", "isLockOrPop true");
                    isLockOrPop = true;
                }
            }
        }
        return isLockOrPop;
    }

    /**
     * Lock mode means only a remindMode equal to "Lock_Time". Any other mode, or no settings,
     * gives false.
     */
    final boolean isLockPhone() {
        boolean isLockPhone = false;
        if (sleepAttr != null) {
            isLockPhone = "Lock_Time".equals(sleepAttr.remindMode);
        }
        Logger.info("HealthGuardService", "isLockPhone = " + isLockPhone);
        return isLockPhone;
    }

    /**
     * Failures in the client callback are logged and swallowed, so they do not reach the broadcast
     * or handler that called this. notifyRefresh does the same.
     */
    final void notifyRebuild() {
        try {
            if (callback != null) {
                Logger.debug("HealthGuardService", "HealthGuardService::notifyToRebuild ");
                callback.onRefreshDone();
            }
        } catch (Exception e) {
            Logger.error("HealthGuardService", e != null ? e.getMessage() : "");
        }
    }

    final void notifyRefresh() {
        try {
            if (callback != null) {
                Logger.debug("HealthGuardService", "HealthGuardService::notifyToRefresh ");
                callback.onRefresh();
            }
        } catch (Exception e) {
            Logger.error("HealthGuardService", e != null ? e.getMessage() : "");
        }
    }

    /**
     * Reloads today's settings through SleepDbHelper.adjustSleepAttr. When the switch is on, the
     * minutes to lock and to unlock are whole-minute differences since the epoch, clamped at zero.
     * The lock is applied at once only when lock time has passed and unlock time has not. For
     * example, with now 23:10, lock 23:00 and unlock at 07:00 the next day, toLock is 0 and
     * toUnlock is 470. Before lock time nothing is queued here, and later time ticks pick it up.
     * Disabled or missing settings queue a status update instead.
     */
    public void setSleepModeAttr() {
        long todayTime = TimeDateUtil.getCertainClockMillisRolled(Calendar.getInstance(), 0);
        this.sleepAttr = SleepDbHelper.adjustSleepAttr(context, todayTime);

        if (sleepAttr != null && sleepAttr.iSwitch) {
            long nowMillis = System.currentTimeMillis();
            long lockMillis = TimeDateUtil.getMillisOfClock(this.sleepAttr.sleepTime);
            long unlockMillis = TimeDateUtil.getUnlockTimeMillis(this.sleepAttr.sleepTime,
                    this.sleepAttr.unlockTime);
            Logger.info("HealthGuardService", "startLockTime = " + lockMillis
                    + " ,startUnlockTime = " + unlockMillis);
            long minuteDiffToLock = lockMillis / 60000 - nowMillis / 60000;
            long minuteDiffToUnlock = unlockMillis / 60000 - nowMillis / 60000;

            if (minuteDiffToLock < 0) {
                minuteDiffToLock = 0;
            }
            if (minuteDiffToUnlock < 0) {
                minuteDiffToUnlock = 0;
            }
            Logger.info("HealthGuardService", "  leaveTimeToLock = " + minuteDiffToLock
                    + " ,leaveTimeToUnlock = " + minuteDiffToUnlock);

            if (minuteDiffToUnlock > 0 && minuteDiffToLock == 0) {
                updateCurrentLockStatus();
            }
        } else {
            Logger.debug("HealthGuardService", "  setSleepModeAttr > mSleepAttr="
                    + this.sleepAttr);
            sendUpdateLockStatusMessage();
        }
    }

    @Override
    protected void dump(FileDescriptor fd, PrintWriter out, String[] args) {
        super.dump(fd, out, args);
    }

    /**
     * Each bind returns a new binder that wraps this service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return new HealthGuardBinder(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug("HealthGuardService", "onCreate");
        context = this;
        screenOffHandled = false;

        application = HealthGuardApplication.getInstance();

        // The handlers come first, because the receiver, dealWithRestartService and the call
        // listener all post to them.
        initUsageThread();
        initSleepHandler();

        // The models are built before the receiver is registered, because the messages it triggers
        // call into both models.
        screenOnOffModel = new ScreenOnOffModel(context);
        screenOnOffModel.initModel();
        screenOnOffModel.setServiceStartTime(Calendar.getInstance().getTimeInMillis());
        sleepModeModel = new SleepModeModel(context);

        registerScreenReceiver();

        dealWithRestartService();

        // Starts the usage update, which then reschedules itself every 30 minutes until
        // resumeChanged is set.
        sendUpdateAppUsageMessage();
        // Last, because the first call-state report (IDLE) may come at once and posts to
        // usageHandler.
        final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        callStateListener = new CallStateListener(this);
        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug("HealthGuardService", "onDestory");
        if (familyLockProcessor != null) {
            familyLockProcessor.release();
        }
        // The receiver and call listener are removed before the handlers are set to null.
        context.unregisterReceiver(screenReceiver);
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(callStateListener,
                PhoneStateListener.LISTEN_NONE);

        if (sleepModeModel != null) {
            sleepModeModel.closeViewOrDialog();
            sleepModeModel.destorySleepLockData();
            sleepModeModel = null;
        }

        if (sleepHandler != null) {
            sleepHandler.removeCallbacksAndMessages(null);
            sleepHandler = null;
        }

        if (usageThread != null) {
            // quit ends the usage looper and discards any messages still pending on it.
            usageThread.quit();
            usageThread = null;
        }
        if (usageHandler != null) {
            usageHandler.removeCallbacksAndMessages(null);
            usageHandler = null;
        }
        screenOffHandled = false;
        // Starts the service again right after it is destroyed.
        restartSelfService();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every startService call, including each one from the boot receiver, and returns
        // the Service default.
        Log.w("HealthGuardService", "healthguard service is being started");
        int compatFlag = START_FLAG_REDELIVERY;
        return super.onStartCommand(intent, compatFlag, startId);
    }
}
