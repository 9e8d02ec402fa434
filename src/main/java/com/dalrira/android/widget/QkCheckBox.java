package com.dalrira.android.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.dalrira.android.widget.drawble.CheckBoxDrawable;

/**
 * Check box whose button is a CheckBoxDrawable installed at construction. The color and type
 * setters reach it through getCheckBoxDrawable.
 */
public class QkCheckBox extends QkCompoundButton {

    public static final int NORMAL_TYPE = 0;
    public static final int GRAY_TYPE = 1;

    public QkCheckBox(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public QkCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public QkCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle, 0);
    }

    public QkCheckBox(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle, defStyleRes);
    }

    private void applyStyle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Animation is off while the drawable is installed so it shows the current state without
        // animating. It is turned back on for later changes.
        CheckBoxDrawable drawable = new CheckBoxDrawable(context);
        drawable.setInEditMode(isInEditMode());
        drawable.setAnimEnable(false);
        setButtonDrawable(drawable);
        drawable.setAnimEnable(true);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        applyStyle(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * If the button drawable was replaced by another type or null, a fresh CheckBoxDrawable is
     * installed so the setters never fail on a cast. Colors set on the previous one are not
     * carried over.
     */
    public CheckBoxDrawable getCheckBoxDrawable() {
        CheckBoxDrawable drawable;
        if (mButtonDrawable instanceof CheckBoxDrawable) {
            drawable = (CheckBoxDrawable)mButtonDrawable;
        } else {
            Log.e("QkCheckBox", "getButtonDrawable new one!");
            drawable = new CheckBoxDrawable(getContext());
            drawable.setInEditMode(isInEditMode());
            drawable.setAnimEnable(false);
            setButtonDrawable(drawable);
            drawable.setAnimEnable(true);
            // setButtonDrawable stores the drawable in mButtonDrawable, so this is the object just
            // created.
            drawable = (CheckBoxDrawable)mButtonDrawable;
        }
        return drawable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void setCheckColor(int color) {
        getCheckBoxDrawable().checkColor(color);
    }

    /**
     * Animation is off only around this change. Other drawable types just get setChecked.
     */
    public void setCheckedImmediately(boolean checked) {
        if(mButtonDrawable instanceof CheckBoxDrawable) {
            CheckBoxDrawable drawable = (CheckBoxDrawable) mButtonDrawable;
            drawable.setAnimEnable(false);
            setChecked(checked);
            drawable.setAnimEnable(true);
        } else {
            setChecked(checked);
        }
    }

    public void setStrokeColor(int strokeColor) {
        getCheckBoxDrawable().strokeColor(strokeColor);
    }

    public void setStrokeColor(ColorStateList strokeColor) {
        getCheckBoxDrawable().strokeColor(strokeColor);
    }

    public void setType(int type) {
        getCheckBoxDrawable().setType(type);
    }

    public void setUnCheckColor(int color) {
        getCheckBoxDrawable().unCheckColor(color);
    }
}
