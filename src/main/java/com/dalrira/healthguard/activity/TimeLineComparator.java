package com.dalrira.healthguard.activity;

import com.dalrira.healthguard.model.TimeLineData;

import java.util.Comparator;

class TimeLineComparator implements Comparator {

    final AppUsageDetailActivity activity;

    TimeLineComparator(AppUsageDetailActivity activity) {
        this.activity = activity;
    }

    public int compareByOrder(TimeLineData.TimeLineInfo obj1, TimeLineData.TimeLineInfo obj2) {
        // Sorts by order, highest first: 7 sorts before 3, and equal orders return 0.
        return (obj1.order > obj2.order) ? -1 : (obj1.order < obj2.order) ? 1:0;
    }

    @Override
    public int compare(Object a, Object b) {
        return compareByOrder((TimeLineData.TimeLineInfo)a, (TimeLineData.TimeLineInfo)b);
    }

}
