/*
 * Lays its children left to right at their measured widths and pages between them by scrolling
 * itself, with a Scroller animation advanced in computeScroll. onInterceptTouchEvent decides
 * whether a gesture stays with the children or comes here. A TouchInterceptListener can veto it,
 * and YScrollDetector's onScroll judges whether the motion is horizontal. onTouchEvent then drags
 * with scrollBy and, when the finger lifts, picks a page by fling velocity or by nearest position.
 * mCurScreen holds the page index, and the snap methods clamp the target, start the animation,
 * update the index and notify IndexSelectListener when the index changes.
 */
package com.dalrira.healthguard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.dalrira.healthguard.listener.IndexSelectListener;
import com.dalrira.healthguard.listener.TouchInterceptListener;

/**
 * A ViewGroup that lays its children side by side and pages between them
 * horizontally, snapping to whole pages.
 */
public class PageScrollGroup extends ViewGroup {
    private final static String TAG = "PageScrollGroup";
    private final static int TOUCH_STATE_REST = 0;
    private final static int TOUCH_STATE_SCROLLING = 1;
    /**
     * Compared with velocity from computeCurrentVelocity(1000), so the unit is pixels per second.
     */
    private static final int SNAP_VELOCITY = 600;
    private int mCurScreen;
    /**
     * Read only in init, so changing it after construction does not move the view.
     */
    public int mDefaultScreen = 0;
    private float mLastMotionX;
    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private GestureDetector mGestureDetector;
    /** Monitor manual page changes. */
    private IndexSelectListener mOnViewChangeListener;
    private TouchInterceptListener mViewInterceptTouchListener;
    private int mTouchSlop;
    private boolean mChildrenOwnGesture = false;
    private int mTouchState = TOUCH_STATE_REST;
    /**
     * True between the drag start reported to the TouchInterceptListener and the matching lift or
     * cancel.
     */
    private boolean bScrolling = false;

    public PageScrollGroup(Context context) {
        super(context);
        init(context);
    }

    public PageScrollGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Of the three constructors, only this one sets the locale layout direction.
        setLayoutDirection(LAYOUT_DIRECTION_LOCALE);
        init(context);
    }

    public PageScrollGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mViewInterceptTouchListener = null;
        mCurScreen = mDefaultScreen;
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        mScroller = new Scroller(context);
        mGestureDetector = new GestureDetector(getContext(), new YScrollDetector(this));
        this.setFadingEdgeLength(0);
    }

    /**
     * Registers a callback to be invoked when an item in this PageScroll has
     * been selected.
     *
     * @param listener The callback that will run
     */
    public void setOnViewChangeListener(IndexSelectListener listener) {
        this.mOnViewChangeListener = listener;
    }

    public void setOnViewInterceptTouchListener(TouchInterceptListener listener) {
        this.mViewInterceptTouchListener = listener;
    }

    @Override
    public void computeScroll() {
        // Runs during drawing. While the animation is unfinished it moves to the current position
        // and posts another redraw, so the scroll advances frame by frame until
        // computeScrollOffset returns false.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    /**
     * @return Returns the index of the currently displayed screen.
     */
    public int getCurrentItem() {
        return mCurScreen;
    }

    /**
     * Returning true takes the touch stream away from the children and
     * hands it to onTouchEvent.
     *
     * @return bool
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean bRet = false;
        Log.d(TAG, " ******************* onInterceptTouchEvent ******************");
        final int action = event.getAction();
        // While mChildrenOwnGesture is set, or the listener declines the event, the children keep the
        // stream. The flag is set on DOWN and cleared on UP, so the rest of that gesture stays
        // with the children even if the listener later changes its answer.
        if (mChildrenOwnGesture || (mViewInterceptTouchListener != null && !mViewInterceptTouchListener.onTouchIntercepted(event))) {
            if (!mChildrenOwnGesture && action == MotionEvent.ACTION_DOWN)
                mChildrenOwnGesture = true;
            if (action == MotionEvent.ACTION_UP)
                mChildrenOwnGesture = false;
            return false;
        }
        Log.d(TAG, " action=" + action + " >>>>>>>>>> ");

        // TOUCH_STATE_SCROLLING means the finger is on the screen and the page started to scroll
        if ((action == MotionEvent.ACTION_MOVE) && (mTouchState != TOUCH_STATE_REST)) {
            Log.i(TAG, "onInterceptTouchEvent  return true");
            return mGestureDetector.onTouchEvent(event);
        }

        final float x = event.getX();
        final float y = event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionX = x;
                // If a snap animation is still running when the finger lands, the gesture starts
                // in scrolling state so the group can catch the moving page.
                mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
                Log.d(TAG, " mTouchState=" + mTouchState);
                if (mVelocityTracker == null) {
                    mVelocityTracker = VelocityTracker.obtain();
                    mVelocityTracker.addMovement(event);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // mLastMotionX is not updated here, so this is the distance from the DOWN
                // position. With a slop of 16, a 20 px sideways move switches to scrolling.
                final int deltaX = (int) Math.abs(mLastMotionX - x);
                if (deltaX > mTouchSlop) {
                    mTouchState = TOUCH_STATE_SCROLLING;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTouchState = TOUCH_STATE_REST;
                break;

            default:
                break;
        }

        if (mTouchState != TOUCH_STATE_REST) {
            Log.i(TAG, "mTouchState != TOUCH_STATE_REST  return true");
        }

        // The event is intercepted only when the detector returns true and the touch state is not
        // at rest.
        bRet = mGestureDetector.onTouchEvent(event);
        if (bRet && mTouchState != TOUCH_STATE_REST) {
            bRet = true;
        } else {
            bRet = false;
        }

        return bRet;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childLeft = 0;
        final int count = getChildCount();
        // Each visible child starts where the previous one ended. A child that is GONE takes no
        // space.
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                final int childWidth = child.getMeasuredWidth();
                Log.d(TAG, " l=" + childLeft + ",r=" + (childLeft + childWidth) + ",b=" + child.getMeasuredHeight());
                child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
                childLeft += childWidth;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            // Each child gets the group's own specs, so with an exact width spec every page is as
            // wide as the group.
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }
        Log.d(TAG, " width=" + width + ",count=" + count + ",mCurScreen=" + mCurScreen + ",mCurScreen * width=" + mCurScreen * width);
        // Keeps the current page in view after a re-measure; page 2 at width 480 scrolls to 960.
        scrollTo(mCurScreen * width, 0);
    }

    /**
     * Tracks the drag and snaps to a page when the finger is lifted.
     *
     * @return bool
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float x = event.getX();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                Log.i(TAG, "onTouchEvent  ACTION_DOWN");
                if (mVelocityTracker == null) {
                    mVelocityTracker = VelocityTracker.obtain();
                    mVelocityTracker.addMovement(event);
                }
                // Stops a running snap so the page stays under the finger from its current
                // position.
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mLastMotionX = x;
                Log.d(TAG, " mLastMotionX=" + mLastMotionX);
                break;

            case MotionEvent.ACTION_MOVE:
                // This delta is incremental, because mLastMotionX is reset after each move. A
                // finger moving left (300 to 280) gives +20, which scrolls toward the next page.
                final int deltaX = (int) (mLastMotionX - x);
                if (canMove(deltaX)) {
                    if (mVelocityTracker != null) {
                        mVelocityTracker.addMovement(event);
                    }
                    mLastMotionX = x;
                    scrollBy(deltaX, 0);
                    // The listener hears true once when a drag starts and false once on UP or CANCEL.
                    if (!bScrolling) {
                        bScrolling = true;
                        if (mViewInterceptTouchListener != null) {
                            mViewInterceptTouchListener.onInterceptChanged(bScrolling);
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int velocityX = 0;
                if (mVelocityTracker != null) {
                    mVelocityTracker.addMovement(event);
                    mVelocityTracker.computeCurrentVelocity(1000);
                    velocityX = (int) mVelocityTracker.getXVelocity();
                }
                if (bScrolling) {
                    bScrolling = false;
                    if (mViewInterceptTouchListener != null) {
                        mViewInterceptTouchListener.onInterceptChanged(bScrolling);
                    }
                }

                Log.d(TAG, " velocityX=" + velocityX + ",mCurScreen=" + mCurScreen);

                // Positive velocity means the finger moved right. For example, 900 px/s on page 2
                // goes to page 1, while 300 px/s falls through to snapToDestination.
                if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
                    Log.e(TAG, "snap left");
                    // 用户很快地从左向右运动，snap to left screen
                    snapToScreen(mCurScreen - 1);
                } else if (velocityX < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
                    Log.e(TAG, "snap right");
                    // 用户较快地从右向左运动，snap to right screen
                    snapToScreen(mCurScreen + 1);
                } else {
                    // 一般的情况还是根据用户滑动的距离，去决定用户是往左还是往右滑动
                    snapToDestination();
                }

                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                break;

            default:
                break;
        }

        // Always consumes the event, so the rest of the gesture keeps coming here.
        return true;
    }

    private boolean canMove(int deltaX) {
        return true;
    }

    public void snapToDestination() {
        final int screenWidth = getWidth();
        // Adding half a width rounds to the nearest page. At width 480, scrollX 700 gives 940/480
        // = 1, and scrollX 730 gives 970/480 = 2.
        final int whichScreen = (getScrollX() + (screenWidth / 2)) / screenWidth;
        Log.d(TAG, " screenWidth=" + screenWidth + ",getScrollX()=" + getScrollX() + ",destScreen=" + whichScreen);
        snapToScreen(whichScreen);
    }

    public void snapToScreen(int whichScreen) {
        // Get the whichScreen within the range
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        Log.d(TAG, " whichScreen=" + whichScreen + ",getChildCount()=" + getChildCount() + ",getScrollX()=" + getScrollX() + ",getWidth()=" + getWidth());

        // When the view already sits exactly on the target, nothing happens: no animation, no
        // index update and no callback.
        if (getScrollX() != (whichScreen * getWidth())) {
            final int delta = whichScreen * getWidth() - getScrollX();
            Log.d(TAG, " delta=" + delta);

            mScroller.startScroll(getScrollX(), 0, delta, 0, 500);
            int preScreen = mCurScreen;
            mCurScreen = whichScreen;
            this.invalidate();
            // Notify the listener of the page change.
            if (preScreen != mCurScreen && mOnViewChangeListener != null) {
                mOnViewChangeListener.onIndexSelected(mCurScreen);
            }
        }
    }

    /**
     * You can use this method to scroll to any page you want.
     *
     * @param whichScreen index of the target page
     */
    public void snapToScreenAnyWay(int whichScreen) {
        // Get the whichScreen within the range
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        final int delta = whichScreen * getWidth() - getScrollX();
        mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
        int preScreen = mCurScreen;
        mCurScreen = whichScreen;
        this.invalidate();
        // Notify the listener of the page change.
        if (preScreen != mCurScreen && mOnViewChangeListener != null) {
            mOnViewChangeListener.onIndexSelected(mCurScreen);
        }
    }

    /**
     * Jumps almost at once with a 5 ms animation, and skips the animation when already in place.
     * It still sets the index and notifies the listener if the index changed.
     */
    public void snapToScreenEx(int whichScreen) {
        // Get the whichScreen within the range
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        final int delta = whichScreen * getWidth() - getScrollX();
        if (Math.abs(delta) > 0) {
            mScroller.startScroll(getScrollX(), 0, delta, 0, 5);
        }
        int preScreen = mCurScreen;
        mCurScreen = whichScreen;
        this.invalidate();
        // Notify the listener of the page change.
        if (preScreen != mCurScreen && mOnViewChangeListener != null) {
            mOnViewChangeListener.onIndexSelected(mCurScreen);
        }
    }
}
