package com.dalrira.healthguard.listener;

/**
 * The Interface IndexSelectListener.
 */
public interface IndexSelectListener {
    /**
     * On index selected notify.
     *
     * @param index the selected index
     */
    void onIndexSelected(int index);
}
