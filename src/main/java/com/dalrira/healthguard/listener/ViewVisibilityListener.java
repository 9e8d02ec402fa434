package com.dalrira.healthguard.listener;

import android.view.View;

/**
 * Listener told when a wheel view starts and stops scrolling.
 */
public interface ViewVisibilityListener {
    /** 
     * Called when View starts scrolling.
     * 
     * @param view the View.
     */
    void onScrollingStarted(View view);
    
    /** 
     * Called when View stops scrolling.
     * 
     * @param view the View.
     */
    void onScrollingFinished(View view);
}
