/*
 * Sorts BarChart views by the string form of their content description, in String.compareTo order;
 * compare casts both arguments to BarChart.
 */
package com.dalrira.healthguard.activity;

import java.util.Comparator;

class BarChartComparator implements Comparator  {

    final AppUsageDetailActivity activity;

    BarChartComparator(AppUsageDetailActivity activity) {
        this.activity = activity;
    }

    public int compareByDescription(com.dalrira.healthguard.view.BarChart a, com.dalrira.healthguard.view.BarChart b) {
        // The comparison is lexicographic, so "10" sorts before "9", and each chart needs a
        // non-null content description because toString is called on it.
        return (a.getContentDescription().toString().compareTo(b.getContentDescription().toString()));
    }

    @Override
    public int compare(Object a, Object b) {
        return compareByDescription((com.dalrira.healthguard.view.BarChart)a, (com.dalrira.healthguard.view.BarChart)b);
    }

}
