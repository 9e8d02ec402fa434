/*
 * Turns each frame of a ValueAnimator into a redraw of a SwitchDrawable, writing the same
 * mLeftProgress field that LeftInlineUpdateListener writes.
 */
package com.dalrira.android.widget.drawble;

import android.animation.ValueAnimator;

/**
 * Drives the bitmap cross-fade: the 0..100 animator value becomes mLeftProgress in 0..1.
 */
class BitmapUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final SwitchDrawable switchDrawable;

    BitmapUpdateListener(SwitchDrawable drawable) {
        switchDrawable = drawable;
    }

    public void onAnimationUpdate(ValueAnimator animation) {
        // Float division: an animated value of 50 gives 0.5.
        switchDrawable.mLeftProgress = (Integer) animation.getAnimatedValue() / 100f;
        switchDrawable.invalidateSelf();
    }
}
