/*
 * Holds one package's usage totals; add merges another record of the same package, throwing
 * IllegalArgumentException otherwise. It sums foreground time and launch count, keeps the earlier
 * begin time, and takes end time, last-used time and last event from whichever record ends later.
 */
package com.dalrira.healthguard.model;

public class AppUsageInfo {
	public String mPackageName;
	public long mBeginTimeStamp;
	public long mEndTimeStamp;
	public int mLaunchCount;
	public long mTotalTimeInForeground;
	public long mLastTimeUsed;
	public int mLastEvent;
	public long mBeginTimeStampInHour;
	public int isScreenOn;
	public int isPrivacy;
	
	public void add(AppUsageInfo other){
		if (!mPackageName.equals(other.mPackageName)) {
			throw new IllegalArgumentException("Can't merge UsageStats for package '" + 
					mPackageName + "' with UsageStats for package '" + other.mPackageName + "'.");
		}
		if (other.mEndTimeStamp > mEndTimeStamp){
			mLastEvent = other.mLastEvent;
			mEndTimeStamp = other.mEndTimeStamp;
			mLastTimeUsed = other.mLastTimeUsed;		
		}
		mBeginTimeStamp = Math.min(mBeginTimeStamp, other.mBeginTimeStamp);
		mTotalTimeInForeground += other.mTotalTimeInForeground;
		mLaunchCount += other.mLaunchCount;
	}	
}
