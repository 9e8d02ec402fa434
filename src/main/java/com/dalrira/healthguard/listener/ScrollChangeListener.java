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
     * @param oldValue the item shown before the change
     * @param newValue the item shown after the change
     */
    public void onChanged(View view, int oldValue, int newValue);
}
