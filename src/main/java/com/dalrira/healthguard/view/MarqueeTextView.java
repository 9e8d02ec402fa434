/*
 * Keeps a TextView's marquee scrolling by always reporting itself focused. TextView runs the
 * marquee only for a focused or selected view.
 */
package com.dalrira.healthguard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView extends TextView {

	public MarqueeTextView(Context context) {
		super(context);
	}
	
	public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {  
        super(context, attrs, defStyleAttr);  
    }  
  
    public MarqueeTextView(Context context, AttributeSet attrs) {  
        super(context, attrs);  
    }  
  
    @Override  
    public boolean isFocused() {  
        // Returning true regardless of real focus keeps the marquee running while other views hold
        // focus.
        return true;  
    }
}
