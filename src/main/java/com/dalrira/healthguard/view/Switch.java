/*
 * Provides a toggle widget on top of QkCompoundButton whose look is drawn by a SwitchDrawable
 * built from the XML attributes or a theme. Each constructor and applyStyle(int) builds a new
 * drawable with animation off, so it first appears in its current state, then turns animation back
 * on. setChecked lets an optional before-change listener veto a change unless the internal flag is
 * set, and setCheckedImmediately reuses that path with the drawable's animation paused. setEnabled
 * and setBackgroundEnabled change only what the drawable shows.
 */
package com.dalrira.healthguard.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;

import com.dalrira.android.widget.QkCompoundButton;
import com.dalrira.healthguard.R;

public class Switch extends QkCompoundButton {

    public Switch(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public Switch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    public Switch(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    private void applyStyle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Set SwitchDrawable
        SwitchDrawable drawable = new SwitchDrawable.Builder(context, attrs, defStyleAttr, defStyleRes).build();
        drawable.setInEditMode(isInEditMode());
        // Animation is off while the drawable is attached, so it shows the current state without a
        // transition, and is turned back on for later changes.
        drawable.setAnimEnable(false);
        setButtonDrawable(drawable);
        drawable.setAnimEnable(true);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        applyStyle(context, attrs, defStyleAttr, defStyleRes);

        // Forces software rendering for this view.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    public void applyStyle(int theme) {
        // Rebuilds the drawable from the theme alone, passed as the default style resource, with
        // no XML attributes.
        applyStyle(getContext(), null, 0, theme);
    }

    @Override
    public void setChecked(boolean checked) {

        // When the internal flag is set, the before-change listener is bypassed and the change
        // always applies.
        if(!mIsInternal){
            // A listener returning true vetoes the change; with no listener every change goes
            // through.
            if(mOnBeforeListener == null || !mOnBeforeListener.onBeforeCheckedChanged(this, checked)) {
                super.setChecked(checked);
            }
        }else{
            super.setChecked(checked);
        }
    }

    /**
     * Still goes through setChecked, so a veto from the before-change listener applies here too.
     */
    public void setCheckedImmediately(boolean checked) {
        if (mButtonDrawable instanceof SwitchDrawable) {
            SwitchDrawable drawable = (SwitchDrawable)mButtonDrawable;
            drawable.setAnimEnable(false);
            setChecked(checked);
            drawable.setAnimEnable(true);
        } else {
            setChecked(checked);
        }
    }

    public void setBackgroundEnabled(boolean isChecked) {
        if (mButtonDrawable instanceof SwitchDrawable) {
            SwitchDrawable drawable = (SwitchDrawable) mButtonDrawable;
            drawable.setUnCheckSelectedDrawable(isChecked);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (mButtonDrawable instanceof SwitchDrawable) {
            SwitchDrawable drawable = (SwitchDrawable) mButtonDrawable;
            // The drawable's selected bitmap is decoded again on every call: switch_select when
            // enabled, and switch_unselect for a disabled switch whether or not it is checked.
            if (enabled) {
                drawable.setSelectedDrawable(BitmapFactory.decodeResource(getResources(),R.drawable.switch_select));
            } else if (isChecked()) {
                drawable.setSelectedDrawable(BitmapFactory.decodeResource(getResources(),R.drawable.switch_unselect));
            } else {
                drawable.setSelectedDrawable(BitmapFactory.decodeResource(getResources(),R.drawable.switch_unselect));
            }
        }
    }

    private boolean mIsInternal = false;

    public void setIsInternal(boolean isInternal){

        mIsInternal = isInternal;
    }

    private OnBeforeCheckedChangeListener mOnBeforeListener;


    public void setOnBeforeCheckedChangeListener(
            OnBeforeCheckedChangeListener listener) {
        mOnBeforeListener = listener;
    }

    public interface OnBeforeCheckedChangeListener {
        boolean onBeforeCheckedChanged(Switch buttonView, boolean isChecked);
    }

}
