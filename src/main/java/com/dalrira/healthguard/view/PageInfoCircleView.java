/*
 * Draws three horizontally centered lines of white text (a description, an amount and a unit)
 * stacked over whatever image the view shows. setTexts stores the strings, measures each with the
 * paint it will be drawn with, and requests a redraw. onDraw then rebuilds the three rectangles
 * from the current view size and draws each string at its rectangle's center x and on a baseline
 * that centers it vertically. Nothing extra is drawn until setTexts has been called at least once.
 */
package com.dalrira.healthguard.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dalrira.healthguard.R;
import com.dalrira.healthguard.util.Logger;

public class PageInfoCircleView extends ImageView {
	private static final String TAG = "PageInfoCircleView";
	/**
	 * Small paint for the description and unit lines; the large paint is used only for the amount.
	 */
	private Paint mPaint;
	private Paint mPaintLargeText;
	/**
	 * Each string's width and height fields are filled by setTexts and read by
	 * calculateFinalRects.
	 */
	private String mTextDescription;
	private int mWidthOfDescription;

	private String mTextAmount;
	private int mWidthOfAmount;
	
	private String mTextUnit;
	private int mWidthOfUnit;
	
	private int mHeightOfDescription;
	private int mHeightOfAmount;
	private int mHeightOfUnit;
	
	private Rect mDrawRectOfDescription;
	private Rect mDrawRectOfAmount;
	private Rect mDrawRectOfUnit;
	
	private int mBaselineOfDescription;
	private int mBaselineOfAmount;
	private int mBaselineOfUnit;

	private int mLineSpacing;
	/**
	 * Stays false until the first setTexts call, so onDraw draws only the image before that.
	 */
	private boolean mHasTexts;
	private int mSmallTextSize;
	private int mLargeTextSize;

	public PageInfoCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mPaint = new Paint();
		mPaintLargeText = new Paint();
		mDrawRectOfDescription = new Rect();
		mDrawRectOfAmount = new Rect();
		mDrawRectOfUnit = new Rect();
		
		Resources resources = context.getResources();
		// getDimension returns pixels as a float, and the cast truncates it.
		mLineSpacing = (int) resources
				.getDimension(R.dimen.circle_line_spaceing);

		mSmallTextSize = (int) resources
				.getDimension(R.dimen.page_info_circle_view_small_text_size);

		mLargeTextSize = (int) resources
				.getDimension(R.dimen.page_info_circle_view_large_text_size);
		
		Logger.d(TAG, "mSmallTextSize:" + mSmallTextSize + " mLargeTextSize:" + mLargeTextSize);
		mPaint.setTextSize(mSmallTextSize);
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.WHITE);
		// CENTER alignment makes the x given to drawText the middle of the text, which is why
		// onDraw passes each rect's centerX.
		mPaint.setTextAlign(Paint.Align.CENTER); 
		// for large text
		mPaintLargeText.setTextSize(mLargeTextSize);
		mPaintLargeText.setAntiAlias(true);
		mPaintLargeText.setColor(Color.WHITE);
		mPaintLargeText.setTextAlign(Paint.Align.CENTER); 
	}

	/**
	 * the three string should be drawn in the middle of the circle and startx,
	 * and y will be calculated from here
	 */
	private void calculateFinalRects(int width, int height) {
		//the viewport of rendering will be adjusted according to the 
		//totalHeightOfString.
		int totalHeightOfString;
		int startX = 0;
		int startY = 0 ;
		totalHeightOfString = mLineSpacing + mLineSpacing + mHeightOfDescription
		        + mHeightOfAmount + mHeightOfUnit;
		//drawing description
		
		startX = (width - mWidthOfDescription)/2;
		startY = (height - totalHeightOfString)/2;
		mDrawRectOfDescription.set(startX,
				startY,
				startX + mWidthOfDescription,
				          startY + mHeightOfDescription);
		
		// Moves the cursor past this line and one gap, so the next rect starts below it.
		startY += mHeightOfDescription + mLineSpacing;
		
		//amount
		startX = (width - mWidthOfAmount)/2;
		mDrawRectOfAmount.set(startX,
				startY,
				startX + mWidthOfAmount,
				          startY + mHeightOfAmount);
		
		startY += mHeightOfAmount + mLineSpacing;
		
		//unit
		startX = (width - mWidthOfUnit)/2;
		mDrawRectOfUnit.set(startX,
				startY,
				startX + mWidthOfUnit,
				          startY + mHeightOfUnit);
		
		Logger.d(TAG, " viewWidth:" + width + " " + "viewHeight:" + height);
	}

	/**
	 * Returns the baseline that vertically centers text with the given
	 * font metrics inside the rect.
	 * @param drawRect area
	 * @param fm the font metrics
	 * @return the baseline in this area
	 */
	private int getBaselineOfRect(Rect drawRect, Paint.FontMetricsInt fm) {
        // Text drawn on baseline y covers y+fm.top to y+fm.bottom, and setting that midpoint equal
        // to the rect's midpoint gives this formula. For example, rect 100-140 with top -32 and
        // bottom 8 gives (240+32-8)/2 = 132, so the text fills 100 to 140.
        return (drawRect.bottom + drawRect.top - fm.bottom - fm.top) / 2;
	}

	/**
	 * Height comes from the paint's font metrics alone, so every string drawn with one paint gets
	 * the same height whatever its characters.
	 */
	private int getTextHeight(Paint p, String text) {
		Paint.FontMetricsInt fm = p.getFontMetricsInt();

		return fm.bottom - fm.top;
	}

	private int getTextWidth(Paint p, String text) {
		return (int) p.measureText(text);
	}
	
	private int maxOfThree(int a, int b, int c) {
		return Math.max(Math.max(a, b), c);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Skips the text when setTexts has never run, since the strings and sizes are still unset.
		if (!mHasTexts) {
			return;
		}
		
		// The rects are rebuilt on every draw from getWidth and getHeight, so a size change after
		// setTexts still centers the text.
		canvas.save();
		/*
		 * lazy initializing
		 */
		calculateFinalRects(this.getWidth(), this.getHeight());
		canvas.drawText(mTextDescription, mDrawRectOfDescription.centerX(),
				getBaselineOfRect(mDrawRectOfDescription, mPaint.getFontMetricsInt()), mPaint);
		canvas.drawText(mTextAmount, mDrawRectOfAmount.centerX(),
				getBaselineOfRect(mDrawRectOfAmount, mPaintLargeText.getFontMetricsInt()), mPaintLargeText);
		canvas.drawText(mTextUnit, mDrawRectOfUnit.centerX(), 
				getBaselineOfRect(mDrawRectOfUnit, mPaint.getFontMetricsInt()), mPaint);
		canvas.restore();

	}

	/**
	 * Measures with the same paints onDraw uses, so the sizes match what is drawn. invalidate only
	 * schedules onDraw, which does the layout against the view's size at that time.
	 */
	public void setTexts(String description, String amount, String unit) {
		mHasTexts = true;

		mTextDescription = description;
		mTextAmount = amount;
		mTextUnit = unit;
		
		mWidthOfDescription = getTextWidth(mPaint, mTextDescription);
		mHeightOfDescription = getTextHeight(mPaint, mTextDescription);
		
		mWidthOfAmount = getTextWidth(mPaintLargeText, mTextAmount);
		mHeightOfAmount = getTextHeight(mPaintLargeText, mTextAmount);

		mWidthOfUnit = getTextWidth(mPaint, mTextUnit);
		mHeightOfUnit = getTextHeight(mPaint, mTextUnit);


		this.invalidate();
		Logger.d(TAG, " mWidthOfDescription:" + mWidthOfDescription
		        + " \n mHeightOfDescription:" + mHeightOfDescription
		        + " \n mWidthOfAmount:" + mWidthOfAmount
		        + " \n mHeightOfAmount:" + mHeightOfAmount
		        + " \n mWidthOfUnit:" + mWidthOfUnit
		        + " \n mHeightOfUnit:" + mHeightOfUnit 
		        + " \n");
	}
}
