/*
 * Reads and writes one settings row in the appguide_and_screenon_time table through the content
 * resolver at HealthProviderUris.appGuideUri. Each read queries the whole table and uses only the
 * first row. When the query returns null or no rows, the read inserts a default row, so the first
 * read also seeds the table. updateOrInsert calls isExist first and then chooses between an update
 * and an insert of defaults plus the given value. Every query and write sits in a try that logs
 * failures and falls back to a default instead of throwing.
 */
package com.dalrira.healthguard.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import com.dalrira.healthguard.util.Logger;

public class AppGuideDbUtil {
    /**
     * When no row exists, the defaults are inserted together with the given value.
     */
    public static final void updateOrInsert(Context context, String column, long update) {
        // update passes no selection, so it sets the named column in every row of the table. The
        // insert path runs only when isExist finds no row or its query fails.
        if (isExist(context)) {
            Logger.debug("AppGuideAndSOnTimeDbUtil", " updateOrInsertDB : already exists, will call update --> colume:" + column + " value : " + update);
            update(context, column, update);
            return;
        }
        Logger.debug("AppGuideAndSOnTimeDbUtil", " updateOrInsertDB : does not exist, will call insert --> ");
        insert(context, column, update);
    }

    public static final boolean isAppGuideNeeded(Context context) {
        Cursor cursor = null;
        // Defaults to true, so the app guide is reported as needed when no row exists or the query
        // throws. A missing column makes getColumnIndex return -1, getLong then throws, and the
        // catch keeps this true.
        boolean needed = true;
        try {
            cursor = context.getContentResolver().query(HealthProviderUris.appGuideUri, null, null, null, null);
            if (cursor == null || cursor.getCount() < 1) {
                Logger.warn("AppGuideAndSOnTimeDbUtil", " queryAppGuideStatus cursor is null !");
                // No row yet: create the default one
                insert(context);
                return needed;
            }
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex("_status_app_guide");
                // A stored 0, which is the inserted default, means the guide is still needed. Any
                // nonzero value marks it as done.
                needed = cursor.getLong(columnIndex) == 0L;
            }
        } catch (Exception e) {
            Logger.warn("AppGuideAndSOnTimeDbUtil", " queryAppGuideStatus e > " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return needed;
    }

    private static final void update(Context context, String column, long update) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(column, Long.valueOf(update));
            context.getContentResolver().update(HealthProviderUris.appGuideUri, contentValues, null, null);
        } catch (Exception e) {
            Logger.warn("AppGuideAndSOnTimeDbUtil", " update e > " + e.getMessage());
        }
    }

    public static final boolean isSleepGuideNeeded(Context context) {
        Cursor cursor = null;
        // Unlike the app guide, this defaults to false, so the first call on an empty table
        // returns false. Trace: the first call seeds _sleep_status_app_guide as 0 and returns
        // false; the next call reads that 0 and returns true.
        boolean needed = false;
        try {
            cursor = context.getContentResolver().query(HealthProviderUris.appGuideUri, null, null, null, null);
            if (cursor == null || cursor.getCount() < 1) {
                Logger.warn("AppGuideAndSOnTimeDbUtil", " querySleepStatus cursor is null !");
                // No row yet: create the default one
                insert(context);
                return needed;
            }
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex("_sleep_status_app_guide");
                // A stored 0 means needed, the same rule the app guide flag uses.
                needed = cursor.getLong(columnIndex) == 0L;
            }
        } catch (Exception e) {
            Logger.warn("AppGuideAndSOnTimeDbUtil", " querySleepStatus e > " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return needed;
    }

    public static final long getScreenOnTempTime(Context context) {
        // -1 is returned for no row, an empty cursor or an exception. It matches the default that
        // insert writes for this column, so callers see the same value before and after seeding.
        long time = -1L;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(HealthProviderUris.appGuideUri, null, null, null, null);
            if (cursor == null || cursor.getCount() < 1) {
                Logger.warn("AppGuideAndSOnTimeDbUtil", " querySleepStatus cursor is null !");
                // No row yet: create the default one
                insert(context);
            } else {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex("_screen_on_temp_time_app_guide");
                    time = cursor.getLong(columnIndex);
                } else {
                    time = -1L;
                }
            }
        } catch (Exception e) {
            Logger.warn("AppGuideAndSOnTimeDbUtil", " querySleepStatus e > " + e.getMessage());
            return -1L;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return time;
    }

    private static final boolean isExist(Context context) {
        Cursor cursor = null;
        boolean exists = false;
        try {
            cursor = context.getContentResolver().query(HealthProviderUris.appGuideUri, null, null, null, null);
            if (cursor == null || cursor.getCount() < 1) {
                Logger.warn("AppGuideAndSOnTimeDbUtil", " isExist cursor is null !");
                return exists;
            }
            // A cursor with a count of at least 1 always moves to its first row, so this is true
            // whenever a row exists.
            exists = cursor.moveToFirst();
        } catch (Exception e) {
            Logger.warn("AppGuideAndSOnTimeDbUtil", " isExist e > " + e.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return exists;
    }

    private static final void insert(Context context) {
        // Passing a column that already has a default of 0 makes the seeded row hold only the
        // defaults.
        insert(context, "_status_app_guide", 0L);
    }

    private static final void insert(Context context, String column, long update) {
        try {
            ContentValues contentValues = new ContentValues();
            // The defaults are put first so that the put of the given column replaces one of them.
            // Example: insert(ctx, "_screen_on_temp_time_app_guide", 1000) stores 0, 0 and 1000.
            contentValues.put("_status_app_guide", Integer.valueOf(0));
            contentValues.put("_sleep_status_app_guide", Integer.valueOf(0));
            contentValues.put("_screen_on_temp_time_app_guide", Integer.valueOf(-1));
            contentValues.put(column, Long.valueOf(update));
            context.getContentResolver().insert(HealthProviderUris.appGuideUri, contentValues);
        } catch (Exception e) {
            Logger.warn("AppGuideAndSOnTimeDbUtil", " insert e > " + e.getMessage());
        }
    }
}
