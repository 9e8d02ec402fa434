package com.dalrira.healthguard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.dalrira.healthguard.MainActivity;
import com.dalrira.healthguard.R;
import com.dalrira.healthguard.db.ScreenOnOffDb;
import com.dalrira.healthguard.model.mainpage.EnterMainInfo;
import com.dalrira.healthguard.service.HealthGuardService;
import com.dalrira.healthguard.util.TimeDateUtil;
import com.dalrira.healthguard.view.Indicator;
import com.dalrira.healthguard.view.PageScrollGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * The launcher screen, started from the launcher intent with the service bound, on to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    private static final long MIN = 60 * 1000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private final TimeZone zone = TimeZone.getDefault();
    {
        // Set before the fields below read the day: it is about midday now, so no test runs across midnight.
        TimeZone.setDefault(new SimpleTimeZone((int) (720 * MIN - System.currentTimeMillis() % (1440 * MIN)), "noon"));
    }
    private final long day = TimeDateUtil.getTodayStartMillis();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Before
    public void bindService() {
        // The screen is off while the service starts, so it opens no session of its own.
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
        HealthGuardService service = Robolectric.buildService(HealthGuardService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, HealthGuardService.class),
                service.onBind(null));
        // Its start-up work runs on its own thread: done here, it cannot reach the next test's database.
        shadowOf(ReflectionHelpers.<Handler>getField(service, "usageHandler").getLooper()).idle();
        ScreenOnOffDb.saveScreenOnOff(app, day + 60 * MIN, day + 80 * MIN, false);
    }

    @Test
    public void launcherIntentWithoutGuideOpensMainWithTodaysFigures() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage("com.dalrira.healthguard");
        assertEquals(StartupWizardActivity.class.getName(), launch.getComponent().getClassName());
        StartupWizardActivity activity = Robolectric.buildActivity(StartupWizardActivity.class, launch).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.info_container).getVisibility());

        Intent main = waitForMain(activity);
        assertTrue(activity.isFinishing());
        EnterMainInfo info = main.getParcelableExtra("key_enter_main_info");
        assertEquals(20 * MIN, info.getScreenOnOffDuration());
        assertEquals(1, info.getKeyguardUnlockTimes());
        assertEquals(7, main.getParcelableArrayListExtra("key_enter_history_info").size());
        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertTrue(mainActivity.findViewById(R.id.page).isShown());
        // Today is loaded on the main screen's pool: wait for it, so no load outlives the test.
        View ring = mainActivity.findViewById(R.id.page_info_color_view);
        for (int i = 0; i < 500 && (int) ReflectionHelpers.getField(ring, "mMinutes") != 20; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(20, (int) ReflectionHelpers.getField(ring, "mMinutes"));
    }

    @Test
    public void backCancelsTheMoveToMain() throws Exception {
        StartupWizardActivity activity = Robolectric.buildActivity(StartupWizardActivity.class).setup().get();
        waitForHistory(activity);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shadowOf(activity.handler.getLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void guideFollowsADragAndItsStartButtonOpensMain() throws Exception {
        StartupWizardActivity activity = Robolectric.buildActivity(StartupWizardActivity.class).setup().get();
        PageScrollGroup pages = activity.findViewById(R.id.info_container);
        Indicator dots = activity.findViewById(R.id.viewContainer);
        assertEquals(2, pages.getChildCount());
        assertEquals(2, dots.getChildCount());
        assertFalse(dots.getChildAt(0).isEnabled());

        // A slow drag of two thirds of the width to the left.
        int width = pages.getWidth();
        long t = SystemClock.uptimeMillis();
        touch(activity, MotionEvent.ACTION_DOWN, t, width * 5 / 6);
        for (int i = 1; i <= 4; i++) {
            touch(activity, MotionEvent.ACTION_MOVE, t + i * 500, width * 5 / 6 - i * width / 6);
        }
        touch(activity, MotionEvent.ACTION_UP, t + 2500, width / 6);
        assertEquals(1, pages.getCurrentItem());
        assertTrue(dots.getChildAt(0).isEnabled());
        assertFalse(dots.getChildAt(1).isEnabled());

        waitForHistory(activity);
        activity.findViewById(R.id.init_1_btn).performClick();
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertNotNull(main.getParcelableExtra("key_enter_main_info"));
        assertEquals(7, main.getParcelableArrayListExtra("key_enter_history_info").size());
        // Shown once: the next start goes straight on.
        StartupWizardActivity again = Robolectric.buildActivity(StartupWizardActivity.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.info_container).getVisibility());
        // Its seven loads run on the history loader's thread: let them end within this test.
        waitForHistory(again);
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void aLevelDragThatStartsOnTheStartButtonTurnsThePage() throws Exception {
        StartupWizardActivity activity = Robolectric.buildActivity(StartupWizardActivity.class).setup().get();
        PageScrollGroup pages = activity.findViewById(R.id.info_container);
        pages.snapToScreen(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The frame that ends the snap: nothing draws the window here.
        pages.computeScroll();
        int[] button = new int[2];
        activity.findViewById(R.id.init_1_btn).getLocationInWindow(button);
        // The button takes the touch; the pager takes it over once the drag runs level to the right.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 4; i++) {
            MotionEvent event = MotionEvent.obtain(t, t + i * 20, i == 0 ? MotionEvent.ACTION_DOWN
                    : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, button[0] + 5 + i * 60, button[1] + 5, 0);
            activity.dispatchTouchEvent(event);
            event.recycle();
        }
        assertEquals(0, pages.getCurrentItem());
        waitForHistory(activity);
    }

    private static void touch(StartupWizardActivity activity, int action, long time, int x) {
        MotionEvent event = MotionEvent.obtain(time, time, action, x, 200, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The main screen is opened from the wizard's own thread, a second after it was created. */
    private static Intent waitForMain(StartupWizardActivity activity) throws Exception {
        waitForHistory(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(activity.handler.getLooper()).idle();
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return main;
    }

    /** The service connects on the main looper; the seven days load on the history loader's thread. */
    private static void waitForHistory(StartupWizardActivity activity) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 500 && activity.historyItems.size() < 7; i++) {
            Thread.sleep(10);
        }
        assertEquals(7, activity.historyItems.size());
    }
}
