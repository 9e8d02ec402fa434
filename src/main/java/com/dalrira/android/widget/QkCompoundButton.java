package com.dalrira.android.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;

/**
 * mButtonDrawable mirrors the last drawable passed to setButtonDrawable, null included, so
 * subclasses can test its type.
 */
public class QkCompoundButton extends CompoundButton {

    protected Drawable mButtonDrawable;

    public QkCompoundButton(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public QkCompoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public QkCompoundButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle, 0);
    }

    public QkCompoundButton(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle, defStyleRes);
    }

    /**
     * Empty. Subclasses declare their own private applyStyle, which does not override this one and
     * runs from their own init after this constructor.
     */
    private void applyStyle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Before API 17, drop the default left padding unless the layout set one explicitly
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{
                   android.R.attr.padding, android.R.attr.paddingLeft}, defStyleAttr, defStyleRes);
            if(!a.hasValue(0) && !a.hasValue(1)) {
                this.setPadding(0, this.getPaddingTop(), this.getPaddingRight(), this.getPaddingBottom());
            }
            a.recycle();
        }
        // onTouchEvent ignores touches unless the view is clickable and focusable, so both are
        // switched on here.
        setClickable(true);
        setFocusable(true);
        applyStyle(context, attrs, defStyleAttr, defStyleRes);
    }

    public void applyStyle(int resid) {
        applyStyle(getContext(), null, 0, resid);
    }

    @Override
    public int getCompoundPaddingLeft() {
        int dl = super.getCompoundPaddingLeft();
        // Before API 17, the button's intrinsic width is added to the left padding so text starts
        // past the button. A null drawable adds nothing.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 && mButtonDrawable != null) {
            dl += mButtonDrawable.getIntrinsicWidth();
        }
        return dl;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns false without touching super when disabled, unclickable or unfocusable, so a
        // disabled button does not consume the event.
        boolean result = (isEnabled() && isClickable() && isFocusable());
        if (result) {
            result = super.onTouchEvent(event);
        }
        return result;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(background);
    }

    @Override
    public void setButtonDrawable(Drawable d) {
        mButtonDrawable = d;
        super.setButtonDrawable(d);
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        super.setOnClickListener(l);
    }
}
