package com.dalrira.android.widget.drawble;

/**
 * Frame callback of the self animation: each run advances the drawable by one frame.
 */
class SwitchUpdater implements Runnable {
    final SwitchDrawable switchDrawable;

    SwitchUpdater(SwitchDrawable drawable) {
        switchDrawable = drawable;
    }

    public void run() {
        switchDrawable.update();
    }
}
