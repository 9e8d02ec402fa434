/*
 * Stores and reads screen-on/screen-off intervals through the content provider at
 * HealthProviderUris.screenOnOffUri. saveScreenOnOff is the write path: it asks hasRecord whether
 * a row with the same screen-on time exists, then calls updateRecord or insertRecord, so the
 * screen-on timestamp acts as the row key. The read methods take a time window and sum the
 * durations, find the longest one or count screen-on events, and getFirstUseTime finds the day of
 * the earliest record. Provider failures are caught and logged, and the methods then return a
 * default instead of throwing.
 */
package com.dalrira.healthguard.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dalrira.healthguard.util.Logger;
import com.dalrira.healthguard.util.TimeDateUtil;

import java.util.Calendar;

public class ScreenOnOffDb {

    private static final String TAG = "ScreenOnOffDbUtil";

    /**
     * The isFake flag is only written on insert; an update leaves the stored flag alone because
     * updateRecord never puts that column. Any exception from the check or the write is logged and
     * swallowed, so callers get no signal of failure.
     */
    public static void saveScreenOnOff(Context context,long screenOnTime,long screenOffTime,boolean isFake){
        try{
            Logger.debug(TAG, " insertOrUpdate : screenOnTime : " + TimeDateUtil.formatDateTime(screenOnTime) + " screenOffTime:" + TimeDateUtil.formatDateTime(screenOffTime));
            // Because the lookup is by screen-on time alone, saving on=1000 off=5000 after an
            // earlier on=1000 off=3000 rewrites that row, giving duration 4000 instead of a second
            // row.
            if(hasRecord(context, screenOnTime)){
            Logger.debug(TAG, " insertOrUpdate : already exists, will call update --> " + TimeDateUtil.formatDateTime(screenOnTime));
            updateRecord(context, screenOnTime, screenOffTime);
            } else {
            Logger.debug(TAG, " insertOrUpdate : does not exist, will call insert --> " + TimeDateUtil.formatDateTime(screenOnTime));
            insertRecord(context, screenOnTime, screenOffTime, isFake);
            }
        }catch (Exception e){
            Logger.error(TAG,e.getMessage());
        }
    }

    /**
     * Returns true when at least one row has this screen-on time. With exactly one row it reads
     * the value back and compares it, and with several rows it returns true without reading. A
     * null cursor or an exception gives false, and the cursor is always closed in finally.
     */
    private static boolean hasRecord(Context context,long screenOnTime){
        Cursor cursor = null;
        try{
            String[] selectArgs = new String[] { String.valueOf(screenOnTime) };
            cursor = context.getContentResolver().query(HealthProviderUris.screenOnOffUri,
                null,"_screen_on_time = ? ",selectArgs,null);
            if(cursor != null){
                if(cursor.getCount() < 1){
                    return false;
                } else if(1 == cursor.getCount() && cursor.moveToFirst()){
                    long value = cursor.getLong(cursor.getColumnIndex(
                        "_screen_on_time"));
                    if(value == screenOnTime)Logger.debug(TAG, " exists--> 1 screenOnTime: " + screenOnTime + " return true");
                    return value == screenOnTime;
                }else{
                    Logger.debug(TAG, " exists--> more than 1 screenOnTime: " + screenOnTime + " record in db --> return true");
                    return true;
                }
            }
        }catch (Exception e){
            Logger.debug(TAG, " exists Error Occrus --> "+e.getMessage());
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Adds a row only when neither time is -1 and the off time is strictly after the on time. For
     * example, on=5000 off=5000 is logged and dropped. For on=2000 off=62000 the stored duration
     * is 60000 ms.
     */
    private static void insertRecord(Context context,long screenOnTime,long screenOffTime,boolean isFake){
        try{
            if(-1 != screenOnTime && -1 != screenOffTime && screenOffTime > screenOnTime){
                long duration = screenOffTime-screenOnTime;
                Logger.debug(TAG,TAG+" insert screenOnTime:"+screenOnTime+" screenOffTime:"+screenOffTime+" screen on off duration:"+duration);
                Logger.debug(TAG,TAG+" insert screenOnTime="+TimeDateUtil.formatDateTime(screenOnTime)+
                                       " screenOffTime = "+ TimeDateUtil.formatDateTime(screenOffTime));
                // Insert stamps the row with the current clock time, while updateRecord stamps it
                // with the screen-off time.
                long recordTime = TimeDateUtil.getCurrentTimeMillis();
                // A record time past the end of today falls back to the start of today
                if(recordTime>TimeDateUtil.getTodayEndMillis())recordTime = TimeDateUtil.getTodayStartMillis();
                ContentResolver cr = context.getContentResolver();
                ContentValues values = new ContentValues();
                values.put("_screen_on_time", screenOnTime);
                values.put("_screen_off_time", screenOffTime);
                values.put("_screen_on_off_duration", duration);
                values.put("_screen_on_off_record_time", recordTime);
                values.put("_screen_on_off_is_fake",isFake);
                cr.insert(HealthProviderUris.screenOnOffUri, values);
                Logger.debug(TAG, TAG + " insert OK");
            }else{
                Logger.debug(TAG,TAG+" insert screenOnTime:"+screenOnTime+" screenOffTime:"+screenOffTime+" (screenOffTime <= screenOnTime): "+(screenOffTime<=screenOnTime)+" RETURN");
            }
        }catch (Exception e){
            Logger.error(TAG, TAG + " insert error:" + e.getMessage());
        }
    }

    /**
     * Rewrites the off time, duration and record time of every row whose screen-on time matches.
     * The guard checks that on is not -1 and that off is after on; unlike insert, it does not test
     * off against -1 on its own. The record time becomes screenOffTime, so an updated row sorts by
     * when the screen went off.
     */
    private static void updateRecord(Context context,long screenOnTime,long screenOffTime){
        if(-1 != screenOnTime && screenOffTime > screenOnTime){
            Logger.debug(TAG, TAG + "::update: screenOnTime = " + TimeDateUtil.formatDateTime(screenOnTime) + " screenOffTime:" + TimeDateUtil.formatDateTime(screenOffTime));
            try{
                String[] selectArgs = new String[]{ String.valueOf(screenOnTime) };
                ContentResolver cr = context.getContentResolver();
                ContentValues values = new ContentValues();
                values.put("_screen_on_time", screenOnTime);
                values.put("_screen_off_time", screenOffTime);
                long duration = screenOffTime-screenOnTime;
                values.put("_screen_on_off_duration", duration);
                values.put("_screen_on_off_record_time", screenOffTime);
                cr.update(HealthProviderUris.screenOnOffUri, values,"_screen_on_time = ? ",selectArgs);
            }catch (Exception e){
                Logger.error(TAG," update error occurs --> "+e.getMessage());
            }
        }else{
            Logger.debug(TAG,"update arguments illegal ->  screenOnTime :"+screenOnTime+" screenOffTime <= screenOnTime: "+(screenOffTime<=screenOnTime));
        }
    }

    /**
     * Finds the day of the earliest stored record by sorting all rows ascending on record time and
     * reading the first row. That time goes through TimeDateUtil.getMidnightMillis and is clamped
     * to the start of today if it lies after today's end. With no rows it returns the start of the
     * current day. If rows exist but the cursor cannot move, it returns 0. After an exception it
     * returns whatever value time held, which is 0 unless the read had already set it.
     */
    public static long getFirstUseTime(Context context){
        long nowTime = TimeDateUtil.getTodayEndMillis();
        long time = 0;
        Cursor c = null;
        try{
            c = context.getContentResolver().query(HealthProviderUris.screenOnOffUri, null, null, null,
                "_screen_on_off_record_time asc");
            if(null == c || c.getCount() < 1) {
                // With an empty table the first-use day falls back to the start of the current
                // day.
                time = TimeDateUtil.getDayStartMillis(Calendar.getInstance().getTimeInMillis());
                Logger.info(TAG," cursor is null firstUseTime = "+time);
                if(time > nowTime){
                    return TimeDateUtil.getTodayStartMillis();
                }
                return time;
            }else if(c.moveToNext()) {
                time = c.getLong(c.getColumnIndex("_screen_on_off_record_time"));
                time = TimeDateUtil.getMidnightMillis(time);
                Logger.info(TAG," moveToFirst success init firstUseTime : ="+ TimeDateUtil.formatDateTime(time));
                if(time > nowTime){
                    time = TimeDateUtil.getTodayStartMillis();
                }
                Logger.info(TAG," moveToFirst success after firstUseTime : ="+ TimeDateUtil.formatDateTime(time));
                return time;
            }else{
                Logger.info(TAG," moveToFirst wrong ");
                return 0;
            }
        }catch (Exception e){
            Logger.info(TAG,e.getMessage());
        }finally{
            if(null != c){
                c.close();
            }
        }
        return time;
    }

    /**
     * Sums the stored durations of intervals that lie wholly inside [beginTime, endTime]. For a
     * window of 1000 to 10000, a row with on 2000 and off 5000 adds 3000, but a row with on 500
     * and off 3000 adds nothing. It returns 0 for no matching rows, a null cursor or an exception.
     */
    public static long getTotalUsedTime(Context context, long beginTime, long endTime){
        Cursor cursor = null;
        try{
            // The bounds are bound as string arguments to the provider's selection rather than
            // concatenated into it.
            String sel = "_screen_on_time >= ? AND _screen_off_time <= ? ";
            String[] selectArgs = new String[] { String.valueOf(beginTime),String.valueOf(endTime) };
            cursor = context.getContentResolver().query(HealthProviderUris.screenOnOffUri, null, sel, selectArgs, null);
            if(null != cursor && cursor.getCount() >= 1){
                long totalDuration = 0;
                while (cursor.moveToNext()) {
                    long duration = cursor.getLong(cursor.getColumnIndex("_screen_on_off_duration"));
                    long screenOnTime = cursor.getLong(cursor.getColumnIndex("_screen_on_time"));
                    long screenOffTime = cursor.getLong(cursor.getColumnIndex("_screen_off_time"));
                    long recordTime = cursor.getLong(cursor.getColumnIndex("_screen_on_off_record_time"));
                    Logger.debug(TAG, " " + TAG + " duration:" + duration+" \n                   "
                                           +"beginTime:"+ TimeDateUtil.formatDateTime(beginTime) +"\n                   "
                                           +"endTime:"+ TimeDateUtil.formatDateTime(endTime) +"\n                   "
                                           +"screenOnTime:"+ TimeDateUtil.formatDateTime(screenOnTime) +"\n                   "
                                           +"screenOffTime:"+ TimeDateUtil.formatDateTime(screenOffTime)+"\n                   "
                                           +"recordTime:"+ TimeDateUtil.formatDateTime(recordTime) );
                    Logger.debug(TAG,"+++++++++++++++++++++++++++++++++++++++++++++");
                    totalDuration +=duration;
                }
                // Integer division trims the minutes shown in the log, so 150000 ms prints as 2
                // minutes.
                Logger.debug(TAG,"totalDuration:" + totalDuration +" --> "+totalDuration/(60*1000)+" Minutes");
                return totalDuration;
            }
        }catch(Exception e){
            Logger.debug(TAG, e.getMessage());
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    return 0;
    }
    /**
     * Uses the same whole-interval window as getTotalUsedTime but projects only the duration
     * column. Since longest starts at 0, an empty result returns 0, and so does a failure.
     */
    public static long getLongestUsedTime(Context context, long beginTime, long endTime){
        Cursor cursor = null;
        Logger.debug(TAG,TAG+"::getLongestUsedTime: BEGIN = "+TimeDateUtil.formatDateTime(beginTime)+" END = "+ TimeDateUtil.formatDateTime(endTime));
        try{
            String[] projections = new String[]{"_screen_on_off_duration"};
            String sel = "_screen_on_time >= ? AND _screen_off_time <= ? ";
            String[] selectArgs = new String[] { String.valueOf(beginTime),String.valueOf(endTime) };
            cursor = context.getContentResolver().query(HealthProviderUris.screenOnOffUri, projections, sel, selectArgs, null);
            if(null != cursor){
                long longest = 0;
                while (cursor.moveToNext()) {
                    long duration = cursor.getLong(cursor.getColumnIndex("_screen_on_off_duration"));
                    Logger.debug(TAG, " " + TAG + " getLongestUsedTime duration:" + duration);
                    if(duration>longest){
                        longest = duration;
                        Logger.debug(TAG, " " + TAG + " getLongestUsedTime longest:" + longest);
                    }
                }
                return longest;
            }
        }catch(Exception e){
            Logger.debug(TAG, e.getMessage());
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Counts the rows whose screen-on time falls inside the window, whatever their off time. An
     * interval that started inside the window but ended after it still counts, unlike in the
     * duration methods. A failure, including a cursor that cannot be read, is logged and gives 0.
     */
    public static int getScreenOnCount(Context context, long beginTime, long endTime){
        Cursor cursor = null;
        try{
            String sel = "_screen_on_time >= ? AND _screen_on_time <= ? ";
            String[] selectArgs = new String[] { String.valueOf(beginTime),String.valueOf(endTime) };
            cursor = context.getContentResolver().query(HealthProviderUris.screenOnOffUri, null, sel, selectArgs, null);
            int count = cursor.getCount();
            if(0 == count)return 0;
            return count;
        }catch(Exception e){
            Logger.debug(TAG, e.getMessage());
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

}
