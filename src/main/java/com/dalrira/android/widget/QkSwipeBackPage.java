package com.dalrira.android.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

/**
 * The swipe-back page QkSwipeBackHelper keeps for one activity: it owns the activity's
 * QkSwipeBackLayout and passes the settings on to it.
 */
public class QkSwipeBackPage {

    /** Share of the width the page below starts shifted by while this one is swiped. */
    private static final float RELATE_OFFSET = 0.3f;

    Activity mActivity;

    QkSwipeBackLayout mSwipeBackLayout;

    private QkSwipeBackListener mRelateListener;

    QkSwipeBackPage(Activity activity) {
        mActivity = activity;
    }

    /**
     * Creates the layout once; a repeated call keeps it.
     */
    void onCreate() {
        if (mSwipeBackLayout == null) {
            mSwipeBackLayout = new QkSwipeBackLayout(mActivity);
        }
    }

    /**
     * After setContentView: the window background turns transparent, so the page below shows
     * beside the dragged content, which takes over the theme's background.
     */
    void onPostCreate() {
        mActivity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mSwipeBackLayout.attachToActivity(mActivity);
    }

    QkSwipeBackLayout getSwipeBackLayout() {
        return mSwipeBackLayout;
    }

    void scrollToFinishActivity() {
        mSwipeBackLayout.scrollToFinishActivity();
    }

    void postRunnable(Runnable r, long delayMs) {
        mSwipeBackLayout.mHandler.postDelayed(r, delayMs);
    }

    public QkSwipeBackPage setSwipeBackEnable(boolean enable) {
        mSwipeBackLayout.setEnableGesture(enable);
        return this;
    }

    /**
     * Sets the share of the screen width, from the tracked edge, where a swipe can start.
     */
    public QkSwipeBackPage setSwipeFraction(float fraction) {
        mSwipeBackLayout.setEdgeSizeFraction(fraction);
        return this;
    }

    public QkSwipeBackPage setSwipeOutListener(QkSwipeOutListener listener) {
        mSwipeBackLayout.setSwipeOutListener(listener);
        return this;
    }

    /**
     * With relate on, the page below follows the swipe: it starts shifted by RELATE_OFFSET of its
     * width towards the exit's opposite side and slides home as this page leaves; it is put back
     * when this page is at rest, closes or is destroyed.
     */
    public QkSwipeBackPage setSwipeRelateEnable(boolean enable) {
        if (enable && mRelateListener == null) {
            mRelateListener = new QkSwipeBackListener() {
                @Override
                public int getOrientation() {
                    return -1;
                }

                @Override
                public void onScroll(float fraction, int contentLeft) {
                    QkSwipeBackPage prePage = QkSwipeBackHelper.getPrePage(QkSwipeBackPage.this);
                    if (prePage != null && prePage.mSwipeBackLayout != null) {
                        float offset = 0;
                        if (fraction > 0 && fraction < 1) {
                            offset = -RELATE_OFFSET * (1 - fraction) * prePage.mSwipeBackLayout.getWidth();
                        }
                        prePage.mSwipeBackLayout.setTranslationX(
                                mSwipeBackLayout.isLayoutRtl() ? -offset : offset);
                    }
                }

                @Override
                public void onScrollToClose() {
                    QkSwipeBackPage prePage = QkSwipeBackHelper.getPrePage(QkSwipeBackPage.this);
                    if (prePage != null && prePage.mSwipeBackLayout != null) {
                        prePage.mSwipeBackLayout.setTranslationX(0);
                    }
                }

                @Override
                public void onEdgeTouch() {
                }
            };
            mSwipeBackLayout.addSwipeListener(mRelateListener);
        } else if (!enable && mRelateListener != null) {
            mSwipeBackLayout.removeSwipeListener(mRelateListener);
            mRelateListener.onScrollToClose();
            mRelateListener = null;
        }
        return this;
    }

    public void addReactView(View view) {
        mSwipeBackLayout.addReactView(view);
    }

    public void removeReactView(View view) {
        mSwipeBackLayout.removeReactView(view);
    }

    public void clearReactView() {
        mSwipeBackLayout.clearReactView();
    }

    public void doSwipeIn() {
        mSwipeBackLayout.doSwipeIn();
    }

    public void onSwipeOutExit() {
        mSwipeBackLayout.onSwipeOutExit();
    }
}
