/*
 * A Parcelable record of six long values: a start time, a screen on/off duration, app launch and
 * keyguard unlock counts, a longest used time and a used time since the last screen-on. Plain
 * getters and setters read and write the fields, and nothing here derives them. The Parcel
 * constructor reads the values back in exactly the order writeToParcel writes them. CREATOR hands
 * that constructor to the Android framework when an instance is unparcelled.
 */
package com.dalrira.healthguard.model.mainpage;

import android.os.Parcel;
import android.os.Parcelable;

public class EnterMainInfo implements Parcelable {
    /**
     * Raw-typed creator that the framework uses to rebuild instances from a Parcel, and to
     * allocate typed arrays of them.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override // android.os.Parcelable.Creator
        public EnterMainInfo createFromParcel(Parcel in) {
            return new EnterMainInfo(in);
        }

        @Override // android.os.Parcelable.Creator
        public EnterMainInfo[] newArray(int size) {
            return new EnterMainInfo[size];
        }
    };
    private long mStartTime;
    private long mScreenOnOffDuration = 0;
    private long mAppLaunchCount = 0;
    private long mKeyguardUnlockTimes = 0;
    private long mLongestUsedTime = 0;

    @Override // android.os.Parcelable
    public int describeContents() {
        // Returns 0 because the record holds only primitive longs and no file descriptors.
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        // Parcels carry no field names, so these six writes are matched by position alone. Any
        // field added here must be read at the same point in the Parcel constructor.
        dest.writeLong(this.mStartTime);
        dest.writeLong(this.mScreenOnOffDuration);
        dest.writeLong(this.mAppLaunchCount);
        dest.writeLong(this.mKeyguardUnlockTimes);
        dest.writeLong(this.mLongestUsedTime);
        dest.writeLong(this.mUsedTimeSinceLastScreenOn);
    }

    public EnterMainInfo(Parcel in) {
        this.mUsedTimeSinceLastScreenOn = 0L;
        // Reads must follow writeToParcel's order exactly. Every field is a long, so a swapped
        // pair would not fail; it would silently put values into the wrong fields.
        this.mStartTime = in.readLong();
        this.mScreenOnOffDuration = in.readLong();
        this.mAppLaunchCount = in.readLong();
        this.mKeyguardUnlockTimes = in.readLong();
        this.mLongestUsedTime = in.readLong();
        this.mUsedTimeSinceLastScreenOn = in.readLong();
    }

    /**
     * Every counter starts at zero; mStartTime is left at the long default of 0.
     */
    public EnterMainInfo() {
        this.mUsedTimeSinceLastScreenOn = 0L;
    }

    public long getUsedTimeSinceLastScreenOn() {
        return this.mUsedTimeSinceLastScreenOn;
    }

    public void setUsedTimeSinceLastScreenOn(long usedTimeSinceLastScreenOn) {
        this.mUsedTimeSinceLastScreenOn = usedTimeSinceLastScreenOn;
    }

    private long mUsedTimeSinceLastScreenOn = 0;

    public long getScreenOnOffDuration() {
        return this.mScreenOnOffDuration;
    }

    public long getAppLaunchCount() {
        return this.mAppLaunchCount;
    }

    public long getKeyguardUnlockTimes() {
        return this.mKeyguardUnlockTimes;
    }

    public long getLongestUsedTime() {
        return this.mLongestUsedTime;
    }

    public void setStartTime(long startTime) {
        this.mStartTime = startTime;
    }

    public void setScreenOnOffDuration(long screenOnOffDuration) {
        this.mScreenOnOffDuration = screenOnOffDuration;
    }

    public void setAppLaunchCount(long appLaunchCount) {
        this.mAppLaunchCount = appLaunchCount;
    }

    public void setKeyguardUnlockTimes(long keyguardUnlockTimes) {
        this.mKeyguardUnlockTimes = keyguardUnlockTimes;
    }

    public void setLongestUsedTime(long longestUsedTime) {
        this.mLongestUsedTime = longestUsedTime;
    }

    public long getStartTime() {
        return this.mStartTime;
    }

    @Override
    public String toString() {
        // Lists five of the six fields; mStartTime is not printed.
        return " mScreenOnOffDuration:" + this.mScreenOnOffDuration + " mAppLaunchCount:" + this.mAppLaunchCount + " mKeyguardUnlockTimes:" + this.mKeyguardUnlockTimes + " mLongestUsedTime:" + this.mLongestUsedTime + " mUsedTimeSinceLastScreenOn:" + this.mUsedTimeSinceLastScreenOn;
    }
}
