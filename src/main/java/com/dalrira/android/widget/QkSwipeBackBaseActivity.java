package com.dalrira.android.widget;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

/**
 * Activity that registers with QkSwipeBackHelper across its lifecycle and forwards swipe settings
 * to the current page.
 */
public class QkSwipeBackBaseActivity extends Activity {

    /**
     * Set in onCreate and cleared in onDestroy. Checks on it keep calls and the delayed task off
     * the page outside that window.
     */
    Activity mActivity;

    boolean isSwipeBackEnable = true;

    public void addReactView(View view) {
        if (mActivity != null && !mActivity.isDestroyed() && !mActivity.isFinishing()) {
            try {
                QkSwipeBackPage page = QkSwipeBackHelper.getCurrentPage(this);
                if (page != null) {
                    page.addReactView(view);
                }
            } catch (Exception e) {
            }
        }
    }

    public void clearReactView() {
        if (mActivity != null) {
            try {
                QkSwipeBackPage page = QkSwipeBackHelper.getCurrentPage(this);
                if (page != null) {
                    page.clearReactView();
                }
            } catch (Exception e) {
            }
        }
    }

    public void doSwipeIn() {
        try {
            QkSwipeBackPage page = QkSwipeBackHelper.getCurrentPage(this);
            if (page != null) {
                page.doSwipeIn();
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QkSwipeBackHelper.onCreate(this, savedInstanceState);
        mActivity = this;
        // Swipe-back stays off until the delayed task or onEnterAnimationComplete applies
        // isSwipeBackEnable. At scale 1.0 the delay is 600 ms, at 0.5 it is 300 ms, and at 0 it is
        // none.
        QkSwipeBackHelper.getCurrentPage(this)
            .setSwipeBackEnable(false)
            .setSwipeRelateEnable(true);
        // Re-enable swiping once the enter transition (scaled by the system animation setting) is over
        QkSwipeBackHelper.postRunnable(this, new Runnable() {
            @Override
            public void run() {
                try {
                    // The task can run after finish or destroy, so it checks first and swallows
                    // exceptions.
                    if (mActivity != null && !mActivity.isDestroyed() && !mActivity.isFinishing()) {
                        QkSwipeBackHelper.getCurrentPage(mActivity)
                            .setSwipeBackEnable(isSwipeBackEnable);
                    }
                } catch (Exception e) {
                }
            }
        }, (long) (Settings.Global.getFloat(getContentResolver(),
                Settings.Global.TRANSITION_ANIMATION_SCALE , 1.0f) * 600));
    }

    @Override
    protected void onDestroy() {
        // Must run before mActivity is cleared, because clearReactView does nothing once it is
        // null.
        clearReactView();
        mActivity = null;
        QkSwipeBackHelper.onDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onEnterAnimationComplete() {
        // Applies the same flag as the delayed task, so whichever runs second changes nothing.
        QkSwipeBackHelper.getCurrentPage(this).setSwipeBackEnable(isSwipeBackEnable);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        QkSwipeBackHelper.onPostCreate(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        QkSwipeBackHelper.onSaveInstanceState(this, outState);
    }

    public void onSwipeOutExit() {
        try {
            QkSwipeBackPage page = QkSwipeBackHelper.getCurrentPage(this);
            if (page != null) {
                page.onSwipeOutExit();
            }
        } catch (Exception e) {
        }
    }

    public void removeReactView(View view) {
        if (mActivity != null) {
            try {
                QkSwipeBackPage page = QkSwipeBackHelper.getCurrentPage(this);
                if (page != null) {
                    page.removeReactView(view);
                }
            } catch (Exception e) {
            }
        }
    }

    public void setSwipeBackEnable(boolean enable) {
        isSwipeBackEnable = enable;
        if (mActivity != null && !mActivity.isDestroyed() && !mActivity.isFinishing()) {
            QkSwipeBackHelper.getCurrentPage(this)
                    .setSwipeBackEnable(isSwipeBackEnable);
        }
    }

    /**
     * Only stores the flag. It reaches the page only when the delayed task or
     * onEnterAnimationComplete runs.
     */
    public void setSwipeBackEnableOnCreate(boolean enable) {
        isSwipeBackEnable = enable;
    }

    public void setSwipeFraction(float f) {
        if (mActivity != null && !mActivity.isDestroyed() && !mActivity.isFinishing()) {
            QkSwipeBackHelper.getCurrentPage(this).setSwipeFraction(f);
        }
    }

    public void setSwipeOutListener(QkSwipeOutListener l) {
        try {
            QkSwipeBackPage page = QkSwipeBackHelper.getCurrentPage(this);
            if (page != null) {
                page.setSwipeOutListener(l);
            }
        } catch (Exception e) {
        }
    }

    public void setSwipeRelateEnable(boolean enable) {
        if (mActivity != null && !mActivity.isDestroyed() && !mActivity.isFinishing()) {
            QkSwipeBackHelper.getCurrentPage(this).setSwipeRelateEnable(enable);
        }
    }
}
