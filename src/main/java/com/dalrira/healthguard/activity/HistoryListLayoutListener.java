/*
 * Stretches the last visible row of the history list so it reaches the bottom of the list, or
 * collapses it to zero height when it overflows.
 */
package com.dalrira.healthguard.activity;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

class HistoryListLayoutListener implements View.OnLayoutChangeListener {
    UseTimeHistoryActivity activity;

    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // An empty adapter leaves the rows untouched.
        if (activity.adapter.getCount() > 0) {
            int listHeight = activity.historyListView.getHeight();
            int lastVisiblePosition = activity.historyListView.getLastVisiblePosition();
            // getChildAt indexes visible children, not adapter positions, so the first visible
            // position is taken off.
            View lastItemView = activity.historyListView.getChildAt(lastVisiblePosition
                    - activity.historyListView.getFirstVisiblePosition());
            if (lastItemView != null) {
                ViewGroup.LayoutParams layoutParams = lastItemView.getLayoutParams();
                if (layoutParams != null) {
                    // Grow the last item by the space left below the list, or collapse it.
                    int height = listHeight - lastItemView.getBottom();
                    Log.e("halden", height + ",height:" + layoutParams.height);
                    // Example: a list 1000 high, a last row with bottom 880 and height 120 gives a
                    // gap of 120, so the row becomes 240; a gap of zero requests no further
                    // layout.
                    if (height > 0) {
                        layoutParams.height = lastItemView.getHeight() + height;
                        activity.listContainer.requestLayout();
                    } else if (height < 0) {
                        // Any overflow, however small, sets the row height to zero rather than
                        // trimming it.
                        layoutParams.height = 0;
                        activity.listContainer.requestLayout();
                    }
                }
            }
        }
    }
}
