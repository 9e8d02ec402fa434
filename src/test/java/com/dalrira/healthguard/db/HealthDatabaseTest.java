/*
 * Writes through the database helpers and reads the data back, either through the same helpers or
 * by counting rows with the content resolver. The instance initializer runs before day and dayEnd
 * are computed, so every fixture built as day plus some hours lies in one local day. restoreZone
 * puts the original zone back after each test. usage builds one-minute AppUsageInfo rows whose
 * hour bucket is taken from day. Each test checks how rows are filtered, merged or rewritten:
 * screen sessions, app usage per package and hour, launch counts across two days, today's sleep
 * settings row and the app guide row.
 */
package com.dalrira.healthguard.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.dalrira.healthguard.model.AppLaunchInfo;
import com.dalrira.healthguard.model.AppUsageInfo;
import com.dalrira.healthguard.model.SleepAttrItem;
import com.dalrira.healthguard.model.SleepModeDataCenter;
import com.dalrira.healthguard.util.TimeDateUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * The database as the service uses it, through the manifest's HealthProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthDatabaseTest {
    private static final long MIN = 60 * 1000L;
    private static final long HOUR = 60 * MIN;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Captured while the instance is built, before the initializer below replaces the default
     * zone.
     */
    private final TimeZone zone = TimeZone.getDefault();
    {
        // Set before the fields below read the day: it is about midday now, so no test runs across midnight.
        TimeZone.setDefault(new SimpleTimeZone((int) (720 * MIN - System.currentTimeMillis() % (1440 * MIN)), "noon"));
    }
    /**
     * Start and end of today in the noon zone; all timestamps below are offsets from these.
     */
    private final long day = TimeDateUtil.getTodayStartMillis();
    private final long dayEnd = TimeDateUtil.getTodayEndMillis();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void screenSessionsGiveTheDaysCountAndDurations() {
        // Two sessions today: 08:00 for 10 minutes and 09:00, first for 20 minutes.
        ScreenOnOffDb.saveScreenOnOff(context, day + 8 * HOUR, day + 8 * HOUR + 10 * MIN, false);
        ScreenOnOffDb.saveScreenOnOff(context, day + 9 * HOUR, day + 9 * HOUR + 20 * MIN, false);
        // The same session closed again later is rewritten, not added.
        ScreenOnOffDb.saveScreenOnOff(context, day + 9 * HOUR, day + 9 * HOUR + 30 * MIN, false);
        // Crosses midnight into today: counted in neither total.
        ScreenOnOffDb.saveScreenOnOff(context, day - 10 * MIN, day + 10 * MIN, false);
        // Zero length: not stored.
        ScreenOnOffDb.saveScreenOnOff(context, day + 10 * HOUR, day + 10 * HOUR, false);

        // Three rows remain: 08:00, the rewritten 09:00 session and the one across midnight; the
        // zero-length session added none.
        assertEquals(3, rows(HealthProviderUris.screenOnOffUri));
        // Two sessions start today.
        assertEquals(2, ScreenOnOffDb.getScreenOnCount(context, day, dayEnd));
        // 10 + 30 = 40 minutes: the 09:00 session counts with its later end, and the one crossing
        // midnight adds nothing.
        assertEquals(40 * MIN, ScreenOnOffDb.getTotalUsedTime(context, day, dayEnd));
        assertEquals(30 * MIN, ScreenOnOffDb.getLongestUsedTime(context, day, dayEnd));
        // Returns day, although the earliest stored session starts ten minutes before it.
        assertEquals(day, ScreenOnOffDb.getFirstUseTime(context));
        // A window two days back, with no sessions in it, counts zero.
        assertEquals(0, ScreenOnOffDb.getScreenOnCount(context, day - 2 * 24 * HOUR, day - 24 * HOUR));
    }

    @Test
    public void appUsageRowsAreCountedPerPackageAndMergedPerHour() {
        ArrayList<AppUsageInfo> rows = new ArrayList<>();
        rows.add(usage("com.example.mail", day + 8 * HOUR, 2, 1, 0));
        rows.add(usage("com.example.mail", day + 8 * HOUR + 5 * MIN, 3, 1, 0));
        rows.add(usage("com.example.mail", day + 9 * HOUR, 1, 1, 0));
        rows.add(usage("com.example.secret", day + 8 * HOUR + MIN, 1, 1, 1));
        rows.add(usage("com.example.dark", day + 8 * HOUR + 2 * MIN, 1, 0, 0));
        rows.add(usage("com.dalrira.android.launcher3", day + 8 * HOUR + 3 * MIN, 1, 1, 0));
        // The batch holds three mail rows with 2, 3 and 1 launches, one private row, one
        // screen-off row and one row for the launcher package.
        assertTrue(AppUsageDao.insertAppUsageBatch(context, rows));

        // Private, screen-off and launcher rows are left out of the count.
        assertEquals(1, AppUsageDao.countAppUsage(context, day, dayEnd));
        // Although the count gives 1, the query returns three rows; the first is mail, whose two
        // rows in the 08:00 hour are merged into one with 2 + 3 = 5 launches.
        List<AppUsageInfo> found = AppUsageDao.queryAppUsage(context, day, dayEnd);
        assertEquals(3, found.size());
        assertEquals("com.example.mail", found.get(0).mPackageName);
        assertEquals(5, found.get(0).mLaunchCount);
        // No row starts at or after 10:00, so the count is zero.
        assertEquals(0, AppUsageDao.countAppUsage(context, day + 10 * HOUR, dayEnd));
    }

    @Test
    public void launchCountFromYesterdayToTodayCountsEachDayOnce() {
        ArrayList<AppUsageInfo> rows = new ArrayList<>();
        rows.add(usage("com.example.mail", day - 2 * HOUR, 1, 1, 0));
        rows.add(usage("com.example.maps", day + 8 * HOUR, 1, 1, 0));
        assertTrue(AppUsageDao.insertAppUsageBatch(context, rows));
        // One row at 22:00 yesterday and one at 08:00 today; the window from yesterday's start
        // covers both, giving 2.
        assertEquals(2, AppLaunchInfo.queryAppLaunchCount(context, day - 24 * HOUR, dayEnd));
    }

    @Test
    public void sleepSettingsAreKeptInTodaysRow() {
        long now = System.currentTimeMillis();
        // On an empty table this gives the defaults: switch on, INIT_SLEEP_TIME, and not locked.
        SleepAttrItem attr = SleepDbHelper.adjustSleepAttr(context, now);
        assertTrue(attr.iSwitch);
        assertEquals(SleepModeDataCenter.INIT_SLEEP_TIME, attr.sleepTime);
        assertFalse(SleepDbHelper.isSleepModeLocked(context, now));

        attr.sleepTime = "22:30";
        attr.remindMode = SleepModeDataCenter.REMIND_MODE_LOCK_TIME;
        SleepDbHelper.insertOrUpdate(context, attr, true);

        // After a lock-mode row is stored, the same now reads as locked, and the stored values
        // come back; the table still holds one row, so the save rewrote today's row instead of
        // adding one.
        assertTrue(SleepDbHelper.isSleepModeLocked(context, now));
        SleepAttrItem read = SleepDbHelper.adjustSleepAttr(context, now);
        assertEquals("22:30", read.sleepTime);
        assertEquals(SleepModeDataCenter.REMIND_MODE_LOCK_TIME, read.remindMode);
        assertEquals(1, rows(HealthProviderUris.sleepingUri));
    }

    @Test
    public void firstUpdateOrInsertKeepsItsValue() {
        long screenOn = day + 7 * HOUR;
        AppGuideDbUtil.updateOrInsert(context, "_screen_on_temp_time_app_guide", screenOn);
        assertEquals(screenOn, AppGuideDbUtil.getScreenOnTempTime(context));
        // A stored screen-on time alone still leaves the app guide needed.
        assertTrue(AppGuideDbUtil.isAppGuideNeeded(context));

        AppGuideDbUtil.updateOrInsert(context, "_sleep_status_app_guide", 1);
        assertFalse(AppGuideDbUtil.isSleepGuideNeeded(context));
        // The second key lands in the same single row and leaves the screen-on time as it was.
        assertEquals(screenOn, AppGuideDbUtil.getScreenOnTempTime(context));
        assertEquals(1, rows(HealthProviderUris.appGuideUri));
    }

    private int rows(android.net.Uri uri) {
        // Counts every row at uri, with no projection or selection; try-with-resources closes the
        // cursor.
        try (Cursor c = context.getContentResolver().query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    private AppUsageInfo usage(String pkg, long start, int launches, int screenOn, int privacy) {
        AppUsageInfo info = new AppUsageInfo();
        info.mPackageName = pkg;
        info.mBeginTimeStamp = start;
        info.mEndTimeStamp = start + MIN;
        info.mLastTimeUsed = start + MIN;
        info.mTotalTimeInForeground = MIN;
        info.mLaunchCount = launches;
        // Rounds start down to a whole hour counted from day, e.g. day + 8 h 5 min gives day + 8
        // h; the division truncates toward zero, so a start before day that is off the hour would
        // round up instead, while the fixtures only use day − 2 h, which is exact.
        info.mBeginTimeStampInHour = day + (start - day) / HOUR * HOUR;
        info.isScreenOn = screenOn;
        info.isPrivacy = privacy;
        return info;
    }
}
