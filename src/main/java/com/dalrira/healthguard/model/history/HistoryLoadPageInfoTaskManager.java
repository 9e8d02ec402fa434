/*
 * Runs usage-statistics queries for a time range in the background and hands each result to a
 * listener as a RecordItem. loadHistoryItems wraps its arguments in a HistoryLoadPageInfoTask and
 * submits it to a single-thread executor, so queued ranges run one at a time in submission order.
 * Each task reads several counters from the shared HealthGuardService2, stamps the item with its
 * index and range, and calls the listener on the executor thread. shutDown stops the executor from
 * accepting further tasks.
 */
package com.dalrira.healthguard.model.history;

import com.dalrira.healthguard.ipc.HealthGuardService2;
import com.dalrira.healthguard.listener.RecordItemListener;
import com.dalrira.healthguard.model.history.HistoryRecordItem.RecordItem;
import com.dalrira.healthguard.util.Logger;
import com.dalrira.healthguard.util.TimeDateUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HistoryLoadPageInfoTaskManager{
    private static final String TAG = "HistoryLoadPageInfoTaskManager";
    /**
     * Created once in the constructor; because it has one thread, tasks never query the service
     * concurrently.
     */
    private ExecutorService mThreadPool;
    HealthGuardService2 mService;

    public HistoryLoadPageInfoTaskManager(HealthGuardService2 service){
        mService = service;
        mThreadPool = Executors.newSingleThreadScheduledExecutor();
    }

    /**
     * Returns at once; the listener fires later on the worker thread, so a caller that touches UI
     * must switch threads itself. Calling this after shutDown makes submit throw
     * RejectedExecutionException.
     */
    public void loadHistoryItems(RecordItemListener listener,int index, long startTime, long endTime) {
        Logger.d(TAG,"addTask startTime:"+TimeDateUtil.formatDateTime(startTime)+" endTime:"+TimeDateUtil.formatDateTime(endTime)+" ,index="+index);
        mThreadPool.submit(new HistoryLoadPageInfoTask(listener,index,startTime,endTime));
    }

    /**
     * Already-queued tasks still run to completion; any exception from shutdown is ignored.
     */
    public void shutDown() {
        try{
            if(mThreadPool!=null){
                mThreadPool.shutdown();
            }
        }catch(Exception e){

        }
    }

    /**
     * Inner class, so each task reads the enclosing manager's mService.
     */
    public class HistoryLoadPageInfoTask implements Runnable {

        private final RecordItemListener mOnLoadHistoryItemInforListenner;
        private final int mIndex;
        private final long mStartTime;
        private final long mEndTime;

        public HistoryLoadPageInfoTask(RecordItemListener listenner,int index,long startTime,long endTime){
            this.mOnLoadHistoryItemInforListenner = listenner;
            this.mIndex = index;
            this.mStartTime = startTime;
            this.mEndTime = endTime;
        }

        @Override
        public void run() {
            // Any exception from a service call lands in the catch below, and the listener is then
            // never notified for that index.
            try {
                RecordItem r = new RecordItem();
                r.setScreenOnOffDuration(mService.getScreenOnOffDuration(mStartTime,mEndTime));
                r.setKeyguardUnlockTimes(mService.getKeyguardUnlockTimes(mStartTime,mEndTime));
                r.setAppLaunchCount(mService.getAppLaunchCount(mStartTime,mEndTime));
                r.setLongestUsedTime(mService.getLongestUsedTime(mStartTime,mEndTime));
                // Unlike the other counters, this one is not bounded by mStartTime and mEndTime.
                r.setUsedTimeSinceLastScreenOn(mService.getUsedTimeSinceLastScreenOn());
                TimeDateUtil.formatDateTime(mService.getFirstUseTime());
                r.setFirstUseTime(mService.getFirstUseTime());
                            
                // The divided value is an integer division by 60000, e.g. 150000 logs as 2.
                Logger.d(TAG," mIndex:" + mIndex + " firstUsedTime:" + TimeDateUtil.formatDateTime(r.getFirstUseTime()) + " screenOnOffDuration:" + r.getScreenOnOffDuration() + " || " + r.getScreenOnOffDuration()/(60*1000)+
                        " keyguardUnlockTimes:" + r.getKeyguardUnlockTimes() + " appLaunchCount:"
                        + r.getAppLaunchCount() + " longestUsedTime:" + r.getLongestUsedTime() + " usedTimeSinceLastScreenOn:" + r.getUsedTimeSinceLastScreenOn()
                        +" mStartTime:"+ TimeDateUtil.formatDateTime(mStartTime)+" mEndTime:"+TimeDateUtil.formatDateTime(mEndTime));
                
                
                // Index and range are stamped only when a listener exists, just before it receives
                // the item.
                if(mOnLoadHistoryItemInforListenner != null){
                    r.setIndex(mIndex);
                    r.setStartTime(mStartTime);
                    r.setEndTime(mEndTime);
                    mOnLoadHistoryItemInforListenner.onRecordItemSelected(r);
                }
                
            } catch (Exception e) {
                Logger.e(TAG,"Error Occurs --> " + e.getMessage());
            }
        }
    }

}
