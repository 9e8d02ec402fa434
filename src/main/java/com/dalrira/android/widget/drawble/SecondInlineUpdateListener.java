package com.dalrira.android.widget.drawble;

import android.animation.ValueAnimator;

/**
 * Moves the second thumb end: the 0..100 animator value becomes mRightProgress in 0..1.
 */
class SecondInlineUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final SwitchDrawable switchDrawable;

    SecondInlineUpdateListener(SwitchDrawable drawable) {
        switchDrawable = drawable;
    }

    public void onAnimationUpdate(ValueAnimator animation) {
        switchDrawable.mRightProgress = (Integer) animation.getAnimatedValue() / 100f;
        switchDrawable.invalidateSelf();
    }
}
