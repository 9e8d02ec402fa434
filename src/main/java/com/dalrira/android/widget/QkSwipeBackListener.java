package com.dalrira.android.widget;

/**
 * Told about a swipe-back gesture on a page.
 */
public interface QkSwipeBackListener {

    /**
     * The screen orientation (Configuration.orientation) in which the gesture is allowed; 0 or 1
     * disables it in any other orientation, other values allow it in every orientation.
     */
    int getOrientation();

    /**
     * @param fraction    share of the content width that is swiped out
     * @param contentLeft left of the content in pixels
     */
    void onScroll(float fraction, int contentLeft);

    /** The page is swiped out, or is being destroyed. */
    void onScrollToClose();

    /** A gesture started at the tracked edge. */
    void onEdgeTouch();
}
