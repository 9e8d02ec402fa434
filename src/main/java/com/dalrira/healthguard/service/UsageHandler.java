package com.dalrira.healthguard.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalrira.healthguard.model.AppLaunchInfo;
import com.dalrira.healthguard.util.Logger;
import com.dalrira.healthguard.util.TimeDateUtil;

/**
 * Runs on the "check_app_usage" thread. The case numbers match the msg constants in
 * HealthGuardService.
 */
class UsageHandler extends Handler{
	final HealthGuardService service;
	UsageHandler(HealthGuardService healthGuardService,Looper looper) {
		super(looper);
		service=healthGuardService;
	}
	@Override
	public void handleMessage(Message message) {
		super.handleMessage(message);
		switch (message.what) {
		case HealthGuardService.msgUpdateAppUsage: // update app usage
			Logger.debug("HealthGuardService", "updateAppUsage");
			AppLaunchInfo.updateAppUseageInfo(service);
			// Reschedules itself every 30 minutes (1,800,000 ms) until a resume broadcast sets
			// resumeChanged. After that, an update runs only when one is sent.
			if (!service.resumeChanged) {
				this.sendEmptyMessageDelayed(
						HealthGuardService.msgUpdateAppUsage, 30 * 60 * 1000);
			}
			break;
		case HealthGuardService.msgUpdateLockStatus: // forward lock status update to the sleep handler
			// Lock status is always handled on sleepHandler, not on this thread.
			HealthGuardService.sleepHandler.removeMessages(HealthGuardService.msgUpdateLockStatus);
			HealthGuardService.sleepHandler.sendEmptyMessage(HealthGuardService.msgUpdateLockStatus);
			break;
		case HealthGuardService.msgScreenOn: // screen on
			long screenOnTime = TimeDateUtil.getCurrentTimeMillis();
			// Screen on and off are recorded only while isScreenOnAllowed holds, so events during
			// an active sleep lock are dropped.
			if(service.isScreenOnAllowed(screenOnTime)){
				service.screenOnOffModel.handleScreenOn(screenOnTime);
			}
			break;
		case HealthGuardService.msgScreenOff: // screen off
			long screenOffTime = TimeDateUtil.getCurrentTimeMillis();
			if(service.isScreenOnAllowed(screenOffTime)){
				service.screenOnOffModel.handleScreenOff(screenOffTime);
			}
			break;
		case HealthGuardService.msgScreenOffAlt: // call ended: the in-call flag is already clear,
			// so the session a call opened under the sleep lock is closed here too
			long screenOffAltMillis = TimeDateUtil.getCurrentTimeMillis();
			service.screenOnOffModel.handleScreenOff(screenOffAltMillis);
			break;
		case HealthGuardService.msgRestartService: // service restarted
			service.setSleepModeAttr();
			break;
		case HealthGuardService.msgTimeTick: // time tick for screen usage
			boolean isHandled = service.screenOnOffModel.handleTimeTick();
			Logger.debug("HealthGuardService", "workThreadHandler isHandled = " + isHandled);
			break;
		case HealthGuardService.msgBootComplete: // boot completed
			service.handleBootComplete();
			break;
		case HealthGuardService.msgHandleTimeTick: // time tick for lock state
			service.handleTimeTick();
			break;
		default:
			break;
		}
	}

}
