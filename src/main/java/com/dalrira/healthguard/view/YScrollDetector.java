/*
 * Gesture listener that PageScrollGroup's GestureDetector consults while deciding whether to take
 * a touch stream. Only onScroll changes behavior: it returns true for mostly horizontal movement.
 * Every other override just calls the default implementation.
 */
package com.dalrira.healthguard.view;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
    final PageScrollGroup pageScrollGroup;

    YScrollDetector(PageScrollGroup view) {
        super();
        this.pageScrollGroup = view;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return super.onDown(e);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return super.onFling(e1, e2, velocityX, velocityY);
    }

    @Override
    public void onLongPress(MotionEvent e) {
        super.onLongPress(e);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        float fAbsX = Math.abs(distanceX);
        float fAbsY = Math.abs(distanceY);
        Log.d("PageScrollGroup", " onScroll > fAbsX=" + fAbsX + ",fAbsY=" + fAbsY);
        // 纵向与横向位移之比小于0.57时，视为水平滑动
        if (fAbsX > 0.01F && fAbsY / fAbsX < 0.57F) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onShowPress(MotionEvent e) {
        super.onShowPress(e);
    }
}
