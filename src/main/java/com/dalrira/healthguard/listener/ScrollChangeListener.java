package com.dalrira.healthguard.listener;

import android.view.View;

/**
 * Listener notified when a view changes.
 * 
 */
public interface ScrollChangeListener {

    /**
     * Called when the view changes.
     *
     * @param view the changed view
     * @param x the x value
     * @param y the y value
     */
    public void onChanged(View view, int x, int y);
}
