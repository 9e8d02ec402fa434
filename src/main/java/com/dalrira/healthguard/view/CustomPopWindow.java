/*
 * Sets up a PopupWindow that takes touches, lets outside taps dismiss it, uses a transparent
 * background and the bottom-bar menu animation, and makes its content view focusable in touch mode
 * so it can receive key events.
 */
package com.dalrira.healthguard.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

import com.dalrira.healthguard.R;

public class CustomPopWindow extends PopupWindow{
    public CustomPopWindow (View contentView, int width, int height, boolean focusable){
         super( contentView, width, height, focusable);
         setTouchable(true);
         setOutsideTouchable(true);
         setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
         this.setAnimationStyle(R.style.anim_menu_bottombar);
         getContentView().setFocusableInTouchMode(true);
         getContentView().setFocusable(true);
    }
}
