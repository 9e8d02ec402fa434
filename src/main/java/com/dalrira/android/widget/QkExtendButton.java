package com.dalrira.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.dalrira.android.widget.drawble.ExtendDrawable;

/**
 * Button whose drawable is an ExtendDrawable, installed with animation off so the initial state is
 * not animated.
 */
public class QkExtendButton extends QkCompoundButton {

    public static final int STROKE_STYLE = 0;
    public static final int FILL_STYLE = 1;

    public QkExtendButton(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public QkExtendButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public QkExtendButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle, 0);
    }

    public QkExtendButton(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle, defStyleRes);
    }

    private void applyStyle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        ExtendDrawable drawable = new ExtendDrawable(context);
        drawable.setInEditMode(isInEditMode());
        drawable.setAnimEnable(false);
        setButtonDrawable(drawable);
        drawable.setAnimEnable(true);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        applyStyle(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * A fresh ExtendDrawable replaces a drawable of another type, or null, so callers always get
     * one of this type.
     */
    public ExtendDrawable getExtendDrawable() {
        ExtendDrawable drawable;
        if (mButtonDrawable instanceof ExtendDrawable) {
            drawable = (ExtendDrawable)mButtonDrawable;
        } else {
            Log.e("QkExtendButton", "getButtonDrawable new one!");
            drawable = new ExtendDrawable(getContext());
            drawable.setInEditMode(isInEditMode());
            drawable.setAnimEnable(false);
            setButtonDrawable(drawable);
            drawable.setAnimEnable(true);
            drawable = (ExtendDrawable)mButtonDrawable;
        }
        return drawable;
    }

    public void setCheckColor(int color) {
        getExtendDrawable().setCheckColor(color);
    }

    /**
     * Animation is off only for this change. Other drawable types just get setChecked.
     */
    public void setCheckedImmediately(boolean checked) {
        if(mButtonDrawable instanceof ExtendDrawable) {
            ExtendDrawable drawable = (ExtendDrawable)mButtonDrawable;
            drawable.setAnimEnable(false);
            setChecked(checked);
            drawable.setAnimEnable(true);
        } else {
            setChecked(checked);
        }
    }

    /**
     * Unlike setCheckColor, this never installs a new drawable. If the button drawable is not an
     * ExtendDrawable, the type is ignored.
     */
    public void setType(int type) {
        if(mButtonDrawable instanceof ExtendDrawable) {
            ExtendDrawable drawable = (ExtendDrawable) mButtonDrawable;
            drawable.setType(type);
        }
    }
}
