/*
 * Writes screen sessions for yesterday and two days back, binds a real service, opens
 * HistoryRecordActivity and waits until all 60 days are loaded. Tests then tap day bars by
 * position, counting back from the right, and check the header's figures and comparison text, the
 * screen a figure block opens, the back control and how far a slow drag scrolls. An instance
 * initializer moves the default zone so local time is near noon, and the teardown restores it.
 */
package com.dalrira.healthguard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dalrira.healthguard.R;
import com.dalrira.healthguard.db.ScreenOnOffDb;
import com.dalrira.healthguard.model.PageTag;
import com.dalrira.healthguard.service.HealthGuardService;
import com.dalrira.healthguard.util.TimeDateUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * The 60-day browser as the main screen opens it, bound to the service that reads the sessions.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryBrowserTest {
    private static final long MIN = 60 * 1000L;
    private static final long HOUR = 60 * MIN;
    private final Application app = RuntimeEnvironment.getApplication();
    private final TimeZone zone = TimeZone.getDefault();
    {
        // Set before the fields below read the day: it is about midday now, so no test runs across midnight.
        TimeZone.setDefault(new SimpleTimeZone((int) (720 * MIN - System.currentTimeMillis() % (1440 * MIN)), "noon"));
    }
    /**
     * Base times for the sessions below, read in the shifted zone since field initializers run in
     * order.
     */
    private final long yesterday = TimeDateUtil.getCertainClockMillis(Calendar.getInstance(), -1);
    private final long twoDaysBack = TimeDateUtil.getCertainClockMillis(Calendar.getInstance(), -2);
    private HistoryRecordActivity activity;

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Before
    public void openWithTwoRecordedDays() throws Exception {
        // Two days back: one 10-minute session at 09:00.
        ScreenOnOffDb.saveScreenOnOff(app, twoDaysBack + 9 * HOUR, twoDaysBack + 9 * HOUR + 10 * MIN, false);
        ScreenOnOffDb.saveScreenOnOff(app, yesterday + 8 * HOUR, yesterday + 8 * HOUR + 30 * MIN, false);
        // Yesterday: 30 min at 08:00 and 15 min at 20:00, 45 min in all.
        ScreenOnOffDb.saveScreenOnOff(app, yesterday + 20 * HOUR, yesterday + 20 * HOUR + 15 * MIN, false);
        Intent bind = new Intent(app, HealthGuardService.class);
        // Built after the data, so its start-up work sees these rows.
        HealthGuardService service = Robolectric.buildService(HealthGuardService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, HealthGuardService.class),
                service.onBind(bind));
        // The service closes its own start-up session on its thread: done here, not in the next test.
        shadowOf(ReflectionHelpers.<Handler>getField(service, "usageHandler").getLooper()).idle();

        activity = Robolectric.buildActivity(HistoryRecordActivity.class).setup().get();
        // Polls every 20 ms for up to 20 s, idling the main looper so the loaded days reach the
        // activity.
        long deadline = System.currentTimeMillis() + 20000;
        while (activity.historyItems == null || activity.historyItems.size() < 60) {
            assertTrue("60 days loaded", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void pickingADayFillsTheHeaderWithItsFiguresAndComparison() {
        // Today is shown first: (next to) nothing used, less than yesterday.
        assertEquals(TimeDateUtil.formatMonthDay(TimeDateUtil.getTodayStartMillis()), text(R.id.ymd));
        // Only the leading 4 of the difference is checked, so a few seconds of use today cannot
        // change the result against yesterday's 45 min.
        assertTrue(text(R.id.detail_use_desc), text(R.id.detail_use_desc).contains("Less than the day before by4"));

        // One day back: yesterday's bar.
        tap(activity.historyRecordView, 1);

        assertEquals(TimeDateUtil.formatMonthDay(yesterday), text(R.id.ymd));
        // 45 min against the 10 min of the day before: 35 min more.
        assertEquals("Total use45 min More than the day before by35 min", text(R.id.detail_use_desc));
        assertEquals("2 times", text(R.id.fraquence_user));
        // No app rows were written, so no apps.
        assertEquals("0 apps", text(R.id.app_user));
        // The longest of yesterday's sessions, 30 min.
        assertEquals("30  min", text(R.id.time_user));
    }

    @Test
    public void aFigureBlockOpensItsScreenWithThePickedDay() {
        // Two days back; the fraquence block then opens that day.
        tap(activity.historyRecordView, 2);
        activity.findViewById(R.id.fraquence_user_layout).performClick();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScreenOnOffHistoryActivity.class.getName(), opened.getComponent().getClassName());
        PageTag tag = opened.getParcelableExtra("key_activity_intent_fraquence_use");
        // The tag carries 2 and runs from twoDaysBack to the value getNextCertainClockMillis gives
        // for the same offset.
        assertEquals(new PageTag(2, twoDaysBack, TimeDateUtil.getNextCertainClockMillis(Calendar.getInstance(), -2)), tag);

        activity.findViewById(R.id.history_record).performClick();
        // The history_record control finishes the browser.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSlowDragMovesTheDayBarsAsFarAsTheFinger() {
        View bars = activity.historyRecordView;
        long t = SystemClock.uptimeMillis();
        bars.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int i = 1; i <= 211; i++) {
            // 211 moves of 0.9 px, 1 ms apart: slow steps that end 189.9 px to the right of the
            // start.
            bars.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 10 + 0.9f * i, 10, 0));
        }
        bars.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 10 + 0.9f * 211, 10, 0));
        // Dragged right 190 px: older days come in from the left.
        assertEquals(-190, bars.getScrollX(), 1);
    }

    /** Taps the middle of the slot of the day that many days back (today is drawn at the right). */
    private void tap(View view, int daysBack) {
        // Each day's slot is 48 dp wide, converted to pixels.
        float slot = 48 * view.getResources().getDisplayMetrics().density;
        // The middle of the slot daysBack from the right: with a 480 px width at density 1, one
        // day back gives 480 − 1.5 × 48 = 408.
        float x = view.getWidth() - (daysBack + 0.5f) * slot;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        // The finger lifts 50 ms later at the same spot, so the bars get a tap and not a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 10, 0));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
