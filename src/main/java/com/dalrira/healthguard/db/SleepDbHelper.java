/*
 * Keeps one sleep-mode settings record per date in the sleeping content provider table, matching
 * rows by the string TimeDateUtil.formatDateDefault makes of a time, held in the _data column.
 * Readers fill SleepAttrItem from the switch, sleep time, reminder mode and unlock time columns;
 * only isSleepModeLocked reads the lock flag. adjustSleepAttr ties the rest together: it checks
 * for a record with hasRecordForDate. A missing record is seeded from the last stored record or
 * the defaults and written through insertOrUpdate; an existing one is read back. All methods are
 * static and go through the ContentResolver.
 */
package com.dalrira.healthguard.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.dalrira.healthguard.model.SleepAttrItem;
import com.dalrira.healthguard.model.SleepModeDataCenter;
import com.dalrira.healthguard.util.Logger;
import com.dalrira.healthguard.util.TimeDateUtil;

import java.util.Calendar;

public class SleepDbHelper extends HealthProvider {

    /**
     * Reads the last row of the whole table, whatever its date. It returns null for no cursor, no
     * row or a thrown read. _has_locked is not read, so islock keeps the item's default.
     */
    public static final SleepAttrItem getLastSleepAttr(final Context context) {
        Cursor c = null;
        SleepAttrItem sleepAttr = null;
        try {
            c = context.getContentResolver().query(HealthProviderUris.sleepingUri,
                    null, null, null, null);
            if (c == null) {
                Logger.info("SleepModeDbUtil", " DB is null !");
                return null;
            }
            if (c.moveToLast()) {
                sleepAttr = new SleepAttrItem();
                final String date = c.getString(c.getColumnIndex("_data"));
                // The switch is stored as an integer, and only 1 counts as on.
                sleepAttr.iSwitch = c.getInt(c.getColumnIndex("_switch")) == 1;
                sleepAttr.sleepTime = c.getString(c.getColumnIndex("_sleeping_time"));
                sleepAttr.remindMode = c.getString(c.getColumnIndex("_remainder_mode"));
                sleepAttr.unlockTime = c.getString(c.getColumnIndex("_unlock_time"));
                Logger.info("SleepModeDbUtil", " obtainExistLastDate : data >"+
                        date+ " sleepAttr :" + sleepAttr.toString());
            }
        } catch (final Exception e) {
            Logger.info("SleepModeDbUtil", " e . e : "+e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return sleepAttr;
    }

    /**
     * Inserts cvs when no row matches the formatted date of dateCurrent; otherwise it updates
     * every row carrying that date string.
     */
    public static void insertOrUpdateDate(final Context context, final ContentValues cvs,
                                           final long dateCurrent) {
        if (!hasRecordForDate(context, HealthProviderUris.sleepingUri, dateCurrent)) {
            Logger.info("SleepModeDbUtil", " insertOrUpdateDate  >> insert >> ");
            context.getContentResolver().insert(HealthProviderUris.sleepingUri, cvs);
        } else {
            Logger.info("SleepModeDbUtil", " insertOrUpdateDate  >> update >> ");
            // Uses the same formatted date as hasRecordForDate, so the rows the check found are
            // the ones updated.
            String strDateCurrent = TimeDateUtil.formatDateDefault(dateCurrent);
            final String where = "_data" + " = ? ";
            final String[] selectionArgs = new String[] { strDateCurrent };
            context.getContentResolver().update(HealthProviderUris.sleepingUri, cvs, where, selectionArgs);
        }
    }

    /**
     * Update or insert the sleep mode record of the current date.
     */
    public static final void insertOrUpdate(final Context context, final SleepAttrItem sleepAttrItem
            , final boolean islocked) {
        ContentValues cvs = new ContentValues();
        // The key comes from the current Calendar, not from a caller's date, so this always writes
        // the record for the moment of the call.
        final long dateCurrent = TimeDateUtil.getCertainClockMillisRolled(Calendar.getInstance(), 0);
        cvs.put("_data", TimeDateUtil.formatDateDefault(dateCurrent));
        cvs.put("_switch", sleepAttrItem.iSwitch);
        cvs.put("_sleeping_time", sleepAttrItem.sleepTime);
        cvs.put("_remainder_mode", sleepAttrItem.remindMode);
        cvs.put("_unlock_time", sleepAttrItem.unlockTime);
        // Stored as 1 or 0, the form isSleepModeLocked compares with.
        cvs.put("_has_locked", islocked ? 1 : 0);
        Log.d("SleepModeDbUtil", " insertOrUpdate 2 : "+sleepAttrItem.toString());
        insertOrUpdateDate(context, cvs, dateCurrent);
    }

    /**
     * @return true if the record of the given date is marked as locked.
     */
    public static boolean isSleepModeLocked(final Context context, final long longTime) {
        final String strRange = TimeDateUtil.formatDateDefault(longTime);
        final String where = "_data" + " = ? ";
        final String[] selectionArgs = new String[] { strRange };
        Cursor c = null;
        try {
            c = context.getContentResolver().query(HealthProviderUris.sleepingUri, null,
                    where, selectionArgs, null);
            if (c == null) {
                return false;
            }
            Logger.info("SleepModeDbUtil", " count="+c.getCount());
            if (c.moveToFirst()) {
                return c.getInt(c.getColumnIndex("_has_locked")) == 1;
            }
        } catch (final Exception e) {
            e.printStackTrace();
            Logger.error("SleepModeDbUtil", " querySleepModeLockState > Exception " + e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return false;
    }

    /**
     * True when at least one row of uri has _data equal to the formatted date, since moveToLast
     * succeeds only on a non-empty cursor. A null context, no cursor or an exception gives false,
     * which sends insertOrUpdateDate down the insert path.
     */
    public static boolean hasRecordForDate(final Context context, final Uri uri, final long date) {
        boolean isHave = false;
        if (context != null) {
            Cursor c = null;
            try {
                String strDateCurrent = TimeDateUtil.formatDateDefault(date);
                final String where = "_data" + " = ? ";
                final String[] selectionArgs = new String[] { strDateCurrent };
                c = context.getContentResolver().query(uri, null, where, selectionArgs, null);

                if (c != null) {
                    isHave = c.moveToLast();
                }
            } catch (final Exception e) {
                Logger.info("SleepModeDbUtil", "  isHave : "+e.getMessage());
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return isHave;
    }

    /**
     * Returns the settings for dateCurrent and creates the record if none exists. A new record
     * copies the last stored one from any date with islock cleared, or uses the defaults when the
     * table is empty, and is written unlocked. If the record exists but reading it gives null, the
     * caller gets an item with no fields copied.
     */
    public static SleepAttrItem adjustSleepAttr(final Context context, final long dateCurrent) {
        final String strRange = TimeDateUtil.formatDateDefault(dateCurrent);
        SleepAttrItem itemInData;
        SleepAttrItem sleepAttr;
        if (!hasRecordForDate(context, HealthProviderUris.sleepingUri, dateCurrent)) {
            // No record for this date yet, insert one
            itemInData = getLastSleepAttr(context);
            sleepAttr = new SleepAttrItem();
            if (itemInData != null) {
                sleepAttr.copyFrom(itemInData);
                sleepAttr.islock = false; // isLocked is always false
                sleepAttr.beginTime = dateCurrent;
            } else {
                sleepAttr = SleepModeDataCenter.getDefaultSleepData();
                sleepAttr.beginTime = dateCurrent;
            }
            sleepAttr.beginTime = dateCurrent;
            Logger.info("SleepModeDbUtil", " adjustSleepDBAttriibute  >> insert : "
                    + sleepAttr.toString() + ">  date :" + strRange);
            insertOrUpdate(context, sleepAttr, false);
        } else {
            sleepAttr = new SleepAttrItem();
            itemInData = getSleepAttrByDate(context, dateCurrent);
            if (itemInData != null) {
                sleepAttr.copyFrom(itemInData);
            }
        }
        return sleepAttr;
    }

    /**
     * Works like getLastSleepAttr but is limited to rows for the formatted date. With duplicates,
     * moveToLast picks the last in cursor order.
     */
    public static final SleepAttrItem getSleepAttrByDate(final Context context, long longTime) {
        Cursor c = null;
        SleepAttrItem sleepAttr = null;
        try {
            String strRange = TimeDateUtil.formatDateDefault(longTime);
            final String where = "_data" + " = ? ";
            final String[] selectionArgs = new String[] { strRange };
            c = context.getContentResolver().query(HealthProviderUris.sleepingUri,
                    null, where, selectionArgs, null);
            if (c == null) {
                return null;
            }
            if (c.moveToLast()) {
                sleepAttr = new SleepAttrItem();
                final String data = c.getString(c.getColumnIndex("_data"));
                sleepAttr.iSwitch = c.getInt(c.getColumnIndex("_switch")) == 1;
                sleepAttr.sleepTime = c.getString(c.getColumnIndex("_sleeping_time"));
                sleepAttr.remindMode = c.getString(c.getColumnIndex("_remainder_mode"));
                sleepAttr.unlockTime = c.getString(c.getColumnIndex("_unlock_time"));
                Logger.info("SleepModeDbUtil", " getSleepDBdata : data >"+ data +
                        " sleepAttr :" + sleepAttr.toString());
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return sleepAttr;
    }
}
