package com.dalrira.healthguard.listener;

import com.dalrira.healthguard.model.HistoryItemAdapter.HistoryItem;

/**
 * The Interface HistoryItemRefreshListener.
 */
public interface HistoryItemRefreshListener {

    /**
     * On refresh page task finished.
     *
     * @param historyItem the history item
     */
    void onRefreshPageInfoTaskFinished(HistoryItem historyItem);
}
