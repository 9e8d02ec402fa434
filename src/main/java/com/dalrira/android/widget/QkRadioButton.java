package com.dalrira.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;

import com.dalrira.android.widget.drawble.RadioButtonDrawable;

/**
 * Radio button whose drawable is a RadioButtonDrawable. toggle below only ever checks it.
 */
public class QkRadioButton extends QkCompoundButton {

    public QkRadioButton(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public QkRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public QkRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle, 0);
    }

    public QkRadioButton(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle, defStyleRes);
    }

    /**
     * Animation is off during installation so the drawable shows the initial state without
     * animating.
     */
    private void applyStyle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        RadioButtonDrawable drawable = new RadioButtonDrawable(context);
        drawable.setInEditMode(isInEditMode());
        drawable.setAnimEnable(false);
        setButtonDrawable(drawable);
        drawable.setAnimEnable(true);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        applyStyle(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * A fresh RadioButtonDrawable replaces a drawable of any other type, or null, so the bitmap
     * setters always have a target. Earlier bitmaps are not carried over.
     */
    public RadioButtonDrawable getRadioButtonDrawable() {
        RadioButtonDrawable drawable;
        if (mButtonDrawable instanceof RadioButtonDrawable) {
            drawable = (RadioButtonDrawable)mButtonDrawable;
        } else {
            Log.e("QkRadioButton", "getButtonDrawable new one!");
            drawable = new RadioButtonDrawable(getContext());
            drawable.setInEditMode(isInEditMode());
            drawable.setAnimEnable(false);
            setButtonDrawable(drawable);
            drawable.setAnimEnable(true);
            drawable = (RadioButtonDrawable)mButtonDrawable;
        }
        return drawable;
    }

    /**
     * Animation is off only around this change. Other drawable types get a plain setChecked.
     */
    public void setCheckedImmediately(boolean checked) {
        if(mButtonDrawable instanceof RadioButtonDrawable) {
            RadioButtonDrawable drawable = (RadioButtonDrawable) mButtonDrawable;
            drawable.setAnimEnable(false);
            setChecked(checked);
            drawable.setAnimEnable(true);
        } else {
            setChecked(checked);
        }
    }

    public void setSelectedDrawable(int resId) {
        getRadioButtonDrawable().setDrawableBitmap(resId);
    }

    public void setSelectedDrawable(Bitmap bitmap) {
        getRadioButtonDrawable().setDrawableBitmap(bitmap);
    }

    // A radio button can only be checked by the user, never unchecked
    @Override
    public void toggle() {
        if (!isChecked()) {
            super.toggle();
        }
    }
}
