/*
 * Drives the main screen with a real HealthGuardService bound in place of the system binding,
 * after writing two screen sessions and two app launches for today straight into the database.
 * Loading runs off the main thread, so setup and several tests poll with waitFor until the screen
 * shows the expected figures. Tests read the ring's private fields by reflection, the list rows,
 * the intents the screen starts, the service's callback field and the media store rows that
 * sharing writes. An instance initializer shifts the default time zone so local time is near noon,
 * and the teardown drains the service's handler looper and restores the zone.
 */
package com.dalrira.healthguard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrira.healthguard.activity.HistoryRecordActivity;
import com.dalrira.healthguard.activity.SleepSettingsActivity;
import com.dalrira.healthguard.activity.UseTimeHistoryActivity;
import com.dalrira.healthguard.db.AppGuideDbUtil;
import com.dalrira.healthguard.db.AppUsageDao;
import com.dalrira.healthguard.db.ScreenOnOffDb;
import com.dalrira.healthguard.model.AppUsageInfo;
import com.dalrira.healthguard.model.PageTag;
import com.dalrira.healthguard.model.history.HistoryRecordItem.RecordItem;
import com.dalrira.healthguard.model.mainpage.EnterMainInfo;
import com.dalrira.healthguard.model.mainpage.MainPageListItemAdapter.ListItem;
import com.dalrira.healthguard.service.HealthGuardService;
import com.dalrira.healthguard.util.TimeDateUtil;
import com.dalrira.healthguard.view.PageInfoColorView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.Supplier;

import media.MediaStoreProvider;

/**
 * The main screen as the startup screen opens it, with the service bound and today recorded.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private static final long MIN = 60 * 1000L;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so the teardown can restore the JVM-wide default that the initializer replaces.
     */
    private final TimeZone zone = TimeZone.getDefault();
    {
        // Set before the fields below read the day: it is about midday now, so no test runs across midnight.
        TimeZone.setDefault(new SimpleTimeZone((int) (720 * MIN - System.currentTimeMillis() % (1440 * MIN)), "noon"));
    }
    /**
     * The raw offset is 720 min minus the current UTC time of day, so local time comes out at
     * 12:00: at 03:00 UTC the offset is +9 h. Field initializers run in textual order, so this
     * already reads the shifted zone.
     */
    private final long day = TimeDateUtil.getTodayStartMillis();
    private MainActivity activity;
    private HealthGuardService service;

    /**
     * The service must be bound before the activity is built, and the data written before it,
     * because the screen loads today as it opens.
     */
    @Before
    public void openWithTodayRecorded() throws Exception {
        // The screen is off while the service starts, so it opens no session of its own.
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
        service = Robolectric.buildService(HealthGuardService.class).create().get();
        // Any bindService for this component now gets this service's binder, so the screen talks
        // to the real service object.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, HealthGuardService.class),
                service.onBind(null));
        // Two sessions, 70 and 55 minutes, and two apps launched.
        ScreenOnOffDb.saveScreenOnOff(app, day + 60 * MIN, day + 130 * MIN, false);
        // Sessions 01:00–02:10 and 03:00–03:55 after the day's start: 125 min in all, the 2 h 5
        // min the ring test expects.
        ScreenOnOffDb.saveScreenOnOff(app, day + 180 * MIN, day + 235 * MIN, false);
        ArrayList<AppUsageInfo> usage = new ArrayList<>();
        usage.add(usage("com.example.mail", day + 61 * MIN));
        usage.add(usage("com.example.maps", day + 181 * MIN));
        AppUsageDao.insertAppUsageBatch(app, usage);

        // An empty EnterMainInfo, and a history list with one RecordItem that the ring passes on
        // when clicked.
        Intent intent = new Intent(app, MainActivity.class)
                .putExtra("key_enter_main_info", new EnterMainInfo())
                .putParcelableArrayListExtra("key_enter_history_info", new ArrayList<>(List.of(new RecordItem())));
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Row 0 counting two sessions shows today's data has reached the adapter.
        waitFor(() -> ((ListItem) activity.listAdapter.getItem(0)).amount == 2);
    }

    /** The service works on its own thread (start-up, broadcasts): finish that here, not in the next test. */
    @After
    public void finishServiceWork() {
        // Runs whatever the service still has queued on its own thread, so that work cannot write
        // into the next test's database.
        shadowOf(ReflectionHelpers.<Handler>getField(service, "usageHandler").getLooper()).idle();
        TimeZone.setDefault(zone);
    }

    @Test
    public void ringAndRowsShowToday() {
        PageInfoColorView ring = activity.findViewById(R.id.page_info_color_view);
        // 125 min split into 2 hours and 5 minutes.
        assertEquals(2, (int) ReflectionHelpers.getField(ring, "mHours"));
        assertEquals(5, (int) ReflectionHelpers.getField(ring, "mMinutes"));
        // Over two hours: the yellow band.
        assertEquals(1, (int) ReflectionHelpers.getField(ring, "mScaleColor"));
        String period = ((TextView) activity.findViewById(R.id.page_tip_time_textview)).getText().toString();
        // Only the shape of the period is checked, such as two whole hours joined by an en dash,
        // since the hours depend on the clock.
        assertTrue(period, period.matches("\\d\\d:00–\\d\\d:00"));

        ListView list = activity.findViewById(R.id.history_list_view);
        // Rows give the session count, the app count and the longest session, 70 min shown as "1
        // h10 min".
        assertEquals("2 times", rowText(list, 0));
        assertEquals("2 apps", rowText(list, 1));
        assertEquals("1 h10 min", rowText(list, 2));
    }

    @Test
    public void theRingsGlowsHaveTheirBandsAtTheComputedStops() {
        PageInfoColorView ring = activity.findViewById(R.id.page_info_color_view);
        // The stops the view computed must be the positions held by the gradient it built, read
        // from the shader's own field.
        assertArrayEquals(ReflectionHelpers.<float[]>getField(ring, "mArcIndicatorRadialColorStop"),
                ReflectionHelpers.getField(ReflectionHelpers.getField(ring, "mRadialGradientForIndicator"), "mPositions"), 0f);
        assertArrayEquals(ReflectionHelpers.<float[]>getField(ring, "mArcShadowColorStop"),
                ReflectionHelpers.getField(ReflectionHelpers.getField(ring, "mYellowRadialGradientForArcShadow"), "mPositions"), 0f);
    }

    @Test
    public void theServicesRefreshesShowNewSessions() throws Exception {
        PageInfoColorView ring = activity.findViewById(R.id.page_info_color_view);
        // A 10-minute session at 05:00, written without the screen being told.
        ScreenOnOffDb.saveScreenOnOff(app, day + 300 * MIN, day + 310 * MIN, false);
        // An unlock refreshes the ring; a clock change reloads the whole day.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        // 125 + 10 = 135 min, so the ring's minutes go from 5 to 15.
        waitFor(() -> (int) ReflectionHelpers.getField(ring, "mMinutes") == 15);
        ScreenOnOffDb.saveScreenOnOff(app, day + 400 * MIN, day + 500 * MIN, false);
        // A 100-minute session, longer than the 70 min row 2 showed before.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        // Row 2 is stored in millis, so the reload is seen once it holds 100 min.
        waitFor(() -> ((ListItem) activity.listAdapter.getItem(2)).amount == 100 * MIN);
    }

    @Test
    public void aRowOpensItsScreenWithTheTagAndTheRingTheLoadedDays() {
        ((ListView) activity.findViewById(R.id.history_list_view)).performItemClick(null, 2, 2);
        // Row 2, the longest session, opens the use-time history screen.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(UseTimeHistoryActivity.class.getName(), started.getComponent().getClassName());
        PageTag tag = started.getParcelableExtra("key_activity_intent_time_use");
        // The tag starts at today's start in the shifted zone.
        assertEquals(day, tag.getStartTime());

        activity.findViewById(R.id.page_info_color_view).performClick();
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(HistoryRecordActivity.class.getName(), started.getComponent().getClassName());
        // The one RecordItem from the opening intent is forwarded unchanged in size.
        assertEquals(1, started.getParcelableArrayListExtra("key_enter_history_info").size());
    }

    @Test
    public void aClosedScreenIsNoLongerTheServicesListener() {
        ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(activity);
        // Destroying the screen must clear the service's callback field.
        assertNull(ReflectionHelpers.getField(service, "callback"));
    }

    @Test
    public void settingsClearTheSleepGuideBadge() {
        View badge = activity.findViewById(R.id.main_top_bar_icon);
        // The badge shows at first, as the fresh database has not recorded the sleep guide as
        // seen.
        assertEquals(View.VISIBLE, badge.getVisibility());
        activity.findViewById(R.id.main_top_bar_setting).performClick();
        assertEquals(View.GONE, badge.getVisibility());
        assertEquals(SleepSettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The cleared state is stored, not only the view hidden.
        assertFalse(AppGuideDbUtil.isSleepGuideNeeded(app));
    }

    @Test
    public void shareSavesTheScreenAndOpensTheChooser() throws Exception {
        // Registers this store under the "media" authority, so MediaStore inserts from the screen
        // land in it and can be looked up by id.
        MediaStoreProvider store = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        activity.findViewById(R.id.main_top_bar_share).performClick();
        // Saving and sharing finish asynchronously; the chooser showing up marks the end.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI ends in the row id, which finds the row the screen inserted.
        ContentValues row = store.images.get(ContentUris.parseId(image));
        assertEquals("image/png", row.getAsString(MediaStore.Images.ImageColumns.MIME_TYPE));
        File file = new File(row.getAsString(MediaStore.Images.ImageColumns.DATA));
        assertTrue(file.length() > 0);
        // The recorded size must match the bytes actually written to the file.
        assertEquals(file.length(), (long) row.getAsLong(MediaStore.Images.ImageColumns.SIZE));
    }

    /** A store whose files cannot be written, as when the storage is full. */
    public static class FullStore extends MediaStoreProvider {
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            throw new FileNotFoundException("No space left on device");
        }
    }

    @Test
    public void aScreenshotThatCannotBeWrittenIsNotShared() throws Exception {
        // Takes the place of the normal store for this test only.
        Robolectric.setupContentProvider(FullStore.class, "media");
        activity.findViewById(R.id.main_top_bar_share).performClick();
        String failed = activity.getString(R.string.save_screenshot_failed);
        // The failure toast is the sign that the screen gave up.
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        // No chooser or any other screen may start after a failed write.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Builds a fresh row from the adapter, so the text is there even if the list has not laid the
     * row out.
     */
    private String rowText(ListView list, int position) {
        return ((TextView) activity.listAdapter.getView(position, null, list)
                .findViewById(R.id.main_page_list_item_usage)).getText().toString();
    }

    /** Work runs on the task manager's pool and on AsyncTask threads, and comes back on the main looper. */
    private static void waitFor(Supplier<Boolean> done) throws Exception {
        // Up to 500 rounds of 10 ms, about 5 s: sleeping lets the worker threads run, and idling
        // the main looper delivers what they posted back.
        for (int i = 0; i < 500 && !done.get(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition never held within the rounds.
        assertTrue(done.get());
    }

    private AppUsageInfo usage(String pkg, long start) {
        AppUsageInfo info = new AppUsageInfo();
        info.mPackageName = pkg;
        info.mBeginTimeStamp = start;
        info.mEndTimeStamp = start + MIN;
        info.mLastTimeUsed = start + MIN;
        info.mTotalTimeInForeground = MIN;
        info.mLaunchCount = 1;
        // Rounds down to the whole hour after the day's start: 61 min gives 60 min, 181 min gives
        // 180 min.
        info.mBeginTimeStampInHour = day + (start - day) / (60 * MIN) * 60 * MIN;
        info.isScreenOn = 1;
        return info;
    }
}
