/*
 * Handles lock messages on the main looper. A lock-status message has the service re-evaluate
 * sleep time under the SleepModeModel class lock. A lock-time message calls updateTime on the
 * sleep model.
 */
package com.dalrira.healthguard.service;

import android.os.Handler;
import android.os.Message;

import com.dalrira.healthguard.util.Logger;

class SleepHandler extends Handler{
	final HealthGuardService service;
	SleepHandler(HealthGuardService healthGuardService) {
		service=healthGuardService;
	}
	@Override
	public void handleMessage(Message message) {
		super.handleMessage(message);
		switch (message.what) {
			case HealthGuardService.msgUpdateLockStatus: // update lock status
				service.handleSleepTime();
				break;
	
			case HealthGuardService.msgUpdateLockTime: // update lock time
				Logger.info("HealthGuardService",
						"mHandler message = MSG_UPDATE_LOCK_TIME");
				service.sleepModeModel.updateTime();
				break;
	
			default:
				break;
		}
	}

}
