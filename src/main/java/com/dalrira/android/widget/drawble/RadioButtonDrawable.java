/*
 * Draws a check-mark bitmap while the drawable's state set contains state_checked, and animates
 * the change by scaling the bitmap around the bounds center. onStateChange flips mChecked and
 * calls start, which resets the clock and schedules mUpdater; each update derives progress from
 * elapsed uptime over mAnimDuration and reschedules itself about every 16 ms until progress
 * reaches 1. draw picks the checked or unchecked path and scales by progress or by one minus
 * progress. Until onBoundsChange runs, mBitmapRect is empty and mCenterX and mCenterY are zero.
 */
package com.dalrira.android.widget.drawble;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import com.dalrira.healthguard.util.IntArrayUtils;

public class RadioButtonDrawable extends Drawable implements Animatable {

    private Paint mPaint;
    private int mWidth;
    private int mHeight;
    private boolean mRunning = false;
    private boolean mChecked = false;
    private long mStartTime;
    private int mAnimDuration;
    private float mAnimProgress;
    private float mCenterX;
    private float mCenterY;
    private boolean mInEditMode = false;
    private Bitmap mBitmap;
    private RectF mBitmapRect;
    private int mBitmapHeight;
    private int mBitmapWidth;
    private Context mContext;

    private boolean mAnimEnable = true;

    public RadioButtonDrawable(Context context) {
        // The check animation defaults to 200 ms.
        animDuration(200);

        mContext = context;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        // The bitmap resource is looked up by name at runtime in the host app's package.
        int id = mContext.getResources().getIdentifier("qkwidget_radio_select",
                "drawable", mContext.getPackageName());
        mBitmap = BitmapFactory.decodeResource(mContext.getResources(), id);
        mBitmapHeight = mBitmap.getHeight();
        mBitmapWidth = mBitmap.getWidth();

        // The intrinsic size is the bitmap plus 2 px, so a 24x24 bitmap reports 26x26.
        width(mBitmapWidth + 2);
        height(mBitmapHeight + 2);

        mBitmapRect = new RectF();
    }

    public void animDuration(int duration) {
        mAnimDuration = duration;
    }

    @Override
    public void draw(Canvas canvas) {
        if (mChecked) {
            drawChecked(canvas);
        } else {
            drawUnchecked(canvas);
        }
    }

    private void drawChecked(Canvas canvas) {
        if (isRunning()) {
            // Grow the check mark from the center while animating
            canvas.save();
            // Progress runs from 0 to 1, so the mark grows from a point at the center to full
            // size.
            canvas.scale(mAnimProgress, mAnimProgress, mCenterX, mCenterY);
            canvas.drawBitmap(mBitmap, null, mBitmapRect, mPaint);
            canvas.restore();
        } else {
            // Once the animation has finished, the checked mark is drawn at full size. The
            // unchecked path draws nothing in that case.
            canvas.drawBitmap(mBitmap, null, mBitmapRect, mPaint);
        }
    }

    private void drawUnchecked(Canvas canvas) {
        if (isRunning()) {
            // Shrink the check mark towards the center while animating
            canvas.save();
            // Scaling by one minus progress runs the growth in reverse, so the mark shrinks away.
            canvas.scale(1 - mAnimProgress, 1 - mAnimProgress, mCenterX, mCenterY);
            canvas.drawBitmap(mBitmap, null, mBitmapRect, mPaint);
            canvas.restore();
        }
    }

    @Override
    public int getIntrinsicHeight() {
        return mHeight;
    }

    @Override
    public int getIntrinsicWidth() {
        return mWidth;
    }

    @Override
    public int getMinimumHeight() {
        return mHeight;
    }

    @Override
    public int getMinimumWidth() {
        return mWidth;
    }

    @Override
    public int getOpacity() {
        // The bitmap may have transparent pixels, so the drawable reports itself as translucent.
        return PixelFormat.TRANSLUCENT;
    }

    public void height(int height) {
        mHeight = height;
    }

    public boolean isAnimEnable() {
        return mAnimEnable;
    }

    @Override
    public boolean isRunning() {
        return mRunning;
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Clamping overwrites the stored size, so a later larger bounds keeps the smaller size
        // until setDrawableBitmap resets it.
        mBitmapHeight = mBitmapHeight > bounds.height() ? bounds.height() : mBitmapHeight;
        mBitmapWidth = mBitmapWidth > bounds.width() ? bounds.width() : mBitmapWidth;
        // The halves use integer division: a 25 px width gives 12 on each side, so the rect is 24
        // px wide.
        mBitmapRect.set(bounds.exactCenterX() - mBitmapWidth / 2,
                bounds.exactCenterY() - mBitmapHeight / 2,
                bounds.exactCenterX() + mBitmapWidth / 2,
                bounds.exactCenterY() + mBitmapHeight / 2);

        mCenterX = bounds.exactCenterX();
        mCenterY = bounds.exactCenterY();
    }

    @Override
    protected boolean onStateChange(int[] stateSet) {
        // The checked flag comes only from whether state_checked appears in the new state set.
        boolean checked = IntArrayUtils.contains(stateSet, android.R.attr.state_checked);
        if (mChecked != checked) {
            mChecked = checked;
            // In edit mode, or with animation disabled, nothing is scheduled and the next draw
            // shows the final state at once.
            if (!mInEditMode && mAnimEnable)
                start();
            // Returning true tells the Drawable machinery that the appearance changed and needs a
            // redraw.
            return true;
        }
        return false;
    }

    private void resetAnimation() {
        mStartTime = SystemClock.uptimeMillis();
        mAnimProgress = 0.0f;
    }

    @Override
    public void scheduleSelf(Runnable what, long when) {
        // Both start and update go through this override, so scheduling a frame is what marks the
        // animation as running.
        mRunning = true;
        super.scheduleSelf(what, when);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    public void setAnimEnable(boolean animEnable) {
        mAnimEnable = animEnable;
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
    }

    public void setDrawableBitmap(int resId) {
        // The new size only reaches mBitmapRect on the next bounds change, and the intrinsic width
        // and height are not updated.
        mBitmap = BitmapFactory.decodeResource(mContext.getResources(), resId);
        mBitmapHeight = mBitmap.getHeight();
        mBitmapWidth = mBitmap.getWidth();
    }

    public void setDrawableBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            this.mBitmap = bitmap;
            mBitmapHeight = bitmap.getHeight();
            mBitmapWidth = bitmap.getWidth();
        }
    }

    public void setInEditMode(boolean inEditMode) {
        mInEditMode = inEditMode;
    }

    @Override
    public void start() {
        // Progress restarts at 0 even when a previous animation is mid-way, and the first frame is
        // due 16 ms later.
        resetAnimation();
        scheduleSelf(mUpdater, SystemClock.uptimeMillis() + 16L);
        invalidateSelf();
    }

    @Override
    public void stop() {
        // Clearing the flag makes the unchecked path draw nothing and the checked path draw
        // unscaled.
        mRunning = false;
        unscheduleSelf(mUpdater);
        invalidateSelf();
    }

    private final Runnable mUpdater = new Runnable() {
        @Override
        public void run() {
            update();
        }
    };

    // Advances the animation by one frame and reschedules itself until done
    final void update() {
        // With a 200 ms duration and 50 ms elapsed, progress is 0.25; past 200 ms it is clamped to
        // 1.
        mAnimProgress = Math.min(1.0f, (float) (SystemClock.uptimeMillis() - mStartTime)
                / mAnimDuration);

        // The exact comparison works because Math.min returns exactly 1.0f once the elapsed time
        // reaches the duration.
        if (mAnimProgress == 1)
            mRunning = false;
        if (isRunning())
            scheduleSelf(mUpdater, SystemClock.uptimeMillis() + 16L);
        invalidateSelf();
    }

    public void width(int width) {
        mWidth = width;
    }

}
