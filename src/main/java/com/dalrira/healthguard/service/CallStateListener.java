/*
 * Tracks phone call state changes and pushes them into the owning service. Each state updates
 * whether the application thinks a call is in progress. When a sleep-mode model exists, the state
 * is mirrored into it. Screen messages are queued on the service's usage handler. Ringing hides
 * the sleep-mode view and queues a screen-on message. Going idle shows the view again, asks the
 * service to refresh lock status and queues the alternate screen-off message.
 */
package com.dalrira.healthguard.service;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.dalrira.healthguard.util.Logger;

class CallStateListener extends PhoneStateListener {

	final HealthGuardService service;
	
	CallStateListener(HealthGuardService service) {
		this.service = service;
	}
	
	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		switch (state) {
		case TelephonyManager.CALL_STATE_RINGING:
            service.application.setCalling(true);
			if (service.sleepModeModel != null) {
				service.sleepModeModel.mTelephonyState = TelephonyManager.CALL_STATE_RINGING;
				service.sleepModeModel.setViewVisible(false);
			}
			// Any still-pending screen-on message is dropped before a new one is queued, so
			// repeated ringing events don't pile up duplicates.
			service.usageHandler.removeMessages(HealthGuardService.msgScreenOn);
			service.usageHandler.sendEmptyMessage(HealthGuardService.msgScreenOn);
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
			Logger.d("HealthGuardService", "onReceive CALL_STATE_OFFHOOK ");
            service.application.setCalling(true);
			if (service.sleepModeModel != null) {
				service.sleepModeModel.mTelephonyState = TelephonyManager.CALL_STATE_OFFHOOK;
			}
			break;
		case TelephonyManager.CALL_STATE_IDLE:
            service.application.setCalling(false);
			if (service.sleepModeModel != null) {
				service.sleepModeModel.mTelephonyState = TelephonyManager.CALL_STATE_IDLE;
				service.sleepModeModel.setViewVisible(true);
				service.sendUpdateLockStatusMessage();
			}
			// The same remove-then-send pairing keeps a single pending screen-off message when
			// idle is reported more than once.
			service.usageHandler.removeMessages(HealthGuardService.msgScreenOffAlt);
			service.usageHandler
					.sendEmptyMessage(HealthGuardService.msgScreenOffAlt);
			break;
		default:
			break;
		}
		super.onCallStateChanged(state, incomingNumber);
	}

}
