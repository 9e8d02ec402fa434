/*
 * Fades the detail activity's chart bar and label bar as its app bar collapses.
 */
package com.dalrira.healthguard.activity;

import android.support.design.widget.AppBarLayout;

class AppBarOffsetListener implements AppBarLayout.OnOffsetChangedListener {
    final AppUsageDetailActivity activity;

    AppBarOffsetListener(AppUsageDetailActivity activity) {
        this.activity = activity;
    }

    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        int scrollRange = appBarLayout.getTotalScrollRange();
        // Fraction still expanded, squared below: range 300 and offset -150 give 0.5, so both bars
        // get alpha 0.25.
        float alpha = 1.0F - (float) Math.abs(verticalOffset) / scrollRange;
        activity.chartBarLayout.setAlpha(alpha * alpha);
        activity.labelBar.setAlpha(alpha * alpha);
    }
}
