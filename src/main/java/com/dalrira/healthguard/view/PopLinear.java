/*
 * A single selectable row that inflates a layout into itself holding a frame, a name label and a
 * radio button used as a check mark. The setters change the label text, the check state and
 * whether the mark shows. Each child view gets a string tag, and the frame gets a button-style
 * background only when HealthGuardApplication.isKitKatWatchOrLater returns true.
 */
package com.dalrira.healthguard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalrira.healthguard.HealthGuardApplication;
import com.dalrira.healthguard.R;

public class PopLinear extends LinearLayout {
    private final String LINEAR_TAG = "linear_tag";
    private final String ICON_TAG = "icon_tag";
    private final String NAME_TAG = "name_tag";
    private RadioButton mIcon;
    private FrameLayout mLayout;
    private TextView mName;
    private Context mContext;
    private QSPopLinearLayoutListener mListener;
    
    public PopLinear(Context context) {
        // Delegates with null attributes, so both constructors inflate the same way.
        this(context, null);
    }
    
    public PopLinear(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.qk_pop_linearlayout_item, this);
        mLayout = (FrameLayout)findViewById(R.id.pop_item_layout);
        mLayout.setTag(LINEAR_TAG);
         if (HealthGuardApplication.isKitKatWatchOrLater()) {
			mLayout.setBackgroundResource(R.drawable.yl_alert_dialog_button_background);
         }
        mName = (TextView)findViewById(R.id.pop_item_name);
        mName.setTag(NAME_TAG);
        mIcon = (RadioButton)findViewById(R.id.pop_item_icon);
        // Clears the radio button's background so only its button drawable shows.
        mIcon.setBackground(null);
        mIcon.setTag(ICON_TAG);
    }

    public final String getItemName() {
        // Returns null only when the label view was not found in the inflated layout.
        return mName != null ? mName.getText().toString() : null;  
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
    public void setIconVisible (boolean visible){
    	if(visible && null != mIcon){
    		mIcon.setVisibility(View.VISIBLE);
    	}else{
    		// Uses INVISIBLE rather than GONE, so the mark keeps its space and the label does not
    		// shift.
    		mIcon.setVisibility(View.INVISIBLE);
    	}
    }
    
    public final void setItemChoice(boolean isChoice) {
        if (mIcon != null) {
            mIcon.setChecked(isChoice);
        }
    }
    
    public final void setItemName(int resid) {
        // Ignores zero or negative resource ids, leaving the current text in place.
        if (resid > 0 && mName != null) {
            mName.setText(resid);
        }
    }
    
    public final void setItemName(String name) {
        // A null name leaves the previous text unchanged.
        if (name != null) {
            mName.setText(name);
        }
    }
    
    public void setQSPopLinearLayoutListener(QSPopLinearLayoutListener listener) {
        mListener = listener;
    }
}
