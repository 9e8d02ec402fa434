/*
 * Shows a row of ImageView dots, one per page, and marks the current page. Each addIndication call
 * appends one dot tagged with its position and increments mCount. highlight disables the dot at
 * the given position and enables all the others. Style and background apply only to dots added
 * later, so setting them and then calling rebuild recreates the same number of dots in the new
 * look.
 */
package com.dalrira.healthguard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class Indicator extends LinearLayout implements View.OnClickListener {

	/**
	 * -1 means no resource, so new dots get neither a background nor an image.
	 */
	private int mBgResId = -1;
	private int mIndicatorStyle = INDICATOR_STYLE_STRETCH_TO_FIT_PARENT;
	private Context mContext;
	private int mCount;
	
	public static final int INDICATOR_STYLE_CENTER = 1;
	public static final int INDICATOR_STYLE_STRETCH_TO_FIT_PARENT = 2;
	
	public Indicator(Context context) {
		super(context);
		init(context);
	}
	
	public Indicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutDirection(LAYOUT_DIRECTION_LOCALE);
		init(context);
	}

	public void addIndication() {
		ImageView iv = new ImageView(mContext);
		// The tag is the dot's position, equal to mCount before the increment below, so the third
		// dot gets tag 2.
		iv.setTag(mCount);
		iv.setClickable(false);
		iv.setPadding(18, 0, 18, 0);
		// Stretch style gives each dot weight 1.0, so dots share the row width equally, and sets
		// the resource as a background that scales to fill. Center style sets it as the image
		// source instead. Any other style value matches neither branch, so the dot gets no layout
		// params and no drawable before addView.
		if (mIndicatorStyle == INDICATOR_STYLE_STRETCH_TO_FIT_PARENT) {
			LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f);
			iv.setLayoutParams(layoutParams) ;
			if (mBgResId != -1)
				iv.setBackgroundResource(mBgResId);
		} else
			if (mIndicatorStyle == INDICATOR_STYLE_CENTER) {
				iv.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				if (mBgResId != -1)
					iv.setImageResource(mBgResId);
			}
			
		iv.setOnClickListener(this);

		addView(iv);
		mCount++;
	}

	public int getBgResId() {
		return mBgResId;
	}

	public int getCount() {
		return mCount;
	}

	public int getIndicatorStyle() {
		return mIndicatorStyle;
	}

	public void highlight(int pageId) {

		// A pageId at or past the child count changes nothing. A negative pageId matches no child,
		// so every dot ends up enabled.
		if (pageId < getChildCount()) {
			for (int i = 0; i < getChildCount(); i++) {
				// The cast holds while every child comes from addIndication.
				ImageView imageView = (ImageView) getChildAt(i);
				if (i == pageId)
					imageView.setEnabled(false);
				else
					imageView.setEnabled(true);

			}
		}
	}

	public void init(Context context) {
		mCount = 0;
		mContext = context;
	}

	@Override
	public void onClick(View v) {
	}

	public void rebuild() {

		removeAllViews();

		// addIndication counts each dot again, so the loop runs to the count taken before.
		int count = mCount;
		mCount = 0;
		for (int i = 0; i < count; i++)
			addIndication();

	}
	
	public void removeAllIndication() {
		removeAllViews();
		// Resetting the counter matters because rebuild recreates mCount dots, and removeAllViews
		// alone leaves the count as it was.
		setCount(0);
	}

	public void setBgResId(int resId) {
		this.mBgResId = resId;
	}

	/**
	 * Changes the counter without adding views, so setCount(5) followed by rebuild yields five
	 * dots.
	 */
	public void setCount(int count) {
		this.mCount = count;
	}
	
	public void setIndicatorStyle(int style) {
		this.mIndicatorStyle = style;
		// Any style call also centers the row horizontally.
		setGravity(Gravity.CENTER_HORIZONTAL);
	}

}
