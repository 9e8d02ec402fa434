/*
 * Tests the sleep settings screen under Robolectric against a real HealthGuardService and a
 * WidgetContentProvider, both running in the test process. setUp registers the provider, creates
 * the service and maps bindService for it to the service's own binder. Each test then opens the
 * activity and idles the main looper until the asynchronous load has filled sleepTimePref. Helpers
 * click through the time picker and remind-mode dialogs. After the activity is destroyed, the
 * tests read the stored row from SleepDbHelper and the service's private sleepAttr field, and
 * expect both to hold the same values.
 */
package com.dalrira.healthguard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.dalrira.healthguard.R;
import com.dalrira.healthguard.db.SleepDbHelper;
import com.dalrira.healthguard.model.SleepAttrItem;
import com.dalrira.healthguard.service.HealthGuardService;
import com.dalrira.healthguard.view.TimePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import launcher.WidgetContentProvider;

/**
 * The sleep settings screen as the main screen opens it: the loader builds the data center, which
 * binds the service; leaving the screen saves and makes the service re-read the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class SleepSettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Created fresh in setUp for each test; serviceSleepAttr reads its state to show what it
     * re-read after the screen closed.
     */
    private HealthGuardService service;
    /**
     * Tests set its widgetPlaced flag to choose which preview image the screen shows.
     */
    private WidgetContentProvider launcher;

    @Before
    public void setUp() {
        // Registered before any activity opens, so the screen's queries under
        // WidgetContentProvider.AUTHORITY reach this instance.
        launcher = Robolectric.setupContentProvider(WidgetContentProvider.class, WidgetContentProvider.AUTHORITY);
        service = Robolectric.buildService(HealthGuardService.class).create().get();
        // With this mapping, a bindService for HealthGuardService from the screen's data center
        // connects to this same service object, which is what serviceSleepAttr inspects.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, HealthGuardService.class),
                service.onBind(new Intent(app, HealthGuardService.class)));
        // Its start-up work runs on its own thread: done here, it cannot reach the next test's database.
        shadowOf(ReflectionHelpers.<Handler>getField(service, "usageHandler").getLooper()).idle();
    }

    /** Idles the main looper until the WidgetStateLoader's result has arrived. */
    private static void await(BooleanSupplier done) {
        // At most 500 rounds of idling plus a 10 ms sleep, so a load that never ends fails after
        // about five seconds instead of hanging; the sleep gives the loader's background thread
        // time to post its result to the main looper.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Turns a timeout into a test failure rather than a silent pass.
        assertTrue(done.getAsBoolean());
    }

    private ActivityController<SleepSettingsActivity> open() {
        // setup() runs the activity through create, start, resume and visible; the wait then
        // treats a non-null sleepTimePref as the sign that the loaded settings are on screen.
        ActivityController<SleepSettingsActivity> c = Robolectric.buildActivity(SleepSettingsActivity.class).setup();
        await(() -> c.get().sleepTimePref != null);
        return c;
    }

    /**
     * row is the view id of the row to click, such as R.id.sleep_time; the click opens
     * timePickerDialog, the hour and minute are set on timePicker, and the positive button
     * confirms before the looper runs any posted work.
     */
    private static void pickTime(SleepSettingsActivity a, int row, int hour, int minute) {
        a.findViewById(row).performClick();
        a.timePicker.setCurrentHour(hour);
        a.timePicker.setCurrentMinute(minute);
        a.timePickerDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * row is the id of an option inside the most recently shown dialog, such as R.id.lock_view or
     * R.id.pop_window.
     */
    private static void pickRemindMode(SleepSettingsActivity a, int row) {
        a.findViewById(R.id.remind_mode).performClick();
        ShadowDialog.getLatestDialog().findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int preview(SleepSettingsActivity a) {
        // Returns the drawable resource id the background was created from, so tests can compare
        // it with R.drawable ids.
        return shadowOf(a.lockImage.getBackground()).getCreatedFromResId();
    }

    private SleepAttrItem serviceSleepAttr() {
        // The settings the service currently holds, read from its private field by reflection.
        return ReflectionHelpers.getField(service, "sleepAttr");
    }

    @Test
    public void changedSettingsAreStoredAndReReadByTheService() {
        ActivityController<SleepSettingsActivity> c = open();
        SleepSettingsActivity a = c.get();
        // A fresh database gives the default bedtime 23:00 with the sleep_set switch on.
        assertEquals("23:00", a.attrItem.sleepTime);
        assertTrue(a.<com.dalrira.healthguard.view.QKSwitchPreference>findViewById(R.id.sleep_set).isSwitchButtonChecked());

        // One click turns the enabled switch off, which the stored row shows as iSwitch=false.
        a.findViewById(R.id.enabledswitch).performClick();
        pickTime(a, R.id.sleep_time, 22, 30);
        pickTime(a, R.id.unlock_time, 7, 5);
        pickRemindMode(a, R.id.lock_view);
        // Leaving the screen is what saves: the expected string shows 22:30 and the zero-padded
        // 07:05 from the picker, and Lock_Time from the lock_view option.
        c.pause().stop().destroy();

        SleepAttrItem stored = SleepDbHelper.getLastSleepAttr(app);
        assertEquals("SleepAttr > iSwitch=false, sleepTime=22:30, remindMode=Lock_Time, unlockTime=07:05, islock=false",
                stored.toString());
        // Equal strings show the service re-read exactly the stored settings.
        assertEquals(stored.toString(), serviceSleepAttr().toString());
    }

    @Test
    public void theSwitchOfThe360UiRowIsStoredToo() {
        // With this system property, the screen uses a QkSwitch for enabledswitch; one click on it
        // must also be stored as off.
        ShadowSystemProperties.override("ro.build.uiversion", "360UI:V2.0");
        ActivityController<SleepSettingsActivity> c = open();
        assertTrue(c.get().findViewById(R.id.enabledswitch) instanceof com.dalrira.android.widget.QkSwitch);
        c.get().findViewById(R.id.enabledswitch).performClick();
        c.pause().stop().destroy();

        assertFalse(SleepDbHelper.getLastSleepAttr(app).iSwitch);
        assertFalse(serviceSleepAttr().iSwitch);
    }

    @Test
    public void previewFollowsTheLauncherWidgetAndTheMode() {
        // With a placed widget the preview is the widget image; it is awaited because it may
        // arrive after the load.
        launcher.widgetPlaced = true;
        SleepSettingsActivity a = open().get();
        await(() -> preview(a) == R.drawable.sleep_mode_widget_img);

        launcher.widgetPlaced = false;
        pickRemindMode(a, R.id.lock_view);
        // Once the widget is gone, lock mode shows the lock image right after the looper idles,
        // with the remind title visible.
        assertEquals(R.drawable.sleep_mode_lock_img, preview(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.sleep_remind_title).getVisibility());
        pickRemindMode(a, R.id.pop_window);
        // Pop-window mode switches to the remind image, which may arrive later, and hides the
        // title as INVISIBLE rather than GONE.
        await(() -> preview(a) == R.drawable.sleep_mode_remind_img);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.sleep_remind_title).getVisibility());
    }

    @Test
    public void aQuickBackBeforeLoadingDoesNotCrash() {
        // An executor that drops every task: no AsyncTask ever runs, so the activity is torn down
        // before its load ends, and the test passes if nothing throws.
        ShadowPausedAsyncTask.overrideExecutor(r -> { });
        Robolectric.buildActivity(SleepSettingsActivity.class).setup().pause().stop().destroy();
    }

    @Test
    public void homeClosesTheOpenDialogs() {
        SleepSettingsActivity a = open().get();
        a.findViewById(R.id.remind_mode).performClick();
        // Kept before the time picker opens, since that dialog then becomes the latest one.
        Dialog remind = ShadowDialog.getLatestDialog();
        a.findViewById(R.id.sleep_time).performClick();

        // The broadcast sent when home is pressed, with reason "homekey"; after the looper runs,
        // both dialogs must be dismissed.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(remind.isShowing());
        assertFalse(a.timePickerDialog.isShowing());
    }

    @Test
    public void aNewPickerStartsInTheTwelveHourViewAtTheTimeOfDay() {
        // Saved so the finally block restores it even when an assertion fails.
        TimeZone zone = TimeZone.getDefault();
        long minute = 60 * 1000L;
        try {
            for (int hour : new int[] {15, 0, 1}) {
                // A zone in which it is now half past this hour.
                TimeZone.setDefault(new SimpleTimeZone((int) Math.floorMod((hour * 60 + 30) * minute
                        - System.currentTimeMillis(), 1440 * minute), "half past " + hour));
                // A new TimePicker starts at the current local time; with the offset above, for
                // hour 15 the local time is 15:30, and for hour 0 it is 00:30, where the picker
                // must report 0 rather than 12.
                assertEquals(hour, new TimePicker(app).getCurrentHour());
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
