package com.dalrira.android.widget.drawble;

import android.animation.ValueAnimator;

/**
 * Moves the right thumb end: the 0..100 animator value becomes mRightProgress in 0..1.
 */
class RightInlineUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final SwitchDrawable switchDrawable;

    RightInlineUpdateListener(SwitchDrawable drawable) {
        switchDrawable = drawable;
    }

    public void onAnimationUpdate(ValueAnimator animation) {
        switchDrawable.mRightProgress = (Integer) animation.getAnimatedValue() / 100f;
        switchDrawable.invalidateSelf();
    }
}
