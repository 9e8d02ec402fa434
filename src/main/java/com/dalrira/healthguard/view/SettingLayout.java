/*
 * Provides a settings panel that slides its item container down while fading in a mask behind it.
 * onFinishInflate looks up the mask, container and sleep-mode item and registers this class as
 * their click listener, so it must have run before show() is called. Tapping the mask hides the
 * panel, and tapping the sleep-mode item hides it and then opens the sleep settings screen.
 * mIsShowing is set by show() and hide() so callers can query the state through isShowing().
 */
package com.dalrira.healthguard.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrira.healthguard.R;
import com.dalrira.healthguard.activity.SleepSettingsActivity;
import com.dalrira.healthguard.model.PageTag;
import com.dalrira.healthguard.util.Logger;

public class SettingLayout extends FrameLayout implements View.OnClickListener {
    private final static String TAG = "SettingLayout";
    private LinearLayout mContentsView;
    private LayoutMaskView mMaskView;
    private TextView mSleepModeSettingItemTextView;
    /**
     * Tracks visibility as set by show() and hide(), not by other setVisibility calls.
     */
    private boolean mIsShowing;

    public boolean isShowing() {
        return mIsShowing;
    }

    /**
     * Used both to load the show animations and to start the sleep settings activity.
     */
    private Context mContext;

    private OnDateSelectorActionListener mOnDateSelectorActionListener;

    public SettingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutDirection(LAYOUT_DIRECTION_LOCALE);
        mContext = context;
    }

    /**
     * Hides at once with no exit animation, unlike show().
     */
    public void hide() {
        mIsShowing = false;
        setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A tap on the dimmed area outside the items dismisses the panel.
            case R.id.setting_black_mask:
                Logger.d(TAG, "onClick setting_black_mask ");
                hide();
                break;
            case R.id.sleep_mode_setting_item:
                // The panel is hidden before the activity starts, so it is already closed when the
                // user comes back.
                hide();
                try {
                    Intent intent = new Intent(mContext, SleepSettingsActivity.class);
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mMaskView = (LayoutMaskView) findViewById(R.id.setting_black_mask);
        mContentsView = (LinearLayout) findViewById(R.id.setting_item_container);
        mSleepModeSettingItemTextView = (TextView) findViewById(R.id.sleep_mode_setting_item);
        // Registering on the root makes it clickable, so taps that land on the panel but on
        // neither handled child are taken here and fall to no case.
        setOnClickListener(this);
        mMaskView.setOnClickListener(this);
        mSleepModeSettingItemTextView.setOnClickListener(this);
        Logger.d(TAG, "onFinishInflate");
    }


    public void setOnDateSelectorActionListener(OnDateSelectorActionListener onDateSelectorActionListener) {
        this.mOnDateSelectorActionListener = onDateSelectorActionListener;
    }

    /**
     * Needs the views looked up in onFinishInflate; before that mContentsView and mMaskView are
     * null.
     */
    public void show() {
        mIsShowing = true;
        setVisibility(View.VISIBLE);
        Animation inAnim = AnimationUtils.loadAnimation(mContext, R.anim.date_selector_top_down_animation);
        Animation inAlphaAnim = AnimationUtils.loadAnimation(mContext, R.anim.date_selector_mask_alpha_animation);
        mContentsView.startAnimation(inAnim);
        mMaskView.startAnimation(inAlphaAnim);
    }

    public interface OnDateSelectorActionListener {
        void onDateSelected(PageTag pageTag);
    }
}
