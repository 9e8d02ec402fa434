/*
 * Answers client queries by delegating to the service's models and to ScreenOnOffDb. It also
 * stores the one UI refresh listener that the service calls back. Every call goes through the
 * shared HealthGuardService fields, so each depends on onCreate having built the models and
 * handlers.
 */
package com.dalrira.healthguard.service;

import android.view.MotionEvent;

import com.dalrira.healthguard.HealthGuardApplication;
import com.dalrira.healthguard.db.ScreenOnOffDb;
import com.dalrira.healthguard.ipc.HealthGuardServiceStub;
import com.dalrira.healthguard.ipc.UiRefreshListener;
import com.dalrira.healthguard.model.AppLaunchInfo;
import com.dalrira.healthguard.util.Logger;
import com.dalrira.healthguard.util.PrefsHelper;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Binder handed to clients. Getters read the screen on/off database, and sendSleepEvent and
 * updateAppUsageInfo drive the service's models.
 */
class HealthGuardBinder extends HealthGuardServiceStub {
	final HealthGuardService service;
	HealthGuardBinder(HealthGuardService healthGuardService) {
		service=healthGuardService;
	}
	/**
	 * On KitKat Watch or later, the count comes from a time-range query and is clamped at zero, so
	 * -1 becomes 0. On older platforms the range is ignored and the result is the list size minus
	 * one: 5 entries give 4, and an empty or null list gives 0.
	 */
	@Override
	public int getAppLaunchCount(long beginMillis, long endMillis)
	{
		int appLaunchCount = 0;
		
		if( HealthGuardApplication.isKitKatWatchOrLater() )
		{
			int launchCount = AppLaunchInfo.queryAppLaunchCount(service.context,beginMillis,endMillis);
			appLaunchCount = launchCount <= 0 ? 0 : launchCount;
		}
		else
		{
			ArrayList<AppLaunchInfo> appLaunchList = AppLaunchInfo.queryAppUsageInLowerSdk();
			if (appLaunchList != null && appLaunchList.size() > 0)
			{
				appLaunchCount = appLaunchList.size()-1;
			}
		}
		
		return appLaunchCount;
	}
	@Override
	public void reportTouchEvent(MotionEvent event) {
	}
	@Override
	public void registerRefreshListener(UiRefreshListener listener) {
		// Replaces any earlier listener, since only one is kept.
		service.callback=listener;
	}
	@Override
	public void sendSleepEvent() {
		Logger.debug("HealthGuardService", "HealthGuardServiceImpl::sendSleepEvent");

		// Does nothing once onDestroy has set sleepModeModel to null. Clearing is_reboot before
		// setSleepModeAttr reloads today's settings means a later dealWithRestartService takes the
		// restart path.
		if(service.sleepModeModel != null){
			service.sleepModeModel.clearManagerData();
			PrefsHelper.setBoolean(service.context, "is_reboot", false);
			service.setSleepModeAttr();
			service.sleepModeModel.setShowInWidget(false);
		}	
	}
	@Override
	public void updateAppUsageInfo() {
		Logger.info("HealthGuardService", "HealthGuardServiceImpl updateAppUsageInfo");
		// usageHandler is null after onDestroy, so the update is only queued while the service is
		// live.
		if(service.usageHandler != null){
			service.sendUpdateAppUsageMessage();
		}
	}
	
	@Override
	public long getLongestUsedTime(long startMillis, long endMillis) {
		return ScreenOnOffDb.getLongestUsedTime(service.context, startMillis,
				endMillis);
	}

	@Override
	public long getFirstUseTime() {
		return ScreenOnOffDb.getFirstUseTime(service.context);
	}

	@Override
	public long getScreenOnOffDuration(long startMillis, long endMillis) {
		return ScreenOnOffDb.getTotalUsedTime(service.context, startMillis, endMillis);
	}

	/**
	 * The unlock count is the number of screen-on records in the range.
	 */
	@Override
	public int getKeyguardUnlockTimes(long startMillis, long endMillis) {
		return ScreenOnOffDb.getScreenOnCount(service.context, startMillis, endMillis);
	}
	
	/**
	 * The result is milliseconds since the last recorded screen-on. For example, screen-on at
	 * 10:00:00 with now at 10:05:00 gives 300000.
	 */
	@Override
	public long getUsedTimeSinceLastScreenOn() {
		Logger.debug("HealthGuardService", "getUsedTimeSinceLastScreenOn -------- will call getLastScreenOnTime() ");
		long lastScreenOnTime = service.screenOnOffModel.getLastScreenOnTime();
		long nowTimeMillis = Calendar.getInstance().getTimeInMillis();
		Logger.debug("HealthGuardService", "getUsedTimeSinceLastScreenOn lastScreenOnTime: " + lastScreenOnTime + " nowTimeMillis: " + nowTimeMillis);
		return nowTimeMillis - lastScreenOnTime;
	}

}
