/*
 * Draws the check box and animates its check fill with a frame loop that schedules itself. A
 * change of state_checked that reaches onStateChange calls start, which records the start time and
 * schedules mUpdater through scheduleSelf; scheduleSelf also marks the drawable as running.
 * mUpdater recomputes mAnimProgress and reschedules itself every 16 ms until the progress reaches
 * 1. draw reads mChecked, mRunning and mAnimProgress to scale the fill and tick, and
 * onBoundsChange must run first to place mBoxRect and mTickPath. Colours are looked up by resource
 * name in the app's own package at run time.
 */
package com.dalrira.android.widget.drawble;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import com.dalrira.healthguard.util.IntArrayUtils;
import com.dalrira.healthguard.util.ThemeUtils;

/**
 * Check box drawable: a rounded square outlined in the stroke colour and filled with the uncheck
 * colour; when checked, a fill in the check colour grows from the centre and a white tick is drawn
 * over it. Type 0 (normal) checks in blue, type 1 (gray) in gray.
 */
public class CheckBoxDrawable extends Drawable implements Animatable {

    private Context mContext;
    private Paint mPaint;
    private Path mTickPath = new Path();
    private RectF mBoxRect = new RectF();
    private int mSize;
    private int mBoxSize;
    private int mStrokeSize;
    private int mCheckColor;
    private int mUnCheckColor = Color.TRANSPARENT;
    private ColorStateList mStrokeColors;
    private int mCurStrokeColor;
    private boolean mChecked = false;
    private boolean mInEditMode = false;
    private boolean mAnimEnable = true;
    private boolean mRunning = false;
    private long mStartTime;
    private int mAnimDuration = 200;
    private float mAnimProgress;

    public CheckBoxDrawable(Context context) {
        mContext = context;
        mSize = ThemeUtils.dpToPx(context, 24);
        mBoxSize = ThemeUtils.dpToPx(context, 18);
        mStrokeSize = ThemeUtils.dpToPx(context, 2);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mCheckColor = getNamedColor("qkwidget_system_blue");
        strokeColor(getNamedColor("qkwidget_system_gray"));
    }

    /**
     * Looks the colour up by name in the app's package; a name that is not found gives id 0, for
     * which getColor throws Resources.NotFoundException.
     */
    private int getNamedColor(String name) {
        int resId = mContext.getResources().getIdentifier(name, "color", mContext.getPackageName());
        return mContext.getResources().getColor(resId);
    }

    public void checkColor(int color) {
        mCheckColor = color;
        invalidateSelf();
    }

    public void unCheckColor(int color) {
        mUnCheckColor = color;
        invalidateSelf();
    }

    public void strokeColor(int color) {
        strokeColor(ColorStateList.valueOf(color));
    }

    public void strokeColor(ColorStateList colors) {
        mStrokeColors = colors;
        // Resolves the colour for the current state at once, so new colours show without waiting
        // for the next state change.
        mCurStrokeColor = colors.getColorForState(getState(), colors.getDefaultColor());
        invalidateSelf();
    }

    /**
     * 0 checks in qkwidget_system_blue, 1 in qkwidget_system_gray; a check colour set earlier is
     * replaced.
     */
    public void setType(int type) {
        // Any type but 1 falls back to blue.
        mCheckColor = getNamedColor(type == 1 ? "qkwidget_system_gray" : "qkwidget_system_blue");
        invalidateSelf();
    }

    public void setInEditMode(boolean inEditMode) {
        mInEditMode = inEditMode;
    }

    public void setAnimEnable(boolean animEnable) {
        mAnimEnable = animEnable;
    }

    @Override
    public void draw(Canvas canvas) {
        // While running, the check fill scales in (checked) or out (unchecked) with the progress.
        float scale = mChecked ? 1f : 0f;
        if (isRunning()) {
            scale = mChecked ? mAnimProgress : 1 - mAnimProgress;
        }
        // The corner radius equals the stroke width.
        float radius = mStrokeSize;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mUnCheckColor);
        canvas.drawRoundRect(mBoxRect, radius, radius, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mStrokeSize);
        mPaint.setColor(mCurStrokeColor);
        // The stroke goes over the fill, so its colour shows at the box edge.
        canvas.drawRoundRect(mBoxRect, radius, radius, mPaint);
        if (scale > 0) {
            canvas.save();
            // Scaling about the box centre makes the fill and tick grow from the middle; the tick
            // keeps the stroke width set above, and that width is scaled too.
            canvas.scale(scale, scale, mBoxRect.centerX(), mBoxRect.centerY());
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mCheckColor);
            canvas.drawRoundRect(mBoxRect, radius, radius, mPaint);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(Color.WHITE);
            canvas.drawPath(mTickPath, mPaint);
            canvas.restore();
        }
    }

    @Override
    public int getIntrinsicHeight() {
        return mSize;
    }

    @Override
    public int getIntrinsicWidth() {
        return mSize;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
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
        // The box keeps its size, centred in the bounds; the tick runs through its lower middle.
        float half = mBoxSize / 2f;
        // Example: bounds of 0..24 px with an 18 px box give a centre of 12 and a box of 3..21.
        mBoxRect.set(bounds.exactCenterX() - half, bounds.exactCenterY() - half,
                bounds.exactCenterX() + half, bounds.exactCenterY() + half);
        mTickPath.reset();
        // The three points are fractions of the box size, so the tick scales with the box.
        mTickPath.moveTo(mBoxRect.left + mBoxSize * 0.22f, mBoxRect.top + mBoxSize * 0.52f);
        mTickPath.lineTo(mBoxRect.left + mBoxSize * 0.42f, mBoxRect.top + mBoxSize * 0.72f);
        mTickPath.lineTo(mBoxRect.left + mBoxSize * 0.78f, mBoxRect.top + mBoxSize * 0.32f);
    }

    @Override
    protected boolean onStateChange(int[] stateSet) {
        // The stroke follows the state; a flip of state_checked animates unless in edit mode or
        // with animation disabled.
        int strokeColor = mStrokeColors.getColorForState(stateSet, mStrokeColors.getDefaultColor());
        boolean changed = strokeColor != mCurStrokeColor;
        mCurStrokeColor = strokeColor;
        boolean checked = IntArrayUtils.contains(stateSet, android.R.attr.state_checked);
        // Only a flip of the checked state starts a run; an unchanged checked state only updates
        // the stroke.
        if (mChecked != checked) {
            mChecked = checked;
            if (!mInEditMode && mAnimEnable) {
                start();
            }
            changed = true;
        }
        // Returning true tells setState that the look changed.
        return changed;
    }

    @Override
    public void scheduleSelf(Runnable what, long when) {
        // Setting mRunning here makes isRunning true from the first scheduling in start until
        // mUpdater or stop clears it.
        mRunning = true;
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
    public void start() {
        // A flip during a run restarts at progress 0, so the fill jumps to its starting scale.
        mStartTime = SystemClock.uptimeMillis();
        mAnimProgress = 0f;
        scheduleSelf(mUpdater, SystemClock.uptimeMillis() + 16L);
        invalidateSelf();
    }

    @Override
    public void stop() {
        // With mRunning false, draw shows the final state at once.
        mRunning = false;
        unscheduleSelf(mUpdater);
        invalidateSelf();
    }

    private final Runnable mUpdater = new Runnable() {
        @Override
        public void run() {
            // Elapsed time over duration, capped at 1, where the run ends.
            mAnimProgress = Math.min(1f, (float) (SystemClock.uptimeMillis() - mStartTime) / mAnimDuration);
            // Math.min returns exactly 1f when it caps, so this equality test ends the run.
            if (mAnimProgress == 1f) {
                mRunning = false;
            } else {
                scheduleSelf(mUpdater, SystemClock.uptimeMillis() + 16L);
            }
            invalidateSelf();
        }
    };
}
