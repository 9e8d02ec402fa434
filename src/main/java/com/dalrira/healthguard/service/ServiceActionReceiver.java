/*
 * Turns the broadcasts the service registers for into handler messages and model calls. Screen and
 * time events go to usageHandler, so that work runs off the main thread. The close-dialogs and
 * emergency-call broadcasts call the sleep model directly. Any exception is caught and logged, so
 * one bad broadcast does not escape onReceive.
 */
package com.dalrira.healthguard.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalrira.healthguard.util.Logger;
import com.dalrira.healthguard.util.PrefsHelper;
import com.dalrira.healthguard.util.TimeDateUtil;

class ServiceActionReceiver extends BroadcastReceiver {
	final HealthGuardService service;
	ServiceActionReceiver(HealthGuardService healthGuardService) {
		service=healthGuardService;
	}
    @Override
    public void onReceive(Context context, Intent intent) {
        try{
            String action = intent.getAction();
            Logger.debug("HealthGuardService", "HealthGuardBroadcastReceiver action = " + action);
            if (action.equals(Intent.ACTION_SCREEN_OFF)){
                service.usageHandler.removeMessages(HealthGuardService.msgScreenOff);
                service.usageHandler.sendEmptyMessage(HealthGuardService.msgScreenOff);
            } else if (action.equals(Intent.ACTION_SHUTDOWN)) {
                // Shutdown stores the current time, closes the screen session, and sets is_reboot
                // so that the next start takes the boot path in dealWithRestartService.
                long shutdownMillis = TimeDateUtil.getCurrentTimeMillis();
                PrefsHelper.setLong(context, "shutdown_time", shutdownMillis);
                service.usageHandler.removeMessages(HealthGuardService.msgScreenOff);
                service.usageHandler.sendEmptyMessage(HealthGuardService.msgScreenOff);
                PrefsHelper.setBoolean(service.context, "is_reboot", true);
            } else if (action.equals(Intent.ACTION_USER_PRESENT)) {
                service.usageHandler.removeMessages(HealthGuardService.msgScreenOn);
                service.usageHandler.sendEmptyMessage(HealthGuardService.msgScreenOn);
                service.notifyRefresh();
                service.sendUpdateLockStatusMessage();
            } else if (Intent.ACTION_TIME_TICK.equals(action)) {
                // The lock-mode value here is only logged; the tick itself is handled on the usage
                // thread by handleTimeTick.
                boolean isLockPhone = service.isLockPhone();
                Logger.info("HealthGuardService", "ACTION_TIME_TICK isLockPhone = " + isLockPhone);
                service.usageHandler.removeMessages(HealthGuardService.msgHandleTimeTick);
                service.usageHandler.sendEmptyMessage(HealthGuardService.msgHandleTimeTick);
            } else if (Intent.ACTION_TIME_CHANGED.equals(action)
                    || Intent.ACTION_DATE_CHANGED.equals(action)
                    || Intent.ACTION_TIMEZONE_CHANGED.equals(action)
                    || Intent.ACTION_LOCALE_CHANGED.equals(action)) {
                Logger.debug("HealthGuardService", "Intent.ACTION_TIME_CHANGED notifyToRebuild ");
                // Clock, time zone or locale changes stamp last_app_info_update_tms with the
                // current time, ask the client to rebuild, and rerun the lock and usage ticks
                // against the new clock.
                PrefsHelper.setLong(context, "last_app_info_update_tms",
                        System.currentTimeMillis());
                service.notifyRebuild();
                service.sendUpdateLockStatusMessage();
                service.usageHandler.removeMessages(HealthGuardService.msgTimeTick);
                service.usageHandler.sendEmptyMessage(HealthGuardService.msgTimeTick);
            } else if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                // Only the home and recent-apps reasons dismiss the sleep dialog. A missing reason
                // is ignored.
                String reason = intent.getStringExtra("reason");
                if (reason != null) {
                    if (reason.equals("homekey") || reason.equals("recentapps")) {
                        service.sleepModeModel.dismissSleepDialog();
                    }
                }
            } else if (action.equals("android.intent.action.emergency_call")) {
                service.sleepModeModel.dismissSleepView();
            } else if (action.equals("com.yulong.android.activity.resume.changed")
                    || action.equals("com.dalrira.android.activity.resume.changed")) {
                // Stops the 30-minute self-rescheduling of usage updates and queues one update
                // now.
                service.resumeChanged = true;
                if (service.usageHandler != null) {
                    service.sendUpdateAppUsageMessage();
                }
            }
        }catch(Exception e){
            Logger.error("HealthGuardService", "Error Occurs in HealthGuardService::onReceive ==> "
                    + (e != null ? e.getMessage() : "exception  occurs in onReceive"));
        }
    }
}
