/*
 * Opens the use-time, screen on/off and app-usage detail screens for yesterday's PageTag over
 * sessions and app rows written straight into the database, and checks their lists, descriptions,
 * chart labels and icon grids. Other tests check that a swipe from the left edge finishes a screen
 * and that the building screen's back arrow closes it. Loads are asynchronous, so await polls a
 * condition while advancing the main looper. As in the other screen tests, an instance initializer
 * moves the default zone so local time is near noon, and the teardown restores it.
 */
package com.dalrira.healthguard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrira.healthguard.HealthGuardApplication;
import com.dalrira.healthguard.R;
import com.dalrira.healthguard.db.AppUsageDao;
import com.dalrira.healthguard.db.ScreenOnOffDb;
import com.dalrira.healthguard.model.AppUsageInfo;
import com.dalrira.healthguard.model.PageTag;
import com.dalrira.healthguard.service.HealthGuardService;
import com.dalrira.healthguard.util.TimeDateUtil;
import com.dalrira.healthguard.view.FixedGridLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The day-detail screens opened with a day's PageTag, over data recorded as the service records it.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {
    private static final long MIN = 60 * 1000L;
    private static final long HOUR = 60 * MIN;
    private final Application app = RuntimeEnvironment.getApplication();
    private final TimeZone zone = TimeZone.getDefault();
    {
        // Set before the fields below read the day: it is about midday now, so no test runs across midnight.
        TimeZone.setDefault(new SimpleTimeZone((int) (720 * MIN - System.currentTimeMillis() % (1440 * MIN)), "noon"));
    }
    /**
     * Start of today, read in the shifted zone because field initializers run in order.
     */
    private final long today = TimeDateUtil.getTodayStartMillis();
    private final long day = TimeDateUtil.getStartOfDayRolledMillis(Calendar.getInstance(), -1);
    /**
     * Yesterday from its start to the end the util gives for the same offset; each screen gets it
     * through its own extra key.
     */
    private final PageTag yesterday = new PageTag(1, day,
            TimeDateUtil.getEndOfDayRolledMillis(Calendar.getInstance(), -1));

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * Each round advances the main looper clock by 10 ms and then sleeps, up to 500 rounds, so
     * posted delays expire and worker threads get time.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Expected texts come from the same formatter the screens use, so no duration format is
     * written out in the test.
     */
    private String duration(long millis) {
        return HealthGuardApplication.getInstance().formatDuration(millis);
    }

    @Test
    public void useTimeShowsTheDaysSessionsAndReloadsForAPickedDay() throws Exception {
        // Yesterday 08:00–08:10 and 20:00–20:45, and one 5-minute session today at 00:30 that must
        // stay off yesterday's list.
        ScreenOnOffDb.saveScreenOnOff(app, day + 8 * HOUR, day + 8 * HOUR + 10 * MIN, false);
        ScreenOnOffDb.saveScreenOnOff(app, day + 20 * HOUR, day + 20 * HOUR + 45 * MIN, false);
        ScreenOnOffDb.saveScreenOnOff(app, today + 30 * MIN, today + 35 * MIN, false);
        final UseTimeHistoryActivity a = Robolectric.buildActivity(UseTimeHistoryActivity.class,
                new Intent().putExtra("key_activity_intent_time_use", yesterday)).setup().get();
        final ListView list = (ListView) a.findViewById(R.id.history_list_view);
        // Two rows for yesterday, with the description naming 45 min, the later and longer of the
        // two.
        await(() -> list.getCount() == 2
                && text(a, R.id.description_textview).contains(duration(45 * MIN)));

        // The date bar opens the last seven days; the last entry is today.
        a.findViewById(R.id.top_bar_date_selector_container).performClick();
        ViewGroup days = (ViewGroup) a.findViewById(R.id.date_selector_contens);
        // Seven days, oldest first, so child 6 is today.
        assertEquals(7, days.getChildCount());
        days.getChildAt(6).performClick();
        // Today has only its 5-minute session.
        await(() -> list.getCount() == 1
                && text(a, R.id.description_textview).contains(duration(5 * MIN)));
        assertEquals(app.getString(R.string.date_today), text(a, R.id.date_selector_show_date_textview));
    }

    @Test
    public void screenOnOffShowsUnlocksAndMarksTheMidnightSplit() throws Exception {
        // An ordinary 10-minute session at 08:00 yesterday.
        ScreenOnOffDb.saveScreenOnOff(app, day + 8 * HOUR, day + 8 * HOUR + 10 * MIN, false);
        // Closed by the midnight tick, 2 s before the day ends.
        ScreenOnOffDb.saveScreenOnOff(app, day + 23 * HOUR, today - 2000, true);
        // The service is built after the data is written, so its start-up work runs over these
        // rows.
        Intent bind = new Intent(app, HealthGuardService.class);
        HealthGuardService service = Robolectric.buildService(HealthGuardService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, HealthGuardService.class),
                service.onBind(bind));
        // Its start-up work runs on its own thread: done here, it cannot reach the next test's database.
        shadowOf(ReflectionHelpers.<Handler>getField(service, "usageHandler").getLooper()).idle();
        final ScreenOnOffHistoryActivity a = Robolectric.buildActivity(ScreenOnOffHistoryActivity.class,
                new Intent().putExtra("key_activity_intent_fraquence_use", yesterday)).setup().get();
        final ListView list = (ListView) a.findViewById(R.id.history_list_view);
        // The expected text is built from the database's own count for the same span, so the test
        // does not fix that number.
        final String unlocks = app.getString(R.string.screen_on_off_history_keyguard_unlock_times_desc_format,
                ScreenOnOffDb.getScreenOnCount(app, yesterday.getStartTime(), yesterday.getEndTime()));
        // Two rows: the session closed at midnight and the morning one.
        await(() -> list.getCount() == 2 && text(a, R.id.description_textview).equals(unlocks));

        View fake = list.getAdapter().getView(0, null, list);
        // The session closed by the midnight tick shows 24:00 as its end, not 23:59, and comes
        // first, so the list runs latest first.
        assertEquals("23:00", text(fake, R.id.list_item_screen_on_time));
        assertEquals("24:00", text(fake, R.id.list_item_screen_off_time));
        View real = list.getAdapter().getView(1, null, list);
        // The morning session keeps its real end time.
        assertEquals("08:10", text(real, R.id.list_item_screen_off_time));
    }

    @Test
    public void screenOnOffDateBarPicksAnotherDay() throws Exception {
        // Only yesterday has a session and no service runs here, so today has no rows.
        ScreenOnOffDb.saveScreenOnOff(app, day + 8 * HOUR, day + 8 * HOUR + 10 * MIN, false);
        final ScreenOnOffHistoryActivity a = Robolectric.buildActivity(ScreenOnOffHistoryActivity.class,
                new Intent().putExtra("key_activity_intent_fraquence_use", yesterday)).setup().get();
        final ListView list = (ListView) a.findViewById(R.id.history_list_view);
        await(() -> list.getCount() == 1);

        a.findViewById(R.id.top_bar_date_selector_container).performClick();
        ViewGroup days = (ViewGroup) a.findViewById(R.id.date_selector_contens);
        days.getChildAt(6).performClick();
        await(() -> list.getCount() == 0);
        // The date bar's label turns to the word for today.
        assertEquals(app.getString(R.string.date_today), text(a, R.id.date_selector_show_date_textview));
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Builds one app row that starts at begin and stays in the foreground for millis.
     */
    private static AppUsageInfo usage(String pkg, long begin, long millis) {
        AppUsageInfo info = new AppUsageInfo();
        info.mPackageName = pkg;
        info.mBeginTimeStamp = begin;
        info.mEndTimeStamp = begin + millis;
        info.mLastTimeUsed = begin;
        info.mTotalTimeInForeground = millis;
        info.mLaunchCount = 1;
        // Whole hours since the epoch, not millis.
        info.mBeginTimeStampInHour = begin / HOUR;
        info.isScreenOn = 1;
        return info;
    }

    @Test
    public void appUsageChartsTheDaysAppsAndTheirSlots() throws Exception {
        ArrayList<AppUsageInfo> rows = new ArrayList<>();
        // Maps for 10 min in the 09:00 slot.
        rows.add(usage("com.example.maps", day + 9 * HOUR, 10 * MIN));
        // Two uses in one two-hour slot (separate hours): counted once each.
        rows.add(usage("com.example.mail", day + 13 * HOUR + 10 * MIN, 5 * MIN));
        rows.add(usage("com.example.mail", day + 14 * HOUR + 10 * MIN, 3 * MIN));
        // A package the screen hides, used longest.
        rows.add(usage("com.yulong.android.coolsafe", day + 13 * HOUR, 60 * MIN));
        // The hidden package's 60 minutes are the largest figure, but must not reach the chart.
        AppUsageDao.insertAppUsageBatch(app, rows);
        final AppUsageDetailActivity a = Robolectric.buildActivity(AppUsageDetailActivity.class,
                new Intent().putExtra("key_activity_intent_app_use", yesterday)).setup().get();
        final ViewGroup timeline = (ViewGroup) a.findViewById(R.id.app_usage_flow_detail);
        // Rows appear in the timeline once the load has finished.
        await(() -> timeline.getChildCount() > 0);

        // Largest in the middle, the next to its left; the rest stay hidden.
        assertEquals("10", text(a, R.id.label_top_3));
        // Mail's two uses add up to 5 + 3 = 8 and stand left of maps' 10; only these two show.
        assertEquals("8", text(a, R.id.label_top_2));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.label_top_4).getVisibility());
        // Latest slot first, then the placeholder row.
        assertEquals(3, timeline.getChildCount());
        View afternoon = timeline.getChildAt(0);
        assertEquals("－13:00", text(afternoon, R.id.textView1));
        // Only mail shows in the 13:00 slot, once for both its uses; the hidden package gets no
        // icon.
        assertEquals(1, ((ViewGroup) afternoon.findViewById(R.id.fix_grid_container)).getChildCount());
        assertEquals("－09:00", text(timeline.getChildAt(1), R.id.textView1));
    }

    /** The app usage screen of yesterday, with the given number of apps used in its 09:00 slot. */
    private FixedGridLayout nineOClockIcons(int apps) throws Exception {
        ArrayList<AppUsageInfo> rows = new ArrayList<>();
        for (int i = 0; i < apps; i++) {
            rows.add(usage("com.example.app" + i, day + 9 * HOUR + i * MIN, MIN));
        }
        AppUsageDao.insertAppUsageBatch(app, rows);
        final AppUsageDetailActivity a = Robolectric.buildActivity(AppUsageDetailActivity.class,
                new Intent().putExtra("key_activity_intent_app_use", yesterday)).setup().get();
        final ViewGroup timeline = (ViewGroup) a.findViewById(R.id.app_usage_flow_detail);
        // Waits for the timeline rows to appear.
        await(() -> timeline.getChildCount() > 0);
        // A frame lays the new rows out.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // With one slot, the latest-first order puts it at child 0.
        return (FixedGridLayout) timeline.getChildAt(0).findViewById(R.id.fix_grid_container);
    }

    @Test
    public void aSlotIsTallEnoughForAllItsRowsOfIcons() throws Exception {
        FixedGridLayout grid = nineOClockIcons(25);
        // Six 40 px cells fit a row, so 25 icons take five rows.
        assertEquals(6, grid.getWidth() / 40);
        // 25 icons at six per row need ceil(25 / 6) = 5 rows, so 5 × 40 = 200 px.
        assertEquals(5 * 40, grid.getHeight());
    }

    @Test
    @Config(qualifiers = "ar")
    public void rightToLeftIconsStartEachRowAtTheRight() throws Exception {
        // Seven icons: six fill the first row and the seventh opens the second.
        FixedGridLayout grid = nineOClockIcons(7);
        // Six icons fill the first row; the seventh starts the next one where the first started.
        assertEquals(grid.getChildAt(0).getLeft(), grid.getChildAt(6).getLeft());
    }

    @Test
    public void swipeFromTheLeftEdgeClosesTheScreen() {
        // The screen's loads play no part here: left running, they would outlive the test.
        ShadowPausedAsyncTask.overrideExecutor(r -> { });
        // Built after the executor takes and drops every AsyncTask, so no load runs.
        Activity a = Robolectric.buildActivity(UseTimeHistoryActivity.class,
                new Intent().putExtra("key_activity_intent_time_use", yesterday)).setup().get();
        // Lets what the screen posts while opening run before the gesture begins.
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        View decor = a.getWindow().getDecorView();
        // Down at x = 2, inside the left edge.
        touch(decor, MotionEvent.ACTION_DOWN, 2);
        // 25 moves of 10 px, 40 ms apart: 240 px in about a second, ending at x = 252.
        for (int x = 12; x <= 252; x += 10) {
            ShadowLooper.idleMainLooper(40, TimeUnit.MILLISECONDS);
            touch(decor, MotionEvent.ACTION_MOVE, x);
        }
        // A pause before lifting, so the release comes after the finger has stopped.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        touch(decor, MotionEvent.ACTION_UP, 252);
        // Forty draws 16 ms apart, about 640 ms, so any animation advanced by drawing runs to its
        // end.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
                Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            decor.draw(canvas);
        }
        // The swipe must have finished the screen.
        assertTrue(a.isFinishing());
    }

    private static void touch(View decor, int action, int x) {
        long now = SystemClock.uptimeMillis();
        // Every touch is at mid-height, and the event is recycled once dispatched.
        MotionEvent ev = MotionEvent.obtain(now, now, action, x, decor.getHeight() / 2f, 0);
        decor.dispatchTouchEvent(ev);
        ev.recycle();
    }

    @Test
    public void buildingOpensFromItsIntentAndItsBackArrowClosesIt() {
        BuildingActivity a = Robolectric.buildActivity(BuildingActivity.class,
                new Intent(app, BuildingActivity.class)).setup().get();
        View bar = a.getWindow().getDecorView();
        // The title comes from the building string.
        assertEquals(app.getString(R.string.building), text(bar, R.id.topbar_title));
        bar.findViewById(R.id.topbar_back).performClick();
        // The back arrow finishes the screen.
        assertTrue(a.isFinishing());
    }
}
