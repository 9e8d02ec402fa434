/*
 * Wraps an activity's window content in a frame so the user can drag the content sideways from its
 * leading edge to dismiss the activity. attachToActivity moves the decor's first child into this
 * layout. Touch events then go to a QkSwipeBackViewDragHelper, whose ViewDragCallback clamps the
 * drag, records the scroll fraction and offset, and triggers relayout and redraw; drawChild paints
 * a shadow and dimming mask beside the moved content. The window is switched to translucent when a
 * drag starts, and back to opaque by a delayed handler message once the content is at rest again.
 * Drag motion that arrives before the translucent switch completes is held in pendingOffset and
 * replayed in onTranslucentComplete. A full swipe-out notifies listeners and then either tells the
 * swipe-out listener through the handler or finishes the activity.
 */
package com.dalrira.android.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds the activity's content as mContentView and keeps its horizontal offset in mContentLeft, so
 * each layout pass puts it back where the drag left it.
 */
class QkSwipeBackLayout extends FrameLayout {
    /**
     * These two values are compared with mDragHelper.getViewDragState() inside the callback,
     * alongside the helper's own STATE_IDLE.
     */
    public static final int STATE_DRAGGING = 1; // view滚动中

    public static final int STATE_SETTLING = 2; // view滚动结束,正在调整中

    private static final String TAG = "QkSwipeBackLayout";

    /**
     * In dp/s. The constructor scales it by display density: at density 2.0 the minimum is 1900
     * px/s and the maximum twice that, 3800 px/s.
     */
    private static final int MIN_FLING_VELOCITY = 950; // 滑动速度(dp/s)

    /**
     * Extra pixels added beyond content width plus shadow width when sliding out, so both end up
     * fully off screen. With width 1080 and a 20 px shadow, the target left is 1110.
     */
    private static final int OVERSCROLL_DISTANCE = 10; //View滑出隐藏部分时,预留的padding

    private static final int FULL_ALPHA = 255;

    /**
     * Only the alpha byte of this color is scaled by mMaskOpacity in drawMask; the RGB part is
     * drawn unchanged.
     */
    private static final int DEFAULT_MASK_COLOR = 0x40000000;

    /**
     * A release with zero horizontal velocity slides the content out only when the scroll fraction
     * is strictly above this value.
     */
    private static final float DEFAULT_SCROLL_THRESHOLD = 0.48f; //默认固定阈值,左滑手势有效

    /**
     * Handled by running mToOpaqueTask, unless the activity is gone or finishing.
     */
    private static final int MSG_OPAQUE = 0x11; //窗口交接不透明消息

    /**
     * Milliseconds to wait after the content comes to rest before the window turns opaque again. A
     * new drag within that time removes the message, so the window stays translucent.
     */
    private static final int OPAQUE_DELAY = 600; //窗口交接不透明消息延时

    private static final int TRANSLUCENT_DURATION = 60; //窗口交接透明动画时间

    private static final int MSG_RESET = 0x13; //恢复操作消息

    /**
     * Notifies mOutListener once per swipe-out. The isSwipeOutting flag blocks repeats until
     * MSG_SWIPEOUT_EXIT clears it.
     */
    private static final int MSG_SWIPEOUT_ENTER = 0x12; //滑动消失过程中消息

    private static final int MSG_SWIPEOUT_EXIT = 0x14; //滑出流程结束消息

    /**
     * Passed to the drag helper's setSensitivity in the constructor.
     */
    public static final float SWIPE_SENSITIVITY = 3.6f;

    /**
     * Set only by attachToActivity and null before it, which is why the handler and callback check
     * it before use.
     */
    Activity mActivity;

    QkSwipeOutListener mOutListener;

    /**
     * Kept inside the open range (0, 1) by setCloseFraction. It decides zero-velocity releases,
     * and a fraction below it re-arms the close notification.
     */
    float mScrollThreshold = DEFAULT_SCROLL_THRESHOLD; //左滑退出手势触发阈值

    private boolean mEnable = true; // 设置手势滑动开关

    /**
     * Recomputed on every layout by updateOrientationEnable. Together with mEnable and
     * isSystemSwipeBackEnable it gates both touch interception and touch handling.
     */
    private boolean mOrientationEnable = true; // 根据横竖屏切换手势滑动开关

    private Drawable mShadowLeft; // 窗口间隙阴影

    /**
     * Recomputed as 1 - mScrollFraction in computeScroll, so it falls from 1 to 0 as the content
     * slides out.
     */
    private float mMaskOpacity; // "蒙层透明度:取值范围[0,1.0f]
                                // 0表示全透明,1表示不透明,背景与当前窗口重合.

    private int mMaskColor = DEFAULT_MASK_COLOR; // "蒙层颜色:RGB颜色.

    /**
     * Width in pixels of the edge area the helper tracks. The callback also reports it as the
     * horizontal drag range.
     */
    int mTrackingEdge; // 布局边缘范围,手势触发有效范围.

    View mContentView;

    /**
     * A raw list of QkSwipeBackListener, created on the first addSwipeListener and null until
     * then, so every reader checks for null. Element 0 alone supplies the orientation used by
     * updateOrientationEnable.
     */
    List mListeners; // 监听回调列表

    /**
     * Equals 0 at rest and 1.0 once the content has moved its full width; written in
     * onViewPositionChanged.
     */
    float mScrollFraction; // 当前位置:画中画占总宽度的百分比.

    int mContentLeft; // 当前水平偏移量,水平位置坐标.

    /**
     * Sums the drag dx while the window is turning translucent. onViewReleased may overwrite it
     * with the release target. It is reset by MSG_RESET, and also by clampViewPositionHorizontal
     * once the conversion is complete.
     */
    int pendingOffset; // 在窗口为半透明过程的挂起位置.

    private Rect mTmpRect = new Rect(); // 矩形区域

    /**
     * True only while onLayout positions the content, so that requestLayout calls made during that
     * pass are dropped.
     */
    private boolean mInLayout; // 布局标志

    boolean mLayoutRTL = false; // 保存当前布局方向.

    /**
     * Set by mToTranslucentTask and cleared by mToOpaqueTask. It prevents a second translucent
     * conversion from starting while one is already running.
     */
    boolean isInTranslucent; //窗口是否转换为半透明

    /**
     * Set only in onTranslucentComplete and cleared by mToOpaqueTask. Until it is true,
     * clampViewPositionHorizontal keeps the content at its rest position.
     */
    boolean isTranslucentComplete; //窗口转换为半透明完成

    private int toTranslucentDuration; // 窗口半透明动画的持续时长

    /**
     * Uptime in milliseconds at which mToTranslucentTask last started a conversion.
     */
    long toTranslucentTime; // 标记UI进入透明状态的起始时刻

    /**
     * Read from an optional system boolean resource in the constructor; it stays true when that
     * resource does not exist.
     */
    private boolean isSystemSwipeBackEnable = true; //控制是否启用系统手势滑动功能

    /**
     * The no-argument Handler binds to the looper of the constructing thread.
     * super.dispatchMessage runs first, then the switch acts on msg.what.
     */
    Handler mHandler = new Handler() {

        @SuppressLint("NewApi")
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case MSG_OPAQUE:
                    // Drops any duplicate queued opaque messages, so one conversion covers them
                    // all.
                    removeMessages(MSG_OPAQUE);
                    if (mToOpaqueTask != null && mActivity != null && !mActivity.isFinishing()) {
                        mToOpaqueTask.run();
                    }
                    break;
                case MSG_SWIPEOUT_ENTER:

                    // Clears queued duplicates so the enter notification runs once.
                    removeMessages(MSG_SWIPEOUT_ENTER);
                    if (!mCallback.isSwipeOutting) {
                        // A pending exit message is removed so it cannot clear the isSwipeOutting
                        // flag that is about to be set.
                        removeMessages(MSG_SWIPEOUT_EXIT);
                        mCallback.isSwipeOutting = true;
                        if (mOutListener != null && mActivity != null && !mActivity.isFinishing()
                                && !mActivity.isDestroyed()) {
                            // The argument is true when the content sits within 10% of its rest
                            // position, for example at fraction 0.05.
                            mOutListener.onSwipeOutEnter(mScrollFraction < 0.1f);
                        }
                    }
                    break;
                case MSG_SWIPEOUT_EXIT:
                    if (mCallback != null) {
                        mCallback.isSwipeOutting = false;
                    }
                    break;
                case MSG_RESET:
                    // Slides whichever view is shifted back to 0: this layout itself if its left
                    // is positive, otherwise its first child, which is the content. After that,
                    // onSwipeOutExit schedules clearing of the swipe-out flag.
                    removeMessages(MSG_RESET);
                    pendingOffset = 0;
                    if (mDragHelper != null && mActivity != null && !mActivity.isFinishing()
                            && !mActivity.isDestroyed()) {
                        View target = QkSwipeBackLayout.this;
                        if (target.getLeft() <= 0) {
                            target = QkSwipeBackLayout.this.getChildAt(0);
                        }
                        if (target != null && target.getLeft() > 0) {
                            mDragHelper.smoothSlideViewTo(target, 0, 0);
                            postInvalidate();
                        }
                    }
                    onSwipeOutExit();
                    break;
                default:
                    break;
            }
        }

    };

    // just for debug
    long mHashCode = System.identityHashCode(this);

    /**
     * Created in attachToActivity and null until then, which is why the callback checks it before
     * running it.
     */
    Runnable mToTranslucentTask;

    Runnable mToOpaqueTask;

    /**
     * Field initializers run in textual order, so this must stay above mDragHelper. Otherwise
     * create would receive a null callback.
     */
    ViewDragCallback mCallback = new ViewDragCallback(
            QkSwipeBackLayout.this);

    QkSwipeBackViewDragHelper mDragHelper = QkSwipeBackViewDragHelper.create(this, mCallback);

    public QkSwipeBackLayout(Context context) {
        this(context, null);
    }

    public QkSwipeBackLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * defStyle is not passed on. The shadow drawable is looked up in the app package, and two
     * optional configuration values in system resources. If they are missing, the gesture stays
     * enabled and the edge size becomes the full screen width.
     */
    public QkSwipeBackLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        // 取得阴影资源文件
        int resLeftShadowId = context.getResources().getIdentifier(
                "qkwidget_swipeback_leftshadow", "drawable",
                context.getPackageName());
        if (resLeftShadowId != 0) {
            setShadow(resLeftShadowId);
        }

        // 获取启用手势滑动开关
        Resources systemResources = Resources.getSystem();
        // getIdentifier returns 0 when no such resource exists. The value is then read through the
        // app context's resources using that id.
        int gestureEnableId = systemResources.getIdentifier(
                "config_enable_swipeback_gesture", "bool", "com.dalrira");

        if (gestureEnableId != 0) {
            isSystemSwipeBackEnable = context.getResources().getBoolean(
                    gestureEnableId);

            Log.d(TAG, "isSystemSwipeBackEnable " + isSystemSwipeBackEnable);
        }

        float density = getResources().getDisplayMetrics().density;
        float minVel = MIN_FLING_VELOCITY * density;

        // 设置手势滑动激活范围,通过百分比设置.
        int gestureFractionId = systemResources.getIdentifier(
                "config_swipeback_gesture_fraction", "integer", "com.dalrira");
        if (gestureFractionId != 0) {
            int edgeFraction = context.getResources().getInteger(
                    gestureFractionId);
            // Converts a whole-number percent to a fraction. For example, 20 becomes 0.2, which
            // gives a 216 px edge on a screen 1080 px wide.
            float fractionValue = edgeFraction * 1.0f / 100;
            setEdgeSizeFraction(fractionValue);

            Log.d(TAG, "system swipe fraction " + fractionValue);
        } else {
            setEdgeSizeFraction(1.0f);
        }
        mDragHelper.setMinVelocity(minVel);
        // The maximum fling velocity is fixed at twice the density-scaled minimum.
        mDragHelper.setMaxVelocity(2f * minVel);
        mDragHelper.setSensitivity(context, SWIPE_SENSITIVITY);

        updateLayoutDirection();
        toTranslucentDuration = TRANSLUCENT_DURATION;
    }

    /**
     * Dims only the strip the content has uncovered: in LTR from 0 to the content's left edge, in
     * RTL from its right edge to the layout width. The mask color here is 0x40000000, so baseAlpha
     * is 0x40 = 64, and mMaskOpacity 0.5 gives alpha 32 over the same RGB.
     */
    private void drawMask(Canvas canvas, View childForeground) {
        int oriMaskColor = mMaskColor;
        int baseAlpha = (mMaskColor & 0xff000000) >>> 24;
        int alpha = (int) (baseAlpha * mMaskOpacity);
        int rgbMaskColor = oriMaskColor & 0x00ffffff;
        int color = alpha << 24 | rgbMaskColor;
        if (mLayoutRTL) {
            canvas.clipRect(childForeground.getRight(), 0, getWidth(),
                    getHeight());
        } else {
            canvas.clipRect(0, 0, childForeground.getLeft(), getHeight());
        }
        canvas.drawColor(color);
    }

    /**
     * Puts the shadow drawable just outside the content's leading edge. In RTL it sits to the
     * right and is rotated 180 degrees about its centre, so the same left-facing image faces the
     * other way. Alpha never drops below 60 of 255: opacity 0.1 gives 25.5, which is raised to 60.
     */
    private void drawShadow(Canvas canvas, View childForeground) {

        if (mShadowLeft != null) {
            final Rect childRect = mTmpRect;
            childForeground.getHitRect(childRect);
            if (mLayoutRTL) {
                mShadowLeft.setBounds(childRect.right, childRect.top,
                        childRect.right + mShadowLeft.getIntrinsicWidth(),
                        childRect.bottom);
                int alphaValue = (int) Math.max(60,
                        mMaskOpacity * FULL_ALPHA);
                mShadowLeft.setAlpha(alphaValue);
                canvas.save();
                canvas.rotate(180f, mShadowLeft.getBounds().centerX(),
                        mShadowLeft.getBounds().centerY());
                mShadowLeft.draw(canvas);
                canvas.restore();
            } else {
                mShadowLeft.setBounds(
                        childRect.left - mShadowLeft.getIntrinsicWidth(),
                        childRect.top, childRect.left, childRect.bottom);
                int alphaValue = (int) Math.max(60,
                        mMaskOpacity * FULL_ALPHA);
                mShadowLeft.setAlpha(alphaValue);
                mShadowLeft.draw(canvas);
            }
        }
    }

    /** package */ final int getShadowWidth() {
        // Returns 0 without a shadow, so slide-out targets then add only OVERSCROLL_DISTANCE to
        // the width.
        return (mShadowLeft != null ? mShadowLeft.getIntrinsicWidth() : 0);
    }

    private void setContentView(View contentView) {
        mContentView = contentView;
    }

    /**
     * Runs at construction and after every layout, so the tracked edge follows the current layout
     * direction.
     */
    private void updateLayoutDirection() {
        mLayoutRTL = QkSwipeBackUtils.isLayoutRtl();
        // 2: 右边缘, 1: 左边缘
        mDragHelper.setEdgeTrackingEnabled(mLayoutRTL ? QkSwipeBackViewDragHelper.EDGE_RIGHT
                : QkSwipeBackViewDragHelper.EDGE_LEFT);
    }

    /**
     * Starts from true on every call. If the first listener reports orientation 0 or 1 and that
     * differs from the activity's current configuration orientation, swiping is disabled. Any
     * other value, no listener, or not being attached leaves it enabled.
     */
    private void updateOrientationEnable() {
        mOrientationEnable = true;
        if (isAttachedToWindow() && mActivity != null && mListeners != null &&
                mListeners.size() > 0) {
            int listenerOrientation = ((QkSwipeBackListener) mListeners.get(0)).getOrientation();

            if ((listenerOrientation == 1 ||
                    listenerOrientation == 0) &&
                    listenerOrientation != mActivity.getResources().getConfiguration().orientation) {
                mOrientationEnable = false;
            }
        }

        Log.d(TAG, "update ori-enable " + mOrientationEnable);
    }

    /**
     * Interface method: add a view to the drag helper's react views.
     *
     * @param view the view to add
     */
    public void addReactView(View view) {
        mDragHelper.addReactView(view);
    }

    /**
     * Add a callback to be invoked when a swipe event is sent to DragHelper.
     *
     * @param listener Listener to add
     */
    public void addSwipeListener(QkSwipeBackListener listener) {
        if (mListeners == null) {
            mListeners = new ArrayList();
        }
        mListeners.add(listener);
    }

    /**
     * Move the activity's decor content into this layout and put this layout
     * into the decor view.
     *
     * @param activity The activity to attach to
     */
    public void attachToActivity(Activity activity) {
        // Requires the decor's first child to be a ViewGroup and is meant to run once per
        // activity. That child is moved inside this layout, so it is the view that slides.
        mActivity = activity;
        TypedArray a = activity.getTheme().obtainStyledAttributes(
                new int[] {
            android.R.attr.windowBackground
        });
        int background = a.getResourceId(0, 0);
        a.recycle();
        ViewGroup decor = (ViewGroup) activity.getWindow()
                .getDecorView();

        ViewGroup decorChild = (ViewGroup) decor.getChildAt(0);
        // The theme's window background goes onto the moved child, so the sliding content carries
        // its own background.
        decorChild.setBackgroundResource(background);
        // A view can have only one parent, so it must be removed from the decor before addView;
        // otherwise addView throws IllegalStateException.
        decor.removeView(decorChild);
        addView(decorChild);
        setContentView(decorChild);
        decor.addView(this);

        mToTranslucentTask = new Runnable() {
            @Override
            public void run() {
                toTranslucentTime = SystemClock.uptimeMillis();
                // mCallback is handed over here; its onTranslucentComplete is where
                // isTranslucentComplete becomes true.
                QkSwipeBackUtils.convertActivityToTranslucent(mActivity, mCallback);
                isInTranslucent = true;
            }
        };

        mToOpaqueTask = new Runnable() {
            @Override
            public void run() {
                isTranslucentComplete = false;
                QkSwipeBackUtils.convertActivityFromTranslucent(mActivity);
                isInTranslucent = false;
            }
        };
        // Runs at once, so the layout starts with isInTranslucent and isTranslucentComplete both
        // false.
        mToOpaqueTask.run();
    }

    /**
     *
     * Clear all the react views added before
     */
    public void clearReactView() {
        mDragHelper.clearReactView();
    }

    @SuppressLint("NewApi")
    @Override
    public void computeScroll() {
        // The mask follows the drag position; fraction 0.25 gives opacity 0.75. While
        // continueSettling returns true, another animation frame is posted so the settle keeps
        // running.
        mMaskOpacity = 1 - mScrollFraction;
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * Interface Method: do Swipe In if supported.
     */
    public void doSwipeIn() {
        // Posted with zero delay, so the reset runs in the handler's message loop rather than
        // inside this call.
        mHandler.sendEmptyMessageDelayed(MSG_RESET, 0);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // Shadow and mask are drawn only for the content child, after it is drawn so they appear
        // on top, and only while the helper is not idle and opacity is above 0.
        final boolean drawContent = child == mContentView;
        boolean ret = super.drawChild(canvas, child, drawingTime);
        if (mMaskOpacity > 0 && drawContent
                && mDragHelper.getViewDragState() != QkSwipeBackViewDragHelper.STATE_IDLE) {
            drawShadow(canvas, child);
            drawMask(canvas, child);
        }

        return ret;
    }

    /**
     * Get all swipe listeners
     *
     * @return a List of QkSwipeBackListener will be called when some callback
     *         we defined happen.
     */
    public List getSwipeListener() {
        return mListeners;
    }

    /**
     * the layout RTL status,
     *
     * @return true if the layout is RTL, else return false;
     */
    public boolean isLayoutRtl() {
        return mLayoutRTL;
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean isIntercept = false;
        // 统一控制手势滑动接口,通过状态进行判断拦截.
        if (isSystemSwipeBackEnable && mEnable && mOrientationEnable) {
            try {
                // An exception from the helper is printed and treated as no intercept, so the
                // touch goes on to the children.
                isIntercept = mDragHelper.shouldInterceptTouchEvent(ev);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return isIntercept;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // super.onLayout is not called, so only mContentView is positioned, at mContentLeft with
        // its measured size.
        mInLayout = true;
        if (mContentView != null) {
            mContentView.layout(mContentLeft, 0,
                    mContentLeft + mContentView.getMeasuredWidth(),
                    mContentView.getMeasuredHeight());

        }
        mInLayout = false;
        // Orientation and layout direction are rechecked after each layout, so a rotation takes
        // effect on the next pass.
        updateOrientationEnable();
        updateLayoutDirection();
    }

    /**
     * Interface Method: end the swipe-out flow after a short delay.
     */
    public void onSwipeOutExit() {
        // Clears isSwipeOutting after 200 ms, which allows a later swipe-out to notify again.
        mHandler.sendEmptyMessageDelayed(MSG_SWIPEOUT_EXIT, 200);
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true only when the helper processed the event without throwing; while gated off
        // it consumes nothing.
        boolean isTouch = false;
        // 统一控制手势滑动接口
        if (isSystemSwipeBackEnable && mEnable && mOrientationEnable) {
            try {
                mDragHelper.processTouchEvent(event);
                isTouch = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return isTouch;
    }

    /**
     * Interface method:Remove the tracking view.
     *
     * @param view The view to be removed
     */
    public void removeReactView(View view) {
        mDragHelper.removeReactView(view);
    }

    /**
     * Remove a callback for handing a swipe event.
     *
     * @param listener Listener to remove
     */
    public void removeSwipeListener(QkSwipeBackListener listener) {
        if (mListeners != null) {
            mListeners.remove(listener);
        }
    }

    @Override
    public void requestLayout() {
        // Skipped during onLayout, so positioning the content does not schedule another layout
        // pass.
        if (!mInLayout) {
            super.requestLayout();
        }
    }

    /**
     * Interface Method: When the view is over the threshold, we call this to
     * animate the transition
     */
    public void scrollToFinishActivity() {
        // Needs attachToActivity to have run first, since mContentView is used here. The target
        // matches the LTR release target in onViewReleased.
        final int childWidth = mContentView.getWidth();
        int left = childWidth + getShadowWidth() + OVERSCROLL_DISTANCE;
        mDragHelper.smoothSlideViewTo(mContentView, left, 0);
        invalidate();
    }

    /**
     * Set the threshold of the close event width over the View width.
     *
     * @param threshold The Value about threshold, it's must below 1.0f
     */
    void setCloseFraction(float threshold) {
        // Both bounds are exclusive: 0 and 1.0 throw, while 0.48 is accepted.
        if (threshold >= 1.f || threshold <= 0.f) {
            throw new IllegalArgumentException(
                    "setCloseFraction value should be between 0 and 1.0");
        }
        mScrollThreshold = threshold;
    }

    /**
     * Set the threshold Edge for the mContentView.
     *
     * @param size Edge to track
     */
    void setEdgeSize(int size) {
        // Takes pixels directly, unlike setEdgeSizeFraction.
        mTrackingEdge = size;
        mDragHelper.setEdgeSize(mTrackingEdge);
    }

    /**
     * Set the valid Edge which can start dragging.
     *
     * @param fraction The percent of the validEdge to all the width
     */
    void setEdgeSizeFraction(float fraction) {
        DisplayMetrics metric = this.getResources().getDisplayMetrics();
        // A fraction of the screen width in pixels, truncated: 0.5 on a screen 1440 px wide gives
        // 720.
        mTrackingEdge = (int) (metric.widthPixels * fraction);
        mDragHelper.setEdgeSize(mTrackingEdge);
    }

    /**
     * Enable or disable the swipe gesture.
     *
     * @param isEnable enable dragging
     */
    public void setEnableGesture(boolean isEnable) {
        mEnable = isEnable;
    }

    /**
     * Set the color of the mask drawn beside the content.
     *
     * @param color mask color
     */
    void setMaskColor(int color) {
        mMaskColor = color;
        invalidate();
    }

    /**
     *
     * set the max velocity for dragging The method uses the unit dp/s.
     *
     * @param dp_per_sec the dp velocity
     */
    public void setMaxVelocity(float dp_per_sec) {
        float density = getResources().getDisplayMetrics().density;
        // Converts dp/s to px/s, so 1000 dp/s at density 3.0 becomes 3000.
        float maxVelocity = dp_per_sec * density;
        mDragHelper.setMaxVelocity(maxVelocity);
    }

    /**
     *
     * set the min velocity for dragging The method uses the unit dp/s.
     *
     * @param dp_per_sec the dp velocity
     * @param reflect also set the MaxVelocity to twice the MinVelocity
     */
    public void setMinVelocity(float dp_per_sec, boolean reflect) {
        float density = getResources().getDisplayMetrics().density;
        float minVelocity = dp_per_sec * density;
        mDragHelper.setMinVelocity(minVelocity);
        if (reflect) {
            // With reflect set, the maximum is fixed at twice the new minimum, as in the
            // constructor.
            mDragHelper.setMaxVelocity(2f * minVelocity);
        }
    }

    /**
     *
     * set the motion scroll process's sensitivity for dragging
     *
     * @param sensitivity The sensitivity, it's the scale of the velocity.
     */
    public void setSensitivity(float sensitivity) {
        mDragHelper.setSensitivity(getContext(), sensitivity);
    }

    /**
     *
     * set the motion scroll process's sensitivity for dragging
     *
     * @param sensitivity The sensitivity, it's the scale of the velocity.
     * @param context current App's context
     */
    public void setSensitivity(Context context, float sensitivity) {
        mDragHelper.setSensitivity(context, sensitivity);
    }

    /**
     * Set a drawable used for edge shadow.
     *
     * @param resId Resource of a drawable from which to draw shadows
     */
    public void setShadow(int resId) {
        // Resolves the drawable through this layout's resources and applies it with invalidate.
        setShadow(getResources().getDrawable(resId));
    }

    /**
     * Set a drawable used for edge shadow.
     *
     * @param shadow Drawable to use
     */
    public void setShadow(Drawable shadow) {
        mShadowLeft = shadow;
        invalidate();
    }

    /**
     * set a listener of the swipeIn/swipeOut Event
     *
     * @param listener The QkSwipeOutListener to do
     */
    public void setSwipeOutListener(QkSwipeOutListener listener) {
        mOutListener = listener;
    }

    /**
     * Set translucent animation duration that will create translucent window to
     * swipe screen back to main screen.
     *
     * @param duration Value of animation duration
     * @deprecated has no effect any more.
     */
    @Deprecated
    public void setTranslucentDuration(int duration) {
        toTranslucentDuration = duration;
    }

    /**
     *
     * An callback to manage the status of the transition
     */
    static class ViewDragCallback extends QkSwipeBackViewDragHelper.Callback {

        /**
         * Reads and writes the layout's package-level fields directly, so changes made here show
         * up at once in layout, drawing and the handler.
         */
        final QkSwipeBackLayout swipeBackLayout;

        /**
         * Armed when an edge is captured and whenever the fraction drops below the threshold. It
         * is cleared each time onScrollToClose fires, so listeners get one close notification per
         * arming.
         */
        private boolean mIsScrollOverValid;

        boolean isSwipeOutting = false;

        ViewDragCallback(QkSwipeBackLayout layout) {
            this.swipeBackLayout = layout;
        }

        /**
         * Scales the held offset before it is replayed. With totalWidth 1000: 200 gives 25, 500
         * gives 150, 800 gives 480, 1500 is capped to 600, and -800 gives -480.
         */
        private int getPendOffset(int totalWidth, int xpos) {
            int offset = Math.abs(xpos);
            int ret = xpos;

            if (offset < totalWidth * 0.33f) {
                ret = (int) (xpos * 0.125f);
            } else if (offset < totalWidth * 0.66f) {
                ret = (int) (xpos * 0.3f);
            } else {
                if (xpos > 0) {
                    ret = (int) (0.6f * Math.min(totalWidth, xpos));
                } else {
                    ret = (int) (-0.6f * Math.min(totalWidth, -xpos));
                }
            }

            return ret;
        }

        /**
         * Movement toward the dismiss side cancels any pending opaque message and starts the
         * translucent conversion if it has not started. Until the conversion completes, the
         * content stays at rest. Once it completes, left is held within [0, child width]: -30
         * becomes 0, and 1200 becomes 1080 for a child 1080 px wide.
         */
        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            int ret = 0;
            if ((swipeBackLayout.mLayoutRTL && dx < 0) || (!swipeBackLayout.mLayoutRTL && dx > 0)) {
                swipeBackLayout.mHandler.removeMessages(QkSwipeBackLayout.MSG_OPAQUE);
                if (!swipeBackLayout.isInTranslucent && swipeBackLayout.mToTranslucentTask != null) {
                    Log.d(QkSwipeBackLayout.TAG, "Call mToTranslucentTask when swipe " +
                            dx + "," + left);
                    swipeBackLayout.mToTranslucentTask.run();
                }
            }

            if (swipeBackLayout.isTranslucentComplete) {
                swipeBackLayout.pendingOffset = 0;
                ret = Math.min(child.getWidth(), Math.max(left, 0));
            } else {
                if (swipeBackLayout.isInTranslucent) {
                    // The dx is stored only after conversion has begun, so onTranslucentComplete
                    // can replay it.
                    swipeBackLayout.pendingOffset += dx;
                }
                Log.w(QkSwipeBackLayout.TAG, "swipe when is translucenting");
                if (swipeBackLayout.mLayoutRTL) {
                    ret = child.getWidth();
                } else {
                    ret = 0;
                }
            }
            return ret;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // Reports the tracked edge width as the horizontal range.
            return swipeBackLayout.mTrackingEdge;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            // Vertical range is 0, so only horizontal dragging is possible.
            return 0;
        }

        @Override
        public boolean isLayoutRtl() {
            return swipeBackLayout.mLayoutRTL;
        }

        /**
         * If pending motion exists while the user is still dragging, the content moves by a scaled
         * share of it. If the held offset reaches the layout width while the helper is idle (a
         * release stored its slide-out target), the swipe-out completes here instead.
         */
        @Override
        public void onTranslucentComplete() {
            Log.d(QkSwipeBackLayout.TAG, " onTranslucentComplete "
                    + swipeBackLayout.mScrollFraction + "," + swipeBackLayout.mDragHelper.getViewDragState()
                    + "," + swipeBackLayout.pendingOffset);
            swipeBackLayout.isTranslucentComplete = true;
            final View capturedView = swipeBackLayout.mDragHelper.getCapturedView();

            // apply the offset pended while the window was becoming translucent
            if (capturedView != null && swipeBackLayout.pendingOffset != 0
                    && swipeBackLayout.mDragHelper.getViewDragState() == QkSwipeBackLayout.STATE_DRAGGING) {
                if (swipeBackLayout.mLayoutRTL) {
                    int marginRight = capturedView.getWidth() - capturedView.getRight();
                    // Replays only while the content is less than 85% of its width from rest; at
                    // width 1000, a margin of 900 skips it.
                    if (marginRight < capturedView.getWidth() * 0.85f) {
                        int pendOffset = getPendOffset(capturedView.getWidth(),
                                swipeBackLayout.pendingOffset);
                        // In RTL, dragTo is given capturedView.getRight() plus the offset rather
                        // than the left edge.
                        swipeBackLayout.mDragHelper.dragTo(capturedView.getRight()
                                + pendOffset, capturedView.getTop(), pendOffset, 0);
                    }
                } else {
                    int marginLeft = capturedView.getLeft();
                    if (marginLeft < capturedView.getWidth() * 0.85f) {
                        int pendOffset = getPendOffset(capturedView.getWidth(),
                                swipeBackLayout.pendingOffset);
                        // Starting from left 0 with 400 held at width 1000, the content moves to
                        // 120.
                        swipeBackLayout.mDragHelper.dragTo(capturedView.getLeft()
                                + pendOffset, capturedView.getTop(), pendOffset, 0);
                    }
                }
            } else if (Math.abs(swipeBackLayout.pendingOffset) >= swipeBackLayout.getWidth()
                    && swipeBackLayout.mDragHelper.getViewDragState()
                            == QkSwipeBackViewDragHelper.STATE_IDLE
                    && swipeBackLayout.mActivity != null
                    && !swipeBackLayout.mActivity.isFinishing()) {
                Log.d(QkSwipeBackLayout.TAG, "Layout onTranslucentComplete , Activity need finish "
                        + swipeBackLayout.mHashCode);
                // Restores the opaque window before notifying and finishing, since the content is
                // leaving.
                swipeBackLayout.mToOpaqueTask.run();
                if (swipeBackLayout.mListeners != null && !swipeBackLayout.mListeners.isEmpty() && mIsScrollOverValid) {
                    mIsScrollOverValid = false;
                    Iterator iterator = swipeBackLayout.mListeners.iterator();
                    while (iterator.hasNext()) {
                        ((QkSwipeBackListener) iterator.next()).onScrollToClose();
                    }
                }

                // With a swipe-out listener, the handler tells it instead of finishing the
                // activity directly.
                if (swipeBackLayout.mOutListener != null) {
                    // let the handler deal with the swipe-out enter event
                    swipeBackLayout.mHandler.sendEmptyMessageDelayed(QkSwipeBackLayout.MSG_SWIPEOUT_ENTER, 0);
                } else {
                    swipeBackLayout.mActivity.finish();
                }
            }
        }

        @Override
        public void onViewDragStateChanged(int state) {
            // Counts as back at rest when the fraction is within ±0.001. Any earlier opaque
            // message is replaced by one 600 ms ahead.
            if (state == QkSwipeBackViewDragHelper.STATE_IDLE
                    && swipeBackLayout.mScrollFraction > -0.001f
                    && swipeBackLayout.mScrollFraction < 0.001f) {
                swipeBackLayout.mHandler.removeMessages(QkSwipeBackLayout.MSG_OPAQUE);
                swipeBackLayout.mHandler.sendEmptyMessageDelayed(QkSwipeBackLayout.MSG_OPAQUE,
                        QkSwipeBackLayout.OPAQUE_DELAY);
            }
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top,
                int dx, int dy) {
            super.onViewPositionChanged(changedView, left, top, dx, dy);
            if (swipeBackLayout.mLayoutRTL) {
                // In RTL the fraction is the gap on the right over the width; a right edge of 540
                // at width 1080 gives 0.5.
                swipeBackLayout.mScrollFraction = Math.abs((float)
                        (swipeBackLayout.mContentView.getWidth() -
                        swipeBackLayout.mContentView.getRight()) / swipeBackLayout.mContentView.getWidth());
            } else {
                // In LTR the fraction is |left| over the width; left 270 at width 1080 gives 0.25.
                swipeBackLayout.mScrollFraction = Math.abs((float) left / swipeBackLayout.mContentView.getWidth());
            }
            // Stored so onLayout keeps this offset, and invalidated so the mask and shadow redraw.
            swipeBackLayout.mContentLeft = left;
            swipeBackLayout.invalidate();

            // Falling back below the threshold re-arms the close notification for the next full
            // swipe.
            if (swipeBackLayout.mScrollFraction < swipeBackLayout.mScrollThreshold && !mIsScrollOverValid) {
                mIsScrollOverValid = true;
            }

            if (swipeBackLayout.mListeners != null && !swipeBackLayout.mListeners.isEmpty()) {
                for (Iterator i = swipeBackLayout.mListeners.iterator(); i.hasNext(); ) {
                    QkSwipeBackListener listener = (QkSwipeBackListener) i.next();
                    listener.onScroll(swipeBackLayout.mScrollFraction, swipeBackLayout.mContentLeft);
                }
            }

            // Runs once the content has moved its full width, unless the activity is already
            // finishing.
            if (swipeBackLayout.mScrollFraction >= 1.0f
                    && !swipeBackLayout.mActivity.isFinishing()) {
                // Fully swiped and we have listeners, notify them
                if (swipeBackLayout.mListeners != null
                        && !swipeBackLayout.mListeners.isEmpty()
                        && (swipeBackLayout.mScrollFraction >= swipeBackLayout.mScrollThreshold) && mIsScrollOverValid) {
                    mIsScrollOverValid = false;
                    Log.d(QkSwipeBackLayout.TAG, "Layout swipe out , Activity need finish " + swipeBackLayout.mHashCode);
                    for (Iterator i = swipeBackLayout.mListeners.iterator(); i.hasNext();) {
                        QkSwipeBackListener listener = (QkSwipeBackListener) i.next();
                        listener.onScrollToClose();
                    }
                }

                if (swipeBackLayout.mOutListener != null) {
                    // The swipe-out listener is told only while the helper is settling, so the
                    // slide-out animation reaching full width triggers it but a finger drag does
                    // not.
                    if (swipeBackLayout.mDragHelper.getViewDragState() == QkSwipeBackLayout.STATE_SETTLING) {
                        swipeBackLayout.mHandler.sendEmptyMessageDelayed(QkSwipeBackLayout.MSG_SWIPEOUT_ENTER, 0);
                    }
                } else {
                    swipeBackLayout.mActivity.finish();
                }
            }

        }

        /**
         * Chooses the release target. In LTR, positive velocity, or zero velocity past the
         * threshold, slides off to the right; anything else returns to 0. With width 1080, shadow
         * 20, threshold 0.48 and zero velocity, fraction 0.6 gives 1110 and fraction 0.3 gives 0.
         * RTL mirrors this with negative values.
         */
        @Override
        public boolean onViewReleased(View child, float xvel, float yvel) {
            boolean isReleased = false;
            final int childWidth = child.getWidth();

            int left = 0;
            if (swipeBackLayout.mLayoutRTL) {
                if (xvel < 0 || (xvel == 0 && swipeBackLayout.mScrollFraction > swipeBackLayout.mScrollThreshold)) {
                    left = -childWidth - swipeBackLayout.getShadowWidth() - QkSwipeBackLayout.OVERSCROLL_DISTANCE;
                }
            } else {
                if (xvel > 0 || (xvel == 0 && swipeBackLayout.mScrollFraction > swipeBackLayout.mScrollThreshold)) {
                    left = childWidth + swipeBackLayout.getShadowWidth() + QkSwipeBackLayout.OVERSCROLL_DISTANCE;
                }
            }

            // Below the negative maximum velocity the content settles back to 0 and the window
            // turns opaque after 400 ms. True is returned only when the activity is missing or
            // finishing.
            if (xvel < -swipeBackLayout.mDragHelper.getMaxVelocity()) {
                if (swipeBackLayout.mListeners != null && !swipeBackLayout.mListeners.isEmpty()) {
                    Iterator iterator = swipeBackLayout.mListeners.iterator();
                    while (iterator.hasNext()) {
                        ((QkSwipeBackListener) iterator.next()).onScrollToClose();
                    }
                }
                if (swipeBackLayout.mActivity != null
                        && !swipeBackLayout.mActivity.isFinishing()) {
                    swipeBackLayout.mDragHelper.settleCapturedViewAt(0, 0);
                    swipeBackLayout.mHandler.removeMessages(QkSwipeBackLayout.MSG_OPAQUE);
                    swipeBackLayout.mHandler.sendEmptyMessageDelayed(
                            QkSwipeBackLayout.MSG_OPAQUE,
                            400);
                    swipeBackLayout.invalidate();
                    isReleased = false;
                } else {
                    isReleased = true;
                }

            } else if (swipeBackLayout.isTranslucentComplete) {
                // After the conversion is complete, the helper settles the content to the chosen
                // target.
                swipeBackLayout.mDragHelper.settleCapturedViewAt(left, 0);
                swipeBackLayout.invalidate();
                isReleased = false;
            } else {
                // Before conversion completes, the target is held here. onTranslucentComplete
                // finishes the swipe-out when this value is at least the layout width.
                swipeBackLayout.pendingOffset = left;
                isReleased = false;
            }

            return isReleased;
        }

        @Override
        public void prepareToDrag() {
            // Cancels a pending opaque switch and starts the translucent conversion as the drag
            // begins, ahead of the first movement.
            swipeBackLayout.mHandler.removeMessages(QkSwipeBackLayout.MSG_OPAQUE);
            if (!swipeBackLayout.isInTranslucent && swipeBackLayout.mToTranslucentTask != null) {
                swipeBackLayout.mToTranslucentTask.run();
                Log.d(QkSwipeBackLayout.TAG, "in prepareToDrag Call mToTranslucentTask");
            }
        }

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // only capture when the tracked edge (2: right, 1: left) is touched
            int trackedEdge = swipeBackLayout.mLayoutRTL ? QkSwipeBackViewDragHelper.EDGE_RIGHT
                    : QkSwipeBackViewDragHelper.EDGE_LEFT;
            // Captures only when the helper reports that this pointer touched the leading edge for
            // the current direction. A capture notifies onEdgeTouch and arms the close
            // notification.
            boolean ret = swipeBackLayout.mDragHelper.isEdgeTouched(trackedEdge, pointerId);
            if (ret) {
                if (swipeBackLayout.mListeners != null && !swipeBackLayout.mListeners.isEmpty()) {
                    Iterator iterator = swipeBackLayout.mListeners.iterator();
                    while (iterator.hasNext()) {
                        ((QkSwipeBackListener) iterator.next()).onEdgeTouch();
                    }
                }
                mIsScrollOverValid = true;
            }
            return ret;
        }
    }

}
