package com.dalrira.healthguard.model;

public class SleepAttrItem {
    public boolean iSwitch;// settings switch
    public String sleepTime;// sleep time
    public String remindMode;// remind mode
    public String unlockTime ;// unlock time
	public boolean islock;// need to unlock
	public long beginTime;
	public long endTime;

    /**
     * Copies from source into this object. beginTime and endTime are not copied. A null source
     * throws, the exception is caught and printed, and this object stays unchanged.
     */
    public void copyFrom(SleepAttrItem source) {
        try {
            iSwitch = source.iSwitch;
            sleepTime = source.sleepTime;
            remindMode = source.remindMode;
            unlockTime = source.unlockTime;
			islock = source.islock;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        // beginTime and endTime are left out.
        return "SleepAttr > iSwitch=" + iSwitch
                + ", sleepTime=" + sleepTime
                + ", remindMode=" + remindMode
                + ", unlockTime=" + unlockTime
				+ ", islock=" + islock
                ;
    }
}
