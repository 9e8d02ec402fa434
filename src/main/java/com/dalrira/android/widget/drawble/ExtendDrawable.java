/*
 * Draws a round toggle badge: a circle with a chevron inside that points up when the state set
 * contains state_checked and down otherwise, flipping between the two with a short animation.
 * Bounds changes fix the circle's square and the chevron's x positions. State changes set mChecked
 * and call start, and draw reads mChecked, isRunning and mAnimProgress to place the chevron.
 * Progress comes from a ValueAnimator by default, or from a runnable rescheduled every 16 ms when
 * isUseSelfAnim is set; both write mAnimProgress and mRunning. mStyle picks an outlined circle
 * with a colored chevron (0) or a filled circle with a white chevron.
 */
package com.dalrira.android.widget.drawble;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.Log;

import com.dalrira.healthguard.util.IntArrayUtils;
import com.dalrira.healthguard.util.ThemeUtils;

public class ExtendDrawable extends Drawable implements Animatable{
	Bitmap new2;

    private int mHeight;

    private int mWidth;

    float  leftCircleX;
    float  leftCircleY;
    float  rightCircleX;
    float  rightCircleY;
    int mRadius;

    Matrix m = new Matrix();

    /**
     * Scale applied to the chevron path around the circle's centre, so its unscaled half-width of
     * mRadius draws as mRadius / 2; the circle itself is drawn unscaled.
     */
    float mScale = 0.5f;

    private Paint mLinePaint;//箭头画笔
    
    private Paint mCirclePaint;//圆形画笔
    
    private int mCheckColor;

    /**
     * 0 gives an outlined circle and a chevron in the same color; any other value gives a filled
     * circle with a white chevron.
     */
    private int   mStyle;
    
    private boolean mChecked = false;
    
    /**
     * When true, state changes still flip mChecked but start no animation.
     */
    private boolean mInEditMode = false;
    
    private boolean mAnimEnable = true;

    float topX,leftPX,rightPX;
    /**
     * Half the chevron's unscaled height, set once from mRadius in the constructor.
     */
    private int  mArrowHalfHeight;

    private int  mHalfWidth,mHalfHeight;
    
    private RectF mBoxRect;

    private Path mLinePath;

    private Context mContext;

    int mFrameWidth;

    /**
     * 动画时长
     */
    private int mAnimDuration;
    
    private long mStartTime;

    /**
     * Animation fraction from 0 to 1, written by whichever animation path runs and read by the
     * draw helpers only while isRunning is true.
     */
    float mAnimProgress;
    
    /**
     * 是否采用自己的动画，否则采用系统的
     */
    boolean isUseSelfAnim = false;

    public ExtendDrawable(Context context) {
        // Sizes are fixed here: with a density of 2, a radius of 22 px and padding of 4 px give an
        // intrinsic width and height of 48 px.
        int padding = ThemeUtils.dpToPx(context, 2);
        radius(ThemeUtils.dpToPx(context, 11));
        width(mRadius * 2 + padding);
        height(padding + mRadius * 2);
        
        int colorResId = context.getResources().getIdentifier("qkwidget_system_gray", "color",context.getPackageName());
        mCheckColor = context.getResources().getColor(colorResId);
        animDuration(200);
        
        // mContext must be set before initPaint below, which converts dp through it.
        mContext = context;
        
        mFrameWidth = ThemeUtils.dpToPx(mContext, 1);
        
        // initPaint reads mStyle, so it is set before the paints are built.
        mStyle = 0;

        mLinePaint = new Paint();
        mCirclePaint = new Paint();
        // mRadius * 2 / 4 is mRadius / 2 in integer division, so a radius of 23 gives 11; these
        // offsets are not recomputed if radius is called later.
        mArrowHalfHeight = mRadius * 2 / 4;
        mHalfWidth = mRadius;
        mHalfHeight = mRadius;
        
        mBoxRect = new RectF();
        
        initPaint(mCheckColor);//初始化画笔
        mLinePath = new Path();
    }
    
    /**
     * Builds both paints anew and colors them for the current mStyle, so callers must set mStyle
     * first; the chevron always gets a 3 dp round-capped stroke.
     */
    public void initPaint(int color){
        mLinePaint = new Paint();
        mLinePaint.setAntiAlias(true);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeCap(Paint.Cap.ROUND);
        mLinePaint.setStrokeWidth(ThemeUtils.dpToPx(mContext, 3));
        
        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setStyle(Paint.Style.FILL);
        
        if(mStyle == 0){
            mLinePaint.setColor(color);
            mCirclePaint.setStrokeWidth(ThemeUtils.dpToPx(mContext, 1));
            mCirclePaint.setStyle(Paint.Style.STROKE);
            mCirclePaint.setColor(color);
        }else{
            mLinePaint.setColor(Color.WHITE);
            mCirclePaint.setColor(color);
        }
    }

    private void drawCheckCircle(Canvas canvas) {
        canvas.save();
        canvas.scale(mScale, mScale, mBoxRect.centerX(), mBoxRect.centerY());
        
        float apexY,leftY,rightY;
        if (isRunning()) {
            // During the animation the apex moves from cy + mArrowHalfHeight to
            // cy + mArrowHalfHeight - mRadius. With mRadius 22 and mArrowHalfHeight 11 that is +11
            // to -11, which matches the static up arrow only because mRadius is twice
            // mArrowHalfHeight.
            apexY = mBoxRect.centerY() + mArrowHalfHeight - mHalfHeight * mAnimProgress;
            leftY = mBoxRect.centerY() - mArrowHalfHeight + mHalfHeight * mAnimProgress;
            rightY = mBoxRect.centerY() - mArrowHalfHeight + mHalfHeight * mAnimProgress;
        }else {
            // At rest the apex sits above the centre and both ends below it, an up-pointing
            // chevron that matches where the animation ends.
            apexY = mBoxRect.centerY() - mArrowHalfHeight;
            leftY = mBoxRect.centerY() + mArrowHalfHeight;
            rightY = mBoxRect.centerY() + mArrowHalfHeight;
        }
        
        mLinePath.reset();//清除曲线
        
        // The path runs from the right end through the apex to the left end as one open stroke.
        mLinePath.moveTo(rightPX,rightY);
        mLinePath.lineTo(topX, apexY);
        mLinePath.lineTo(leftPX, leftY);
        
        canvas.drawPath(mLinePath, mLinePaint);
        canvas.restore();

    }

    private void drawUncheckCircle(Canvas canvas) {
        canvas.save();
        canvas.scale(mScale, mScale, mBoxRect.centerX(), mBoxRect.centerY());
        
        float apexY,endY;
        if(isRunning()){
            // Mirror of the checked case: the apex moves down by mRadius from
            // cy - mArrowHalfHeight while both ends move up, so the up arrow turns into the down
            // arrow.
            apexY = mBoxRect.centerY() - mArrowHalfHeight + mHalfHeight * mAnimProgress;
            endY = mBoxRect.centerY() + mArrowHalfHeight - mHalfHeight * mAnimProgress;
        }else{
            apexY = mBoxRect.centerY() + mArrowHalfHeight;
            endY = mBoxRect.centerY() - mArrowHalfHeight;
        }
        
        mLinePath.reset();//清除曲线
        
        mLinePath.moveTo(rightPX,endY);
        mLinePath.lineTo(topX, apexY);
        mLinePath.lineTo(leftPX, endY);
        
        canvas.drawPath(mLinePath, mLinePaint);
        canvas.restore();

    }

    public void animDuration(int ms) {
		mAnimDuration = ms;
	}

	@Override
    public void draw(Canvas canvas) {
        // The circle uses mCirclePaint, so it is outlined or filled according to mStyle.
        canvas.drawCircle(mBoxRect.centerX(), mBoxRect.centerY(), mRadius, mCirclePaint);//画大圆
        if(mChecked){
            drawCheckCircle(canvas);//绘制向上的箭头
        }else{
            drawUncheckCircle(canvas);//绘制向下的箭头
        }
    }

    public int getCheckColor() {
		return mCheckColor;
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
        // Minimum sizes repeat the intrinsic ones set in the constructor.
        return mHeight;
    }

    @Override
    public int getMinimumWidth() {
        return mWidth;
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because only the antialiased circle area is painted and the
        // corners stay clear.
        return PixelFormat.TRANSLUCENT;
    }

    public int getType() {
        return mStyle;
    }

    public void height(int height) {
        mHeight = height;
    }

    private ValueAnimator mAnimator;

    public void inlineAnimator() {
        // Animates 0..100 and divides by 100, so mAnimProgress steps in hundredths from 0 to 1 over
        // mAnimDuration. A run still going is cancelled first, so only one animator writes it.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        ValueAnimator animator = ObjectAnimator.ofInt(new int[]{0, 100});
        mAnimator = animator;
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                mAnimProgress = value / 100f;
                Log.i("222", "mAnimProgress:"+mAnimProgress);
				// Each tick redraws, so draw reads the new mAnimProgress.
				invalidateSelf();
            }
        });
        animator.setDuration(mAnimDuration);
        animator.addListener(new Animator.AnimatorListener() {
			
			// mRunning is set only by these callbacks on this path, and draw uses the animated
			// positions only while it is true; after end or cancel draw falls back to the static
			// chevron.
			@Override
			public void onAnimationStart(Animator animation) {
				mRunning = true;
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				mRunning = false;
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				mRunning = false;
			}
		});
        animator.start();
    }

    /**
     * @return the animEnable
     */
    public boolean isAnimEnable() {
		return mAnimEnable;
	}
	
	/**
	 * Shared by both animation paths and by scheduleSelf, and read through isRunning.
	 */
	boolean mRunning = false;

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
        // The box is a 2 * mRadius square centred on the bounds: for bounds 0..48 and mRadius 22
        // it spans 2..46, and the chevron ends sit at x 2 and 46 before scaling.
        mBoxRect.set(bounds.exactCenterX() - mRadius, bounds.exactCenterY() - mRadius, bounds.exactCenterX() + mRadius,
                bounds.exactCenterY() + mRadius);
        topX = mBoxRect.centerX();
        leftPX = mBoxRect.centerX() - mHalfWidth;
        rightPX = mBoxRect.centerX() + mHalfWidth;
    }

    @Override
    protected boolean onStateChange(int[] stateSet) {
        // Checked means the state set contains android.R.attr.state_checked; returning changed
        // tells the framework to redraw.
        boolean checked = IntArrayUtils.contains(stateSet, android.R.attr.state_checked);
        boolean changed = false;
        if(mChecked != checked){
            mChecked = checked;
            changed = true;
            // The new direction shows at once; the animation plays only outside edit mode and
            // while animation is enabled.
            if(!mInEditMode){//非编辑状态
                if(mAnimEnable){
                    start();
                }
            }
        }
        return changed;
    }

    public void radius(int radius) {
        mRadius = radius;
    }

    private final Runnable mUpdater = new Runnable() {
		
		@Override
		public void run() {
			update();
		}
	}; 

    /**
     * Self-driven tick: progress is elapsed time over mAnimDuration capped at 1, so 100 ms into a
     * 200 ms run it is 0.5. Below 1 it queues the next tick 16 ms later and redraws; at 1 it only
     * clears mRunning.
     */
    final void update() {
		mAnimProgress = Math.min(1f, ((float)(SystemClock.uptimeMillis() - mStartTime)) / mAnimDuration);
		
		if(mAnimProgress == 1){
			mRunning = false;
		} else {
			if(isRunning()) {
	            scheduleSelf(mUpdater, SystemClock.uptimeMillis() + 16);
			}
			invalidateSelf();
		}
	}

    /**
     * Both animation paths start here: the start time feeds update, and a zero progress makes the
     * first frame show the starting chevron.
     */
    private void resetAnimation() {
		mStartTime = SystemClock.uptimeMillis();
		mAnimProgress = 0f;
	}

	@Override
    public void scheduleSelf(Runnable what, long when) {
    	mRunning = true;
        super.scheduleSelf(what, when);
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha reaches only the chevron's paint; the circle keeps its own.
        mLinePaint.setAlpha(alpha);
    }

    /**
     * @param animEnable the animEnable to set
     */
    public void setAnimEnable(boolean animEnable) {
		this.mAnimEnable = animEnable;
	}
    

    /**
     * In style 0 both paints take the new color; in the filled style only the circle does and the
     * chevron stays white.
     */
    public void setCheckColor(int checkColor) {
    	this.mCheckColor = checkColor;
    	if(mLinePaint == null || mCirclePaint == null){
    	    initPaint(mCheckColor);
    	    return;
    	}
    	if(mStyle == 0){
    	    mLinePaint.setColor(mCheckColor);
    	    mCirclePaint.setColor(mCheckColor);
    	}else{
    	    mCirclePaint.setColor(mCheckColor);
    	}
	}

	@Override
    public void setColorFilter(ColorFilter cf) {
        mLinePaint.setColorFilter(cf);
    }
	
	/**
	 * @param inEditMode the mInEditMode to set
	 */
	public void setInEditMode(boolean inEditMode) {
		this.mInEditMode = inEditMode;
	}

    /**
     * Recolors only when the type changes, taking gray or blue from the app's color resources
     * rather than mCheckColor; switching to 0 makes the circle a 1 dp outline and switching away
     * makes it filled.
     */
    public void setType(int type) {
    	if(type != mStyle){
	    	this.mStyle = type;
	        if(mLinePaint == null || mCirclePaint == null){
	            if (mStyle == 0) {
	            	int resId = mContext.getResources().getIdentifier("qkwidget_system_gray", "color",mContext.getPackageName());
	            	int grayColor = mContext.getResources().getColor(resId);
	            	initPaint(grayColor);
	            }else{
	            	int resId = mContext.getResources().getIdentifier("qkwidget_system_blue", "color",mContext.getPackageName());
	            	int blueColor = mContext.getResources().getColor(resId);
	            	initPaint(blueColor);
	            }
	            return;
	        }
	        if(mStyle == 0){
		        int resId = mContext.getResources().getIdentifier("qkwidget_system_gray", "color",mContext.getPackageName());
		        int color = mContext.getResources().getColor(resId);
		        mLinePaint.setColor(color);
		        mCirclePaint.setStrokeWidth(ThemeUtils.dpToPx(mContext, 1));
		        mCirclePaint.setStyle(Paint.Style.STROKE);
		        mCirclePaint.setColor(color);
	        }else{
	        	int resId = mContext.getResources().getIdentifier("qkwidget_system_blue", "color",mContext.getPackageName());
	        	int blueColor = mContext.getResources().getColor(resId);
		        mCirclePaint.setStyle(Paint.Style.FILL);
		        mLinePaint.setColor(Color.WHITE);
		        mCirclePaint.setColor(blueColor);
	        }
    	}
    }
    
    @Override
    public void start() {
    	resetAnimation();
		if(isUseSelfAnim){
			selfAnimator();
		}else {
			inlineAnimator();
		}
    }

    private void selfAnimator() {
        // The first tick is queued 16 ms out, about one frame at 60 Hz, and each later tick
        // requeues itself from update.
        scheduleSelf(mUpdater, SystemClock.uptimeMillis() + 16);
        invalidateSelf();
	}

	@Override
    public void stop() {

    }

    public void width(int width) {
        mWidth = width;
    }

}
