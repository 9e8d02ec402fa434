/*
 * Sorts TimeLineInfo entries by their order field, highest first; compare casts both arguments.
 */
package com.dalrira.healthguard.activity;

import com.dalrira.healthguard.model.TimeLineData;

import java.util.Comparator;

class TimeLineComparator implements Comparator {

    final AppUsageDetailActivity activity;

    TimeLineComparator(AppUsageDetailActivity activity) {
        this.activity = activity;
    }

    public int compareByOrder(TimeLineData.TimeLineInfo a, TimeLineData.TimeLineInfo b) {
        // Orders 2 and 7 give 1, so 7 comes first; equal orders give 0, and a stable sort keeps
        // their input order.
        return (a.order > b.order) ? -1 : (a.order < b.order) ? 1:0;
    }

    @Override
    public int compare(Object a, Object b) {
        return compareByOrder((TimeLineData.TimeLineInfo)a, (TimeLineData.TimeLineInfo)b);
    }

}
