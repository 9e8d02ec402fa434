/*
 * Keeps process-wide state: the application singleton, the SDK level that the version checks read,
 * and a calling flag and screen-on duration that other code sets and reads. It also has helpers
 * that format durations and ask the power manager whether the screen is interactive. onCreate
 * stores the instance, kills the process if resources are missing, records the SDK level, and
 * installs CrashHandler as the default uncaught-exception handler.
 */
package com.dalrira.healthguard;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

import com.dalrira.healthguard.util.Logger;
import com.dalrira.healthguard.util.Utils;

public class HealthGuardApplication extends Application {
    private final String logTag = "HealthGuardApplication";
    /**
     * Changed only through setCalling; isCalling logs the value each time it is read.
     */
    private boolean calling = false;
    private static volatile HealthGuardApplication instance = null;

    /**
     * The Android Build.VERSION.SDK_INT.
     */
    public static int sdkVersion = 0;

    private String extraText = null;

    private String spareText = null;

    /** day unit */
    private String dayUnit = null;

    /** hour unit */
    private String hourUnit = null;

    /** minute unit */
    private String minuteUnit = null;

    /** no data string */
    private String noDataText = null;

    long screenOnDuration = 0;
    /**
     * Returns the instance that attachBaseContext stored, before any provider or onCreate runs;
     * the lock makes the null check and the assignment one step.
     */
    public static HealthGuardApplication getInstance()
    {
        synchronized(HealthGuardApplication.class)
        {
            if(instance == null)
            {
                instance = new HealthGuardApplication();
            }
            return instance;
        }
    }

    /**
     * Each check compares sdkVersion, which stays 0 until onCreate assigns it, so all three return
     * false if called earlier.
     */
    public static boolean isKitKatWatchOrLater() {
        return	sdkVersion >= Build.VERSION_CODES.KITKAT_WATCH;
    }
    public static boolean isJellyBeanMr2OrLater() {
        return	sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }
    public static boolean isRippleSupported() {
        return	sdkVersion >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Reloads the unit strings from resources on every call, so they follow the current resources.
     * Right-to-left layouts take the hour word from a different string resource.
     */
    private void loadUnitStrings() {
        dayUnit = getString(R.string.page_circle_unit_days);
        if (Utils.isRtlLayout()) {
            hourUnit = getString(R.string.hour);
        } else {
            hourUnit = getString(R.string.page_circle_unit_hours);
        }
        minuteUnit = getString(R.string.page_circle_unit_minutes);
        noDataText = getString(R.string.no_data);
    }

    /**
     * Kill current process when the application is overlaid by other application.
     *
     */
    private void killIfReplaced() {
        if (getResources() == null) {
            Logger.e(logTag, "app is replacing...kill");

            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Formats a duration representing time spent screen on
     * @param duraOfTimeOn the duration in milliseconds to format
     * @return formated timespent screen on: xxDay xxHour xxMinute(xx day xx hour xx minute eg )
     */
    public String formatDuration(long duraOfTimeOn) {

        // Units are loaded before the checks so even the no-data path returns the current string.
        // Zero and negative inputs both give the no-data text.
        loadUnitStrings();
        if(duraOfTimeOn <= 0){
            return noDataText;
        }else if(duraOfTimeOn < (60 * 1000)){
            // Anything from 1 to 59999 ms is reported as under one minute rather than as zero
            // minutes.
            return "< 1 " +  minuteUnit;
        }else{

        final Integer millisPerSecond = 1000;
        final Integer secondsPerMinute = 60;
        final Integer minutesPerHour = 60;
        final Integer hoursPerDay = 24;
        // Integer times long promotes to long, so minuteDuration is 60000, and the hour and day
        // lengths become 3600000 and 86400000 without int overflow.
        final Long minuteDuration = millisPerSecond * secondsPerMinute
                .longValue();
        final Long hourDuration = minuteDuration.longValue() * minutesPerHour;
        final Long dayDuration = hourDuration.longValue() * hoursPerDay;
        // Example: 90061000 ms gives days 1, hours (90061000-86400000)/3600000 = 1, and minutes
        // 61000/60000 = 1. The leftover 1000 ms of seconds is dropped.
        Long days = duraOfTimeOn / dayDuration;
        Long hours = (duraOfTimeOn - days * dayDuration) / hourDuration;
        Long minutes = (duraOfTimeOn - (days * dayDuration) - (hours * hourDuration))
                / minuteDuration;
        // Parts are appended with no separator and zero parts are skipped, so 3600000 ms yields
        // only "1 " plus the hour unit.
        StringBuffer buffTimeSpentOnScreenOn = new StringBuffer();
        if(days > 0){
            buffTimeSpentOnScreenOn.append(days + " " + dayUnit);
        }
        if(hours > 0){
            buffTimeSpentOnScreenOn.append(hours + " " + hourUnit);
        }
        if(minutes > 0){
            buffTimeSpentOnScreenOn.append(minutes + " " + minuteUnit);
        }
            return buffTimeSpentOnScreenOn.toString();
        }
    }
    public void setCalling(boolean calling){
        this.calling = calling;
    }

    public void setScreenOnDuration(long duration) {
        screenOnDuration = duration;
    }
    public boolean isCalling(){
        Logger.d(logTag,logTag+" isCalling:"+calling);
        return this.calling;
    }

    /**
     * Uses isInteractive from KITKAT_WATCH (API 20) onward and isScreenOn below it. Before
     * onCreate sets sdkVersion, it always takes the isScreenOn path.
     */
    public boolean isScreenInteractive() {
        boolean interactive = false;
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

        if(isKitKatWatchOrLater()) {
             interactive = pm.isInteractive();
        } else {
            interactive = pm.isScreenOn();
        }

        Logger.d(logTag,logTag+" isInteractive:"+interactive);

        return interactive;
    }

    public long getScreenOnDuration() {
        return screenOnDuration;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Stored once the application has its context, so early callers of getInstance get it.
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Logger.i(logTag, logTag + " is up");
        instance = this;
        killIfReplaced();
        sdkVersion = android.os.Build.VERSION.SDK_INT;
        // The first getInstance call constructs CrashHandler, which captures the default handler
        // that was installed before the next line replaces it. The context is set first because a
        // crash broadcast is sent through it.
        CrashHandler.getInstance().setContext(this);
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance());
    }
}
