/*
 * Keeps one process-wide static stack of QkSwipeBackPage objects, one per registered activity, and
 * routes activity lifecycle calls to each activity's page. onCreate must run first for an
 * activity: it finds or creates the page, reinserting it at the saved stack index when the saved
 * index is within range. Lookups such as getCurrentPage, finish and onPostCreate throw a
 * RuntimeException when no page exists. onDestroy notifies swipe listeners, removes the page and
 * detaches its activity. getPrePage returns the page just below a given one.
 */
package com.dalrira.android.widget;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/**
 * 应用只需通知到滑动关闭库哪些Activity需要添加滑动关闭的功能
 */

public class QkSwipeBackHelper {
	public static final String PAGE_STACK_INDEX_KEY = "qiku.widget.page_stack_index";
	/**
	 * Raw Stack shared by all activities; order is push or insert order, with the newest page
	 * normally on top.
	 */
	private static final Stack mPageStack = new Stack();

	public static void enableSupportRtl(boolean enabled) {
		QkSwipeBackUtils.enableSupportRtl(enabled);
	}

	/**
	 * Linear scan matching by activity identity; returns the first match or null.
	 */
	private static QkSwipeBackPage findPage(Activity activity) {
		QkSwipeBackPage page = null;
		Iterator iterator = mPageStack.iterator();
		while (iterator.hasNext()) {
			QkSwipeBackPage swipeBackPage = (QkSwipeBackPage) iterator.next();
			if (swipeBackPage.mActivity != activity)
				continue;
			page = swipeBackPage;
			break;
		}
		return page;
	}

	public static void finish(Activity activity) {
		QkSwipeBackPage page = findPage(activity);
		if (page == null)
			throw new RuntimeException("Must call QkSwipeBackHelper.onCreate(activity) first");
		page.scrollToFinishActivity();
	}

	public static QkSwipeBackPage getCurrentPage(Activity activity) {
		QkSwipeBackPage page = findPage(activity);
		if (page == null)
			throw new RuntimeException("Must call QkSwipeBackHelper.onCreate(activity) first");
		return page;
	}

	public static int getCurrentPageIndex(Activity activity) {
		int index= -1;
		try {
			QkSwipeBackPage page = getCurrentPage(activity);
			if (null != page) {
				// Stays -1 when the page is absent, because the exception from getCurrentPage is
				// caught.
				index = mPageStack.indexOf(page);
			}
		} catch (Exception e) {
		}

		return index;
	}

	static QkSwipeBackPage getPrePage(QkSwipeBackPage page) {
		int index = mPageStack.indexOf(page);
		QkSwipeBackPage prePage = null;
		// A page at the bottom (index 0) or not in the stack (-1) has no previous page, so null is
		// returned.
		if (index > 0) {
			prePage = (QkSwipeBackPage) mPageStack.get(index - 1);
		}
		return prePage;
	}

	public static void onCreate(Activity activity) {
		onCreate(activity,null);
	}

	public static void onCreate(Activity activity, Bundle savedInstanceState) {
		int index = -1;
		if (null != savedInstanceState) {
			index = savedInstanceState.getInt(PAGE_STACK_INDEX_KEY, -1);
		}

		QkSwipeBackPage page = findPage(activity);
		if (page == null) {
			// E.g. saved index 1 with stack size 3 inserts at position 1; a saved index of 3 with
			// size 3, or -1, pushes on top instead.
			if((index != -1) && (index < mPageStack.size())) {
				page = new QkSwipeBackPage(activity);
				mPageStack.add(index, page);
			} else {
				page = (QkSwipeBackPage) mPageStack.push(new QkSwipeBackPage(activity));
			}
		}

		// Runs even when the page already existed, so a repeated onCreate for the same activity
		// reuses the page and calls its onCreate again.
		page.onCreate();
	}

	public static void onDestroy(Activity activity) {
		QkSwipeBackPage page = findPage(activity);
		if (page == null) {
			Log.d("QkSwipeBackHelper"," onDestroy return");
			return;
		}

		// Listeners hear onScrollToClose before the page leaves the stack.
		if(page.getSwipeBackLayout() != null) {
			List<QkSwipeBackListener> listeners = page.getSwipeBackLayout().getSwipeListener();
			if(listeners != null && !listeners.isEmpty()) {
				for (QkSwipeBackListener listener : listeners) {
					listener.onScrollToClose();
				}
			}
		}

		mPageStack.remove(page);
		// Detaching the activity means findPage can no longer match this page even if something
		// still holds it.
		page.mActivity = null;
	}

	public static void onPostCreate(Activity activity) {
		QkSwipeBackPage page = findPage(activity);
		if (page == null)
			throw new RuntimeException("Must call QkSwipeBackHelper.onCreate(activity) first");
		page.onPostCreate();
	}

	public static void onSaveInstanceState(Activity activity, Bundle outState) {
		if (null == outState) {
			return;
		}
		// Saves -1 when the activity has no page, which makes a later onCreate push instead of
		// insert.
		int index = getCurrentPageIndex(activity);
		outState.putInt(PAGE_STACK_INDEX_KEY, index);
	}

	static void postRunnable(Activity activity, Runnable r, long delay) {
		QkSwipeBackPage page = findPage(activity);
		if (null != page) {
			// Does nothing when the activity has no page, unlike the throwing lookups.
			page.postRunnable(r, delay);
		}
	}

	/**
	 * 该功能已经不需要了。
	 * */
	@Deprecated
	public static void setTranslucentDuration(Activity activity, int duration) {
		QkSwipeBackPage page = findPage(activity);
		if (null == page) {
			throw new RuntimeException("Must call QkSwipeBackHelper.onCreate(activity) first");
		} else {
			page.mSwipeBackLayout.setTranslucentDuration(duration);
		}
	}

}
