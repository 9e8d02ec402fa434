/*
 * A ViewPager that decides, per touch gesture, whether its parent may intercept, so that a parent
 * swipe-back container can take over at the edge pages. On ACTION_DOWN at the start page (the last
 * page in RTL mode) the parent may intercept; otherwise the pager claims the gesture. During the
 * gesture it hands the gesture back to the parent once the horizontal drag passes mTouchSlop
 * outward from the first or last page. isCanScroll turns paging off by refusing interception and
 * touch handling. mLayoutRtl is recomputed at each layout from the utility RTL flag and
 * setSwipeDirection.
 */
package com.dalrira.android.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 如果有ViewPager的页面也需要支持滑动关闭，且ViewPager内分享的Fragment也支持滑动关闭，
 * 那就需要处理滑动事件的拦截：如果是在最左边（条件--current == 0 && dx > 0 ||
 * current == getAdapter().getCount() - 1 && dx < 0）时，事件需交给父控件处理，否则自己处理
 *
 */
public class QkSwipeBackBaseViewPager extends ViewPager {

	private static final boolean DBG = true;
	private static final String TAG = "QkSwipeBackBaseViewPager";
    private boolean isCanScroll;
	private boolean isRtlEnable;
	private boolean mLayoutRtl;
	private int mTouchSlop;
	private float mDownX;
	private boolean mTrackingTouch = false;

	public QkSwipeBackBaseViewPager(Context context) {
		this(context, null);
	}

	public QkSwipeBackBaseViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// 3.6 times the system touch slop, e.g. a system slop of 8 px gives 28 px after truncating
		// 28.8.
		setSensitivity(3.6f);
        isCanScroll=true;
	}

	@Override
    public boolean dispatchTouchEvent(MotionEvent event) {
		if (getParent() == null)
			return super.dispatchTouchEvent(event);
		// With no pages there is nothing to page, so the parent is always allowed to intercept.
		if (getAdapter() == null || getAdapter().getCount() <= 0) {
			getParent().requestDisallowInterceptTouchEvent(false);
			return super.dispatchTouchEvent(event);
		}

		float dx;
		int pos = 0;
		switch (event.getAction()) {
		// 手指按下
		case MotionEvent.ACTION_DOWN:
			// 开始跟踪本次触摸
			mTrackingTouch = true;
			// 记录按下时的X坐标
			mDownX = event.getX();
			// The start page where a parent swipe can begin is index 0 normally and the last index
			// in RTL mode.
			pos = mLayoutRtl ? getAdapter().getCount() - 1 : 0;
			// 到最前
			if (getCurrentItem() == pos) {
				// 允许父容器拦截滑动
				getParent().requestDisallowInterceptTouchEvent(false);
				// The parent is left free to intercept; mTrackingTouch stays true, so the move
				// checks below still run.
				return super.dispatchTouchEvent(event);
			} else {
				// 禁止父容器拦截，由自己处理滑动
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_MOVE:
			// mTrackingTouch is cleared once the gesture is handed to the parent. Later events then
			// change nothing until the next ACTION_DOWN.
			if (mTrackingTouch) {
				// In RTL mode both edges are tested: a drag left past the slop on the last page,
				// or a drag right on page 0. E.g. slop 28, down at x 100, move to x 140 gives dx
				// 40 > 28, so the gesture is released at page 0.
				if (mLayoutRtl) {
					dx = event.getX() - mDownX;
					if (dx < -mTouchSlop
							&& getCurrentItem() == getAdapter().getCount() - 1) {
						mTrackingTouch = false;
						// 交由父容器处理滑动
						getParent().requestDisallowInterceptTouchEvent(false);
					}
					if (dx > mTouchSlop && getCurrentItem() == 0) {
						mTrackingTouch = false;
						// 交由父容器处理滑动
						getParent().requestDisallowInterceptTouchEvent(false);
					}
				} else {
					dx = event.getX() - mDownX;
					// Left to right: a rightward drag past the slop on page 0, or a leftward drag
					// on the last page, hands the gesture to the parent.
					if (dx > mTouchSlop && getCurrentItem() == 0) {
						mTrackingTouch = false;
						// 交由父容器处理滑动
						getParent().requestDisallowInterceptTouchEvent(false);
					}
					if (dx < 0 - mTouchSlop && getCurrentItem() == getAdapter().getCount() - 1) {
						mTrackingTouch = false;
						// 交由父容器处理滑动
						getParent().requestDisallowInterceptTouchEvent(false);
					}
				}
			}
			break;
		default:
			return super.dispatchTouchEvent(event);
		}
		return super.dispatchTouchEvent(event);
	}

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With isCanScroll false the pager never intercepts and consumes no touches, but
        // dispatchTouchEvent still sets the parent's intercept permission.
        return isCanScroll ? super.onInterceptTouchEvent(ev): false;
    }

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Recomputed on every layout, so a change to the RTL setting or to setSwipeDirection is
		// seen only after the next layout pass.
		mLayoutRtl = QkSwipeBackUtils.isLayoutRtl() && isRtlEnable;
    }

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
        return isCanScroll ? super.onTouchEvent(ev) : false;

	}

    /**
     * 设置此ViewPager是否可以进行滑动
     */
    public void setCanSlide(boolean canSlide) {
        this.isCanScroll = canSlide;
        Log.d("QkSwipeBackBaseViewPager","setCanSlide:"+canSlide);
    }

	/**
	 * 调整滑动灵敏度，但这并非系统ACTION_MOVE事件的真正移动距离，
	 */
	public void setSensitivity(float sensitivity) {
		ViewConfiguration configuration = ViewConfiguration.get(getContext());
		// Scaled touch slop in pixels times the factor, truncated to int; it is compared against
		// the raw X distance from the down point.
		mTouchSlop = (int) (configuration.getScaledTouchSlop() * sensitivity);
	}
	public void setSwipeDirection(boolean isRtlEnable){
		// Takes effect only at the next onLayout, where mLayoutRtl is derived.
		this.isRtlEnable = isRtlEnable;
	}
}
