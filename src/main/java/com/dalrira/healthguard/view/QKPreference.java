/*
 * A LinearLayout row that inflates its layout into itself and shows an optional icon, a title, a
 * summary and a status text. Values come either from XML attributes, read in the four-argument
 * constructor, or from the title/colour/handle constructors, which run the XML chain with null
 * attributes and then set a title and a solid rectangle icon. Most title, summary, status and icon
 * setters store the value in a field and push it to its view. The views are looked up once in the
 * four-argument constructor, so every setter relies on that constructor having run first.
 */
package com.dalrira.healthguard.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrira.healthguard.HealthGuardApplication;
import com.dalrira.healthguard.R;
import com.dalrira.healthguard.StyleableAttrs;

public class QKPreference extends LinearLayout{

	private int mTitleRes;
	private FrameLayout mImageFrameLayout;
	
	private View mInitialView;
    private ImageView mImvIcon;
    private TextView mTvTitle;
    private TextView mTvSummary;
    private TextView mTvStatus;   
    private ImageView mImageArrow;

    /**
     * Cached copies of what is shown; the strings may be null after construction because
     * TypedArray.getString returns null for an attribute that is not set.
     */
    Drawable mIcon = null;
    String mTitle = "";
    String mSummary ="";
    String mStatus ="";
    Drawable mArrow = null ;
    /**
     * Swatch colour resolved from the colour resource, or a fixed ARGB constant when the resource
     * id is 0.
     */
    public int color;
    /**
     * Handle passed to the title/colour constructors; it is stored here and not read anywhere in
     * this class.
     */
    public int userHandle;
    private static final String TAG = "QKPreference";
    private static final int USER_NULL = -10000;
    
    public QKPreference(Context context) {
        this(context, null);
    }

    public QKPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        // Runs after the whole chain has finished, so only callers entering through the one- or
        // two-argument constructors get locale layout direction.
        setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
    }

    public QKPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public QKPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a non-null root the inflated children are attached to this view and the root itself
        // is returned, so mInitialView is this row and the background below is set on the row.
        mInitialView = inflater.inflate(R.layout.qk_preference_screen,this);
        if(HealthGuardApplication.isKitKatWatchOrLater()){
            mInitialView.setBackgroundResource(R.drawable.yl_alert_dialog_button_background);
        }
        // Attributes are read by index into the styleable array: 0 title, 1 summary, 2 icon, 3
        // status, 4 arrow.
        if(attrs != null) {
            final TypedArray styledA = context.obtainStyledAttributes(attrs,
                    StyleableAttrs.YulongPreferenceScreen);
            mTitle = styledA.getString(0);
            mSummary = styledA.getString(1);
            mIcon = styledA.getDrawable(2);
            mStatus = styledA.getString(3);
            mArrow = styledA.getDrawable(4);
        }

        mImvIcon   = (ImageView) mInitialView.findViewById(R.id.yl_preference_icon);
        mTvTitle   = (TextView) mInitialView.findViewById(R.id.yl_preference_title);
        mTvTitle.setTextDirection(View.TEXT_DIRECTION_LOCALE);
        mTvSummary = (TextView) mInitialView.findViewById(R.id.yl_preference_summary);
        mTvSummary.setTextDirection(View.TEXT_DIRECTION_LOCALE);
        mTvStatus  = (TextView) mInitialView.findViewById(R.id.yl_preference_status);
        mTvStatus.setTextDirection(View.TEXT_DIRECTION_LOCALE);
        mImageArrow = (ImageView) mInitialView.findViewById(R.id.yl_preference_arrow);
        mImageFrameLayout = (FrameLayout) mInitialView.findViewById(R.id.yl_preference_icon_frame);
        
        // Without an icon attribute the image view is GONE; setImage alone will not bring it back.
        if (mIcon == null) {
            mImvIcon.setVisibility(View.GONE);
        } else {
            mImvIcon.setImageDrawable(mIcon);
        }
        
        // A null or empty value leaves whatever text the layout already defines.
        if (mTitle != null&& !mTitle.isEmpty()) {
			mTvTitle.setText(mTitle);
		}
        if (mSummary != null&& !mSummary.isEmpty()) {
			mTvSummary.setText(mSummary);
		}
        if (mStatus != null&& !mStatus.isEmpty()) {
			mTvStatus.setText(mStatus);
		}
    }

    public QKPreference(Context context, int titleRes, int handle) {
        // A colour resource of 0 means no colour swatch.
        this(context, context.getText(titleRes), 0, handle);
    }

    /**
     * Chaining to the two-argument constructor first builds the row with no attributes, so every
     * field holds its default before the colour and title are applied.
     */
    public QKPreference(Context context, CharSequence title, int colorRes, int handle) {
        this(context, null);

        // For example, a valid colour resource with a 40 by 20 pixel button size gives a 40 by 20
        // rectangle filled with that colour as the icon.
        if (colorRes != 0) {
            color = context.getResources().getColor(colorRes);
            Resources resources = context.getResources();

            int width = resources.getDimensionPixelSize(
                    R.dimen.device_memory_usage_button_width);
            int height = resources.getDimensionPixelSize(
                    R.dimen.device_memory_usage_button_height);

            // Goes through setIcon(Drawable) so the icon view is made visible again after the
            // constructor hid it for a null mIcon.
            setIcon(createRectShape(width, height, color));
        } else {
            color = 0xFFFF00FF;
        }
        userHandle = handle;
        // Resolves to setTitle(CharSequence), which calls toString, so any styling in a title from
        // getText is dropped.
        setTitle(title);
    }

    /**
     * Sets an intrinsic size so the image view can measure the shape at the requested width and
     * height.
     */
    private static ShapeDrawable createRectShape(int  w, int h, int color) {
        final ShapeDrawable rectS = new ShapeDrawable(new RectShape());
        rectS.setIntrinsicHeight(h);
        rectS.setIntrinsicWidth(w);
        rectS.getPaint().setColor(color);
        return rectS;
    }

    /**
     * Unlike setIcon, this neither updates mIcon nor sets the view VISIBLE, so once it hides the
     * icon a later non-null drawable stays hidden until setIconVisible(true).
     */
    public void setImage(Drawable drawable) {
        if (drawable == null) {
            mImvIcon.setVisibility(View.GONE);
        } else {
            mImvIcon.setImageDrawable(drawable);
        }
    }
    
    public void setArrow(Drawable drawable) {
    	mArrow = drawable;
    }

    /**
     * Visibility follows the loaded drawable, so a null result hides the icon.
     */
    public void setIcon(int resource) {
    	mIcon = getContext().getResources().getDrawable(resource);
    	mImvIcon.setImageDrawable(mIcon);
    	setIconVisible(mIcon != null);
    }

    public void setIcon(Drawable icon) {
    	mIcon = icon;
    	mImvIcon.setImageDrawable(mIcon);
    	setIconVisible(mIcon != null);
    }

    public void setIconVisible(boolean visible) {
        if (visible) {
            mImvIcon.setVisibility(View.VISIBLE);
        } else {
            mImvIcon.setVisibility(View.GONE);
        }
    }

    public void setStatus(int resource) {
       	mStatus = getContext().getResources().getString(resource);
        mTvStatus.setText(mStatus);
    }
    
    /**
     * status must not be null, because toString is called on it.
     */
    public void setStatus(CharSequence status) {
       	mStatus = status.toString();
        mTvStatus.setText(mStatus);
    }

    /**
     * A null status shows empty text, because TextView treats null as empty.
     */
    public void setStatus(String status) {
       	mStatus = status;
        mTvStatus.setText(mStatus);
    }

	public void setSummary(int resource) {
		mSummary = getContext().getResources().getString(resource);
		mTvSummary.setText(mSummary);
	}

	public void setSummary(CharSequence stSummary) {
		mSummary = stSummary.toString();
		mTvSummary.setText(mSummary);
	}

	public void setSummary(String stSummary) {
		this.mSummary = stSummary;
		mTvSummary.setText(mSummary);
	}

    public void setSummaryColor(int color) {
        mTvSummary.setTextColor(color);
    }

	public void setTitle(int resource) {
		mTitle = getContext().getResources().getString(resource);
		mTvTitle.setText(mTitle);
	}
	
	public void setTitle(CharSequence title) {
		mTitle = title.toString();
		mTvTitle.setText(mTitle);
	}

	public void setTitle(String title) {
		this.mTitle = title;
		mTvTitle.setText(mTitle);
	}

    public void setTitleColor(int color) {
        mTvTitle.setTextColor(color);
    }

    /**
     * Takes a View visibility constant such as VISIBLE, INVISIBLE or GONE.
     */
    public void setImageFrameLayoutVisibility(int visible) {
        mImageFrameLayout.setVisibility(visible);
    }
}
