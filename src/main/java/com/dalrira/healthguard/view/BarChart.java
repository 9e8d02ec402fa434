/*
 * Drives one bar of a chart built from four views handed over in setupChildView: a top text, the
 * bar whose layout height is animated, a bottom icon and a container. setupChildView must run
 * before anything else, since it captures the bar's LayoutParams and starting height, which every
 * animation writes to or starts from. A percent becomes a pixel height clamped between minHeight
 * and maxHeight. That height is animated either alone or together with a fade-in of all four
 * views. show and hide switch the four views' visibility as a group, and show does nothing unless
 * enable is set.
 */
package com.dalrira.healthguard.view;

import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

public class BarChart
{

    private boolean enable;
    /**
     * Bar height captured at setup and never updated afterwards, so every animation starts again
     * from this height rather than from where the last one ended.
     */
    int oldHeight;
    View lineChart;
    /**
     * The bar's own LayoutParams object: the animators write height here and then call
     * requestLayout so the view picks up the change.
     */
    android.view.ViewGroup.LayoutParams params;
    
    private int minHeight = 20;
    private int maxHeight = 100;
    private int percent; 
    private CharSequence contentDescription = "";
    private ImageView bottomIcon;

	private TextView topText;

    private View barContainer;
    private void initViewParameters()
    {
        params = lineChart.getLayoutParams();
        oldHeight=params.height;             
    }
    /**
     * Applies one alpha to all four views so they fade as a unit.
     */
    final void setAlpha( float alpha)
    {       
        topText.setAlpha(alpha);
        lineChart.setAlpha(alpha);
        bottomIcon.setAlpha(alpha);
        barContainer.setAlpha(alpha);
    }
    
    private void startAnimation(int delay)
    {
        // Worked example with maxHeight 100: percent 45 gives 45; percent 10 gives 10, raised to
        // minHeight 20; percent 150 gives 150, capped at 100.
        int percentHeight = (int) (maxHeight * (percent/100f));
        int newHeight = Math.max(minHeight, Math.min(maxHeight, percentHeight));
        ValueAnimator va = ValueAnimator.ofInt(oldHeight, newHeight);
        // Grows from oldHeight over 800 ms after the given delay, starting slowly because of the
        // mild accelerate interpolator.
        va.setDuration(800);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                params.height = (Integer) animation.getAnimatedValue();
                lineChart.requestLayout();
            }
        });

        //add interpolator
        AccelerateInterpolator interpolator = new AccelerateInterpolator(0.5f);
        va.setInterpolator(interpolator);
        va.setStartDelay(delay);
        va.start();
    }
    public CharSequence getContentDescription() {
        return contentDescription;
    }
    public void hide()
    {
        topText.setVisibility(View.INVISIBLE);
        lineChart.setVisibility(View.INVISIBLE);
        bottomIcon.setVisibility(View.INVISIBLE);
        barContainer.setVisibility(View.INVISIBLE);
    }
    public void setBottomIcon(Drawable icon) {
        this.bottomIcon.setImageDrawable(icon);
    }
    public void setContentDescription(CharSequence contentDescription) {
        this.contentDescription = contentDescription;
    }
    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setMaxHeight(int maxHeight)
    {
        this.maxHeight = maxHeight;
    }
    /**
     * Only stores the value; the bar moves on the next showPercentAnim call.
     */
    public void setPercent(int percent)
    {
        this.percent = percent;
    }
    
    /**
     * The views are made fully transparent before becoming visible, so they don't flash at full
     * opacity before the fade starts.
     */
    public void setPercentWithAlphaAnim(int percent, int delay,float alpha)
    {
        this.percent = percent;
        int percentHeight = (int) (maxHeight * (percent/100f));
        final int newHeight = Math.max(minHeight, Math.min(maxHeight, percentHeight));
        setAlpha(0);
        topText.setVisibility(View.VISIBLE);
        lineChart.setVisibility(View.VISIBLE);
        bottomIcon.setVisibility(View.VISIBLE);
        barContainer.setVisibility(View.VISIBLE);
        ValueAnimator va = ValueAnimator.ofFloat(0f,1f);
        va.setDuration(500);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float val = (Float) animation.getAnimatedValue();
                // Height moves linearly with alpha, e.g. oldHeight 20, newHeight 80 and val 0.5
                // give 20 + 0.5 * 60 = 50.
                params.height = (int) (val*(newHeight - oldHeight) + oldHeight);
                setAlpha(val);
                lineChart.requestLayout();
            }
        });

        va.setStartDelay(delay);
        va.start();
    }

    /**
     * Same as setPercent followed by an immediate, undelayed height animation.
     */
    public void setPercentWithAnim(int percent) 
    {
        this.percent = percent;
        this.startAnimation(0);
    }

    public void setTopIcon(Drawable icon)
    {
        // The drawable goes above the text; setCompoundDrawables uses the drawable's existing
        // bounds, so the caller must set them first.
        this.topText.setCompoundDrawables(null, icon, null, null);
    }
    public void setTopText(String text)
    {
        this.topText.setText(text);
    }

	public void setupChildView(TextView topText, ImageView bottomIcon, View lineChart, View barContainer) {
        this.topText=topText;
        this.bottomIcon=bottomIcon;
        this.lineChart=lineChart;
        this.barContainer= barContainer;
        this.initViewParameters();
	}

    /**
     * One AlphaAnimation is shared by all four views so they fade in together, starting after
     * startOffset milliseconds.
     */
    public void show(int duration, int startOffset) 
    {
        if (enable) 
        {
            topText.setVisibility(View.VISIBLE);
            lineChart.setVisibility(View.VISIBLE);
            bottomIcon.setVisibility(View.VISIBLE);
            barContainer.setVisibility(View.VISIBLE);
            AlphaAnimation aa = new AlphaAnimation(0f, 1f);
            aa.setDuration(duration);
            aa.setStartOffset(startOffset);
            topText.setAnimation(aa);
            lineChart.setAnimation(aa);
            bottomIcon.setAnimation(aa);
            barContainer.setAnimation(aa);
            aa.start();
        }
    }
    public void showPercentAnim(int delay) {
        startAnimation(delay);
    }

}
