/*
 * Lays children out in a grid of equal cells, each sized to the icon plus the four margins read
 * from resources. onMeasure caps every child at the icon size, then sizes itself to enough rows of
 * cell height to hold all children. onLayout walks the children in order, filling each row and
 * wrapping once the column count is reached. In RTL the cells are mirrored. Children are centred
 * vertically in their cell in both directions, and horizontally only in LTR.
 */
package com.dalrira.healthguard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dalrira.healthguard.R;
import com.dalrira.healthguard.util.Logger;
import com.dalrira.healthguard.util.Utils;

/** 
 * 用于固定使用圆圈或者类似大小的icon作为App icon的gridlayout
 */
public class FixedGridLayout extends ViewGroup{

	final String TAG = "FixedGridLayout";
	/**
	 * These defaults are replaced in the three-argument constructor, which every constructor
	 * reaches.
	 */
	int mCellWidth = 100;
	int mCellHeight = 100;
	int mIconSize = 60;

	public FixedGridLayout(Context context) {
		this(context, null);
	}

	public FixedGridLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FixedGridLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        mIconSize = (int)getResources().getDimension(R.dimen.app_usage_icon_size);
        mCellMarginLeft    = (int)getResources().getDimension(R.dimen.app_usage_icon_margin_left);
        mCellMarginTop     = (int)getResources().getDimension(R.dimen.app_usage_icon_margin_top);
        mCellMarginRight   = (int)getResources().getDimension(R.dimen.app_usage_icon_margin_right);
        mCellMarginBottom  = (int)getResources().getDimension(R.dimen.app_usage_icon_margin_bottom);

        // e.g. a 60 px icon with 10 px left and right margins gives an 80 px cell.
        mCellWidth  = mCellMarginLeft + mIconSize + mCellMarginRight;
        mCellHeight = mCellMarginTop  + mIconSize + mCellMarginBottom;
	}
	
	int mCellMarginTop;
	int mCellMarginLeft;
	/**
	 * The 10 is assigned before the constructor body runs and is then overwritten by the resource
	 * dimension.
	 */
	int mCellMarginBottom = 10;
	int mCellMarginRight ;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cellWidth = mCellWidth;
        int cellHeight = mCellHeight;

        // Whole cells per row, e.g. a 250 px width with 80 px cells gives 3.
        int column = (r - l)/cellWidth;
        if (column < 0) {
            column = 1;
        }

        int count = getChildCount();
        int x = 0;
        int y = 0;
        int right = r - l;
        int columnIndex = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);

            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();

            // Centres the child vertically, e.g. an 80 px cell with a 60 px child gives a 10 px
            // offset.
            int childTop = y + (cellHeight - h)/2;
            int  childLeft, childRight;
            if(Utils.isRtlLayout()){
                // In RTL the cell is mirrored: it ends x in from the right edge, so each row starts
                // again at the right.
                childLeft = right - x - cellWidth;
                childRight = childLeft + w;
                Logger.v(TAG, "mLeft = "+childLeft+" mRight = "+childRight);
                child.layout(childLeft, childTop, childRight, childTop+h);
            } else {
                childLeft = x + (cellWidth - w)/2;
                child.layout(childLeft, childTop, childLeft + w, childTop+h);
            }

            // When the width is narrower than one cell, column is 0 and this test wraps after
            // every child, so each child gets its own row.
            if ((columnIndex + 1) >= column) {
                columnIndex = 0;
                x = 0;
                y += cellHeight;
            } else {
                columnIndex ++;
                x += cellWidth;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST lets children be smaller than the icon size but never larger.
        int childSpec = MeasureSpec.makeMeasureSpec(mIconSize,MeasureSpec.AT_MOST);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // In RTL each child's direction is forced to RTL on every measure pass.
            if(Utils.isRtlLayout()){
                child.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
            child.measure(childSpec, childSpec);
        }

        // Number of rows needed for all children at the given width, with as many whole cells a
        // row as onLayout places (one when not even one fits).
        int perRow = Math.max(1, widthSize / mCellWidth);
        // e.g. 7 children at 3 per row gives (7 + 2) / 3 = 3 rows.
        int rows = (childCount + perRow - 1) / perRow;
        setMeasuredDimension(widthMeasureSpec, resolveSize(rows * mCellHeight, heightMeasureSpec));
    }

    /**
     * Replaces the height computed from icon size and margins; a later setChildSize does not
     * recompute it.
     */
    public void setCellHeight(int cellHeight) {
        mCellHeight = cellHeight;
        requestLayout();
    }

    public void setCellWidth(int cellWidth) {
        mCellWidth = cellWidth;
        requestLayout();
    }

    /**
     * Does not recompute the cell size or request a layout; the new size applies from the next
     * measure pass.
     */
    public void setChildSize(int iconSize) {
        mIconSize = iconSize;
    }

}
