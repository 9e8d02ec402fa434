/*
 * Keeps a lock window built from two "hour:minute" clock strings and answers whether a given time
 * falls inside it. The constructor converts both strings to epoch millis through TimeDateUtil and
 * publishes the end point to the application. setEndTime recomputes only endMillis and does not
 * publish it again.
 */
package com.dalrira.healthguard.sleep;

import com.dalrira.healthguard.HealthGuardApplication;
import com.dalrira.healthguard.util.Logger;
import com.dalrira.healthguard.util.TimeDateUtil;

public class PopLockTimer {
    public String startTimeText;
    public String endTimeText;
    public long startMillis; // milliseconds, the lock time point.
    public long endMillis;
    
    public PopLockTimer(String startTime, String endTime) {
        this.startTimeText = startTime;
        this.endTimeText = endTime;
        startMillis = TimeDateUtil.getMillisOfClock(this.startTimeText);
        // Stores the same application-wide unlock point as SleepLockTimeManager. Whichever
        // constructor, or SleepLockTimeManager.setEndTime, runs last determines what isUnlock reads.
        endMillis = TimeDateUtil.getUnlockTimeMillis(this.startTimeText, this.endTimeText);
        HealthGuardApplication.getInstance().setScreenOnDuration(endMillis);
    }

    public Long getEndMillis() {
        return endMillis;
    }
    
    public void setEndTime(String endTime) {
        this.endTimeText = endTime;
        // On the day of startMillis, as in SleepLockTimeManager.setEndTime.
        endMillis = TimeDateUtil.getUnlockTimeMillis(this.startTimeText, this.endTimeText)
                + startMillis - TimeDateUtil.getMillisOfClock(this.startTimeText);
    }

    public boolean isPopLock(long curMillis) {
        Logger.d("PopLockTime", " isPopLock > cur time="+TimeDateUtil.formatDateTime(curMillis) 
            + ",Lock time =" + TimeDateUtil.formatDateTime(startMillis));
        // Compares whole minutes because of the division by 60000, so seconds are dropped. With a
        // start of 22:00 and a later end of 06:00, 22:00:59 counts as locked, 05:59:59 counts as
        // locked, and 06:00:00 does not.
        if(curMillis / 60000 >= startMillis / 60000 && curMillis / 60000 < endMillis / 60000) {
            return true;
        }
        return false;
    }
}
