package com.dalrira.healthguard.activity;

import java.util.Comparator;

class BarChartComparator implements Comparator  {

    final AppUsageDetailActivity activity;

    BarChartComparator(AppUsageDetailActivity activity) {
        this.activity = activity;
    }

    public int compareByDescription(com.dalrira.healthguard.view.BarChart obj1, com.dalrira.healthguard.view.BarChart obj2) {
        // Sorts by content description text in ascending order; a chart with no description makes
        // toString throw NullPointerException.
        return (obj1.getContentDescription().toString().compareTo(obj2.getContentDescription().toString()));
    }

    @Override
    public int compare(Object a, Object b) {
        return compareByDescription((com.dalrira.healthguard.view.BarChart)a, (com.dalrira.healthguard.view.BarChart)b);
    }

}
