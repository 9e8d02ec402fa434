/*
 * Checks the progress line by drawing it into a 400 by 10 px bitmap and reading pixels just inside
 * and just outside the expected end of the filled part. One test sets a progress against a max of
 * 200 with animation off. The other draws frame after frame until the line stops running, then
 * sets zero and counts invalidations through a callback.
 */
package com.dalrira.android.widget.drawble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The progress line drawn for a progress out of a max, with and without animation.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LinearProgressDrawableTest {
    /**
     * The exact ARGB values expected for the filled part and for the empty background, compared
     * whole against bitmap pixels.
     */
    private static final int BLUE = 0xFF2186F3;
    private static final int BG = 0xFFDFDFDF;

    private final LinearProgressDrawable drawable =
            new LinearProgressDrawable(RuntimeEnvironment.getApplication());
    /**
     * Same size as the bounds each test sets, so one drawable pixel is one bitmap pixel and x
     * positions can be read directly.
     */
    private final Bitmap bitmap = Bitmap.createBitmap(400, 10, Bitmap.Config.ARGB_8888);
    /**
     * Counted by the callback in the animated test to prove that setting zero asks for exactly one
     * redraw.
     */
    private int invalidations;

    /**
     * A new Canvas each time, but over the same bitmap, so each frame paints over the pixels of
     * the one before.
     */
    private void draw() {
        drawable.draw(new Canvas(bitmap));
    }

    @Test
    public void progressIsDrawnAsShareOfMax() {
        drawable.setBounds(0, 0, 400, 10);
        drawable.setHasAnimation(false);
        drawable.setMax(200);
        // 50 of 200 is a quarter of 400 px, so the fill ends at x = 100: x = 90 must be filled and
        // x = 110 empty.
        drawable.setProgress(50);
        // The stored progress is the raw 50, not the fraction 0.25.
        assertEquals(50f, drawable.getProgress(), 0f);
        draw();
        assertEquals(BLUE, bitmap.getPixel(90, 5));
        assertEquals(BG, bitmap.getPixel(110, 5));
    }

    @Test
    public void animatedBarGrowsToTargetAndEmptiesOnZero() {
        drawable.setBounds(0, 0, 400, 10);
        drawable.setCallback(new Drawable.Callback() {
            public void invalidateDrawable(Drawable who) {
                invalidations++;
            }

            public void scheduleDrawable(Drawable who, Runnable what, long when) {
            }

            public void unscheduleDrawable(Drawable who, Runnable what) {
            }
        });
        // No max is set here, and the pixel checks below put the end at x = 200, so 0.5 fills half
        // of the 400 px.
        drawable.setProgress(0.5f);
        // Each frame moves the line on by the travel speed until it reaches the target.
        for (int i = 0; i < 200 && drawable.isRunning(); i++) {
            draw();
        }
        // Fails if 200 frames were not enough for the line to reach its target and stop.
        assertFalse(drawable.isRunning());
        assertEquals(BLUE, bitmap.getPixel(190, 5));
        assertEquals(BG, bitmap.getPixel(210, 5));

        int before = invalidations;
        drawable.setProgress(0);
        // Setting zero must invalidate once, straight away, and not start another run of frames.
        assertEquals(before + 1, invalidations);
        draw();
        // After zero even the first pixels are background.
        assertEquals(BG, bitmap.getPixel(10, 5));
    }
}
