/*
 * Runs HealthGuardService under Robolectric and checks what it records, read back through the
 * HealthGuardService2 interface wrapped around the binder from onBind. Each test builds and starts
 * the service with start, then feeds it broadcasts, call states or usage events, and calls settle
 * so that the posted work runs before any assertion. The instance initializer moves the default
 * zone so that local time is near noon, and restoreZone puts the saved zone back after each test.
 * The midnight test picks a zone of its own.
 */
package com.dalrira.healthguard.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import com.dalrira.healthguard.HealthGuardApplication;
import com.dalrira.healthguard.db.AppGuideDbUtil;
import com.dalrira.healthguard.db.ScreenOnOffDb;
import com.dalrira.healthguard.ipc.HealthGuardService2;
import com.dalrira.healthguard.ipc.HealthGuardServiceStub;
import com.dalrira.healthguard.ipc.UiRefreshListenerStub;
import com.dalrira.healthguard.util.PrefsHelper;
import com.dalrira.healthguard.util.TimeDateUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowUsageStatsManager.EventBuilder;

import java.time.Duration;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * The recording service as Android runs it: broadcasts to its receiver, call states, usage events,
 * and its figures read back through the binder that onBind returns.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceRecordingTest {
    private static final long MIN = 60 * 1000L;
    private static final long DAY = 24 * 60 * MIN;
    private final Application app = RuntimeEnvironment.getApplication();
    private final PowerManager pm = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
    /**
     * Saved before the initializer below replaces the default, because field initializers and
     * instance blocks run in textual order. Worked example for that initializer: at 09:00 UTC the
     * offset is 12h - 9h = +3h, so the local clock reads 12:00.
     */
    private final TimeZone zone = TimeZone.getDefault();
    {
        // It is about midday now in this zone, so no test runs across midnight unless it says so.
        TimeZone.setDefault(new SimpleTimeZone((int) (DAY / 2 - System.currentTimeMillis() % DAY), "noon"));
    }
    private ServiceController<HealthGuardService> controller;
    private HealthGuardService service;
    private HealthGuardService2 binder;
    /**
     * onRefresh adds 1 and onRefreshDone adds 10, so a single total shows how many of each
     * arrived.
     */
    private int refreshes;

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private void start(Intent intent) {
        // create and then startCommand (flags 0, start id 1) come before onBind, in the order
        // Android uses. onBind gets the same intent, and settle then lets the startup work that
        // was posted finish.
        controller = Robolectric.buildService(HealthGuardService.class, intent);
        service = controller.create().startCommand(0, 1).get();
        binder = HealthGuardServiceStub.asInterface(service.onBind(intent));
        settle();
    }

    /** Runs the main looper and the usage thread until both are idle. */
    private void settle() {
        // The main looper is idled again after the usage thread, so that anything the usage-thread
        // work posted back to the main thread also runs.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(service.usageHandler.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void send(String action) {
        // Broadcasts are delivered on the main looper, so nothing reaches the receiver until
        // settle runs it.
        app.sendBroadcast(new Intent(action));
        settle();
    }

    @Test
    public void unlockThenScreenOffIsOneSessionOfToday() throws Exception {
        // The screen is off at start, so no session is open before the unlock below.
        shadowOf(pm).setIsInteractive(false);
        start(new Intent());
        binder.registerRefreshListener(new UiRefreshListenerStub() {
            public void onRefresh() { refreshes++; }
            public void onRefreshDone() { refreshes += 10; }
        });
        shadowOf(pm).setIsInteractive(true);
        send(Intent.ACTION_USER_PRESENT);
        // The 20 ms sleep gives the session a length that the range check below can see: at least
        // 20 ms, and under a minute.
        Thread.sleep(20);
        shadowOf(pm).setIsInteractive(false);
        send(Intent.ACTION_SCREEN_OFF);
        send(Intent.ACTION_TIMEZONE_CHANGED);

        long day = TimeDateUtil.getTodayStartMillis();
        long end = TimeDateUtil.getTodayEndMillis();
        assertEquals(1, binder.getKeyguardUnlockTimes(day, end));
        long total = binder.getScreenOnOffDuration(day, end);
        assertTrue(total >= 20 && total < MIN);
        assertEquals(total, binder.getLongestUsedTime(day, end));
        assertEquals(day, binder.getFirstUseTime());
        // 11 is exactly one onRefresh (1) plus one onRefreshDone (10).
        assertEquals(11, refreshes);
    }

    @Test
    public void usageEventsBecomeRowsThatGetRiskLevelCounts() throws Exception {
        // Only com.example.mail is registered as resolving the launcher intent, and
        // com.example.nolauncher is not.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.mail";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
        start(new Intent());
        long now = System.currentTimeMillis();
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        for (String pkg : new String[] {"com.example.mail", "com.example.nolauncher"}) {
            shadowOf(usm).addEvent(EventBuilder.buildEvent().setPackage(pkg).setClass(pkg + ".Main")
                    .setTimeStamp(now - 1000).setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
            shadowOf(usm).addEvent(EventBuilder.buildEvent().setPackage(pkg).setClass(pkg + ".Main")
                    .setTimeStamp(now - 500).setEventType(UsageEvents.Event.MOVE_TO_BACKGROUND).build());
        }
        // Before the periodic update runs, the events have not yet been turned into rows.
        assertEquals(0, binder.getAppLaunchCount(TimeDateUtil.getTodayStartMillis(), now));
        // The next update comes 30 minutes after the one at start.
        shadowOf(service.usageHandler.getLooper()).idleFor(Duration.ofMinutes(30));
        // Both packages had one foreground and background pair, but only the launcher package is
        // expected to count, so the result is 1.
        assertEquals(1, binder.getAppLaunchCount(TimeDateUtil.getTodayStartMillis(), now));
    }

    @Test
    public void bootCompletedStartsTheServiceWhichRecordsTheSessionLostToTheReboot() throws Exception {
        // The screen-on time is left stored two hours back, as if the device rebooted during that
        // session.
        long lost = System.currentTimeMillis() - 120 * MIN;
        AppGuideDbUtil.updateOrInsert(app, "_screen_on_temp_time_app_guide", lost);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Only the main looper is idled, because the service does not exist yet and settle reads
        // its usage handler.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(new ComponentName(app, HealthGuardService.class), started.getComponent());
        assertTrue(PrefsHelper.getBoolean(app, "is_reboot", false));

        start(started);
        // The open session is closed as a guessed 30 minutes.
        assertEquals(1, binder.getKeyguardUnlockTimes(lost, lost + 30 * MIN));
        assertEquals(30 * MIN, binder.getScreenOnOffDuration(lost, lost + 30 * MIN));
    }

    @Test
    public void midnightTickSplitsTheOpenSessionBetweenTheDays() throws Exception {
        shadowOf(pm).setIsInteractive(false);
        start(new Intent());
        shadowOf(pm).setIsInteractive(true);
        // A session is opened 10 minutes back, so the tick at midday leaves it open.
        service.screenOnOffModel.handleScreenOn(System.currentTimeMillis() - 10 * MIN);
        send(Intent.ACTION_TIME_TICK);
        // A zone where the clock now reads 00:00:00, the only second the model takes as midnight.
        long now = System.currentTimeMillis();
        // The offset is chosen so that local time is 00:00. If now is 09:00 UTC, the offset is
        // -9h. If now is 15:00 UTC, -15h is below -12h, so +9h is used instead, and 15:00 + 9h
        // also reads 00:00. Either way the offset stays within half a day.
        long offset = -(now % DAY);
        TimeZone.setDefault(new SimpleTimeZone((int) (offset < -DAY / 2 ? offset + DAY : offset), "mid"));
        send(Intent.ACTION_TIME_TICK);

        // The assertions treat day as the midnight the tick fell on, so day - DAY to day - 1 spans
        // the day that ended.
        long day = TimeDateUtil.getMidnightMillis(now + 1000);
        assertEquals(1, binder.getKeyguardUnlockTimes(day - DAY, day - 1));
        // The 2000 ms allowance covers the time that passed between handleScreenOn and the tick.
        assertTrue(binder.getScreenOnOffDuration(day - DAY, day - 1) >= 10 * MIN - 2000);
        // The rest of the session is open again from just after midnight.
        long reopened = service.screenOnOffModel.getLastScreenOnTime();
        assertTrue(reopened > day && reopened < day + 3000);
    }

    @Test
    public void totalsOverTwentyFiveDaysAreWhole() throws Exception {
        start(new Intent());
        long from = TimeDateUtil.getTodayStartMillis() - 60 * DAY;
        // 25 days is 2,160,000,000 ms, which is more than the int limit of 2,147,483,647. The
        // total can only match if it is summed as a long.
        ScreenOnOffDb.saveScreenOnOff(app, from, from + 25 * DAY, false);
        assertEquals(25 * DAY, binder.getScreenOnOffDuration(from, from + 30 * DAY));
    }

    @Test
    public void aCallOpensAndItsEndClosesASessionAndSetsTheInCallFlag() throws Exception {
        shadowOf(pm).setIsInteractive(false);
        start(new Intent());
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call with the screen off is expected both to open a session and to set the
        // application's calling flag.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        settle();
        assertTrue(HealthGuardApplication.getInstance().isCalling());
        Thread.sleep(20);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        settle();
        assertFalse(HealthGuardApplication.getInstance().isCalling());
        long day = TimeDateUtil.getTodayStartMillis();
        // The call counts as one unlock for today.
        assertEquals(1, binder.getKeyguardUnlockTimes(day, TimeDateUtil.getTodayEndMillis()));

        // A stopped service no longer hears the call state (it used to throw on the main thread).
        controller.destroy();
        // No assertion follows, so the test passes as long as this call returns without an
        // exception.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
    }
}
