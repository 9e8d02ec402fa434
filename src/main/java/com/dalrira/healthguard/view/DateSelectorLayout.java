/*
 * Shows an overlay holding a horizontal strip of date items above a mask view. Callers add one
 * item per PageTag with addDate. Each item is inserted at the front, so the last one added appears
 * first. show slides the strip down and fades the mask in. Tapping a date highlights it, hides the
 * overlay and passes its PageTag to the listener, while taps on the mask or the layout itself only
 * hide it. Child views are looked up in onFinishInflate, so the layout must be inflated from XML
 * with those ids before addDate, show or setDateSelectorHighlight is called.
 */
package com.dalrira.healthguard.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrira.healthguard.R;
import com.dalrira.healthguard.model.PageTag;
import com.dalrira.healthguard.util.Logger;
import com.dalrira.healthguard.util.TimeDateUtil;

import java.util.Calendar;

/**
 * The date selection list.
 */
public class DateSelectorLayout extends FrameLayout implements View.OnClickListener
{
    private static final String TAG = "DateSelectorLayout";
    private static final String TAG_OF_DATE_SELECTOR_SEPARATOR = "separator";
    private Context mContext;

    private HorizontalScrollView mHorizontalScrollView;
    private LinearLayout mContentsView;

    private LayoutMaskView mMaskView;
    /**
     * Reflects only show and hide calls, not visibility changes made on this view by other code.
     */
    private boolean mIsShowing;

    private OnDateSelectorActionListener mOnDateSelectorActionListener;

    public DateSelectorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setLayoutDirection(LAYOUT_DIRECTION_LOCALE);
    }

    /**
     * Returns the "today" label when TimeDateUtil says both calendars fall on the same day.
     * Otherwise it fills the selector format with the day-of-month number, e.g. 7.
     */
    private String getDayOfMonth(Calendar todayCalendar, Calendar dateCalendar) {
        Resources res = mContext.getResources();
        boolean isToday = TimeDateUtil.isToday(todayCalendar, dateCalendar);
        return isToday? res.getString(R.string.month_day_format_today) :
                String.format(res.getString(R.string.month_day_format_for_date_selector), dateCalendar.get(Calendar.DAY_OF_MONTH));
    }

    private String getDayOfWeek(Calendar dateCalendar) {
        String dayOfWeekName = null;
        int dayOfWeek = dateCalendar.get(Calendar.DAY_OF_WEEK);
        Resources res = mContext.getResources();
        // Calendar.DAY_OF_WEEK always yields one of the seven cases below, so the Monday default
        // is only a guard.
        switch (dayOfWeek) {
            case Calendar.MONDAY:
                dayOfWeekName = res.getString(R.string.date_selector_monday);
                break;
            case Calendar.TUESDAY:
                dayOfWeekName = res.getString(R.string.date_selector_tuesday);
                break;
            case Calendar.WEDNESDAY:
                dayOfWeekName = res.getString(R.string.date_selector_wednesday);
                break;
            case Calendar.THURSDAY:
                dayOfWeekName = res.getString(R.string.date_selector_thursday);
                break;
            case Calendar.FRIDAY:
                dayOfWeekName = res.getString(R.string.date_selector_friday);
                break;
            case Calendar.SATURDAY:
                dayOfWeekName = res.getString(R.string.date_selector_saturday);
                break;
            case Calendar.SUNDAY:
                dayOfWeekName = res.getString(R.string.date_selector_sunday);
                break;
            default:
                dayOfWeekName = res.getString(R.string.date_selector_monday);
                break;
        }
        return dayOfWeekName;
    }

    /**
     * Each new item goes in at index 0, in front of items added earlier.
     */
    public void addDate(PageTag tagData, Calendar todayCalendar, boolean isWeek) {
        Resources res = mContext.getResources();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        int margin = (int)res.getDimension(R.dimen.date_selector_date_margin_left_and_right);
        Calendar dateCalendar = TimeDateUtil.toCalendar(tagData.getStartTime());
        String dayOfMonth = getDayOfMonth(todayCalendar, dateCalendar);
        
        View item = inflater.inflate(R.layout.date_selector_item, null);
        item.setTag(tagData);
        item.setOnClickListener(this);
        TextView weekTextView = (TextView) item.findViewById(R.id.date_selector_week_text_view);
        TextView dayTextView = (TextView) item.findViewById(R.id.date_selector_day_text_view);
        weekTextView.setText(getDayOfWeek(dateCalendar));
        dayTextView.setText(dayOfMonth);
        // The item was inflated with no parent, so it has no layout params until addView assigns
        // LinearLayout defaults. That is why the margins are read and set only after adding it.
        mContentsView.addView(item, 0);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) item.getLayoutParams();
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        layoutParams.leftMargin = margin;
        layoutParams.rightMargin = margin;
        item.setLayoutParams(layoutParams);
    }

    /**
     * Checks for null because mContentsView is only set once onFinishInflate has run.
     */
    public boolean areContentsAdded() {
        return (
                mContentsView != null &&
                mContentsView.getChildCount() > 0
        );
    }

    public void hide() {
        mIsShowing = false;
        setVisibility(View.GONE);
    }

    public boolean isShowing() {
        return mIsShowing;
    }

    @Override
    public void onClick(View view) {
        // Only a view with id date_selector_textview counts as a date item, and its tag must be
        // the PageTag stored by addDate.
        switch (view.getId()) {
            case R.id.date_selector_textview:
                PageTag pageTag = (PageTag)view.getTag();
                setDateSelectorHighlight(pageTag);
                hide();
                if (mOnDateSelectorActionListener != null) mOnDateSelectorActionListener.onDateSelected(pageTag);
                break;
            case R.id.date_selector_ui:
            case R.id.date_selector_black_mask:
                Logger.d(TAG, "date_selector_black_mask --- && date_selector_ui");
                hide();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mMaskView = (LayoutMaskView) findViewById(R.id.date_selector_black_mask);
        mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.date_selector_scrollview);
        mContentsView = (LinearLayout) findViewById(R.id.date_selector_contens);
        // Taps on the layout itself also reach onClick, but they hide the overlay only if this
        // layout's id is date_selector_ui.
        setOnClickListener(this);
        mMaskView.setOnClickListener(this);
        Logger.d(TAG, "onFinishInflate");
    }

    /**
     * Matches items by PageTag.equals. Children without a PageTag tag are left as they are, and a
     * null pageTag deselects every dated item.
     */
    public void setDateSelectorHighlight(PageTag pageTag) {
        int count = mContentsView.getChildCount();
        for (int index = count - 1; index >= 0; index--) {
            View child = mContentsView.getChildAt(index);
            Object tag = child.getTag();
            if (tag instanceof PageTag) {
                if (tag.equals(pageTag)) {
                    child.setSelected(true);
                } else {
                    child.setSelected(false);
                }
            }
        }
    }

    public void setOnDateSelectorActionListener(OnDateSelectorActionListener l) {
        mOnDateSelectorActionListener = l;
    }

    /**
     * The animations are loaded fresh on every call, and the strip and mask each run their own.
     */
    public void show() {
        mIsShowing = true;
        setVisibility(View.VISIBLE);
        Animation topToDownAnim = AnimationUtils.loadAnimation(mContext, R.anim.date_selector_top_down_animation);
        Animation maskAlphaAnim = AnimationUtils.loadAnimation(mContext, R.anim.date_selector_mask_alpha_animation);
        mHorizontalScrollView.startAnimation(topToDownAnim);
        mMaskView.startAnimation(maskAlphaAnim);
    }

    public interface OnDateSelectorActionListener {
        void onDateSelected(PageTag pageTag);
    }
}
