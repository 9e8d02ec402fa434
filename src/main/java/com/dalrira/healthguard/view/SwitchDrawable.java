/*
 * Draws an animated on/off switch: a cross-fade between two bitmaps, a rounded frame scaled about
 * the box centre, and a white shadowed knob whose two ends slide between a left and a right circle
 * centre. A change of the checked state arrives through onStateChange, which calls start; start
 * resets the progress fractions and either posts a 16 ms self-update loop or runs an AnimatorSet
 * that drives mLeftProgress and mRightProgress. While mRunning is set, draw passes those fractions
 * to drawCheckCircle or drawUncheckCircle (chosen by mChecked); otherwise they draw the resting
 * state. onBoundsChange positions the box and bitmaps and clears the cached frame path, which
 * getFramePath rebuilds on the next draw. The nested Builder gathers sizes, colours and duration
 * from code or styled attributes and builds the drawable.
 */
package com.dalrira.healthguard.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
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
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;

import com.dalrira.healthguard.R;
import com.dalrira.healthguard.StyleableAttrs;
import com.dalrira.healthguard.util.ColorUtils;
import com.dalrira.healthguard.util.ThemeUtils;
import com.dalrira.healthguard.util.IntArrayUtils;

/**
 * Box geometry, progress fractions, the running flag and the checked flag are shared by the draw
 * methods, the animators and the state callbacks; every draw reads them as they stand at that
 * moment.
 */
public class SwitchDrawable extends Drawable implements Animatable
{

    /**
     * Cached frame outline; null until the first draw after a bounds change.
     */
    private Path	mFramePath;
    /**
     * Box width and height are fixed in dp by the constructor, and the halves place the circle
     * centres. Example: 40 by 24 dp puts the left centre at centerX - 20 + 12 = centerX - 8 dp and
     * the right one at centerX + 8 dp, so the knob travels 16 dp.
     */
    int				mBoxWidth;
    int				mHalfWidth;

    int				mBoxHeight;
    int				mHalfHeight;

    private Paint	mCircleFramePaint;

    float			radius;		//圆形半径

    float			leftCircleX, leftCircleY;
    float			rightCircleX, rightCircleY;

    /**
     * Fractions from 0 to 1. mLeftProgress drives one end of the knob plus the colours, bitmap
     * alpha and frame scale; mRightProgress drives only the other end.
     */
    float			mLeftProgress;
    float			mRightProgress;
    float			tempProgress;

    /**
     * Set by scheduleSelf and by the AnimatorSet start callback; the draw methods interpolate only
     * while it is true.
     */
    boolean			mRunning	= false;
    /**
     * Uptime at which the self-driven animation began; update measures elapsed time from it.
     */
    private long	mStartTime;

    /**
     * Updated only in onStateChange from android.R.attr.state_checked.
     */
    private boolean	mChecked	= false;

    /**
     * Intrinsic and minimum size reported to the view; they do not scale the box.
     */
    private int		mWidth;
    private int		mHeight;

    int				mFrameWidth;

    int				mFrameStrokeColor	= Color.rgb(217, 217, 217);
    int				mCircleStrokeColor	= Color.rgb(227, 227, 227);

    private boolean	mInEditMode			= false;
    private boolean	mAnimEnable			= true;
    private int		mAnimDuration;
    private int		mCheckColor;		//开状态
    private int		mUnCheckColor;		//关状态
    private int		mCircleColor		= Color.WHITE;

    /**
     * Reused on every draw so the knob arcs need no new allocation per frame.
     */
    RectF			mLeftCircleRect		= new RectF();
    RectF			mRightCircleRect	= new RectF();
    public boolean	isStartUnCheck		= true;
    /**
     * Chooses selfAnimator over inlineAnimator in start.
     */
    boolean			isUserSelfAnim		= false;							/**设置自身重绘*/
    private RectF	mBoxRect;

    private Paint	mBitmapFillPaint;										//填充用的画笔

    private Paint	mFramePaint;

    private Bitmap	mSelectedBitmap;
    private Bitmap	mUnselectedBitmap;
    private Context	mContext;

    private Paint	mCirclePaint;
    private Paint	mCircleShadowPaint;
    Path			mPath;

    /**
     * One dp in pixels, used for the frame stroke and the frame path offsets.
     */
    private int		oneDp;

    /**
     * Top-left pixel at which both bitmaps are drawn; both use the selected bitmap's size.
     */
    int				mBitmapTop;
    int				mBitmapLeft;

    /**
     * Posted through scheduleSelf; each run advances the progress by wall-clock time in update.
     */
    private final Runnable mUpdater = new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            update();
                                        }
                                    };

    /**
     * Package-private, so instances come from Builder.build. The box is always 40 by 24 dp; width
     * and height set only the intrinsic size and the first bitmap offsets.
     */
    SwitchDrawable(Context context, int radius, int width, int height,
            int boxSize, int frameColor, int checkColor, int unCheckColor,
            int animDuration)
    {
        mContext = context;
        oneDp = ThemeUtils.dpToPx(mContext, 1);
        mBoxWidth = ThemeUtils.dpToPx(mContext, 40);
        mHalfWidth = ThemeUtils.dpToPx(mContext, 20);
        mBoxHeight = ThemeUtils.dpToPx(mContext, 24);
        mHalfHeight = ThemeUtils.dpToPx(mContext, 12);
        mWidth = width;
        mHeight = height;
        mFrameWidth = oneDp;

        mAnimDuration = animDuration;
        this.mCheckColor = checkColor;
        this.mUnCheckColor = unCheckColor;

        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setStyle(Style.FILL);
        mCirclePaint.setStrokeWidth(0);
        // Knob paint; setAlpha and setColorFilter act only on this paint, so the bitmaps and frame
        // ignore them.
        mCirclePaint.setColor(Color.WHITE);
        //圆圈增加阴影
        mCirclePaint.setShadowLayer(2 * oneDp, 0, 2 * oneDp,
                Color.argb(255 * 24 / 100, 0, 0, 0));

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
        mCircleFramePaint.setShadowLayer(8 * oneDp, 0, 8 * oneDp,
                Color.argb(255, 0, 0, 0));

        /**填充用的画笔*/
        mBitmapFillPaint = new Paint();
        // Its alpha is rewritten before each bitmap draw, so no value carries over between frames.
        mBitmapFillPaint.setAntiAlias(true);
        mBitmapFillPaint.setStyle(Style.FILL);
        mBitmapFillPaint.setColor(checkColor);

        // Frame colour is set on each draw from the current progress.
        mFramePaint = new Paint();
        mFramePaint.setAntiAlias(true);
        mFramePaint.setStyle(Style.FILL);
        mFramePaint.setStrokeWidth(oneDp);
        mFramePaint.setColor(Color.WHITE);

        // Both bitmaps must decode, since their sizes are read right below and in onBoundsChange.
        mSelectedBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.switch_select);
        mUnselectedBitmap = BitmapFactory.decodeResource(
                mContext.getResources(), R.drawable.switch_unselect);
        // Offsets centre the bitmap in the intrinsic width and height, until onBoundsChange centres
        // it on the bounds. They come from the bitmap decoded here, and setSelectedDrawable does not
        // recompute them.
        mBitmapTop = height / 2 - mSelectedBitmap.getHeight() / 2;
        mBitmapLeft = width / 2 - mSelectedBitmap.getWidth() / 2;

        mPath = new Path();
        mBoxRect = new RectF();
    }

    /**
     * Checked rendering. At rest both knob ends sit on rightX and the frame is scaled to zero;
     * while running the ends move from leftX to rightX at their own fractions, the frame shrinks
     * from full size to nothing and its colour blends from mUnCheckColor to white. Bitmaps go
     * first, then the frame, then the knob, so the knob is on top.
     */
    private void drawCheckCircle(Canvas canvas, float realRadius, float leftX,
            float leftY, float rightX, float rightY, Path p)
    {
        // The knob sits 2 dp inside the box edge. Example: a half height of 12 dp gives a 10 dp
        // knob radius.
        float drawRadius = realRadius - ThemeUtils.dpToPx(mContext, 2);
        float leftCapX = leftX;
        float rightCapX = leftY;

        int color = mCheckColor;
        int alpha = 255;
        float scale = 0.0f;
        int frameColor = Color.WHITE;

        if (isRunning()) {
            // Example: leftX = 100, rightX = 132, mLeftProgress 0.5 and mRightProgress 0.25 give
            // ends at 116 and 108, so the knob is briefly stretched between them.
            leftCapX = leftX + (rightX - leftX) * mLeftProgress;
            rightCapX = leftX + (rightX - leftX) * mRightProgress;
            color = ColorUtils.blendColors(mUnCheckColor, mCheckColor,
                    mLeftProgress);
            // Cross-fade: the selected bitmap gets mLeftProgress*255 and the unselected one gets the
            // rest. Example: at 0.5 they are drawn at 127 and 128. When idle, alpha stays 255, so
            // only the selected layer shows.
            alpha = (int) (mLeftProgress * 255);//0->255
            mBitmapFillPaint.setAlpha(alpha);
            // Frame scale is 1 at the start of the move and 0 at its end, so the frame is not
            // visible once the switch is on.
            scale = 1.0f - mLeftProgress;
            frameColor = ColorUtils.blendColors(mUnCheckColor, Color.WHITE,
                    mLeftProgress);
        }
        else {
            // Both ends on rightX, so the capsule path collapses to one circle at the right.
            leftCapX = rightX;
            rightCapX = rightX;
        }

        mBitmapFillPaint.setAlpha(alpha);
        // With setUnCheckSelectedDrawable(true) the checked state draws the unselected bitmap for
        // both layers.
        if (mIsUnCheckSelectedDrawable) {
            canvas.drawBitmap(mUnselectedBitmap, mBitmapLeft, mBitmapTop,
                    mBitmapFillPaint);
        }
        else {
            canvas.drawBitmap(mSelectedBitmap, mBitmapLeft, mBitmapTop,
                    mBitmapFillPaint);
        }
        // The second layer takes the remaining alpha, so the two layers always sum to 255.
        mBitmapFillPaint.setAlpha(255 - alpha);
        canvas.drawBitmap(mUnselectedBitmap, mBitmapLeft, mBitmapTop,
                mBitmapFillPaint);

        //融合阶段画边框
        canvas.save();
        // Scaling about the box centre makes the frame grow or shrink in place; at scale 0 nothing
        // is drawn.
        canvas.scale(scale, scale, mBoxRect.centerX(), mBoxRect.centerY());
        mFramePaint.setColor(frameColor);
        canvas.drawPath(getFramePath(drawRadius), mFramePaint);
        canvas.restore();

        //画开启状态的圆圈
        mLeftCircleRect.set(leftCapX - drawRadius, leftY - drawRadius, leftCapX
                + drawRadius, leftY + drawRadius);
        mRightCircleRect.set(rightCapX - drawRadius, rightY - drawRadius, rightCapX
                + drawRadius, rightY + drawRadius);
        // Right half circle at the left end, a line along the bottom, left half circle at the
        // right end and a line back, forming a capsule whose length is the gap between the two
        // ends.
        p.reset();
        p.moveTo(leftCapX, leftY - drawRadius);
        p.addArc(mLeftCircleRect, -90, 180);
        p.lineTo(rightCapX, rightY + drawRadius);
        p.addArc(mRightCircleRect, 90, 180);
        p.lineTo(leftCapX, leftY - drawRadius);
        canvas.drawPath(p, mCirclePaint);
    }

    /**
     * Unchecked rendering, the mirror of drawCheckCircle: ends move from rightX back to leftX, the
     * frame grows from 0 to full size and blends from white to mUnCheckColor. At rest the knob is
     * a circle at leftX on a full frame in mUnCheckColor.
     */
    private void drawUncheckCircle(Canvas canvas, float realRadius, float leftX,
            float leftY, float rightX, float rightY, Path p)
    {

        int color = mUnCheckColor;
        int alpha = 255;
        float scale = 1.0f;
        int frameColor;

        float leftCapX = leftX;
        float rightCapX = leftY;
        float drawRadius = realRadius - ThemeUtils.dpToPx(mContext, 2);

        if (isRunning()) {
            // Example: leftX = 100, rightX = 132 and progress 0.25 place that end at 132 - 8 =
            // 124.
            leftCapX = rightX - (rightX - leftX) * mLeftProgress;
            rightCapX = rightX - (rightX - leftX) * mRightProgress;
            color = ColorUtils.blendColors(mCheckColor, mUnCheckColor,
                    mLeftProgress);
            // Here the unselected bitmap fades in; at rest alpha is 255, so the selected layer is
            // drawn at 0.
            alpha = (int) (mLeftProgress * 255);
            mBitmapFillPaint.setAlpha(alpha);
            scale = mLeftProgress;
            frameColor = ColorUtils.blendColors(Color.WHITE, mUnCheckColor,
                    mLeftProgress);
        }
        else {
            leftCapX = leftX;
            rightCapX = leftX;

            // Resting frame colour is the unchecked colour, unlike the checked branch, which
            // leaves it white.
            frameColor = mUnCheckColor;
        }
        mBitmapFillPaint.setAlpha(alpha);
        canvas.drawBitmap(mUnselectedBitmap, mBitmapLeft, mBitmapTop,
                mBitmapFillPaint);

        mBitmapFillPaint.setAlpha(255 - alpha);
        //填充色使用的是bitmap中的绘制
        canvas.drawBitmap(mSelectedBitmap, mBitmapLeft, mBitmapTop,
                mBitmapFillPaint);

        //空心部分画边框
        canvas.save();
        canvas.scale(scale, scale, mBoxRect.centerX(), mBoxRect.centerY());

        mFramePaint.setColor(frameColor);
        canvas.drawPath(getFramePath(drawRadius), mFramePaint);
        canvas.restore();

        //画关闭状态的圆圈
        mLeftCircleRect.set(leftCapX - drawRadius, leftY - drawRadius, leftCapX
                + drawRadius, leftY + drawRadius);
        mRightCircleRect.set(rightCapX - drawRadius, rightY - drawRadius, rightCapX
                + drawRadius, rightY + drawRadius);
        p.reset();
        p.moveTo(leftCapX, leftY - drawRadius);
        p.addArc(mLeftCircleRect, -90, 180);
        p.lineTo(rightCapX, rightY + drawRadius);
        p.addArc(mRightCircleRect, 90, 180);
        p.lineTo(leftCapX, leftY - drawRadius);
        canvas.drawPath(p, mCirclePaint);
    }

    /**
     * Zeroes both fractions before an animation so the first frame starts at the old resting
     * position.
     */
    private void resetAnimation()
    {
        mStartTime = SystemClock.uptimeMillis();
        mRightProgress = 0.0f;
        mLeftProgress = 0.0f;
    }

    /**
     * The first update runs about one frame (16 ms) later; scheduleSelf also sets mRunning, so
     * this frame already interpolates.
     */
    private void selfAnimator()
    {

        scheduleSelf(mUpdater, SystemClock.uptimeMillis() + 16);
        invalidateSelf();
    }

    /**
     * Progress is elapsed time over mAnimDuration, capped at 1. Example: 400 ms duration and 100
     * ms elapsed give 0.25 for both fractions.
     */
    final void update()
    {
        long time = SystemClock.uptimeMillis();
        float interpolatedTime = Math.min(1.0f, (float) (time - mStartTime)
                / mAnimDuration);
        mRightProgress = interpolatedTime;
        mLeftProgress = interpolatedTime;

        // On reaching 1 the loop clears mRunning and posts no further update.
        if (mRightProgress == 1.0f) {
            mRunning = false;
        }
        else {
            // Reposting while running keeps about 60 updates per second until the cap is reached.
            if (isRunning()) {
                scheduleSelf(mUpdater, SystemClock.uptimeMillis() + 16);
            }
            invalidateSelf();
        }
    }

    /**
     * Circle centres come from the box centre and the half sizes, so draw relies on onBoundsChange
     * having positioned mBoxRect.
     */
    @Override
    public void draw(Canvas canvas)
    {
        float drawRadius = mHalfHeight;//矩形框高度的一半
        float centerX = mBoxRect.centerX();
        float centerY = mBoxRect.centerY();

        float leftCircleX = centerX - mHalfWidth + drawRadius;//最左边，第一个圆的中心点x
        float leftCircleY = centerY;// 最左边，第一个圆的中心点y

        float rightCircleX = centerX + mHalfWidth - mHalfHeight;//最右边圆的中心点x
        float rightCircleY = centerY;//最右边圆的中心点y
        /**绘制打勾状态*/
        if (mChecked) {
            drawCheckCircle(canvas, drawRadius, leftCircleX, leftCircleY,
                    rightCircleX, rightCircleY, mPath);
        }
        else {
            /**绘制打勾空心状态*/
            drawUncheckCircle(canvas, drawRadius, leftCircleX, leftCircleY,
                    rightCircleX, rightCircleY, mPath);
        }

    }

    public void drawBitmapAnimator()
    {
        // This drives only mLeftProgress and does not set mRunning, so the draw methods interpolate
        // only if another animation is already running.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 100);

        valueAnimator
                .addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
                {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation)
                    {
                        // The integer values 0 to 100 are not read; getAnimatedFraction gives the
                        // 0 to 1 fraction.
                        mLeftProgress = animation.getAnimatedFraction();
                        invalidateSelf();
                    }
                });

        valueAnimator.setDuration(mAnimDuration);
        valueAnimator.start();
    }

    /**
     * Builds a capsule outline around both circle centres. Example with a 40 dp box, 12 dp half
     * height and drawRadius 10 dp: the left centre is centerX - 20 + 10 + 2 = centerX - 8 dp and
     * the right centre is centerX + 20 - 12 + 1 = centerX + 9 dp.
     */
    public Path getFramePath(float drawRadius)
    {
        // The frame path is built from the box position and radius at the first call after a bounds
        // change, and then reused. A different drawRadius does not rebuild it.
        if (mFramePath == null) {
            float centerX = mBoxRect.centerX();
            float centerY = mBoxRect.centerY();

            float leftCircleX = centerX - mHalfWidth + drawRadius + oneDp * 2;//最左边，第一个圆的中心点x
            float leftCircleY = centerY;// 最左边，第一个圆的中心点y

            float rightCircleX = centerX + mHalfWidth - mHalfHeight + oneDp;//最右边圆的中心点x
            float rightCircleY = centerY;//最右边圆的中心点y

            mFramePath = new Path();
            mFramePath.reset();
            // Starts at the bottom of the left circle, sweeps the left half upward, runs along the
            // top, sweeps the right half downward and closes along the bottom.
            mFramePath.moveTo(leftCircleX, leftCircleY + drawRadius);

            RectF rectF = new RectF();
            rectF.set(leftCircleX - drawRadius, leftCircleY - drawRadius,
                    leftCircleX + drawRadius, leftCircleY + drawRadius);
            mFramePath.addArc(rectF, 90, 180);

            mFramePath.lineTo(rightCircleX, rightCircleY - drawRadius);

            rectF.set(rightCircleX - drawRadius, rightCircleY - drawRadius,
                    rightCircleX + drawRadius, rightCircleY + drawRadius);
            mFramePath.addArc(rectF, -90, 180);

            mFramePath.lineTo(leftCircleX, leftCircleY + drawRadius);
        }
        return mFramePath;
    }

    @Override
    public int getIntrinsicHeight()
    {
        // Intrinsic and minimum sizes both return the builder's width and height.
        return mHeight;
    }

    @Override
    public int getIntrinsicWidth()
    {
        return mWidth;
    }

    @Override
    public int getMinimumHeight()
    {
        return mHeight;
    }

    @Override
    public int getMinimumWidth()
    {
        return mWidth;
    }

    @Override
    public int getOpacity()
    {
        // Translucent because the bitmaps, shadow and scaled frame leave parts of the bounds
        // uncovered.
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * AnimatorSet path used by start. Both fractions start together, mRunning is set in
     * onAnimationStart and cleared in onAnimationEnd, so drawing returns to the resting state
     * after the longer animator ends.
     */
    public void inlineAnimator()
    {

        // Both fractions run together, but one gets 100 ms more, so the two ends of the knob reach
        // their targets at different times. Example: with 200 ms, a checked drawable runs
        // mLeftProgress over 200 ms and mRightProgress over 300 ms; unchecked is the reverse.
        long leftDuration = mAnimDuration;
        long rightDuration = mAnimDuration;

        if (mChecked) {
            rightDuration += 100;
        }
        else {
            leftDuration += 100;
        }

        // getAnimatedFraction already includes the interpolator, so the knob ends slow down near
        // their targets.
        ValueAnimator leftAnim = ValueAnimator.ofInt(0, 100);
        leftAnim
                .addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
                {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation)
                    {
                        mLeftProgress = animation.getAnimatedFraction();
                        invalidateSelf();
                    }
                });

        leftAnim.setDuration(leftDuration);

        ValueAnimator rightAnim = ValueAnimator.ofInt(0, 100);

        rightAnim
                .addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
                {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation)
                    {
                        mRightProgress = animation.getAnimatedFraction();
                        invalidateSelf();
                    }
                });

        rightAnim.setDuration(rightDuration);

        // playTogether starts both animators at once; the set ends only when the longer one
        // finishes.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(leftAnim, rightAnim);
        animatorSet.addListener(new Animator.AnimatorListener()
        {

            @Override
            public void onAnimationStart(Animator animation)
            {
                mRunning = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                mRunning = false;
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {
            }
        });
        // An interpolator set on an AnimatorSet is applied to each child animator.
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.start();
    }

    public boolean isAnimEnable()
    {
        return mAnimEnable;
    }

    @Override
    public boolean isRunning()
    {
        return mRunning;
    }

    /**
     * Returning true makes the framework deliver state sets to onStateChange, which is how the
     * checked flag changes.
     */
    @Override
    public boolean isStateful()
    {
        return true;
    }

    /**
     * When true, the checked state draws the unselected bitmap for both cross-fade layers.
     */
    private boolean	mIsUnCheckSelectedDrawable	= false;

    public void setUnCheckSelectedDrawable(boolean isSetSelected)
    {
        mIsUnCheckSelectedDrawable = isSetSelected;
    }

    /**
     * The box is centred on the bounds whatever their size, and the bitmaps are re-centred on
     * them. Clearing the frame path forces getFramePath to rebuild it at the new position.
     */
    @Override
    protected void onBoundsChange(Rect bounds)
    {
        // 以bounds的中心点定位开关框
        mBoxRect.set(bounds.exactCenterX() - mBoxWidth / 2, bounds.exactCenterY()
                - mBoxHeight / 2, bounds.exactCenterX() + mBoxWidth / 2,
                bounds.exactCenterY() + mBoxHeight / 2);
        mBitmapTop = bounds.centerY() - mSelectedBitmap.getHeight() / 2;
        mBitmapLeft = bounds.centerX() - mSelectedBitmap.getWidth() / 2;
        mFramePath = null;
    }

    @Override
    protected boolean onStateChange(int[] stateSet)
    {
        // Only a flip of the checked flag triggers an animation; a repeated state set returns
        // false and draws nothing new.
        boolean prevState = mChecked;
        mChecked = IntArrayUtils.contains(stateSet,
                android.R.attr.state_checked);
        if (prevState != mChecked) {
            // With edit mode or animation off, the flag changes without starting, so the next draw
            // shows the resting state at once.
            if (mInEditMode || !mAnimEnable)
                return true;
            start();
            return true;
        }
        return false;
    }

    /**
     * Marking running here covers both the first post from selfAnimator and each repost from
     * update.
     */
    @Override
    public void scheduleSelf(Runnable what, long when)
    {
        mRunning = true;
        super.scheduleSelf(what, when);
    }

    @Override
    public void setAlpha(int alpha)
    {
        mCirclePaint.setAlpha(alpha);
    }

    public void setAnimEnable(boolean enableAnim)
    {
        mAnimEnable = enableAnim;
    }

    @Override
    public void setColorFilter(ColorFilter cf)
    {
        mCirclePaint.setColorFilter(cf);
    }

    public void setInEditMode(boolean inEditMode)
    {
        mInEditMode = inEditMode;
    }

    /**设置勾选后的框选图样*/
    public void setSelectedDrawable(Bitmap selectedDrawable)
    {
        mSelectedBitmap = selectedDrawable;
    }

    /**
     * Called from onStateChange after the checked flag has already flipped, so the animators run
     * toward the new state.
     */
    @Override
    public void start()
    {
        // This resets the start time and both ratios, which the self animation advances together.
        // isUserSelfAnim is false unless changed, so the AnimatorSet path is used.
        resetAnimation();
        if (isUserSelfAnim) {
            selfAnimator();
        }
        else {
            inlineAnimator();
        }
    }

    @Override
    public void stop()
    {
    }

    /**
     * Fluent builder; each setter returns this so calls can chain before build.
     */
    public static class Builder
    {

        private Context	mContext;
        /**
         * Field defaults apply only with the context-only constructor; the attribute constructor
         * replaces them.
         */
        private int		mAnimDuration	= 400;
        private int		mStrokeSize		= 4;
        private int		mWidth			= 64;
        private int		mHeight			= 64;
        private int		mBoxSize		= 32;
        private int		mRadius	= 10;
        private int		mFrameColor;
        private int		mCheckColor;
        private int		mUnCheckColor;

        public Builder(Context context)
        {
            mContext = context;
        }

        public Builder(Context context, int defStyle)
        {
            this(context, null, 0, defStyle);
        }

        /**
         * Reads the attribute set merged with the given style and then recycles the TypedArray,
         * which must not be used after that.
         */
        public Builder(Context context, AttributeSet attrs,
                int defStyleAttr, int defStyleRes)
        {
            mContext = context;
            // The indices below are positions in StyleableAttrs.SwitchDrawable, not the order of
            // the setters. The defaults given here override the field defaults, which apply only
            // with the context-only constructor.
            TypedArray tA = context.obtainStyledAttributes(attrs,
                    StyleableAttrs.SwitchDrawable, defStyleAttr, defStyleRes);
            width(tA.getDimensionPixelSize(0, ThemeUtils.dpToPx(context, 32)));
            height(tA.getDimensionPixelSize(1, ThemeUtils.dpToPx(context, 32)));
            boxSize(tA.getDimensionPixelSize(2, ThemeUtils.dpToPx(context, 18)));
            radius(tA.getDimensionPixelSize(4, ThemeUtils.dpToPx(context, 10)));
            strokeSize(tA.getDimensionPixelSize(5, ThemeUtils.dpToPx(context, 2)));
            frameColor(tA.getColor(6, 0xD5D5D5));
            checkColor(tA.getColor(7, 0xFF03A4ED));
            unCheckColor(tA.getColor(3, 0xD9DBDBDB));
            animDuration(tA.getInt(8, 200));
            tA.recycle();
        }

        public Builder animDuration(int animDuration)
        {
            mAnimDuration = animDuration;
            return this;
        }

        public Builder boxSize(int boxSize)
        {
            mBoxSize = boxSize;
            return this;
        }

        /**
         * Passes the collected values straight to the constructor; no value is checked here.
         */
        public SwitchDrawable build()
        {
            return new SwitchDrawable(mContext, mRadius, mWidth, mHeight, mBoxSize,
                    mFrameColor, mCheckColor, mUnCheckColor, mAnimDuration);
        }

        public Builder checkColor(int checkColor)
        {
            mCheckColor = checkColor;
            return this;

        }

        public Builder frameColor(int frameColor)
        {
            mFrameColor = frameColor;
            return this;

        }

        public Builder height(int height)
        {
            mHeight = height;
            return this;
        }

        public Builder radius(int radius)
        {
            mRadius = radius;
            return this;
        }

        public Builder strokeSize(int strokeSize)
        {
            mStrokeSize = strokeSize;
            return this;

        }
        public Builder unCheckColor(int uncheckColor)
        {
            mUnCheckColor = uncheckColor;
            return this;

        }
        public Builder width(int width)
        {
            mWidth = width;
            return this;
        }
    }
}
