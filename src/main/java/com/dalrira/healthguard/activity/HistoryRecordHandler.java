/*
 * Applies history updates on the handler's thread. Message 101 carries a batch list that is
 * appended through addItems. Message 100 pushes the activity's historyItems into
 * historyRecordView.
 */
package com.dalrira.healthguard.activity;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

class HistoryRecordHandler extends Handler {

    final HistoryRecordActivity activity;

    HistoryRecordHandler(HistoryRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 101: {
                // A payload that is not an ArrayList, null included, is dropped.
                if (msg.obj instanceof ArrayList) {
                    activity.addItems((ArrayList) msg.obj);
                }
                break;
            }
            case 100: {
                activity.historyRecordView.setItem(activity.historyItems);
                break;
            }
        }
    }
}
