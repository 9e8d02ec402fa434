/*
 * Keeps the sleep-mode settings as two SleepAttrItem copies: mItem mirrors what was last loaded or
 * saved, and mTempItem collects edits. The constructor starts and binds HealthGuardService, whose
 * binder arrives later through SleepServiceConnection and is used only to send a sleep event after
 * saving. initOrGetSleepDate loads the record through SleepDbHelper and copies it into both items.
 * The setters change only mTempItem, and save writes it to the database and into mItem when
 * haveChanged finds a difference. Callers should load before editing, since a load overwrites
 * earlier edits.
 */
package com.dalrira.healthguard.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.dalrira.healthguard.db.SleepDbHelper;
import com.dalrira.healthguard.ipc.HealthGuardService2;
import com.dalrira.healthguard.ipc.HealthGuardServiceStub;
import com.dalrira.healthguard.service.HealthGuardService;
import com.dalrira.healthguard.util.Logger;
import com.dalrira.healthguard.util.TimeDateUtil;

import java.util.Calendar;

public class SleepModeDataCenter {
      
	private static final String TAG = "SleepModeDataCenter";
	public static final String REMIND_MODE_LOCK_TIME = "Lock_Time";
	public static final String REMIND_MODE_POP_WINDOW = "Remind_mode";
	public static final String INIT_SLEEP_TIME = "23:00";
	public static final String INIT_UNLOCK_TIME = "06:00";
	/**
	 * 15 * 60 * 1000 = 900000 ms, the shortest accepted span from sleep time to unlock time.
	 */
	private final long LOCK_AND_UNLOCK_GAP = 15*60*1000; // 15分
	
	 /**
	  * Filled from the binder in onServiceConnected and null until then, so notifySleepEvent does
	  * nothing before the connection arrives.
	  */
	 HealthGuardService2 mService ;
	 private ServiceConnection mServiceConnection ;
	 /**
	  * Set from bindService's return value and again by the connection callbacks; it guards
	  * unbindService.
	  */
	 boolean mIsHealthGuardServiceConnected;

	private final Context mContext;
	/**
	 * Baseline for haveChanged; replaced only by initOrGetSleepDate and save.
	 */
	private SleepAttrItem mItem = new SleepAttrItem();
	/**
	 * Editable copy that every setter writes to.
	 */
	private SleepAttrItem mTempItem = new SleepAttrItem();
	

	private void bindHealthGuardService() {
		try {
		        Intent intent = new Intent(mContext, HealthGuardService.class);
		        // Starting before binding keeps the service running as a started service even
		        // after this binding is released.
		        mContext.startService(intent);
		        mIsHealthGuardServiceConnected = mContext.bindService(intent , mServiceConnection, Context.BIND_AUTO_CREATE);
		        Logger.debug(TAG, "bindHealthGuardService");
        }catch (Exception e) {
              // The exception is logged and dropped; the connected flag keeps its previous value.
              Logger.error(TAG, "bindHealthGuardService error");
        }
	}

	/**
	 * Unbinds only while bound: the flag is set by a successful bindService, cleared here and by
	 * onServiceDisconnected.
	 */
	public  void unbindHealthGuardService(){
		//unbind
		if(mIsHealthGuardServiceConnected){
		    mContext.unbindService(mServiceConnection);
		    mIsHealthGuardServiceConnected = false;
		}
	}

	private void notifySleepEvent() {
		try {
			 if(mService != null){
				 mService.sendSleepEvent();
			  }
		} catch (RemoteException e) {
			// A failed remote call is printed and ignored, so save still completes.
			e.printStackTrace();
		}
	}
	
	public SleepModeDataCenter(Context context){
		mContext = context;
		mServiceConnection = new SleepServiceConnection(this);
		initData();

	}

	 /**
	  * A static nested class with an explicit reference, writing directly into the data center's
	  * package-private fields.
	  */
	 static class SleepServiceConnection implements ServiceConnection{
		 final SleepModeDataCenter dataCenter;

		SleepServiceConnection(SleepModeDataCenter dataCenter){
	        	this.dataCenter = dataCenter;
	      }
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			dataCenter.mService = HealthGuardServiceStub.asInterface(service);
			dataCenter.mIsHealthGuardServiceConnected = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			dataCenter.mIsHealthGuardServiceConnected = false;
		}
	}
	
	
	public void setSwitchStatus(boolean open){
		if(isTempItemNull()){
			Log.d(TAG," setSwitchStatus > mTempItem = null");
			return;
		}
		// String.valueOf of a boolean is never null, so the check below reduces to a plain value
		// comparison.
		final String oIsOpen = String.valueOf(mTempItem.iSwitch);
		final String iIsOpen = String.valueOf(open);
		
		if(iIsOpen != null && !iIsOpen.equals(oIsOpen)){
			mTempItem.iSwitch = open;
		}
	}
	
	private boolean isTempItemNull() {
		if(mTempItem == null){
			return true;
		}
		return false;
	}
	
	public void setUnlockTime(String unLockTime){
		if(isTempItemNull()){
			Log.d(TAG," setUnlockTime > mTempItem = null");
			return ;
		}
		final String oUnlockTime = mTempItem.unlockTime;
		final String iUnlockTime = unLockTime;
		
		// A null argument is ignored, leaving the previous unlock time in place.
		if(iUnlockTime != null && !iUnlockTime.equals(oUnlockTime)){
			mTempItem.unlockTime = unLockTime;
		}
	}

	public void setSleepModeTime(String sleepModeTime){
		if(isTempItemNull()){
			Log.d(TAG," setSleepModeTime > mTempItem = null");
			return ;
		}
		final String oSleepTime = mTempItem.sleepTime;
		final String iSleepTime = sleepModeTime;
		Log.d(TAG," setSleepModeTime > sleepTime="+iSleepTime);
		if(iSleepTime != null && !iSleepTime.equals(oSleepTime)){
			mTempItem.sleepTime = sleepModeTime;
			// Any new sleep time also clears the lock flag, which haveChanged reports as a change
			// if it had been set.
			mTempItem.islock = false;
		}
	}

	public void setRemainMode(String remindMode){
		if(isTempItemNull()){
			Log.d(TAG," setRemainMode > mTempItem = null");
			return ;
		}
		final String oRemainMode = mTempItem.remindMode;
		final String iRemainMode = remindMode;
		
		if(iRemainMode != null && !iRemainMode.equals(oRemainMode)){
			mTempItem.remindMode = remindMode;
		}
	}

	private void initData() {
		bindHealthGuardService();
	}
	
	public SleepAttrItem initOrGetSleepDate(){
		   SleepAttrItem tempItem = getSleepAttrItem();
		if(tempItem != null){
			// Both copies start equal, so haveChanged returns false until a setter alters
			// mTempItem; on null nothing is copied and earlier values remain.
			mItem.copyFrom(tempItem);
			mTempItem.copyFrom(tempItem); 
		}
		   return tempItem;
	}

	
	private SleepAttrItem getSleepAttrItem() {
		//当前时间
		long nowMillis = TimeDateUtil.getCertainClockMillisRolled(Calendar.getInstance(), 0);
	    return SleepDbHelper.adjustSleepAttr(mContext, nowMillis);
	}  

	/**
	 * Static and independent of stored data: switch on, pop-window reminder, 23:00 to 06:00,
	 * unlocked.
	 */
	public static SleepAttrItem getDefaultSleepData(){
		 SleepAttrItem item = new SleepAttrItem();
		 item.iSwitch = true;
		 item.remindMode = REMIND_MODE_POP_WINDOW;
		 item.sleepTime = INIT_SLEEP_TIME;
		 item.unlockTime = INIT_UNLOCK_TIME;
		 item.islock = false;
		 return item;
	}
	 
	public boolean haveChanged(){
		 boolean reChanged = false;
		 final String iSwitch = String.valueOf(mTempItem.iSwitch);
		 String oSwitch = String.valueOf(mItem.iSwitch);
	
		 boolean iLock = mTempItem.islock;
		 boolean oLock = mItem.islock;

		 String sleepTime = mTempItem.sleepTime;
		 String oSleepTime = mItem.sleepTime;
		 
		 final String remindMode = mTempItem.remindMode;
		 final String oRemindMode = mItem.remindMode;

		 final String unlockTime = mTempItem.unlockTime;
		 final String oUnlockTime = mItem.unlockTime;
		 
		 // A null field in mTempItem never counts as a change, while a non-null one that differs
		 // from a null baseline does.
		 if(
		       (iSwitch != null && !iSwitch.equals(oSwitch))
		    || (remindMode != null && !remindMode.equals(oRemindMode))
		    || (sleepTime != null && !sleepTime.equals(oSleepTime))
		    || (unlockTime != null && !unlockTime.equals(oUnlockTime))
		    || (String.valueOf(iLock) != null && !String.valueOf(iLock).equals(String.valueOf(oLock)))
		    ){
			  reChanged = true;
		 }else{
			 reChanged = false;
		 }
		 
		 return reChanged;
	}

	/**
	 * The gap is checked only while the switch is on; when it is off, any pair of times passes.
	 */
	private boolean isSettingValid(){
		if(mTempItem.iSwitch){
				String unLockTime = mTempItem.unlockTime;
				String sleepModeTime = mTempItem.sleepTime;
			    
				Logger.info(TAG,"SleepModeDataCenter isSettingValid unLockTime = "+unLockTime+" sleepTime = "+sleepModeTime);
				long current_sleepModeTime = TimeDateUtil.getMillisOfClock(sleepModeTime);
				
				// Under the same wrap past midnight as the note below, 23:50 to 00:04 gives 14
				// minutes, which is under the limit and fails.
				long current_gap = TimeDateUtil.getUnlockTimeMillis(sleepModeTime, unLockTime)-current_sleepModeTime;
				
				Logger.info(TAG,"isSettingValid current gap = "+current_gap);
				//从23:54 到 00:10 =16分钟
				return current_gap >= LOCK_AND_UNLOCK_GAP;
				
		}
		return true;
	}

	public void save() {
		// Nothing is written or signalled when no field differs; after the copy, mItem is what
		// gets stored, so the database and the baseline agree.
		if(mTempItem != null && haveChanged()){
			mItem.copyFrom(mTempItem);
			SleepDbHelper.insertOrUpdate(mContext, mItem, false);
			// Sent only after the database write, and skipped while no service binder has arrived.
			notifySleepEvent();
		}
	}
	
}
