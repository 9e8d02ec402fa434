/*
 * An activity base that gives each screen a swipe-back page through QkSwipeBackHelper and forwards
 * its public methods to that page. onCreate registers the page, turns swipe-back off with linked
 * movement on during the entrance animation, then applies the wanted state either in
 * onEnterAnimationComplete or in a runnable delayed by the system transition animation scale.
 * isSwipeBackEnable holds the wanted state so it can be set before or after creation. mActivity
 * serves as an alive flag, set in onCreate and cleared in onDestroy, and several forwarding
 * methods return early while it is null or the activity is finishing.
 */
package com.dalrira.android.widget;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;

public class QkSwipeBackBaseFragmentActivity extends FragmentActivity {

    Activity mActivity;
    boolean isSwipeBackEnable = true;

    public void addReactView(View view){
        if(null==mActivity || mActivity.isDestroyed() || mActivity.isFinishing())
            return;
        // getCurrentPage throws a RuntimeException when no page is registered; the catch swallows
        // it, so this is a no-op before onCreate or after onDestroy has removed the page.
        try{
            QkSwipeBackPage page = QkSwipeBackHelper.getCurrentPage(this);
            if(null!=page)
                page.addReactView(view);
        }catch (Exception e){}
    }

    public void clearReactView(){
        if(null==mActivity)
            return;
        try{
            QkSwipeBackPage page = QkSwipeBackHelper.getCurrentPage(this);
            if(null!=page)
                page.clearReactView();
        }catch (Exception e){}
    }

    public void doSwipeIn(){
        try{
            QkSwipeBackPage page = QkSwipeBackHelper.getCurrentPage(this);
            if(null!=page)
                page.doSwipeIn();
        }catch (Exception e){}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the getCurrentPage call below, which throws if no page exists;
        // savedInstanceState lets the helper put the page back at its saved stack position.
        QkSwipeBackHelper.onCreate(this, savedInstanceState);
        // Set before the delayed runnable is posted so its alive check passes; onDestroy clears it
        // again.
        mActivity = this;
        // 进场动画期间先关闭滑动关闭，并激活联动
        QkSwipeBackHelper.getCurrentPage(this).setSwipeBackEnable(false).setSwipeRelateEnable(true);
        // 延迟到进场动画结束后再设置使能滑动，以免与进场动画发生冲突.
        QkSwipeBackHelper.postRunnable(this, new Runnable() {
            @Override
            public void run() {
                // Runs 600 ms times the global transition animation scale after posting, e.g.
                // scale 0.5 gives 300 ms and scale 0 gives 0 ms; a missing setting counts as 1.0.
                try {
                    if (null == mActivity || mActivity.isDestroyed()||mActivity.isFinishing()) return;
                    QkSwipeBackHelper.getCurrentPage(mActivity).setSwipeBackEnable(isSwipeBackEnable);
                } catch (Exception e) {
                }
            }
        }, (long)(600.0f * Settings.Global.getFloat(getContentResolver(),
                Settings.Global.TRANSITION_ANIMATION_SCALE, 1.0f)));
    }

    @Override
    protected void onDestroy() {
        // Runs while mActivity is still set, because clearReactView returns early on null; the
        // helper's onDestroy then removes the page, so later lookups throw.
        clearReactView();
        mActivity = null;
        QkSwipeBackHelper.onDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onEnterAnimationComplete() {
        // May run before or after the delayed runnable; both apply the same isSwipeBackEnable, so
        // the second one only reapplies it.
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

    public void onSwipeOutExit(){
        try{
            QkSwipeBackPage page = QkSwipeBackHelper.getCurrentPage(this);
            if(null!=page)
                page.onSwipeOutExit();
        }catch (Exception e){}
    }

    public void removeReactView(View view){
        if(null==mActivity)
            return;
        try{
            QkSwipeBackPage page = QkSwipeBackHelper.getCurrentPage(this);
            if(null!=page)
                page.removeReactView(view);
        }catch (Exception e){}
    }

    public void setSwipeBackEnable(boolean enable) {
        // Stored before the alive check so the value is kept even on early return and is applied
        // later by the delayed runnable or onEnterAnimationComplete.
        isSwipeBackEnable = enable;
        if(null==mActivity|| mActivity.isDestroyed() || mActivity.isFinishing())
            return;
        QkSwipeBackHelper.getCurrentPage(this).setSwipeBackEnable(isSwipeBackEnable);
    }

    public void setSwipeBackEnableOnCreate(boolean enable){
        // Only stores the value; it takes effect when the entrance delay ends or
        // onEnterAnimationComplete runs, so it belongs before or during onCreate.
        isSwipeBackEnable = enable;
    }

    public void setSwipeFraction(float swipeFraction){
        if(null==mActivity|| mActivity.isDestroyed() ||mActivity.isFinishing())
            return;
        // Unlike the try-wrapped forwards, this lets a missing-page exception from getCurrentPage
        // propagate.
        QkSwipeBackHelper.getCurrentPage(this).setSwipeFraction(swipeFraction);
    }

    public void setSwipeOutListener(QkSwipeOutListener swipeOutListener){
        try{
            QkSwipeBackPage page = QkSwipeBackHelper.getCurrentPage(this);
            if(null!=page)
                page.setSwipeOutListener(swipeOutListener);
        }catch (Exception e){}
    }

    public void setSwipeRelateEnable(boolean enable) {
        if(null==mActivity|| mActivity.isDestroyed() || mActivity.isFinishing())
            return;
        QkSwipeBackHelper.getCurrentPage(this).setSwipeRelateEnable(enable);
    }
}
