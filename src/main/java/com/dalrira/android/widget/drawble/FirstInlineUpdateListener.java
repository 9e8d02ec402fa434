package com.dalrira.android.widget.drawble;

import android.animation.ValueAnimator;

/**
 * Moves the first thumb end (and the bitmap fade and frame scale): the 0..100 animator value
 * becomes mLeftProgress in 0..1.
 */
class FirstInlineUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final SwitchDrawable switchDrawable;

    FirstInlineUpdateListener(SwitchDrawable drawable) {
        switchDrawable = drawable;
    }

    public void onAnimationUpdate(ValueAnimator animation) {
        switchDrawable.mLeftProgress = (Integer) animation.getAnimatedValue() / 100f;
        switchDrawable.invalidateSelf();
    }
}
