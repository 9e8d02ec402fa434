package com.dalrira.healthguard.listener;

import android.view.View;

/**
 * Listener for changing of View visibility.
 */
public interface ViewVisibilityListener {
    /** 
     * Called when View is visible.
     * 
     * @param view the View.
     */
    void onShow(View view);
    
    /** 
     * Called when View is invisible.
     * 
     * @param view the View.
     */
    void onHide(View view);
}
