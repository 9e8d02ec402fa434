package com.dalrira.android.widget.drawble;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.animation.DecelerateInterpolator;

import com.dalrira.healthguard.util.ColorUtils;
import com.dalrira.healthguard.util.IntArrayUtils;
import com.dalrira.healthguard.util.ThemeUtils;

/**
 * A two-state switch drawable. Its state follows state_checked. A change of that state runs either
 * a frame-by-frame self animation or a pair of ValueAnimators. Each frame cross-fades two bitmaps,
 * scales a frame path and fills a capsule-shaped thumb.
 */
public class SwitchDrawable extends Drawable implements Animatable {

    private long mStartTime;
    private int mAnimDuration;

    private Paint mCirclePaint;
    private Paint mBitmapFillPaint;
    private Paint mCircleFramePaint;
    private Paint mCircleShadowPaint;
    private Paint mFramePaint;

    /**
     * This is package-private because RunningAnimatorListener writes it.
     */
    boolean mRunning = false;
    private boolean mChecked = false;
    private boolean mInEditMode = false;
    private boolean mAnimEnable = true;

    int mBoxWidth;
    int mBoxHeight;
    int mHalfWidth;
    int mHalfHeight;

    private Context mContext;

    private Bitmap mSelectedBitmap;
    private Bitmap mUnselectedBitmap;
    private int mBitmapHeight;
    private int mBitmapWidth;
    int mBitmapLeft;
    int mBitmapTop;
    private int mSelectedBitmapId;
    // 1 means right-to-left layout
    private int mDirection = 0;

    private int DP_1;
    private int DP_2;
    private int DP_OFF;

    private Path mFramePath;

    private RectF mBoxRect;
    int mFrameWidth;

    private int mWidth;
    private int mHeight;
    Path mPath;

    int mViewCenterX;
    int mViewCenterY;

    /**
     * These give the progress of each thumb end while running: 0 keeps an end at its start, and 1
     * puts it at its target. The self animation resets both and advances them together, capped
     * at 1.
     */
    float mRightProgress;
    float mLeftProgress;
    float radius;
    float leftCircleX;
    float rightCircleX;
    float leftCircleY;
    float rightCircleY;
    float tempProgress;
    private int mUnCheckColor;

    int mFrameStrokeColor = Color.rgb(217, 217, 217);
    int mCircleStrokeColor = Color.rgb(227, 227, 227);

    /**
     * bounds of the left end circle of the thumb
     */
    RectF mLeftCircleRect = new RectF();
    /**
     * bounds of the right end circle of the thumb
     */
    RectF mRightCircleRect = new RectF();

    public boolean isStartUnCheck = true;

    boolean isUserSelfAnim = false;

    private final Runnable mUpdater = new SwitchUpdater(this);

    public SwitchDrawable(Context context) {
        unCheckColor(0xFFF5F5F5);
        animDuration(200);

        mContext = context;
        DP_1 = ThemeUtils.dpToPx(mContext, 1);
        DP_2 = ThemeUtils.dpToPx(mContext, 2);
        DP_OFF = ThemeUtils.dpToPx(mContext, 2);
        mBoxWidth = ThemeUtils.dpToPx(mContext, 40);
        mHalfWidth = ThemeUtils.dpToPx(mContext, 20);
        mBoxHeight = ThemeUtils.dpToPx(mContext, 24);

        // The intrinsic size pads the box: 1 dp wider and 10 dp taller.
        mWidth = mBoxWidth + 1 * DP_1;
        mHeight = mBoxHeight + 10 * DP_1;
        mFrameWidth = DP_1;

        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setStyle(Style.FILL);
        mCirclePaint.setStrokeWidth(0);
        mCirclePaint.setColor(Color.WHITE);
        mCirclePaint.setShadowLayer(DP_2, 0, DP_2, Color.argb(0x3d, 0, 0, 0));

        mCircleShadowPaint = new Paint();
        mCircleShadowPaint.setAntiAlias(true);
        mCircleShadowPaint.setStyle(Style.FILL);
        mCircleShadowPaint.setStrokeWidth(0);
        mCircleShadowPaint.setColor(Color.BLACK);
        mCircleShadowPaint.setShadowLayer(30, 5, 2, Color.argb(125, 255, 0, 0));

        mCircleFramePaint = new Paint();
        mCircleFramePaint.setAntiAlias(true);
        mCircleFramePaint.setStyle(Style.FILL);
        mCircleFramePaint.setStrokeWidth(0);
        mCircleFramePaint.setColor(Color.BLACK);
        mCircleFramePaint.setShadowLayer(8 * DP_1, 0, 8 * DP_1, Color.argb(255, 0, 0, 0));

        mBitmapFillPaint = new Paint();
        mBitmapFillPaint.setAntiAlias(true);
        mBitmapFillPaint.setStyle(Style.FILL);

        mFramePaint = new Paint();
        mFramePaint.setAntiAlias(true);
        mFramePaint.setStyle(Style.FILL);
        mFramePaint.setStrokeWidth(DP_1);
        mFramePaint.setColor(Color.WHITE);

        mSelectedBitmapId = mContext.getResources().getIdentifier("qkwidget_switch_select", "drawable",
                mContext.getPackageName());
        mSelectedBitmap = BitmapFactory.decodeResource(mContext.getResources(), mSelectedBitmapId);

        int unselectedBitmapId = mContext.getResources().getIdentifier("qkwidget_switch_unselect",
                "drawable", mContext.getPackageName());
        mUnselectedBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                unselectedBitmapId);
        // Until bounds are set, the selected bitmap is centered in the intrinsic size, with
        // truncating division. For example, mWidth 82 and a 60 px wide bitmap give a left of 11.
        mBitmapTop = mHeight / 2 - mSelectedBitmap.getHeight() / 2;
        mBitmapLeft = mWidth / 2 - mSelectedBitmap.getWidth() / 2;

        mViewCenterX = mWidth / 2;
        mViewCenterY = mHeight / 2;

        mPath = new Path();
        mBoxRect = new RectF();

        mBitmapWidth = mSelectedBitmap.getWidth();
        mBitmapHeight = mSelectedBitmap.getHeight();

        // The thumb end radius comes from the selected bitmap's height, not from the box.
        mHalfHeight = mBitmapHeight / 2;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // A fixed mBoxWidth x mBoxHeight box is centered in the bounds; the size of the bounds is
        // not used. The bitmaps, the frame and its scale pivot are centered there too.
        mBoxRect.set(bounds.exactCenterX() - mBoxWidth / 2, bounds.exactCenterY()
                - mBoxHeight / 2, bounds.exactCenterX() + mBoxWidth / 2, bounds.exactCenterY() + mBoxHeight / 2);
        mViewCenterX = (int) bounds.exactCenterX();
        mViewCenterY = (int) bounds.exactCenterY();
        mBitmapTop = mViewCenterY - mSelectedBitmap.getHeight() / 2;
        mBitmapLeft = mViewCenterX - mSelectedBitmap.getWidth() / 2;
        mFramePath = null;
    }

    @Override
    protected boolean onStateChange(int[] stateSet) {
        // This returns true only when the checked state flips, so the view redraws. The animation
        // starts only outside edit mode and with animation enabled. The first state set also
        // animates if it is checked, because mChecked starts false.
        boolean checked = IntArrayUtils.contains(stateSet, android.R.attr.state_checked);
        if (mChecked != checked) {
            mChecked = checked;
            if (!mInEditMode && mAnimEnable) {
                start();
            }
            return true;
        }
        return false;
    }

    public boolean isRunning() {
        return mRunning;
    }

    public boolean isStateful() {
        return true;
    }

    /**
     * Alpha and the color filter reach only the thumb paint; the bitmaps and the frame ignore
     * them.
     */
    public void setAlpha(int alpha) {
        mCirclePaint.setAlpha(alpha);
    }

    public void setColorFilter(ColorFilter cf) {
        mCirclePaint.setColorFilter(cf);
    }

    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    private void drawCheckCircle(final Canvas canvas, final float circleRadius, float leftX,
                                 float centerY, float rightX, float rightY, Path path) {
        // The thumb is drawn DP_OFF smaller than the end radius.
        float thumbRadius = circleRadius - DP_OFF;

        int frameColor = 0xFFFFFFFF;
        int selectedAlpha = 255;
        // Scale 0 hides the frame at rest in the checked state. While running the scale is 1 -
        // mLeftProgress: full size at 0 and gone at 1.
        float scale = 0f;

        // While running, the two thumb ends move by different fractions, mLeftProgress for one
        // and mRightProgress for the other, so the thumb stretches and then closes up. At rest
        // both ends share one x, which leaves a circle at the right end, or at the left end when
        // right-to-left.
        if (isRunning()) {
            scale = 1 - mLeftProgress;
            float movedX;
            if (isSupportRtl()) {
                movedX = rightX - (rightX - leftX) * mLeftProgress;
                leftX = rightX - (rightX - leftX) * mRightProgress;
            } else {
                movedX = leftX + (rightX - leftX) * mLeftProgress;
                leftX = leftX + (rightX - leftX) * mRightProgress;
            }
            rightX = movedX;

            // The selected bitmap fades in as the unselected one fades out, and their alphas
            // always add to 255. At mLeftProgress 0.5 they are 127 for the selected and 128 for the
            // unselected.
            selectedAlpha = (int) (255 * mLeftProgress);
            mBitmapFillPaint.setAlpha(selectedAlpha);
            if (isSupportRtl()) {
                frameColor = ColorUtils.blendColors(mUnCheckColor, 0x00FFFFFF, mLeftProgress);
            } else {
                frameColor = ColorUtils.blendColors(mUnCheckColor, 0xFFFFFFFF, mLeftProgress);
            }

        } else {
            if (isSupportRtl()) {
                rightX = leftX;
            } else {
                leftX = rightX;
            }
        }
        mBitmapFillPaint.setAlpha(selectedAlpha);
        canvas.drawBitmap(mSelectedBitmap, mBitmapLeft, mBitmapTop, mBitmapFillPaint);
        mBitmapFillPaint.setAlpha(255 - selectedAlpha);
        canvas.drawBitmap(mUnselectedBitmap, mBitmapLeft, mBitmapTop, mBitmapFillPaint);

        // Save and restore keep the scale on the frame only, so the bitmaps drawn before it and
        // the thumb drawn after it stay full size.
        canvas.save();
        // The pivot is the center of the bounds, where the frame path is centered on mBoxRect.
        canvas.scale(scale, scale, mViewCenterX, mViewCenterY);
        mFramePaint.setColor(frameColor);
        canvas.drawPath(getFramePath(thumbRadius), mFramePaint);
        canvas.restore();

        // The capsule is well formed only while leftX <= rightX. The arc on mLeftCircleRect faces
        // right and the one on mRightCircleRect faces left.
        mLeftCircleRect.set(rightX - thumbRadius, centerY - thumbRadius, rightX + thumbRadius,
                centerY + thumbRadius);
        mRightCircleRect.set(leftX - thumbRadius, rightY - thumbRadius, leftX + thumbRadius,
                rightY + thumbRadius);

        path.reset();
        path.moveTo(rightX, centerY - thumbRadius);
        path.addArc(mLeftCircleRect, -90, 180);
        path.lineTo(leftX, rightY + thumbRadius);
        path.addArc(mRightCircleRect, 90, 180);
        path.lineTo(rightX, centerY - thumbRadius);
        canvas.drawPath(path, mCirclePaint);
    }

    private void drawUncheckCircle(final Canvas canvas, final float circleRadius, float leftX,
                                   float centerY, float rightX, float rightY, Path path) {
        float thumbRadius = circleRadius - DP_OFF;

        int frameColor = 0;
        int unselectedAlpha = 255;
        float scale = 1f;
        // This mirrors the checked case: the frame grows with scale mLeftProgress. At rest the
        // frame is drawn full size with color 0, which is fully transparent.
        if (isRunning()) {
            float movedX;
            if (isSupportRtl()) {
                movedX = leftX + (rightX - leftX) * mLeftProgress;
                rightX = (rightX - leftX) * mRightProgress + leftX;

            } else {
                movedX = rightX - (rightX - leftX) * mLeftProgress;
                rightX = rightX - (rightX - leftX) * mRightProgress;
            }
            scale = mLeftProgress;

            unselectedAlpha = (int) (255 * mLeftProgress);
            mBitmapFillPaint.setAlpha(unselectedAlpha);

            frameColor = ColorUtils.blendColors(0xFFFFFFFF, mUnCheckColor, mLeftProgress);
            leftX = movedX;

        } else {
            if (isSupportRtl()) {
                leftX = rightX;
            } else {
                rightX = leftX;
            }
        }

        mBitmapFillPaint.setAlpha(unselectedAlpha);
        canvas.drawBitmap(mUnselectedBitmap, mBitmapLeft, mBitmapTop, mBitmapFillPaint);
        mBitmapFillPaint.setAlpha(255 - unselectedAlpha);
        canvas.drawBitmap(mSelectedBitmap, mBitmapLeft, mBitmapTop, mBitmapFillPaint);

        canvas.save();
        canvas.scale(scale, scale, mViewCenterX, mViewCenterY);
        mFramePaint.setColor(frameColor);
        canvas.drawPath(getFramePath(thumbRadius), mFramePaint);
        canvas.restore();

        // Here the capsule is well formed only while rightX <= leftX. The arc on mLeftCircleRect
        // faces right and the one on mRightCircleRect faces left.
        mLeftCircleRect.set(leftX - thumbRadius, centerY - thumbRadius, leftX + thumbRadius,
                centerY + thumbRadius);
        mRightCircleRect.set(rightX - thumbRadius, rightY - thumbRadius, rightX + thumbRadius,
                rightY + thumbRadius);

        path.reset();
        path.moveTo(leftX, centerY - thumbRadius);
        path.addArc(mLeftCircleRect, -90, 180);
        path.lineTo(rightX, rightY + thumbRadius);
        path.addArc(mRightCircleRect, 90, 180);
        path.lineTo(leftX, centerY - thumbRadius);
        canvas.drawPath(path, mCirclePaint);
    }

    @Override
    public void draw(Canvas canvas) {

        float circleRadius = mHalfHeight;

        float centerX = mBoxRect.centerX();
        float centerY = mBoxRect.centerY();

        // With radius mHalfHeight both centers sit one radius in from the box ends. For example,
        // centerX 41, mHalfWidth 40 and mHalfHeight 20 give 21 and 61.
        leftCircleX = centerX - mHalfWidth + circleRadius;
        leftCircleY = centerY;
        rightCircleX = centerX + mHalfWidth - mHalfHeight;
        rightCircleY = centerY;

        canvas.save();

        isSupportRtl();
        if (mChecked) {
            drawCheckCircle(canvas, circleRadius, leftCircleX, leftCircleY, rightCircleX,
                    rightCircleY, mPath);
        } else {
            drawUncheckCircle(canvas, circleRadius, leftCircleX, leftCircleY, rightCircleX,
                    rightCircleY, mPath);
        }

        canvas.restore();
    }

    /**
     * {@hide}
     */
    public boolean isSupportRtl() {
        return mDirection == 1;
    }

    /**
     * user self animator:drawable bitmap
     *
     * @hide
     */
    public void drawBitmapAnimator() {
        ValueAnimator bitmapAnim = ObjectAnimator.ofInt(0, 100);
        bitmapAnim.addUpdateListener(new BitmapUpdateListener(this));
        bitmapAnim.setDuration(mAnimDuration);
        bitmapAnim.start();
    }

    /**
     * user self animator:drawable inline
     *
     * @hide
     */
    public void inlineAnimator() {
        isSupportRtl();

        // One animator runs 100 ms longer than mAnimDuration, so one thumb end trails. With 200
        // ms, a checked left-to-right switch gives 200 ms on the left and 300 ms on the right. The
        // set's interpolator applies to both.
        long leftDuration = mAnimDuration;
        long rightDuration = mAnimDuration;
        if (mChecked) {
            if (isSupportRtl()) {
                leftDuration = (long) (leftDuration + 100f);
            } else {
                rightDuration = (long) (rightDuration + 100f);
            }
        } else {
            if (isSupportRtl()) {
                rightDuration = (long) (rightDuration + 100f);

            } else {
                leftDuration = (long) (leftDuration + 100f);

            }
        }
        ValueAnimator leftAnim = ObjectAnimator.ofInt(0, 100);
        leftAnim.addUpdateListener(new LeftInlineUpdateListener(this));
        leftAnim.setDuration(leftDuration);

        ValueAnimator rightAnim = ObjectAnimator.ofInt(0, 100);
        rightAnim.addUpdateListener(new RightInlineUpdateListener(this));
        rightAnim.setDuration(rightDuration);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(leftAnim, rightAnim);
        // This listener sets and clears mRunning for the whole set, which ends with the longer
        // animator.
        set.addListener(new RunningAnimatorListener(this));
        set.setInterpolator(new DecelerateInterpolator());

        set.start();
    }

    public void start() {
        // Both animation paths start from a fresh start time and both ratios 0.
        resetAnimation();
        if (isUserSelfAnim) {
            selfAnimator();
        } else {
            inlineAnimator();
        }
    }

    public void stop() {
    }

    private void resetAnimation() {
        mStartTime = SystemClock.uptimeMillis();
        mRightProgress = 0;
        mLeftProgress = 0;
    }

    private void selfAnimator() {
        // Frames are posted about every 16 ms, and the scheduleSelf override marks the drawable
        // running.
        scheduleSelf(mUpdater, SystemClock.uptimeMillis() + 16);
        invalidateSelf();
    }

    public void scheduleSelf(Runnable what, long when) {
        // Every scheduled callback marks the drawable running, and update() clears the flag at the
        // end.
        mRunning = true;
        super.scheduleSelf(what, when);
    }

    final void update() {
        // This is elapsed time as a fraction of mAnimDuration, capped at 1: after 100 ms of a 200
        // ms run t is 0.5. Both thumb ends, the fade and the frame scale advance by it together.
        // Reaching 1 clears mRunning and posts no further frame or invalidate.
        float t = (float) (SystemClock.uptimeMillis() - mStartTime) / mAnimDuration;
        mRightProgress = Math.min(1.0f, t);
        mLeftProgress = mRightProgress;
        if (mRightProgress == 1) {
            mRunning = false;
        } else {
            if (isRunning()) {
                scheduleSelf(mUpdater, SystemClock.uptimeMillis() + 16);
            }
            invalidateSelf();
        }
    }

    public int getIntrinsicWidth() {
        return mWidth;
    }

    public int getIntrinsicHeight() {
        return mHeight;
    }

    public int getMinimumWidth() {
        return mWidth;
    }

    public int getMinimumHeight() {
        return mHeight;
    }

    /**
     * @hide
     */
    public void setInEditMode(boolean inEditMode) {
        mInEditMode = inEditMode;
    }

    /**
     * {@hide}
     *
     * @param animate set wheather enable animate
     */
    public void setAnimEnable(boolean animate) {
        mAnimEnable = animate;
    }

    /**
     * is enable animate
     *
     * @return is enable
     */
    public boolean isAnimEnable() {
        return mAnimEnable;
    }

    /**
     * layout direction
     *
     * @param direction direction
     */
    public void setDirection(int direction) {
        mDirection = direction;
    }

    /**
     * Set animate duration
     *
     * @param duration animate duration in Millisecond
     */
    public void animDuration(int duration) {
        mAnimDuration = duration;
    }

    /**
     * Set drawable color for unchecked status
     *
     * @param color drawable color of unchecked status
     */
    public void unCheckColor(int color) {
        mUnCheckColor = color;
    }

    /**
     * The path is built once per bounds and cached. The radius, mBoxRect and mHalfHeight of the
     * first call are kept, and later changes to bitmap or radius leave the path as it is.
     */
    public Path getFramePath(float radius) {
        if (null == mFramePath) {
            float centerX = mBoxRect.centerX();
            float centerY = mBoxRect.centerY();
            float min = centerX - mHalfWidth + radius + 2 * DP_1;
            float max = centerX + mHalfWidth - mHalfHeight;
            mFramePath = new Path();

            RectF arcRect = new RectF();
            mFramePath.reset();
            mFramePath.moveTo(min, centerY + radius);
            arcRect.set(min - radius, centerY - radius, min + radius,
                    centerY + radius);
            mFramePath.addArc(arcRect, 90, 180);
            mFramePath.lineTo(max, centerY - radius);
            arcRect.set(max - radius, centerY - radius, max + radius, centerY + radius);
            mFramePath.addArc(arcRect, -90, 180);
            mFramePath.lineTo(min, centerY + radius);
        }

        return mFramePath;
    }

    /**
     * Set selected drawable
     *
     * @param resId drawable resource of the selected bitmap
     */
    public void setSelectedDrawableBitmap(int resId) {
        setSelectedDrawableBitmap(BitmapFactory.decodeResource(mContext.getResources(),
                resId));
    }

    /**
     * Null is ignored. The centered offset and the thumb radius are recomputed from the new
     * bitmap, but the cached frame path is kept.
     */
    public void setSelectedDrawableBitmap(Bitmap selectedBitmap) {
        if (null != selectedBitmap) {
            mSelectedBitmap = selectedBitmap;
            mBitmapTop = mViewCenterY - mSelectedBitmap.getHeight() / 2;
            mBitmapLeft = mViewCenterX - mSelectedBitmap.getWidth() / 2;

            mBitmapWidth = mSelectedBitmap.getWidth();
            mBitmapHeight = mSelectedBitmap.getHeight();

            mHalfHeight = mBitmapHeight / 2;
        }
    }

    /**
     * Set unselect drawable
     *
     * @param resId drawable resource of the unselected bitmap
     */
    public void setUnSelectedDrawableBitmap(int resId) {
        setUnSelectedDrawableBitmap(BitmapFactory.decodeResource(mContext.getResources(),
                resId));
    }

    /**
     * The unselected bitmap is drawn at the selected bitmap's offset and is not re-centered here.
     */
    public void setUnSelectedDrawableBitmap(Bitmap unSelectedBitmap) {
        if (null != unSelectedBitmap) {
            mUnselectedBitmap = unSelectedBitmap;
        }
    }

    /**
     * Update drawable
     *
     * @param enabled whether the switch is enabled
     */
    public void updateDrawable(boolean enabled) {
        // true re-decodes the resource found in the constructor; false makes both fields refer to
        // the same bitmap. Offsets and thumb radius stay as they were.
        if (enabled) {
            mSelectedBitmap = BitmapFactory.decodeResource(mContext.getResources(), mSelectedBitmapId);
        } else {
            mSelectedBitmap = mUnselectedBitmap;
        }
        invalidateSelf();
    }
}
