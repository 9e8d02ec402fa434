package com.dalrira.healthguard.sleep;

import com.dalrira.healthguard.HealthGuardApplication;
import com.dalrira.healthguard.util.Logger;
import com.dalrira.healthguard.util.TimeDateUtil;
import com.dalrira.healthguard.util.Utils;

import java.util.Calendar;

/**
 * Manager for keyguard time.
 * The main responsibilities are get lock-time and update lock-time.
 */
public class SleepLockTimeManager {
    /**
     * Only placeholders: the constructor always replaces both strings with its arguments.
     */
    private final String defaultStartTime = "22:00";
    private final String defaultEndTime= "6:00";
    private Calendar calendar = Calendar.getInstance();
    /**
     * Both millis values are derived from the time strings; setEndTime recomputes only endMillis,
     * on the day of startMillis.
     */
    public long startMillis; // milliseconds, the lock time point.
    public long endMillis; // milliseconds, the unlock time point.
    public String startTime = defaultStartTime; // 22:00
    public String endTime = defaultEndTime; // 6:00

    /**
     * Instantiates a new SleepLockTimeManager.
     *
     * @param startTime start time, rule is "hour:minute"
     * @param endTime end time
     */
    public SleepLockTimeManager(String startTime, String endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
        Logger.d("SleepLVTimeManager", "SleepLVTimeManager Constructor");
        startMillis = TimeDateUtil.getMillisOfClock(this.startTime);
        endMillis = TimeDateUtil.getUnlockTimeMillis(this.startTime, this.endTime);
        // Publishes the unlock point to the application. isUnlock and getRemindTimeText read it
        // from there, not from endMillis, so setEndTime publishes it again.
        HealthGuardApplication.getInstance().setScreenOnDuration(endMillis);
    }

    public Long getEndMillis() {
        return endMillis;
    }

    public Long getStartMillis() {
        return startMillis;
    }

    /**
     * Sets the end time.
     *
     * @param endTime the new end time
     */
    public void setEndTime(String endTime) {
        this.endTime = endTime;
        // Shifted by the days between startMillis and today's lock clock, so after midnight the
        // end still follows the start it was set for.
        endMillis = TimeDateUtil.getUnlockTimeMillis(startTime, this.endTime)
                + startMillis - TimeDateUtil.getMillisOfClock(startTime);
        HealthGuardApplication.getInstance().setScreenOnDuration(endMillis);
    }

    /** 
     * Check if user can exit sleep mode.
     * 
     * @param curMillis current time in millis
     * @return true if can exit sleep mode
     */
    public boolean isUnlock(long curMillis) {
        long unLockTimePointMillis = HealthGuardApplication.getInstance().getScreenOnDuration();
        Logger.d("SleepLVTimeManager", " isUnlock > cur time="+TimeDateUtil.formatDateTime(curMillis) 
            + ",unLock time =" + TimeDateUtil.formatDateTime(unLockTimePointMillis));
        // Both sides are truncated to whole minutes, so seconds are ignored: unlock becomes true
        // from the first millisecond of the unlock minute.
        if (curMillis / 60000 >= unLockTimePointMillis / 60000) {
            return true;
        }
        return false;
    }
   
    /**
     * Gets the time string for countdown.
     * @param curMillis current time in millis
     * @param suffixOfHour text appended to the hours
     * @param suffixOfMinute text appended to the minutes
     * @return countdown string
     */
    public String getRemindTimeText(long curMillis, String suffixOfHour, String suffixOfMinute) {
        long unLockTimePointMillis = HealthGuardApplication.getInstance().getScreenOnDuration();
        Logger.d("SleepLVTimeManager", "mLockingTimePointMillis = " + TimeDateUtil.formatDateTime(startMillis));
        Logger.d("SleepLVTimeManager", "mUnLockTimePointMillis = " + TimeDateUtil.formatDateTime(unLockTimePointMillis));
        Logger.d("SleepLVTimeManager", "curMillis = " + TimeDateUtil.formatDateTime(curMillis));
        // Returns null only when the current time lies between the unlock point and the lock
        // point, inclusive at both ends.
        if (curMillis <= startMillis && curMillis >= unLockTimePointMillis) {
            return null;
        }
        long remindTime = unLockTimePointMillis - curMillis;
        int hour = 0 ;
        int minute = 0;
        
        StringBuilder builderTime = new StringBuilder();

        int nowMinute = TimeDateUtil.getMinuteOfHour(curMillis);
        int nowHour = TimeDateUtil.getHourOfDay(curMillis);
        int unlockHour = TimeDateUtil.getHourOfDay(unLockTimePointMillis);
        int unlockMin = TimeDateUtil.getMinuteOfHour(unLockTimePointMillis);
        // The difference is taken from clock fields, not from remindTime. For example, now 23:40
        // and unlock 06:15 gives hour -17, which becomes 6 + 24 - 23 = 7. Minute -25 becomes 15 +
        // 60 - 40 = 35, and hour drops to 6, giving 6 h 35 min.
        hour = unlockHour - nowHour;
        minute = unlockMin - nowMinute;
        if (hour < 0) {
            hour = unlockHour + 24 - nowHour;
        }
        if (minute < 0) {
            minute= unlockMin + 60 - nowMinute;
            hour-- ;
        }
        // In right-to-left layouts the suffix goes before each number, and minutes come before
        // hours.
        if (Utils.isRtlLayout()) {
            if (hour != 0 && minute != 0) {
                builderTime.append(suffixOfMinute).append(minute)
                .append(suffixOfHour).append(hour) ;
            } else if (hour != 0 && minute == 0) {
                builderTime.append(suffixOfHour).append(hour) ;
            } else if (hour == 0 && minute != 0) {
                builderTime.append(suffixOfMinute).append(minute) ;
            } else if (hour == 0 && minute == 0) {
                // Same hour and minute: minute is reused to hold the sub-minute remainder in ms.
                // Any positive remainder is shown as "1" minute, and zero leaves the string empty.
                minute = (int) (remindTime % (60 * 1000));
                if (minute > 0) {
                    builderTime.append(suffixOfMinute).append("1");
                }
            }
        } else {
            if (hour != 0 && minute != 0) {
                builderTime.append(hour).append(suffixOfHour)
                .append(minute).append(suffixOfMinute) ;
            } else if (hour != 0 && minute == 0) {
                builderTime.append(hour).append(suffixOfHour) ;
            } else if (hour == 0 && minute != 0) {
                builderTime.append(minute).append(suffixOfMinute) ;
            } else if (hour == 0 && minute == 0) {
                // Same rule as the RTL branch: a positive sub-minute remainder shows as "1"
                // minute, and zero yields an empty string.
                minute = (int) (remindTime % (60 * 1000));
                if (minute > 0) {
                    builderTime.append("1").append(suffixOfMinute);
                }
            }
        }
        Logger.info("SleepLVTimeManager", " getCurRemindTime > unlockTime="+TimeDateUtil.formatDateTime(unLockTimePointMillis) 
            +",nowTime="+TimeDateUtil.formatDateTime(curMillis)
            + " remindTime=" + remindTime + ", hour="+hour + " minute="+minute + " longlock="+builderTime.toString());
        return builderTime.toString();
    }
}
