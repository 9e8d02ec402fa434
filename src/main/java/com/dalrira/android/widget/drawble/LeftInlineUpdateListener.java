package com.dalrira.android.widget.drawble;

import android.animation.ValueAnimator;

/**
 * Moves the left thumb end (and the bitmap fade and frame scale): the 0..100 animator value
 * becomes mLeftProgress in 0..1.
 */
class LeftInlineUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final SwitchDrawable switchDrawable;

    LeftInlineUpdateListener(SwitchDrawable drawable) {
        switchDrawable = drawable;
    }

    public void onAnimationUpdate(ValueAnimator animation) {
        switchDrawable.mLeftProgress = (Integer) animation.getAnimatedValue() / 100f;
        switchDrawable.invalidateSelf();
    }
}
