/*
 * Mirrors an animator's lifecycle into the drawable's running flag: it is set on start and cleared
 * on end, while cancel and repeat leave it as is.
 */
package com.dalrira.android.widget.drawble;

import android.animation.Animator;

class RunningAnimatorListener implements Animator.AnimatorListener {
    final SwitchDrawable switchDrawable;

    RunningAnimatorListener(SwitchDrawable drawable) {
        switchDrawable = drawable;
    }

    public void onAnimationEnd(Animator animator) {
        // Once cleared, the drawable draws the thumb at rest rather than mid-animation.
        switchDrawable.mRunning = false;
    }

    public void onAnimationStart(Animator animator) {
        switchDrawable.mRunning = true;
    }

    public void onAnimationCancel(Animator animator) {
    }

    public void onAnimationRepeat(Animator animator) {
    }
}
