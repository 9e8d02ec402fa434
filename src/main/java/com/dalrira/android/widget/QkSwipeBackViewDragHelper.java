package com.dalrira.android.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Drags a child of its parent horizontally once a gesture that began at a tracked edge passes
 * the touch slop, and settles it afterwards; one pointer at a time.
 * <p>
 * Coordinates: while dragging, the callback clamps (and dragTo takes) the position of the
 * dragged edge, which is the right edge when Callback.isLayoutRtl() is true and the left edge
 * otherwise. Settling targets and onViewPositionChanged always use the left edge.
 * <p>
 * React views handle horizontal touches themselves: a gesture that goes down on one of them is
 * never captured.
 */
class QkSwipeBackViewDragHelper {

    static final int STATE_IDLE = 0;
    static final int STATE_DRAGGING = 1;
    static final int STATE_SETTLING = 2;

    static final int EDGE_LEFT = 1;
    static final int EDGE_RIGHT = 2;

    private static final int INVALID_POINTER = -1;
    private static final int BASE_SETTLE_DURATION = 200;
    private static final int MAX_SETTLE_DURATION = 600;

    private final ViewGroup mParentView;
    private final Callback mCallback;
    private final OverScroller mScroller;
    private final List<View> mReactViews = new ArrayList<View>();
    private final Rect mTmpRect = new Rect();

    private int mDragState = STATE_IDLE;
    private View mCapturedView;
    private int mActivePointerId = INVALID_POINTER;
    private float mInitialX, mInitialY, mLastX;
    private int mInitialEdgesTouched;
    private boolean mIgnoreGesture;
    private VelocityTracker mVelocityTracker;
    private int mTouchSlop;
    private int mEdgeSize;
    private int mTrackingEdges;
    private float mMinVelocity;
    private float mMaxVelocity;

    private final Runnable mSetIdleRunnable = new Runnable() {
        public void run() {
            setDragState(STATE_IDLE);
        }
    };

    private QkSwipeBackViewDragHelper(ViewGroup parent, Callback cb) {
        mParentView = parent;
        mCallback = cb;
        Context context = parent.getContext();
        ViewConfiguration vc = ViewConfiguration.get(context);
        mTouchSlop = vc.getScaledTouchSlop();
        mMinVelocity = vc.getScaledMinimumFlingVelocity();
        mMaxVelocity = vc.getScaledMaximumFlingVelocity();
        mEdgeSize = (int) (20 * context.getResources().getDisplayMetrics().density + 0.5f);
        mScroller = new OverScroller(context);
    }

    static QkSwipeBackViewDragHelper create(ViewGroup forParent, Callback cb) {
        return new QkSwipeBackViewDragHelper(forParent, cb);
    }

    /** Release velocities (px/s) below this count as no fling. */
    void setMinVelocity(float minVel) {
        mMinVelocity = minVel;
    }

    /** Release velocities are not capped, so the callback can compare them with this. */
    void setMaxVelocity(float maxVel) {
        mMaxVelocity = maxVel;
    }

    float getMaxVelocity() {
        return mMaxVelocity;
    }

    /** A drag starts after the system touch slop times the sensitivity. */
    void setSensitivity(Context context, float sensitivity) {
        mTouchSlop = (int) (ViewConfiguration.get(context).getScaledTouchSlop() * sensitivity);
    }

    /** EDGE_LEFT and/or EDGE_RIGHT. */
    void setEdgeTrackingEnabled(int edgeFlags) {
        mTrackingEdges = edgeFlags;
    }

    void setEdgeSize(int size) {
        mEdgeSize = size;
    }

    void addReactView(View view) {
        if (view != null && !mReactViews.contains(view)) {
            mReactViews.add(view);
        }
    }

    void removeReactView(View view) {
        mReactViews.remove(view);
    }

    void clearReactView() {
        mReactViews.clear();
    }

    int getViewDragState() {
        return mDragState;
    }

    View getCapturedView() {
        return mCapturedView;
    }

    boolean isEdgeTouched(int edges, int pointerId) {
        return pointerId == mActivePointerId && (mInitialEdgesTouched & edges) != 0;
    }

    /** Animates the child to the given left and top. */
    boolean smoothSlideViewTo(View child, int finalLeft, int finalTop) {
        mCapturedView = child;
        mActivePointerId = INVALID_POINTER;
        return startSettling(finalLeft, finalTop);
    }

    /** Animates the captured view to the given left and top, e.g. from onViewReleased. */
    boolean settleCapturedViewAt(int finalLeft, int finalTop) {
        return mCapturedView != null && startSettling(finalLeft, finalTop);
    }

    private boolean startSettling(int finalLeft, int finalTop) {
        int startLeft = mCapturedView.getLeft();
        int startTop = mCapturedView.getTop();
        int dx = finalLeft - startLeft;
        int dy = finalTop - startTop;
        if (dx == 0 && dy == 0) {
            mScroller.abortAnimation();
            setDragState(STATE_IDLE);
            return false;
        }
        int width = Math.max(1, mParentView.getWidth());
        int duration = Math.min(MAX_SETTLE_DURATION,
                BASE_SETTLE_DURATION + MAX_SETTLE_DURATION * Math.abs(dx) / width / 2);
        mScroller.startScroll(startLeft, startTop, dx, dy, duration);
        setDragState(STATE_SETTLING);
        mParentView.invalidate();
        return true;
    }

    /**
     * Moves a settling view one step; call from computeScroll. Returns true while settling goes
     * on. With deferCallbacks the switch to idle is posted instead of made at once.
     */
    boolean continueSettling(boolean deferCallbacks) {
        if (mDragState == STATE_SETTLING) {
            boolean keepGoing = mScroller.computeScrollOffset();
            int x = mScroller.getCurrX();
            int y = mScroller.getCurrY();
            int dx = x - mCapturedView.getLeft();
            int dy = y - mCapturedView.getTop();
            if (dx != 0) {
                mCapturedView.offsetLeftAndRight(dx);
            }
            if (dy != 0) {
                mCapturedView.offsetTopAndBottom(dy);
            }
            if (dx != 0 || dy != 0) {
                mCallback.onViewPositionChanged(mCapturedView, x, y, dx, dy);
            }
            if (keepGoing && x == mScroller.getFinalX() && y == mScroller.getFinalY()) {
                mScroller.abortAnimation();
                keepGoing = false;
            }
            if (!keepGoing) {
                if (deferCallbacks) {
                    mParentView.post(mSetIdleRunnable);
                } else {
                    setDragState(STATE_IDLE);
                }
            }
        }
        return mDragState == STATE_SETTLING;
    }

    /**
     * Moves the captured view so its dragged edge (see the class comment) goes to edgePos, as
     * clamped by the callback.
     */
    void dragTo(int edgePos, int top, int dx, int dy) {
        boolean rtl = mCallback.isLayoutRtl();
        int oldEdge = rtl ? mCapturedView.getRight() : mCapturedView.getLeft();
        int clampedDx = 0;
        if (dx != 0) {
            clampedDx = mCallback.clampViewPositionHorizontal(mCapturedView, edgePos, dx) - oldEdge;
            mCapturedView.offsetLeftAndRight(clampedDx);
        }
        if (clampedDx != 0) {
            mCallback.onViewPositionChanged(mCapturedView, mCapturedView.getLeft(),
                    mCapturedView.getTop(), clampedDx, 0);
        }
    }

    boolean shouldInterceptTouchEvent(MotionEvent ev) {
        track(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragState == STATE_IDLE) {
                    checkStartDrag(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                cancel();
                break;
            default:
                break;
        }
        return mDragState == STATE_DRAGGING;
    }

    void processTouchEvent(MotionEvent ev) {
        track(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                break;
            case MotionEvent.ACTION_MOVE: {
                if (mDragState == STATE_DRAGGING) {
                    int index = ev.findPointerIndex(mActivePointerId);
                    if (index < 0) {
                        break;
                    }
                    float x = ev.getX(index);
                    int dx = (int) (x - mLastX);
                    if (dx != 0) {
                        // Only whole pixels are consumed, the rest carries over.
                        mLastX += dx;
                        int edge = mCallback.isLayoutRtl() ? mCapturedView.getRight() : mCapturedView.getLeft();
                        dragTo(edge + dx, mCapturedView.getTop(), dx, 0);
                    }
                } else if (mDragState == STATE_IDLE) {
                    checkStartDrag(ev);
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                if (ev.getPointerId(ev.getActionIndex()) == mActivePointerId) {
                    releaseOrCancel(false);
                }
                break;
            case MotionEvent.ACTION_UP:
                releaseOrCancel(true);
                break;
            case MotionEvent.ACTION_CANCEL:
                releaseOrCancel(false);
                break;
            default:
                break;
        }
    }

    private void track(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            cancel();
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    private void startGesture(MotionEvent ev) {
        mActivePointerId = ev.getPointerId(0);
        mInitialX = mLastX = ev.getX();
        mInitialY = ev.getY();
        int edges = 0;
        if (mInitialX < mEdgeSize) {
            edges |= EDGE_LEFT;
        }
        if (mInitialX > mParentView.getWidth() - mEdgeSize) {
            edges |= EDGE_RIGHT;
        }
        mInitialEdgesTouched = edges & mTrackingEdges;
        mIgnoreGesture = isInReactView(ev.getRawX(), ev.getRawY());
    }

    private boolean isInReactView(float rawX, float rawY) {
        for (View view : mReactViews) {
            if (view.isShown() && view.getGlobalVisibleRect(mTmpRect)
                    && mTmpRect.contains((int) rawX, (int) rawY)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Captures the child under the gesture once it moves past the slop towards the exit side
     * (right, or left in RTL) more than vertically; a gesture that goes vertical first is left
     * alone.
     */
    private void checkStartDrag(MotionEvent ev) {
        int index = ev.findPointerIndex(mActivePointerId);
        if (mIgnoreGesture || index < 0) {
            return;
        }
        float dx = ev.getX(index) - mInitialX;
        float dy = ev.getY(index) - mInitialY;
        if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
            mIgnoreGesture = true;
            return;
        }
        float towardsExit = mCallback.isLayoutRtl() ? -dx : dx;
        if (towardsExit <= mTouchSlop || Math.abs(dx) <= Math.abs(dy)) {
            return;
        }
        View child = findTopChildUnder((int) ev.getX(index), (int) ev.getY(index));
        if (child == null || mCallback.getViewHorizontalDragRange(child) <= 0
                || !mCallback.tryCaptureView(child, mActivePointerId)) {
            mIgnoreGesture = true;
            return;
        }
        mCallback.prepareToDrag();
        mCapturedView = child;
        mLastX = ev.getX(index);
        setDragState(STATE_DRAGGING);
    }

    private View findTopChildUnder(int x, int y) {
        for (int i = mParentView.getChildCount() - 1; i >= 0; i--) {
            View child = mParentView.getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop()
                    && y < child.getBottom()) {
                return child;
            }
        }
        return null;
    }

    /**
     * Ends the gesture: a dragged view is handed to onViewReleased with the horizontal velocity
     * (0 below the min velocity, or when not released by lifting the finger). It goes idle
     * unless the callback started settling, or at once when the callback returns true.
     */
    private void releaseOrCancel(boolean lifted) {
        if (mDragState == STATE_DRAGGING) {
            float xvel = 0;
            if (lifted) {
                mVelocityTracker.computeCurrentVelocity(1000);
                xvel = mVelocityTracker.getXVelocity(mActivePointerId);
                if (Math.abs(xvel) < mMinVelocity) {
                    xvel = 0;
                }
            }
            boolean released = mCallback.onViewReleased(mCapturedView, xvel, 0);
            if (released || mDragState == STATE_DRAGGING) {
                setDragState(STATE_IDLE);
            }
        }
        cancel();
    }

    private void cancel() {
        mActivePointerId = INVALID_POINTER;
        mInitialEdgesTouched = 0;
        mIgnoreGesture = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private void setDragState(int state) {
        mParentView.removeCallbacks(mSetIdleRunnable);
        if (mDragState != state) {
            mDragState = state;
            mCallback.onViewDragStateChanged(state);
            if (state == STATE_IDLE) {
                mCapturedView = null;
            }
        }
    }

    /**
     * What the helper asks of its owner and tells it while a view is dragged and settled.
     */
    static abstract class Callback {

        /** Returns the new position of the dragged edge (see the helper's class comment). */
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return 0;
        }

        /** A range of 0 keeps the child from being dragged horizontally. */
        public int getViewHorizontalDragRange(View child) {
            return 0;
        }

        public int getViewVerticalDragRange(View child) {
            return 0;
        }

        /** True to track the right edge and drag towards the left. */
        public boolean isLayoutRtl() {
            return false;
        }

        /** The activity's window has turned translucent. */
        public void onTranslucentComplete() {
        }

        public void onViewDragStateChanged(int state) {
        }

        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
        }

        /**
         * The drag ended; settle with settleCapturedViewAt. Returns true when the view needs no
         * more handling.
         */
        public boolean onViewReleased(View releasedChild, float xvel, float yvel) {
            return false;
        }

        /** A drag is about to start. */
        public void prepareToDrag() {
        }

        public abstract boolean tryCaptureView(View child, int pointerId);
    }
}
