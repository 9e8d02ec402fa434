/*
 * Returns the longest screen-on duration recorded through the health content provider for sessions
 * that turned on at or after startTime and off before endTime.
 */
package com.dalrira.healthguard.model;

import android.content.Context;
import android.database.Cursor;

import com.dalrira.healthguard.db.HealthProviderUris;
import com.dalrira.healthguard.util.Logger;

public class HealthGuardModel {
	public static final String TAG = "KeyguardUnlockTimesDbUtil";
	
	//query the max screen-on duration in the given time range
	public static long getMaxUseTime(Context context, long startTime, long endTime){
		Cursor cursor = null;
		try{
			cursor = context.getContentResolver().query(
					HealthProviderUris.screenOnOffUri,
					new String[] { "MAX(_screen_on_off_duration)"},
					"_screen_on_time >= ? AND _screen_off_time < ? ",
					new String[] { String.valueOf(startTime),
							String.valueOf(endTime) }, null);
			// A null cursor, a query error or an empty result all end in the 0L fallback, and the
			// cursor is closed in every case.
			if(cursor.moveToFirst()){
				return cursor.getLong(0);
			}
		} catch (Exception e) {
			Logger.debug(TAG, e.getMessage());
		} finally {
			if(cursor!=null) cursor.close();
		}
		return 0L;
	}
}
