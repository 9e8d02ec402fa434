/*
 * Reads and writes per-app usage rows through the app-launch-times content provider URI.
 * insertAppUsageBatch turns a list of AppUsageInfo into one batch of inserts. queryAppUsage reads
 * rows back for a start-time window and folds together rows that share a package and hour bucket.
 * countAppUsage counts distinct packages in a window. Both read methods keep only rows with
 * screen-on 1 and privacy 0, and the class holds no state.
 */
package com.dalrira.healthguard.db;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;

import com.dalrira.healthguard.model.AppUsageInfo;
import com.dalrira.healthguard.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AppUsageDao {

    private static final String TAG = "UsageStatsDbUtil";

    /**
     * Counts distinct package names whose start time lies in the inclusive range [beginTime,
     * endTime], with the screen on and privacy off, leaving out four fixed packages. The result is
     * 0 when there is no cursor or reading the count fails.
     */
    public static int countAppUsage(final Context context, final long beginTime, final long endTime){
        int count = 0;
        // DISTINCT on the single package column makes each cursor row one app, so the row count is
        // a number of apps, not of sessions.
        String[] projection = {"Distinct " + "_app_package_name"};
        StringBuilder sbWhere = new StringBuilder("_app_start_time")
                .append(" >= ? ").append("AND ").append("_app_start_time")
                .append(" <= ? ").append("AND ").append("_is_screen_on")
                .append(" = ? ").append("AND ").append("_is_privacy")
                .append(" = ? ").append("AND ").append("_app_package_name")
                .append(" NOT IN (?,?,?,?) ");
        // Values bind in placeholder order: the two bounds, screen-on "1", privacy "0", then
        // exactly four excluded packages for the four NOT IN placeholders.
        String[] selectionArgs = {String.valueOf(beginTime), String.valueOf(endTime), "1", "0",
             "com.dalrira.android.launcher3",
             "com.dalrira.android.launcher2", "com.yulong.android.launcher3",
             "com.yulong.android.coolsafe"};
        Cursor cursor = context.getContentResolver().query(HealthProviderUris.appLaunchTimesUri, projection,
                sbWhere.toString(), selectionArgs, null);
        if (cursor == null) {
            count = 0;
        } else {
            try {
                count = cursor.getCount();
            } catch (final Exception e) {
                // Only logs; count keeps its initial 0.
                Logger.warn(TAG, e.getMessage());
            } finally {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Queues one insert per list item and sends them all in a single applyBatch call. Any
     * exception from the batch gives false, otherwise true. An empty list still reaches applyBatch
     * with no operations.
     */
    public static boolean insertAppUsageBatch(final Context context,
                                               final ArrayList<AppUsageInfo> appUsageInfoList){
        ContentResolver cr = context.getContentResolver();
        final ArrayList<ContentProviderOperation> operationList =
                new ArrayList<ContentProviderOperation>();
        ContentProviderOperation.Builder builder;

        for (AppUsageInfo item : appUsageInfoList) {
            // A fresh ContentValues per item; its keys are the columns that queryAppUsage reads
            // back.
            ContentValues cvs = new ContentValues();
            cvs.put("_app_start_time", item.mBeginTimeStamp);
            cvs.put("_app_end_time", item.mEndTimeStamp);
            cvs.put("_last_time_used", item.mLastTimeUsed);
            cvs.put("_time_in_foreground", item.mTotalTimeInForeground);
            cvs.put("_app_launch_count", item.mLaunchCount);
            cvs.put("_tms_in_hour", item.mBeginTimeStampInHour);
            cvs.put("_app_package_name", item.mPackageName);
            cvs.put("_is_screen_on", item.isScreenOn);
            cvs.put("_is_privacy", item.isPrivacy);
            builder = ContentProviderOperation.newInsert(HealthProviderUris.appLaunchTimesUri);
            builder.withValues(cvs);
            operationList.add(builder.build());
        }
        try {
            // The authority string must name the provider behind appLaunchTimesUri; if it does
            // not, the call throws and false is returned.
            cr.applyBatch("com.dalrira.healthguard.db.HealthProvider", operationList);
        } catch (final RemoteException e) {
            e.printStackTrace();
            return false;
        } catch (final OperationApplicationException e) {
            e.printStackTrace();
            return false;
        } catch (final Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns rows whose start time lies in [beginTime, endTime] with privacy 0 and screen-on 1,
     * merging rows of the same package and hour bucket. It returns null, not an empty list, when
     * the provider gives no cursor.
     */
    public static ArrayList<AppUsageInfo> queryAppUsage(final Context context, final long beginTime,
                                                         final long endTime){
        ArrayList<AppUsageInfo> appUsageInfoList = new ArrayList<AppUsageInfo>();
        Map<String, AppUsageInfo> mapUsageStats = new HashMap<>();
        final String[] projection = new String[]{
                "_app_package_name",
                "_app_start_time",
                "_app_end_time",
                "_last_time_used",
                "_time_in_foreground",
                "_app_launch_count",
                "_tms_in_hour",
                "_is_screen_on",
                "_is_privacy",
        };
        final String selection = "_app_start_time" + " >= ? " +
                "AND " + "_app_start_time" + " <= ? " +
                "AND " + "_is_privacy" + " = ? " +
                "AND " + "_is_screen_on" + " = ? ";
        // Privacy comes before screen-on here to match this selection string, the reverse of
        // countAppUsage.
        final String[] selectionArgs = new String[]{ String.valueOf(beginTime),
                String.valueOf(endTime), "0", "1"};
        Cursor c = context.getContentResolver().query(HealthProviderUris.appLaunchTimesUri,
                projection, selection, selectionArgs, null);

        if (c == null) {
            return null;
        }
        final int iappPackageName = c.getColumnIndexOrThrow("_app_package_name");
        final int iappBeginTime = c.getColumnIndexOrThrow("_app_start_time");
        final int iappEndTime = c.getColumnIndexOrThrow("_app_end_time");
        final int ilastTimeUsed = c.getColumnIndexOrThrow("_last_time_used");
        final int itimeInForeground = c.getColumnIndexOrThrow("_time_in_foreground");
        final int iappLaunchCount = c.getColumnIndexOrThrow("_app_launch_count");
        final int itmsInHour = c.getColumnIndexOrThrow("_tms_in_hour");
        final int iScreenOn = c.getColumnIndexOrThrow("_is_screen_on");
        final int iPrivacy = c.getColumnIndexOrThrow("_is_privacy");

        try {
            while (c.moveToNext()) {
                AppUsageInfo appUsageInfo = new AppUsageInfo();
                appUsageInfo.mLaunchCount = c.getInt(iappLaunchCount);
                appUsageInfo.mPackageName = c.getString(iappPackageName);
                appUsageInfo.mBeginTimeStamp = c.getLong(iappBeginTime);
                appUsageInfo.mEndTimeStamp = c.getLong(iappEndTime);
                appUsageInfo.mTotalTimeInForeground = c.getLong(itimeInForeground);
                appUsageInfo.mLastTimeUsed = c.getLong(ilastTimeUsed);
                appUsageInfo.mBeginTimeStampInHour = c.getLong(itmsInHour);
                appUsageInfo.isScreenOn = c.getInt(iScreenOn);
                appUsageInfo.isPrivacy = c.getInt(iPrivacy);
                // The map holds, per package, the entry last added to the list, so a row merges
                // through add only when its hour bucket equals that entry's. Example: rows for one
                // package at hours h1, h1, h2, h1 give three entries: h1 (two rows merged), h2,
                // then a new h1, because the h2 row replaced the map entry.
                AppUsageInfo usageInfo = mapUsageStats.get(appUsageInfo.mPackageName);
                if (usageInfo != null && usageInfo.mBeginTimeStampInHour == appUsageInfo.mBeginTimeStampInHour) {
                    usageInfo.add(appUsageInfo);
                } else {
                    mapUsageStats.put(appUsageInfo.mPackageName , appUsageInfo);
                    appUsageInfoList.add(appUsageInfo);
                }
            }
        } catch (final Exception e) {
            // An exception stops the loop, but the rows gathered so far are still returned.
            e.printStackTrace();
        } finally {
            c.close();
        }
        mapUsageStats.clear();
        return appUsageInfoList;
    }
}
