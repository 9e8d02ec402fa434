/*
 * Identifies one history page by an index plus start and end times in milliseconds, and can travel
 * through a Parcel. HistoryItemAdapter orders entries by this index alone and treats index 0 as
 * today.
 */
package com.dalrira.healthguard.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalrira.healthguard.util.TimeDateUtil;

public class PageTag implements Parcelable {
    private int index;
    private long endTime;
    private long startTime;
    /**
     * Parcelable requires this CREATOR; it rebuilds each tag through the Parcel constructor below.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public PageTag createFromParcel(Parcel in) {
            return new PageTag(in);
        }

        @Override
        public PageTag[] newArray(int size) {
            return new PageTag[size];
        }
    };

    /**
     * Leaves the index and both times at zero until the setters run.
     */
    public PageTag (){
    }

    public PageTag(int index, long startTime, long endTime) {
        this.index = index;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /**
     * Reads int index, long start, long end in exactly the order writeToParcel writes them;
     * changing one order requires changing the other.
     */
    public PageTag(Parcel in) {
        index = in.readInt();
        startTime = in.readLong();
        endTime = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        boolean isEqual = false;
        if ((o instanceof PageTag)) {
            PageTag tag = (PageTag) o;
            if ((index == tag.index) && (startTime == tag.startTime) && (endTime == tag.endTime)) {
                isEqual = true;
            }
        }
        return isEqual;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getIndex() {
        return index;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public String toString() {
        // Times are formatted through TimeDateUtil for logging.
        return " PageTag" + " index:" + index + " startTime:" + TimeDateUtil.formatDateTime(startTime)
                + " endTime:" + TimeDateUtil.formatDateTime(endTime);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
    }
}
