package com.dalrira.healthguard.activity;

import com.dalrira.healthguard.model.AppUsageInfo;

import java.util.Comparator;

class AppUsageComparator implements Comparator {

    final AppUsageDetailActivity activity;

    AppUsageComparator(AppUsageDetailActivity activity) {
        this.activity = activity;
    }

    public int compareByTotalTime(AppUsageInfo obj1, AppUsageInfo obj2) {
        // Sorts by foreground time, largest first: 500 sorts before 200, and equal totals return
        // 0.
        return (obj1.mTotalTimeInForeground > obj2.mTotalTimeInForeground) ? -1 : (obj1.mTotalTimeInForeground < obj2.mTotalTimeInForeground) ? 1:0;
    }

    @Override
    public int compare(Object a, Object b) {
        return compareByTotalTime((AppUsageInfo)a, (AppUsageInfo)b);
    }

}
