/*
 * Background consumer that moves batches out of the history activity's itemBuffer and hands each
 * batch to the activity's handler as message 101. It waits on bufferLock, so code that fills the
 * buffer must notify that lock to wake it.
 */
package com.dalrira.healthguard.activity;

import android.os.Message;

import com.dalrira.healthguard.util.Logger;

import java.util.ArrayList;

public class HistoryConsumeThread extends Thread {

    final HistoryRecordActivity activity;

    public HistoryConsumeThread(HistoryRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            while (true) {
                synchronized (activity.bufferLock) {
                    Logger.d("HistoryRecordActivity", "ConsumeThread wait ------ ");
                    // A notify sent while this thread was between two rounds is lost, so only
                    // wait while nothing is buffered.
                    if (activity.itemBuffer.isEmpty()) {
                        activity.bufferLock.wait(); // 等待通知后，再取出缓冲中的数据
                    }
                    Logger.d("HistoryRecordActivity", "ConsumeThread mBuffer.size --> " + activity.itemBuffer.size());
                    // A new list is made each round, so the list sent to the UI thread is never
                    // touched again by this thread.
                    ArrayList items = new ArrayList();
                    // After a wake-up with nothing buffered, this sends an empty list.
                    activity.itemBuffer.drainTo(items);
                    Message msg = activity.handler.obtainMessage(101,
                            items);
                    msg.sendToTarget();
                }
            }
        } catch (Exception e) {
            // Any exception, including InterruptedException from wait, breaks the endless loop, so
            // this is the thread's only way to end.
            Logger.error("HistoryRecordActivity", "ConsumeThread::run e:" + e.getMessage());
        }
    }

}
