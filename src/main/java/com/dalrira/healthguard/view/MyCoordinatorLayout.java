/*
 * A CoordinatorLayout whose touch handling can be switched off. While scrolling is disabled, it
 * intercepts and consumes every touch event, so neither its children nor its own behaviors react
 * to touches.
 */
package com.dalrira.healthguard.view;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyCoordinatorLayout extends CoordinatorLayout {

    private boolean isScrollable = true;


    public MyCoordinatorLayout(Context context) {
        this(context,null);
    }

    public MyCoordinatorLayout(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public MyCoordinatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true takes the gesture from the children, so they receive no further events
        // for it.
        return isScrollable ? super.onInterceptTouchEvent(ev) : true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Consuming the event without calling super skips all of the layout's own touch handling.
        return isScrollable ? super.onTouchEvent(ev) : true;
    }

    /**
     * @param enabled
     *          true为可滑动，反之不可滑动
     */
    public void setScrollingEnabled(boolean enabled) {
        // The flag is read on each event, so a change takes effect from the next touch.
        isScrollable = enabled;
    }
}
