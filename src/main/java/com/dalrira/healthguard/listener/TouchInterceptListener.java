package com.dalrira.healthguard.listener;

import android.view.MotionEvent;

/** Touch listener interface. */
public interface TouchInterceptListener {
    /**
     * On touch intercepted.
     *
     * @param event the MotionEvent
     * @return true, if successful
     */
    boolean onTouchIntercepted(MotionEvent event);

    /**
     * On intercept changed.
     *
     * @param intercept  the intercept
     */
    void onInterceptChanged(boolean intercept);
}
