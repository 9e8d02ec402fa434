/*
 * Records screen-on intervals by keeping the start of the open interval as a stored value under
 * KEY_SCREEN_ON_TIME and writing completed intervals through ScreenOnOffDb. handleScreenOn stores
 * the start. handleScreenOff, handleTimeTick and initModel close an open interval at the off time
 * or at now, then store UNKNOWN_TIME again, so a stored -1 means no interval is open.
 * handleTimeTick also saves the running interval on each tick while the screen is interactive, and
 * splits it at midnight. mServiceStartTime is a separate in-memory fallback start that only
 * getLastScreenOnTime reads.
 */
package com.dalrira.healthguard.model;

import android.content.Context;

import com.dalrira.healthguard.HealthGuardApplication;
import com.dalrira.healthguard.db.AppGuideDbUtil;
import com.dalrira.healthguard.db.ScreenOnOffDb;
import com.dalrira.healthguard.util.Logger;
import com.dalrira.healthguard.util.TimeDateUtil;

import java.util.Calendar;

public class ScreenOnOffModel {
    private static final String TAG = "ScreenOnOffModel";
    /**
     * Key of the stored start of the open interval; reads go through
     * AppGuideDbUtil.getScreenOnTempTime and writes through updateOrInsert with this key.
     */
    private static final String KEY_SCREEN_ON_TIME = "_screen_on_temp_time_app_guide";
    /**
     * Milliseconds placed on each side of a midnight tick: with the tick at time T, the closing
     * record ends at T - 2000 and the next interval starts at T + 2000.
     */
    private static final int ERROR_TOLERANCE = 2000;
    /**
     * Sentinel stored when no interval is open.
     */
    private static final long UNKNOWN_TIME = -1;

    /**
     * Stays 0 until resetServiceTime or setServiceStartTime sets it.
     */
    private long mServiceStartTime;// for recording the service starts time

    private volatile Context mContext;

    public ScreenOnOffModel(Context context) {
        mContext = context;
    }

    /**
     * Returns the stored start, or mServiceStartTime when none is stored; unlike the handlers it
     * neither reads the clock nor writes anything.
     */
    public long getLastScreenOnTime() {
        long screenOnTime = AppGuideDbUtil.getScreenOnTempTime(mContext);
        if (UNKNOWN_TIME == screenOnTime) {
            Logger.d(TAG, "getLastScreenOnTime --> screenOnTime is -1 i.e. UNKNOWN TIME");
        } else {
            Logger.d(TAG, "getLastScreenOnTime --> screenOnTime is : "
                    + TimeDateUtil.formatDateTime(screenOnTime));
        }
        if (UNKNOWN_TIME == screenOnTime) {
            screenOnTime = mServiceStartTime;
            Logger.d(TAG, "HealthGuardBroadcastReceiver onReceive --> "
                    + "screenOnTime set to mServiceStartTime: "
                    + TimeDateUtil.formatDateTime(mServiceStartTime));
        }
        return screenOnTime;
    }

    /**
     * Drops any open interval without saving it and restarts the fallback start at now.
     */
    public void handleExceptionalChange() {
        Logger.d(TAG, "handleExceptionalChange will reset"
                + " ScreenOnPreference to -1 and reset ServiceTime to NOW");
        resetScreenOnPreference();
        resetServiceTime();
    }

    public void handleScreenOff(long screenOffTime) {
        Logger.d(TAG, "ScreenOnOffModel::handleScreenOff call getLastScreenOnTime");
        // Reads the stored value directly, skipping the mServiceStartTime fallback, so nothing is
        // saved when no interval is open; a repeated screen-off without a screen-on in between
        // writes no second record.
        long screenOnTime = AppGuideDbUtil.getScreenOnTempTime(mContext);
        if (screenOnTime != UNKNOWN_TIME) {
            Logger.d(TAG, "ScreenOnOffModel::handleScreenOff --> mScreenOffTime:"
                    + TimeDateUtil.formatDateTime(screenOffTime));
            ScreenOnOffDb.saveScreenOnOff(mContext,
                    screenOnTime, screenOffTime, false);
            resetScreenOnPreference();
        }
    }
    /**
     * Saves with a caller-supplied start whether or not an interval is stored, then clears the
     * stored start.
     */
    public void handleScreenOff(long screenOnTime, long screenOffTime) {
        Logger.d(TAG, "ScreenOnOffModel::handleScreenOff1 call getLastScreenOnTime");

        Logger.d(TAG, "ScreenOnOffModel::handleScreenOff1 --> mScreenOffTime:"
                + TimeDateUtil.formatDateTime(screenOffTime));
        ScreenOnOffDb.saveScreenOnOff(mContext,
                screenOnTime, screenOffTime, false);
        resetScreenOnPreference();

    }

    public void handleScreenOn(long screenOnTime) {
        // Overwrites any start already stored, so of two screen-on events without an off in
        // between, the later one is kept.
        AppGuideDbUtil.updateOrInsert(mContext, KEY_SCREEN_ON_TIME, screenOnTime);
        Logger.d(TAG, "ScreenOnOffModel::handleScreenOn screenOnTime:" + screenOnTime +
                " i.e.-->" + TimeDateUtil.formatDateTime(screenOnTime));
        resetServiceTime();
    }

    /**
     * Returns true only when a midnight split was done; every other path returns false.
     */
    public boolean handleTimeTick() {
        Logger.i(TAG, "handleTimeTick -- ------- BEGIN");
        if(HealthGuardApplication.getInstance().isScreenInteractive()){

            long screenOnTime = AppGuideDbUtil.getScreenOnTempTime(mContext);
            // An interactive screen with no stored start opens an interval at now, so the check
            // against the clock below records nothing for it on this tick.
            if (screenOnTime == UNKNOWN_TIME) {
                screenOnTime = TimeDateUtil.getCurrentTimeMillis();
                AppGuideDbUtil.updateOrInsert(mContext,KEY_SCREEN_ON_TIME, screenOnTime);
            }
            long nowMillis = TimeDateUtil.getCurrentTimeMillis();
            if (TimeDateUtil.isMidnight()) {
                final long fakeScreenOffTime = nowMillis - ERROR_TOLERANCE;
                Logger.d(TAG, "handleTimeTick --> ACTION_TIME_TICK" +
                        " -----insert fake screen off time to db");

                // Skips the closing record when the open interval began within the 2000 ms before
                // the tick.
                if (fakeScreenOffTime > screenOnTime) {

                    ScreenOnOffDb.saveScreenOnOff(mContext,
                            screenOnTime, fakeScreenOffTime, true);
                }

                Logger.d(TAG, "handleTimeTick reset Preference KEY_SCREEN_ON_TIME to : "
                        + TimeDateUtil.formatDateTime(nowMillis) + " " + nowMillis);
                // Starts the next interval 2000 ms after the tick, which leaves a 4000 ms gap
                // between the two records.
                AppGuideDbUtil.updateOrInsert(mContext,KEY_SCREEN_ON_TIME,
                        nowMillis + ERROR_TOLERANCE);
                Logger.d(TAG, " nowMilliSeconds: " + TimeDateUtil.formatDateTime(nowMillis)
                        + " screenOnTime: " + TimeDateUtil.formatDateTime(screenOnTime)
                        + " fakeScreenOffTime: " + TimeDateUtil.formatDateTime(fakeScreenOffTime));
                return true;
            }
            // Saves the running interval up to now but keeps the stored start, so later ticks and
            // the eventual screen-off pass the same start again.
            if (nowMillis > screenOnTime) {
                ScreenOnOffDb.saveScreenOnOff(mContext,
                        screenOnTime, nowMillis, false);
            }
        }else{
            // The screen is not interactive but an interval is still open, so it is closed at now,
            // as a screen-off would close it.
            long screenOnTime = AppGuideDbUtil.getScreenOnTempTime(mContext);
            if (screenOnTime != UNKNOWN_TIME) {
                long nowMillis = TimeDateUtil.getCurrentTimeMillis();
                Logger.d(TAG, "ScreenOnOffModel::handleScreenOff --> mScreenOffTime:"
                        + TimeDateUtil.formatDateTime(nowMillis));
                ScreenOnOffDb.saveScreenOnOff(mContext,
                        screenOnTime, nowMillis, false);
                resetScreenOnPreference();
            }
        }
        return false;
    }

    /**
     * Brings the stored start in line with the current screen state: it opens an interval at now
     * when the screen is interactive and none is stored, or closes a stored one at now when the
     * screen is not interactive. Unlike handleTimeTick, it saves nothing for an interactive
     * screen.
     */
    public void initModel() {
        if(HealthGuardApplication.getInstance().isScreenInteractive()){
            long screenOnTime = AppGuideDbUtil.getScreenOnTempTime(mContext);
            if (screenOnTime == UNKNOWN_TIME) {
                long nowMillis = TimeDateUtil.getCurrentTimeMillis();
                AppGuideDbUtil.updateOrInsert(mContext,KEY_SCREEN_ON_TIME, nowMillis);
            }
        }else{
            long screenOnTime = AppGuideDbUtil.getScreenOnTempTime(mContext);
            if (screenOnTime != UNKNOWN_TIME) {
                long nowMillis = TimeDateUtil.getCurrentTimeMillis();
                Logger.d(TAG, "ScreenOnOffModel::handleScreenOff --> mScreenOffTime:"
                        + TimeDateUtil.formatDateTime(nowMillis));
                ScreenOnOffDb.saveScreenOnOff(mContext,
                        screenOnTime, nowMillis, false);
                resetScreenOnPreference();
            }
        }

    }


    public void resetScreenOnPreference() {
        AppGuideDbUtil.updateOrInsert(mContext,KEY_SCREEN_ON_TIME, UNKNOWN_TIME);
    }

    public void resetServiceTime() {
        // Current wall-clock time in milliseconds.
        mServiceStartTime  = Calendar.getInstance().getTimeInMillis();
    }

    public void setServiceStartTime(long startTime){
        mServiceStartTime = startTime;
    }

}
