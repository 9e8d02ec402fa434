/*
 * On each layout change of the observed view, measures the detail screen's time line against the
 * space below the app bar, switches nested scrolling on or off to match, and grows a placeholder
 * item by the leftover height.
 */
package com.dalrira.healthguard.activity;

import android.view.View;
import android.view.ViewGroup;

class AppUsageLayoutListener implements View.OnLayoutChangeListener {
    final AppUsageDetailActivity activity;

    AppUsageLayoutListener(AppUsageDetailActivity activity) {
        this.activity = activity;
    }

    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int scrollViewHeight = activity.scrollView.getHeight();
        int timeLineHeight = activity.usageFlowContainer.getHeight();
        int appBarHeight = activity.appBarLayout.getHeight();
        int coordinatorLayoutHeight = ((View) activity.appBarLayout.getParent()).getHeight();
        int scrollRange = activity.scrollView.computeVerticalScrollRange();
        // Height of the coordinator layout left for content once the app bar is fully shown.
        int visibleHeight = coordinatorLayoutHeight - appBarHeight;
        int contentHeight = activity.usageFlowContainer.getHeight();
        int placeholderHeight = 0;

        // Scrolling is only enabled when the time line does not fit below the app bar.
        if (timeLineHeight > visibleHeight) {
            if (timeLineHeight < scrollViewHeight) {
                placeholderHeight = scrollViewHeight - timeLineHeight;
            }

            activity.scrollView.setNestedScrollingEnabled(true);
            activity.mainContent.setScrollingEnabled(true);
        } else {
            activity.scrollView.setNestedScrollingEnabled(false);
            activity.mainContent.setScrollingEnabled(false);
            // Example: a coordinator 1000 high, an app bar of 400 and a time line of 450 give
            // visible 600 and a placeholder of 150.
            placeholderHeight = visibleHeight - timeLineHeight;
        }

        if (activity.placeholderItemView == null || activity.placeholderItemView.getLayoutParams() == null || placeholderHeight == 0)
            return;

        android.view.ViewGroup.LayoutParams layoutParams = activity.placeholderItemView.getLayoutParams();
        // Added to the current height, so each layout change that still finds a gap grows the
        // placeholder further.
        layoutParams.height += placeholderHeight;
        activity.placeholderItemView.requestLayout();
    }
}
