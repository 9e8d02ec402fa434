/*
 * Restarts HealthGuardService when the device boots and on a set of system and custom broadcasts.
 * On boot it also sets the "is_reboot" preference, which the service reads at start-up to choose
 * boot handling over a plain restart. Media mount and unmount are only logged.
 */
package com.dalrira.healthguard.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.dalrira.healthguard.util.Logger;
import com.dalrira.healthguard.util.PrefsHelper;
import com.dalrira.healthguard.service.HealthGuardService;

public class BootCompleteBroadcastReicever extends BroadcastReceiver{
	private boolean bootCompleted;
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if(action.equals(Intent.ACTION_BOOT_COMPLETED)){
			Logger.debug("BootCompleteBroadcastReicever", "HealthGuardBroadcastReicever Intent.ACTION_BOOT_COMPLETED will start HealthGuardService service ");
			// Set before the service is started, so that dealWithRestartService in onCreate reads
			// true and queues msgBootComplete instead of msgRestartService.
			PrefsHelper.setBoolean(context, "is_reboot", true);
			startHealthGuardService(context);
			bootCompleted = true;
		}else if(action.equals(Intent.ACTION_MEDIA_MOUNTED)){
			Logger.debug("BootCompleteBroadcastReicever", "HealthGuardBroadcastReicever Intent.ACTION_MEDIA_MOUNTED");
			if(bootCompleted){
			}
		}else if(action.equals(Intent.ACTION_MEDIA_UNMOUNTED)){
			Logger.debug("BootCompleteBroadcastReicever", "HealthGuardBroadcastReicever Intent.ACTION_MEDIA_UNMOUNTED");
			if(bootCompleted){
			}
		}else if(action.equals(Intent.ACTION_USER_PRESENT)
				|| action.equals(ConnectivityManager.CONNECTIVITY_ACTION)
				|| action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)
				|| action.equals("INTENT_FOR_PANEL_VIEW_STATUS")
				|| action.equals("yulong.intent.action.PULLINTERFACE_FORBID")
				|| action.equals("com.dalrira.healthguard.start")){
			Logger.debug("BootCompleteBroadcastReicever", "HealthGuardBroadcastReicever will start service --> onReceive:" + action);
			startHealthGuardService(context);
		}
	}
	/**
	 * If the service is already running, startService only delivers another onStartCommand, so the
	 * setup in onCreate runs once per service instance.
	 */
	private void startHealthGuardService(Context context){
		Intent actionIntent = new Intent(context, HealthGuardService.class);
		context.startService(actionIntent);
	}

}
