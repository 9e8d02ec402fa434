/*
 * Covers the view with a half-opaque black layer everywhere except a top band as tall as the main
 * activity's top bar, so the area under that bar stays uncovered.
 */
package com.dalrira.healthguard.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.dalrira.healthguard.R;

/**
 * Draws a translucent black mask below the top bar.
 */
public class DataSelectorLayoutMaskView extends View
{

    private float mBlackMaskBeginPosition;

    public DataSelectorLayoutMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutDirection(LAYOUT_DIRECTION_LOCALE);
        mBlackMaskBeginPosition = context.getResources().getDimension(R.dimen.main_activity_top_bar_height);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // save and restore limit this clip to the mask fill; drawing done by super before it and
        // any drawing after it are not clipped.
        canvas.clipRect(0, mBlackMaskBeginPosition, canvas.getWidth(), canvas.getHeight());
        // An alpha of 127 out of 255 gives roughly 50% opacity.
        canvas.drawARGB(127, 0, 0, 0);
        canvas.restore();
    }
}
