package com.dalrira.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.dalrira.healthguard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The controls toggled as a user does and drawn at the default density, where the qkwidget bitmaps
 * must still fit the boxes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QkControlsTest {
    private static final int BLUE = 0xFF2186F3;
    private static final int GRAY = 0xFFB2B2B2;
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final FrameLayout root = new FrameLayout(activity);

    {
        activity.setContentView(root);
    }

    /** Shows the button in a window at its drawable's size, where its animations run. */
    private <T extends CompoundButton> T show(T button) {
        Drawable d = button.getButtonDrawable();
        root.addView(button, new ViewGroup.LayoutParams(d.getIntrinsicWidth(), d.getIntrinsicHeight()));
        return button;
    }

    /** Lets a running toggle animation finish, then draws the button. */
    private static Bitmap draw(CompoundButton button) {
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertFalse(((Animatable) button.getButtonDrawable()).isRunning());
        Bitmap bitmap = Bitmap.createBitmap(button.getWidth(), button.getHeight(), Bitmap.Config.ARGB_8888);
        button.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(now, now, action, x, 10, 0);
        view.onTouchEvent(ev);
        ev.recycle();
    }

    @Test
    public void switchTapTurnsOnAndSlideLeftTurnsOff() {
        QkSwitch sw = show(new QkSwitch(activity));
        touch(sw, MotionEvent.ACTION_DOWN, 20);
        touch(sw, MotionEvent.ACTION_UP, 20);
        assertTrue(sw.isChecked());
        assertTrue(((Animatable) sw.getButtonDrawable()).isRunning());
        // On: the thumb sits right, the "select" bitmap shows on the left, within the 24 dp box.
        Bitmap on = draw(sw);
        assertEquals(BLUE, on.getPixel(7, 17));
        assertEquals(0, on.getPixel(7, 2));

        // A last step to the right leaves it on; one to the left turns it off.
        touch(sw, MotionEvent.ACTION_DOWN, 13);
        touch(sw, MotionEvent.ACTION_MOVE, 20);
        touch(sw, MotionEvent.ACTION_UP, 20);
        assertTrue(sw.isChecked());
        touch(sw, MotionEvent.ACTION_DOWN, 20);
        touch(sw, MotionEvent.ACTION_MOVE, 13);
        touch(sw, MotionEvent.ACTION_UP, 13);
        assertFalse(sw.isChecked());
        Bitmap off = draw(sw);
        assertEquals(0xFFBDBDBD, off.getPixel(35, 17));
        assertEquals(0, off.getPixel(35, 2));
    }

    @Test
    public void switchInflatedDisabledShowsGrey() {
        QkSwitch sw = show(new QkSwitch(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.enabled, "false").build()));
        sw.setCheckedImmediately(true);
        // Disabled, the grey "unselect" bitmap takes the place of the blue one.
        assertEquals(0xFFBDBDBD, draw(sw).getPixel(7, 17));
    }

    @Test
    public void switchKeepsItsBitmapsWhenGivenNoBitmap() {
        QkSwitch sw = show(new QkSwitch(activity));
        sw.setSelectedDrawable(R.drawable.ic_sleep_mode);
        sw.setUnSelectedDrawable(R.drawable.ic_sleep_mode);
        assertEquals(0xFFBDBDBD, draw(sw).getPixel(35, 17));
    }

    @Test
    public void switchBitmapsFollowThumbInTallerBox() {
        QkSwitch sw = new QkSwitch(activity);
        sw.setGravity(Gravity.CENTER_VERTICAL);
        Drawable d = sw.getButtonDrawable();
        root.addView(sw, new ViewGroup.LayoutParams(d.getIntrinsicWidth(), d.getIntrinsicHeight() + 20));
        sw.setChecked(true);
        // The picture of switchTapTurnsOnAndSlideLeftTurnsOff, 10 px lower.
        Bitmap on = draw(sw);
        assertEquals(BLUE, on.getPixel(7, 27));
        assertEquals(0, on.getPixel(7, 12));
    }

    @Test
    public void checkBoxFillsInCheckColourOfItsType() {
        QkCheckBox box = show(new QkCheckBox(activity));
        // A point of the box's fill beside the check mark.
        assertEquals(0, draw(box).getPixel(6, 6));
        box.performClick();
        assertEquals(BLUE, draw(box).getPixel(6, 6));
        box.setType(QkCheckBox.GRAY_TYPE);
        assertEquals(GRAY, draw(box).getPixel(6, 6));
    }

    @Test
    public void radioButtonClickOnlyChecks() {
        QkRadioButton radio = show(new QkRadioButton(activity));
        // A 20 dp disc plus 2 px, no larger than the 24 dp check box beside it.
        assertEquals(22, radio.getButtonDrawable().getIntrinsicWidth());
        int c = radio.getButtonDrawable().getIntrinsicWidth() / 2;
        assertEquals(0, draw(radio).getPixel(c, c));
        radio.performClick();
        radio.performClick();
        assertTrue(radio.isChecked());
        assertEquals(BLUE, draw(radio).getPixel(c, c));
    }

    @Test
    public void extendButtonChevronFlipsUp() {
        QkExtendButton button = show(new QkExtendButton(activity));
        // Collapsed, the chevron points down: its left arm starts above the centre (12, 12).
        Bitmap down = draw(button);
        assertEquals(GRAY, down.getPixel(6, 9));
        assertEquals(0, down.getPixel(6, 14));
        button.performClick();
        assertEquals(GRAY, draw(button).getPixel(6, 14));
    }
}
