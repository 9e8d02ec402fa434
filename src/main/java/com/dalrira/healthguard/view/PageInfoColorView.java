/*
 * Draws a round gauge for a duration given in milliseconds: a grey track, a colored arc over it
 * whose sweep comes from setAngle, a glow along the outer rim of that arc, and centered hour and
 * minute figures with unit labels below an empty description line. setScaleColor picks one of the
 * gradient sets named blue, yellow and red, which the arc, its glow and the figure color all
 * share. setScreenOnOffDurationInMillis splits the time into hours and minutes and can start an
 * ArcAnimation that grows the sweep and counts the figures up from zero; call setAngle before it,
 * since the animation copies the end angle when it starts. onDraw takes each frame's values from
 * getAnimatedInfo, which keeps invalidating while the animation runs and drops it once progress
 * reaches 1. All shaders are built once in the constructor around the center of the
 * page_info_color_view_width dimension.
 */
package com.dalrira.healthguard.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.dalrira.healthguard.R;
import com.dalrira.healthguard.util.Logger;
import com.dalrira.healthguard.util.Utils;

/**
 * Its only constructor takes an AttributeSet, so it is built by layout inflation. Rects, paints,
 * the path and the frame info object live in fields and are reused on every draw.
 */
public class PageInfoColorView extends View {
    private static final String TAG = "PageInfoColorView";
    /**
     * Lower bound in degrees for the end angle, used as its initial value and as the clamp in
     * setAngle, so the arc path never gets a zero or negative sweep.
     */
    private static final float MIN_ARC_ANGLE = 0.05f;

    private String mFixedDescriptionText;
    private String mHourUnitText;
    private String mMinuteUnitText;
    private int mArcIndicatorWidth;
    private int mArcIndicatorShadowWidth;
    private int mGreyCircleWidth;
    private int mGreyCircleMargin;

    private Rect mSrcRect = new Rect();
    private Rect mDstRect = new Rect();
    private Bitmap mCurrentBitmap;

    private RectF mArcIndicatorRect = new RectF();
    private RectF mArcIndicatorShadowRect = new RectF();
    private Paint mPaint = new Paint();

    private TextPaint mFixedTextPaint = new TextPaint();
    private TextPaint mSmallTextPaint = new TextPaint();
    private TextPaint mLargeTextPaint = new TextPaint();

    /**
     * Whole hours and leftover minutes from the last setScreenOnOffDurationInMillis call; when no
     * animation runs, a zero in either one hides that part of the text.
     */
    private int mHours;
    private int mMinutes;
    private int mScreenOnOffDurationHour = 0;
    private int mScreenOnOffDurationMinute = 0;

    private float mArcStartAngle = 0f;
    /**
     * End angle in degrees, counted clockwise from twelve o'clock because of the -90 rotation in
     * the arc draw methods; changed only through setAngle.
     */
    private float mArcEndAngle = MIN_ARC_ANGLE;

    private static final int BLUE_BEGIN_COLOR = Color.parseColor("#00FFBC");
    private static final int BLUE_END_COLOR = Color.parseColor("#00F0FF");
    private static final int YELLOW_BEGIN_COLOR = Color.parseColor("#FFD200");
    private static final int YELLOW_END_COLOR = Color.parseColor("#FF6C00");
    private static final int RED_BEGIN_COLOR = Color.parseColor("#FF5039");
    private static final int RED_END_COLOR = Color.parseColor("#FF0048");
    private static final int mCircleGreyColor = Color.parseColor("#131417");
    /**
     * Milliseconds per hour and per minute. The int products fit easily before they widen to long.
     */
    private static final long HOUR = 60 * 60 * 1000;
    private static final long MINUTE = 60 * 1000;

    /**
     * Shown in the minute figure slot when hours and minutes are both zero, and measured with the
     * large paint like a number.
     */
    private String mLessThanOneText;

    private SweepGradient mBlueSweepGradient;
    private SweepGradient mYellowSweepGradient;
    private SweepGradient mRedSweepGradient;
    /**
     * Picks the arc gradient for mScaleColor. Any value other than 1 or 2 keeps the blue gradient,
     * because the result starts there and the switch has no default case.
     */
    public SweepGradient getSweepGradient() {
        SweepGradient result = mBlueSweepGradient;
        switch (mScaleColor){
            case 0:
                result = mBlueSweepGradient;
                break;
            case 1:
                result = mYellowSweepGradient;
                break;
            case 2:
                result = mRedSweepGradient;
                break;
        }
        return result;
    }
    /**
     * A single highlight shared by every color set and painted over the arc with SRC_ATOP.
     */
    private RadialGradient mRadialGradientForIndicator;


    private SweepGradient mBlueSweepGradientForArcShadow;
    private SweepGradient mYellowSweepGradientForArcShadow;
    private SweepGradient mRedSweepGradientForArcShadow;
    /**
     * Makes the same choice as getSweepGradient, but for the glow. The glow sweeps are separate
     * objects built from the same color arrays, and values outside 0 to 2 take the default branch
     * to blue.
     */
    private SweepGradient getSweepGradientForArcShadow() {
        SweepGradient result = mBlueSweepGradientForArcShadow;
        switch (mScaleColor){
            case 0:
                Logger.d(TAG, " getSweepGradientForArcShadow 11111111");
                result = mBlueSweepGradientForArcShadow;
                break;
            case 1:
                Logger.d(TAG, " getSweepGradientForArcShadow 22222222");
                result = mYellowSweepGradientForArcShadow;
                break;
            case 2:
                Logger.d(TAG, " getSweepGradientForArcShadow 33333333");
                result = mRedSweepGradientForArcShadow;
                break;
            default:
                Logger.d(TAG, " getSweepGradientForArcShadow 44444444");
                result = mBlueSweepGradientForArcShadow;
                break;
        }
        return result;
    }
    private RadialGradient mBlueRadialGradientForArcShadow;
    private RadialGradient mYellowRadialGradientForArcShadow;
    private RadialGradient mRedRadialGradientForArcShadow;
    /**
     * Returns the radial mask for mScaleColor. drawArcShadow multiplies it over the glow sweep, so
     * the mask's alpha decides where the glow fades.
     */
    private Shader getRadialGradientForArcShadow() {
        Shader result = mBlueRadialGradientForArcShadow;
        switch (mScaleColor){
            case 0:
                result = mBlueRadialGradientForArcShadow;
                break;
            case 1:
                result = mYellowRadialGradientForArcShadow;
                break;
            case 2:
                result = mRedRadialGradientForArcShadow;
                break;
        }
        return result;
    }


    /**
     * Draws the empty track as two strokes on one center: a full-width ring in a dark grey, then a
     * band one third as wide laid over the inner third of that ring. With a 30 px indicator width
     * and margin m, the ring spans m to m+30 px in from the edge and the band spans m+20 to m+30
     * px.
     */
    private void drawConcaveSlot(Canvas canvas, int width, int height){
        /* draw concave slot */
        Logger.d(TAG, "drawConcaveSlot ------ ");
        // The three arc draw methods share this paint, so each one calls reset() first to drop the
        // shader, transfer mode and stroke left by the last.
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        mPaint.setStyle(Paint.Style.STROKE);

        canvas.save();

        mPaint.setStrokeWidth(mArcIndicatorWidth);
        mPaint.setColor(Color.parseColor("#202127"));
        // Insetting by half the stroke plus the margin puts the stroke's outer edge exactly
        // mGreyCircleMargin inside the view. drawArcIndicator builds the same rect, so the colored
        // arc sits right on this track.
        mArcIndicatorRect.set(mArcIndicatorWidth / 2 + mGreyCircleMargin, mArcIndicatorWidth / 2 + mGreyCircleMargin, getWidth() - mArcIndicatorWidth / 2 - mGreyCircleMargin, getHeight()
                - mArcIndicatorWidth / 2 - mGreyCircleMargin);
        mArcPath.reset();
        // A sweep just below 360 degrees gives a ring that looks closed. The shared path is reset
        // before each use.
        mArcPath.arcTo(mArcIndicatorRect, 0, 359.9999f);
        canvas.drawPath(mArcPath, mPaint);

        int innerBandWidth = mArcIndicatorWidth / 3;
        mPaint.setStrokeWidth(innerBandWidth);
        mPaint.setColor(Color.parseColor("#212228"));
        int increaseWidth = mArcIndicatorWidth - innerBandWidth;
        mArcIndicatorRect.set(innerBandWidth / 2 + mGreyCircleMargin + increaseWidth, innerBandWidth / 2 + mGreyCircleMargin + increaseWidth, getWidth() - innerBandWidth / 2 - mGreyCircleMargin
                - increaseWidth, getHeight() - innerBandWidth / 2 - mGreyCircleMargin - increaseWidth);
        mArcPath.reset();
        mArcPath.arcTo(mArcIndicatorRect, 0, 359.9999f);
        canvas.drawPath(mArcPath, mPaint);

        canvas.restore();
    }

    /**
     * Paints the colored arc in an offscreen layer: first the sweep gradient for mScaleColor, then
     * the radial highlight with SRC_ATOP. SRC_ATOP keeps the highlight inside the alpha of the arc
     * already in the layer, and the layer keeps the grey track below out of that test. angle is
     * the sweep in degrees from twelve o'clock.
     */
    private void drawArcIndicator(Canvas canvas, int width, int height, float angle) {
        Logger.d(TAG, "drawArcIndicator ");
        mPaint.reset();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(mArcIndicatorWidth);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setXfermode(null);

        int layer = canvas.saveLayer(0, 0, width, height, null, mSavedLayerFlag);

        // Rotating by -90 degrees about the center moves angle 0 from three o'clock to twelve
        // o'clock. The sweep gradient turns with the canvas, so its begin color also sits at the
        // top. restoreToCount undoes the rotation together with the layer.
        canvas.rotate(-90, width / 2, height / 2);

        mArcIndicatorRect.set(mArcIndicatorWidth / 2 + mGreyCircleMargin, mArcIndicatorWidth / 2 + mGreyCircleMargin, getWidth() - mArcIndicatorWidth / 2 - mGreyCircleMargin, getHeight()
                - mArcIndicatorWidth / 2 - mGreyCircleMargin);

        mArcPath.reset();
        mArcPath.arcTo(mArcIndicatorRect, 0, angle);

        // With null positions the three colors are spread evenly, so the end color peaks halfway
        // round at six o'clock.
        mPaint.setShader(getSweepGradient());
        canvas.drawPath(mArcPath, mPaint);

        mPaint.setXfermode(mIndicatorMode);
        // Example stop: with a 300 px diameter, a 10 px margin and a 30 px stroke, the middle stop
        // is 110/140, about 0.79 of the 150 px radius, so about 118 px from the center. The stroke
        // itself covers 110 to 140 px from the center.
        mPaint.setShader(mRadialGradientForIndicator);
        canvas.drawPath(mArcPath, mPaint);

        mPaint.setXfermode(null);
        canvas.restoreToCount(layer);
    }

    /**
     * Draws the glow as a wider stroke that hugs the view edge with no margin, on top of the
     * indicator. The sweep is painted first. MULTIPLY then multiplies both color and alpha by the
     * radial mask, so the glow takes its shape from the mask and vanishes where the mask is
     * transparent.
     */
    private void drawArcShadow(Canvas canvas, int width, int height, float angle) {
        Logger.d(TAG, "drawArcShadow ");
        mPaint.reset();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(mArcIndicatorShadowWidth);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setXfermode(null);
        mPaint.setShader(null);

        int layer = canvas.saveLayer(0, 0, width, height, null, mSavedLayerFlag);

        canvas.rotate(-90, width / 2, height / 2);

        // Insetting by half the shadow stroke makes its outer edge touch the view bounds. With a
        // 300 px view and a 40 px shadow width, the stroke covers radii 110 to 150 px.
        mArcIndicatorShadowRect.set(mArcIndicatorShadowWidth / 2, mArcIndicatorShadowWidth / 2, getWidth() - mArcIndicatorShadowWidth / 2, getHeight() - mArcIndicatorShadowWidth / 2);

        mArcPath.reset();
        mArcPath.arcTo(mArcIndicatorShadowRect, 0, angle);

        mPaint.setShader(getSweepGradientForArcShadow());
        canvas.drawPath(mArcPath, mPaint);
        mPaint.setXfermode(mMultiplyMode);
        // The constructor's stop puts the mask's peak on the stroke's inner edge at 110 px in that
        // example. The mask then fades to a fully transparent color at 150 px, so the glow is
        // strongest next to the track and gone at the rim.
        mPaint.setShader(getRadialGradientForArcShadow());
        canvas.drawPath(mArcPath, mPaint);
        mPaint.setXfermode(null);
        mPaint.setShader(null);
        canvas.restoreToCount(layer);
    }

    private int maxOfFour(int i1, int i2, int i3, int i4) {
        int result = Math.max(i1, i2);
        result = Math.max(result, i3);
        result = Math.max(result, i4);
        return result;
    }

    private int getBaseline(Paint.FontMetricsInt fmi) {
        return fmi.bottom - fmi.descent;
    }

    private int mLineOffset;
    private int mLineSpacing;
    private int mFixedTextSize;
    private int mSmallTextSize;
    private int mLargeTextSize;
    private Paint.FontMetricsInt mFontMetricsOfFixedDesc;
    private Paint.FontMetricsInt mFontMetricsOfSmallText;
    private Paint.FontMetricsInt mFontMetricsOfLargeText;
    /**
     * The description and unit labels never change after construction, so their sizes are measured
     * once. The figures change, so they are measured on every draw.
     */
    private int mWidthOfFixedDescription;
    private int mHeightOfFixedDescription;
    private int mWidthOfMinuteUnit;
    private int mHeightOfMinuteUnit;
    private int mWidthOfHourUnit;
    private int mHeightOfHourUnit;

    private int mHeightOfMinuteAmount;
    private int mHeightOfHourAmount;
    private int mWidthOfMinuteAmount;
    private int mWidthOfHourAmount;

    /**
     * Tells which of hours and minutes are zero. It is chosen in setScreenOnOffDurationInMillis
     * and read only in the animated branch of getAnimatedInfo.
     */
    private int TIME_TYPE_HOUR_MINUTE_BOTH_ZERO = 0;
    private int TIME_TYPE_HOUR_IS_ZERO = 1;
    private int TIME_TYPE_MINUTE_IS_ZERO = 2;
    private int TIME_TYPE_HOUR_MINUTE_BOTH_NOT_ZERO = 3;

    private int mTimeType = TIME_TYPE_HOUR_MINUTE_BOTH_ZERO;

    /**
     * Reused for every ring and arc, and reset before each one.
     */
    private Path mArcPath;

    /**
     * Lays out two centered lines: the fixed description, then a figure line of hour figure, hour
     * unit, minute figure and minute unit. A -1 in either argument leaves that pair out; -1 in
     * both shows mLessThanOneText with the minute unit. Each piece gets a left and a right edge
     * and is drawn at their midpoint with a center-aligned paint.
     */
    private void drawTexts(Canvas canvas, int animatedHour,int animatedMinute) {
        Logger.d(TAG, "drawTexts --> animatedHour:" + animatedHour + " animatedMinute:" + animatedMinute);

        final int width = getWidth();
        final int height = getHeight();
        final int widthOfFixedDescription = mWidthOfFixedDescription;
        final int heightOfFixedDescription = mHeightOfFixedDescription;
        final int heightOfHourAmount = getHourAmountTextHeight(animatedHour);
        final int heightOfMinuteAmount;
        final int widthOfHourAmount = getHourAmountTextWidth(animatedHour);
        final int widthOfMinuteAmount;

        // Figures and units take the end color of the current scheme on every draw, so a
        // setScaleColor change shows on the next frame.
        mLargeTextPaint.setColor(getHourAndMinuteTextColor());
        mSmallTextPaint.setColor(getHourAndMinuteTextColor());


        // Both -1 means less than one minute. The minute slot is then sized for the less-than-one
        // text, which the int overload would measure as 0.
        if (animatedHour == -1 && animatedMinute == -1) {
            widthOfMinuteAmount = getMinuteAmountTextWidth(mLessThanOneText);
        } else {
            widthOfMinuteAmount = getMinuteAmountTextWidth(animatedMinute);
        }

        if (animatedHour == -1 && animatedMinute == -1) {
            heightOfMinuteAmount = getMinuteAmountTextHeight(mLessThanOneText);
        } else {
            heightOfMinuteAmount = getMinuteAmountTextHeight(animatedMinute);
        }

        final int widthOfHourUnit = mWidthOfHourUnit;
        final int heightOfHourUnit = mHeightOfHourUnit;
        final int widthOfMinuteUnit = mWidthOfMinuteUnit;
        final int heightOfMinuteUnit = mHeightOfMinuteUnit;
        canvas.save();

        // getTextHeight depends only on the paint, and the minute slot is measured with the large
        // paint whenever the hour is hidden. So in every branch this is the larger of the large
        // and small font heights.
        int maxHeightOfAmount = maxOfFour(heightOfHourAmount, heightOfHourUnit, heightOfMinuteAmount, heightOfMinuteUnit);

        int left = (width - widthOfFixedDescription) / 2;
        // Vertically centers the block made of description, spacing and figure line. With a 300 px
        // height, a 60 px figure line, 10 px spacing and a 20 px description, top is (300 - 90) /
        // 2 = 105 and the figure line starts at 135.
        int top = (height - maxHeightOfAmount - mLineSpacing - heightOfFixedDescription) / 2;
        int bottom = heightOfFixedDescription + top;
        int right = widthOfFixedDescription + left;

        // bottom - top equals the font's bottom - top, so the y expression reduces to top - fm.top
        // and the font's top touches top. With top 105, font top -16 and font bottom 4, bottom is
        // 125 and the baseline is (105 + 125 - 4 + 16) / 2 = 121.
        canvas.drawText(mFixedDescriptionText, (left + right) / 2, (top + bottom - mFontMetricsOfFixedDesc.bottom - mFontMetricsOfFixedDesc.top) / 2, mFixedTextPaint);

        top = bottom + mLineSpacing;
        // Unit texts share the amount's baseline: shift by the difference of the font ascents.
        int unitTop = top + mFontMetricsOfSmallText.top + -mFontMetricsOfLargeText.top;

        // Both directions center the whole row, and right to left puts the hour pair at the right
        // end. A 400 px view with widths 40, 30, 40 and 50 gives a row from 120 to 280. Left to
        // right, the pieces fall at 120-160, 160-190, 190-230 and 230-280; right to left, the same
        // widths run from 280 down to 120.
        if (-1 != animatedHour && -1 != animatedMinute) {
            if (Utils.isRtlLayout()) {
                right = (width + widthOfHourAmount + widthOfHourUnit + widthOfMinuteAmount + widthOfMinuteUnit) / 2;
                left = right - widthOfHourAmount;
            } else {
                left = (width - widthOfHourAmount - widthOfHourUnit - widthOfMinuteAmount - widthOfMinuteUnit) / 2;
                right = left + widthOfHourAmount;
            }
            bottom = top + heightOfHourAmount;
            canvas.drawText(String.valueOf(animatedHour), (left + right) / 2, (top + bottom - mFontMetricsOfLargeText.bottom - mFontMetricsOfLargeText.top) / 2, mLargeTextPaint);
            // Each later step moves only one edge past the other, so left and right swap roles
            // from piece to piece. Only their midpoint is used, and it still lands on the new
            // piece. Left to right, after the hour figure, left becomes 160 + 30 = 190 while right
            // stays 160, which centers the unit at 175.
            if (Utils.isRtlLayout()) {
                right = left - widthOfHourUnit;
            } else {
                left = right + widthOfHourUnit;
            }
            bottom = unitTop + heightOfHourUnit;
            canvas.drawText(mHourUnitText, (left + right) / 2, (unitTop + bottom - mFontMetricsOfSmallText.bottom - mFontMetricsOfSmallText.top) / 2, mSmallTextPaint);
            if (Utils.isRtlLayout()) {
                left = right - widthOfMinuteAmount;
            } else {
                right = left + widthOfMinuteAmount;
            }
            bottom = top + heightOfMinuteAmount;
            canvas.drawText(String.valueOf(animatedMinute), (left + right) / 2, (top + bottom - mFontMetricsOfLargeText.bottom - mFontMetricsOfLargeText.top) / 2, mLargeTextPaint);
            if (Utils.isRtlLayout()) {
                right = left - widthOfMinuteUnit;
            } else {
                left = right + widthOfMinuteUnit;
            }
            bottom = unitTop + heightOfMinuteUnit;
            canvas.drawText(mMinuteUnitText, (left + right) / 2, (unitTop + bottom - mFontMetricsOfSmallText.bottom - mFontMetricsOfSmallText.top) / 2, mSmallTextPaint);

        } else if (-1 == animatedHour && -1 != animatedMinute) {
            // Hours hidden: only the minute pair is centered in the row.
            if (Utils.isRtlLayout()) {
                right = (width + widthOfMinuteAmount + widthOfMinuteUnit) / 2;
                left = right - widthOfMinuteAmount;
            } else {
                left = (width - widthOfMinuteAmount - widthOfMinuteUnit) / 2;
                right = left + widthOfMinuteAmount;
            }
            bottom = top + heightOfMinuteAmount;
            canvas.drawText(String.valueOf(animatedMinute), (left + right) / 2, (top + bottom - mFontMetricsOfLargeText.bottom - mFontMetricsOfLargeText.top) / 2, mLargeTextPaint);
            if (Utils.isRtlLayout()) {
                right = left - widthOfMinuteUnit;
            } else {
                left = right + widthOfMinuteUnit;
            }
            bottom = unitTop + heightOfMinuteUnit;
            canvas.drawText(mMinuteUnitText, (left + right) / 2, (unitTop + bottom - mFontMetricsOfSmallText.bottom - mFontMetricsOfSmallText.top) / 2, mSmallTextPaint);
        } else if (-1 != animatedHour && -1 == animatedMinute) {
            // Minutes hidden: only the hour pair is centered in the row.
            if (Utils.isRtlLayout()) {
                right = (width + widthOfHourAmount + widthOfHourUnit) / 2;
                left = right - widthOfHourAmount;
            } else {
                left = (width - widthOfHourAmount - widthOfHourUnit) / 2;
                right = left + widthOfHourAmount;
            }
            bottom = top + heightOfHourAmount;
            canvas.drawText(String.valueOf(animatedHour), (left + right) / 2, (top + bottom - mFontMetricsOfLargeText.bottom - mFontMetricsOfLargeText.top) / 2, mLargeTextPaint);
            if (Utils.isRtlLayout()) {
                right = left - widthOfHourUnit;
            } else {
                left = right + widthOfHourUnit;
            }
            bottom = unitTop + heightOfHourUnit;
            canvas.drawText(mHourUnitText, (left + right) / 2, (unitTop + bottom - mFontMetricsOfSmallText.bottom - mFontMetricsOfSmallText.top) / 2, mSmallTextPaint);
        } else if (-1 == animatedHour && -1 == animatedMinute) {
            // Less than one minute: laid out like the minutes-only case, with the less-than-one
            // text in the figure slot.
            if (Utils.isRtlLayout()) {
                right = (width + widthOfMinuteAmount + widthOfMinuteUnit) / 2;
                left = right - widthOfMinuteAmount;
            } else {
                left = (width - widthOfMinuteAmount - widthOfMinuteUnit) / 2;
                right = left + widthOfMinuteAmount;
            }
            bottom = top + heightOfMinuteAmount;
            canvas.drawText(mLessThanOneText, (left + right) / 2, (top + bottom - mFontMetricsOfLargeText.bottom - mFontMetricsOfLargeText.top) / 2, mLargeTextPaint);
            if (Utils.isRtlLayout()) {
                right = left - widthOfMinuteUnit;
            } else {
                left = right + widthOfMinuteUnit;
            }
            bottom = unitTop + heightOfMinuteUnit;
            canvas.drawText(mMinuteUnitText, (left + right) / 2, (unitTop + bottom - mFontMetricsOfSmallText.bottom - mFontMetricsOfSmallText.top) / 2, mSmallTextPaint);
        }

        canvas.restore();
    }

    private int mSavedLayerFlag = Canvas.ALL_SAVE_FLAG;
    /**
     * A single instance reused by every getAnimatedInfo call, so the next call overwrites the
     * values it returns.
     */
    private AnimatedInfo mAnimatedInfo = new AnimatedInfo();
    /**
     * Non-null only while an animation runs. startAnimation sets it, and the listener clears it
     * when progress reaches 1.
     */
    ArcAnimation mArcAnimation;
    /**
     * Values outside 0 to 2 fall back to the blue set in all four color lookups.
     */
    private int mScaleColor = 0;//0~2

    private PorterDuffXfermode mMultiplyMode = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);
    private PorterDuffXfermode mIndicatorMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);

    /**
     * Loads strings and sizes, builds the shaders and paints, and measures the fixed texts. attrs
     * is only passed on to View.
     */
    public PageInfoColorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Follows the locale's direction. drawTexts asks Utils.isRtlLayout, not this view, for the
        // row order.
        setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);

        final Resources resources = context.getResources();
        // A single space, so the description line keeps its height in the layout but draws nothing
        // visible.
        mFixedDescriptionText = " ";

        mHourUnitText = resources.getString(R.string.page_circle_unit_hours);
        mMinuteUnitText = resources.getString(R.string.page_circle_unit_minute_single_word);

        mArcIndicatorWidth = resources.getDimensionPixelSize(R.dimen.page_info_color_view_round_rect_arc_indicator_width);
        mArcIndicatorShadowWidth = resources.getDimensionPixelSize(R.dimen.page_info_color_view_round_rect_arc_indicator_shadow_width);
        mGreyCircleWidth = resources.getDimensionPixelSize(R.dimen.page_info_color_view_grey_circle_width);
        mGreyCircleMargin = resources.getDimensionPixelSize(R.dimen.page_info_color_view_grey_circle_margin);
        mLessThanOneText = getContext().getResources().getString(R.string.less_than_one_minute_without_unit_format);
        mLineOffset = resources.getDimensionPixelSize(R.dimen.page_info_color_view_line_offset);
        mLineSpacing = resources.getDimensionPixelSize(R.dimen.page_info_color_view_line_spacing);

        mArcPath = new Path();

        int dimenCircleViewDiameter = (int) resources.getDimension(R.dimen.page_info_color_view_width);

        // Field initializers such as mBlueColors run before this constructor body even though they
        // are declared further down, so the color arrays are already set here. The shaders are
        // centered for this dimension, while drawing uses getWidth() and getHeight(), so the view
        // is expected to be laid out at this diameter. The radial stops are set first, as the
        // radial shaders copy them.
        mArcIndicatorRadialColorStop = new float[]{0f, (float)(dimenCircleViewDiameter/2 - mGreyCircleMargin-mArcIndicatorWidth)/(dimenCircleViewDiameter/2 - mGreyCircleMargin), 1f};
        // With a 300 px diameter and a 40 px shadow width this is 110 / 150, about 0.73, which is
        // the inner edge of the glow stroke.
        mArcShadowColorStop = new float[]{0f,  (float)(dimenCircleViewDiameter/2 -  mArcIndicatorShadowWidth)/(dimenCircleViewDiameter/2), 1f};
        initArcIndicatorCubicColor(dimenCircleViewDiameter, dimenCircleViewDiameter);
        initArcShadow(dimenCircleViewDiameter, dimenCircleViewDiameter);

        mFixedTextSize = (int) resources.getDimension(R.dimen.page_info_circle_view_fixed_text_size);
        mSmallTextSize = (int) resources.getDimension(R.dimen.page_info_circle_view_small_text_size);
        mLargeTextSize = (int) resources.getDimension(R.dimen.page_info_circle_view_large_text_size);
        mFixedTextPaint.setAntiAlias(true);
        mFixedTextPaint.setColor(Color.parseColor("#7FFFFFFF"));
        mFixedTextPaint.setTextSize(mFixedTextSize);
        mFixedTextPaint.setShadowLayer(7.0f, 0.0f, 0.0f, Color.parseColor("#7f000000"));
        mFixedTextPaint.setTextAlign(Paint.Align.CENTER);
        // Loaded by absolute path from the system font folder. The small and large paints share
        // it, while the description paint keeps the default typeface.
        Typeface roboto = Typeface.createFromFile("/system/fonts/Roboto-Light.ttf");
        mSmallTextPaint.setAntiAlias(true);
        mSmallTextPaint.setColor(Color.WHITE);
        mSmallTextPaint.setTextSize(mSmallTextSize);
        mSmallTextPaint.setShadowLayer(7.0f, 0.0f, 0.0f, Color.parseColor("#7f000000"));
        mSmallTextPaint.setTextAlign(Paint.Align.CENTER);
        mSmallTextPaint.setTypeface(roboto);
        mLargeTextPaint.setAntiAlias(true);
        mLargeTextPaint.setColor(Color.WHITE);
        mLargeTextPaint.setTextSize(mLargeTextSize);
        mLargeTextPaint.setShadowLayer(7.0f, 0.0f, 0.0f, Color.parseColor("#7f000000"));
        mLargeTextPaint.setTextAlign(Paint.Align.CENTER);
        mLargeTextPaint.setTypeface(roboto);

        // Read after size and typeface are set, since both change the metrics. drawTexts relies on
        // these cached values for every baseline.
        mFontMetricsOfFixedDesc = mFixedTextPaint.getFontMetricsInt();
        mFontMetricsOfSmallText = mSmallTextPaint.getFontMetricsInt();
        mFontMetricsOfLargeText = mLargeTextPaint.getFontMetricsInt();
        mWidthOfFixedDescription = getFixedDescriptionWidth();
        mHeightOfFixedDescription = getFixedDescriptionHeight();

        // Units are measured with the small paint, once, since their text is fixed.
        mWidthOfMinuteUnit = getTextWidth(mSmallTextPaint, mMinuteUnitText);
        mHeightOfMinuteUnit = getTextHeight(mSmallTextPaint, mMinuteUnitText);
        mWidthOfHourUnit = getTextWidth(mSmallTextPaint, mHourUnitText);
        mHeightOfHourUnit = getTextHeight(mSmallTextPaint, mHourUnitText);
    }

    /**
     * String overloads for mLessThanOneText; unlike the int versions, they have no hidden case.
     */
    private int getMinuteAmountTextHeight(String amountText) {
        return getTextHeight(mLargeTextPaint, amountText);
    }

    private int getMinuteAmountTextWidth(String amountText) {
        return getTextWidth(mLargeTextPaint, amountText);
    }

    /**
     * -1 stands for a hidden part and measures as 0, so it takes no room. Any other value is
     * measured as its decimal digits; the height is simply the large font's height.
     */
    private int getHourAmountTextHeight(int hour) {
        return -1 == hour ? 0 : getTextHeight(mLargeTextPaint, String.valueOf(hour));
    }

    private int getHourAmountTextWidth(int hour) {
        return -1 == hour ? 0 : getTextWidth(mLargeTextPaint, String.valueOf(hour));
    }

    private int getMinuteAmountTextHeight(int minute) {
        return -1 == minute ? 0 : getTextHeight(mLargeTextPaint, String.valueOf(minute));
    }

    private int getMinuteAmountTextWidth(int minute) {
        return -1 == minute ? 0 : getTextWidth(mLargeTextPaint, String.valueOf(minute));
    }

    private int getHourAndMinuteTextColor() {
        int color ;
        switch (mScaleColor){
            case 0:
                color = BLUE_END_COLOR;
                break;
            case 1:
                color = YELLOW_END_COLOR;
                break;
            case 2:
                color = RED_END_COLOR;
                break;
            default:
                color = BLUE_END_COLOR;
                break;
        }
        return color;
    }

    private int getTextWidth(Paint paint, String text) {
        return (int) paint.measureText(text);
    }

    /**
     * Ignores the text: the height is the paint's font bottom minus top, a full line height that
     * does not shrink for short glyphs.
     */
    private int getTextHeight(Paint paint, String text) {
        final Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
        return fmi.bottom - fmi.top;
    }

    private int getFixedDescriptionWidth() {
        return getTextWidth(mFixedTextPaint, mFixedDescriptionText);
    }

    private int getFixedDescriptionHeight() {
        return getTextHeight(mFixedTextPaint, mFixedDescriptionText);
    }

    /**
     * Draws back to front: track, colored arc, glow over the arc, then text. getAnimatedInfo is
     * called once, so all four parts use the same frame's values.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        AnimatedInfo animatedInfo = getAnimatedInfo();
        int width = getWidth();
        int height = getHeight();
        drawConcaveSlot(canvas, width, height);
        drawArcIndicator(canvas, width, height, animatedInfo.animatedAngle);
        drawArcShadow(canvas, width, height, animatedInfo.animatedAngle);
        drawTexts(canvas, animatedInfo.animatedHour,animatedInfo.animatedMinute);
    }

    /**
     * Fills the shared AnimatedInfo for this frame, either from the stored values or from the
     * running animation. While an animation runs, it also drives the redraw loop.
     */
    private AnimatedInfo getAnimatedInfo() {
        AnimatedInfo result;
        // Static branch: zero hours or minutes map to -1 so drawTexts hides them. Both zero gives
        // -1 and -1, which shows the less-than-one text.
        if (null == mArcAnimation) {
            mAnimatedInfo.animatedAngle = mArcEndAngle;
            mAnimatedInfo.animatedHour = mHours == 0 ? -1: mHours;
            mAnimatedInfo.animatedMinute = mMinutes == 0 ? -1 : mMinutes;

            result = mAnimatedInfo;
        } else {
            // Progress is read once per frame and passed to every interpolation, so angle, hours
            // and minutes stay in step.
            final float progress = mArcAnimation.getProgress();
            // Under one minute nothing counts up, and the arc shows at its final angle at once.
            if (TIME_TYPE_HOUR_MINUTE_BOTH_ZERO == mTimeType) {
                mAnimatedInfo.animatedAngle = mArcEndAngle;
                mAnimatedInfo.animatedHour = -1;
                mAnimatedInfo.animatedMinute = -1;
                mAnimatedInfo.animatedText = mLessThanOneText;
            } else if (TIME_TYPE_HOUR_IS_ZERO == mTimeType) {
                mAnimatedInfo.animatedAngle = mArcAnimation.getAnimatedAngle(progress);
                mAnimatedInfo.animatedHour = -1;
                mAnimatedInfo.animatedMinute = mArcAnimation.getAnimatedMinute(progress);
            }else if (TIME_TYPE_MINUTE_IS_ZERO == mTimeType) {
                mAnimatedInfo.animatedAngle = mArcAnimation.getAnimatedAngle(progress);
                mAnimatedInfo.animatedHour = mArcAnimation.getAnimatedHour(progress);
                mAnimatedInfo.animatedMinute = -1;
            }else if (TIME_TYPE_HOUR_MINUTE_BOTH_NOT_ZERO == mTimeType) {
                mAnimatedInfo.animatedAngle = mArcAnimation.getAnimatedAngle(progress);
                mAnimatedInfo.animatedHour = mArcAnimation.getAnimatedHour(progress);
                mAnimatedInfo.animatedMinute = mArcAnimation.getAnimatedMinute(progress);
            }

            // The exact comparison works because getProgress clamps to exactly 1f. The listener
            // then nulls mArcAnimation, so later frames take the static branch and the redraw loop
            // stops; until then each draw schedules another.
            if (1f == progress) {
                mArcAnimation.getAnimationListener().onAnimationEnd();
            } else {
                // To get the animation effect.
                invalidate();
            }
            result = mAnimatedInfo;
        }
        return result;
    }

    /**
     * Only stores the end angle and does not call invalidate; zero or negative angles become 0.05
     * degrees. Call it before setScreenOnOffDurationInMillis with animation, which reads
     * mArcEndAngle when it starts.
     */
    public void setAngle(float angle) {
        mArcEndAngle = Math.max(MIN_ARC_ANGLE, angle);
    }

    /**
     * Does not redraw by itself; the new scheme appears on the next draw.
     */
    public void setScaleColor(int color) {
        mScaleColor = color;
    }

    /**
     * Example: 5,400,000 ms gives 1 hour and (5,400,000 - 3,600,000) / 60,000 = 30 minutes.
     * Seconds are dropped, so 59,999 ms counts as zero minutes and shows the less-than-one text.
     * Without animation, nothing is invalidated here.
     */
    public void setScreenOnOffDurationInMillis(long time, boolean animation) {
        mHours = (int) (time / HOUR);
        // HOUR is a long, so mHours * HOUR is computed in long.
        mMinutes = (int) ((time - mHours * HOUR) / MINUTE);
        if (mHours == 0 && mMinutes == 0) {
            mTimeType = TIME_TYPE_HOUR_MINUTE_BOTH_ZERO;
        } else if (mHours == 0) {
            mTimeType = TIME_TYPE_HOUR_IS_ZERO;
        } else if (mMinutes == 0) {
            mTimeType = TIME_TYPE_MINUTE_IS_ZERO;
        } else {
            mTimeType = TIME_TYPE_HOUR_MINUTE_BOTH_NOT_ZERO;
        }
        if (animation) {
            // Counts from 0 up to the new values, and from 0 degrees to the angle last given to
            // setAngle.
            startAnimation(0f, mArcEndAngle,0, mHours,0, mMinutes);
            invalidate();
        }
    }

    /**
     * Called from getAnimatedInfo during a draw once progress reaches 1.
     */
    private ArcAnimationListener mArcAnimationListener = new ArcAnimationListener() {
        @Override
        public void onAnimationEnd() {
            mArcAnimation = null;
        }
    };

    /**
     * Replaces any running animation and starts its clock at once, but does not invalidate, so
     * other callers need to trigger a draw. With no hours and under ten minutes the run lasts 100
     * ms per minute, so 7 minutes take 700 ms; every other time takes 1000 ms. Zero minutes gives
     * a 0 ms duration, which getProgress clamps to 1 once any time has passed.
     */
    public void startAnimation(final float startAngle, final float endAngle, final int startHour, final int endHour, final int startMinute, final int endMinute) {
        mArcAnimation = new ArcAnimation();
        mArcAnimation.setStartArcAngle(startAngle);
        mArcAnimation.setEndArcAngle(endAngle);
        mArcAnimation.setStartHour(startHour);
        mArcAnimation.setEndHour(endHour);
        mArcAnimation.setStartMinute(startMinute);
        mArcAnimation.setEndMinute(endMinute);
        int duration = (0 == endHour && endMinute < 10) ? Math.min(endMinute*100, 1000) : 1000 ;
        mArcAnimation.setDuration(duration);
        mArcAnimation.setAnimationListener(mArcAnimationListener);
        mArcAnimation.start();
    }

    /**
     * GradientDrawable takes eight values, an x and a y radius per corner, in the order top-left,
     * top-right, bottom-right, bottom-left. Each corner here uses one value for both, which gives
     * circular corners.
     */
    static void setCornerRadii(GradientDrawable gradientDrawable,float leftTopRadii, float rightTopRadii, float rightBottomRadii, float leftBottomRadii) {
        gradientDrawable.setCornerRadii(new float[]{leftTopRadii, leftTopRadii, rightTopRadii, rightTopRadii, rightBottomRadii, rightBottomRadii, leftBottomRadii, leftBottomRadii});
    }

    /**
     * Centers the three sweeps and the highlight at (width/2, height/2) with radius width/2;
     * MIRROR repeats the ramp beyond that radius. It is public, but the stops it uses stay the
     * ones the constructor computed from the dimension.
     */
    public void initArcIndicatorCubicColor(int width, int height) {
        mBlueSweepGradient = new SweepGradient(width / 2, height / 2, mBlueColors, null);
        mYellowSweepGradient = new SweepGradient(width / 2, height / 2, mYellowColors, null);
        mRedSweepGradient = new SweepGradient(width / 2, height / 2, mRedColors, null);
        mRadialGradientForIndicator = new RadialGradient(width / 2, height / 2, width / 2,
            mArcIndicatorRadialColor, mArcIndicatorRadialColorStop, Shader.TileMode.MIRROR);
    }

    /**
     * Builds separate glow sweep objects from the same color arrays, plus one radial mask per
     * scheme, all sharing mArcShadowColorStop. Each mask runs from transparent at the center to
     * its peak at the stop, then to a fully transparent color at the radius.
     */
    public void initArcShadow(int width, int height) {
        mBlueSweepGradientForArcShadow = new SweepGradient(width / 2, height / 2, mBlueColors, null);
        mYellowSweepGradientForArcShadow = new SweepGradient(width / 2, height / 2, mYellowColors, null);
        mRedSweepGradientForArcShadow = new SweepGradient(width / 2, height / 2, mRedColors, null);
        mBlueRadialGradientForArcShadow = new RadialGradient(width / 2, height / 2, width / 2,
            mBlueArcShadowColor, mArcShadowColorStop, Shader.TileMode.MIRROR);
        mYellowRadialGradientForArcShadow = new RadialGradient(width / 2, height / 2, width / 2,
            mYellowArcShadowColor, mArcShadowColorStop, Shader.TileMode.MIRROR);
        mRedRadialGradientForArcShadow = new RadialGradient(width / 2, height / 2, width / 2,
            mRedArcShadowColor, mArcShadowColorStop, Shader.TileMode.MIRROR);
    }

    /**
     * Begin, end, begin: repeating the first color closes the sweep without a seam at the start
     * angle.
     */
    private int[] mBlueColors = { BLUE_BEGIN_COLOR, BLUE_END_COLOR, BLUE_BEGIN_COLOR };
    private int[] mYellowColors = { YELLOW_BEGIN_COLOR, YELLOW_END_COLOR, YELLOW_BEGIN_COLOR };
    private int[] mRedColors = { RED_BEGIN_COLOR, RED_END_COLOR, RED_BEGIN_COLOR };
    private static final int UNKNOWN_COLOR = 1;
    private static final int IGNORED = -1;

    private float[] mArcIndicatorRadialColorStop;
    /**
     * 0 is fully transparent, so the highlight is translucent white only around its middle stop.
     */
    private int[] mArcIndicatorRadialColor = { 0, Color.parseColor("#5FFFFFFF"), 0 };
    private float[] mArcShadowColorStop;
    private int[] mBlueArcShadowColor = { 0, Color.parseColor("#5F00FFBC"), Color.parseColor("#0000FFBC") };
    private int[] mYellowArcShadowColor = { 0, Color.parseColor("#5FFFD200"), Color.parseColor("#00FFD200") };
    /**
     * The red mask peaks at full alpha, while the blue and yellow masks peak at the same partial
     * alpha.
     */
    private int[] mRedArcShadowColor = { 0, Color.parseColor("#FFFF5039"), Color.parseColor("#00FF5039") };

    /**
     * Values for one frame. -1 in animatedHour or animatedMinute means that part is hidden.
     */
    public class AnimatedInfo {

        public int animatedHour;
        public int animatedMinute;
        public int timeType;
        public float animatedAngle;
        public String animatedText;
    }

    public interface ArcAnimationListener {
        void onAnimationEnd();
    }

    /**
     * An interpolator driven by the clock rather than by a framework animator: nothing runs
     * between frames, and each getProgress call measures wall-clock time since start(). Before
     * start() runs, mStartTime is 0, so progress clamps straight to 1.
     */
    public class ArcAnimation {

        private ArcAnimationListener mListener;
        public long mStartTime;
        public long mCurrentTime;

        private float mStartAngle;
        private float mEndAngle;
        private int mStartHour;
        private int mEndHour;
        private int mStartMinute;
        private int mEndMinute;
        private int mDuration;

        public void start() {
            mStartTime = System.currentTimeMillis();
            Logger.d(TAG, "ArcAnimation::start --> " + mStartTime);
        }

        public void setAnimationListener(ArcAnimationListener listener) {
            mListener = listener;
        }

        public ArcAnimationListener getAnimationListener() {
            return mListener;
        }

        public void setDuration(int duration) {
            mDuration = duration;
        }

        public void setStartArcAngle(float angle) {
            mStartAngle = angle;
        }

        public void setEndArcAngle(float angle) {
            mEndAngle = angle;
        }

        public void setStartHour(int hour) {
            mStartHour = hour;
        }

        public void setEndHour(int hour) {
            mEndHour = hour;
        }

        public void setStartMinute(int minute) {
            mStartMinute = minute;
        }

        public void setEndMinute(int minute) {
            mEndMinute = minute;
        }

        /**
         * Linear: going from 0 to 270 degrees, progress 0.5 gives 135.
         */
        public float getAnimatedAngle(float progress) {
            float result = mStartAngle + (mEndAngle - mStartAngle) * progress;
            Logger.d(TAG, "getAnimatedAngle angle :" + result + " mStartAngle:" + mStartAngle + " mEndAngle:" + mEndAngle);
            return result;
        }

        /**
         * The cast truncates, so going from 0 to 3 hours, progress 0.5 gives 1, and the end value
         * is reached only at progress 1. getAnimatedMinute below works the same way.
         */
        public int getAnimatedHour(float progress) {
            return (int) (mStartHour + (mEndHour - mStartHour) * progress);
        }

        public int getAnimatedMinute(float progress) {
            return (int) (mStartMinute + (mEndMinute - mStartMinute) * progress);
        }

        /**
         * Elapsed time divided by the duration, capped at 1; with a 1000 ms duration and 250 ms
         * elapsed, it returns 0.25.
         */
        public float getProgress() {
            float result = Math.min((float) (System.currentTimeMillis() - mStartTime) / mDuration, 1f);
            Logger.d(TAG, "progress :" + result);
            return result;
        }
    }
}
