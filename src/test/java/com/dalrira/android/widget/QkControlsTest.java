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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The controls toggled as a user does and drawn; at xxhdpi the qkwidget bitmaps fit the boxes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xxhdpi")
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
        touch(sw, MotionEvent.ACTION_DOWN, 60);
        touch(sw, MotionEvent.ACTION_UP, 60);
        assertTrue(sw.isChecked());
        assertTrue(((Animatable) sw.getButtonDrawable()).isRunning());
        // On: the thumb sits right, the "select" bitmap shows on the left.
        assertEquals(BLUE, draw(sw).getPixel(20, 51));

        // A last step to the right leaves it on; one to the left turns it off.
        touch(sw, MotionEvent.ACTION_DOWN, 40);
        touch(sw, MotionEvent.ACTION_MOVE, 60);
        touch(sw, MotionEvent.ACTION_UP, 60);
        assertTrue(sw.isChecked());
        touch(sw, MotionEvent.ACTION_DOWN, 60);
        touch(sw, MotionEvent.ACTION_MOVE, 40);
        touch(sw, MotionEvent.ACTION_UP, 40);
        assertFalse(sw.isChecked());
        assertEquals(0xFFBDBDBD, draw(sw).getPixel(105, 51));
    }

    @Test
    public void checkBoxFillsInCheckColourOfItsType() {
        QkCheckBox box = show(new QkCheckBox(activity));
        int c = box.getButtonDrawable().getIntrinsicWidth() / 2;
        assertEquals(0, draw(box).getPixel(c, c));
        box.performClick();
        assertEquals(BLUE, draw(box).getPixel(c, c));
        box.setType(QkCheckBox.GRAY_TYPE);
        assertEquals(GRAY, draw(box).getPixel(c, c));
    }

    @Test
    public void radioButtonClickOnlyChecks() {
        QkRadioButton radio = show(new QkRadioButton(activity));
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
        int c = button.getButtonDrawable().getIntrinsicWidth() / 2;
        // Collapsed, the chevron points down: its apex is below the centre.
        Bitmap down = draw(button);
        assertEquals(GRAY, down.getPixel(c, c + 8));
        assertEquals(0, down.getPixel(c, c - 8));
        button.performClick();
        assertEquals(GRAY, draw(button).getPixel(c, c - 8));
    }
}
