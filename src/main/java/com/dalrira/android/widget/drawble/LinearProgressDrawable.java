/*
 * Draws a horizontal progress bar as two lines through the vertical middle of the bounds: a
 * full-width track in the background color and a progress segment in the first stroke color.
 * setProgress turns the value into a fraction of mMax. With animation on, a runnable rescheduled
 * every 16 ms redraws, and each draw grows curX by mTravelSpeed pixels until it reaches the
 * target, then stops the loop. Without animation the segment jumps straight to the target.
 * mRunState records whether the loop is active, and mDirection 1 grows the segment leftward from
 * the right edge.
 */
package com.dalrira.android.widget.drawble;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.Log;

import com.dalrira.healthguard.util.ThemeUtils;

public class LinearProgressDrawable extends ProgressDrawable{
	
    public static final int ALIGN_BOTTOM = 2;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_TOP = 0;

	private static final int RUN_STATE_STOPPED = 0;
    private static final int RUN_STATE_STARTED = 2;
    private static final int RUN_STATE_STARTING = 1;
    private static final int RUN_STATE_RUNNING = 3;
    
    private Paint mPaint;
    
    /**
     * Only the first color is drawn.
     */
    private int[] mStrokeColors;
    
    private int mbgColor;
    
    /**
     *  进度的大小
     * stroke size
     */
    private int mStrokeSize;

    /**
     * 移到的速度
     */
    private int mTravelSpeed;
    
    /**
     * 当前运行的状态
     */
    private int mRunState;
    
    
    /**
     * 最大进度值
     */
    private float mMax;
    
    /**
     * 当前进度值
     */
    private float mProgress;

    private int mInAnimationDuration;

    /**
     * 开始移动的方向,通过当前的布局方向
     */
    private int mDirection;
    /**
     * Progress as a 0..1 fraction of the bounds width, set by setProgress.
     */
    private float mProgressPercent;
    
    private float mSecondaryProgressPercent;
    
    private int mProgressMode;

    /**
     * Length of the drawn segment in pixels, kept across frames so the animated draw can grow it
     * step by step.
     */
    private float curX;

    public LinearProgressDrawable(Context context) {
        mRunState = RUN_STATE_STOPPED;
        mMax = 1f;
        mProgress = 0f;
        
        mTravelSpeed = 2;
        
        mDirection = 0;
        
        strokeSize(ThemeUtils.dpToPx(context, 2));
        int colorResId = context.getResources().getIdentifier("qkwidget_system_blue", "color",context.getPackageName());
        int color = context.getResources().getColor(colorResId);
        strokeColors(color);
        strokeBgColor(0xffdfdfdf);
        travelSpeed(2);
        mPaint=  new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        
        // The paint's width is copied from mStrokeSize once here; drawLine uses it even though the
        // style is FILL.
        mPaint.setStrokeWidth(mStrokeSize);
    }

    private void drawImmediate(Canvas canvas){
        final Rect bounds = getBounds();
        
        int width = bounds.width();
        int height = bounds.height();
        
        float  valueWidth = mProgressPercent *width;
        
        curX = valueWidth;
        
        // Half the height rounded down, so a bar 5 px tall draws at y 2.
        int middleHeight = height >> 1;
        
        if(mDirection == 1){
            mPaint.setColor(mbgColor);
            canvas.drawLine(0, middleHeight,width, middleHeight, mPaint);
            mPaint.setColor(mStrokeColors[0]);
            
            // Right-to-left: the segment runs from width - curX to the right edge.
            canvas.drawLine(width - curX, middleHeight,width, middleHeight, mPaint);
            
            // A full or empty bar stops any running loop, since nothing is left to animate.
            if(curX <= 0){
                stop();
            }
        } else {
            mPaint.setColor(mbgColor);
            canvas.drawLine(0, middleHeight,width, middleHeight, mPaint);
            mPaint.setColor(mStrokeColors[0]);
            canvas.drawLine(0, middleHeight, curX, middleHeight, mPaint);
            if(curX >= width){
                stop();
            }
        }
    }
    
    private void drawIndeterminate(Canvas canvas) {
        final Rect bounds = getBounds();
        int width = bounds.width();
        int height = bounds.height();
        
        float  valueWidth = mProgressPercent *width;
        // A zero target resets the segment, so the next animation grows from the start.
        if(mProgressPercent == 0f){
            curX = 0;
        }else{
            // Each frame adds mTravelSpeed pixels and clamps at the target: for width 300 and a
            // fraction of 0.5 the target is 150, reached after 75 frames at speed 2. If the target
            // drops below curX, the next frame snaps down to it.
            curX += mTravelSpeed;
            boolean done = curX > valueWidth ? true : false;
            curX = done ? valueWidth : curX;
            if(done){
                stop();
            }
        }
        
        int middleHeight = height >> 1;
        
        if(mDirection == 1){
            Log.i("progress", "curx:"+curX+"  "+(width - curX));
            mPaint.setColor(mbgColor);
            canvas.drawLine(0, middleHeight,width, middleHeight, mPaint);
            mPaint.setColor(mStrokeColors[0]);
            
            canvas.drawLine(width - curX, middleHeight,width, middleHeight, mPaint);
            
            if(curX <= 0){
                stop();
            }
        } else {
            mPaint.setColor(mbgColor);
            canvas.drawLine(0, middleHeight,width, middleHeight, mPaint);
            mPaint.setColor(mStrokeColors[0]);
            canvas.drawLine(0, middleHeight, curX, middleHeight, mPaint);
            if(curX >= width){
                stop();
            }
        }
        
    }

    private void start(boolean triggerAnim) {
        // Does nothing while the loop is active, so repeated setProgress calls don't queue extra
        // runnables.
        if (!isRunning()) {
            if (triggerAnim) {
                mRunState = RUN_STATE_STARTING;
            }
            
            mRunState = RUN_STATE_STARTED;
            scheduleSelf(mUpdater, SystemClock.uptimeMillis() + 16);
            invalidateSelf();
        }
    }
    
    private void stop(boolean triggerAnim){
        // Unscheduling the pending tick ends the loop; the final invalidate draws the settled bar.
        if (isRunning()) {
            mRunState = RUN_STATE_STOPPED;
            unscheduleSelf(mUpdater);
            invalidateSelf();
        }
    }

    private final Runnable mUpdater = new Runnable() {

        @Override
        public void run() {
            update();
        }
    };
    
    /**
     * Keeps queueing itself every 16 ms while mRunState is not stopped; draw advances curX and
     * calls stop, so the loop needs both.
     */
    final void update() {
        if (mRunState != RUN_STATE_STOPPED) {
            scheduleSelf(mUpdater, SystemClock.uptimeMillis() + 16);
            invalidateSelf();
        }
    }
    
    @Override
    public void draw(Canvas canvas) {
        if(mHasAnimation){
            drawIndeterminate(canvas);
        } else{
            drawImmediate(canvas);
        }
        
    }

    @Override
    public float getMax() {
        return mMax;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public float getProgress() {
        return mProgress;
    }

    @Override
    public int getProgressMode() {
        return mProgressMode;
    }
    
    @Override
    public float getSecondaryProgress() {
        return mSecondaryProgressPercent;  
    }
    
    /**
     * @return 是否从右向左布局
     */
    public boolean isLayoutRtl() {
        return mDirection == 1 ? true: false;
    }

    @Override
    public boolean isRunning() {
        return mRunState != RUN_STATE_STOPPED;
    }
    
    @Override
    public void scheduleSelf(Runnable what, long when) {
        // A schedule from the stopped state marks the loop starting or running, depending on
        // whether mInAnimationDuration is positive, so isRunning turns true.
        if (mRunState == RUN_STATE_STOPPED) {
            mRunState = mInAnimationDuration > 0 ? RUN_STATE_STARTING : RUN_STATE_RUNNING;
        }
        super.scheduleSelf(what, when);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
    }

    @Override
    public void setHasAnimation(boolean hasAnimation) {
        // Chooses between the stepped draw and the immediate draw from the next frame on.
        mHasAnimation = hasAnimation;
    }
    
    @Override
    public void setDirection(int direction) {
        mDirection = direction;
    }

    @Override
    public synchronized void setMax(float max) {
        // Negative values become 0, where setProgress gives a fraction of 0 instead of dividing by
        // it. A new max takes effect only on the next setProgress call.
        max = max < 0 ? 0 : max;
        if(max != mMax){
            mMax = max;
        }
        
    }

    private boolean mHasAnimation = true;
    @Override
    public synchronized void setProgress(float progress) {
        // Progress is clamped to 0..mMax first: with mMax 200, setProgress(50) gives 0.25 and
        // setProgress(300) gives 1.
        mProgress = Math.min(mMax,Math.max(0, progress));
        float percent = mMax > 0 ? mProgress/mMax : 0;
        if(mProgressPercent != percent){
            mProgressPercent = percent;
            if(mHasAnimation){
                // A running loop picks up the new target on its next frame. Otherwise the
                // animation starts only for a non-zero target, and zero just redraws the bar empty.
                if(isRunning()){
                    invalidateSelf();
                }else{
                    if(mProgressPercent != 0){
                        start();
                    }else{
                        invalidateSelf();
                    }
                }
            }else{
                invalidateSelf();
            }
        }
    }
    
    @Override
    public void setSecondaryProgress(float progress) {
        // Clamped directly to 0..1 without mMax; a non-zero value starts the loop when it is idle.
        float percent = Math.min(1, Math.max(0, progress));
        if(mSecondaryProgressPercent != percent){
            mSecondaryProgressPercent = percent;
            if(isRunning()){
                invalidateSelf();
            }else{
                if(mSecondaryProgressPercent != 0){
                    start();
                }
            }
        }      
    }

    @Override
    public void start() {
        start(false);          
    }

    @Override
    public void stop() {
        stop(false);      
    }
    
    public void strokeBgColor(int color){
        mbgColor = color;
    }

    @Override
    public void strokeColors(int... colors) {
        mStrokeColors = colors;
    }

    @Override
    public void strokeSize(int size) {
        mStrokeSize = size;
    }

    @Override
    public void travelSpeed(int speed) {
        mTravelSpeed = speed;
    }

}
