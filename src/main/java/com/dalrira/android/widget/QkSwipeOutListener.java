package com.dalrira.android.widget;

/**
 * Takes over the end of a swipe-back: while one is set, the activity is not finished by the
 * layout. The listener then finishes it, or brings the page back with doSwipeIn and ends the
 * swipe-out with onSwipeOutExit.
 */
public interface QkSwipeOutListener {

    /**
     * @param nearlyIn true when less than 10% of the content is out
     */
    void onSwipeOutEnter(boolean nearlyIn);
}
