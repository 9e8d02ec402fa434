/*
 * Starts HealthGuardService with startCommand in a zone where it is about 23:30. Each test stores
 * sleep settings with SleepDbHelper, then sends broadcasts such as TIME_TICK and USER_PRESENT to
 * the running service. After each broadcast, settle runs the main looper, the service's
 * "check_app_usage" thread and the main looper again. The tests then inspect what the service did:
 * activities it started, views it added to the window manager, broadcasts it sent, and the
 * screen-on temp time in the guide table. setUp stores a switched-off lock-mode row before the
 * service is created. tearDown destroys the service and restores the zone.
 */
package com.dalrira.healthguard.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalrira.healthguard.CrashHandler;
import com.dalrira.healthguard.R;
import com.dalrira.healthguard.activity.SleepPopDialogActivity;
import com.dalrira.healthguard.db.AppGuideDbUtil;
import com.dalrira.healthguard.db.ScreenOnOffDb;
import com.dalrira.healthguard.db.SleepDbHelper;
import com.dalrira.healthguard.service.HealthGuardService;
import com.dalrira.healthguard.sleep.SleepLockView;
import com.dalrira.healthguard.util.TimeDateUtil;

import launcher.WidgetContentProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Sleep mode at bedtime, driven by TIME_TICK to the running service. The default zone is set so
 * that it is about 23:30 now: the bedtime window [now - 1 h, now + 1.5 h) then spans midnight.
 */
@RunWith(RobolectricTestRunner.class)
public class SleepModeTest {
    private static final long MIN = 60 * 1000L;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured at construction, before setUp replaces the default zone; tearDown restores it.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private ServiceController<HealthGuardService> controller;
    /**
     * Real time, read once; bedtimes are offsets from it, formatted in the zone set right after.
     */
    private long now;

    @Before
    public void setUp() {
        now = System.currentTimeMillis();
        // Minutes to add to UTC so the local clock reads 23:30; with now at 21:10 UTC (1270
        // minutes into the day), (1410 − 1270 + 1440) % 1440 = 140. Adding 1440 keeps the sum
        // non-negative before the remainder.
        long offset = ((23 * 60 + 30 - now / MIN % (24 * 60)) + 24 * 60) % (24 * 60);
        TimeZone.setDefault(new SimpleTimeZone((int) (offset * MIN), "bedtime"));
        Settings.Secure.putInt(app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
        // Runs after the zone is set, since store formats the times in the default zone; the
        // service then starts with a row whose switch is off.
        store(false, "Lock_Time", now - 60 * MIN, now + 90 * MIN);
        // Creates the service and delivers onStartCommand with flags 0 and start id 1.
        controller = Robolectric.buildService(HealthGuardService.class).create().startCommand(0, 1);
        settle();
    }

    @After
    public void tearDown() {
        controller.destroy();
        TimeZone.setDefault(zone);
    }

    private void store(boolean on, String mode, long sleep, long wakeUp) {
        // Starts from the default data, so any field not set here keeps its default; sleep and
        // wake-up are stored as hour:minute strings in the current default zone.
        SleepAttrItem item = SleepModeDataCenter.getDefaultSleepData();
        item.iSwitch = on;
        item.remindMode = mode;
        item.sleepTime = TimeDateUtil.formatHourMinute(sleep);
        item.unlockTime = TimeDateUtil.formatHourMinute(wakeUp);
        SleepDbHelper.insertOrUpdate(app, item, false);
    }

    /** Runs the main looper, the service's usage thread, then the main looper again. */
    private void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        // Finds the service's handler thread by the name "check_app_usage" among all live threads
        // and idles its looper; the cast assumes a thread of that name is a HandlerThread.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if ("check_app_usage".equals(t.getName()) && t.isAlive()) {
                shadowOf(((HandlerThread) t).getLooper()).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void send(String action) {
        app.sendBroadcast(new Intent(action));
        settle();
    }

    private SleepLockView lockView() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // Looks through the views the shadow window manager holds and returns the first
        // SleepLockView, or null while no lock is shown.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v instanceof SleepLockView) {
                return (SleepLockView) v;
            }
        }
        return null;
    }

    /** The FORBID extra of the last pull-down broadcast. */
    private boolean pullDownForbidden() {
        // Later matches overwrite earlier ones, so the result is the extra of the last such
        // broadcast, and false when none was sent.
        boolean forbid = false;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("yulong.intent.action.PULLINTERFACE_FORBID".equals(i.getAction())) {
                forbid = i.getBooleanExtra("FORBID", false);
            }
        }
        return forbid;
    }

    @Test
    public void tickAtBedtimeInRemindModePopsUpOncePerDay() {
        // Remind mode with bedtime an hour ago and wake-up in 1.5 hours, so now lies inside the
        // window.
        store(true, "Remind_mode", now - 60 * MIN, now + 90 * MIN);
        send(Intent.ACTION_TIME_TICK);
        Intent pop = shadowOf(app).getNextStartedActivity();
        assertEquals(SleepPopDialogActivity.class.getName(), pop.getComponent().getClassName());
        SleepPopDialogActivity dialog = Robolectric.buildActivity(SleepPopDialogActivity.class, pop).setup().get();
        String title = ((TextView) dialog.findViewById(R.id.reminder_title)).getText().toString();
        // The title must hold a two-digit percentage between spaces.
        assertTrue(title, title.matches(".* \\d\\d% .*"));
        // Five seconds of main-looper time later, the dialog has finished itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(dialog.isFinishing());

        send(Intent.ACTION_TIME_TICK);
        // A second tick on the same day starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void companyLauncherShowsTheReminderInItsWidgetInstead() {
        WidgetContentProvider launcher = Robolectric.setupContentProvider(WidgetContentProvider.class,
                WidgetContentProvider.AUTHORITY);
        launcher.widgetPlaced = true;
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.dalrira.android.launcher3";
        home.activityInfo.name = "com.dalrira.android.launcher3.Launcher";
        // Makes the launcher package resolve as the home activity, next to a provider that reports
        // a placed widget.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);

        store(true, "Remind_mode", now - 60 * MIN, now + 90 * MIN);
        send(Intent.ACTION_TIME_TICK);
        // The reminder goes to the widget's noticeShown flag, and no pop-up activity is started.
        assertTrue(launcher.noticeShown);
        assertNull(shadowOf(app).getNextStartedActivity());

        // Bedtime moved past now: the widget is told to hide the reminder.
        store(true, "Remind_mode", now + 60 * MIN, now + 120 * MIN);
        send(Intent.ACTION_TIME_TICK);
        assertFalse(launcher.noticeShown);
    }

    @Test
    public void tickAtBedtimeInLockModeLocksAndStopsRecording() throws Exception {
        // USER_PRESENT opens a screen session, seen as a positive screen-on temp time.
        send(Intent.ACTION_USER_PRESENT);
        assertTrue(AppGuideDbUtil.getScreenOnTempTime(app) > 0);

        store(true, "Lock_Time", now - 60 * MIN, now + 90 * MIN);
        // In lock mode the tick adds a SleepLockView to the window manager.
        send(Intent.ACTION_TIME_TICK);
        SleepLockView view = lockView();
        assertNotNull(view);
        String countdown = ((TextView) view.findViewById(R.id.lock_time)).getText().toString();
        // 1 h 30 min to the wake-up time, or 29 min if the minute turned meanwhile.
        assertTrue(countdown, countdown.matches("1h(30|29)min"));
        // The lock also sends the pull-down broadcast with FORBID true and leaves CrashHandler as
        // the default uncaught exception handler.
        assertTrue(pullDownForbidden());
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        // The lock sound leaves no thread of its own running.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if ("Utils".equals(t.getName())) {
                // Waits up to a second for each thread named "Utils" to end.
                t.join(1000);
                assertFalse(t.isAlive());
            }
        }
        // The lock closed the open screen session, and an unlock while locked opens none.
        assertEquals(-1, AppGuideDbUtil.getScreenOnTempTime(app));
        send(Intent.ACTION_USER_PRESENT);
        assertEquals(-1, AppGuideDbUtil.getScreenOnTempTime(app));
    }

    @Test
    public void lockHidesDuringARingingCallAndEndsAtTheWakeUpTime() throws Exception {
        store(true, "Lock_Time", now - 60 * MIN, now + 90 * MIN);
        send(Intent.ACTION_TIME_TICK);
        SleepLockView view = lockView();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // rang is read before the ringing state and ended after the idle state, so the recorded
        // session must last at least the 300 ms slept and no longer than ended − rang.
        long rang = System.currentTimeMillis();
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        settle();
        // While ringing the lock view is hidden, not removed: afterwards the same instance is
        // visible again.
        assertEquals(View.GONE, view.getVisibility());
        Thread.sleep(300);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        settle();
        long ended = System.currentTimeMillis();
        assertEquals(View.VISIBLE, view.getVisibility());
        assertSame(view, lockView());
        // The call's session is closed when it ends, with the call's length.
        assertEquals(-1, AppGuideDbUtil.getScreenOnTempTime(app));
        long recorded = ScreenOnOffDb.getTotalUsedTime(app, rang, ended);
        assertTrue(recorded + " ms", recorded >= 300 && recorded <= ended - rang);

        // The user sets the wake-up time to now, as the settings screen saves it.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, HealthGuardService.class), controller.get().onBind(new Intent()));
        // Constructing the data center binds HealthGuardService through the mapping above; the
        // idle delivers the connection before the settings are read and saved.
        SleepModeDataCenter settings = new SleepModeDataCenter(app);
        shadowOf(Looper.getMainLooper()).idle();
        settings.initOrGetSleepDate();
        // Wake-up at the current minute, so the next tick finds the lock's end reached.
        settings.setUnlockTime(TimeDateUtil.formatHourMinute(System.currentTimeMillis()));
        settings.save();
        send(Intent.ACTION_TIME_TICK);
        assertNull(lockView());
        // The lock view is removed, and the last pull-down broadcast now lifts the restriction.
        assertFalse(pullDownForbidden());
    }

    @Test
    public void aWakeUpTimeMovedWithinTheDayEndsTheLock() {
        // About 03:00 now: the bedtime window and the new wake-up time lie within one day.
        long offset = ((3 * 60 - now / MIN % (24 * 60)) + 24 * 60) % (24 * 60);
        // Computed like the 23:30 offset in setUp, but for 03:00, and set while the service is
        // already running.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset * MIN), "night"));
        // In this zone, bedtime about 02:00 and wake-up about 04:30 lie on the same day.
        store(true, "Lock_Time", now - 60 * MIN, now + 90 * MIN);
        send(Intent.ACTION_TIME_TICK);
        assertNotNull(lockView());

        // The wake-up time moves to the current minute, so the next tick ends the lock.
        store(true, "Lock_Time", now - 60 * MIN, System.currentTimeMillis());
        send(Intent.ACTION_TIME_TICK);
        assertNull(lockView());
    }
}
