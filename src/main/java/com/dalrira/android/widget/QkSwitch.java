package com.dalrira.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.dalrira.android.widget.drawble.SwitchDrawable;

/**
 * you can use a switch in you apps.
 * <p>
 * And also you should custom your style if you want.
 */
@SuppressLint("ClickableViewAccessibility")
public class QkSwitch extends QkCompoundButton {
	
	boolean isMove;
	private boolean isEnable = true;
	/**
	 * X positions of the last two touch events, so an UP compares only the final step of a drag.
	 */
	float lastDx = 0;
	float curDx = 0;

	public QkSwitch(Context context) {
		super(context);
		init(context, null, 0, 0);
	}

	public QkSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0, 0);
	}

	public QkSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs, defStyleAttr, 0);
	}

	public QkSwitch(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr);
		init(context, attrs, defStyleAttr, defStyleRes);
	}

	/**
	 * The attrs and style arguments are not read, so the drawable is always the default one.
	 * Animation is off while it is installed so the first state shows without animating.
	 */
	private void applyStyle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		SwitchDrawable drawable = new SwitchDrawable(context);
		drawable.setInEditMode(isInEditMode());
		drawable.setAnimEnable(false);
		setButtonDrawable(drawable);
		drawable.setAnimEnable(true);
	}

	private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		applyStyle(context, attrs, defStyleAttr, defStyleRes);
		
		// Focus is set after the drawable exists, so the overridden setFocusable can update it.
		this.setFocusable(true);
		this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	/* (non-Javadoc)
	 * @see com.dalrira.android.widget.QkCompoundButton#applyStyle(int)
	 */
	@Override
	public void applyStyle(int defaultStyle){
		applyStyle(getContext(), null, 0, defaultStyle);
	}
	
	/**
	 * If another drawable was set, it is replaced with a new SwitchDrawable, so the bitmap setters
	 * always act on one.
	 */
	public SwitchDrawable getSwitchDrawable() {
        if(mButtonDrawable instanceof SwitchDrawable){
        	return (SwitchDrawable) mButtonDrawable;
        }else{
        	Log.e("QkSwitch","getButtonDrawable new one!");
        	SwitchDrawable drawable = new SwitchDrawable(this.getContext());
        	drawable.setInEditMode(isInEditMode());
    		drawable.setAnimEnable(false);
    		setButtonDrawable(drawable);
    		drawable.setAnimEnable(true);
    		return (SwitchDrawable) mButtonDrawable;
        }
        
    }

	@Override
    protected void onLayout(boolean changed, int l ,int t , int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Direction is pushed on every layout so the drawable follows a layout direction change.
		if (mButtonDrawable != null && mButtonDrawable instanceof SwitchDrawable) {
			((SwitchDrawable) mButtonDrawable).setDirection(getLayoutDirection());
		}
	}
    @Override
	public boolean onTouchEvent(MotionEvent evn) {

		// When the switch handles the event it returns true for every action, so it takes the
		// whole gesture; otherwise the base class handles it.
		boolean isEventValid = isEnabled() && isClickable() && isFocusable();
		if(isEventValid){
			
			switch (evn.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					lastDx = evn.getX();
					curDx = lastDx;
					isMove = true;
					break;
				}
				case MotionEvent.ACTION_MOVE: {
					lastDx = curDx;
					curDx = evn.getX();
					isMove = true;
					break;
				}
				// Cancel changes no state.
				case MotionEvent.ACTION_CANCEL:
					break;
				case MotionEvent.ACTION_UP: {
					// Example: DOWN at 10, MOVE to 40, MOVE to 38 gives dx = -2; a checked switch
					// turns off, an unchecked one stays.
					float dx = curDx - lastDx;
					// A tap with no movement, or a last step of zero, always toggles; a left step
					// only turns off, a right step only turns on.
					if(dx == 0){
						toggle();
					}else if(dx < 0 && isChecked()){
						toggle();
					}else if(dx > 0 && !isChecked()){
						toggle();
					}
					isMove = false;
					break;
				}
	
			}
		}else{
			isEventValid = super.onTouchEvent(evn);
		}
		return isEventValid;
	}
    
    /**
     * Sets the switch on or off without playing an animation.
     * 
     * @param checked the new switch state 
     */
	public void setCheckedImmediately(boolean checked) {
		if(mButtonDrawable instanceof SwitchDrawable){
			SwitchDrawable drawable = (SwitchDrawable)mButtonDrawable;
			// Animation is suppressed only around this one state change.
			drawable.setAnimEnable(false);
			setChecked(checked);
			drawable.setAnimEnable(true);
		}else{
			setChecked(checked);
		}
    }

    @Override
    public void setClickable(boolean b) {
    	super.setClickable(b);
        // All three setters store the combined state, the one onTouchEvent checks, so the drawable
        // shows a disabled switch as disabled whichever call came last.
        this.isEnable = isEnabled() && isClickable() && isFocusable();
        updateDrawable(this.isEnable);
    }

    @Override
    public void setEnabled(boolean b) {
        super.setEnabled(b);
        this.isEnable = isEnabled() && isClickable() && isFocusable();
        updateDrawable(this.isEnable);
    }

    @Override
    public void setFocusable(boolean b) {
    	super.setFocusable(b);
        this.isEnable = isEnabled() && isClickable() && isFocusable();
        updateDrawable(this.isEnable);
	}
    
    /**
     * Sets the custom selected drawable of QkSwitch
     * @param resId a drawable resource id
     */
    public void setSelectedDrawable(int resId) {
        getSwitchDrawable().setSelectedDrawableBitmap(resId);
    }
    
    /**
     * Sets the custom selected drawable of QkSwitch
     * @param bitmap {@link Bitmap}
     */
    public void setSelectedDrawable(Bitmap bitmap) {
        getSwitchDrawable().setSelectedDrawableBitmap(bitmap);
    }
    
    /**
     * Sets the custom unselected drawable of QkSwitch
     * @param resId a drawable resource id
     */
    public void setUnSelectedDrawable(int resId) {
        getSwitchDrawable().setUnSelectedDrawableBitmap(resId);
    }
    
    /**
     * Sets the custom unselected drawable of QkSwitch
     * @param bitmap {@link Bitmap}
     */
    public void setUnSelectedDrawable(Bitmap bitmap) {
        getSwitchDrawable().setUnSelectedDrawableBitmap(bitmap);
    }
    
    /**
     * Updates the custom drawables.
     * @param enable whether the switch is enabled
     */
    public void updateDrawable(boolean enable) {
    	if(mButtonDrawable instanceof SwitchDrawable){
    		((SwitchDrawable)mButtonDrawable).updateDrawable(enable);
    	}
    }
}
