/*
 * Runs the service's usage queries for one time range on a background thread and hands the
 * resulting PageInfo to listeners. Each addTask call submits one LoadPageInfoTask to a cached
 * pool, so several ranges can load at the same time and finish in any order. Listeners are called
 * on the worker thread, and Page moves the result to its UI thread through a Handler. shutDown
 * stops new submissions while letting tasks already submitted finish.
 */
package com.dalrira.healthguard.view;

import com.dalrira.healthguard.ipc.HealthGuardService2;
import com.dalrira.healthguard.listener.HistoryItemRefreshListener;
import com.dalrira.healthguard.listener.PageInfoLoadListener;
import com.dalrira.healthguard.model.HistoryItemAdapter;
import com.dalrira.healthguard.util.Logger;
import com.dalrira.healthguard.util.TimeDateUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LoadPageInfoTaskManager {
	private static final String TAG = "LoadPageInfoTaskManager";
	private ExecutorService mThreadPool;

	HealthGuardService2 mService;
	public LoadPageInfoTaskManager(HealthGuardService2 service){
		mService = service;
		// A cached pool reuses idle threads and otherwise starts new ones, with no upper bound on
		// thread count.
		mThreadPool = Executors.newCachedThreadPool();
	}
	
	public void addTask(PageInfoLoadListener listener, int index, long startTime, long endTime) {
		Logger.d(TAG, "addTask startTime:"+TimeDateUtil.formatDateTime(startTime)+" endTime:"+ TimeDateUtil.formatDateTime(endTime)+" ,index="+index);
		// The returned Future is dropped, so failures are visible only through the task's own
		// catch and log.
		mThreadPool.submit(new LoadPageInfoTask(listener, index, startTime, endTime));
	}
	
	public void shutDown() {
		try {
			// After shutdown, any further addTask call has its submit rejected by the executor
			// with RejectedExecutionException.
			mThreadPool.shutdown();
		} catch (Exception e) {
		}
	}

	class LoadPageInfoTask implements Runnable {

		private int mIndex;
		private long mStartTime;
		private long mEndTime;
		private PageInfoLoadListener mLoadPageInfoTaskFinishListener;
		private HistoryItemRefreshListener mRefreshTodayItemTaskFinishListener;

		public LoadPageInfoTask(PageInfoLoadListener listener, int index, long startTime, long endTime) {
			mLoadPageInfoTaskFinishListener = listener;
			mIndex = index;
			mStartTime = startTime;
			mEndTime = endTime;
		}
		
		@Override
		public void run() {
			try {
				Page.PageInfo info = new Page.PageInfo();
				
				// The queries run one after another on this thread, so the task takes as long as
				// all five service calls together.
				info.screenOnOffDuration = mService.getScreenOnOffDuration(mStartTime, mEndTime);
				info.keyguardUnlockTimes = mService.getKeyguardUnlockTimes(mStartTime, mEndTime);
				info.appLaunchCount = mService.getAppLaunchCount(mStartTime, mEndTime);
				// This value is queried without the range, so every task reports the same current
				// figure whatever its index.
				info.usedTimeSinceLastScreenOn = mService.getUsedTimeSinceLastScreenOn();
				info.longestUsedTime = mService.getLongestUsedTime(mStartTime, mEndTime);
				
				// Dividing by 60*1000 logs the duration in whole minutes as well as in
				// milliseconds.
				Logger.d(TAG, " mIndex:"+mIndex+" screenOnOffDuration:"+ info.screenOnOffDuration +" || "+ info.screenOnOffDuration /(60*1000)
						+" keyguardUnlockTimes:"+ info.keyguardUnlockTimes
						+" appLaunchCount:" + info.appLaunchCount
						+" usedTimeSinceLastScreenOn:" +info.usedTimeSinceLastScreenOn
						+" mStartTime:"+TimeDateUtil.formatDateTime(mStartTime)+" mEndTime:"+ TimeDateUtil.formatDateTime(mEndTime)+" longestUsedTime: "+ info.longestUsedTime);

				if (mLoadPageInfoTaskFinishListener != null){
					Logger.d(TAG, "notify page to refresh-----");
					// Runs on the pool thread, so the listener must not touch views directly.
					mLoadPageInfoTaskFinishListener.OnLoadPageInfoTaskFinished(info);
				}
				if (mRefreshTodayItemTaskFinishListener != null){
					Logger.d(TAG, "Refresh Today list to refresh-----");
					// Wraps the same info in a HistoryItem whose tag records this task's index and
					// range.
					HistoryItemAdapter.HistoryItem item = new HistoryItemAdapter.HistoryItem();
					item.tag.setIndex(mIndex);
					item.tag.setStartTime(mStartTime);
					item.tag.setEndTime(mEndTime);
					item.info = info;
					mRefreshTodayItemTaskFinishListener.onRefreshPageInfoTaskFinished(item);
				}
			} catch (Exception e) {
				// Any exception from a service call ends the task before either listener is
				// notified, and only the message is logged.
				Logger.logError(TAG, "Error Occurs --> "+e.getMessage());
			}
		}
	}
}
