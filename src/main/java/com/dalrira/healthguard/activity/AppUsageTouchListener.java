/*
 * Turns a vertical drag on the activity's scroll view into expanding or collapsing its app bar.
 * The touch-down Y is kept in the activity's downY field until the up event arrives.
 */
package com.dalrira.healthguard.activity;

import android.view.MotionEvent;
import android.view.View;

class AppUsageTouchListener implements View.OnTouchListener {

    final AppUsageDetailActivity activity;

    AppUsageTouchListener(AppUsageDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                activity.downY = (int)event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (activity.scrollView.isNestedScrollingEnabled()) {
                    int upY = (int) event.getY();
                    // A downward drag gives a positive offset and expands the bar with animation:
                    // down at 300 and up at 420 gives 120 and expands it. Up at 300 gives 0, which
                    // collapses it.
                    int offset = upY - activity.downY;
                    if (offset > 0) {
                        activity.appBarLayout.setExpanded(true, true);
                    } else if (offset <= 0) {
                        activity.appBarLayout.setExpanded(false, true);
                    }
                }
                break;
            default:
                break;
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }

}
