package com.dalrira.healthguard.listener;

import com.dalrira.healthguard.model.history.HistoryRecordItem.RecordItem;

/**
 * The class RecordItemListener.
 */
public interface RecordItemListener {

    /**
     * On record item selected.
     *
     * @param recordItem the record item
     */
    void onRecordItemSelected(RecordItem recordItem);
}
