/*
 * Draws a half-transparent black layer over the whole view except a top band. The band is as tall
 * as the top bar dimension, so the bar stays unmasked while everything below it is dimmed.
 */
package com.dalrira.healthguard.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.dalrira.healthguard.R;

public class LayoutMaskView extends View {
	private float mBlackMaskBeginPosition;
	
	public LayoutMaskView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setLayoutDirection(LAYOUT_DIRECTION_LOCALE);

		Resources res = context.getResources();
		// getDimension returns the resource value converted to pixels.
		mBlackMaskBeginPosition = res.getDimension(R.dimen.main_activity_top_bar_height);
	}	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		// Limits the fill to the area below the top band. The save and restore pair keeps this
		// clip from affecting later drawing on the same canvas.
		canvas.clipRect(0, mBlackMaskBeginPosition, canvas.getWidth(), canvas.getHeight());
		// Alpha 127 of 255 gives roughly half-opaque black.
		canvas.drawARGB(127, 0, 0, 0);
		canvas.restore();
	}
}
