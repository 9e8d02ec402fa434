/*
 * Models per-range usage records and the list that holds them. RecordItem carries one range's
 * counters, its index and range bounds, and an optional link to another item; it travels through
 * Android Parcels and orders itself by index. HistoryRecordItem keeps a raw list of such items.
 * Globe keeps screen metrics in static fields, Record pairs two items, and RefreshListener is a
 * callback that receives one item.
 */
package com.dalrira.healthguard.model.history;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalrira.healthguard.util.TimeDateUtil;

import java.util.ArrayList;
import java.util.List;

public class HistoryRecordItem {
    /**
     * Raw List, so it accepts any object; setItems replaces the reference rather than copying the
     * contents.
     */
    public List recordItems = new ArrayList();
    
    public void addItems(RecordItem r){
        recordItems.add(r);
    }
    
    public List getItems(){
        return recordItems;
    }
    
    public void setItems(List items){
        recordItems = items;
    }

    /**
     * Static fields shared process-wide; each stays at zero until some code assigns it.
     */
    public static class Globe {

        public static float density = 0.0f;
        public static int fullScreenWidth = 0;
        public static int fullScreenHeight = 0;
    }

    public class Record{
        RecordItem taday;
        RecordItem yestoday;
        
        public Record(){
        }
    }

    /**
     * Filled by HistoryLoadPageInfoTask, which sets the counters from the service and then the
     * index and range.
     */
    public static class RecordItem implements Parcelable, Comparable {

        private int index;
        private long startTime;
        private long endTime;
        private RecordItem lastItem;
        private long firstUseTime;
        private long screenOnOffDuration;
        private int appLaunchCount;
        private int keyguardUnlockTimes;
        private long longestUsedTime;
        private long usedTimeSinceLastScreenOn;

        public RecordItem() {
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them; firstUseTime comes last on
         * both sides even though it is declared earlier, and any reordering on one side alone
         * would shift every later value.
         */
        public RecordItem(Parcel in){
            
            index = in.readInt();
            startTime = in.readLong();
            endTime = in.readLong();
            // The linked item is read back recursively, so a chain of lastItem links is rebuilt
            // item by item.
            lastItem = in.readParcelable(RecordItem.class.getClassLoader());
            screenOnOffDuration = in.readLong();
            appLaunchCount = in.readInt();
            keyguardUnlockTimes = in.readInt();
            
            longestUsedTime = in.readLong();
            usedTimeSinceLastScreenOn = in.readLong();
            firstUseTime = in.readLong();
        }



        /**
         * Relies on compareTo returning exactly 1 or -1, which holds because it never returns
         * other values; e.g. an item with index 2 is after one with index 5.
         */
        public boolean after(RecordItem when) {
            return (compareTo(when) == 1);
        }

        public boolean before(RecordItem when) {
            return compareTo(when) == -1;
        }

        // Items with a higher index sort first.
        public int compareTo(RecordItem another) {
            // Descending by index: this index 2 against another index 5 gives 1, so sorting a list
            // puts index 5 ahead of index 2; if no branch matched, 0 would remain.
            int result = 0;
            if(getIndex() < another.getIndex() ){
                result = 1;
            }else if(getIndex() == another.getIndex() ){
                result = 0;
            }else if(getIndex() > another.getIndex() ){
                result = -1;
            }
            
            return result;
        }

        /**
         * Raw Comparable bridge; passing anything other than a RecordItem throws
         * ClassCastException.
         */
        @Override
        public int compareTo(Object another) {
            return compareTo((RecordItem) another);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public int getAppLaunchCount() {
            return appLaunchCount;
        }

        public long getEndTime() {
            return endTime;
        }

        public long getFirstUseTime() {
            return firstUseTime;
        }

        public int getIndex() {
            return index;
        }

        public int getKeyguardUnlockTimes() {
            return keyguardUnlockTimes;
        }

        public RecordItem getLastItem() {
            return lastItem;
        }

        public long getLongestUsedTime() {
            return longestUsedTime;
        }

        public long getScreenOnOffDuration() {
            return screenOnOffDuration;
        }

        public long getStartTime() {
            return startTime;
        }

        public long getUsedTimeSinceLastScreenOn() {
            return usedTimeSinceLastScreenOn;
        }

        /**
         * Compares index only, so two items with equal index match whatever their start and end
         * times.
         */
        public boolean sameDayAs(RecordItem another) {
            return compareTo(another) == 0;
        }

        public void setAppLaunchCount(int appLaunchCount) {
            this.appLaunchCount = appLaunchCount;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public void setFirstUseTime(long firstUseTime) {
            this.firstUseTime = firstUseTime;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public void setKeyguardUnlockTimes(int keyguardUnlockTimes) {
            this.keyguardUnlockTimes = keyguardUnlockTimes;
        }

        public void setLastItem(RecordItem lastItem) {
            this.lastItem = lastItem;
        }

        public void setLongestUsedTime(long longestUsedTime) {
            this.longestUsedTime = longestUsedTime;
        }

        public void setScreenOnOffDuration(long screenOnOffDuration) {
            this.screenOnOffDuration = screenOnOffDuration;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public void setUsedTimeSinceLastScreenOn(long usedTimeSinceLastScreenOn) {
            this.usedTimeSinceLastScreenOn = usedTimeSinceLastScreenOn;
        }
        
        @Override
        public String toString() {
            return " index="+index+",startTime="+TimeDateUtil.formatDateTime(startTime)+",endTime="+TimeDateUtil.formatDateTime(endTime);
        }
        
        /**
         * Uses the raw Creator type; both methods delegate to the Parcel constructor and plain
         * array allocation.
         */
        public static final Creator CREATOR = new Creator() {
            public RecordItem createFromParcel(Parcel in) {
                return new RecordItem(in);
            }

            public RecordItem[] newArray(int size) {
                return new RecordItem[size];
            }
        }; 
        
        /**
         * Writing order is the wire format that the Parcel constructor mirrors; a new field must
         * be added at the same position on both sides.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(index);
            dest.writeLong(startTime);
            dest.writeLong(endTime);
            // Writes the linked item as a nested Parcelable, serializing its whole chain along
            // with this one.
            dest.writeParcelable(lastItem, flags);
            dest.writeLong(screenOnOffDuration);
            dest.writeInt(appLaunchCount);
            dest.writeInt(keyguardUnlockTimes);
            dest.writeLong(longestUsedTime);
            dest.writeLong(usedTimeSinceLastScreenOn);
            dest.writeLong(firstUseTime);   
        }
    }

    public interface RefreshListener {
        public void onRefresh(RecordItem t);
    }
}
