/*
 * Runs a nightly sleep reminder from today's stored sleep settings. It either shows a pop-up
 * reminder (an activity or a launcher widget reached through a content provider) or lays a
 * full-screen lock view over the screen. The constructor builds the handler, then runs
 * handlerSleepTime. That method checks the user, the date and device setup, then loads the
 * settings and calls beginSleepEvent, which picks the pop or lock path by remind mode. Those paths
 * decide from timer objects whether now is inside the window and post messages to the handler,
 * which creates, dismisses or refreshes the UI. Widget state is a static field shared by all
 * instances, and a preference keyed by today's date string marks the lock period.
 */
package com.dalrira.healthguard.model;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.os.UserHandle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.dalrira.healthguard.CrashHandler;
import com.dalrira.healthguard.HealthGuardApplication;
import com.dalrira.healthguard.R;
import com.dalrira.healthguard.activity.SleepPopDialogActivity;
import com.dalrira.healthguard.db.SleepDbHelper;
import com.dalrira.healthguard.sleep.PopLockTimer;
import com.dalrira.healthguard.sleep.RecordDescriptor;
import com.dalrira.healthguard.sleep.SleepLockTimeManager;
import com.dalrira.healthguard.sleep.SleepLockView;
import com.dalrira.healthguard.sleep.SleepPopDialog;
import com.dalrira.healthguard.util.Logger;
import com.dalrira.healthguard.util.PrefsHelper;
import com.dalrira.healthguard.util.TimeDateUtil;
import com.dalrira.healthguard.util.Utils;

import java.util.Calendar;

public class SleepModeModel{
    private static final String TAG = "SleepModeHandleEvent";

    /**
     * Message codes dispatched by the handler in initHandler; each maps to one create, dismiss or
     * refresh method.
     */
    private static final int MSG_SLEEP_MODE_POP = 0x01;
    private static final int MSG_SLEEP_MODE_LOCK = 0x02;
    private static final int MSG_SLEEP_MODE_POP_UNLOCK = 0x03;
    private static final int MSG_SLEEP_MODE_LOCK_UNLOCK = 0x04;
    private static final int MSG_SLEEP_MODE_LOCK_REFRESH_TIME = 0x05;

    private WindowManager mWindowManager;
    /**
     * Read only by beginSleepEvent, which skips all reminders while the value is OFFHOOK or
     * RINGING; it starts idle, so reminders run until something outside this class sets it.
     */
    public int mTelephonyState = TelephonyManager.CALL_STATE_IDLE;
    private volatile Context mContext;
    private  CrashHandler mCrashHandler;
    private SleepPopDialog mRemindDialog;
    private SleepLockView mSleepLockView;
    /**
     * Monitor that updateTime synchronizes on, so overlapping refreshes of the lock view text do
     * not interleave.
     */
    private Object updateTimeLock = new Object();

    /**
     * Window calculators for the pop and lock paths; each is rebuilt when the screen-on timestamp
     * falls outside today, and set back to null by clearManagerData (the lock one also by
     * closeViewOrDialog and dismissSleepView).
     */
    private PopLockTimer mSleepPopTimeManager;
    private SleepLockTimeManager  mSleepLVTimeManager;
    private long mCurTimeMillis;
    /**
     * Today's settings row, reloaded from SleepDbHelper by adjustSleepModeAttr and
     * handleSleepEvent and written back when a reminder or lock view is shown.
     */
    private volatile SleepAttrItem mSleepAttr;
    /**
     * Each instance has its own handler, while the widget state is static and shared. initHandler
     * creates the handler once. A no-argument Handler binds to the Looper of the thread that runs
     * the constructor.
     */
    private Handler mHandler = null;

    /**
     * HIDE is 0 and SHOW is 1; mShowInWidget also takes -1, set at start and by popUpSleepWindow,
     * and this matters because beginSleepPopEvent hides the widget for any value other than HIDE.
     */
    private static final int HIDE = 0;
    private static final int SHOW = HIDE + 1;
    private  static int mShowInWidget = -1;


    /**
     * initHandler must run before adjustSleepModeAttr, because that call can reach
     * beginSleepLockViewEvent or beginSleepPopEvent, which post messages through mHandler.
     */
    public SleepModeModel(Context context) {
        Logger.info(TAG, " Construct SleepModeHandleEvent");
        mContext = context;
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mCrashHandler = CrashHandler.getInstance();
        mCrashHandler.setContext(mContext);
        initHandler();
        adjustSleepModeAttr();

    }

    /**
     * Only the modes "Remind_mode" and "Lock_Time" act; any other remindMode value, or a call that
     * is ringing or in progress, returns without changing any view.
     */
    private void beginSleepEvent(SleepAttrItem item,long curTime) {
        String sleepTime = item.sleepTime;
        String remindMode = item.remindMode;
        Logger.info(TAG, " beginSleepEvent > " + item.toString());
        if ((mTelephonyState == TelephonyManager.CALL_STATE_OFFHOOK) || (mTelephonyState == TelephonyManager.CALL_STATE_RINGING)) {
            Logger.info(TAG, " beginSleepEvent phone state = " + mTelephonyState);
            return;
        } else {
            if ("Remind_mode".equals(remindMode)) {
                beginSleepPopEvent(item, curTime);
            } else if ("Lock_Time".equals(remindMode)) {
                beginSleepLockViewEvent(item,curTime);
            }
        }
    }

    /**
     * An existing lock timer gets the new unlock time first, and its old start time is kept for
     * the rebuild check. The timer is then rebuilt only when the sleep time changed or today is
     * not yet flagged as locked, and the screen-on timestamp does not lie within today. The view
     * is created if now is in the window, a time refresh is posted, and an unlock is posted once
     * the timer reports it.
     */
    private void beginSleepLockViewEvent(SleepAttrItem item,long curTime) {
        String sleepTime = item.sleepTime;
        String oldStartPoint = null;
        if (mSleepLVTimeManager != null) {
            oldStartPoint = mSleepLVTimeManager.startTime;
            Logger.debug(TAG, " mSleepLVTimeManager > mSleepLVTimeManager.mLockingTimePoint=" + mSleepLVTimeManager.startTime
                    + ",sleepAttr.sleepTime=" + item.sleepTime
                    +",mSleepLVTimeManager.mLongLockTime=" + mSleepLVTimeManager.endTime
                    +",sleepAttr.sleepDuration=" + item.unlockTime);
            mSleepLVTimeManager.setEndTime(item.unlockTime);
        }
        String remindDay = TimeDateUtil.getTodayString();
        // The flag is written by creatSleepLockView under today's date string, so on a new day the
        // key differs and this reads false, allowing a rebuild.
        boolean isInLockPeriod = PrefsHelper.getBoolean(mContext, remindDay, false);
        if (mSleepLVTimeManager == null) {
            mSleepLVTimeManager = new SleepLockTimeManager(item.sleepTime, item.unlockTime);
        } else {
            if (!sleepTime.equals(oldStartPoint) || !isInLockPeriod) {
                Logger.info(TAG, " reConstruct SleepLVTimeManager ");

                long tmpStartTime = TimeDateUtil.getTodayStartMillis();
                long tmpEndTime = TimeDateUtil.getTodayEndMillis();
                Logger.info(TAG,"beginSleepLockViewEvent start = " + TimeDateUtil.formatDateTime(tmpStartTime));
                Logger.info(TAG,"beginSleepLockViewEvent end = " + TimeDateUtil.formatDateTime(tmpEndTime));
                long unLockTimePointMillis = HealthGuardApplication.getInstance().getScreenOnDuration();
                Logger.debug(TAG,"beginSleepLockViewEvent mUnLockTimePointMillis = " + TimeDateUtil.formatDateTime(unLockTimePointMillis));
                // The screen-on value is compared as a timestamp. Zero, a negative value, or any
                // time before today's start or after today's end rebuilds the timer. For example,
                // a value from yesterday evening is below today's start, so a fresh
                // SleepLockTimeManager is built from item.sleepTime and item.unlockTime.
                if (unLockTimePointMillis <= 0 || (unLockTimePointMillis < tmpStartTime || unLockTimePointMillis > tmpEndTime)) {
                    Logger.info(TAG, " SleepLVTimeManager add day");
                    mSleepLVTimeManager = new SleepLockTimeManager(item.sleepTime, item.unlockTime);
                } else {
                    Logger.info(TAG, " SleepLVTimeManager do not add day");
                }
            }
        }
        // When now falls inside the window, creatSleepLockView is called directly on the current
        // thread rather than posted.
        boolean isLockView = TimeDateUtil.isInLockPeriod(mSleepLVTimeManager.getStartMillis(),
                mSleepLVTimeManager.getEndMillis(), curTime);
        Log.i(TAG, " beginSleepLockViewEvent isLockView " + isLockView);
        if (isLockView) {
            creatSleepLockView();
        }
        // The refresh goes through the handler, so updateTime runs on the handler's looper; it is
        // skipped when the view was not created or the timer's end is not positive.
        if (mSleepLockView != null && mSleepLVTimeManager.endMillis > 0) {
            Log.i(TAG, " beginSleepLockViewEvent >>> send Message ");
            mHandler.sendEmptyMessage(MSG_SLEEP_MODE_LOCK_REFRESH_TIME);
        }

        if (mSleepLockView == null) {
            Logger.warn(TAG, " mSleepLockView is null !");
            return;
        }
        // Unlock is posted as MSG_SLEEP_MODE_LOCK_UNLOCK, whose handler runs dismissSleepView;
        // that removes the view and nulls mSleepLVTimeManager, so the next call builds a new
        // timer.
        boolean isUnlock = mSleepLVTimeManager.isUnlock(curTime);
        if (isUnlock) {
            mHandler.sendEmptyMessage(MSG_SLEEP_MODE_LOCK_UNLOCK);
        }
    }

    /**
     * Same day-based rebuild rule as the lock path, but without the sleep-time comparison. After
     * setEndTime, nothing happens while the dialog is showing. Inside the pop window a pop message
     * is posted unless the widget is already SHOW. Outside it, the widget is told to hide unless
     * the state is already HIDE.
     */
    private void beginSleepPopEvent(SleepAttrItem item,long curTime) {
        String sleepTime = item.sleepTime;
        if (mSleepPopTimeManager == null) {
            mSleepPopTimeManager = new PopLockTimer(sleepTime, item.unlockTime);
        } else {
            long tmpStartTime = TimeDateUtil.getTodayStartMillis();
            long tmpEndTime = TimeDateUtil.getTodayEndMillis();
            Logger.debug(TAG,"beginSleepPopEvent start = " + TimeDateUtil.formatDateTime(tmpStartTime));
            Logger.debug(TAG,"beginSleepPopEvent end = " + TimeDateUtil.formatDateTime(tmpEndTime));
            long unLockTimePointMillis = HealthGuardApplication.getInstance().getScreenOnDuration();
            Logger.debug(TAG,"beginSleepPopEvent mUnLockTimePointMillis = " + TimeDateUtil.formatDateTime(unLockTimePointMillis));
            // Example: a screen-on value of 0 takes the first branch and creates a new
            // PopLockTimer; a value within today keeps the current one and its window.
            if (unLockTimePointMillis <= 0 || (unLockTimePointMillis < tmpStartTime || unLockTimePointMillis > tmpEndTime)) {
                Logger.debug(TAG, " mSleepPopTimeManager add day");
                mSleepPopTimeManager = new PopLockTimer(sleepTime, item.unlockTime);
            } else {
                Logger.debug(TAG, " mSleepPopTimeManager do not add day");
            }
        }
        Logger.info(TAG, " beginSleepPopEvent mSleepPopTimeManager start mShowInWidget = " + mShowInWidget);

        if (mSleepPopTimeManager != null) {
            mSleepPopTimeManager.setEndTime(item.unlockTime);
        }
        if (mRemindDialog != null && mRemindDialog.isShowing()) {
            Logger.info(TAG, " beginSleepPopEvent mRemindDialog is showing");
        } else {
            boolean isPopLock = mSleepPopTimeManager.isPopLock(curTime);
            Logger.info(TAG, " beginSleepPopEvent isPopLock = " + isPopLock);
            if (isPopLock) {
                if (mShowInWidget == SHOW) {
                    Logger.info(TAG, " beginSleepPopEvent mShowInWidget == SHOW");
                } else {
                    // Posted rather than called, so creatSleepDialog, which may start an activity
                    // and call the widget provider, runs on the handler thread.
                    mHandler.sendEmptyMessage(MSG_SLEEP_MODE_POP);
                }
            } else {
                Logger.info(TAG, " beginSleepPopEvent isPopLock  is false mShowInWidget = " + mShowInWidget);
                if (mShowInWidget != HIDE) {
                    showInWidget(false);
                }
            }
        }
    }

    /**
     * Reloads today's settings and stamps mCurTimeMillis before dispatching; a null row from the
     * store leaves all views as they are.
     */
    private void handleSleepEvent() {
        Logger.info(TAG, "  begin  ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ ");
        long todayTime = TimeDateUtil.getCertainClockMillisRolled(Calendar.getInstance(), 0);
        mSleepAttr = SleepDbHelper.adjustSleepAttr(mContext, todayTime);
        Logger.debug(TAG, "  handleSleepEvent > mSleepAttr=" + mSleepAttr);
        if (mSleepAttr != null) {
            mCurTimeMillis = System.currentTimeMillis();
            handleSleepEvent(mSleepAttr,mCurTimeMillis);
        }
    }

    /**
     * With the switch off, closeViewOrDialog removes any dialog or lock view and drops the lock
     * timer; it does not touch the widget state.
     */
    private void handleSleepEvent(SleepAttrItem item, long curTime){
        boolean isOpenSleepEvent = item.iSwitch;
        Logger.info(TAG, " handleSleepEvent > isOpenSleepEvent=" + isOpenSleepEvent);
        if (!isOpenSleepEvent) {
            closeViewOrDialog();
        } else {
            beginSleepEvent(item,curTime);
        }
    }

    /**
     * Created only once per instance; unknown message codes fall through the switch and are
     * ignored.
     */
    private void initHandler() {
        if (mHandler == null) {
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case MSG_SLEEP_MODE_POP:
                            creatSleepDialog();
                            break;
                        case MSG_SLEEP_MODE_LOCK:
                            creatSleepLockView();
                            break;
                        case MSG_SLEEP_MODE_POP_UNLOCK:
                            dismissSleepDialog();
                            break;
                        case MSG_SLEEP_MODE_LOCK_UNLOCK:
                            dismissSleepView();
                            break;
                        case MSG_SLEEP_MODE_LOCK_REFRESH_TIME:
                            updateTime();
                            break;
                    }
                }
            };
        }
    }
    /**
     * True only for user id 0; the uid is only logged.
     */
    private boolean isHealthGuardAppEnabled() {
        Log.d(TAG, " UserId=" + UserHandle.myUserId() + ",Process.myUid()=" + Process.myUid());
        return ((UserHandle.myUserId() == 0) ? true : false);
    }

    /**
     * Returns false when today's date string equals the normalized fixed date, so handlerSleepTime
     * does nothing on a device whose clock shows that date.
     */
    private boolean isInitialDateTime() {
        String initialDate = TimeDateUtil.normalizeDate("2015-1-1");
        String nowDate = TimeDateUtil.getTodayString();
        Logger.info(TAG, " initialDate=" + initialDate + ",nowDate=" + nowDate);
        return (!initialDate.equals(nowDate)) ? true : false;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because mContext is started from outside an activity task.
     * The row is then marked as triggered through insertOrUpdate(..., true), a sound plays, and
     * the widget state resets to -1. Any exception is printed and swallowed, which can leave the
     * later steps undone.
     */
    private void popUpSleepWindow() {
        try{
            Log.d(TAG, "= pop = ");
            Intent intent = new Intent(mContext, SleepPopDialogActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            SleepDbHelper.insertOrUpdate(mContext, mSleepAttr, true);
            Utils.playLockSound(mContext);
            mShowInWidget = -1;
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Widget variant of popUpSleepWindow: records the trigger and plays the sound, but starts no
     * activity and leaves mShowInWidget unchanged.
     */
    private void showIn3DWidgetWithSound(){
        Log.d(TAG, "= Show In Widget = ");
        SleepDbHelper.insertOrUpdate(mContext, mSleepAttr, true);
        Utils.playLockSound(mContext);
    }

    /**
     * Refreshes the clock, month-day and weekday labels on the lock view from the current time; it
     * does nothing when no view exists.
     */
    private void updateDateView() {
        //updateDate
        if (mSleepLockView != null) {
            String monthDayView = TimeDateUtil.formatMonthDay(System.currentTimeMillis());
            String weekView = TimeDateUtil.getWeekdayShortName();
            String time = TimeDateUtil.getCurrentHourMinute();
            Logger.info(TAG, " monthDayView=" + monthDayView + ",weekView=" + weekView+",time="+time);
            mSleepLockView.setTime(time);
            mSleepLockView.setMonth(monthDayView);
            mSleepLockView.setWeek(weekView);
        }
    }

    /**
     * Formats the remaining lock time with localized hour and minute units. It uses mSleepLockView
     * without its own null check, relying on updateTime to call it only when the view exists.
     */
    private void updateLockTime(long curTime) {
        //updateLockTime
        if (mSleepLVTimeManager != null) {
            String remindTimeText = mSleepLVTimeManager.getRemindTimeText(curTime,
                    mContext.getString(R.string.page_circle_unit_hours),
                    mContext.getString(R.string.page_circle_unit_minutes));
            mSleepLockView.setLockTime(remindTimeText);
        }
    }

    /**
     * Loads the row once for logging, then handlerSleepTime reloads it in handleSleepEvent if
     * every check passes.
     */
    public void adjustSleepModeAttr() {
        long todayTime = TimeDateUtil.getCertainClockMillisRolled(Calendar.getInstance(), 0);
        mSleepAttr = SleepDbHelper.adjustSleepAttr(mContext, todayTime);
        if (mSleepAttr != null) {
            Logger.info(TAG, "  setSleepModeAttr > mSleepAttr=" + mSleepAttr.toString());
        }
        handlerSleepTime();
    }

    /**
     * Forces both begin paths to build new timers on their next call, whatever their day check
     * would decide.
     */
    public void clearManagerData() {
        mSleepLVTimeManager = null;
        mSleepPopTimeManager = null;
    }

    /**
     * Steps run in order inside one try, so an exception from dismiss or removeView skips the
     * remaining steps, including the broadcast that lifts the restriction.
     */
    public void closeViewOrDialog() {
        try {
            mSleepLVTimeManager = null;
            if (mRemindDialog != null) {
                mRemindDialog.dismiss();
                mRemindDialog = null;
            }
            if (mWindowManager != null) {
                if (mSleepLockView != null) {
                    mWindowManager.removeView(mSleepLockView);
                    mSleepLockView = null;

                }
            }
            if(mCrashHandler != null){
                mCrashHandler.sendForbidBroadcast(false);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Decision table, using the widget state from before this call. If the state was not SHOW and
     * the screen is on: when the widget did not show, the activity pops; when it did show, the
     * activity pops unless the launcher check passes, in which case only the sound plays. With the
     * screen off nothing pops, though showInWidget(true) has still been called.
     */
    public void creatSleepDialog() {
        Logger.info(TAG, "creatSleepDialog start");
        boolean isTimeToPop = true;
        // With no pop timer the check defaults to true, so only the store's locked check can stop
        // the pop.
        if(mSleepPopTimeManager != null) {
            isTimeToPop = mSleepPopTimeManager.isPopLock(System.currentTimeMillis());
        }
        Logger.info(TAG, "creatSleepDialog isTimeToPop = " + isTimeToPop);
        // When the store reports sleep mode locked for the current time, nothing is shown.
        if (SleepDbHelper.isSleepModeLocked(mContext, System.currentTimeMillis())) {
            return;
        }
        if(!isTimeToPop){
            return;
        }

        // Must be read before showInWidget, which overwrites mShowInWidget with SHOW.
        int oldShowIn3D = mShowInWidget;
        boolean isShowInWidget = showInWidget(true);
        Log.d(TAG, "isShowInWidget = " + isShowInWidget + " mShowInWidgetOld = " + oldShowIn3D);
        boolean isScreenOn = HealthGuardApplication.getInstance().isScreenInteractive();

        boolean currentLauncherIsDefault = Utils.isQikuLauncher(mContext);

        if (oldShowIn3D != SHOW && !isShowInWidget && isScreenOn) {
            popUpSleepWindow();
        }else if(isShowInWidget && isScreenOn && oldShowIn3D != SHOW){
            Log.d(TAG, "current launcher is default:" + currentLauncherIsDefault);
            if(!currentLauncherIsDefault){
                popUpSleepWindow();
            }else{
                showIn3DWidgetWithSound();
            }
        }
    }

    /**
     * Flags today first, so the flag is set even if the locked check then returns early. It
     * records the trigger, then creates the view once with its system UI flags. It adds the view
     * as a full-screen, portrait, opaque overlay and plays the sound. Finally it broadcasts the
     * restriction through CrashHandler. It returns early when the view is already shown, so
     * repeated calls do not add the window twice.
     */
    public void creatSleepLockView() {
        try {
            // Marks today as inside the lock period, which beginSleepLockViewEvent reads back.
            PrefsHelper.setBoolean(mContext, TimeDateUtil.getTodayString(), true);
            if (SleepDbHelper.isSleepModeLocked(mContext, System.currentTimeMillis())) {
                return;
            }
            Logger.debug(TAG, "  creatView sleepLockView begin");

            SleepDbHelper.insertOrUpdate(mContext, mSleepAttr, true);
            if(mSleepLockView != null && mSleepLockView.isShown()){
                Logger.debug(TAG,"creatSleepLockView mSleepLockView is not null and isShown");
                return;
            }
            if(mSleepLockView == null) {
                mSleepLockView = new SleepLockView(mContext);
                // The light status bar flag is added only when ActivityManager reports high-end
                // graphics; both options keep the layout full-screen and stable.
                int uiOption = ActivityManager.isHighEndGfx() ? (
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) : (
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                mSleepLockView.setSystemUiVisibility(uiOption);
            }
            if(mSleepLockView.isShown()){
                Logger.debug(TAG,"creatSleepLockView mSleepLockView isShown");
                return;
            }
            WindowManager.LayoutParams mWindowParam = new WindowManager.LayoutParams();
            // FLAG_NOT_FOCUSABLE keeps the overlay from taking key focus; FLAG_LAYOUT_IN_SCREEN
            // lets it cover the whole display, status bar area included.
            mWindowParam.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            mWindowParam.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            mWindowParam.format = PixelFormat.OPAQUE;
            mWindowParam.windowAnimations = 0;
            mWindowParam.type = WindowManager.LayoutParams.TYPE_STATUS_BAR_SUB_PANEL;
            mWindowParam.width = WindowManager.LayoutParams.MATCH_PARENT;
            mWindowParam.height = WindowManager.LayoutParams.MATCH_PARENT;
            mWindowManager.addView(mSleepLockView, mWindowParam);
            Utils.playLockSound(mContext);
            if (mCrashHandler != null) {
                mCrashHandler.sendForbidBroadcast(true);
            }
            Logger.info(TAG, "creatView sleepLockView end");
        } catch (Exception e) {
            e.printStackTrace();
            Logger.info(TAG, "exception message is " + e.getMessage());
        }
    }

    /**
     * Removes every queued message, so no pending create, dismiss or refresh runs after teardown,
     * and then drops the handler.
     */
    public void destorySleepLockData() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        updateTimeLock = null;
    }

    /**
     * Only hides the dialog and keeps the reference, unlike closeViewOrDialog, which also sets it
     * to null.
     */
    public void dismissSleepDialog() {
        if (mRemindDialog != null && mRemindDialog.isShowing()) {
            mRemindDialog.dismiss();
        }
    }

    /**
     * Lock-view half of closeViewOrDialog: drops the timer and removes the overlay. It then sends
     * the broadcast with false, which is skipped if removeView throws.
     */
    public void dismissSleepView() {
        try {
            mSleepLVTimeManager = null;
            Logger.info(TAG, "****** unlock sleep view ******");
            if (mWindowManager != null) {
                if (mSleepLockView != null) {
                    mWindowManager.removeView(mSleepLockView);
                    mSleepLockView = null;
                }
            }
            if(mCrashHandler != null){
                mCrashHandler.sendForbidBroadcast(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The checks run in order: primary user, then a date other than the fixed one, then
     * DEVICE_PROVISIONED equal to 1 (the value read is 0 when the setting is absent). Only after
     * all of them does handleSleepEvent load settings and act.
     */
    public void handlerSleepTime() {
        if (!isHealthGuardAppEnabled() || !isInitialDateTime()) {
            return;
        }
        int deviceProvisioned = Settings.Secure.getInt(mContext.getContentResolver(),
                Settings.Global.DEVICE_PROVISIONED, 0);
        if (deviceProvisioned != 1) {
            Log.d(TAG, " device provisioned !");
            return;
        }
        handleSleepEvent();
    }

    /**
     * Returns false when the reboot flag in the given context's preferences is set, when no lock
     * timer or settings row exists, or when the switch is off or the mode is not "Lock_Time".
     * Otherwise it returns whether curTime lies in the timer's window. Any exception also yields
     * false.
     */
    public boolean isLockViewForScreenOnOff(Context context,long curTime) {
        boolean isLockView = false;
        try {
            Logger.info(TAG, "ScreenModeModel isLockView");
            boolean isBoot = PrefsHelper.getBoolean(context, "is_reboot", false);
            Logger.info(TAG, "ScreenModeModel isLockView isBoot = " + isBoot);
            if (isBoot) {
                return isLockView;
            }
            if (mSleepLVTimeManager != null && mSleepAttr != null) {
                String remindMode = mSleepAttr.remindMode;
                boolean isOpenSleepEvent = mSleepAttr.iSwitch;
                isLockView = TimeDateUtil.isInLockPeriod(mSleepLVTimeManager.getStartMillis(),
                        mSleepLVTimeManager.getEndMillis(), curTime);
                if (isOpenSleepEvent && "Lock_Time".equals(remindMode)) {
                    Logger.info(TAG, "ScreenModeModel isLockView:" + isLockView);
                    return isLockView;
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            isLockView = false;
        }
        return isLockView;
    }

    /**
     * Changes only the shared static state; the widget provider is not contacted.
     */
    public void  setShowInWidget(boolean show){
        mShowInWidget = show ? SHOW : HIDE;
    }

    /**
     * GONE also stops updateTime from refreshing the labels; INVISIBLE is never set here.
     */
    public void setViewVisible(boolean isVisible) {
        if (mSleepLockView != null) {
            mSleepLockView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * On older platforms it returns false and leaves the state unchanged. Otherwise the state is
     * set before the provider call and stays set even if the provider returns null. Only a result
     * with "isShown" equal to 1 returns true, and an exception resets the state to HIDE.
     */
    public Boolean showInWidget(boolean show) {
        Log.d(TAG, "showInWidget show = " + show);
        if(!HealthGuardApplication.isKitKatWatchOrLater()){
            return false;
        }
        mShowInWidget = show ? SHOW:HIDE;
        try {
            Bundle bundle = new Bundle();
            if(show){
                long currentTime = System.currentTimeMillis();
                // -1 is sent outside night time; at night the value comes from
                // RecordDescriptor.getRandomTipIndex for the current time.
                float percent = -1;
                if(TimeDateUtil.isNightTime()) {
                    RecordDescriptor recordDesc = new RecordDescriptor();
                    percent = recordDesc.getRandomTipIndex(currentTime);
                }
                Log.d(TAG, "percent = " + percent);
                bundle.putFloat("notice_healthy_percent", percent);
                // "end_time" is sent only when a pop timer exists, so a widget shown before any
                // pop timer was built receives no end time.
                if(mSleepPopTimeManager != null) {
                    bundle.putLong("end_time", mSleepPopTimeManager.getEndMillis());
                }
                bundle.putString("widget_status", "1");
            }else{
                bundle.putString("widget_status", "0");
            }

            Bundle resultBundle = mContext.getContentResolver().call(Uri.parse("content://com.dalrira.android.launcher3.WidgetContentProvider"), "notice_healthy", null, bundle);
            if (resultBundle == null) {
                Log.d(TAG, "bundle == null");
            } else {
                int value = resultBundle.getInt("isShown",-1);
                Log.d(TAG, "updateWidget value = " + value);
                return value == 1?true:false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            mShowInWidget = HIDE;
            Log.d(TAG, "getValue e = " + e);
        }
        return false;

    }
    /**
     * Refreshes only while the view exists and is not GONE; both the remaining-time text and the
     * date labels are recomputed from the same call time.
     */
    public void updateTime() {
        synchronized (updateTimeLock) {
            Logger.info(TAG, "SleepModeModel updateTime");
            if (mSleepLockView != null && mSleepLockView.getVisibility() != View.GONE) {
                long curTime = System.currentTimeMillis();
                Logger.debug(TAG, "SleepModeModel updateTime curremt time = " + curTime);
                updateLockTime(curTime);
                updateDateView();
            }
        }
    }

}
