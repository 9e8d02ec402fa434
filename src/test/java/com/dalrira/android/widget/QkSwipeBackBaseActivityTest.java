package com.dalrira.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;


/**
 * Swipe-back through the base activity, its helper, page, layout and drag helper.
 */
@RunWith(RobolectricTestRunner.class)
public class QkSwipeBackBaseActivityTest {

    public static class SwipeActivity extends QkSwipeBackBaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(android.R.style.Theme_Material_Light_NoActionBar);
            super.onCreate(savedInstanceState);
            setContentView(new FrameLayout(this));
        }
    }

    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Drags slowly from the left edge to toX, lets go, then runs frames until settled. */
    private static SwipeActivity dragFromLeftEdge(int toX) {
        SwipeActivity activity = Robolectric.buildActivity(SwipeActivity.class).setup().get();
        // Swiping is switched on once the enter animation's time has passed.
        idle(700);
        View decor = activity.getWindow().getDecorView();
        touch(decor, MotionEvent.ACTION_DOWN, 2);
        for (int x = 2; x < toX; x += 10) {
            idle(40);
            touch(decor, MotionEvent.ACTION_MOVE, Math.min(x + 10, toX));
        }
        idle(300);
        touch(decor, MotionEvent.ACTION_UP, toX);
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
                Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) {
            idle(16);
            decor.draw(canvas);
        }
        return activity;
    }

    private static void touch(View decor, int action, int x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(now, now, action, x, decor.getHeight() / 2f, 0);
        decor.dispatchTouchEvent(ev);
        ev.recycle();
    }

    @Test
    public void dragPastThresholdFinishesActivity() {
        SwipeActivity activity = dragFromLeftEdge(250);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shortDragSlidesBackAndKeepsActivity() {
        SwipeActivity activity = dragFromLeftEdge(120);
        assertFalse(activity.isFinishing());
        QkSwipeBackLayout layout = QkSwipeBackHelper.getCurrentPage(activity).getSwipeBackLayout();
        assertEquals(0, layout.getChildAt(0).getLeft());
    }
}
