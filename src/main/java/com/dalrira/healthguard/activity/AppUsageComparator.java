/*
 * Sorts AppUsageInfo entries by foreground time, longest first; compare casts both arguments, so
 * any other element type throws ClassCastException.
 */
package com.dalrira.healthguard.activity;

import com.dalrira.healthguard.model.AppUsageInfo;

import java.util.Comparator;

class AppUsageComparator implements Comparator {

    final AppUsageDetailActivity activity;

    AppUsageComparator(AppUsageDetailActivity activity) {
        this.activity = activity;
    }

    /**
     * Totals of 500 and 200 give -1, which puts 500 first, and equal totals give 0.
     */
    public int compareByTotalTime(AppUsageInfo a, AppUsageInfo b) {
        return (a.mTotalTimeInForeground > b.mTotalTimeInForeground) ? -1 : (a.mTotalTimeInForeground < b.mTotalTimeInForeground) ? 1:0;
    }

    @Override
    public int compare(Object a, Object b) {
        return compareByTotalTime((AppUsageInfo)a, (AppUsageInfo)b);
    }

}
