/*
 * Shows a vertical picker wheel: one TextView per visible slot is laid out on a virtual
 * half-cylinder whose radius is half the view height, and each view is tilted, shrunk and faded by
 * its angle from the front. Touches go through a GestureDetector. Drags call doScroll directly,
 * while flings and snap-backs run a Scroller that a Handler polls step by step until justify
 * settles the wheel on a whole item. doScroll turns the pixel offset along the arc into whole-item
 * steps that change currentItem and refill the texts; layoutItems then places every view from the
 * remaining offset. setVisibleItems creates the item views that setAdapter and setCurrentItem
 * fill, and listeners hear item changes and scroll start and end.
 */
package com.dalrira.healthguard.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;
import android.widget.TextView;

import com.dalrira.healthguard.listener.ScrollChangeListener;
import com.dalrira.healthguard.listener.ViewVisibilityListener;
import com.dalrira.healthguard.listener.TextItemProvider;
import com.dalrira.healthguard.util.Logger;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class Wheel3DView extends ViewGroup {

	private static final String TAG = "Wheel3DView";

	/**
	 * Number of TextView slots used until setVisibleItems is called; with 8 slots each slot covers
	 * 180 / 8 = 22.5 degrees of the half-cylinder.
	 */
	private static final int DEF_VISIBLE_ITEMS = 8;
	private static final float HALF_CIRCLE_ANGLE = 180;
	private static final float QUART_CIRCLE_ANGLE = 90;
	private static final int FAR_WINDOW_ANGLE = 70;
	private static final int MID_WINDOW_ANGLE = 30;
	private static final int FRONT_WINDOW_ANGLE = 15;
	/**
	 * Height in dp of the front selection window; layoutLines places the two divider lines this
	 * far apart around the vertical center.
	 */
	private static final int FRONT_WINDOW_SIZE = 42;
	private static final int FRONT_WINDOW_TEXT_SIZE = 22;
	private static final int FRONT_WINDOW_TEXT_COLOR = 0xFF000000;
	private static final int MID_WINDOW_TEXT_COLOR = 0xFF3D3D3D;
	private static final int FAR_WINDOW_TEXT_COLOR = 0xFFE0E0E0;
	private final float FACTOR = 1.2f;

	// Timeouts in milliseconds
	private static final int LONG_SCROLLING_DURATION = 500;
	private static final int SHORT_SCROLLING_DURATION = 200;

	/**
	 * Cleared by onMeasure whenever the measured size changes, so the cylinder geometry is
	 * recomputed from the new height on the next layout.
	 */
	private boolean inited = false;
	private float radius = 0.0f;
	private float itemHeight = 0.0f;
	/**
	 * Arc length in pixels that one item occupies on the cylinder; scroll offsets are converted to
	 * item steps by dividing by it.
	 */
	float itemArc = 0.0f;
	private float halfItemArc = 0.0f;
	private float itemAngle = 0.0f;
	private float halfItemAngle = 0.0f;
	private float quartCircleArc = 0.0f;
	private float halfCircleArc = 0.0f;
	/**
	 * Index of the text view that sits at angle zero when the scroll offset is zero; set to
	 * visibleItems / 2.
	 */
	private int midIndex = 0;
	private int oldwidth = 0;
	private int oldheight = 0;
	private static final int NORMAL_TEXT_SIZE = 20;
	// Item height
	private static final int DEF_ITEM_HEIGHT = 12;
	private static final int ADDITIONAL_ITEM_HEIGHT = 15;
	// Text size
	private static final int TEXT_SIZE = 20;
	// Additional items space
	private static final int ADDITIONAL_ITEMS_SPACE = 10;
	// Label offset
	private static final int LABEL_OFFSET = 8;
	private static final int LABEL_TEXT_SIZE = 14;
	// Padding
	private static final int PADDING = 10;
	// Text item color
	private static final int TEXT_COLOR = 0xFF5D5D5D;
	// Additional items text color
	private static final int ITEMS_TEXT_COLOR = 0xFFC9C9C9;
	private static final int LINE_COLOR = 0xFFD1D1D1;

	private static final int CUR_ITEM_COLOR = 0xFF03A4ED;
	private static final int VALUE_TEXT_COLOR = 0xFF03A4ED;
	// Top and bottom shadows colors
	private static final int[] SHADOWS_COLORS = new int[] { 0xCFFFFFFF, 0xCFFFFFFF };
	private GradientDrawable bottomShadow;
	private GestureDetector gestureDetector;
	/**
	 * True from the first drag or fling until finishScrolling, and used to send exactly one start
	 * and one end notification per gesture.
	 */
	boolean isScrollingPerformed;
	// Adapter for items
	private TextItemProvider adapter = null;
	// Current item
	private int currentItem = 0;
	private int itemsWidth = 0;
	private int labelWidth = 0;
	private int visibleItems = DEF_VISIBLE_ITEMS;
	private int itemTextSize = NORMAL_TEXT_SIZE;
	private int currentItemColor = CUR_ITEM_COLOR;
	private String label;
	/**
	 * Set by onFling and cleared by onScroll; justify uses it to pick the longer snap duration
	 * after a fling.
	 */
	boolean mFlying = false;
	private float mFactor = 1.0f;
	private static final float MIN_VELOCITY_Y = 450;
	private static final int MIN_DELTA_FOR_SCROLLING = 1;
	boolean isCyclic = true;

	private GradientDrawable topShadow;
	private Typeface itemTextTypeface;

	private List changingListeners = new LinkedList();

	private List scrollingListeners = new LinkedList();

	/**
	 * Pixel offset along the arc left over after whole items have been consumed by doScroll;
	 * positive when the content is dragged down.
	 */
	private float scrollingOffset;
	private TextView[] textViews = null;
	private TextView labelView = null;
	private View topLine = null;
	private View bottomLine = null;
	protected Context mContext;
	/**
	 * Divides fling velocity and fling duration; setSensitivity keeps it between 1 and 3.
	 */
	int mSensitivity = 2;

	/**
	 * Flags requesting a relayout of the lines and the label
	 */
	private boolean mNeedRelayoutLine = true;
	private boolean mNeedRelayoutLabel = true;
	/**
	 * Tells getDesiredHeight to sum the child heights again instead of returning olddesiredHeight;
	 * setAdapter sets it.
	 */
	boolean dataChange = true;
	int olddesiredHeight = 0;

	/**
	 * Constructor
	 */
	public Wheel3DView(Context context) {
		super(context);
		mContext = context;
		initData(context);
	}

	/**
	 * Constructor
	 */
	public Wheel3DView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// Only this constructor sets the locale layout direction.
		this.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
		initData(context);
	}

	/**
	 * Constructor
	 */
	public Wheel3DView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initData(context);
	}

	/**
	 * Lays out the text views around a cylinder according to the scrolling offset
	 */
	@SuppressLint("NewApi")
	private void layoutItems(int left, int top, int right, int bottom) {
		// Requires textViews to exist and initParamsIfNecessary to have run, since radius and
		// itemAngle are read here.
		if (adapter != null && adapter.getItemsCount() > 0) {
			float deg;
			if (isCyclic) {
				// Converts the arc offset to degrees (arc / radius gives radians); in cyclic mode
				// only the part within one item angle remains, e.g. 100 px at radius 200 is 28.6
				// degrees, which becomes 6.1 with 22.5-degree items.
				deg = (float) (((scrollingOffset / radius) * 180 / Math.PI) % itemAngle);
			} else {
				deg = (float) (((scrollingOffset / radius) * 180 / Math.PI));
			}
			int i = 0;

			for (i = 0; i < visibleItems; i++) {
				// Each slot sits itemAngle further round than the one before it, centred on
				// midIndex; with 8 slots and zero offset, slot 0 is at -90, slot 4 at 0 and slot 7
				// at 67.5 degrees.
				float itemDeg = deg + (-itemAngle * (midIndex - i));
				// Angles that round to 90 degrees or more face away from the viewer, so those
				// views are hidden; with an even slot count slot 0 lands here, leaving three items
				// each side of the front.
				if (Math.round(itemDeg) >= QUART_CIRCLE_ANGLE || Math.round(itemDeg) <= -QUART_CIRCLE_ANGLE) {
					if (textViews[i].getVisibility() == View.VISIBLE)
						textViews[i].setVisibility(View.INVISIBLE);
					continue;
				}
				// Shrinks width with the square root of the angle: 45 degrees gives 1 -
				// sqrt(0.00845) = 0.908, and 0 gives full size.
				float scale = calScale(Math.abs(itemDeg));
				textViews[i].setScaleX(scale);
				// Only the view within half an item angle of the front, at most 11.25 degrees for
				// 8 slots, gets the selected-item color.
				if (itemDeg > -halfItemAngle && itemDeg < halfItemAngle) {
					textViews[i].setTextColor(currentItemColor);
				} else {
					// Alpha is taken from the angle one slot closer to the front, so the nearest
					// neighbour stays opaque: 22.5 degrees uses 0 and gives 255, while 45 uses
					// 22.5 and gives 1 - sqrt(0.2025) = 0.55, about 140.
					float neighbourDeg = itemDeg < 0 ? itemDeg + itemAngle : itemDeg - itemAngle;
					int alpha = (int)(calAlpha(Math.abs(neighbourDeg))*255);
					textViews[i].setTextColor(Color.argb(alpha,168,168,168)); 
				}
				// Tilting by the negative angle makes each view face outward from the cylinder
				// axis.
				textViews[i].setRotationX(-itemDeg);

				// Projects the angle to a vertical distance from the center; at radius 200, 30
				// degrees gives 100 px, so the view is centred at 300 px.
				float centerOffset = (float) (radius * Math.sin(itemDeg * Math.PI / 180.0));
				float itemLeft = (this.getWidth() - textViews[i].getMeasuredWidth()) / 2;
				float itemTop = radius + centerOffset - (textViews[i].getMeasuredHeight() / 2);
				float itemRight = textViews[i].getMeasuredWidth() + itemLeft;
				float itemBottom = itemTop + textViews[i].getMeasuredHeight();
				textViews[i].layout((int) itemLeft, (int) itemTop, (int) itemRight, (int) itemBottom);
				if (textViews[i].getVisibility() != View.VISIBLE)
					textViews[i].setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Result drops below zero once the square root passes 1, which happens only for angles above
	 * about 111 degrees, beyond any angle this class passes in.
	 */
	private float calAlpha(float f){
		return 1 - (float) Math.sqrt(alphaFactor*f);
	}

	private float calScale(float f){
		return 1 - (float) Math.sqrt(scaleFactor*f);
	}

	/**
	 * Constants under the square roots of calScale and calAlpha; for example alphaFactor times 45
	 * degrees is 0.405, so alpha becomes 1 - 0.636 = 0.364.
	 */
	private final double scaleFactor = 0.00018777777777777776;
	private final double alphaFactor = 0.009000000000000001;
	/**
	 * Layout label
	 * 
	 */
	private void layoutLabel(int left, int top, int right, int bottom) {
		if (labelView != null) {
			int height = labelView.getMeasuredHeight();
			int width = labelView.getMeasuredWidth();
			int maxWidth = getTextItemMaxWidth();
			// Puts the label LABEL_OFFSET pixels to the right of the widest item view, which
			// itself is centred horizontally; the label is centred vertically.
			int _left = LABEL_OFFSET + (this.getWidth() - maxWidth) / 2 + maxWidth;
			Log.d(TAG, " LayoutLabel > getWidth()=" + this.getWidth() + ",maxWdidth=" + maxWidth + ",LABEL_OFFSET=" + LABEL_OFFSET);
			int _right = _left + width;
			int _top = (getHeight() - height) / 2;
			int _bottom = _top + height;
			Log.d(TAG, " LayoutLabel > left=" + _left + ",top=" + _top + ",right=" + _right + ",bottom=" + _bottom);
			labelView.layout(_left, _top, _right, _bottom);
		}
	}

	/**
	 * Layout lines
	 */
	private void layoutLines(int left, int top, int right, int bottom) {
		if (topLine != null) {
			int _width = this.getWidth();
			int _height = this.getHeight();
			// Both lines are 2 px tall and bracket the front window: with density 2.0 the window
			// is 84 px, so a 400 px view gets lines at 158 and 242.
			int lineTop = (_height - dp2px(mContext, FRONT_WINDOW_SIZE)) / 2;
			topLine.layout(0, lineTop, _width, lineTop + 2);
		}
		if (bottomLine != null) {
			int _width = this.getWidth();
			int _height = this.getHeight();
			int lineTop = (_height + dp2px(mContext, FRONT_WINDOW_SIZE)) / 2;
			bottomLine.layout(0, lineTop, _width, lineTop + 2);
		}
	}

	/**
	 * Builds text depending on current value
	 */
	private String buildText(boolean useCurrentValue) {
		StringBuilder itemsText = new StringBuilder();
		// Covers one item more than half the slots on each side; with 8 slots that is 5 either
		// way, 11 entries joined by 10 newlines.
		int addItems = visibleItems / 2 + 1;
		for (int i = currentItem - addItems; i <= currentItem + addItems; i++) {
			// When the current value is excluded its line stays empty, but the newline is still
			// added so the other lines keep their positions.
			if (useCurrentValue || i != currentItem) {
				String text = getTextItem(i);
				if (text != null) {
					itemsText.append(text);
				}
			}
			if (i < currentItem + addItems) {
				itemsText.append("\n");
			}
		}
		return itemsText.toString();
	}

	/**
	 * Removes pending animation messages
	 */
	final void clearMessages() {
		// Removes both kinds of message so a new animation does not run alongside an older one.
		animationHandler.removeMessages(MESSAGE_SCROLL);
		animationHandler.removeMessages(MESSAGE_JUSTIFY);
	}

	/**
	 * Do layout
	 * 
	 */
	private void doLayout(int left, int top, int right, int bottom) {
		layoutItems(left, top, right, bottom);
		// The lines are placed on the first layout and again after a size change. The label is
		// placed again after each setLabel and each size change.
		if (mNeedRelayoutLine) {
			layoutLines(left, top, right, bottom);
			mNeedRelayoutLine = false;
		}
		if (mNeedRelayoutLabel) {
			layoutLabel(left, top, right, bottom);
			mNeedRelayoutLabel = false;
		}
	}

	/**
	 * Scrolls the wheel
	 */
	final void doScroll(int delta) {
		// Callers pass whole-pixel deltas, from drags or from the animation Handler.
		scrollingOffset += delta;

		// Rounds to whole items: with itemArc 78.54 an offset of 100 gives one step, so
		// currentItem 5 becomes 4 and 21.46 px of offset remain.
		int itemSteps = Math.round(scrollingOffset / itemArc);
		int count = currentItem - itemSteps;

		// Cyclic wheels wrap the index, e.g. -1 with 10 items becomes 9.
		if (isCyclic && adapter.getItemsCount() > 0) {
			while (count < 0) {
				count += adapter.getItemsCount();
			}
			count = count % adapter.getItemsCount();
		} else if (isScrollingPerformed) {
			// During a gesture a non-cyclic wheel stops at either end, and itemSteps is cut to the
			// steps actually taken, so any extra drag stays in scrollingOffset for justify to pull
			// back.
			if (count < 0) {
				itemSteps = currentItem;
				count = 0;
			} else {
				if (count >= adapter.getItemsCount()) {
					itemSteps = currentItem - adapter.getItemsCount() + 1;
					count = adapter.getItemsCount() - 1;
				}
			}
		} else {
			count = Math.min(Math.max(count, 0), adapter.getItemsCount() - 1);
		}

		float offset = scrollingOffset;
		if (itemSteps != 0) {
			scrollingOffset = offset - itemSteps * itemArc;
		}

		// Drops sub-pixel remainders so justify sees an exactly aligned wheel.
		if (Math.abs(scrollingOffset) < 1) {
			scrollingOffset = 0;
		}

		// setCurrentItem refreshes the texts and notifies changing listeners; requestLayout then
		// repositions views from the new offset.
		if (count != currentItem) {
			setCurrentItem(count, false);
		}
		requestLayout();
	}

	public static int dp2px(Context context, int dp) {
		// Adds 0.5 before truncating to round to the nearest pixel: 42 dp at density 1.5 gives
		// 63.5, truncated to 63.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Draw shadows
	 */
	private void drawShadows(Canvas canvas) {
		// Each shadow band is one item slot tall; the drawables are created in
		// initResourcesIfNecessary.
		topShadow.setBounds(0, 0, getWidth(), getHeight() / visibleItems);
		topShadow.draw(canvas);

		bottomShadow.setBounds(0, getHeight() - getHeight() / visibleItems, getWidth(), getHeight());
		bottomShadow.draw(canvas);
	}

	/**
	 * Get desired height
	 */
	private int getDesiredHeight() {
		// Returns the cached height until dataChange is set again.
		if (!dataChange)
		{
			return olddesiredHeight;
		}
		if (textViews == null || textViews.length == 0) {
			return 0;
		}
		int desired = 0;
		for (int i = 0; i < textViews.length; i++) {
			desired += textViews[i].getMeasuredHeight();
		}
		desired = Math.max(desired, getSuggestedMinimumHeight());
		olddesiredHeight = desired;
		dataChange = false;
		return desired;
	}

	/**
	 * Get visibility item height
	 */
	private int getItemHeight() {
		// Before the first layout the height is 0, so the fallback of DEF_ITEM_HEIGHT per slot is
		// used instead.
		int height = getHeight();
		if (height != 0 && visibleItems != 0) {
			return height / visibleItems;
		}
		return DEF_ITEM_HEIGHT * visibleItems;
	}

	/**
	 * Return maxinum length of string
	 * 
	 */
	private int getMaxTextLength() {
		TextItemProvider adapter = getAdapter();
		if (adapter == null) {
			return 0;
		}

		// A positive maximum length from the adapter wins; otherwise the longest text near the
		// current item is measured.
		int adapterLength = adapter.getMaximumLength();
		if (adapterLength > 0) {
			return adapterLength;
		}

		String maxText = null;
		int addItems = visibleItems / 2;
		// Scans from visibleItems / 2 before the current item up to one less than visibleItems
		// after it, clipped to the item range.
		for (int i = Math.max(currentItem - addItems, 0); i < Math.min(currentItem + visibleItems, adapter.getItemsCount()); i++) {
			String text = adapter.getItem(i);
			if (text != null && (maxText == null || maxText.length() < text.length())) {
				maxText = text;
			}
		}

		return maxText != null ? maxText.length() : 0;
	}

	/**
	 * Returns view text item according to postion
	 */
	private String getTextItem(int position) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return null;
		}
		int count = adapter.getItemsCount();
		// Out-of-range positions give null on non-cyclic wheels; cyclic wheels wrap, e.g. -3 with
		// 10 items becomes 7 and 23 becomes 3.
		if ((position < 0 || position >= count) && !isCyclic) {
			return null;
		} else {
			while (position < 0) {
				position = count + position;
			}
		}

		position %= count;
		return adapter.getItem(position);
	}

	/**
	 * Returns max width of the view item
	 * 
	 */
	private int getTextItemMaxWidth() {
		int maxwidth = 0;
		if (adapter == null || adapter.getItemsCount() == 0) {
			return 0;
		}
		int count = adapter.getItemsCount();
		// Loops over the adapter count, but getTextViewItem wraps the index over the text views,
		// so the result is the widest item view.
		for (int i = 0; i < count; i++) {
			if (getTextViewItem(i).getMeasuredWidth() > maxwidth) {
				maxwidth = getTextViewItem(i).getMeasuredWidth();
			}
		}
		return maxwidth;
	}

	/**
	 * Returns text view according to postion
	 */
	private TextView getTextViewItem(int position) {
		if (textViews == null || textViews.length == 0) {
			return null;
		}
		int count = textViews.length;
		// Wraps negative and large indexes over the slot count, as getTextItem does over the item
		// count.
		while (position < 0) {
			position = count + position;
		}
		position %= count;
		return textViews[position];
	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initData(Context context) {
		gestureDetector = new GestureDetector(context, gestureListener);
		// Long press is turned off so a held finger keeps producing scroll events.
		gestureDetector.setIsLongpressEnabled(false);
		// The Scroller only produces positions; the animation Handler reads them and passes the
		// deltas to doScroll.
		scroller = new Scroller(context, new DecelerateInterpolator(1.0f));

	}

	private void initParamsIfNecessary() {

		if (inited == false) {
			// Geometry depends on the current height, so this runs on each layout but recomputes
			// only after onMeasure clears inited.
			radius = (float) ((1.0 * getHeight() / 2.0));
			// The visible slots share a half circle: 180 / 8 = 22.5 degrees each.
			itemAngle = HALF_CIRCLE_ANGLE / visibleItems;
			halfItemAngle = itemAngle / 2.0f;
			itemArc = (float) (radius * (itemAngle * Math.PI / 180));
			halfItemArc = itemArc / 2.0f;
			halfCircleArc = (float) (radius * Math.PI);
			quartCircleArc = halfCircleArc / 2.0f;
			// Chord length of one item angle: 2 * 200 * sin(11.25 degrees) is about 78 px at
			// radius 200.
			itemHeight = (float) (radius * 2.0 * (Math.sin(itemAngle * Math.PI / 2.0 / 180.0)));
			inited = true;
		}
	}

	/**
	 * Init resources
	 */
	private void initResourcesIfNecessary() {
		if (topShadow == null) {
			topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, SHADOWS_COLORS);
		}
		if (bottomShadow == null) {
			bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, SHADOWS_COLORS);
		}
		// The divider lines are created once and kept as children, so layoutLines only has to move
		// them.
		if (topLine == null) {
			this.topLine = new View(mContext);
			this.topLine.setBackgroundColor(LINE_COLOR);
			this.addView(this.topLine);
		}

		if (bottomLine == null) {
			this.bottomLine = new View(mContext);
			this.bottomLine.setBackgroundColor(LINE_COLOR);
			this.addView(this.bottomLine);
		}
	}

	private void invalidateLayouts() {
		Logger.debug(TAG, "currentItem=" + currentItem + ",midIndex=" + midIndex + ",textViews.length=" + textViews.length);
		// Text view i shows item currentItem - midIndex + i; with currentItem 5 and midIndex 4 the
		// views show items 1 to 8, and non-cyclic positions outside the range get null.
		int startIndex = currentItem - midIndex;
		for (int i = 0; i < textViews.length; i++) {
			this.getTextViewItem(i).setText(this.getTextItem(startIndex + i));
		}
	}

	/**
	 * Justifies wheel
	 */
	final void justify() {
		if (adapter == null) {
			return;
		}

		// The Scroller starts each run at y 0, so the Handler's last position must restart from 0
		// to get correct deltas.
		lastScrollY = 0;
		int offset;
		// At either end of a non-cyclic wheel the whole offset is undone, pulling an overscrolled
		// wheel back onto the end item.
		if (!isCyclic && (currentItem == 0 || currentItem == adapter.getItemsCount() - 1)) {
			offset = (int) (-scrollingOffset);
		} else {

			// A remainder beyond half an item rolls forward to the next slot; otherwise it snaps
			// back, e.g. 30 px with itemArc 78.54 gives an offset of -30.
			float itemsHeightOffset = scrollingOffset % itemArc;
			if (itemsHeightOffset != 0) {
				if (itemsHeightOffset > halfItemArc || itemsHeightOffset < -halfItemArc) {
					if (itemsHeightOffset < -halfItemArc) {
						offset = (int) (-itemArc - scrollingOffset);
					} else {
						offset = (int) (itemArc - scrollingOffset);
					}

				} else {
					offset = (int) (-scrollingOffset);
				}
			} else {
				offset = 0;
			}
		}

		// Offsets of 1 px or less are not animated; the wheel is set straight to zero and the
		// gesture ends.
		if (Math.abs(offset) > MIN_DELTA_FOR_SCROLLING) {
			if (mFlying) {
				scroller.startScroll(0, 0, 0, offset, LONG_SCROLLING_DURATION);
			} else {
				scroller.startScroll(0, 0, 0, offset, SHORT_SCROLLING_DURATION);
			}
			setNextMessage(MESSAGE_JUSTIFY);
		} else {
			scrollingOffset = 0;
			finishScrolling();
		}
	}

	/**
	 * Scroller
	 */
	Scroller scroller;
	private final int MESSAGE_SCROLL = 0;
	private final int MESSAGE_JUSTIFY = 1;

	/**
	 * Sets next message to be handled in Handler
	 */
	final void setNextMessage(int message) {
		// Clearing first keeps a single animation message queued at a time.
		clearMessages();
		animationHandler.sendEmptyMessage(message);
	}

	/**
	 * Starts scrolling
	 */
	final void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			notifyScrollingListenersAboutStart();
		}
	}

	/**
	 * Both overloads scale by alpha; the three-argument one scales the difference value2 - value1.
	 */
	int linearInterpolation(int value1, float alpha) {
		return (int) (value1 * alpha);
	}

	int linearInterpolation(int value1, int value2, float alpha) {
		return (int) ((value2 - value1) * alpha);
	}

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

		/**
		 * 触摸Down
		 * 如果View的Scroll未静止，则停止Scroll
		 */
		public boolean onDown(MotionEvent e) {
			// A touch during a fling or snap stops it where it is; returning true claims the
			// gesture so the following drag is delivered.
			if (isScrollingPerformed) {
				scroller.forceFinished(true);
				clearMessages();
				return true;
			}
			return false;
		}

		/**
		 * 触摸Scroll
		 * 开始Scroll，并滚动条目
		 */
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// A drag cancels fling mode, so a later justify uses the short duration.
			mFlying = false;
			startScrolling();
			doScroll((int) -distanceY);
			return true;
		}

		/**
		 * 快速滑动
		 * 若速度小于所设定的最小值（MIN_VELOCITY_Y），则返回false，继续走onScroll；否则快速滚动
		 */
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Slow flings and all non-cyclic flings return false, so onTouchEvent runs justify on
			// finger up instead.
			if (!isCyclic || Math.abs(velocityY) < MIN_VELOCITY_Y) {
				return false;
			}

			lastScrollY = 0;
			float distance;
			float itemHeightOffset;
			// Sensitivity 2 halves the velocity and gives 500 * 6 / 2 = 1500 ms of animation.
			velocityY = velocityY / mSensitivity;
			int time = LONG_SCROLLING_DURATION * 6 / mSensitivity;
			if (isCyclic) {
				// Travel is truncated to whole items: a velocity of 1000 px/s after scaling, with
				// itemArc 78.54, gives 12 items, about 942 px, so the fling ends on an item
				// boundary.
				distance = (int) (velocityY / itemArc);
				itemHeightOffset = distance * itemArc;
				scroller.startScroll(0, 0, 0, (int) itemHeightOffset, time);
			}
			mFlying = true;
			setNextMessage(MESSAGE_SCROLL);
			return true;
		}
	};

	public void addChangingListener(ScrollChangeListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(ViewVisibilityListener listener) {
		scrollingListeners.add(listener);
	}

	/**
	 * Reserved for scrolling by items; does nothing
	 */
	public void scroll(int itemsToSkip, int time) {
	}

	/**
	 * Last Scroller y seen by the Handler; each message passes on only the change since then.
	 */
	int lastScrollY;
	long lasttime = 0;
	/**
	 * Animation handler
	 */
	Handler animationHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Each message advances the Scroller once and then reposts itself while the Scroller
			// is unfinished, giving one scroll step per handled message.
			scroller.computeScrollOffset();
			int currY = scroller.getCurrY();
			int delta = currY - lastScrollY;
			int distance = scroller.getFinalY() - currY;
			lastScrollY = currY;
			// Stops the Scroller when less than a pixel remains so the loop cannot stall on a
			// fractional final step.
			if (Math.abs(distance) < MIN_DELTA_FOR_SCROLLING) {
				scroller.forceFinished(true);
			}
			if (delta != 0) {
				// Only the part of delta below one item arc is passed on; 100 px with itemArc
				// 78.54 becomes 21.
				int itemHeightOffset = (int) (delta % itemArc);
				doScroll(itemHeightOffset);
			}

			// A finished fling is followed by a snap, and a finished snap ends the gesture.
			if (!scroller.isFinished()) {
				animationHandler.sendEmptyMessage(msg.what);
			} else if (msg.what == MESSAGE_SCROLL) {
				justify();
			} else {
				finishScrolling();
			}
		}
	};

	/**
	 * Finishes scrolling
	 */
	void finishScrolling() {
		// Notifies and clears only when a gesture was active, so a justify after a plain tap sends
		// no end event.
		if (isScrollingPerformed) {
			notifyScrollingListenersAboutEnd();
			isScrollingPerformed = false;
		}
		invalidate();
	}

	public TextItemProvider getAdapter() {
		return adapter;
	}

	/**
	 * Gets current item color
	 */
	public int getCurItemColor() {
		return currentItemColor;
	}

	/**
	 * Gets current value
	 */
	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Returns index of first visible item
	 */
	int getFirstVisibleItem() {
		// Wraps a negative index by adding the item count, e.g. current 1 with 8 slots gives -3,
		// and 10 items turn it into 7.
		int itemIndex = currentItem - visibleItems / 2;
		while (itemIndex < 0) {
			itemIndex = adapter.getItemsCount() + itemIndex;
		}
		return itemIndex;
	}

	/**
	 * Get item text size
	 */
	public int getItemTextSize() {
		return itemTextSize;
	}

	/**
	 * Get Item Text Typeface
	 */
	public Typeface getItemTextTypeface() {
		return itemTextTypeface;
	}

	/**
	 * Gets label
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * Gets sensitivity
	 */
	public int getSensitivity() {
		return mSensitivity;
	}

	/**
	 * Gets count of visible items
	 */
	public int getVisibleItems() {
		return visibleItems;
	}

	/**
	 * Checks whether wheel is cyclic
	 */
	public boolean isCyclic() {
		return isCyclic;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		initParamsIfNecessary();
		initResourcesIfNecessary();
		// Bounds are stored so layout can be repeated with the last values; children are placed
		// through doLayout.
		mLayoutLeft = left;
		mLayoutTop = top;
		mLayoutRight = right;
		mLayoutBottom = bottom;

		doLayout(mLayoutLeft, mLayoutTop, mLayoutRight, mLayoutBottom);

	}

	int mLayoutLeft = 0;
	int mLayoutTop = 0;
	int mLayoutRight = 0;
	int mLayoutBottom = 0;

	/**
	 * Notifies changing listeners
	 * 
	 */
	protected void notifyChangingListeners(int oldValue, int newValue) {
		// Listeners are called in the order they were added.
		for (Iterator iterator = changingListeners.iterator(); iterator.hasNext();) {
			ScrollChangeListener listener = (ScrollChangeListener) iterator.next();
			listener.onChanged(this, oldValue, newValue);
		}
	}

	/**
	 * call when scrolling end
	 * 
	 */
	protected void notifyScrollingListenersAboutEnd() {
		for (Iterator iterator = scrollingListeners.iterator(); iterator.hasNext();) {
			ViewVisibilityListener listener = (ViewVisibilityListener) iterator.next();
			listener.onScrollingFinished(this);
		}
	}

	/**
	 * call when scrolling start
	 * 
	 */
	protected void notifyScrollingListenersAboutStart() {
		for (Iterator iterator = scrollingListeners.iterator(); iterator.hasNext();) {
			ViewVisibilityListener listener = (ViewVisibilityListener) iterator.next();
			listener.onScrollingStarted(this);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		// Without an exact width the wheel is 100 px wide; an unbounded height uses the summed
		// child heights.
		int width = (widthMode == MeasureSpec.EXACTLY) ? widthSize : 100;
		int height = (heightMode == MeasureSpec.EXACTLY) ? heightSize : getDesiredHeight();
		if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(getDesiredHeight(), heightSize);

		}
		// A size change forces the cylinder geometry to be recomputed, and the lines and label to
		// be placed again, on the next layout.
		if (width != oldwidth || height != oldheight) {
			oldwidth = width;
			oldheight = height;
			inited = false;
			mNeedRelayoutLine = true;
			mNeedRelayoutLabel = true;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are ignored until an adapter is set, but the event is still consumed.
		if (getAdapter() != null) {
			if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
				justify();
			}
		}
		// Always true, so this view keeps receiving the move and up events of every gesture that
		// starts on it.
		return true;
	}

	/**
	 * Removes changing listener
	 */
	public void removeChangingListener(ScrollChangeListener listener) {
		changingListeners.remove(listener);
	}

	/**
	 * Removes scrolling listener
	 */
	public void removeScrollingListener(ViewVisibilityListener listener) {
		scrollingListeners.remove(listener);
	}

	/**
	 * Sets the text items adapter
	 * 
	 */
	public void setAdapter(TextItemProvider adapter) {
		this.adapter = adapter;
		// An index beyond the new items moves to the last one.
		if (adapter != null && currentItem >= adapter.getItemsCount()) {
			currentItem = Math.max(adapter.getItemsCount() - 1, 0);
		}
		// The new data may change child heights, so the desired height is summed again on the next
		// measure.
		dataChange = true;
		invalidateLayouts();
		requestLayout();

	}

	/**
	 * Sets color to current item
	 */
	public void setCurItemColor(int currItemColor) {
		this.currentItemColor = currItemColor;
	}

	/**
	 * Sets current item w/o animation. Out-of-range indexes are wrapped or clamped.
	 */
	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * Sets current item. Out-of-range indexes are wrapped or clamped; does nothing when animated.
	 */
	public void setCurrentItem(int index, boolean animated) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}

		// Wrapped in cyclic mode, so 12 with 10 items becomes 2; clamped otherwise, so 12 becomes
		// 9 and -1 becomes 0.
		if (index < 0 || index >= adapter.getItemsCount()) {
			if (isCyclic) {
				while (index < 0) {
					index += adapter.getItemsCount();
				}
				index %= adapter.getItemsCount();
			} else {
				if (index < 0) {
					index = 0;
				} else {
					index = adapter.getItemsCount() - 1;
				}
			}
		}

		int old = currentItem;
		// Only a real, non-animated change updates the texts and notifies listeners with the old
		// and new index.
		if (index != old && !animated) {
			currentItem = index;
			invalidateLayouts();
			notifyChangingListeners(old, currentItem);
		}
	}

	/**
	 * Set cyclic wheel type
	 */
	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		requestLayout();
	}

	/**
	 * Set the interpolator for scrolling
	 */
	public void setInterpolator(Interpolator interpolator) {
		// Stops any running animation before swapping; the Handler reads the scroller field on
		// each message, so later steps use the new Scroller.
		scroller.forceFinished(true);
		scroller = new Scroller(getContext(), interpolator);
	}

	/**
	 * Set text item size
	 * 
	 */
	public void setItemTextSize(int itemTextSize) {
		this.itemTextSize = itemTextSize;
		if (textViews != null && textViews.length != 0) {
			for (int i = 0; i < textViews.length; i++) {
				textViews[i].setTextDirection(View.TEXT_DIRECTION_LOCALE);
				textViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.itemTextSize);
			}
			requestLayout();
		}
	}

	/**
	 * Set Item Text Typeface
	 * 
	 */
	public void setItemTextTypeface(Typeface itemTextTypeface) {
		this.itemTextTypeface = itemTextTypeface;
		if (textViews != null) {
			for (int i = 0; i < textViews.length; i++) {
				textViews[i].setTypeface(this.itemTextTypeface);
			}
		}
		if (labelView != null) {
			labelView.setTypeface(this.itemTextTypeface);
		}
		requestLayout();
	}

	/**
	 * Sets label
	 */
	public void setLabel(String newLabel) {
		// A null stored label always builds a new view; otherwise the view is rebuilt only for a
		// different text.
		if (label == null || !label.equals(newLabel)) {
			label = newLabel;
			if (labelView != null) {
				this.removeView(labelView);
			}
			labelView = new TextView(mContext);
			labelView.setText(label);
			labelView.setTextDirection(View.TEXT_DIRECTION_LOCALE);
			labelView.setTypeface(itemTextTypeface);
			labelView.setTextColor(currentItemColor);
			labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LABEL_TEXT_SIZE);

			// The label is a wrap-content child, and mNeedRelayoutLabel makes the next doLayout
			// position it.
			this.addView(labelView, new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			mNeedRelayoutLabel = true;
			this.requestLayout();
		}
	}

	/**
	 * Sets sentisivite
	 */
	public void setSensitivity(int sensitivity) {
		// Clamps to the range 1 to 3: 0 or less becomes 1, above 3 becomes 3.
		if (sensitivity <= 0) {
			sensitivity = 1;
		} else {
			if (sensitivity > 3) {
				sensitivity = 3;
			}
		}
		mSensitivity = sensitivity;
	}

	/**
	 * Sets the desired count of visible items and recreates the item views.
	 * 
	 * @param count
	 *            amount of visible items
	 */
	public void setVisibleItems(int count) {
		visibleItems = count;
		if (textViews != null) {
			for (int i = 0; i < textViews.length; i++) {
				this.removeView(textViews[i]);
			}
			textViews = null;
		}

		// The old views are removed as children before the new array is built, so only the current
		// slots take part in measure and layout.
		if (textViews == null) {
			textViews = new TextView[visibleItems];

		}
		for (int i = 0; i < textViews.length; i++) {
			textViews[i] = new TextView(mContext);
			// Placeholder text showing the slot number; invalidateLayouts replaces it with adapter
			// items when an adapter is set.
			textViews[i].setText("" + i);
			textViews[i].setTextDirection(View.TEXT_DIRECTION_LOCALE);
			textViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, itemTextSize);
			this.addView(textViews[i], new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
		// With an even count the front slot has one more slot above it than below, but the top one
		// sits at -90 degrees and is hidden; 7 slots give midIndex 3 with three slots on each
		// side.
		midIndex = visibleItems / 2;
		invalidateLayouts();
		this.requestLayout();
	}
}
