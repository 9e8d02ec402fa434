/*
 * A LinearLayout row with an optional icon, a title, a summary and an on/off switch, whose layout
 * is chosen at construction by Utils.is360UiVersion(). One layout holds a QkSwitch and the other a
 * Switch, both found under the same view id; the isSystemUI2 flag then picks which of the two
 * fields the checked and enabled methods use. Check changes from either switch go to one
 * OnSwitchClickChangeListener as onSwitchClick(isChecked). The first setSwitchButtonChecked call
 * goes through setCheckedImmediately and later calls through setChecked.
 */
package com.dalrira.healthguard.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrira.android.widget.QkSwitch;
import com.dalrira.healthguard.R;
import com.dalrira.healthguard.StyleableAttrs;
import com.dalrira.healthguard.util.Utils;

public class QKSwitchPreference extends LinearLayout {
	private static final String TAG = "QKSwitchPreference";

    private Drawable mIcon = null;
    private String mTitle = "";
    private String mSummary = "";
    /**
     * Initial checked state, read from attribute index 4 with false as the default.
     */
    private boolean bChecked = false;

    private View mSwitchPreferenceView;
	private ImageView mImvIcon;
	private TextView mTvTitle;
	private TextView mTvSummary;
    private Switch mSwitchButton;
    private QkSwitch qkSwitchBtn;
    /**
     * Stays false until the first setSwitchButtonChecked call, which sets it to true.
     */
    private boolean showAnimator = false;

    /**
     * May be null; both check-change paths test it before forwarding.
     */
    OnSwitchClickChangeListener mOnSwitchClickChangeListener;	
    /**
     * Fixed at construction and decides which switch field is non-null for the life of the row.
     */
    private boolean isSystemUI2 = false;
    public QKSwitchPreference(Context context) {
        this(context, null);
    }

    public QKSwitchPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QKSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr){
        this(context, attrs, defStyleAttr, 0);
        // Set after the four-argument constructor returns, so a caller entering through that
        // constructor directly does not get locale layout direction.
        setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
    }

    public QKSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context,attrs, defStyleAttr);
        isSystemUI2 = Utils.is360UiVersion();
        if(isSystemUI2){
        mSwitchPreferenceView = LayoutInflater.from(context).inflate(
                R.layout.qk_switch_preference_ui2, this);
        }else{
            mSwitchPreferenceView = LayoutInflater.from(context).inflate(
            R.layout.qk_switch_preference, this);
        }

        final TypedArray styledA;
        // Attribute indices read here are 0 title, 1 summary, 3 icon and 4 checked; index 2 is not
        // read.
        if(attrs != null) {
            styledA = context.obtainStyledAttributes(attrs,
                    StyleableAttrs.YLSwitchPreference);
            mTitle = styledA.getString(0);
            mSummary = styledA.getString(1);            
            mIcon = styledA.getDrawable(3);
            bChecked = styledA.getBoolean(4, false);
        }
        else {
        	// Left null so the recycle step at the end can be skipped.
        	styledA = null;
		}

        mImvIcon  = (ImageView) mSwitchPreferenceView.findViewById(R.id.switch_preference_icon);
        mTvTitle  = (TextView)  mSwitchPreferenceView.findViewById(R.id.switch_preference_title);
        mTvSummary= (TextView)  mSwitchPreferenceView.findViewById(R.id.switch_preference_summary);
         if(isSystemUI2){
                qkSwitchBtn = (QkSwitch) mSwitchPreferenceView.findViewById(R.id.enabledswitch);
                // The listener is attached before the initial state is applied, but no
                // OnSwitchClickChangeListener can be set yet inside the constructor, so applying
                // bChecked forwards nothing.
                qkSwitchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    
                    @Override
                   public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                       if (mOnSwitchClickChangeListener != null) {                      
                            mOnSwitchClickChangeListener.onSwitchClick(isChecked);
				       }                   
                   }
                 });
                qkSwitchBtn.setCheckedImmediately(bChecked);
         }else{
            mSwitchButton = (Switch)mSwitchPreferenceView.findViewById(R.id.enabledswitch);
            // The field initializer for mOnCheckedChangeListener has already run, since field
            // initializers run right after super(), so a non-null listener is attached here.
            mSwitchButton.setOnCheckedChangeListener(mOnCheckedChangeListener);               
            mSwitchButton.setCheckedImmediately(bChecked);
         }
        
        LinearLayout widget_frame = (LinearLayout) mSwitchPreferenceView.findViewById(R.id.widget_frame);
        // Giving the frame a click listener makes it clickable, so taps on it are consumed by the
        // frame instead of reaching the row.
        widget_frame.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                // nothing ,only for click            
            }
        });
        if (mIcon == null) {
            mImvIcon.setVisibility(View.GONE);
        }
        else {
            mImvIcon.setImageDrawable(mIcon);
        }
          
        // A null title shows empty text; an empty string is set as is.
        if (mTitle != null) {
            mTvTitle.setText(mTitle);
        } else {
            mTvTitle.setText("");
        }
        // The summary view is shown only for non-empty text; otherwise it is GONE until a
        // setSummary call makes it visible.
        if (mSummary != null && !mSummary.isEmpty()) {
            mTvSummary.setText(mSummary);
            mTvSummary.setVisibility(View.VISIBLE);
        }
        else {
            mTvSummary.setVisibility(View.GONE);
        }

        // Recycled only after the last attribute read above.
        if(styledA != null) {
             styledA.recycle();
        }
    }

    /**
     * Returns null when the QkSwitch layout is in use.
     */
    public Switch getSwitchButton() {
        return mSwitchButton;
    }

    public boolean isSwitchButtonChecked() {
        return isSystemUI2 ? qkSwitchBtn.isChecked() : mSwitchButton.isChecked();
    }

    /**
     * Does not change visibility, so if the constructor hid the icon, call setIconVisible(true) as
     * well.
     */
    public void setIcon(int resource) {
    	mImvIcon.setImageResource(resource);
    }
    
    public void setIcon(Drawable icon) {
    	mImvIcon.setImageDrawable(icon);
    }

    public void setIconVisible(boolean visible) {
        if (visible) {
            mImvIcon.setVisibility(View.VISIBLE);
        } else {
            mImvIcon.setVisibility(View.GONE);
        }
    }

	public void setOnSwitchClickChangeListener(OnSwitchClickChangeListener l)
	{
		mOnSwitchClickChangeListener = l;
	}

	/**
	 * Each setSummary overload makes the view visible first, because the constructor hides it when
	 * no summary attribute is given.
	 */
	public void setSummary(int res){
	    if(mTvSummary.getVisibility()!= View.VISIBLE){
            mTvSummary.setVisibility(View.VISIBLE);
        }
		mTvSummary.setText(res);
	}

	public void setSummary(CharSequence summary){
        if(mTvSummary.getVisibility()!= View.VISIBLE){
            mTvSummary.setVisibility(View.VISIBLE);
        }
        mTvSummary.setText(summary);
	}

	public void setSummary(String summary){
        if(mTvSummary.getVisibility()!= View.VISIBLE){
            mTvSummary.setVisibility(View.VISIBLE);
        }
        mTvSummary.setText(summary);
    }

    public void setSummaryColor(int color) {
        mTvSummary.setTextColor(color);
    }
    
    public void setSummaryVisible(boolean visible) {
        if (visible) {
        	mTvSummary.setVisibility(View.VISIBLE);
        } else {
        	mTvSummary.setVisibility(View.GONE);
        }
    }
    /**
     * Handler for the Switch layout; it logs the new state and forwards it like the QkSwitch
     * handler in the constructor.
     */
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
	    
	    @Override
	    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	        Log.d(TAG, "   "+"isChecked="+isChecked );
	        if (mOnSwitchClickChangeListener != null) {
	             mOnSwitchClickChangeListener.onSwitchClick(isChecked);
			}
	    }
	};
    /**
     * For example, a first call with true applies it through setCheckedImmediately and sets
     * showAnimator; a second call with false then goes through setChecked.
     */
    public void setSwitchButtonChecked(boolean checked) {
        
         if(isSystemUI2){
             if(!showAnimator){
                 qkSwitchBtn.setCheckedImmediately(checked);
                 showAnimator = true;
             }else{
                 if(qkSwitchBtn != null){
                     Log.d("YLSwitchPreference", "qkSwitchBtn is not null ");
                     qkSwitchBtn.setChecked(checked);
                 }else{
                     Log.d("YLSwitchPreference", "qkSwitchBtn is null ");
                 }
             }
         }else{
              if(!showAnimator){
                  mSwitchButton.setCheckedImmediately(checked);
                  showAnimator = true;
              }else{
                  if(mSwitchButton != null){
                      Log.d("YLSwitchPreference", "mSwitchButton is not null ");
                      mSwitchButton.setChecked(checked);
                  }else{
                      Log.d("YLSwitchPreference", "mSwitchButton is null ");
                  }
              }
         }
    }

    /**
     * Enables or disables only the switch of the active layout and logs whether that field was
     * found.
     */
    public void setSwitchButtonEnabled(boolean enable) {
        
        if(isSystemUI2){
            if(qkSwitchBtn != null){
                Log.d("YLSwitchPreference", "qkSwitchBtn is not null ");
                qkSwitchBtn.setEnabled(enable);
            }else{
                Log.d("YLSwitchPreference", "qkSwitchBtn is null ");
            }
        }else{
            if(mSwitchButton != null){
                Log.d("YLSwitchPreference", "mSwitchButton is not null ");
                mSwitchButton.setEnabled(enable);
            }else{
                Log.d("YLSwitchPreference", "mSwitchButton is null ");
            }
        }
    }

	/**
	 * The title setters only update the view and leave mTitle as it was set at construction.
	 */
	public void setTitle(int res){
		mTvTitle.setText(res);
	}
	
	public void setTitle(CharSequence title){
		mTvTitle.setText(title);
	}

	public void setTitle(String title){
		mTvTitle.setText(title);
	}

    public void setTitleColor(int color) {
        mTvTitle.setTextColor(color);
    }
    
    /**
     * isOpen carries the switch's new checked state as reported by its check-change listener.
     */
    public interface OnSwitchClickChangeListener {
    	public void onSwitchClick(boolean isOpen);
    }
}
